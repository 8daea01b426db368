/*
 * Immutable notification coded ECnrEventInternetVerificationResult that adds the outcome of an
 * Internet check to the access point data kept by CnrEventBase.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * The result of checking the Internet on an access point: whether Internet was found, whether a
 * captive portal was met, how long the check took, the bypass status and the full service
 * detector result.
 */
public class CnrEventInternetVerificationResult extends CnrEventBase
{
	private final boolean mHasInternet;
	/**
	 * Independent of mHasInternet; both flags are stored as given, so any combination may arrive.
	 */
	private final boolean mIsCaptive;
	private final long mDuration;
	private final TWeFiOpnBypassStatus mWeFiOpnBypassStatus;
	/**
	 * Kept by reference, so the detector result object is shared with whoever built the
	 * notification.
	 */
	private final TServiceDetectorResult mServiceDetectorResult;

	public CnrEventInternetVerificationResult(long localTimeMs, long cnr, Bssid bssid, Ssid ssid, boolean hasInternet,
			boolean isCaptive, long duration, TWeFiOpnBypassStatus weFiOpnBypassStatus, TServiceDetectorResult serviceDetectorResult)
	{
		// The CNR, BSSID and SSID go to the base class; only the check's own results are stored
		// here.
		super(TCode.ECnrEventInternetVerificationResult, localTimeMs, cnr, bssid, ssid);
		mHasInternet = hasInternet;
		mIsCaptive = isCaptive;
		mDuration = duration;
		mWeFiOpnBypassStatus = weFiOpnBypassStatus;
		mServiceDetectorResult = serviceDetectorResult;
	}

	public boolean HasInternet()
	{
		return mHasInternet;
	}

	public boolean IsCaptive()
	{
		return mIsCaptive;
	}

	public long Duration()
	{
		return mDuration;
	}

	public TWeFiOpnBypassStatus GetWeFiOpnBypassStatus()
	{
		return mWeFiOpnBypassStatus;
	}

	public TServiceDetectorResult GetServiceDetectorResult()
	{
		return mServiceDetectorResult;
	}
}
