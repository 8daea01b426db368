package com.bratenor.core.impl;

import cache.ApCacheItf;
import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfSsidCache;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;
import conf.wrap.WfPremiumResolverItf;
import conf.wrap.WfSpotPreferenceItf;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;

import java.util.ArrayList;
import java.util.Map;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf,
		CommunityCacheObserverItf, AccessPointSorterSupplierItf,
		AccessPointSorterObserverItf, BehaviorApProviderItf, BehaviorEngineStateProviderItf, 
		WfCellMgrObserverItf, ServiceDetectorObserverItf, WfSystemStateMgrObserverItf, WfOpnRealmMgrObserverItf,
		WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf, WfWiFiControllerApSupplierItf,
		WfTimePollingThreadObserverItf, WfTimerObserverItf, WfOpaDataSupplierItf,
        WfProfileMgrItf {

	private enum TMergeReason{
		MGR_NORMAL_SCAN,
		MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
		MGR_SPOC_CLICKED,
		MGR_NOTIFICATION_CLEARED,
		MGR_PRIORITIZE_NETWORKS,
		MGR_RESELECTION_AFTER_SCREEN_ON
	}
	
	private final CriticalLocker mLocker;

    /**
     * Starts true so that the first SortSpots call builds the list.
     */
    private boolean mNeedsSorting = true;
	private boolean mSpotWithExternalProfileSeen;
	private long mMaxSameRssiMilli;
	private int mMaxSameRssiRepeats;
	
	private long mLastScanTimestamp;

	private Ssid mInsteadOfNullSsid; 
	/**
	 * Keyed by BSSID, with one entry per BSSID.
	 */
	private Map<Bssid,AccessPoint> mAccessPoints;
	private ArrayList<AccessPoint> mApList;
	private Bssid mConnectedBssid;
	
	private ApCacheItf mLocalCache;
	private WfSsidCache mLocalSsidCache;
	private CommunityCacheMgr mCommunityCache;
	
	private AccessPointSorter mSorter;
	private AccessPointShadower mShadower;
	private WfProfileMgr mProfileMgr;
	private ApMgrObserverItf mObserver;
	private WfWiFiControllerApObserverItf mWiFiController;
	private AccessPointPreferencer mPreferencer;
	private WhiteListMgr mWhiteListMgr;
	private WfPremiumResolverItf mPremiumResolver;
	private WfCellMgr mCellMgr;
	
	private AccessPoint GetOrCreateAccessPoint(final BeaconItf beacon) {
		Bssid bssid = beacon.GetBssid();
		AccessPoint ap = mAccessPoints.get(bssid);
		if (ap != null){
			if (BeaconsBelongToSameAccessPoint(beacon, ap)){
				ap.ResetAge();
				ap.SetProfileStatus(BeaconProfileStatus(beacon));
				ap.SetWiFiFrequency(beacon.GetWiFiFrequency());
				ap.SetWiFiVenueName(beacon.GetWiFiVenueName());
				ap.SetWiFiOperatorFriendlyName(beacon.GetWiFiOperatorFriendlyName());
				ap.setApIpAddress(beacon.getApIpAddress());
			}else{
				// Dropping the match sends the beacon through a one-beacon merge, which sees the
				// changed SSID, type or encryption and rebuilds the shared data.
				ap = null; // Conditions changed (security mode or type from infra to adhoc)
			}
		}
		
		if (ap == null){
			ap = CreateSpotWhichWasNotInScan(beacon);
		}
        // Cleared on both paths so the group is recalculated for the refreshed entry.
        ap.SetGroupCalculated(false);

		return ap;
	}
	
	private static boolean BeaconsBelongToSameAccessPoint(final BeaconItf b1, final BeaconItf b2){
		if (!b1.GetBssid().equals(b2.GetBssid()))
			return false;
		if (!b1.GetSsid().equals(b2.GetSsid()))
			return false;
		// Encryption is compared by group here, so two modes in one group still count as the same
		// access point. IsSharedDataModified compares the exact mode instead.
		if (WfCoreType.EncModeGroup(b1.GetEncMode()) != WfCoreType.EncModeGroup(b2.GetEncMode()))
			return false;
		if (b1.GetType() != b2.GetType())
			return false;
		return true;
	}
	
	/**
	 * Merged with a non-scan reason, so the scan timestamp and PreMerge are left alone. Returns
	 * whatever entry the merge stored under the beacon's BSSID.
	 */
	private AccessPoint CreateSpotWhichWasNotInScan(final BeaconItf beacon) {
		ArrayList<BeaconItf> beacons = new ArrayList<BeaconItf>(1);
		beacons.add(beacon);
		MergeScanResults(beacons, TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN, TScanTrigger.STR_GENERAL);
		
		Bssid bssid = beacon.GetBssid();
		AccessPoint ap = mAccessPoints.get(bssid);
		
		return ap;
	}
	
	private ConnPickerItemItf MergeScanResults(ArrayList<BeaconItf> scanResults, TMergeReason mergeReason, TScanTrigger trigger){
		// Only a normal scan moves the scan timestamp and runs PreMerge. A one-beacon merge leaves
		// both untouched.
		if (mergeReason == TMergeReason.MGR_NORMAL_SCAN){
			UpdateLastScanTime();
			PreMerge();
		}
		IncorporateScanResults(scanResults, mergeReason);
		ConnPickerItemItf sugguestedSpot = PostMerge(mergeReason, trigger);
		// Runs after PostMerge so the connected BSSID is applied to the merged set.
		SetConnected(mConnectedBssid);
				
		return sugguestedSpot;
	}


	private void UpdateLastScanTime(){
		mLastScanTimestamp = LocalTime();
	}
	
	private void SetApSpecificData(BeaconItf beacon, AccessPoint ap){
        ap.SetRssi_dBm(beacon.GetRssi_dBm(), mLastScanTimestamp, true);
		ap.SetWiFiFrequency(beacon.GetWiFiFrequency());
		ap.SetWiFiVenueName(beacon.GetWiFiVenueName());
		ap.SetWiFiOperatorFriendlyName(beacon.GetWiFiOperatorFriendlyName());
		ap.setApIpAddress(beacon.getApIpAddress());
    }
	 
	private void IncorporateScanResults(ArrayList<BeaconItf> scanResults, TMergeReason mergeReason){
		boolean presence = mCellMgr.IsPacketDataAvailable();
		// Only a full scan clears the flag. Partial merges can only set it.
		if (mergeReason == TMergeReason.MGR_NORMAL_SCAN){
			mSpotWithExternalProfileSeen = false;
		}	
		
		boolean userPreferenceHasChanged = false;
		int beaconCount = (scanResults != null) ? scanResults.size() : 0;
		for (int i = 0; i < beaconCount; ++i){
			boolean thisTime = IncorporateOneBeacon(scanResults.get(i), presence);
			// the sync of setting the preference will be done once after all beacons are merged
			if (thisTime) {
				userPreferenceHasChanged = true;
			}
		}
		// Observers are notified and the preferencer synced once per merge, not once per beacon.
		if (userPreferenceHasChanged) {
			NotifyChange("User preference changed");
			mPreferencer.Sync();
		}
	}
	
	private boolean IncorporateOneBeacon(BeaconItf raw, boolean cellPresence){
		BeaconItf beacon = SafeBeacon(raw);
		boolean isPreferenceChanged = false;

		if (beacon == null){
			return false;
		}

		Bssid bssid = beacon.GetBssid();
		if (bssid == null){
			WfLog.Err("ApMgr", Beacon.BeaconMsg("Null BSSID is ignored", beacon));
			return false;
		}

		if (beacon.GetType() == TBeaconType.WF_BEACON_UNKNOWN){
			WfLog.Err("ApMgr", Beacon.BeaconMsg("Unknown beacon type", beacon));
			return false;
		}
		
		AccessPoint ap = mAccessPoints.get(bssid);
		if (ap == null){
			WfLog.Debug("ApMgr", BeaconLog(beacon, "New spot: "));
			ap = NewAccessPoint(beacon);
		} else {
			WfLog.Noise("ApMgr", BeaconLog(beacon, "Merging:  "));
			// The preference is refreshed only for access points already known, and before the
			// beacon is merged into them.
			isPreferenceChanged = mPreferencer.RefreshUserPreferenceByAp(ap);
			MergeOneBeacon(beacon, ap);
		}
		ap.SetSeenOnLastScan(true);
	
		TProfileStatus profileStatus = ap.GetProfileStatus();
		if (profileStatus == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI || profileStatus == TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT){
			mSpotWithExternalProfileSeen = true;
		}
		
		return isPreferenceChanged;
	}
	
	/**
	 * Returns null for a null beacon or a null BSSID, and callers then drop that beacon.
	 */
	private BeaconItf SafeBeacon(final BeaconItf beacon){
		BeaconItf ret = beacon;
		if (beacon == null){
			WfLog.Err("ApMgr", "Got a NULL beacon. Ignoring.");
			return null;
		}
		if (beacon.GetBssid() == null){
			WfLog.Err("ApMgr", "Got beacon with NULL BSSID. Ignoring.");
			return null;
		}

		// A missing SSID is replaced by the placeholder SSID
		if (beacon.GetSsid() == null){
			// Rebuilds the beacon with the placeholder SSID, copying the third-party info across
			// as well.
			Beacon withSsid = Beacon.Create(beacon.GetType(), beacon.GetBssid(), mInsteadOfNullSsid, beacon
					.getApIpAddress(), beacon.GetEncMode(), beacon.GetRssi_dBm(), beacon
					.HasProfile(), beacon.GetWiFiFrequency(), beacon.GetWiFiVenueName(), beacon
					.GetWiFiOperatorFriendlyName());
            withSsid.Set3rdPartyInfo(beacon.Get3rdPartyInfo());
			ret = withSsid;
		}
		
		return ret;
	}
	
	private void MergeOneBeacon(BeaconItf beacon, AccessPoint ap){
		// A stale, repeated RSSI does not reset the age, so an access point that only echoes an
		// old reading keeps ageing.
		if (IsFreshRssi(ap)){
			// An age above 1 means the access point was missed in at least one scan, so seeing it
			// again counts as a new appearance.
			if (ap.GetAge() > 1){
				ap.OnAccessPointAppearace();
			}
			ap.ResetAge();
		}

        SetApSpecificData(beacon, ap);

        Wf3rdPartyInfoItf raw3rdParty = beacon.Get3rdPartyInfo();
		if (IsSharedDataModified(beacon, ap)){
			// New type
			boolean frashShared = SetSharedData(ap, beacon);	// fresh -> has no opaque
			RestoreApPersistentData(ap, raw3rdParty);
			if (frashShared){
				CreateSharedOpaque(beacon, ap);		
			}
		} else if (DoSetProfileStatus(ap, BeaconProfileStatus(beacon))){
			RestoreUserPreference(ap, raw3rdParty);
		}
	}
	
	/**
	 * An RSSI counts as fresh when either limit holds, and always when both limits are zero or
	 * less. With mMaxSameRssiRepeats 3 and mMaxSameRssiMilli 60000, an RSSI repeated 4 times and
	 * unchanged for 90000 ms is stale.
	 */
	private boolean IsFreshRssi(AccessPoint ap){
		boolean byRepeats = (mMaxSameRssiRepeats > 0);
		boolean byMilli = (mMaxSameRssiMilli > 0);
		
		if (!byMilli && !byRepeats){
			return true;
		}
		if (byRepeats){
			int sameRepeats = ap.GetSameRssiRepeats();
			if (sameRepeats <= mMaxSameRssiRepeats){
				return true;
			}
		}
		if (byMilli){
			// Measured against the last scan time, so UpdateLastScanTime must run before the
			// beacons are merged.
			long since = mLastScanTimestamp - ap.GetLastRssiChangeTime();
			if (since <= mMaxSameRssiMilli){
				return true;
			}
		}
		return false;
	}
	
	private static String BeaconLog(BeaconItf beacon, final String prefix){
		return prefix + " " + BeaconString(beacon);
	}
	
	private static String BeaconString(final BeaconItf beacon){
		if (beacon == null){
			return "<null>";
		} else {
			Bssid bssid = beacon.GetBssid();
			Ssid ssid = beacon.GetSsid();
			return "bssid=" + bssid.toString() + ',' + 
					"ssid=" + ssid.toString();
		}
	}
	
	private void SortSpots(){
        // Sorts lazily: the list is rebuilt only after mNeedsSorting is set.
        synchronized (mLocker){
            if (!mNeedsSorting) {
                return;
            }
            mApList = mSorter.Order();
            mNeedsSorting = false;
        }
    }
	
	private void RecalculateQuality(){
		mShadower.RecalculateQuality(mAccessPoints);
	}

	/**
	 * Shared data is attached before persistent data and opaques are restored. The map insert
	 * comes last, so FindSharedData cannot match the new entry against itself.
	 */
	private AccessPoint NewAccessPoint(BeaconItf beacon){
		AccessPoint ap = AccessPoint.Create(beacon.GetBssid());
		SetApSpecificData(beacon, ap);
		boolean fresh = SetSharedData(ap, beacon);
		ap.OnAccessPointAppearace();
		RestoreApPersistentData(ap, beacon.Get3rdPartyInfo());
        CreateOpaques(beacon, ap, fresh);
		
		InsertApIntoHash(ap);

		// Only a newly created entry reports a fresh candidate. Merges into an existing entry
		// never do.
		if (ap.IsConnectionCandidate() && mWiFiController != null){
			mWiFiController.OnFreshWifiCandidate();
		}
		
		return ap;
	}
		
	private void RestoreApPersistentData(AccessPoint ap, Wf3rdPartyInfoItf raw3rdParty) {
		RestoreUserPreference(ap, raw3rdParty);
		SetWhiteList(ap);
		SetPremium(ap);

		RestoreDetailsFromCache(ap);
	}
	
	private void InsertApIntoHash(AccessPoint ap){
		Bssid bssid = ap.GetBssid();
		mAccessPoints.put(bssid, ap);
	}
	
	private void RestoreDetailsFromCache(AccessPoint ap){
		// Historic quality is cleared first so values from an earlier restore cannot survive a
		// cache miss.
		ap.ResetHistoricQuality();
		boolean hasRestoredDetails = false;
		boolean hasRestoredCommunityDetails = RestoreFromCommunityCache(ap);
		// Both caches are always consulted. The local restore is not skipped when the community
		// cache already matched.
		hasRestoredDetails |= hasRestoredCommunityDetails;
		hasRestoredDetails |= RestoreFromLocalCache(ap);
		if (hasRestoredDetails) {
			WfLog.Debug("ApMgr", "Found in cache: " + ApMsg(ap, ap.CacheStringForDebug()));
		}
		// Quality is recalculated only for visible access points.
		if (ap.IsVisible()) {
			ap.RecalculateQuality(mCellMgr.GetCellData());
		}
		mLocalSsidCache.RestoreData(ap);
	}
	
	private boolean RestoreFromCommunityCache(AccessPoint ap){
		boolean ret = false;
		if (mCommunityCache != null){
			ret = mCommunityCache.RestoreDetails(ap);
			if (ret)
				WfLog.Debug("ApMgr", ApMsg(ap, "Found comm cache info"));
		}
		return ret;
	}
	
	private boolean RestoreFromLocalCache(AccessPoint ap){
		boolean ret = mLocalCache.RestoreDetails(ap);
		if (ret){
			ap.AddCacheType(TCacheType.CTP_LOCAL);
			WfLog.Debug("ApMgr", ApMsg(ap, "Found local cache info"));
		}
		return ret;
	}
	
	private void CreateOpaques(BeaconItf beacon, AccessPoint ap, boolean freshAp){
		// The shared opaque is created only for newly created shared data,
		// the BSSID-specific opaque always.
		if (freshAp){
			CreateSharedOpaque(beacon, ap);
		}
		CreateBssidSpecificOpaque(beacon, ap);
	}
	
	private void CreateBssidSpecificOpaque(BeaconItf beacon, AccessPoint ap){
		// there may be no observer
		if (mObserver == null) {
			return;
		}
		Bssid bssid = ap.GetBssid();
		WfUnknownItf platformData = beacon.GetPlatformSpecificData(); 
		ap.SetBssidSpecificOpaque(mObserver.ApMgr_CreateBssidSpecificOpaque(bssid, platformData));
	}
	
	private void CreateSharedOpaque(BeaconItf beacon, AccessPoint ap){
		if (mObserver == null) {
			return;
		}
		AccessPointShared shared = ap.GetSharedData();
		WfUnknownItf platformData = beacon.GetPlatformSpecificData(); 
		shared.mPlatformSpecificOpaque = mObserver.ApMgr_CreateSharedOpaque(shared.mType, shared.mSsid, shared.mEncMode, platformData);
	}
	
	private void RestoreUserPreference(AccessPoint ap, Wf3rdPartyInfoItf raw3rdParty){
		WfSpotPreferenceItf ksp = mPreferencer.GetSpotPreference(ap);
		
		TUserPreference userPreference = TUserPreference.UPRF_NONE;
		TAffinity affinity = TAffinity.APA_NONE;
		
		// An affinity from the third-party info wins. The stored preference supplies the affinity
		// only when that one is APA_NONE.
		Wf3rdPartyInfoItf raw = raw3rdParty;
		if (raw != null){
			affinity = raw.GetAffinity();
		}
		if (ksp != null){
			userPreference = ksp.GetUserPreference();
			if (affinity == TAffinity.APA_NONE){
				affinity = ksp.GetAffinity();
			}
		}

		// A blacklisted spot that now has a profile is unblocked, and the preferencer stores this
		// too.
		if (ap.HasProfile() && userPreference == TUserPreference.UPRF_BLACKLIST){
			WfLog.Debug("ApMgr", ApMsg(ap, "Removing block because profile was found"));
			userPreference = TUserPreference.UPRF_NONE;
			mPreferencer.SetUserPreferenceByAp(ap, userPreference);
		}
		
		ap.SetUserPreference(userPreference);
		ap.SetAffinity(affinity);
		ap.Set3rdPartyInfo(raw3rdParty);
	}

	private void SetWhiteList(AccessPoint ap) {
		final Ssid ssid = ap.GetSsid();
		ap.SetInWhiteList(mWhiteListMgr.IsIncluded(ssid));
	}

	private void SetPremium(AccessPoint ap) {
		final Ssid ssid = ap.GetSsid();
		boolean premium = (mPremiumResolver.GetProvider(ssid) != null);
		ap.SetPremium(premium);
	}

	private boolean SetSharedData(AccessPoint ap, BeaconItf beacon){
		TBeaconType beaconType = beacon.GetType();
		Ssid ssid = beacon.GetSsid();
		TEncMode encMode = beacon.GetEncMode();
		AccessPointShared ashShared = FindSharedData(ssid, beaconType, encMode);
		boolean fresh = (ashShared==null);
		if (fresh){
			ashShared = CreateSharedData(beacon);
		}
		ap.SetSharedData(ashShared);
		// The forbidden check runs only when shared data is first created. Entries that join it
		// keep the existing flag.
		if (fresh){
			SetForbiddenSsid(ap);
		} else {
			// existing shared data takes the beacon's encryption mode
			ashShared.mEncMode = encMode;
			// A second BSSID joining existing shared data marks the access point as multiple-SSID.
			ap.SetIsMultipleSsid();
		}
		DoSetProfileStatus(ap, BeaconProfileStatus(beacon));
		return fresh;
	}
	
    private TProfileStatus BeaconProfileStatus(final BeaconItf beacon){
    	TProfileStatus prfStatus;
    	if (!beacon.HasProfile()){
    		prfStatus = TProfileStatus.PFS_NO_PROFILE;
    	}else if (mProfileMgr.HasWeFiProfile(beacon)){
    		prfStatus = TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI;
    	} else{
    		prfStatus = TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;
    	}
    	return prfStatus;
    }
    
	private static void SetForbiddenSsid(AccessPoint ap){
		Ssid ssid = ap.GetSsid();
		boolean forbidden = IsForbiddenSsid(ssid);
		ap.SetIsForbiddenSsid(forbidden);
	}
	
	/**
	 * A null SSID is forbidden. The prefix test ignores case, so "HP-Print" is forbidden while
	 * "hp" (length 2) is not.
	 */
	private static boolean IsForbiddenSsid(final Ssid ssid){
		if (ssid == null){
			return true;
		}
		String s = ssid.toString();
		// SSIDs starting with "hp-" are forbidden
		if (s.length() >= 3 && s.substring(0, 3).equalsIgnoreCase("hp-")) {
			return true;
		} else {
			return false;
		}
	}

	/// @return true iff profile status has changed
	private boolean DoSetProfileStatus(AccessPoint ap, TProfileStatus profileStatus){
		boolean changed = false;
		if (ap.GetProfileStatus() != profileStatus){
			ap.SetProfileStatus(profileStatus);
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Returns true only when the degradation flag actually changes.
	 */
	private boolean SetDegradedService(AccessPoint ap, boolean degraded){
		boolean change = (ap.DegradedService() != degraded);
		if (change){
			ap.SetDegradationMeasurement(degraded);
		}
		return change;
	}
	
	private void DoSetUserPreference(final Ssid ssid, TEncMode encMode, TUserPreference userPreference, boolean expireBlacklisted){

		// A null SSID only produces a developer crash report, and nothing is changed.
		if (ssid == null)
		{
			CrossDevException e = new CrossDevException("Set user preference with Null SSID");
	        WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Set user preference with Null SSID", e, "");
			return;
		}

		boolean change = false;
		synchronized(mLocker)
		{
			WfHashMapIterator<Bssid, AccessPoint> iterator = GetApIterator();
			while (iterator.hasNext()){
				AccessPoint ap = iterator.next().getValue();
				Ssid curSsid = ap.GetSsid();
				// The encryption mode must match exactly, not just by group.
				if (ap.GetEncMode() == encMode && curSsid.equals(ssid)){
					TUserPreference oldPref = ap.GetUserPreference();
					if (oldPref != userPreference){
						ap.SetUserPreference(userPreference);
						change = true;
					}
				}
			}
			// The preference is stored even when no current access point matched.
			mPreferencer.SetUserPreference(ssid, encMode, userPreference, expireBlacklisted);
		}
		// Observers are notified outside the lock.
		if (change)
		{
			NotifyChange("User preference changed");
		}
	}
	
	private boolean DoSetAffinity(AccessPoint ap, TAffinity affinity) {
		TAffinity oldAff = ap.GetAffinity();
		boolean res = false;

		if (oldAff != affinity) {
			res = true;
		}

		// The affinity is always set, but it is persisted and logged only when it differs.
		ap.SetAffinity(affinity);

		if (res) {
			WfLog.Debug("ApMgr", "Change affinity: " + oldAff + "-->" + affinity
					+ ": " + GetApString(ap));
			mPreferencer.SetAffinity(ap, affinity);
		}
		return res;
	}
	
		
	private AccessPointShared CreateSharedData(BeaconItf beacon){
		AccessPointShared ret = AccessPointShared.Create();
		ret.mSsid = beacon.GetSsid();
		ret.mEncMode = beacon.GetEncMode();
		ret.mType = beacon.GetType();

		return ret;
	}
	
	private boolean IsSharedDataModified(BeaconItf beacon, AccessPoint ap){
		Ssid ssid = beacon.GetSsid();
		TBeaconType type = beacon.GetType();
		TEncMode encMode = beacon.GetEncMode();
		AccessPointShared shared = ap.GetSharedData();
		boolean ret =  shared.mSsid.equals(ssid) && shared.mType == type && shared.mEncMode == encMode;
		if (!ret){
			Bssid bssid = beacon.GetBssid();
			WfLog.Warn("ApMgr", "Shared data for AP " + bssid.toString() + " is modified from " +  
        			SharedDataLog(ap) + " to " + SharedDataLog(beacon));
		}
		// True when SSID, type or exact encryption mode differ from the shared data.
		return !ret;
	}
	
	private static String SharedDataLog(BeaconItf beacon){
		if (beacon == null){
			return "NULL";
		} else {
			return '(' + beacon.GetSsid().toString() + ',' + 
					WfTypeStr.TEncMode_(beacon.GetEncMode()) + ',' + 
					WfTypeStr.TBeaconType_(beacon.GetType()) + ')';
		}
	}
	
	private static String SharedDataLog(AccessPoint ap){
		// The cast picks the BeaconItf overload. Without it this call would resolve to this same
		// method and recurse without end.
		return SharedDataLog((BeaconItf)ap);
	}
	
	/**
	 * Returns the shared data of any known access point with this SSID, type and encryption mode,
	 * or null.
	 */
	private AccessPointShared FindSharedData(Ssid ssid, TBeaconType beaconType, TEncMode encMode){
        AccessPoint ap = FindByShared(ssid, beaconType, encMode, false);
		AccessPointShared ret = null;
		if (ap != null){
			ret = ap.GetSharedData();
		}
		return ret;
	}
	
}
