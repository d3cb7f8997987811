/*
 * Loads distinct EVALS rows linked to cars through CARS_EVALS, ordered by ID_KeyType, under cache
 * name 4.data.
 */
package com.quaberex.vp4j;

final class CarEvalsTable extends DataLoader {
	CarEvalsTable() throws Exception {
		super.load("4.data", "SELECT DISTINCT EVALS.ID, EVALS.ID_KeyType, EVALS.EVAL, CARS_EVALS.ID_CARS from CARS_EVALS, EVALS where (CARS_EVALS.ID_EVALS=EVALS.ID) order by EVALS.ID_KeyType", 1);
	}
}
