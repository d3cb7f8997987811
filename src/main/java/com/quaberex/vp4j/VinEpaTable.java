/*
 * Loads EPA values by VIN from the EPA data sources, cache name m.data.
 */
package com.quaberex.vp4j;

final class VinEpaTable extends DataLoader {
	VinEpaTable() throws Exception {
		super.configure("m.data", "select EPA, VIN from VIN_EPA", 1, epaDataSourceUrls);
	}
}
