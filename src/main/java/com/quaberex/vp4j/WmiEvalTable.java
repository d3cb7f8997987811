/*
 * Loads distinct WMI-linked evals ordered by ID_KeyType, which EvalChecker's grouping relies on;
 * cache name 8.data.
 */
package com.quaberex.vp4j;

final class WmiEvalTable extends DataLoader {
	WmiEvalTable() throws Exception {
		super.load("8.data", "SELECT DISTINCT EVALS.ID, EVALS.ID_KeyType, EVALS.EVAL, WMI_EVALS.ID_WMI from WMI_EVALS, EVALS where (WMI_EVALS.ID_EVALS=EVALS.ID) order by EVALS.ID_KeyType", 1);
	}
}
