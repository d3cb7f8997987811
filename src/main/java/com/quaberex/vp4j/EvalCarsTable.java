/*
 * Loads ID_EVAL and ID_CARS from FROM_CARS. The cache name comes from the table number, so 2 gives
 * ac2.data; the one-argument constructor uses ac1.data and the private one the napa sources.
 */
package com.quaberex.vp4j;

final class EvalCarsTable extends DataLoader {
	private EvalCarsTable(int tableNumber) throws Exception {
		super.configure("ac" + tableNumber + ".data", "select ID_EVAL, ID_CARS from FROM_CARS", 1, napaDataSourceUrls);
	}

	EvalCarsTable(int tableNumber, String[] dataSources) throws Exception {
		super.configure("ac" + tableNumber + ".data", "select ID_EVAL, ID_CARS from FROM_CARS", 1, dataSources);
	}

	EvalCarsTable(String[] dataSources) throws Exception {
		super.configure("ac1.data", "select ID_EVAL, ID_CARS from FROM_CARS", 1, dataSources);
	}
}
