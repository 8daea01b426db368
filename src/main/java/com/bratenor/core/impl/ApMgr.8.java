package com.bratenor.core.impl;
import cache.ApCacheItf;
import cache.CommunityCacheObserverItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.opn.WfOpnRealmCredsItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.opn.WfOpnRealmLoginObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.hessian.WfHesConvert;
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
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;
import dtct.wispr.WfWisprCredentialsIterator;
import dtct.wispr.WfWisprCredentialsIteratorItf;
import dtct.wispr.WfWisprCredentialsItf;

import java.util.ArrayList;
import java.util.Map;

import srvr.ServerTalkerItf;
import wefi.cl.CnrScan;
import wefi.cl.WeFiHesConv;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf, AccessPointSorterSupplierItf, AccessPointSorterObserverItf, BehaviorApProviderItf, BehaviorEngineStateProviderItf, WfCellMgrObserverItf, ServiceDetectorObserverItf, WfSystemStateMgrObserverItf, WfOpnRealmMgrObserverItf,
		WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf, WfWiFiControllerApSupplierItf, WfTimePollingThreadObserverItf, WfTimerObserverItf, WfOpaDataSupplierItf, WfProfileMgrItf {

	/**
	 * Reasons passed to ConditionsAllowReselection and PostMerge to say what triggered a merge of
	 * the AP list.
	 */
	private static enum TMergeReason {
		MGR_NORMAL_SCAN, MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN, MGR_SPOC_CLICKED, MGR_NOTIFICATION_CLEARED, MGR_PRIORITIZE_NETWORKS , MGR_RESELECTION_AFTER_SCREEN_ON
	}

	private ArrayList<AccessPoint> mApList; // The AP list
	private ApCacheItf mLocalCache; // The local cache.
	private AccessPointSorter mSorter; // The AP list sorting task.
	private Map<Bssid, AccessPoint> mAccessPoints; // The known access points, by BSSID.
	private Bssid mConnectedBssid; // The connected BSSID.
	private TWifiConnectPhase mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED; // The current connection phase.
	private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC; // The current connection mode.
	private TConnModeReason mConnModeReason = TConnModeReason.CMR_BY_BUILD; // The current connection mode reason.
	private ServerTalkerItf mServerTalker;
	private long mConnectionPhaseStart; // When the current connection phase started, in order to calculate if it has timed-out.
	private long mConnectionPhaseTimeout; // The time out, for the current connection phase.
	private ServiceDetectorAdv mServiceDetector;
	private final CriticalLocker mLocker; // Guards state shared with the polling thread.
	private WfCellMgr mCellMgr; // Keeps the cellular data.
	private WfOpnRealmLoginObserverItf mOpnRealmLoginObserver;
	private WfWiFiAvailability mWiFiAvailablity;
	private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;
	private String mGroups;
	private boolean mNeedPsaudoScan = false;
	private boolean mSpotWithExternalProfileSeen;
	private boolean mHasWiFiIpConnection; // flag whether Wi-Fi has an IP connection
	/**
	 * Zero means cell is not barred. CellMgr_OnCellConnected resets it to zero.
	 */
	private long mCellIsBadUntil; // re-connection to cell will not be allowed until that timestamp
	private WfWiFiControllerApObserverItf mWiFiController;
	
	private long mLastScanTimestamp; //Timestamp of last WiFi scan

	/**
	 * Reset to 0 each time the Wi-Fi card reports being switched on.
	 */
	private int mNumScansSinceWiFiOn = 0; // number of scan operations since last WiFi on.
	private boolean mNeedReselectionAfterScreenOn;

	@Override
	public int BehaviorApProvider_GetConnectedGrade() {
		synchronized (mLocker) {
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
		// A cell connection clears the cell back-off timestamp, so reconnecting to cell is allowed
		// again at once.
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
			// Quality is recalculated under the lock, and listeners are notified outside it.
			RecalculateQuality();
		}
		NotifyChange("Cell data changed");
	}

	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState state) {
		synchronized (mLocker) {
			// Any screen state change, on or off, resets the delayed reselection parameters.
			ResetDelayedReselectionParams("New screen state");
		}
	}
	
	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long rx, long tx, int usedApi) {
		if (state == TWiFiCardState.WCD_SWITCHED_OFF) {
			// This runs before taking the lock, so the connection state is already disconnected
			// when the empty pseudo-scan results are processed.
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
			// This flag is also what PseudoScan on the polling thread checks. Switching Wi-Fi back
			// on clears it at 175.
			mNeedPsaudoScan = true;
			// A null beacon list with fresh cell data makes the scan pipeline treat every Wi-Fi
			// spot as unseen.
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
			// NumSpotsInList sorts the list as a side effect, so get(0) below is the top-ranked
			// spot. Only that one entry decides the result.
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
		RespondToRealmChange(changedRealm);
		NotifyChange("Realm has changed");
	}

	public void SetServerTalker(final ServerTalkerItf serverTalker) {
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

	/**
	 * Every call re-sorts mApList, so callers must hold mLocker and should not call it in a tight
	 * loop.
	 */
	private int NumSpotsInList() { // Number of spots in the list (including aged)
		SortSpots();
		return mApList.size();
	}

	private void CheckIfCellConnectedByDecision() {
		// The connection-phase timeout is unset only when cell is both connected and decided to
		// stay connected. Either check failing leaves the timeout running.
		final boolean isCellConnected = mCellMgr.IsCellConnected();
		if (!isCellConnected) {
			return;
		}
		final boolean isDecidedToStayConnected = mCellMgr.IsDecidedToStayConnected();
		if (!isDecidedToStayConnected) {
			return;
		}
		UnsetConnectionPhaseTimeout("Cell connected", TConnType.CNT_CELL);
	}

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
					// Only spots that log in with external credentials (no accept-terms) and
					// belong to the changed realm have their failure counts and internet test
					// result reset.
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

		// The broadcast happens after the lock is released, and at most once per realm change,
		// even if several matching spots are connected.
		if (shouldNotifyCredentialsChange) {
			WfLog.Debug("ApMgr", "Realm of connected spot changed");
			mConnectionChangeBroadcaster.CredentialsChanged();
		}
	}

	private void SyncLocalCache(final boolean force) {
		try {
			// A failed sync is only logged. Callers continue as if it succeeded.
			mLocalCache.Sync(force);
		} catch (final WfException e) {
			WfLog.Err("ApMgr", new StringBuilder("Failed to sync local cache: ").append(e.toString()));
		}
	}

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
		// Booleans travel as bytes, 1 for true and 0 for false. Enum values are narrowed to byte
		// through their integer form.
		hsItem.setIsCandidate(access.IsConnectionCandidate() ? (byte) 1 : (byte) 0);
		hsItem.setProfileStatus((byte) (access.GetProfileStatus().FromEnumToInt()));
		hsItem.setQualityGrade(access.GetWiFiQuality());
		hsItem.setServiceType(access.IsCaptive() ? (byte) 1 : (byte) 0);
		hsItem.setSignal(access.GetRssi_dBm());
		hsItem.setSsid(WeFiHesConv.HessianValue(ssid));
		hsItem.setAffinityType((byte) (affType.FromEnumToInt()));
		// -1 marks a spot with no OPN data.
		hsItem.setOpnNetworkId((opnData != null) ? opnData.GetNetworkId() : -1);
		// The AP's behavior data is dereferenced without a check, so every AP passed here must
		// carry it.
		hsItem.setNumConnFailure(behaviorData.GetAssociateAndDhcpFailures());
		hsItem.setNumInetFailure(behaviorData.GetInternetTestFailures());
		hsItem.setWiFiFrequency(access.GetWiFiFrequency());

		return hsItem;
	}

	private static int HessianAccessibility(final AccessPoint access) {
		return WfCoreType.TInternetStatus2TInetAccess(access.InternetStatus()).FromEnumToInt();
	}

	private WfHashMapIterator<Bssid, AccessPoint> GetApIterator() {
		return new WfHashMapIterator<Bssid, AccessPoint>(mAccessPoints);
	}

	private static boolean IsWiFiOn() {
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
		// A Wi-Fi IP connection takes precedence over a cell connection. The result is CNT_NONE
		// only when neither exists.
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
		final WfOpnWifiItf opnWifi = GetOpnDetailsForConnectedAccessPoint();
		// Returns null, not an empty iterator, when no OPN spot is connected or the connected spot
		// uses accept-terms login.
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
			// With no connected AP the result is WfStringUtils.NullString(). A connected AP with
			// no SSID instead yields the text "null".
			return WfStringUtils.NullString();
		}
		final Ssid ssid = AccessPoint.GetSsid();
		return ssid == null ? "null" : ssid.toString();
	}

	private ArrayList<WfWisprCredentialsItf> CreateWisprCredentialsList(final String connectedRealm, final ArrayList<String> otherAcceptedRealms) {

		WfLog.Debug("ApMgr", new StringBuilder("Create credentials list for realm ").append(connectedRealm));

		final ArrayList<WfWisprCredentialsItf> res = new ArrayList<WfWisprCredentialsItf>();
		// The connected realm is tried first, then the other accepted realms in the order given.
		// Duplicates are not removed, so a realm listed twice contributes its credentials twice.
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
			// The realm manager must know every listed realm id, because the returned realm is
			// used without a null check.
			final WfOpnRealmItf realm = realmMgr.GetRealm(realmId);

			boolean shouldBeIncluded = true;

			// Outside automatic mode, every realm with credentials is included regardless of its
			// auto-login setting.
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
		Bssid strongestBssid = null;
		// -1000 dBm is only a start value. The first non-aged, non-ad-hoc spot replaces it at 511.
		// Because the comparison is strict, ties keep the spot the map iterator returned first.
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
		// Logs outside the lock, using the result computed while it was held.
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
		// The map key and the AP's own BSSID must agree. A lookup hit whose stored BSSID differs
		// is treated as not in scan.
		if (!bssid.equals(ap.GetBssid())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean IsConnectedToWiFi() {
		// Obtaining an IP already counts as connected to Wi-Fi. Any other phase is reported as not
		// connected.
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
		// The flag is read once without the lock so that most polls skip locking, then read again
		// at 602 under the lock because another thread may have cleared it in between. DoScan and
		// the notifications run only after the lock is released.
		if (mNeedReselectionAfterScreenOn) {
			boolean triggerAnotherScan = false;
			ConnPickerItemItf next = null;

			synchronized (mLocker) {
				if (mNeedReselectionAfterScreenOn) {
					if (CoreFactory.GetSystemStateMgr().GetScreenState() == TScreenState.SST_SCREEN_OFF) {
						// If the screen is off again, the pending reselection is dropped rather
						// than kept until the next screen-on.
						mNeedReselectionAfterScreenOn = false;
					} else {
						// For example, a phase that started at 10000 with a 15000 ms timeout
						// counts as timed out from 25000 on, because the comparison is inclusive.
						long timeSincePhaseStart = LocalTime() - mConnectionPhaseStart;
						boolean isTimeout = (timeSincePhaseStart >= mConnectionPhaseTimeout);
						if (ScreenStateAllowsReselection(isTimeout)) {
							TMergeReason mergeReason = TMergeReason.MGR_RESELECTION_AFTER_SCREEN_ON;
							if (ConditionsAllowReselection(mergeReason)) {
								// The flag is cleared only when conditions allow reselection.
								// Otherwise later polls keep retrying until the screen goes off.
								mNeedReselectionAfterScreenOn = false;
								// latest scan results are used only if at most 5 seconds old
								if ((LocalTime() - mLastScanTimestamp) <= 5000L) {
									WfLog.Debug("ApMgr", "Performing re-selection after screen on, using latest scan results");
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
		PseudoScan();
	}

	
	private void PseudoScan() {
		boolean handleScanResults = false;
		WfCellItf cellData = null;
		synchronized (mLocker) { //We want to avoid interleaving of WiFi scan results and pseudo scan results
			// The flag is cleared under the lock before the results are delivered outside it, so
			// only one polling call replays a pending pseudo scan.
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

}
