/*
 * Loads EVAL, NEXT_EVAL, NEXT_PARAM, ID_ADDL, ID_INFO and ID from EVALS. Table number 3 gives
 * cache name ab3.data; the one-argument constructor uses ab1.data and the private one the napa
 * sources.
 */
package com.quaberex.vp4j;

final class EvalTable extends DataLoader {
	private EvalTable(int tableNumber) throws Exception {
		super.configure("ab" + tableNumber + ".data", "select EVAL, NEXT_EVAL, NEXT_PARAM, ID_ADDL, ID_INFO, ID from EVALS", 1, napaDataSourceUrls);
	}

	EvalTable(int tableNumber, String[] dataSources) throws Exception {
		super.configure("ab" + tableNumber + ".data", "select EVAL, NEXT_EVAL, NEXT_PARAM, ID_ADDL, ID_INFO, ID from EVALS", 1, dataSources);
	}

	EvalTable(String[] dataSources) throws Exception {
		super.configure("ab1.data", "select EVAL, NEXT_EVAL, NEXT_PARAM, ID_ADDL, ID_INFO, ID from EVALS", 1, dataSources);
	}
}
