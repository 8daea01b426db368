/*
 * Sends a Find Wi-Fi place search or count to a web server as a URL-encoded form POST and hands
 * the parsed reply to a WfOnlineResultReceiverItf. Search and Count each build a new single-use
 * instance through Create, which also resolves the shared static URL from configuration the first
 * time. The instance turns the WfPlaceSearch into a JSON object, encodes it into mRequestBody and
 * issues the POST with itself as both data supplier and data receiver. The HTTP client pulls the
 * body through HttpDataSupplier_GetNextDataPart, pushes the status, headers and body parts back,
 * and ends with HttpDataReceiver_OnComplete, which parses the reply and reports results or an
 * error. A watchdog timer set one second past the HTTP timeout cancels a stalled request, and the
 * mTimedout flag, guarded by the instance lock, decides whether a late completion is still
 * reported.
 */
package find.online;

import android.text.TextUtils;

import cache.CommunityCacheMgr;
import cache.findwifi.TFindWifiExceptionReason;
import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.findwifi.TPidsState;
import cache.findwifi.WfPlaceSearch;
import cache.findwifi.WfVenueRecord;
import cache.findwifi.WfWifiPlaceRecord;

import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.net.WfJsonArrayItf;
import com.bratenor.net.WfJsonObjectItf;
import com.bratenor.net.WfJsonReadOnlyObjectItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import find.WfWifiPlace;
import find.WfWifiPlaceItf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WfFindWifiOnline implements WfHttpDataReceiverItf,
WfHttpDataSupplierItf, WfTimerObserverItf
{
   private final static String module="FindWifiOnline";

   /**
    * The caller's search exactly as given; requests are built from a copy made by ModifiedSearch,
    * but this original is what OnError hands back to the receiver.
    */
   private WfPlaceSearch mSearch;
   private TConnType mConnType;
   private WfUnknownItf mContext;
   /**
    * Shared by every instance and filled by the first Create that finds it empty, so later
    * requests reuse the configured URL without reading configuration again.
    */
   private static String mUrl;
   private final static String CONTENT_TYPE="application/x-www-form-urlencoded";
   private CommunityCacheMgr mCommunityCache;
   private WfHttpClientItf  mHttpClient;
   /**
    * Set when the HTTP status is neither OK nor a redirection, so that body parts are refused and
    * OnComplete reports a network error. Each instance serves one request, so the flag is only
    * ever set.
    */
   private boolean mErrorCode=false;
   // hard limit for a case server misbehaves
   private final static int  HARD_RESULT_LIMIT=300;
   private WfByteArray mRequestBody;
   /**
    * Read cursor into mRequestBody for the data supplier; IssueHttpPost resets it to 0 so the body
    * is sent from its first byte.
    */
   private int  mRequestIndex;
   /**
    * Count of response bytes actually received, which can be smaller than the capacity of
    * mResponseBody when Content-Length presized it.
    */
   private int  mResponseLength;
   /**
    * Response buffer whose length is its capacity; ReallocBody only ever grows it.
    */
   private WfByteArray mResponseBody;
   final static private int HTTP_REQUEST_TIMEOUT_MILLI=20000;
   private WfTimerItf  mTimer;
   private String mResponseBodyStr;
   // the online timer fires a second after the http request timeout
   private final static int ONLINE_TIMER_TIMEOUT=HTTP_REQUEST_TIMEOUT_MILLI+1000;
   /**
    * Written by timer_OnTime and read by RequestTimedOut, both inside synchronized(this), so only
    * one of the timeout and completion paths goes on to report.
    */
   private boolean mTimedout=false;
   /**
    * Overwritten by DoSearch or DoCount before the request is built, and handed to the receiver
    * with every error.
    */
   private TOnlineRequestType mRequestType=TOnlineRequestType.OLR_FIND_WIFI_SEARCH;
   private WfOnlineResultReceiverItf mResultReceiver;
   /**
    * Only echoed back to the receiver in FindOnline_OnError; nothing in this class reads it
    * otherwise.
    */
   private TPidsState mPidsState=TPidsState.PDS_LOCAL_NOT_FRESH;
   
   /**
    * Runs a place search; the outcome arrives through resultReceiver callbacks rather than a
    * return value. Exceptions thrown while building the request, such as an unsupported order,
    * reach the caller, while failures from issuing the POST are reported through the receiver.
    */
   public static void Search(WfOnlineResultReceiverItf resultReceiver,
         CommunityCacheMgr commCacheMgr,WfConfigItf config,WfPlaceSearch search,TConnType connType,
        TPidsState pidsState,WfUnknownItf context) throws Exception, WfException
   {
      WfFindWifiOnline findWifiOnline=Create(resultReceiver, commCacheMgr, config, search, connType,pidsState, context);
      findWifiOnline.DoSearch();
   }
   
   /**
    * Same flow as Search, but the server is asked only for the number of matching places, which
    * comes back through FindOnline_OnCountResults.
    */
   public static void Count(WfOnlineResultReceiverItf resultReceiver,
         CommunityCacheMgr commCacheMgr,WfConfigItf config,WfPlaceSearch search,TConnType connType,
        TPidsState pidsState,WfUnknownItf context) throws Exception, WfException
   {
      WfFindWifiOnline findWifiOnline=Create(resultReceiver, commCacheMgr, config, search, connType,pidsState, context);
      findWifiOnline.DoCount();
   }
   /**
    * Returns the cached URL, which is null until a Create call has built it successfully.
    */
   public static String getmUrl()
   {
      return mUrl;
   }   
   
   /**
    * TextUtils.isEmpty is true for both null and empty, so the URL is rebuilt on every call until
    * a configuration read succeeds. If BuildUrlFromConf throws, no instance is created and the
    * exception reaches Search or Count.
    */
   private static WfFindWifiOnline Create(WfOnlineResultReceiverItf resultReceiver,CommunityCacheMgr commCacheMgr,WfConfigItf config,WfPlaceSearch search,TConnType connType,
         TPidsState pidsState,WfUnknownItf context) throws WfException
   {
      if (TextUtils.isEmpty(mUrl)) {
         mUrl=BuildUrlFromConf(config);
      }
      
      return new WfFindWifiOnline(resultReceiver, commCacheMgr, search,connType,pidsState,context);
   }
   
   /**
    * Only stores the arguments; nothing is sent until DoSearch or DoCount runs.
    */
   private WfFindWifiOnline(WfOnlineResultReceiverItf resultReceiver,CommunityCacheMgr commCacheMgr,WfPlaceSearch search,TConnType connType,TPidsState pidsState,WfUnknownItf context)
   {
      mResultReceiver=resultReceiver;
      mCommunityCache=commCacheMgr;
      mSearch=search;
      mConnType=connType;
      mPidsState=pidsState;
      mContext=context;
      mTimer=null;
   }
   /**
    * The order matters: mRequestType is set first so any error carries the right type, and
    * mRequestBody is filled before the client is prepared, because the client reads it through the
    * supplier callbacks once IssueHttpPost starts.
    */
   private void DoSearch() throws Exception, WfException
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module, "Find-Wifi online: search requested");
      }
      mRequestType=TOnlineRequestType.OLR_FIND_WIFI_SEARCH;
      // ModifiedSearch caps the result limit and supplies a default search when mSearch is null,
      // so the JSON builder always gets a non-null search.
      WfJsonObjectItf jsonObj=CreatePlaceSearchJson(ModifiedSearch());
      String formBody=CreateSearchRequest(jsonObj);

      try 
      {
         mRequestBody = WfStringUtils.GetBytes(formBody, "UTF-8");
      }
      catch (UnsupportedEncodingException e) 
         // can't happen
      {
         WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to encode JSON into bytes", e,"UTF-8");
      }

      InitializeHttpClientAndParams();
      StartOnlineSearch();
   }
   
   /**
    * Mirrors DoSearch step for step; only the request type and the form id differ.
    */
   private void DoCount() throws Exception, WfException
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module, "Find-Wifi online: count requested");
      }
      mRequestType=TOnlineRequestType.OLR_FIND_WIFI_COUNT;
      WfJsonObjectItf jsonObj=CreatePlaceSearchJson(ModifiedSearch());
      String formBody=CreateCountRequest(jsonObj);

      try 
      {
         mRequestBody = WfStringUtils.GetBytes(formBody, "UTF-8");
      }
      catch (UnsupportedEncodingException e) 
         // can't happen
      {
         WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to encode JSON into bytes", e,"UTF-8");
      }

      InitializeHttpClientAndParams();
      StartOnlineCount();
   }

   
   private void StartOnlineCount()
   {
      IssueHttpPost();
   }

   /**
    * Builds the form body "id=106&json=" followed by the URL-escaped JSON text; apart from the id
    * it matches CreateSearchRequest.
    */
   private String CreateCountRequest(WfJsonObjectItf jsonObj)
   {
      StringBuilder sb=new StringBuilder();
      
      sb.append("id=106");
      // encode json for case that it contain chars that need escaping that otherwise can cause malformed form error
      String jsonEnc=WfStringUtils.EscapeUrl(jsonObj.toString());
      sb.append("&json="+jsonEnc);
      
      return sb.toString();
   }

   
   /**
    * Builds the form body "id=105&json=" followed by the URL-escaped JSON text; the id is what
    * sets a search apart from a count on the server.
    */
   private String CreateSearchRequest(WfJsonObjectItf jsonObj)
   {
      StringBuilder sb=new StringBuilder();
      
      sb.append("id=105");
      // encode json for case that it contain chars that need escaping that otherwise can cause malformed form error
      String jsonEnc=WfStringUtils.EscapeUrl(jsonObj.toString());
      sb.append("&json="+jsonEnc);
      
      return sb.toString();
   }
   
   /**
    * Returns a copy of mSearch with only the result limit replaced by SearchLimit(). With no
    * search at all it builds a broad default: no address parts, category and location type marked
    * not relevant, no vicinity, 300 results, secure and captive places included, proximity order,
    * English.
    */
   private WfPlaceSearch ModifiedSearch()
   {
      if(null==mSearch)
      {
         String n=WfStringUtils.NullString();
         return WfPlaceSearch.Create(n, n, n, n, n, TCategory.CTG_NONE, false, TLocationType.LCT_INDOOR, false, null, HARD_RESULT_LIMIT, true, true, null,
                  TOrderBy.ORB_PROXIMITY, null, null,null,TLanguage.ENGLISH,null);
         
      }
      else
      {
         return WfPlaceSearch.Create(mSearch.GetCountry(),mSearch.GetState(),mSearch.GetCity() ,mSearch.GetStreet(),
                  mSearch.GetZipCode(), mSearch.GetCategory(), mSearch.IsCategoryRelevant(),
                  mSearch.GetLocationType(), mSearch.IsLocationTypeRelevant(),
                  mSearch.GetVicinity(),SearchLimit(),
                  mSearch.IsIncludeSecure(),
                  mSearch.IsIncludeCaptive(),
                  mSearch.GetSsidMatch(), 
                  mSearch.GetOrderBy(),
                  mSearch.GetFromTime(),
                  mSearch.GetToTime(),
                  mSearch.GetFreeTextMatch(),
                  mSearch.GetLanguage(),
                  mSearch.GetExcludeSsids()
                  
               );
      }
   }

   /**
    * Examples: a requested limit of 50 is kept; 0, a negative value or 500 becomes 300; a null
    * search also gets 300.
    */
   private int SearchLimit()
   {
      if(null==mSearch)
      {
         return HARD_RESULT_LIMIT;
      }
      else
      {
         int limit=mSearch.GetMaxResults();
         if(limit>0 && limit<=HARD_RESULT_LIMIT)
         {
            return limit;
         }
         else
         {
            // probabbly bad search instance, but keep it safe against server overloading
            return HARD_RESULT_LIMIT;
         }
      }
   }
   
   private void InitializeHttpClientAndParams() throws WfException
   {
      // FGN_REPORT_AND_STOP_ON_LIMIT is what lets IssueHttpPost receive a WfFloodgateException
      // when the request limit is reached, which is reported with its own reason.
      mHttpClient=WfNetGlobals.AllocateHttpClient(mConnType,TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT, true);
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module, "HTTP client initialized: "+
                     "connType= "+mConnType);
      }
      // With redirects followed, HttpDataReceiver_OnReturnCode lets redirection codes continue
      // instead of flagging them as errors.
      mHttpClient.FollowRedirection(true);
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module, "Web server URL: "+mUrl);
      }
   }

   /**
    * Reads the "url_v3" string under the find-wifi config key, lets WfHttpUtils rewrite its host
    * by security setting, and makes sure the result contains a "ctlClient" path segment. A missing
    * key or a null rewritten URL throws WfException, and the key is closed in every case.
    */
   private static String BuildUrlFromConf(WfConfigItf config)
      throws WfException
   {
      String path=FindWifiConfigPath();
      String url=WfStringUtils.NullString();
      WfConfigKeyItf key=null;
      
      try
      {
         key=config.GetItemByAbsolutePath(path);
         
         if(null==key)
         {
            throw new WfException("Could not find config key: "+path);
         }
         // The key must be opened before GetString can read it; the finally block closes it again.
         key.Open();
         String originalUrl=key.GetString("url_v3");
         url=WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(originalUrl);

         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module, "original URL: "+originalUrl+" modified to:"+url);
         }
         
         if(null==url)
         { 
            throw new WfException("Find Wi-Fi URL is Null");
         }
      }
      finally
      {
         // Runs on the throw paths too, so an opened key is never left open; Close tolerates the
         // null key left by a failed lookup.
         Close(key);
      }
      //check if url contains 'ctlclient' and insert if mising
      String searchKey ="ctlClient";  
       // We will search for searchKey in url. If found will set index to location. Otherwise -1
       int ctlClientIndex = url.indexOf(searchKey);  
       if(WfLog.mLevel>=4)
       { 
          WfLog.Debug(module, "original URL: "+url
                + ",ctlClientIndex="+ctlClientIndex);
       }

       if(ctlClientIndex == -1) 
       {
          StringBuilder urlSb = new StringBuilder();
          urlSb.append(url);
          int lastSlashIndex = url.lastIndexOf('/');
          int urlLength = url.length();
          if(lastSlashIndex == urlLength-1)
          {
              urlSb.append(searchKey).append('/');
          }
          else
          {
              urlSb.append('/').append(searchKey).append('/');         
          }
          url = urlSb.toString();
          
          if(WfLog.mLevel>=4)
          { 
             WfLog.Debug(module, 
                   "ctlClientIndex="+ctlClientIndex+
                   ",lastSlashIndex="+lastSlashIndex+
                   ",urlLength="+urlLength+
                   ",newUrl="+urlSb);
          }
       }

      return url;
   }
   
   /**
    * The null check covers the case where GetItemByAbsolutePath returned nothing or threw before a
    * key was assigned.
    */
   private static void Close(WfConfigKeyItf key)
   {
      if(null!=key)
      {
         key.Close();
      }
   }

   private void StartOnlineSearch()
   {
      IssueHttpPost();
   }
   
   /**
    * Builds the request JSON from the modified search. String fields that are null are left out,
    * the category and location type relevance flags are always sent, and maxResults is already
    * clamped to at most 300. An unsupported order value throws here, before any network activity.
    */
   private WfJsonObjectItf CreatePlaceSearchJson(WfPlaceSearch search) throws Exception, WfException
   {
      WfJsonObjectItf jobj=AllocateJsonObject();
      
      String country=search.GetCountry();
      String state=search.GetState();
      String city=search.GetCity();
      String street=search.GetStreet();
      String zipCode=search.GetZipCode();

      PutString("country", country, jobj);
      PutString("state", state, jobj);
      PutString("city", city, jobj);
      PutString("street", street, jobj);
      PutString("zipCode", zipCode, jobj);
      AddCategory(search, jobj);
      AddLocationType(search, jobj);
      AddVicinity(search, jobj);
      jobj.PutInt32("maxResults", search.GetMaxResults());
      jobj.PutBoolean("includeEnc", search.IsIncludeSecure());
      jobj.PutBoolean("includeCaptive", search.IsIncludeCaptive());
      AddSsidMatch(search, jobj);
      AddOrderBy(search, jobj);
      AddTimeInterval(search, jobj);
      AddExcludeSsids(search, jobj);
      AddVersion(jobj);
      
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"JSON request: "+jobj.toString());
      }
      
      return jobj;
   }

   
   /**
    * Adds a fixed "version" field of 1 to every request.
    */
   private void AddVersion(WfJsonObjectItf jobj) throws Exception
   {
      jobj.PutInt32("version", 1);
      
   }
   
   /**
    * Each bound is optional on its own: a search with only fromTime sends only "fromGmtTime".
    */
   private void AddTimeInterval(WfPlaceSearch search,WfJsonObjectItf jobj) throws Exception
   {
      Long fromTime=search.GetFromTime();
      Long toTime=search.GetToTime();

      if(null!=fromTime)
      {
         jobj.PutInt64("fromGmtTime", fromTime);
      }
      if(null!=toTime)
      {
         jobj.PutInt64("toGmtTime", toTime);
      }
   }
   
   private void AddOrderBy(WfPlaceSearch search,WfJsonObjectItf jsonObj) throws Exception
   {
      int orderBy=GetOrderBy(search);
      jsonObj.PutInt32("orderBy", orderBy);
   }
   
   /**
    * The "ssidList" key is sent only when a list exists; an empty list still produces an empty
    * JSON array.
    */
   private void AddSsidMatch(WfPlaceSearch search,WfJsonObjectItf jsonObj) throws Exception
   {
      ArrayList<String> ssids=search.GetSsidMatch();
      if(null!=ssids)
      {
         WfJsonArrayItf array=CreateSsidMatchJsonArray(search);
         jsonObj.PutJsonArray("ssidList", array);
      }
   }
   private void AddExcludeSsids(WfPlaceSearch search,WfJsonObjectItf jsonObj) throws Exception
   {
      ArrayList<String> ssids=search.GetExcludeSsids();
      if(null!=ssids)
      {
         WfJsonArrayItf array=CreateExcludeSsidsJsonArray(search);
         jsonObj.PutJsonArray("excludeSsidsList", array);
      }
   }
   
   /**
    * The coordinates are sent only when the vicinity has a center, but "searchRadius" is written
    * whenever a vicinity exists, even without a center.
    */
   private void AddVicinity(WfPlaceSearch search,WfJsonObjectItf jsonObj) throws Exception
   {
      if(null!=search.GetVicinity())
      {
         WfCoordinates coord=GetCoordinates(search.GetVicinity());
         if(null!=coord)
         {
            double latitude=GetLatitude(coord);
            double longitude=GetLongitude(coord);
            jsonObj.PutFloat64("latitude", latitude);
            jsonObj.PutFloat64("longitude", longitude);
         }
         
         double radiusInMeters=GetRadius(search);
         jsonObj.PutFloat64("searchRadius", radiusInMeters);
      }
   }
   
   /**
    * The flag is always written so the server can tell "any category" from a specific one; the
    * category id is added only when the flag is true.
    */
   private void AddCategory(WfPlaceSearch search,WfJsonObjectItf jobj) throws Exception
   {
      boolean isCategoryRelevant=search.IsCategoryRelevant();
      jobj.PutBoolean("categoryRelevant", isCategoryRelevant);
      if(isCategoryRelevant)
      {
         int categoryId=GetCategoryId(search);
         jobj.PutInt32("category", categoryId);
      }
   }
   
   /**
    * Same pattern as AddCategory: the relevance flag is always sent, the location type id only
    * when it is relevant.
    */
   private void AddLocationType(WfPlaceSearch search,WfJsonObjectItf jobj) throws Exception
   {
      boolean isLocationTypeRelevant=search.IsLocationTypeRelevant();
      jobj.PutBoolean("locationTypeRelevant", isLocationTypeRelevant);
      if(isLocationTypeRelevant)
      {
         int locationTypeId=GetLocationTypeId(search);
         jobj.PutInt32("locationType", locationTypeId);
      }
   }
   
   
   /**
    * Skips null values so absent address parts become missing keys rather than JSON nulls.
    */
   private void PutString(String name,String value,WfJsonObjectItf jobj) throws Exception
   {
      if(null!=value)
      {
         jobj.PutString(name, value);
      }
   }
   
   /**
    * Returns null when there is no vicinity, which AddVicinity treats as no center.
    */
   private WfCoordinates GetCoordinates(WfVicinity vic)
   {
      WfCoordinates coord=null;
      if (null!=vic )
      {
         coord=vic.GetCenter();
      }
      return coord;
   }
   
   private static double GetLatitude(WfCoordinates coord)  throws WfException
   {
      return coord.GetLatitude();
   }
   
   /**
    * Only the two order values accepted by ValidOrderBy are sent; any other, including null,
    * throws WfException, which leaves DoSearch or DoCount and reaches the caller of Search or
    * Count.
    */
   private static int GetOrderBy(WfPlaceSearch search) throws WfException
   {
      TOrderBy orderby=search.GetOrderBy();
      if(!ValidOrderBy(orderby))
      {
         throw new WfException("Not supported OrderBy value: "+orderby);
      }
      return orderby.FromEnumToInt();
   }
   
   private static boolean ValidOrderBy(TOrderBy orderBy)
   {
      if( TOrderBy.ORB_PROXIMITY==orderBy)
      {
         return true;
      }
      
      if( TOrderBy.ORN_DISTRIBUTED==orderBy)
      {
         return true;
      }
      
      return false; 
   }
   
   private static double GetLongitude(WfCoordinates coord)
   {
      return coord.GetLongitude();
   }

   private static double GetRadius(WfPlaceSearch search)
   {
      return search.GetVicinity().GetRadius();
   }

   private static int GetCategoryId(WfPlaceSearch search)
   {
      TCategory category=search.GetCategory();
      return category.fromEnumToInt();
   }
   /**
    * Returns -1 when the location type is not relevant, without reading the type at all.
    */
   private static int GetLocationTypeId(WfPlaceSearch search)
   {
      TLocationType locationType=null;
      if(!search.IsLocationTypeRelevant())
      {
         return -1;
      }
     locationType=search.GetLocationType();
      
      return locationType.fromEnumToInt();
   }

   /**
    * Copies the SSIDs in list order; duplicates and blank entries are passed through unchanged.
    */
   private WfJsonArrayItf CreateSsidMatchJsonArray(WfPlaceSearch search)
   {
      ArrayList<String> ssids=search.GetSsidMatch();
      
      WfJsonArrayItf arr=AllocateJsonArray();
      if(null!=ssids)
      {
         String ssid;
         int size=ssids.size();
         for(int nIndex=0;nIndex<size;++nIndex)
         {
            ssid=ssids.get(nIndex);
            arr.PutString(ssid);
         }
      }
      return arr;
   }
   
   /**
    * Same copying as CreateSsidMatchJsonArray, applied to the exclusion list.
    */
   private WfJsonArrayItf CreateExcludeSsidsJsonArray(WfPlaceSearch search)
   {
      ArrayList<String> excludeSsids=search.GetExcludeSsids();
      
      WfJsonArrayItf arr=AllocateJsonArray();
      if(null!=excludeSsids)
      {
         String excludeSsid;
         int size=excludeSsids.size();
         for(int nIndex=0;nIndex<size;++nIndex)
         {
            excludeSsid=excludeSsids.get(nIndex);
            arr.PutString(excludeSsid);
         }
      }
      return arr;
   }
   
   private  WfJsonObjectItf AllocateJsonObject()
   {
      return WfNetGlobals.AllocateJsonObject();
   }

   private  WfJsonArrayItf AllocateJsonArray()
   {
      return WfNetGlobals.AllocateJsonArray();
   }

   /**
    * Both cursors are reset so the supplier starts at byte 0 and the receiver writes from offset
    * 0. The watchdog is started only after the client accepted the POST, and a failure to issue it
    * is reported through the receiver instead of being thrown.
    */
   private void IssueHttpPost()
   {
      mRequestIndex=0;
      mResponseLength=0;
      
      try
      {
         
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"Starting HTTP POST request: "+
                  "URL: "+mUrl+" TIMEOUT: "+HTTP_REQUEST_TIMEOUT_MILLI);
         }
         
         // This instance serves as both supplier and receiver, so the client calls back into
         // HttpDataSupplier_* for the body and HttpDataReceiver_* for the reply.
         mHttpClient.IssueHttpPost(mUrl,CONTENT_TYPE,this/*httpDataSupplier*/,
               this/*httpDataReceiver*/,HTTP_REQUEST_TIMEOUT_MILLI,null,null);
         StartOnlineTimer();
      }
      catch(WfFloodgateException e)
      {
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"HTTP POST request failed due to floodgate limitation: "+e.getMessage());
         }
         // Nothing is running yet in this path, so the call just finds mTimer null; the error is
         // then reported straight away.
         CancelTimer();
         OnError(TFindWifiExceptionReason.FWR_FLOODGATE_LIMIT_REACHED, e.getMessage());
      }
      catch(WfException e)
      {
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"HTTP POST request failed: "+e.getMessage());
         }
         CancelTimer();
         OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, e.getMessage());
      }
    }
   
   /**
    * mTimer is stored before Start so CancelTimer can stop it from the completion path. If the
    * timer cannot be created or started, only a warning is logged and the request relies on the
    * HTTP client's own timeout.
    */
   private void StartOnlineTimer()
   {
      TimeFactoryItf fctr=TimeGlobals.GetFactory();
      WfTimerItf timer=null;
      
      try
      {
         timer=fctr.CreateTimer();
         mTimer=timer;
         timer.Start(ONLINE_TIMER_TIMEOUT,this,null);
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module, "Online timer scheduled in "+ONLINE_TIMER_TIMEOUT+" millisecs.");
         }
      }
      catch(WfException e)
      {
         WfLog.Warn(module, "Failed to start online timer due to: "+e.getMessage());
      }
   }
   /**
    * Clearing mTimer makes a second call do nothing, so both the error path and RequestTimedOut
    * may call it.
    */
   private void  CancelTimer()
   {
      if(null!=mTimer)
      {
         mTimer.Cancel();
         mTimer=null;
      }
   }
   /**
    * The flag is raised under the lock before the client is cancelled, so the OnComplete that a
    * cancel may trigger sees mTimedout and stays silent. The network error is then reported
    * outside the lock.
    */
   @Override
   public void timer_OnTime(Object context)
   {
      synchronized (this)
      {
         mTimedout = true;
         //cancel http request 
         mHttpClient.Cancel();
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module, "Online search Timeout, cancelling http request");
         }
      }
     OnError(TFindWifiExceptionReason.FWR_NETWORK_ERROR, "Online search Timeout");

   }
   
   @Override
   public void HttpDataReceiver_OnFollowingRedirection(String redirectedUrl,
         WfUnknownItf context)
   {
      // nothing to do here
   }

   // Http data supplier implementation
   @Override
   public int HttpDataSupplier_GetTotalDataLength() throws WfException
   {
      return mRequestBody.GetLength();
   }

   /**
    * Copies the next chunk of the request body into the client's buffer and advances
    * mRequestIndex. Example: a 10-byte body with a 4-byte buffer returns 4, 4, 2 and then 0 once
    * everything has been sent.
    */
   @Override
   public int HttpDataSupplier_GetNextDataPart(byte[] dataBuffer,
         int dataBufferSize) throws WfException
   {
      int nBytesToCopy=minOf(mRequestBody.GetLength()-mRequestIndex, dataBufferSize);
       
      // maxOf keeps the count from going below zero, so once the cursor is at the end the method
      // returns 0 and copies nothing.
      int nRet=maxOf(nBytesToCopy, 0);
      byte[] bodyArr=mRequestBody.GetArray();
      if(nRet>0)
      {
         for(int nIndex=0;nIndex<nRet;++nIndex)
         {
            dataBuffer[nIndex]=(byte) bodyArr[mRequestIndex++];
         }
      }
      return nRet;
   }
   
   // Http data receiver implementation
   @Override
   public THttpProgressDecision HttpDataReceiver_OnReturnCode(
         int httpReturnCode, String actualUrl, WfUnknownItf context)
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"Return code received: "+httpReturnCode);
      }

      boolean isOk=WfNetUtils.isHttpOk(httpReturnCode);
      boolean isAutoRedirection=WfNetUtils.IsHttpAutoRedirection(httpReturnCode);

      if((!isOk)&&(!isAutoRedirection))
      {
         // raise flag in order to prevent from receiving the response body
         mErrorCode=true;
         return THttpProgressDecision.HPD_CANCEL;
      }
      
      return THttpProgressDecision.HPD_CONTINUE;
   }

   /**
    * Only a header named exactly "Content-Length" is used, and its value presizes the response
    * buffer so body parts can be appended without repeated growth.
    */
   @Override
   public THttpProgressDecision HttpDataReceiver_OnHeader(String name,
         String value, WfUnknownItf context)
   {
      // For now we interrested only in the content-length and for no other header 
      if(name.equals("Content-Length"))
      {
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"Received Content-Lengthe: "+value);
         }
         ReallocBody(Integer.parseInt(value));
      }
      return THttpProgressDecision.HPD_CONTINUE;
   }

   /**
    * Appends each part at mResponseLength after making sure the buffer can hold it. Example: parts
    * of 60 and then 40 bytes leave mResponseLength at 100. When the status was an error, every
    * part is refused.
    */
   @Override
   public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] bodyPart,
         int bodyPartLength, boolean isNoMoreParts, WfUnknownItf context)
   {
      if(ReturnedCodeOk())
      {
         ReallocBody(mResponseLength+bodyPartLength);
         byte[] arr=mResponseBody.GetArray();
         for(int nIndex=0;nIndex<bodyPartLength;++nIndex)
         {
            arr[mResponseLength++]=bodyPart[nIndex];
         }
         return THttpProgressDecision.HPD_CONTINUE;
      }
      else
      {
         return THttpProgressDecision.HPD_CANCEL;
      }
   }
   private boolean ReturnedCodeOk()
   {
      return !mErrorCode;
   }

   /**
    * Grows mResponseBody to at least length bytes, keeping the bytes received so far. Example:
    * with Content-Length 100, parts of 60 and 40 fit the first buffer; without the header, the
    * first part allocates 60 bytes and the second allocates 100 and copies the first 60 over.
    */
   private void ReallocBody(int length)
   {
      if((null!=mResponseBody)&&(mResponseBody.GetLength()>=length ))
      {
         return;
      }
      else
      {
         if(WfLog.mLevel>=5)
         {
            WfLog.Noise(module, "Realloc response body: "+length);
         }
         WfByteArray newBody=WfByteArray.Create(length);
         if(null!=mResponseBody)
         {
            byte[] src=mResponseBody.GetArray();
            byte[] dest=newBody.GetArray();
            if(mResponseLength>0)
            {
               System.arraycopy(src, 0, dest, 0, mResponseLength);
            }
         }
         mResponseBody=newBody;
      }
   }

   
   /**
    * Decodes only the mResponseLength received bytes as UTF-8, not the whole buffer capacity, and
    * trims surrounding whitespace before the JSON is parsed.
    */
   private void ResponseBodyToString()
   {
      mResponseBodyStr=WfStringUtils.NullString();
      try
      {
         mResponseBodyStr = WfStringUtils.BytesToString(
               mResponseBody.GetArray(),0,mResponseLength, "UTF-8");
         trimResponseString();
         WfLog.Noise(module,"Returned JSONArray search results from web-server: "+mResponseBodyStr);
      }
      catch (UnsupportedEncodingException e)
         // can't happen
      {
         WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to encode HTTP response bytes into String", e, "UTF-8");
      }
   }
   
   private void trimResponseString()
   {
      mResponseBodyStr=mResponseBodyStr.trim();
   }

   /**
    * Ignores the completion if the watchdog already fired; otherwise it requires both a successful
    * transfer and an accepted status, parses "reqType" and "resType" from the reply, and passes
    * control to the matching Notify* method. Malformed JSON or missing fields become
    * FWR_BAD_SERVER_REPLY.
    */
   @Override
   public void HttpDataReceiver_OnComplete(TWfHttpResult result,
         WfUnknownItf context)
   {
      TSearchResults searchResultes;
      TOnlineRequestType requestType;
      WfJsonObjectItf jsonObj;
      if(RequestTimedOut())
      {
         return;
      }
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"HTTP request done: result = "+result);
      }
      
      // A cancel caused by a bad status ends up here as well, because ReturnedCodeOk() fails even
      // when the transport result is OK.
      if((TWfHttpResult.WF_HTTP_OK==result)&&ReturnedCodeOk())
      {
         if(ResponseNotEmpty())
         {
            ResponseBodyToString();
            try
            {
               if(WfLog.mLevel>=4)
               {
                  WfLog.Debug(module,"Find-Wifi online (response): "+mResponseBodyStr);
               }
               // The request type is taken from the server's reply, not from mRequestType, so the
               // reply alone decides whether it is handled as a search or a count.
               jsonObj=AllocateJsonObject(mResponseBodyStr);
               int typeAsInt=jsonObj.GetInt32("reqType");
               searchResultes=TSearchResults.FromIntToEnum(jsonObj.GetInt32("resType"));
               requestType=TOnlineRequestType.FromIntToEnum(typeAsInt);
            }
            catch(Exception e)
            {
               OnError(TFindWifiExceptionReason.FWR_BAD_SERVER_REPLY, "Got an bad json result from web-server: "+e.getMessage());
               return;
            }
            
            // Only an empty result or a success produces results; illegal search, server timeout
            // and disabled feature all become errors with different reasons.
            switch(searchResultes)
            {
            case SER_EMPTY_RESULTS:
               NotifyEmptyResults(requestType);
               break;
            case SER_SUCCESS:
               NotifyResults(requestType,jsonObj);
               break;
            case SER_ILLEGAL_SEARCH:
               NotifyIllegalSearch();
               break;
            case SER_SERVER_TIMEOUT:
               NotifyServerTimeout();
               break;
            case SER_FEATURE_DISABLED:
               NotifyFeatuteDisabled();
               break;
            default:
               WfLog.Warn(module, "Unsupported search results type");
               OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, "Unsupported online results type");
            }
         }
         else
         {
            if(WfLog.mLevel>=4)
            {
               WfLog.Debug(module,"Got empty Search results with no error indication");
            }
            
            OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, "Search results came back empty with no error indication");
         }
      }
      else
      {
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"HTTP error - "+result);
         }

         OnError(TFindWifiExceptionReason.FWR_NETWORK_ERROR, "Network error: "+result);
      }
   }
   /**
    * Cancels the watchdog so it cannot fire after a completion, then checks the flag. It holds the
    * same lock as timer_OnTime, so exactly one of the two paths goes on to report.
    */
   private boolean RequestTimedOut()
   {
      synchronized (this)
      {
         CancelTimer();
         if(mTimedout)
         {
            if(WfLog.mLevel>=4)
            {
               WfLog.Debug(module, "Ignoring online results, HttpDataReceiver OnComplete received after online request timedout and http request was canceld");
            }
            return true;
         }
      }
      return false;
   }

   private  WfJsonObjectItf AllocateJsonObject(String jsonObjectStr) throws Exception
   {
      return WfNetGlobals.AllocateJsonObject(jsonObjectStr);
   }

   private void NotifyFeatuteDisabled()
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"Find Wi-Fi online search is disabled on server side");
      }
      OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, "Find Wi-Fi online search is disabled on server side");
      
   }

   private void NotifyServerTimeout()
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"Web server search request recevied a timeout");
      }
      OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, "Web server search request recevied a timeout");
   }

   /**
    * The request type here is the one the server echoed back in "reqType".
    */
   private void NotifyEmptyResults(TOnlineRequestType requestType)
   {
      switch(requestType)
      {
      case OLR_FIND_WIFI_SEARCH:
         NotifyEmptySearchResults();
         break;
      case OLR_FIND_WIFI_COUNT:
         NotifyEmptyCountResults();
         break;
         default:
            break;
      }
   }
   /**
    * An empty reply to a search is a normal outcome: the receiver gets an empty list, not an
    * error.
    */
   private void NotifyEmptySearchResults()
   {
      ArrayList<WfWifiPlaceItf> lst;
      

      lst=new ArrayList<WfWifiPlaceItf>();
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"No search results returned");
      }
      OnResults(lst);
   }
   /**
    * An empty reply to a count is passed on as a count of 0.
    */
   private void NotifyEmptyCountResults()
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"No count results returned");
      }
      OnResults(0);
   }

   private void NotifyIllegalSearch()
   {
      if(WfLog.mLevel>=4)
      {
         WfLog.Debug(module,"One or more of the search parameters is illegal");
      }
      OnError(TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "Illegal search parameters");
   }
   
   private void NotifyResults(TOnlineRequestType requestType,WfJsonObjectItf jsonObj)
   {
      switch(requestType)
      {
      case OLR_FIND_WIFI_SEARCH:
         NotifySearchResults(jsonObj);
         break;
      case OLR_FIND_WIFI_COUNT:
         NotifyCountResults(jsonObj);
         break;
         default:
            break;
      }
   }
   /**
    * Converts the "search" array into place records. Any Throwable during conversion is recorded
    * in a crash report and leaves lst null, which turns into FWR_BAD_SERVER_REPLY. Each record is
    * wrapped in a WfWifiPlace and passed through mCommunityCache.RestoreOpn before the list goes
    * to the receiver.
    */
   private void NotifySearchResults(WfJsonObjectItf jsonObj)
   {
      if(NonEmptyResponseStr())
      {
         ArrayList<WfWifiPlaceRecord> lst = null;   
         ArrayList<WfWifiPlaceItf> lstRet=null;
         int nCount=0;

         try
         {
            lst=ConvertReceivedResultsToPlaceRecords(jsonObj.GetJsonArray("search"));
         }
         catch(Throwable e)
         {
            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Bad Find Wi-Fi results",e,mResponseBodyStr);
         }

         if(null!=lst)
         {
            nCount=lst.size();
            lstRet=new ArrayList<WfWifiPlaceItf>(nCount);

            LogList(lst,nCount);
            int nIndex=0;
            WfWifiPlace place;
            for(nIndex=0;nIndex<nCount;++nIndex)
            {
               place=WfWifiPlace.Create(lst.get(nIndex));      
               mCommunityCache.RestoreOpn(place);
               lstRet.add(place);
            }
            if(WfLog.mLevel>=4)
            {
               WfLog.Debug(module, "Returning "+nCount+" results");
            }
            OnResults(lstRet);
         }
         else
         {
            OnError(TFindWifiExceptionReason.FWR_BAD_SERVER_REPLY, "Parsing web-server JSONArray results failed ");
         }
      }
      else
      {
         OnError(TFindWifiExceptionReason.FWR_BAD_SERVER_REPLY, "Parsing web-server JSONArray results failed due to an empty respose string ");
      }
   }
   
   /**
    * A missing or non-integer "findWifiCount" becomes FWR_BAD_SERVER_REPLY; otherwise the value
    * goes to the receiver unchanged.
    */
   private void NotifyCountResults(WfJsonObjectItf jsonObj)
   {
      int nCount=-1;
      try
      {
         nCount=jsonObj.GetInt32("findWifiCount");
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"On line Count results: "+nCount);
         }
         OnResults(nCount);
      }
      catch(Exception e)
      {
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module,"Failed to extract find wifi count result from web-server received json: "+e.getMessage());
         }
         OnError(TFindWifiExceptionReason.FWR_BAD_SERVER_REPLY, "Failed to extract find wifi count result from web-server received json ");
      }
   }
   
   private boolean NonEmptyResponseStr()
   {
      return (null!=mResponseBodyStr)&&(mResponseBodyStr.length()>0);
   }
   

   /**
    * Hands back the caller's original mSearch, not the modified copy, together with the request
    * type and PIDs state, so the receiver can match the error to its request.
    */
   private void OnError(TFindWifiExceptionReason reason, String message)
   {
      mResultReceiver.FindOnline_OnError(reason,message,mSearch,mContext,mRequestType,mPidsState);
   }
   
   private void OnResults(ArrayList<WfWifiPlaceItf> results)
   {
      mResultReceiver.FindOnline_OnSearchResults(results,mContext);
   }
   private void OnResults(int countResult)
   {
      mResultReceiver.FindOnline_OnCountResults(countResult,mContext);
   }
   
   
   /**
    * Dumps every record only at log level 5 or higher.
    */
   private static void LogList(ArrayList<WfWifiPlaceRecord> lst,int size)
   {
      if(WfLog.mLevel>=5)
      {
         for(int nIndex=0;nIndex<size;++nIndex)
         {
            WfLog.Noise(module, lst.get(nIndex).toString());
         }
      }
   }
   
   /**
    * Tests the buffer capacity, which is set either by Content-Length or by received parts, rather
    * than mResponseLength.
    */
   private boolean ResponseNotEmpty()
   {
      if(null==mResponseBody)
         return false;
      return (mResponseBody.GetLength()>0);
   }
   
   /**
    * A missing array returns null, which the caller reports as a bad reply. A null element throws,
    * which aborts the whole list instead of skipping that entry.
    */
   private ArrayList<WfWifiPlaceRecord> ConvertReceivedResultsToPlaceRecords(WfJsonArrayItf jsonArr) throws Exception
   {
      if(null==jsonArr)
      {
         if(WfLog.mLevel>=4)
         {
            WfLog.Debug(module, "Canot extract search results since jsonArray in null ");
         }
         return null;
      }
      int length=jsonArr.length();
      ArrayList<WfWifiPlaceRecord> lst=CreateRecordList(length);
      WfJsonReadOnlyObjectItf jsonObj;
      for(int nIndex=0;nIndex<length;++nIndex)
      {
         jsonObj=jsonArr.GetJsonObject(nIndex);
         if(null!=jsonObj)
         {
            AddPlaceRecordFromJson(lst,jsonObj);
         }
         else
         {
            throw new WfException("Null result at index "+nIndex);// without logging
         }
         
      }
      return lst;
   }
   
   private static ArrayList<WfWifiPlaceRecord> CreateRecordList(int size)
   {
      return new ArrayList<WfWifiPlaceRecord>();
   }
   
   /**
    * Latitude and longitude are mandatory, and a missing one throws and fails the whole
    * conversion. A blank SSID only drops this entry with a developer crash report. Other absent
    * fields take defaults: empty strings from NullString, not captive, unknown encryption,
    * category other, outdoor, no distance and create time 0.
    */
   private void AddPlaceRecordFromJson(ArrayList<WfWifiPlaceRecord> lst,WfJsonReadOnlyObjectItf jsonObj) throws Exception
   {
      String  ssid=           GetString(jsonObj, "ssid");
      double latitude=        GetMandatoryFloat64(jsonObj, "latitude");
      double longitude=       GetMandatoryFloat64(jsonObj, "longitude");
      boolean captive=        GetBoolean(jsonObj, "captive");
      String  country=        GetString(jsonObj, "country");
      String  state=          GetString(jsonObj, "state");
      String  city=           GetString(jsonObj, "city");
      String  street=         GetString(jsonObj, "street");
      String  zipCode=        GetString(jsonObj, "zipCode");
      String  apName=         GetString(jsonObj, "apName");
      TEncMode encMode=       GetEncMode(jsonObj, "encType");
      TCategory category=     GetCategory(jsonObj, "category");
      TLocationType locType=  GetLocationType(jsonObj, "locationType");
      Double distance=        GetFloat64(jsonObj, "distance");
      long gmtCreateTime=     GetGmtCreateTime(jsonObj, "gmtCreateTime");
      
      if(ValidSsid(ssid))
      {
         WfVenueRecord venueRecord=WfVenueRecord.Create(apName,
            latitude,longitude,country,state,city,street,zipCode,locType);
         AddDistanceToVenue(venueRecord,distance);
         WfWifiPlaceRecord placeRecord=
               WfWifiPlaceRecord.Create(ssid,encMode,category,captive,venueRecord,gmtCreateTime);
         lst.add(placeRecord);
      }
      else
      {
         CrossDevException e=new CrossDevException("Not valid mandatory fields (ssid) ");
         WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Not valid mandatory fields (ssid) ",e, jsonObj.toString());
      }
   }
   
   /**
    * An absent or null create time is stored as 0.
    */
   private long GetGmtCreateTime(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      if(!jsonObj.IsNull(key))
      {
         return jsonObj.GetInt64(key);
      }
      else
      {
         return 0;
      }
      
   }

   /**
    * Whitespace-only SSIDs such as "  " are treated as invalid because the value is trimmed before
    * the length check.
    */
   private static boolean ValidSsid(String ssid)
   {
      if(null==ssid)
         return false;
      return (ssid.trim().length()==0)?false:true;
   }

   /**
    * Unlike ValidSsid, this check does not trim, so a whitespace-only value passes.
    */
   private static boolean ValidMandatoryValue(String val)
   {
      if(null==val)
         return false;
      return (val.length()==0)?false:true;
   }
   
   /**
    * Distance is optional in the reply; when it is absent the venue keeps whatever
    * SetDistanceInMeters would otherwise have set.
    */
   private static void AddDistanceToVenue(WfVenueRecord venue,Double distanceInMeters)
   {
      if(null!=distanceInMeters)
      {
         venue.SetDistanceInMeters(distanceInMeters);
      }
   }
   
   /**
    * A missing or JSON-null key yields WfStringUtils.NullString() instead of throwing.
    */
   private static String GetString(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      if(!jsonObj.IsNull(key))
      {
         return jsonObj.GetString(key);
      }
      else
      {
         return WfStringUtils.NullString();
      }
   }

   /**
    * A missing or JSON-null flag reads as false.
    */
   private static boolean GetBoolean(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      if(!jsonObj.IsNull(key))
      {
         return jsonObj.GetBoolean(key);
      }
      else
      {
         return false;
      }
   }
 
   /**
    * Returns a boxed Double so a missing key (null) can be told apart from a real 0.0.
    */
   private static Double GetFloat64(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      if(!jsonObj.IsNull(key))
      {
         return jsonObj.GetFloat64(key);
      }
      else
      {
         return null;
      }
   }
   
   /**
    * Turns the null from GetFloat64 into a WfException naming the key, for example: Bad JSON:
    * mandatory field "latitude" is missing.
    */
   private static double GetMandatoryFloat64(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      Double d=GetFloat64(jsonObj,key);
      if(null!=d)
      {
         return d.doubleValue();
      }
      
      throw new WfException("Bad JSON: mandatory field \""+key+"\" is missing");
   }
   
   /**
    * A missing encryption type defaults to ENC_UNKNOWN; a present one is mapped by
    * TEncMode.FromIntToEnum.
    */
   private static TEncMode GetEncMode(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      TEncMode ret=TEncMode.ENC_UNKNOWN;
      
      if(!jsonObj.IsNull(key))
      {
         int encModeAsInt=jsonObj.GetInt32(key);
         ret=TEncMode.FromIntToEnum(encModeAsInt);
      }
      return ret;
   }

   /**
    * A missing category defaults to CTG_OTHER.
    */
   private static TCategory GetCategory(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      TCategory ret=TCategory.CTG_OTHER;
      if(!jsonObj.IsNull(key))
      {
         int categoryAsInt=jsonObj.GetInt32(key);
         ret=TCategory.FromIntToEnum(categoryAsInt);
      }
      return ret;
   }
   
   /**
    * A missing location type defaults to LCT_OUTDOOR, although the default search in
    * ModifiedSearch uses LCT_INDOOR.
    */
   private static TLocationType GetLocationType(WfJsonReadOnlyObjectItf jsonObj,String key) throws Exception
   {
      TLocationType ret=TLocationType.LCT_OUTDOOR;
      if(!jsonObj.IsNull(key))
      {
         int locTypeAsInt=jsonObj.GetInt32(key);
         ret=TLocationType.FromIntToEnum(locTypeAsInt);
      }
      return ret;
   }
   
   /**
    * Absolute configuration path that BuildUrlFromConf looks up to find the key holding "url_v3".
    */
   private static String FindWifiConfigPath()
   {
         return "/wefi/general/findwifi";
   }

   /**
    * Used by the data supplier to stop the copy count from going negative.
    */
   private static int maxOf(int op1,int op2)
   {
      return (op1<op2)?op2:op1;
   }
   
   /**
    * Used by the data supplier to limit each chunk to both the remaining body and the buffer size.
    */
   private static int minOf(int op1,int op2)
   {
      return (op1>op2)?op2:op1;
   }

   
}
