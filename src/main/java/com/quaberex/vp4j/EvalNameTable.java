/*
 * Loads eval text with its ID under cache name 2.data.
 */
package com.quaberex.vp4j;

final class EvalNameTable extends DataLoader {
	EvalNameTable() throws Exception{
		super.load("2.data", "select EVAL, ID from EVALS", 1);
	}
}
