/*
 * Per-network record that every BSSID of one network points to. AccessPoint reads and writes most
 * fields directly. Captive, public, location and address data sit behind accessors. The captive
 * data exists exactly while the network is captive: SetIsCaptive creates or drops it, and it is
 * also created when WISPr results arrive. Duplicate gives a copy whose nested data can be changed
 * without touching the original.
 */
package com.bratenor.core.impl;

import com.bratenor.core.loc.WfLocation;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import dtct.wispr.TWisprProxyValues;

import wefi.cl.WispInfoReq;

/**
 * The data of one network, shared by all its BSSIDs (the access points with the same name, beacon
 * type and encryption group): what was measured on it, what the server and the user said about
 * it. AccessPoint reads and writes the fields directly.
 */
public class AccessPointShared
{
	public Ssid mSsid;
	public TEncMode mEncMode;
	public TBeaconType mType;
	/** Bits of AccessPoint's shared flags. */
	public int mFlags = 0;
	public TServiceDetectorResult mLastServiceDetectorResult = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
	public long mLastInetTestTimestamp = 0;
	/**
	 * Failure counters for the whole network, reset by the behavior manager after they are
	 * reported.
	 */
	public WfApBehaviorMgrData mBehaviorMgrData = WfApBehaviorMgrData.Create();
	/** The age in scans of the most recently seen member. */
	public int mYoungestMemberAge = 0;
	public TAffinity mAffinity = TAffinity.APA_NONE;
	public TUserPreference mUserPref = TUserPreference.UPRF_NONE;
	public WfOpnWifiItf mOpn = null;
	public byte mNumSpocClicksEver = 0;
	public WfUnknownItf mPlatformSpecificOpaque = null;
	/** Bits of the values changed since the local cache was last written. */
	public int mLocalCacheUpdateFlags = 0;

	private WfPublicData mPublicData = WfPublicData.Create();
	/**
	 * Non-null exactly when the network is captive; IsCaptive tests only this.
	 */
	private AccessPointCaptive mCaptive = null;
	private WfLocation mLocationFromServer = null;
	private WfAddress mAddress = null;

	public static AccessPointShared Create()
	{
		return new AccessPointShared();
	}

	private AccessPointShared()
	{
	}

	/** A copy of the values; the platform object is shared by reference. */
	public AccessPointShared Duplicate()
	{
		AccessPointShared dup = Create();
		dup.mSsid = mSsid;
		dup.mEncMode = mEncMode;
		dup.mType = mType;
		dup.mFlags = mFlags;
		dup.mLastServiceDetectorResult = mLastServiceDetectorResult;
		dup.mLastInetTestTimestamp = mLastInetTestTimestamp;
		// The behavior data, public data, captive data, location and address are copied. The name,
		// the OPN object and the platform object are shared by reference.
		dup.mBehaviorMgrData = WfApBehaviorMgrData.Duplicate(mBehaviorMgrData);
		dup.mYoungestMemberAge = mYoungestMemberAge;
		dup.mAffinity = mAffinity;
		dup.mUserPref = mUserPref;
		dup.mOpn = mOpn;
		dup.mNumSpocClicksEver = mNumSpocClicksEver;
		dup.mPlatformSpecificOpaque = mPlatformSpecificOpaque;
		dup.mLocalCacheUpdateFlags = mLocalCacheUpdateFlags;
		dup.mPublicData = WfPublicData.Duplicate(mPublicData);
		dup.mCaptive = (mCaptive == null) ? null : mCaptive.Duplicate();
		dup.mLocationFromServer = WfLocation.Duplicate(mLocationFromServer);
		dup.mAddress = WfAddress.Duplicate(mAddress);
		return dup;
	}

	public int GetEncModeGroup()
	{
		// Access points whose encryption modes fall in the same group belong to one network.
		return WfCoreType.EncModeGroup(mEncMode);
	}

	public WfPublicData GetPublicData()
	{
		return mPublicData;
	}

	public boolean IsCaptive()
	{
		return mCaptive != null;
	}

	/** Becoming captive starts empty captive data; leaving it drops the data. */
	public void SetIsCaptive(boolean isCaptive)
	{
		if (isCaptive) {
			// Setting captive again keeps the data already measured, including any pending report.
			if (mCaptive == null) {
				mCaptive = AccessPointCaptive.Create();
			}
		} else {
			// Leaving captive discards the WISPr details and any report not yet sent.
			mCaptive = null;
		}
	}

	/** Null when the network is not captive. */
	public AccessPointCaptive GetCaptiveData()
	{
		return mCaptive;
	}

	/** The captive measurement was reported to the server. */
	public void NullifyCaptiveReport()
	{
		if (mCaptive != null) {
			mCaptive.NullifyReport();
		}
	}

	public void SetWisprLocalResults(final String networkId, final String locationName, final String loginUrl,
			final String logoffUrl, TWisprProxyValues proxyValues, final String wisprLogoffUrl)
	{
		// WISPr results mean a portal, so the captive data is created if needed. Even after
		// SetIsCaptive(false), this makes IsCaptive true again.
		if (mCaptive == null) {
			mCaptive = AccessPointCaptive.Create();
		}
		mCaptive.SetWisprDetails(networkId, locationName, loginUrl, logoffUrl, proxyValues, wisprLogoffUrl);
	}

	/** A WISPr report for the server, or null when no WISPr details were measured. */
	public WispInfoReq GetWisprInfoRequest()
	{
		if (mCaptive == null || !mCaptive.HasWispr()) {
			return null;
		}
		return new WispInfoReq();
	}

	public WfLocation GetLocationFromServer()
	{
		return mLocationFromServer;
	}

	public void SetLocationFromServer(WfLocation location)
	{
		mLocationFromServer = location;
	}

	/** The venue's address, or null when none is known. */
	public WfAddress GetAddressData()
	{
		return mAddress;
	}
}
