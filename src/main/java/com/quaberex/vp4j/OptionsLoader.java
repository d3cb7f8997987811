/*
 * Loader for the OPISY OPIS and ID columns, configured with the file name "af" plus the year, or
 * "af1.data" when no year is given.
 */
package com.quaberex.vp4j;

final class OptionsLoader extends DataLoader
{
	/**
	 * Private; takes the shared DbConfig.dataSourceUrls instead of URLs supplied by the caller.
	 */
	private OptionsLoader(int year)  throws Exception
	{		
		configure("af" + year + ".data", 
				  "select OPIS, ID from OPISY", 
				  1, 
				  DbConfig.dataSourceUrls);
	}
	
	OptionsLoader(int year, String[] dataSourceUrls) throws Exception
	{
		configure("af" + year + ".data", 
				  "select OPIS, ID from OPISY", 
				  1,
				  dataSourceUrls);
	}			
	
	OptionsLoader(String[] dataSourceUrls) throws Exception
	{
		configure("af1.data", 
				  "select OPIS, ID from OPISY", 
				  1,
				  dataSourceUrls);
	}		
}
