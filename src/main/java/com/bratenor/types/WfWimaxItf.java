/*
 * Read-only view of WiMAX base station data, including its signal in dBm; WfWimax holds an
 * immutable copy.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TWimaxState;

/**
 * The WiMAX base station the device sees: its state, base station id, network access provider
 * and network service provider.
 */
public interface WfWimaxItf
{
	TWimaxState GetWimaxState();

	String GetBsid();

	String GetNap();

	String GetNsp();

	int GetRssi_dBm();
}
