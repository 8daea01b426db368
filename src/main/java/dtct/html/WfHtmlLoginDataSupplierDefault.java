package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Supplies the default login data for known hotspot networks.
 */
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
    /**
     * Holds the only instance; it is set on the first Create() call and never replaced afterwards.
     */
    private static WfHtmlLoginDataSupplierDefault mSingleton = null;

    public static final boolean USE_OLD_METHOD = true;

    /**
     * Returns the shared instance, building it and running Construct() on the first call only, so
     * the special cases are registered once no matter how often this is called.
     */
    public static WfHtmlLoginDataSupplierDefault Create(){
        if(mSingleton == null){
            mSingleton = new WfHtmlLoginDataSupplierDefault();
            mSingleton.Construct();
        }
        return mSingleton;
    }
    /**
     * Private so that Create() is the only way to get an instance, and every instance has had
     * Construct() run on it.
     */
    private WfHtmlLoginDataSupplierDefault(){}

    @Override
    protected void Construct()
    {
        // The base setup runs first, then the per-network entries are added on top of it.
        super.Construct();
        BuildSpecialCases();
    }

    private WfHtmlLoginDataSpecList OneItemList(final String s, THtmlTextType hType){
        return WfHtmlLoginDataSpecList.CreateOneItemList(s, hType);
    }
    /**
     * Returns a new mutable list on each call, so entries never share one list instance.
     */
    private ArrayList<WfHtmlLoginDataSpecList> OneCookieArray(final WfHtmlLoginDataSpecList c){
        final ArrayList<WfHtmlLoginDataSpecList> ret = new ArrayList<WfHtmlLoginDataSpecList>();
        ret.add(c);
        return ret;
    }
    /**
     * Returns a new mutable list on each call, so entries never share one list instance.
     */
    private ArrayList<WfHttpRequestData> OneAjaxRequestArray(final WfHttpRequestData h){
        final ArrayList<WfHttpRequestData> ret = new ArrayList<WfHttpRequestData>();
        ret.add(h);
        return ret;
    }
    /**
     * These flags are inverted: the value is true when input is NOT expected. Use the named
     * constants rather than bare literals so the sense stays readable at call sites.
     */
    private static final boolean INPUT_EXPECTED = false;
    private static final boolean INPUT_NOT_EXPECTED = true;
    /**
     * The value is true when WISPr is disabled.
     */
    private static final boolean WISPR_DISABLED = true;
    private static final boolean WISPR_NOT_DISABLED = false;

    /**
     * Typed null constants mark unused slots by name in the long CreateItf and
     * AddLoginDataForPages argument lists.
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
     * Every entry in this file passes this value, meaning no credentials are used.
     */
    private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;

    /**
     * Package-private, unlike the public network names below.
     */
    static final String GENERIC_NETWORK_AUTH_AND_GRANT_CONTINUE_NAME = "network-auth-com-grant-continue";
    public static final String SAFE_WAY_WIFI = "SAFEWAY_FREE_WIFI";
    public static final String CITY_SPORT_FITNESS_WIFI_NAME = "City Sports Fitness";
    public static final String EVERYTABLE_WIFI_NAME = "Everytable";
    public static final String ORENS_HUMMUS_GUEST_WIFI_NAME = "!Orens Hummus Guest";

    /**
     * The network name constants below are passed verbatim as the key for AddLoginDataForPages.
     * Case, spaces and leading punctuation such as '!', '.', '#' or '@' are part of the key.
     */
    public static final String STAPLES_CENTER = "STAPLESCenterWiFi";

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
     * Passed as the delay for every request built here, so none of them is delayed.
     */
    private static final int defDelay = 0;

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
        // The first page slot holds the data. The five later page slots are unused and get
        // nullLoginData.
        AddLoginDataForPages(CABLEVISION_NAME,
                CABLEVISION_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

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

    private void AddSimonData()
    {
        // SIMON
        final Map<String,WfHtmlLoginDataSpecList> cUSIMON_VALUES_DATA = BaseUtilExt.createMap();
        // Each entry maps a key to a one-item literal list. The "on" value is the text a checked
        // HTML checkbox submits by default.
        cUSIMON_VALUES_DATA.put("firstName", OneItemList("John", THtmlTextType.HTT_LITERAL));
        cUSIMON_VALUES_DATA.put("lastName", OneItemList("Doe", THtmlTextType.HTT_LITERAL));
        cUSIMON_VALUES_DATA.put("optOutOffers", OneItemList("on", THtmlTextType.HTT_LITERAL));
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
        // The submit body is stored as one literal item with its percent-encoding already in
        // place.
        AddLoginDataForPages(MACYS_WIFI_NAME,
                MACYS_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddSjcData()
    {
        // In every entry here, the flag after the URL list is true when a URL list is given and
        // false when it is null.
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

        AddLoginDataForPages(SJC_WIFI_NAME,
                SJC_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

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
        // The URL is taken from the quoted text that follows the "= initRequest(" marker, per the
        // HTT_QUOTED_FOLLOWING_HTML_TEXT type.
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

        // The page slots are filled in order: the terms page first, then the "logged" page.
        AddLoginDataForPages(PEETS_WIFI_NAME,
                PEETS_COMMON_FIRST, PEETS_COMMON_SECOND, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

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
        // This uses the same URL marker as the first page. The two are told apart only by their
        // "pageTitle:" strings.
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

        // Three pages fill the first three slots in order. The remaining three slots get
        // nullLoginData.
        AddLoginDataForPages(WESTFIELD_WIFI_NAME,
                WESTFIELD_COMMON_FIRST, WESTFIELD_COMMON_SECOND, WESTFIELD_COMMON_THIRD,
                nullLoginData, nullLoginData, nullLoginData);
    }

    private void AddQAData()
    {
        WfLog.Debug("LoginDataSupplier", new StringBuilder("AddQAData() "));
        // The items are joined in the order they are added. With user "u" and password "p" the
        // body is "operation=login&username=u&password=p&portal_accept=true".
        final WfHtmlLoginDataSpecList QA_POST_DATA = WfHtmlLoginDataSpecList.Create();
        QA_POST_DATA.AddItem("operation=login", THtmlTextType.HTT_LITERAL);
        QA_POST_DATA.AddItem("&username=", THtmlTextType.HTT_LITERAL);
        // An empty text item with the HTT_USERAME type is filled from the user name. The same
        // applies below with HTT_PASSWORD for the password.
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

        // Registered under the network key "POC1" like any other network.
        AddLoginDataForPages(QA_WIFI_NAME,
                QA_COMMON, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }

    /**
     * Builds the first Nordstrom request: a POST of a fixed literal body to a relative path.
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
     * Builds the second request: a POST with an empty literal body.
     */
    private WfHttpRequestData Nordstrom2ndAjaxRequest(){
        final WfHtmlLoginDataSpecList url = OneItemList("/auth?", THtmlTextType.HTT_LITERAL);
        // This item has "?" as its marker. Its type takes the text following the marker up to the
        // end of the searched string, and that text is appended after "/auth?".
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

    private WfHttpRequestData Nordstrom3rdAjaxRequest(){
        // The whole URL comes from the quoted value after the "1:\"auth_url\":" marker,
        // URL-decoded per the item type.
        final WfHtmlLoginDataSpecList url = OneItemList("1:\"auth_url\":", THtmlTextType.HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE);

        // This is a GET with a null body.
        final WfHttpRequestData ret = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,
                url,
                null,
                nullCookiesData,
                defDelay);
        return ret;
    }

    /**
     * Builds the fourth request: a GET with an absolute literal URL.
     */
    private WfHttpRequestData Nordstrom4thAjaxRequest(){
        final WfHtmlLoginDataSpecList url = OneItemList("http://public.wifiops.io/online_check.js", THtmlTextType.HTT_LITERAL);
        final WfHtmlLoginDataSpecList body = OneItemList("", THtmlTextType.HTT_LITERAL);
        // Unlike the third request, this GET passes an empty literal body rather than null.
        final WfHttpRequestData ret = WfHttpRequestData.Create(
                THttpRequestMethod.HRM_GET,
                url,
                body,
                nullCookiesData,
                defDelay);
        return ret;
    }

}
