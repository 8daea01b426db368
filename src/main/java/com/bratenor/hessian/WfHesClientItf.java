package com.bratenor.hessian;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * One Hessian call over HTTP. Send returns at once; the handler is called once, from another
 * thread, unless Cancel runs first.
 */
public interface WfHesClientItf extends WfUnknownItf
{
	/**
	 * Posts a call of method with the single argument request to url.
	 * @param timeoutMilli connect and read limit; running out reports WF_HES_TIMEOUT
	 * @param platformSpecific platform data of the caller, may be null
	 * @param ctx handed back unchanged to the handler
	 */
	void Send(final String url, final String method, Object request, WfHesResponseHandlerItf handler,
			long timeoutMilli, WfUnknownItf platformSpecific, WfUnknownItf ctx) throws WfException;

	/** Stops the call in flight; the handler is not called afterwards. */
	void Cancel();
}
