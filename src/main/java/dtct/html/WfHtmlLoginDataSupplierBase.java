/*
 * Keeps three maps per SSID, all guarded by the instance lock: the registered flow, the index the
 * next search starts from, and the hash of the last page asked for. Construct creates the maps, so
 * it must run before AddLoginData or a lookup.
 */
package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the login flows registered per SSID, each a list of pages in flow order, and picks the
 * page a login page is. A page matches when its identifying text is empty or found in the login
 * page. The search starts at the page after the last one picked for the SSID, so pages with the
 * same (or no) identifying text are taken in flow order, and goes round to the first page. The
 * same login page asked for again (as when it is decoded again) gets the same page. SSIDs are
 * matched exactly.
 */
public abstract class WfHtmlLoginDataSupplierBase implements WfHtmlLoginDataSupplierItf
{
    private static final String module = "LoginDataSupplier";

    private Map<String, ArrayList<WfHtmlLoginDataItf>> mFlows;
    /**
     * Per SSID: the index after the page last picked, wrapped to the flow's size. An absent entry
     * means the search starts at 0.
     */
    private Map<String, Integer> mNextPage;
    /** per SSID: the hash of the last login page asked for */
    private Map<String, Integer> mLastHtmlHash;

    /** registers the flows; derived classes add theirs in BuildSpecialCases */
    protected void Construct()
    {
        mFlows = BaseUtilExt.createMap();
        mNextPage = BaseUtilExt.createMap();
        mLastHtmlHash = BaseUtilExt.createMap();
    }

    public abstract void BuildSpecialCases();

    /** registers the pages of ssid's login flow, replacing an earlier registration */
    protected void AddLoginData(final String ssid, ArrayList<WfHtmlLoginDataItf> pages)
    {
        // Clearing the cursor and the hash makes a re-registered flow start again from its first
        // page.
        synchronized (this)
        {
            mFlows.put(ssid, pages);
            mNextPage.remove(ssid);
            mLastHtmlHash.remove(ssid);
        }
    }

    @Override
    public WfHtmlLoginDataItf GetLoginDataBySsidAndHtmlPage(final String ssid, final String htmlPage, ArrayList<String> cookies)
    {
        // A null SSID or page gives null before the lock is taken.
        if (ssid == null || htmlPage == null)
            return null;
        synchronized (this)
        {
            ArrayList<WfHtmlLoginDataItf> pages = mFlows.get(ssid);
            if (pages == null || pages.isEmpty())
                return null;
            int count = pages.size();
            Integer next = mNextPage.get(ssid);
            int start = (next == null) ? 0 : next;
            Integer lastHash = mLastHtmlHash.get(ssid);
            // lastHash is unboxed, so the hashes are compared by value, and equal hashes count as
            // the same page. For example, with 3 pages and page 1 picked last, next is 2. The same
            // page again gives start (2 + 3 - 1) % 3 = 1, so page 1 is tried first.
            if (lastHash != null && lastHash == htmlPage.hashCode())
                start = (start + count - 1) % count; // the page picked last time is tried first
            for (int i = 0; i < count; i++)
            {
                int index = (start + i) % count;
                WfHtmlLoginDataItf page = pages.get(index);
                String text = page.TextToIdentifyLoginPage();
                // A null or empty identifying text matches any page, so such a page is picked
                // whenever the search reaches it before a page with matching text.
                if (text == null || text.length() == 0 || htmlPage.contains(text))
                {
                    // Records where the next search starts and which page this was. For example,
                    // picking index 2 of 3 wraps next to 0.
                    mNextPage.put(ssid, (index + 1) % count);
                    mLastHtmlHash.put(ssid, htmlPage.hashCode());
                    WfLog.Debug(module, "Login data of " + ssid + ": page " + index + " of " + count);
                    return page;
                }
            }
            // With no match, the cursor and hash are left as they were.
            return null;
        }
    }
}
