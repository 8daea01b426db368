/*
 * Internal view of the access point manager used by the core's server and network code. It reaches
 * beyond the public interface to shadowed access points, server responses, scan presence checks
 * and the internal report view of an access point. The two ForTestsOnly setters change captive and
 * verified state directly by BSSID.
 */
package com.bratenor.core.impl;

import com.bratenor.core.ApMgrItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.ApRes;
import wefi.cl.PublicInfoRes;

/**
 * The access point manager as the core's own servers see it: the server talker, the topology
 * handler, traffic reduction and the network tests. ApMgr implements it.
 */
public interface ApMgrInternalItf extends ApMgrItf
{
	/**
	 * Unlike the plain list, this one also includes shadowed access points.
	 */
	ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed();
	/**
	 * Gives the report view of an access point obtained from this manager.
	 */
	AccessPointInternalItf CastToInternal(AccessPointItf ap);
	/**
	 * A failure while handling the response is thrown to the caller.
	 */
	void HandleTopologyResponse(final ArrayList<ApRes> apRes) throws WfException;
	void OnConnectResponse(TConnType conType, long cnr, PublicInfoRes publicInfo, final String groups);
	boolean HasWiFiIpConnection();
	Bssid StrongestBssid();
	boolean IsBssidInScan(final Bssid bssid);
	boolean IsAnyAccessPointInScan();
	boolean IsConnectedToAdHoc();
	boolean AtLeastOneInfrastructureAccessPointSeen();
	/** The server groups of this device, as the runtime config holds them. */
	String GetGroups();
	/**
	 * The boolean result tells whether the change was applied.
	 */
	boolean SetCaptiveForTestsOnly(final Bssid bssid, boolean isCaptive);
	boolean SetVerifiedForTestsOnly(final Bssid bssid, boolean isCurrVerified);
}
