/*
 * Hands out the device's current WiMAX data; WfWimax.CopyInterface turns a null result into null.
 */
package com.bratenor.types;

public interface WfWimaxDataSupplierItf
{
	WfWimaxItf GetWimaxData();
}
