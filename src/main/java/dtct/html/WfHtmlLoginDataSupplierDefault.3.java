package dtct.html;

import java.util.ArrayList;
import java.util.Map;

// Default login data for known hotspot and guest networks; each method below builds one entry
// and registers it through AddLoginDataForPages.
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase {

    /**
     * These named nulls fill the optional arguments of CreateItf and WfHttpRequestData.Create, so
     * each call shows which slot is left empty. The declared type of each one matches the
     * parameter it stands in for.
     */
    private static final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
    /**
     * Every entry in this class passes CUS_NO_CREDS, so none of them asks for user credentials.
     */
    private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
    private static final WfHttpRequestData nullHttpRequestData = null;
    private static final WfHtmlLoginDataItf nullLoginData = null;
    private static final ArrayList<WfHttpRequestData> nullAjaxData = null;

    private static final Map<String, WfHtmlLoginDataSpecList> nullValuesData = null;
    private static final WfHtmlLoginDataSpecList nullUrlData = null;
    private static final WfHtmlLoginDataSpecList nullSubmitBodyData = null;
    private static final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;

    /**
     * One entry that carries its own POST request: a fixed literal url plus a literal form body.
     * No return url is set, so the request is the only action this entry defines.
     */
    private void AddMCDData() {
        WfHtmlLoginDataItf             logon_data;
        WfHtmlLoginDataSpecList known_url_data = OneItemList("http://secure-login.attwifi.com/cgi-bin/login", THtmlTextType.HTT_LITERAL);

        /** form body posted to the login url */
        WfHtmlLoginDataSpecList ou_data_1 = WfHtmlLoginDataSpecList.Create();
        // The body is already form-encoded; for example "%3A%2F%2F" is "://". Any edit must keep
        // the encoding, because the single literal item leaves nothing to escape it later.
        ou_data_1.AddItem( "user=Anonymous_ent1&password=9174&url=https%3A%2F%2Fwww.mcdonalds.com%2Fwifi&cmd=authenticate&Login=Log+In", THtmlTextType.HTT_LITERAL);

        WfHttpRequestData request_data = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                                                        /* plain_url = */  known_url_data,
                                                        /* posting_body = */ou_data_1,
                                                        nullCookiesData, 0);


        // "&#039;" is the HTML entity for an apostrophe, so this text matches the page source as
        // written, not as a browser shows it.
        logon_data = WfHtmlLoginData.CreateItf(
                "McDonald&#039;s Wi-Fi",
                "",""
                ,"","",
                nullSubmitBodyData, nullUrlData, true, nullItf, nullValuesData,  nullCookiesData, false,
                request_data, nullAjaxData, defCredsUse);

        // The key differs from the description above. The five trailing slots stay null, so the
        // entry covers a single page.
        AddLoginDataForPages("McDonalds Free Wifi", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddWholeFoodsMktData() {
        WfHtmlLoginDataSpecList known_url_data = OneItemList("http://login.deepcoolclear.com/v2/post/all-if.php",THtmlTextType.HTT_LITERAL);

        WfHtmlLoginDataItf             logon_data;

        logon_data = WfHtmlLoginData.CreateItf( "", "", "", "", "",
                nullSubmitBodyData, known_url_data, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("WholeFoodsMarket", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Same shape as AddMCDData, but the url is taken from the current page instead of being a
     * fixed literal.
     */
    private void addPandaExpressData() {
        WfHtmlLoginDataItf             logon_data;
        /** url of the current page's host */
        WfHtmlLoginDataSpecList known_url_data = WfHtmlLoginDataSpecList.Create();
        // Empty scheme and host items filled at run time, with "://" between them and no path. The
        // POST therefore goes to the root of whichever host served the page.
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME);
        known_url_data.AddItem( "://",THtmlTextType.HTT_LITERAL);
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST);

        /** form body posted to that url */
        WfHtmlLoginDataSpecList ou_data_1 = WfHtmlLoginDataSpecList.Create();
        ou_data_1.AddItem( "mode_login=I+Agree&redirect=https%3A%2F%2Fwww.facebook.com%2Fpandaexpress", THtmlTextType.HTT_LITERAL);

        WfHttpRequestData request_data = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                /* plain_url = */  known_url_data,
                /* posting_body = */ou_data_1,
                nullCookiesData, 0);


        logon_data = WfHtmlLoginData.CreateItf( "Panda Express",
                "",""
                ,"","",
                nullSubmitBodyData, nullUrlData, true, nullItf, nullValuesData,  nullCookiesData, false,
                request_data, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Panda Express", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }


    /**
     * AddJacksGuestData registers identical arguments under a second key, so a change here should
     * be mirrored there.
     */
    private void AddJacksData() {
        WfHtmlLoginDataItf logon_data;

        logon_data = WfHtmlLoginData.CreateItf( "",
                "Login",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Jack's Guest Wifi", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddJacksGuestData() {
        WfHtmlLoginDataItf logon_data;

        logon_data = WfHtmlLoginData.CreateItf( "",
                "Login",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Jacks_Guest", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * This entry and AddMethodAcceptTermsButtonAndCheckbox pass the same all-empty, all-null
     * arguments. Only the key string tells them apart.
     */
    private void AddMethodAcceptTermsButton() {
        WfHtmlLoginDataItf             logon_data;

        logon_data = WfHtmlLoginData.CreateItf("", "",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);
        AddLoginDataForPages("accept_terms_button", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddMethodAcceptTermsButtonAndCheckbox() {
        WfHtmlLoginDataItf logon_data;

        logon_data = WfHtmlLoginData.CreateItf("",  "",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("accept_terms_button_and_checkbox", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * AddMethodMojoNetworks2Data has the same shape and differs only in the path literal.
     */
    private void AddMethodMojoNetworks1Data() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL   );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/plugin/clickthrough/auth", THtmlTextType.HTT_LITERAL  );

        // POST with no body: the posting_body slot gets nullSubmitBodyData.
        url_request = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                /* plain_url */ known_url_data, nullSubmitBodyData, nullCookiesData, 0);

        // The url_request built above goes in the request slot, while the return url slot stays
        // nullUrlData.
        logon_data = WfHtmlLoginData.CreateItf("Splash page", "", "", "","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData,
                false, url_request, nullAjaxData, defCredsUse);

        AddLoginDataForPages("accept_terms_mojo_networks_1", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddMethodMojoNetworks2Data() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL   );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/plugin/webForm/auth", THtmlTextType.HTT_LITERAL  );

        // Same as the request in AddMethodMojoNetworks1Data except for the path.
        url_request = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                /* plain_url */ known_url_data, nullSubmitBodyData, nullCookiesData,
                 0 );

        logon_data = WfHtmlLoginData.CreateItf("Splash page", "", "", "","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData,
                false, url_request, nullAjaxData, defCredsUse);

        AddLoginDataForPages("accept_terms_mojo_networks_2", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Uses a literal return url together with a list of ajax posts. No HTTP request is set.
     */
    private void AddPolloLocoData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;
        /** ajax post data */
        ArrayList<WfHttpRequestData> ajax_posts;

        return_url_data = OneItemList( "https://n4.network-auth.com/splash/grant?continue_url=https://www.elpolloloco.com/?from=wifitos", THtmlTextType.HTT_LITERAL );
        String desc = "El Pollo Loco";
        // The ajax list comes from NordstromAjaxData, so edits there also change this entry.
        ajax_posts = NordstromAjaxData();
        logon_data = WfHtmlLoginData.CreateItf(desc, "", "", "","",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, ajax_posts, defCredsUse);

        AddLoginDataForPages("El Pollo Loco Free Guest Wifi", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }


    /**
     * The list holds only the marker text "HREF=" and no url literal, so the return url is not
     * fixed here.
     */
    private void AddLibraryWiFiData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;

        // HTT_QUOTED_FOLLOWING_HREF is the text type paired with the marker; the marker must stay
        // "HREF=" to go with it.
        return_url_data = OneItemList( "HREF=",   THtmlTextType.HTT_QUOTED_FOLLOWING_HREF );
        logon_data = WfHtmlLoginData.CreateItf("<title>Document Moved</title>",  "", "", "","",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData,  defCredsUse);

        AddLoginDataForPages("LibraryWiFi", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * The return url is built from the current page's scheme and host plus a fixed path, so it
     * follows whichever host served the page.
     */
    private void AddKFCData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;

        return_url_data = WfHtmlLoginDataSpecList.Create();
        return_url_data.AddItem( "", THtmlTextType.HTT_SCHEME );
        return_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL  );
        return_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        return_url_data.AddItem( "/guest/kfcguest.php", THtmlTextType.HTT_LITERAL  );

        logon_data = WfHtmlLoginData.CreateItf("<title>KFC WI-FI</title>", "", "", "","",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("KFC-Free-Wifi", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * The only entry here that fills two page slots: logon_data for the first page and
     * welcome_data for the page after it.
     */
    private void AddPepBoysGuestData() {
        WfHtmlLoginDataItf logon_data;
        /** data for the welcome page that follows the first one */
        WfHtmlLoginDataItf welcome_data;
        WfHtmlLoginDataSpecList return_url_data;
        WfHttpRequestData               url_request;

        // The first page gets a fixed literal return url, with no request and no ajax posts.
        return_url_data = OneItemList( "http://192.168.17.1:3456/INDEX.HTM", THtmlTextType.HTT_LITERAL );
        logon_data = WfHtmlLoginData.CreateItf( "to log in to the HotSpot" , "", "", "","",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData, defCredsUse);

        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL  );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/Login", THtmlTextType.HTT_LITERAL  );

        // The welcome page is handled by a GET with no body to the current host's "/Login" path.
        url_request = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,
                /* plain_url = */  known_url_data,
                /* posting_body = */nullSubmitBodyData,
                nullCookiesData, 0);

        welcome_data = WfHtmlLoginData.CreateItf( "<title>HotSpot Welcome</title>", "", "", "","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData,false,
                url_request, nullAjaxData, defCredsUse);

        // Order matters: the welcome data goes in the slot right after the first page's data.
        AddLoginDataForPages("PepBoysGuest", logon_data, welcome_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * AddCarlsGuest2Data builds identical arguments under another key. Keep the two in step.
     */
    private void AddCarlsGuestData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL  );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/carlsjr_2.html", THtmlTextType.HTT_LITERAL  );

        // GET with no body to the current host's "/carlsjr_2.html".
        url_request = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET,
                /* plain_url = */  known_url_data,
                /* posting_body = */nullSubmitBodyData,
                nullCookiesData, 0);

        // The second text argument "Login" is the same one the two Jacks entries pass.
        logon_data = WfHtmlLoginData.CreateItf(
                "<title>Carl's Jr. Wireless Internet Access</title>",
                "Login",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                url_request, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Carls Jr Guest WiFi", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddCarlsGuest2Data() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL  );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/carlsjr_2.html", THtmlTextType.HTT_LITERAL  );

        url_request = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET,
                /* plain_url = */  known_url_data,
                /* posting_body = */nullSubmitBodyData,
                nullCookiesData, 0);


        logon_data = WfHtmlLoginData.CreateItf(
                "<title>Carl's Jr. Wireless Internet Access</title>",
                "Login",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                url_request, nullAjaxData, defCredsUse);


        AddLoginDataForPages("CarlsJr_Wireless", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * As in AddLibraryWiFiData, the list holds only the marker text "URL=" and its text type, with
     * no url literal.
     */
    private void AddMedPostGuestData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;

        return_url_data = OneItemList( "URL=", THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT );
        logon_data = WfHtmlLoginData.CreateItf("<title> Web Authentication Redirect</title>", "", "", "", "",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("MedPost-Guest", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * The return url list is started with OneItemList and then extended with AddItem. Items are
     * kept in the order they are added.
     */
    private void AddSearsGuestData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;

        return_url_data = OneItemList( "", THtmlTextType.HTT_HOST );
        return_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        return_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL  );
        return_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        return_url_data.AddItem( "/welcome.html", THtmlTextType.HTT_LITERAL  );
        logon_data = WfHtmlLoginData.CreateItf("<title>Home | Wifi</title>", "", "", "", "",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Sears Guest", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Built in the same item order as AddSearsGuestData, with a longer literal path that carries a
     * continue_url query.
     */
    private void AddDunkinDonuts1Data() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;

        return_url_data = OneItemList( "", THtmlTextType.HTT_HOST );
        return_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        return_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL  );
        return_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        return_url_data.AddItem( "/Dunkin-Donuts-Gu/hi/v_Cdjdh/grant?continue_url=https://www.dunkindonuts.com", THtmlTextType.HTT_LITERAL  );
        logon_data = WfHtmlLoginData.CreateItf("<title> Dunkin' Donuts Guest</title>",  "", "", "", "",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Dunkin Guest", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
}
