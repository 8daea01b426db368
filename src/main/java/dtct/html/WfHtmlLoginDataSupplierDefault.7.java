package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.util.infra.Global;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the default login-page data for a set of specific captive portal networks
 * and registers each one by page name.
 */
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
	/**
	 * These constants only give names to the unused positional arguments of CreateItf,
	 * WfHttpRequestData.Create and AddLoginDataForPages, and each stays null. Many neighbouring
	 * parameters share a type, such as the five strings or the spec lists, so a swapped argument
	 * would still compile. Keep each call's argument order in step with its signature.
	 */
	private static final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
	private static final ArrayList<WfHttpRequestData> nullAjaxData = null;
	/**
	 * Every entry built in this class is created with CUS_NO_CREDS.
	 */
	private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	private static final WfHttpRequestData nullHttpRequestData = null;
	private static final WfHtmlLoginDataSpecList nullUrlData = null;
	private static final WfHtmlLoginDataItf nullLoginData = null;
	private static final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
	private static final WfHtmlLoginDataSpecList nullSubmitBodyData = null;
	private static final Map<String,WfHtmlLoginDataSpecList> nullValuesData = null;

	private void addPPMMPatientData()
	{
		WfHtmlLoginDataSpecList noLoginUrl = OneItemList("", THtmlTextType.HTT_HOST);
		noLoginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		noLoginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		noLoginUrl.AddItem("", THtmlTextType.HTT_HOST);
		noLoginUrl.AddItem("/", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("<input type=\"submit\" name=\"agree\" style=\"font-size: 20px;\" value=\"I Agree to Terms\">",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				noLoginUrl,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				nullAjaxData,
				defCredsUse);
		// Only the first page slot is filled, and the other five are null. Every registration in
		// this class follows that pattern.
		AddLoginDataForPages("PPMMPatient",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addEveryTableData()
	{
		Map<String,WfHtmlLoginDataSpecList> values = BaseUtilExt.createMap();
		values.put("username", OneItemList("name=\"value\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
		values.put("password", OneItemList("secret", THtmlTextType.HTT_LITERAL));

		WfHtmlLoginDataSpecList loginUrl = WfHtmlLoginDataSpecList.Create();
		loginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		loginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("" , THtmlTextType.HTT_HOST);

		WfHtmlLoginDataSpecList submitBody = WfHtmlLoginDataSpecList.Create();
		submitBody.AddItem("\"username\" value= ", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
		submitBody.AddItem("&password=secret", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataSpecList headerDataCookie = OneItemList("Value =" , THtmlTextType.HTT_LITERAL);
		ArrayList<WfHtmlLoginDataSpecList> cookiesData = OneCookieArray(headerDataCookie);
		cookiesData.add(headerDataCookie);

		// The last argument is 0 in every request built in this class.
		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, loginUrl, submitBody, cookiesData, 0);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("EVERYTABLE",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				false,
				nullItf,
				values,
				nullCookiesData,
				false,
				httpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("Everytable",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addSantaclarafreewifiWifi()
	{
		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("",
				"Agree &amp; Connect",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("SVPmeterconnectWIFI",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addMVWifi()
	{
		Map<String,WfHtmlLoginDataSpecList> values = BaseUtilExt.createMap();
		values.put("origurl", OneItemList("http://www.msftconnecttest.com/redirect", THtmlTextType.HTT_LITERAL));
		values.put("ok", OneItemList("Accept and Continue", THtmlTextType.HTT_LITERAL));

		WfHtmlLoginDataSpecList noLoginUrl = WfHtmlLoginDataSpecList.Create();
		noLoginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		noLoginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		noLoginUrl.AddItem("", THtmlTextType.HTT_HOST);
		noLoginUrl.AddItem("/forms/guest_toued", THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, noLoginUrl, nullSubmitBodyData, nullCookiesData, 0);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("MVwifi",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				false,
				nullItf,
				values,
				nullCookiesData,
				false,
				httpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("MVwifi",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void AddAmericasTireData()
	{
		WfHtmlLoginDataSpecList okUrl = OneItemList("https://n155.network-auth.com/Americas-Tire/hi/7Khb0dBc/grant?continue_url=https://www.discounttire.com/",
				THtmlTextType.HTT_LITERAL);
		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("<title> America's Tire</title>",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				okUrl,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("America's Tire",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addGenericNetworkAuthAndGrantContWifiData()
	{
		networkAuthComCaptive("network-auth-com-grant-continue");
	}

	/**
	 * Shared by more than one network name, which all get the same page data and differ only in
	 * ssidName. The spec list is built anew on each call, so registrations do not share it.
	 */
	private void networkAuthComCaptive(String ssidName)
	{
		WfHtmlLoginDataSpecList ajaxUrl = OneItemList("<a class=\"button\" href=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
		ArrayList<WfHttpRequestData> values = NordstromAjaxData();
		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("network-auth.com",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				ajaxUrl,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				values,
				defCredsUse);

		AddLoginDataForPages(ssidName,
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addBankOfAmericaData()
	{
		WfHtmlLoginDataSpecList loginUrl = WfHtmlLoginDataSpecList.Create();
		loginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		loginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("" , THtmlTextType.HTT_HOST);
		loginUrl.AddItem("/guest/enterprise_r.php?_browser=1", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataSpecList submitBodyData = WfHtmlLoginDataSpecList.Create();
		submitBodyData.AddItem("{" , THtmlTextType.HTT_LITERAL);

		// The body is one JSON object between the literal braces, and the order of these calls
		// fixes the key order. Every field passes true except the last one before the closing
		// brace, which passes false. Keep that pattern when fields are added or reordered.
		addTextBetweenTwoQuotes(submitBodyData, "\"b\":\"", "_weblogin_b\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"url\":\"", "_weblogin_url\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"switchip\":\"", "_weblogin_switchip\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"vcname\":\"", "_weblogin_vcname\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"apmac\":\"", "_weblogin_apmac\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"apname\":\"", "_weblogin_apname\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"ip\":\"", "_weblogin_ip\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"essid\":\"", "_weblogin_essid\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"mac\":\"", "_weblogin_mac\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"cmd\":\"", "_weblogin_cmd\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"venueConfigId\":\"", "_weblogin_venueConfigId\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"no_login\":\"", "_weblogin_no_login\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"static_u\":\"", "_weblogin_static_u\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"no_u\":\"", "_weblogin_no_u\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"no_p\":\"", "_weblogin_no_p\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"username\":\"", "_weblogin_username\" value=", true);
		addTextBetweenTwoQuotes(submitBodyData, "\"password\":\"", "_weblogin_password\" value=", false);
		submitBodyData.AddItem("}" , THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, loginUrl, submitBodyData, nullCookiesData, 0);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("Ruckus",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				true,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				httpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("CenterWiFi",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addDominosPizzaData()
	{
		WfHtmlLoginDataSpecList okUrl = OneItemList("https://n175.network-auth.com/Dominos/hi/gtIMLcC/grant?continue_url=https://www.dominos.com/en/",
				THtmlTextType.HTT_LITERAL);
		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("<title>Welcome to Dominos</title>",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				okUrl,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("Domino's",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addOresHummusGuestData()
	{
		WfHtmlLoginDataSpecList loginUrl = WfHtmlLoginDataSpecList.Create();
		loginUrl.AddItem("https://splash.smartwifiplatform.com/hotspotlogin.php?", THtmlTextType.HTT_LITERAL);
		{
			WfHtmlLoginDataSpecList subLoginUrl = WfHtmlLoginDataSpecList.Create();
			subLoginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
			subLoginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
			subLoginUrl.AddItem("", THtmlTextType.HTT_HOST);
			subLoginUrl.AddItem("/splash/login", THtmlTextType.HTT_LITERAL);
			subLoginUrl.AddItem("&mauth=MAUTH_TOKEN_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
			subLoginUrl.AddItem("&continue_url=http%3A%2F%2Fsplash.smartwifiplatform.com%2Fhotspotlogin.php%3Fres%3Dsuccess", THtmlTextType.HTT_LITERAL);
			WfHtmlLoginDataSpecList subSubLoginUrl = WfHtmlLoginDataSpecList.Create();
			subSubLoginUrl.AddItem("http://splash.smartwifiplatform.com/hotspotlogin.php?", THtmlTextType.HTT_LITERAL);
			subSubLoginUrl.AddItem("res=success" + subLoginUrl.toString(), THtmlTextType.HTT_LITERAL);
			loginUrl.AddItem("login_url=" + subLoginUrl.toString(), THtmlTextType.HTT_LITERAL);
			loginUrl.AddItem("continue_url=" + subSubLoginUrl.toString(), THtmlTextType.HTT_LITERAL);
		}
		// The MAC and IP lookups run while the entry is built, and their results are concatenated
		// into literal strings. An address that changes afterwards does not reach this URL.
		loginUrl.AddItem("&ap_mac=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&ap_name=", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&ap_tags=recently-added", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&client_mac=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&client_ip=" + OsObjects.factory().wifiCmds().getIpAsStr(), THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, loginUrl, nullSubmitBodyData, nullCookiesData, 0);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				httpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("!Orens Hummus Guest",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);

	}

	private void addSweetGardenGuest()
	{
		networkAuthComCaptive("sweetgreen-guest");
	}

	private void addRedRockCoffeeData()
	{
		WfHtmlLoginDataSpecList loginUrl = OneItemList("", THtmlTextType.HTT_HOST);
		loginUrl.AddItem("/plugin/clickthrough/auth", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("<div class=\"atn-button-text\" medium-editor-index=\"0\" spellcheck=\"true\">Connect</div>",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				loginUrl,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("Red Rock Coffee",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addCafeBaklavaData()
	{
		WfHtmlLoginDataSpecList loginUrl = WfHtmlLoginDataSpecList.Create();
		loginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		loginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("" , THtmlTextType.HTT_HOST);
		// The port is a fixed literal item placed between the host item and the path.
		loginUrl.AddItem(":7880", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("/guest/s/cafebaklava/login", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataSpecList submitBodyData = WfHtmlLoginDataSpecList.Create();
		submitBodyData.AddItem("landing_url=https://engage.colligso.com/splash/cafebaklava/?id=55c37fadf901086ec272f21e7191ce2b590899946a302790bc9633df33de4f2c&\n" +
				"ap=f85b1d2d217928c6862b4cd36e0833d45b9f8aee870828feaeb35fb6e58d2150&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("ssid=cafebaklava&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("email=guest@mail.example&", THtmlTextType.HTT_LITERAL);
		// Timestamp in seconds
		long secLong = System.currentTimeMillis() / 1000L;
		submitBodyData.AddItem("ts=" + secLong + "&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("email=guest@mail.example&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("connect=CONNECT", THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, loginUrl, submitBodyData, nullCookiesData, 0);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("Connect",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				true,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				httpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("cafebaklava",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addYelpData()
	{
		WfHtmlLoginDataSpecList loginUrl = OneItemList("", THtmlTextType.HTT_HOST);
		loginUrl.AddItem("/plugin/clickthrough/auth", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("<button id=\"ok\" type=\"button\" class=\"btn ybtn ybtn-primary\">Connect</button>",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				loginUrl,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				nullHttpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("Yelp WiFi",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addCMVLIBData()
	{
		WfHtmlLoginDataSpecList loginUrl = WfHtmlLoginDataSpecList.Create();
		loginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		loginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("" , THtmlTextType.HTT_HOST);
		loginUrl.AddItem("/user/guest_tou.jsp?", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataSpecList wispr = WfHtmlLoginDataSpecList.Create();
		// toString folds the scheme, host and path items into one literal string, so whatever it
		// renders at this point is sent as-is.
		wispr.AddItem("" + loginUrl.toString(), THtmlTextType.HTT_LITERAL);
		wispr.AddItem("cookie=&", THtmlTextType.HTT_LITERAL);
		wispr.AddItem("redirecturl=http%3a%2f%2fwww.msftconnecttest.com%2fredirect", THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, wispr, nullSubmitBodyData, nullCookiesData, 0);

		WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("",
				"",
				"",
				"",
				"",
				nullSubmitBodyData,
				nullUrlData,
				false,
				nullItf,
				nullValuesData,
				nullCookiesData,
				false,
				httpRequestData,
				nullAjaxData,
				defCredsUse);
		AddLoginDataForPages("cmvwifi",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}
}
