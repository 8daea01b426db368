package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.net.WfJsonObjectItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.util.infra.Global;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.util.ArrayList;
import java.util.Map;

public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
	/**
	 * Named null constants stand in for unused positional arguments of CreateItf and
	 * AddLoginDataForPages, so each call shows which slot is empty.
	 */
	private static final WfHtmlLoginDataItf nullLoginData = null;
	private static final WfHttpRequestData              nullHttpRequestData = null;
    private static final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
	private static final Map<String, WfHtmlLoginDataSpecList> nullValuesData = null;
    private static final WfHtmlLoginDataSpecList              nullUrlData = null;
	private static final WfHtmlLoginDataSpecList              nullSubmitBodyData = null;
	private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	private static final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
    private static final ArrayList<WfHttpRequestData> nullAjaxData = null;

    private void AddChangiData()
	{
		// The buttonClicked value is a fixed literal, while action is read from the page text that
		// follows "switch_url=".
		final WfHtmlLoginDataSpecList labelsIterator = OneItemList("4", THtmlTextType.HTT_LITERAL);
		final WfHtmlLoginDataSpecList actionIterator = OneItemList("switch_url=",
				THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT);
		// This local shadows the static null field of the same name, so within this method
		// nullValuesData is the filled map, not null.
		final Map<String, WfHtmlLoginDataSpecList> nullValuesData = BaseUtilExt.createMap();
        nullValuesData.put("buttonClicked", labelsIterator);
        nullValuesData.put("action", actionIterator);

		// The redirect cookie is built from its parts in this order: the literal "redirect=", the
		// URL text after "redirect=" on the page, then ";secure".
		final WfHtmlLoginDataSpecList redirectIterator = OneItemList("redirect=", THtmlTextType.HTT_LITERAL);
		redirectIterator.AddItem("redirect=", THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT);
		redirectIterator.AddItem(";secure", THtmlTextType.HTT_LITERAL);
		final ArrayList<WfHtmlLoginDataSpecList> cookieIterator = OneCookieArray(redirectIterator);

		final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("I have read and understood the", "", "", "", "", nullSubmitBodyData, nullUrlData,
				false, nullItf, nullValuesData, cookieIterator, false, nullHttpRequestData, nullAjaxData, defCredsUse);
		AddLoginDataForPages("#WiFi@Changi", okSpec, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

    private void AddVodafoneData()
    {
		final Map<String, WfHtmlLoginDataSpecList> nv = BaseUtilExt.createMap();
		nv.put("FirstName", OneItemList("John", THtmlTextType.HTT_LITERAL));
        nv.put("LastName", OneItemList("Doe", THtmlTextType.HTT_LITERAL));
		nv.put("Email", OneItemList("my_email@some_domain.example", THtmlTextType.HTT_LITERAL));
        nv.put("MSISDN", OneItemList("0700000000", THtmlTextType.HTT_LITERAL));

		final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("", "", "", "", "", nullSubmitBodyData, nullUrlData,
				false, nullItf, nv, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Vodafone Wi-Fi", okSpec,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private WfHtmlLoginDataItf DigiWifiDataPage1And2()
    {
        // The target URL is the quoted text that follows "window.location.href=" in the page.
        final WfHtmlLoginDataSpecList urlSpec = OneItemList("window.location.href=", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT);
        // Unlike the other specs, this one reports CUS_CREDS_STILL_IN_USE instead of the default
        // CUS_NO_CREDS.
        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("//-->", "", "", "", "", nullSubmitBodyData, urlSpec,
                true, nullItf, nullValuesData, nullCookiesData, true, nullHttpRequestData, nullAjaxData, THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE);
        return okSpec;
    }

    private void AddDigiWifiData()
    {
        // The same spec object serves as page 0, and the method name says it covers pages 1 and 2
        // as well.
        final WfHtmlLoginDataItf page1And2 = DigiWifiDataPage1And2();
        AddLoginDataForPages("DIGI WIFI Web Login", page1And2,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddWirelessSgData()
    {
		//page 0
		final Map<String, WfHtmlLoginDataSpecList> nv = BaseUtilExt.createMap();
		final WfHtmlLoginDataSpecList actionIterator = OneItemList("controller.jsp", THtmlTextType.HTT_LITERAL);
        // The networks field takes a typed HTT_USERNAME_DOMAIN item, not a literal.
        final WfHtmlLoginDataSpecList networksIterator = OneItemList("", THtmlTextType.HTT_USERNAME_DOMAIN);
        nv.put("action", actionIterator);
        nv.put("networks", networksIterator);

		// Both page specs get the same nv map instance, so the "rememberme" put below happens
		// after page 0 has already been given that object.
		final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("/m1/css/tmnetstyle.css", "", "", "", "", nullSubmitBodyData, nullUrlData,
				false, nullItf, nv, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        // page change
		nv.put("rememberme", OneItemList("", THtmlTextType.HTT_CHECKBOX_IGNORE));
		final WfHtmlLoginDataItf okSpec1 = WfHtmlLoginData.CreateItf("existing subscriber?", "", "", "", "", nullSubmitBodyData, nullUrlData,
                false, nullItf, nv, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Wireless@SG", okSpec, okSpec1,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Username and password slots sit between literals, giving for example
     * "twc_username=u&password=p&terms=on".
     */
    private WfHtmlLoginDataSpecList TwcWifiSubmitBody()
    {
        final WfHtmlLoginDataSpecList out = WfHtmlLoginDataSpecList.Create();
        out.AddItem("twc_username=", THtmlTextType.HTT_LITERAL);
        out.AddItem("", THtmlTextType.HTT_USERAME);
        out.AddItem("&password=", THtmlTextType.HTT_LITERAL);
        out.AddItem("", THtmlTextType.HTT_PASSWORD);
        out.AddItem("&terms=on", THtmlTextType.HTT_LITERAL);
        return out;
    }

    /**
     * Scheme and host are typed items, so the URL is "<scheme>://<host>/twcsub/validate" for
     * whatever those resolve to.
     */
    private WfHtmlLoginDataSpecList TwcWifiSubmitUrl()
    {
        final WfHtmlLoginDataSpecList out = WfHtmlLoginDataSpecList.Create();
        out.AddItem("", THtmlTextType.HTT_SCHEME);
        out.AddItem("://", THtmlTextType.HTT_LITERAL);
        out.AddItem("", THtmlTextType.HTT_HOST);
        out.AddItem("/twcsub/validate", THtmlTextType.HTT_LITERAL);
        return out;
    }

    /**
     * fidNewOrSame sets the type of the s_fid value: the submit request passes HTT_TWC_FID_NEW and
     * the success request passes HTT_TWC_FID_SAME.
     */
    private ArrayList<WfHtmlLoginDataSpecList> TwcWifiCookies(THtmlTextType fidNewOrSame)
    {
        final ArrayList<WfHtmlLoginDataSpecList> out = OneCookieArray(OneItemList("new_path=New", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("s_cc=true", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("gpv_ev59=TWC%20Customer%20Access%20Page", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("SC_TWCLINKS=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        final WfHtmlLoginDataSpecList s_fidSpec = OneItemList("s_fid=", THtmlTextType.HTT_LITERAL);
        s_fidSpec.AddItem("", fidNewOrSame);
        out.add(s_fidSpec);// depends on first run or not

        final WfHtmlLoginDataSpecList s_lastvisitSpec = OneItemList("s_lastvisit=", THtmlTextType.HTT_LITERAL);
        s_lastvisitSpec.AddItem("", THtmlTextType.HTT_TWC_LAST_VISIT);
        out.add(s_lastvisitSpec);
        out.add(OneItemList("s_lastvisit_s=Less%20than%201%20day", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("s_mtd=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        final WfHtmlLoginDataSpecList s_nrSpec = OneItemList("s_nr=", THtmlTextType.HTT_LITERAL);
        s_nrSpec.AddItem("", THtmlTextType.HTT_TWC_NEW_REPEAT);
        s_nrSpec.AddItem("-Repeat", THtmlTextType.HTT_LITERAL);
        out.add(s_nrSpec);// e.g. 1522310252234-Repeat
        out.add(OneItemList("repeat_path=Repeat", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("s_sq=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));
        return out;
    }

    private WfHtmlLoginDataSpecList TwcWifiLoginSuccessUrl()
    {
        final WfHtmlLoginDataSpecList out = WfHtmlLoginDataSpecList.Create();
        out.AddItem("", THtmlTextType.HTT_SCHEME);
        out.AddItem("://", THtmlTextType.HTT_LITERAL);
        out.AddItem("", THtmlTextType.HTT_HOST);
        out.AddItem("/twcsub/loginsuccess", THtmlTextType.HTT_LITERAL);
        return out;
    }

    private WfHtmlLoginDataItf TwcWifiSubmitLoginData()
    {
        // The request body and URL go into WfHttpRequestData, while the spec's own body and URL
        // arguments stay null.
        final WfHtmlLoginDataSpecList body = TwcWifiSubmitBody();
        final WfHtmlLoginDataSpecList url = TwcWifiSubmitUrl();
        final ArrayList<WfHtmlLoginDataSpecList> cookies = TwcWifiCookies(THtmlTextType.HTT_TWC_FID_NEW);
        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, url, body, cookies, 0);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("Enter your TWC ID", "", "", "", "", nullSubmitBodyData, nullUrlData,
                true, nullItf, nullValuesData, nullCookiesData, false, reqData, nullAjaxData, defCredsUse);
        return okSpec;
    }

    private WfHtmlLoginDataItf TwcWifiLoginSuccessData()
    {
        final WfHtmlLoginDataSpecList url = TwcWifiLoginSuccessUrl();
        final ArrayList<WfHtmlLoginDataSpecList> cookies = TwcWifiCookies(THtmlTextType.HTT_TWC_FID_SAME);
        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, url, nullSubmitBodyData, cookies, 3);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("{\"navigate\": \"success\"}", "", "", "", "",
                nullSubmitBodyData, nullUrlData, true, nullItf, nullValuesData, nullCookiesData, false,
                reqData, nullAjaxData, defCredsUse);
        return okSpec;
    }

    private WfHtmlLoginDataItf TwcWifiLoginTerminationData()
    {
        return LoginTerminationData("You Are Connected!");
    }

    /**
     * Builds a GET request whose URL, body and cookies are all null, identified only by the given
     * page text.
     */
    private WfHtmlLoginDataItf LoginTerminationData(final String htmlPageIdentifyingText)
    {
        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, nullUrlData, nullSubmitBodyData, nullCookiesData, 0);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf(htmlPageIdentifyingText, "", "", "", "",
                nullSubmitBodyData, nullUrlData, true, nullItf, nullValuesData, nullCookiesData, false,
                reqData, nullAjaxData, defCredsUse);
        return okSpec;
    }

    private void AddTwcWifiData()
    {
        // The call order below matches the page order given to AddLoginDataForPages: submit, then
        // success, then termination.
        final WfHtmlLoginDataItf submitLoginData = TwcWifiSubmitLoginData();

        final WfHtmlLoginDataItf loginSuccessData = TwcWifiLoginSuccessData();

        final WfHtmlLoginDataItf loginTerminationData = TwcWifiLoginTerminationData();

        AddLoginDataForPages("TWCWiFi", submitLoginData, loginSuccessData,
                loginTerminationData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddSafeWayData()
    {
        // The link is taken from the text between the two quotes after the button anchor's href.
        final WfHtmlLoginDataSpecList atag = OneItemList("<a class=\"button\" href=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);

        // This reuses the base class's NordstromAjaxData list for this network.
        final ArrayList<WfHttpRequestData> ajaxData = NordstromAjaxData();

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("network-auth.com", "", "", "", "", nullSubmitBodyData, atag,
                false, nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, ajaxData, defCredsUse);

        AddLoginDataForPages("SAFEWAY_FREE_WIFI", okSpec, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    // JSON object mapping each lower-cased realm to its provider URL path
    private String JsonProviderUrlPathByRealm()
    {
        String       out = WfStringUtils.NullString();
        try {
            final WfJsonObjectItf js = WfNetGlobals.AllocateJsonObject("{}");
            js.PutString("coxwifi".toLowerCase(), "/cablewifi/mso/cox");
            js.PutString("TWCWiFi".toLowerCase(), "/cablewifi/mso/twc");
            js.PutString("Bright House Networks".toLowerCase(), "/cablewifi/mso/bhn");
            js.PutString("optimumwifi".toLowerCase(), "/cablewifi/mso/cvc");
            js.PutString("xfinitywifi".toLowerCase(), "/cablewifi/mso/ccc");
            out = js.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    private WfHtmlLoginDataSpecList CableWifiProviderUrl()
    {
        final WfHtmlLoginDataSpecList out = WfHtmlLoginDataSpecList.Create();
        final String urlPath = JsonProviderUrlPathByRealm();
        // A null result here returns null instead of a partial list, and
        // CableWifiProviderSelectionData passes that null url on to WfHttpRequestData.Create.
        if(urlPath == null) return null;
        out.AddItem("", THtmlTextType.HTT_SCHEME);
        out.AddItem("://", THtmlTextType.HTT_LITERAL);
        out.AddItem("", THtmlTextType.HTT_HOST);
        // The JSON text goes in as an HTT_JSON_STRING_BY_REALM item, so the path is chosen per
        // realm, not used verbatim.
        out.AddItem(urlPath, THtmlTextType.HTT_JSON_STRING_BY_REALM);
        return out;
    }

    /**
     * prevPage is a complete cookie literal, such as the gpv_ev59 entry passed by
     * CableWifiTwcProviderSelectionCookies.
     */
    private ArrayList<WfHtmlLoginDataSpecList> CableWifiTwcCookies(THtmlTextType fidNewOrSame, final String prevPage)
    {
        final ArrayList<WfHtmlLoginDataSpecList> out = OneCookieArray(OneItemList("new_path=New", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("s_cc=true", THtmlTextType.HTT_LITERAL));
        out.add(OneItemList(prevPage, THtmlTextType.HTT_LITERAL));
        out.add(OneItemList("SC_TWCLINKS=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        final WfHtmlLoginDataSpecList s_fidSpec = OneItemList("s_fid=", THtmlTextType.HTT_LITERAL);
        s_fidSpec.AddItem("", fidNewOrSame);
        out.add(s_fidSpec);// depends on first run or not

        final WfHtmlLoginDataSpecList s_lastvisitSpec = OneItemList("s_lastvisit=", THtmlTextType.HTT_LITERAL);
        s_lastvisitSpec.AddItem("", THtmlTextType.HTT_TWC_LAST_VISIT);
        out.add(s_lastvisitSpec);
        // Unlike TwcWifiCookies, this set sends "First%20Visit" and an s_nr suffix of "-New"
        // instead of the repeat-visit values.
        out.add(OneItemList("s_lastvisit_s=First%20Visit", THtmlTextType.HTT_LITERAL));

        out.add(OneItemList("s_mtd=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        final WfHtmlLoginDataSpecList s_nrSpec = OneItemList("s_nr=", THtmlTextType.HTT_LITERAL);
        s_nrSpec.AddItem("", THtmlTextType.HTT_TWC_NEW_REPEAT);
        s_nrSpec.AddItem("-New", THtmlTextType.HTT_LITERAL);
        out.add(s_nrSpec);
        out.add(OneItemList("s_sq=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        return out;
    }

    private ArrayList<WfHtmlLoginDataSpecList> CableWifiTwcProviderSelectionCookies()
    {
        return CableWifiTwcCookies(THtmlTextType.HTT_TWC_FID_NEW, "gpv_ev59=CableWiFi%20%3E%20MSO%20Selection%20Page");
    }

    private WfHtmlLoginDataItf CableWifiProviderSelectionData()
    {
        final WfHtmlLoginDataSpecList url = CableWifiProviderUrl();
        final ArrayList<WfHtmlLoginDataSpecList> cookies = CableWifiTwcProviderSelectionCookies();
        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, url, nullSubmitBodyData, cookies, 0);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("To use WiFi, please select", "", "", "", "", nullSubmitBodyData, nullUrlData,
                true, nullItf, nullValuesData, nullCookiesData, false, reqData, nullAjaxData, defCredsUse);
        return okSpec;
    }

    private void AddStarbucksData()
    {
        final WfHtmlLoginDataSpecList urlSpec = WfHtmlLoginDataSpecList.Create();
        urlSpec.AddItem("", THtmlTextType.HTT_SCHEME);
        urlSpec.AddItem("://", THtmlTextType.HTT_LITERAL);
        urlSpec.AddItem("", THtmlTextType.HTT_HOST);
        urlSpec.AddItem("/?cmd=login", THtmlTextType.HTT_LITERAL);

        // The same cookies list object is passed to both the GET request and the POST request
        // below.
        final ArrayList<WfHtmlLoginDataSpecList> cookies = OneCookieArray(OneItemList("_ga=GA1.2.2073674752.1535392314", THtmlTextType.HTT_LITERAL));
        cookies.add(OneItemList("__utmz_FT=utmcsr=google|utmcmd=organic|utmccn=|utmctr=|utmcct=", THtmlTextType.HTT_LITERAL));

        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, urlSpec, nullSubmitBodyData, cookies, 0);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("", "", "", "", "", nullSubmitBodyData, nullUrlData,
                false, nullItf, nullValuesData, nullCookiesData, false, reqData, nullAjaxData, defCredsUse);

        final WfHtmlLoginDataSpecList postUrl = WfHtmlLoginDataSpecList.Create();
        postUrl.AddItem("https://aruba.odyssys.net/cgi-bin/login", THtmlTextType.HTT_LITERAL);

        final WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();
        postBody.AddItem("cmd=authenticate", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&user=USERNAME_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&password=PASSWORD_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&url=https://wifi.starbucks.com/", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&ip=", THtmlTextType.HTT_LITERAL);
        // The IP and MAC are read once, when this method runs, and stored as literals; a later
        // change of address is not reflected in the body.
        postBody.AddItem(OsObjects.factory().wifiCmds().getIpAsStr(), THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&mac=", THtmlTextType.HTT_LITERAL);
        postBody.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);

        final WfHtmlLoginDataItf page2OkSpec = WfHtmlLoginData.CreateItf("", "", "", "", "", nullSubmitBodyData,
                nullUrlData, false, nullItf, nullValuesData, nullCookiesData, false, WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, postUrl, postBody, cookies, 0),
                nullAjaxData, defCredsUse);

        // Page 0 sends the GET login request, and page 1 posts the authenticate form.
        AddLoginDataForPages("Google Starbucks", okSpec, page2OkSpec, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
}
