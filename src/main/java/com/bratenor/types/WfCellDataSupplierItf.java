/*
 * Gives access to the current cell's data together with a single quality number for that cell.
 */
package com.bratenor.types;

public interface WfCellDataSupplierItf
{
	WfCellItf GetCellData();

	int GetCellQuality();
}
