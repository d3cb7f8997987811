/*
 * Loads Version rows under a cache name from the table number, such as ag3.data. The query ends
 * every row with the constant 'T' so one fixed parameter reaches them all. The one-argument
 * constructor uses ag1.data and the private one the napa sources.
 */
package com.quaberex.vp4j;

final class ExtVersionTable extends DataLoader {
	private ExtVersionTable(int tableNumber) throws Exception {
		super.configure("ag" + tableNumber + ".data", "select add_descr, version, revision, v_date, serial, did, params, ExtKeyType, 'T' from Version", 1, napaDataSourceUrls);
	}

	ExtVersionTable(int tableNumber, String[] dataSources) throws Exception {
		super.configure("ag" + tableNumber + ".data", "select add_descr, version, revision, v_date, serial, did, params, ExtKeyType, 'T' from Version", 1, dataSources);
	}

	ExtVersionTable(String[] dataSources) throws Exception {
		super.configure("ag1.data", "select add_descr, version, revision, v_date, serial, did, params, ExtKeyType, 'T' from Version", 1, dataSources);
	}
}
