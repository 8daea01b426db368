/*
 * Keeps the device's view of nearby Wi-Fi access points, keyed by BSSID, and decides whether to
 * stay on the current connection or switch to a better Wi-Fi spot or to cellular. Scan results
 * come in through Scanner_OnResults and go through MergeScanResults: PreMerge ages every spot,
 * IncorporateScanResults merges each beacon and restores cached details, and PostMerge recomputes
 * quality and availability, then asks ReselectionRecommandation, which uses GetNext on the sorted
 * mApList. The connection moves through phases set by InitiatingWifiConnection,
 * SetAssociateResult, SetDhcpResult and SetWiFiDisconnected; each phase restarts or clears a
 * timeout that ConditionsAllowReselection checks. Service detector callbacks record the connected
 * spot's internet, captive and bypass state and write it to the local cache. The shared fields are
 * guarded by the supplied mLocker, and observer calls, scans and cache syncs are mostly made after
 * the lock is released.
 */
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

import android.text.TextUtils;
import cache.ApCache;
import cache.CommunityCacheItf;
import cache.WfCacheFileInfoItf;
import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.findwifi.WfFindWifiException;
import cache.findwifi.WfFindWifiResultReceiverItf;
import cache.findwifi.WfWifiPlaceRecord;
import cache.opa.WfOpaRuleRecord;
import cache.type.TCommCacheDownloadResult;
import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.behave.notif.TagReportNotif;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.opn.WfOpnRealmCredsItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.TReconnectReason;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.engine.logs.LogUseCase;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.hessian.WfHesConvert;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Beacon;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TStayConnectedEvent;
import com.bratenor.types.TVoipCallEvent;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.dtct.TAutoModeCaptiveStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TSpocButton;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import conf.wrap.WfPremiumProviderItf;
import conf.wrap.WfSpotPreferenceItf;
import dtct.WfOpnConnectNotificationParamsItf;
import dtct.WfServiceDetectionNotifierItf;
import dtct.html.WfHtmlLoginDataSupplierItf;
import dtct.wispr.TWisprProxyValues;
import dtct.wispr.WfWisprCredentialsIterator;
import dtct.wispr.WfWisprCredentialsIteratorItf;
import dtct.wispr.WfWisprCredentialsItf;
import find.WfWifiPlace;
import find.WfWifiPlaceItf;
import wefi.cl.CnrScan;
import wefi.cl.ScanResInfo;
import wefi.cl.WeFiHesConv;

/**
 * Provides all access points management, scan results analysis and connection
 * management.
 */
public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf,
        AccessPointSorterSupplierItf, AccessPointSorterObserverItf, BehaviorApProviderItf,
        BehaviorEngineStateProviderItf, WfCellMgrObserverItf, ServiceDetectorObserverItf, WfSystemStateMgrObserverItf,
        WfOpnRealmMgrObserverItf, WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf,
        WfWiFiControllerApSupplierItf, WfTimePollingThreadObserverItf, WfTimerObserverItf, WfOpaDataSupplierItf, WfProfileMgrItf {

    private enum TShadowedFlag {
        INCLUDE_SHADOWED,
        EXCLUDE_SHADOWED
    }

    private enum TAgedFlag {
        /**
         * Chooses whether GetAccessPoints keeps spots whose IsAged is true; only the debug listing
         * includes them.
         */
        INCLUDE_AGED,
        EXCLUDE_AGED
    }

    private enum TAdHocFlag {
        /**
         * Chooses whether GetAccessPoints keeps ad-hoc spots; only the debug listing includes
         * them.
         */
        INCLUDE_ADHOC,
        EXCLUDE_ADHOC
    }

    // For Log
    private static final String mModule  = "ApMgr";
    private static final String mActionPrefix = "(>) ";

    // Control conts
    private static final long ASSOCIATE_TIMEOUT = 1000 * 12;
    /**
     * How long cellular stays excluded after the picker chooses it while it is not connected: 15
     * minutes, unless CellMgr_OnCellConnected clears it sooner.
     */
    private static final long BAD_CELL_MILLI = 1000 * 60 * 15;
    private static final long CELL_CONNECTION_TIMEOUT = 1000 * 12;
    private static final long DHCP_TIMEOUT = 1000 * 30;
    private static final long DISCONNECTION_TIMEOUT = 1000 * 5;
    /**
     * How long, in milliseconds, a spot that lost its connection while it had internet stays
     * preferred by GetNext: one minute after its disconnection time.
     */
    private static long DISCONNECT_PREFERENCE_PERIOD = 1000 * 60;
    private static final long MIN_TIME_FOR_RESELECTION_SINCE_INIT = 1000 * 15;
    private static final int MIN_RESELECTION_MILLIS = 1000 * 12;
    private static final long PREVENT_RSLCT_SINCE_VOIP_START_MS = 1000 * 60 * 60 * 2;
    private static final int REAFFIRM_RESELECTION_MILLI = 1000 * 5;
    private static final int RESTART_RESELECTION_COUNT_MILLI = 1000 * 15;
    /**
     * A connect response carrying exactly this CNR is ignored by OnConnectResponse, so it never
     * replaces the connected spot's CNR.
     */
    private static final long SERVER_SILLY_LAN_CNR = 104453;
    private static final long SUSPEND_RESELCTION_AFTER_SCREEN_ON = 1000 * 6;
    private static final long SUSPEND_RESELCTION_AFTER_WIFI_ON = 1000 * 10;
    private static final long WAIT_SERVICE_DETECTOR = 1000 * 30;

    // Logger
    private static final LoggerWrapper LOG = LoggerWrapper
            .getLogger(LogSection.Cross);

    // Internal components
    private Map<Bssid, AccessPoint> mAccessPoints;        // access points by BSSID
    /**
     * Access points in the sorter's order, best first; SortSpots replaces the whole list with
     * mSorter.Order() whenever mNeedsSorting is set, so index 0 is the top candidate.
     */
    private ArrayList<AccessPoint> mApList;               // access points
    private ApCacheItf mLocalCache;
    private CommunityCacheMgr mCommunityCache;
    private WfSsidCache mLocalSsidCache;
    private AccessPointSorter mSorter;
    private AccessPointShadower mShadower;
    private AccessPointPreferencer mPreferencer;
    private WfRssiChange mRssiChange;
    /**
     * Zero or less turns off the repeat test in IsFreshRssi.
     */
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
    /**
     * Set only on normal scans and on wakeup; used as the RSSI timestamp for merged beacons and by
     * the five-second freshness test after screen on.
     */
    private long mLastScanTimestamp;
	/**
	 * Re-selection is blocked until more than 15 seconds have passed since this time.
	 */
	private long mInitTime;
    private String mGroups;
    /**
     * Names of premium providers that have credentials, joined with no separator and searched with
     * indexOf.
     */
    private String mProvidersWithCreds;
    private WfConfigWrapper mConfigWrapper;
    /**
     * Zero means cellular is not marked bad; any other value is a LocalTime before which
     * CellAvailableAndAllowedInThisRound rejects cellular.
     */
    private long mCellIsBadUntil;

    /**
     * Zero when no VoIP call is running; otherwise re-selection stays blocked for two hours after
     * this time.
     */
    private long mVoipCallStartTime;

    private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;
    private TConnModeReason mConnModeReason = TConnModeReason.CMR_BY_BUILD;
    private TWifiConnectPhase mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;

    private TConnType mConnectingTo = TConnType.CNT_LAN;		// Type currently associated / getting IP / getting UGM  / testing internet / not settled
    private BeaconItf mAssociatingBeacon;        				// what are we associating with?
    /**
     * Zero means no timer: LocalTime minus zero exceeds any timeout, so ConditionsAllowReselection
     * treats the phase as expired.
     */
    private long mConnectionPhaseStart;
    private long mConnectionPhaseTimeout;
    /**
     * How many scans in a row have shown a better Wi-Fi spot while re-selection is being delayed;
     * ShouldAcceptSuggestion compares it with WfApQuality.mCountBetterWifiScans.
     */
    private int mNumReselections;
    /**
     * Set when the service detector reports ACS_STAY_CONNECTED and cleared at the start of every
     * service detector result; while set, ReselectionRecommandation makes no suggestion.
     */
    private boolean mKeepCurrentConnection;						// whether to keep the current Wi-Fi connection

    /**
     * Set when the Wi-Fi card is switched off; PseudoScan then replays an empty scan once
     * re-selection conditions allow, and switching Wi-Fi on clears it.
     */
    private boolean mNeedPsaudoScan = false;
    /**
     * LocalTime of the first better scan in the current delay window; zero when no delay is
     * running.
     */
    private long mSuspectedReselectionTime;

    /**
     * Non-zero while a stay-connected period is open, which blocks re-selection.
     */
    private long mStayConnectedTime;

    /**
     * Set when a screen switch to on is less than six seconds old during a re-selection check, so
     * the polling thread retries re-selection later.
     */
    private boolean mNeedReselectionAfterScreenOn;

    /**
     * True while a re-selection is postponed until more confirming scans arrive; the scan timer
     * checks it in timer_OnTime.
     */
    private boolean mDelayedReselection;

    /**
     * Set when the connected spot is blacklisted or a captive spot must be left in automatic mode;
     * HandleBadConnectedSpot clears it and tells the observer.
     */
    private boolean mShouldDisconnectFromSpot;
    /**
     * True when the latest normal scan held a spot whose profile was not created by this code or
     * whose creator is unknown.
     */
    private boolean mSpotWithExternalProfileSeen;

    // NULL SSID Handling
    private Ssid mInsteadOfNullSsid;

    /**
     * Told about fresh Wi-Fi candidates, exhausted Wi-Fi options and internet found; may be null
     * until SetWiFiController is called.
     */
    private WfWiFiControllerApObserverItf mWiFiController;

    /**
     * The SSID, type and encryption key of the spot that lost its connection while it had
     * internet; GetRecentlyDisconnectedAndHadInternet reads it once and clears it.
     */
    private AccessPointShared mRecentlyDisconnectedAndHadInternet;
    /**
     * While true, SetAvailabilityByAccessPoint records no availability, because a working
     * connection exists.
     */
    private boolean mConnectedAndHasInternet;
    /**
     * True from a successful DHCP result until the next disconnection; gates the Wi-Fi
     * disconnection broadcast and GetMainConnection.
     */
    private boolean mHasWiFiIpConnection;

    // Connection tracking
    private boolean mConnectedByWeFi;
    /**
     * Set when a new connection starts while still connected, so the next disconnection is treated
     * as part of switching and not as a lost link.
     */
    private boolean mExpectingWiFiDisconnection;
    private Bssid mConnectedBssid;						// Which is the exact AP we are associated to
	/**
	 * Re-selection is blocked for one second after this time.
	 */
	private long mWifiDisconectedTimestamp;

    private boolean mNeedsSorting = true;				// If true a specific re-sort should be made each scan cycle

    /**
     * The spot chosen for the connection now being made; association, DHCP and internet failures
     * are also recorded on it when the BSSID actually used differs.
     */
    private AccessPoint mLastSuggested = null;

    private WfWiFiTileLocalCache mWiFiTileLocalCache;
    /**
     * Scans started because of degradation reports, at most three until a non-degraded report or a
     * DHCP result resets it.
     */
    private int mNumScansForDegradation = 0;

    //
    // Synchronizer
    //
    private final CriticalLocker mLocker;

    /**
     * PrioritizeNetworks swaps this for a scratch instance for the duration of its work, so code
     * reached from there must read the field and not keep an older reference.
     */
    private WfCellMgr mCellMgr;

    // Reason why are we creating the merge, and which part of the
    // calculation process can we bypass
    private enum TMergeReason {
        /**
         * Only MGR_NORMAL_SCAN refreshes the scan time and ages spots, only it and
         * MGR_RESELECTION_AFTER_SCREEN_ON allow a re-selection suggestion, and
         * MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN also skips the per-spot availability pass.
         */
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

        // The constructor only stores references; Construct opens the caches and builds the
        // sorter, shadower and profile manager and may throw WfException, in which case the
        // scanner never gets this object as its observer.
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

        // Registered only after Construct, so no scan result can arrive before the maps, caches
        // and sorter exist.
        scanner.SetObserver(mgr);

        // Quality settings such as the re-selection gap and RX threshold used through WfApQuality
        // are created from the same configuration.
        WfApQualityConfig.Create(config);

        WfLog.Debug(mModule, "AP Manager created successfully");
        return mgr;
    }

    /**
     * Forces the pending local cache writes to disk before the community cache is closed.
     */
    public void Destroy() {
        // Save cache
        SyncLocalCache(true);
        if (mCommunityCache != null) {
            mCommunityCache.Close();
        }
    }

    /**
     * Runs when the picker has chosen cellular. If the cell is not yet connected, it is marked bad
     * for 15 minutes so the next rounds skip it, and a 12-second cell connection timer starts; for
     * example, at LocalTime 1,000,000 cellular is excluded until 1,900,000 unless
     * CellMgr_OnCellConnected resets it to zero.
     */
    private void HandleNextConnIsCell(ConnPickerItemItf nextConn) {
        if ((nextConn == null) || (nextConn.GetType() != TConnPickerItemType.ITT_CELLULAR)) {
            return;
        }

        if (!mCellMgr.IsCellConnected()) {
            mCellIsBadUntil = LocalTime() + BAD_CELL_MILLI;
            RestartConnectionPhaseTimeout("Connecting to cell", CELL_CONNECTION_TIMEOUT, TConnType.CNT_CELL);
        }
    }

    // ScannerObSEvent
    @Override
    public void Scanner_OnResults(TScanTrigger trigger,
                                  ArrayList<BeaconItf> lst, WfCellItf cellData) {
        // Entry point for real scans, for the empty scan sent when Wi-Fi is switched off and for
        // pseudo scans; the merge runs under mLocker, and the observer, cache sync, server talker
        // and behavior manager are called afterwards.
        WfLog.Debug(mModule, "Got scan results: trigger= " + trigger + ", "
                + Size(lst) + " spots, isCell=" + (cellData != null));

        // Always call SetCellData, even when cellData is null - simplifies
        // management of the CellMgr
        mCellMgr.SetCellData(cellData);

        // Merge scan with current access points
        ConnPickerItemItf nextConn;
        synchronized (mLocker) {
            mNeedsSorting = true;
            // The counter stops growing at Integer.MAX_VALUE / 16, so it can never overflow during
            // a long Wi-Fi session.
            if (IsWiFiOn() && (mNumScansSinceWiFiOn <= Integer.MAX_VALUE / 16)) {
                mNumScansSinceWiFiOn++;
            }

            // The merge returns the re-selection suggestion, or null when none is needed or
            // allowed; a cellular pick starts the cell timers at once.
            nextConn = MergeScanResults(lst, TMergeReason.MGR_NORMAL_SCAN, trigger);
            HandleNextConnIsCell(nextConn);
        }
        // Sorting was already requested above, so the variant that does not set mNeedsSorting is
        // enough here.
        NotifyChangeNotNecessarilySort("New scan results", nextConn);

        // The merge may have found the connected spot blacklisted; the observer is told only now,
        // outside the lock.
        HandleBadConnectedSpot();

        // Save cache
        SyncLocalCache(false);

        if (mServerTalker != null) {
            mServerTalker.OnScanReceived();
        }

        // Notify behavior manager about the scan
        long now = LocalTime();
        // GetAccessPoints takes the lock again and returns the Duplicate of each non-aged,
        // non-ad-hoc spot, so the behavior manager gets them outside the merge.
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
        // Returns the given beacons and cell as one ordered list, each entry marked with its rank
        // and with how many entries above it are substantially better, without changing the live
        // scan state.
        WfLog.Debug(mModule, "PrioritizeNetworks " + Size(beaconList)
                + " spots, isCell=" + (cellData != null));

        ArrayList<WfNetworkItf> results = CreateNetworkList(beaconList);

        // The live AP map, cell manager, sorting flag, user filter and captive flag are swapped
        // for scratch values, so prioritizing a given beacon list never touches the real scan
        // state. The finally block restores all five, and the sorted list, even if
        // DoPrioritizeNetworks throws, and holding mLocker throughout keeps scan merges from
        // seeing the scratch state.
        synchronized (mLocker) {
            // Save current current values
            Map<Bssid, AccessPoint> currentAccessPoints = mAccessPoints;
            // mApList is not replaced up front, but SortSpots replaces it during the scratch
            // merge, which is why it is saved and restored as well.
            ArrayList<AccessPoint> currentApList = mApList;
            WfCellMgr currentCellMgr = mCellMgr;
            boolean currentNeedsSorting = mNeedsSorting;
            // The setter returns the filter that was in force, which is kept for the restore.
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
                mApList = currentApList;
                mCellMgr = currentCellMgr;
                mNeedsSorting = currentNeedsSorting;
                mSorter.SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks(currentFilter);
                mSorter.SetConsiderCaptive(currentConsiderCaptive);
            }
        }
        return results;
    }

    /**
     * One extra slot is reserved for the cell entry that DoPrioritizeNetworks may insert.
     */
    private static ArrayList<WfNetworkItf> CreateNetworkList(
            ArrayList<BeaconItf> beaconList) {
        int size = 1 + (beaconList != null ? beaconList.size() : 0);
        return new ArrayList<WfNetworkItf>(size);
    }

    /**
     * Puts the cell entry just before the first Wi-Fi spot whose quality is below the cell score.
     * For example, with cell score 60 and Wi-Fi qualities 80, 70 and 50 the result is 80, 70,
     * cell, 50; if no Wi-Fi scores below 60, the cell goes last.
     */
    private void DoPrioritizeNetworks(ArrayList<BeaconItf> beaconList,
                                      WfCellItf cellData, ArrayList<WfNetworkItf> results) {
        int cellScore = mCellMgr.GetCellQuality();

        // The merge runs on the scratch map that PrioritizeNetworks installed; its reason allows
        // no re-selection, so no suggestion comes back.
        MergeScanResults(beaconList, TMergeReason.MGR_PRIORITIZE_NETWORKS, TScanTrigger.STR_GENERAL);
        ArrayList<AccessPointItf> lst = GetAccessPointsIncludingShadowed();
        WfCellItf pendingCellData = mCellMgr.GetCellData();

        // Add all the real results
        int size = lst.size();
        for (int i = 0; i < size; i++) {
            AccessPointItf ap = lst.get(i);

            // Test for want put cell before we add this wifi
            if (pendingCellData != null) {
                // When the cell manager reports zero, the first spot's own cell quality is used
                // instead, and the next spots are tried while it is still zero.
                if (cellScore == 0) {
                    cellScore = ap.GetCellQuality();
                    WfLog.Debug(mModule, "DoPrioritizeNetworks:cell quality is 0, cell score changed to  " + cellScore);
                }

                int wifiScore = ap.GetWiFiQuality();
                if ((cellData != null) && (cellScore > wifiScore)) {
                    AddCell(results, pendingCellData);
                    // Clearing the pending cell ensures it is inserted at most once, whether
                    // inside the loop or after it.
                    pendingCellData = null; // prevent double insertion
                }
            }
            AddWifi(results, ap);
        }

        if (pendingCellData != null) {
            // Add not yet added cell data
            AddCell(results, pendingCellData);
        }
    }

    /**
     * The cell's rank is its zero-based position, taken before it is appended.
     */
    private void AddCell(ArrayList<WfNetworkItf> results,
                         WfCellItf pendingCellData) {
        WfCell cell = WfCell.UpCast(pendingCellData);
        cell.SetPriorityRank(results.size());
        cell.SetNumSubstantiallyBetterNetworks(NumSubstantiallyBetter(
                pendingCellData.GetPriorityGrade(), results));
        results.add(pendingCellData);
    }

    /**
     * Like AddCell, the priority index is the position the spot is about to take.
     */
    private void AddWifi(ArrayList<WfNetworkItf> results, AccessPointItf ap) {
        AccessPoint ap2 = AccessPoint.UpCast(ap);
        ap2.SetPriorityIndex(results.size());
        ap2.SetNumReselectRecommendations(NumSubstantiallyBetter(
                ap2.GetPriorityGrade(), results));
        results.add(ap2);
    }

    /**
     * Walks back from the end of the list and returns the position just after the last entry whose
     * grade exceeds newGrade by more than the re-selection gap; every entry before it counts too.
     * For example, with gap 10, grades 90, 75, 70 and newGrade 62: 70 is only 8 higher, 75 is 13
     * higher, so the result is 2.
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
        return GetAccessPoints(TShadowedFlag.EXCLUDE_SHADOWED, TAgedFlag.EXCLUDE_AGED, TAdHocFlag.EXCLUDE_ADHOC);
    }

    @Override
    public ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed() {
        return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED, TAgedFlag.EXCLUDE_AGED, TAdHocFlag.EXCLUDE_ADHOC);
    }

    @Override
    public ArrayList<AccessPointItf> GetAllAccessPointsForDebugOnly() {
        return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED, TAgedFlag.INCLUDE_AGED, TAdHocFlag.INCLUDE_ADHOC);
    }

    /**
     * Both limits feed IsFreshRssi; a value of zero or less turns that test off.
     */
    @Override
    public void SetInvalidRssiParams(int maxRepeats, long maxMilliSec) {
        synchronized (mLocker) {
            mMaxSameRssiRepeats = maxRepeats;
            mMaxSameRssiMilli = maxMilliSec;
        }
    }

    /**
     * After hibernation the scan time is refreshed first, so every spot resets its scan parameters
     * against the same new timestamp.
     */
    @Override
    public void OnWakeupFromHibernation() {
        synchronized (mLocker) {
            UpdateLastScanTime();
            WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
            while (it.hasNext()) {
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
        // Returns false only when the BSSID is unknown; an unchanged status returns true without
        // notifying anyone, while a change is passed to the behavior manager and the observer
        // outside the lock.
        WfLog.Debug(mModule, BssidActionColonString("SetProfileStatus", bssid)
                + WfTypeStr.TProfileStatus_(status));

        synchronized (mLocker) {
            AccessPoint ap = mAccessPoints.get(bssid);
            if (ap == null) {
                return false;
            }

            if (ap.GetProfileStatus() == status) {
                // Nothing to do
                return true;
            }

            ap.SetProfileStatus(status);
        }

        mBehaviorMgr.OnProfileStatusChanged(bssid, status);

        NotifyChange("Profile status changed");
        return true;
    }

    //
    // WfProfileMgrItf Interfaces
    //

    @Override
    public boolean SetUgmCategory(final Bssid bssid, TCategory category) {

        // The category can be changed only on a spot whose UGM status is UGMS_ALLOWED, which
        // EnableUgm sets when a spot becomes the connected one; a real change is written to the
        // local cache and synced with force.
        WfLog.Debug(mModule,
                BssidActionColonString("SetUgmCategory", bssid) + category
        );
        synchronized (mLocker) {
            AccessPoint ap = GetApOrWarn(bssid, "SetUgmCategory");
            if (ap == null) {
                return false;
            }

            TUgmStatus ugmStatus = ap.GetUgmStatus();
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

        SyncLocalCache(true);

        return true;
    }

    //
    // CacheFiles
    //

    @Override
    public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly() {
        // Null when the community cache is turned off in the cache configuration.
        if (mCommunityCache == null) {
            return null;
        }
        return mCommunityCache.GetComCacheFilesDebugOnly();
    }


    @Override
    public AccessPointInternalItf CastToInternal(AccessPointItf ap) {
        // The cast throws ClassCastException for any AccessPointItf that is not an AccessPoint.
        return (AccessPoint) ap;
    }

    @Override
    public void HandleTopologyResponse(final ArrayList<ApRes> apRes)
            throws WfException {
        // Each server result is applied on its own: one that fails validation is logged and
        // skipped, and the rest are still handled.
        synchronized (mLocker) {
            int size = apRes.size();
            for (int i = 0; i < size; ++i) {
                ApRes ap = apRes.get(i);

                try {
                    HandleApRes(ap);
                } catch (WfException e) {
                    WfLog.Warn(mModule, "Failed to handle ApRes at index " + i + ": " + e.toString());
                    continue;
                }
            }

        }

        // The topology may change categories and other stored data, so the cache is synced with
        // force before the new scan.
        SyncLocalCache(true);

        // The topology response may include new info and therefore it is wise
        // to scan and re-calculate everything
        WfLog.Debug(mModule, "Initiating a scan after topology has arrived, to re-calculate everything");
        DoScan();
    }

    //
    // Update access point data

    @Override
    public boolean SetCaptiveForTestsOnly(final Bssid bssid, boolean isCaptive) {
        // The cache write happens outside the lock and is a no-op when the BSSID was unknown,
        // because UpdateCache ignores null.
        WfLog.Debug(mModule,
                BssidActionColonString("SetCaptive", bssid) + isCaptive);

        boolean res;
        AccessPoint ap;

        synchronized (mLocker) {
            ap = GetApOrWarn(bssid, "SetCaptive");
            res = false;
            if (ap != null) {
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
        // The groups string is stored in the configuration and in mGroups before any check, so it
        // is updated even when the response cannot be tied to a connected Wi-Fi spot.
        WfLog.Debug(mModule, "OnConnectResponse: " + cnr);

        // Set groups in config - it is written to disk if needed
        try {
            mConfig.SetString("/wefi/runtime",
                    "groups", groups);
        } catch (Throwable e) {
            WfLog.Warn(mModule, "Failed to set groups in config: " + e.toString());
        }

        boolean res;
        AccessPoint ap;
        synchronized (mLocker) {
            mGroups = groups;

            if (!IsConnectedToWiFi()) {
                return;
            }

            if (conType != TConnType.CNT_WIFI) {
                return;
            }

            if (cnr == SERVER_SILLY_LAN_CNR) {
                return;
            }
            // The CNR and public info are applied only when connected to Wi-Fi, the response is
            // for Wi-Fi and the CNR is not SERVER_SILLY_LAN_CNR.
            ap = GetAccessPointImpl(mConnectedBssid);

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
        // Returns false only for an unknown BSSID; the observer hears about it only when the
        // verified flag actually changed, but the cache is written in either case.
        WfLog.Debug(mModule,
                BssidActionColonString("SetVerified", bssid) + isCurrVerified);

        boolean isVerified;

        AccessPoint ap;
        synchronized (mLocker) {
            ap = GetApOrWarn(bssid, "SetVerified");
            if (ap == null) {
                return false;
            }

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

	//////////// Public elements

	@Override
	public void ServiceDetector_OnDetectionStarted()
	{
		// Service detection has started, so the 30-second Wi-Fi timer that DoSetDhcpResult started
		// for it is cleared; the notifier is then given the connected spot's Duplicate outside the
		// lock.
		WfServiceDetectionNotifierItf notifier = null;
		AccessPoint dup=null;
		synchronized (mLocker) {
			UnsetConnectionPhaseTimeout("Service detection started",TConnType.CNT_WIFI);
			dup = GetConnectedAccessPointImplCopy();
			if (dup==null)
			{
				WfLog.Warn("ApMgr","ServiceDetector_OnDetectionStarted called while not connected");
				return;
			}
		}
		notifier = mServiceDetector.GetNotifier();
		if (notifier!=null)
		{
			notifier.DetectionStarted(dup);
		}
	}

	@Override
	public void ServiceDetector_OnStartOpnBypass() {
		boolean affects=false;
		AccessPoint dup;
		synchronized (mLocker) {
			AccessPoint ap = GetAccessPointImpl(mConnectedBssid);

			if (ap == null) {
				WfLog.Warn("ApMgr", "Got ServiceDetector_OnStartOpnBypass notif while not connected");
				return;
			}
			
			TWeFiOpnBypassStatus oldStatus = ap.GetWeFiOpnBypassStatus();
			if (oldStatus == TWeFiOpnBypassStatus.OBS_USER) {
				WfLog.Debug("ApMgr", ApMsg(ap, "ServiceDetector_OnStartOpnBypass, newStatus=OBS_WEFI"));
				affects |= ap.SetWeFiOpnBypassStatus(TWeFiOpnBypassStatus.OBS_WEFI, TLocalCacheEffect.ALC_AFFECTS);
			}
			dup = ap.Duplicate();
		}
		if (affects)
		{
			UpdateCache(dup);
			SyncLocalCache(true);
		}
	}
	
	@Override
	public void ServiceDetector_OnCaptiveDetected()
	{
		boolean affects=false;
		AccessPoint dup = null;
		synchronized (mLocker) {
			AccessPoint ap = GetAccessPointImpl(mConnectedBssid);

			if (ap == null) {
				WfLog.Warn("ApMgr", "Got ServiceDetector_OnCaptiveDetected notif while not connected");
				return;
			}
			
			boolean isCaptiveOldVal = ap.IsCaptive();
			if (!isCaptiveOldVal) 
			{
				ap.SetIsCaptive(true,TLocalCacheEffect.ALC_AFFECTS);
			}
			
			TWeFiOpnBypassStatus oldStatus = ap.GetWeFiOpnBypassStatus();
			TWeFiOpnBypassStatus newStatus = oldStatus;
			if (oldStatus == TWeFiOpnBypassStatus.OBS_NONE || oldStatus == TWeFiOpnBypassStatus.OBS_WEFI_REPORTED) {
				WfLog.Debug("ApMgr", new StringBuilder(ApMsg(ap, "ServiceDetector_OnCaptiveDetected")).append(", isCaptiveOldVal=").append(isCaptiveOldVal).append("(newCaptiveVal=true)").
						append(", oldStatus=").append(oldStatus).append("(newStatus=OBS_USER)"));
				newStatus = TWeFiOpnBypassStatus.OBS_USER;
				affects |= ap.SetWeFiOpnBypassStatus(newStatus,TLocalCacheEffect.ALC_AFFECTS);
				if (affects)
				{
					dup = ap.Duplicate();
				}
			}
			
			mBehaviorMgr.NotifyCaptiveDetected(newStatus);
		}
		if (affects)
		{
			UpdateCache(dup);
			SyncLocalCache(true);
		}
	}

	@Override
	public void ServiceDetector_OnResult(TServiceDetectorResult result, boolean isCaptive,
			String apIpAddress, int testCount, WfOpnConnectNotificationParamsItf opnConnectNotifParams, long detectionTimeMs,
			TAutoModeCaptiveStatus autoModeCaptiveStatus)
	{
		// Records one internet test of the connected spot: the server talker, the Wi-Fi tile cache
		// and the Wi-Fi controller hear about success, failures drive wrong-credentials and
		// captive auto-mode handling, and then the spot's stored result and bypass status are
		// updated under the lock before the observer, cache and notifier are updated outside it.
		boolean hasInternet = result.hasInternet();
		
		// Notify server talker if it exists.
		LOG.i("ApMgr", "Got internal service detection result: hasInternet=", hasInternet,
				", ServiceDetectorResult=", WfTypeStr.TServiceDetectorResult_(result), ",captive=", isCaptive);
		if (mServerTalker != null) {
			mServerTalker.OnInternetTestResult(hasInternet);
		}
		
		boolean affects = false;
		AccessPoint dup = null;
		synchronized (mLocker) {
			// Cleared on every result; only an ACS_STAY_CONNECTED result sets it again below.
			mKeepCurrentConnection = false;

			AccessPoint currentAp = GetAccessPointImpl(mConnectedBssid);

			if (currentAp == null) {
				WfLog.Warn("ApMgr", "Got service detection results while not connected");
				return;
			}
			WfLog.Debug("ApMgr", ApMsg(currentAp, "Internet test result: " + WfTypeStr.TServiceDetectorResult_(result) + ",captive=" + isCaptive));

			if (hasInternet) {
				mConnectedAndHasInternet = true;

				// The tile cache is marked verified only for non-captive spots.
				if (!currentAp.IsCaptive()) {
					mWiFiTileLocalCache.SetWiFiInternetVerified();
				}
				
				// Let the WiFi controller know that Internet was found.
				if (mWiFiController != null) {
					mWiFiController.OnWiFiInternetFound();
				}
			} else {
				// OPN Wrong-credentials
				HandleWrongCredentials(currentAp, result);

				if (autoModeCaptiveStatus == TAutoModeCaptiveStatus.ACS_DISCONNECT) {
					WfLog.Debug("ApMgr", "Disconnect from captive in auto-connection mode"); 
					// HandleBadConnectedSpot, called after the lock is released, passes this on to
					// the observer.
					mShouldDisconnectFromSpot = true;
				} else if (autoModeCaptiveStatus == TAutoModeCaptiveStatus.ACS_STAY_CONNECTED) {
					WfLog.Debug("ApMgr", "Stay connected to captive in auto-connection mode");
					mKeepCurrentConnection = true;
				}
			}

			if (!TextUtils.isEmpty(apIpAddress)) {
				currentAp.setApIpAddress(apIpAddress);
			}

			// The non-short-circuit OR keeps each call made, so the results of both spots are
			// recorded.
			affects |=currentAp.SetInternetTestResult(result, isCaptive, mConnectedByWeFi, mAccessPoints);
			// When the test failed and the spot suggested for this connection has a different
			// BSSID, the same failure is recorded on it too.
			if(!hasInternet && mLastSuggested != null && !SameBssidAsSuggested(currentAp)){
				affects |=mLastSuggested.SetInternetTestResult(result, isCaptive, mConnectedByWeFi, mAccessPoints);
			}
			// Handle OPN connect notification params
			HandleOpnNotifParams(currentAp, hasInternet, opnConnectNotifParams);
			
			// Update WeFi OPN bypass status (if "captive" detected, etc) 
			if (isCaptive || currentAp.IsCaptive()) {
				TWeFiOpnBypassStatus oldStatus = currentAp.GetWeFiOpnBypassStatus();
				TWeFiOpnBypassStatus newStatus = TWeFiOpnBypassStatus.OBS_NONE;
				// New bypass status: a result bypassed by the detector gives OBS_WEFI; any other
				// failure except plain WF_SERVICE_NO_INTERNET gives OBS_USER; a success after
				// OBS_WEFI gives OBS_WEFI_REPORTED; anything else gives OBS_NONE, which leaves the
				// stored status unchanged.
				if (result == TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI 
						|| result == TServiceDetectorResult.WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI) {
					newStatus = TWeFiOpnBypassStatus.OBS_WEFI;
				} else if (!hasInternet && result != TServiceDetectorResult.WF_SERVICE_NO_INTERNET) {
					newStatus = TWeFiOpnBypassStatus.OBS_USER;
				} else if (oldStatus == TWeFiOpnBypassStatus.OBS_WEFI) {
					newStatus = TWeFiOpnBypassStatus.OBS_WEFI_REPORTED;
				}
				
				LOG.d("ApMgr", " newStatus=",newStatus);
				if (newStatus!=TWeFiOpnBypassStatus.OBS_NONE)
				{
					if (oldStatus != newStatus) {
						WfLog.Debug("ApMgr", new StringBuilder(ApMsg(currentAp, "ServiceDetector_OnResult")).
								append(", newStatus=").append(newStatus));
						affects |= currentAp.SetWeFiOpnBypassStatus(newStatus, TLocalCacheEffect.ALC_AFFECTS);
					}
				}
			}
			dup = currentAp.Duplicate();
			// The suggestion belongs to a single connection attempt and is dropped once its
			// internet test is in.
			mLastSuggested = null;
		}
		if (affects)
		{
			NotifyChange("Service detector result");
		}
		// Check whether the connected spot needs to be disconnected from.
		HandleBadConnectedSpot();
		NotifyServiceDetectorResult(dup,result, testCount, detectionTimeMs);

		if (affects) {
			UpdateCache(dup);
			SyncLocalCache(true);
			// The SSID cache records captive logins only when something changed and the spot is
			// captive: success counts as a successful login, and a failure flagged captive counts
			// as a failed one.
			if (dup.IsCaptive()) {
				// Update locally cached SSIDs
				Ssid ssid = dup.GetSsid();

				if (hasInternet) {
					mLocalSsidCache.OnCaptiveSuccessfulLogin(ssid);
				} else if (isCaptive) {
					mLocalSsidCache.OnCaptiveLoginFailure(ssid);
				}
			}
		}

		// If we do not have Internet in automatic mode - then rescan is initiated.
		if (!hasInternet && mConnMode == TConnMode.WCM_AUTOMATIC) {
			// A scan gives the next merge a chance to suggest another connection.
			WfLog.Debug("ApMgr", "Internet was not found on current connection: Initiating a scan");
			DoScan();
		}
	}
	/**
	 * Tells the realm login observer whether the connected OPN spot's credentials were wrong.
	 * Results with internet report false, a rejected WISPr login reports true, and every other
	 * result returns without notifying, as do non-OPN spots.
	 */
	private void HandleWrongCredentials(AccessPoint currentAp, TServiceDetectorResult result) {
		WfOpnWifiItf opnDetails = currentAp.GetOpnDetails();
		if (opnDetails == null) {
			return;
		}
		boolean wrongCredentials = false;
		switch (result) {
			case WF_SERVICE_INTERNET:
			case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
				wrongCredentials = false;
				break;
			case WF_SERVICE_WISPR_LOGIN_REJECTED:
				wrongCredentials = true;
				break;
			default: return;
		}
		// Notify realm login observer whether credentials are wrong
		if (mOpnRealmLoginObserver != null) {
			String realmUrl = opnDetails.GetRealmId();
			try {
				WfLog.Debug("ApMgr", new StringBuilder("Notify wrong creds: realm=\"").append(realmUrl).append("\", wrong=").append(wrongCredentials));
				mOpnRealmLoginObserver.OpnRealmLogin_OnWrongCredentials(realmUrl, wrongCredentials);
			} catch (WfException ex) {
				WfLog.Err("ApMgr", new StringBuilder("HandleWrongCredentials: exception while notifying observer: ").append(ex.getMessage()));
			}
		}
	}
	/**
	 * Reports OPN login success or connect failure to the behavior manager. The explicit WISPr
	 * success flag wins, then the failure flag; with neither, a passed internet test counts as
	 * success only on WPA2-Enterprise spots.
	 */
	private void HandleOpnNotifParams(AccessPoint connectedAccessPoint, boolean hasInternet, WfOpnConnectNotificationParamsItf opnConnectNotifParams) {
		// If params are null or if it's not an OPN spot - stop here
		if (opnConnectNotifParams == null || connectedAccessPoint.GetOpnDetails() == null) {
			return;
		}
		Ssid ssid = connectedAccessPoint.GetSsid();
		long nowUtcTimeMs = LocalTime();
		Bssid bssid = connectedAccessPoint.GetBssid();
		// If login succeeded - notify login success
		if (opnConnectNotifParams.WisprLoginSucceeded()) {
			NotifyOpnLoginSuccessful(nowUtcTimeMs, bssid, ssid);
		// If connect failed - notify connect failure
		} else if (opnConnectNotifParams.ConnectFailed()) {
			NotifyOpnConnectFailed(nowUtcTimeMs, bssid, ssid, opnConnectNotifParams);
		} else if (hasInternet) {
			// If internet-test passed on WPA2-Enterprise spot - it means that OPN connect was a success
			if (connectedAccessPoint.GetEncMode() == TEncMode.ENC_WPA2_ENTERPRISE) {
				NotifyOpnLoginSuccessful(nowUtcTimeMs, bssid, ssid);
			}
		}
	}

	/**
	 * Both helpers wrap the event with the local time and pass it to the behavior manager.
	 */
	private void NotifyOpnConnectFailed(long nowUtcTimeMs, Bssid bssid, Ssid ssid, WfOpnConnectNotificationParamsItf opnConnectNotifParams) {
		OpnConnectFailed opnConnectFailed = new OpnConnectFailed(nowUtcTimeMs, bssid, ssid, 
				opnConnectNotifParams.WisprStatus(), opnConnectNotifParams.FailReason());
		mBehaviorMgr.Notify(opnConnectFailed);
	}
	private void NotifyOpnLoginSuccessful(long nowUtcTimeMs, Bssid bssid, Ssid ssid) {
		OpnLoginSuccessful opnLoginSuccessful = new OpnLoginSuccessful(nowUtcTimeMs, bssid, ssid);
		mBehaviorMgr.Notify(opnLoginSuccessful);
	}

	@Override
	public void ServiceDetector_MeasuredCaptiveDetails(
			TCaptiveLoginType type, final String domain, final String params) 
	{
		WfLog.Debug("ApMgr", "MeasuredCaptiveDetails: "
				+ "type=" + WfTypeStr.TCaptiveLoginType_(type)
				+ ",domain=" + domain
				+ ",params=" + params);
		// The observer is told and the cache written only when the measured captive details
		// actually changed.
		AccessPoint ap = null;
		boolean changed=false;
		synchronized (mLocker) 
		{
			ap = GetAccessPointImpl(mConnectedBssid);

			if (ap == null) {
				WfLog.Warn("ApMgr", "MeasuredCaptiveDetails: connected ap is null");
				return;
			}

			changed |=ap.SetMeasuredCaptiveDetails(type,domain,params);
		}
		if (changed)
		{
			NotifyChange("Measured captive details");
			UpdateCache(ap);
		}
	}

	@Override
	public void ServiceDetector_MeasuredWisprDetails(
			final String nasId, final String nasReq, final String loginUrl,
			final String abortUrl, TWisprProxyValues proxyValues,
			final String logoffUrl) 
	{
		WfLog.Debug("ApMgr", "MeasuredWisprDetails: "
				+ "net=" + nasId
				+ ",loc=" + nasReq
				+ ",login=" + loginUrl
				+ ",abort=" + abortUrl
				+ ",proxy=" + WfTypeStr.TWisprProxyValues_(proxyValues)
				+ ",logoff=" + logoffUrl);
		// Unlike captive details, WISPr details are written to the cache whenever a connected spot
		// exists, changed or not.
		AccessPoint ap = null;
		synchronized (mLocker) 
		{
			ap = GetAccessPointImpl(mConnectedBssid);

			if (ap == null) {
				WfLog.Warn("ApMgr", "MeasuredWisprDetails: connected ap is null");
				return;
			}

			ap.SetWisprLocalResults(nasId,nasReq,loginUrl,abortUrl,proxyValues,logoffUrl);
		}
		UpdateCache(ap);
	}
	
	@Override
	public boolean SetDegradedService(final Bssid bssid, boolean bDegraded) 
	{
		// thresholdReached is false only when the average RX is between zero and the threshold.
		// For example, with threshold 50,000 an average of 20,000 lets a degradation report
		// through, while 80,000 or -1 makes it return true without changing anything.
		long degradationThreshold = WfApQuality.mRxThresholdBps;
		long averageRxBps = mBehaviorMgr.GetAverageRxBps();
		boolean thresholdReached = !(averageRxBps >= 0 && averageRxBps <= degradationThreshold);

		if (WfLog.mLevel>=4)
		{
			WfLog.Debug("ApMgr", new StringBuilder(BssidActionColonString("SetDegradedService(",bssid)).append( bDegraded).
					append("),threshold=").append(thresholdReached).
					append("(").append(averageRxBps).append("/").append(degradationThreshold).append(")"));
		}

		// Heavy traffic on the link means it is not degraded, so the report is dropped; a report
		// clearing degradation is never dropped here.
		if (bDegraded && thresholdReached) return true;
		
		AccessPoint foundAp = null;
		boolean changed = false;
		boolean scanAfterDegradation = false;
		synchronized (mLocker) 
		{
			foundAp = GetApOrWarn(bssid, "SetDegradedService");
			if (foundAp == null)
			{
				return false;
			}
			
			changed |= SetDegradedService(foundAp, bDegraded);
			// Decided inside the lock because it reads the connection phase and resets or bumps
			// mNumScansForDegradation.
			scanAfterDegradation = ScanAfterDegradationReport(bDegraded);
		}
		
		if (scanAfterDegradation) {
			WfLog.Debug("ApMgr", new StringBuilder("Initiating scan #").append(mNumScansForDegradation).append(" due to degradation"));
			DoScan();
		}

		if (changed) 
		{
			NotifyChange("Degradation changed");
			if (bDegraded) {
				// The observer hears about degradation only when the flag actually turned on.
				mObserver.ApMgr_OnDegradedService(foundAp);
			}
		}

		return true;
	}
	
	/**
	 * A non-degraded report resets the counter. A degraded one allows a scan only while fewer than
	 * three were made and re-selection is allowed; for example, the fourth degraded report in a
	 * row is refused until a clearing report or a DHCP result resets the count.
	 */
	private boolean ScanAfterDegradationReport(boolean degraded) {
		if (!degraded) {
			mNumScansForDegradation = 0;
			return false;
		}
		
		// At most 3 scans per degradation period
		if (mNumScansForDegradation >= 3) {
			WfLog.Debug("ApMgr", "Not performing scan after degradation, because maximum scans for degradation has been reached");
			return false;
		}
		
		if (!ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN)) {
			WfLog.Debug("ApMgr", "Not performing scan after degradation, because conditions do no allow reselection");
			return false;
		}

		mNumScansForDegradation++;
		return true;
	}
	
	@Override
	public boolean SetUserPreference(final Bssid bssid, TUserPreference userPref, boolean desensitize) 
	{
		// The BSSID only looks up the SSID and encryption mode; the preference then applies to
		// every spot with that SSID and mode.
		WfLog.Debug("ApMgr", new StringBuilder(BssidActionColonString("SetUserPreference",bssid)).append(WfTypeStr.TUserPreference_(userPref)));
		
		Ssid ssid = null;
		TEncMode encMode = null;
		synchronized (mLocker)
		{
			AccessPoint oneAp = GetApOrWarn(bssid, "SetUserPreference");
			if (oneAp == null)
			{
				return false;
			}
			ssid = oneAp.GetSsid();
			encMode = oneAp.GetEncMode();
		}
		DoSetUserPreference(ssid, encMode, userPref,desensitize);
		return true;
	}

	@Override
	public void SetUserPreference(final Ssid ssid,TEncMode encMode, TUserPreference userPref, boolean desensitize)
	{
		// Unlike the BSSID form, this works even when no matching spot is known, because the
		// preferencer stores the preference by SSID and encryption mode.
		WfLog.Debug("ApMgr", new StringBuilder("(>) ").append("SetUserPreference(").append(S(ssid)).append(",").
				append(encMode).append(",").append(userPref));
		DoSetUserPreference(ssid, encMode, userPref,desensitize);
	}
	
	@Override
	public boolean SetAffinity(final Bssid bssid, TAffinity affinity) 
	{
		// Returns false only for an unknown BSSID; the preference store and the observer are
		// updated only when the affinity changed.
		new LogUseCase().log("ApMgr", "bssid = " + bssid + " value = " + affinity);
		WfLog.Debug("ApMgr", new StringBuilder(BssidActionColonString("SetAffinity",bssid)).append(WfTypeStr.TAffinity_(affinity)));
		
		boolean changed = false;
		synchronized (mLocker) 
		{
			AccessPoint foundAp = GetApOrWarn(bssid, "SetAffinity");
			if (foundAp == null)
			{
				return false;
			}
			
			changed |= DoSetAffinity(foundAp, affinity);
		}
		if (changed) 
		{
			NotifyChange("AP affinity changed");
		}
		return true;
	}

	@Override
	public boolean SetPremiumCredentials(final String providerName, final String userName,
			final String password) 
	{
		WfLog.Debug("ApMgr", "SetPremiumCredentials");

		// Credentials count as set only when both user name and password are non-null and
		// non-empty; anything else removes the provider.
		boolean setCreds = (userName != null && password != null && userName.length() > 0 && password.length() > 0) ? 
				true : false;
		
		if (!ProviderExists(providerName)) {
			WfLog.Err("ApMgr", new StringBuilder("Provide \"").append(providerName).append("\" does not exist"));
			return false;
		}

		boolean changed = false;
		synchronized (mLocker) 
		{
			// mProvidersWithCreds is a plain concatenation of names. For example, "" plus A gives
			// "A", adding B gives "AB", and removing A cuts its text out and leaves "B".
			int providerPos = mProvidersWithCreds.indexOf(providerName);
			boolean foundProvider = providerPos >= 0 ? 
					true : false;
			StringBuilder sb = new StringBuilder(mProvidersWithCreds);

			// If action was a no-op
			if (setCreds == foundProvider) {
				return true;
			} else if (setCreds) {
				//add provider
				sb.append(providerName);
			} else {
				//remove provider
				int length = providerName.length();
				sb.replace(providerPos, providerPos + length, "");
			}
			
			mProvidersWithCreds = sb.toString();
	
			// Update premium user/pass for all AccPoints
			changed |= UpdatePremiumCredsForAllSpots(); 
		}
		if (changed) 
		{
			NotifyChange("Premium credentials changed");
		}
		return true;
	}

	/**
	 * Picks the next connection in order: when Wi-Fi is not allowed, cellular or exhaustion;
	 * otherwise the spot that recently lost its connection while it had internet, then the best
	 * candidate in sorted order, then cellular, then exhaustion. Every Wi-Fi pick passes through
	 * ConnPickerResult, which may still swap it for cellular.
	 */
	private ConnPickerItemItf GetNext()
	{
		synchronized (mLocker)
		{
			if (!mSorter.GetConnectToWiFi())
				return GetNextWhenWiFiNotAllowed();

			SortSpots();

			AccessPoint ap = GetRecentlyDisconnectedAndHadInternet();
            //TRICKY Don't prefer a recently disconnected Wi-Fi that was degraded
            //TRICKY Don't prefer a recently disconnected Wi-Fi if it is part of a network that was just re-selected
            //TRICKY Don't prefer a recently disconnected Wi-Fi if its link quality is too low
            if (ap != null && !ap.IsConnected() && ap.IsConnectionCandidate() && !ap.DegradedAndNotVindicated() && !ap.DisconnectedDueToReselection() && ap.GetRssi_dBm() >= -77)
            {
                WfLog.Debug("ApMgr", "Choosing last Wi-Fi that had Internet");
                return ConnPickerResult(TConnPickerItemType.ITT_NORMAL_AP, ap);
            }

			ap = GetNextWifi();
			if (ap != null)
			{
                WfLog.Debug("ApMgr", "Choosing best Wi-Fi");
				return ConnPickerResult(TConnPickerItemType.ITT_NORMAL_AP, ap);
			}

			if (CellAvailableAndAllowedInThisRound())
			{
                WfLog.Debug("ApMgr", "Choosing cellular, because all Wi-Fi spots have been tried");
				return ConnPickerResult(TConnPickerItemType.ITT_CELLULAR);
			}
			else
				return AfterRoundEnd();
		}
	}

	/**
	 * Consumes the remembered spot once: the field is cleared on every call. For example, with a
	 * disconnection at 100,000 ms the spot is still returned at 150,000 but not at 170,000, which
	 * is beyond the 60-second window.
	 */
	private AccessPoint GetRecentlyDisconnectedAndHadInternet()
	{
		AccessPointShared apKey = mRecentlyDisconnectedAndHadInternet;
		if (apKey == null)
			return null;

		// Only a visible spot with the same SSID, type and encryption group counts, so another
		// BSSID of the same network can be chosen.
		AccessPoint ap = FindByShared(apKey.mSsid, apKey.mType, apKey.mEncMode, true);
		if (ap != null)
		{
			long now = LocalTime();
			if (now - ap.mDisconnectedTime > DISCONNECT_PREFERENCE_PERIOD)		// If time passed, no preference.
				ap = null;
		}

		mRecentlyDisconnectedAndHadInternet = null;
		return ap;
	}

	private ConnPickerItemItf GetNextWhenWiFiNotAllowed()
	{
		if (CellAvailableAndAllowedInThisRound())
		{
            WfLog.Debug("ApMgr", "GetNext: Choosing cellular, because Wi-Fi not allowed");
			return ConnPickerResult(TConnPickerItemType.ITT_CELLULAR);
		}
		else
		{
            WfLog.Debug("ApMgr", "GetNext: Both Wi-Fi and cell are not allowed");
			return AfterRoundEnd();
		}
	}

	private ConnPickerItemItf AfterRoundEnd()
	{
		return ConnPickerResult(TConnPickerItemType.ITT_CONNECTION_OPTIONS_EXHAUSTED);
	}

	@Override
	public void SetConnectionMode(TConnMode connMode, TConnModeReason reason, AccessPointItf currentAp) {
		// Returns without doing anything when neither the mode nor its reason changed; the service
		// detector hears only about a real mode change, with whether the given spot's last test
		// found internet.
		WfLog.Debug("ApMgr", BeaconActionString("SetConnectionMode: mode=" + WfEnumToString.ConnModeStr(connMode) +
				", reason=" + WfEnumToString.ConnModeReasonStr(reason),
				ApToBeacon(currentAp)));

		boolean isAutomatic = connMode == TConnMode.WCM_AUTOMATIC;
		boolean connectionModeChanged;
		boolean connectionModeReasonChanged;
		boolean currentApHasInternet;
		synchronized (mLocker)
		{
			connectionModeChanged       = mConnMode != connMode;
			connectionModeReasonChanged = mConnModeReason != reason;

			if (!(connectionModeChanged || connectionModeReasonChanged))
				return;

			mConnMode = connMode;
			mConnModeReason = reason;
			currentApHasInternet = connectionModeChanged && currentAp != null && currentAp.GetLastServiceDetectorResult().hasInternet();
		}

		// Only update internal service detector if connection mode has changed.
		if (connectionModeChanged)
			mServiceDetector.OnConnectionMode(isAutomatic, currentApHasInternet);
	}

	@Override
	public TConnMode GetConnectionMode()
	{
		return mConnMode;
	}

	@Override
	public TConnFilter GetConnFilter()
	{
		return mSorter.GetConnFilter();
	}

	@Override
	public boolean InitiatingWifiConnection(final BeaconItf beacon)
	{
		// Refuses a null or BSSID-less beacon and a network that is already connected. While
		// connected to another network it expects a disconnection within 5 seconds; otherwise it
		// enters the associating phase with 24 seconds for favourite spots and 12 for others.
		WfLog.Debug("ApMgr", BeaconActionString("InitiatingWifiConnection: ", beacon));
		BeaconItf copyBeacon = SafeBeacon(beacon);
		if (copyBeacon == null)
			return false;

		synchronized (mLocker)
		{
			mAssociatingBeacon = copyBeacon;	// Store Ssid even before going to WCP_ASSOCIATING phase; It is used by SetDisconnected
	        if (IsConnectedToWiFi())
	        {
	            if (AssociatingBeaconAlreadyConnected())
	            {
	                mAssociatingBeacon = null;
	                WfLog.Warn("ApMgr", "InitiatingWifiConnection called for an already connected spot");
	                return false;
	            }
	            
	            // Still connected: expect a disconnection and start the 'Disconnecting' timer
	            mExpectingWiFiDisconnection = true;
				RestartConnectionPhaseTimeout("Disconnecting", 5000L, TConnType.CNT_WIFI);
	        }
	        else
	        {
	        	mWifiConnectPhase = TWifiConnectPhase.WCP_ASSOCIATING;
				// GetOrCreateAccessPoint may merge the beacon as a new spot when its BSSID is not
				// yet known.
				long waitTime = GetOrCreateAccessPoint(copyBeacon).IsFavorite() ?
						24000L :
						12000L;
				RestartConnectionPhaseTimeout("Wi-Fi associate", waitTime, TConnType.CNT_WIFI);
	        }

	        // The spot being joined becomes the suggestion on which later failures are also
	        // recorded; it is null if the BSSID is unknown.
	        mLastSuggested = GetAccessPointImpl(mAssociatingBeacon.GetBssid());

			return true;
		}
	}
	/**
	 * Compares type, exact encryption mode and SSID with the connected spot, not the BSSID, so
	 * another BSSID of the same network counts as already connected.
	 */
	private boolean AssociatingBeaconAlreadyConnected()
	{
		if (mConnectedBssid == null || mAssociatingBeacon == null)
			return false;

		AccessPoint connectedAp = (AccessPoint)GetConnectedAccessPoint();
		if (connectedAp == null)
			return false;

		if (mAssociatingBeacon.GetType() != connectedAp.GetType())
			return false;
		
		if (mAssociatingBeacon.GetEncMode() != connectedAp.GetEncMode())
			return false;
		
		return connectedAp.GetSsid().equals(mAssociatingBeacon.GetSsid());
	}

	@Override
	public boolean SetAssociateResult(final BeaconItf beacon, boolean success)
	{
		WfLog.Debug("ApMgr", BeaconActionString("SetAssociateResult: " + success, beacon));
		// Beacons with a null SSID are replaced by a beacon carrying the placeholder SSID before
		// use.
		BeaconItf beaconCopy = SafeBeacon(beacon);
		if (beaconCopy == null)
			return false;

		return DoSetAssociateResult(beaconCopy, success);
	}

	/**
	 *	The actual routine to set the result of the association
     * @param success - is it connected (true) or not
	 */
	private boolean DoSetAssociateResult(final BeaconItf beaconCopy, boolean success)
	{
        Bssid connectedBssid = beaconCopy.GetBssid();

		// May end a connection that was never reported as lost before the new association is
		// recorded; it runs before this method takes the lock.
		HandleMissingStagesBeforeAssociation(beaconCopy);

		boolean tryScan = false;
		synchronized (mLocker)
		{
			mExpectingWiFiDisconnection = false;

			boolean automaticMode = IsAutomaticMode();
			boolean screenOn = IsScreenOn();
			// A connection counts as made by this code only when association succeeds in automatic
			// mode with the screen on.
			boolean wefiInitiated = automaticMode && screenOn;

			AccessPoint accessPoint = GetOrCreateAccessPoint(beaconCopy);
            // The suggestion is kept only when the beacon belongs to the same SSID group as the
            // suggested spot.
            if (!SameNetworkAsSuggested(beaconCopy))
                mLastSuggested = null;

			mAssociatingBeacon = null;
			if (success)
			{
				if (wefiInitiated)
					mConnectedByWeFi = true;

				// Set connection phase: obtaining IP, connected to BSSID
				mWifiConnectPhase = TWifiConnectPhase.WCP_OBTAINING_IP;
				SetConnected(connectedBssid);

				// Favourite spots get 60 seconds for DHCP and others 30 before the phase times
				// out.
				long waitTime = accessPoint.IsFavorite() ?
						60000L :
						30000L;
				RestartConnectionPhaseTimeout("DHCP", waitTime, TConnType.CNT_WIFI);
			}
			else
			{
				mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
				// The failure is recorded on the spot and, if its BSSID differs, on the suggested
				// spot, and a scan is started outside the lock.
				accessPoint.SetAssociateFailure();

				// Update state of mLastSuggested too
				if (mLastSuggested != null && !SameBssidAsSuggested(accessPoint))
						mLastSuggested.SetAssociateFailure();
				mLastSuggested = null;

				UnsetConnectionPhaseTimeout("Wi-Fi association failed", TConnType.CNT_WIFI);

				WfLog.Debug("ApMgr", "Initiating scan due to association failure");

				SetConnected(null);
				tryScan = true;
			}
		}

		if (tryScan)
		{
			DoScan();
		}

		NotifyChange("Associate result reported");

		// SetConnected may have found the new spot blacklisted, so the observer is asked to
		// disconnect now.
		HandleBadConnectedSpot();

		return true;
	}

	/**
	 * Only the connected-with-IP phase means a disconnection was never reported; that case files a
	 * developer crash report and ends the connection administratively. Both DHCP-related phases
	 * are treated as disconnected, and an ongoing DHCP timer is cleared.
	 */
	private void HandleMissingStagesBeforeAssociation(final BeaconItf beacon)
	{
		boolean verifyPhaseDisconnected = true;
		synchronized (mLocker)
		{
			switch (mWifiConnectPhase)
			{
				case WCP_DISCONNECTED:
					verifyPhaseDisconnected = true;
					break;
				case WCP_CONNECTED_AND_HAS_IP:
					verifyPhaseDisconnected = false;
					break;
				case WCP_ASSOCIATING:
					verifyPhaseDisconnected = true;
					break;
				case WCP_OBTAINING_IP:
					verifyPhaseDisconnected = true;
					WfLog.Warn("ApMgr", "Got association result while in DHCP phase: Canceling DHCP timeout");
					UnsetConnectionPhaseTimeout("DHCP interrupted by Association", TConnType.CNT_WIFI);
					break;
				default:
					WfLog.Err("ApMgr", new StringBuilder("Unsupported connection phase: ").append(mWifiConnectPhase));
			}
		}

		if (!verifyPhaseDisconnected)
		{
			CrossDevException ex = new CrossDevException("Got association result while already connected");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Got association result while already connected", ex, "Beacon=" + BeaconString(beacon));
			WfLog.Warn("ApMgr", "Got association result while already connected: Initiating administrative disconnection");

			// An administrative disconnection skips the observer change notice and the association
			// failure report that a real disconnection triggers.
			DoSetWiFiDisconnected(true);
		}
	}

    /**
     * Called when a DHCP transaction has finished.
     */
	@Override
	public boolean SetDhcpResult(final BeaconItf beacon, boolean success, final Traffic wifiTotalTraffic, final Traffic wefiOwnTraffic)
	{
		// A null beacon or BSSID makes this return false; a null SSID is replaced with the
		// placeholder.
		BeaconItf beaconCopy = SafeBeacon(beacon);
		if (beaconCopy == null)
			return false;

        return DoSetDhcpResult(beaconCopy, success, wifiTotalTraffic, wefiOwnTraffic);
	}

    /**
     * Routine to set the DHCP result
     * @param success - indicated if the wifi has got IP
     * @param wifiTotalTraffic - total traffic on the Wi-Fi (according to the OS)
     * @param wefiOwnTraffic - the traffic induced by WeFi via this Wi-Fi
     */
	private boolean DoSetDhcpResult(final BeaconItf beacon, boolean success, final Traffic wifiTotalTraffic, final Traffic wefiOwnTraffic)
	{
		// Records the DHCP outcome: success makes the spot connected with an IP and starts a
		// 30-second wait for service detection, failure records a DHCP failure only for
		// connections this code made. Behavior, profile status and broadcast updates follow
		// outside the lock.
		Bssid bssid = beacon.GetBssid();
		AccessPoint accessPoint;

        WfLog.Debug("ApMgr", BeaconActionString("SetDhcpResult: " + success, beacon));

        // Fills in a missing association result, or ends a connection that was never reported as
        // lost, before this DHCP result is applied.
        HandleMissingStagesBeforeDhcp(beacon, success);

		synchronized (mLocker)
		{
			accessPoint = GetOrCreateAccessPoint(beacon);
			mHasWiFiIpConnection = success;
			mExpectingWiFiDisconnection = false;

			// The DHCP timer is cleared for either outcome; a success restarts a timer just below.
			UnsetConnectionPhaseTimeout(success ? "DHCP succeeded" : "DHCP failed", TConnType.CNT_WIFI);
            if (!SameNetworkAsSuggested(beacon))
                mLastSuggested = null;

			if (success)
			{
                // This public method locks mLocker again, which is allowed because Java monitors
                // are re-entrant; a false report always gets through its threshold check and
                // resets the degradation flag and scan count.
                SetDegradedService(bssid, false);
				mWifiConnectPhase = TWifiConnectPhase.WCP_CONNECTED_AND_HAS_IP;
				SetConnected(bssid);

				mProfileMgr.OnConnected(beacon);

                // ServiceDetector_OnDetectionStarted clears this timer; if detection never starts,
                // the phase times out after 30 seconds.
                RestartConnectionPhaseTimeout("DHCP succeeded, waiting for service detection to start", 30000L, TConnType.CNT_WIFI);
			}
			else
			{
				// DHCP failures count against a spot only when this code made the connection.
				if (mConnectedByWeFi)
				{
					accessPoint.SetDhcpFailure();
					if (mLastSuggested != null && !SameBssidAsSuggested(accessPoint))
							mLastSuggested.SetDhcpFailure();
				}
				mLastSuggested = null;
			}
		}

		if (success)
		{
			WiFiNetworkConnected notifyData = new WiFiNetworkConnected(LocalTime(), accessPoint, wifiTotalTraffic, wefiOwnTraffic);
			mBehaviorMgr.Notify(notifyData);

            TProfileStatus apProfileStatus = accessPoint.GetProfileStatus();
            TProfileStatus newProfileStatus = TProfileStatus.PFS_UNKNOWN;

            // For a spot seen without a profile, the profile that just connected is attributed to
            // its creator: a profile made by the profile manager gives
            // PFS_HAS_PROFILE_CREATED_BY_WEFI, and a missing profile counts as external. Only the
            // behavior manager is told; the spot's own status is left unchanged here.
            if (apProfileStatus == TProfileStatus.PFS_NO_PROFILE)
            {
                TBeaconType type = accessPoint.GetType();
                Ssid ssid = accessPoint.GetSsid();
                TEncMode encMode = accessPoint.GetEncMode();

                WfProfileItf profile = mProfileMgr.GetWeFiProfile(type, ssid, encMode);

                TProfileModifier createdBy = profile == null ? TProfileModifier.PFM_EXTERNAL : profile.GetCreator();

                newProfileStatus = createdBy == TProfileModifier.PFM_WEFI ? TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI : TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;

                WfLog.Debug("ApMgr", new StringBuilder("DoSetDhcpResult - ProfileCheck: new Wi-Fi measurement started, apProfileStatus=").append(apProfileStatus).append(", newProfileStatus=").append(newProfileStatus));
                mBehaviorMgr.OnProfileStatusChanged(bssid, newProfileStatus);
            }
            else
            {
                WfLog.Debug("ApMgr", new StringBuilder("DoSetDhcpResult - ProfileCheck: new Wi-Fi measurement started, apProfileStatus=").append(apProfileStatus).append(", newProfileStatus=").append(newProfileStatus));
            }
		}
		// Any DHCP result, success or not, starts a new degradation period.
		mNumScansForDegradation = 0;

		NotifyChange("DHCP result reported");

		HandleBadConnectedSpot();

		if (success)
		{
			// Read into a local so a null check and the call use the same object.
			WfConnectionChangeBroadcaster broadcaster = mConnectionChangeBroadcaster;
			if (broadcaster != null)
				broadcaster.ConnectionChanged(ApMsg(accessPoint, "Got IP address"));
		}
			
		return true;
	}

	/**
	 * With a null spot, the result is true only when there is no suggestion either.
	 */
	private boolean SameBssidAsSuggested(final AccessPoint ap)
	{
		if (ap == null)
			return mLastSuggested == null;
		if (mLastSuggested == null)
			return false;
		
		return ap.GetBssid().equals(mLastSuggested.GetBssid());
	}

	/**
	 * Networks match when MltplSsidKey.SameGroup says the two SSID, encryption and type triples
	 * belong together, not only on exact equality.
	 */
	private boolean SameNetworkAsSuggested(final BeaconItf beacon)
	{
		if (beacon == null)
			return mLastSuggested == null;
		if (mLastSuggested == null)
			return false;

		// Decide if both SSIDs/Beacon Types belong to the same group
		Ssid thisSsid = beacon.GetSsid();
		TEncMode thisEncMode = beacon.GetEncMode();
		TBeaconType thisType = beacon.GetType();

		Ssid lastSsid = mLastSuggested.GetSsid();
		TEncMode lastEncMode = mLastSuggested.GetEncMode();
		TBeaconType lastType = mLastSuggested.GetType();
		return MltplSsidKey.SameGroup(thisSsid, thisEncMode, thisType, lastSsid, lastEncMode, lastType);
	}

	/**
	 * Fills in missing steps before a DHCP result: in the disconnected or associating phase a
	 * successful association is assumed, with a developer crash report. In the connected-with-IP
	 * phase the earlier connection is ended first, then association is assumed; only the DHCP
	 * phase needs nothing.
	 */
	private void HandleMissingStagesBeforeDhcp(final BeaconItf beacon, boolean success)
	{
		boolean verifyPhaseAssociating = false;
		boolean complainAboutBadPhase = false;
		synchronized (mLocker)
		{
			switch (mWifiConnectPhase)
			{
				case WCP_DISCONNECTED:
					verifyPhaseAssociating = true;
					break;
				case WCP_ASSOCIATING:
					verifyPhaseAssociating = true;
					break;
				case WCP_OBTAINING_IP:
					break;
				case WCP_CONNECTED_AND_HAS_IP:
					verifyPhaseAssociating = true;
					complainAboutBadPhase = true;
					break;
				default:
					WfLog.Err("ApMgr", new StringBuilder("Unknown connection phase: ").append(mWifiConnectPhase));
			}
		}

		if (complainAboutBadPhase)
		{
			CrossDevException ex = new CrossDevException("Got DHCP result without getting disconnection notification first");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Got DHCP result without getting disconnection notification first", ex, BeaconString(beacon) + ", success=" + success);
			WfLog.Warn("ApMgr", "Got DHCP result without getting disconnection notification first");
			DoSetWiFiDisconnected(true);
		}

		if (verifyPhaseAssociating)
		{
			if (!complainAboutBadPhase)
			{
				CrossDevException ex = new CrossDevException("Got DHCP result without getting association result first");
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Got DHCP result without getting association result first", ex, BeaconString(beacon) + ", success=" + success);
				WfLog.Warn("ApMgr", "Got DHCP result without getting association result first");
			}

			// Goes through the full public path, so the beacon is made the connected spot and the
			// DHCP timer starts before DoSetDhcpResult takes over.
			SetAssociateResult(beacon, true);
		}
	}


	/**
	 * Reports WiFi disconnections, without providing any information on which Bssid has disconnected.
	 */
	@Override
	public void SetWiFiDisconnected()
	{
		WfLog.Debug("ApMgr", "*** SetWiFiDisconnected");
		// The OS reports a real loss of connection here, so the observer is notified.
		DoSetWiFiDisconnected(false);
	}

	/**
	 * While associating, the loss only ends that association, reported as a failure outside the
	 * lock. Otherwise the connected spot is marked disconnected: an expected loss moves to
	 * associating with a 12-second timer, and an unexpected one moves to disconnected and starts a
	 * scan.
	 */
	private void DoSetWiFiDisconnected(boolean isAdministrativeDisconnection)
	{
		// The tile cache is updated first, outside the lock.
		mWiFiTileLocalCache.SetWiFiDisconnected();

		boolean notifyDisconnectWiFi = false;
		boolean doScan = false;
		boolean notifyChange = false;
		BeaconItf associatingBeacon = null;
		synchronized (mLocker)
		{
			mWifiDisconectedTimestamp = LocalTime();
			ResetDelayedReselectionParams("Wi-Fi disconnected");
			mConnectedByWeFi = false;

			if (mWifiConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING)
			{
				// Association interrupted: its failure is reported outside the lock
				associatingBeacon = mAssociatingBeacon;
			}
			else
			{
				// The observer is told only when a spot had actually been connected.
				notifyChange = mConnectedBssid != null;

				// Unset the currently connected BSSID. If expecting disconnection, go to 'associating' phase and wait for timeout
				MarkDisconnectedSpot(mExpectingWiFiDisconnection);
				if (mExpectingWiFiDisconnection)
				{
					mExpectingWiFiDisconnection = false;

					// Proceed to association timer
					mWifiConnectPhase = TWifiConnectPhase.WCP_ASSOCIATING;
					RestartConnectionPhaseTimeout("Wi-Fi association", 12000L, TConnType.CNT_WIFI);
				}
				else
				{
					// Unexpected connection lost
					if (mWifiConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING)
						SetAssociateResult(mAssociatingBeacon, false);

					mLastSuggested = null;
					mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
					doScan = true;
					WfLog.Debug("ApMgr", "Initiating a scan because of Wi-Fi disconnection");
				}
				mConnectedAndHasInternet = false;
				mNumScansForDegradation = 0;

				SetConnected(null);

                // Notify only if there was an IP connection
				if (mHasWiFiIpConnection)
                {
                    mHasWiFiIpConnection = false;
                    // The broadcast goes out only when an IP connection existed and a broadcaster
                    // is set; it is sent after the lock is released.
                    notifyDisconnectWiFi = mConnectionChangeBroadcaster != null;
                }
				associatingBeacon = null;
			}

			mLastSuggested = null; // disconnection reset the LastSuggested, doesn't matter if an unexpected disconnection or a user - generated
		}

		// Scan outside the lock
		if (doScan)
			DoScan();

		if (notifyDisconnectWiFi)
			mConnectionChangeBroadcaster.ConnectionChanged("Wi-Fi disconnected");

		// Handle preempted association
		if (!isAdministrativeDisconnection)
		{
			// An administrative disconnection skips both the association failure and the change
			// notice.
			if (associatingBeacon != null)
				DoSetAssociateResult(associatingBeacon, false);

			if (notifyChange)
				NotifyChange("Wi-Fi disconnected");
		}
	}

	@Override
	public AccessPointItf GetAccessPointByBssid(final Bssid bssid)
	{
		synchronized (mLocker)
		{
			// Null for an unknown or null BSSID, after a warning is logged for the unknown one.
			return GetAndCloneAccessPointImpl(bssid);
		}
	}

	@Override
	public boolean SetPremiumDisclaimerResponse(final Bssid bssid, boolean accept)
	{
        WfLog.Debug("ApMgr", "SetPremiumDisclaimerResponse");
        // Unlike other lookups, a null BSSID is rejected before the map is read.
        if (bssid == null)
            return false;

		synchronized (mLocker)
		{
			AccessPoint accessPoint = mAccessPoints.get(bssid);
			if (accessPoint == null)
				return false;

			accessPoint.SetPremiumDisclaimerResponse(accept);
		}

		NotifyChange("Premium disclaimer response");
		return true;
	}

    private static final String LogTag = "ApMgr";

    private final static String WEFI_RUNTIME_CONFIG_PATH = "/wefi/runtime";

    private static final int DEFAULT_SHORT_CELL_SESSION_DURATION = 15;

    @Override
    public boolean SetNonPublicDisclaimerResponse(final Bssid bssid, boolean isAccepted) {
        WfLog.Debug(LogTag,"SetNonPublicDisclaimerResponse");

        if (bssid == null){
            return false;
        }
        synchronized (mLocker)
        {
            AccessPoint accessPoint = mAccessPoints.get(bssid);
            if (accessPoint == null)
                return false;

            accessPoint.SetNonPublicDisclaimerResponse(isAccepted);
        }

        NotifyChange("Non public disclaimer response");
        return true;
    }

    @Override
    public boolean IsSeen(TBeaconType type, final Ssid ssid, TEncMode encMode)
    {
        synchronized (mLocker) {
            // Matches on SSID, type and encryption group among visible spots only.
            return FindByShared(ssid, type, encMode, true) != null;
        }
    }

    @Override
    public Bssid GetBssidOf(TBeaconType type, final Ssid ssid, TEncMode encMode)
    {
        synchronized (mLocker)
        {
            AccessPoint ap = FindByShared(ssid, type, encMode, true);
            if (ap != null)
                return ap.GetBssid();
        }
        return null;
    }

    @Override
    public AccessPointItf GetAccessPointOf(TBeaconType type, final Ssid ssid, TEncMode encMode)
    {
        synchronized (mLocker)
        {
            AccessPoint ap = FindByShared(ssid, type, encMode, true);
            // The caller gets the object returned by Duplicate, not the spot kept in the map.
            if (ap!= null)
                return ap.Duplicate();
        }
        return null;
    }

    @Override
    public void AccessPointSorter_OnParamsChanged() {
        // The change notice is sent only when a Wi-Fi controller is set, but the scan starts in
        // either case, so the new parameters get applied.
        WfWiFiControllerApObserverItf wiFiController = mWiFiController;
        if(wiFiController != null) {
            wiFiController.OnFreshWifiCandidate();
            NotifyChange("Sorter parameters changed");
        }

        WfLog.Debug(LogTag, "Initiating scan: Sorter parameter changed");
        DoScan();
    }

    @Override
    public Map<Bssid, AccessPoint> AccessPointSorter_GetAccessPointMap() {
        // Returns the live map, which this class also changes under mLocker.
        return mAccessPoints;
    }

    @Override
    public long GetCurrentCnr() {
        // -1 when there is no Wi-Fi IP connection or the connected spot cannot be found.
        if(!HasWiFiIpConnection())
            return -1L;

        AccessPointItf curConn = GetConnectedAccessPoint();

        if (curConn == null)
            return -1L;

        return curConn.GetCnr();
    }

    private ApMgr(ApMgrObserverItf observer, WfConfigItf config, ScannerItf scanner,
                  WfWiFiTileLocalCache wifiTileLocalCache, BehaviorMgrInternalItf behaviorMgr,
                  TConnMode connMode, TConnModeReason connModeReason,
                  CriticalLocker lockerForInternalLockHierarcy) {
        mObserver = observer;
        mConfig = config;
        mScanner = scanner;
        mWiFiTileLocalCache = wifiTileLocalCache;
        mProvidersWithCreds = "";
        mBehaviorMgr = behaviorMgr;
        mConnMode = connMode;
        mConnModeReason = connModeReason;
        mLocker = lockerForInternalLockHierarcy;
        // The cell manager comes from the global factory; PrioritizeNetworks later swaps it for a
        // while.
        mCellMgr = WfCellMgr.UpCast(CoreFactory.GetCellMgr());
    }

    private void Construct(final String wefiRootDir, WfCacheConfigItf cacheConfig, TInitMode initMode, WfDeviceAndOsItf wfDeviceAndOs)
            throws WfException
    {
        // Order matters: mConfigWrapper must exist before InitWhiteList and the premium resolver,
        // and mSorter before mShadower, which is built with it. The community cache is created
        // only when the cache configuration enables it and may stay null.
        mInitTime = LocalTime();
        mAccessPoints = CreateAccessPointHashMap();
        // The placeholder SSID that SafeBeacon puts on beacons arriving without one.
        mInsteadOfNullSsid = Ssid.FromString("?Unavilable name?");
        mApList = CreateAccessPointList();
        mLocalCache = ApCache.Create(wefiRootDir, cacheConfig);
        mLocalSsidCache = WfSsidCache.Create(wefiRootDir);

        if(cacheConfig.EnableCommunityCache())
        {
            mCommunityCache = CommunityCacheMgr.CreateAndOpen(wefiRootDir, cacheConfig, this,
                    mConfig, initMode, wfDeviceAndOs);
            mCommunityCache.RegisterObserver(this);
        }

        mConfigWrapper = WfConfigWrapper.Create(mConfig);
        mPreferencer = AccessPointPreferencer.Create();
        mPremiumResolver = mConfigWrapper.GetPremiumResolver();
        InitWhiteList();
        // Groups survive restarts through the runtime configuration that OnConnectResponse writes.
        mGroups = mConfig.GetString(WEFI_RUNTIME_CONFIG_PATH, "groups", WfStringUtils.NullString());

        // Both behavior settings come from the runtime configuration, with defaults of 0 and
        // DEFAULT_SHORT_CELL_SESSION_DURATION.
        int createExtraVirtualSessions = mConfig.GetInt32(WEFI_RUNTIME_CONFIG_PATH, "createExtraVirtualSessions", 0);
        mBehaviorMgr.SetCreateExtraVirtualSessions(createExtraVirtualSessions);

        int shortCellSessionDuration = mConfig.GetInt32(WEFI_RUNTIME_CONFIG_PATH, "shortCellSessionDuration", DEFAULT_SHORT_CELL_SESSION_DURATION);
        mBehaviorMgr.SetShortCellSessionDuration(shortCellSessionDuration);

        TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
        mSorter = AccessPointSorter.Create(mConfig, mCellMgr, this, this);
        mShadower = AccessPointShadower.Create(mCellMgr, mSorter);
        timeFactory.AddTimePollingThreadObserver(this);
        mWiFiAvailablity = WfWiFiAvailability.Create();
        // The cell manager gets the community cache even when it is null because the cache is
        // disabled.
        mCellMgr.SetCommunityManager(mCommunityCache);
        mRssiChange = WfRssiChange.Create();
        mWifiFinder = WfWifiFinder.Create(mConfig, mCommunityCache);
        mProfileMgr = WfProfileMgr.Create(wefiRootDir);
    }

    private AccessPoint GetAndCloneAccessPointImpl(final Bssid bssid)
    {
        AccessPoint ap = GetAccessPointImpl(bssid);
        if (ap == null)
            return null;
        return ap.Duplicate();
    }

    /**
     * Returns the spot kept in the map, so callers must hold mLocker; null BSSIDs return null
     * quietly, unknown ones with a warning.
     */
    private AccessPoint GetAccessPointImpl(final Bssid bssid)
    {
        if (bssid == null)
            return null;

        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap == null)
        {
            WfLog.Warn(LogTag, "Requested non existing BSSID=" + bssid.toString());
            return null;
        }
        return ap;
    }

    /**
     * Stamps the connected spot's disconnection time, remembers its shared data when it had
     * internet so GetNext can prefer it again, and marks it as left by re-selection when the
     * disconnection was expected.
     */
    private void MarkDisconnectedSpot(boolean dueToReselection)
    {
        AccessPoint ap = GetAccessPointImpl(mConnectedBssid);
        if (ap != null)
        {
            ap.SetDisconnectionTime(LocalTime());
            if(mConnectedAndHasInternet)
                mRecentlyDisconnectedAndHadInternet = ap.GetSharedData();

            if(dueToReselection)
                ap.SetDisconnectedDueToReselection(true);
        }
    }

    @Override
    public AccessPointItf GetConnectedAccessPoint()
    {
        // mConnectedBssid is read before GetAccessPointByBssid takes the lock.
        return GetAccessPointByBssid(mConnectedBssid);
    }

    private AccessPoint GetConnectedAccessPointImplCopy()
    {
        AccessPoint connectedAp = GetAndCloneAccessPointImpl(mConnectedBssid);
        // The warning flags a connected BSSID that is missing from the map.
        if (mConnectedBssid != null && connectedAp == null)
        {
            WfLog.Warn(LogTag, FailedToFindConnectedSpotLog());
        }

        return connectedAp;
    }

    private void InitWhiteList()
    {
        // A configuration error leaves the white list empty, so no spot is marked as white-listed.
        mWhiteListMgr = WhiteListMgr.Create();
        try {
            ArrayList<String> whiteList = mConfigWrapper.GetWhiteList();

            mWhiteListMgr.Add(whiteList);
        }
        catch (WfException e)
        {
            WfLog.Warn(LogTag, "Failed to initialize white list: " + e.toString());
        }
    }

    private ArrayList<AccessPointItf> GetAccessPoints(TShadowedFlag shadowedFlag,
                                                      TAgedFlag agedFlag, TAdHocFlag adhocFlag)
    {
        // Sorts first through NumSpotsInList, then keeps aged and ad-hoc spots only when asked,
        // returning each kept spot's Duplicate in sorted order.
        boolean aged = (agedFlag == TAgedFlag.INCLUDE_AGED ? true : false);
        boolean adhoc = (adhocFlag == TAdHocFlag.INCLUDE_ADHOC ? true : false);
        WfLog.Debug(LogTag, "Got access point list request: " +
                "aged=" + aged + ", adhoc=" + adhoc);
        synchronized (mLocker)
        {
            ArrayList<AccessPointItf> accessPointsList = new ArrayList<AccessPointItf>();
            int size = NumSpotsInList();
            WfLog.Noise(LogTag, "Returning spot(s):");
            for (int i=0; i<size; ++i)
            {
                AccessPoint ap = mApList.get(i);
                if ((aged || !ap.IsAged()) && (adhoc || !ap.IsAdHoc()))
                {
                    accessPointsList.add(ap.Duplicate());
                    WfLog.Noise(LogTag, " " + i + ". " + GetApString(ap));
                }
            }
            WfLog.Noise(LogTag, "Number of spots returned: " + accessPointsList.size());
            return accessPointsList;
        }
    }

    private static String GetApString(AccessPoint ap)
    {
        Ssid ssid = ap.GetSsid();
        Bssid bssid = ap.GetBssid();
        String ssidString = ssid.toString();
        return "bssid = " + bssid.toString() + ", ssid = " + ssidString;
    }

    private static String BssidString(final Bssid bssid)
    {
        if (bssid == null)
            return "<null>";
        return bssid.toString();
    }


    private static String BssidMsg(final Bssid bssid, final String s)
    {
        return s + ": " + BssidString(bssid);
    }

    private static String BssidSsidActionString(final String action, final Bssid bssid,
                                                final Ssid ssid)
    {
        // Unlike BssidString, this and the two helpers below call toString directly, so the BSSID
        // and SSID must not be null.
        return "(>) " + action + "(" + bssid.toString() + "," + ssid.toString() + ")";
    }

    private static String BssidActionString(final String action, final Bssid bssid)
    {
        return "(>) " + action + "(" + bssid.toString() + ")";
    }

    private static String BssidActionColonString(final String action, final Bssid bssid)
    {
        return BssidActionString(action, bssid) + ": ";
    }

    /**
     * Null beacons and null fields are printed as text instead of causing an exception.
     */
    private static String BeaconActionString(final String action, final BeaconItf beacon)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(>) ").append(action);
        if (beacon == null) {
            sb.append(" (null)");
        } else {
            Bssid bssid = beacon.GetBssid();
            Ssid ssid = beacon.GetSsid();
            TEncMode encMode = beacon.GetEncMode();
            TBeaconType beaconType = beacon.GetType();

            sb.append(" (bssid=")
                    .append(S(bssid))
                    .append(",ssid=")
                    .append(S(ssid))
                    .append(",enc=")
                    .append(encMode)
                    .append(",type=")
                    .append(beaconType)
                    .append(")");
        }
        return sb.toString();
    }

    private static String ApMsg(final AccessPoint ap, final String msg)
    {
        return AccessPoint.ApMsg(ap, msg);
    }

    private AccessPoint GetApOrWarn(final Bssid bssid, final String caller)
    {
        // Logs the caller's name when the BSSID is unknown and returns null.
        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap == null)
        {
            WfLog.Warn(LogTag, BssidMsg(bssid, caller + ": No AP found for BSSID"));
        }
        return ap;
    }

    /**
     * A Wi-Fi pick is kept when it beats cellular or cellular cannot be used this round, and may
     * become a reconnect; otherwise cellular replaces it. A cellular item is built from the cell
     * manager's data even when that data is null.
     */
    private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type, AccessPoint ap)
    {
        if (ap != null)
        {
            boolean apBest = (IsBetterThanCellular(ap) || !CellAvailableAndAllowedInThisRound());

            if (apBest)
                type = CheckReconnection(ap);
            else
            {
                WfLog.Debug(LogTag, "Replacing choice to cellular. It has better quality (" +
                        mCellMgr.GetCellQuality() + ") than chosen Wi-Fi (" +
                        ap.GetWiFiQuality() + ApMsg(ap, "") + ")");
                type = TConnPickerItemType.ITT_CELLULAR;
                ap = null;
            }
        }

        ConnPickerItemItf res;
        if (type == TConnPickerItemType.ITT_CELLULAR)   // Including when not available
            res = ConnPickerItem.Create(type, mCellMgr.GetCellData());
        else
            res = ConnPickerItem.Create(type, ap);

        LogConnPickerItem(type, ap);

        return res;
    }

    /**
     * The fall-through is used on purpose: while associating or getting an IP, choosing the same
     * SSID and encryption as the connected spot means reconnecting; every other case gives a
     * normal pick.
     */
    private TConnPickerItemType CheckReconnection(AccessPoint ap)
    {
        switch (mWifiConnectPhase) {
            case WCP_OBTAINING_IP:
            case WCP_ASSOCIATING:
                if (SameNetwork((AccessPoint) GetConnectedAccessPoint(), ap))
                    return TConnPickerItemType.ITT_RECONNECT_AP;
            default:
                return TConnPickerItemType.ITT_NORMAL_AP;
        }
    }

    /**
     * Compares exact encryption mode and SSID, ignoring BSSID and type; two nulls count as the
     * same network.
     */
    private static boolean SameNetwork(final AccessPoint ap1, final AccessPoint ap2)
    {
        if (ap1 == null) {
            return (ap2 == null);
        }

        if (ap2 == null)
            return false;

        TEncMode encMode1 = ap1.GetEncMode();
        TEncMode encMode2 = ap2.GetEncMode();

        if (encMode1 != encMode2)
            return false;

        Ssid ssid1 = ap1.GetSsid();
        Ssid ssid2 = ap2.GetSsid();

        return ssid1.equals(ssid2);
    }

    private void LogConnPickerItem(TConnPickerItemType item, AccessPoint ap)
    {
        // Below log level 4 the string is never built.
        if (WfLog.mLevel < 4)
            return;
        StringBuilder sb = new StringBuilder();
        sb.append("GetNext: ").append(TConnPickerItemType2String(item));
        if (ap != null)
            sb.append(", ").append(ap.toString());
        WfLog.Debug(LogTag, sb.toString());
    }

    private static String TConnPickerItemType2String(TConnPickerItemType item)
    {
        switch(item)
        {
            case ITT_CELLULAR:
                return "cellular";
            case ITT_NORMAL_AP:
                return "normal";
            case ITT_RECONNECT_AP:
                return "reconnect";
            case ITT_CONNECTION_OPTIONS_EXHAUSTED:
                return "exhausted";
        }
        return "unknwon";
    }

    /**
     * Wi-Fi wins when cellular is not wanted, has no packet data, or has strictly lower quality.
     * For example, cell 50 against Wi-Fi 60 keeps Wi-Fi, while a tie at 60 goes to cellular.
     */
    private boolean IsBetterThanCellular(AccessPoint ap)
    {
        // If cell is not preferred, then anything is better
        if (!mSorter.GetConnectToCellular())
            return true;
        if (!mCellMgr.IsPacketDataAvailable())
            return true;
        if (mCellMgr.GetCellQuality() < ap.GetWiFiQuality())
            return true;
        return false;
    }

    private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type)
    {
        return ConnPickerResult(type, null);
    }

    private AccessPoint GetNextWifi()
    {
        // NumSpotsInList sorts first, so the first candidate found is the best one.
        int numSpots = NumSpotsInList();
        for (int i=0; i<numSpots; ++i)
        {
            AccessPoint ap = mApList.get(i);
            if (ap.IsConnectionCandidate())
                return ap;
        }

        return null;
    }

    /**
     * Cellular counts only when the sorter allows it, it is not inside its bad window and packet
     * data is available.
     */
    private boolean CellAvailableAndAllowedInThisRound()
    {
        // Don't connect if not using cellular
        if (!mSorter.GetConnectToCellular())
            return false;

        if (IsCellBad())
            return false;

        if (mCellMgr.IsPacketDataAvailable())
            return true;
        return false;
    }

    private boolean IsCellBad()
    {
        // Zero is the not-bad value; any other value is compared with the current LocalTime.
        if (0 == mCellIsBadUntil)
            return false;

        if (LocalTime() < mCellIsBadUntil)
            return true;

        return false;
    }

    /**
     * Apply a server AP result (topology) to the matching access point
     *
     * @param res   AP result from the server
     * @return      the result of the access point's topology handling
     * @throws WfException if the result is incomplete or its AP is unknown
     *
     */
    private boolean HandleApRes(final ApRes res) throws WfException
    {
        // Rejects a result with missing parts or an unknown BSSID by throwing, which the caller
        // logs and skips; a check-category value of 1 marks the spot as a SPOC from the server,
        // and the cache is written even when the topology changed nothing.
        if (res == null)
            throw new WfException("ApRes is null");

        ScanResInfo resInfo = res.getScanRes();
        if (resInfo == null)
            throw new WfException("scanRes is null");

        Bssid bssid = WeFiHesConv.HessianToBssid(resInfo.getBssid());
        if (bssid == null)
            throw new WfException("bssid is null");

        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap==null)
            throw new WfException("Could not find AP with bssid " + bssid.toString());

        if (res.getCheckCategory() == 1) {
            ap.MarkAsSpocByServer(true);
        }

        boolean changed = ap.HandleTopology(res);


        UpdateCache(ap);

        return changed;
    }

    private void NotifyServiceDetectorResult(AccessPoint ap, TServiceDetectorResult currResult, int attemptId,
                                             long detectionTimeInMs)
    {
        // The behavior manager gets this single test result, while the notifier gets the full
        // result now stored on the spot.
        NotifyInternetFailureToBehaviorMgr(ap, currResult, detectionTimeInMs);
        WfServiceDetectionNotifierItf notifier = mServiceDetector.GetNotifier();
        if (notifier != null)
        {
            TServiceDetectorResult fullResult = ap.GetLastServiceDetectorResult();
            WfLog.Debug("SvcDtct",ApMsg(ap, "(in ApMgr) NotifyResult: result = "  + fullResult + ",count=" + attemptId + ", ap=" + ap));
            notifier.DetectionResults(ap, fullResult, attemptId);
        }
    }

    private void NotifyInternetFailureToBehaviorMgr(AccessPoint ap,
                                                    TServiceDetectorResult currResult, long detectionTimeInMs)
    {
        long currentTimeInMs = LocalTime();
        TWeFiOpnBypassStatus weFiOpnBypassStatus = ap.GetWeFiOpnBypassStatus();
        WfLog.Debug(LogTag, "NotifyInternetFailureToBehaviorMgr: " +
                "weFiOpnBypassStatus=" + weFiOpnBypassStatus + " for " + ap.toString());
        // A plain internet result still counts as a captive portal when the spot is known to be
        // captive.
        boolean isCaptivePortal = currResult.isCaptive() ||
                (currResult == TServiceDetectorResult.WF_SERVICE_INTERNET &&
                 ap.IsCaptive());

        CnrEventInternetVerificationResult ev = new CnrEventInternetVerificationResult
                (
                        currentTimeInMs,
                        ap.GetCnr(),
                        ap.GetBssid(),
                        ap.GetSsid(),
                        currResult.hasInternet(),
                        isCaptivePortal,
                        detectionTimeInMs,
                        weFiOpnBypassStatus,
                        ap.GetLastServiceDetectorResult() //We send the full service detector result
                );

        mBehaviorMgr.Notify(ev);
    }

    private void UpdateCache(AccessPoint ap)
    {
        // Null is ignored, so callers can pass a lookup result straight in.
        if (ap == null)
            return;
        mLocalCache.UpdateAp(ap, ap.GetLocalCacheUpdateFlags());

        ap.OnLocalCacheUpdated();
    }
	
	/**
	 * A known BSSID whose SSID, encryption group and type still match is refreshed in place;
	 * otherwise the beacon is merged, which adds a new spot or replaces the shared data of the
	 * existing one. In both cases the spot's group must be recalculated.
	 */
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
				ap = null; // Conditions changed (security mode or type from infra to adhoc)
			}
		}
		
		if (ap == null){
			ap = CreateSpotWhichWasNotInScan(beacon);
		}
        ap.SetGroupCalculated(false);

		return ap;
	}
	
	/**
	 * Encryption modes are compared by group, so two modes in the same group still belong to the
	 * same access point.
	 */
	private static boolean BeaconsBelongToSameAccessPoint(final BeaconItf b1, final BeaconItf b2){
		if (!b1.GetBssid().equals(b2.GetBssid()))
			return false;
		if (!b1.GetSsid().equals(b2.GetSsid()))
			return false;
		if (WfCoreType.EncModeGroup(b1.GetEncMode()) != WfCoreType.EncModeGroup(b2.GetEncMode()))
			return false;
		if (b1.GetType() != b2.GetType())
			return false;
		return true;
	}
	
	/**
	 * The merge reason skips aging, skips the per-spot availability pass and allows no
	 * re-selection, so only the spot and its quality are updated.
	 */
	private AccessPoint CreateSpotWhichWasNotInScan(final BeaconItf beacon) {
		ArrayList<BeaconItf> beacons = new ArrayList<BeaconItf>(1);
		beacons.add(beacon);
		MergeScanResults(beacons, TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN, TScanTrigger.STR_GENERAL);
		
		Bssid bssid = beacon.GetBssid();
		AccessPoint ap = mAccessPoints.get(bssid);
		
		return ap;
	}
	
	/**
	 * Only a normal scan refreshes the scan time and ages all spots before merging.
	 */
	private ConnPickerItemItf MergeScanResults(ArrayList<BeaconItf> scanResults, TMergeReason mergeReason, TScanTrigger trigger){
		if (mergeReason == TMergeReason.MGR_NORMAL_SCAN){
			UpdateLastScanTime();
			PreMerge();
		}
		IncorporateScanResults(scanResults, mergeReason);
		ConnPickerItemItf sugguestedSpot = PostMerge(mergeReason, trigger);
		SetConnected(mConnectedBssid);
				
		return sugguestedSpot;
	}


	private void UpdateLastScanTime(){
		mLastScanTimestamp = LocalTime();
	}
	
	private void SetApSpecificData(BeaconItf beacon, AccessPoint ap){
        // The RSSI gets the last normal scan's time, even when the merge has another reason.
        ap.SetRssi_dBm(beacon.GetRssi_dBm(), mLastScanTimestamp, true);
		ap.SetWiFiFrequency(beacon.GetWiFiFrequency());
		ap.SetWiFiVenueName(beacon.GetWiFiVenueName());
		ap.SetWiFiOperatorFriendlyName(beacon.GetWiFiOperatorFriendlyName());
		ap.setApIpAddress(beacon.getApIpAddress());
    }
	 
	private void IncorporateScanResults(ArrayList<BeaconItf> scanResults, TMergeReason mergeReason){
		boolean presence = mCellMgr.IsPacketDataAvailable();
		if (mergeReason == TMergeReason.MGR_NORMAL_SCAN){
			// Only a normal scan recomputes whether a spot with an external profile is in range.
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
		// Preferences refreshed from several beacons are written to the store once per merge.
		if (userPreferenceHasChanged) {
			NotifyChange("User preference changed");
			mPreferencer.Sync();
		}
	}
	
	private boolean IncorporateOneBeacon(BeaconItf raw, boolean cellPresence){
		BeaconItf beacon = SafeBeacon(raw);
		boolean isPreferenceChanged = false;

		// Beacons without a BSSID or of unknown type are dropped with an error log.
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
	 * Returns null for a null beacon or BSSID, the beacon itself when it has an SSID, and
	 * otherwise a rebuilt beacon with the placeholder SSID and the same 3rd-party info.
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
		// The age is reset only when the RSSI is fresh, so a spot reporting a stuck RSSI keeps
		// aging; a spot aged more than one scan also counts as appearing again.
		if (IsFreshRssi(ap)){
			if (ap.GetAge() > 1){
				ap.OnAccessPointAppearace();
			}
			ap.ResetAge();
		}

        SetApSpecificData(beacon, ap);

        Wf3rdPartyInfoItf raw3rdParty = beacon.Get3rdPartyInfo();
		// A changed SSID, type or exact encryption mode gives the spot new shared data and
		// restores its stored data, with a new shared opaque only when the record is newly
		// created. Otherwise a changed profile status just restores the user preference.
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
	 * The RSSI is fresh when both tests are off, or when either enabled test passes. For example,
	 * with at most 3 repeats and 60,000 ms, a spot seen 4 times with the same RSSI and no change
	 * for 70,000 ms is stale.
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
        synchronized (mLocker){
            // Sorting runs only after something set mNeedsSorting, and it replaces mApList.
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
	 * New spots get their beacon data, shared data, restored user, white-list, premium and cache
	 * data and opaques before insertion, and the Wi-Fi controller is told when the spot is a
	 * connection candidate.
	 */
	private AccessPoint NewAccessPoint(BeaconItf beacon){
		AccessPoint ap = AccessPoint.Create(beacon.GetBssid());
		SetApSpecificData(beacon, ap);
		boolean fresh = SetSharedData(ap, beacon);
		ap.OnAccessPointAppearace();
		RestoreApPersistentData(ap, beacon.Get3rdPartyInfo());
        CreateOpaques(beacon, ap, fresh);
		
		InsertApIntoHash(ap);

		if (ap.IsConnectionCandidate() && mWiFiController != null){
			mWiFiController.OnFreshWifiCandidate();
		}
		
		return ap;
	}
		
	private void RestoreApPersistentData(AccessPoint ap, Wf3rdPartyInfoItf raw3rdParty) {
		// The user preference is restored before the cache details, and quality is recalculated
		// after both.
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
		// Historic quality is cleared, then the community cache and after it the local cache are
		// applied; quality is recalculated only for visible spots, and the SSID cache is applied
		// last.
		ap.ResetHistoricQuality();
		boolean hasRestoredDetails = false;
		boolean hasRestoredCommunityDetails = RestoreFromCommunityCache(ap);
		hasRestoredDetails |= hasRestoredCommunityDetails;
		hasRestoredDetails |= RestoreFromLocalCache(ap);
		if (hasRestoredDetails) {
			WfLog.Debug("ApMgr", "Found in cache: " + ApMsg(ap, ap.CacheStringForDebug()));
		}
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
		// The shared opaque is stored on the shared record, so every BSSID using that record sees
		// it.
		shared.mPlatformSpecificOpaque = mObserver.ApMgr_CreateSharedOpaque(shared.mType, shared.mSsid, shared.mEncMode, platformData);
	}
	
	/**
	 * The affinity from the 3rd-party info wins unless it is APA_NONE, in which case the stored
	 * one is used. A stored blacklist is dropped, also in the store, once the spot has a profile.
	 */
	private void RestoreUserPreference(AccessPoint ap, Wf3rdPartyInfoItf raw3rdParty){
		WfSpotPreferenceItf ksp = mPreferencer.GetSpotPreference(ap);
		
		TUserPreference userPreference = TUserPreference.UPRF_NONE;
		TAffinity affinity = TAffinity.APA_NONE;
		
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

	/**
	 * Spots with the same SSID, type and encryption group share one record. A new record is
	 * checked for a forbidden SSID; an existing one takes this beacon's exact encryption mode and
	 * marks the spot as a multiple SSID. Returns whether the record is new.
	 */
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
		if (fresh){
			SetForbiddenSsid(ap);
		} else {
			// existing shared data takes the beacon's encryption mode
			ashShared.mEncMode = encMode;
			ap.SetIsMultipleSsid();
		}
		DoSetProfileStatus(ap, BeaconProfileStatus(beacon));
		return fresh;
	}
	
    /**
     * No profile gives PFS_NO_PROFILE; otherwise the profile manager decides whether the profile
     * was made by this code.
     */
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
	 * A null SSID is forbidden; for example "HP-Printer" is forbidden, while "hp" is too short to
	 * match.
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
	 * The measurement is stored only when the degradation flag actually changes.
	 */
	private boolean SetDegradedService(AccessPoint ap, boolean degraded){
		boolean change = (ap.DegradedService() != degraded);
		if (change){
			ap.SetDegradationMeasurement(degraded);
		}
		return change;
	}
	
	/**
	 * Applies to every spot whose encryption mode and SSID match exactly, not by group, and always
	 * stores the preference, even when no spot is in range. A null SSID files a developer crash
	 * report and returns.
	 */
	private void DoSetUserPreference(final Ssid ssid, TEncMode encMode, TUserPreference userPreference, boolean expireBlacklisted){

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
				if (ap.GetEncMode() == encMode && curSsid.equals(ssid)){
					TUserPreference oldPref = ap.GetUserPreference();
					if (oldPref != userPreference){
						ap.SetUserPreference(userPreference);
						change = true;
					}
				}
			}
			mPreferencer.SetUserPreference(ssid, encMode, userPreference, expireBlacklisted);
		}
		if (change)
		{
			NotifyChange("User preference changed");
		}
	}
	
	/**
	 * The affinity is set either way, but the preference store is updated only on a real change.
	 */
	private boolean DoSetAffinity(AccessPoint ap, TAffinity affinity) {
		TAffinity oldAff = ap.GetAffinity();
		boolean res = false;

		if (oldAff != affinity) {
			res = true;
		}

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
	
	/**
	 * Returns true when SSID, type or exact encryption mode differ. For example, a spot sharing a
	 * record with one encryption mode that is now seen with another mode of the same group counts
	 * as modified, yet SetSharedData then finds the same record by group and only updates its
	 * mode.
	 */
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
		return SharedDataLog((BeaconItf)ap);
	}
	
	private AccessPointShared FindSharedData(Ssid ssid, TBeaconType beaconType, TEncMode encMode){
        // Searches all spots, visible or not, so a record stays shared while any spot uses it.
        AccessPoint ap = FindByShared(ssid, beaconType, encMode, false);
		AccessPointShared ret = null;
		if (ap != null){
			ret = ap.GetSharedData();
		}
		return ret;
	}

	/**
	 * Returns the first match in map iteration order; encryption is compared by group, and
	 * onlyVisible drops spots that are not visible.
	 */
	private AccessPoint FindByShared(final Ssid ssid, TBeaconType type, TEncMode enc, boolean onlyVisible) {
		if (ssid == null) {
			return null;
		}
		WfHashMapIterator<Bssid, AccessPoint> it;

		for (it = GetApIterator(); it.hasNext();) {
			final AccessPoint ap = it.next().getValue();
			final AccessPointShared ss = ap.GetSharedData();
			final int encGp = WfCoreType.EncModeGroup(enc);
			if (ss.mSsid.equals(ssid) && ss.mType == type && ss.GetEncModeGroup() == encGp) {
				if (!onlyVisible || ap.IsVisible()) {
					return ap;
				}
			}
		}
		return null;
	}

        /**
         * Before a normal scan is merged, each spot is checked for vindication, aged by one,
         * marked unseen and has its real-time quality cleared; the spots in the scan are marked
         * seen again.
         */
        private void PreMerge() {
                WfHashMapIterator<Bssid, AccessPoint> it;
                for (it = GetApIterator(); it.hasNext();) {
                        final AccessPoint ap = it.next().getValue();
                        ap.CheckTimeVindication();
                        ap.IncreaseAge();
                        ap.SetSeenOnLastScan(false);
                        ap.ResetRealTimeQuality();
                }
        }

        private ConnPickerItemItf PostMerge(TMergeReason reason, TScanTrigger scanTrigger) {

                // Quality is recalculated first because the availability pass and the re-selection
                // decision read it.
                RecalculateQuality();

                if (reason != TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN) {
                        boolean isCellDataAvailable = mCellMgr.IsPacketDataAvailable();
                        WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
                        // Availability is rebuilt from scratch on each pass over the spots.
                        mWiFiAvailablity.Reset();
                        boolean isSpocRelevant = IsSpocRelevant();
                        for (; it.hasNext();) {
                                PostMergeAccessPoint(it, isCellDataAvailable, scanTrigger, isSpocRelevant, reason);
                        }

                        WfLog.Debug("ApMgr", "Availabilty spots: " + mWiFiAvailablity.GetContributorsForDebug());
                }

                ConnPickerItemItf suggestion = ReselectionRecommandation(reason);
                WfLog.Debug("ApMgr", "Reselection: " + ("suggesting " + ConnPickerItemString(suggestion)));

                // The Wi-Fi controller is told when nothing is connected and the suggestion is not
                // Wi-Fi, including when there is no suggestion.
                if (!IsConnectedToWiFi() && !IsWifi(suggestion)) {
                        if (mWiFiController != null) {
                                mWiFiController.OnWifiOptionsExhausted();
                        }
                }

                return suggestion;
        }

        private static boolean IsWifi(final ConnPickerItemItf suggested) {
                if (suggested == null) {
                        return false;
                }

                TConnPickerItemType type = suggested.GetType();
                return type == TConnPickerItemType.ITT_NORMAL_AP || type == TConnPickerItemType.ITT_RECONNECT_AP;
        }
	private static String ConnPickerItemString(ConnPickerItemItf connPickerItem)
	{
		return connPickerItem == null ? "none" : connPickerItem.toString();
	}
	
	/**
	 * Gives a suggestion only for a reason that allows it and when the current connection is not
	 * held. A pending delay is consumed on entry, and it is armed again only when
	 * ShouldAcceptSuggestion postpones a switch or, with conditions blocking in automatic mode and
	 * screen on, a scan is scheduled in 15 seconds.
	 */
	private ConnPickerItemItf ReselectionRecommandation(TMergeReason reason)
	{
		ConnPickerItemItf suggestion = null;
		
		boolean reasonAllowsReselection = ReasonAllowsReselection(reason);
		
		if (!reasonAllowsReselection) {
			return suggestion;
		}
		if (mKeepCurrentConnection) {
			return suggestion;
		}
		
		boolean delayedReselection = mDelayedReselection;
		mDelayedReselection = false;
	
		boolean conditionsAllowReselection = ConditionsAllowReselection(reason);
		if (conditionsAllowReselection) {
			ConnPickerItemItf nextEnsemble = GetNext();
			WfLog.Debug("ApMgr", "Reselection: " + "GetNext returned " + ConnPickerItemString(nextEnsemble));
			boolean isReselectionRequired = IsReselectionRequired(nextEnsemble);
			if (isReselectionRequired) {
				suggestion = nextEnsemble;
			}
		} else if (delayedReselection && IsAutomaticMode() && IsScreenOn()) {
			ResetDelayedReselectionParams("Re-selection no longer allowed");
			WfLog.Debug("ApMgr", "Reselection: While in delayed re-selection, conditions no longer allow re-selection. " + "Scheduling scan in " + 15 + " seconds");
			mDelayedReselection = true;
			StartScanTimer(15000L);
		}
		// When no new delay was armed, all delay counters are reset.
		if (!mDelayedReselection) {
			if (delayedReselection) {
				ResetDelayedReselectionParams("Either re-selection done or no longer valid and therefore canceled");
			} else {
				ResetDelayedReselectionParams("Delayed re-selection not needed");
			}
		}
		return suggestion;
	}
	
	private void ResetDelayedReselectionParams(final String reason) {
		if (mDelayedReselection || mNumReselections > 0 || mSuspectedReselectionTime != 0) {
			WfLog.Debug("ApMgr", "Reselection: " + "Resetting delayed re-selection params: " + reason);
			mDelayedReselection = false;
			mNumReselections = 0;
			mSuspectedReselectionTime = 0;
		}
	}

	/**
	 * Decides whether the picked connection should replace the current one. Reconnects are always
	 * accepted and exhaustion never is. A connected Wi-Fi without IP or internet, no connection at
	 * all, or a cell the manager did not decide to stay on all force the switch; otherwise
	 * qualities are compared.
	 */
	private boolean IsReselectionRequired(ConnPickerItemItf nextEnsemble)
	{
		AccessPoint connectedAp;
		boolean connectedIsCandidate;
		int connectedQuality = 0;
		int suggestedQuality = 0;
	
		final TConnPickerItemType suggestedType = nextEnsemble.GetType();
		switch (suggestedType)
		{
			case ITT_NORMAL_AP:
				suggestedQuality = nextEnsemble.GetAccessPoint().GetWiFiQuality();
				break;
				
			case ITT_RECONNECT_AP:
				// no further checks - allow re-selection
				return true;
				
			case ITT_CELLULAR:
				suggestedQuality = mCellMgr.GetCellQuality();
				break;
			
			case ITT_CONNECTION_OPTIONS_EXHAUSTED:
				HandleConnectionOptionExhausted();
				return false;
				
			default:
				WfLog.Err("ApMgr", "Unknown connection picker type: " + suggestedType);
				return false;
		}
	
		final boolean connectedToWiFi = IsConnectedToWiFi(); 
		if (connectedToWiFi)
		{
			connectedAp = (AccessPoint)GetConnectedAccessPoint();
		
			if (mSorter.RssiTooLow(connectedAp))
			{
				// A weak connected signal only labels the reason; it does not force the switch by
				// itself.
				nextEnsemble.SetReconnectReason(TReconnectReason.RR_CONNECTED_BAD_SIGNAL);
			}
	
			if (MustPreferSuggestionOverConnectedWifi(connectedAp))
			{
				nextEnsemble.SetReconnectReason(TReconnectReason.RR_CONNECTED_NO_INTERNET);
				return true;
			}
	
			connectedQuality = connectedAp.GetWiFiQuality();
			connectedIsCandidate = connectedAp.IsConnectionCandidate();
		}
		else
		{
			if (!mCellMgr.IsCellConnected())
			{
				WfLog.Debug("ApMgr", "Reselection: No current connection");
				return true;
			}
		
			if (MustPreferSuggestionOverConnectedCell(suggestedType))
			{
				return true;
			}
		
			connectedQuality = mCellMgr.GetCellQuality();
			connectedIsCandidate = true;
		}
		
		TReconnectReason reselectionReason = ShouldAcceptSuggestion(connectedIsCandidate, connectedQuality, suggestedQuality, connectedToWiFi);
		if (reselectionReason != TReconnectReason.RR_NO_RECONNECT) {
			if (reselectionReason != TReconnectReason.RR_UNKNOWN) {
				nextEnsemble.SetReconnectReason(reselectionReason);
			}
			return true;
		}
		return false;
	}

	/**
	 * Accepts a switch when the gap reaches the re-selection gap or the current connection is not
	 * a candidate. Over Wi-Fi, a degraded current spot, shown by negative quality, is left at once
	 * for a non-degraded one; a candidate is left only after mCountBetterWifiScans better scans
	 * spanning 12 seconds.
	 */
	private TReconnectReason ShouldAcceptSuggestion(boolean connectedIsCandidate,
													int connectedQuality,
													int suggestedQuality,
													boolean isConnectedToWiFi)
	{
		TReconnectReason result = TReconnectReason.RR_NO_RECONNECT;
		int qualityGap = suggestedQuality - connectedQuality;
		final int minGap = WfApQuality.GetReselectionGap();
		WfLog.Debug("ApMgr", "Reselection: connectedIsCandidate=" + connectedIsCandidate + 
								",suggested=" + suggestedQuality + 
								",connected=" + connectedQuality +
								",gap=" + qualityGap + "/" + minGap);
	
		if (qualityGap >= minGap || !connectedIsCandidate)
		{
			result = TReconnectReason.RR_UNKNOWN;
			if (isConnectedToWiFi) {
				final boolean isConnectedDegraded = (connectedQuality < 0);
				final boolean isSuggestedDegraded = (suggestedQuality < 0);
				if (isConnectedDegraded && !isSuggestedDegraded) {
					result = TReconnectReason.RR_CONNECTED_DEGREDATION;
					WfLog.Debug("ApMgr", "Reselection: Not delaying. Connected network is degraded and suggested network is not.");
				} else if (connectedIsCandidate) {
					long currentTime = LocalTime();
					long timeSinceSuspected = currentTime - mSuspectedReselectionTime;
					mNumReselections++;
					// For example, with three scans required and rescans every 5 seconds: scan one
					// starts the window at 0, scan two at 5 seconds, scan three at 10 seconds has
					// only 10,000 ms, so scan four at 15 seconds is accepted.
					boolean conditionsMet = (mNumReselections >= WfApQuality.mCountBetterWifiScans) && (timeSinceSuspected >= 12000L);
					if (!conditionsMet) {
						WfLog.Debug("ApMgr", "Reselection: " + "Conditions not yet established: repeats=" + mNumReselections + "/" + WfApQuality.mCountBetterWifiScans + ",time=" + ReselectionTimeLog(currentTime));
						// Only the first scan of the window sets its start time; later ones keep
						// it.
						if (mNumReselections == 1) { // First time. Init start time
							mSuspectedReselectionTime = currentTime;
						}
						mDelayedReselection = true;
						StartScanTimer(5000L);
						return TReconnectReason.RR_NO_RECONNECT;
					} else {
						ResetDelayedReselectionParams("Delay is done. Performing re-selection");
					}
				}
			}
		}
		return result;
	}

	private String ReselectionTimeLog(long currentTime) {
		StringBuilder ret = new StringBuilder();
		if (mSuspectedReselectionTime == 0) {
			ret.append("N/R");
		} else {
			ret.append(currentTime - mSuspectedReselectionTime).append("/12000");
		}
		return ret.toString();
	}

	private boolean MustPreferSuggestionOverConnectedWifi(final AccessPoint ap) {
		if (!mHasWiFiIpConnection) {
			WfLog.Debug("ApMgr", "Reselection: Current spot failed to get IP");
			return true;
		}
		// Internet problems count only when access was measured locally and the spot was not
		// verified without interruption.
		boolean mayHaveAccessProblem = ap.IsAccessMeasuredLocally() && !ap.IsInternetVerifiedUninterrupted();
		if (mayHaveAccessProblem) {
			WfLog.Debug("ApMgr", "Reselection: Current spot has no Internet");
			return true;
		} else {
			return false;
		}
	}
	
	private boolean MustPreferSuggestionOverConnectedCell(TConnPickerItemType suggestedType)
	{
		// A cell the manager decided to stay on is not forced to switch.
		if (mCellMgr.IsDecidedToStayConnected()) return false;
		
		switch (suggestedType)
		{
			case ITT_NORMAL_AP:
				WfLog.Debug("ApMgr", "Reselection: Connected to cellular, but not by WeFi decision. Decide Wi-Fi");
				return true;
			
			case ITT_CELLULAR:
				WfLog.Debug("ApMgr", "Reselection: Already connected to cellular, but not by WeFi decision. Decide cell now");
				return true;
				
			default:
				break;
		}
		return false;
	}

	/**
	 * The timer calls timer_OnTime with no context; a failure to create or start it files a crash
	 * report instead of throwing.
	 */
	private void StartScanTimer(long timeInterval) {
		TimeFactoryItf factory = TimeGlobals.GetFactory();
		try {
			factory.CreateTimer().Start(timeInterval, this, null);
		} catch (Throwable th) {
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create scan timer", th, "");
		}
	}
	
	private void HandleConnectionOptionExhausted()
	{
		WfLog.Debug("ApMgr", "Connection options exhausted");
	}

        /**
         * Returns true only when every time, mode, traffic, detection, OPA and screen condition
         * allows a switch. It has side effects: an expired connection phase fakes a failure, and a
         * recent screen switch to on sets mNeedReselectionAfterScreenOn.
         */
        private boolean ConditionsAllowReselection(TMergeReason reason) {
                long localTime = LocalTime();
                long timeSinceConnectingPhaseStart = localTime - mConnectionPhaseStart;
                boolean connectionPhaseTimeout = !(timeSinceConnectingPhaseStart < mConnectionPhaseTimeout);

		long averageRxLimit = WfApQuality.mRxThresholdBps;
		long averageRx = mBehaviorMgr.GetAverageRxBps();
		boolean cellConnected = mCellMgr.IsCellConnected();
                boolean connected = mConnectedBssid != null || cellConnected;
		boolean decidedToStayConnected = mCellMgr.IsCellConnected() && mCellMgr.IsDecidedToStayConnected();

		boolean inDetection = mServiceDetector.IsActive();
		boolean opaDelayReslection = mOpaMgr.DelayReselection();
                boolean delayWifiDisconnectionTimeout = WifiDisconnectionDelay(localTime);
                boolean enoughTimePassedSinceInit = localTime - mInitTime > 15000L;
		boolean isTrafficPreventingReselection = TrafficPreventsReselection(connected, mConnectedBssid != null, cellConnected && decidedToStayConnected, averageRx, averageRxLimit);

		if (connectionPhaseTimeout) {
			// Faking the failure here makes a stuck connection attempt end through the normal
			// failure path.
			OnWifiConnectingPhaseTimeout();
		}

		boolean voipAllowReselection = VoipStateAllowsReselection(localTime);
                boolean stayConnectedAllowReselection = StayConnectedAllowsReselection(localTime);
                boolean screenAllowCondition = ScreenStateAllowsReselection(connectionPhaseTimeout);
		boolean wiFiAllowReselection = WifiStateAllowsReselection();
		boolean isCaptiveBrowserVisible = false;
		// Re-selection is blocked while the current activity name contains
		// WeFiCaptiveBrowserActivity.
		if (SingleWeFiApp.getInstance().getCurrentActivity() != null)
			isCaptiveBrowserVisible = SingleWeFiApp.getInstance().getCurrentActivity().contains("WeFiCaptiveBrowserActivity");

		boolean conditionsAllowReselection = (ReasonAllowsReselection(reason) &&
                                stayConnectedAllowReselection &&
				voipAllowReselection &&
                                screenAllowCondition &&
                                wiFiAllowReselection &&
				mConnMode == TConnMode.WCM_AUTOMATIC &&
				enoughTimePassedSinceInit &&
                                connectionPhaseTimeout &&
                                !mExpectingWiFiDisconnection &&
				!isTrafficPreventingReselection &&
				!inDetection &&
				!opaDelayReslection &&
				delayWifiDisconnectionTimeout && !isCaptiveBrowserVisible);

		WfLog.Debug("ApMgr", "Reselection: " + "ConditionsAllowReselection returning " + conditionsAllowReselection + 
				    ". init=" + mExpectingWiFiDisconnection + TimeLimitLog(timeSinceConnectingPhaseStart) +
				    ",stayConnectedAllows=" + stayConnectedAllowReselection +
				    ",voipAllows=" + voipAllowReselection +
                                    ",screenAllows=" + screenAllowCondition +
				    ",screenAllows=" + screenAllowCondition +
				    ",wifiAllows=" + wiFiAllowReselection +
                                    ",connMode=" + mConnMode +
				    ",initWaitPassed=" + enoughTimePassedSinceInit + " (" + (localTime - mInitTime) + ")" +
                                    ",connected=" + connected +
				    ",wifiConn=" + (mConnectedBssid != null) +
				    ",cellDecided=" + decidedToStayConnected +
				    ",rx=" + averageRx + "/" + averageRxLimit +
				    ",inDetect=" + inDetection +
				    ",opaDelay=" + opaDelayReslection +
				    ",noDisconnectionDelay=" + delayWifiDisconnectionTimeout +
				    ",!isCaptiveBrowserVisible=" + !isCaptiveBrowserVisible);
		return conditionsAllowReselection;
	}

	/**
	 * True once at least one second has passed since the last Wi-Fi disconnection.
	 */
	private boolean WifiDisconnectionDelay(long localTime) {
                return !(localTime - mWifiDisconectedTimestamp < 1000L);
	}

	/**
	 * Traffic blocks a switch only on a working link: a Wi-Fi spot whose last test found internet,
	 * was bypassed or was not yet run, or a cell the manager decided to stay on. For example, with
	 * limit 50,000 and RX 60,000 on such a spot, re-selection is blocked.
	 */
	private boolean TrafficPreventsReselection(boolean connected, boolean wifiConnected, boolean cellFlagA, long rxSpeedPerSecond, long limitSpeedPerSecond) {
		if (!connected) {
			return false;
		} else {
			if (wifiConnected) {
				AccessPoint spot = (AccessPoint)GetConnectedAccessPoint();
				if (spot == null) {
					return false;
				} else {
					TServiceDetectorResult result = spot.GetLastServiceDetectorResult();
					if (result != TServiceDetectorResult.WF_SERVICE_INTERNET && result != TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI && result != TServiceDetectorResult.WF_SERVICE_NOT_TESTED) {
						return false;
					}
				}
			} else if (!cellFlagA) {
				return false;
			}
			return rxSpeedPerSecond >= limitSpeedPerSecond;
		}
	}

	@Override
	public void NotifyVoipCallEvent(TVoipCallEvent voipCallEvent) {
		WfLog.Debug("ApMgr", "NotifyVoipCallEvent: voipCallEvent=" + voipCallEvent);
		switch (voipCallEvent) {
			case VCE_START:
				mVoipCallStartTime = LocalTime();
				break;
			case VCE_END:
				mVoipCallStartTime = 0L;
				break;
			default:
				WfLog.Debug("ApMgr", "NotifyVoipCallEvent: unsupported TVoipCallEvent - " + voipCallEvent);
				break;
		}
	}

        @Override
        public void NotifyStayConnectedEvent(TStayConnectedEvent stayConnectedEvent) {
                WfLog.Debug("ApMgr", "NotifyStayConnectedEvent: stayConnectedEvent=" + stayConnectedEvent);
                switch (stayConnectedEvent) {
                        case SCE_START:
                                mStayConnectedTime = LocalTime();
                                break;
                        case SCE_END:
                                mStayConnectedTime = 0L;
                                break;
                        default:
                                WfLog.Debug("ApMgr", "NotifyStayConnectedEvent: unsupported TStayConnectedEvent - " + stayConnectedEvent);
                                break;
                }
        }

        private boolean VoipStateAllowsReselection(long localTime) {
		// For example, a call started at 1,000,000 ms allows re-selection only after 8,200,000;
		// with no call the start is zero, so the test passes once LocalTime exceeds 7,200,000.
		return localTime - mVoipCallStartTime > 7200000L ;
	}

        private boolean StayConnectedAllowsReselection(long localTime) {
                // Only whether a stay-connected period is open matters; its start time is not
                // compared.
                return mStayConnectedTime == 0L ;
        }

	private String FailedToFindConnectedSpotLog() {
		StringBuilder ret = new StringBuilder();
		ret.append("Could not find connected spot, ");
		ret.append("BSSID=");
		if (mConnectedBssid == null) {
			ret.append("Null");
		} else {
			ret.append(mConnectedBssid.toString());
		}
		return ret.toString();
	}

	/**
	 * Within 6 seconds of the screen turning on, re-selection waits and the polling thread is
	 * asked to retry, except that a connection attempt whose phase has timed out may still be
	 * replaced.
	 */
	private boolean ScreenStateAllowsReselection(boolean connectionPhaseTimeout) {
                WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
                if (systemStateMgr.GetScreenState() == TScreenState.SST_SCREEN_ON) {
                        long lastScreenSwitch = systemStateMgr.GetLastScreenSwitchLocalTime();
                        if (LocalTime() - lastScreenSwitch < 6000L) {
                                mNeedReselectionAfterScreenOn = true;
                                switch (mWifiConnectPhase) {
                                case WCP_ASSOCIATING:
                                case WCP_OBTAINING_IP:
                                    return connectionPhaseTimeout;
                                default:
                                    break;
                                }
                                return false;
                        }
                }
                return true;
        }

	/**
	 * With Wi-Fi switched off nothing waits; otherwise re-selection waits 10 seconds after the
	 * last Wi-Fi switch.
	 */
	private boolean WifiStateAllowsReselection() {
		WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
		if (systemStateMgr.GetWiFiCardState() == TWiFiCardState.WCD_SWITCHED_OFF) {
			return true;
		} else {
			long lastWifiSwitchTime = systemStateMgr.GetLastWifiSwitchLocalTime();
			long timeSinceWifiSwitch = LocalTime() - lastWifiSwitchTime;
			return timeSinceWifiSwitch >= 10000L;
		}
	}

	private String TimeLimitLog(long timeSinceConnectingPhaseStart) {
		StringBuilder ret = new StringBuilder();
		if (mConnectionPhaseStart == 0) {
			ret.append(",time=N/R");
		} else {
			ret.append(TimeGlobals.TimeIntervalString(",time=", timeSinceConnectingPhaseStart)).append(TimeGlobals.TimeIntervalString("/", mConnectionPhaseTimeout));
		}
		return ret.toString();
	}

	/**
	 * Fakes the OS result of a stuck phase: association fails for the beacon being joined, and
	 * DHCP fails for the connected spot with zero traffic, so the normal failure paths run.
	 */
	private void OnWifiConnectingPhaseTimeout() {
		switch (mWifiConnectPhase) {
		case WCP_ASSOCIATING:
			WfLog.Debug("ApMgr", "Association artificial timeout (by WeFi timer, not by OS event). Faking association failure to allow re-selection.");
			SetAssociateResult(mAssociatingBeacon, false);
			break;
		case WCP_OBTAINING_IP:
			WfLog.Debug("ApMgr", "DHCP artificial timeout (by WeFi timer, not by OS event). Faking DHCP failure to allow re-selection.");
			Traffic traffic = new Traffic(0L, 0L, 0);
			SetDhcpResult((AccessPoint) GetConnectedAccessPoint(), false, traffic, traffic);
			break;
		default:
			break;
		}
	}
        

    /**
     * Spots due for removal are dropped through the iterator. Others get their preference group
     * set; on normal scans, affinity is cleared from spots without a profile, a manual refresh
     * clears connection failures, and availability is recorded.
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
	
    
	/**
	 * A spot due for removal is kept while it recently had no internet, unless the map already
	 * holds 300 or more spots.
	 */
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
	 * Skips everything while a connected spot has internet, and skips spots worse than a connected
	 * cell, aged, ad-hoc or blacklisted. Approved spots without failures count as approved; others
	 * may count as SPOC, OPN, captive or open, and one spot can add several kinds.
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


	private void SetAvailability(TWiFiAvailability why, AccessPoint ap)
	{
		
		// Spots prohibited by customization add nothing; the log prints their SSID.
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
	 * OPN spots count as needing terms acceptance, as having wrong credentials after a rejected
	 * WISPr login, or as available, in that order.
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


	private boolean IsSpocRelevant() {
		// SPOC offers matter only on a cell the manager decided to stay on, with the screen not
		// off and the spoc setting enabled, which defaults to true.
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
	 * All three accessors return the same community cache, which is null when disabled.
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

	private boolean CellularCurrentlyBetterThanAp(AccessPoint ap) {
		
		// Strictly higher cell quality wins; a tie keeps the spot.
		if (mCellMgr.GetCellQuality() > ap.GetWiFiQuality()) {
			return true;
		} else {
			return false;
		}
	}




	/**
	 * Tells the observer without requesting a re-sort; callers use it when mNeedsSorting is
	 * already set.
	 */
	private void NotifyChangeNotNecessarilySort(final String str, ConnPickerItemItf newConnection) {
		final ApMgrObserverItf o = mObserver;
		if (o != null) {
			WfLog.Debug("ApMgr", new StringBuilder("NotifyChange: ").append(str));
			o.ApMgr_OnChange(newConnection);
		}
	}
	
	private void NotifyChange(final String str, ConnPickerItemItf newConnection) {
		// Any change that may affect the order marks the list for sorting on its next use.
		mNeedsSorting = true;
		NotifyChangeNotNecessarilySort(str, newConnection);
	}

	private void NotifyChange(final String str) {
		NotifyChange(str, null);
	}
	


	@Override
	public void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> filesFullPath) {
		final String TAG = "ApMgr";
		WfLog.Debug(TAG, "Community Cache changed. Reloading values for access points");

		// Every spot reloads its cached details under the lock, after the cell manager reloads its
		// own.
		synchronized (mLocker) {	          
			mCellMgr.OnCommCacheChange();

			WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
			while (it.hasNext()) {
				Map.Entry<Bssid, AccessPoint> pairs = it.next();
				AccessPoint ap = pairs.getValue();
				RestoreDetailsFromCache(ap);
			}

		}

		// This is registered only when the community cache exists, so it is not null here.
		NotifyAppCategories();
		NotifyChange("Comm cache changed");
		WfLog.Debug(TAG, "Initiating a scan: Communuity Cache files changed");
		DoScan();
	}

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
		// Maps the internal 127 scale back to the original maximum; for example, if mOrigMaxQ were
		// 254 the factor would be 2.0.
		return WfApQuality.mOrigMaxQ / 127.0f;
	}

	private void HandleBadConnectedSpot() {
		boolean shouldDisconnect = false;

		// The flag is read and cleared under the lock so only one caller notifies the observer for
		// each request.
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

	/**
	 * Does nothing when the BSSID is unchanged, so repeated calls cost nothing.
	 */
	private void SetConnected(final Bssid id) {
		if(ConnectedSpotChanged(id)){
			DoSetConnected(id);
		}
	}

	/**
	 * Null and non-null compare as different, two nulls as the same, and two BSSIDs by equals.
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
	 * All spots are updated for the new connection; the new connected spot gets the connected
	 * RSSI, UGM permission and the behavior manager notice, and quality and the delay state are
	 * reset in either direction.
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
	 * A spot without a CNR gets one made from its BSSID's long value.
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
	 * Marks each spot connected or associating by BSSID and returns the connected one; a
	 * blacklisted connected spot requests a disconnection only when an observer exists.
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
	 * Configuration errors are logged and count as the provider not existing.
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
	 * Spots without a premium provider are skipped; returns whether any spot's credentials flag
	 * changed.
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


	@Override
	public boolean HasBetterConnectionOptions()
	{
		
		// Uses the connected Wi-Fi's quality, or the cell's when only cell is connected, and
		// returns false with neither. A cell that is allowed, unconnected, with packet data and
		// strictly higher quality is better, as is any unconnected, non-aged candidate with
		// strictly higher quality.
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
	



	@Override
	public WfWiFiAvailabilityItf WiFiAvailability() 
	{
		WfWiFiAvailability wiFiAvailablity = mWiFiAvailablity;
		
		final WfConfigItf cfg = mConfig;

		final TWiFiAvailability mostImportant = wiFiAvailablity.MostImportant();
		// When a SPOC offer is the most important availability, the time is stored as the last
		// connection offer before returning.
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

	@Override
	public void SpocDisplayed() {
		String TAG = "ApMgr";
		WfLog.Debug(TAG, "SPOC displayed");

		// Each listed spot records the display, and a SPOC merge then recalculates quality and
		// availability without suggesting a switch.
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
	
	@Override
	public void SpocClicked(TSpocButton button) {
		String TAG = "ApMgr";
		WfLog.Debug(TAG, new StringBuilder("SPOC button clicked: ").append(button));

		synchronized (mLocker) {
			int numSpots = NumSpotsInList();
			for (int i=0; i<numSpots; i++) {
				AccessPoint ap = mApList.get(i);
				// Each click is written to the local cache per spot, and the cache is synced with
				// force after the observer is told.
				ap.SetSpocClicked(button);

				UpdateCache(ap);
			}
			MergeScanResults(null, TMergeReason.MGR_SPOC_CLICKED, TScanTrigger.STR_GENERAL);
		}

		NotifyChange("SPOC clicked");
		SyncLocalCache(true);
	}

    @Override
    public boolean ForceLogin()
    {
     	// Login can be forced only while a spot is connected.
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
			// Availability is rebuilt by the merge after the notification state is cleared.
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
		// Searches are made over the current main connection type.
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

	@Override
	public WfWifiPlaceItf NetworkInfo(final Bssid bssid, final Ssid ssid) 
	{
		WfLog.Debug("ApMgr", BssidSsidActionString("FindWifi",bssid,ssid)); 
		// Builds a temporary spot that is not put in the map and fills it from the caches under
		// the lock, so the place reports the cached category and captive flag with unknown
		// encryption.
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

	@Override
	public int BehaviorApProvider_GetBestCandidateGrade() {
		// -1 when the list is empty or its top spot is not a candidate; NumSpotsInList sorts
		// first.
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

	@Override
	public int BehaviorApProvider_GetConnectedGrade() {
		synchronized (mLocker) {
			// -1 when no spot is connected.
			final AccessPoint connectedAp = (AccessPoint) GetConnectedAccessPoint();
			if (connectedAp == null) {
				return -1;
			}
			return connectedAp.GetWiFiQuality();
		}
	}

	@Override
	public TConnFilter BehaviorApProvider_GetConnFilter() {
		return mSorter.GetConnFilter();
	}

	@Override
	public TConnMode BehaviorEngineStateProvider_GetConnMode() {
		return mConnMode;
	}

	@Override
	public TConnModeReason BehaviorEngineStateProvider_GetConnModeReason() {
		return mConnModeReason;
	}

	@Override
	public String BehaviorEngineStateProvider_GetGroups() {
		synchronized (mLocker) {
			return mGroups;
		}
	}

	@Override
	public long BehaviorEngineStateProvider_GetCnc() {
		return CoreFactory.GetCnc();
	}

	@Override
	public void CellMgr_OnCellConnected() {
		WfLog.Debug("ApMgr", "OnCellConnected");
		// A connected cell is no longer bad; the cell timer is cleared if the manager decided to
		// stay, and quality is recalculated.
		mCellIsBadUntil = 0;
		CheckIfCellConnectedByDecision();
		CellMgr_OnDataChangedOutOfScan();
	}

	@Override
	public void CellMgr_OnDecidedToStayConnected() {
		WfLog.Debug("ApMgr", "OnDecidedToStayConnected");
		CheckIfCellConnectedByDecision();
	}

	@Override
	public void CellMgr_OnDataChangedOutOfScan() {
		synchronized (mLocker) {
			RecalculateQuality();
		}
		NotifyChange("Cell data changed");
	}

	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState state) {
		synchronized (mLocker) {
			// A screen change starts any delayed re-selection from scratch.
			ResetDelayedReselectionParams("New screen state");
		}
	}
	
	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long rx, long tx, int usedApi) {
		// Switching Wi-Fi off is reported as a disconnection, then an empty scan with the current
		// cell data drops all spots from view; the pseudo scan flag stays set, so one more empty
		// scan is replayed once re-selection is allowed.
		if (state == TWiFiCardState.WCD_SWITCHED_OFF) {
			SetWiFiDisconnected();
		}
		synchronized (mLocker) {
			if (state == TWiFiCardState.WCD_SWITCHED_ON) {
				mNumScansSinceWiFiOn = 0;
				mNeedPsaudoScan = false;
			}
		}
		
		if (state == TWiFiCardState.WCD_SWITCHED_OFF){ //when WiFi signal goes off, it means currently we do not see any WiFi
			WfCellItf cellData = mCellMgr.GetCellData();
			mNeedPsaudoScan = true;
			Scanner_OnResults(TScanTrigger.STR_GENERAL, null, cellData); // results with no beacons, only the cell data
		}
	}

	@Override
	public boolean HasWiFiIpConnection() {
		return mHasWiFiIpConnection;
	}

	@Override
	public boolean IsConnectedToAdHoc() {
		synchronized (mLocker) {
			// True only with an IP connection in a connected phase to a known spot of ad-hoc type.
			if (!mHasWiFiIpConnection) {
				return false;
			}
			if (!IsConnectedToWiFi()) {
				return false;
			}
			final AccessPoint ap = GetAccessPointImpl(mConnectedBssid);
			if (ap == null) {
				return false;
			}
			final boolean isAdHoc = (ap.GetType() == TBeaconType.WF_BEACON_AD_HOC);
			return isAdHoc;
		}
	}

	@Override
	public boolean AtLeastOneInfrastructureAccessPointSeen() {
		synchronized (mLocker) {
			// Only the top spot of the sorted list is checked; it must be non-aged and of
			// infrastructure type.
			if (NumSpotsInList() == 0) {
				return false;
			}
			final AccessPoint spot = mApList.get(0);
			if (spot.IsAged()) {
				return false;
			}
			if (spot.GetType() != TBeaconType.WF_BEACON_INFRASTRUCTRE) {
				return false;
			}
			return true;
		}
	}

	@Override
	public void OpnRealmMgr_OnOneRealmChange(WfOpnRealmItf changedRealm) {
		// Spots of the changed realm are reset before the observer is told.
		RespondToRealmChange(changedRealm);
		NotifyChange("Realm has changed");
	}

	public void SetServerTalker(final ServerTalkerItf serverTalker) {
		// These setters must be called before scans and callbacks arrive: mServiceDetector and
		// mOpaMgr are used without null checks in ConditionsAllowReselection and in the service
		// detector paths.
		mServerTalker = serverTalker;
	}

	public void SetServiceDetector(final ServiceDetectorAdv serviceDetector) {
		mServiceDetector = serviceDetector;
	}

	public void SetWiFiController(final WfWiFiControllerApObserverItf wiFiController) {
		mWiFiController = wiFiController;
	}

	public void SetSystemStateMgr(final WfSystemStateMgrItf systemStateMgr) {
		systemStateMgr.AddObserver(this);
	}

	private int NumSpotsInList() { // Number of spots in the list (including aged)
		// Sorts when needed as a side effect, so callers read mApList in order right after.
		SortSpots();
		return mApList.size();
	}

	private void CheckIfCellConnectedByDecision() {
		final boolean isCellConnected = mCellMgr.IsCellConnected();
		if (!isCellConnected) {
			return;
		}
		final boolean isDecidedToStayConnected = mCellMgr.IsDecidedToStayConnected();
		if (!isDecidedToStayConnected) {
			return;
		}
		// Only a cell the manager decided to stay on clears the cell connection timer.
		UnsetConnectionPhaseTimeout("Cell connected", TConnType.CNT_CELL);
	}

	/**
	 * Realm-based OPN spots whose realm id equals the changed one have their connection failures
	 * and internet results cleared; when one of them is connected, the broadcaster reports changed
	 * credentials outside the lock.
	 */
	private void RespondToRealmChange(final WfOpnRealmItf changedRealm) {
		boolean shouldNotifyCredentialsChange = false;
		synchronized (mLocker) {

			final String realmId = changedRealm.GetId();

			final WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
			while (it.hasNext()) {
				final Map.Entry<Bssid, AccessPoint> currEntry = it.next();
				final AccessPoint currAP = currEntry.getValue();
				WfOpnWifiItf accessPointOpnDetails = currAP.GetOpnDetails();

				if (accessPointOpnDetails != null) {
					final boolean isExternalCredentialOpnSpot = !accessPointOpnDetails.IsAcceptTermsRequired();
					if (isExternalCredentialOpnSpot && (accessPointOpnDetails.GetRealmId().compareTo(realmId) == 0)) {
						// changed-realm-id which means that connection failures 
						// and internet failures should be reset
						currAP.ResetConnectionFailures();
						currAP.ResetInternetTestResult();

						if (currAP.IsConnected()) {
							// AP is connected, so we should notify that credentials has been changed
							shouldNotifyCredentialsChange = true;
						}
					}
				}
			}
		}

		if (shouldNotifyCredentialsChange) {
			WfLog.Debug("ApMgr", "Realm of connected spot changed");
			mConnectionChangeBroadcaster.CredentialsChanged();
		}
	}

	private void SyncLocalCache(final boolean force) {
		try {
			// The force flag goes to the cache as is; failures are logged, not thrown.
			mLocalCache.Sync(force);
		} catch (final WfException e) {
			WfLog.Err("ApMgr", new StringBuilder("Failed to sync local cache: ").append(e.toString()));
		}
	}

	/**
	 * Builds the server report row of one spot, narrowing enum values to bytes and using -1 as the
	 * OPN network id of non-OPN spots.
	 */
	private static CnrScan ApToCnrScan(final AccessPoint access) {
		final Bssid bssid = access.GetBssid();
		final Ssid ssid = access.GetSsid();
		final TAffinityType affType = WfHesConvert.TAffinity2TAffinityType(access.GetAffinity());
		final WfOpnBaseItf opnData = access.GetOpnDetails();
		WfApBehaviorMgrData behaviorData = access.GetBehaviorMgrData();
		final CnrScan hsItem = new CnrScan();

		hsItem.setAccessibility(HessianAccessibility(access));
		hsItem.setBssid(WeFiHesConv.HessianValue(bssid));
		hsItem.setCategory((byte) (access.GetCategory().fromEnumToInt()));
		hsItem.setCnr(access.GetCnr());
		hsItem.setEncType((byte) (access.GetEncMode().fromEnumToInt()));
		hsItem.setIsCandidate(access.IsConnectionCandidate() ? (byte) 1 : (byte) 0);
		hsItem.setProfileStatus((byte) (access.GetProfileStatus().FromEnumToInt()));
		hsItem.setQualityGrade(access.GetWiFiQuality());
		hsItem.setServiceType(access.IsCaptive() ? (byte) 1 : (byte) 0);
		hsItem.setSignal(access.GetRssi_dBm());
		hsItem.setSsid(WeFiHesConv.HessianValue(ssid));
		hsItem.setAffinityType((byte) (affType.FromEnumToInt()));
		hsItem.setOpnNetworkId((opnData != null) ? opnData.GetNetworkId() : -1);
		hsItem.setNumConnFailure(behaviorData.GetAssociateAndDhcpFailures());
		hsItem.setNumInetFailure(behaviorData.GetInternetTestFailures());
		hsItem.setWiFiFrequency(access.GetWiFiFrequency());

		return hsItem;
	}

	private static int HessianAccessibility(final AccessPoint access) {
		return WfCoreType.TInternetStatus2TInetAccess(access.InternetStatus()).FromEnumToInt();
	}

	/**
	 * Iterates the live map, so callers must hold mLocker; spots are removed only through the
	 * iterator.
	 */
	private WfHashMapIterator<Bssid, AccessPoint> GetApIterator() {
		return new WfHashMapIterator<Bssid, AccessPoint>(mAccessPoints);
	}

	private static boolean IsWiFiOn() {
		// Any card state other than switched off counts as on.
		final WfSystemStateMgrItf ssmgr = CoreFactory.GetSystemStateMgr();
		return ssmgr.GetWiFiCardState() != TWiFiCardState.WCD_SWITCHED_OFF;
	}

	public void SetConnectionChangeBroadcaster(final WfConnectionChangeBroadcaster connectionChangeBroadcaster) {
		mConnectionChangeBroadcaster = connectionChangeBroadcaster;
	}

	private static ArrayList<AccessPoint> CreateAccessPointList() {
		return new ArrayList<AccessPoint>();
	}

	@Override
	public boolean GetHasWiFiIpConnection() {
		return HasWiFiIpConnection();
	}

	@Override
	public boolean GetIsCellConnected() {
		return mCellMgr.IsCellConnected();
	}

	@Override
	public TConnMode GetConnMode() {
		return mConnMode;
	}

	@Override
	public TConnType GetMainConnection() {
		// A Wi-Fi IP connection takes precedence over a connected cell.
		if (HasWiFiIpConnection()) {
			return TConnType.CNT_WIFI;
		}
		if (mCellMgr.IsCellConnected()) {
			return TConnType.CNT_CELL;
		}
		return TConnType.CNT_NONE;
	}

	private WfOpnWifiItf GetOpnDetailsForConnectedAccessPoint() {
		final AccessPointItf connectedAp = GetConnectedAccessPoint();

		if (connectedAp == null) {
			WfLog.Warn("ApMgr", "Got captive connect data request while no AP is connected");
			return null;
		}

		return connectedAp.GetOpnDetails();
	}

	@Override
	public WfWisprCredentialsIteratorItf CreateCredetialsIterator() {
		// Returns null when no spot is connected, it is not an OPN spot, or it needs terms
		// acceptance instead of credentials.
		final WfOpnWifiItf opnWifi = GetOpnDetailsForConnectedAccessPoint();
		if (opnWifi == null) {
			WfLog.Debug("ApMgr", "Got WISPr creds request, but either no AP is connected, or connected AP is not an OPN. This is not supported.");
			return null;
		}
		if (opnWifi.IsAcceptTermsRequired()) {
			WfLog.Debug("ApMgr", "Got WISPr creds request, but connected AP is expected to be Accept Terms. This is not supported.");
			return null;
		}
		final String connectedRealmId = opnWifi.GetRealmId();
		final ArrayList<String> otherAcceptedRealms = opnWifi.GetOtherAcceptedRealms();
		final ArrayList<WfWisprCredentialsItf> users = CreateWisprCredentialsList(connectedRealmId, otherAcceptedRealms);
		return WfWisprCredentialsIterator.Create(users);
	}

	@Override
	public boolean IsAcceptTerms() {
		final WfOpnWifiItf opnWifi = GetOpnDetailsForConnectedAccessPoint();
		if (opnWifi == null) {
			return false;
		}
		return opnWifi.IsAcceptTermsRequired();
	}

	@Override
	public boolean IsAutoLoginAllowedForCurrentAp() {
		final WfOpnWifiItf opnWifi = GetOpnDetailsForConnectedAccessPoint();
		if (opnWifi == null) {
			return false;
		}
		return opnWifi.IsWisprAutoLogin();
	}

	@Override
	public boolean IsLoginUsingCredentials() {
		// False when no OPN spot is connected.
		final WfOpnWifiItf opnWifi = GetOpnDetailsForConnectedAccessPoint();
		if (opnWifi == null) {
			return false;
		}
		return !opnWifi.IsAcceptTermsRequired();
	}

	@Override
	public String GetSsidString() {
		final BeaconItf AccessPoint = GetConnectedAccessPoint();

		if (AccessPoint == null) {
			WfLog.Warn("ApMgr", "Got captive connect data request while no AP is connected");
			// Returns the null-string value when no spot is connected and "null" for a connected
			// spot without an SSID.
			return WfStringUtils.NullString();
		}
		final Ssid ssid = AccessPoint.GetSsid();
		return ssid == null ? "null" : ssid.toString();
	}

	/**
	 * Lists credentials for the connected realm first and then the other accepted realms; in
	 * automatic mode, realms without auto-login are skipped, and realms without credentials are
	 * skipped in every mode.
	 */
	private ArrayList<WfWisprCredentialsItf> CreateWisprCredentialsList(final String connectedRealm, final ArrayList<String> otherAcceptedRealms) {

		WfLog.Debug("ApMgr", new StringBuilder("Create credentials list for realm ").append(connectedRealm));

		final ArrayList<WfWisprCredentialsItf> res = new ArrayList<WfWisprCredentialsItf>();
		final ArrayList<String> realms = new ArrayList<String>();
		// add connected realm as the first OPN provider to try to login with
		realms.add(connectedRealm);

		// add all other accepted realms
		if (otherAcceptedRealms != null) {
			for (int index = 0; index < otherAcceptedRealms.size(); index++) {
				realms.add(otherAcceptedRealms.get(index));
			}
		}

		final WfOpnRealmMgrItf realmMgr = CoreFactory.GetOpnRealmMgr();
		for (int index = 0; index < realms.size(); index++) {
			final String realmId = realms.get(index);
			final WfOpnRealmItf realm = realmMgr.GetRealm(realmId);

			boolean shouldBeIncluded = true;

			if (IsAutomaticMode()) {
				// in automatic connection mode, realms whose
				// auto-login is disabled are filtered out
				shouldBeIncluded = realm.IsAutoLogin();
			}

			if (shouldBeIncluded) {
				// Any non-null credentials are accepted.
				final WfOpnRealmCredsItf creds = realm.GetCredentials();
				if (creds != null) {
					// a clone of the realm's credentials is handed out
					res.add(creds.Clone());
					WfLog.Debug("ApMgr", new StringBuilder("-- Add credentials of realm ").append(realmId));
				}
			}
		}

		return res;
	}

	public void SetOpnRealmLoginObserver(final WfOpnRealmLoginObserverItf opnRealmLoginObserver) {
		mOpnRealmLoginObserver = opnRealmLoginObserver;
	}

	@Override
	public Bssid StrongestBssid() {
		// The first non-aged, non-ad-hoc spot seeds the search and only a strictly stronger RSSI
		// replaces it, so ties keep the earlier spot in map iteration order.
		Bssid strongestBssid = null;
		int dbStrength = -1000;
		synchronized (mLocker) {
			final WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
			while (it.hasNext()) {
				final AccessPoint access = it.next().getValue();
				if (access.IsAged()) {
					continue;
				}
				if (access.IsAdHoc()) {
					continue;
				}
				if (strongestBssid == null) {
					strongestBssid = access.GetBssid();
					dbStrength = access.GetRssi_dBm();
				}
				final int accessStrength = access.GetRssi_dBm();
				if (accessStrength > dbStrength) {
					dbStrength = accessStrength;
					strongestBssid = access.GetBssid();
				}
			}
		}
		if (strongestBssid != null) {
			WfLog.Debug("ApMgr", new StringBuilder("StrongestBssid: ").append(strongestBssid.toString()));
		} else {
			WfLog.Debug("ApMgr", "StrongestBssid: none");
		}
		return strongestBssid;
	}

	@Override
	public boolean IsBssidInScan(final Bssid bssid) {
		boolean res = false;
		synchronized (mLocker) {
			res = DoIsBssidInScan(bssid);
		}
		WfLog.Debug("ApMgr", new StringBuilder("IsBssidInScan:").append(", bssid=" + (bssid == null ? "NULL" : bssid.toString())).append(",result=").append(res));
		return res;
	}

	@Override
	public boolean IsAnyAccessPointInScan() {
		boolean res = false;
		synchronized (mLocker) {
			res = DoIsAnyAccessPointInScan();
		}
		WfLog.Debug("ApMgr", new StringBuilder("IsAnyAccessPointInScan returns ").append(res));
		return res;
	}

	/**
	 * True only for a known, non-aged, non-ad-hoc spot whose stored BSSID equals the one asked
	 * for.
	 */
	private boolean DoIsBssidInScan(final Bssid bssid) {
		if (bssid == null) {
			return false;
		}
		AccessPoint ap = mAccessPoints.get(bssid);
		if (ap == null) {
			return false;
		}
		if (ap.IsAged()) {
			return false;
		}
		if (ap.IsAdHoc()) {
			return false;
		}
		if (!bssid.equals(ap.GetBssid())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean IsConnectedToWiFi() {
		// The DHCP phase already counts as connected to Wi-Fi.
		switch (mWifiConnectPhase) {
		case WCP_CONNECTED_AND_HAS_IP:
		case WCP_OBTAINING_IP:
			return true;
		case WCP_DISCONNECTED:
		case WCP_ASSOCIATING:
			return false;
		default:
			WfLog.Warn("ApMgr", new StringBuilder("Cannot determine if connected to Wi-Fi, because state is unsupported: ").append(mWifiConnectPhase));
			return false;
		}
	}

	@Override
	public boolean SpocAvailable() {
		return mWiFiAvailablity.MostImportant() == TWiFiAvailability.WFA_SPOC;
	}

	@Override
	public boolean ExternalProfileAvailable() {
		return mSpotWithExternalProfileSeen;
	}

	@Override
	public void TimePollingThread_OnPolling(final long timestamp) {
		// The flag is checked again under the lock. If the screen went off, the retry is dropped;
		// if all conditions allow, re-selection runs on the last scan when it is at most 5 seconds
		// old, otherwise a new scan is started.
		if (mNeedReselectionAfterScreenOn) {
			boolean triggerAnotherScan = false;
			ConnPickerItemItf next = null;

			synchronized (mLocker) {
				if (mNeedReselectionAfterScreenOn) {
					if (CoreFactory.GetSystemStateMgr().GetScreenState() == TScreenState.SST_SCREEN_OFF) {
						mNeedReselectionAfterScreenOn = false;
					} else {
						long timeSincePhaseStart = LocalTime() - mConnectionPhaseStart;
						boolean isTimeout = (timeSincePhaseStart >= mConnectionPhaseTimeout);
						if (ScreenStateAllowsReselection(isTimeout)) {
							TMergeReason mergeReason = TMergeReason.MGR_RESELECTION_AFTER_SCREEN_ON;
							if (ConditionsAllowReselection(mergeReason)) {
								mNeedReselectionAfterScreenOn = false;
								// latest scan results are used only if at most 5 seconds old
								if ((LocalTime() - mLastScanTimestamp) <= 5000L) {
									WfLog.Debug("ApMgr", "Performing re-selection after screen on, using latest scan results");
									// PostMerge runs without merging beacons, so it only re-scores
									// and re-decides on the stored spots.
									next = PostMerge(mergeReason, TScanTrigger.STR_GENERAL);
									HandleNextConnIsCell(next);
								} else {
									triggerAnotherScan = true;
								}
							}
						}
					}
				}
			}

			if (triggerAnotherScan) {
				WfLog.Debug("ApMgr", "Initiating a scan: Screen off suspension done");
				DoScan();
			}

			if (next != null) {
				NotifyChangeNotNecessarilySort("Re-selection after screen on results", next);
				HandleBadConnectedSpot();
				SyncLocalCache(false);
			}
		}
		// Runs on every poll, so a pending empty scan is replayed as soon as conditions allow.
		PseudoScan();
	}

	
	private void PseudoScan() {
		boolean handleScanResults = false;
		WfCellItf cellData = null;
		synchronized (mLocker) { //We want to avoid interleaving of WiFi scan results and pseudo scan results
			if (mNeedPsaudoScan && ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN)) {
				mNeedPsaudoScan = false;
				handleScanResults = true;
				cellData = mCellMgr.GetCellData();
			}			
		}
		if (handleScanResults) {
			WfLog.Debug("ApMgr", "Pseudo scan results is executed");
			Scanner_OnResults(TScanTrigger.STR_GENERAL, null, cellData);
		}		
	}

  private boolean DoIsAnyAccessPointInScan ()
  {
    WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
    while (it.hasNext())
    {
      AccessPoint ap = it.next().getValue();
      if (!ap.IsAged() && !ap.IsAdHoc())
	return true;
    }
    return false;
  }

  private static Map<Bssid,AccessPoint> CreateAccessPointHashMap ()
  {
    // The map comes from the shared utility factory, not a plain constructor.
    return BaseUtilExt.createMap();
  }

  private static String S (final Bssid bssid)
  {
    if (bssid == null)
      return "null";
    else
      return bssid.toString();
  }

  private static String S (final Ssid ssid)
  {
    if (ssid == null)
      return "null";
    else
      return ssid.toString();
  }

  private static int Size (final ArrayList<BeaconItf> lst)
  {
    if (lst == null)
      return 0;
    else
      return lst.size();
  }

  private static long LocalTime ()
  {
    // All timing here uses the factory's local time; ReportTag uses wall-clock time instead.
    return TimeGlobals.GetFactory().LocalTime();
  }
/////////////////////////////////////////////////////////////////////////////////////////
// Behavior interfaces
/////////////////////////////////////////////////////////////////////////////////////////
  private WfOpnWifiItf ConnectedApOpn ()
  {
    AccessPointItf connectedAp = GetConnectedAccessPoint();
    if (connectedAp == null)
      return null;
    else
      return connectedAp.GetOpnDetails();
  }

  @Override public float BehaviorApProvider_GetConnectedCapex ()
  {
    // Non-OPN or missing spots give zero cost values and network id -1.
    WfOpnBaseItf opn = ConnectedApOpn();
    if (opn == null)
      return 0f;
    else
      return opn.GetCapex();
  }

  @Override public float BehaviorApProvider_GetConnectedOpex ()
  {
    WfOpnBaseItf opn = ConnectedApOpn();
    if (opn == null)
      return 0f;
    else
      return opn.GetOpex();
  }

  @Override public int BehaviorApProvider_GetConnectedOpnNetworkId ()
  {
    WfOpnBaseItf opn = ConnectedApOpn();
    if (opn == null)
      return -1;
    else
      return opn.GetNetworkId();
  }

  private void RestartConnectionPhaseTimeout (final String reason, long timeoutLengthMs, TConnType connectingTo)
  {
    WfLog.Debug("ApMgr", "Restarting connection phase timeout to "+WfEnumToString.ConnTypeStr(connectingTo)+" (curr="+WfEnumToString.ConnTypeStr(mConnectingTo)+"): "+reason);
    // The type being connected is recorded so a later clear for another type leaves this timer
    // running.
    mConnectionPhaseStart = LocalTime();
    mConnectionPhaseTimeout = timeoutLengthMs;
    mConnectingTo = connectingTo;
  }

  private void UnsetConnectionPhaseTimeout (final String reason, TConnType connectingTo)
  {
    WfLog.Debug("ApMgr", "Unsetting connection phase timeout to "+WfEnumToString.ConnTypeStr(connectingTo)+" (curr="+WfEnumToString.ConnTypeStr(mConnectingTo)+"): "+reason);
    // For example, a running cell timer stays set when a Wi-Fi step asks to clear its own timer.
    if (mConnectingTo == connectingTo)
      mConnectionPhaseStart = 0;
  }

  /**
   * Resets the behavior manager connection failure counters of all listed access points.
   */
  private void ResetBehaviorMgrConnectionFailureCounters ()
  {
    // Reaches only the spots in the sorted list, which NumSpotsInList sorts first.
    synchronized (mLocker)
    {
      final int numSpots = NumSpotsInList();
      for (int i=0; i < numSpots; i++)
      {
        AccessPoint ap = mApList.get(i);
        ap.ResetBehaviorMgrConnectionFailureCounters();
      }
    }
  }

  @Override public void NotifyRssiChanged (long millis, final int rSSI_dBm, final int speed)
  {
    boolean rssiChanged = false;
    synchronized (mLocker)
    {
      // The RSSI is stored with the reported time and not marked as from a scan; a scan follows
      // only when re-selection is allowed and the RSSI tracker calls the change significant.
      AccessPoint ap = GetAccessPointImpl(mConnectedBssid);
      if (ap == null)
      {
        WfLog.Warn("ApMgr", "Got RSSI change while connected Wi-Fi network is unknown");
        return;
      }
      ap.SetRssi_dBm(rSSI_dBm, millis, false);
      if (ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN) && mRssiChange.OnRssiChange(rSSI_dBm))
        rssiChanged = true;
    }
    WifiRssiChanged report = new WifiRssiChanged (millis, rSSI_dBm,speed);
    mBehaviorMgr.Notify(report);
      if (rssiChanged)
       {
         WfLog.Debug("ApMgr", "Initiating scan due to signigicant change in RSSI of connected Wi-Fi ("+rSSI_dBm+")");
         DoScan();
       }
  }

  @Override public long GetCommCacheFileSystemTimestamp ()
  {
    if (mCommunityCache == null) return 0;
    return mCommunityCache.NewestFileTimestamp();
  }

  @Override
  public WfSpotPreferenceItf GetPreference(final Ssid ssid, final TEncMode encMode)
  {
    // A placeholder spot with an empty BSSID carries the SSID and encryption mode for the
    // preference lookup.
    NaiveAccessPoint ap = NaiveAccessPoint.Create(new Bssid(), -1L, ssid, encMode, -50, TProfileStatus.PFS_UNKNOWN, "");

    synchronized(mLocker)
    {
      return mPreferencer.GetSpotPreference(ap);
    }
  }

  @Override
  public ArrayList<WfSpotPreferenceItf> GetAllPreferences()
  {
    synchronized(mLocker)
    {
      return mPreferencer.GetAllPreferences();
    }
  }

  @Override public BeaconItf BehaviorApProvider_GetConnectedBeacon ()
  {
    synchronized(mLocker)
    {
      AccessPoint ap = (AccessPoint) GetConnectedAccessPoint();
      if (ap == null) return null;
      return ap;
    }
  }

  /**
   * Fill container with relevant data from scan and connectivity to WiFi base-stations. This data is
   * being used by behavior manager.
   *
   * @param resetConnectionFailureCounters whether to reset the connection failure counters of the listed access points
   */

  @Override public BehaviorApProviderDataItf BehaviorApProvider_GetAllData (boolean resetConnectionFailureCounters)
  {
    // Gathers scan statistics for the behavior manager: OPN costs are read before the lock, then
    // counts, the best candidate and a report row for every non-aged, non-ad-hoc spot are built
    // from the sorted list. Failure counters are reset only when asked and the list is not empty.
    final TConnFilter connectionCriteria;
    final int numWiFiCandidates;
    final int numWiFiScanned;
    final int maxCandidateScanGrade;
    final long lastScanTimestamp;
    final ArrayList<CnrScan> wifis = new ArrayList<CnrScan>();
    final float connectedCapex;
    final float connectedOpex;
    final int connectedOpnNetworkId;
    final BeaconItf connectedBeacon;
    final CnrScan bestCnr;
    int connGrade = -1;
    WfOpnBaseItf opn;

    opn = ConnectedApOpn();
    if (opn != null)
    {
      connectedCapex = opn.GetCapex();
      connectedOpex = opn.GetOpex();
      connectedOpnNetworkId = opn.GetNetworkId();
    }
    else
    {
      connectedCapex = 0f;
      connectedOpex = 0f;
      connectedOpnNetworkId = -1;
    }
    synchronized (mLocker)
    {
      final int numSpots = NumSpotsInList();
      connectionCriteria = mSorter.GetConnFilter();
      int numScanned = 0, numCandSeen = 0;
      AccessPoint connectedAP = (AccessPoint) GetConnectedAccessPoint();
      connectedBeacon = connectedAP;
      if (connectedAP != null) connGrade = connectedAP.GetWiFiQuality();
      if (numSpots != 0)
      {
        AccessPoint firstAp = mApList.get(0);
        if (firstAp.IsConnectionCandidate())
        {
          maxCandidateScanGrade = firstAp.GetWiFiQuality();
          bestCnr = ApToCnrScan(firstAp);
        }
        else
        {
          maxCandidateScanGrade = -1;
          bestCnr = null;
        }
        for (int i=0; i < numSpots; i++)
        {
          AccessPoint ap = mApList.get(i);
          if (ap.IsConnectionCandidate())
            numCandSeen++;
          if (!ap.IsAged() && !ap.IsAdHoc())
          {
            numScanned++;
            wifis.add(ApToCnrScan(ap));
          }
        }
        numWiFiCandidates = numCandSeen;
        numWiFiScanned = numScanned;
        lastScanTimestamp = mLastScanTimestamp;
        if (resetConnectionFailureCounters) ResetBehaviorMgrConnectionFailureCounters();
      }
      else
      {
        lastScanTimestamp = -1;
        numWiFiCandidates = 0;
        numWiFiScanned = 0;
        maxCandidateScanGrade = -1;
        bestCnr = null;
      }
    }
    return CreateApProvidorData(numWiFiCandidates,numWiFiScanned,maxCandidateScanGrade,
            connGrade,connectionCriteria,connectedCapex,connectedOpex,connectedOpnNetworkId,connectedBeacon,wifis,bestCnr,lastScanTimestamp);
  }

  @Override public ArrayList<AccessPointItf> BehaviorApProvider_GetApList ()
  {
    ArrayList<AccessPointItf> res = new ArrayList<AccessPointItf>();
    int size;
    synchronized (mLocker)
    {
      // Reads mApList as last sorted, without sorting again, and returns each spot's
      // CloneAccessPoint.
      size = mApList.size();
      for (int i=0; i < size; i++)
      {
        AccessPoint ap = mApList.get(i);
        res.add(ap.CloneAccessPoint());
      }
    }
    return res;
  }


////////////////////////////////////////////////////////////////////////////////////////////////
// WfTimerObserverItf
   @Override public void timer_OnTime (Object context)
   {
    // Acts only while a re-selection is delayed in automatic mode with the screen on: it scans to
    // confirm the need, or resets the delay and schedules another try in 15 seconds.
    if (mDelayedReselection && IsAutomaticMode() && IsScreenOn())
    {
	if (ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN))
         {
	   WfLog.Debug("ApMgr","Reselection: Performing scan to affirm re-selection need");
	   DoScan();
         }
	else
	{
	   ResetDelayedReselectionParams("Reselection: "+
	       "While intending to perform scan for re-selection affirmation, re-selection is not-allowed. Scheduling scan in "+15+" seconds");
	  StartScanTimer(15000L);
	}
    }
  }

////////////////////////////////////////////////////////////////////////////////////////////////
// BehaviorApProviderDataItf

  private BehaviorApProviderDataItf CreateApProvidorData (
              int numWiFiCandidates,
              int numWifiApsReallyScanned,
              int maxCandidateScanGrade,
              int connectedScanGrade,
              TConnFilter connectionCriteria,
              float connectedCapex,
              float connectedOpex,
              int connectedOptNetworkId,
              BeaconItf connectedBeacon,
              ArrayList<CnrScan> wifis,
              CnrScan bestCnr,
              long lastScanTimestamp)
  {
    return WfApProvidorData.Create(numWiFiCandidates,numWifiApsReallyScanned,
            maxCandidateScanGrade,connectedScanGrade,connectionCriteria,connectedCapex,connectedOpex,connectedOptNetworkId,
            connectedBeacon,wifis,bestCnr,lastScanTimestamp);
  }

  private boolean IsAutomaticMode ()
  {
    // Automatic mode is the precondition for delayed re-selection and for counting a connection as
    // made by this code.
    return mConnMode == TConnMode.WCM_AUTOMATIC;
  }

  private static boolean IsScreenOn ()
  {
    return GetScreenState() == TScreenState.SST_SCREEN_ON;
  }

  private static TScreenState GetScreenState ()
  {
    return CoreFactory.GetSystemStateMgr().GetScreenState();
  }

  private boolean DoScan ()
  {
    // Returns false and skips the scan when the screen state is unknown or off, or when there is
    // no scanner.
    WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
    if (systemStateMgr == null)
    {
      WfLog.Debug("ApMgr", "Avoiding scan because can't tell if screen is on or off");
      return false;
    }
    if (systemStateMgr.GetScreenState() == TScreenState.SST_SCREEN_OFF)
    {
      WfLog.Debug("ApMgr", "Avoiding scan on screen off");
      return false;
    }
    ScannerItf scanner = mScanner;
    if (scanner == null)
    {
      WfLog.Debug("ApMgr", "Can't scan: No scanner");
      return false;
    }
    scanner.Scan();
    return true;
  }

////////////////////////////////////////////////////////////////////////////////////////////////
// WfOpaDataSupplierItf
  @Override public WfCellItf OPA_GetConnectedCell ()
  {
    synchronized (mLocker)
    {
      return mCellMgr.GetConnectedCell();
    }
  }

  @Override public AccessPointItf OPA_GetConnectedAccessPoint ()
  {
    return GetConnectedAccessPoint();
  }

  @Override public boolean OPA_HasWiFiIpConnection ()
  {
    return HasWiFiIpConnection();
  }

  @Override public boolean OPA_IsCellConnected ()
  {
    synchronized (mLocker)
    {
      return mCellMgr.IsCellConnected();
    }
  }

  @Override public ArrayList<WfOpaRuleRecord> OPA_GetOpaRecordsList ()
  {
    // Null when no community cache is attached.
    if (mCommunityCache == null) return null;
    // Returns the cache's CloneOpaRecordsList while holding the lock.
    synchronized (mLocker)
    {
      return mCommunityCache.CloneOpaRecordsList();
    }
  }

////////////////////////////////////////////////////////////////////////////////////////////////
// WfProfileMgrItf
  @Override public void OnProfileAdded (TProfileModifier adder, TBeaconType beaconType, final Ssid ssid, TEncMode encMode,
          final Ssid connectedSsid, final Bssid connectedBssid)
  {
    // Rejects a null SSID with a crash report. When the profile's SSID equals the connected SSID,
    // the connected spot's status is set by who added it, and the profile manager is told either
    // way.
    if (ssid == null)
    {
      CrossDevException e = new CrossDevException("Profile adding report with Null SSID");
      WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Profile adding report with Null SSID", e, "");
      return;
    }
    String bssidStr = WfStringUtils.NullString();
    String ssidStr = connectedSsid == null ? bssidStr : connectedSsid.toString();
    if (connectedBssid != null)
      bssidStr = connectedBssid.toString();
    WfLog.Debug("ApMgr", "OnProfileAdded (verify connected profile): "+adder+","+ssid.toString()+'/'+WfTypeStr.TEncMode_(encMode)
            +", connectedSsid="+ssidStr+", connectedBssid="+bssidStr);
    if (bssidStr != null && ssid.equals(connectedSsid))
    {
      SetProfileStatus(connectedBssid, adder == TProfileModifier.PFM_WEFI ? TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI
              : TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI);
    }
    mProfileMgr.OnProfileAdded(adder, beaconType, ssid, encMode, connectedSsid, connectedBssid);
  }

  @Override public void OnProfileRemoved (TProfileModifier remover, boolean expireBlacklisted, TBeaconType beaconType, final Ssid ssid,
          TEncMode encMode)
  {
    // Rejects a null SSID with a crash report; a profile removed externally blacklists every spot
    // with that SSID and exact encryption mode before the profile manager is told.
    if (ssid == null)
    {
      CrossDevException e = new CrossDevException("Profile removal report with Null SSID");
      WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Profile removal report with Null SSID", e, "");
      return;
    }
    WfLog.Debug("ApMgr", "OnProfileRemoved: "+remover+","+ssid.toString()+'/'+WfTypeStr.TEncMode_(encMode)+", ssid="+ssid.toString());
    // A profile removed outside of WeFi blacklists the network
    if (remover == TProfileModifier.PFM_EXTERNAL)
      DoSetUserPreference(ssid, encMode, TUserPreference.UPRF_BLACKLIST, expireBlacklisted);
    mProfileMgr.OnProfileRemoved(remover, expireBlacklisted, beaconType, ssid, encMode);
  }

  /**
   * A null SSID files a crash report and returns null.
   */
  @Override public WfProfileItf GetWeFiProfile (TBeaconType beaconType, final Ssid ssid, TEncMode encMode)
  {
    if (ssid == null)
    {
      CrossDevException e = new CrossDevException("WeFi profile queried with Null BSSID");
      WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WeFi profile queried with Null BSSID", e, "");
      return null;
    }
    return mProfileMgr.GetWeFiProfile(beaconType, ssid, encMode);
  }

  @Override public String GetGroups ()
  {
    synchronized (mLocker)
    {
      return mGroups;
    }
  }
  
  @Override
  public void SetCreateExtraVirtualSessions(int createExtraVirtualSessions)
  {
    mBehaviorMgr.SetCreateExtraVirtualSessions(createExtraVirtualSessions);
  }

  @Override
  public void SetShortCellSessionDuration(int time)
  {
    mBehaviorMgr.SetShortCellSessionDuration(time);
  }

  private static boolean ReasonAllowsReselection (TMergeReason reason)
  {
        // Only normal scans and screen-on retries may lead to a switch.
        return reason == TMergeReason.MGR_NORMAL_SCAN || reason == TMergeReason.MGR_RESELECTION_AFTER_SCREEN_ON;
  }

  public void SetOpaMgr(WfOpaMgrItf mgr)
  {
     mOpaMgr = mgr;
  }


  @Override public void SetMotionActivity (WfMotionActivity mMotionType)
  {
    mSorter.SetMotionActivity(mMotionType);
  }

  @Override public void ReportTag (String tag)
  {
    // Tags are stamped with wall-clock time.
    TagReportNotif rep = new TagReportNotif(tag,System.currentTimeMillis());
    mBehaviorMgr.Notify(rep);
  }

  private static BeaconItf ApToBeacon (final AccessPointItf ap)
  {
    // Null stays null; any other spot is cast to its beacon view.
    if (ap == null)
      return null;
    else
      return (BeaconItf)ap;
  }

// Empty
  @Override public void CommCache_OnDownloadStart() {}
  /**
   * Download and load progress, realm reloads and these system events need no action here.
   */
  @Override public void CommCache_OnDowloadComplete(String sourceUrl, String fullPath, TWfHttpResult httpResult) {}
  @Override public void CommCache_OnLoadStart() {}
  @Override public void CommCache_OnLoadComplete() {}
  @Override public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult downloadResult) {}
  @Override public void OpnRealmMgr_OnReload () {}
  @Override public void CellMgr_OnNetworkTypeChanged(TCellNetworkType oldType, TCellNetworkType newType) {}
  @Override public void SystemStateMgr_OnNewScreenLock(TScreenLock lockMode) {}
  @Override public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode deviceMode) {}
  @Override public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState chargeMode) {}
  @Override public void SystemStateMgr_OnNewPowerSupply(TPowerSupply powerSuply) {}
  @Override public void SystemStateMgr_OnBatteryChargeRate(int rate) {}
  @Override public void SystemStateMgr_OnNewCellCardState(TCellCardState cellCardState, long implicitDataSize, long totalSize, int implicitDataApi) {}
  @Override public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState mobileHotspotState) {}
  @Override public void CellMgr_OnCellNetworkDisconnected() {}

  /**
   * No HTML login data supplier is offered, so callers get null.
   */
  @Override public WfHtmlLoginDataSupplierItf GetHtmlLoginDataSupplier()
  {
    return null;
  }
}
