/*
 * Holds one snapshot of received and transmitted byte counts, together with the time it was taken
 * and an int recording the API used. Both byte counts start at -1, and isValid reports true only
 * once both have been set to zero or more.
 */
package com.bratenor.sdk.common;

import android.annotation.SuppressLint;

/**
	Represents an instance of Bytes Tx/Rx, the difference of two such objects measure bandwidth
 */
@SuppressLint("ParcelCreator")
public class TrafficMeasurement extends WeFiParcelable implements ITrafficMeasurement
{
	/**
	 * @uml.property  name="m_measureTimeMillis"
	 */
	private long						m_measureTimeMillis;
	/**
	 * @uml.property  name="m_rxBytes"
	 */
	private long						m_rxBytes	= -1;
	/**
	 * @uml.property  name="m_txBytes"
	 */
	private long						m_txBytes	= -1;
	/**
	 * @uml.property  name="m_usedApi"
	 */
	private int							m_usedApi	= 0;

	public TrafficMeasurement()
	{
	}

	/**
	 * Copies all four fields through the getters. A null argument leaves the defaults in place:
	 * time 0, both counts -1 and usedApi 0.
	 */
	TrafficMeasurement( TrafficMeasurement traffic )
	{
		if( ( null != traffic ) )
		{
			m_measureTimeMillis = traffic.getMeasureTimeMillis();

			m_rxBytes = traffic.getRxBytes();
			m_txBytes = traffic.getTxBytes();

			m_usedApi = traffic.getUsedApi();
		}
	}

	public boolean isValid()
	{
		return ( m_rxBytes >= 0 && m_txBytes >= 0 );
	}

	public void setTxBytes( long txBytes )
	{
		m_txBytes = txBytes;
	}

	@Override
	public long getTxBytes()
	{
		return ( m_txBytes );
	}

	public void setRxBytes( long rxBytes )
	{
		m_rxBytes = rxBytes;
	}

	@Override
	public long getRxBytes()
	{
		return ( m_rxBytes );
	}

	public void setMeasureTimeMillis( long millis )
	{
		m_measureTimeMillis = millis;
	}

	public long getMeasureTimeMillis()
	{
		return ( m_measureTimeMillis );
	}

	public void setUsedApi( int usedApi )
	{
		m_usedApi = usedApi;
	}

	@Override
	public int getUsedApi()
	{
		return ( m_usedApi );
	}

	@Override
	public String toString()
	{
		return "TimeMillis=" + m_measureTimeMillis + ", Rx=" + m_rxBytes + ", Tx=" + m_txBytes + ", usedApi=" + m_usedApi;
	}

	public boolean equals( ITrafficMeasurement other )
	{
		// Compares only the two byte counts, so snapshots taken at different times or through
		// different APIs still count as equal.
		return other != null && m_rxBytes == other.getRxBytes() && m_txBytes == other.getTxBytes();
	}

}
