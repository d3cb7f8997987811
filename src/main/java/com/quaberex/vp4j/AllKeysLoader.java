/*
 * Loader whose constructor loads the ALL_KEYS Value_Addl and ID columns through the inherited
 * load.
 */
package com.quaberex.vp4j;

final class AllKeysLoader extends DataLoader
{
	AllKeysLoader() throws Exception
	{
		load("3.data",
			 "select Value_Addl, ID from ALL_KEYS",
			 1);
	}					
}
