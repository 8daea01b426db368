/*
 * Maintains the engine's view of Wi-Fi access points. It turns OS scan results into beacons,
 * tracks the current and previous active access point, and passes connection outcomes,
 * preferences, affinity, category and profile removal to the core AP manager obtained from
 * CoreFactory. readScanResults can restrict results to a list set through setFilterScanList, and
 * rewrites the signal level of each entry it keeps. updateActiveAp resolves the active AP from the
 * core's records first and from the OS connection details second. setActiveAp keeps the replaced
 * AP as a fallback for SetAssociateResult and SetDhcpResult when they receive null, and
 * m_lastStateSent ensures a DHCP success reaches the core only after an associate report.
 */
package com.bratenor.engine;

import android.net.wifi.ScanResult;
import android.os.Build;
import android.util.Log;

import com.bratenor.behave.Traffic;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.impl.AccessPointShared;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.List;

/**
 * The active, last-active, last-sent-state and filter fields are read and written without a lock.
 * Only readScanResults takes the app-wide sync object.
 */
public class ApListManImpl implements ApListManItf {
    final private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ApListMan);

    /**
     * A scan result whose capabilities string contains this marker anywhere is treated as an ad
     * hoc network.
     */
    private static final String ADHOC_CAPABILITY = "[IBSS]";

    /**
     * Holds the core's AP list as of the last onScanChanged call. That call replaces the list
     * rather than merging into it, and apList hands out this same reference.
     */
    private ArrayList<AccessPointItf> m_apLst = new ArrayList<>();
    /**
     * Set to null whenever updateActiveAp sees a Wi-Fi state other than associating, obtaining an
     * address or connected.
     */
    private AccessPointItf m_activeAp;

    //If the connected state is set to null (active ap) and the SetDhcp is invoked, then the last
    // reported value is being reported once more.
    private AccessPointItf m_lastActiveAp; //used as a fallback when m_activeAp is null

    /**
     * When this list is non-null and non-empty, readScanResults keeps only scan entries whose
     * BSSID string equals one of its entries, compared case-sensitively. hasFilter tests the same
     * condition.
     */
    private List<WeFiAPInfo> m_filterScanList = null;
    /**
     * Flips between 0 and 1 on every filter match and is kept across calls. Two filtered APs both
     * listed at -60 therefore come out as -60 and -59 on alternating matches.
     */
    private int m_filterRssiDelta = 0; // used to distinguish identical signal levels - not accurate


    // Last state reported to the core; used to make sure SetAssociateResult precedes SetDhcpResult
    private WiFiState m_lastStateSent = WiFiState.UNKNOWN ;

    @Override
    public boolean forgetAP(WeFiAPInfo apInfo, boolean overrideKeepSettings) {
        // The BSSID is built from the whole raw byte array, and the SDK encryption type is
        // converted to the engine's enum before the private overload does the work.
        Bssid bssid = Bssid.fromByteArray(apInfo.getBSSID(), apInfo.getBSSID().length);
        TEncMode enc = CrossConversion.fromWeANDSFEncryptionType(apInfo.getEncType());
        Ssid ssid = Ssid.FromString(apInfo.getSSID());
        return forgetAP(bssid, ssid, enc, overrideKeepSettings);
    }

    private static boolean isAdhoc(ScanResult scanResult) {
        return scanResult.capabilities.contains(ADHOC_CAPABILITY);
    }

    private BeaconItf createBeacon(ScanResult scanResult) {

        Beacon beacon = null;
        // The venue and operator name fields of ScanResult are read only on API 23 and later. On
        // older systems both names stay null.
        final boolean phone3Support = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        String venName = null;
        String operName = null;

        // Any exception while parsing the SSID or BSSID or querying the OS is logged, and null is
        // returned. readScanResults drops null beacons.
        try {
            TBeaconType bcnType = isAdhoc(scanResult) ? TBeaconType.WF_BEACON_AD_HOC : TBeaconType.WF_BEACON_INFRASTRUCTRE;
            String ssidStr = scanResult.SSID;
            Ssid ssid = Ssid.FromString(ssidStr);
            Bssid bssid = Bssid.FromString(scanResult.BSSID);
            WiFiCommands commands = OsObjects.factory().wifiCmds();
            TEncMode encMode = commands.getScanResultEncMode(scanResult);
            int rssi = scanResult.level;
            boolean profileExists = commands.getScanResultProfileExists(scanResult);
            int freq = scanResult.frequency;
            if (phone3Support) {
                venName = String.valueOf(scanResult.venueName);
                operName = String.valueOf(scanResult.operatorFriendlyName);
            } else {
                venName = null;
                operName = null;
            }
            beacon = Beacon.Create(bcnType, bssid, ssid, "", encMode, rssi, profileExists, freq, venName, operName);
            LOG.d("+{", ssidStr, " ", scanResult.BSSID, " ", encMode, ",caps=", scanResult.capabilities, ",exst=", profileExists, ",wifisignal=", rssi, ",freq=", freq, ",venue name=", venName, ",operator friendly name=", operName, "}");
        } catch (Exception er) {
            LOG.e("Could not create beacon: ", Log.getStackTraceString(er));
        }
        return beacon;
    }

    @Override
    public ArrayList<BeaconItf> readScanResults() {
        // Returns an empty list when Wi-Fi is off or the OS returns no scan list. If an exception
        // is reported part way through, the beacons gathered before it are still returned.
        ArrayList<BeaconItf> lst = new ArrayList<>();
        //TODO: make a lighter lock
        synchronized (SingleWeFiApp.getInstance().syncObj()) {
        try {
            WiFiCommands commands = OsObjects.factory().wifiCmds();
            if (!commands.isOn()) { // Verify WiFi is on
                return lst; // empty list
            }

            List<ScanResult> scnRes = commands.getScanResults();
            LOG.i("readScanResults: Total spots in scan=", scnRes == null ? "null" : String.valueOf(scnRes.size()));
            if (scnRes != null) {
                for (int i = 0; i < scnRes.size(); i++) {
                    ScanResult currRes = scnRes.get(i);
                    boolean skip = false;
                    // With a filter active, an entry is skipped unless its BSSID matches. The
                    // first matching filter entry wins.
                    if (m_filterScanList != null && m_filterScanList.size() > 0) {
                        skip = true;
                        String bssidStr = currRes.BSSID;
                        for (WeFiAPInfo currFilterApInfo : m_filterScanList) {
                            String currBssid = currFilterApInfo.getBSSIDAsString();
                            if (currBssid.equals(bssidStr)) {
                                skip = false;
                                // The level is written into the OS ScanResult object itself, so
                                // createBeacon picks up the filter's RSSI, e.g. -70 plus a delta
                                // of 1 gives -69.
                                int rssi = currFilterApInfo.getRssi() + m_filterRssiDelta;
                                currRes.level = rssi;
                                m_filterRssiDelta = m_filterRssiDelta == 0 ? 1 : 0;
                                break;
                            }
                        }
                    }
                    if (!skip) {
                        if (currRes != null) {
                            BeaconItf currBeacon = createBeacon(currRes);
                            // Beacons with an empty SSID are left out, so hidden networks never
                            // appear in the returned list.
                            if (currBeacon != null && !Global.isEmpty(currBeacon.GetSsid())) {
                                lst.add(currBeacon);
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            ErrorReportsMngr.errorReport(exc);
        }
        } //synchronized
        return lst;
    }

    @Override
    public long cnrId() {
        // Reports 0 when there is no active AP.
        AccessPointItf apItf = activeAp();
        long ret = 0;
        if (apItf != null) {
            ret = apItf.GetCnr();
        }
        return ret;
    }

    /**
     * Returns a new AP built from the OS connection details, but only while the OS reports a
     * connection. It returns null when not connected or when any query throws. A null BSSID
     * becomes NULL_BSSID, and an empty SSID becomes Global.EMPTY_SSID.
     */
    private AccessPointItf getConnectedApItf(Bssid lastKnownMac) {

        AccessPointItf apItf = null;
        try {
            WiFiCommands commands = OsObjects.factory().wifiCmds();
            commands.getConnectedNetID();

            if (OsObjects.factory().wifiCmds().isConnected()) {
                Bssid bssid = commands.getConnectedBSSID();

                bssid = (bssid == null) ? Bssid.NULL_BSSID : bssid;

                Ssid ssid = commands.getConnectedSSID();
                int rssi = commands.getConnectedRssi();
                TEncMode encMode = commands.getConnectedEncMode();

                TEncMode.ENC_UNKNOWN.equals(encMode);
                TProfileStatus profileStatus = commands.getConnectedProfileStatus();

                LOG.i("getConnectedBeacon: got BSSID=", bssid, ", ssid=", ssid, ", rssi=", rssi, " encMode=", encMode);
                int freq = commands.getConnectedFrequency();
                ssid = Global.isEmpty(ssid) ? Global.EMPTY_SSID : ssid;  // if we cannot fetch an ssid from the OS or the connection is disconnected.
                if (bssid != null) {
                    apItf = createNewBeacon(bssid, ssid, rssi, encMode, profileStatus, freq, "");
                } else if (commands.isAssociated()) {
                    apItf = createNewBeacon(Bssid.FromString("00:00:00:00:00:00"), ssid, rssi, encMode, profileStatus, freq, "");
                }

            } else {
                LOG.w("getConnectedBeacon: not connected");
            }
        } catch (Exception e) {
            ErrorReportsMngr.errorReport(e);
        }

        return apItf;
    }

    /**
     * Builds a standalone AccessPoint object that is not added to the core's list. Its beacon type
     * is always infrastructure, and its RSSI is stamped with the current time.
     */
    private AccessPointItf createNewBeacon(
            Bssid mac,
            Ssid ssid,
            int rssi_dBm,
            TEncMode encMode,
            TProfileStatus profStatus,
            int frequency,
            String apIpAddress
    ) {
        AccessPoint ap = AccessPoint.Create(mac);
        AccessPointShared sharedData = AccessPointShared.Create();
        sharedData.mSsid = ssid;
        sharedData.mType = TBeaconType.WF_BEACON_INFRASTRUCTRE; //TODO: naive assumption - consider detecting if this is an adhoc network

        ap.SetSharedData(sharedData);
        ap.SetRssi_dBm(rssi_dBm, WeFiTimeType.currentTimeMillis(), false);
        ap.SetProfileStatus(profStatus);
        ap.SetEncMode(encMode);
        ap.SetWiFiFrequency(frequency);
        ap.setApIpAddress(apIpAddress);

        return ap;
    }

    /**
     * The profile is removed through the OS using the BSSID text, or an empty string when the
     * BSSID is null. Only when the removal succeeds does the core reset that BSSID's profile
     * status, user preference and affinity.
     */
    private boolean forgetAP(Bssid bssid, Ssid ssid, TEncMode encType, boolean overrideKeepSettings) {

        boolean result = false;
        String mac = bssid != null ? bssid.toString() : "";
        WiFiCommands commands = OsObjects.factory().wifiCmds();
        result = commands.removeProfile(mac, ssid, encType, overrideKeepSettings);

        if (result) {
            CoreFactory.GetApMgr().SetProfileStatus(bssid, TProfileStatus.PFS_NO_PROFILE);
            CoreFactory.GetApMgr().SetUserPreference(bssid, TUserPreference.UPRF_NONE, true);
            CoreFactory.GetApMgr().SetAffinity(bssid, TAffinity.APA_NONE);
            commands.getConfiguredNets();
        }

        LOG.d("forgetAP returning " + result, ", bssid=", bssid, ", ssid=", ssid, ", enc=", encType);
        return result;
    }

    @Override
    public AccessPointItf activeAp() {
        // May return null, for example after a non-active Wi-Fi state cleared the active AP.
        return m_activeAp != null ? m_activeAp : null;
    }

    @Override
    public Bssid getLastActiveBssid() {
        // Null until some non-null active AP has been replaced at least once.
        return m_lastActiveAp != null ? m_lastActiveAp.GetBssid() : null;
    }

    @Override
    public void RestartIteration(String why) {
    }

    /**
     * A missing BSSID while connected becomes NULL_BSSID. During ASSOCIATING or OBTAINING_IPADDR
     * it becomes the engine's last connect-attempt BSSID. If that is also null, the active AP is
     * left unchanged. A resolved BSSID is saved back as the last connect attempt, so later
     * attempts without a BSSID can reuse it.
     */
    @Override
    public void updateActiveAp(OSState osStt, EngineState engnState) {
        WiFiState wState = osStt.wifiState();
        Bssid bssid = osStt.activeBssid();
        boolean statusIsActive = (wState == WiFiState.ASSOCIATING || wState == WiFiState.OBTAINING_IPADDR || wState == WiFiState.CONNECTED);
        boolean bBssidEmpty = (bssid == null);

        if (bBssidEmpty && statusIsActive) {
            if (wState == WiFiState.CONNECTED) {
                bssid = Bssid.NULL_BSSID;
            } else { //connect attempt
                bssid = engnState.lastConnectAttemptBssid();
            }
        }

        bBssidEmpty = (bssid == null);
        if (!statusIsActive) {
            setActiveAp(null);
        } else if (bBssidEmpty) {
            LOG.w("BSSID is empty while WiFi state is ", wState, " activeAp remains old one: ", m_activeAp);
        } else {
            engnState.setLastConnectAttemptBssid(bssid);
            setActiveApByBssid(bssid, wState);
        }
        LOG.i("updateActiveAp - new ap is: ", m_activeAp);
    }


    @Override
    public AccessPointItf GetAccessPointByBssid(Bssid bssid) {
        AccessPointItf retAp = CoreFactory.GetApMgr().GetAccessPointByBssid(bssid);
        LOG.d("Calling CoreFactory.GetApMgr().GetAccessPointByBssid with bssid=", bssid, ", returning ", retAp);
        return retAp;
    }


    private void setActiveApByBssid(Bssid bssid, WiFiState wStt) {
        // The core's record is preferred. The OS-built AP is used only when the core does not know
        // this BSSID, and if both fail the previous active AP stays in place.
        AccessPointItf ap2set = GetAccessPointByBssid(bssid);
        if (ap2set != null) {
            setActiveAp(ap2set);

        } else {
            ap2set = getConnectedApItf(bssid);
            if (ap2set != null) {
                LOG.i("Extracted active apItf: ", ap2set.GetBssid(), ", ", ap2set.GetSsid());
                setActiveAp(ap2set);
            } else {
                LOG.w("Could not resolve activeAp");
            }
        }

    }

    /**
     * A non-null current AP moves into m_lastActiveAp before being replaced, even when the same AP
     * is set again. Setting null therefore keeps the last AP available as a fallback.
     */
    private void setActiveAp(AccessPointItf apItf) {
        if (m_activeAp != null) {
            m_lastActiveAp = m_activeAp;
        }

        if (null != apItf) {
            WfOpnWifiItf opnInfo = apItf.GetOpnDetails();
            if (null != opnInfo) {
                String realmId = opnInfo.GetRealmId();
                LOG.ds("ApListManImpl.setActiveAp: RealmId=", realmId);
            }
        }

        m_activeAp = apItf;
    }

    @Override
    public void onScanChanged() {
        // The core's list reference is stored as is, so apList returns whatever the core handed
        // back.
        m_apLst = CoreFactory.GetApMgr().GetAccessPoints();
    }

    @Override
    public ArrayList<AccessPointItf> apList() {
        return m_apLst;
    }

    @Override
    public void updateApState(Bssid mac, TUserPreference tPref) {
        CoreFactory.GetApMgr().SetUserPreference(mac, tPref, true);
    }

    /**
     * When both the given and the last active AP are null, nothing reaches the core and the event
     * is only logged. Otherwise ASSOCIATING is recorded before the core call. The active AP is
     * then reread from the core by BSSID, and it becomes null if the core has no record for it.
     */
    @Override
    public void SetAssociateResult(AccessPointItf activeAp, boolean bOk) {
        if (activeAp == null) {
            activeAp = m_lastActiveAp;
            LOG.d("SetAssociateResult: activeAp is null - setting instead m_lastActiveAp=", activeAp);
        }

        if (activeAp == null) {
            LOG.e("SetAssociateResult: Not reporting " + bOk, " to cross platform since ap is null ", WeFiUtil.getStackTraceStr());
        } else {
            m_lastStateSent = WiFiState.ASSOCIATING;
            CoreFactory.GetApMgr().SetAssociateResult(activeAp, bOk);
            AccessPointItf updatedAp = CoreFactory.GetApMgr().GetAccessPointByBssid(activeAp.GetBssid());
            setActiveAp(updatedAp);
        }
    }

    @Override
    public void SetDhcpResult(AccessPointItf activeAp, boolean bOk) {
        // The null fallback to m_lastActiveAp matches SetAssociateResult, so reports still reach
        // the core after the active AP was cleared.
        LOG.d("SetDhcpResult: success=" + bOk, " calling core with ", activeAp);
        if (activeAp == null) {
            activeAp = m_lastActiveAp;
            LOG.d("SetDhcpResult: activeAp is null - setting instead m_lastActiveAp=", activeAp);
        }

        if (activeAp == null) {
            LOG.e("SetDhcpResult: Not reporting " + bOk, " to cross platform since ap is null ", WeFiUtil.getStackTraceStr());
        } else {
            callCpDhcp(bOk, activeAp);
        }
    }

    private void callCpDhcp(boolean bOk, AccessPointItf currAp) {
        // Traffic counters for the Wi-Fi interface and the host app are read before any associate
        // report is made, and both readings are passed to the core.
        Traffic trafficWiFi = CrossConversion.fromTrafficMeasurement(TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI));
        Traffic trafficHost = CrossConversion.fromTrafficMeasurement(TrafficCounter.readHostAppTraffic());

        // For example, a DHCP success arriving after SetDisconnected, with the last sent state
        // DISCONNECTED, first reports a successful association for the same AP. A DHCP failure
        // never triggers this step, and the DHCP report itself does not change m_lastStateSent.
        if (bOk && (m_lastStateSent != WiFiState.ASSOCIATING)) {
            LOG.d("SetAssociateResult was not called before SetDhcpResult - calling it now");
            SetAssociateResult(currAp, true);
        }

        CoreFactory.GetApMgr().SetDhcpResult(currAp, bOk, trafficWiFi, trafficHost);

        // The current AP may hold old data - refresh it with the core's current one
        AccessPointItf newAp = CoreFactory.GetApMgr().GetAccessPointByBssid(currAp.GetBssid());
        setActiveAp(newAp);
    }

    @Override
    public void SetDisconnected() {
        // The state is recorded first, so the next DHCP success is preceded by a fresh associate
        // report.
        m_lastStateSent = WiFiState.DISCONNECTED;
        CoreFactory.GetApMgr().SetWiFiDisconnected();
    }

    @Override
    public boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean accept) {
        boolean regOpnOk = false;
        regOpnOk = CoreFactory.GetApMgr().SetNonPublicDisclaimerResponse(bssid, accept);
        return regOpnOk;
    }

    @Override
    public boolean SetPremiumCredentials(String providerName, String userName, String password) {
        boolean ok = false;
        ok = CoreFactory.GetApMgr().SetPremiumCredentials(providerName, userName, password);
        return ok;
    }

    @Override
    public boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean accept) {
        boolean ok = false;
        ok = CoreFactory.GetApMgr().SetPremiumDisclaimerResponse(bssid, accept);
        return ok;
    }

    @Override
    public boolean SetUserPreference(Bssid bssid, TUserPreference userPref) {
        return CoreFactory.GetApMgr().SetUserPreference(bssid, userPref, true);
    }

    @Override
    public void SetInvalidRssiParams(int maxRepeats, int maxMilisec) {
        CoreFactory.GetApMgr().SetInvalidRssiParams(maxRepeats, maxMilisec);

    }

    @Override
    public void setWifiDisconnected(WiFiState lastKnownState) {
        LOG.d("setWifiDisconnected: lastKnownState=", lastKnownState, " activeAp=", m_activeAp, " last activeAp=", m_lastActiveAp);
        //Call according to last wifi state
        switch (lastKnownState) {
            case UNKNOWN:
                //Nothing
                break;
            case DISCONNECTED:
                //Nothing
                break;
            case ASSOCIATING:
                //Associate = false
                SetAssociateResult(m_lastActiveAp, false);
                break;
            case OBTAINING_IPADDR:
                //callSetDHCP false
                SetDhcpResult(m_lastActiveAp, false);
                break;
            case CONNECTED:
                //Nothing
                break;
            default:
                //nop
                break;
        }

        //Disconnect
        SetDisconnected();
    }

    @Override
    public void setAffinity(WeFiAPInfo ap, WeFiApAffinity newAffinity) {
        // The caller's WeFiAPInfo gets the new affinity only if the core accepted the change. The
        // active AP is then refreshed from the core's connected AP whether or not the change was
        // accepted, and it stays unchanged when the core reports no connected AP.
        TAffinity tAffinity = CrossConversion.fromWeFiApAffinity(newAffinity);
        Bssid mac = Bssid.fromByteArray(ap.getBSSID(), ap.getBSSID().length);
        if (CoreFactory.GetApMgr().SetAffinity(mac, tAffinity))
            ap.setAffinity(newAffinity);

        //Update the ActiveApItf in case the active AP itself has been affected
        AccessPointItf connectedAp;
        if ((connectedAp = CoreFactory.GetApMgr().GetConnectedAccessPoint()) != null) {
            setActiveAp(connectedAp);
        }

    }//setAffinity


    @Override
    public void setUgmCategory(WeFiAPInfo ap, WeANDSFApCategories newCategory) {
        // This follows the same pattern as setAffinity: the caller's object is updated only on
        // core success, and the connected AP is reread afterwards.
        Bssid mac = Bssid.fromByteArray(ap.getBSSID(), ap.getBSSID().length);
        if (CoreFactory.GetApMgr().SetUgmCategory(mac, CrossConversion.fromWeANDSFApCategories(newCategory)))
            ap.setCategory(newCategory);

        AccessPointItf connectedAp;
        if ((connectedAp = CoreFactory.GetApMgr().GetConnectedAccessPoint()) != null) {
            setActiveAp(connectedAp);
        }

    } //setUgmCategory

    @Override
    public void markAsAbandoned(AccessPointItf activeAp) {
        //TODO:(NOTE: what about wefi ap state "Abandoned")
        SetAssociateResult(activeAp, false);
    }

    @Override
    public void setFilterScanList(List<WeFiAPInfo> aps) {
        // The caller's list is kept by reference, so later changes to it affect the next
        // readScanResults call. Passing null or an empty list turns filtering off.
        m_filterScanList = aps;
    }

    @Override
    public void initiatingWifiConnection(BeaconItf activeBeacon) {
        // Passes straight through to the core's AP manager with no local state change.
        CoreFactory.GetApMgr().InitiatingWifiConnection(activeBeacon);
    }

    @Override
    public boolean hasFilter() {
        return !(m_filterScanList == null || m_filterScanList.isEmpty());
    }

}
