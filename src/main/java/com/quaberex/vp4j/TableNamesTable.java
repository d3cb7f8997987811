/*
 * Loads Opis by ID from _NAZWY_TABEL under cache name a.data.
 */
package com.quaberex.vp4j;

final class TableNamesTable extends DataLoader {
	TableNamesTable() throws Exception {
		super.load("a.data", "select Opis, ID from _NAZWY_TABEL", 1);
	}
}
