/*
 * Loads ADDITIONAL values joined to ALL_KEYS under cache name 5.data, with one key column.
 */
package com.quaberex.vp4j;

final class AdditionalKeysTable extends DataLoader {
	AdditionalKeysTable() throws Exception {
		super.load("5.data", "select Value_Addl, ID_KeyType, ID_CARS from ADDITIONAL, ALL_KEYS where (ADDITIONAL.ID_DICT=ALL_KEYS.ID)", 1);
	}
}
