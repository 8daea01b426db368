package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.util.infra.Global;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registers the login-page descriptions for each network name, one add method per network; each
 * builds its request pieces and hands them to AddLoginDataForPages.
 */
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
    /**
     * Typed null constants mark the unused slots in the long CreateItf and
     * WfHttpRequestData.Create argument lists, so each null says which slot it fills.
     */
    private static final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
    private static final WfHtmlLoginDataSpecList nullSubmitBodyData = null;
    private static final WfHtmlLoginDataSpecList nullUrlData = null;
    private static final Map<String,WfHtmlLoginDataSpecList> nullValuesData = null;
    private static final WfHttpRequestData nullHttpRequestData = null;
    private static final ArrayList<WfHttpRequestData> nullAjaxData = null;
    private static final WfHtmlLoginDataItf nullLoginData = null;
    private static final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
    /**
     * Every entry in this class passes this same credentials-use value; none of them sets a
     * different one.
     */
    private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;

    /**
     * Builds a single page entry whose body is a fixed form post; only the client MAC varies.
     */
    private void AddCareNowData() {
        // Items are joined in the order added, so the first item has no leading '&' and every
        // later one starts with '&'. Reordering them changes the body.
        WfHtmlLoginDataSpecList submitBodyData = WfHtmlLoginDataSpecList.Create();
        submitBodyData.AddItem("buttonClicked=0", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&redirect_url=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&err_flag=0", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&username=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&password=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&email=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&client_mac=", THtmlTextType.HTT_LITERAL);
        // The MAC is read once, when this data is built, not when the request is sent. The value
        // follows the "&client_mac=" item, giving "...&client_mac=" plus the MAC text.
        submitBodyData.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);

        // The first argument is the page text used to identify this login page, so it must match
        // the page markup character for character.
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("<title>Welcome to the CareNow Guest Network :: Stay Connected</title>",
                                                            "Submit", "", "", "",
                                                            submitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        // Only the first page slot is used; the other five are passed as nullLoginData.
        AddLoginDataForPages("Carenow_Guest_Access", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Describes a single GET whose query string is assembled from literal pieces plus the current
     * IP and MAC.
     */
    private void AddResortCosmopolitanData() {
        WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create();
        // The base URL already ends in "?cmd=login", so each following piece starts with '&'. The
        // result reads "...?cmd=login&ip=" + ip + "&mac=" + mac + "&essid=...".
        urlData.AddItem("https://secureaccess.costarslive.com/guest/Casino_WebLogin.php?cmd=login", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&ip=", THtmlTextType.HTT_LITERAL);
        // The IP and MAC are read once, when this method runs; a later address change is not
        // reflected in this list.
        urlData.AddItem(OsObjects.factory().wifiCmds().getIpAsStr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&mac=", THtmlTextType.HTT_LITERAL);
        urlData.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&essid=ResortCosmopolitan", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apname=P1-P1K-CasinoFloorArea600-03", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apgroup=Podium1_41_45", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%252Fredirect", THtmlTextType.HTT_LITERAL);

        // This request is the page's action; no body, no cookies, and 0 in the last slot.
        WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, urlData, nullSubmitBodyData, nullCookiesData, 0);

        // An empty identifying text and no form fields: this entry relies only on httpRequestData.
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("",
                "", "", "", "",               //  submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,        // submitBodyData,
                nullUrlData,               // submitUrlData,
                false,                    // surrounding TLS,
                nullItf,                   // otherNetworkNoteItr,
                nullValuesData,            // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,           // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                    // needsFreshSyncAfterAjaxText,
                httpRequestData,           // httpRequestData,
                nullAjaxData,              // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse
        );

        AddLoginDataForPages("ResortCosmopolitan", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Same structure as AddResortCosmopolitanData, with a different base URL and fixed essid,
     * apname and apgroup values.
     */
    private void AddBoydGuestData() {
        WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create();
        urlData.AddItem("https://cpportal.boyd.net/guest/casino_guest_bconnected.php?cmd=login", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&ip=", THtmlTextType.HTT_LITERAL);
        urlData.AddItem(OsObjects.factory().wifiCmds().getIpAsStr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&mac=", THtmlTextType.HTT_LITERAL);
        urlData.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&essid=BOYD_GUEST_WIFI", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apname=orleans-casino-4", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apgroup=orleans-casino", THtmlTextType.HTT_LITERAL);
        // The redirect target is percent-encoded (%3A is ':', %2F is '/', %2E is '.') so it stays
        // a single query value.
        urlData.AddItem("&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%2Fredirect", THtmlTextType.HTT_LITERAL);

        WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, urlData, nullSubmitBodyData, nullCookiesData, 0);

        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("",
                "", "", "", "",               //  submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,        // submitBodyData,
                nullUrlData,               // submitUrlData,
                false,                    // surrounding TLS,
                nullItf,                   // otherNetworkNoteItr,
                nullValuesData,            // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,           // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                    // needsFreshSyncAfterAjaxText,
                httpRequestData,           // httpRequestData,
                nullAjaxData,              // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse
        );

        // The first argument is the network name the entry is registered under, and it must match
        // the network name exactly.
        AddLoginDataForPages("BOYD_GUEST_WIFI", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Builds the URL as scheme, "://", host and then a fixed path. The scheme and host items carry
     * empty text; only their type marks them.
     */
    private WfHtmlLoginDataSpecList CableWifiTwcUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("", THtmlTextType.HTT_SCHEME);
        ret.AddItem("://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/mso/twc", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    /**
     * Same shape as CableWifiTwcUrl, but ends in the autologin path that the ajax request uses.
     */
    private WfHtmlLoginDataSpecList CableWifiTwcAjaxUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("", THtmlTextType.HTT_SCHEME);
        ret.AddItem("://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/autologin/twc", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    /**
     * GET to the autologin path, with no body or cookies and 0 in the last slot.
     */
    private WfHttpRequestData TwcAjaxRequest() {
        WfHtmlLoginDataSpecList url = CableWifiTwcAjaxUrl();
        return WfHttpRequestData.Create(THttpRequestMethod.HRM_GET,              // method,
                                        url,                                     // urlData,
                                        nullSubmitBodyData,                      // bodyData,
                                        nullCookiesData,                         // cookiesData,
                                        0);                                      // replyTimeMillies);
    }

    /**
     * The page entry that goes straight to the provider's login: a GET to the mso path, with the
     * autologin GET attached as its ajax request.
     */
    private WfHtmlLoginDataItf CableWifiTwcData() {
        WfHtmlLoginDataSpecList urlData  = CableWifiTwcUrl();
        ArrayList<WfHttpRequestData> ajax = OneAjaxRequestArray(TwcAjaxRequest());
        WfHttpRequestData twcRequest = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, urlData, nullSubmitBodyData, nullCookiesData, 0);

        WfHtmlLoginDataItf ret = WfHtmlLoginData.CreateItf("Go to mso login page",
                                                           "", "", "", "",              // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                                                           nullSubmitBodyData,          // submitBodyData,
                                                           nullUrlData,                 // submitUrlData,
                                                           true,                        // surrounding TLS
                                                           nullItf,                     // otherNetworkNoteItr,
                                                           nullValuesData,              // Map<String,WfHtmlLoginDataSpecList> namedData,
                                                           nullCookiesData,             // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                                                           false,                      // needsFreshSyncAfterAjaxText,
                                                           twcRequest,                  // httpRequestData,
                                                           ajax,                        // ArrayList<WfHttpRequestData> ajaxRequest
                                                           defCredsUse);
        return ret;
    }

    /**
     * Form body with username and password slots between literals. With credentials "u" and "p" it
     * reads "mso=twc&uname=u&password=p&terms=true".
     */
    private WfHtmlLoginDataSpecList CableWifiTwcSubmitBody() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("mso=twc&uname=", THtmlTextType.HTT_LITERAL);
        // The text is empty; the HTT_USERAME type marks this item as the username slot, and
        // HTT_PASSWORD does the same for the password below.
        ret.AddItem("", THtmlTextType.HTT_USERAME);
        ret.AddItem("&password=", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_PASSWORD);
        ret.AddItem("&terms=true", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    /**
     * Validation endpoint for the submitted credentials; same scheme and host pattern as the other
     * URLs here.
     */
    private WfHtmlLoginDataSpecList CableWifiTwcSubmitUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("", THtmlTextType.HTT_SCHEME);
        ret.AddItem("://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/login/validate", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    /**
     * The credential POST: validate URL, the form body above, and the log-in cookies.
     */
    private WfHttpRequestData CableWifiTwcSubmitRequest() {
        WfHtmlLoginDataSpecList urlData  = CableWifiTwcSubmitUrl();
        WfHtmlLoginDataSpecList bodyData = CableWifiTwcSubmitBody();
        ArrayList<WfHtmlLoginDataSpecList> cookiesData = CableWifiTwcSubmitCookies();

        WfHttpRequestData ret = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,                   // method,
                                                        urlData,                                       // urlData,
                                                        bodyData,                                      // bodyData,
                                                        cookiesData,                                   // cookiesData,
                                                        0);                                          // replyTimeMillies);
        return ret;
    }

    /**
     * This cookie set differs from CableWifiTwcLoginCookies only in the gpv_ev59 value, which
     * names the log-in page here rather than the selection page.
     */
    private ArrayList<WfHtmlLoginDataSpecList> CableWifiTwcSubmitCookies() {
        return CableWifiTwcCookies(THtmlTextType.HTT_TWC_FID_SAME, "gpv_ev59=CableWiFi%20%3E%20TWC%20Log-in");
    }

    private WfHtmlLoginDataSpecList CableWifiTwcSuccessUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("http://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/success/twc", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    private ArrayList<WfHtmlLoginDataSpecList> CableWifiTwcLoginCookies() {
        return CableWifiTwcCookies(THtmlTextType.HTT_TWC_FID_SAME, "gpv_ev59=CableWiFi%20%3E%20MSO%20Selection%20Page");
    }

    /**
     * The credential POST is sent as the ajax request, and the success URL GET is the main
     * request. That GET carries the selection-page cookies and passes 3 in the last slot, the only
     * non-zero value for that slot in this file.
     */
    private WfHtmlLoginDataItf CableWifiTwcLoginData() {
        ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookies = CableWifiTwcLoginCookies();
        WfHttpRequestData twcRequest = CableWifiTwcSubmitRequest();
        ArrayList<WfHttpRequestData> ajaxRequest = OneAjaxRequestArray(twcRequest);
        WfHtmlLoginDataSpecList followUpData = CableWifiTwcSuccessUrl();
        WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, followUpData, nullSubmitBodyData, earlierPagesCookies, 3);       // nRequestDelaySec

        WfHtmlLoginDataItf ret = WfHtmlLoginData.CreateItf("Sign in with your Time Warner Cable",
                                                           "", "", "", "",  // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                                                           nullSubmitBodyData,          // submitBodyData,
                                                           nullUrlData,                 // submitUrlData,
                                                           true,                        // surrounding TLS,
                                                           nullItf,                     // otherNetworkNoteItr,
                                                           nullValuesData,              // Map<String,WfHtmlLoginDataSpecList> namedData,
                                                           nullCookiesData,             // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                                                           false,                      // needsFreshSyncAfterAjaxText,
                                                           httpRequestData,             // httpRequestData,
                                                           ajaxRequest,                 // ArrayList<WfHttpRequestData> ajaxRequest,
                                                           defCredsUse);
        return ret;
    }

    /**
     * Matches the page by the opening of its "pf" post form and supplies fixed values for the "w"
     * and "h" named fields. It has no request of its own.
     */
    private WfHtmlLoginDataItf CableWifiTwcHiddenFromData() {
        Map<String,WfHtmlLoginDataSpecList> namedData = BaseUtilExt.createMap();
        namedData.put("w", OneItemList("1366",THtmlTextType.HTT_LITERAL));
        namedData.put("h", OneItemList("768",THtmlTextType.HTT_LITERAL));

        // The escaped quotes are part of the text matched against the page, so the attribute order
        // and spacing must stay as they are on the page.
        WfHtmlLoginDataItf ret = WfHtmlLoginData.CreateItf("<form id=\"pf\" name=\"pf\" action=\"/post/\" method=\"post\"",
                                                           "", "", "", "",          // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                                                           nullSubmitBodyData,      // submitBodyData,
                                                           nullUrlData,             // submitUrlData,
                                                           false,                   // surrounding TLS,
                                                           nullItf,                 // otherNetworkNoteItr,
                                                           namedData,               // Map<String,WfHtmlLoginDataSpecList> namedData,
                                                           nullCookiesData,         // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                                                           false,                  // needsFreshSyncAfterAjaxText,
                                                           nullHttpRequestData,     // httpRequestData,
                                                           nullAjaxData,            // ArrayList<WfHttpRequestData> ajaxRequest,
                                                           defCredsUse
                                                           );
        return ret;
    }

    private WfHtmlLoginDataItf CableWifiTwcLoginTerminationData() {
        // The identifying text marks the page reached after a successful sign-in.
        return LoginTerminationData("You have successfully signed in");
    }

    /**
     * The five entries are passed to AddLoginDataForPages in the order built below. Moving one
     * shifts it into a different page slot.
     */
    private void AddCableWifiData() {
        WfHtmlLoginDataItf hiddenWrongFrame = CableWifiTwcHiddenFromData();
        WfHtmlLoginDataItf notCableTwcData = CableWifiProviderSelectionData();
        WfHtmlLoginDataItf autoTwcData = CableWifiTwcData();
        WfHtmlLoginDataItf twcLoginData = CableWifiTwcLoginData();
        WfHtmlLoginDataItf twcLoginTerminationData = CableWifiTwcLoginTerminationData();

        AddLoginDataForPages("CableWiFi", hiddenWrongFrame, notCableTwcData, autoTwcData, twcLoginData, twcLoginTerminationData, nullLoginData);
    }

    /**
     * This network and addDollarGeneralWifiData share the same handler; only the network name
     * passed in differs.
     */
    private void addVonsWifiData() {
        networkAuthComCaptive("store_free_wifi");
    }

    private void addDollarGeneralWifiData() {
        networkAuthComCaptive("DG-customer");
    }

    /**
     * A disclaimer page whose form needs two values read from the page and one fixed answer.
     */
    private void addIHOPWifiData() {
        Map<String,WfHtmlLoginDataSpecList> namedData = BaseUtilExt.createMap();
        // The prefix ends at "value=", so the quoted text right after it is taken as the field
        // value. The page must list name before value in that exact form.
        namedData.put("4Tredir", OneItemList("name=\"4Tredir\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        namedData.put("magic", OneItemList("name=\"magic\" value=",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        // A plain literal, unlike the two fields above that are read from the page.
        namedData.put("answer", OneItemList("1",THtmlTextType.HTT_LITERAL));
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("Firewall Disclaimer",
                "", "", "", "",               // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                                                       nullSubmitBodyData,        // submitBodyData,
                                                       nullUrlData,               // submitUrlData,
                                                       false,                    // surrounding TLS,
                                                       nullItf,                   // otherNetworkNoteItr,
                                                       namedData,                 // Map<String,WfHtmlLoginDataSpecList> namedData,
                                                       nullCookiesData,           // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                                                       false,                    // needsFreshSyncAfterAjaxText,
                                                       nullHttpRequestData,       // httpRequestData,
                                                       nullAjaxData,              // ArrayList<WfHttpRequestData> ajaxRequest
                                                       defCredsUse
        );

        AddLoginDataForPages("IHOP Guest", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Three page entries: an initial GET, a credential POST and a grant GET with session cookies,
     * all with empty identifying text.
     */
    private void addBKLAWifiData() {
        WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create();
        WfHtmlLoginDataSpecList surUrlData = WfHtmlLoginDataSpecList.Create();

        urlData.AddItem("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("", THtmlTextType.HTT_HOST);
        // The IP is read once and used both in the URL and in the client_ip item, so both carry
        // the same value.
        String ip = OsObjects.factory().wifiCmds().getIpAsStr();
        urlData.AddItem(ip, THtmlTextType.HTT_LITERAL); // ipHost
        surUrlData.AddItem("?mac==", THtmlTextType.HTT_LITERAL); // query
        surUrlData.AddItem("&real_ip=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&client_ip="+ip, THtmlTextType.HTT_LITERAL);
        // This item's value is read from the page after the "magic\" value=" prefix, not taken
        // literally.
        surUrlData.AddItem("magic\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);

        surUrlData.AddItem("&client_mac="+ Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&vap=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&auth_version=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&acl_ver=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&continue_url=http://www.msftconnecttest.com/redirect", THtmlTextType.HTT_LITERAL);

        // urlData goes in the URL slot and surUrlData in the body slot, even though the method is
        // GET.
        WfHttpRequestData httpRequestData = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,                  // method,
                urlData,                                    // urlData,
                surUrlData,                                 // bodyData,
                nullCookiesData,                            // cookiesData,
                0);        // replydelay

        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("",  // wasTextToIdentifyLoginPage
                "", "", "", "",                                                                                                         // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,                                                                                                         // submitBodyData,
                nullUrlData,                                                                                                                // submitUrlData,
                false,                                                                                                                      // surrounding TLS,
                nullItf,                                                                                                                    // otherNetworkNoteItr,
                nullValuesData,                                                                                                             // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,                                                                                                            // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                                                                                                                     // needsFreshSyncAfterAjaxText,
                httpRequestData,                                                                                                            // httpRequestData,
                nullAjaxData,                                                                                                               // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse                                                                                                                 // credentials usage
        );

        // Submit
        WfHtmlLoginDataSpecList urlUsernameData       = WfHtmlLoginDataSpecList.Create();
        WfHtmlLoginDataSpecList usernamePasswordData  = WfHtmlLoginDataSpecList.Create();
        urlUsernameData.AddItem("", THtmlTextType.HTT_SCHEME);
        urlUsernameData.AddItem("://", THtmlTextType.HTT_LITERAL);
        urlUsernameData.AddItem("", THtmlTextType.HTT_HOST);
        urlUsernameData.AddItem("/cablewifi/login/validate", THtmlTextType.HTT_LITERAL);

        usernamePasswordData.AddItem("username=", THtmlTextType.HTT_LITERAL);
        usernamePasswordData.AddItem("&password=secret", THtmlTextType.HTT_LITERAL);

        // POST to the validate path with a fixed form body and no cookies.
        WfHttpRequestData submitRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                urlUsernameData,
                usernamePasswordData,
                nullCookiesData,
                0);

        WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf("",                                                                    // wasTextToIdentifyLoginPage
                "", "", "", "",                                                                                                         // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,                                                                                                         // submitBodyData,
                nullUrlData,                                                                                                                // submitUrlData,
                false,                                                                                                                      // surrounding TLS,
                nullItf,                                                                                                                    // otherNetworkNoteItr,
                nullValuesData,                                                                                                             // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,                                                                                                            // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                                                                                                                      // needsFreshSyncAfterAjaxText,
                submitRequestData,                                                                                                          // httpRequestData,
                nullAjaxData,                                                                                                               // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse                                                                                                                 // credentials usage
        );

        // Path of the third step; the same scheme and host pattern as the other URLs.
        WfHtmlLoginDataSpecList grantData       = WfHtmlLoginDataSpecList.Create();
        grantData.AddItem("", THtmlTextType.HTT_SCHEME);
        grantData.AddItem("://", THtmlTextType.HTT_LITERAL);
        grantData.AddItem("", THtmlTextType.HTT_HOST);
        grantData.AddItem("/splash/grant_user_access", THtmlTextType.HTT_LITERAL); // uriPath

        // Both cookie names end in '=' with no value text following, and they are joined by ';'
        // inside a single list.
        WfHtmlLoginDataSpecList grantCookieData = OneItemList("p_session_id=", THtmlTextType.HTT_LITERAL);
        grantCookieData.AddItem(";p_splash_session=", THtmlTextType.HTT_LITERAL);


        ArrayList<WfHtmlLoginDataSpecList> cookies = OneCookieArray(grantCookieData);
        cookies.add(grantCookieData);


        WfHttpRequestData terminateSessionData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET,
                grantData,
                nullSubmitBodyData,
                cookies,
                0);

        WfHtmlLoginDataItf terminationData = WfHtmlLoginData.CreateItf("",                                                                    // wasTextToIdentifyLoginPage
                "", "", "", "",                                                                                                         // submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,                                                                                                         // submitBodyData,
                nullUrlData,                                                                                                                // submitUrlData,
                false,                                                                                                                      // surrounding TLS,
                nullItf,                                                                                                                    // otherNetworkNoteItr,
                nullValuesData,                                                                                                             // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,                                                                                                            // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                                                                                                                      // needsFreshSyncAfterAjaxText,
                terminateSessionData,                                                                                                       // httpRequestData,
                nullAjaxData,                                                                                                               // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse                                                                                                                 // credentials usage
        );

        // The three entries fill the first three page slots in flow order: the initial GET, then
        // the login, then the grant. The last three slots are unused.
        AddLoginDataForPages(".bkla free wifi", data, loginData, terminationData, nullLoginData, nullLoginData, nullLoginData);
    }


    /**
     * The submit URL is a single HTT_HOST item, with no scheme or path items around it.
     */
    private void addCartersGuestData() {
        WfHtmlLoginDataSpecList urlData = OneItemList("", THtmlTextType.HTT_HOST);
        // The identifying text is the accept link's exact markup, including the onclick attribute,
        // so a change to that attribute on the page stops the match.
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("<a class=\"accept-link\" onclick=\"authenticate()\">Accept & Connect</a>",
                "", "", "", "",               //  submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,        // submitBodyData,
                urlData,                   // submitUrlData,
                false,                    // surrounding TLS,
                nullItf,                   // otherNetworkNoteItr,
                nullValuesData,                 // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,           // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                    // needsFreshSyncAfterAjaxText,
                nullHttpRequestData,       // httpRequestData,
                nullAjaxData,              // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse
        );

        AddLoginDataForPages("Carters Guest", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }


    /**
     * Builds a single POST whose body is a fixed set of registration fields, with the MAC
     * inserted.
     */
    private void addHyattWifiData() {
        WfHtmlLoginDataSpecList urlData       = WfHtmlLoginDataSpecList.Create();
        // getMacAddr is called twice here, and each call is read when this method runs.
        urlData.AddItem("device-id=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&first-name=John", THtmlTextType.HTT_LITERAL);
        // The MAC is joined directly onto "Doe" with no separator, giving "&last-name=Doe"
        // followed by the MAC text.
        urlData.AddItem("&last-name=Doe" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&email-address=guest.user@mail.example", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&joining-world-of-hyatt=false", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&property-code=SJCCT", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&operating-system=Windows", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&vendor-id=YOUR_VENDOR_ID", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&browser=Chrome", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&language=en-US", THtmlTextType.HTT_LITERAL);

        // Despite the names, surUrlData goes in the URL slot and urlData in the body slot of the
        // POST below.
        WfHtmlLoginDataSpecList surUrlData = OneItemList("https://svc-freebird.hyatt.com/en-US/freebird/device/register", THtmlTextType.HTT_LITERAL);

        WfHttpRequestData httpRequest = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                surUrlData,
                urlData,
                nullCookiesData,
                0);

        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("",
                "", "", "", "",               //  submitButtonText, usernameFieldName, passwordFieldName, termsFieldName,
                nullSubmitBodyData,        // submitBodyData,
                nullUrlData,                   // submitUrlData,
                false,                    // surrounding TLS,
                nullItf,                   // otherNetworkNoteItr,
                nullValuesData,                 // Map<String,WfHtmlLoginDataSpecList> namedData,
                nullCookiesData,           // ArrayList<WfHtmlLoginDataSpecList> earlierPagesCookiesValues,
                false,                    // needsFreshSyncAfterAjaxText,
                httpRequest,                  // httpRequestData,
                nullAjaxData,              // ArrayList<WfHttpRequestData> ajaxRequest
                defCredsUse
        );


        // The network name includes the leading '@'; only the first page slot is used.
        AddLoginDataForPages("@Hyatt_WiFi", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
}
