/*
 * Lets code that holds only raw scan values pass them wherever an AccessPointItf is expected. The
 * seven given values live in final fields and come back unchanged. Every other getter returns a
 * fixed default: false, 0, a "none" or "unknown" constant, or null for server, OPN, address and
 * location data. Nothing changes after Create, and no getter depends on call order.
 */
package com.bratenor.types.core;

import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * An access point known only by what its creator hands over: BSSID, connection number, SSID,
 * encryption, signal, profile status and IP address. Everything else reads as for an access point
 * the engine has learned nothing about: no affinity, category, preference, quality or server data,
 * internet not tested, not ranked.
 */
public class NaiveAccessPoint implements AccessPointItf
{
	private final Bssid mBssid;
	private final long mCnr;
	private final Ssid mSsid;
	private final TEncMode mEncMode;
	private final int mRssi_dBm;
	private final TProfileStatus mProfileStatus;
	private final String mApIpAddress;

	/**
	 * Stores the arguments without checks; a null bssid or ssid shows up as "null" in toString.
	 */
	public static NaiveAccessPoint Create(final Bssid bssid, long cnr, final Ssid ssid, TEncMode encMode, int rssi_dBm,
			TProfileStatus profileStatus, final String apIpAddress)
	{
		return new NaiveAccessPoint(bssid, cnr, ssid, encMode, rssi_dBm, profileStatus, apIpAddress);
	}

	private NaiveAccessPoint(final Bssid bssid, long cnr, final Ssid ssid, TEncMode encMode, int rssi_dBm,
			TProfileStatus profileStatus, final String apIpAddress)
	{
		mBssid = bssid;
		mCnr = cnr;
		mSsid = ssid;
		mEncMode = encMode;
		mRssi_dBm = rssi_dBm;
		mProfileStatus = profileStatus;
		mApIpAddress = apIpAddress;
	}

	@Override
	public Bssid GetBssid()
	{
		return mBssid;
	}

	@Override
	public long GetCnr()
	{
		return mCnr;
	}

	@Override
	public Ssid GetSsid()
	{
		return mSsid;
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
	public TProfileStatus GetProfileStatus()
	{
		return mProfileStatus;
	}

	/**
	 * As for any access point: a profile exists unless the status is unknown or "no profile".
	 */
	@Override
	public boolean HasProfile()
	{
		// Both comparisons are by reference, so a null status differs from both constants and
		// counts as having a profile.
		return mProfileStatus != TProfileStatus.PFS_UNKNOWN && mProfileStatus != TProfileStatus.PFS_NO_PROFILE;
	}

	@Override
	public String getApIpAddress()
	{
		return mApIpAddress;
	}

	@Override
	public TBeaconType GetType()
	{
		// Always infrastructure, never ad hoc.
		return TBeaconType.WF_BEACON_INFRASTRUCTRE;
	}

	@Override
	public TConnType GetConnType()
	{
		return TConnType.CNT_WIFI;
	}

	@Override
	public int GetWiFiFrequency()
	{
		// Fixed at 0 whatever band the access point really uses.
		return 0;
	}

	@Override
	public String GetWiFiVenueName()
	{
		return null;
	}

	@Override
	public String GetWiFiOperatorFriendlyName()
	{
		return null;
	}

	@Override
	public Wf3rdPartyInfoItf Get3rdPartyInfo()
	{
		return null;
	}

	@Override
	public WfUnknownItf GetPlatformSpecificData()
	{
		return null;
	}

	@Override
	public int GetPriorityGrade()
	{
		// Grade follows Wi-Fi quality, which is fixed at 0 here, so the grade is always 0.
		return GetWiFiQuality();
	}

	@Override
	public int GetPriorityIndex()
	{
		// -1 lies outside the 0-based ranking WfNetworkItf describes, so this access point is
		// never placed among the ranked networks.
		return -1;
	}

	@Override
	public int GetNumReselectRecommendations()
	{
		// No better networks are counted against it.
		return 0;
	}

	@Override
	public boolean IsConnected()
	{
		// Fixed false even though a connection number is held in mCnr.
		return false;
	}

	@Override
	public TAffinity GetAffinity()
	{
		return TAffinity.APA_NONE;
	}

	@Override
	public TCategory GetCategory()
	{
		return TCategory.CTG_NONE;
	}

	@Override
	public TGuiGroup GetGuiGroup()
	{
		// Grouped with the rest, never as approved or sign-in.
		return TGuiGroup.GGP_OTHERS;
	}

	@Override
	public TUserPreference GetUserPreference()
	{
		return TUserPreference.UPRF_NONE;
	}

	@Override
	public TUgmStatus GetUgmStatus()
	{
		return TUgmStatus.UGMS_UNKNOWN_YET;
	}

	@Override
	public int GetWiFiQuality()
	{
		return 0;
	}

	@Override
	public int GetCellQuality()
	{
		return 0;
	}

	@Override
	public boolean HasInternet()
	{
		// Together with InternetStatus below, this claims no internet but denies none either: the
		// state stays unknown.
		return false;
	}

	@Override
	public TInternetStatus InternetStatus()
	{
		return TInternetStatus.WF_INTERNET_UNKNOWN;
	}

	@Override
	public TServiceDetectorResult GetLastServiceDetectorResult()
	{
		// NOT_TESTED gives false from both hasInternet and isCaptive, which matches HasInternet
		// and IsCaptive here.
		return TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
	}

	@Override
	public boolean IsCaptive()
	{
		return false;
	}

	@Override
	public boolean IsOpenCaptive()
	{
		return false;
	}

	@Override
	public boolean IsWispr()
	{
		return false;
	}

	@Override
	public TCaptiveLoginType GetLoginType()
	{
		return TCaptiveLoginType.CLT_UNKNOWN;
	}

	@Override
	public TWeFiOpnBypassStatus GetWeFiOpnBypassStatus()
	{
		// OBS_NONE, whose code is 0.
		return TWeFiOpnBypassStatus.OBS_NONE;
	}

	@Override
	public boolean IsPremium()
	{
		return false;
	}

	@Override
	public boolean IsInWhiteList()
	{
		return false;
	}

	@Override
	public boolean LostAlternativeConnectionStatus()
	{
		return false;
	}

	@Override
	public WfOpnWifiItf GetOpnDetails()
	{
		return null;
	}

	@Override
	public WfAddressItf GetAddress()
	{
		return null;
	}

	@Override
	public WfLocationItf GetLocation()
	{
		return null;
	}

	@Override
	public String toString()
	{
		// Leaves out profile status and IP address.
		return "bssid=" + mBssid + ",ssid=" + mSsid + ",cnr=" + mCnr + ",enc=" + mEncMode + ",rssi=" + mRssi_dBm;
	}
}
