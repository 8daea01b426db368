/*
 * Static checks that sort HTTP status codes into success and redirection; any other code gives
 * false in both, including 300 and 304, which are not in the redirect list.
 */
package com.bratenor.net.util;

/**
 * Classification of HTTP status codes.
 */
public class WfNetUtils
{
    private WfNetUtils()
    {
    }

    /** 2xx */
    public static boolean isHttpOk(int httpStatusCode)
    {
        return httpStatusCode >= 200 && httpStatusCode < 300;
    }

    /**
     * The redirections a browser follows by itself, to the Location header: 301, 302, 303, 307
     * and 308.
     */
    public static boolean IsHttpAutoRedirection(int httpStatusCode)
    {
        switch (httpStatusCode)
        {
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return true;
            default:
                return false;
        }
    }
}
