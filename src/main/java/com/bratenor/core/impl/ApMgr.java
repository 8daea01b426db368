package com.bratenor.core.impl;
import cache.ApCacheItf;
import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfCacheConfigItf;
import cache.WfCacheFileItf;
import cache.WfSsidCache;
import cache.type.TLocalCacheEffect;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.notif.ScanReceived;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.opa.WfOpaMgrItf;
import com.bratenor.core.opn.WfOpnRealmLoginObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.qual.WfApQualityConfig;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WfCell;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.TConnFilterUser;
import conf.WfConfigItf;
import conf.wrap.WfConfigWrapper;
import conf.wrap.WfPremiumResolverItf;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;

import find.WfWifiFinder;

import java.util.ArrayList;
import java.util.Map;

import srvr.ServerTalkerItf;

import wefi.cl.ApRes;
import wefi.cl.PublicInfoRes;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf,
        AccessPointSorterSupplierItf, AccessPointSorterObserverItf, BehaviorApProviderItf,
        BehaviorEngineStateProviderItf, WfCellMgrObserverItf, ServiceDetectorObserverItf, WfSystemStateMgrObserverItf,
        WfOpnRealmMgrObserverItf, WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf,
        WfWiFiControllerApSupplierItf, WfTimePollingThreadObserverItf, WfTimerObserverItf, WfOpaDataSupplierItf, WfProfileMgrItf {

    /**
     * Each of these three flags selects whether a class of APs is included in GetAccessPoints
     * results.
     */
    private enum TShadowedFlag {
        INCLUDE_SHADOWED,
        EXCLUDE_SHADOWED
    }

    private enum TAgedFlag {
        INCLUDE_AGED,
        EXCLUDE_AGED
    }

    private enum TAdHocFlag {
        INCLUDE_ADHOC,
        EXCLUDE_ADHOC
    }

    // For Log
    private static final String mModule  = "ApMgr";
    private static final String mActionPrefix = "(>) ";

    // Control conts
    private static final long ASSOCIATE_TIMEOUT = 1000 * 12;
    private static final long BAD_CELL_MILLI = 1000 * 60 * 15;
    private static final long CELL_CONNECTION_TIMEOUT = 1000 * 12;
    private static final long DHCP_TIMEOUT = 1000 * 30;
    private static final long DISCONNECTION_TIMEOUT = 1000 * 5;
    private static long DISCONNECT_PREFERENCE_PERIOD = 1000 * 60;
    private static final long MIN_TIME_FOR_RESELECTION_SINCE_INIT = 1000 * 15;
    private static final int MIN_RESELECTION_MILLIS = 1000 * 12;
    private static final long PREVENT_RSLCT_SINCE_VOIP_START_MS = 1000 * 60 * 60 * 2;
    private static final int REAFFIRM_RESELECTION_MILLI = 1000 * 5;
    private static final int RESTART_RESELECTION_COUNT_MILLI = 1000 * 15;
    private static final long SERVER_SILLY_LAN_CNR = 104453;
    private static final long SUSPEND_RESELCTION_AFTER_SCREEN_ON = 1000 * 6;
    private static final long SUSPEND_RESELCTION_AFTER_WIFI_ON = 1000 * 10;
    private static final long WAIT_SERVICE_DETECTOR = 1000 * 30;

    // Logger
    private static final LoggerWrapper LOG = LoggerWrapper
            .getLogger(LogSection.Cross);

    // Internal components
    private Map<Bssid, AccessPoint> mAccessPoints;        // access points by BSSID
    private ArrayList<AccessPoint> mApList;               // access points
    private ApCacheItf mLocalCache;
    private CommunityCacheMgr mCommunityCache;
    private WfSsidCache mLocalSsidCache;
    private AccessPointSorter mSorter;
    private AccessPointShadower mShadower;
    private AccessPointPreferencer mPreferencer;
    private WfRssiChange mRssiChange;
    private int mMaxSameRssiRepeats;					// Max repeats of the same RSSI
    private long mMaxSameRssiMilli;					// Max time of seeing the same RSSI
    private WfWifiFinder mWifiFinder;
    private ServiceDetectorAdv mServiceDetector;
    private WfProfileMgr mProfileMgr;
	private WhiteListMgr mWhiteListMgr;
    private WfPremiumResolverItf mPremiumResolver;
    private WfWiFiAvailability mWiFiAvailablity;
    private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;

    // External components
    private ScannerItf mScanner;
    private BehaviorMgrInternalItf mBehaviorMgr;
    private WfConfigItf mConfig;
    private ApMgrObserverItf mObserver;
    private ServerTalkerItf mServerTalker;
    private WfOpnRealmLoginObserverItf mOpnRealmLoginObserver;
    private WfOpaMgrItf mOpaMgr;

    // Internal state
    private int mNumScansSinceWiFiOn = 0;
    private long mLastScanTimestamp;
	private long mInitTime;
    private String mGroups;
    private String mProvidersWithCreds;
    private WfConfigWrapper mConfigWrapper;
    private long mCellIsBadUntil;

    private long mVoipCallStartTime;

    private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;
    private TConnModeReason mConnModeReason = TConnModeReason.CMR_BY_BUILD;
    private TWifiConnectPhase mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;

    private TConnType mConnectingTo = TConnType.CNT_LAN;		// Type currently associated / getting IP / getting UGM  / testing internet / not settled
    private BeaconItf mAssociatingBeacon;        				// what are we associating with?
    private long mConnectionPhaseStart;
    private long mConnectionPhaseTimeout;
    private int mNumReselections;
    private boolean mKeepCurrentConnection;						// whether to keep the current Wi-Fi connection

    private boolean mNeedPsaudoScan = false;
    private long mSuspectedReselectionTime;

    private long mStayConnectedTime;

    private boolean mNeedReselectionAfterScreenOn;

    private boolean mDelayedReselection;

    private boolean mShouldDisconnectFromSpot;
    private boolean mSpotWithExternalProfileSeen;

    // NULL SSID Handling
    private Ssid mInsteadOfNullSsid;

    private WfWiFiControllerApObserverItf mWiFiController;

    private AccessPointShared mRecentlyDisconnectedAndHadInternet;
    private boolean mConnectedAndHasInternet;
    private boolean mHasWiFiIpConnection;

    // Connection tracking
    private boolean mConnectedByWeFi;
    private boolean mExpectingWiFiDisconnection;
    private Bssid mConnectedBssid;						// Which is the exact AP we are associated to
	private long mWifiDisconectedTimestamp;

    private boolean mNeedsSorting = true;				// If true a specific re-sort should be made each scan cycle

    private AccessPoint mLastSuggested = null;

    private WfWiFiTileLocalCache mWiFiTileLocalCache;
    private int mNumScansForDegradation = 0;

    //
    // Synchronizer
    //
    private final CriticalLocker mLocker;

    private WfCellMgr mCellMgr;

    // Reason why are we creating the merge, and which part of the
    // calculation process can we bypass
    private enum TMergeReason {
        MGR_NORMAL_SCAN,
        MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
        MGR_SPOC_CLICKED,
        MGR_NOTIFICATION_CLEARED,
        MGR_PRIORITIZE_NETWORKS,
        MGR_RESELECTION_AFTER_SCREEN_ON
    }

    //
    // Factory method
    //
    public static ApMgr Create(ApMgrObserverItf observer, WfConfigItf config,
                               final String wefiRootDir, WfCacheConfigItf cacheConfig, ScannerItf scanner,
                               WfWiFiTileLocalCache wifiTileLocalCache, BehaviorMgrInternalItf behavior, WfDeviceAndOsItf wefiDevice, TConnMode connMode, TConnModeReason connModeReason, CriticalLocker locker, TInitMode initMode) throws WfException {

        // Construct runs before the scanner observer is registered, so no scan callback can reach
        // a half-built manager.
        ApMgr mgr = new ApMgr(
                observer,
                config,
                scanner,
                wifiTileLocalCache,
                behavior,
                connMode,
                connModeReason,
                locker);
        mgr.Construct(wefiRootDir, cacheConfig, initMode,wefiDevice);

        scanner.SetObserver(mgr);

        WfApQualityConfig.Create(config);

        WfLog.Debug(mModule, "AP Manager created successfully");
        return mgr;
    }

    public void Destroy() {
        // Save cache
        SyncLocalCache(true);
        if (mCommunityCache != null) {
            mCommunityCache.Close();
        }
    }

    private void HandleNextConnIsCell(ConnPickerItemItf nextConn) {
        if ((nextConn == null) || (nextConn.GetType() != TConnPickerItemType.ITT_CELLULAR)) {
            return;
        }

        // The picker chose cellular but no cell connection exists yet. Cell is marked bad for 15
        // minutes, and the connection attempt gets a 12-second phase timeout.
        if (!mCellMgr.IsCellConnected()) {
            mCellIsBadUntil = LocalTime() + BAD_CELL_MILLI;
            RestartConnectionPhaseTimeout("Connecting to cell", CELL_CONNECTION_TIMEOUT, TConnType.CNT_CELL);
        }
    }

    // ScannerObSEvent
    @Override
    public void Scanner_OnResults(TScanTrigger trigger,
                                  ArrayList<BeaconItf> lst, WfCellItf cellData) {
        WfLog.Debug(mModule, "Got scan results: trigger= " + trigger + ", "
                + Size(lst) + " spots, isCell=" + (cellData != null));

        // Always call SetCellData, even when cellData is null - simplifies
        // management of the CellMgr
        mCellMgr.SetCellData(cellData);

        // Merge scan with current access points
        ConnPickerItemItf nextConn;
        // Only the merge and the cell check run under mLocker. Observers, the server talker and
        // the behavior manager are called after the lock is released.
        synchronized (mLocker) {
            mNeedsSorting = true;
            // The cap stops the counter near 134 million, so it can never overflow into negative
            // values.
            if (IsWiFiOn() && (mNumScansSinceWiFiOn <= Integer.MAX_VALUE / 16)) {
                mNumScansSinceWiFiOn++;
            }

            nextConn = MergeScanResults(lst, TMergeReason.MGR_NORMAL_SCAN, trigger);
            HandleNextConnIsCell(nextConn);
        }
        NotifyChangeNotNecessarilySort("New scan results", nextConn);

        HandleBadConnectedSpot();

        // Save cache
        SyncLocalCache(false);

        if (mServerTalker != null) {
            mServerTalker.OnScanReceived();
        }

        // Notify behavior manager about the scan
        long now = LocalTime();
        ArrayList<AccessPointItf> spots = GetAccessPoints();
        ScanReceived info = new ScanReceived(now, spots);

        mBehaviorMgr.Notify(info);
    }

    //
    // ConnPickerItf
    //
    @Override
    public ArrayList<WfNetworkItf> PrioritizeNetworks(
            ArrayList<BeaconItf> beaconList, WfCellItf cellData) throws WfException {
        WfLog.Debug(mModule, "PrioritizeNetworks " + Size(beaconList)
                + " spots, isCell=" + (cellData != null));

        ArrayList<WfNetworkItf> results = CreateNetworkList(beaconList);

        // The live AP map, cell manager, sorting flag, user filter and captive flag are swapped
        // for scratch values, so prioritizing a given beacon list never touches the real scan
        // state. The finally block restores all five even if DoPrioritizeNetworks throws, and
        // holding mLocker throughout keeps scan merges from seeing the scratch state.
        synchronized (mLocker) {
            // Save current current values
            Map<Bssid, AccessPoint> currentAccessPoints = mAccessPoints;
            WfCellMgr currentCellMgr = mCellMgr;
            boolean currentNeedsSorting = mNeedsSorting;
            TConnFilterUser currentFilter = mSorter.SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks(TConnFilterUser.CFU_NONE);
            boolean currentConsiderCaptive = mSorter.IsConsiderCaptive();

            try {
                // Set new values
                mAccessPoints = CreateAccessPointHashMap();
                mCellMgr = WfCellMgr.Create(null);
                mNeedsSorting = true;
                mSorter.SetConsiderCaptive(false);

                // Do it after mCellMgr is created
                mCellMgr.SetCellData(cellData);

                DoPrioritizeNetworks(beaconList, cellData, results);
            } finally {
                // Restore to the previous values
                mAccessPoints = currentAccessPoints;
                mCellMgr = currentCellMgr;
                mNeedsSorting = currentNeedsSorting;
                mSorter.SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks(currentFilter);
                mSorter.SetConsiderCaptive(currentConsiderCaptive);
            }
        }
        return results;
    }

    private static ArrayList<WfNetworkItf> CreateNetworkList(
            ArrayList<BeaconItf> beaconList) {
        // One extra slot is reserved for the cell entry that may be inserted among the Wi-Fi
        // results. Example: 5 beacons give a capacity of 6; a null list gives 1.
        int size = 1 + (beaconList != null ? beaconList.size() : 0);
        return new ArrayList<WfNetworkItf>(size);
    }

    private void DoPrioritizeNetworks(ArrayList<BeaconItf> beaconList,
                                      WfCellItf cellData, ArrayList<WfNetworkItf> results) {
        int cellScore = mCellMgr.GetCellQuality();

        MergeScanResults(beaconList, TMergeReason.MGR_PRIORITIZE_NETWORKS, TScanTrigger.STR_GENERAL);
        ArrayList<AccessPointItf> lst = GetAccessPointsIncludingShadowed();
        WfCellItf pendingCellData = mCellMgr.GetCellData();

        // Add all the real results
        int size = lst.size();
        for (int i = 0; i < size; i++) {
            AccessPointItf ap = lst.get(i);

            // Test for want put cell before we add this wifi
            if (pendingCellData != null) {
                // A zero cell score is replaced by the cell quality of the first AP reached while
                // the cell is still pending. That value is then used for every later comparison.
                if (cellScore == 0) {
                    cellScore = ap.GetCellQuality();
                    WfLog.Debug(mModule, "DoPrioritizeNetworks:cell quality is 0, cell score changed to  " + cellScore);
                }

                int wifiScore = ap.GetWiFiQuality();
                // The cell entry goes in front of the first Wi-Fi whose quality is below the cell
                // score, and only when cellData was passed in. If cellData is null, any cell data
                // held by the scratch manager is appended after all Wi-Fi entries.
                if ((cellData != null) && (cellScore > wifiScore)) {
                    AddCell(results, pendingCellData);
                    pendingCellData = null; // prevent double insertion
                }
            }
            AddWifi(results, ap);
        }

        // Reached when no Wi-Fi scored below the cell, or when the list was empty. The cell then
        // takes the last rank.
        if (pendingCellData != null) {
            // Add not yet added cell data
            AddCell(results, pendingCellData);
        }
    }

    private void AddCell(ArrayList<WfNetworkItf> results,
                         WfCellItf pendingCellData) {
        WfCell cell = WfCell.UpCast(pendingCellData);
        // The rank equals the number of networks already placed ahead of this one, so ranks run 0,
        // 1, 2... in insertion order.
        cell.SetPriorityRank(results.size());
        cell.SetNumSubstantiallyBetterNetworks(NumSubstantiallyBetter(
                pendingCellData.GetPriorityGrade(), results));
        results.add(pendingCellData);
    }

    private void AddWifi(ArrayList<WfNetworkItf> results, AccessPointItf ap) {
        AccessPoint ap2 = AccessPoint.UpCast(ap);
        ap2.SetPriorityIndex(results.size());
        ap2.SetNumReselectRecommendations(NumSubstantiallyBetter(
                ap2.GetPriorityGrade(), results));
        results.add(ap2);
    }

    /**
     * Walks the results from the end towards the front and returns the position just after the
     * furthest-back entry whose grade beats newGrade by strictly more than the reselection gap.
     * Returns 0 for an empty list or when no entry qualifies. Example: grades 90, 70, 60, newGrade
     * 50, gap 15: 60 is only 10 better, 70 is 20 better, so the result is 2.
     */
    private int NumSubstantiallyBetter(int newGrade,
                                       ArrayList<WfNetworkItf> results) {
        int res = results.size();
        int gap = WfApQuality.GetReselectionGap();

        while (res > 0) {
            int next = results.get(res - 1).GetPriorityGrade();
            if (next - newGrade > gap) {
                return res;
            }

            --res;
        }

        return 0;
    }

    @Override
    public ArrayList<AccessPointItf> GetAccessPoints() {
        // This is the default view: shadowed, aged and ad-hoc APs are all left out.
        return GetAccessPoints(TShadowedFlag.EXCLUDE_SHADOWED, TAgedFlag.EXCLUDE_AGED, TAdHocFlag.EXCLUDE_ADHOC);
    }

    @Override
    public ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed() {
        return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED, TAgedFlag.EXCLUDE_AGED, TAdHocFlag.EXCLUDE_ADHOC);
    }

    @Override
    public ArrayList<AccessPointItf> GetAllAccessPointsForDebugOnly() {
        // Returns every kept AP, including shadowed, aged and ad-hoc ones.
        return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED, TAgedFlag.INCLUDE_AGED, TAdHocFlag.INCLUDE_ADHOC);
    }

    @Override
    public void SetInvalidRssiParams(int maxRepeats, long maxMilliSec) {
        synchronized (mLocker) {
            mMaxSameRssiRepeats = maxRepeats;
            mMaxSameRssiMilli = maxMilliSec;
        }
    }

    @Override
    public void OnWakeupFromHibernation() {
        synchronized (mLocker) {
            UpdateLastScanTime();
            WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
            while (it.hasNext()) {
                // Every AP is reset with the same freshly updated scan timestamp.
                AccessPoint ap = (AccessPoint) it.next().getValue();
                ap.ResetScanParams(mLastScanTimestamp);
            }
        }
    }

    //
    // WfProfileMgrItf Interfaces
    //

    @Override
    public boolean SetProfileStatus(final Bssid bssid, TProfileStatus status) {
        WfLog.Debug(mModule, BssidActionColonString("SetProfileStatus", bssid)
                + WfTypeStr.TProfileStatus_(status));

        synchronized (mLocker) {
            AccessPoint ap = mAccessPoints.get(bssid);
            if (ap == null) {
                return false;
            }

            // An unchanged status returns true without notifying the behavior manager or
            // observers.
            if (ap.GetProfileStatus() == status) {
                // Nothing to do
                return true;
            }

            ap.SetProfileStatus(status);
        }

        // Notifications are sent outside the lock.
        mBehaviorMgr.OnProfileStatusChanged(bssid, status);

        NotifyChange("Profile status changed");
        return true;
    }

    //
    // WfProfileMgrItf Interfaces
    //

    @Override
    public boolean SetUgmCategory(final Bssid bssid, TCategory category) {

        WfLog.Debug(mModule,
                BssidActionColonString("SetUgmCategory", bssid) + category
        );
        synchronized (mLocker) {
            AccessPoint ap = GetApOrWarn(bssid, "SetUgmCategory");
            if (ap == null) {
                return false;
            }

            TUgmStatus ugmStatus = ap.GetUgmStatus();
            // A category can only be set while UGM is allowed. Any other UGM status returns false
            // and leaves the AP unchanged.
            if (ugmStatus != TUgmStatus.UGMS_ALLOWED) {
                WfLog.Err(mModule, "SetUgmCategory called when access point UGM is not (yet) allowed");
                return false;
            }

            TCategory oldCategory = ap.GetCategory();
            if (oldCategory == category) {
                // Nothing to do
                return true;
            }

            ap.SetCategory(category, TLocalCacheEffect.ALC_AFFECTS);

            // Save changes to cache
            UpdateCache(ap);
        }

        NotifyChange("Category has changed by UGM");

        // A forced sync, so a user-set category reaches the cache file immediately.
        SyncLocalCache(true);

        return true;
    }

    //
    // CacheFiles
    //

    @Override
    public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly() {
        // Returns null when no community cache exists.
        if (mCommunityCache == null) {
            return null;
        }
        return mCommunityCache.GetComCacheFilesDebugOnly();
    }


    @Override
    public AccessPointInternalItf CastToInternal(AccessPointItf ap) {
        // Any AccessPointItf that is not an AccessPoint throws ClassCastException.
        return (AccessPoint) ap;
    }

    @Override
    public void HandleTopologyResponse(final ArrayList<ApRes> apRes)
            throws WfException {
        synchronized (mLocker) {
            int size = apRes.size();
            for (int i = 0; i < size; ++i) {
                ApRes ap = apRes.get(i);

                // Only WfException is caught here, so one bad entry is logged and skipped while
                // the rest are still processed. Other exceptions propagate and abort the loop.
                try {
                    HandleApRes(ap);
                } catch (WfException e) {
                    WfLog.Warn(mModule, "Failed to handle ApRes at index " + i + ": " + e.toString());
                    continue;
                }
            }

        }

        // The cache is forced to disk once, after the whole batch, rather than once per entry.
        SyncLocalCache(true);

        // The topology response may include new info and therefore it is wise
        // to scan and re-calculate everything
        WfLog.Debug(mModule, "Initiating a scan after topology has arrived, to re-calculate everything");
        // Rescanning lets the new topology data take part in a fresh merge and sort.
        DoScan();
    }

    //
    // Update access point data

    @Override
    public boolean SetCaptiveForTestsOnly(final Bssid bssid, boolean isCaptive) {
        WfLog.Debug(mModule,
                BssidActionColonString("SetCaptive", bssid) + isCaptive);

        boolean res;
        AccessPoint ap;

        synchronized (mLocker) {
            ap = GetApOrWarn(bssid, "SetCaptive");
            res = false;
            if (ap != null) {
                // res reports whether the value actually changed, and only then are observers
                // notified. The setter is called either way.
                res = (isCaptive != ap.IsCaptive());
                ap.SetIsCaptive(isCaptive, TLocalCacheEffect.ALC_AFFECTS);
            }
        }

        if (res) {
            NotifyChange("Set captive (should happen only in tests)");
        }

        UpdateCache(ap);

        return res;
    }

    @Override
    public void OnConnectResponse(TConnType conType, long cnr,
                                  PublicInfoRes publicInfo, final String groups) {
        WfLog.Debug(mModule, "OnConnectResponse: " + cnr);

        // Set groups in config - it is written to disk if needed
        try {
            // A config failure is logged and does not stop the groups from being kept in memory.
            mConfig.SetString("/wefi/runtime",
                    "groups", groups);
        } catch (Throwable e) {
            WfLog.Warn(mModule, "Failed to set groups in config: " + e.toString());
        }

        boolean res;
        AccessPoint ap;
        synchronized (mLocker) {
            mGroups = groups;

            // Groups have already been stored in config and in mGroups at this point. The early
            // returns below skip only the AP update, the change notification and the cache writes.
            if (!IsConnectedToWiFi()) {
                return;
            }

            if (conType != TConnType.CNT_WIFI) {
                return;
            }

            // A response carrying this cnr is not applied to the connected AP.
            if (cnr == SERVER_SILLY_LAN_CNR) {
                return;
            }
            ap = (AccessPoint) GetConnectedAccessPoint();

            // Non short-circuit OR, so that both calls are always made
            res = (
                    ap.SetCnr(cnr) |
                            ap.HandlePublicInfoRes(publicInfo, ap.IsConnected()));
        }
        if (res) {
            NotifyChange("Handled connect response");
        }

        // Save to cache
        UpdateCache(ap);

        SyncLocalCache(true);
    }

    @Override
    public boolean SetVerifiedForTestsOnly(final Bssid bssid, boolean isCurrVerified) {
        WfLog.Debug(mModule,
                BssidActionColonString("SetVerified", bssid) + isCurrVerified);

        boolean isVerified;

        AccessPoint ap;
        synchronized (mLocker) {
            ap = GetApOrWarn(bssid, "SetVerified");
            if (ap == null) {
                return false;
            }

            // The flag records a change only. The method still returns true whenever the AP
            // exists.
            isVerified = (ap.IsInternetVerified() != isCurrVerified);
            ap.SetInternetVerified(isCurrVerified, TLocalCacheEffect.ALC_AFFECTS);
        }
        if (isVerified) {
            NotifyChange("Set verified (should happen in tests only)");
        }

        // Save to cache
        UpdateCache(ap);

        return true;
    }

}
