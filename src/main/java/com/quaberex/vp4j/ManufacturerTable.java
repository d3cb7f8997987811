/*
 * Loads Opis by ID from MANUFACTURES under cache name 6.data.
 */
package com.quaberex.vp4j;

final class ManufacturerTable extends DataLoader {
	ManufacturerTable() throws Exception {
		super.load("6.data", "select Opis, ID from MANUFACTURES", 1);
	}
}
