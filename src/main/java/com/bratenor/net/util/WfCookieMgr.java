package com.bratenor.net.util;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Makes cookie storages over java.net.CookieManager, which applies the domain, path, expiry and
 * secure rules of each cookie. A cookie is kept only when its domain domain-matches the host that
 * set it (a Domain given without its leading dot counting as with it), so no site can set cookies
 * for another.
 */
public class WfCookieMgr
{
    private static final String module = "CookieMgr";

    private WfCookieMgr()
    {
    }

    public static WfCookieStorageItf CreateCookieStorage() throws WfException
    {
        return new WfCookieStorage();
    }

    private static class WfCookieStorage implements WfCookieStorageItf
    {
        private final CookieManager mManager = new CookieManager(null, (uri, cookie) -> CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie)
                || HttpCookie.domainMatches("." + cookie.getDomain(), uri.getHost()));

        @Override
        public synchronized void StoreCookie(final String setCookieValue, final String url)
        {
            try
            {
                mManager.put(CookieUri(url), Collections.singletonMap("Set-Cookie", Collections.singletonList(setCookieValue)));
            }
            catch (Exception e)
            {
                WfLog.Debug(module, "Cookie not stored: \"" + setCookieValue + "\" from " + url + ": " + e.getMessage());
            }
        }

        @Override
        public synchronized String CreateCookieHeader(final String url)
        {
            try
            {
                Map<String, List<String>> headers = mManager.get(CookieUri(url), Collections.<String, List<String>>emptyMap());
                List<String> cookies = headers.get("Cookie");
                if (cookies == null || cookies.isEmpty())
                    return "";
                StringBuilder sb = new StringBuilder();
                for (String cookie : cookies)
                {
                    if (sb.length() > 0)
                        sb.append("; ");
                    sb.append(cookie);
                }
                return sb.toString();
            }
            catch (IOException | URISyntaxException | IllegalArgumentException e)
            {
                WfLog.Debug(module, "No cookies for " + url + ": " + e.getMessage());
                return "";
            }
        }

        /**
         * Only the scheme, host and path decide which cookies apply. They are taken through URL,
         * which accepts characters that portals put in URLs and URI refuses.
         */
        private static URI CookieUri(final String url) throws MalformedURLException, URISyntaxException
        {
            URL u = new URL(url);
            String path = u.getPath();
            return new URI(u.getProtocol(), u.getHost(), path.length() == 0 ? "/" : path, null);
        }

        @Override
        public synchronized void Clear()
        {
            mManager.getCookieStore().removeAll();
        }
    }
}
