package srvr.hand;

import com.bratenor.util.lang.lang.WfUnknownItf;

import java.util.ArrayList;

import wefi.cl.ApRes;

/**
 * Told by the handlers of what every response carries.
 */
public interface HandlerBaseClientItf extends WfUnknownItf
{
	/** The session id the server gave (never null). */
	void HandlerBase_OnNewSessionId(final String sid);

	/** The APs a topology response described. */
	void HandlerBase_OnNewApListRes(final ArrayList<ApRes> apList);
}
