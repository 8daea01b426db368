/*
 * Implementations run on the client's thread, so state they share with the thread that called Send
 * needs its own guarding.
 */
package com.bratenor.hessian;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Receives the outcome of WfHesClientItf.Send, on the client's own thread. response is the
 * decoded reply object, or null unless result is WF_HES_OK; ctx is the context given to Send.
 */
public interface WfHesResponseHandlerItf extends WfUnknownItf
{
	void OnHessianResponse(WfHesClientItf caller, THesResult result, Object response, WfUnknownItf ctx);
}
