/*
 * Runs one prepared statement against the first entry of dataSourceUrls and reads its results like
 * a cursor. open must come first; it makes the connection and statement only once, so a later open
 * with other SQL keeps the first statement. setParameter, execute, next and getString follow, and
 * queryOne and queryThree bundle them to return column 1 of the first row.
 */
package com.quaberex.vp4j;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

class SqlQuery implements DbConfig {

	private String sqlText = null;
	private Connection dbConn = null;
	private PreparedStatement statement = null;
	private ResultSet resultSet = null;
	private ResultSetMetaData metaData;

	protected void open(String sql) throws Exception {
		this.sqlText = sql;
		try {
			if (this.dbConn == null) {
				Class.forName(driverClassName);
				if (dbUser != null || dbPassword != null)
					this.dbConn = DriverManager.getConnection(dataSourceUrls[0], dbUser, dbPassword);
				else
					this.dbConn = DriverManager.getConnection(dataSourceUrls[0]);
			}
			if (this.statement == null)
				this.statement = dbConn.prepareStatement(sqlText);
		}
		catch (Exception e2) {
			throw e2;
		}
	}

	synchronized String getString(int col) throws Exception {
		return this.resultSet.getString(col);
	}

	boolean next() throws Exception {
		return this.resultSet.next();
	}

	void setParameter(int param, String paramVal) throws Exception {
		this.statement.setString(param, paramVal);
	}

	void execute() throws Exception {
		try {
			// Closes the previous result set; a null one throws here and is ignored.
			this.resultSet.close();
		} catch (Exception exception) {
		}
		this.resultSet = this.statement.executeQuery();
	}

	synchronized String queryOne(String value) {
		return queryWith(value, null, null, true);
	}

	synchronized String queryThree(String first, String second, String third) {
		return queryWith(first, second, third, true);
	}

	/**
	 * Any failure, including no prior open, yields null without a trace. With closeResultSet the
	 * result set is closed and dropped, so next and getString throw until the next execute.
	 */
	private String queryWith(String first, String second, String third, boolean closeResultSet) {
		String returnValue = null;
		try {
			setParameter(1, first);
			if (second != null) {
				setParameter(2, second);
			}
			if (third != null) {
				setParameter(3, third);
			}
			execute();
			if (next()) {
				returnValue = getString(1);
			}
			if (closeResultSet) {
				try {
					resultSet.close();
				} catch (Exception exception) {
				}
				resultSet = null;
			}
		} catch (Exception e) {
		}
		return returnValue;
	}

	/**
	 * Releases result set, statement and connection in that order, ignoring each failure.
	 */
	protected void finalize() throws Throwable {
		try {
			resultSet.close();
		} catch (Exception exception) {
		}
		resultSet = null;
		try {
			statement.close();
		} catch (Exception exception) {
		}
		statement = null;
		try {
			dbConn.close();
		} catch (Exception exception) {
		}
		dbConn = null;
		super.finalize();
	}
}
