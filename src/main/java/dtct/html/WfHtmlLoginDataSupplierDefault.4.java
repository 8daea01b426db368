package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;

import java.util.ArrayList;
import java.util.Map;

/**
 * Default login data. Each Add method builds one page description and registers it under a name
 * through AddLoginDataForPages.
 */
public class WfHtmlLoginDataSupplierDefault extends WfHtmlLoginDataSupplierBase
{
  /**
   * Named null constants fill the unused positional slots of CreateItf and AddLoginDataForPages,
   * so each long argument list shows which slot is deliberately empty.
   */
  private final static ArrayList<WfHttpRequestData> nullAjaxData = null;
  private final static ArrayList<WfHtmlLoginDataSpecList> nullCookiesData = null;
  private final static WfHttpRequestData nullHttpRequestData = null;
  private final static WfHtmlLoginNetworkSelelctionLabelIteratorItf nullItf = null;
  private final static WfHtmlLoginDataItf nullLoginData = null;
  private final static WfHtmlLoginDataSpecList nullSubmitBodyData = null;
  private final static WfHtmlLoginDataSpecList nullUrlData = null;
  private final static Map<String, WfHtmlLoginDataSpecList> nullValuesData = null;
  /**
   * Pages that submit no credentials use CUS_NO_CREDS; Orange page 1 is the only one that
   * overrides it.
   */
  private final static THtmlLoginCredsUseStatus defCredsUse = THtmlLoginCredsUseStatus.CUS_NO_CREDS;

  private void AddTacoBellData()
  {
    WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST);
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);
    url.AddItem("/Taco-Bell-WiFi/hi/GkQv3anc/grant?continue_url=https://store.tblandingpage.com/", THtmlTextType.HTT_LITERAL);
    WfHtmlLoginDataItf TacoBell = WfHtmlLoginData.CreateItf("<title>Guest Portal Agreement</title>", "", "", "", "", nullSubmitBodyData, url, false,
     nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    // Only the first page slot is used, and the five remaining slots are null.
    AddLoginDataForPages("Taco Bell", TacoBell, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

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
   * Uses the same page match and grant URL as AddDunkinDonuts2Data; only the registered name
   * differs.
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
    // Maps each posted field name to the spec that produces its value.
    Map<String, WfHtmlLoginDataSpecList>    vals = BaseUtilExt.createMap();

    // Keys are form field names. The two quoted-text entries copy the current value of each named
    // field from the page, while "answer" is always sent as 1.
    vals.put("4Tredir", OneItemList ("name=\"4Tredir\" value=",    THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
    vals.put("magic",   OneItemList ("name=\"magic\" value=",      THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES));
    vals.put("answer",   OneItemList ("1",     THtmlTextType.HTT_LITERAL));

    WfHtmlLoginDataItf ItfPg = WfHtmlLoginData.CreateItf("Firewall Disclaimer", "", "", "", "", 
            nullSubmitBodyData, nullUrlData, false, nullItf, vals, nullCookiesData, false,  
            nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("WhopperWifi", ItfPg, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddWhopper2Data()
  {
    // A complete fixed URL, so unlike the host-based lists it does not depend on which host served
    // the page.
    WfHtmlLoginDataSpecList url = OneItemList("https://n288.network-auth.com/Whopper-Wi-Fi/hi/jQtPbdi/grant?continue_url=http%3A%2F%2Fwww.bk.com%2Fwifi-login", THtmlTextType.HTT_LITERAL);   
    WfHtmlLoginDataItf ItfPg = WfHtmlLoginData.CreateItf("These Terms of Use govern your use of the Burger King Corporation", "", "", "", "", 
            nullSubmitBodyData, url, false, nullItf, nullValuesData, nullCookiesData, false,  
            nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Whopper WiFi", ItfPg, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddFrysCafeData()
  {
    final Map<String, WfHtmlLoginDataSpecList>    vals = BaseUtilExt.createMap();
    vals.put("ok",  OneItemList("ok", THtmlTextType.HTT_LITERAL));  
    // The second argument names the field that submits the form. Here and in the other vals-based
    // methods it equals a key put in vals, so the two must be renamed together.
    WfHtmlLoginDataItf FrysCafe = WfHtmlLoginData.CreateItf("<title>Terms of Use</title>", "ok", "", "", "", 
               nullSubmitBodyData, nullUrlData, false, nullItf, vals, 
               nullCookiesData, false,  nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("FrysCafe", FrysCafe, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddSteakShakeGuestData()
  {
    WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST);  
    // Host plus a fixed path, so the request stays on whichever host served the portal page.
    url.AddItem("/plugin/clickthrough/auth", THtmlTextType.HTT_LITERAL);

    WfHtmlLoginDataItf steakshake = WfHtmlLoginData.CreateItf("<title>FREE WiFi from Steak 'n Shake</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("SteakShake - Guest WiFi", steakshake, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
   }

  private void AddHanfordLibraryData()
  {   
    // A fixed absolute grant URL. No part of it is taken from the page.
    final WfHtmlLoginDataSpecList url = OneItemList("https://n63.network-auth.com/Hanford-Library/hi/OIQKdb_/grant?continue_url=http://www.kingscountylibrary.org", THtmlTextType.HTT_LITERAL);  
    WfHtmlLoginDataItf HanfordLibrary = WfHtmlLoginData.CreateItf("<title> Hanford Library</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Hanford Library", HanfordLibrary, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddSDLibraryWiFiData()
  {   
    final WfHtmlLoginDataSpecList url = OneItemList("https://n91.network-auth.com/SD-Library-WiFi/hi/cROz3aBb/grant?continue_url=http://google.com/", THtmlTextType.HTT_LITERAL);  
    WfHtmlLoginDataItf SDLibraryWiFi = WfHtmlLoginData.CreateItf("<title> SD Library WiFi</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("SD Library WiFi", SDLibraryWiFi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddStaterBrosGuestData()
  {   
    final WfHtmlLoginDataSpecList url = OneItemList("https://n42.network-auth.com/STATER-BROS-GUES/hi/zMsg6dl/grant?continue_url=http://www.staterbros.com/?utm_source=Stores&utm_medium=SBWIFI&utm_campaign=StaterBrosWifi", THtmlTextType.HTT_LITERAL);  
    WfHtmlLoginDataItf SDLibraryWiFi = WfHtmlLoginData.CreateItf("<title> STATER BROS GUEST WI-FI</title>", "", "", "", "", nullSubmitBodyData, url, false, 
        nullItf, nullValuesData, nullCookiesData, false, nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("STATER BROS GUEST WI-FI", SDLibraryWiFi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddKmartGuestData()
  {
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();
    vals.put("submit", OneItemList("Agree", THtmlTextType.HTT_LITERAL));

    final WfHtmlLoginDataItf kmart = WfHtmlLoginData.CreateItf("Welcome to Kmart FREE Wi-Fi", "submit", "", "", "", 
               nullSubmitBodyData, nullUrlData, false, nullItf, vals, nullCookiesData, false, 
               nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Kmart Guest", kmart, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddFreeMetroWifiData()
  {
    final WfHtmlLoginDataSpecList url = OneItemList("", THtmlTextType.HTT_HOST); 
    // The host comes from the page, and only this path and query are fixed.
    url.AddItem("/index.jsp?accepted=yes&amp;url=http://realtime01.metro.net/buswifi/onboard/", THtmlTextType.HTT_LITERAL); 
    final WfHtmlLoginDataItf freeMetroWifi = WfHtmlLoginData.CreateItf("<title>Welcome to Metro</title>", "", "", "", "", 
              nullSubmitBodyData, url, false, nullItf, nullValuesData, nullCookiesData, false, 
               nullHttpRequestData, nullAjaxData, defCredsUse);
    AddLoginDataForPages("Free Metro WiFi", freeMetroWifi, nullLoginData, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }

  private void AddLAGuestData()
  {
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();

    vals.put("Submit",        OneItemList("Accept", THtmlTextType.HTT_LITERAL));
    // Both fields are sent with fixed values. The second argument of CreateItf selects "Submit" as
    // the submit field.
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
    final WfHtmlLoginDataSpecList url = WfHtmlLoginDataSpecList.Create();
    // The POST target is not fixed here. It is read as the quoted text following the form action
    // assignment in the page script.
    url.AddItem("document.forms[0].action = ", THtmlTextType.HTT_QUOTED_FOLLOWING_HREF);
    final WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();
    // These literals concatenate to
    // buttonClicked=4&redirect_url=csun.edu%2F&err_flag=0&username=&password= with empty username
    // and password. The redirect value is already URL-encoded (%2F is '/'), so it must not be
    // encoded again.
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
    // Items are joined in order into scheme "://" host, so the POST goes back to the host that
    // served the page.
    url.AddItem("", THtmlTextType.HTT_SCHEME);
    url.AddItem("://", THtmlTextType.HTT_LITERAL);
    url.AddItem("", THtmlTextType.HTT_HOST);

    WfHtmlLoginDataSpecList postBody = WfHtmlLoginDataSpecList.Create();
    postBody.AddItem("4Tredir=",THtmlTextType.HTT_LITERAL);
    postBody.AddItem("\"4Tredir\" value= ",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("&magic=", THtmlTextType.HTT_LITERAL);
    postBody.AddItem("magic\" value=",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("&answer=1", THtmlTextType.HTT_LITERAL);

    // Body pieces are joined in order, e.g. "4Tredir=" + quoted value after "4Tredir" value= +
    // "&magic=" + quoted value after magic" value= + "&answer=1" gives
    // 4Tredir=<v1>&magic=<v2>&answer=1. Each literal supplies its own '=' or '&', so reordering or
    // dropping one corrupts the form body.
    WfHttpRequestData pageHttpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, 
                                                                     url, postBody, nullCookiesData, 0);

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

    // The JSON body is built from fragments joined in order. The literal before each scraped value
    // opens its string with a quote, and the "\"," after it closes the string. An example result
    // is ..."UE-IP":"<ip>","UE-MAC":"<mac>","UE-Proxy":"0",... so removing either half of a pair
    // leaves invalid JSON.
    postBody.AddItem("{\"Vendor\":\"ruckus\",\"RequestPassword\":\"REQUEST_PASSWORD_PLACEHOLDER\",\"APIVersion\":\"1.0\",\"RequestCategory\":\"UserOnlineControl\",\"RequestType\":\"Login\",", THtmlTextType.HTT_LITERAL); 
    postBody.AddItem("\"UE-IP\":\"",THtmlTextType.HTT_LITERAL);
    // Takes the quoted text after "var myIp = " in the page script, so the value comes from the
    // page rather than from this list.
    postBody.AddItem("var myIp = ",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("\",", THtmlTextType.HTT_LITERAL);
    postBody.AddItem("\"UE-MAC\":\"",THtmlTextType.HTT_LITERAL);
    postBody.AddItem("var myMac = ",THtmlTextType.HTT_TEXT_BETWEEN_TWO_QUOTES);
    postBody.AddItem("\",", THtmlTextType.HTT_LITERAL);
    postBody.AddItem("\"UE-Proxy\":\"0\",\"UE-Username\":\"portaluser\",\"UE-Password\":\"USER_PASSWORD_PLACEHOLDER\"}",THtmlTextType.HTT_LITERAL);

     WfHttpRequestData pageHttpRequestData = WfHttpRequestData.Create(THttpRequestMethod.HRM_POST, 
                                                                     url, postBody, nullCookiesData, 0);
    

    // The third boolean is true here and for ikea, while the vals and URL based pages pass false.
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
    // The URL is the quoted text after window.location.href=, followed by the parameters found
    // after that URL text.
    final WfHtmlLoginDataSpecList url = OneItemList("window.location.href=", THtmlTextType.HTT_QUOTED_FOLLOWING_HTML_TEXT);
    url.AddItem("", THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT);

    // The match string is the same script line whose quoted target page 1 extracts. Unlike the
    // other pages, this one passes CUS_CREDS_STILL_IN_USE instead of defCredsUse.
    return WfHtmlLoginData.CreateItf("window.location.href=\"http", "", "", "", "", 
           nullSubmitBodyData,  url, false,  nullItf, nullValuesData, nullCookiesData, 
           true, nullHttpRequestData, nullAjaxData, THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE);
  }
 
  /**
   * The match string is the operatorsList field name, so this page applies once the form carrying
   * that field is shown.
   */
  private WfHtmlLoginDataItf OrangeDataPage2()
  {
    final WfHtmlLoginDataSpecList intValue = OneItemList("0", THtmlTextType.HTT_LITERAL);
    final Map<String, WfHtmlLoginDataSpecList> vals = BaseUtilExt.createMap();
    vals.put("operatorsList",intValue);

    // the operatorsList value is built but the page is created without values
    return WfHtmlLoginData.CreateItf("name=\"operatorsList\"", "", "", "", "", 
           nullSubmitBodyData, nullUrlData, false, nullItf, 
           nullValuesData, nullCookiesData, true, nullHttpRequestData, nullAjaxData, defCredsUse);
  }

  private void AddOrangeData()
  {
    final WfHtmlLoginDataItf  page1  = OrangeDataPage1();
    final WfHtmlLoginDataItf  page2  = OrangeDataPage2();
    // The pages are passed in sequence: page1 fills the first page slot and page2 the second, with
    // the remaining slots left null.
    AddLoginDataForPages("orange", page1, page2, nullLoginData, nullLoginData, nullLoginData, nullLoginData);
  }
}
