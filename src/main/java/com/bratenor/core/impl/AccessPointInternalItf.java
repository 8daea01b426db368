package com.bratenor.core.impl;

import wefi.cl.CaptiveReq;
import wefi.cl.WispInfoReq;

/**
 * What the server conversation needs from an access point beyond AccessPointItf: the reports it
 * sends back. ApMgrInternalItf.CastToInternal gives it for an AccessPointItf.
 */
public interface AccessPointInternalItf
{
	/** The captive report to send to the server, or null when the AP is not captive. */
	CaptiveReq GetCaptiveReq();
	/** The WISPr details to send to the server, or null when the AP is not WISPr. */
	WispInfoReq GetWispInfoReq();
	/** True from a local internet test result until the AP is reported to the server. */
	boolean HasFreshConnectivityReport();
}
