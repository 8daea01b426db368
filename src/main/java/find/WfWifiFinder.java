/*
 * Runs Wi-Fi place searches and counts through one of three modes (offline, online or hybrid),
 * where the mode is read once from configuration when the finder is built. FindWifi and
 * FindWifiCount each build a WfPlaceSearch and dispatch on the mode: offline queries the community
 * cache right away, online hands the search to WfFindWifiOnline with this object as callback, and
 * hybrid first calls DecideFindWifiType to choose between the two. Online outcomes come back
 * through the FindOnline_* callbacks; in hybrid mode an online error falls back to an offline
 * query. The online-disabled flag and the long-range threshold follow runtime configuration
 * changes through the observer methods. Results of the latest search are kept so
 * SaveLastFindWifiResults can store them in the cache.
 */
package find;

import cache.CommunityCacheMgr;
import cache.findwifi.TFindWifiExceptionReason;
import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.findwifi.TPidsState;
import cache.findwifi.WfFindWifiException;
import cache.findwifi.WfFindWifiResultReceiverItf;
import cache.findwifi.WfFindWifiResultsHolder;
import cache.findwifi.WfPlaceSearch;
import cache.findwifi.WfWifiPlaceRecord;

import com.bratenor.logger.WfLog;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfTileUtils;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import find.online.TOnlineRequestType;
import find.online.WfFindWifiOnline;
import find.online.WfOnlineResultReceiverItf;

import java.util.ArrayList;

/**
 * Acts both as the entry point for searches and as the receiver that WfFindWifiOnline and the
 * configuration service call back into.
 */
public class WfWifiFinder implements
			WfOnlineResultReceiverItf, 
			WfConfigObserverItf
{			
	static private final String module = "FindWifi";
	/**
	 * Zoom level passed to WfTileUtils.CreateTilesGridInRadius when a short-range search is turned
	 * into a list of tile ids.
	 */
	static private final int ZOOM_LEVEL = 9;
	/**
	 * Kept as a string so the same text serves as the configuration default in GetLongRange and as
	 * the parsed starting value of mLongRange.
	 */
	static private final String LONG_RANGE_METERS = "45000.0"; // 45000 mtrs
	
	private WfConfigItf mConfig;
	private CommunityCacheMgr mCommunityCache;
	/**
	 * Latest delivered result list, written by offline searches and by online result callbacks,
	 * and read and cleared under the object's lock.
	 */
	private ArrayList<WfWifiPlaceItf> mLastSearchResults;
	/**
	 * Fixed after Construct; the configuration observer updates only the online flag and the long
	 * range, never this mode.
	 */
	private TFindWifiType mFindWifiType = TFindWifiType.FWT_OFFLINE;
	/**
	 * True when runtime configuration has disable_online_fw equal to 1; it makes hybrid decisions
	 * stay offline and makes FindWifiOnline report a server error.
	 */
	private boolean mOnlineDisabled = false;
	/**
	 * Radius threshold in meters; a search whose radius is strictly greater than this is treated
	 * as long range.
	 */
	private double mLongRange = Float.parseFloat(LONG_RANGE_METERS);
	
	public void FindWifi(TConnType aConnType, String country, String state, String city, String street, 
			String zip, TCategory category, boolean categoryRelevant, 
			TLocationType locType, boolean locationTypeRelevat, WfVicinity Vicinity, int maxRs, 
			boolean secured, boolean captive, ArrayList<String> ssids, 
			TOrderBy order, Long fromGmtTime, Long toGmtTime, 
			WfFindWifiResultReceiverItf resultReceiver, ArrayList<String> freeText,
			TLanguage searchLang, ArrayList<String> excludeSsids) throws WfFindWifiException, Exception
	{
		// The log records the configured mode, not the mode a hybrid decision later picks.
		WfLog.Debug(module, new StringBuilder().append("FindWifi, type=").append(mFindWifiType));
		
		WfPlaceSearch search = WfPlaceSearch.Create(country, state, city, street, zip, category, 
				categoryRelevant, locType, locationTypeRelevat, 
				Vicinity, maxRs, secured, captive, ssids, 
				order, fromGmtTime, toGmtTime, freeText, searchLang, excludeSsids);

		// In online mode the pids state handed over is PDS_LOCAL_NOT_FRESH; FindOnline_OnError
		// only uses that state in hybrid mode, so here it does not affect how errors are reported.
		switch (mFindWifiType)
		{
			case FWT_ONLINE:
			{
				FindWifiOnline(aConnType, search, resultReceiver, TPidsState.PDS_LOCAL_NOT_FRESH);
				break;
			}
			case FWT_OFFLINE:
			{
				TFindWifiResultType resultType = TFindWifiResultType.WRT_LOCAL_FRESH;
				FindWifiOffline(search, resultReceiver, resultType);
				break;
			}
			case FWT_HYBRID:
			{
				FindWifiHybrid(aConnType, search, resultReceiver);
				break;
			}
		}
	}

	// The function saves the last search results in the cache
	public void SaveLastFindWifiResults() throws WfFindWifiException, Exception
	{
		// The lock guards against an online callback replacing the list while it is being saved.
		synchronized (this)
		{
			if (mLastSearchResults != null && mLastSearchResults.size() > 0)
			{
				mCommunityCache.SaveWiFiSearchResults(mLastSearchResults);
				// Clearing after the save means a second call with no new search in between stores
				// nothing; a null or empty list is never passed to the cache.
				mLastSearchResults = null;
			}
		}
	}
	
	// The function clears the user's saved WIFI cache
	public void ClearFindWifiUserSavedCache() throws WfFindWifiException, Exception
	{
		mCommunityCache.ClearSavedWiFiSearchResults();
	}
	
	/**
	 * Same dispatch as FindWifi, except that results are reported through FindWifi_OnCountResults
	 * and are not kept for SaveLastFindWifiResults.
	 */
	public void FindWifiCount(TConnType aConnType, String country, String state, String city, String street, 
			String zip, TCategory category, boolean categoryRelevant, 
			TLocationType locType, boolean locationTypeRelevat, WfVicinity Vicinity, int maxRs, 
			boolean secured, boolean captive, ArrayList<String> ssids, 
			TOrderBy order, Long fromGmtTime, Long toGmtTime, 
			WfFindWifiResultReceiverItf resultReceiver, ArrayList<String> freeText,
			TLanguage searchLang, ArrayList<String> excludeSsids)
	{
		WfLog.Debug(module, new StringBuilder().append("FindWifiCount, type=").append(mFindWifiType));
		
		WfPlaceSearch search = WfPlaceSearch.Create(country, state, city, street, zip, category,
				categoryRelevant, locType, locationTypeRelevat,
				Vicinity, maxRs, secured, captive, ssids,
				order, fromGmtTime, toGmtTime, freeText, searchLang, excludeSsids);
		
		switch(mFindWifiType)
		{
			case FWT_ONLINE:
			{
				FindWifiCountOnline(aConnType, search, resultReceiver, TPidsState.PDS_LOCAL_NOT_FRESH);
			}
			break;
			
			case FWT_OFFLINE:
			{
				TFindWifiResultType resultType = TFindWifiResultType.WRT_LOCAL_FRESH;
				FindWifiCountOffline(search, resultReceiver, resultType);
			}
			break;
			
			case FWT_HYBRID:
			{
				FindWifiCountHybrid(aConnType, search, resultReceiver);
			}
			break;
		}
	}
	
	// FindWifiCount hybrid
	private void FindWifiCountHybrid(TConnType connType, final WfPlaceSearch search, 
			WfFindWifiResultReceiverItf resultReceiver)
	{
		WfLog.Debug(module, "Entering FindWifi count hybrid");

		// Uses the same decision rules as a full search, so a count and a search with equal
		// parameters take the same path.
		WfHybridDecision decision = DecideFindWifiType(search, connType);
		if (decision.mFindWifiType == TFindWifiType.FWT_OFFLINE)
		{
			TFindWifiResultType resultType = decision.mResultType;
			FindWifiCountOffline(search, resultReceiver, resultType);
		}
		else
		{			
			FindWifiCountOnline(connType, search, resultReceiver, decision.mPidsState);
		}
	}
	
	// Offline FindWifi count
	private void FindWifiCountOffline(final WfPlaceSearch search, WfFindWifiResultReceiverItf resultReceiver, 
			TFindWifiResultType resultType)
	{
		WfLog.Debug(module, new StringBuilder().append("FindWifiCount, type=").append("Offline"));
		
		ArrayList<WfWifiPlaceRecord> rss;
		int count = 0;
		// The fallback value is only reported if SearchWifi succeeds, in which case it is
		// overwritten by the holder's type.
		TFindWifiResultType resultType2 = TFindWifiResultType.WRT_LOCAL_FRESH;

		try
		{
			// The cache gets the requested result type and returns its own type in the holder, and
			// that returned type is what the receiver sees.
			WfFindWifiResultsHolder results = mCommunityCache.SearchWifi(search, resultType);
			rss = results.mResults;
			resultType2 = results.mResultType;
			count = rss.size();
		}
		catch(WfFindWifiException exc)
		{
			resultReceiver.FindWifi_OnError(exc.GetReason(), exc.getMessage());
			return;
		}
		catch(Throwable t)
		{
			// Any other failure, including runtime errors, is reported as a general error rather
			// than thrown to the caller.
			resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, t.getMessage());
			return;
		}
		
		resultReceiver.FindWifi_OnCountResults(count, resultType2);
	}
	
	// Online FindWifi count
	private void FindWifiCountOnline(TConnType connType, final WfPlaceSearch search, 
				WfFindWifiResultReceiverItf resultReceiver, TPidsState pidsState)
	{
		WfLog.Debug(module, new StringBuilder().append("FindWifiCount, type=").append("Online"));
		try
		{
			// Only Wi-Fi and cellular connections count as internet; any other connection type
			// yields FWR_NO_INTERNET without a network call.
			if ((connType == TConnType.CNT_WIFI) || (connType == TConnType.CNT_CELL))
			{
				// This finder is passed as the callback receiver, and the caller's receiver
				// travels along as a WfUnknownItf so the callbacks can cast it back.
				WfFindWifiOnline.Count(this, mCommunityCache, mConfig, search, connType, pidsState, 
						asUnknown(resultReceiver));
			}
			else
				resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_NO_INTERNET, "No internet found");
		}
		catch(Exception exp)
		{
			resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, exp.getMessage());
		}
	}
	
	// WfOnlineResultReceiverItf
	public void FindOnline_OnSearchResults(ArrayList<WfWifiPlaceItf> rs, WfUnknownItf obj)
	{
		// Kept before delivery so a save made during or after the receiver's callback includes
		// these online results.
		SetLastSearchResults(rs);
		asResultReceiver(obj).FindWifi_OnResults(rs, TFindWifiResultType.WRT_ONLINE);
	}

	public void FindOnline_OnCountResults(int cnt, WfUnknownItf obj)
	{
		asResultReceiver(obj).FindWifi_OnCountResults(cnt, TFindWifiResultType.WRT_ONLINE);
	}	
	
	// In case of an online error in hybrid mode we perform an offline search with the proper
	// result type if it is not an illegal search; in any other case we return OnError.
	public void FindOnline_OnError(TFindWifiExceptionReason reason, String errorMsg, 
			final WfPlaceSearch search, WfUnknownItf obj, TOnlineRequestType reqType, TPidsState pidsState)
	{
		WfFindWifiResultReceiverItf resultReceiver = asResultReceiver(obj);
		
		// Only hybrid mode falls back offline; in online or offline mode the error is passed
		// through unchanged.
		if (mFindWifiType == TFindWifiType.FWT_HYBRID)
		{
			if (reason != TFindWifiExceptionReason.FWR_ILLEGAL_SERACH)
			{
				// The pids state decided before the online request picks the offline result type,
				// for example PDS_GLOBAL_NOT_FREASH gives WRT_GLOBAL_NOT_FRESH.
				TFindWifiResultType resultType = ConvertToFindWifiResultType(pidsState);
				switch (reqType)
				{
					case OLR_FIND_WIFI_SEARCH:
						FindWifiOffline(search, resultReceiver, resultType);
						break;
					case OLR_FIND_WIFI_COUNT:
						FindWifiCountOffline(search, resultReceiver, resultType);
						break;
					default:
						// Should never be called
						WfLog.Warn(module, new StringBuilder().append("Unsupported online request type"));
						resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, "Unsupported online request type");
						break;
				}
			}
			else
			{
				// An illegal search would fail offline too, so it is reported instead of retried.
				resultReceiver.FindWifi_OnError(reason, errorMsg);
			}
		}
		else
		{
			resultReceiver.FindWifi_OnError(reason, errorMsg);
		}
	}
	
	/**
	 * The only way to get a finder, because the constructor is private; it guarantees Construct
	 * runs, which reads the mode and limits and registers for configuration changes.
	 */
	public static WfWifiFinder Create(WfConfigItf config, CommunityCacheMgr aCommunityCache)
	{
		WfWifiFinder finder = new WfWifiFinder(config, aCommunityCache);
		// Must follow the constructor because Construct reads from mConfig, which the constructor
		// sets.
		finder.Construct();
		return finder;
	}
		
	private WfWifiFinder(WfConfigItf config, CommunityCacheMgr aCommunityCache)
	{
		mConfig = config;
		mCommunityCache = aCommunityCache;
	}
	
	// Hybrid FindWifi
	private void FindWifiHybrid(TConnType connType, final WfPlaceSearch search, 
			WfFindWifiResultReceiverItf resultReceiver)
	{
		WfLog.Debug(module, "Entering FindWifi hybrid");
			
		WfHybridDecision decision = DecideFindWifiType(search, connType);
		if (decision.mFindWifiType == TFindWifiType.FWT_OFFLINE)
		{
			TFindWifiResultType resultType = decision.mResultType;
			FindWifiOffline(search, resultReceiver, resultType);
		}
		else
		{			
			FindWifiOnline(connType, search, resultReceiver, decision.mPidsState);
		}
	}
	
	/**
	 * Picks offline or online and the result type to report. Example: with a center point, a
	 * radius of 50000 and CNT_WIFI while online is enabled, 50000 > 45000 gives a long-range
	 * online decision carrying the global pids state. With a radius of 2000, the tile grid is
	 * checked instead, and if it is all fresh the search stays offline with WRT_LOCAL_FRESH even
	 * when internet is available.
	 */
	private WfHybridDecision DecideFindWifiType(final WfPlaceSearch search, TConnType connType) 
	{
		boolean hasInternet = false;
		WfHybridDecision decision;
		WfLog.Debug(module, "FindWifi type decision");
		
		// Check connection type
		hasInternet = (connType == TConnType.CNT_WIFI) || (connType == TConnType.CNT_CELL);
		
		WfLog.Debug(module, new StringBuilder().append("Hybrid FindWifi: ")
		.append(" connType=").append(connType));
		
		// If search has no location(lat. and long.) then this search is possible only 
		// in offline, therefore our decision is fixed
		if (NoLocation(search))
		{
			WfLog.Debug(module, "Search has no lat and long location, performing offline search");
			decision = WfHybridDecision.Create(TFindWifiType.FWT_OFFLINE, 
					TFindWifiResultType.WRT_LOCAL_FRESH, TPidsState.PDS_LOCAL_FRESH);
			
		}
		else
		{
			// If search radius is (too) long  we have several cases to look at:
			// 1. Have internet and online not disabled: we return online request
			// 2. Otherwise and global files all fresh: we return offline search with 
			//    TFindWifiResultType = WRT_GLOBAL_FRESH 
			// 3. Otherwise and global files not all fresh: we return offline search 
			//    with TFindWifiResultType = WRT_GLOBAL_NOT_FRESH
			if (IsLongRange(search))
			{
				// Long-range searches check the single pid list built by GetGlobalState instead of
				// a tile grid.
				TPidsState pidsState = GetGlobalState();
				WfLog.Debug(module, new StringBuilder().append(
						"Hybrid FindWifi: long range, internet=").append(hasInternet).append(", globalState=")
						.append(pidsState));
				// Internet and online being enabled win regardless of freshness; the pids state
				// still goes along so an online failure can fall back offline with the matching
				// result type.
				if (hasInternet && !mOnlineDisabled)
				{
					decision = WfHybridDecision.Create(TFindWifiType.FWT_ONLINE, 
							TFindWifiResultType.WRT_ONLINE, pidsState);
				}
				else if (pidsState == TPidsState.PDS_GLOBAL_FREASH)
				{
					decision = WfHybridDecision.Create(TFindWifiType.FWT_OFFLINE, 
							TFindWifiResultType.WRT_GLOBAL_FRESH, pidsState);
				}
				else
				{
					decision = WfHybridDecision.Create(TFindWifiType.FWT_OFFLINE, 
							TFindWifiResultType.WRT_GLOBAL_NOT_FRESH, pidsState);
				}
			}
			else
			{
				// A tile grid is only built once NoLocation has confirmed the search has a center.
				ArrayList<Integer> pidList = GetSearchPidGrid(search);
				TPidsState pidsState = GetPidsState(pidList);
				
				// Short range search, we check if all files are updated
				// If yes: we return offline with resultsType=WRT_LOCAL_FRESH
				// If not, and we have internet and online not disabled: we return online request
				// Otherwise: we return offline with the result type matching the pids state
				if (pidsState == TPidsState.PDS_LOCAL_FRESH)
				{
					WfLog.Debug(module, "Hybrid FindWifi: all local files are up to date");
					decision = WfHybridDecision.Create(TFindWifiType.FWT_OFFLINE, 
							TFindWifiResultType.WRT_LOCAL_FRESH, pidsState);
				}
				else
				{
					WfLog.Debug(module, new StringBuilder().append("Hybrid FindWifi: not all local files are up to date, internet=")
					.append(hasInternet).append(", onlineDisabled=").append(mOnlineDisabled));
					
					if (hasInternet && !mOnlineDisabled)
					{
						decision = WfHybridDecision.Create(TFindWifiType.FWT_ONLINE, 
								TFindWifiResultType.WRT_ONLINE, pidsState);
					}
					else
					{
						// Without internet, stale or missing files still give an offline answer,
						// labeled by ConvertToFindWifiResultType so the receiver sees how fresh it
						// is.
						TFindWifiResultType resultType = ConvertToFindWifiResultType(pidsState);
						decision = WfHybridDecision.Create(TFindWifiType.FWT_OFFLINE, 
								resultType, pidsState);
					}
				}
			}
		}
		
		WfLog.Debug(module, new StringBuilder().append("Hybrid FindWifi decision: ")
				.append(decision.mFindWifiType).append(", resultType=")
				.append(decision.mResultType));
		
		return decision;
	}

	private TPidsState GetGlobalState()
	{
		// Checks only pid 0, the same id GetSearchPidGrid appends to every short-range grid.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(0);
		
		return GetPidsState(list);
	}
	
	private TPidsState GetPidsState(ArrayList<Integer> pidList)
	{
		// If the cache check throws, the failure is only logged and the state stays
		// PDS_LOCAL_NOT_FRESH, which makes hybrid go online when it can.
		TPidsState pidsState = TPidsState.PDS_LOCAL_NOT_FRESH;
		try
		{
			pidsState = mCommunityCache.IsPidSearchGridUpdated(pidList);
		}
		catch (WfFindWifiException e)
		{
			WfLog.Debug(module, new StringBuilder().append("Hybrid FindWifi: faild to determine if files are updated -  ")
					.append(e.getMessage()));
		}
		catch (Exception e)
		{
			WfLog.Debug(module, new StringBuilder().append("Hybrid FindWifi: faild to determine if files are updated -  ")
					.append(e.getMessage()));
		}
		
		return pidsState;
	}
	
	/**
	 * Maps each pids state to the result type of the same scope and freshness; PDS_NO_FILES and
	 * any other value fall back to WRT_LOCAL_NOT_FRESH.
	 */
	private TFindWifiResultType ConvertToFindWifiResultType(TPidsState pidsState)
	{
		TFindWifiResultType resultType = TFindWifiResultType.WRT_LOCAL_NOT_FRESH;
		
		switch (pidsState)
		{
			case PDS_LOCAL_FRESH:
				resultType = TFindWifiResultType.WRT_LOCAL_FRESH;
				break;
			case PDS_LOCAL_NOT_FRESH:
				resultType = TFindWifiResultType.WRT_LOCAL_NOT_FRESH;
				break;
			case PDS_GLOBAL_FREASH:
				resultType = TFindWifiResultType.WRT_GLOBAL_FRESH;
				break;
			case PDS_GLOBAL_NOT_FREASH:
				resultType = TFindWifiResultType.WRT_GLOBAL_NOT_FRESH;
				break;
			case PDS_NO_FILES:
				WfLog.Debug(module, "Extracting pids state from central returned null, local not frash is returned");
				resultType = TFindWifiResultType.WRT_LOCAL_NOT_FRESH;
				break;
			default:
				WfLog.Debug(module, "Unsupported pids state type");
				resultType = TFindWifiResultType.WRT_LOCAL_NOT_FRESH;
		}

		return resultType;
	}
	
	/**
	 * A null search or a search without vicinity is never long range, so it goes to the
	 * short-range branch.
	 */
	private boolean IsLongRange(final WfPlaceSearch search)
	{
		if (search == null)
		{
			return false;
		}
		   
        WfVicinity vicinity = search.GetVicinity();
        if (vicinity == null)
        {
        	return false;
        }
        
        double searchRad = vicinity.GetRadius();
        
        WfLog.Debug(module, new StringBuilder().append("Search radius is - ")
        		.append(searchRad).append(", where radius limit is - ").append(mLongRange));
        
        // Strict comparison: with the default 45000, a radius of exactly 45000 is short range and
        // 45000.1 is long range.
        return searchRad > mLongRange;
	}	

	/**
	 * Unlike IsLongRange, this expects a non-null search; a missing vicinity or center both count
	 * as no location.
	 */
	private boolean NoLocation(final WfPlaceSearch search) 
	{
		WfCoordinates coordinates = GetCoordinates(search.GetVicinity());
		
    	return coordinates == null;
	}

	/**
	 * Returns the tiles covering the search circle at ZOOM_LEVEL plus pid 0, or null when there is
	 * no center.
	 */
	private ArrayList<Integer> GetSearchPidGrid(final WfPlaceSearch search)
	{
		WfLog.Debug(module, "Create search pid grid ");
		
    	WfVicinity vicinity = search.GetVicinity();
 
    	WfCoordinates coordinates = GetCoordinates(vicinity);
    	if (coordinates == null)
    	{
    		WfLog.Debug(module, " Search has no coordinates, no pid grid is returned");
    		return null;
    	}
    	
        double searchRad = vicinity.GetRadius();
        double latitude = GetLatitude(coordinates);
        double longitude = GetLongitude(coordinates);
        
        
        ArrayList<Integer> pidList = WfTileUtils.CreateTilesGridInRadius(latitude, 
        		longitude, ZOOM_LEVEL, searchRad);
        
        // Adding pid 0 makes the freshness check cover that entry as well as the local tiles.
        pidList.add(0);
        
        LogList(pidList);
        
        return pidList;
	}
	
	/**
	 * Builds one debug line of all non-null ids, each followed by a comma, for example 12,13,0,
	 * for the values 12, 13 and 0.
	 */
	private void LogList(ArrayList<Integer> list)
	{
		if (list != null)
		{
			int size = list.size();
			Integer tmp;
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < size; i++)
			{
				tmp = list.get(i);
				if (tmp != null)
				{
					sb.append((tmp.intValue()));
					sb.append(",");
				}
			}		

			WfLog.Debug(module, new StringBuilder().append("Search grid: ")
					.append(sb.toString()));
		}
	}
	
	private WfCoordinates GetCoordinates(final WfVicinity vicinity) 
	{
		if (vicinity == null)
		{
			return null;
		}
		
		return vicinity.GetCenter();
	}
	
	private static double GetLatitude(final WfCoordinates coordinates)
	{
		return coordinates.GetLatitude();
	}
	
	private static double GetLongitude(final WfCoordinates coordinates)
	{
		return coordinates.GetLongitude();
	}	
	
	// Online FindWifi
	private void FindWifiOnline(TConnType connType, final WfPlaceSearch search, 
			WfFindWifiResultReceiverItf resultReceiver, TPidsState pidsState)
	{
		WfLog.Debug(module, new StringBuilder().append("FindWifi, type=").append("Online"));
		
		// The flag is checked again here because online mode dispatches straight to this method
		// without a hybrid decision.
		if (mOnlineDisabled)
		{
			String ms = "Online search is disabled by the server";
			resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_SERVER_ERROR, ms);
			WfLog.Debug(module, ms);
			return;
		}
		
		try
		{
			// The cast done by asUnknown happens inside this try, so a receiver that is not a
			// WfUnknownItf is reported as a general error instead of being thrown.
			if ((connType == TConnType.CNT_WIFI) || (connType == TConnType.CNT_CELL))
			{
				WfFindWifiOnline.Search(this, mCommunityCache, mConfig, search, connType, pidsState, 
						asUnknown(resultReceiver));
			}
			else
				resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_NO_INTERNET, "No internet found");
		}
		catch(Exception exp)
		{
			resultReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, exp.getMessage());
		}
	}
	
	// Offline FindWifi
	private void FindWifiOffline(final WfPlaceSearch search, WfFindWifiResultReceiverItf resultsReceiver, 
									TFindWifiResultType resultsType)
	{
		WfLog.Debug(module, new StringBuilder().append("FindWifi, type=").append("Offline"));
		
		ArrayList<WfWifiPlaceRecord> rs ;
		ArrayList<WfWifiPlaceItf> fwr;
		TFindWifiResultType resultType2 = TFindWifiResultType.WRT_LOCAL_FRESH;
		int count;
		
		try
		{
			// The requested type is passed to the cache, and the type returned in the holder is
			// the one reported.
			WfFindWifiResultsHolder results = mCommunityCache.SearchWifi(search, resultsType);

			rs = results.mResults;
			resultType2 = results.mResultType;
			
			count = rs.size();
			// Sized to the record count, since every record becomes exactly one WfWifiPlace.
			fwr = new ArrayList<WfWifiPlaceItf>(count);
			
			WfWifiPlace place;
			for(int i = 0; i < count; i++)
			{
				place = WfWifiPlace.Create(rs.get(i));
				mCommunityCache.RestoreOpn(place);	// Restore the OPN property of the place
				fwr.add(place);
			}
		}
		catch(WfFindWifiException exc)
		{
			resultsReceiver.FindWifi_OnError(exc.GetReason(), exc.getMessage());
			return;
		}
		catch(Throwable t)
		{
			resultsReceiver.FindWifi_OnError(TFindWifiExceptionReason.FWR_GENERAL_ERROR, t.getMessage());
			return;
		}
		
		WfLog.Debug(module, new StringBuilder().append("Offline search result returned with state: ")
		.append(resultType2));
		
		// Stored only on success; a failed search leaves the previous results in place for
		// SaveLastFindWifiResults.
		SetLastSearchResults(fwr);
		resultsReceiver.FindWifi_OnResults(fwr, resultType2);
	}
	
    private void SetLastSearchResults(ArrayList<WfWifiPlaceItf> rs)
    {
    	synchronized (this)
    	{
    		mLastSearchResults = rs;
    	}
    }
	
	// Configuration
	private TFindWifiType GetFindWifiType()
	{
		// Mode preferences live under a different path from the runtime values that Construct
		// observes, so a later change here is not picked up.
		String path = new StringBuilder().append("/wefi/preferences").append('/').append("findwifi").toString();
		// An empty or unknown value, or any text other than online or hybrid in any letter case,
		// falls to offline.
		String type = mConfig.GetString(path, "type", "");
		
		if (type.equalsIgnoreCase("online"))
		{
			return TFindWifiType.FWT_ONLINE;
		}
		if (type.equalsIgnoreCase("hybrid"))
		{
			return TFindWifiType.FWT_HYBRID;
		}
		
		// Default
		return TFindWifiType.FWT_OFFLINE;
	}	
	
	// Help casts
	private static WfFindWifiResultReceiverItf asResultReceiver(WfUnknownItf obj)
	{
		// The receiver object handed to WfFindWifiOnline comes back in the callbacks and is cast
		// back here; it must implement WfFindWifiResultReceiverItf.
		return (WfFindWifiResultReceiverItf)obj;
	}
	
	private static WfUnknownItf asUnknown(WfFindWifiResultReceiverItf fr)
	{
		// The caller's receiver must also implement WfUnknownItf, otherwise this cast throws
		// ClassCastException.
		return (WfUnknownItf)fr;
	}
	
	// Configuration
	private void Construct()
	{
		String path;
		
		// Values are read before the observer is registered, so the starting state comes from the
		// current configuration and later changes arrive through UpdateConfigValue.
		path = RunTimeConfigPath();
		mFindWifiType = GetFindWifiType();
		mOnlineDisabled = GetOnlineFlag(path);
		mLongRange = GetLongRange(path);
		
		try
		{
			// If registration fails, only a warning is logged and the online flag and long range
			// stay at the values read above.
			mConfig.AddObserver(path, this);
		} 
		catch (WfException e)
		{
			WfLog.Warn(module, new StringBuilder().append(
					"Failed to register a WfConfig observer for findWifi params: ").append(e.toString()));
		}
	}
	
	/**
	 * Public so other code can refer to the same runtime configuration node that this finder
	 * observes.
	 */
	public static String RunTimeConfigPath()
	{
		return new StringBuilder().append("/wefi/runtime").append('/').append("findwifi").toString();
	}
	
	private boolean GetOnlineFlag(final String path)
	{
		int value = mConfig.GetInt32(path, "disable_online_fw", 0);
		// Only the exact value 1 disables online search; 0, a missing key or any other number
		// leaves it enabled.
		return value == 1;
	}
	
	private double GetLongRange(final String path)
	{
		// The field initializer has already set 45000 by the time Construct runs, so an unparsable
		// string keeps that value.
		double longRange = mLongRange;
		String strLongRange = mConfig.GetString(path, "fw_long_range", LONG_RANGE_METERS);
		try
		{
			// The value is parsed as float and widened to double; unlike UpdateConfigValue, zero
			// or negative values are not rejected here.
			longRange = Float.parseFloat(strLongRange);
		}
		catch (Exception e)
		{
			WfLog.Warn(module, new StringBuilder().append(
					"Failed to convert longRange value from config, using default").append(e.toString()));
		}
		
		return longRange;
	}

	// WfConfigObserverItf
	
	public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value)
	{
		UpdateConfigValue(fullPath, value);
	}
	
	/**
	 * A removed value leaves the current setting in place instead of going back to a default.
	 */
	public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf oldValue)
	{
		WfLog.Debug(module, "WfConfig_OnValueRemoved ignored");
	}
	
	public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		UpdateConfigValue(fullPath, newValue);	
	}		

	private void UpdateConfigValue(final String fullPath, WfConfigValueItf newValue)
	{
		// Matches on the last path segment only, so any observed node ending in one of these names
		// is handled.
		String name = RelativeName(fullPath);
		try
		{
			if(name.equals("disable_online_fw"))
			{
				int online = GetInt32(fullPath, newValue);
				
				if (online == 1)
				{
					mOnlineDisabled = true;
				}
				else
				{
					mOnlineDisabled = false;
				}
			} 
			else if (name.equals("fw_long_range"))
			{
				// A null or unparsable string yields 0, which the positive check below ignores, so
				// the previous range is kept.
				double longRange = GetFloat64FromString(fullPath, newValue);
				
				if (longRange > 0)
				{
					mLongRange = longRange;
				}
			}
		}
		catch (Throwable e)
		{
			WfLog.Warn(module, new StringBuilder()
					.append("UpdateParam: Could not get value of ").append(name)
					.append(". Error was: ").append(e.toString()));
		}		
	}
	
	private static String RelativeName(final String fullPath)
	{
		String name = fullPath;
		// The byte is widened to the char code of the slash; with no slash the whole path is used
		// as the name, for example /wefi/runtime/findwifi/fw_long_range gives fw_long_range.
		int pos = fullPath.lastIndexOf((byte)'/');
		
		if (pos >= 0)
		{
			name = fullPath.substring(pos+1);
		}
		
		return name;
	}	    
	
	private static double GetFloat64FromString(final String fullPath, WfConfigValueItf val) throws WfException
	{
		String s = val.GetString();
		double d = 0;
		
	    if (s != null) 
	    {
	    	try 
	    	{
				// On a parse failure d stays 0, and the debug line below still reports 0.
				d = Float.parseFloat(s);
			}
	    	catch (Exception e) 
	    	{
	    		WfLog.Warn(module, new StringBuilder()
		    	.append("Failed to parse string in GetFloat64(), val=")
		    	.append(s).append(", err=").append(e.toString()));
			}
	    	
			WfLog.Debug(module, new StringBuilder()
		    	.append("Param change: ")
		    	.append(RelativeName(fullPath)).append("=").append(d));
	     }
	     
	     return d;
	}
	
	private static int GetInt32(final String fullPath, WfConfigValueItf val) throws WfException
	{
		Integer i;
		int value;
		
	    // A null value is turned into a WfException, which UpdateConfigValue catches and logs, so
	    // the flag keeps its old value.
	    i = val.GetInt32();
	    if (i == null)
	    {
	        throw new WfException(new StringBuilder().append(
	                "UpdateParam: WfConfigValueItf.GetInt32() returns null for ")
	                .append(fullPath).toString());
	    }
	    
	    value = i.intValue();
	    WfLog.Debug(module, new StringBuilder()
	        .append("Param change: ")
	        .append(RelativeName(fullPath)).append("=").append(value));
	    
	    return value;
	}
}
