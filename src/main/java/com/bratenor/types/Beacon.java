/*
 * Mutable record behind BeaconItf: either Create overload builds it, the setters change type,
 * BSSID, SSID, signal and third-party info afterwards, and BeaconMsg formats any BeaconItf for
 * logs.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * One Wi-Fi access point as a scan reports it. A beacon is not ranked: its priority index is -1
 * and no network is counted better than it, until the engine turns it into an access point.
 */
public class Beacon implements BeaconItf
{
	/**
	 * Defaults kept by the empty Create(): unknown type and encryption, an empty IP text and a
	 * -100 dBm signal; BSSID, SSID and the names stay null.
	 */
	private TBeaconType mType = TBeaconType.WF_BEACON_UNKNOWN;
	private Bssid mBssid;
	private Ssid mSsid;
	private String mApIpAddress = "";
	private TEncMode mEncMode = TEncMode.ENC_UNKNOWN;
	private int mRssi_dBm = -100;
	private boolean mHasProfile;
	private int mWiFiFrequency;
	private String mWiFiVenueName;
	private String mWiFiOperatorFriendlyName;
	private Wf3rdPartyInfoItf m3rdPartyInfo;
	/**
	 * No setter touches this or the reselect count, so every Beacon reports -1 and 0.
	 */
	private int mPriorityIndex = -1;
	private int mNumReselectRecommendations = 0;

	/**
	 * An empty beacon of unknown type and encryption, to be filled by the setters.
	 */
	public static Beacon Create()
	{
		return new Beacon();
	}

	/**
	 * Stores the given objects as they are, not copies, so a Bssid changed later through its Set
	 * or Copy also changes this beacon; third-party info stays null.
	 */
	public static Beacon Create(TBeaconType type, final Bssid bssid, final Ssid ssid, final String apIpAddress,
			TEncMode encMode, int rssi_dBm, boolean hasProfile, int wifiFrequency, final String venueName,
			final String operatorFriendlyName)
	{
		Beacon b = new Beacon();
		b.mType = type;
		b.mBssid = bssid;
		b.mSsid = ssid;
		b.mApIpAddress = apIpAddress;
		b.mEncMode = encMode;
		b.mRssi_dBm = rssi_dBm;
		b.mHasProfile = hasProfile;
		b.mWiFiFrequency = wifiFrequency;
		b.mWiFiVenueName = venueName;
		b.mWiFiOperatorFriendlyName = operatorFriendlyName;
		return b;
	}

	/**
	 * A log line: the message, then the beacon's type, BSSID, SSID, encryption and signal.
	 */
	public static String BeaconMsg(final String msg, final BeaconItf beacon)
	{
		StringBuilder sb = new StringBuilder(msg).append(": ");
		// A null beacon yields "msg: <null>" instead of throwing.
		if (beacon == null)
			return sb.append("<null>").toString();
		// Prints fields through their own toString, so a null BSSID shows as "null"; IP, profile
		// and frequency are left out.
		return sb.append("type=").append(beacon.GetType())
				.append(",bssid=").append(beacon.GetBssid())
				.append(",ssid=").append(beacon.GetSsid())
				.append(",enc=").append(beacon.GetEncMode())
				.append(",rssi=").append(beacon.GetRssi_dBm())
				.toString();
	}

	/**
	 * Private so instances come only from the Create methods.
	 */
	private Beacon()
	{
	}

	public void SetType(TBeaconType type)
	{
		mType = type;
	}

	public void SetBssid(final Bssid bssid)
	{
		mBssid = bssid;
	}

	public void SetSsid(final Ssid ssid)
	{
		mSsid = ssid;
	}

	public void SetRssi_dBm(int rssi_dBm)
	{
		mRssi_dBm = rssi_dBm;
	}

	/**
	 * Stores the reference given; Wf3rdPartyInfo.CloneInterface makes an own copy when one is
	 * needed.
	 */
	public void Set3rdPartyInfo(final Wf3rdPartyInfoItf info)
	{
		m3rdPartyInfo = info;
	}

	@Override
	public TBeaconType GetType()
	{
		return mType;
	}

	@Override
	public Bssid GetBssid()
	{
		return mBssid;
	}

	@Override
	public Ssid GetSsid()
	{
		return mSsid;
	}

	@Override
	public String getApIpAddress()
	{
		return mApIpAddress;
	}

	@Override
	public TEncMode GetEncMode()
	{
		return mEncMode;
	}

	@Override
	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}

	@Override
	public boolean HasProfile()
	{
		return mHasProfile;
	}

	@Override
	public int GetWiFiFrequency()
	{
		return mWiFiFrequency;
	}

	@Override
	public String GetWiFiVenueName()
	{
		return mWiFiVenueName;
	}

	@Override
	public String GetWiFiOperatorFriendlyName()
	{
		return mWiFiOperatorFriendlyName;
	}

	@Override
	public Wf3rdPartyInfoItf Get3rdPartyInfo()
	{
		return m3rdPartyInfo;
	}

	/**
	 * A Wi-Fi beacon carries no platform-specific data.
	 */
	@Override
	public WfUnknownItf GetPlatformSpecificData()
	{
		// Always null here, so callers must check before using the result.
		return null;
	}

	@Override
	public int GetPriorityIndex()
	{
		return mPriorityIndex;
	}

	@Override
	public int GetNumReselectRecommendations()
	{
		return mNumReselectRecommendations;
	}
}
