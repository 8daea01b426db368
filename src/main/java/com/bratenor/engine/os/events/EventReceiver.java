/*
 * Base receiver that turns supplicant and WiFi readings into the shared OsContext state used by
 * its subclasses. getWiFiParams builds a BroadcastWiFiData from the supplicant state, the IP and
 * several BSSID sources. setStateIfNew drops repeats against the last resolved data and runs the
 * foreign-connection check. setExtraData smooths the state sequence, writes wifi state and active
 * BSSID into osState, and then notifyNewState publishes it and may call getAndNotifyScan. The
 * receivers share the context's last resolved data, last connect request, last attempted MAC and
 * empty-scan count, so the order of these calls decides what each comparison sees.
 */
package com.bratenor.engine.os.events;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.BaseCmdsIMpl;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.types.Ssid;

import java.nio.ByteBuffer;
import java.util.List;

abstract class EventReceiver extends WeFiBroadcastReceiver{
	/**
	 * Shared context holding the OS state and the tracking values read and written by every method
	 * here.
	 */
	OsContext m_osCtx; 
	WiFiCommands m_Cmds;
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);

	
	public EventReceiver(OsContext osCtx, String actionStr, PoolExecutor poolExecutor) {
		super(actionStr, poolExecutor);
		m_osCtx = osCtx;
		// WiFi commands are taken from the factory once, at construction.
		m_Cmds = OsObjects.factory().wifiCmds();
	}
	
	/**
	 * Skipping duplicate events in the following case:
	 * 
	 * "if this an event with the same state&bssid of the last event we got, this
	 * is not reasonable and maybe this is a bug in android to send the same event twice"
	 */
    boolean setStateIfNew(BroadcastWiFiData currData) {
        LOG.d("setStateIfNew: got currData=", currData);
        WiFiState connectedState = m_Cmds.getWiFiState();
        // A disabled or disabling radio overrides the state the event carried, so events arriving
        // while WiFi is off are compared as off.
        if ((connectedState == WiFiState.DISABLED || connectedState == WiFiState.DISABLING)) {
            currData.setWifiState(connectedState);
        }

        BroadcastWiFiData lastResolvedWiFiData = m_osCtx.getLastResolvedWiFiData();
        // An event is dropped when it was already flagged or equals the last stored data. With no
        // stored data nothing is compared, but a pre-flagged event still returns false below.
        if (lastResolvedWiFiData != null &&
                (currData.ignoreThisEvent() || lastResolvedWiFiData.equals(currData))) {
            currData.ignoreThisEvent(true);
        } else {
            if (!currData.ignoreThisEvent()) {
                if (lastResolvedWiFiData != null) {
                    WiFiState wifiState = lastResolvedWiFiData.wifiState();
                    WiFiState newWiFiState = currData.wifiState();
                    // A jump from DISABLED straight into a connecting state is stored as ENABLING.
                    // For example, last DISABLED and new CONNECTED gives ENABLING, and then
                    // neither the connect time nor the foreign check below runs.
                    if (wifiState == WiFiState.DISABLED && (newWiFiState == WiFiState.ASSOCIATING || newWiFiState == WiFiState.OBTAINING_IPADDR || newWiFiState == WiFiState.CONNECTED)) {
                        LOG.d("EventReceiver.setStateIfNew: received WiFiState=", currData.wifiState(), " but set it to ENABLING");
                        currData.setWifiState(WiFiState.ENABLING);
                    }
                }
                // Only accepted events become the baseline for the next comparison.
                m_osCtx.setLastResolvedWiFiData(currData);
                if (currData.wifiState() == WiFiState.CONNECTED) {
                    m_osCtx.setLastConnectResolvedTime(WeFiTimeType.currentTimeMillis());
                }
                // Any connecting phase triggers the foreign-connection check, which may rewrite
                // the last connect request and attempted MAC.
                if (currData.wifiState() == WiFiState.ASSOCIATING ||
                        currData.wifiState() == WiFiState.OBTAINING_IPADDR || currData.wifiState() == WiFiState.CONNECTED) {
                    checkForeignConnection();
                }
            }
        }

        // The event time is stamped on every call, whether the event is accepted or dropped.
        m_osCtx.setLastResolvedEventTime(WeFiTimeType.currentTimeMillis());
		return !currData.ignoreThisEvent();
	}

    /**
     * Finds the profile the device is on: a CURRENT profile wins and stops the loop, otherwise an
     * enabled profile matching the connected SSID. It also tracks the enabled count and the
     * highest-priority enabled profile; the strict > keeps the first one on ties.
     */
    private WifiConfiguration checkForeignConnectionByProfile() {
        // Profile SSIDs are compared against quoted forms of the last request and of the connected
        // SSID.
        String lastQuotedConnectRequest = m_osCtx.lastConnectRequest() != null ? TextUtil
                .convertToQuotedString(m_osCtx.lastConnectRequest().toString())
                : null;
        Ssid currSsid = m_Cmds.getConnectedSSID();
        String currQuotedSsid = currSsid != null ? TextUtil
                .convertToQuotedString(currSsid.toString()) : null;
        String highSsid = null;
        WifiConfiguration highPriorityProfile = null;
        String lastProfileSsid = null;
        String foundProfileSsid = null;
        WifiConfiguration foundProfile = null;
        int enabledProfiles = 0;
        for (WifiConfiguration profile : m_Cmds.getConfiguredNets()) {
            if (profile.status == WifiConfiguration.Status.ENABLED) {
                enabledProfiles++;
                if (highPriorityProfile == null || profile.priority > highPriorityProfile.priority) {
                    highPriorityProfile = profile;
                }
                highSsid = highPriorityProfile.SSID;
            }
            if (profile.status == WifiConfiguration.Status.ENABLED
                    && TextUtils.equals(profile.SSID, lastQuotedConnectRequest)) {
                lastProfileSsid = profile.SSID;
            }
            if (profile.status == WifiConfiguration.Status.ENABLED
                    && TextUtils.equals(profile.SSID, currQuotedSsid)) {
                foundProfileSsid = profile.SSID;
                foundProfile = profile;
            }
            if (profile.status == WifiConfiguration.Status.CURRENT) {
                foundProfileSsid = profile.SSID;
                foundProfile = profile;
                break;
            }
        }
        LOG.d("checkForeignConnectionByProfile: curr=", foundProfileSsid, ", high=", highSsid,
                ", last=", lastProfileSsid, ", enabledCount=", enabledProfiles);
        // Example: last request Home and found profile Cafe gives Cafe as foreign, while found
        // profile Home gives null. With no found profile, the top-priority enabled profile counts
        // as foreign unless it is Home; when enabledProfiles is above zero, highPriorityProfile is
        // never null.
        if ((foundProfile != null) && !TextUtils.equals(foundProfile.SSID, lastQuotedConnectRequest)) {
            // foreign connection only if foundProfile's name isn't lastSsid
        } else if (foundProfile == null && enabledProfiles > 0
                && !TextUtils.equals(highPriorityProfile.SSID, lastQuotedConnectRequest)) {
            // no current profile: foreign if the high priority network isn't the last requested one
            foundProfile = highPriorityProfile;
        } else {
            // Else not a foreign connection
            foundProfile = null;
        }

        if (foundProfile != null) {
            LOG.d("checkForeignConnectionByProfile: found foreign profile=" + foundProfile.SSID,
                    ", status=" + BaseCmdsIMpl.statusToString(foundProfile),
                    ", quted last Connect Request=", lastQuotedConnectRequest);
            // Adopting the foreign profile as the last request means the next check treats it as
            // expected rather than foreign again.
            m_osCtx.setLastConnectRequest(GlobalExt.fromString(foundProfile.SSID));
            m_osCtx.setLastKnownAttemptedMac(foundProfile.BSSID);
        } else {
            LOG.d("checkForeignConnectionByProfile: didn't find foreign profile, "
                    + "quted last Connect Request=", lastQuotedConnectRequest);
        }
        return foundProfile;
    }
    
	private boolean checkForeignConnection(){
		// A foreign connection is one made to a profile other than the last connect request;
		// when found, a ForeignConnectionRnbl is submitted for it
		Ssid currSsid = m_Cmds.getConnectedSSID();
		// The request is read before the profile check because that check may overwrite it; the
		// toast then shows the old and the new request.
		Ssid lastCntReqSsid = m_osCtx.lastConnectRequest();
		LOG.ds("checkForeignConnection: currSsid=", currSsid,", m_lastConnectRequest=", lastCntReqSsid, ", m_lastKnownAttemptedMac=", m_osCtx.lastKnownAttemptedMac(), " ");
		boolean res = checkForeignConnectionByProfile() != null;
		if (res) {
		    try
		    {
		        Ssid correctSsid = m_osCtx.lastConnectRequest();
                SingleWeFiApp.debugToast(true, "Foreign: ", lastCntReqSsid, " -> ", correctSsid);
	            // The BSSID comes from the attempted MAC the profile check just stored, which may
	            // be null.
	            Bssid correctBssid = (m_osCtx.lastKnownAttemptedMac()!=null) ? Bssid.FromString(m_osCtx.lastKnownAttemptedMac()) : null;
	            new ForeignConnectionRnbl(m_osCtx, correctSsid, correctBssid).submitOnThreadPool();
	        } catch (Exception e) {
	            ErrorReportsMngr.errorReport(e, currSsid, ", ", m_osCtx.lastKnownAttemptedMac());
	        }
		}
		// Reports whether a foreign profile was found, even if submitting the runnable failed.
		return res;
	}

    /**
     * Applies an event in three steps: normalise the state against the current one, insert an
     * ENABLING step if WiFi was off, then store state and BSSID. Any Throwable is only logged and
     * toasted, which can leave osState partly updated.
     */
    void setExtraData(BroadcastWiFiData extraData) {
        try {
            WiFiState wifiState = resolveWiFiState(extraData.wifiState());
            notifyEnablingIfSkipped(wifiState);
            setBssidAndWiFiState(wifiState, extraData.bssid());
        } catch (Throwable t) {
            SingleWeFiApp.debugToast(false, t.getMessage());
            LOG.e(Log.getStackTraceString(t));
        }
    }

    /**
     * UNKNOWN keeps the current state. Incoming OBTAINING_IPADDR becomes ASSOCIATING unless
     * already associating or obtaining, and ASSOCIATING while already obtaining stays
     * OBTAINING_IPADDR. For example, current DISCONNECTED with incoming OBTAINING_IPADDR gives
     * ASSOCIATING.
     */
    private WiFiState resolveWiFiState(WiFiState wifiState) {
        if (wifiState == WiFiState.UNKNOWN) {
            wifiState = m_osCtx.osState().wifiState();
        }
        if (wifiState == WiFiState.OBTAINING_IPADDR &&
            ((m_osCtx.osState().wifiState()  != WiFiState.ASSOCIATING)  && 
               (m_osCtx.osState().wifiState()   != WiFiState.OBTAINING_IPADDR) )) {
            LOG.d("WiFiState was intentialy converted to ASSOCIATING from OBTAINING_IPADDR " +
                    "in order to start the spot connection report with " +
                    "ASSOCIATING state");
            wifiState = WiFiState.ASSOCIATING;
        } else if (wifiState == WiFiState.ASSOCIATING &&
                (m_osCtx.osState().wifiState() == WiFiState.OBTAINING_IPADDR)) {
            LOG.d("WiFiState was intentialy converted to OBTAINING_IPADDR from ASSOCIATING " +
                    "in order not to go back a phase in the connectivity.");
            wifiState = WiFiState.OBTAINING_IPADDR;
        }
        return wifiState;
    }

    /**
     * If WiFi is stored as off and the new state is an on-state other than ENABLING (for example
     * DISABLED to CONNECTED), ENABLING is first stored and announced with no BSSID, so listeners
     * see the enable step before the real state.
     */
    private void notifyEnablingIfSkipped(WiFiState wifiState) throws Exception {
        WiFiState currentState = m_osCtx.osState().wifiState();
        boolean currentDisabledOrDisabling = (currentState == WiFiState.DISABLED || 
                m_osCtx.osState().wifiState() == WiFiState.DISABLING);
        boolean newStateWiFiOn = (wifiState != WiFiState.DISABLED&& 
                (wifiState != WiFiState.DISABLING) && wifiState != WiFiState.ENABLING);
        
        if (currentDisabledOrDisabling && newStateWiFiOn) {
            setBssidAndWiFiState(WiFiState.ENABLING, null);
        }
    }

    private void setBssidAndWiFiState(WiFiState wifiState, Bssid bssid) throws Exception {
        // CONNECTED is refused unless the last resolved data is CONNECTED too. This requires last
        // resolved data to be set whenever a CONNECTED state reaches here.
        if (WiFiState.CONNECTED.equals(wifiState) &&
            !WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState())) {
            LOG.i("Current real state is: ",m_osCtx.getLastResolvedWiFiData().wifiState(), " aborting CONNECTED event");
            return;
        }
        WiFiState oldWifiState = m_osCtx.osState().wifiState();
        Bssid oldBssid = m_osCtx.osState().activeBssid();
        // A null state, or one equal to the stored state, keeps the stored state; then only the
        // BSSID can cause an update.
        boolean wifiStateChanged = wifiState != null && !wifiState.equals(m_osCtx.osState().wifiState());
        if(!wifiStateChanged){
            wifiState = oldWifiState;//Leave as is
        }
        
        Bssid newBssid = resolveBssid(wifiState, bssid);
        
        boolean anythingChanged = wifiStateChanged;
        // Both BSSIDs null counts as a change, so a repeated state without a BSSID is
        // re-announced. One side null alone does not count, while two different BSSIDs do, for
        // example X to Y under the same state.
        if(newBssid == null && oldBssid == null){
            anythingChanged = true;
        }
        else if(newBssid != null && oldBssid != null &&  !WfStringUtils.Equals(newBssid.toString(), oldBssid.toString())){
            anythingChanged = true;
        }
        
        if (anythingChanged) {
            m_osCtx.osState().m_wifiState = wifiState;
            m_osCtx.osState().m_activeBssid = newBssid;
            if (m_osCtx.getOsLstnr() != null)
                notifyNewState();
        }
    }
    
    /**
     * Returns the int's four bytes in reversed order: putInt writes big-endian and the loop swaps
     * the ends. For example, 0x04030201 gives 01 02 03 04.
     */
    protected byte[] intToGwAddressArray(int hostAddress) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.putInt(hostAddress);

        byte[] result = b.array();
        for (int i = 0; i < result.length / 2; i++) {
            byte temp = result[i];
            result[i] = result[result.length - i - 1];
            result[result.length - i - 1] = temp;
        }
        return result;
    }

	private void notifyNewState() {
		final WiFiState newState = m_osCtx.osState().m_wifiState ;
		// An empty-scan count of -1 marks that no scan has arrived since WiFi began enabling; a
		// connecting state that still sees the marker fetches scan results itself.
		if ( newState == WiFiState.ENABLING)
			m_osCtx.setEmptyScanCount(-1);
		if( (newState == WiFiState.ASSOCIATING)|| (newState == WiFiState.OBTAINING_IPADDR)){
			// added here, as last safty, if wifi was turned on by user, we want to scan
			if (m_osCtx.emptyScanCount() == -1) {
			    LOG.i("newState=", newState, " and we didn't get scan after turn wifi on, call getAndNotifyScan"); 
				getAndNotifyScan();
			}
		}
		// osState is published before the listener hears of the change. A DISABLED state also
		// sends onScanReceived, and cell state is re-read last.
		m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
		if (m_osCtx.getOsLstnr() != null)
		    m_osCtx.getOsLstnr().onWiFiStateChanged(m_osCtx.osState());
		if(m_osCtx.osState().m_wifiState == WiFiState.DISABLED) {
		    if (m_osCtx.getOsLstnr() != null)
		        m_osCtx.getOsLstnr().onScanReceived();
		}
		m_osCtx.extractCellState();
	}
	
    void getAndNotifyScan() {
       boolean notify = false;
       // While ENABLING, a DISCONNECTED event is first applied through setExtraData, which
       // normally moves the stored state out of ENABLING.
       if(m_osCtx.osState().m_wifiState == WiFiState.ENABLING){
           LOG.i("getAndNotifyScan called and WiFI state is Enabling - creating DISCONNECTED event");
           BroadcastWiFiData params = new BroadcastWiFiData(null, WiFiState.DISCONNECTED);
           this.setExtraData(params);
       }
       
	   List<ScanResult> sr = m_Cmds.getScanResults();
	   // A count of -1 or 0 requests a new scan without notifying, 1 notifies, and 2 or more is
	   // dropped. The count rises on each empty result and resets to 0 on a non-empty one. From
	   // -1, three empty results go scan (0), scan (1), then notify (2).
	   if (sr == null || sr.size() == 0) {
           if (m_osCtx.emptyScanCount() <= 0) {
               LOG.d("Ignoring first empty scan");
               m_Cmds.scan();
           } else if(m_osCtx.emptyScanCount() > 1) {
               LOG.d("Ignoring empty scan number " + m_osCtx.emptyScanCount());
           } else {
		    notify = true;
		   }
		   m_osCtx.incrementEmptyScanCount();
	   } else {
		   notify = true;
		   m_osCtx.setEmptyScanCount(0);
	   }

	   
	   // State is published on every call, but the listener is called only when notify was set.
	   m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
		if ( notify && m_osCtx.getOsLstnr() != null)
		    m_osCtx.getOsLstnr().onScanReceived();
	}

	/**
	 * Off and downward states carry no BSSID. Connecting states take the given BSSID, else the
	 * stored active one, else the scan-list match, else Bssid.NULL_BSSID, so they never return
	 * null.
	 */
	private Bssid resolveBssid(WiFiState wState, Bssid bssid) throws Exception {
		Bssid res = null;
		switch(wState){
			case DISCONNECTING:
			case DISABLING:
			case DISABLED:
			case DISCONNECTED:
			case ENABLING:
			case UNKNOWN: //No Bssid. No errors.
			    res = null; break;
			case ASSOCIATING:
			case CONNECTED:
			case OBTAINING_IPADDR:
			    res = bssid; if(bssid == null) { res = m_osCtx.osState().m_activeBssid; };
			    if (res == null) {
			        ScanResult sr = m_Cmds.resolveCurrentSpotByList();
			        if (sr != null) {
			            res = Bssid.FromString(sr.BSSID);
			        }			        
			    } 
			    if (res == null) {
			        res = Bssid.NULL_BSSID;
			    }
			    break;
			default:
				LOG.e("Unhandaled wifi state: ", m_osCtx.osState().wifiState());
				res = bssid;
		};
		
		LOG.d("resolveBssid returning ", res, " given=", wState, " ", bssid);
		return res;
		
	}

	/**
	 * Uses the supplicant state currently reported by the WiFi commands.
	 */
	BroadcastWiFiData getWiFiParams() {
		return getWiFiParams(m_Cmds.getSupplicantState());
	}
	
	BroadcastWiFiData getWiFiParams(final SupplicantState supStt) {
		Bssid currBssid = m_Cmds.getConnectedBSSID();
		Ssid cntReqSsid = m_osCtx.lastConnectRequest();
		String lastAtmptMac = m_osCtx.lastKnownAttemptedMac();
		WiFiState initialWiFiState = m_Cmds.getWiFiState();
		String logLine = BaseUtilExt.buildStr("getWiFiParams: SSID=", m_Cmds.getConnectedSSID(),
				", supStt=", supStt, ", currBssid=", currBssid, ", lastConnectRequest=", cntReqSsid,
				", lastKnownAttemptedMac=", lastAtmptMac, ", initialWiFiState=", initialWiFiState);
		BroadcastWiFiData wfp = null;
		// A DISCONNECTED supplicant with a CONNECTED WiFi reading is a conflict, so the last
		// resolved BSSID and state are reused with a conflict note instead of new values. This
		// path needs last resolved data to exist.
		if (SupplicantState.DISCONNECTED.equals(supStt) && initialWiFiState == WiFiState.CONNECTED) {
            BroadcastWiFiData lastWiFiData = m_osCtx.getLastResolvedWiFiData();
            wfp = new BroadcastWiFiData(lastWiFiData.bssid(), lastWiFiData.wifiState(), 
		            "Conflict between supplicant and network! " + logLine,
		            true);
        } else {
		
            wfp = getWiFiParams(supStt, m_Cmds, currBssid, lastAtmptMac, initialWiFiState, logLine);
		}
		return wfp;
	}

    private BroadcastWiFiData getWiFiParams(final SupplicantState supStt, WiFiCommands wCmds,
            final Bssid currBssid, final String lastAtmptMac, final WiFiState initialWiFiState,
            String logLine) {
        Bssid rbssid = null;
        WiFiState wifiResult = initialWiFiState;
		// DISCONNECTED maps to DISCONNECTED unless WiFi is still ENABLING. DORMANT keeps DISABLED
		// or DISABLING if the radio reports it, else gives DISCONNECTED. Both leave the BSSID
		// null; only other supplicant states go through extractWiFiResult and extractBssid.
		if(SupplicantState.DISCONNECTED.equals(supStt)) {
            if (!WiFiState.ENABLING.equals(wifiResult)) {
                wifiResult = WiFiState.DISCONNECTED;
			}
		} else if(SupplicantState.DORMANT.equals(supStt)) {
			WiFiState currentWiFiState = wCmds.getWiFiState(null);

            if ((WiFiState.DISABLED.equals(currentWiFiState)) ||
                WiFiState.DISABLING.equals(currentWiFiState)) {
                    wifiResult = currentWiFiState;
            } else {    
                wifiResult = WiFiState.DISCONNECTED;
            }
        } else {
            wifiResult = extractWiFiResult(supStt, wifiResult);
            rbssid = extractBssid(wCmds, currBssid, lastAtmptMac, wifiResult);
		}
		
		// Connecting states arise only in the last branch, after the attempted MAC served as a
		// BSSID fallback, so it is cleared here.
		if((wifiResult == WiFiState.ASSOCIATING) || (wifiResult == WiFiState.OBTAINING_IPADDR) ){
		    m_osCtx.setLastKnownAttemptedMac(null);
		}
    
        return new BroadcastWiFiData(rbssid, wifiResult, logLine);
    }

    /**
     * For connecting or connected states, a missing BSSID falls back first to the scan-list match
     * and then to the last attempted MAC. Other states return currBssid as given, possibly null.
     */
    private Bssid extractBssid(WiFiCommands wCmds, final Bssid currBssid, 
            final String lastAtmptMac, WiFiState wifiResult) {
        Bssid rbssid = currBssid; 
        if( (rbssid ==null) && ((wifiResult == WiFiState.ASSOCIATING) || (wifiResult == WiFiState.OBTAINING_IPADDR) || (wifiResult == WiFiState.CONNECTED) )){
            ScanResult sr = wCmds.resolveCurrentSpotByList();
            if (sr != null)
                //Getting bssid from scan list
                rbssid = Bssid.FromString(sr.BSSID);
        } 

        if(     (rbssid == null) && 
                ( (wifiResult == WiFiState.ASSOCIATING) || (wifiResult == WiFiState.OBTAINING_IPADDR) || (wifiResult == WiFiState.CONNECTED) ) && 
                (lastAtmptMac != null)){
            //Getting bssid from Last attempt connect Mac
            rbssid = Bssid.FromString(lastAtmptMac);
        }
        return rbssid;
    }

    private WiFiState extractWiFiResult(final SupplicantState supStt, WiFiState wifiResult) {
        // An associating or associated supplicant counts as CONNECTED once the IP is non-zero, and
        // ASSOCIATING before that.
        if( SupplicantState.ASSOCIATING.equals(supStt) || SupplicantState.ASSOCIATED.equals(supStt)){
			if ( m_Cmds.getIp() != 0) {
                wifiResult = WiFiState.CONNECTED;
            } else {
                wifiResult = WiFiState.ASSOCIATING;
            }
        } else {
            // A CONNECTED reading right after a stored DISCONNECTED is demoted to ASSOCIATING, for
            // example a reading of CONNECTED while the last stored state is DISCONNECTED.
            if ((wifiResult == WiFiState.CONNECTED)
                    && (m_osCtx.getLastResolvedWiFiData() != null)
                    && (m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.DISCONNECTED)) {
                wifiResult = WiFiState.ASSOCIATING; // converting to associating
            }
        }
         // After a stored CONNECTED, OBTAINING_IPADDR falls back to ASSOCIATING.
         if( (m_osCtx.getLastResolvedWiFiData() != null) && 
                 (WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState()))){
   			if( WiFiState.OBTAINING_IPADDR.equals(wifiResult)) {
                wifiResult = WiFiState.ASSOCIATING; // falling back from Obtaining to associating
            }
        }
        LOG.d("extractWiFiResult=", wifiResult);
        return wifiResult;
    }
}
