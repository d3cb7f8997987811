/*
 * Loads ID_NEXT, ID_LIST, ID_OPIS and ID from ADDL with one key column. The cache name comes from
 * the table number, so 2 gives aa2.data, and the one-argument constructor uses aa1.data.
 */
package com.quaberex.vp4j;

final class AddlTable extends DataLoader {
	/**
	 * Fixes the data sources to napaDataSourceUrls.
	 */
	private AddlTable(int tableNumber) throws Exception {
		super.configure("aa" + tableNumber + ".data", "select ID_NEXT, ID_LIST, ID_OPIS, ID from ADDL", 1, napaDataSourceUrls);
	}

	AddlTable(int tableNumber, String[] dataSources) throws Exception {
		super.configure("aa" + tableNumber + ".data", "select ID_NEXT, ID_LIST, ID_OPIS, ID from ADDL", 1, dataSources);
	}

	AddlTable(String[] dataSources) throws Exception {
		super.configure("aa1.data", "select ID_NEXT, ID_LIST, ID_OPIS, ID from ADDL", 1, dataSources);
	}
}
