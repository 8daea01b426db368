package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A cellular network to prioritize: the operator (MCC, MNC), the cell (LAC, cell id) and its
 * signal (dBm).
 */
public class WeANDSFCellInfo extends WeANDSFNetworkInfo
{
	/**
	 * The public constructor is the only place these values are set, since there are no setters.
	 * The package-private and Parcel constructors leave them at null or 0 until something fills
	 * them.
	 */
	private String m_mcc;
	private String m_mnc;
	private int    m_lac;
	private int    m_cellId;
	private int    m_rssi;

	WeANDSFCellInfo()
	{
	}

	public WeANDSFCellInfo(String mcc, String mnc, int lac, int cellId, int rssi, NetworkOperatorRelationship operRelation,
			NetworkUserRelationship userRelation)
	{
		super(operRelation, userRelation);
		m_mcc = mcc;
		m_mnc = mnc;
		m_lac = lac;
		m_cellId = cellId;
		m_rssi = rssi;
	}

	private WeANDSFCellInfo(Parcel in)
	{
		// Fills the fields through the readFromParcel inherited via WeFiParcelable.
		readFromParcel(in);
	}

	public String getMcc()
	{
		return m_mcc;
	}

	public String getMnc()
	{
		return m_mnc;
	}

	public int getLac()
	{
		return m_lac;
	}

	public int getCellId()
	{
		return m_cellId;
	}

	public int getRssi()
	{
		return m_rssi;
	}

	@Override
	public String getCanonicalName()
	{
		// For mcc "425", mnc "01", lac 100 and cell 2001 this gives "/CELL/425/01/100/2001". The
		// signal is left out, so readings of one cell at different strengths share one name.
		return "/CELL/" + m_mcc + "/" + m_mnc + "/" + m_lac + "/" + m_cellId;
	}

	@Override
	public String toString()
	{
		return super.toString() + "mcc:" + m_mcc + ",mnc:" + m_mnc + ",lac:" + m_lac + ",cid:" + m_cellId + ",rssi:" + m_rssi;
	}

	public static final Creator<WeANDSFCellInfo> CREATOR = new Creator<WeANDSFCellInfo>()
	{
		@Override
		public WeANDSFCellInfo createFromParcel(Parcel in)
		{
			return new WeANDSFCellInfo(in);
		}

		@Override
		public WeANDSFCellInfo[] newArray(int size)
		{
			return new WeANDSFCellInfo[size];
		}
	};
}
