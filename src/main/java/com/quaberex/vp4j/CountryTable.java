/*
 * Loads country names with their IDs under cache name 9.data.
 */
package com.quaberex.vp4j;

final class CountryTable extends DataLoader {
	CountryTable() throws Exception {
		super.load("9.data", "select COUNTRY, ID from COUNTRIES", 1);
	}
}
