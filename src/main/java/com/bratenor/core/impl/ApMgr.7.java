package com.bratenor.core.impl;
import cache.CommunityCacheItf;
import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfCacheFileInfoItf;
import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.findwifi.WfFindWifiException;
import cache.findwifi.WfFindWifiResultReceiverItf;
import cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TSpocButton;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;
import conf.WfConfigItf;
import conf.wrap.WfConfigWrapper;
import conf.wrap.WfPremiumProviderItf;
import conf.wrap.WfPremiumResolverItf;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;

import find.WfWifiFinder;
import find.WfWifiPlace;
import find.WfWifiPlaceItf;

import java.util.ArrayList;
import java.util.Map;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf,
		AccessPointSorterSupplierItf, AccessPointSorterObserverItf, BehaviorApProviderItf, BehaviorEngineStateProviderItf,
		WfCellMgrObserverItf, ServiceDetectorObserverItf, WfSystemStateMgrObserverItf, WfOpnRealmMgrObserverItf, WfCurrentConnectionsStatusItf, 
		WfCaptiveConnectDataSupplierItf, WfWiFiControllerApSupplierItf, WfTimePollingThreadObserverItf,WfTimerObserverItf,
		WfOpaDataSupplierItf, WfProfileMgrItf
{

	private Map<Bssid, AccessPoint> mAccessPoints;
	private ArrayList<AccessPoint> mApList;
	private AccessPointPreferencer mPreferencer;
	private WfWiFiAvailability mWiFiAvailablity;
	/**
	 * Starts true; every NotifyChange sets it again.
	 */
	private boolean mNeedsSorting = true;
	private AccessPointSorter mSorter;
	private ApMgrObserverItf mObserver;

    private WfConfigItf     		mConfig;
    private String 					mProvidersWithCreds;
    private BehaviorMgrInternalItf 	mBehaviorMgr;
    private final CriticalLocker    mLocker;
 	private boolean 				mConnectedAndHasInternet;
    private Bssid 					mConnectedBssid;
    private BeaconItf	     		mAssociatingBeacon;
    private boolean    				mShouldDisconnectFromSpot;
    private WfCellMgr   			mCellMgr;
    private WfRssiChange            mRssiChange;
    private ServiceDetectorAdv      mServiceDetector;
    private WfWifiFinder mWifiFinder;
    private CommunityCacheMgr        mCommunityCache;
    private WfConfigWrapper mConfigWrapper;

    /**
     * In the shown code only MGR_NORMAL_SCAN triggers affinity cleanup and the failure reset on
     * manual refresh.
     */
    private enum TMergeReason
    {
    	MGR_NORMAL_SCAN,
    	
    	MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
    	
    	MGR_SPOC_CLICKED,
    	
    	MGR_NOTIFICATION_CLEARED,
    	
    	MGR_PRIORITIZE_NETWORKS,
    	
    	MGR_RESELECTION_AFTER_SCREEN_ON,
    }
        

    /**
     * Advances the iterator itself, so the caller must check hasNext() before each call. An aged
     * spot is dropped through the iterator, which keeps the ongoing iteration valid; any other
     * spot gets its preference group and availability refreshed.
     */
    private void PostMergeAccessPoint(WfHashMapIterator<Bssid, AccessPoint> iter, boolean isCellConnected, TScanTrigger scanTrigger, boolean isSpocRelevant, TMergeReason mergeReason) {
		Map.Entry<Bssid, AccessPoint> entry = iter.next();
		AccessPoint ap = entry.getValue();
		if (ShouldRemoveFromMemory(ap)) {
			WfLog.Debug("ApMgr", "Aged spot is removed: " + GetApString(ap));
			iter.remove();
		} else {
			ap.SetAgeResetInCurrentScan(false);
			mSorter.SetSpotPreferenceGroup(ap);

			if (mergeReason == TMergeReason.MGR_NORMAL_SCAN) {
				boolean hasAffinity= ap.GetAffinity() != TAffinity.APA_NONE;
				// An affinity without a profile is cleared only on a normal scan.
				if (hasAffinity && !ap.HasProfile()) {
					WfLog.Debug("ApMgr", "Spot affinity removed because it has no profile: " + GetApString(ap));
					DoSetAffinity(ap, TAffinity.APA_NONE);
				}
				
				if (scanTrigger == TScanTrigger.STR_USER_MANUAL_REFRESH) {
					ap.ResetConnectionFailures();
				}
			}
			
			SetAvailabilityByAccessPoint(ap, isSpocRelevant, isCellConnected);
		}
	}
	
    
	private boolean ShouldRemoveFromMemory(AccessPoint ap) {
		if(!ap.ShouldRemoveFromMemory())
		{
			return false;
		}
		// Spots that recently had no internet are kept, unless the map is already full
		return
				!ap.GotNoInternetRecently() ||
				mAccessPoints.size() >= 300;
	}



	/**
	 * Order matters: connected with internet, better cellular, aged, ad hoc and blacklisted spots
	 * all leave availability untouched. An approved spot without failures is reported only as
	 * approved. Otherwise one spot may be reported several times (SPOC, OPN, then captive or
	 * open). Captive is reported even after connection failures; open is not.
	 */
	private void SetAvailabilityByAccessPoint(AccessPoint ap, boolean spocRelevant, boolean isCellConnected) {
		if (mConnectedAndHasInternet) {
			return;
		}
		
		
		if (isCellConnected && CellularCurrentlyBetterThanAp(ap)) {			
			return;
		}

		if (ap.IsAged()) {
			return;
		}

		if (ap.IsAdHoc()) {
			return;
		}
		
		if  (ap.GetUserPreference() == TUserPreference.UPRF_BLACKLIST)
		{
			return;
		}
		

		boolean bHasConnectionFailures = ap.NumConnectionFailures() > 0;
		boolean bIsApproved = ap.GetPreferenceGroup() == TPreferenceGroup.PRG_APPROVED && !bHasConnectionFailures;
		if (bIsApproved ) {
			SetAvailability(TWiFiAvailability.WFA_APPROVED, ap);
		}
		else 
		{
			if (spocRelevant && ap.IsSpoc() && !bHasConnectionFailures) 
			{
				SetAvailability(TWiFiAvailability.WFA_SPOC, ap);
			}

			DecideOpnAvailability(ap);
			
			if (ap.IsCaptive()) 
			{
					SetAvailability(TWiFiAvailability.WFA_CAPTIVE, ap);
			} 
			else if (!ap.IsEncrypted() && !bHasConnectionFailures) 
			{
				SetAvailability(TWiFiAvailability.WFA_OPEN, ap);
			}
		}
	}


	/**
	 * Spots prohibited by customization are logged and never recorded in availability.
	 */
	private void SetAvailability(TWiFiAvailability why, AccessPoint ap)
	{
		
		if (mSorter.IsProhibitedByCustomization(ap))
		{
			String bssid = ap.GetSsid().toString();
			WfLog.Debug("ApMgr", new StringBuilder("Ignore Availability for ap: ").append(bssid).append(" Prohibited By Customization")); 
		}
		else
		{
			mWiFiAvailablity.Set(why, ap);
		}
	}

	/**
	 * Precedence is accept-terms, then rejected WISPR login, then plain available. A spot without
	 * OPN details is left unchanged.
	 */
	private void DecideOpnAvailability(AccessPoint ap) 
	{
		WfOpnWifiItf opnN = ap.GetOpnDetails();
		if (opnN == null)  	{return;}

		if (opnN.IsAcceptTermsRequired()) 
		{
			SetAvailability(TWiFiAvailability.WFA_OPN_ACCEPT_TERMS_REQUIRED, ap);
			return;
		}
		
		if (ap.GetLastServiceDetectorResult() == TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED) {
			SetAvailability(TWiFiAvailability.WFA_OPN_WRONG_CREDENTIALS, ap);
			return;
		}

		SetAvailability(TWiFiAvailability.WFA_OPN_AVAILABLE, ap);
	}


	/**
	 * All four conditions must hold. A missing "enabled" key counts as enabled.
	 */
	private boolean IsSpocRelevant() {
		if (!mCellMgr.IsCellConnected() || !mCellMgr.IsDecidedToStayConnected()) {
			return false;
		}

		if (CoreFactory.GetSystemStateMgr().GetScreenState() == TScreenState.SST_SCREEN_OFF) {
			return false;
		}

		if (!mConfig.GetBoolean("/wefi/preferences/spoc", "enabled", true)) {
			return false;
		}

		return true;
	}

	/**
	 * The same cache object is returned through three different types.
	 */
	public CommunityCacheItf GetCommunityCache() {
		return mCommunityCache;
	}
	
	public CommunityCacheMgr GetCommunityCacheImpl() {
		return mCommunityCache;
	}
	
	public BehaviorCacheDataProviderItf GetBehaviorCacheDataProvider() {
		return mCommunityCache;
	}

	/**
	 * Strictly greater, so a tie keeps Wi-Fi.
	 */
	private boolean CellularCurrentlyBetterThanAp(AccessPoint ap) {
		
		if (mCellMgr.GetCellQuality() > ap.GetWiFiQuality()) {
			return true;
		} else {
			return false;
		}
	}




	/**
	 * Leaves mNeedsSorting as it is. The observer is copied to a local so the null check and the
	 * call use the same reference.
	 */
	private void NotifyChangeNotNecessarilySort(final String str, ConnPickerItemItf newConnection) {
		final ApMgrObserverItf o = mObserver;
		if (o != null) {
			WfLog.Debug("ApMgr", new StringBuilder("NotifyChange: ").append(str));
			o.ApMgr_OnChange(newConnection);
		}
	}
	
	/**
	 * Sorting is flagged before observers are told, so a read during the callback sorts first.
	 */
	private void NotifyChange(final String str, ConnPickerItemItf newConnection) {
		mNeedsSorting = true;
		NotifyChangeNotNecessarilySort(str, newConnection);
	}

	private void NotifyChange(final String str) {
		NotifyChange(str, null);
	}
	


	/**
	 * The lock covers only the reload of cached details. Notifications and the scan run after it
	 * is released, so observers that call back do not run under it.
	 */
	@Override
	public void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> filesFullPath) {
		final String TAG = "ApMgr";
		WfLog.Debug(TAG, "Community Cache changed. Reloading values for access points");

		synchronized (mLocker) {	          
			mCellMgr.OnCommCacheChange();

			WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
			while (it.hasNext()) {
				Map.Entry<Bssid, AccessPoint> pairs = it.next();
				AccessPoint ap = pairs.getValue();
				RestoreDetailsFromCache(ap);
			}

		}

		NotifyAppCategories();
		NotifyChange("Comm cache changed");
		WfLog.Debug(TAG, "Initiating a scan: Communuity Cache files changed");
		DoScan();
	}

	/**
	 * With no category map the behavior manager is not updated and size 0 is logged.
	 */
	private void NotifyAppCategories() {
		Map<String, String> map = mCommunityCache.GetAppCategoryRecordsList();
		int size = 0;
		if (map != null) {
			size = map.size();
			mBehaviorMgr.SetAppCategories(map);
		}
		WfLog.Debug("ApMgr", new StringBuilder("NotifyAppCategories, size=").append(size));
	}

	@Override
	public float GetQualityDeNormalizationFactor() {
		// Float division keeps the fraction; a maximum of 254 gives 2.0.
		return WfApQuality.mOrigMaxQ / 127.0f;
	}

	/**
	 * The flag is read and cleared under the lock, so each request produces one notification; the
	 * observer is called outside the lock.
	 */
	private void HandleBadConnectedSpot() {
		boolean shouldDisconnect = false;

		synchronized (mLocker) {
			if (mShouldDisconnectFromSpot) {
				mShouldDisconnectFromSpot = false;
				shouldDisconnect = true;
			}
		}

		if (shouldDisconnect) {
			NotifyShouldDisconnectFromSpot();
		}
	}

	private void NotifyShouldDisconnectFromSpot() {
		ApMgrObserverItf obs = mObserver;
		if (obs != null) {
			obs.ApMgr_ShouldDisconnectFromSpot();
		}

	}

	private void SetConnected(final Bssid id) {
		if(ConnectedSpotChanged(id)){
			DoSetConnected(id);
		}
	}

	/**
	 * Both null means no change; null against non-null in either order means a change.
	 */
	private boolean ConnectedSpotChanged(final Bssid id) {
		if(id == null)
		{
			return (mConnectedBssid == null) ? false : true;
		}
		
		if(mConnectedBssid == null)
		{
			return true;
		}
		
		return !mConnectedBssid.equals(id);
	}
	
	/**
	 * mConnectedBssid must be assigned before SetConnectedForEachSpot, which reads it. Quality is
	 * recalculated and reselection reset on disconnect (null id) as well as on connect.
	 */
	private void DoSetConnected(final Bssid id) {
		mConnectedBssid = id;
		AccessPoint connectedAp = SetConnectedForEachSpot();
		if (connectedAp != null) {
			int rssi = connectedAp.GetRssi_dBm();
			mRssiChange.SetRssiWhileConnected(rssi);
			EnableUgm(connectedAp);
			mBehaviorMgr.NotifyConnected(connectedAp);
		}

		RecalculateQuality();
		ResetDelayedReselectionParams("Wi-Fi connected/disconnected");
	}

	private void EnableUgm(AccessPoint connectedAp) {		
		
		SetApCnr(connectedAp);
		connectedAp.SetUgmStatus(TUgmStatus.UGMS_ALLOWED);		
	}

	/**
	 * Assigns a CNR only once, while it is still 0, taking it from the BSSID's long value.
	 */
	private void SetApCnr(AccessPoint connectedAp) {
		if (connectedAp == null) return;
		if (connectedAp.GetCnr()!=0) return;
		Bssid bssid = connectedAp.GetBssid();
		if (bssid!=null) 
		{
 			connectedAp.SetCnr(bssid.toLong());
		}
	}

	/**
	 * Clears mShouldDisconnectFromSpot first, so after the loop it is true only when the connected
	 * spot is blacklisted and an observer is registered. Every spot's connected and associating
	 * flags are rewritten on each pass.
	 */
	private AccessPoint SetConnectedForEachSpot()
	{
		AccessPoint result = null;
		
		mShouldDisconnectFromSpot = false;
		WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
		while (it.hasNext()) {
			Map.Entry<Bssid, AccessPoint> pairs = it.next();
			AccessPoint ap = pairs.getValue();
			boolean isConnected = false;
			
			if(mConnectedBssid != null)
			{
				isConnected = ap.GetBssid().equals(mConnectedBssid);
            }
            boolean associatingTo = (mAssociatingBeacon != null) ? ap.GetBssid().equals(mAssociatingBeacon.GetBssid()) : false;
            ap.SetIsAsscociating(associatingTo);
            ap.SetIsConnected(isConnected);
			
			if (isConnected)
			{
				if(ShouldDisconnect(ap))
				{
					if(mObserver != null)
					{
						mShouldDisconnectFromSpot = true;
					}
				}
			
				result = ap;
			}
		}

		return result;
	}

	private boolean ShouldDisconnect(AccessPoint ap)
	{
		return ap.GetUserPreference() == TUserPreference.UPRF_BLACKLIST;
	}

	
	/**
	 * A resolver failure is logged and reported as "no provider".
	 */
	private boolean ProviderExists(final String providerName)
	{
		boolean result = false;
		try {
			WfPremiumResolverItf resolver = mConfigWrapper.GetPremiumResolver();
			WfPremiumProviderItf provider = resolver.GetProviderByName(providerName);
			result = provider != null;
		} catch (WfException e) {
			WfLog.Err("ApMgr", new StringBuilder("Failed to check providers: ").append(e.toString()));
		}
		
		return result;
	}
	
	/**
	 * A provider counts as having credentials when its name occurs anywhere within
	 * mProvidersWithCreds. A resolver failure stops the loop, but changes already made still count
	 * in the result. The OR keeps the result true once any spot changed.
	 */
	private boolean UpdatePremiumCredsForAllSpots()
	{
		boolean changed = false;
		try {
			WfPremiumResolverItf resolver = mConfigWrapper.GetPremiumResolver();
			WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
			while (it.hasNext()) {
				Map.Entry<Bssid, AccessPoint> pairs = it.next();
				AccessPoint ap = pairs.getValue();
				WfPremiumProviderItf provider = resolver.GetProvider(ap.GetSsid());
				if (provider == null)
					continue;
				String providerName = provider.Name();		
				
				boolean hasCreds = mProvidersWithCreds.indexOf(providerName) >=0;
				changed |= ap.SetPremiumCredsKnown(hasCreds);
			}
		} catch (WfException e) {
			WfLog.Err("ApMgr", new StringBuilder("Failed to update creds for spots: ").append(e.toString()));
		}
		
		return changed;
	}


	/**
	 * The baseline is the connected Wi-Fi quality, or cellular quality when only cellular is up;
	 * with neither, the answer is false. Cellular is offered only when it is not already
	 * connected. Every comparison is strictly greater, so equal quality is not "better".
	 */
	@Override
	public boolean HasBetterConnectionOptions()
	{
		
		synchronized (mLocker){
			AccessPointItf connectedAp = GetConnectedAccessPoint();
			boolean  cellConnected = mCellMgr.IsCellConnected();
			int connectedQuality;
			
			if(connectedAp != null){
				connectedQuality = connectedAp.GetWiFiQuality();
			} else if(cellConnected) {
				connectedQuality = mCellMgr.GetCellQuality();
			} else {
				return false;
			}
			
			if( mSorter.GetConnectToCellular() && !cellConnected && mCellMgr.IsPacketDataAvailable() ){
				
				if(mCellMgr.GetCellQuality() > connectedQuality){
					return true;
				}
			}
			
			if(!mSorter.GetConnectToWiFi()){
				return false;
			}
			
			WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
			while (it.hasNext()) {
				Map.Entry<Bssid, AccessPoint> pairs = it.next();
				AccessPoint ap = pairs.getValue();
				
				// A spot that lost its alternative connection status still qualifies once
				// vindicated.
				if(!ap.IsConnected()  && 
    				!ap.IsAged() && 
    				ap.IsConnectionCandidate() && 
    				(ap.LostAlternativeConnectionStatus()== false || ap.IsVindicated()) &&
    				ap.GetWiFiQuality() > connectedQuality){
					return true;
				}
			}
		}
		return false;
	}
	



	/**
	 * Each call that finds SPOC most important stamps the local time as the last connection offer.
	 * A write failure is only logged; the availability is returned regardless.
	 */
	@Override
	public WfWiFiAvailabilityItf WiFiAvailability() 
	{
		WfWiFiAvailability wiFiAvailablity = mWiFiAvailablity;
		
		final WfConfigItf cfg = mConfig;

		final TWiFiAvailability mostImportant = wiFiAvailablity.MostImportant();
		if (mostImportant == TWiFiAvailability.WFA_SPOC) {
			try 
			{
				final long now = LocalTime();
				cfg.SetInt64("/wefi/runtime", "last_conn_offer", now);
			} catch (WfException e) {
				WfLog.Warn("ApMgr", new StringBuilder("Failed to set value of last connection offer: ").append(e.toString()));
			}
		}
		return wiFiAvailablity;
	}

	/**
	 * Marks every listed spot, then re-merges with the SPOC reason so availability reflects the
	 * change.
	 */
	@Override
	public void SpocDisplayed() {
		String TAG = "ApMgr";
		WfLog.Debug(TAG, "SPOC displayed");

		synchronized (mLocker) {
			int numSpots = NumSpotsInList();
			for (int i=0; i<numSpots; i++) {
				AccessPoint ap = mApList.get(i);
				ap.SetSpocDisplayed();
			}
			MergeScanResults(null, TMergeReason.MGR_SPOC_CLICKED, TScanTrigger.STR_GENERAL);
		}

		NotifyChange("SPOC displayed");
	}
	
	/**
	 * The cache is updated per spot while locked; the local cache sync runs after observers are
	 * told.
	 */
	@Override
	public void SpocClicked(TSpocButton button) {
		String TAG = "ApMgr";
		WfLog.Debug(TAG, new StringBuilder("SPOC button clicked: ").append(button));

		synchronized (mLocker) {
			int numSpots = NumSpotsInList();
			for (int i=0; i<numSpots; i++) {
				AccessPoint ap = mApList.get(i);
				ap.SetSpocClicked(button);

				UpdateCache(ap);
			}
			MergeScanResults(null, TMergeReason.MGR_SPOC_CLICKED, TScanTrigger.STR_GENERAL);
		}

		NotifyChange("SPOC clicked");
		SyncLocalCache(true);
	}

    /**
     * Returns false without contacting the service detector when nothing is connected.
     */
    @Override
    public boolean ForceLogin()
    {
     	AccessPointItf connectedAp = GetConnectedAccessPoint();
        if (null == connectedAp) {
            WfLog.Warn("ApMgr", "Force login requested while not connected");
            return false;
        }

        mServiceDetector.OnForceLogin();
        
        return true;
 	}
	
    @Override
    public boolean WasHomeAffinityDefined()
    {
        return mPreferencer.WasHomeAffinityDefined();
    }

	@Override
	public void OnNotificationCleared() {
		String TAG = "ApMgr";
		WfLog.Debug(TAG, "OnNotificationCleared");

		synchronized (mLocker) {
			mWiFiAvailablity.OnNotificationCleared();
			MergeScanResults(null, TMergeReason.MGR_NOTIFICATION_CLEARED, TScanTrigger.STR_GENERAL);
		}

		NotifyChange("Notification cleared");
	}


	@Override
	public void FindWifi(final String country, final String state, final String city, final String street,
			final String zipCode, TCategory category, boolean bUseCategory, TLocationType locationType,
			boolean bUseLocationType, WfVicinity vicinity, int limitNumOfResults, boolean bSearchSecure,
			boolean bSearchCaptive, ArrayList<String> SsidFilters, TOrderBy orderBy, Long fromGmtTime, Long toGmtTime,
			WfFindWifiResultReceiverItf resultReceiver, ArrayList<String> freeTextMatch, TLanguage searchLanguage,
			ArrayList<String> excludeSsids) throws Exception
	{
		TConnType cType = GetMainConnection();
		mWifiFinder.FindWifi(cType, country, state, city, street, zipCode, category, bUseCategory, locationType, bUseLocationType, vicinity,
				limitNumOfResults,bSearchSecure, bSearchCaptive, 
				SsidFilters, orderBy, fromGmtTime, toGmtTime, resultReceiver, freeTextMatch, searchLanguage, excludeSsids);
	}
	
	@Override
	public void FindWifiCount(final String country, final String state, final String city, final String street, final String zipCode, 
			TCategory category, boolean bUseCategory, final TLocationType locationType, boolean bUseLocationType, 
			final WfVicinity vicinity, int limitNumOfResults, 
			boolean bSearchSecure, boolean bSearchCaptive, ArrayList<String> SsidFilters, TOrderBy orderBy, Long fromGmtTime, 
			Long toGmtTime, WfFindWifiResultReceiverItf resultReceiver, ArrayList<String> freeTextMatch, TLanguage searchLanguage, 
			ArrayList<String> excludeSsids) throws WfFindWifiException, Exception
	{
		TConnType cType = GetMainConnection();
		mWifiFinder.FindWifiCount(cType, country, state, city, street, zipCode, category, bUseCategory, locationType, bUseLocationType, vicinity,
				limitNumOfResults, bSearchSecure, bSearchCaptive, 
				SsidFilters, orderBy, fromGmtTime, toGmtTime, resultReceiver, freeTextMatch, searchLanguage, excludeSsids);  
	}
	
	@Override
	public void SaveLastFindWifiResults() throws Exception
	{
		mWifiFinder.SaveLastFindWifiResults();
	}
	
	@Override
	public void ClearFindWifiUserSavedCache() throws Exception
	{
		mWifiFinder.ClearFindWifiUserSavedCache();
	}

	/**
	 * Builds a temporary spot that is never added to mAccessPoints; only its persistent data is
	 * restored, under the lock. ssid must be non-null because its text goes into the record.
	 */
	@Override
	public WfWifiPlaceItf NetworkInfo(final Bssid bssid, final Ssid ssid) 
	{
		WfLog.Debug("ApMgr", BssidSsidActionString("FindWifi",bssid,ssid)); 
		AccessPoint fakeAp = AccessPoint.Create(bssid);

		Beacon beaconfromScn = Beacon.Create();
		beaconfromScn.SetBssid(bssid);
		beaconfromScn.SetSsid(ssid);

		AccessPointShared shared = CreateSharedData(beaconfromScn);
		fakeAp.SetSharedData(shared);
		
		
		synchronized (mLocker) {
			RestoreApPersistentData(fakeAp, null);
		}
		
		WfWifiPlaceItf place = WfWifiPlace.Create(WfWifiPlaceRecord.Create(ssid.toString(), TEncMode.ENC_UNKNOWN, 
				fakeAp.GetCategory(), fakeAp.IsCaptive(), 
			      null ,
			      0L));
		return place;
	}

	/**
	 * Only the first entry of mApList is examined. The result is -1 for an empty list or when that
	 * entry is not a connection candidate.
	 */
	@Override
	public int BehaviorApProvider_GetBestCandidateGrade() {
		int grade = -1;
		synchronized (mLocker) {
			int numSpots = NumSpotsInList();
			if (numSpots == 0) {
				grade = -1;
			}
			else 
			{
				AccessPoint best = mApList.get(0);
				if (best.IsConnectionCandidate()) 
				{
					grade = best.GetWiFiQuality();
				}
			}
		}
		return grade;

	}
}
