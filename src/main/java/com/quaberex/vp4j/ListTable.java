/*
 * Loads OPIS and Grupa with their ID from Lista under a cache name from the table number, such as
 * ae2.data; the one-argument constructor uses ae1.data and the private one the napa sources.
 */
package com.quaberex.vp4j;

final class ListTable extends DataLoader {
	private ListTable(int tableNumber) throws Exception {
		super.configure("ae" + tableNumber + ".data", "select OPIS, Grupa, ID from Lista", 1, napaDataSourceUrls);
	}

	ListTable(int tableNumber, String[] dataSources) throws Exception {
		super.configure("ae" + tableNumber + ".data", "select OPIS, Grupa, ID from Lista", 1, dataSources);
	}

	ListTable(String[] dataSources) throws Exception {
		super.configure("ae1.data", "select OPIS, Grupa, ID from Lista", 1, dataSources);
	}
}
