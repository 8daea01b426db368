/*
 * Collects the network state at start in one notification. It can be built whole, or built empty
 * and filled later by Set; the full constructor calls Set right after BaseNotif. Set overwrites
 * every field and the local time together, so a caller cannot change a single value alone. Until
 * Set runs, the fields keep the defaults declared below.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * WeFi started: the Wi-Fi, cell and WiMAX state at start, with their traffic counters, the
 * connected access point and the initial connection mode.
 */
public class WeFiStart extends BaseNotif
{
	private TWiFiState mWiFiState = TWiFiState.EWiFiOff;
	/**
	 * Fresh Traffic objects mean the empty constructor never returns a null traffic; Set replaces
	 * them with whatever the caller passes, null included.
	 */
	private Traffic mWiFiTraffic = new Traffic();
	/**
	 * Before Set runs, WeFiConnectedCnr returns this -1 rather than the 0 a long field would
	 * otherwise get.
	 */
	private long mWiFiConnectedCnr = -1;
	/**
	 * The BSSID and SSID stay null until Set, so code reading an empty-constructed notification
	 * must check for null.
	 */
	private Bssid mWiFiConnectedBssid;
	private Ssid mWiFiConnectedSsid;
	private TConnMode mInitialMode = TConnMode.WCM_AUTOMATIC;
	private boolean mCellAlreadyConnected;
	private boolean mWimaxAlreadyConnected;
	private Traffic mCellTraffic = new Traffic();
	private Traffic mWimaxTraffic = new Traffic();
	private TProfileStatus mProfileStatus = TProfileStatus.PFS_UNKNOWN;
	private TAppStartType mAppStartType = TAppStartType.AST_NONE;

	/**
	 * An empty start notification, to be filled through Set.
	 */
	public WeFiStart()
	{
		// Uses the BaseNotif constructor without a time; Set later stores one through
		// SetLocalTime.
		super(TCode.EWeFiStart);
	}

	public WeFiStart(long localTimeMs, TWiFiState wiFiState, Traffic wiFiTraffic, long cnr, Bssid bssid, Ssid ssid,
			TConnMode initialMode, boolean cellAlreadyConnected, boolean wimaxAlreadyConnected, Traffic cellTraffic,
			Traffic wimaxTraffic, TProfileStatus profileStatus, TAppStartType appStartType)
	{
		super(TCode.EWeFiStart, localTimeMs);
		Set(localTimeMs, wiFiState, wiFiTraffic, cnr, bssid, ssid, initialMode, cellAlreadyConnected, wimaxAlreadyConnected,
				cellTraffic, wimaxTraffic, profileStatus, appStartType);
	}

	public void Set(long localTimeMs, TWiFiState wiFiState, Traffic wiFiTraffic, long cnr, Bssid bssid, Ssid ssid,
			TConnMode initialMode, boolean cellAlreadyConnected, boolean wimaxAlreadyConnected, Traffic cellTraffic,
			Traffic wimaxTraffic, TProfileStatus profileStatus, TAppStartType appStartType)
	{
		// The time goes through SetLocalTime because the empty constructor gave none, and Set must
		// be able to supply it afterwards.
		SetLocalTime(localTimeMs);
		mWiFiState = wiFiState;
		mWiFiTraffic = wiFiTraffic;
		mWiFiConnectedCnr = cnr;
		mWiFiConnectedBssid = bssid;
		mWiFiConnectedSsid = ssid;
		mInitialMode = initialMode;
		mCellAlreadyConnected = cellAlreadyConnected;
		mWimaxAlreadyConnected = wimaxAlreadyConnected;
		mCellTraffic = cellTraffic;
		mWimaxTraffic = wimaxTraffic;
		mProfileStatus = profileStatus;
		mAppStartType = appStartType;
	}

	public TWiFiState WiFiState()
	{
		return mWiFiState;
	}

	/**
	 * Connected by WeFi or by another connection manager both count.
	 */
	public boolean IsWiFiConnected()
	{
		return mWiFiState == TWiFiState.EWiFiConnected || mWiFiState == TWiFiState.EWiFiConnectedExternally;
	}

	public Traffic WiFiTraffic()
	{
		return mWiFiTraffic;
	}

	public long WiFiConnectedCnr()
	{
		return mWiFiConnectedCnr;
	}

	public Bssid WiFiConnectedBssid()
	{
		return mWiFiConnectedBssid;
	}

	public Ssid WiFiConnectedSsid()
	{
		return mWiFiConnectedSsid;
	}

	public TConnMode InitialMode()
	{
		return mInitialMode;
	}

	public boolean CellAlreadyConnected()
	{
		return mCellAlreadyConnected;
	}

	public boolean WimaxAlreadyConnected()
	{
		return mWimaxAlreadyConnected;
	}

	public Traffic CellTraffic()
	{
		return mCellTraffic;
	}

	public Traffic WimaxTraffic()
	{
		return mWimaxTraffic;
	}

	public TProfileStatus GetProfileStatus()
	{
		return mProfileStatus;
	}

	public TAppStartType AppStartType()
	{
		return mAppStartType;
	}
}
