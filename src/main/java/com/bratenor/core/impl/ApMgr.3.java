package com.bratenor.core.impl;
import cache.CommunityCacheObserverItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.types.Ssid;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;
import java.util.Map;

/**
 * Provides all access points management, scan results analysis and connection
 * management.
 */
public class ApMgr implements
		ApMgrInternalItf,
		ConnPickerItf,
		ScannerObserverItf,
		CommunityCacheObserverItf,
		AccessPointSorterSupplierItf,
		AccessPointSorterObserverItf,
		BehaviorApProviderItf,
		BehaviorEngineStateProviderItf,
		WfCellMgrObserverItf,
		ServiceDetectorObserverItf,
		WfSystemStateMgrObserverItf,
		WfOpnRealmMgrObserverItf,
		WfCurrentConnectionsStatusItf,
		WfCaptiveConnectDataSupplierItf,
		WfWiFiControllerApSupplierItf,
		WfTimePollingThreadObserverItf,
		WfTimerObserverItf,
		WfOpaDataSupplierItf,
        WfProfileMgrItf
{

	private static long DISCONNECT_PREFERENCE_PERIOD = 1000 * 60;		// About a minute

	private ServiceDetectorAdv mServiceDetector;
	private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;
	private BehaviorMgrInternalItf mBehaviorMgr;
	private AccessPointSorter mSorter;
    private WfProfileMgr mProfileMgr;
	private Map<Bssid, AccessPoint> mAccessPoints;			// All access points, connected or not
	private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;		// WeFi connection mode
	private TConnModeReason mConnModeReason = TConnModeReason.CMR_BY_BUILD;	// WeFi connection mode reason

	private final CriticalLocker mLocker;	// Critical sections locker

	private TWifiConnectPhase mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
	private BeaconItf mAssociatingBeacon;		// Currently associated beacon (or null, if user disconnected/not associating)
	private Bssid mConnectedBssid;				// Currently connected BSSID (or null, if none)
	private boolean mConnectedAndHasInternet;	// Connected BSSID has internet access
	private boolean mConnectedByWeFi;			// Association succeeded while in automatic mode with the screen on
	private boolean mExpectingWiFiDisconnection;
	private boolean mHasWiFiIpConnection;		// Wi-Fi has obtained an IP address
	private long mWifiDisconectedTimestamp;		// Local time of the last Wi-Fi disconnection

	/**
	 * Reset to 0 on every DHCP result and on every disconnection that is not an interrupted
	 * association.
	 */
	private int mNumScansForDegradation = 0;
	private WfWiFiTileLocalCache mWiFiTileLocalCache;

	/**
	 * Read and cleared only by GetRecentlyDisconnectedAndHadInternet, so it is used at most once.
	 */
	private AccessPointShared mRecentlyDisconnectedAndHadInternet;

	/**
	 * For the connection logic, keep last suggested spot.
	 * Association and DHCP failures are reported to it as well.
	 */
	private AccessPoint mLastSuggested = null;

	private ConnPickerItemItf GetNext()
	{
		synchronized (mLocker)
		{
			// When Wi-Fi is not allowed, no Wi-Fi spot is considered at all. The round can only
			// end with cellular or with options exhausted.
			if (!mSorter.GetConnectToWiFi())
				return GetNextWhenWiFiNotAllowed();

			SortSpots();

			// The last Wi-Fi that had Internet is tried before the sorted best spot. It is used
			// only if it is not already connected, is still a candidate, is not degraded, was not
			// dropped by reselection, and has an RSSI of -77 dBm or more.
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

			// Cellular is offered only after every Wi-Fi candidate has been skipped in this round.
			// If it is not allowed either, the round reports the options as exhausted.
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
	 * Consumes the remembered network: the field is cleared on every call, so the preference is
	 * offered at most once per recorded disconnection, even when the time window has already
	 * passed.
	 */
	private AccessPoint GetRecentlyDisconnectedAndHadInternet()
	{
		AccessPointShared apKey = mRecentlyDisconnectedAndHadInternet;
		if (apKey == null)
			return null;

		AccessPoint ap = FindByShared(apKey.mSsid, apKey.mType, apKey.mEncMode, true);
		if (ap != null)
		{
			long now = LocalTime();
			// With a 60000 ms window, an access point disconnected at 10000 is still preferred at
			// 70000 but not at 70001.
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

			// Nothing changes and the service detector is not told when both the mode and the
			// reason are the same as before.
			if (!(connectionModeChanged || connectionModeReasonChanged))
				return;

			mConnMode = connMode;
			mConnModeReason = reason;
			// The current spot's Internet state is read only when the mode itself changed, because
			// only then is the service detector informed. That call is made after the lock is
			// released.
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
		WfLog.Debug("ApMgr", BeaconActionString("InitiatingWifiConnection: ", beacon));
		BeaconItf copyBeacon = SafeBeacon(beacon);
		if (copyBeacon == null)
			return false;

		synchronized (mLocker)
		{
			// The beacon is stored before any phase change because a disconnection that arrives
			// while still connected reads it. It is cleared again if the target network is already
			// the connected one.
			mAssociatingBeacon = copyBeacon;	// Store Ssid even before going to WCP_ASSOCIATING phase; It is used by SetDisconnected
	        if (IsConnectedToWiFi())
	        {
	            // An association request for the network that is already connected is refused with
	            // false. No timer is started and mLastSuggested is not touched.
	            if (AssociatingBeaconAlreadyConnected())
	            {
	                mAssociatingBeacon = null;
	                WfLog.Warn("ApMgr", "InitiatingWifiConnection called for an already connected spot");
	                return false;
	            }
	            
	            // Still connected: expect a disconnection and start the 'Disconnecting' timer
	            mExpectingWiFiDisconnection = true;
				// Still connected to another network: the old link must drop first. That
				// disconnection moves the phase to associating instead of being treated as a lost
				// connection.
				RestartConnectionPhaseTimeout("Disconnecting", 5000L, TConnType.CNT_WIFI);
	        }
	        else
	        {
	        	mWifiConnectPhase = TWifiConnectPhase.WCP_ASSOCIATING;
				// Favorite spots get twice the association wait: 24000 ms instead of 12000 ms.
				long waitTime = GetOrCreateAccessPoint(copyBeacon).IsFavorite() ?
						24000L :
						12000L;
				RestartConnectionPhaseTimeout("Wi-Fi associate", waitTime, TConnType.CNT_WIFI);
	        }

	        mLastSuggested = GetAccessPointImpl(mAssociatingBeacon.GetBssid());

			return true;
		}
	}
	/**
	 * The comparison uses beacon type, encryption mode and SSID, not BSSID. Another access point
	 * of the connected network therefore counts as already connected.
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

		// This runs before the lock is taken because it may force an administrative disconnection,
		// which takes the lock itself.
		HandleMissingStagesBeforeAssociation(beaconCopy);

		boolean tryScan = false;
		synchronized (mLocker)
		{
			mExpectingWiFiDisconnection = false;

			boolean automaticMode = IsAutomaticMode();
			boolean screenOn = IsScreenOn();
			// A connection counts as made by WeFi only in automatic mode with the screen on. Only
			// such connections have DHCP failures recorded against the spot later.
			boolean wefiInitiated = automaticMode && screenOn;

			AccessPoint accessPoint = GetOrCreateAccessPoint(beaconCopy);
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

				// Favorite spots get twice the DHCP wait: 60000 ms instead of 30000 ms.
				long waitTime = accessPoint.IsFavorite() ?
						60000L :
						30000L;
				RestartConnectionPhaseTimeout("DHCP", waitTime, TConnType.CNT_WIFI);
			}
			else
			{
				mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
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

		// The scan and the change notifications run after the lock is released.
		if (tryScan)
		{
			DoScan();
		}

		NotifyChange("Associate result reported");

		HandleBadConnectedSpot();

		return true;
	}

	private void HandleMissingStagesBeforeAssociation(final BeaconItf beacon)
	{
		boolean verifyPhaseDisconnected = true;
		synchronized (mLocker)
		{
			// Only a fully connected phase makes an association result inconsistent. Every other
			// phase is accepted, and an interrupted DHCP phase just loses its timer.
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

			// The disconnection is administrative, so it neither reports an association failure
			// nor sends its own change notification. The caller reports the new result instead.
			DoSetWiFiDisconnected(true);
		}
	}

    /**
     * Called when a DHCP transaction has finished.
     */
	@Override
	public boolean SetDhcpResult(final BeaconItf beacon, boolean success, final Traffic wifiTotalTraffic, final Traffic wefiOwnTraffic)
	{
		BeaconItf beaconCopy = SafeBeacon(beacon);
		if (beaconCopy == null)
			return false;

        return DoSetDhcpResult(beacon, success, wifiTotalTraffic, wefiOwnTraffic);
	}

    /**
     * Routine to set the DHCP result
     * @param success - indicated if the wifi has got IP
     * @param wifiTotalTraffic - total traffic on the Wi-Fi (according to the OS)
     * @param wefiOwnTraffic - the traffic induced by WeFi via this Wi-Fi
     */
	private boolean DoSetDhcpResult(final BeaconItf beacon, boolean success, final Traffic wifiTotalTraffic, final Traffic wefiOwnTraffic)
	{
		Bssid bssid = beacon.GetBssid();
		AccessPoint accessPoint;

        WfLog.Debug("ApMgr", BeaconActionString("SetDhcpResult: " + success, beacon));

        HandleMissingStagesBeforeDhcp(beacon, success);

		synchronized (mLocker)
		{
			accessPoint = GetOrCreateAccessPoint(beacon);
			mHasWiFiIpConnection = success;
			mExpectingWiFiDisconnection = false;

			UnsetConnectionPhaseTimeout(success ? "DHCP succeeded" : "DHCP failed", TConnType.CNT_WIFI);
            if (!SameNetworkAsSuggested(beacon))
                mLastSuggested = null;

			if (success)
			{
                SetDegradedService(bssid, false);
				mWifiConnectPhase = TWifiConnectPhase.WCP_CONNECTED_AND_HAS_IP;
				SetConnected(bssid);

				mProfileMgr.OnConnected(beacon);

                // After a successful DHCP a fresh 30000 ms phase timer starts, waiting for service
                // detection to begin.
                RestartConnectionPhaseTimeout("DHCP succeeded, waiting for service detection to start", 30000L, TConnType.CNT_WIFI);
			}
			else
			{
				// A DHCP failure is counted against the spot only when WeFi made the connection,
				// and against the suggested spot only when its BSSID differs.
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

            // The profile status is resolved only for a spot known to have no profile. A missing
            // WeFi profile is treated as an externally created one.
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
		// The degradation scan count restarts after every DHCP result, whether it succeeded or
		// failed.
		mNumScansForDegradation = 0;

		NotifyChange("DHCP result reported");

		HandleBadConnectedSpot();

		if (success)
		{
			// The broadcaster is read once into a local, so the null check and the call use the
			// same instance.
			WfConnectionChangeBroadcaster broadcaster = mConnectionChangeBroadcaster;
			if (broadcaster != null)
				broadcaster.ConnectionChanged(ApMsg(accessPoint, "Got IP address"));
		}
			
		return true;
	}

	private boolean SameBssidAsSuggested(final AccessPoint ap)
	{
		// A null access point matches only when there is no suggestion either.
		if (ap == null)
			return mLastSuggested == null;
		if (mLastSuggested == null)
			return false;
		
		return ap.GetBssid().equals(mLastSuggested.GetBssid());
	}

	private boolean SameNetworkAsSuggested(final BeaconItf beacon)
	{
		// A null beacon matches only when there is no suggestion either.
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
		// Networks are compared as groups by SSID, encryption mode and beacon type, not by exact
		// BSSID.
		return MltplSsidKey.SameGroup(thisSsid, thisEncMode, thisType, lastSsid, lastEncMode, lastType);
	}

	private void HandleMissingStagesBeforeDhcp(final BeaconItf beacon, boolean success)
	{
		boolean verifyPhaseAssociating = false;
		boolean complainAboutBadPhase = false;
		synchronized (mLocker)
		{
			// A DHCP result without a preceding successful association gets a synthesized
			// successful association first, so the phase reaches obtaining-IP. When already
			// connected with an IP, the old connection is dropped administratively before that.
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
			// At most one crash report is produced per call. The already-connected case has been
			// reported above.
			if (!complainAboutBadPhase)
			{
				CrossDevException ex = new CrossDevException("Got DHCP result without getting association result first");
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Got DHCP result without getting association result first", ex, BeaconString(beacon) + ", success=" + success);
				WfLog.Warn("ApMgr", "Got DHCP result without getting association result first");
			}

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
		DoSetWiFiDisconnected(false);
	}

	private void DoSetWiFiDisconnected(boolean isAdministrativeDisconnection)
	{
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

			// An association that is still in progress is failed after the lock is released, and
			// only for a non-administrative disconnection. The connected-spot state is left as it
			// is in that case.
			if (mWifiConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING)
			{
				// Association interrupted: its failure is reported outside the lock
				associatingBeacon = mAssociatingBeacon;
			}
			else
			{
				notifyChange = mConnectedBssid != null;

				// Unset the currently connected BSSID. If expecting disconnection, go to 'associating' phase and wait for timeout
				MarkDisconnectedSpot(mExpectingWiFiDisconnection);
				// An expected disconnection, caused by switching networks, goes to the associating
				// phase with a 12000 ms timer instead of scanning.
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
                    notifyDisconnectWiFi = mConnectionChangeBroadcaster != null;
                }
				associatingBeacon = null;
			}

			// Every disconnection, expected or not, clears the last suggested spot.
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
			return GetAndCloneAccessPointImpl(bssid);
		}
	}

	@Override
	public boolean SetPremiumDisclaimerResponse(final Bssid bssid, boolean accept)
	{
        WfLog.Debug("ApMgr", "SetPremiumDisclaimerResponse");
        if (bssid == null)
            return false;

		synchronized (mLocker)
		{
			// An unknown BSSID returns false and sends no change notification.
			AccessPoint accessPoint = mAccessPoints.get(bssid);
			if (accessPoint == null)
				return false;

			accessPoint.SetPremiumDisclaimerResponse(accept);
		}

		// The change notification is sent after the lock is released.
		NotifyChange("Premium disclaimer response");
		return true;
	}

}
