/*
 * Loader that loads distinct CARS rows through the inherited load, then turns on setIncludeDefault
 * once loading has returned.
 */
package com.quaberex.vp4j;

final class CarsLoader extends DataLoader
{

	CarsLoader() throws Exception
	{
		load("b.data",
			 "select distinct ID_Record, VALUE_ID, ID_Table, ID_KeyType, Key, ID_Table, ID_KeyType, Key from CARS ",
			 3);

		setIncludeDefault();
	}								
}
