package com.bratenor.core.impl;
import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.opa.WfOpaRuleRecord;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.notif.TagReportNotif;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.opa.WfOpaMgrItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.types.Ssid;
import conf.wrap.WfSpotPreferenceItf;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;
import dtct.html.WfHtmlLoginDataSupplierItf;

import java.util.ArrayList;
import java.util.Map;
import wefi.cl.CnrScan;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf, AccessPointSorterSupplierItf,
        AccessPointSorterObserverItf, BehaviorApProviderItf, BehaviorEngineStateProviderItf, WfCellMgrObserverItf, ServiceDetectorObserverItf,
        WfSystemStateMgrObserverItf, WfOpnRealmMgrObserverItf, WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf
        , WfWiFiControllerApSupplierItf,WfTimePollingThreadObserverItf, WfTimerObserverItf, WfOpaDataSupplierItf, WfProfileMgrItf
{
    private static enum TAdHocFlag { INCLUDE_ADHOC, EXCLUDE_ADHOC };
    private static enum TShadowedFlag { INCLUDE_SHADOWED, EXCLUDE_SHADOWED };
    private static enum TAgedFlag { INCLUDE_AGED, EXCLUDE_AGED };
    /**
     * Why the AP list is being merged; ReasonAllowsReselection decides which reasons may reselect.
     */
    private static enum TMergeReason
    {
	MGR_NORMAL_SCAN,
	MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
        MGR_SPOC_CLICKED,
        MGR_NOTIFICATION_CLEARED,
        MGR_PRIORITIZE_NETWORKS,
        MGR_RESELECTION_AFTER_SCREEN_ON
    }

    private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;
    private long mConnectionPhaseTimeout;
    /**
     * Local time when the current connection phase began. UnsetConnectionPhaseTimeout sets it to
     * 0.
     */
    private long mConnectionPhaseStart;
    /**
     * Connection type the running phase targets. Unset requests for any other type are ignored.
     */
    private TConnType mConnectingTo = TConnType.CNT_LAN;
    private ArrayList<AccessPoint> mApList;
    private ScannerItf mScanner;
    private AccessPointSorter mSorter;
    private long mLastScanTimestamp;
    private WfRssiChange mRssiChange;
    private WfProfileMgr mProfileMgr;
    private BehaviorMgrInternalItf mBehaviorMgr;
    private CommunityCacheMgr mCommunityCache;
    private WfOpaMgrItf mOpaMgr;
    private String mGroups;
    private final CriticalLocker mLocker;
    private AccessPointPreferencer mPreferencer;
    private WfCellMgr mCellMgr;
    /**
     * Set while a reselection is waiting for the timer; timer_OnTime does nothing unless it is
     * true.
     */
    private boolean mDelayedReselection;

  /**
   * True if any entry is neither aged nor ad-hoc. It takes no lock itself.
   */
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
    return BaseUtilExt.createMap();
  }

  /**
   * Null-safe text for log lines.
   */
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

  /**
   * A null list counts as empty.
   */
  private static int Size (final ArrayList<BeaconItf> lst)
  {
    if (lst == null)
      return 0;
    else
      return lst.size();
  }

  /**
   * Time source used for connection phase timing.
   */
  private static long LocalTime ()
  {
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

  /**
   * Each single getter below returns 0 for capex and opex and -1 for network id when the connected
   * network has no OPN details.
   */
  @Override public float BehaviorApProvider_GetConnectedCapex ()
  {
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
    // Overwrites any running phase, including its target type.
    mConnectionPhaseStart = LocalTime();
    mConnectionPhaseTimeout = timeoutLengthMs;
    mConnectingTo = connectingTo;
  }

  private void UnsetConnectionPhaseTimeout (final String reason, TConnType connectingTo)
  {
    WfLog.Debug("ApMgr", "Unsetting connection phase timeout to "+WfEnumToString.ConnTypeStr(connectingTo)+" (curr="+WfEnumToString.ConnTypeStr(mConnectingTo)+"): "+reason);
    // Clears the phase only if it targets the same connection type. An unset request for another
    // type leaves the running phase untouched.
    if (mConnectingTo == connectingTo)
      mConnectionPhaseStart = 0;
  }

  /**
   * Resets the behavior manager connection failure counters of all listed access points.
   */
  private void ResetBehaviorMgrConnectionFailureCounters ()
  {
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
      AccessPoint ap = (AccessPoint) GetConnectedAccessPoint();
      if (ap == null)
      {
        WfLog.Warn("ApMgr", "Got RSSI change while connected Wi-Fi network is unknown");
        // Returns before the behavior manager is notified, so no RSSI report goes out while the
        // connected network is unknown.
        return;
      }
      ap.SetRssi_dBm(rSSI_dBm, millis, false);
      // Short-circuit means mRssiChange sees the new RSSI only while reselection is allowed, so
      // its internal state is not fed otherwise.
      if (ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN) && mRssiChange.OnRssiChange(rSSI_dBm))
        rssiChanged = true;
    }
    // The report and the scan happen after the lock is released, so neither the behavior manager
    // nor the scanner is called while mLocker is held.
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
    // Reports 0 when no community cache is attached.
    if (mCommunityCache == null) return 0;
    return mCommunityCache.NewestFileTimestamp();
  }

  @Override
  public WfSpotPreferenceItf GetPreference(final Ssid ssid, final TEncMode encMode)
  {
    // A throwaway access point is built from just the SSID and encryption mode, so the preferencer
    // can be queried without a scanned entry.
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
      // A null connected access point is returned as null, and any other is returned as its
      // beacon.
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
    // Stays -1 when there is no connected access point.
    int connGrade = -1;
    WfOpnBaseItf opn;

    // OPN details are read before mLocker is taken. With none, capex, opex and network id are 0, 0
    // and -1, matching the single getters above.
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
        // Only the head of the list is examined for the best candidate. If it is not a connection
        // candidate, the grade is -1 and no best scan is reported, even when later entries are
        // candidates.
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
          // Candidates are counted whether or not they are aged or ad-hoc.
          if (ap.IsConnectionCandidate())
            numCandSeen++;
          // Aged and ad-hoc entries are excluded from both the scanned count and the reported
          // list. This is the same rule DoIsAnyAccessPointInScan uses.
          if (!ap.IsAged() && !ap.IsAdHoc())
          {
            numScanned++;
            wifis.add(ApToCnrScan(ap));
          }
        }
        numWiFiCandidates = numCandSeen;
        numWiFiScanned = numScanned;
        lastScanTimestamp = mLastScanTimestamp;
        // Runs only when the list is non-empty. It re-enters mLocker from inside this block, which
        // works because Java monitors are reentrant.
        if (resetConnectionFailureCounters) ResetBehaviorMgrConnectionFailureCounters();
      }
      else
      {
        // An empty list reports -1 as the scan time, whatever mLastScanTimestamp holds.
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
    // The result is built while holding mLocker, so it reflects one consistent state of mApList.
    synchronized (mLocker)
    {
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
    // Acts only while a delayed reselection is pending, the mode is automatic and the screen is
    // on. Otherwise the timer tick does nothing.
    if (mDelayedReselection && IsAutomaticMode() && IsScreenOn())
    {
	if (ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN))
         {
	   WfLog.Debug("ApMgr","Reselection: Performing scan to affirm re-selection need");
	   DoScan();
         }
	else
	{
	   // When reselection is not allowed right now, pending state is reset and a new attempt is
	   // scheduled in 15 seconds (15000 ms).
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

  /**
   * Returns false without scanning when the system state manager is missing, the screen is off, or
   * there is no scanner.
   */
  private boolean DoScan ()
  {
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
    // Reads the field once, so the null check and the Scan call use the same scanner.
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
    // A null SSID yields a developer crash report, and the profile manager is not told of the
    // change.
    if (ssid == null)
    {
      CrossDevException e = new CrossDevException("Profile adding report with Null SSID");
      WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Profile adding report with Null SSID", e, "");
      return;
    }
    String bssidStr = WfStringUtils.NullString();
    // Both log fields start from the same placeholder, and each is replaced only when its value is
    // non-null.
    String ssidStr = connectedSsid == null ? bssidStr : connectedSsid.toString();
    if (connectedBssid != null)
      bssidStr = connectedBssid.toString();
    WfLog.Debug("ApMgr", "OnProfileAdded (verify connected profile): "+adder+","+ssid.toString()+'/'+WfTypeStr.TEncMode_(encMode)
            +", connectedSsid="+ssidStr+", connectedBssid="+bssidStr);
    // Profile status is updated only when the added profile's SSID is the SSID of the current
    // connection.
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
    // The profile manager is informed in every case, after any blacklisting above.
    mProfileMgr.OnProfileRemoved(remover, expireBlacklisted, beaconType, ssid, encMode);
  }

  @Override public WfProfileItf GetWeFiProfile (TBeaconType beaconType, final Ssid ssid, TEncMode encMode)
  {
    // A null SSID yields a developer crash report and a null profile.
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

  /**
   * Only a normal scan and reselection after screen-on may trigger reselection. Every other merge
   * reason never does.
   */
  private static boolean ReasonAllowsReselection (TMergeReason reason)
  {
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
    // Uses wall-clock time rather than the TimeGlobals local time used elsewhere in this class.
    TagReportNotif rep = new TagReportNotif(tag,System.currentTimeMillis());
    mBehaviorMgr.Notify(rep);
  }

  /**
   * The cast assumes every non-null access point passed here also implements BeaconItf. Any other
   * type throws ClassCastException.
   */
  private static BeaconItf ApToBeacon (final AccessPointItf ap)
  {
    if (ap == null)
      return null;
    else
      return (BeaconItf)ap;
  }

// Empty
  @Override public void CommCache_OnDownloadStart() {}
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

  @Override public WfHtmlLoginDataSupplierItf GetHtmlLoginDataSupplier()
  {
    // Always null, so callers get no HTML login data supplier from this class.
    return null;
  }

}
