package dtct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratenor.net.canon.TCanonicalType;
import com.bratenor.net.canon.WfCanonicalName;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.net.util.WfCookieMgr;
import com.bratenor.net.util.WfCookieStorageItf;
import com.bratenor.types.Bssid;
import com.bratenor.util.types.Ssid;

import dtct.html.THttpRequestMethod;
import dtct.html.WfHtmlLoginData;
import dtct.html.WfHtmlLoginDataItf;
import dtct.html.WfHtmlLoginDataSupplierBase;
import dtct.html.WfHtmlLoginPageDecoder;
import dtct.html.WfHttpRequest;
import dtct.wispr.WfWisprDecoder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules captive-portal detection and login rest on. */
public class DtctRulesTest {

    private static WfWisprDecoder decoded(String page) {
        WfWisprDecoder d = WfWisprDecoder.Create(page);
        assertTrue(page, d.decode());
        assertTrue(d.isDecoded());
        return d;
    }

    @Test
    public void wisprDecoderReadsTheGatewayMessages() {
        // the redirect a gateway hides in an HTML comment: tags in any case, entities, CDATA
        WfWisprDecoder d = decoded("<html><head><title>Hotspot</title></head><body>\n<!--\n"
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wispAccessGatewayParam xmlns:xsi=\"x\">\n <Redirect>\n"
                + "  <AccessProcedure> 1.0 </AccessProcedure>\n  <AccessLocation>loc-1</AccessLocation>\n"
                + "  <LocationName><![CDATA[ Caf\u00e9 & Bar ]]></LocationName>\n"
                + "  <LoginURLs>https://wrong.example/</LoginURLs>\n"
                + "  <loginurl>https://gw.example/login?a=1&amp;b=&#50;</loginurl>\n"
                + "  <AbortLoginURL>https://gw.example/abort</AbortLoginURL>\n"
                + "  <MessageType>100</MessageType>\n  <ResponseCode>0</ResponseCode>\n"
                + " </Redirect>\n</wispAccessGatewayParam>\n-->\n</body></html>");
        assertEquals(100, d.getMessageType());
        assertEquals(0, d.getResponseCode());
        assertTrue(d.isVersion1Supported());
        assertEquals("loc-1", d.getNetworkId());
        assertEquals("Caf\u00e9 & Bar", d.getLocationName());
        assertEquals("https://gw.example/login?a=1&b=2", d.getLoginUrl());
        assertEquals("https://gw.example/abort", d.getAbortLoginUrl());
        assertNull(d.getLogoffUrl());
        assertEquals(0, d.getDelay());

        // a login reply that says "not ready yet, poll here", then the poll reply
        d = decoded("<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType>"
                + "<ResponseCode>201</ResponseCode><ReplyMessage/><LoginResultsURL>https://gw.example/r</LoginResultsURL>"
                + "<Delay>5</Delay></AuthenticationReply></WISPAccessGatewayParam>");
        assertEquals(120, d.getMessageType());
        assertEquals(201, d.getResponseCode());
        assertEquals("", d.getReplyMessage());
        assertEquals("https://gw.example/r", d.getLoginResultsUrl());
        assertEquals(5, d.getDelay());
        assertFalse(d.isVersion1Supported());
        d = decoded("<WISPAccessGatewayParam><AuthenticationPollReply><MessageType>140</MessageType>"
                + "<ResponseCode>50</ResponseCode><LogoffURL>https://gw.example/off</LogoffURL>"
                + "</AuthenticationPollReply></WISPAccessGatewayParam>");
        assertEquals(50, d.getResponseCode());
        assertEquals("https://gw.example/off", d.getLogoffUrl());

        // no WISPr message: a plain page, a missing or non-numeric code, another access procedure
        assertNull(WfWisprDecoder.Create(null));
        for (String page : new String[] {"<html><body>Welcome</body></html>",
                "<WISPAccessGatewayParam><Redirect><ResponseCode>0</ResponseCode></Redirect></WISPAccessGatewayParam>",
                "<WISPAccessGatewayParam><MessageType>1x0</MessageType><ResponseCode>0</ResponseCode></WISPAccessGatewayParam>",
                "<WISPAccessGatewayParam><MessageType>100</MessageType><ResponseCode>0</ResponseCode><Delay>soon</Delay>"}) {
            WfWisprDecoder bad = WfWisprDecoder.Create(page);
            assertFalse(page, bad.decode());
            assertFalse(bad.isDecoded());
        }
        assertFalse(decoded("<WISPAccessGatewayParam><AccessProcedure>2.0</AccessProcedure><MessageType>100</MessageType>"
                + "<ResponseCode>0</ResponseCode></WISPAccessGatewayParam>").isVersion1Supported());
    }

    /** The stand-ins' WISPr gateway (stubs/start): the redirect, a refused and an accepted login. */
    @Test
    public void wisprLoginAgainstTheGateway() throws Exception {
        String user = "guest@realm", password = "p\u00e4ss w0rd/+";
        http("POST", "http://localhost/stub/portal?mode=wispr&user=" + java.net.URLEncoder.encode(user, "UTF-8")
                + "&password=" + java.net.URLEncoder.encode(password, "UTF-8"), null);
        try {
            String[] check = http("GET", "http://connectivitycheck.gstatic.com/generate_204", null);
            assertEquals("302", check[0]);
            WfWisprDecoder redirect = decoded(check[1]);
            assertEquals(100, redirect.getMessageType());
            assertTrue(redirect.isVersion1Supported());
            String login = redirect.getLoginUrl();
            assertTrue(login, login.startsWith("https://captive.portal.example/"));

            WfWisprDecoder refused = decoded(http("POST", login, "UserName=" + WfHtmlUtil.UrlEncode(user)
                    + "&Password=" + WfHtmlUtil.UrlEncode("wrong") + "&button=Login&FNAME=0")[1]);
            assertEquals(120, refused.getMessageType());
            assertEquals(100, refused.getResponseCode());
            assertEquals("302", http("GET", "http://connectivitycheck.gstatic.com/generate_204", null)[0]);

            WfWisprDecoder accepted = decoded(http("POST", login, "UserName=" + WfHtmlUtil.UrlEncode(user)
                    + "&Password=" + WfHtmlUtil.UrlEncode(password) + "&button=Login&FNAME=0")[1]);
            assertEquals(50, accepted.getResponseCode());
            assertTrue(accepted.getLogoffUrl() != null);
            assertEquals("204", http("GET", "http://connectivitycheck.gstatic.com/generate_204", null)[0]);
        } finally {
            http("POST", "http://localhost/stub/portal?mode=off", null);
        }
    }

    private static String[] http(String method, String url, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        java.io.InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        c.disconnect();
        return new String[] {String.valueOf(status), body};
    }

    @Test
    public void formValuesAreUrlEncodedAfterTheirHtmlEntitiesAreDecoded() {
        assertEquals("a+b.-_~%21%2F%C3%A9", WfHtmlUtil.UrlEncode("a b.-_~!/\u00e9"));
        assertEquals("x%3Cy%26z%22", WfHtmlUtil.UrlEncode("x&lt;y&amp;z&quot;"));
        // numeric character references, as login pages write quotes and slashes in hidden values
        assertEquals("it%27s", WfHtmlUtil.UrlEncode("it&#39;s"));
        assertEquals("http%3A%2F%2Fgw", WfHtmlUtil.UrlEncode("http&#x3A;&#x2f;&#47;gw"));
        assertEquals("a & b <c>", WfHtmlUtil.DecodeHtmlSpecialCharacters("a &amp; b &lt;c&gt;"));
        assertEquals("AT&T &copy", WfHtmlUtil.DecodeHtmlSpecialCharacters("AT&T &copy"));
        assertNull(WfHtmlUtil.UrlEncode(null));

        assertEquals("a bA\u00e9", WfHtmlUtil.UrlDecode("a+b%41%e9"));
        assertNull(WfHtmlUtil.UrlDecode(null));
    }

    @Test
    public void canonicalNamesOfWifiGsmAndCdmaNetworks() {
        WfCanonicalNameItf c = WfCanonicalName.CreateInterface("/WLAN/My/Net/00:1A:2b:3c:4d:5e/x");
        assertNull(c.GetError());
        assertSame(TCanonicalType.CANON_WIFI, c.GetType());
        assertEquals(Ssid.FromString("My/Net"), c.GetSsid());
        assertEquals(Bssid.FromString("00:1a:2b:3c:4d:5e"), c.GetBssid());
        c = WfCanonicalName.CreateInterface(" /wlan/Cafe/*/* ");
        assertEquals(Ssid.FromString("Cafe"), c.GetSsid());
        assertNull(c.GetBssid());
        c = WfCanonicalName.CreateInterface("/WLAN/*/00-1a-2b-3c-4d-5e");
        assertNull(c.GetSsid());
        assertEquals(Bssid.FromString("00:1a:2b:3c:4d:5e"), c.GetBssid());
        assertEquals(Ssid.FromString("a/b"), WfCanonicalName.CreateInterface("/WLAN/a/b").GetSsid());

        c = WfCanonicalName.CreateInterface("/3GPP/42501/12/345");
        assertSame(TCanonicalType.CANON_3GPP_GSM, c.GetType());
        assertEquals(Arrays.asList(42501, 12, 345), Arrays.asList(c.GetGsmPlmn(), c.GetGsmLac(), c.GetGsmCid()));
        assertNull(c.GetCdmaSid());
        c = WfCanonicalName.CreateInterface("/3gpp2/7/*");
        assertSame(TCanonicalType.CANON_3GPP2_CDMA, c.GetType());
        assertEquals(Arrays.asList(7, null, null), Arrays.asList(c.GetCdmaSid(), c.GetCdmaNid(), c.GetCdmaBsid()));
        assertNull(c.GetGsmPlmn());

        for (String bad : new String[] {null, "/3GPP/1/2/3/4", "/3GPP/abc", "/LTE/1", "WLAN/x"}) {
            c = WfCanonicalName.CreateInterface(bad);
            assertTrue(String.valueOf(bad), c.GetError() != null);
            assertSame(TCanonicalType.CANON_UNKNOWN, c.GetType());
            assertNull(c.GetGsmPlmn());
        }
    }

    /** The state machine waits an ajax request's delay, then resumes and asks again: the request goes out. */
    @Test
    public void anAjaxRequestsDelayIsWaitedOnce() throws Exception {
        WfStateEnv env = WfStateEnv.Create(1, false);
        env.SetAjaxRequestsAndInitializeIndexes(null, new ArrayList<>(Arrays.asList(WfHttpRequest.CreateItf(
                THttpRequestMethod.HRM_GET, "http://captive.portal.example/ping", "", null, "", "", 3))));
        assertEquals(3, env.NextStateDelay());
        assertEquals(0, env.NextStateDelay());
        assertTrue(env.HasAjaxRequests());
    }

    @Test
    public void cookiesGoBackOnlyWhereTheyApply() throws Exception {
        WfCookieStorageItf jar = WfCookieMgr.CreateCookieStorage();
        jar.StoreCookie("sid=abc; Path=/portal", "http://captive.portal.example/portal/login");
        jar.StoreCookie("lang=en", "http://captive.portal.example/portal/login");
        jar.StoreCookie("sec=1; Secure", "https://captive.portal.example/");
        jar.StoreCookie("gone=1; Max-Age=0", "http://captive.portal.example/");
        jar.StoreCookie("other=1", "http://elsewhere.example/");
        jar.StoreCookie("broken", "not a url");

        String header = jar.CreateCookieHeader("http://captive.portal.example/portal/submit?x=|y");
        assertEquals(new java.util.TreeSet<>(Arrays.asList("sid=abc", "lang=en")),
                new java.util.TreeSet<>(Arrays.asList(header.split("; "))));
        assertEquals("", jar.CreateCookieHeader("http://captive.portal.example/other"));
        assertEquals("sec=1", jar.CreateCookieHeader("https://captive.portal.example/x"));
        assertEquals("", jar.CreateCookieHeader("::"));
        jar.StoreCookie("sid=new; Path=/portal", "http://captive.portal.example/portal/");
        assertTrue(jar.CreateCookieHeader("http://captive.portal.example/portal/a").contains("sid=new"));
        // a Domain the setting host is not in is refused; the host's parent domain is kept
        jar.StoreCookie("evil=1; Domain=other.example", "http://captive.portal.example/");
        jar.StoreCookie("zone=1; Domain=portal.example", "http://captive.portal.example/");
        assertEquals("", jar.CreateCookieHeader("http://other.example/"));
        assertEquals("zone=1", jar.CreateCookieHeader("http://login.portal.example/"));
        jar.Clear();
        assertEquals("", jar.CreateCookieHeader("http://captive.portal.example/portal/login"));
    }

    @Test
    public void loginDataSupplierPicksThePagesOfAFlowInOrder() {
        WfHtmlLoginDataItf terms = page("Accept our terms");
        WfHtmlLoginDataItf any1 = page(null);
        WfHtmlLoginDataItf any2 = page("");
        WfHtmlLoginDataSupplierBase s = new WfHtmlLoginDataSupplierBase() {
            {
                Construct();
                BuildSpecialCases();
            }

            @Override
            public void BuildSpecialCases() {
                AddLoginData("Mall WiFi", new ArrayList<>(Arrays.asList(terms, any1, any2)));
            }
        };
        String termsPage = "<html>Please Accept our terms</html>";
        assertNull(s.GetLoginDataBySsidAndHtmlPage("Other", termsPage, null));
        assertNull(s.GetLoginDataBySsidAndHtmlPage("mall wifi", termsPage, null));
        assertNull(s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", null, null));
        assertSame(terms, s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", termsPage, null));
        assertSame(terms, s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", termsPage, null)); // decoded again
        assertSame(any1, s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", "<html>step 2</html>", null));
        assertSame(any2, s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", "<html>step 3</html>", null));
        assertSame(terms, s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", termsPage, null)); // round again
        assertSame(any1, s.GetLoginDataBySsidAndHtmlPage("Mall WiFi", "<html>no terms here</html>", null));
    }

    @Test(timeout = 10_000)
    public void loginFormsWithFlawedMarkupAreDecodedToTheirEnd() {
        WfHtmlLoginDataSupplierBase noFlows = new WfHtmlLoginDataSupplierBase() {
            {
                Construct();
            }

            @Override
            public void BuildSpecialCases() {
            }
        };
        String zone = "<input type=\"hidden\" name=\"zone\" value=\"a1\">";
        for (String form : new String[] {
                // a select left without its closing tag
                zone + "<select name=\"room\"><option>12</option>",
                // an attribute value left without its closing quote
                zone + "<input type=\"hidden\" name=\"note\" value=\"open>",
                // the button's onclick sets a field that has no name
                zone + "<input type=\"checkbox\" id=\"agree\" value=\"no\">"
                        + "<input type=\"submit\" name=\"go\" value=\"Go\" onclick=\"document.login.agree.value='yes'\">"}) {
            WfHtmlLoginPageDecoder d = WfHtmlLoginPageDecoder.Create("Mall WiFi", "<html><body><form name=\"login\" "
                    + "action=\"/login\" method=\"post\">" + form + "</form></body></html>",
                    "http://portal.example/", noFlows, "", "", "", null);
            assertTrue(form, d.Decode());
            assertTrue(d.SubmitBody(), d.SubmitBody().startsWith("zone=a1"));
        }
    }

    private static WfHtmlLoginDataItf page(String identifyingText) {
        return WfHtmlLoginData.CreateItf(identifyingText, "submit", "user", "pass", null, null, null, false, null,
                null, null, false, null, null, null);
    }
}
