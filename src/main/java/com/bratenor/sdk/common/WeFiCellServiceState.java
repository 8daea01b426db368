/*
 * Names the cellular service states, each constant also carrying a mutable bandwidth array.
 */
package com.bratenor.sdk.common;

/**
 * Cellular service state, as the ServiceState STATE_* values. Each state also keeps the cell
 * bandwidths (kHz) the radio reported the last time it entered that state.
 */
public enum WeFiCellServiceState
{
	IN_SERVICE,
	OUT_OF_SERVICE,
	EMERGENCY_ONLY,
	POWER_OFF;

	/**
	 * Each enum constant is a single shared instance, so every user of a state sees this array.
	 * volatile makes a new array visible to other threads, and the copies made on get and set keep
	 * callers from changing the stored one.
	 */
	private volatile int[] m_cellBandwidths = new int[0];

	/**
	 * The bandwidths of the serving cells, empty when none were reported.
	 */
	public int[] getCellBandwidths()
	{
		return m_cellBandwidths.clone();
	}

	public void setCellBandwidths(int[] cellBandwidths)
	{
		m_cellBandwidths = (cellBandwidths != null) ? cellBandwidths.clone() : new int[0];
	}
}
