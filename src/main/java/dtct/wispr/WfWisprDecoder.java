/*
 * Pulls WISPr gateway values out of a page in two stages. Create keeps the raw page, then decode
 * finds the root element and reads each wanted tag with Value, which handles empty elements, CDATA
 * and entities. The getters report what the last decode stored, so call decode first; until then
 * they give null and 0. Matching is a case-blind text scan, not an XML parser, and text outside
 * the root element is ignored.
 */
package dtct.wispr;

/**
 * Decodes the WISPr 1.0 XML a captive portal puts in its pages (usually inside an HTML comment):
 * <pre>
 * &lt;WISPAccessGatewayParam ...&gt;
 *   &lt;Redirect&gt;                    (or AuthenticationReply, AuthenticationPollReply, Proxy, ...)
 *     &lt;AccessProcedure&gt;1.0&lt;/AccessProcedure&gt;
 *     &lt;AccessLocation&gt;...&lt;/AccessLocation&gt; &lt;LocationName&gt;...&lt;/LocationName&gt;
 *     &lt;LoginURL&gt;...&lt;/LoginURL&gt; &lt;AbortLoginURL&gt;...&lt;/AbortLoginURL&gt;
 *     &lt;MessageType&gt;100&lt;/MessageType&gt; &lt;ResponseCode&gt;0&lt;/ResponseCode&gt;
 *   &lt;/Redirect&gt;
 * &lt;/WISPAccessGatewayParam&gt;
 * </pre>
 * Login replies (message type 120) carry ReplyMessage, LoginResultsURL and LogoffURL, poll
 * replies (140) Delay and LogoffURL. Tag names are matched without regard to case; values are
 * trimmed, CDATA sections unwrapped and XML entities decoded. A missing value is null (0 for the
 * numbers).
 */
public class WfWisprDecoder
{
    private static final String ROOT_TAG = "WISPAccessGatewayParam";

    private final String mPage;
    private boolean mDecoded;
    private int mMessageType;
    private int mResponseCode;
    private int mDelay;
    private String mAccessProcedure;
    private String mNetworkId;
    private String mLocationName;
    private String mLoginUrl;
    private String mAbortLoginUrl;
    private String mLogoffUrl;
    private String mReplyMessage;
    private String mLoginResultsUrl;

    /** null when there is no page to decode */
    public static WfWisprDecoder Create(final String page)
    {
        // A null page gives no decoder at all, so callers must handle a null result rather than a
        // failed decode.
        if (page == null)
            return null;
        return new WfWisprDecoder(page);
    }

    private WfWisprDecoder(final String page)
    {
        mPage = page;
    }

    /**
     * @return true when the page holds WISPr XML with a numeric MessageType and ResponseCode
     */
    public boolean decode()
    {
        // Reset first so that a failed decode, even a second one, makes isDecoded report false.
        mDecoded = false;
        int start = IndexOfIgnoreCase(mPage, "<" + ROOT_TAG, 0);
        if (start < 0)
            return false;
        // Without a closing root tag the rest of the page is searched, so a truncated reply still
        // yields the tags it contains.
        int end = IndexOfIgnoreCase(mPage, "</" + ROOT_TAG, start);
        String xml = mPage.substring(start, end < 0 ? mPage.length() : end);
        try
        {
            String messageType = Value(xml, "MessageType");
            String responseCode = Value(xml, "ResponseCode");
            // Both numbers are required; an empty element gives "" and then fails in parseInt
            // below, which also returns false.
            if (messageType == null || responseCode == null)
                return false;
            mMessageType = Integer.parseInt(messageType);
            mResponseCode = Integer.parseInt(responseCode);
            String delay = Value(xml, "Delay");
            // Delay is optional: a missing value or <Delay/> gives 0, while non-numeric text fails
            // the whole decode.
            mDelay = (delay == null || delay.length() == 0) ? 0 : Integer.parseInt(delay);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        // The string fields are read only after the numbers parsed, so a page with bad numbers
        // leaves them as they were.
        mAccessProcedure = Value(xml, "AccessProcedure");
        mNetworkId = Value(xml, "AccessLocation");
        mLocationName = Value(xml, "LocationName");
        mLoginUrl = Value(xml, "LoginURL");
        mAbortLoginUrl = Value(xml, "AbortLoginURL");
        mLogoffUrl = Value(xml, "LogoffURL");
        mReplyMessage = Value(xml, "ReplyMessage");
        mLoginResultsUrl = Value(xml, "LoginResultsURL");
        mDecoded = true;
        return true;
    }

    public boolean isDecoded()
    {
        return mDecoded;
    }

    /** the gateway offers the WISPr 1.x access procedure */
    public boolean isVersion1Supported()
    {
        // Any value starting with "1." passes, for example "1.0" or "1.1"; a missing
        // AccessProcedure gives false.
        return mAccessProcedure != null && (mAccessProcedure.equals("1.0") || mAccessProcedure.startsWith("1."));
    }

    public int getMessageType()
    {
        return mMessageType;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    /** seconds to wait before polling again; 0 when not given */
    public int getDelay()
    {
        return mDelay;
    }

    /** the AccessLocation */
    public String getNetworkId()
    {
        return mNetworkId;
    }

    public String getLocationName()
    {
        return mLocationName;
    }

    public String getLoginUrl()
    {
        return mLoginUrl;
    }

    public String getAbortLoginUrl()
    {
        return mAbortLoginUrl;
    }

    public String getLogoffUrl()
    {
        return mLogoffUrl;
    }

    public String getReplyMessage()
    {
        return mReplyMessage;
    }

    public String getLoginResultsUrl()
    {
        return mLoginResultsUrl;
    }

    /** the text of the first element named tag, or null */
    private static String Value(final String xml, final String tag)
    {
        int open = IndexOfIgnoreCase(xml, "<" + tag, 0);
        while (open >= 0)
        {
            // The index just past "<" plus the tag name: for LoginURL found at index 10 it is 19.
            int after = open + tag.length() + 1;
            // "<LoginURL>" or "<LoginURL attr=..>", but not "<LoginURLs>"
            if (after < xml.length() && (xml.charAt(after) == '>' || Character.isWhitespace(xml.charAt(after))))
                break;
            if (after < xml.length() && xml.charAt(after) == '/')
                return ""; // an empty element: <ReplyMessage/>
            // A longer name such as <LoginURLs> is skipped and the search resumes past it.
            open = IndexOfIgnoreCase(xml, "<" + tag, after);
        }
        if (open < 0)
            return null;
        int contentStart = xml.indexOf('>', open);
        if (contentStart < 0)
            return null;
        // Catches an empty element that has attributes, such as <ReplyMessage lang="en"/>, which
        // the loop above let through.
        if (xml.charAt(contentStart - 1) == '/')
            return "";
        contentStart++;
        int close = IndexOfIgnoreCase(xml, "</" + tag, contentStart);
        // Without a close tag the value is null, not the rest of the text.
        if (close < 0)
            return null;
        String value = xml.substring(contentStart, close).trim();
        // CDATA content is unwrapped by its fixed 9- and 3-character markers and is not
        // entity-decoded; other text is.
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>"))
            return value.substring(9, value.length() - 3).trim();
        return DecodeEntities(value);
    }

    private static String DecodeEntities(final String s)
    {
        if (s.indexOf('&') < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            int semi = (c == '&') ? s.indexOf(';', i) : -1;
            // The entity name must be 1 to 9 characters long: "&amp;" at i=0 has semi=4 and
            // decodes, while "&;" or an '&' with no ';' close behind is copied as plain text.
            if (semi > i + 1 && semi - i <= 10)
            {
                String entity = s.substring(i + 1, semi);
                String decoded = DecodeEntity(entity);
                if (decoded != null)
                {
                    sb.append(decoded);
                    i = semi + 1;
                    continue;
                }
            }
            // An unknown entity also falls through to here and is copied one character at a time,
            // so "&foo;" stays unchanged.
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String DecodeEntity(final String entity)
    {
        if (entity.equals("amp"))  return "&";
        if (entity.equals("lt"))   return "<";
        if (entity.equals("gt"))   return ">";
        if (entity.equals("quot")) return "\"";
        if (entity.equals("apos")) return "'";
        try
        {
            // Numeric references in decimal or hex, such as "&#65;" and "&#x41;", both give "A".
            if (entity.startsWith("#x") || entity.startsWith("#X"))
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            if (entity.startsWith("#"))
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
        }
        catch (IllegalArgumentException e)
        {
            // IllegalArgumentException covers both a malformed number and a code point that
            // Character.toChars rejects, so either leaves the text as written.
            return null;
        }
        return null;
    }

    private static int IndexOfIgnoreCase(final String s, final String what, int from)
    {
        // If what is longer than s, last is negative, the loop does not run and -1 comes back; a
        // negative from is clamped to 0.
        int last = s.length() - what.length();
        for (int i = Math.max(0, from); i <= last; i++)
        {
            if (s.regionMatches(true, i, what, 0, what.length()))
                return i;
        }
        return -1;
    }
}
