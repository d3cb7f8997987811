/*
 * Loader whose constructor loads the FORMATS Opis and ID columns through the inherited load.
 */
package com.quaberex.vp4j;

final class FormatsLoader extends DataLoader
{
	FormatsLoader() throws Exception
	{
		load("7.data", "select Opis, ID from FORMATS", 1);
	}						
}
