/*
 * Holds one resolved login-flow request. CreateItf passes every value straight to the private
 * constructor and hands back only the interface, and each getter returns its field unchanged. The
 * real URL and body travel next to their masked log copies, so a sender uses Url and PostMessage
 * but prints UrlLog and PostMessageLog. Nothing is validated or copied here.
 */
package dtct.html;

import java.util.ArrayList;

public class WfHttpRequest implements WfHttpRequestItf
{
    private final THttpRequestMethod mMethod;
    private final String mUrl;
    private final String mPostMessage;
    /**
     * The caller's list itself is kept and returned by Cookies, so later changes to that list show
     * through; null stays null.
     */
    private final ArrayList<String> mCookies;
    private final String mUrlLog;
    private final String mPostMessageLog;
    private final int mDelaySec;

    public static WfHttpRequestItf CreateItf(THttpRequestMethod method, final String url, final String postMessage,
                                             ArrayList<String> cookies, final String urlLog,
                                             final String postMessageLog, int delaySec)
    {
        return new WfHttpRequest(method, url, postMessage, cookies, urlLog, postMessageLog, delaySec);
    }

    private WfHttpRequest(THttpRequestMethod method, final String url, final String postMessage,
                          ArrayList<String> cookies, final String urlLog, final String postMessageLog, int delaySec)
    {
        mMethod = method;
        mUrl = url;
        mPostMessage = postMessage;
        mCookies = cookies;
        mUrlLog = urlLog;
        mPostMessageLog = postMessageLog;
        mDelaySec = delaySec;
    }

    @Override
    public THttpRequestMethod Method()
    {
        return mMethod;
    }

    @Override
    public String Url()
    {
        return mUrl;
    }

    @Override
    public String PostMessage()
    {
        return mPostMessage;
    }

    @Override
    public ArrayList<String> Cookies()
    {
        return mCookies;
    }

    @Override
    public int DelaySec()
    {
        return mDelaySec;
    }

    @Override
    public String UrlLog()
    {
        return mUrlLog;
    }

    @Override
    public String PostMessageLog()
    {
        return mPostMessageLog;
    }
}
