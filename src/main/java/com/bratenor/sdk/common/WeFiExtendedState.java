/*
 * Extends WeFiBasicState with engine-wide details and makes the whole state Parcelable. The public
 * constructor sets field defaults, and CREATOR builds an instance through the private Parcel
 * constructor, which applies those defaults and then calls readFromParcel. The setters for the AP
 * list and the Wi-Fi availability replace null with empty objects, so readers of those two,
 * toString included, need no null check. The other object fields may hold null.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The basic state plus what the engine knows beyond it: the internet check result of the active
 * network, the visible access points and the Wi-Fi availability among them, the server
 * conversation state, the device id and policy the server gave, the OPA notification, the WiMAX
 * interface, and (for tech clients) a dump of the engine context.
 */
public class WeFiExtendedState extends WeFiBasicState implements Parcelable
{
	/**
	 * These defaults hold until a setter or readFromParcel replaces them; the OPA notification,
	 * WiMAX info and engine context start null, and the device and policy ids start at 0.
	 */
	private WeANDSFInternetStatus m_inetRes          = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
	private List<WeFiAPInfo>      m_visibleAPList    = new ArrayList<WeFiAPInfo>();
	private WeFiWiFiAvailability  m_wiFiAvailability = new WeFiWiFiAvailability();
	private WeFiServerState       m_serverState      = WeFiServerState.NONE;
	private long                  m_weFiDeviceId;
	private int                   m_policyId;
	private WeFiOpaNotifData      m_weFiOpaNotif;
	private WeFiWimaxInfo         m_wiMaxInfo;
	private String                m_engineContextData;

	public WeFiExtendedState()
	{
		super();
	}

	private WeFiExtendedState(Parcel in)
	{
		// Field initializers have run by the time readFromParcel is called, so it starts from the
		// defaults above.
		this();
		readFromParcel(in);
	}

	/* internet check result of the active Wi-Fi network */
	public WeANDSFInternetStatus getInetRes()
	{
		return m_inetRes;
	}

	public void setInetRes(WeANDSFInternetStatus inetRes)
	{
		m_inetRes = inetRes;
	}

	/* access points of the last scan; never null */
	public List<WeFiAPInfo> getVisibleAPList()
	{
		// Returns the live list, not a copy, so a caller's changes alter this state.
		return m_visibleAPList;
	}

	public void setVisibleAPList(List<WeFiAPInfo> visibleAPList)
	{
		// null becomes a new empty list; a non-null list is kept by reference, not copied.
		m_visibleAPList = (visibleAPList != null) ? visibleAPList : new ArrayList<WeFiAPInfo>();
	}

	/* most important Wi-Fi availability and the recommended access point; never null */
	public WeFiWiFiAvailability getWiFiAvailability()
	{
		return m_wiFiAvailability;
	}

	public void setWiFiAvailability(WeFiWiFiAvailability wiFiAvailability)
	{
		// null becomes a fresh default WeFiWiFiAvailability; otherwise the caller's object is kept
		// as it is.
		m_wiFiAvailability = (wiFiAvailability != null) ? wiFiAvailability : new WeFiWiFiAvailability();
	}

	/* progress of the conversation with the server */
	public WeFiServerState getServerState()
	{
		return m_serverState;
	}

	public void setServerState(WeFiServerState serverState)
	{
		// Accepts null, unlike the AP list and availability setters.
		m_serverState = serverState;
	}

	/* device id (CNC) the server gave, 0 before registration */
	public long getWeFiDeviceId()
	{
		return m_weFiDeviceId;
	}

	public void setWeFiDeviceId(long weFiDeviceId)
	{
		m_weFiDeviceId = weFiDeviceId;
	}

	public int getPolicyId()
	{
		return m_policyId;
	}

	public void setPolicyId(int policyId)
	{
		m_policyId = policyId;
	}

	/* OPA notification to show, null when there is none */
	public WeFiOpaNotifData getWeFiOpaNotif()
	{
		return m_weFiOpaNotif;
	}

	public void setWeFiOpaNotif(WeFiOpaNotifData weFiOpaNotif)
	{
		m_weFiOpaNotif = weFiOpaNotif;
	}

	/* WiMAX interface, null when the device has none */
	public WeFiWimaxInfo getWiMaxInfo()
	{
		return m_wiMaxInfo;
	}

	public void setWiMaxInfo(WeFiWimaxInfo wiMaxInfo)
	{
		m_wiMaxInfo = wiMaxInfo;
	}

	/**
	 * toString leaves this out, along with the policy id, OPA notification and WiMAX info.
	 */
	public String getEngineContextData()
	{
		return m_engineContextData;
	}

	public void setEngineContextData(String engineContextData)
	{
		m_engineContextData = engineContextData;
	}

	@Override
	public String toString()
	{
		// Appends to the basic state's string and shows the AP list only by its size; the list is
		// never null, so size() can't fail here.
		return super.toString() + ",inet=" + m_inetRes + ",srvr=" + m_serverState + ",visible=" + m_visibleAPList.size()
				+ ",avail=" + m_wiFiAvailability + ",cnc=" + m_weFiDeviceId;
	}

	/**
	 * Unmarshalling through this CREATOR yields a WeFiExtendedState built by the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<WeFiExtendedState> CREATOR = new Parcelable.Creator<WeFiExtendedState>()
	{
		@Override
		public WeFiExtendedState createFromParcel(Parcel in)
		{
			return new WeFiExtendedState(in);
		}

		@Override
		public WeFiExtendedState[] newArray(int size)
		{
			return new WeFiExtendedState[size];
		}
	};
}
