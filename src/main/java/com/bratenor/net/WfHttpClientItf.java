/*
 * Client contract for HTTP requests. The caller sets headers and redirection, then issues a GET or
 * a POST, and can poll IsActive or call Cancel while the WfHttpDataReceiverItf callbacks deliver
 * the response.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * An asynchronous HTTP client. Issue* returns at once; the response goes to the receiver on
 * another thread. Request properties set before an Issue* call are sent with that request.
 * A client made with TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT refuses to issue a request while
 * the floodgate of its connection type is closed, by throwing WfFloodgateException.
 */
public interface WfHttpClientItf extends WfUnknownItf
{
    /**
     * The context is handed back unchanged in every receiver callback of this request, so one
     * receiver can tell its requests apart.
     */
    void IssueHttpGet(final String url, WfHttpDataReceiverItf receiver, int timeoutMilli,
                      Object platformData, WfUnknownItf context) throws WfException;

    /**
     * The body comes from the supplier, which reports its total length and then yields parts until
     * it returns 0.
     */
    void IssueHttpPost(final String url, final String contentType, WfHttpDataSupplierItf supplier,
                       WfHttpDataReceiverItf receiver, int timeoutMilli,
                       Object platformData, WfUnknownItf context) throws WfException;

    /** replaces any earlier value of the named request header */
    void SetRequestProperty(final String name, final String value);

    /** whether HTTP redirections are followed by the client itself (default: not followed) */
    void FollowRedirection(boolean follow);

    /** true from an Issue* call until its OnComplete was delivered */
    boolean IsActive();

    /** stops the running request; its receiver still gets OnComplete */
    void Cancel();
}
