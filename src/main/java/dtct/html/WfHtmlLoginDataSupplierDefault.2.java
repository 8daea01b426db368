package dtct.html;

import com.bratenor.util.infra.Global;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registers fixed login recipes for specific guest Wi-Fi networks. Each Add method builds the
 * request specs and hands them to AddLoginDataForPages under the network's name string. The named
 * null constants below fill the unused slots of the long positional CreateItf and
 * WfHttpRequestData.Create argument lists. This lets each call show which slot is left empty.
 */
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
    /**
     * All of these are final and null, so passing one always means "slot not used". They never
     * carry shared state between entries.
     */
    static private final ArrayList<WfHttpRequestData> nullAjaxData = null;
    static private final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
    static private final WfHttpRequestData nullHttpRequestData = null;
    static private final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
    static private final WfHtmlLoginDataItf nullLoginData = null;
    static private final WfHtmlLoginDataSpecList nullSubmitBodyData = null;
    static private final WfHtmlLoginDataSpecList nullUrlData = null;
    static private final Map<String, WfHtmlLoginDataSpecList> nullValuesData = null;
    /**
     * Every entry in this class uses this same value. None of the recipes here supplies
     * credentials.
     */
    static private final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;

    /**
     * The list order is the order of the four requests, first to fourth. OneAjaxRequestArray seeds
     * the list with the first one, and the rest are appended. Reordering the adds changes the
     * request sequence.
     */
    private ArrayList<WfHttpRequestData> NordstromAjaxData ()
    {
        final WfHttpRequestData httpReq1 = Nordstrom1stAjaxRequest ();
        final WfHttpRequestData httpReq2 = Nordstrom2ndAjaxRequest ();
        final WfHttpRequestData httpReq3 = Nordstrom3rdAjaxRequest ();
        final WfHttpRequestData httpReq4 = Nordstrom4thAjaxRequest ();
        final ArrayList<WfHttpRequestData> lst = OneAjaxRequestArray (httpReq1);
        lst.add (httpReq2);
        lst.add (httpReq3);
        lst.add (httpReq4);
        return lst;
    }

    private void AddNordstromData ()
    {
        // Only one spec feeds the URL here. The search text is kept exactly as written, including
        // the leading "1:" and the escaped quotes.
        final WfHtmlLoginDataSpecList urlData = OneItemList ("1:\"redirect\":", THtmlTextType.HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE);
        // Unlike the other entries, this one passes a request list in the AJAX slot and no single
        // HTTP request.
        final ArrayList<WfHttpRequestData> ajaxData = NordstromAjaxData ();
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("Nordstrom is pleased", "", "", "", "", nullSubmitBodyData, urlData, false, nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, ajaxData, defCredsUse);

        AddLoginDataForPages ("Nordstrom_Wi-Fi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddDfwData ()
    {
        final THtmlTextType ty = THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT;
        // The two items are added in this order, with the same text type, so the list holds the
        // window.location marker before the config marker.
        final WfHtmlLoginDataSpecList urlData = OneItemList ("var fbUrl = 'http://'+window.location.host+", ty);
        urlData.AddItem("var configString = ", ty);
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("By clicking on Get Connected I accept",
                                                         "",
                                                         "",
                                                         "",
                                                         "",
                                                         nullSubmitBodyData,
                                                         urlData,
                                                         true,
                                                         nullItf,
                                                         nullValuesData,
                                                         nullCookiesData,
                                                         false,
                                                         nullHttpRequestData,
                                                         nullAjaxData,
                                                         defCredsUse);

        AddLoginDataForPages ("attwifi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddTargetData ()
    {
        // The URL is assembled in item order: scheme, "://", host, the fixed query part, then the
        // text taken up to the next quote. Moving an item breaks the URL.
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem ("?platform=stores&", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("base_grant_url=", THtmlTextType.HTT_TEXT_TO_NEXT_QUOTED);
        final WfHtmlLoginDataSpecList redirectUrl = WfHtmlLoginDataSpecList.Create ();
        redirectUrl.AddItem ("https://n63.network-auth.com/splash/grant?continue_url=https://wifi.target.com/success/", THtmlTextType.HTT_LITERAL);
        // POST with no body spec. This request goes in the HTTP request slot, and the separate
        // redirectUrl list goes in the URL slot of the login data.
        final WfHttpRequestData h5Auth = WfHttpRequestData.Create (THttpRequestMethod.HRM_POST, urlData, nullSubmitBodyData, nullCookiesData, 0);
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("Target Guest Wi-Fi",
                                                         "",
                                                         "",
                                                         "",
                                                         "",
                                                         nullSubmitBodyData,
                                                         redirectUrl,
                                                         false,
                                                         nullItf,
                                                         nullValuesData,
                                                         nullCookiesData,
                                                         false,
                                                         h5Auth,
                                                         nullAjaxData,
                                                         defCredsUse);

        AddLoginDataForPages ("Target Guest Wi-Fi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * The MAC value is read once, when this method runs. If getMacAddr returns null, Java string
     * concatenation puts the text "null" into the query.
     */
    private void addMarriottData() {
    	String MAC_ADDRESS = "&MAC_ADDRESS=" + Global.getMacAddr();
        String PROPERTY_CODE = "&PROPERTY_CODE=LAXLD";
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        // Every item is a literal, so the whole URL is the plain concatenation of these strings in
        // this order.
        urlData.AddItem ("https://www.marriott.com/einterface/hsiaAuthenticateV4.mi", THtmlTextType.HTT_LITERAL);
        urlData.AddItem (PROPERTY_CODE, THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&iZONE=GUEST", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&iRELEASE=4", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&AUTH_ON_FREE=FALSE", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&SCREEN_ID=SC_SIGNIN", THtmlTextType.HTT_LITERAL);
        urlData.AddItem (MAC_ADDRESS, THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&LSP_URL=https://login.globalsuite.net/mpiav41/Gatekeeper", THtmlTextType.HTT_LITERAL);
        // Named locally so the Create call below reads as a request with no body.
        final WfHtmlLoginDataSpecList bodyData = nullSubmitBodyData;		// no body
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_GET, urlData, bodyData, nullCookiesData, 0);  
        // The search text and URL slots are empty. Only the prebuilt GET request in the request
        // slot is set.
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf		("",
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
                                                         data,
                                                         nullAjaxData,  // no AJAX data
                                                         defCredsUse
                                                         );

        AddLoginDataForPages ("Courtyard_GUEST",loginData,   nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData); 

    }

    private void addCHLAData ()
    {
        // Only used to produce the string below. This list is not passed to any request itself.
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem (":8443", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("/portal/gateway", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList redirectData = WfHtmlLoginDataSpecList.Create ();
        // The text from urlData.toString() is captured once as a single literal item. Later
        // changes to urlData do not reach redirectData.
        redirectData.AddItem ("" + urlData.toString(), THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&sessionId=0678d80a001b06fb3eb6315e", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&portal=c5334ad2-afe7-11e9-8314-a65633bc266d", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&action=cwa", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&type=drw", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&token=<PORTAL_TOKEN>", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&redirect=www.msftconnecttest.com/redirect", THtmlTextType.HTT_LITERAL);
        // GET built from redirectData alone. The scheme and host items above reach it only through
        // the captured string.
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_GET, redirectData, nullSubmitBodyData, nullCookiesData, 0);
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("",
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
                                                        data,
                                                        nullAjaxData,
                                                        defCredsUse
                                                        );

        AddLoginDataForPages ("CHLA_Guest", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void addRitzCarltonData ()
    {
        // Read once per call, as in the other MAC-based entry. A null result becomes the text
        // "null".
        String MAC_ADDRESS = "&MAC_ADDRESS=" + Global.getMacAddr();
        
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("https://login.globalsuite.net/rwd/BillingPageHelper", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&sid=0678d80a001b06fb3eb6315e", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&iZONE=GUEST", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&iRELEASE=4", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&AUTH_ON_FREE=FALSE", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&SCREEN_ID=SC_SIGNIN", THtmlTextType.HTT_LITERAL);
        urlData.AddItem (MAC_ADDRESS, THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&LSP_URL=https://login.globalsuite.net/mpiav41/Gatekeeper", THtmlTextType.HTT_LITERAL);

        // The first-page request is a POST whose parameters are all in the URL items. No body spec
        // is given.
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_POST, urlData, nullSubmitBodyData, nullCookiesData, 0);  

        final WfHtmlLoginDataItf dataItf = WfHtmlLoginData.CreateItf ("",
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
                                                         data,
                                                         nullAjaxData,
                                                         defCredsUse
                                                         );
        // The second-page request uses an HREF-following text type for the URL instead of a
        // literal.
        final WfHtmlLoginDataSpecList urlData2 = WfHtmlLoginDataSpecList.Create ();
        urlData2.AddItem ("https://login.globalsuite.net/rwd/BillingPageHelper", THtmlTextType.HTT_QUOTED_FOLLOWING_HREF);
        final WfHtmlLoginDataSpecList bodyData2 = WfHtmlLoginDataSpecList.Create ();
        // The body holds only this literal key. Nothing after it supplies a value.
        bodyData2.AddItem ("sid=", THtmlTextType.HTT_LITERAL);
        final WfHttpRequestData data2 = WfHttpRequestData.Create (THttpRequestMethod.HRM_POST, urlData2, bodyData2, nullCookiesData, 0);  

        final WfHtmlLoginDataItf pubData = WfHtmlLoginData.CreateItf ("",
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
                                                         data2,
                                                         nullAjaxData,  // no AJAX data
                                                         defCredsUse
                                                         );

        // Two recipes are registered: dataItf in the first page slot and pubData in the second.
        // The remaining four slots are null.
        AddLoginDataForPages ("The Ritz-Carlton", dataItf, pubData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void addLosFelizData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        // The URL items are literals and are joined in order, so the query marker comes from the
        // second item.
        urlData.AddItem ("https://lapl-clearpass.lapl.org/guest/lapl_public.php", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("?_browser=1", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList bodyData = WfHtmlLoginDataSpecList.Create();
        // One literal holds the whole form-encoded body, split across lines only by Java string
        // concatenation.
        bodyData.AddItem ("url=http%3A%2F%2Fwww.msftconnecttest.com%2Fredirect&apgroup=LFELIZ-apgroup&apname=AP-LFELIZ-02&" +
                      "essid=LAPL-Public&ip=192.168.170.56&mac=44%3A85%3A00%3A7d%3A30%3A75&cmd=login&no_login=&static_u=&no_u=&no_p=&" +
                      "user=public-guest&password=&visitor_accept_terms=1", THtmlTextType.HTT_LITERAL);
        // GET is passed a body spec, unlike the other GET entries here, which pass
        // nullSubmitBodyData.
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_GET, urlData, bodyData, nullCookiesData, 0);

       final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("",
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
                                                        data,
                                                        nullAjaxData,
                                                        defCredsUse
                                                        );

        AddLoginDataForPages ("LAPL - Public", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void addKaiserData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem (":8443", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("/portal/PortalSetup.action", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList redirectData = WfHtmlLoginDataSpecList.Create ();
        // Captured once as literal text. Editing urlData after this line has no effect on the
        // request.
        redirectData.AddItem ("" + urlData.toString(), THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&portal=c6349c22-e2a4-11e7-9b55-024227be6456", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&sessionId=7f48dc0a0016df1b4e67305e", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&action=cwa", THtmlTextType.HTT_LITERAL);
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_GET, redirectData, nullSubmitBodyData, nullCookiesData, 0);
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("",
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
                                                        data,
                                                        nullAjaxData,
                                                        defCredsUse
                                                        );

        AddLoginDataForPages ("KaiserGuest", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void addMadewellData ()
    {
        // Only feeds the captured string below, using the same pattern as the other redirect
        // entries but with no port item.
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem ("/splash/grant_user_access", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList redirectData = WfHtmlLoginDataSpecList.Create ();
        redirectData.AddItem ("" + urlData.toString(), THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("?key=<SPLASH_GRANT_KEY>", THtmlTextType.HTT_LITERAL);
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_GET, redirectData, nullSubmitBodyData, nullCookiesData, 0);
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("",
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
                                                        data,
                                                        nullAjaxData,
                                                        defCredsUse
                                                        );

        AddLoginDataForPages ("MadewellGuest", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Shared by two networks. Each caller gets freshly built objects, because every call rebuilds
     * the lists and the request.
     */
    private WfHtmlLoginDataItf lowesAndKohlLoginData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem ("/cgi-bin/hslogin.cgi", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList bodyData = WfHtmlLoginDataSpecList.Create();
        // Order pairs each literal key with the extracted value that follows it. For example,
        // "&f_hs_server=" is followed by the text found between the quotes after the f_hs_server
        // value marker. The result is key=value pairs joined by "&", so swapping items misaligns
        // keys and values.
        bodyData.AddItem ("agree=Yes", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("&f_agree=Yes", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("&f_hs_server=", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("f_hs_server\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
        bodyData.AddItem ("&f_Qv=", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("f_Qv\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
        bodyData.AddItem ("&submit=", THtmlTextType.HTT_LITERAL);
        // POST with the body above and no cookie spec. The 8th CreateItf argument is true here, as
        // in one other entry.
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_POST, urlData, bodyData, nullCookiesData, 0);
        return WfHtmlLoginData.CreateItf ("",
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
                                          data,
                                          nullAjaxData,
                                          defCredsUse
                                          );

    }

    private void addLowesData ()
    {
        // Same recipe as addKohlData, registered under a different network name.
        final WfHtmlLoginDataItf loginData = lowesAndKohlLoginData ();
        AddLoginDataForPages ("Lowes-Guest-WiFi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void addKohlData ()
    {
        // Same recipe as addLowesData, registered under a different network name.
        final WfHtmlLoginDataItf loginData = lowesAndKohlLoginData ();
        AddLoginDataForPages ("Kohls Guest WiFi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

}
