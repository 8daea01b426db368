/*
 * Carries a request before it is resolved: the URL, the body and each cookie are
 * WfHtmlLoginDataSpecList values rather than strings. Create stores them with the method and delay
 * without any checks, and all fields are public and final, so the resolver reads them directly.
 */
package dtct.html;

import java.util.ArrayList;

/**
 * The specification of an HTTP request of a login flow; WfHtmlLoginPageDecoder resolves it
 * against the login page into a WfHttpRequestItf.
 */
public class WfHttpRequestData
{
    public final THttpRequestMethod mMethod;
    public final WfHtmlLoginDataSpecList mUrl;
    /** the POST body; null for none */
    public final WfHtmlLoginDataSpecList mPostMessage;
    /** cookies to set before the request; null for none */
    public final ArrayList<WfHtmlLoginDataSpecList> mCookies;
    /** seconds to wait before sending */
    public final int mDelaySec;

    public static WfHttpRequestData Create(THttpRequestMethod method, WfHtmlLoginDataSpecList url,
                                           WfHtmlLoginDataSpecList postMessage,
                                           ArrayList<WfHtmlLoginDataSpecList> cookies, int delaySec)
    {
        return new WfHttpRequestData(method, url, postMessage, cookies, delaySec);
    }

    private WfHttpRequestData(THttpRequestMethod method, WfHtmlLoginDataSpecList url,
                              WfHtmlLoginDataSpecList postMessage,
                              ArrayList<WfHtmlLoginDataSpecList> cookies, int delaySec)
    {
        mMethod = method;
        mUrl = url;
        mPostMessage = postMessage;
        // The caller's list is stored as given, not copied.
        mCookies = cookies;
        mDelaySec = delaySec;
    }
}
