/*
 * Callback set for an HTTP response. Every callback except OnComplete and OnFollowingRedirection
 * returns a decision, which lets the receiver stop the exchange early.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Receives the parts of an HTTP response, in this order: the return code, each header, the body
 * parts (the last call has last=true and no data), then OnComplete. Any answer other than
 * HPD_CONTINUE cancels the exchange; OnComplete is still called. The context is the one given to
 * IssueHttpGet/IssueHttpPost.
 */
public interface WfHttpDataReceiverItf extends WfUnknownItf
{
    /**
     * This comes first, so returning HPD_CANCEL here stops the exchange before any header or body
     * part is delivered.
     */
    THttpProgressDecision HttpDataReceiver_OnReturnCode(int httpStatusCode, final String url, WfUnknownItf context);

    THttpProgressDecision HttpDataReceiver_OnHeader(final String name, final String value, WfUnknownItf context);

    THttpProgressDecision HttpDataReceiver_OnBodyPart(final byte[] data, int len, boolean last, WfUnknownItf context);

    void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context);

    void HttpDataReceiver_OnFollowingRedirection(final String url, WfUnknownItf context);
}
