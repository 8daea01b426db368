package com.bratenor.behave;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.ApplicationChange;
import com.bratenor.behave.notif.CellRssiChanged;
import com.bratenor.behave.notif.CustomCounterOperation;
import com.bratenor.behave.notif.FavoriteSpotPopup;
import com.bratenor.behave.notif.ForegroundApplication;
import com.bratenor.behave.notif.NotificationClicked;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.behave.notif.ProfileChange;
import com.bratenor.behave.notif.ScanReceived;
import com.bratenor.behave.notif.ServerTalkStatus;
import com.bratenor.behave.notif.TAppChange;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.behave.notif.TUxtDeleteReason;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.behave.notif.TopologySucceeded;
import com.bratenor.behave.notif.TrafficLimitExceeded;
import com.bratenor.behave.notif.UgmSelection;
import com.bratenor.behave.notif.UxtMeasurementsDeleted;
import com.bratenor.behave.notif.VisibilityChanged;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOff;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOn;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.behave.notif.WimaxRssiChanged;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.types.hes.TUgmChoice;
import com.bratenor.types.hes.TUgmType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.types.Ssid;
import java.util.ArrayList;
import java.util.Map;

import opa.traffic.WfOpaTrafficAccumulator;
import uxt.WfUxtItf;
import wefi.cl.CnrScan;

// manages behavior of the client.
// observes the system state so that it will be notified on state change
//  Receives notifications from other components (e.g. CellRssiChanged)
// Keeps a state of the current situation, e.g. are we connected to wifi, to cell, etc..
// Records events and updates the current measurements

/**
 * Listens to: ScanReceived, WifiRssiChanged, CellRssiChanged,
 * 			   VisibilityChanged
 */
class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf,
	WfLocationMgrObserverItf {
	
	private IncompleteMeasurements mIncompleteMeasurements;

	/**
	 * Stays VCH_UNKNOWN until the first visibility change is handled.
	 */
	private TVisibilityState mVisibilityState = TVisibilityState.VCH_UNKNOWN;
	private ArrayList<BehaviorMgrObserverItf> mObservers; 
	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	/**
	 * Reused for every recorded event. Each handler fills it between InitEvent and StoreEvent.
	 */
	private Event mEvent = null;
	/**
	 * Throughput of the monitored apps
	 */
	private WfOpaTrafficAccumulator mOpaAppsTraffic;

    private WfUxtItf mUxt;
	
	
	    
    /**
     * Splits the open WiMAX session in two at timeMs: a virtual disconnect closes it and a virtual
     * connect reopens it. The totals are read before the disconnect is handled, so the new connect
     * carries the traffic counts as they stood at the split.
     */
    private void PerformWimaxVirtualDisconnectionAndConnection_CALLSBACK(long timeMs, TDisconnectReason reason)
    {
        LayerTwoConn wimax = mIncompleteMeasurements.mWimaxSession;
        Traffic weFiTraffic = mIncompleteMeasurements.mWeFiOwnTraffic.GetTotal();
        Traffic wimaxTraffic = wimax.GetTotal();

        long rcvd = wimaxTraffic.mRx;
        long tx = wimaxTraffic.mTx;
        int usedApi = wimaxTraffic.mUsedApi;

        BatteryOptOutEvent();
        // disconnect

        WimaxNetworkDisconnected disconnected = new WimaxNetworkDisconnected(timeMs);
        // Both halves are marked virtual so they can be told apart from real WiMAX connection
        // changes.
        disconnected.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
        Handle_CALLSBACK(disconnected);

        // connect

        WimaxNetworkConnected connected = new WimaxNetworkConnected(timeMs, rcvd, tx,usedApi, 
        	weFiTraffic.mRx, weFiTraffic.mTx, weFiTraffic.mUsedApi);
        connected.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
        Handle_CALLSBACK(connected);
    }
	
    /**
     * Handles Favorite Spot popup
     * @param FavoriteSpotPopup notif - Favorite Spot popup
     * @return 0
     */
    private int Handle(final FavoriteSpotPopup notif) {
        long cnr = notif.GetCnr();
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        // A missing bssid or ssid is replaced with WfStringUtils.NullString(), so these event
        // fields are never set to null here.
        String bssidStr = bssid != null ? bssid.toStringNoSep() : WfStringUtils.NullString();
        String ssidStr = ssid != null ? ssid.toString() : WfStringUtils.NullString();
        // The log string is built only when debug logging is enabled, at level 4 or higher.
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "FavoriteSpotPopup: cnr=" + cnr + "," + bssidStr + "," + ssidStr);

        // mEvent is a single shared scratch event, so InitEvent, the field assignments and
        // StoreEvent must stay together in one synchronized block. Otherwise another handler could
        // re-init mEvent between this handler's init and store.
        synchronized (this) {
            InitEvent(notif, TRecType.RTP_USER_FAVORITE_SPOT_POPUP);
            mEvent.cnr = cnr;
            mEvent.strParam1 = bssidStr;
            mEvent.ssid = ssidStr;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * WeFi attempted to turn WiFi on
     * @param WeFiAttemptToTurnWiFiOn notif - the reason for the event
     * @return 0
     */
    private int Handle(final WeFiAttemptToTurnWiFiOn notif) {
        int reason = notif.ReasonBitField();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "WeFiAttemptToTurnWiFiOn: reason=" +   Integer.toHexString(reason));

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON);
            mEvent.intParam1 = reason;
            StoreEvent(notif);
        }

        return 0;
    }

    private String NotificationClickedLog(final NotificationClicked notif) 
    {
        return CnrEventBaseLog(new StringBuilder().append("NotificationClicked: ")
        		.append("type=").append(notif.GetNotifClickType())
        		,notif);
    }

    /**
     * Notification clicked
     * @param NotificationClicked notif - the notification clicked
     * @return 0
     */
    private int Handle(final NotificationClicked notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", NotificationClickedLog(notif));

        synchronized (this) {
            TNotifClickType type = notif.GetNotifClickType();
            InitEvent(notif, TRecType.RTP_NOTIFICATION_CLICKED);
            SetCnrEvent(notif);
            // The click type is stored as its integer code in intParam1.
            this.mEvent.intParam1 = type.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

   
    /**
     * created or removed (forgot network) a profile
     * @param ProfileChange notif - the profile change
     * @return 0 always
     */
    private int Handle(final ProfileChange notif) {
        // take the data out of the notification
        long timeMs = notif.LocalTimeMsSince1970();
        // The record type comes from the notification itself, so this one handler records both
        // profile creation and removal. Only RTP_WIFI_PROFILE_REMOVED counts as removed; every
        // other type is passed to UXT as not removed.
        TRecType recType = notif.RecType();
        long cnr = notif.GetCnr();
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        TProfileCreator creator = notif.GetCreator();
        TProfileModifier modifier = notif.GetModifier();
        TEncMode encMode = notif.GetEncMode();
        long connId = notif.GetConnectionId();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "ProfileChange: type=" + recType + ",time=" + TimeString(timeMs) +  "(" +
                    WfEnumToString.RecTypeStr(recType)  + "),cnr=" + cnr + ",bssid=" + (bssid == null ? "null" : bssid.toString()) +
					",ssid=" + (ssid == null ? "null" : ssid.toString()) +
					",creator="+ creator + ",modifier=" + modifier + ",connId=" + connId);


        synchronized (this) {
            InitEvent(notif, recType);
            mEvent.cnr = cnr;
            mEvent.intParam1 = encMode.fromEnumToInt();
            // The failReason slot carries the profile creator code here, and intParam1 carries the
            // encryption mode.
            mEvent.failReason = creator.FromEnumToInt();
            mEvent.connectionId = connId;
            // When ssid or bssid is null, the field keeps whatever InitEvent left in it.
            if (ssid != null)
                mEvent.ssid = ssid.toString();
            if (bssid != null)
                mEvent.strParam1 = bssid.toStringNoSep();

            StoreEvent(notif);

            boolean removed = recType == TRecType.RTP_WIFI_PROFILE_REMOVED;
            // UXT is told only after the event is stored, and still under the lock.
            mUxt.OnProfileChanged(timeMs, removed, cnr, ssid, modifier);
        }

        return 0;
    }

    /**
     * Updates the access points of the current measurements after a successful topology
     * @param TopologySucceeded notif
     * @return 0
     */
    private int Handle_CALLSBACK(final TopologySucceeded notif) {

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "Topology succeeded");

        // This check runs without the lock. It skips fetching access-point data when neither a
        // cell nor a Wi-Fi measurement is open.
        if (!InCellMeasurement() && !InWifiMeasurement())
            return 0;

        // The list is fetched once, outside the lock, and shared by every open measurement below.
        ArrayList<CnrScan> ApList =  WfBehaveMeta.GetAccessPointData_CALLSBACK(false).GetApList();


        synchronized(this) {
            // Measurement state is checked again under the lock, since it may have changed after
            // the unlocked check above.
            if (InCellMeasurement()) {
                UpdateAccessPoints(mCellMeasurement, ApList);
                StoreTempCell();
            }
            
            if (InWimaxMeasurement()) {
                UpdateAccessPoints(mWimaxMeasurement, ApList);
                StoreTempWimax();
            }

            if (InWifiMeasurement()) {
                UpdateAccessPoints(mWiFiMeasurement, ApList);
                StoreTempWiFi();
            }
        }

        return 0;
    }

    /**
     * WeFi attempted to turn WiFi off
     * @param WeFiAttemptToTurnWiFiOff notif - reason for attempting to turn WiFi off
     * @return 0
     */
    private int Handle(final WeFiAttemptToTurnWiFiOff notif) {
        int reason = notif.ReasonBitField();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "WeFiAttemptToTurnWiFiOff: reason=" +   Integer.toHexString(reason));

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF);
            mEvent.intParam1 = reason;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * Handles when user exceeds his traffic limit
     * @param TrafficLimitExceeded notif - traffic type that exceeded its limit
     * @return 0
     */
    private int Handle(final TrafficLimitExceeded notif) {
    	
        TTrafficLimit type = notif.GetLimitType();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "TrafficLimitExceeded: type=" + type.FromEnumToInt());

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_TRAFFIC_LIMIT_EXCEEDED);
            mEvent.intParam1 = type.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * UXT measurements were deleted
     * @param UxtMeasurementsDeleted notif - reason for measurements deletion
     * @return 0
     */
    private int Handle(final UxtMeasurementsDeleted notif) {
        TUxtDeleteReason deleteReason = notif.GetDeleteReason();
        int deletedFileCount = notif.GetdeletedFileCount();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "UxtMeasurementsDeleted: reason=" + deleteReason.FromEnumToInt() + ", count=" + deletedFileCount);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_UXT_MEASUREMENTS_DELETED);
            mEvent.intParam1 = deleteReason.FromEnumToInt();
            // The failReason slot carries the number of deleted files, not a reason.
            mEvent.failReason = deletedFileCount;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * Successful login to opn
     * @param OpnLoginSuccessful notif - the notification itself
     * @return 0
     */
    private int Handle(final OpnLoginSuccessful notif) {
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();

        // Same null substitution as in the favorite-spot handler.
        String bssidStr = bssid != null ? bssid.toStringNoSep() : WfStringUtils.NullString();
        String ssidStr = ssid != null ? ssid.toString() : WfStringUtils.NullString();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "OpnLoginSuccessful: bssid=" + bssidStr + ",ssid=" + ssidStr);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_SUCCESSFUL_LOGIN_TO_OPN);
            mEvent.strParam1 = bssidStr;
            mEvent.ssid = ssidStr;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * failed to connect to opn
     * @param OpnConnectFailed notif - the notification itself
     * @return 0
     */
    private int Handle(final OpnConnectFailed notif) {
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        int wispr = notif.GetWisprStatus();
        TOpnConnectFailReason failReason= notif.GetFailReason();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "OpnConnectFailed: bssid=" + bssid.toString() + ",ssid=" + ssid.toString() +
                    ",wispr=" + wispr + ",reason=" + failReason.FromEnumToInt());

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_FAILED_TO_CONNECT_TO_OPN);
            mEvent.strParam1 = bssid.toStringNoSep();
            mEvent.ssid = ssid.toString();
            mEvent.intParam1 = wispr;
            mEvent.failReason = failReason.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * User selection on a User Generated Measurement (UGM)
     * @param UgmSelection notif - the notification itself
     * @return 0
     */
    private int Handle(final UgmSelection notif) {
        Ssid ssid = notif.GetSsid();
        long cnr = notif.Cnr();
        TUgmType ugmType = notif.UgmType();
        TUgmChoice ugmChoice = notif.UgmChoice();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "UgmSelection: ssid=" + (ssid != null ? ssid.toString() : "<null>") +
                    ",cnr=" + cnr + ",type=" + ugmType);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_CLIENT_UGM_SELECTION);

            if (ssid != null)
                mEvent.ssid = ssid.toString();

            mEvent.cnr = cnr;
            mEvent.intParam1 = ugmType.FromEnumToInt();
            // The failReason slot carries the user's UGM choice, and intParam1 carries the UGM
            // type.
            mEvent.failReason = ugmChoice.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * contains the status of the connection to the server.
     * @param ServerTalkStatus notif - the notification itself
     * @return 0
     */
    private int Handle(final ServerTalkStatus notif) {
        TServerTalkStatus status = notif.Status();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "ServerTalkStatus: status=" + WfEnumToString.ServerTalkStatusStr(status));

        synchronized (this) {
            UpdateServerTalkStatus(status);
        }

        return 0;
    }

    /**
     * RSSI has changed but this is for Wimax
     * @param WimaxRssiChanged notif - the new rssi of the wimax connection
     * @return 0
     */
    private int Handle(final WimaxRssiChanged notif) {
        int rssi = notif.GetRssi_dBm();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "WimaxRssiChanged: rssi=" + rssi);

        synchronized (this) {
            HandleWimaxRssiChanged(rssi);
        }

        return 0;
    }

    /**
     * Handles an operation to perform on a numeric counter
     * of the organization whose key is provided.
     * @param notif - The notification containing the required data
     * @return 0
     */
    private int Handle(final CustomCounterOperation notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        String organizationKey = notif.GetOrganizationKey();
        String counterName = notif.GetCounterName();
        TCounterOperation operation = notif.GetOperation();
        long value = notif.GetValue();

        // Runs without taking the lock. The resulting counter value is written back into the
        // notification, so the sender reads it from there after the call.
        long updatedVal = mUxt.OnCustomCounterOperation(timeMs, organizationKey, counterName, operation, value);

        notif.SetUpdatedValue(updatedVal);

        return 0;

    }

    /**
     * Reports events when an application is installed, uninstalled or upgraded
     * @param notif - The notification containing the required data
     * @return 0
     */
    private int Handle(final ApplicationChange notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        TAppChange change = notif.AppChange();
        String appName = notif.Name();
        String appVersion = notif.Version();

        switch (change) {
            case APC_INSTALL:
                mUxt.OnAppInstalled(timeMs, appName, appVersion);
                break;
            case APC_UNINSTALL:
                mUxt.OnAppUninstalled(timeMs, appName, appVersion);
                break;
            case APC_UPGRADE:
                mUxt.OnAppUpgraded(timeMs, appName, appVersion);
                break;

            // An unexpected change value only produces a developer crash report. Nothing is
            // forwarded to UXT.
            default:
                CrossDevException cde = new CrossDevException("Bad application change");
                WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Bad application change", cde, "appChange=" + change);
                break;
        }


        return 0;
    }

    /**
     * Reports event when an application comes to the foreground
     * @param notif - The notification containing the required data.
     * @return 0
     */
    private int Handle(final ForegroundApplication notif) {
        long utc = notif.LocalTimeMsSince1970();
        String appName = notif.Name();
        String pckgName = notif.ApiAppName();

        mUxt.OnForegroundReport(utc, appName, pckgName);
        // UXT is informed before the observers are.
        TellObserversForegroundChange(notif);

        return 0;
    }

    private void TellObserversForegroundChange(final ForegroundApplication notif) {
        // A null observer list means there are no observers, and the notification is dropped here.
        if (mObservers != null ) {
            long utc = notif.LocalTimeMsSince1970();
            String appName = notif.Name();

            // The size is read once, before the loop starts. Observers added during the loop are
            // not visited.
            for (int i = 0, cnt = mObservers.size(); i < cnt; ++i) {
                BehaviorMgrObserverItf observer = mObservers.get(i);
                observer.BehaviorMgr_OnForegroundChange(utc, appName);
            }
        }
    }

    /**
     * Inform Opa list of apps to monitor their traffic.
     * @param list - the apps to monitor their traffic.
     */
    @Override
    public void InformsOpaAppList(ArrayList<String> list){
    	mOpaAppsTraffic.SetOpaAppList(list);
    }
    
    /**
     * Gets info of all monitored apps traffic.
     * @return a map for each app with last measured throughput
     */
    @Override
    public Map<String, Long> GetOpaAppsThrpt(){
    	synchronized (this) {
    		return mOpaAppsTraffic.GetAppsThroughput();
		}
    }
    
    /**
     * Gets info of certain app traffic.
     * @param appId - the id of an app.
     * @return app traffic info
     */
    @Override
    public Long GetOpaAppThrpt(final String appId){
    	synchronized (this) {
    		return mOpaAppsTraffic.GetAppThroughput(appId);
		}
    }

    /**
     * Handle WiFi RSSI Change
     * @param WifiRssiChanged notif - the new rssi
     * @return 0
     */    
    private int Handle(final WifiRssiChanged notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        int rssi = notif.GetRssi_dBm();
        int linkSpeed = notif.GetLinkSpeed();

        // Frequent RSSI updates are logged at the noisier level 5, not at debug level.
        if (WfLog.mLevel >= 5)
            WfLog.Noise("BehaviorMgr", "WifiRssiChanged: rssi=" + rssi + ", linkSpeed=" + linkSpeed);

        synchronized (this) {
            HandleWifiRssiChanged( timeMs, rssi, linkSpeed);
        }

        return 0;
    }

    
    /**
     * Handle WiFi scan received notification
     * @param ScanReceived notif - the notification itself
     * @return 0
     */    
    private int Handle(final ScanReceived notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        ArrayList<AccessPointItf> apl = notif.GetApList();

        synchronized (this) {
            HandleScanReceived( timeMs, apl);
        }

        return 0;

    }

     /**
     * Handles Scan receive upon refreshing access point list.
     * @param timeMs - local time of the scan
     * @param apl - scanned access point list
     */
    private void HandleScanReceived(final long timeMs, final ArrayList<AccessPointItf> apl) {

        // Scan results go only to UXT. No connection measurement is updated here.
        mUxt.OnScanReceived(apl, timeMs);
    }

    /**
     * Handle cellular RSSI Change
     * @param CellRssiChanged notif - the new rssi
     * @return 0
     */ 
    private int Handle(final CellRssiChanged notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        int rssi = notif.GetRssi_dBm();
        int ber = notif.GetBer();
        int ecio = notif.GetEcio();

        if (WfLog.mLevel >= 5)
            WfLog.Noise("BehaviorMgr", "CellRssiChanged: rssi=" + rssi + ", ber=" + ber + ", ecio="+ ecio );

        synchronized (this) {
            HandleCellRssiChanged(timeMs, rssi, ber, ecio);
        }

        return 0;
    }

     /**
     * Handle application visibility change
     * @param VisibilityChanged notif - visibility change
     * @return 0
     */ 
    private int Handle_CALLSBACK(final VisibilityChanged notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        TVisibilityState state = notif.NewState();

        if (WfLog.mLevel >= 5)
            WfLog.Noise("BehaviorMgr", "VisibilityChanged: change=" + MsrBase.VisibilityStateStr(state));

        HandleVisibilityChanged_CALLSBACK(timeMs, state);

        return 0;
    }

    /**
     * Handles application visibility change
     * @param timeMs - local time of the change
     * @param state - Application visibility state.
     */
    private void HandleVisibilityChanged_CALLSBACK(final long timeMs, TVisibilityState state) {
        // Only the two iOS transitions get a specific reason. Every other state splits the
        // sessions with DSR_UNKNOWN.
        TDisconnectReason reason = TDisconnectReason.DSR_UNKNOWN;

        switch (state) {

            case VCH_IOS_BG:
                reason = TDisconnectReason.DSR_IOS_FG_TO_BG;
                break;

            case VCH_IOS_FG:
                reason = TDisconnectReason.DSR_IOS_BG_TO_FG;
                break;

            default:
                break;
        }

        // The new state is recorded before any session is split.
        mVisibilityState = state;

        // Wi-Fi and cell sessions are split independently, so both are split when both are open.
        // WiMAX is not split on a visibility change.
        if (InWifiMeasurement()) {
        	PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(timeMs, reason);
        }

        if (InCellMeasurement()) {
        	PerformCellVirtualDisconnectionAndConnection_CALLSBACK(timeMs, reason);
        }
    }

     /**
     * Updates server talk status in the correspond current connection
     * @param status - Server talk status
     */
    private void UpdateServerTalkStatus(TServerTalkStatus status) {
        ConnMeasurement conn = null;

        // Only one connection receives the status, picked in order: Wi-Fi first, then cell, then
        // WiMAX.
        if (InWifiMeasurement())
            conn = mWiFiMeasurement;
        else if (InCellMeasurement())
            conn = mCellMeasurement;
        else if (InWimaxMeasurement())
        	conn = mWimaxMeasurement;

        // should never be, but to handle errors we pass only in case there is a measurement
        // we 'promote' the status with the connection
        if (conn != null &&
                (status.FromEnumToInt() > conn.serverTalkStatus.FromEnumToInt())) {
            conn.serverTalkStatus = status;
        }
    }
    
    private void HandleCellRssiChanged(final long timeMs, final int rssi, final int ber, final int ecio) {
        if (InCellMeasurement()) {
            // An invalid RSSI is still stored together with its validity flag. It is kept out of
            // the average and is not reported to UXT.
            boolean rssiValid = BehaveUtils.IsRssiValid(rssi);

            mCellMeasurement.SetRssi(rssi, rssiValid);
            mCellMeasurement.SetCellSnr(ber, ecio);

            // need to differentiate between gsm and 3g;
            if (mCellMeasurement.cellTech == TCellTech.CTC_GSM)
                mUxt.OnCellBerChanged(mCellMeasurement.GetLastBer(), timeMs);
            else
                mUxt.OnCellEcioChanged(mCellMeasurement.GetLastEcio(), timeMs);

            if (rssiValid) {
                AddRssiToAverage(TConnType.CNT_CELL, rssi);
                // Narrowed to a byte. A dBm reading such as -85 is unchanged, while a value
                // outside -128..127 would wrap.
                mUxt.OnCellRssiChanged(timeMs, (byte) rssi);
            }
        }
    }
    
    /**
     * WiMAX RSSI only updates the measurement and the running average. Nothing is sent to UXT, so
     * no timestamp is needed.
     */
    private void HandleWimaxRssiChanged(final int rssi) {
        if (InWimaxMeasurement()) {
            boolean rssiValid = BehaveUtils.IsRssiValid(rssi);

            mWimaxMeasurement.SetRssi(rssi, rssiValid);
            if (rssiValid) {
                AddRssiToAverage(TConnType.CNT_WIMAX, rssi);
            }
        }
    }
	
    

    
}
