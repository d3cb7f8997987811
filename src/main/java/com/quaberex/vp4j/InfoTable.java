/*
 * Loads OPIS with its ID from INFO under a cache name from the table number, such as ad2.data; the
 * one-argument constructor uses ad1.data and the private one the napa sources.
 */
package com.quaberex.vp4j;

final class InfoTable extends DataLoader {
	private InfoTable(int tableNumber) throws Exception {
		super.configure("ad" + tableNumber + ".data", "select OPIS, ID from INFO", 1, napaDataSourceUrls);
	}

	InfoTable(int tableNumber, String[] dataSources) throws Exception {
		super.configure("ad" + tableNumber + ".data", "select OPIS, ID from INFO", 1, dataSources);
	}

	InfoTable(String[] dataSources) throws Exception {
		super.configure("ad1.data", "select OPIS, ID from INFO", 1, dataSources);
	}
}
