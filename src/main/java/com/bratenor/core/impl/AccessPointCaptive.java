/*
 * Holds the captive-portal state of one network while it is captive. Local measurements (login
 * type, domain, WISPr details, or the plain fact of being captive) each set a pending flag.
 * GetReportToServer then builds a CaptiveReq from the login and protocol types, and returns null
 * while nothing is pending. After sending the report, the caller must call NullifyReport, or the
 * same report is built again on the next request. AccessPointShared creates and drops instances as
 * the network's captive state changes.
 */
package com.bratenor.core.impl;

import com.bratenor.types.core.AccessPointWisprItf;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptiveProtocolType;

import dtct.wispr.TWisprProxyValues;

import wefi.cl.CaptiveReq;

/**
 * What is known of a captive network: how its portal logs in, its WISPr details when it speaks
 * WISPr, and whether a local measurement waits to be reported to the server. It exists only
 * while the network is captive.
 */
class AccessPointCaptive
{
	/** The WISPr details measured on the network. */
	static class Wispr implements AccessPointWisprItf
	{
		final String mNetworkId;
		final String mLocationName;
		final String mLoginUrl;
		final String mAbortUrl;
		final TWisprProxyValues mProxyValues;
		final String mLogoffUrl;

		Wispr(final String networkId, final String locationName, final String loginUrl,
				final String abortUrl, TWisprProxyValues proxyValues, final String logoffUrl)
		{
			mNetworkId = networkId;
			mLocationName = locationName;
			mLoginUrl = loginUrl;
			mAbortUrl = abortUrl;
			mProxyValues = proxyValues;
			mLogoffUrl = logoffUrl;
		}
	}

	/**
	 * Public and written directly by callers; it starts at OBS_NONE.
	 */
	public TWeFiOpnBypassStatus mWeFiOpnBypassStatus = TWeFiOpnBypassStatus.OBS_NONE;

	private TCaptiveLoginType mLoginType = TCaptiveLoginType.CLT_UNKNOWN;
	private TCaptiveProtocolType mProtocolType = TCaptiveProtocolType.CPT_UNKNOWN;
	private Wispr mWispr = null;
	private String mMeasuredDomain = null;
	private String mMeasuredParams = null;
	/**
	 * Set by every local measurement and cleared only by NullifyReport; it gates
	 * GetReportToServer.
	 */
	private boolean mReportPending = false;

	public static AccessPointCaptive Create()
	{
		return new AccessPointCaptive();
	}

	/**
	 * Every field is copied, and the pending flag too, so the copy still reports what the original
	 * had not yet sent. The Wispr object is shared rather than copied; its fields are final, so
	 * neither copy can change it for the other.
	 */
	public AccessPointCaptive Duplicate()
	{
		AccessPointCaptive dup = Create();
		dup.mWeFiOpnBypassStatus = mWeFiOpnBypassStatus;
		dup.mLoginType = mLoginType;
		dup.mProtocolType = mProtocolType;
		dup.mWispr = mWispr;
		dup.mMeasuredDomain = mMeasuredDomain;
		dup.mMeasuredParams = mMeasuredParams;
		dup.mReportPending = mReportPending;
		return dup;
	}

	private AccessPointCaptive()
	{
	}

	public TCaptiveLoginType GetLoginType()
	{
		return mLoginType;
	}

	public void SetLoginType(TCaptiveLoginType loginType)
	{
		mLoginType = loginType;
	}

	public TCaptiveProtocolType GetProtocolType()
	{
		return mProtocolType;
	}

	public void SetProtocolType(TCaptiveProtocolType protocolType)
	{
		mProtocolType = protocolType;
	}

	/** The measured WISPr details, or null when none were measured. */
	public AccessPointWisprItf GetWispr()
	{
		return mWispr;
	}

	/** True once a WISPr login address was measured, so credentials can be sent to it. */
	public boolean IsWisprCredsKnown()
	{
		// A Wispr with a null or empty login URL counts as unknown. For example, loginUrl "" gives
		// false.
		return mWispr != null && mWispr.mLoginUrl != null && mWispr.mLoginUrl.length() > 0;
	}

	public void SetWisprDetails(final String networkId, final String locationName, final String loginUrl,
			final String abortUrl, TWisprProxyValues proxyValues, final String logoffUrl)
	{
		// Each call replaces the earlier details as a whole, so every field takes the new value,
		// nulls included.
		mWispr = new Wispr(networkId, locationName, loginUrl, abortUrl, proxyValues, logoffUrl);
		mReportPending = true;
	}

	/** The portal was measured here: its login type, domain and parameters. */
	public void SetLocallyMeasuredCaptiveDetails(TCaptiveLoginType loginType, final String domain, final String params)
	{
		// An unknown measured type leaves the earlier known type in place. The domain and
		// parameters are always overwritten, even with null.
		if (loginType != TCaptiveLoginType.CLT_UNKNOWN) {
			mLoginType = loginType;
		}
		mMeasuredDomain = domain;
		mMeasuredParams = params;
		mReportPending = true;
	}

	/** An internet test found the network captive. */
	public void SetLocallyMeasuredAsCaptive()
	{
		mReportPending = true;
	}

	/** The report for the server, or null when nothing was measured since the last report. */
	public CaptiveReq GetReportToServer()
	{
		if (!mReportPending) {
			return null;
		}
		// A new request is built on each call. The flag is not cleared here, so calling twice
		// without NullifyReport gives two reports.
		CaptiveReq req = new CaptiveReq();
		req.setServiceType((byte) 1);
		req.setLoginType(mLoginType.FromEnumToInt());
		req.setProtocolType(mProtocolType.FromEnumToInt());
		return req;
	}

	/** The pending report was sent. */
	public void NullifyReport()
	{
		mReportPending = false;
	}

	public boolean HasWispr()
	{
		return mWispr != null;
	}
}
