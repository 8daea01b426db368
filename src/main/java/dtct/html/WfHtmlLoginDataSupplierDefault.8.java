package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.util.infra.Global;

import java.util.ArrayList;
import java.util.Map;

public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
    /**
     * These named nulls stand for absent fields and keep the long positional CreateItf and Create
     * calls readable. Each one must stay in the parameter slot its name describes.
     */
    private static final WfHttpRequestData nullHttpRequestData = null;
    private static final WfHtmlLoginDataSpecList nullSubmitBodyData = null;
    private static final WfHtmlLoginDataSpecList nullUrlData = null;
    private static final WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
    private static final Map<String, WfHtmlLoginDataSpecList> nullValuesData = null;
    private static final ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
    private static final ArrayList<WfHttpRequestData> nullAjaxData = null;
    /**
     * Every entry built in this class uses this status, so none of them supplies user credentials.
     */
    private static final THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
    private static final WfHtmlLoginDataItf nullLoginData = null;

    private void addBlueBottle()
    {
        // The items are joined in order into one form-encoded body. The first field has no leading
        // '&' and each later one starts with '&', so reordering them breaks the separators.
        WfHtmlLoginDataSpecList body = WfHtmlLoginDataSpecList.Create();
        body.AddItem("wlan_id=", THtmlTextType.HTT_LITERAL);
        // wlan_id and ap_mac are sent with empty values.
        body.AddItem("&ap_mac=", THtmlTextType.HTT_LITERAL);
        // The MAC address is read once, when this entry is built, and becomes part of the fixed
        // body text.
        body.AddItem("&client_mac=" + Global.getMacAddr(), THtmlTextType.HTT_LITERAL);
        body.AddItem("&email=guest.one@mail.example", THtmlTextType.HTT_LITERAL);
        body.AddItem("&field1=90027", THtmlTextType.HTT_LITERAL);
        body.AddItem("&tos=true", THtmlTextType.HTT_LITERAL);
        body.AddItem("&auth_method=passphrase", THtmlTextType.HTT_LITERAL);
        // In %252F the %25 decodes to '%', so one decoding pass leaves %2F, an encoded slash,
        // inside the redirect value.
        body.AddItem("&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%252Fredirect", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataSpecList url = OneItemList("https://portal.mist.com/logon", THtmlTextType.HTT_LITERAL);
        WfHttpRequestData postData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, url, body, nullCookiesData, 0);
        WfHtmlLoginDataItf data = WfHtmlLoginData.CreateItf("", "", "", "", "",
                nullSubmitBodyData, nullUrlData, false, nullItf, nullValuesData, nullCookiesData, false, postData, nullAjaxData, defCredsUse);
        AddLoginDataForPages("Blue Bottle Guest Wifi", data, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void addFood4LessData()
    {
        // The form fields are given as a name/value map rather than a body list. The POST below
        // therefore carries no explicit body.
        Map<String, WfHtmlLoginDataSpecList> nvMap = BaseUtilExt.createMap();
        nvMap.put("f_agree", OneItemList("", THtmlTextType.HTT_LITERAL));
        nvMap.put("f_hs_server", OneItemList("wingcp.kroger.com", THtmlTextType.HTT_LITERAL));
        // Unlike the literal fields, this value is copied from the received HTML, from between the
        // quotes that follow this prefix.
        nvMap.put("f_Qv", OneItemList("<input name=\"f_Qv\" id=\"f_Qv\" type=\"hidden\" value=", THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
        nvMap.put("submit", OneItemList("", THtmlTextType.HTT_LITERAL));
        WfHtmlLoginDataSpecList url = OneItemList("http://wingcp.kroger.com:880/cgi-bin/hslogin.cgi", THtmlTextType.HTT_LITERAL);
        WfHttpRequestData loginData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, url, nullSubmitBodyData, nullCookiesData, 0);
        WfHtmlLoginDataItf page1 = WfHtmlLoginData.CreateItf("","","","","",nullSubmitBodyData,nullUrlData,false,nullItf,nvMap,nullCookiesData,false,
                loginData,nullAjaxData, defCredsUse);
        AddLoginDataForPages("Food-4-Less Guest", page1, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void AddCityofLAGuest()
    {
        // Page 2 is described only by its leading marker text and a fixed URL. The actual POST
        // happens on page 3.
        WfHtmlLoginDataSpecList page2_url = OneItemList("https://cwclearpass01.lacity.org/guest/cityofla_onboard.php?cmd=login&mac=d8:fc:93:5d:bb:82&ip=172.25.42.28&essid=CityofLosAngelesGuest&apname=AP86PW01WB-B7BA&apgroup=cityofla-ap-group&url=http%3A%2F%2Fwww%2Emsftconnecttest%2Ecom%2Fredirect&_browser=1", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataItf page2 = WfHtmlLoginData.CreateItf("<title>Welcome to the City of Los Angeles", "","","","", nullSubmitBodyData,
                page2_url,false,nullItf,nullValuesData,nullCookiesData,false,nullHttpRequestData,nullAjaxData, defCredsUse);
        WfHtmlLoginDataSpecList page3_data = WfHtmlLoginDataSpecList.Create();
        page3_data.AddItem("user=cityoflagues", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&user=USER_TOKEN_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&password=PASSWORD_PLACEHOLDER", THtmlTextType.HTT_LITERAL);
        page3_data.AddItem("&url=http://www.lacity.org&cmd=authenticate", THtmlTextType.HTT_LITERAL);
        WfHtmlLoginDataSpecList page3_url = OneItemList("https://aw00ch002.insidela.org/cgi-bin/login", THtmlTextType.HTT_LITERAL);
        WfHttpRequestData page3Data = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, page3_url, page3_data, nullCookiesData, 0);
        WfHtmlLoginDataItf page3 = WfHtmlLoginData.CreateItf("","","","","",nullSubmitBodyData,nullUrlData,false,nullItf,nullValuesData,nullCookiesData,false,
                page3Data,nullAjaxData, defCredsUse);
        // Two-page chain: page 2 must stay ahead of page 3 because the chain keeps its order.
        AddLoginDataForPages("CityofLosAngelesGuest", page2, page3, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void addStapelessCenter()
    {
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
        // Registered as a single-page chain even though the variables are named for page 3.
        AddLoginDataForPages("STAPLESCenterWiFi", page3, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
    }
    private void addCitySportFitness()
    {
        Map<String, WfHtmlLoginDataSpecList> nvMap = BaseUtilExt.createMap();
        // These two values are read from the served form and are not fixed, so each login sends
        // the values of the current page.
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
        body.AddItem(prevData, THtmlTextType.HTT_LITERAL);
        body.AddItem(fillValue, THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
        if (finalCall) {
            // When finalCall is true the closing quote is followed by a comma. Otherwise only the
            // quote is added.
            body.AddItem("\",", THtmlTextType.HTT_LITERAL);
        }
        else {
            body.AddItem("\"", THtmlTextType.HTT_LITERAL);
        }
    }

    private void addNobHill()
    {
        Map<String, WfHtmlLoginDataSpecList> nvMap = BaseUtilExt.createMap();
        nvMap.put("buttonClicked", OneItemList("4", THtmlTextType.HTT_LITERAL));
        nvMap.put("err_flag", OneItemList("0", THtmlTextType.HTT_LITERAL));
        // Empty values are still sent as fields. Only their values are blank.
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
     * Builds the page chain for one network name and registers it. Pages are taken in order only
     * while each one is non-null, so the first null ends the chain and any later pages are
     * dropped. With page1, null, page3 the list holds just page1; with page1 null it is empty and
     * is still passed on.
     */
    private void AddLoginDataForPages(final String ssids, final WfHtmlLoginDataItf page1,
                                      final WfHtmlLoginDataItf page2, final WfHtmlLoginDataItf page3,
                                      final WfHtmlLoginDataItf page4, final WfHtmlLoginDataItf page5,
                                      final WfHtmlLoginDataItf page6)
    {
        // A new list for each call, so chains registered for different networks never share a
        // list.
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
        AddLoginData(ssids, pages);
    }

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
