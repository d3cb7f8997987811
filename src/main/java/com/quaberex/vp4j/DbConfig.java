/*
 * Holds shared connection settings: the JDBC driver class, lists of ODBC data source URLs,
 * credentials and flags. CachedQuery takes urls[idx] with the same index that picks its cache slot
 * and folder, so the order in each list matters; SqlQuery uses only the first entry of
 * dataSourceUrls.
 */
package com.quaberex.vp4j;

interface DbConfig {
	public static final String driverClassName = "sun.jdbc.odbc.JdbcOdbcDriver";
	public static final String[] dataSourceUrls = new String[] {
			"jdbc:odbc:VP_BASIC",
			"jdbc:odbc:VP_TRUCK",
			"jdbc:odbc:VP_TRAIL",
			"jdbc:odbc:VP_MOTOR"
	};
	public static final String[] napaDataSourceUrls = new String[] {
			"jdbc:odbc:VP-NAPA",
			"jdbc:odbc:VP-NAPAT"
	};
	public static final String[] jatoDataSourceUrls = new String[] {
			"jdbc:odbc:VP-JATO"
	};
	public static final String[] jdPowerDataSourceUrls = new String[] {
			"jdbc:odbc:VP-JDPOWER"
	};
	public static final String[] epaDataSourceUrls = new String[] {
			"jdbc:odbc:VP-EPA"
	};
	public static final String dbUser = "sa";
	public static final String dbPassword = "<password>";
	public static final boolean debugEnabled = false;

	public static final boolean cacheEnabled = true;
	public static final String resourcePrefix = "vp4j/";
}
