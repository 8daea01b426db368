/*
 * Builds a fixed table of captive-portal login recipes and registers each one under a network-name
 * key through the base class's AddLoginData. Create makes one shared instance, and its Construct
 * runs the base setup and then BuildSpecialCases, which calls a fixed sequence of builder methods.
 * Each builder assembles WfHtmlLoginDataSpecList items into WfHttpRequestData requests and
 * WfHtmlLoginData page specs. An item is either literal text, a value filled in later (scheme,
 * host, username, password, Wi-Fi IP) or text searched out of a portal page or AJAX reply. Up to
 * six page specs per key go, in order, to AddLoginDataForPages, which keeps only the leading run
 * of non-null pages.
 */
package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;
import java.util.Map;

import com.bratenor.net.WfJsonObjectItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.util.infra.Global;
import com.bratenor.util.lang.lang.WfStringUtils;

// Default login data for known hotspot and guest networks; each method below builds one entry
// and registers it through AddLoginDataForPages.
/**
 * Supplies the default login data for known hotspot networks.
 *
 * Registers fixed login recipes for specific guest Wi-Fi networks. Each Add method builds the
 * request specs and hands them to AddLoginDataForPages under the network's name string. The named
 * null constants below fill the unused slots of the long positional CreateItf and
 * WfHttpRequestData.Create argument lists. This lets each call show which slot is left empty.
 *
 * Default login data. Each Add method builds one page description and registers it under a name
 * through AddLoginDataForPages.
 *
 * Registers the login-page descriptions for each network name, one add method per network; each
 * builds its request pieces and hands them to AddLoginDataForPages.
 *
 * Builds the default login-page data for a set of specific captive portal networks
 * and registers each one by page name.
 */
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
    /**
     * Holds the one instance that Create builds; it stays null until the first Create call and is
     * never reset afterwards.
     */
    private static WfHtmlLoginDataSupplierDefault mSingleton = null;

    public static final boolean USE_OLD_METHOD = true;

    /**
     * Returns the shared instance and builds it only on the first call. Construct runs right after
     * the private constructor, so every entry from BuildSpecialCases is registered before any
     * caller gets the object. Later calls skip both steps and return the same object with its
     * table already filled.
     */
    public static WfHtmlLoginDataSupplierDefault Create(){
        if(mSingleton == null){
            mSingleton = new WfHtmlLoginDataSupplierDefault();
            // Construct must follow the constructor, because the constructor is empty and the
            // instance holds no entries until Construct has run the base setup and
            // BuildSpecialCases.
            mSingleton.Construct();
        }
        return mSingleton;
    }
    /**
     * Private so that Create is the only way to obtain an instance, which keeps the table from
     * being built more than once through this class.
     */
    private WfHtmlLoginDataSupplierDefault(){}

    /**
     * The base class setup runs first, so it is complete before the first entry goes through
     * AddLoginData. Swapping the two calls would register entries before that setup.
     */
    @Override
    protected void Construct()
    {
        super.Construct();
        BuildSpecialCases();
    }

    /**
     * Shortcut for a spec list that starts with one item of the given text and type. Many builders
     * below append more items to the list it returns, so the result is a starting point and not
     * always a one-item list.
     */
    private WfHtmlLoginDataSpecList OneItemList(final String s, THtmlTextType hType){
        return WfHtmlLoginDataSpecList.CreateOneItemList(s, hType);
    }
    /**
     * Wraps one cookie spec in a newly made ArrayList. Callers append further cookie specs to it,
     * and because the list is new on each call, two callers never append into the same list.
     */
    private ArrayList<WfHtmlLoginDataSpecList> OneCookieArray(final WfHtmlLoginDataSpecList c){
        final ArrayList<WfHtmlLoginDataSpecList> ret = new ArrayList<WfHtmlLoginDataSpecList>();
        ret.add(c);
        return ret;
    }
    /**
     * Wraps one request in a newly made ArrayList, used for the ajax-request slot of CreateItf.
     * NordstromAjaxData appends three more requests to it.
     */
    private ArrayList<WfHttpRequestData> OneAjaxRequestArray(final WfHttpRequestData h){
        final ArrayList<WfHttpRequestData> ret = new ArrayList<WfHttpRequestData>();
        ret.add(h);
        return ret;
    }
    /**
     * Named booleans for flag slots. INPUT_EXPECTED holds false and INPUT_NOT_EXPECTED holds true,
     * and WISPR_DISABLED holds true, so choose by the value each one carries when passing it.
     */
    private static final boolean INPUT_EXPECTED = false;
    private static final boolean INPUT_NOT_EXPECTED = true;
    private static final boolean WISPR_DISABLED = true;
    private static final boolean WISPR_NOT_DISABLED = false;

    /**
     * A nullLoginData argument passed to AddLoginDataForPages ends the page list at that slot, and
     * any page given after it is dropped.
     */
    private static final WfHtmlLoginDataItf nullLoginData = null;
    private static final Map<String, WfHtmlLoginDataSpecList> nullValuesData = null;
    private static final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
    private static final ArrayList<WfHttpRequestData> nullAjaxData = null;
    private static final WfHttpRequestData nullHttpRequestData = null;
    private static final WfHtmlLoginDataSpecList nullSubmitBodyData = null;
    private static final WfHtmlLoginDataSpecList nullUrlData = null;
    private static final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
    /**
     * Credential-use status given to almost every page. Only OrangeDataPage1 and
     * DigiWifiDataPage1And2 pass CUS_CREDS_STILL_IN_USE in that slot instead.
     */
    private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;

    /**
     * addGenericNetworkAuthAndGrantContWifiData registers under this same text but writes it as a
     * literal, so renaming one without the other splits the key.
     */
    static final String GENERIC_NETWORK_AUTH_AND_GRANT_CONTINUE_NAME = "network-auth-com-grant-continue";
    /**
     * Public keys. AddSafeWayData, addCitySportFitness, addEveryTableData and
     * addOresHummusGuestData register under these exact texts but pass literals, so a change here
     * must be matched in those methods.
     */
    public static final String SAFE_WAY_WIFI = "SAFEWAY_FREE_WIFI";
    public static final String CITY_SPORT_FITNESS_WIFI_NAME = "City Sports Fitness";
    public static final String EVERYTABLE_WIFI_NAME = "Everytable";
    public static final String ORENS_HUMMUS_GUEST_WIFI_NAME = "!Orens Hummus Guest";

    /**
     * addStapelessCenter registers under this same text written as a literal.
     */
    public static final String STAPLES_CENTER = "STAPLESCenterWiFi";

    /**
     * Private keys, one per network entry. Only AddCablevisionData through AddQAData pass these
     * constants; the other builders repeat the same text as string literals, so keep both in step
     * when a key changes.
     */
    private static final String ACCEPT_TERMS_BUTTON = "accept_terms_button";
    private static final String ACCEPT_TERMS_BUTTON_AND_CHECKBOX = "accept_terms_button_and_checkbox";
    private static final String ACCEPT_TERMS_MOJO_NETWORKS_1 = "accept_terms_mojo_networks_1";
    private static final String ACCEPT_TERMS_MOJO_NETWORKS_2 = "accept_terms_mojo_networks_2";
    public static final String AMERICAS_TIRE = "America's Tire";
    private static final String AROMA_WIFI_NAME = "aroma";
    private static final String BANK_OF_AMERICA_NAME = "CenterWiFi";
    private static final String BKLA = ".bkla free wifi";
    private static final String BLUE_BOTTLE = "Blue Bottle Guest Wifi";
    private static final String BOYD_GUEST_WIFI_NAME = "BOYD_GUEST_WIFI";
    private static final String BRIGHT_HOUSE_NAME = "Bright House Networks";
    private static final String CABLEVISION_NAME = "optimumwifi";
    private static final String CABLEWIFI_NAME = "CableWiFi";
    private static final String CAFE_BAKLAVA_WIFI_NAME = "cafebaklava";
    private static final String CARE_NOW_NAME = "Carenow_Guest_Access";
    private static final String CARLS_GUEST_WIFI_NAME = "Carls Jr Guest WiFi";
    private static final String CARLS_GUEST_WIFI_NAME_2 = "CarlsJr_Wireless";
    private static final String CARTERS_GUEST_WIFI_NAME = "Carters Guest";
    private static final String CHANGI_WIFI_NAME = "#WiFi@Changi";
    private static final String CHLA_WIFI_NAME = "CHLA_Guest";
    private static final String CITY_OF_LOS_ANGELES_GUEST = "CityofLosAngelesGuest";
    private static final String CMVLIB_WIFI_NAME = "cmvwifi";
    private static final String COMCAST_NAME = "xfinitywifi";
    private static final String COXWIFI_NAME = "coxwifi";
    private static final String DFW_WIFI_NAME = "attwifi";
    private static final String DIGI_WIFI_NAME = "DIGI WIFI Web Login";
    private static final String DOLLAR_GENERAL_NAME = "DG-customer";
    private static final String DOMINOS_PIZZA = "Domino's";
    private static final String DUNKIN_DONUTS_WIFI_NAME_1 = "Dunkin Guest";
    private static final String DUNKIN_DONUTS_WIFI_NAME_2 = "Dunkin' Donuts Guest";
    private static final String DUNKIN_DONUTS_WIFI_NAME_3 = "Dunkin Donuts";
    private static final String FELIZ_WIFI_NAME = "LAPL - Public";
    private static final String FOOD4LESS = "Food-4-Less Guest";
    private static final String FREE_METRO_WIFI_NAME = "Free Metro WiFi";
    private static final String FRYSCAFE_WIFI_NAME = "FrysCafe";
    private static final String HANFORD_LIBRARY_WIFI_NAME = "Hanford Library";
    private static final String HYATT_WIFI_NAME = "@Hyatt_WiFi";
    private static final String IHOP = "IHOP Guest";
    private static final String IKEA_WIFI_NAME = "ikea";
    private static final String JACKS_GUEST_WIFI_NAME = "Jacks_Guest";
    private static final String JACKS_WIFI_NAME = "Jack's Guest Wifi";
    private static final String KAISER_WIFI_NAME = "KaiserGuest";
    private static final String KFC_WIFI_NAME = "KFC-Free-Wifi";
    private static final String KMART_GUEST_WIFI_NAME = "Kmart Guest";
    private static final String KOHL_WIFI_NAME = "Kohls Guest WiFi";
    private static final String LA_GUEST_NAME = "lacguest";
    private static final String LIBRARY_WIFI_NAME = "LibraryWiFi";
    private static final String LOWES_WIFI_NAME = "Lowes-Guest-WiFi";
    private static final String MACYS_WIFI_NAME = "Macysfreewifi";
    private static final String MADEWELL_WIFI_NAME = "MadewellGuest";
    private static final String MARIOT_WIFI_NAME = "Courtyard_GUEST";
    private static final String MCD_WIFI_NAME = "McDonalds Free Wifi";
    private static final String MEDPOST_GUEST_WIFI_NAME = "MedPost-Guest";
    private static final String MVN_WIFI_NAME = "mvn-wifi";
    private static final String MV_WIFI = "MVwifi";
    private static final String NOBHILL_WIFI_NAME = "NobHill-WiFi";
    private static final String NORDSTROM_WIFI_NAME = "Nordstrom_Wi-Fi";
    private static final String OFFICE_DEPOT_WIFI_NAME = "officedepot";
    private static final String ORANGE_NAME = "orange";
    private static final String PANDA_EXPRESS_WIFI_NAME = "Panda Express";
    private static final String PEETS_WIFI_NAME = "PEETS";
    private static final String PEPBOYSGUEST_WIFI_NAME = "PepBoysGuest";
    private static final String POLLO_LOCO_WIFI_NAME = "El Pollo Loco Free Guest Wifi";
    private static final String PPMMPATIENT_WIFIF_NAME = "PPMMPatient";
    private static final String QA_WIFI_NAME = "POC1";
    private static final String RED_ROCK_COFFEE_WIFI_NAME = "Red Rock Coffee";
    private static final String RESORT_COSMOPOLITAN_WIFI_NAME = "ResortCosmopolitan";
    private static final String RITZ_CARLTON_WIFI_NAME = "The Ritz-Carlton";
    private static final String SD_LIBRARY_WIFI_NAME = "SD Library WiFi";
    private static final String SEARS_GUEST_WIFI_NAME = "Sears Guest";
    private static final String SIMON_WIFI_NAME = "SIMON WiFi";
    private static final String SJC_WIFI_NAME = "sjcfreewifi";
    private static final String STARBUCKS_NAME = "Google Starbucks";
    private static final String STATER_BROS_GUEST_WIFI_NAME = "STATER BROS GUEST WI-FI";
    private static final String STEAKSHAKE_GUEST_WIFI_NAME = "SteakShake - Guest WiFi";
    private static final String SVPMETEORCONNECTWIFI = "SVPmeterconnectWIFI";
    private static final String SWEET_GARDEN_GUEST_WIFI_NAME = "sweetgreen-guest";
    private static final String TACO_BELL = "Taco Bell";
    private static final String TARGET_WIFI_NAME = "Target Guest Wi-Fi";
    private static final String TWCWIFI_NAME = "TWCWiFi";
    private static final String VODAFONE_WIFI_NAME = "Vodafone Wi-Fi";
    private static final String VONS_NAME = "store_free_wifi";
    private static final String WESTFIELD_WIFI_NAME = "FREE Westfield WiFi";
    private static final String WHOLE_FOODS_MKT_WIFI_NAME = "WholeFoodsMarket";
    private static final String WHOPPER_WIFI_NAME = "WhopperWifi";
    private static final String WHOPPER_WIFI_NAME_2 = "Whopper WiFi";
    private static final String WIRELESS_SG_NAME = "Wireless@SG";
    private static final String YELP_WIFI_NAME = "Yelp WiFi";

    /**
     * Last argument of WfHttpRequestData.Create, passed by the four Nordstrom request builders.
     * Other builders write 0 directly, and the two success-page requests in the TWC and CableWiFi
     * recipes pass 3.
     */
    private static final int defDelay = 0;

    /**
     * Registers a single page whose only filled slot is the second text, manual_signin. Every
     * other slot is empty or null, so this recipe carries no URL, body or request of its own.
     */
    private void AddCablevisionData()
    {
        // CABLEVISION
        // NOTE - uses manual check
        final WfHtmlLoginDataItf CABLEVISION_COMMON = WfHtmlLoginData.CreateItf(
                "",
                "manual_signin",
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
        // Only page1 is set, so the five nullLoginData arguments leave a one-page list for this
        // key.
        AddLoginDataForPages(CABLEVISION_NAME,
                CABLEVISION_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Fills only the fourth and fifth text slots, with Log In and Pay Per Use; no URL, body,
     * values or request are attached.
     */
    private void AddBrighthouseData()
    {
        // BRIGHT_HOUSE
        final WfHtmlLoginDataItf BRIGHT_HOUSE_COMMON = WfHtmlLoginData.CreateItf(
                "",
                "",
                "",
                "Log In",
                "Pay Per Use",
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
        AddLoginDataForPages(BRIGHT_HOUSE_NAME,
                BRIGHT_HOUSE_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Form values keyed by field name. All three are literal, so the same first name, last name
     * and opt-out value go with every login on this network.
     */
    private void AddSimonData()
    {
        // SIMON
        final Map<String,WfHtmlLoginDataSpecList> cUSIMON_VALUES_DATA = BaseUtilExt.createMap();
        cUSIMON_VALUES_DATA.put("firstName", OneItemList("John", THtmlTextType.HTT_LITERAL));
        cUSIMON_VALUES_DATA.put("lastName", OneItemList("Doe", THtmlTextType.HTT_LITERAL));
        cUSIMON_VALUES_DATA.put("optOutOffers", OneItemList("on", THtmlTextType.HTT_LITERAL));
        // The values map is the only non-empty slot; every text slot is empty, so the page is not
        // matched by any identifying text set here.
        final WfHtmlLoginDataItf SIMON_COMMON = WfHtmlLoginData.CreateItf(
                "",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                nullUrlData,
                false,
                nullItf,
                cUSIMON_VALUES_DATA,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);
        AddLoginDataForPages(SIMON_WIFI_NAME,
                SIMON_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * The submit body is one literal item placed in the submit-body slot rather than inside a
     * WfHttpRequestData, and it carries its encoded parameters exactly as written.
     */
    private void AddMacysData()
    {
        // MACYS
        final WfHtmlLoginDataItf MACYS_COMMON = WfHtmlLoginData.CreateItf(
                "",
                "",
                "",
                "",
                "",
                OneItemList("swsessioncookie=&swcaller=http%3A%2F%2Fcdn-test.portal.example%2test.html&swaction=1", THtmlTextType.HTT_LITERAL),
                nullUrlData,
                false,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);
        // Registered under MACYS_WIFI_NAME as a one-page entry.
        AddLoginDataForPages(MACYS_WIFI_NAME,
                MACYS_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * The page is recognised by the text Redirecting. The submit URL is a fixed relative path, and
     * the flag slot after it is true, the slot other calls here label surrounding TLS.
     */
    private void AddSjcData()
    {
        final WfHtmlLoginDataItf SJC_COMMON = WfHtmlLoginData.CreateItf(
                "Redirecting",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                OneItemList("/user/_allowguest.jsp", THtmlTextType.HTT_LITERAL),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);

        // One page only; SJC_COMMON is the whole recipe for this key.
        AddLoginDataForPages(SJC_WIFI_NAME,
                SJC_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * First of two pages: recognised by its terms-of-service heading, it submits to the fixed
     * relative path success.html with the flag after the URL set true.
     */
    private void AddPeetsData()
    {
        // PEETS
        final WfHtmlLoginDataItf PEETS_COMMON_FIRST = WfHtmlLoginData.CreateItf(
                "TERMS OF SERVICE",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                OneItemList("success.html", THtmlTextType.HTT_LITERAL),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);
        // Second page: the submit URL is the quoted text that follows = initRequest( in the page
        // HTML, so it is read from each page as served rather than fixed here.
        final WfHtmlLoginDataItf PEETS_COMMON_SECOND = WfHtmlLoginData.CreateItf(
                "logged",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                OneItemList("= initRequest(", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);

        // Both pages are stored in this order. Passing null in place of PEETS_COMMON_FIRST would
        // drop both, because AddLoginDataForPages stops at the first null.
        AddLoginDataForPages(PEETS_WIFI_NAME,
                PEETS_COMMON_FIRST, PEETS_COMMON_SECOND, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * First of three pages, each recognised by a pageTitle: text. This one takes its submit URL
     * from the quoted text after window.location.href = in the page HTML.
     */
    private void AddWestfieldData()
    {
        // WESTFIELD
        final WfHtmlLoginDataItf WESTFIELD_COMMON_FIRST = WfHtmlLoginData.CreateItf(
                "pageTitle:Preroll",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                OneItemList("window.location.href = ", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);
        // The search key holds escaped quotes, so it matches the HTML text (); then a quoted empty
        // target attribute and then href=. The quoted text after that becomes the submit URL.
        final WfHtmlLoginDataItf WESTFIELD_COMMON_SECOND = WfHtmlLoginData.CreateItf(
                "pageTitle:Home Mobile",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                OneItemList("();\" target=\"\" href=", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);
        // Third page uses the same window.location.href = search as the first, but it is told
        // apart by its own pageTitle text.
        final WfHtmlLoginDataItf WESTFIELD_COMMON_THIRD = WfHtmlLoginData.CreateItf(
                "pageTitle:Click Capture",
                "",
                "",
                "",
                "",
                nullSubmitBodyData,
                OneItemList("window.location.href = ", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);

        // Three pages stored in order first, second, third; the remaining three slots are null.
        AddLoginDataForPages(WESTFIELD_WIFI_NAME,
                WESTFIELD_COMMON_FIRST, WESTFIELD_COMMON_SECOND, WESTFIELD_COMMON_THIRD,
                nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Logs at debug level, then builds one page whose submit body carries the user's credentials,
     * taken from the HTT_USERAME and HTT_PASSWORD items.
     */
    private void AddQAData()
    {
        WfLog.Debug("LoginDataSupplier", new StringBuilder("AddQAData() "));
        // Read in order, the items spell the form body. With username u and password p it becomes
        // operation=login&username=u&password=p&portal_accept=true, the two empty-text items being
        // filled from their types.
        final WfHtmlLoginDataSpecList QA_POST_DATA = WfHtmlLoginDataSpecList.Create();
        QA_POST_DATA.AddItem("operation=login", THtmlTextType.HTT_LITERAL);
        QA_POST_DATA.AddItem("&username=", THtmlTextType.HTT_LITERAL);
        QA_POST_DATA.AddItem("", THtmlTextType.HTT_USERAME);
        QA_POST_DATA.AddItem("&password=", THtmlTextType.HTT_LITERAL);
        QA_POST_DATA.AddItem("", THtmlTextType.HTT_PASSWORD);
        QA_POST_DATA.AddItem("&portal_accept=true", THtmlTextType.HTT_LITERAL);

        // QA custom page
        final WfHtmlLoginDataItf QA_COMMON = WfHtmlLoginData.CreateItf(
                "",
                "",
                "",
                "",
                "",
                QA_POST_DATA,
                OneItemList("top.location.href=", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT),
                true,
                nullItf,
                nullValuesData,
                nullCookiesData,
                false,
                nullHttpRequestData,
                nullAjaxData,
                defCredsUse);

        // The page submits QA_POST_DATA to the URL quoted after top.location.href= in the page
        // HTML, with the flag after the URL set true.
        AddLoginDataForPages(QA_WIFI_NAME,
                QA_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * First of the four chained requests: a fixed POST to /user_action with a literal body naming
     * a page-load action. defDelay is 0.
     */
    private WfHttpRequestData Nordstrom1stAjaxRequest(){
        final WfHtmlLoginDataSpecList url = OneItemList("/user_action", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList body = OneItemList("name=page_load&page=Welcome+Page", THtmlTextType.HTT_LITERAL);
        final WfHttpRequestData ret = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_POST,
                url,
                body,
                nullCookiesData,
                defDelay);
        return ret;
    }

    /**
     * Second request: a POST whose URL begins /auth? and continues with an item resolved from the
     * searched text using the key ?. The body is one empty literal item.
     */
    private WfHttpRequestData Nordstrom2ndAjaxRequest(){
        final WfHtmlLoginDataSpecList url = OneItemList("/auth?", THtmlTextType.HTT_LITERAL);
        url.AddItem("?", THtmlTextType.HTT_FOLLOWING_URL_TEXT_TO_END_OF_SEARCHED_STRING);
        final WfHtmlLoginDataSpecList body = OneItemList("", THtmlTextType.HTT_LITERAL);
        final WfHttpRequestData ret = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_POST,
                url,
                body,
                nullCookiesData,
                defDelay);
        return ret;
    }

    /**
     * Third request: a GET whose entire URL is the quoted text after the key 1:"auth_url": in AJAX
     * reply text, URL-decoded as its type names. It passes a bare null body where the other three
     * requests pass a list.
     */
    private WfHttpRequestData Nordstrom3rdAjaxRequest(){
        final WfHtmlLoginDataSpecList url = OneItemList("1:\"auth_url\":", THtmlTextType.HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE);

        final WfHttpRequestData ret = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,
                url,
                null,
                nullCookiesData,
                defDelay);
        return ret;
    }

    /**
     * Fourth request: a fixed GET to an absolute literal URL with an empty literal body.
     */
    private WfHttpRequestData Nordstrom4thAjaxRequest(){
        final WfHtmlLoginDataSpecList url = OneItemList("http://public.wifiops.io/online_check.js", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList body = OneItemList("", THtmlTextType.HTT_LITERAL);
        final WfHttpRequestData ret = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,
                url,
                body,
                nullCookiesData,
                defDelay);
        return ret;
    }

    /**
     * Builds a new list holding requests one to four in that order. AddPolloLocoData,
     * AddSafeWayData and networkAuthComCaptive reuse this method, and each call yields its own
     * list, so appending to one entry's list never changes another's.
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
        // The submit URL is the quoted text after 1:"redirect": in AJAX reply text, URL-decoded.
        // The page carries the four-request AJAX list and is matched by its literal identifying
        // text.
        final WfHtmlLoginDataSpecList urlData = OneItemList ("1:\"redirect\":", THtmlTextType.HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE);
        final ArrayList<WfHttpRequestData> ajaxData = NordstromAjaxData ();
        final WfHtmlLoginDataItf loginData = WfHtmlLoginData.CreateItf ("Nordstrom is pleased", "", "", "", "", nullSubmitBodyData, urlData, false, nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, ajaxData, defCredsUse);

        // Registered under a literal key that equals NORDSTROM_WIFI_NAME.
        AddLoginDataForPages ("Nordstrom_Wi-Fi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Both URL items use the same type held in ty. One reads quoted HTML text after the fbUrl
     * assignment, the other after var configString =; both are kept in the one submit-URL spec.
     */
    private void AddDfwData ()
    {
        final THtmlTextType ty = THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT;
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

        // Registered under the literal attwifi, the same text as DFW_WIFI_NAME.
        AddLoginDataForPages ("attwifi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddTargetData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem ("?platform=stores&", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("base_grant_url=", THtmlTextType.HTT_TEXT_TO_NEXT_QUOTED);
        // A fixed absolute URL used in the submit-URL slot, so this page carries both the POST
        // below and a separate literal follow-up URL.
        final WfHtmlLoginDataSpecList redirectUrl = WfHtmlLoginDataSpecList.Create ();
        redirectUrl.AddItem ("https://n63.network-auth.com/splash/grant?continue_url=https://wifi.target.com/success/", THtmlTextType.HTT_LITERAL);
        // POST with no body or cookies. It goes in the request slot of CreateItf, while
        // redirectUrl goes in the submit-URL slot.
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
     * The MAC is read once, when this method runs, and is concatenated into a literal, so it is
     * not looked up again when the request is made. The property code is fixed.
     */
    private void addMarriottData() {
    	String MAC_ADDRESS = "&MAC_ADDRESS=" + Global.getMacAddr();
        String PROPERTY_CODE = "&PROPERTY_CODE=LAXLD";
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        // Read in order, the literal items form one absolute GET URL whose query holds property,
        // zone, release, auth, screen, MAC and gateway parameters.
        urlData.AddItem ("https://www.marriott.com/einterface/hsiaAuthenticateV4.mi", THtmlTextType.HTT_LITERAL);
        urlData.AddItem (PROPERTY_CODE, THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&iZONE=GUEST", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&iRELEASE=4", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&AUTH_ON_FREE=FALSE", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&SCREEN_ID=SC_SIGNIN", THtmlTextType.HTT_LITERAL);
        urlData.AddItem (MAC_ADDRESS, THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("&LSP_URL=https://login.globalsuite.net/mpiav41/Gatekeeper", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList bodyData = nullSubmitBodyData;		// no body
        final WfHttpRequestData data = WfHttpRequestData.Create (THttpRequestMethod.HRM_GET, urlData, bodyData, nullCookiesData, 0);  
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

        // One page whose only job is the GET built above; the identifying text is empty.
        AddLoginDataForPages ("Courtyard_GUEST",loginData,   nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData); 

    }

    /**
     * urlData itself is never passed to a request. Only the text that its toString() returns is
     * copied into the first literal item of redirectData, so what that item holds rests on
     * WfHtmlLoginDataSpecList.toString.
     */
    private void addCHLAData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem (":8443", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("/portal/gateway", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList redirectData = WfHtmlLoginDataSpecList.Create ();
        redirectData.AddItem ("" + urlData.toString(), THtmlTextType.HTT_LITERAL);
        // The session, portal and token parameters are fixed literals written when the entry is
        // built, not values read from the portal page.
        redirectData.AddItem ("&sessionId=0678d80a001b06fb3eb6315e", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&portal=c5334ad2-afe7-11e9-8314-a65633bc266d", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&action=cwa", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&type=drw", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&token=<PORTAL_TOKEN>", THtmlTextType.HTT_LITERAL);
        redirectData.AddItem ("&redirect=www.msftconnecttest.com/redirect", THtmlTextType.HTT_LITERAL);
        // A GET with no body or cookies, placed in the request slot of a page whose text slots are
        // all empty.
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

    /**
     * First page: a POST to a fixed URL whose query carries literal parameters and the MAC read
     * once while this method runs.
     */
    private void addRitzCarltonData ()
    {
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
        // Second page: the POST URL is the quoted href found after the key given here, rather than
        // that key used as a URL, and the body is the literal sid=.
        final WfHtmlLoginDataSpecList urlData2 = WfHtmlLoginDataSpecList.Create ();
        urlData2.AddItem ("https://login.globalsuite.net/rwd/BillingPageHelper", THtmlTextType.HTT_QUOTED_FOLLOWING_HREF);
        final WfHtmlLoginDataSpecList bodyData2 = WfHtmlLoginDataSpecList.Create ();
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

        // Two pages in order: dataItf first, pubData second.
        AddLoginDataForPages ("The Ritz-Carlton", dataItf, pubData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * A GET to a fixed URL that also carries a literal form-encoded body with terms acceptance and
     * a guest user name; how the body travels with a GET rests on WfHttpRequestData.
     */
    private void addLosFelizData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("https://lapl-clearpass.lapl.org/guest/lapl_public.php", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("?_browser=1", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList bodyData = WfHtmlLoginDataSpecList.Create();
        bodyData.AddItem ("url=http%3A%2F%2Fwww.msftconnecttest.com%2Fredirect&apgroup=LFELIZ-apgroup&apname=AP-LFELIZ-02&" +
                      "essid=LAPL-Public&ip=192.168.170.56&mac=44%3A85%3A00%3A7d%3A30%3A75&cmd=login&no_login=&static_u=&no_u=&no_p=&" +
                      "user=public-guest&password=&visitor_accept_terms=1", THtmlTextType.HTT_LITERAL);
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

    /**
     * Same shape as addCHLAData: urlData is only used through its toString() text, and the portal
     * and session parameters are fixed literals.
     */
    private void addKaiserData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem (":8443", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("/portal/PortalSetup.action", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList redirectData = WfHtmlLoginDataSpecList.Create ();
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

    /**
     * The grant request URL is the toString() text of urlData followed by a literal key parameter.
     */
    private void addMadewellData ()
    {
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
     * Shared recipe for two keys. Each call builds new spec and request objects, so addLowesData
     * and addKohlData register separate instances.
     */
    private WfHtmlLoginDataItf lowesAndKohlLoginData ()
    {
        final WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create ();
        urlData.AddItem ("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem ("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem ("", THtmlTextType.HTT_HOST);
        urlData.AddItem ("/cgi-bin/hslogin.cgi", THtmlTextType.HTT_LITERAL);
        // Read in order, the body is agree=Yes&f_agree=Yes&f_hs_server=A&f_Qv=B&submit=. A and B
        // are the text between the two quotes after each key, so page text f_hs_server"
        // value="abc" gives A = abc.
        final WfHtmlLoginDataSpecList bodyData = WfHtmlLoginDataSpecList.Create();
        bodyData.AddItem ("agree=Yes", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("&f_agree=Yes", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("&f_hs_server=", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("f_hs_server\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
        bodyData.AddItem ("&f_Qv=", THtmlTextType.HTT_LITERAL);
        bodyData.AddItem ("f_Qv\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
        bodyData.AddItem ("&submit=", THtmlTextType.HTT_LITERAL);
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

    /**
     * Registers the shared recipe from lowesAndKohlLoginData as a one-page entry.
     */
    private void addLowesData ()
    {
        final WfHtmlLoginDataItf loginData = lowesAndKohlLoginData ();
        AddLoginDataForPages ("Lowes-Guest-WiFi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Builds a second, separate copy of the same recipe for this key.
     */
    private void addKohlData ()
    {
        final WfHtmlLoginDataItf loginData = lowesAndKohlLoginData ();
        AddLoginDataForPages ("Kohls Guest WiFi", loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * POSTs a fixed form body to a fixed absolute login URL when the page text matches, with the
     * flag after the URL set true.
     */
    private void AddMCDData() {
        WfHtmlLoginDataItf             logon_data;
        WfHtmlLoginDataSpecList known_url_data = OneItemList("http://secure-login.attwifi.com/cgi-bin/login", THtmlTextType.HTT_LITERAL);

        /** form body posted to the login url */
        WfHtmlLoginDataSpecList ou_data_1 = WfHtmlLoginDataSpecList.Create();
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

        AddLoginDataForPages("McDonalds Free Wifi", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * No request object: only the fixed absolute submit URL is set, with the flag after it false.
     */
    private void AddWholeFoodsMktData() {
        WfHtmlLoginDataSpecList known_url_data = OneItemList("http://login.deepcoolclear.com/v2/post/all-if.php",THtmlTextType.HTT_LITERAL);

        WfHtmlLoginDataItf             logon_data;

        logon_data = WfHtmlLoginData.CreateItf( "", "", "", "", "",
                nullSubmitBodyData, known_url_data, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("WholeFoodsMarket", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void addPandaExpressData() {
        WfHtmlLoginDataItf             logon_data;
        /** url of the current page's host */
        WfHtmlLoginDataSpecList known_url_data = WfHtmlLoginDataSpecList.Create();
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
     * Only the second text slot is set, to Login. AddJacksGuestData builds the identical recipe
     * under another key.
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

    /**
     * Identical to AddJacksData apart from the key; each method builds its own object, so a change
     * to one recipe must be made in both.
     */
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
     * Every slot is empty or null, so the entry carries nothing but its key, accept_terms_button.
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

    /**
     * Same all-empty recipe as AddMethodAcceptTermsButton, registered under a different key.
     */
    private void AddMethodAcceptTermsButtonAndCheckbox() {
        WfHtmlLoginDataItf logon_data;

        logon_data = WfHtmlLoginData.CreateItf("",  "",""
                ,"","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData, false,
                nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("accept_terms_button_and_checkbox", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddMethodMojoNetworks1Data() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL   );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/plugin/clickthrough/auth", THtmlTextType.HTT_LITERAL  );

        url_request = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                /* plain_url */ known_url_data, nullSubmitBodyData, nullCookiesData, 0);

        logon_data = WfHtmlLoginData.CreateItf("Splash page", "", "", "","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData,
                false, url_request, nullAjaxData, defCredsUse);

        AddLoginDataForPages("accept_terms_mojo_networks_1", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Differs from AddMethodMojoNetworks1Data only in the path /plugin/webForm/auth and in the
     * key.
     */
    private void AddMethodMojoNetworks2Data() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME  );
        known_url_data.AddItem( "://", THtmlTextType.HTT_LITERAL   );
        known_url_data.AddItem( "", THtmlTextType.HTT_HOST  );
        known_url_data.AddItem( "/plugin/webForm/auth", THtmlTextType.HTT_LITERAL  );

        url_request = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST,
                /* plain_url */ known_url_data, nullSubmitBodyData, nullCookiesData,
                 0 );

        logon_data = WfHtmlLoginData.CreateItf("Splash page", "", "", "","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData,
                false, url_request, nullAjaxData, defCredsUse);

        AddLoginDataForPages("accept_terms_mojo_networks_2", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Fixed absolute grant URL for the submit slot, plus a new copy of the four-request AJAX list
     * from NordstromAjaxData.
     */
    private void AddPolloLocoData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;
        /** ajax post data */
        ArrayList<WfHttpRequestData> ajax_posts;

        return_url_data = OneItemList( "https://n4.network-auth.com/splash/grant?continue_url=https://www.elpolloloco.com/?from=wifitos", THtmlTextType.HTT_LITERAL );
        String desc = "El Pollo Loco";
        ajax_posts = NordstromAjaxData();
        logon_data = WfHtmlLoginData.CreateItf(desc, "", "", "","",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, ajax_posts, defCredsUse);

        AddLoginDataForPages("El Pollo Loco Free Guest Wifi", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }


    /**
     * Matches a page whose title is Document Moved and takes the submit URL from the quoted text
     * after HREF=.
     */
    private void AddLibraryWiFiData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList return_url_data;

        return_url_data = OneItemList( "HREF=",   THtmlTextType.HTT_QUOTED_FOLLOWING_HREF );
        logon_data = WfHtmlLoginData.CreateItf("<title>Document Moved</title>",  "", "", "","",
                nullSubmitBodyData, return_url_data, false, nullItf, nullValuesData, nullCookiesData,
                false, nullHttpRequestData, nullAjaxData,  defCredsUse);

        AddLoginDataForPages("LibraryWiFi", logon_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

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
     * First of two pages: matched by its hotspot login text, it submits to a fixed absolute URL on
     * a fixed private address and port.
     */
    private void AddPepBoysGuestData() {
        WfHtmlLoginDataItf logon_data;
        /** data for the welcome page that follows the first one */
        WfHtmlLoginDataItf welcome_data;
        WfHtmlLoginDataSpecList return_url_data;
        WfHttpRequestData               url_request;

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

        url_request = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,
                /* plain_url = */  known_url_data,
                /* posting_body = */nullSubmitBodyData,
                nullCookiesData, 0);

        welcome_data = WfHtmlLoginData.CreateItf( "<title>HotSpot Welcome</title>", "", "", "","",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData,  nullCookiesData,false,
                url_request, nullAjaxData, defCredsUse);

        // Two pages in order, the login page first and the welcome page second.
        AddLoginDataForPages("PepBoysGuest", logon_data, welcome_data, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddCarlsGuestData() {
        WfHtmlLoginDataItf logon_data;
        WfHtmlLoginDataSpecList known_url_data;

        known_url_data = WfHtmlLoginDataSpecList.Create();
        WfHttpRequestData url_request;
        known_url_data.AddItem( "", THtmlTextType.HTT_SCHEME );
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

        AddLoginDataForPages("Carls Jr Guest WiFi", logon_data,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Identical to AddCarlsGuestData apart from the key; each method builds its own objects, so
     * edit both together.
     */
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
     * The submit URL is the parameter text following URL= in the page's URL text, used when the
     * redirect page title matches.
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
     * Submit URL assembled from host, scheme, separator, host and a /welcome.html path, used when
     * the page title matches.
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
     * Submit URL made from host, scheme, separator, host and a fixed grant path that carries a
     * continue_url. AddDunkinDonuts2Data and AddDunkinDonuts3Data repeat this recipe under other
     * keys.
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

  /**
   * Same host, scheme, host and path layout as the Dunkin recipes, with its own grant path,
   * matched by the agreement page title.
   */
  private void AddTacoBellData()
  {
    WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST);
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);
    url.AddItem("/Taco-Bell-WiFi/hi/GkQv3anc/grant?continue_url=https://store.tblandingpage.com/", THtmlTextType.HTT_LITERAL);
    WfHtmlLoginDataItf TacoBell = WfHtmlLoginData.CreateItf("<title>Guest Portal Agreement</title>", "", "", "", "", nullSubmitBodyData, url, false,
     nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Taco Bell", TacoBell, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  /**
   * Same recipe as AddDunkinDonuts1Data under a different key. The three Dunkin methods each build
   * their own objects, so a change has to be made in all three.
   */
  private void AddDunkinDonuts2Data()
  {
    WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST);
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);
    url.AddItem("/Dunkin-Donuts-Gu/hi/v_Cdjdh/grant?continue_url=https://www.dunkindonuts.com", THtmlTextType.HTT_LITERAL);
    WfHtmlLoginDataItf DunkinDonuts = WfHtmlLoginData.CreateItf("<title> Dunkin' Donuts Guest</title>", "", "", "", "", nullSubmitBodyData, url, false,
     nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Dunkin' Donuts Guest", DunkinDonuts, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  /**
   * Third copy of the Dunkin recipe, registered under the key Dunkin Donuts.
   */
  private void AddDunkinDonuts3Data()
  {
    
    WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST);
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);
    url.AddItem("/Dunkin-Donuts-Gu/hi/v_Cdjdh/grant?continue_url=https://www.dunkindonuts.com", THtmlTextType.HTT_LITERAL);
   
    WfHtmlLoginDataItf DunkinDonuts = WfHtmlLoginData.CreateItf("<title> Dunkin' Donuts Guest</title>", "", "", "", "", nullSubmitBodyData, url, false,
     nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Dunkin Donuts", DunkinDonuts, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }


  //------------------------------------------------------------------------------------------------------Whopper Wifi
  private void AddWhopperData()
  {
    // Named values: 4Tredir and magic are copied from the page's hidden fields, the text between
    // the quotes after each name=... value= key, and answer is the literal 1.
    Map<String, WfHtmlLoginDataSpecList>    vals = BaseUtilExt.createMap();

    vals.put("4Tredir", OneItemList ("name=\"4Tredir\" value=",    THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
    vals.put("magic",   OneItemList ("name=\"magic\" value=",      THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
    vals.put("answer",   OneItemList ("1",     THtmlTextType.HTT_LITERAL));

    // Pages containing Firewall Disclaimer get these three values; no URL or request is attached.
    WfHtmlLoginDataItf ItfPg = WfHtmlLoginData.CreateItf("Firewall Disclaimer", "", "", "", "", 
            nullSubmitBodyData, nullUrlData, false, nullItf, vals, nullCookiesData, false,  
            nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("WhopperWifi", ItfPg, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddWhopper2Data()
  {
    // A fixed absolute grant URL, used when the page contains the opening of the terms-of-use
    // text.
    WfHtmlLoginDataSpecList url = OneItemList("https://n288.network-auth.com/Whopper-Wi-Fi/hi/jQtPbdi/grant?continue_url=http%3A%2F%2Fwww.bk.com%2Fwifi-login", THtmlTextType.HTT_LITERAL);   
    WfHtmlLoginDataItf ItfPg = WfHtmlLoginData.CreateItf("These Terms of Use govern your use of the Burger King Corporation", "", "", "", "", 
            nullSubmitBodyData, url, false, nullItf, nullValuesData, nullCookiesData, false,  
            nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Whopper WiFi", ItfPg, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddFrysCafeData()
  {
    // A single value, ok=ok, paired with the second text slot also set to ok.
    final Map<String, WfHtmlLoginDataSpecList>    vals = BaseUtilExt.createMap();
    vals.put("ok",  OneItemList("ok", THtmlTextType.HTT_LITERAL));  
    WfHtmlLoginDataItf FrysCafe = WfHtmlLoginData.CreateItf("<title>Terms of Use</title>", "ok", "", "", "", 
               nullSubmitBodyData, nullUrlData, false, nullItf, vals, 
               nullCookiesData, false,  nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("FrysCafe", FrysCafe, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddSteakShakeGuestData()
  {
    // The submit URL is the current host followed by /plugin/clickthrough/auth, with no scheme
    // item in front.
    WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST);  
    url.AddItem("/plugin/clickthrough/auth", THtmlTextType.HTT_LITERAL);

    WfHtmlLoginDataItf steakshake = WfHtmlLoginData.CreateItf("<title>FREE WiFi from Steak 'n Shake</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("SteakShake - Guest WiFi", steakshake, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
   }

  private void AddHanfordLibraryData()
  {   
    // Fixed absolute grant URL with a continue_url, used when the page title matches.
    final WfHtmlLoginDataSpecList url = OneItemList("https://n63.network-auth.com/Hanford-Library/hi/OIQKdb_/grant?continue_url=http://www.kingscountylibrary.org", THtmlTextType.HTT_LITERAL);  
    WfHtmlLoginDataItf HanfordLibrary = WfHtmlLoginData.CreateItf("<title> Hanford Library</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Hanford Library", HanfordLibrary, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddSDLibraryWiFiData()
  {   
    // Same pattern as AddHanfordLibraryData: a fixed grant URL matched by title.
    final WfHtmlLoginDataSpecList url = OneItemList("https://n91.network-auth.com/SD-Library-WiFi/hi/cROz3aBb/grant?continue_url=http://google.com/", THtmlTextType.HTT_LITERAL);  
    WfHtmlLoginDataItf SDLibraryWiFi = WfHtmlLoginData.CreateItf("<title> SD Library WiFi</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("SD Library WiFi", SDLibraryWiFi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddStaterBrosGuestData()
  {   
    // Fixed grant URL with tracking parameters. The local is named SDLibraryWiFi, but it holds
    // this entry's own page.
    final WfHtmlLoginDataSpecList url = OneItemList("https://n42.network-auth.com/STATER-BROS-GUES/hi/zMsg6dl/grant?continue_url=http://www.staterbros.com/?utm_source=Stores&utm_medium=SBWIFI&utm_campaign=StaterBrosWifi", THtmlTextType.HTT_LITERAL);  
    WfHtmlLoginDataItf SDLibraryWiFi = WfHtmlLoginData.CreateItf("<title> STATER BROS GUEST WI-FI</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("STATER BROS GUEST WI-FI", SDLibraryWiFi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddKmartGuestData()
  {
    // Sends submit=Agree, with the second text slot naming the submit field.
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();
    vals.put("submit", OneItemList("Agree", THtmlTextType.HTT_LITERAL));

    final WfHtmlLoginDataItf kmart = WfHtmlLoginData.CreateItf("Welcome to Kmart FREE Wi-Fi", "submit", "", "", "", 
               nullSubmitBodyData, nullUrlData, false, nullItf, vals, nullCookiesData, false, 
               nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Kmart Guest", kmart, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddFreeMetroWifiData()
  {
    // The submit URL is the current host followed by a fixed path and query, with no scheme item.
    final WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST); 
    url.AddItem("/index.jsp?accepted=yes&amp;url=http://realtime01.metro.net/buswifi/onboard/", THtmlTextType.HTT_LITERAL); 
    final WfHtmlLoginDataItf freeMetroWifi = WfHtmlLoginData.CreateItf("<title>Welcome to Metro</title>", "", "", "", "", 
              nullSubmitBodyData, url, false, nullItf, nullValuesData, nullCookiesData, false, 
               nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Free Metro WiFi", freeMetroWifi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddLAGuestData()
  {
    // Sends Submit=Accept and buttonClicked=4, with the second text slot naming Submit.
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();

    vals.put("Submit",        OneItemList("Accept", THtmlTextType.HTT_LITERAL));
    vals.put("buttonClicked", OneItemList("4",      THtmlTextType.HTT_LITERAL));
    WfHtmlLoginDataItf lacguest = WfHtmlLoginData.CreateItf("<title>County of Los Angeles Guest Network</title>", "Submit", "", "", "", 
             nullSubmitBodyData, nullUrlData, false, nullItf, vals, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("lacguest", lacguest, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddMVNwifiData()
  {
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();
    vals.put("proceed", OneItemList("I agree", THtmlTextType.HTT_LITERAL));

  final WfHtmlLoginDataItf mvnwifi = WfHtmlLoginData.CreateItf("<title>MVN Free Public Wi-Fi</title>", "proceed", "", "", "", 
             nullSubmitBodyData, nullUrlData, false, nullItf, vals, nullCookiesData, false, 
             nullHttpRequestData, nullAjaxData, defCredsUse);
  AddLoginDataForPages("mvn-wifi", mvnwifi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddOfficeDepotData()
  {
    // The POST URL is the quoted text after document.forms[0].action = in the page, so the form's
    // own action target is used.
    final WfHtmlLoginDataSpecList url = WfHtmlLoginDataSpecList.Create();
    url.AddItem("document.forms[0].action = ", THtmlTextType.HTT_QUOTED_FOLLOWING_HREF);
    // Read in order, the body is buttonClicked=4&redirect_url=...&err_flag=0&username=&password=,
    // with both credential fields left empty.
    final WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();
    postBody.AddItem("buttonClicked=4",             THtmlTextType.HTT_LITERAL);
    postBody.AddItem("&redirect_url=csun.edu%2F",   THtmlTextType.HTT_LITERAL);
    postBody.AddItem("&err_flag=0",                 THtmlTextType.HTT_LITERAL);
    postBody.AddItem("&username=",                  THtmlTextType.HTT_LITERAL);
    postBody.AddItem("&password=",                  THtmlTextType.HTT_LITERAL);

    final WfHttpRequestData pageHttpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, 
      url, postBody, nullCookiesData, 0);

    final WfHtmlLoginDataItf officedepot = WfHtmlLoginData.CreateItf("<title>Web Authentication</title>", "", "", "", "", 
               nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, 
               nullCookiesData, false, pageHttpRequestData, 
               nullAjaxData, defCredsUse);
    AddLoginDataForPages("officedepot", officedepot, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void addIkeaData()
  {
    WfHtmlLoginDataSpecList url = WfHtmlLoginDataSpecList.Create();
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);

    // Read in order, the body is 4Tredir=A&magic=B&answer=1, where A and B are the texts between
    // the quotes after each key in the page.
    WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();
    postBody.AddItem("4Tredir=",THtmlTextType.HTT_LITERAL);
    postBody.AddItem("\"4Tredir\" value= ",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("&magic=", THtmlTextType.HTT_LITERAL);
    postBody.AddItem("magic\" value=",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("&answer=1", THtmlTextType.HTT_LITERAL);

    WfHttpRequestData pageHttpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, 
                                                                     url, postBody, nullCookiesData, 0);

    // Matched by Firewall Disclaimer, like AddWhopperData and addIHOPWifiData, but this entry
    // POSTs its own body instead of passing named values.
    WfHtmlLoginDataItf ikeaPage = WfHtmlLoginData.CreateItf("Firewall Disclaimer", "", "", "", "", 
                                                            nullSubmitBodyData, nullUrlData, true, 
                                                            nullItf, nullValuesData,
                                                             nullCookiesData, false, 
                                                            pageHttpRequestData,nullAjaxData, 
                                                            defCredsUse);

    AddLoginDataForPages("ikea", ikeaPage, nullLoginData, nullLoginData, nullLoginData, nullLoginData,
                         nullLoginData);
  }

  // ------------------------------------------------------------------------------------Ruckus data parser
  private void addAromaData()
  {
    WfHtmlLoginDataSpecList url = WfHtmlLoginDataSpecList.Create();
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);
    url.AddItem("/api/ruckus/login", THtmlTextType.HTT_LITERAL);

    WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();  

    // Opens a JSON object with fixed vendor, version and request fields. The items after it add
    // UE-IP and UE-MAC and then close the object with fixed proxy and user fields.
    postBody.AddItem("{\"Vendor\":\"ruckus\",\"RequestPassword\":\"REQUEST_PASSWORD_PLACEHOLDER\",\"APIVersion\":\"1.0\",\"RequestCategory\":\"UserOnlineControl\",\"RequestType\":\"Login\",", THtmlTextType.HTT_LITERAL); 
    postBody.AddItem("\"UE-IP\":\"",THtmlTextType.HTT_LITERAL);
    // The IP is the text between the quotes after var myIp = in the page script, so script text
    // var myIp = "v" yields "UE-IP":"v",.
    postBody.AddItem("var myIp = ",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("\",", THtmlTextType.HTT_LITERAL);
    postBody.AddItem("\"UE-MAC\":\"",THtmlTextType.HTT_LITERAL);
    postBody.AddItem("var myMac = ",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("\",", THtmlTextType.HTT_LITERAL);
    postBody.AddItem("\"UE-Proxy\":\"0\",\"UE-Username\":\"portaluser\",\"UE-Password\":\"USER_PASSWORD_PLACEHOLDER\"}",THtmlTextType.HTT_LITERAL);

     WfHttpRequestData pageHttpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, 
                                                                     url, postBody, nullCookiesData, 0);
    

    // Matched by the text Ruckus, with the flag after the URL set true; addBankOfAmericaData uses
    // the same identifying text.
    WfHtmlLoginDataItf aromaPage = WfHtmlLoginData.CreateItf("Ruckus", "", "", "", "", 
                                                              nullSubmitBodyData,nullUrlData, true, nullItf, nullValuesData, 
                                                              nullCookiesData, false, pageHttpRequestData, 
                                                              nullAjaxData, defCredsUse);

    AddLoginDataForPages("aroma", aromaPage, nullLoginData, nullLoginData, nullLoginData, nullLoginData,
                         nullLoginData);
  }

  //----------------------------------------------------------------------------------------------------- Orange
  private WfHtmlLoginDataItf OrangeDataPage1()
  {
    // The URL is the quoted text after window.location.href= followed by a parameter item resolved
    // from URL text.
    final WfHtmlLoginDataSpecList url = OneItemList("window.location.href=", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT);
    url.AddItem("", THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT);

    // The identifying text includes the opening quote and http, so only a script redirect to an
    // http or https URL matches. This page also sets the needs-fresh-sync slot true and keeps
    // credentials in use.
    return WfHtmlLoginData.CreateItf("window.location.href=\"http", "", "", "", "", 
           nullSubmitBodyData,  url, false,  nullItf, nullValuesData, nullCookiesData, 
           true, nullHttpRequestData, nullAjaxData, THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE);
  }
 
  private WfHtmlLoginDataItf OrangeDataPage2()
  {
    // The operatorsList form value is the literal 0.
    final WfHtmlLoginDataSpecList intValue = OneItemList("0", THtmlTextType.HTT_LITERAL);
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();
    vals.put("operatorsList",intValue);

    // the page is created with the operatorsList value built above
    return WfHtmlLoginData.CreateItf("name=\"operatorsList\"", "", "", "", "", 
           nullSubmitBodyData, nullUrlData, false, nullItf, 
           vals, nullCookiesData, true, nullHttpRequestData, nullAjaxData, defCredsUse);
  }

  private void AddOrangeData()
  {
    // Two pages in order: the script-redirect page first, then the operator-list form.
    final WfHtmlLoginDataItf  page1  = OrangeDataPage1();
    final WfHtmlLoginDataItf  page2  = OrangeDataPage2();
    AddLoginDataForPages("orange", page1, page2, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

    private void AddChangiData()
	{
		// buttonClicked is the literal 4, and action is the parameter text following switch_url=
		// in the URL text.
		final WfHtmlLoginDataSpecList labelsIterator = OneItemList("4", THtmlTextType.HTT_LITERAL);
		final WfHtmlLoginDataSpecList actionIterator = OneItemList("switch_url=",
				THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT);
		// This local shadows the null constant of the same name, so here the named-data slot
		// receives a real map holding two entries.
		final Map<String, WfHtmlLoginDataSpecList> nullValuesData = BaseUtilExt.createMap();
        nullValuesData.put("buttonClicked", labelsIterator);
        nullValuesData.put("action", actionIterator);

		// Cookie text: the literal redirect=, then the parameter value after redirect= in the URL
		// text, then ;secure. A URL carrying redirect=abc gives redirect=abc;secure.
		final WfHtmlLoginDataSpecList redirectIterator = OneItemList("redirect=", THtmlTextType.HTT_LITERAL);
		redirectIterator.AddItem("redirect=", THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT);
		redirectIterator.AddItem(";secure", THtmlTextType.HTT_LITERAL);
		final ArrayList<WfHtmlLoginDataSpecList> cookieIterator = OneCookieArray(redirectIterator);

		// The cookie list goes in the earlier-pages cookies slot, and the page is matched by the
		// start of its terms acknowledgement text.
		final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("I have read and understood the", "", "", "", "", nullSubmitBodyData, nullUrlData,
				false, nullItf, nullValuesData, cookieIterator, false, nullHttpRequestData, nullAjaxData, defCredsUse);
		AddLoginDataForPages("#WiFi@Changi", okSpec, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

    private void AddVodafoneData()
    {
		// Four literal form values for name, email and phone fields. They are fixed, so every
		// login sends the same details.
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

    /**
     * One spec registered as the only page, matched by any page containing //-->. It follows the
     * quoted URL after window.location.href=, sets both flags true and keeps credentials in use.
     */
    private WfHtmlLoginDataItf DigiWifiDataPage1And2()
    {
        final WfHtmlLoginDataSpecList urlSpec = OneItemList("window.location.href=", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT);
        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("//-->", "", "", "", "", nullSubmitBodyData, urlSpec,
                true, nullItf, nullValuesData, nullCookiesData, true, nullHttpRequestData, nullAjaxData, THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE);
        return okSpec;
    }

    private void AddDigiWifiData()
    {
        // Only one page is stored for this key, though the builder is named for two.
        final WfHtmlLoginDataItf page1And2 = DigiWifiDataPage1And2();
        AddLoginDataForPages("DIGI WIFI Web Login", page1And2,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddWirelessSgData()
    {
		//page 0
		final Map<String, WfHtmlLoginDataSpecList> nv = BaseUtilExt.createMap();
		// action is the literal controller.jsp, and networks is filled from the
		// HTT_USERNAME_DOMAIN type.
		final WfHtmlLoginDataSpecList actionIterator = OneItemList("controller.jsp", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList networksIterator = OneItemList("", THtmlTextType.HTT_USERNAME_DOMAIN);
        nv.put("action", actionIterator);
        nv.put("networks", networksIterator);

		// First page, matched by a stylesheet path in the page HTML.
		final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("/m1/css/tmnetstyle.css", "", "", "", "", nullSubmitBodyData, nullUrlData,
				false, nullItf, nv, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        // page change
		nv.put("rememberme", OneItemList("", THtmlTextType.HTT_CHECKBOX_IGNORE));
		final WfHtmlLoginDataItf okSpec1 = WfHtmlLoginData.CreateItf("existing subscriber?", "", "", "", "", nullSubmitBodyData, nullUrlData,
                false, nullItf, nv, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        // Two pages in order: the stylesheet-matched page, then the existing-subscriber page.
        AddLoginDataForPages("Wireless@SG", okSpec, okSpec1,
                nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Read in order, with user u and password p the body is twc_username=u&password=p&terms=on.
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
     * Cookie specs sent with the TWC requests. fidNewOrSame sets how s_fid is filled: the submit
     * step passes HTT_TWC_FID_NEW and the success step HTT_TWC_FID_SAME. s_lastvisit and the s_nr
     * number are filled from their own types.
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
        // The s_nr cookie is s_nr= plus the HTT_TWC_NEW_REPEAT value plus the literal -Repeat.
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

    /**
     * Submit page: POST of the credential body to the validate URL with new-fid cookies, matched
     * by the TWC ID prompt.
     */
    private WfHtmlLoginDataItf TwcWifiSubmitLoginData()
    {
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

        // Matched by the literal JSON text {"navigate": "success"} in the reply rather than by
        // HTML.
        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("{\"navigate\": \"success\"}", "", "", "", "",
                nullSubmitBodyData, nullUrlData, true, nullItf, nullValuesData, nullCookiesData, false,
                reqData, nullAjaxData, defCredsUse);
        return okSpec;
    }

    /**
     * Last TWC page, matched by the connected message.
     */
    private WfHtmlLoginDataItf TwcWifiLoginTerminationData()
    {
        return LoginTerminationData("You Are Connected!");
    }

    /**
     * Shared final-page builder for the TWC and CableWiFi entries: a GET with null URL, body and
     * cookies. Only the identifying text differs between callers.
     */
    private WfHtmlLoginDataItf LoginTerminationData(final String htmlPageIdentifyingText)
    {
        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, nullUrlData, nullSubmitBodyData, nullCookiesData, 0);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf(htmlPageIdentifyingText, "", "", "", "",
                nullSubmitBodyData, nullUrlData, true, nullItf, nullValuesData, nullCookiesData, false,
                reqData, nullAjaxData, defCredsUse);
        return okSpec;
    }

    /**
     * The three builders run in this order, and the pages are stored as submit, success and then
     * termination.
     */
    private void AddTwcWifiData()
    {
        final WfHtmlLoginDataItf submitLoginData = TwcWifiSubmitLoginData();

        final WfHtmlLoginDataItf loginSuccessData = TwcWifiLoginSuccessData();

        final WfHtmlLoginDataItf loginTerminationData = TwcWifiLoginTerminationData();

        AddLoginDataForPages("TWCWiFi", submitLoginData, loginSuccessData,
                loginTerminationData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddSafeWayData()
    {
        // The submit URL is the text between the quotes after <a class="button" href=, the first
        // button link in the page.
        final WfHtmlLoginDataSpecList atag = OneItemList("<a class=\"button\" href=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);

        final ArrayList<WfHttpRequestData> ajaxData = NordstromAjaxData();

        // Matched by a host name appearing in the page text, with a new copy of the four-request
        // AJAX list attached. networkAuthComCaptive builds the same recipe for other keys.
        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("network-auth.com", "", "", "", "", nullSubmitBodyData, atag,
                false, nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, ajaxData, defCredsUse);

        AddLoginDataForPages("SAFEWAY_FREE_WIFI", okSpec, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    // JSON object mapping each lower-cased realm to its provider URL path
    private String JsonProviderUrlPathByRealm()
    {
        // Starts from the library's null-string value, which is returned unchanged if building the
        // JSON throws.
        String       out = WfStringUtils.NullString();
        try {
            final WfJsonObjectItf js = WfNetGlobals.AllocateJsonObject("{}");
            // Keys are lower-cased before they are stored, so TWCWiFi becomes twcwifi and every
            // key in the object is lower case.
            js.PutString("coxwifi".toLowerCase(), "/cablewifi/mso/cox");
            js.PutString("TWCWiFi".toLowerCase(), "/cablewifi/mso/twc");
            js.PutString("Bright House Networks".toLowerCase(), "/cablewifi/mso/bhn");
            js.PutString("optimumwifi".toLowerCase(), "/cablewifi/mso/cvc");
            js.PutString("xfinitywifi".toLowerCase(), "/cablewifi/mso/ccc");
            out = js.toString();
        } catch (Exception e) {
            // The failure is only printed; the method still returns, giving the starting value in
            // out.
            e.printStackTrace();
        }
        return out;
    }

    private WfHtmlLoginDataSpecList CableWifiProviderUrl()
    {
        final WfHtmlLoginDataSpecList out = WfHtmlLoginDataSpecList.Create();
        final String urlPath = JsonProviderUrlPathByRealm();
        // If the JSON text comes back null, no list is returned, and
        // CableWifiProviderSelectionData then hands that null URL to its GET request.
        if(urlPath == null) return null;
        out.AddItem("", THtmlTextType.HTT_SCHEME);
        out.AddItem("://", THtmlTextType.HTT_LITERAL);
        out.AddItem("", THtmlTextType.HTT_HOST);
        // The item text is the whole JSON object, not a single path; the HTT_JSON_STRING_BY_REALM
        // type picks the path when the URL is resolved.
        out.AddItem(urlPath, THtmlTextType.HTT_JSON_STRING_BY_REALM);
        return out;
    }

    /**
     * Cookie specs for the CableWiFi TWC steps. Unlike TwcWifiCookies, the third cookie comes from
     * prevPage, s_lastvisit_s is First%20Visit and the s_nr value ends in -New.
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
        out.add(OneItemList("s_lastvisit_s=First%20Visit", THtmlTextType.HTT_LITERAL));

        out.add(OneItemList("s_mtd=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        final WfHtmlLoginDataSpecList s_nrSpec = OneItemList("s_nr=", THtmlTextType.HTT_LITERAL);
        s_nrSpec.AddItem("", THtmlTextType.HTT_TWC_NEW_REPEAT);
        s_nrSpec.AddItem("-New", THtmlTextType.HTT_LITERAL);
        // s_nr is the literal s_nr=, the HTT_TWC_NEW_REPEAT value and then -New.
        out.add(s_nrSpec);
        out.add(OneItemList("s_sq=%5B%5BB%5D%5D", THtmlTextType.HTT_LITERAL));

        return out;
    }

    private ArrayList<WfHtmlLoginDataSpecList> CableWifiTwcProviderSelectionCookies()
    {
        // Provider-selection cookies use a new fid and the MSO selection page label.
        return CableWifiTwcCookies(THtmlTextType.HTT_TWC_FID_NEW, "gpv_ev59=CableWiFi%20%3E%20MSO%20Selection%20Page");
    }

    private WfHtmlLoginDataItf CableWifiProviderSelectionData()
    {
        // The URL may be null if the realm JSON could not be built; see CableWifiProviderUrl.
        final WfHtmlLoginDataSpecList url = CableWifiProviderUrl();
        final ArrayList<WfHtmlLoginDataSpecList> cookies = CableWifiTwcProviderSelectionCookies();
        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, url, nullSubmitBodyData, cookies, 0);

        // A GET to the realm-chosen provider path, sent from the page that asks the user to select
        // a provider.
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

        // This one cookie list object is passed to both requests below, so appending to it would
        // change both.
        final ArrayList<WfHtmlLoginDataSpecList> cookies = OneCookieArray(OneItemList("_ga=GA1.2.2073674752.1535392314", THtmlTextType.HTT_LITERAL));
        cookies.add(OneItemList("__utmz_FT=utmcsr=google|utmcmd=organic|utmccn=|utmctr=|utmcct=", THtmlTextType.HTT_LITERAL));

        final WfHttpRequestData reqData = WfHttpRequestData.Create(THttpRequestMethod.HRM_GET, urlSpec, nullSubmitBodyData, cookies, 0);

        final WfHtmlLoginDataItf okSpec = WfHtmlLoginData.CreateItf("", "", "", "", "", nullSubmitBodyData, nullUrlData,
                false, nullItf, nullValuesData, nullCookiesData, false, reqData, nullAjaxData, defCredsUse);

        // Second page: a POST to a fixed absolute login URL.
        final WfHtmlLoginDataSpecList postUrl = WfHtmlLoginDataSpecList.Create();
        postUrl.AddItem("https://aruba.odyssys.net/cgi-bin/login", THtmlTextType.HTT_LITERAL);

        final WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();
        postBody.AddItem("cmd=authenticate", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&user=USERNAME_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&password=PASSWORD_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        postBody.AddItem("&url=https://wifi.starbucks.com/", THtmlTextType.HTT_LITERAL);
        // The &ip= item is followed by the Wi-Fi IP, resolved when the request is made, and then
        // by the MAC fixed at build time.
        postBody.AddItem("&ip=", THtmlTextType.HTT_LITERAL);
        // The MAC is read once, when this method runs, and stored as a literal; the IP is read
        // when the request is made.
        postBody.AddItem("", THtmlTextType.HTT_WIFI_IP);
        postBody.AddItem("&mac=", THtmlTextType.HTT_LITERAL);
        postBody.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);

        final WfHtmlLoginDataItf page2OkSpec = WfHtmlLoginData.CreateItf("", "", "", "", "", nullSubmitBodyData,
                nullUrlData, false, nullItf, nullValuesData, nullCookiesData, false, WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, postUrl, postBody, cookies, 0),
                nullAjaxData, defCredsUse);

        // Two pages in order: the cookie-bearing GET first, then the POST.
        AddLoginDataForPages("Google Starbucks", okSpec, page2OkSpec, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddCareNowData() {
        // Read in order, the body has empty redirect, username, password and email fields and ends
        // with the MAC read once when this method runs.
        WfHtmlLoginDataSpecList submitBodyData = WfHtmlLoginDataSpecList.Create();
        submitBodyData.AddItem("buttonClicked=0", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&redirect_url=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&err_flag=0", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&username=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&password=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&email=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem("&client_mac=", THtmlTextType.HTT_LITERAL);
        submitBodyData.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);

        // Here the submit body sits in the page's submit-body slot, not in a request, and the
        // second text slot names the Submit field.
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("<title>Welcome to the CareNow Guest Network :: Stay Connected</title>",
                                                            "Submit", "", "", "",
                                                            submitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);

        AddLoginDataForPages("Carenow_Guest_Access", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddResortCosmopolitanData() {
        // GET to a fixed login URL whose query adds the Wi-Fi IP at request time and then fixed
        // MAC, ESSID, access-point and redirect parameters.
        WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create();
        urlData.AddItem("https://secureaccess.costarslive.com/guest/Casino_WebLogin.php?cmd=login", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&ip=", THtmlTextType.HTT_LITERAL);
        // The MAC is read once, when this method runs; the IP is read when the request is made.
        urlData.AddItem("", THtmlTextType.HTT_WIFI_IP);
        urlData.AddItem("&mac=", THtmlTextType.HTT_LITERAL);
        urlData.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&essid=ResortCosmopolitan", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apname=P1-P1K-CasinoFloorArea600-03", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apgroup=Podium1_41_45", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%252Fredirect", THtmlTextType.HTT_LITERAL);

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

        AddLoginDataForPages("ResortCosmopolitan", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddBoydGuestData() {
        // Same shape as AddResortCosmopolitanData with its own host, ESSID and access-point names.
        // The MAC is read when this method runs; the IP is read when the request is made.
        WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create();
        urlData.AddItem("https://cpportal.boyd.net/guest/casino_guest_bconnected.php?cmd=login", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&ip=", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("", THtmlTextType.HTT_WIFI_IP);
        urlData.AddItem("&mac=", THtmlTextType.HTT_LITERAL);
        urlData.AddItem(Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&essid=BOYD_GUEST_WIFI", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apname=orleans-casino-4", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&apgroup=orleans-casino", THtmlTextType.HTT_LITERAL);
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

        AddLoginDataForPages("BOYD_GUEST_WIFI", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private WfHtmlLoginDataSpecList CableWifiTwcUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("", THtmlTextType.HTT_SCHEME);
        ret.AddItem("://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/mso/twc", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    private WfHtmlLoginDataSpecList CableWifiTwcAjaxUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("", THtmlTextType.HTT_SCHEME);
        ret.AddItem("://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/autologin/twc", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    /**
     * A GET with no body or cookies, passing 0 in the last slot.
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
     * Automatic TWC page: a GET to the TWC provider path, plus a one-item AJAX list that requests
     * the autologin path.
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
     * Read in order, with user u and password p the body is mso=twc&uname=u&password=p&terms=true.
     */
    private WfHtmlLoginDataSpecList CableWifiTwcSubmitBody() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("mso=twc&uname=", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_USERAME);
        ret.AddItem("&password=", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_PASSWORD);
        ret.AddItem("&terms=true", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    private WfHtmlLoginDataSpecList CableWifiTwcSubmitUrl() {
        WfHtmlLoginDataSpecList ret = WfHtmlLoginDataSpecList.Create();
        ret.AddItem("", THtmlTextType.HTT_SCHEME);
        ret.AddItem("://", THtmlTextType.HTT_LITERAL);
        ret.AddItem("", THtmlTextType.HTT_HOST);
        ret.AddItem("/cablewifi/login/validate", THtmlTextType.HTT_LITERAL);
        return ret;
    }

    /**
     * The credential POST: validate URL, credential body and the log-in page cookies.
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
     * Same-fid cookies labelled with the TWC log-in page.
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

    /**
     * Same-fid cookies labelled with the MSO selection page; CableWifiTwcProviderSelectionCookies
     * uses the same label with a new fid.
     */
    private ArrayList<WfHtmlLoginDataSpecList> CableWifiTwcLoginCookies() {
        return CableWifiTwcCookies(THtmlTextType.HTT_TWC_FID_SAME, "gpv_ev59=CableWiFi%20%3E%20MSO%20Selection%20Page");
    }

    /**
     * The credential POST travels in the AJAX list, while the page's own request is the GET to the
     * success URL with selection-page cookies and 3 in the last slot.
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
     * Matched by the opening tag of a hidden post form with id pf. It supplies w=1366 and h=768 as
     * literal named values.
     */
    private WfHtmlLoginDataItf CableWifiTwcHiddenFromData() {
        Map<String,WfHtmlLoginDataSpecList> namedData = BaseUtilExt.createMap();
        namedData.put("w", OneItemList("1366",THtmlTextType.HTT_LITERAL));
        namedData.put("h", OneItemList("768",THtmlTextType.HTT_LITERAL));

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

    /**
     * Last CableWiFi page, matched by the signed-in message.
     */
    private WfHtmlLoginDataItf CableWifiTwcLoginTerminationData() {
        return LoginTerminationData("You have successfully signed in");
    }

    /**
     * Builds the five pages and stores them in the order hidden form, provider selection,
     * automatic TWC, TWC login and termination, filling five of the six slots.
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
     * Shared network-auth recipe registered under store_free_wifi.
     */
    private void addVonsWifiData() {
        networkAuthComCaptive("store_free_wifi");
    }

    /**
     * Shared network-auth recipe registered under DG-customer.
     */
    private void addDollarGeneralWifiData() {
        networkAuthComCaptive("DG-customer");
    }

    private void addIHOPWifiData() {
        // Same three named values as AddWhopperData: two hidden-field copies and answer=1.
        Map<String,WfHtmlLoginDataSpecList> namedData = BaseUtilExt.createMap();
        namedData.put("4Tredir", OneItemList("name=\"4Tredir\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        namedData.put("magic", OneItemList("name=\"magic\" value=",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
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

    private void addBKLAWifiData() {
        // urlData becomes the GET URL and surUrlData its body slot.
        WfHtmlLoginDataSpecList urlData = WfHtmlLoginDataSpecList.Create();
        WfHtmlLoginDataSpecList surUrlData = WfHtmlLoginDataSpecList.Create();

        urlData.AddItem("", THtmlTextType.HTT_SCHEME);
        urlData.AddItem("://", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("", THtmlTextType.HTT_HOST);
        // The IP, in the URL and in the client_ip item, is read when the request is made.
        urlData.AddItem("", THtmlTextType.HTT_WIFI_IP); // ipHost
        // surUrlData sits in the body slot of a GET. Its items read ?mac==, real_ip, client_ip
        // with the Wi-Fi IP, a value copied from between the quotes after magic" value=, and then
        // fixed parameters.
        surUrlData.AddItem("?mac==", THtmlTextType.HTT_LITERAL); // query
        surUrlData.AddItem("&real_ip=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&client_ip=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("", THtmlTextType.HTT_WIFI_IP);
        surUrlData.AddItem("magic\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);

        // The MAC is read once, when this method runs, and concatenated into the literal.
        surUrlData.AddItem("&client_mac="+ Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&vap=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&auth_version=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&acl_ver=", THtmlTextType.HTT_LITERAL);
        surUrlData.AddItem("&continue_url=http://www.msftconnecttest.com/redirect", THtmlTextType.HTT_LITERAL);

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

        WfHtmlLoginDataSpecList grantData       = WfHtmlLoginDataSpecList.Create();
        grantData.AddItem("", THtmlTextType.HTT_SCHEME);
        grantData.AddItem("://", THtmlTextType.HTT_LITERAL);
        grantData.AddItem("", THtmlTextType.HTT_HOST);
        grantData.AddItem("/splash/grant_user_access", THtmlTextType.HTT_LITERAL); // uriPath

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

        // Three pages in order: the first GET, the credential POST and the grant GET.
        AddLoginDataForPages(".bkla free wifi", data, loginData, terminationData, nullLoginData, nullLoginData, nullLoginData);
    }


    private void addCartersGuestData() {
        // The submit URL is only the host item, used when the page contains the exact
        // accept-and-connect link markup.
        WfHtmlLoginDataSpecList urlData = OneItemList("", THtmlTextType.HTT_HOST);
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


    private void addHyattWifiData() {
        // Form body with fixed name, email, property and browser fields. The MAC is read when this
        // method runs and appears both as device-id and appended to the last-name literal.
        WfHtmlLoginDataSpecList urlData       = WfHtmlLoginDataSpecList.Create();
        urlData.AddItem("device-id=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&first-name=John", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&last-name=Doe" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&email-address=guest.user@mail.example", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&joining-world-of-hyatt=false", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&property-code=SJCCT", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&operating-system=Windows", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&vendor-id=YOUR_VENDOR_ID", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&browser=Chrome", THtmlTextType.HTT_LITERAL);
        urlData.AddItem("&language=en-US", THtmlTextType.HTT_LITERAL);

        // A fixed absolute register URL in the URL slot of the POST, with urlData as its body.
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


        AddLoginDataForPages("@Hyatt_WiFi", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

	private void addPPMMPatientData()
	{
		// Submit URL assembled from host, scheme, separator, host and /, used when the page holds
		// the exact agree-button markup.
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
		AddLoginDataForPages("PPMMPatient",
				loginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
	}

	private void addEveryTableData()
	{
		// username is copied from between the quotes after name="value" value=, and password is a
		// fixed literal.
		Map<String,WfHtmlLoginDataSpecList> values = BaseUtilExt.createMap();
		values.put("username", OneItemList("name=\"value\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
		values.put("password", OneItemList("secret", THtmlTextType.HTT_LITERAL));

		WfHtmlLoginDataSpecList loginUrl = WfHtmlLoginDataSpecList.Create();
		loginUrl.AddItem("", THtmlTextType.HTT_SCHEME);
		loginUrl.AddItem("://", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("" , THtmlTextType.HTT_HOST);

		WfHtmlLoginDataSpecList submitBody = WfHtmlLoginDataSpecList.Create();
		// Body: a value copied from between the quotes after "username" value= , then the literal
		// &password=secret.
		submitBody.AddItem("\"username\" value= ", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
		submitBody.AddItem("&password=secret", THtmlTextType.HTT_LITERAL);

		// A single literal cookie spec, added to the list twice as the same object.
		WfHtmlLoginDataSpecList headerDataCookie = OneItemList("Value =" , THtmlTextType.HTT_LITERAL);
		ArrayList<WfHtmlLoginDataSpecList> cookiesData = OneCookieArray(headerDataCookie);
		cookiesData.add(headerDataCookie);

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
		// Only the second text slot is set, to Agree &amp; Connect written as the HTML entity, so
		// it matches the page source text.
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
		// Fixed absolute grant URL with a continue_url, used when the page title matches.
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
		// Registers the shared network-auth recipe under the generic key that
		// GENERIC_NETWORK_AUTH_AND_GRANT_CONTINUE_NAME also holds.
		networkAuthComCaptive("network-auth-com-grant-continue");
	}

	/**
	 * Shared recipe for several keys: pages containing network-auth.com take their submit URL from
	 * between the quotes after <a class="button" href= and carry a new copy of the four-request
	 * AJAX list.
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

		// Each call registers a separate page object under ssidName, so the keys that use this
		// method never share one instance.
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
		// Builds a JSON object one field at a time. Each addTextBetweenTwoQuotes call adds
		// "name":" then the value copied from the page's matching hidden field, then a closing
		// quote.
		submitBodyData.AddItem("{" , THtmlTextType.HTT_LITERAL);

		// With the page text _weblogin_b" value="x", this call appends "b":"x", to the body.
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
		// The last field passes false, so it closes with a bare quote and the } added next ends
		// the object without a trailing comma.
		addTextBetweenTwoQuotes(submitBodyData, "\"password\":\"", "_weblogin_password\" value=", false);
		submitBodyData.AddItem("}" , THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, loginUrl, submitBodyData, nullCookiesData, 0);

		// Matched by Ruckus, the same identifying text as addAromaData, with the flag after the
		// URL set true.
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

	/**
	 * Fixed absolute grant URL, used when the page title matches.
	 */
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
		// Base of a GET URL to a fixed hotspot login page; the block below appends login_url and
		// continue_url items.
		loginUrl.AddItem("https://splash.smartwifiplatform.com/hotspotlogin.php?", THtmlTextType.HTT_LITERAL);
		{
			// subLoginUrl and subSubLoginUrl are never sent themselves. Only their toString() text
			// is concatenated into the literals added to loginUrl, so their scheme and host items
			// are not resolved per request.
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
		// The MAC lookups run while the entry is built, and their results are concatenated into
		// literal strings; the IP is read when the request is made.
		loginUrl.AddItem("&ap_mac=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&ap_name=", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&ap_tags=recently-added", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&client_mac=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("&client_ip=", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("", THtmlTextType.HTT_WIFI_IP);

		// A GET with no body or cookies, in a page whose identifying text is empty.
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
		// Shared network-auth recipe registered under sweetgreen-guest.
		networkAuthComCaptive("sweetgreen-guest");
	}

	private void addRedRockCoffeeData()
	{
		// The submit URL is the current host followed by /plugin/clickthrough/auth; the page is
		// matched by its exact Connect button markup.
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
		loginUrl.AddItem(":7880", THtmlTextType.HTT_LITERAL);
		loginUrl.AddItem("/guest/s/cafebaklava/login", THtmlTextType.HTT_LITERAL);

		WfHtmlLoginDataSpecList submitBodyData = WfHtmlLoginDataSpecList.Create();
		// The landing_url literal contains a newline inside the string, so the body text spans two
		// lines exactly as written.
		submitBodyData.AddItem("landing_url=https://engage.colligso.com/splash/cafebaklava/?id=55c37fadf901086ec272f21e7191ce2b590899946a302790bc9633df33de4f2c&\n" +
				"ap=f85b1d2d217928c6862b4cd36e0833d45b9f8aee870828feaeb35fb6e58d2150&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("ssid=cafebaklava&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("email=guest@mail.example&", THtmlTextType.HTT_LITERAL);
		// Timestamp in seconds
		long secLong = System.currentTimeMillis() / 1000L;
		// The timestamp is taken once, when this method runs, and frozen into the literal; a clock
		// reading of 12,345 ms yields ts=12&. Because the table is built once, every later login
		// sends that same value.
		submitBodyData.AddItem("ts=" + secLong + "&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("email=guest@mail.example&", THtmlTextType.HTT_LITERAL);
		submitBodyData.AddItem("connect=CONNECT", THtmlTextType.HTT_LITERAL);

		WfHttpRequestData httpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, loginUrl, submitBodyData, nullCookiesData, 0);

		// Matched by the text Connect, with the flag after the URL set true.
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
		// Same host-plus-clickthrough URL as addRedRockCoffeeData, matched by this page's exact
		// button markup.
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
		wispr.AddItem("" + loginUrl.toString(), THtmlTextType.HTT_LITERAL);
		wispr.AddItem("cookie=&", THtmlTextType.HTT_LITERAL);
		wispr.AddItem("redirecturl=http%3a%2f%2fwww.msftconnecttest.com%2fredirect", THtmlTextType.HTT_LITERAL);

		// A GET to the wispr URL with no body or cookies.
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

    private void addBlueBottle()
    {
        // Read in order, the body has empty wlan and AP fields, the MAC read when this method
        // runs, and then fixed email, field1, terms, auth-method and url values.
        WfHtmlLoginDataSpecList body = WfHtmlLoginDataSpecList.Create();
        body.AddItem("wlan_id=", THtmlTextType.HTT_LITERAL);
        body.AddItem("&ap_mac=", THtmlTextType.HTT_LITERAL);
        body.AddItem("&client_mac=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        body.AddItem("&email=guest.one@mail.example", THtmlTextType.HTT_LITERAL);
        body.AddItem("&field1=90027", THtmlTextType.HTT_LITERAL);
        body.AddItem("&tos=true", THtmlTextType.HTT_LITERAL);
        body.AddItem("&auth_method=passphrase", THtmlTextType.HTT_LITERAL);
        body.AddItem("&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%252Fredirect", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataSpecList url = OneItemList("https://portal.mist.com/logon", THtmlTextType.HTT_LITERAL);
        // POST of that body to a fixed absolute logon URL.
        WfHttpRequestData postData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, url, body, nullCookiesData, 0);
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("", "", "", "", "",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData, false, postData, nullAjaxData, defCredsUse);
        AddLoginDataForPages("Blue Bottle Guest Wifi", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void addFood4LessData()
    {
        // f_agree and submit are empty literals, f_hs_server is a fixed host name, and f_Qv is
        // copied from between the quotes after the hidden input's value=.
        Map<String, WfHtmlLoginDataSpecList> nvMap = BaseUtilExt.createMap();
        nvMap.put("f_agree", OneItemList("", THtmlTextType.HTT_LITERAL));
        nvMap.put("f_hs_server", OneItemList("wingcp.kroger.com", THtmlTextType.HTT_LITERAL));
        nvMap.put("f_Qv", OneItemList("<input name=\"f_Qv\" id=\"f_Qv\" type=\"hidden\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        nvMap.put("submit", OneItemList("", THtmlTextType.HTT_LITERAL));
        WfHtmlLoginDataSpecList url = OneItemList("http://wingcp.kroger.com:880/cgi-bin/hslogin.cgi", THtmlTextType.HTT_LITERAL);
        // POST to a fixed absolute login URL with no body of its own; the form values travel
        // through the named-data slot.
        WfHttpRequestData loginData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, url, nullSubmitBodyData, nullCookiesData, 0);
        WfHtmlLoginDataItf page1 = WfHtmlLoginData.CreateItf("","","","","",nullSubmitBodyData,nullUrlData,false,nullItf,nvMap,nullCookiesData,false,
                loginData,nullAjaxData, defCredsUse);
        AddLoginDataForPages("Food-4-Less Guest", page1, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void AddCityofLAGuest()
    {
        // First page: the submit URL is one fixed absolute URL whose query carries fixed MAC, IP
        // and access-point values.
        WfHtmlLoginDataSpecList page2_url = OneItemList("https://cwclearpass01.lacity.org/guest/cityofla_onboard.php?cmd=login&mac=d8:fc:93:5d:bb:82&ip=172.25.42.28&essid=CityofLosAngelesGuest&apname=AP86PW01WB-B7BA&apgroup=cityofla-ap-group&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%2Fredirect&_browser=1", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataItf page2 = WfHtmlLoginData.CreateItf("<title>Welcome to the City of Los Angeles", "","","","", nullSubmitBodyData,
                page2_url,false,nullItf,nullValuesData,nullCookiesData,false,nullHttpRequestData,nullAjaxData, defCredsUse);
        // Second page: a POST to a fixed login URL. Its body sets user twice, first to a fixed
        // guest name and then to a token literal.
        WfHtmlLoginDataSpecList page3_data = WfHtmlLoginDataSpecList.Create();
        page3_data.AddItem("user=cityoflagues", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&user=USER_TOKEN_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&password=PASSWORD_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&url=http://www.lacity.org&cmd=authenticate", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataSpecList page3_url = OneItemList("https://aw00ch002.insidela.org/cgi-bin/login", THtmlTextType.HTT_LITERAL);
        WfHttpRequestData page3Data = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, page3_url, page3_data, nullCookiesData, 0);
        WfHtmlLoginDataItf page3 = WfHtmlLoginData.CreateItf("","","","","",nullSubmitBodyData,nullUrlData,false,nullItf,nullValuesData,nullCookiesData,false,
                page3Data,nullAjaxData, defCredsUse);
        // Two pages in order: the welcome page, then the POST page.
        AddLoginDataForPages("CityofLosAngelesGuest", page2, page3, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void addStapelessCenter()
    {
        // Read in order, the body has an empty choose-email field, form method, fixed name and
        // email values, terms, a token literal and a redirect target.
        WfHtmlLoginDataSpecList page3_data = WfHtmlLoginDataSpecList.Create();
        page3_data.AddItem("choose-email=", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&method=form", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("properties.firstName=John&", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("properties.lastName=Doe&", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("properties.email=guest.two@mail.example&", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&tos=true", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&token=TOKEN_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&redirect=www%2Emsftconnecttest%2Ecom%252Fredirect", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataSpecList page3_url = OneItemList("https://lalivecampus.com/", THtmlTextType.HTT_LITERAL);
        WfHttpRequestData page3Data = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, page3_url, page3_data, nullCookiesData, 0);
        WfHtmlLoginDataItf page3 = WfHtmlLoginData.CreateItf("","","","","",nullSubmitBodyData,nullUrlData,false,nullItf,nullValuesData,nullCookiesData,false,
                page3Data,nullAjaxData, defCredsUse);
        // A single page built from the POST above, with empty identifying text.
        AddLoginDataForPages("STAPLESCenterWiFi", page3, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void addCitySportFitness()
    {
        // Hidden-field values 4Tredir and magic are copied from the page, answer is 1, and
        // mode_login is a fixed button label.
        Map<String, WfHtmlLoginDataSpecList> nvMap = BaseUtilExt.createMap();
        nvMap.put("4Tredir", OneItemList("name=\"4Tredir\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        nvMap.put("magic", OneItemList("name=\"magic\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        nvMap.put("answer", OneItemList("1", THtmlTextType.HTT_LITERAL));
        nvMap.put("mode_login", OneItemList("Accept & Connect", THtmlTextType.HTT_LITERAL));
        WfHtmlLoginDataSpecList page2_url = WfHtmlLoginDataSpecList.Create();
        page2_url.AddItem("", THtmlTextType.HTT_SCHEME);
        page2_url.AddItem("://", THtmlTextType.HTT_LITERAL);
        page2_url.AddItem("", THtmlTextType.HTT_HOST);
        WfHttpRequestData loginData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, page2_url, nullSubmitBodyData, nullCookiesData, 0);
        WfHtmlLoginDataItf page2 = WfHtmlLoginData.CreateItf("", "", "", "", "", nullSubmitBodyData, nullUrlData, false, nullItf, nvMap, nullCookiesData, false,
                loginData, nullAjaxData, defCredsUse);
        AddLoginDataForPages("City Sports Fitness", page2, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    // Appends a literal prefix, a value copied from between two quotes, and a closing quote (optionally followed by a comma).
    private void addTextBetweenTwoQuotes(WfHtmlLoginDataSpecList body, String prevData, String fillValue, boolean finalCall) {
        // The literal prefix comes first, so a call with prevData "\"ip\":\"" always opens the
        // field as "ip":" before the copied value.
        body.AddItem(prevData, THtmlTextType.HTT_LITERAL);
        body.AddItem(fillValue, THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
        // finalCall true appends ", so another field can follow; false appends only the closing
        // quote, as the last field in addBankOfAmericaData does before its }.
        if (finalCall) {
            body.AddItem("\",", THtmlTextType.HTT_LITERAL);
        }
        else {
            body.AddItem("\"", THtmlTextType.HTT_LITERAL);
        }
    }

    private void addNobHill()
    {
        // Six literal named values, two of them empty, sent with a POST to a fixed absolute login
        // URL.
        Map<String, WfHtmlLoginDataSpecList> nvMap = BaseUtilExt.createMap();
        nvMap.put("buttonClicked", OneItemList("4", THtmlTextType.HTT_LITERAL));
        nvMap.put("err_flag", OneItemList("0", THtmlTextType.HTT_LITERAL));
        nvMap.put("err_msg", OneItemList("", THtmlTextType.HTT_LITERAL));
        nvMap.put("info_flag", OneItemList("0", THtmlTextType.HTT_LITERAL));
        nvMap.put("info_msg", OneItemList("", THtmlTextType.HTT_LITERAL));
        nvMap.put("network_name", OneItemList("Guest Network", THtmlTextType.HTT_LITERAL));
        WfHtmlLoginDataSpecList page2_url = OneItemList("https://guest.raleys.com/login.html", THtmlTextType.HTT_LITERAL);
        WfHttpRequestData loginData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, page2_url, nullSubmitBodyData, nullCookiesData, 0);
        WfHtmlLoginDataItf page2 = WfHtmlLoginData.CreateItf("","","","","",nullSubmitBodyData,nullUrlData,false,nullItf,nvMap,nullCookiesData,false,
                loginData,nullAjaxData, defCredsUse);
        AddLoginDataForPages("NobHill-WiFi", page2, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    /**
     * Collects the page specs into a list, keeping them in slot order and stopping at the first
     * null. For example (p1, null, p3, null, null, null) stores [p1] and drops p3, and a null
     * page1 stores an empty list.
     */
    private void AddLoginDataForPages(final String ssids, final WfHtmlLoginDataItf page1,
                                      final WfHtmlLoginDataItf page2, final WfHtmlLoginDataItf page3,
                                      final WfHtmlLoginDataItf page4, final WfHtmlLoginDataItf page5,
                                      final WfHtmlLoginDataItf page6)
    {
        ArrayList<WfHtmlLoginDataItf> pages = new ArrayList<>();
        if (page1 != null) {
            pages.add(page1);
            if (page2 != null) {
                pages.add(page2);
                if (page3 != null) {
                    pages.add(page3);
                    if (page4 != null) {
                        pages.add(page4);
                        if (page5 != null) {
                            pages.add(page5);
                            if (page6 != null) {
                                pages.add(page6);
                            }
                        }
                    }
                }
            }
        }
        // The key and list go to the base class's AddLoginData; how it treats a repeated key rests
        // on that method.
        AddLoginData(ssids, pages);
    }

    /**
     * Called from Construct during the first Create. Entries are registered in the order of these
     * calls. Several keys, such as the three Dunkin keys, get recipes of the same shape, each from
     * its own builder.
     */
    @Override
    public void BuildSpecialCases() {
        AddCablevisionData();
        AddBrighthouseData();
        AddSimonData();
        AddMacysData();
        AddSjcData();
        AddPeetsData();
        AddWestfieldData();
        AddQAData();
        AddNordstromData();
        AddDfwData();
        AddTargetData();
        addLowesData();
        addKohlData();
        AddOrangeData();
        AddChangiData();
        AddVodafoneData();
        AddDigiWifiData();
        AddWirelessSgData();
        AddTwcWifiData();
        AddCableWifiData();
        AddMCDData();
        AddWholeFoodsMktData();
        addPandaExpressData();
        AddJacksData();
        AddJacksGuestData();
        AddPolloLocoData();
        AddKFCData();
        AddPepBoysGuestData();
        AddDunkinDonuts1Data();
        AddDunkinDonuts2Data();
        AddDunkinDonuts3Data();
        AddCarlsGuestData();
        AddCarlsGuest2Data();
        AddMedPostGuestData();
        AddSearsGuestData();
        AddWhopperData();
        AddWhopper2Data();
        AddFrysCafeData();
        AddSteakShakeGuestData();
        AddHanfordLibraryData();
        AddSDLibraryWiFiData();
        AddStaterBrosGuestData();
        AddKmartGuestData();
        AddFreeMetroWifiData();
        AddLAGuestData();
        AddMVNwifiData();
        AddCareNowData();
        AddResortCosmopolitanData();
        AddBoydGuestData();
        AddLibraryWiFiData();
        AddOfficeDepotData();
        addVonsWifiData();
        addDollarGeneralWifiData();
        addBankOfAmericaData();
        addGenericNetworkAuthAndGrantContWifiData();
        addIHOPWifiData();
        addFood4LessData();
        addIkeaData();
        addAromaData();
        AddSafeWayData();
        addMVWifi();
        addSantaclarafreewifiWifi();
        AddMethodAcceptTermsButton();
        AddMethodAcceptTermsButtonAndCheckbox();
        AddMethodMojoNetworks1Data();
        AddMethodMojoNetworks2Data();
    }
}
