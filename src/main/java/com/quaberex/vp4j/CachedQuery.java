/*
 * Serves query results from memory as rows grouped by key, so execute, next and getString never
 * touch the database. load fills one map per cache slot, from a serialized file found on the
 * classpath, in the working directory or in a configured jar, and otherwise from the database,
 * after which it writes that file. The static caches array is shared by all instances, and
 * ensureCacheSize both grows it and picks the current slot, so it must run before any load. A
 * lookup goes setParameter, execute, next, getString, which queryOne and queryThree bundle.
 */
package com.quaberex.vp4j;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class CachedQuery implements DbConfig {

	/**
	 * One map per slot, from cache name to its keyed rows; static, so every instance sees tables
	 * loaded by any other.
	 */
	private static Hashtable[] caches = null;
	private static int cacheIndex = -1;
	private static int maxCacheIndex = -1;
	private static String jarPath = null;
	private boolean includeDefault = false;
	private boolean loaded = false;
	/**
	 * Cursor into rows; -1 means next has not been called since the last execute.
	 */
	private int rowIndex = -1;
	private int keyColumns = 0;
	private Vector rows = null;
    /**
     * Maps the first key column's text to a Vector of rows, each a byte[][] of column values with
     * null for SQL NULL.
     */
    private Hashtable keyedRows = null;
	private byte[][] currentRow;
	private String[] keyValues = null;
	/**
	 * -2 differs from the initial cacheIndex of -1 and from every slot, so the first execute
	 * always fetches keyedRows.
	 */
	private int loadedCacheIndex = -2;
	private String sql = null;
	private String cacheKey;
	private String[] urls;
	/**
	 * When set, load and execute use slot 0 whatever the current slot.
	 */
	private boolean sharedCache = false;

	public static void setJarPath(String jarPath) {
		CachedQuery.jarPath = jarPath;
	}

	public CachedQuery() {
		this.urls = DbConfig.dataSourceUrls;
	}

	public CachedQuery(String[] dataSourceUrls) {
		this.urls = dataSourceUrls;
	}

	protected CachedQuery(String cacheKey, String sql) {
		this.urls = DbConfig.dataSourceUrls;
		load(cacheKey, sql, 1);
	}

	protected CachedQuery(String cacheKey, String sql, String[] dataSourceUrls) {
		this.urls = dataSourceUrls;
		load(cacheKey, sql, 1);
	}

	protected CachedQuery(String cacheKey, String sql, int keyColumns) {
		this.urls = DbConfig.dataSourceUrls;
		load(cacheKey, sql, keyColumns);
	}

	protected CachedQuery(String cacheKey, String sql, int keyColumns, String[] dataSourceUrls) {
		this.urls = dataSourceUrls;
		load(cacheKey, sql, keyColumns);
	}

	protected void setIncludeDefault() {
		this.includeDefault = true;
	}

	protected void setSharedCache() {
		this.sharedCache = true;
	}

	/**
	 * Selects the slot and, when it is above every slot so far, grows the array; it never shrinks.
	 * With slots 0 to 1, a call for 3 builds four entries, keeps maps 0 and 1 and adds empty maps
	 * at 2 and 3.
	 */
	static void ensureCacheSize(int newCacheIndex) {
		int i;
		cacheIndex = newCacheIndex;
		if (cacheIndex > maxCacheIndex) {
			Hashtable[] newCaches = new Hashtable[cacheIndex + 1];
			for (i = 0; i <= maxCacheIndex; ++i) {
				newCaches[i] = caches[i];
			}
			for (i = maxCacheIndex + 1; i <= cacheIndex; ++i) {
				newCaches[i] = new Hashtable();
			}
			maxCacheIndex = cacheIndex;
			caches = newCaches;
		}
	}

	/**
	 * Reruns load with the stored name, query and key count for the slot now selected; this also
	 * clears every parameter set so far.
	 */
	protected void persistCache() {
		if (!this.sharedCache) {
			load(cacheKey, sql, this.keyColumns);
		}
	}

	private void loadKeyedRows() {
		if (this.sharedCache) {
			keyedRows = (Hashtable) caches[0].get(cacheKey);
		} else {
			keyedRows = (Hashtable) caches[cacheIndex].get(cacheKey);
		}
	}

	protected void configure(String cacheKey, String sql, int keyColumns, String[] dataSources) {
		this.urls = dataSources;
		load(cacheKey, sql, keyColumns);
	}

	/**
	 * Binds this object to the name's table in the slot, reusing the in-memory copy when present;
	 * the result of a read or database load, even an empty one, is then stored there so later
	 * loads skip file and database.
	 */
	protected void load(String cacheKey, String sql, int keyColumns) {
		int readFailed = 0;
		this.cacheKey = cacheKey;
		this.keyColumns = keyColumns;
		this.sql = sql;
		this.keyValues = new String[keyColumns];
		int idx = this.sharedCache ? 0 : cacheIndex;
		if (caches[idx].containsKey(cacheKey)) {
			this.keyedRows = (Hashtable) caches[idx].get(cacheKey);
		} else {
			// read the serialized table from the classpath, the working directory or the configured jar
			JarFile jar = null;
			ObjectInputStream ois = null;
			try {
				String cacheFolder = Integer.toString(idx) + "/";
				InputStream jis = null;
				// The relative path resolves against this class's package; a missing resource
				// makes ObjectInputStream throw NullPointerException, which switches to the same
				// path under the working directory.
				if (jarPath == null) {
					try {
						ois = new ObjectInputStream(this.getClass().getResourceAsStream(cacheFolder + cacheKey));
					} catch (NullPointerException npe) {
						ois = new ObjectInputStream(new FileInputStream(cacheFolder + cacheKey));
					}
				} else {
					jar = new JarFile(jarPath);
					JarEntry je = jar.getJarEntry(DbConfig.resourcePrefix + cacheFolder + cacheKey);
					// A missing entry leaves ois null, so readObject throws NullPointerException
					// and counts as a failed read.
					if (je != null) {
						jis = jar.getInputStream(je);
						ois = new ObjectInputStream(jis);
					}
				}
				this.keyedRows = (Hashtable) ois.readObject();
				if (jar != null) {
					jar.close();
				}
				if (jis != null) {
					jis.close();
				}
				ois.close();
			} catch (NullPointerException npe) {
				readFailed = 1;
			} catch (FileNotFoundException fnfe) {
				readFailed = 1;
			} catch (IOException ioe) {
				readFailed = 1;
			} catch (ClassNotFoundException cnfe) {
				readFailed = 1;
			} finally {
				// Closing again after a normal close is harmless, and a null stream or jar throws
				// here and is ignored.
				try {
					ois.close();
				} catch (Exception exception) {
					// no stream was opened
				}
				try {
					jar.close();
				} catch (Exception exception) {
					// no jar was opened
				}
			}
			// no cached copy: load from the database and write the cache file
			if (readFailed != 0) {
				ObjectOutputStream cacheOut = null;
				Connection conn = null;
				Statement stmt = null;
				ResultSet rs = null;
				try {
					this.keyedRows = new Hashtable();
					// A null URL for the slot skips the query but still writes and caches an empty
					// table.
					if (this.urls[idx] != null) {
						Class.forName(driverClassName).newInstance();
						
						if (dbUser != null || dbPassword != null)
							conn = DriverManager.getConnection(this.urls[idx], dbUser, dbPassword);
						else
							conn = DriverManager.getConnection(this.urls[idx]);
						stmt = conn.createStatement();
						rs = stmt.executeQuery(sql);
						int numCols = rs.getMetaData().getColumnCount();
						while (rs.next()) {
							byte[][] row = new byte[numCols][];
							for (int i = 0; i < numCols; ++i) {
								String data = rs.getString(i + 1);
								if (data != null) {
									// Bytes use the platform default charset, the same one
									// getString decodes with.
									row[i] = data.getBytes();
									continue;
								}
								row[i] = null;
							}
							// Rows group by the first key column, keyColumns from the end: with
							// four columns and one key column that is index 3. A row with a null
							// key goes into a fresh Vector that is never stored, so it is dropped.
							Vector group = row[numCols - keyColumns] != null && this.keyedRows.containsKey(new String(row[numCols - keyColumns])) ? (Vector) this.keyedRows.get(new String(row[numCols - keyColumns])) : new Vector();
							group.addElement(row);
							group.trimToSize();
							if (row[numCols - keyColumns] == null) continue;
							this.keyedRows.put(new String(row[numCols - keyColumns]), group);
						}
						rs.close();
						stmt.close();
					}
					// The slot folder under the working directory must exist; a failed write is
					// only printed, and the table still goes into memory.
					cacheOut = new ObjectOutputStream(new FileOutputStream(idx + "/" + cacheKey));
					cacheOut.writeObject(this.keyedRows);
					cacheOut.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				finally {
					try {
						rs.close();
					} catch (Exception exception) {
						// empty catch block
					}
					try {
						stmt.close();
					} catch (Exception exception) {
						// empty catch block
					}
					try {
						conn.close();
					} catch (Exception exception) {
						// empty catch block
					}
				}
			}
			caches[idx].put(cacheKey, this.keyedRows);
		}
	}

	/**
	 * param is 1-based and at most keyColumns; a higher one throws ArrayIndexOutOfBoundsException.
	 */
	public void setParameter(int param, String paramVal) {
		this.keyValues[param - 1] = paramVal;
	}

	/**
	 * col is 1-based; null before the first execute with a key, or for SQL NULL.
	 */
	public String getString(int col) {
		String val = null;
		if (this.loaded) {
			val = this.currentRow[col - 1] == null ? null : new String(this.currentRow[col - 1]);
		}
		return val;
	}

	public boolean next() {
		if (this.loaded && this.rows != null && this.rowIndex + 1 < this.rows.size()) {
			++this.rowIndex;
			this.currentRow = (byte[][]) this.rows.elementAt(this.rowIndex);
			return true;
		}
		return false;
	}

	/**
	 * With parameter 1 null nothing changes, so the earlier rows and cursor remain. keyedRows is
	 * fetched again whenever the slot has changed, which needs load to have filled the new slot.
	 */
	public void execute() {
		if (this.loadedCacheIndex != cacheIndex) {
			this.loadKeyedRows();
			this.loadedCacheIndex = cacheIndex;
		}
		if (this.keyValues[0] != null) {
			Object result = this.keyedRows.get(this.keyValues[0]);
			if (result != null) {
				this.rows = (Vector)result;
			} else {
				this.rows = null;
			}
			// Cached vectors are cloned before appending so the shared table stays unchanged.
			// Default rows are appended in reverse: key rows [A, B] and "0" rows [D1, D2] give [A,
			// B, D2, D1].
			if (this.includeDefault) {
				if (this.rows == null) {
					this.rows = (Vector)this.keyedRows.get("0");
					if (this.rows != null) {
						this.rows = (Vector)this.rows.clone();
					}
				} else {
					this.rows = (Vector)this.rows.clone();
					Vector defaultRows = (Vector)this.keyedRows.get("0");
					if (defaultRows != null) {
						defaultRows = (Vector)defaultRows.clone();
						for (int i = defaultRows.size() - 1; i >= 0; --i) {
							this.rows.addElement(defaultRows.elementAt(i));
						}
					}
				}
			}
			// Further key columns must equal keyValues from index 1 on; a row differing in any one,
			// or null there, is dropped.
			if (this.keyColumns > 1 && this.rows != null) {
				// Walking backward keeps indices valid while removing. With three key columns in a
				// six-column row, j of 1 and 2 checks indexes 4 and 5 against parameters 2 and 3;
				// a null parameter drops every row.
				for (int i = this.rows.size() - 1; i >= 0; --i) {
					for (int j = 1; j < this.keyColumns; ++j) {
						byte[][] row = (byte[][]) this.rows.elementAt(i);
						byte[] rowCol = row[row.length - this.keyColumns + j];
						if (rowCol == null || !new String(rowCol).equals(this.keyValues[j])) {
							this.rows.removeElementAt(i);
							break;
						}
					}
				}
			}
			this.rowIndex = -1;
			this.loaded = true;
		}
	}

	/**
	 * Returns column 1 of the first row for the key, or null when none matches or anything throws;
	 * parameters 2 and 3 keep their earlier values.
	 */
	synchronized String queryOne(String parmVal) {
		return this.queryWith(parmVal, null, null, true);
	}

	/**
	 * A null second or third argument leaves that parameter unchanged; each non-null one needs a
	 * matching key column, or setParameter throws and null comes back.
	 */
	synchronized String queryThree(String parm1, String parm2, String parm3) {
		return this.queryWith(parm1, parm2, parm3, true);
	}

	private String queryWith(String parm1, String parm2, String parm3, boolean closeResultSet) {
		String result = null;
		try {
			this.setParameter(1, parm1);
			if (parm2 != null) {
				this.setParameter(2, parm2);
			}
			if (parm3 != null) {
				this.setParameter(3, parm3);
			}
			this.execute();
			if (this.next()) {
				result = this.getString(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
