package com.bratenor.core.impl;

import cache.ApCache;
import cache.ApCacheItf;
import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfCacheConfigItf;
import cache.WfSsidCache;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TInitMode;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;
import conf.WfConfigItf;
import conf.wrap.WfConfigWrapper;
import conf.wrap.WfPremiumResolverItf;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;
import dtct.WfServiceDetectionNotifierItf;

import find.WfWifiFinder;

import java.util.ArrayList;
import java.util.Map;

import wefi.cl.ApRes;
import wefi.cl.ScanResInfo;
import wefi.cl.WeFiHesConv;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf,
        CommunityCacheObserverItf, AccessPointSorterSupplierItf, AccessPointSorterObserverItf,
        BehaviorApProviderItf, BehaviorEngineStateProviderItf, WfCellMgrObserverItf,
        ServiceDetectorObserverItf, WfSystemStateMgrObserverItf, WfOpnRealmMgrObserverItf,
        WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf,
        WfWiFiControllerApSupplierItf, WfTimePollingThreadObserverItf, WfTimerObserverItf,
        WfOpaDataSupplierItf, WfProfileMgrItf
{
    private static final String LogTag = "ApMgr";

    private final static String WEFI_RUNTIME_CONFIG_PATH = "/wefi/runtime";

    private static final int DEFAULT_SHORT_CELL_SESSION_DURATION = 15;

    private ApMgrObserverItf mObserver;
    private WfConfigItf mConfig;
    private ScannerItf mScanner;
    private WfWiFiTileLocalCache mWiFiTileLocalCache;
    private String mGroups;
    private String mProvidersWithCreds;
    private boolean mConnectedAndHasInternet;
    private enum TAdHocFlag { INCLUDE_ADHOC, EXCLUDE_ADHOC }
    private enum TAgedFlag { INCLUDE_AGED, EXCLUDE_AGED }
    private enum TShadowedFlag { INCLUDE_SHADOWED, EXCLUDE_SHADOWED }
    private BehaviorMgrInternalItf mBehaviorMgr;

    final private CriticalLocker mLocker;

    private Bssid mConnectedBssid;        // The BSSID to which we are connected, or null if none
    private Map<Bssid, AccessPoint> mAccessPoints;
    private ArrayList<AccessPoint> mApList;
    private ApCacheItf mLocalCache;
    private WfSsidCache mLocalSsidCache;
    private CommunityCacheMgr mCommunityCache;
    private WhiteListMgr mWhiteListMgr;
    private WfConfigWrapper mConfigWrapper;
    private WfPremiumResolverItf mPremiumResolver;
    private AccessPointSorter mSorter;
    private AccessPointShadower mShadower;
    private WfWiFiControllerApObserverItf mWiFiController;
    private WfWiFiAvailability mWiFiAvailablity;
    private WfCellMgr mCellMgr;
    private long mInitTime;
    private TConnModeReason mConnModeReason = TConnModeReason.CMR_BY_BUILD;
    private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;
    private WfRssiChange mRssiChange;
    private TWifiConnectPhase mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
    private long mCellIsBadUntil;           // Local time until which cell is treated as bad; 0 if not bad
    private AccessPointPreferencer mPreferencer;
    private Ssid mInsteadOfNullSsid;        // Used in place of a null SSID
    // Shared data of the last connected AP that had internet when it was disconnected
    private AccessPointShared mRecentlyDisconnectedAndHadInternet;
    private ServiceDetectorAdv mServiceDetector;
    private WfWifiFinder mWifiFinder;


    private WfProfileMgr mProfileMgr;

    @Override
    public boolean SetNonPublicDisclaimerResponse(final Bssid bssid, boolean isAccepted) {
        WfLog.Debug(LogTag,"SetNonPublicDisclaimerResponse");

        // A null BSSID is rejected before taking the lock; both a null BSSID and an unknown BSSID
        // return false.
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

        // The observer is notified only after mLocker is released, and only when the AP was found
        // and updated.
        NotifyChange("Non public disclaimer response");
        return true;
    }

    @Override
    public boolean IsSeen(TBeaconType type, final Ssid ssid, TEncMode encMode)
    {
        synchronized (mLocker) {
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
            // The caller receives the result of Duplicate(), not the instance held in
            // mAccessPoints.
            if (ap!= null)
                return ap.Duplicate();
        }
        return null;
    }

    @Override
    public void AccessPointSorter_OnParamsChanged() {
        // The field is read once into a local so the null check and the call both use the same
        // reference, even if the field changes in between.
        WfWiFiControllerApObserverItf wiFiController = mWiFiController;
        if(wiFiController != null) {
            wiFiController.OnFreshWifiCandidate();
            NotifyChange("Sorter parameters changed");
        }

        // The scan is requested on every parameter change, even when no Wi-Fi controller is
        // attached.
        WfLog.Debug(LogTag, "Initiating scan: Sorter parameter changed");
        DoScan();
    }

    @Override
    public Map<Bssid, AccessPoint> AccessPointSorter_GetAccessPointMap() {
        return mAccessPoints;
    }

    /**
     * Returns -1 both when there is no Wi-Fi IP connection and when the connected AP cannot be
     * found.
     */
    @Override
    public long GetCurrentCnr() {
        if(!HasWiFiIpConnection())
            return -1L;

        AccessPointItf curConn = GetConnectedAccessPoint();

        if (curConn == null)
            return -1L;

        return curConn.GetCnr();
    }

    /**
     * The locker is supplied by the caller rather than created here, so this object's locking
     * joins the caller's lock hierarchy.
     */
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
        mCellMgr = WfCellMgr.UpCast(CoreFactory.GetCellMgr());
    }

    /**
     * Steps run in dependency order. The sorter needs mConfig and mCellMgr, and the shadower needs
     * the sorter. The community cache is created before it is handed to the cell manager and the
     * Wi-Fi finder.
     */
    private void Construct(final String wefiRootDir, WfCacheConfigItf cacheConfig, TInitMode initMode, WfDeviceAndOsItf wfDeviceAndOs)
            throws WfException
    {
        mInitTime = LocalTime();
        mAccessPoints = CreateAccessPointHashMap();
        mInsteadOfNullSsid = Ssid.FromString("?Unavilable name?");
        mApList = CreateAccessPointList();
        mLocalCache = ApCache.Create(wefiRootDir, cacheConfig);
        mLocalSsidCache = WfSsidCache.Create(wefiRootDir);

        // When the community cache is disabled, mCommunityCache stays null. That null is then
        // passed to SetCommunityManager and WfWifiFinder.Create.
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
        // Runtime settings are read from WEFI_RUNTIME_CONFIG_PATH. A missing key falls back to the
        // given default: 0 extra virtual sessions, and DEFAULT_SHORT_CELL_SESSION_DURATION for the
        // short cell session.
        mGroups = mConfig.GetString(WEFI_RUNTIME_CONFIG_PATH, "groups", WfStringUtils.NullString());

        int createExtraVirtualSessions = mConfig.GetInt32(WEFI_RUNTIME_CONFIG_PATH, "createExtraVirtualSessions", 0);
        mBehaviorMgr.SetCreateExtraVirtualSessions(createExtraVirtualSessions);

        int shortCellSessionDuration = mConfig.GetInt32(WEFI_RUNTIME_CONFIG_PATH, "shortCellSessionDuration", DEFAULT_SHORT_CELL_SESSION_DURATION);
        mBehaviorMgr.SetShortCellSessionDuration(shortCellSessionDuration);

        TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
        mSorter = AccessPointSorter.Create(mConfig, mCellMgr, this, this);
        mShadower = AccessPointShadower.Create(mCellMgr, mSorter);
        timeFactory.AddTimePollingThreadObserver(this);
        mWiFiAvailablity = WfWiFiAvailability.Create();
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
     * The connected AP is looked up through mConnectedBssid, so this must run before that field is
     * cleared. The AP's shared data is kept only if the link had internet at the moment of
     * disconnection.
     */
    private void MarkDisconnectedSpot(boolean dueToReselection)
    {
        AccessPoint ap = (AccessPoint) GetConnectedAccessPoint();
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
        return GetAccessPointByBssid(mConnectedBssid);
    }

    /**
     * A warning is logged only for an inconsistent state: a BSSID is recorded as connected but has
     * no entry in the map. Having no connection at all returns null silently.
     */
    private AccessPoint GetConnectedAccessPointImplCopy()
    {
        AccessPoint connectedAp = GetAndCloneAccessPointImpl(mConnectedBssid);
        if (mConnectedBssid != null && connectedAp == null)
        {
            WfLog.Warn(LogTag, FailedToFindConnectedSpotLog());
        }

        return connectedAp;
    }

    private void InitWhiteList()
    {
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

    /**
     * Only APs passing both flags are returned, as duplicates, in mApList order. The index in the
     * noise log is the position in mApList, so the numbers can skip.
     */
    private ArrayList<AccessPointItf> GetAccessPoints(TShadowedFlag shadowedFlag,
                                                      TAgedFlag agedFlag, TAdHocFlag adhocFlag)
    {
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

    /**
     * Unlike BssidString, this helper and the two below require a non-null BSSID.
     */
    private static String BssidSsidActionString(final String action, final Bssid bssid,
                                                final Ssid ssid)
    {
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

    /**
     * Logs and returns null for an unknown BSSID, so callers must still check the result.
     */
    private AccessPoint GetApOrWarn(final Bssid bssid, final String caller)
    {
        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap == null)
        {
            WfLog.Warn(LogTag, BssidMsg(bssid, caller + ": No AP found for BSSID"));
        }
        return ap;
    }

    private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type, AccessPoint ap)
    {
        if (ap != null)
        {
            // The Wi-Fi pick is kept unless cellular wins. Cellular wins only when it is
            // preferred, has packet data, is not marked bad, and its quality is at least the Wi-Fi
            // quality. Equal quality goes to cellular: a cell quality of 60 against a Wi-Fi
            // quality of 60 gives ITT_CELLULAR.
            boolean apBest = (IsBetterThanCellular(ap) || !CellAvailableAndAllowedInThisRound());

            if (apBest)
                type = CheckReconnection(ap);
            else
            {
                WfLog.Debug(LogTag, "Replacing choice to cellular. It has better quality (" +
                        mCellMgr.GetCellQuality() + ") than chosen Wi-Fi (" +
                        ap.GetWiFiQuality() + ApMsg(ap, "") + ")");
                type = TConnPickerItemType.ITT_CELLULAR;
                // The AP is dropped so that the log and the result both carry cell data and not
                // the rejected AP.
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

    private TConnPickerItemType CheckReconnection(AccessPoint ap)
    {
        // While associating or obtaining an IP, picking the same network again is reported as a
        // reconnect. A different network falls through to the default and is reported as a normal
        // AP.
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
     * Two nulls count as the same network. BSSID is ignored, so two BSSIDs with the same SSID and
     * encryption mode count as one network.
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
        // Below log level 4 the message is never built, which saves the string work on every pick.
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

    private boolean IsBetterThanCellular(AccessPoint ap)
    {
        // If cell is not preferred, then anything is better
        if (!mSorter.GetConnectToCellular())
            return true;
        // Without cellular packet data, any Wi-Fi AP wins, whatever its quality.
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
        // The first connection candidate in mApList order is returned, so the list order alone
        // decides which Wi-Fi is tried next.
        int numSpots = NumSpotsInList();
        for (int i=0; i<numSpots; ++i)
        {
            AccessPoint ap = mApList.get(i);
            if (ap.IsConnectionCandidate())
                return ap;
        }

        return null;
    }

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
        // Zero means cell was never marked bad. Any other value is a LocalTime deadline, and after
        // it passes the cell counts as good again without the field being reset.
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

        // Only category 1 sets the server mark. No value clears it here, so an earlier mark
        // survives later results.
        if (res.getCheckCategory() == 1) {
            ap.MarkAsSpocByServer(true);
        }

        boolean changed = ap.HandleTopology(res);


        // The cache is updated even when the topology reports no change.
        UpdateCache(ap);

        return changed;
    }

    private void NotifyServiceDetectorResult(AccessPoint ap, TServiceDetectorResult currResult, int attemptId,
                                             long detectionTimeInMs)
    {
        // The behavior manager is told about every detection result, not only failures. It is told
        // before the notifier and even when there is no notifier.
        NotifyInternetFailureToBehaviorMgr(ap, currResult, detectionTimeInMs);
        WfServiceDetectionNotifierItf notifier = mServiceDetector.GetNotifier();
        if (notifier != null)
        {
            // The notifier gets the AP's accumulated last result rather than currResult, which is
            // this single attempt's result.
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
        // A result counts as captive if it is captive itself, or if it reports internet on an AP
        // already flagged as captive.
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
        // A null AP is ignored. OnLocalCacheUpdated runs only after UpdateAp has been called with
        // the AP's current flags.
        if (ap == null)
            return;
        mLocalCache.UpdateAp(ap, ap.GetLocalCacheUpdateFlags());

        ap.OnLocalCacheUpdated();
    }

}
