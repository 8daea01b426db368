/*
 * Cookie jar for the cookies of one set of requests; WfCookieMgr.CreateCookieStorage makes the
 * implementation.
 */
package com.bratenor.net.util;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Cookies received in Set-Cookie headers, to be sent back with later requests.
 */
public interface WfCookieStorageItf extends WfUnknownItf
{
    /** stores the cookie of a Set-Cookie header value, received from url */
    void StoreCookie(final String setCookieValue, final String url);

    /** the value of a Cookie header for a request to url; "" when no cookie applies */
    String CreateCookieHeader(final String url);

    /**
     * Drops every stored cookie; later headers stay empty until StoreCookie runs again.
     */
    void Clear();
}
