/*
 * Stand-in for the JDBC-ODBC bridge driver, which Java dropped after version 7. A URL
 * jdbc:odbc:NAME opens the JDBC URL that odbc.properties in the working directory gives for the
 * data source NAME; the sample data sources there are H2 databases built from the scripts in
 * stubs/.
 */
package sun.jdbc.odbc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {
	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String name = url.substring(PREFIX.length());
		Properties dataSources = new Properties();
		try (InputStream in = new FileInputStream("odbc.properties")) {
			dataSources.load(in);
		} catch (IOException e) {
			throw new SQLException("odbc.properties: " + e.getMessage(), "IM002", e);
		}
		String target = dataSources.getProperty(name);
		if (target == null) {
			throw new SQLException("Data source name not found: " + name, "IM002");
		}
		return DriverManager.getConnection(target, info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
