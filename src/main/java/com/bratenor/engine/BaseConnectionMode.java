package com.bratenor.engine;

import android.text.TextUtils;

import cache.WfCacheFileInfoItf;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCallState;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;

import srvr.TServerTalkerProgress;

/**
 * The Class BaseConnectionMode - implements the functions that needs to do the same/similar things in several
 * ConnectionMode instances, or that needs to do common things before (or after) calling the relevant function
 * in the (current) specific ConnectionMode instance.
 */
public abstract class BaseConnectionMode implements ConnectionMode
{
    static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CONN_MODE);

    EngineContext m_engnCtx;
    
    /**
     * Instantiates a new base connection mode.
     *
     * @param engnCtx
     *            the engine context
     */
    BaseConnectionMode(EngineContext engnCtx)
    {
        m_engnCtx = engnCtx;

        LOG.ds("Created ", this.getClass().getName(), " ");
    }

    /**
     * Passes a new scan coming from the ApMgr to the mode specific event handler
     *
     * @param nextConn
     *            the next network to connect to
     */
    @Override
    public void ApMgr_OnChange(ConnPickerItemItf nextConn)
    {
        onNewScanArrived(nextConn);

        LOG.i(this.getClass().getName(), ".nextConn finished");

    }

    /**
     * Gets the type of ConnectionMode instance, to be implemented in inheriting classes.
     *
     * @return the {@link WeFiConnectionModeType}
     */
    public abstract WeFiConnectionModeType type();

    /**
     * Handles a new scan coming from the APmanager, to be implemented in inheriting classes - for the 2 modes
     * (and the default mode) on more specific tasks.
     *
     * @param nextConn
     *            the next connection (passed by the ApMgr callback)
     */
    protected abstract void onNewScanArrived(ConnPickerItemItf nextConn);

    protected abstract boolean doMeasurementsWhenNoInternet();

    protected abstract void doModeSwitch(EngineContext engnCtx);

    /**
     * Return a String representation of the current ConnectionMode - its type.
     *
     * @return a representation of this ConnectionMode as a String
     */
    @Override
    public String toString()
    {
        return type().toString();
    }

    /**
     * Handles a connect request; a user-initiated one switches to the foreign connection mode first.
     *
     * @param ap
     *            the AccessPoint selected to connect to
     * @param pswd
     *            the password from the user input
     * @param isRequestedByUser
     *            true, if manual connect request
     */
	@Override
	public void onConnectRequest(WeFiAPInfo ap, String pswd, boolean isRequestedByUser) 
	{
		LOG.d("");
		String bssid_str = ap.getBSSIDAsString();
		// An empty BSSID string becomes null here, so the foreign mode below is built without a
		// BSSID rather than from a parsed empty string.
		Bssid bssid = !TextUtils.isEmpty(bssid_str) ? Bssid.FromString(bssid_str) : null;

		if (isRequestedByUser)
		{
			// A user-initiated connect always requests the switch to the foreign mode before the
			// connect is issued, and it does so whether or not the connect later succeeds.
			m_engnCtx.setNextConnMode(new ForeignConnectionMode(m_engnCtx, Ssid.FromString(ap.getSSID()), bssid) );
		}

		// The connect result is discarded, so the caller gets no signal of failure.
		connect(ap, pswd, isRequestedByUser);
	}

    /**
     * Takes a traffic reading
     */
    void measurementCheck()
    {
    	m_engnCtx.readInterfaceTrafficInfo();
    }

    /**
     * Handles some additional actions after a successful connect to a network - done in any ConnectionMode
     *
     * @param connAP
     *            the AccessPoint connected to
     */
    void postSuccessConnect(AccessPointItf connAP)
    {
        LOG.d("postSuccessConnect: apInfo is ", connAP);
    }

    /**
     * Handles a notification of a change in the availability of Data
     *
     * @param newState
     *            the {@link OSState} including the new data availability
     */
    @Override
    public void onDataAvailableChanged(OSState newState)
    {
        // When data becomes available a traffic reading is taken. When it goes away, the stored
        // mobile traffic data is dropped so stale counters are not carried into the next reading.
        if (newState.cellInfo().isDataAvailable())
        {
            measurementCheck();
        }
        else
        {
        	// clear previous traffic data if data is not available
        	m_engnCtx.engineState().getTrafficData(WeFiDataConnectionType.MOBILE).clear();
        }
    }

    /** Disables all networks except the current one, unless the Wi-Fi settings activity is open */
    void disableAllNetworksExceptCurrent()
    {
        // The check on the settings activity comes first, so the user's own network choices there
        // are never overridden while it is in the foreground.
        if (m_engnCtx.isWiFiSettingActivityOpen())
        {
            LOG.i("Not disabling networks due to Wi-Fi settings activity in the foreground");
            return;
        }
        if (PermissionType.canReceiveScan())
        {
            OsObjects.factory().wifiCmds().disableAllNetworksExceptCurrent();
        }
    }

    /**
     * Performs all of the actions which should be done on connect, in any ConnectionMode, e.g. disabling all
     * networks except current one.
     */
    void onConnected()
    {
        // This permission check is repeated inside disableAllNetworksExceptCurrent, so both checks
        // must pass.
        if (PermissionType.canReceiveScan())
        {
            disableAllNetworksExceptCurrent();
        }
    }

    /**
     * Connects to WiFi according to the given connect parameters
     *
     * @param apToConnect
     *        the ap info
     * @param pswd
     *        the password
     * @param isRequestedByUser
     *        true if the connect is requested (by the user) manually (as opposed to automated)
     */
    private void connect(WeFiAPInfo apToConnect, String pswd, boolean isRequestedByUser)
    {
        connectToWiFi(apToConnect, pswd, isRequestedByUser, apToConnect.getEapConfig());
    }

    /**
     * Removes previously added profiles that belong to prohibited ssids. *
     */
    void removeProhibitedProfiles()
    {

        if (PermissionType.canReceiveScan())
        {
            WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
            // Profiles are removed only when the currently active AP's SSID is itself prohibited.
            // A null active AP or a null SSID leaves everything in place.
            if (wifiCmds.hasProhibitedSsidsData())
            {
                BeaconItf activeAp = m_engnCtx.apMan().activeAp();
                if (activeAp!=null)
                {
                    Ssid ssid = activeAp.GetSsid();
                    if (ssid!=null)
                    {
                        String ssidStr = ssid.toString();
                        if (wifiCmds.isProhibitedSsid(ssidStr))
                        {
                            LOG.d("current ssid ", ssidStr, " is Prohibited - call to removeProhibitedProfiles");
                            wifiCmds.removeProhibitedProfiles();
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects to WiFi using the API exposed by the OS.
     */
    boolean connectToWiFi(AccessPointItf ap, String pswd, boolean isRequestedByUser, WeFiAPInfo.EapConfig eapConfig)
    {
        Ssid ssid = ap.GetSsid();
        // A null SSID aborts before the AP manager is told about the attempt, so no connection is
        // reported as being initiated.
        if (ssid == null)
        {
            LOG.w("connectToWiFi: given SSID is null, aborting");
            return false;
        }

        LOG.d("connectToWiFi: AccessPointItf = ", ssid);

        Bssid bssid = ap.GetBssid();
        TEncMode encMode = ap.GetEncMode();
        boolean isOpn = (ap.GetOpnDetails() != null);
        
        // The AP manager is notified before the OS connect, so it sees the attempt even if the
        // connect then fails.
        m_engnCtx.apMan().initiatingWifiConnection(ap);
        boolean res = innerConnectToWiFi(ssid, bssid, encMode, pswd, isRequestedByUser, eapConfig, isOpn);
        // The BSSID is recorded only on success. The inner connect rejects a null or short BSSID,
        // so a null value never reaches this point.
        if (res)
        {
            m_engnCtx.engineState().setLastConnectAttemptBssid(bssid);
        }
        return res;
    }

    /**
     * Connects to WiFi using the API exposed by the OS.
     */
    private boolean connectToWiFi(WeFiAPInfo ap, String pswd, boolean isRequestedByUser, WeFiAPInfo.EapConfig eapConfig)
    {
        LOG.d("connectToWiFi: WeFiAPInfo = ", ap);

        // This path does not notify the AP manager and does not record the last attempted BSSID,
        // unlike the AccessPointItf overload.
        return innerConnectToWiFi(Ssid.FromString(ap.getSSID()), Bssid.FromString(ap.getBSSIDAsString()),
                CrossConversion.fromWeANDSFEncryptionType(ap.getEncType()), pswd, isRequestedByUser, eapConfig,
                ap.getIsOpn());
    }

    /**
     * Reports an analytics event describing the Wi-Fi networks around while staying on cell.
     */
    private void trackStayingOnCell()
    {
        // Throwable is caught so that an analytics failure never interrupts stayConnectedToCell.
        // It is reported instead of being rethrown.
        try
        {
            // The event is reported only while Wi-Fi is on.
            if (!m_engnCtx.osState().wifiIsOn())
            {
                return;
            }

            String evt = "StayingOnCellWiFiOn";
            WeFiCellInfoGetter cellInfo = m_engnCtx.osState().cellInfo();
            if (cellInfo != null)
            {
                String op = cellInfo.getCurrentNetworkOperatorName();

                if (!TextUtils.isEmpty(op))
                {
                    // The operator name is appended after a slash, for example
                    // "StayingOnCellWiFiOn/" followed by the name. With no operator the bare event
                    // name is used.
                    evt = evt + '/' + op;
                }
            }

            ArrayList<AccessPointItf> aps = m_engnCtx.apMan().apList();

            WeFiLocation lastLoc = WeFiLocationDetector.getLastLocation();

            long cellRssi;
            String pub, inet;

            final boolean wfApproveOpenNetworksEnabled = EnginePrefs.getInstance().getWfApproveOpenNetworksEnabled();

            String openNetPol = wfApproveOpenNetworksEnabled ? "AnyOpen" : "PublicOnly";

            IAnalyticsManager anlt = AnalyticsManager.getInstance();

            // With a null or empty AP list, the numeric value reported is the cell RSSI instead of
            // a network count.
            if (aps == null || !(aps.size() > 0))
            {
                cellRssi = m_engnCtx.osState().cellInfo().getRssi();

                anlt.trackCnctvtyEvent(lastLoc, cellRssi, evt, openNetPol, "NoSpotsAround");

                return;
            }

            boolean isAvailPhnl = false;
            boolean isAvailPay = false;

            int cntPub = 0; // public or profiled networks
            int cntPhnl = 0; // home or workplace networks
            int cntPay = 0; // premium networks
            int cntOpn = 0; // open networks without category or profile
            int cntOth = 0; // bad / encrypted

            for (AccessPointItf ap : aps)
            {
                // An AP counts as bad only if it was tested and found without Internet, or if its
                // status says no Internet. An untested AP is not bad.
                boolean isBad = !ap.GetLastServiceDetectorResult().hasInternet()
                        && ap.GetLastServiceDetectorResult() != TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
                isBad = isBad || (ap.InternetStatus() == TInternetStatus.WF_NO_INTERNET);

                // An AP counts as encrypted only if it has no profile and a known, non-none
                // encryption mode. An unknown mode counts as not encrypted.
                boolean isEnc = !ap.HasProfile() && (ap.GetEncMode() != TEncMode.ENC_NONE && ap.GetEncMode() != TEncMode.ENC_UNKNOWN);

                boolean isNat = ap.GetAffinity() == TAffinity.APA_HOME_OR_FRIEND || ap.GetAffinity() == TAffinity.APA_WORKPLACE;
                boolean isPay = ap.IsPremium();

                // The order of these checks sets the bucket: bad, encrypted or blacklisted first,
                // then home or workplace, then premium, then category or profile. Each AP lands in
                // exactly one bucket.
                if (isBad || isEnc || ap.GetUserPreference() == TUserPreference.UPRF_BLACKLIST)
                {
                    cntOth++;
                }
                else if (isNat)
                {
                    cntPhnl++;
                    isAvailPhnl = true;
                }
                else if (isPay)
                {
                    cntPay++;
                    isAvailPay = true;
                }
                else
                {
                    if (ap.GetCategory() == TCategory.CTG_NONE && !ap.HasProfile())
                    {
                        cntOpn++;
                    }
                    else
                    {
                        cntPub++;
                    }
                }
            }

            // Home, workplace and premium networks also count as public. For example, 2 public, 1
            // home, 1 premium and 3 open give cntPub = 4. With open networks approved, 3 more are
            // added, giving 7.
            cntPub += cntPhnl + cntPay;

            // These labels are attached only to some of the reports below. The public-or-profile
            // report carries only the premium label.
            pub = isAvailPhnl ? "HomeOrOfficeAround" : null;
            inet = isAvailPay ? "PaidOrPremiumAround" : null;

            if (wfApproveOpenNetworksEnabled)
            {
                cntPub += cntOpn;
            }

            // Only one event is sent, chosen by priority: public or profiled first, then open,
            // then encrypted or bad. The count of the chosen bucket is the reported value.
            if (cntPub != 0)
            {
                anlt.trackCnctvtyEvent(lastLoc, cntPub, evt, openNetPol, "PublicOrProfileAround", inet);
            }
            else if (cntOpn != 0)
            {
                anlt.trackCnctvtyEvent(lastLoc, cntOpn, evt, openNetPol, "Open", pub, inet);
            }
            else
            {
                anlt.trackCnctvtyEvent(lastLoc, cntOth, evt, openNetPol, "EncryptedOrBad", pub, inet);
            }

        }
        catch (Throwable e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

    /**
     * Stay connected to cell.
     */
    void stayConnectedToCell()
    {
        // This must be read before the flag is set below, or every call would look like a repeat
        // decision.
        boolean isNewDecision = !m_engnCtx.engineState().stayingOnCell();

        m_engnCtx.engineState().setStayingOnCell(true);

        LOG.d("Staying connected to cell, m_cellWaitedForScan=" + m_engnCtx.cellWaitForScanTimeStamp(), " firstStayingOnCellDecision=" + isNewDecision);

        // Networks are disabled on every call, but the timestamp, the bridge notification and the
        // analytics event happen only on the first decision.
        disableAllNetworks();

        // only the first decision to stay on cell is timestamped and reported
        if (isNewDecision)
        {
            m_engnCtx.setCellWaitForScanTimeStamp(WeFiTimeType.currentTimeMillis());
            m_engnCtx.cpBridge().stayingConnectedToCell();
            trackStayingOnCell();
        }
        measurementCheck();
    }

    /**
     * Disable all networks.
     */
    void disableAllNetworks()
    {
        // Networks are left enabled while the captive browser is the current activity, matched by
        // substring on the activity name, so its connection is not cut.
        if (!SingleWeFiApp.getInstance().getCurrentActivity().contains("WeFiCaptiveBrowser"))
        {
            if (PermissionType.canReceiveScan())
            {
                LOG.d("disableAllNetworks activated");
                WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
                wifiCmds.disableAllNetworks();
            }
        }
        else
        {
            LOG.d("disableAllNetworks disabled, WeFiCaptiveBrowser is open.");
        }
    }

    /**
     * Performs the last step of connecting a WiFi network, calling the OS specific functions.
     *
     * @param apSsid
     *            the SSID of network to connect to
     * @param apBssid
     *            the BSSID of network to connect to
     * @param encryptionType
     *            encryption type of network to connect to
     * @param password
     *            the passwrod for the network to connect to
     * @param isRequestedByUser
     *            is the connection requested manually by user
     */
    private boolean innerConnectToWiFi(Ssid apSsid, Bssid apBssid, TEncMode encryptionType, String password, boolean isRequestedByUser, WeFiAPInfo.EapConfig eapConfig,
            boolean isOpn)
    {
        if (Global.isEmpty(apSsid))
        {
            LOG.w("innerConnectToWiFi: given SSID is null, aborting");
            return false;
        }

        // A BSSID shorter than 6 is rejected as well as a null one, even though the log message
        // mentions only null.
        if (apBssid == null || apBssid.Length() < 6)
        {
            LOG.w("innerConnectToWiFi: given BSSID is null, aborting");
            return false;
        }

        if (isRequestedByUser)
        {
            // The end reason is set before the attempt and stays set even if the OS connect fails.
            m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.MANUAL_DISCONNECT);
        }

        boolean retVal = false;

        LOG.i("start connecting to ", apSsid);

        WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
        retVal = wifiCmds.connect(apSsid, apBssid, encryptionType, password, isRequestedByUser, eapConfig, isOpn);

        return retVal;
    }

    /**
     * Handles a change in the Cell Data State
     *
     * @param newState
     *            the {@link OSState} including the new Data State
     */
    @Override
    public void onCellDataStateChanged(OSState newState)
    {
        WeFiCellDataState cellState = newState.cellInfo().getCellDataState();
        switch (cellState)
        {
        // CONNECTED deliberately falls through, so it takes a reading and also refreshes the cell
        // wait timestamp like CONNECTING does.
        case CONNECTED:
            measurementCheck();
            // break omitted
        case CONNECTING:
            m_engnCtx.setCellWaitForScanTimeStamp(WeFiTimeType.currentTimeMillis());

            break;
        case DISCONNECTED:
        case SUSPENDED:
            break;
        // Any other state is only logged. No timestamp or reading is taken for it.
        default:
            LOG.e("onCellDataStateChanged: unknown WeFiCellDataState given: ", cellState);
            break;
        }
    }

    /** WiFi state: Obtaining IP, WiFi connected to AP (no Internet). */
    void onObtainingIp()
    {
        measurementCheck();
    }

    // *******************************************************************
    // *                      NON-MODE-SPECIFIC CALLBACKS                *
    // *******************************************************************

    /** WiFi state: In the process of disabling. */
    void onDisabling()
    {
    }

    /** WiFi state: Disabled. */
    void onDisabled()
    {
        measurementCheck();
    }

    /** WiFi state: In the process of enabling. */
    void onEnabling()
    {
    }

    /** WiFi state: Disconnected, not currently connected and no WiFi attempt being made. */
    void onDisconnected()
    {
        measurementCheck();
    }

    /** WiFi state: In the process of disconnecting. */
    void onDisconnecting()
    {
    }

    /** WiFi state: Not attempting to connect, disconnected but WiFi enabled and would auto-reconnect if available network. */
    void onUnknown()
    {
    }

    /** WiFi state: In the process of associating to AP. */
    void onAssociating()
    {
        measurementCheck();
    }

    // ***********************************************
    // *            Other callbacks                  *
    // ***********************************************

    /**
     * Enables all networks upon quitting WeFi.
     */
    @Override
    public void onWeFiQuit()
    {
        // Unlike the disable paths, this runs without a permission check and regardless of the
        // foreground activity.
        OsObjects.factory().wifiCmds().enableAllNetworks();
    }

    /**
     * Handles a call state change - basic implementation to not do anything else.
     *
     * @param state
     *            the new {@link WeFiCallState}
     * @param savedState
     *            the previous {@link WeFiCallState}
     */
    @Override
    public void onCallStateChange(WeFiCallState state, WeFiCallState savedState)
    {
    }

    void createPredefinedProfilesIfNeeded()
    {
    }

    @Override
    public void onScanReceived()
    {
    }

    @Override
    public void refreshScanByUser()
    {
    }

    @Override
    public void ServerTalker_OnProgress(TServerTalkerProgress serverTalkerProgress)
    {
    }

    @Override
    public void ServerTalker_OnConnectResult(boolean isConnected, long numHotspotsRel, long numHotspotsUnrlBlst)
    {
    }

    @Override
    public boolean ServerTalker_IsInfoAvailable()
    {
        // This reports an error but still answers true, so callers proceed as if info were
        // available.
        ErrorReportsMngr.errorReport(new Exception("ServerTalker_IsInfoAvailable should not be called from BaseConnectionMode"));
        return true;
    }

    public void onNewLocationFound(WeFiLocation location)
    {
        LOG.i("New location found: ", location);
    }

    @Override
    public void setNewConnectionMode(boolean manualRequest)
    {

    }

    @Override
    public void onFirstRunAfterCrash()
    {
    }

    @Override
    public void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> realmsList)
    {
    }

    @Override
    public void onUGMUpdateFinished(boolean isUpdateSucceeded, WeFiAPInfo ap, WeANDSFApCategories weandsfApCategories, WeFiApAffinity weFiApAffinity)
    {
    }

    @Override
    public void doPollingActionsOnEngineCore(long currentTimeMs)
    {
    }

    @Override
    public void CommCache_OnLoadComplete()
    {
    }

    @Override
    public void CommCache_OnLoadStart()
    {
    }

    @Override
    public void CommCache_OnDowloadComplete(String fullPath, String url, TWfHttpResult httpResult)
    {
    }

    @Override
    public void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> fileInfoList)
    {
    }

    @Override
    public void CommCache_OnDownloadStart()
    {
    }

    @Override
    public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult downloadResult)
    {
    }

    @Override
    public void onInternetTestStart(AccessPointItf currentAp)
    {
    }

    @Override
    public void onInternetTestResults(AccessPointItf currentAp, WeANDSFInternetStatus weandsfInternetStatus)
    {
    }

    @Override
    public void ApMgr_OnDegradedService(AccessPointItf currentAp)
    {
    }

    @Override
    public void onForeignConnectionAttemptDetected(Ssid ssid, Bssid bssid)
    {
        // Any detected foreign attempt switches to the foreign mode, keeping whatever SSID and
        // BSSID were passed in.
        m_engnCtx.setNextConnMode(new ForeignConnectionMode(m_engnCtx, ssid, bssid));
    }

    @Override
    public void UxtUploader_OnUxtFileUploaded(String fileNameToDelete)
    {
    }

    @Override
    public void onPreferncesListUpdate(ArrayList<WeFiSpotPreference> weFiSpotPreferenceList)
    {
    }

    @Override
    public void onSetUserPreference(WeFiSpotPreference weFiSpotPreference)
    {
    }

    @Override
    public void onConnectionModeChanged(BaseConnectionMode prevMode, BaseConnectionMode newMode)
    {
    }

    @Override
    public void onEngineInitComplete()
    {
    }

    @Override
    public void onBatteryStateChanged(OSState newState)
    {
    }

    @Override
    public void onCellSignalStrengthChanged(OSState newState)
    {
    }

    @Override
    public void onWiFiRssiChanged()
    {
    }

    @Override
    public void onCidOrBsidChanged(OSState newState)
    {
    }

    @Override
    public void onLacOrNidChanged(OSState newState)
    {
    }

    @Override
    public void onCellSidChanged(OSState newState)
    {
    }

    @Override
    public void onWiFiStateChanged(OSState newState)
    {
    }

    @Override
    public void onWiFiProfilesChanged(WeFiApProfile[] pfls)
    {
    }

    @Override
    public void onAirplaneModeChanged(OSState newState)
    {
    	// Mobile traffic data is cleared only on entering airplane mode. Leaving it changes
    	// nothing here.
    	if (newState.airplaneMode())
    	{
        	// clear previous traffic data
        	m_engnCtx.engineState().getTrafficData(WeFiDataConnectionType.MOBILE).clear();
    	}
    }

}
