/*
 * Loader whose constructor loads WMI_Table rows, including year_range and wmi, through the
 * inherited load.
 */
package com.quaberex.vp4j;

final class WmiTableLoader extends DataLoader
{
	WmiTableLoader() throws Exception
	{
		load("1.data",
			 "select year_range, ID_Format, ID_Manufacture, ID_Table, ID_Country, ID_Make, ID_VehType, ID_doEval, wmi from WMI_Table",
			 1);
	}				
}
