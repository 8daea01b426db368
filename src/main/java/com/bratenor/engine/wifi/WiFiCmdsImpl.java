/*
 * Wraps the platform Wi-Fi manager, held in the inherited m_wifiMngr, to read connection state and
 * to add, enable, disable and remove saved network configurations. A connect request passes
 * through an early already-connected check, then reuse of a matching saved profile, and finally
 * creation of a new profile under SCAN_CONNECT_LOCK, which is then enabled with all others
 * disabled. Every mutating helper at the bottom of the class sets the shared m_profilesChanged
 * flag. When m_profsTrckr and m_osReqLstnr are set, profile creation and removal are mirrored to
 * the tracker and announced to the listener. Removal paths ask the tracker first, and bulk
 * operations usually save the configuration once at the end rather than once per profile.
 */
package com.bratenor.engine.wifi;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.engine.ProfilesTracker;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.BaseCmdsIMpl;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsRequestLstnr;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.infra.os.factories.WiFiEapConfigHandlerItf;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Concrete Wi-Fi command set built on BaseCmdsIMpl; the manager, EAP handler, tracker, listener,
 * lock and bookkeeping fields used throughout are inherited from that base class.
 */
public class WiFiCmdsImpl extends BaseCmdsIMpl
{
    /**
     * The core-methods object goes to the base constructor, which supplies the manager object
     * every query below relies on.
     */
    public WiFiCmdsImpl(WiFiCoreMethods WiFiMethods) {
        super(WiFiMethods);
    }

    /**
     * Seeds the tracker from the current saved configurations and forwards the profile array it
     * returns to the listener. Only after that does it ask the tracker which profiles to drop.
     * Without a tracker nothing happens at all; a null array from init only skips the listener
     * callback, and removal still runs.
     */
    @Override
    public void initProfileTracking() {
        if (m_profsTrckr == null) {
            return;
        }

        WeFiApProfile [] arrProfs = m_profsTrckr.init(getConfiguredNets());
        if (m_osReqLstnr != null && arrProfs != null) {
            m_osReqLstnr.onWiFiProfilesChanged(arrProfs);
        }

        removeAllowedProfiles();
    }

    @Override
    public void registerOsRequestLstnr(OsRequestLstnr lstnr) {
        // There is a single listener slot, so a later registration replaces the earlier one; null
        // is allowed because every callback site null-checks it.
        m_osReqLstnr = lstnr;
    }


    /**
     * Enables every saved profile with disableOthers false, so no enable switches another profile
     * off, and saves the configuration once after the loop instead of once per profile.
     */
    @Override
    public void enableAllNetworks() {
        long startTime = WeFiTimeType.currentTimeMillis();

        for (WifiConfiguration wiFiConf : getConfiguredNets()) {
            enableNetwork(wiFiConf.networkId, false, false);
        }

        saveConfiguration();

        long endTime = WeFiTimeType.currentTimeMillis();
        LOG.d("enableAllNetworks: finished. Action took " + (endTime - startTime), " to execute");
    }

    /**
     * Walks the saved profiles and removes either all of them or only the unencrypted ones,
     * reporting success only if every attempted removal succeeded.
     */
    @Override
    public boolean removeAllNetworks(boolean includingEncryptedProfiles, boolean isUserRequest) {
        long startTime = WeFiTimeType.currentTimeMillis();
        boolean retVal = true;

        for (WifiConfiguration wiFiConf : getConfiguredNets()) {
            TEncMode encMode = getWifiConfigurationEncMode(wiFiConf);
            // With includingEncryptedProfiles false, only profiles whose derived mode is ENC_NONE
            // are attempted; WEP, PSK and enterprise profiles are kept.
            boolean tryRemove = includingEncryptedProfiles == true || encMode == TEncMode.ENC_NONE;
            // delete only profiles without password or delete all profiles
            if (tryRemove) {
                // Removal goes through the public removeProfile. That call matches by SSID and
                // compatible mode, needs the tracker's consent, and saves after each successful
                // removal.
                boolean removedOK = removeProfile(TextUtil.removeDoubleQuotes(wiFiConf.BSSID),
                        GlobalExt.fromString(wiFiConf.SSID), encMode, isUserRequest);
                // The result is an AND over all attempts, so one failed removal makes the call
                // return false, while the loop still tries the remaining profiles.
                retVal = retVal && removedOK;
                if (!removedOK) {
                    LOG.d("Could not delete profile: ", wiFiConf.SSID, ", netId=" + wiFiConf.networkId,
                            " WConf=", wiFiConf);
                }
            }
        }

        long endTime = WeFiTimeType.currentTimeMillis();
        LOG.i("<D><S> removeAllNetworks: retVal=" + retVal, ", time=" + (endTime - startTime),
                " ", WeFiUtil.getStackTraceStr());

        return retVal;

    }

    /**
     * Disables every saved, not-yet-disabled profile whose SSID equals ssid; there may be several.
     * It saves once at the end. The ssid argument must be non-null because equals is called on it,
     * and nothing is saved when the list is null or empty.
     */
    @Override
    public void disableNetBySsid(Ssid ssid) {
        List<WifiConfiguration> configuredNetworks = getConfiguredNets();

        if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
            Ssid currSsid;
            for (WifiConfiguration profile : configuredNetworks) {
                currSsid = GlobalExt.fromString(profile.SSID);
                if (profile.status != WifiConfiguration.Status.DISABLED) {
                    if (ssid.equals(currSsid)) {
                        disableNetwork(profile.networkId, ssid);
                    }
                }
            }

            saveConfiguration();
        }
    }

    /**
     * Returns the timestamp recorded by the last disableAllNetworksExceptCurrent call that found
     * an active profile.
     */
    @Override
    public long disableAllProfilesExceptCurrTime() {
        return m_lastDisableAllProfilesExceptCurrent;
    }

    @Override
    public void disableAllNetworksExceptCurrent() {
        // When no active profile can be identified, nothing is disabled and the timestamp keeps
        // its previous value.
        WifiConfiguration activeProfile = getActiveProfile();
        if (activeProfile != null) {
            m_lastDisableAllProfilesExceptCurrent = WeFiTimeType.currentTimeMillis();
            // Disables each non-disabled profile other than the active one, compared with equals,
            // and saves once at the end.
            innerDisableAllNetworks(activeProfile, false);
        }
    }

    /**
     * Disables every profile using a fast path that pivots on nonDisabledProfile. Bursts of calls
     * are throttled, and the listener is told afterwards.
     */
    private void disableAllNetworksIfAllowed(WifiConfiguration nonDisabledProfile) {
        // The caller already checks this permission, but the method re-checks it so it never
        // proceeds without scan access.
        if (!PermissionType.canReceiveScan()) {
            LOG.w("Can get scan - aborting disableAllNetworksIfAllowed");
            return;
        }

        long tstSinceLastDisableNets;
        long now = WeFiTimeType.currentTimeMillis();

        tstSinceLastDisableNets = now - m_lastDisableNetworksStartTime;
        // Rapid calls less than 2000 ms apart raise the tolerance counter. For example, at
        // intervals of 500 ms the counter goes 1, 2, 3, 4, 5 and those calls proceed; the sixth
        // rapid call sees 6 and returns. Any call 2000 ms or more after the last executed one
        // resets the counter to 0.
        if (tstSinceLastDisableNets < 2000) {
            m_disableNetworksTolerance++;
            if (m_disableNetworksTolerance > 5) {
                LOG.w("disableAllNetworks called within time diff of ", tstSinceLastDisableNets, " ms - (Kineto?)");
                return;
            }
        }
        else {
            m_disableNetworksTolerance = 0;
        }

        // The start time is recorded only for calls that proceed, so throttled calls are measured
        // against the last executed call and not against each other.
        m_lastDisableNetworksStartTime = now;

        // First enable the non disabled network we found, disabling all the others.
        // If this fails we'll use the longer method for disabling all networks
        boolean enabled = enableNetwork(nonDisabledProfile.networkId, true, false);

        if (enabled) {
            disableNetwork(nonDisabledProfile.networkId, Global.EMPTY_SSID);
            saveConfiguration();
        }
        else {
            LOG.e("Could not disable all profiles except net id ", nonDisabledProfile.networkId, "! trying the longer method");
            // The fallback disables each non-disabled profile one by one, with no exception,
            // saving after every profile.
            innerDisableAllNetworks(null, true);
        }

        long endTime = WeFiTimeType.currentTimeMillis();
        LOG.ds("<D><S> disableAllNetworks: time=" + (endTime - now));

        // The listener is notified after both the fast path and the fallback path.
        if (m_osReqLstnr != null) {
            m_osReqLstnr.onDisableAllNetworksRequested();
        }
    }

    /**
     * Picks the profile currently in use. It takes the first profile whose id equals the connected
     * network id or whose status is CURRENT. Failing that, it takes the only ENABLED profile if
     * exactly one was seen.
     */
    private WifiConfiguration getActiveProfile() {
        WifiConfiguration activeProfile = null;
        int enabledCount = 0;
        WifiConfiguration nonDisabledProfile = null;
        int connectedNetID = getConnectedNetID();
        // A negative connected id means not ready or no network, so the loop is skipped and null
        // is returned.
        if (connectedNetID >= 0) {
            for (WifiConfiguration profile : getConfiguredNets()) {
                if ((profile.networkId == connectedNetID) ||
                        (profile.status == WifiConfiguration.Status.CURRENT)) {
                    activeProfile = profile;
                    break;
                }
                if (profile.status == WifiConfiguration.Status.ENABLED) {
                    nonDisabledProfile = profile;
                    ++enabledCount;
                }
            }
            // Fall back to the only enabled profile, if there is exactly one
            if (activeProfile == null) {
                // Example: with no id or CURRENT match, profiles A ENABLED and B DISABLED give
                // enabledCount 1, so A is returned. Two ENABLED profiles give null. Because the
                // loop breaks on a match, the count matters only when the whole list was scanned.
                if (enabledCount == 1) {
                    activeProfile = nonDisabledProfile;
                }
            }
        }

        LOG.d("getActiveProfile returns ", wifiConfigToStr(activeProfile),
                ", netId=", connectedNetID, ", enabledCount=", enabledCount);

        return activeProfile;
    }

    /**
     * Disables every non-disabled profile except exceptThisProfile. A null argument matches
     * nothing, so all of them are disabled. saveEachTime chooses between saving after each disable
     * and saving once at the end.
     */
    private void innerDisableAllNetworks(WifiConfiguration exceptThisProfile, boolean saveEachTime) {
        List<WifiConfiguration> configuredNetworks;

        configuredNetworks = getConfiguredNets();

        if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
            for (WifiConfiguration profile : configuredNetworks) {
                if (profile.status != WifiConfiguration.Status.DISABLED) {
                    if (profile.equals(exceptThisProfile) == false) {
                        disableNetwork(profile.networkId, GlobalExt.fromString(profile.SSID));
                        if (saveEachTime) {
                            saveConfiguration();
                        }
                    }
                }
            }
            if (!saveEachTime)
                saveConfiguration();
        }

        LOG.ds("innerDisableAllNetworks finished");
    }

    /**
     * Disable all existing Wi_Fi configuration profiles.
     */
    @Override
    public void disableAllNetworks() {
        try {
            // Does nothing while Wi-Fi is off; the surrounding catch of Throwable reports any
            // failure instead of letting it reach the caller.
            if (!isOn()) {
                return;
            }

            WifiConfiguration nonDisabledProfile = null;
            // Only one non-disabled profile is needed, as the pivot for the
            // enable-with-disableOthers trick, so the search stops at the first one.
            for (WifiConfiguration profile : getConfiguredNets()) {
                if (profile.status != WifiConfiguration.Status.DISABLED) {
                    nonDisabledProfile = profile;
                    break;
                }
            }

            if (nonDisabledProfile != null) {
                // Without scan permission this branch quietly does nothing and logs nothing.
                if (PermissionType.canReceiveScan()) {
                    LOG.i("disableAllNetworks called, found a non disabled profile: ",
                            nonDisabledProfile.SSID, " netId=" + nonDisabledProfile.networkId);
                    disableAllNetworksIfAllowed(nonDisabledProfile);
                }
            }
            else {
                LOG.i("ignoring disableAllNetworks - no non disabled profiles found");
            }

        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
    }

    @Override
    public String getDeviceMacAddress() {
        // Returns null when the manager has no connection info; otherwise returns whatever MAC
        // string the info reports.
        WiFiData wifiInfo = m_wifiMngr.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        return wifiInfo.getMacAddress();
    }

    @Override
    public boolean connect(final Ssid ssid, final Bssid bssid, final TEncMode encType,
                           final String password, final boolean userRequested,
                           final WeFiAPInfo.EapConfig eapConf, final boolean isOpen) {
        // The listener hears about the attempt before any validation, so it also sees attempts
        // that fail early, for example on an empty SSID. bssid must be non-null because toString
        // is called on it here and again below. Listener exceptions are reported and swallowed so
        // they cannot stop the connect.
        try {
            if (m_osReqLstnr != null) {
                m_osReqLstnr.onStartingConnect(ssid, bssid.toString(), encType, password, userRequested, eapConf);
            }
        }
        catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        boolean retVal = false;

        try {

            // An empty SSID returns false without touching any profile.
            if (Global.isEmpty(ssid)) {
                return false;
            }

            LOG.i("Connecting to: ", ssid, " encMode=", encType, ", isUserRequest=" + userRequested);

            // A null password becomes "", so the emptiness checks below treat null and empty the
            // same way.
            String safePassword = nonNullString(password);

            // Nothing to do if already connected to the requested AP
            if (alreadyConnected(ssid, encType, bssid)) {
                LOG.d("connect: Already connected to requested ap (", ssid, "). returning.");
                return true;
            }

            // ENC_UNKNOWN becomes ENC_NONE for profile matching and the password rule; addNetwork
            // still receives the original encType.
            TEncMode safeEncType = safeEncMode(encType);

             // Try to handle existing networks
            if (connectToExistingProfile(ssid, safeEncType, eapConf, bssid, isOpen)) {
                LOG.d("connect: found an exisiting profile for this ap and connected to it. returning.");
                return true;
            }

            // check if spot is encrypted, but we don't have private password - abort connection
            if ((safeEncType != TEncMode.ENC_NONE) &&
                    (safeEncType != TEncMode.ENC_WPA2_ENTERPRISE) &&
                    TextUtils.isEmpty(safePassword)) {
                LOG.d("connect: spot is encrypted, but we don't have it's password. returning.");
                return false;
            }

            LOG.d("connect: creating a new profile for this ap");

            // Builds a WifiConfiguration from the same inputs. The profile actually registered
            // with the platform comes from addNetwork inside the lock below.
            prepareWifiConfigurationforWisper(ssid, bssid, encType, password, eapConf);

            // The lock allows to Wi_Fi ap_scan and add new configuration atomically - and without
            // concurrent call to scan and connection.
            // Will keep caller's thread busy but will ensure that no unexpected ap_scan
            // call will interfere in configuring new WeFi profile ...
            synchronized (SCAN_CONNECT_LOCK) {
                // A result of -1 means the add failed, including when addNetwork caught an
                // exception. In that case the tracker is not told, retVal stays false, and the
                // listener still receives the false result.
                int wiFiConf = addNetwork(ssid, bssid, encType, password, eapConf);
                if (wiFiConf != -1) {
                    if(m_profsTrckr != null) {
                        m_profsTrckr.onProfileAddedByWeFi(ssid, safeEncType, bssid.toString());
                    }

                    // Enables the new profile with all others disabled and saves it. True means
                    // the enable request was accepted, not that association finished.
                    retVal = connectNetworkConfiguration(wiFiConf, ssid.toString(), true);
                }

                try {
                    if (m_osReqLstnr != null) {
                        m_osReqLstnr.onProfileCreatedResult(retVal, ssid, bssid.toString(), null, userRequested);
                    }
                }
                catch (Exception ex) {
                    ErrorReportsMngr.errorReport(ex);
                }
            }

        } catch (Exception ex) {
            // Any exception in the flow returns false; the listener may then never have received
            // onProfileCreatedResult.
            ErrorReportsMngr.errorReport(ex);
            return false;
        }

        return retVal;
    }


    @Override
    public boolean checkEapSimSupport() {
        boolean eapSimSupported = false;

        try {
            if (Build.VERSION.SDK_INT > 23) {
                eapSimSupported = true;
            }
        } catch (Throwable ex) {
            ErrorReportsMngr.errorReport(ex, "Failed to decide EAP-SIM support");
        }

        LOG.i("EAP-SIM support: " + eapSimSupported);

        return eapSimSupported;
    }

    /*
     * Create a profile for EAP-SIM with a dummy test SSID.
     */
    private int createDummyEapSimProfile() {
        WeFiOpnRealmInfo realmInfo = new WeFiOpnRealmInfo();
        WeFiOpnInfo opnInfo = new WeFiOpnInfo();
        opnInfo.setWpaAuthType(WeFiWpaAuthType.WPA_AUTH_EAP_SIM);

        WeFiAPInfo.EapConfig eapSimConfig = m_eapConfigHandler.eapConfigForOPN(opnInfo, realmInfo);

        return createProfile(ProfilesTracker.DUMMY_SSID_FOR_EAPSIM_TEST,
                Bssid.FromString("00:00:00:00:00:01"),
                ProfilesTracker.DUMMY_ENC_MODE_FOR_EAPSIM_TEST, null /* password*/,
                eapSimConfig,
                false /* saveConfiguration */);
    }

    /**
     * Removes through the public removeProfile with userRequested false. Because the SSID is the
     * dummy one, the tracker receives a null removedBy, and a successful removal also saves the
     * configuration.
     */
    private void deleteDummyEapSimProfile() {
        String bssidStr = "00:00:00:00:00:01";
        removeProfile(bssidStr, ProfilesTracker.DUMMY_SSID_FOR_EAPSIM_TEST,
                ProfilesTracker.DUMMY_ENC_MODE_FOR_EAPSIM_TEST, false /* userRequested */);
    }

    // Preping W-conf //

    //Creates a new configuration profile
    protected int createProfile(Ssid ssid, Bssid bssid, TEncMode encMode,
                                String preSharedKey, WeFiAPInfo.EapConfig eapConf, boolean saveConfiguration) {
        int retVal = -1;
        try {
            retVal = addNetwork(ssid, bssid, encMode, preSharedKey, eapConf);
        } catch (Throwable e) {
            LOG.w("createProfile: ", e.getMessage(), " Cause: ", e.getCause());
        }

        if (saveConfiguration) {
            saveConfiguration();
        }

        return retVal;
    }

    /**
     * Maps ENC_UNKNOWN to ENC_NONE and leaves every other mode as it is. The argument must be
     * non-null, because switching on a null enum throws NullPointerException.
     */
    private static TEncMode safeEncMode(TEncMode origEncMode)
    {
        TEncMode safeEncType;
        switch (origEncMode)
        {
            case ENC_UNKNOWN:
                // unknown encryption is treated as open
                safeEncType = TEncMode.ENC_NONE;
                break;
            default:
                safeEncType = origEncMode;
        };

        return  safeEncType;
    }

    // Prepares a WifiConfiguration for the Supplicant
    private void prepareWifiConfigurationforWisper(Ssid ssid, Bssid bssid,
                                                   TEncMode encMode, String password, WeFiAPInfo.EapConfig eapConf) {

        WifiConfiguration wiFiConf = new WifiConfiguration();
        // All allowed-* bit sets are cleared first, so only the flags set in the switch below
        // apply.
        wiFiConf.allowedAuthAlgorithms.clear();
        wiFiConf.allowedGroupCiphers.clear();
        wiFiConf.allowedKeyManagement.clear();
        wiFiConf.allowedPairwiseCiphers.clear();
        wiFiConf.allowedProtocols.clear();

        // android.net.wifi.WifiConfiguration: "SSID" field must be surrounded with
        // quotes:e.g. config.SSID = "\"" + ssid + "\"";
        wiFiConf.SSID = TextUtil.convertToQuotedString(ssid.toString());
        // Clear the BSSID when none is provided
        if (bssid != null) {
            wiFiConf.BSSID = bssid.toString();
        } else {
            wiFiConf.BSSID = null;
        }

        // An empty SSID stops here, after SSID and BSSID are set, leaving no security flags at
        // all.
        if (Global.isEmpty(ssid)) {
            return;
        }

        TEncMode safeEncType = safeEncMode(encMode);
        String safePwd = nonNullString(password);

        switch (safeEncType) {
            //WEP
            case ENC_WEP:
                if (!TextUtils.isEmpty(safePwd)) {
                    // A key that passes the hex WEP check is stored raw, while any other key is
                    // stored quoted as an ASCII key. Either way, slot 0 is the transmit key, both
                    // open and shared auth are allowed, and both 40 and 104 bit WEP group ciphers
                    // are set.
                    if (WeFiUtil.isHexWepKey(safePwd)) {
                        wiFiConf.wepKeys[0] = safePwd;
                    } else {
                        wiFiConf.wepKeys[0] = TextUtil.convertToQuotedString(safePwd);
                    }
                }
                wiFiConf.wepTxKeyIndex = 0;
                wiFiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wiFiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wiFiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;

            //WPA/WPA2
            case ENC_WPA:
            case ENC_WPA2:
                wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wiFiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wiFiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wiFiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wiFiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wiFiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                if (!TextUtils.isEmpty(safePwd)) {
                    // Exactly 64 hex digits are stored raw as a precomputed key. Anything else,
                    // such as secret123 or a 63-digit hex string, is stored quoted as a
                    // passphrase.
                    if (safePwd.length() == 64 && WeFiUtil.isHex(safePwd)) {
                        // Handle preshared key: 64 hex digits
                        wiFiConf.preSharedKey = safePwd;
                    } else {
                        wiFiConf.preSharedKey = TextUtil.convertToQuotedString(safePwd);
                    }
                }
                break;
            case ENC_WPA2_ENTERPRISE: // 802.1x
                // Enterprise settings are delegated to the EAP handler, which receives the
                // original password, possibly null, rather than safePwd.
                m_eapConfigHandler.configEapParams(wiFiConf, eapConf, password);
                break;
            default: // ENC_NONE
                // Besides ENC_NONE, this branch also catches any mode not listed above, since
                // safeEncMode has already removed ENC_UNKNOWN.
                wiFiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
    }

    // Setting the W-conf and connecting an existing profile
    private boolean connectNetworkConfiguration(int wiFiConf, String ssid,
                                                boolean saveConfiguration) {
        LOG.d("Start connectNetworkConfiguration, wiFiConf=", wiFiConf, ", newProfile=", saveConfiguration);


        // make the Supplicant aware
        boolean enableResult = enableNetwork(wiFiConf, true, saveConfiguration);
        // The connection state is sampled right after the enable request. A supplicant reconnect
        // is forced only when Wi-Fi is not already connected, so a switch from one Wi-Fi network
        // to another is not disturbed.
        boolean wifiIsActive = isConnected();

        if (enableResult) {
            if(!wifiIsActive)
                fixSupplicant();
            else
                LOG.d("avoided fixSupplicant due to reselection from Wi-Fi to Wi-Fi");
            LOG.d("connect: enableNetwork to ", ssid, " succeed (now waiting for connection)");

        } else {
            LOG.w("connect: enableNetwork to ", ssid, " failed!");
        }
        return enableResult;
    }


    @Override
    public Bssid getConnectedBSSID() {
        Bssid retVal = null;

        try {
            if (!readyToConnect()) {
                return null;
            }

            WiFiData wifiInfo = m_wifiMngr.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.isConnected() == true) {
                String strMAC = wifiInfo.getBSSID();

                if ((strMAC != null) && (!TextUtils.isEmpty(strMAC))) {
                    retVal = Bssid.FromString(wifiInfo.getBSSID());
                }
            }
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }

        LOG.d("bssid=", retVal);

        return retVal;
    }

    @Override
    public Ssid getConnectedSSID() {
        // Returns Global.EMPTY_SSID instead of null when not ready or not connected, so callers
        // can call equals on the result directly.
        Ssid retVal = Global.EMPTY_SSID;

        try {
            if (!readyToConnect())
                return retVal;

            WiFiData wifiInfo = m_wifiMngr.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.isConnected()) {
                retVal = GlobalExt.fromString(wifiInfo.getSSID());
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        return retVal;
    }

    @Override
    public int getConnectedNetID() {
        int retVal = -1;

        try {
            if (!readyToConnect()) {
                return -1;
            }

            WiFiData wifiInfo = m_wifiMngr.getConnectionInfo();
            if (wifiInfo != null) {
                retVal = wifiInfo.getNetworkId();
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        LOG.d("NetID=", retVal);

        return retVal;
    }

    @Override
    public boolean isOn() {
        boolean retVal = false;

        try {
            retVal = m_wifiMngr.isWifiEnabled();
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        return retVal;
    }

    @Override
    public boolean turnOn() {
        return changeWiFiState(true);
    }

    @Override
    public boolean turnOff() {
        return changeWiFiState(false);
    }

    @Override
    public void disableNetworkAndDisconnect() {

        String strStackTrace = "";
        if (Logger.isLevelAllowed(LogSection.WiFi, 3)) {
            strStackTrace = WeFiUtil.getStackTraceStr();
        }

        int connectedNetId = getConnectedNetID();
        if (connectedNetId != -1) {
            LOG.i("WiFiCmd Disconnecting ", strStackTrace);
            disableNetwork(connectedNetId, getConnectedSSID());
        } else {
            LOG.i("WiFiCmd.disconnect: already disconnected - doing nothing", strStackTrace);
        }
    }

    // Help functions //

    @Override
    public boolean readyToConnect() {
        if (m_lastSupState == SupplicantState.UNINITIALIZED) {
            m_lastSupState = getSupplicantState();
        }

        if (m_lastSupState == SupplicantState.UNINITIALIZED) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isConnected() {
        boolean retVal = false;
        boolean bIP = getIp() != 0;

        if (bIP) {
            retVal = true;
        }
        else {
            if (OsObjects.factory().connectivityMngr().getActiveConnectionType() == TConnType.CNT_WIFI) {
                retVal = true;
            }
        }

        return retVal;
    }

    @Override
    public boolean isAssociated() {
        boolean retVal = false;


        try {
            if (m_wifiMngr.isWifiEnabled()) {
                Bssid conBSSID = getConnectedBSSID();
                LOG.d("conBSSID = " + conBSSID);
                boolean ipAdressSet = getIp() != 0;
                retVal = ((conBSSID != null) || ipAdressSet);
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        return retVal;
    }

    @Override
    public int getIp() {
        int retVal = 0;

        if (m_wifiMngr.isWifiEnabled()) {
            WiFiData wifiInfo = m_wifiMngr.getConnectionInfo();
            if (wifiInfo != null) {
                retVal = wifiInfo.getIpAddress();
            }
        }

        return retVal;
    }

    @Override
    public boolean removeWeFiProfile(String bssid, Ssid ssid, TEncMode encMode, boolean isUserRequest) {
        return removeProfile(bssid, ssid, encMode, true, true, isUserRequest);
    }

    @Override
    public boolean removeProfile(String bssid, Ssid ssid, TEncMode encMode, boolean isUserRequest) {
        return removeProfile(bssid, ssid, encMode, true, false, isUserRequest);
    }

    /**
     * Removes at most one profile: the first, in list order, with an equal SSID and a compatible
     * mode. The tracker must accept the removal before the platform network is removed.
     */
    private boolean removeProfile(String bssid, Ssid ssid, TEncMode encMode, boolean saveAPConf, boolean onlyWeFiProfiles, boolean isUserRequest) {
        LOG.w("removeProfile called with mac=", bssid, ", ssid=", ssid, ", enc=", encMode,
                ", save=", saveAPConf, ", mustBeWefi=", onlyWeFiProfiles, ",isUserRequest=",isUserRequest);

        boolean retVal = false;

        List<WifiConfiguration> configuredNetworks = getConfiguredNets();
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration wiFiConf = configuredNetworks.get(i);

            // When onlyWeFiProfiles is set, profiles from any other creator are skipped before the
            // SSID is compared.
            if (onlyWeFiProfiles && !isProfileCreatedByWeFi(wiFiConf)) {
                continue;
            }

            if (GlobalExt.fromString(wiFiConf.SSID).equals(ssid)) {
                TEncMode configEnc = getWifiConfigurationEncMode(wiFiConf);
                // The request mode is compared as a scan mode; for example, a request for ENC_WPA2
                // matches a profile derived as ENC_WPA2 or ENC_WPA2_ENTERPRISE.
                if (compScanToProfile(encMode, configEnc) == true) {
                    WeFiApProfile.ERemovedBy removedBy = null;
                    // removedBy is WEFI for a non-user removal of a normal SSID, USER_FROM_WEFI
                    // for any user request, and null for a non-user removal of the EAP-SIM dummy
                    // SSID.
                    if(!isUserRequest&& !ssid.equals(ProfilesTracker.DUMMY_SSID_FOR_EAPSIM_TEST))
                        removedBy = WeFiApProfile.ERemovedBy.WEFI;
                    else if(isUserRequest)
                        removedBy = WeFiApProfile.ERemovedBy.USER_FROM_WEFI;

                    // Only the first matching profile is handled
                    if( (m_profsTrckr == null) ||
                            !m_profsTrckr.onProfileRemovedFromWeFi(ssid, CrossConversion.fromTEncMode(encMode), bssid, removedBy)) {
                        LOG.i("The profile with ssid=",ssid," and EncType=",CrossConversion.fromTEncMode(encMode)," and removedBy="
                                , removedBy,"couldn't be removed from ProfileTracker");
                        break;
                    }

                    retVal = removeNetwork(wiFiConf.networkId);
                    if (retVal) {
                        LOG.i("REMOVED PROFILE" + " BSSID=", wiFiConf.BSSID, ", SSID=", wiFiConf.SSID,
                                " netId=" + wiFiConf.networkId);
                    }
                    break;
                }
            }
        }

        boolean saveConfSuccess = false;
        // The configuration is saved only when a profile was actually removed and saving was
        // requested.
        if( retVal && saveAPConf){
            saveConfSuccess = saveConfiguration();
        }

        String strStackTrace = "";
        if (Logger.isLevelAllowed(LogSection.WiFi, 3)) {
            strStackTrace = WeFiUtil.getStackTraceStr();
        }

        LOG.i("removeProfile returning: " + retVal,
                ", mac=", bssid,
                ", ssid=", ssid,
                ", enc=", encMode,
                ", saveCnf=" + (saveAPConf),
                ", saveConfSuccess=" + saveConfSuccess,
                " ", strStackTrace);

        return retVal;
    }

    // Remove all WeFi Profiles with prohibited SSIDs
    @Override
    public void removeProhibitedProfiles() {
        LOG.d("removeProhibitedProfiles called");

        // This check also guards isProhibitedSsid, which reads the substring array without a null
        // check.
        if (!hasProhibitedSsidsData()) {
            LOG.d("No prohibited profiles data - nothing removed");
            return;
        }

        boolean foundProhibitedProfile = false;
        List<WifiConfiguration> configuredNetworks = getConfiguredNets();
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration wiFiConf = configuredNetworks.get(i);
            String confSsidStr = wiFiConf.SSID;
            if (isProhibitedSsid(confSsidStr)) {
                Ssid ssid = GlobalExt.fromString(confSsidStr);
                TEncMode configEnc = getWifiConfigurationEncMode(wiFiConf);
                if ( (m_profsTrckr == null) ||
                        !m_profsTrckr.onProfileRemovedFromWeFi(ssid, CrossConversion.fromTEncMode(configEnc), null, WeFiApProfile.ERemovedBy.WEFI)) {
                    LOG.i("The profile with ssid=",ssid," and EncType=",CrossConversion.fromTEncMode(configEnc)," couldn't be removed from ProfileTracker");
                }

                if (removeNetwork( wiFiConf.networkId))
                {
                    LOG.i("REMOVED PROFILE OF PROHIBITED SSID:" + " BSSID=", wiFiConf.BSSID, ", SSID=", wiFiConf.SSID,
                            " netId=" + wiFiConf.networkId, " enc=", configEnc);
                    foundProhibitedProfile = true;
                } else {
                    LOG.i("FAILED TO REMOVE PROFILE OF PROHIBITED SSID:" + " BSSID=", wiFiConf.BSSID, ", SSID=", wiFiConf.SSID,
                            " netId=" + wiFiConf.networkId, " enc=", configEnc);
                }
            }
        }

        // The configuration is saved once, and only if at least one profile was really removed.
        if (foundProhibitedProfile) {
            boolean saveConfSuccess = saveConfiguration();
            String strStackTrace = "";
            if (Logger.isLevelAllowed(LogSection.WiFi, 3)) {
                strStackTrace = WeFiUtil.getStackTraceStr();
            }
            LOG.i("saveConfSuccess=" + saveConfSuccess,
                    " ", strStackTrace);
        }
    }

    @Override
    public boolean hasProhibitedSsidsData() {
        return (m_substringsOfProhibitedSsids != null &&
                m_substringsOfProhibitedSsids.length > 0);
    }

    // Test whether the ssid contains any of the substrings of the prohibited SSIDs -
    // currently we use each SSID as substring - in lower case.
    @SuppressLint("DefaultLocale")
    @Override
    public boolean isProhibitedSsid(String ssidStr)
    {
        if (TextUtils.isEmpty(ssidStr))
            return false; // No such thing as empty prohibited SSID

        String lowerSsidStr = ssidStr.toLowerCase();
        for (int i = 0; i < m_substringsOfProhibitedSsids.length; i++)
        {
            String substring = m_substringsOfProhibitedSsids[i];
            if (!TextUtils.isEmpty(substring))
            {
                int substrPos = lowerSsidStr.indexOf(substring);
                if (substrPos != -1)
                {
                    LOG.d("AP with SSID=",ssidStr," is prohibited due to substring \"",substring,"\"");
                    return true;
                }
            }
        }

        return false;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setSubstringsOfProhibitedSsids(String prohibitedSsidsDeliminatedList)
    {
        if (TextUtils.isEmpty(prohibitedSsidsDeliminatedList))
            m_substringsOfProhibitedSsids = null;
        else
        {
            prohibitedSsidsDeliminatedList = prohibitedSsidsDeliminatedList.toLowerCase();
            String []  tmpSSIDs = prohibitedSsidsDeliminatedList.split(";");
            int realSSIDsCount = 0;
            for (int i = 0; i < tmpSSIDs.length; i++)
            {
                String ssid = tmpSSIDs[i];
                if (ssid != null && ssid.trim().length() > 0)
                    ++realSSIDsCount;
                else
                    tmpSSIDs[i] = null;
            }

            if (realSSIDsCount > 0)
            {
                // A second pass copies the surviving entries; blank ones were nulled in the first
                // pass so that the exact array size was known beforehand.
                m_substringsOfProhibitedSsids = new String [realSSIDsCount];
                int ssidIdx = 0;
                for (int i = 0; i < tmpSSIDs.length; i++)
                {
                    String ssid = tmpSSIDs[i];
                    if (ssid != null)
                        m_substringsOfProhibitedSsids[ssidIdx++] = ssid;
                }
            }

            if (m_substringsOfProhibitedSsids != null)
                FlowLogger.i("Set " + realSSIDsCount + " substrings of prohibited SSIDs: ",
                        BaseUtilExt.buildArrStr(m_substringsOfProhibitedSsids, ";"));
        }
    }

    // A profile is WeFi-created if its description contains the creator name,
    // or if its extra info names WeFi as the creator
    @Override
    public boolean isProfileCreatedByWeFi(final WifiConfiguration wifiConf) {


        boolean retVal = false;
        String privateData = wifiConf.toString();

        if (!TextUtils.isEmpty(privateData) && privateData.contains(mCreatorName)) {
            retVal = true;
        } else {
            WfProfileItf profile = getWiFiConfExtraInfo(wifiConf);
            if (profile == null)
                return false;

            retVal = TProfileModifier.PFM_WEFI.equals(profile.GetCreator());
        }


        return retVal;
    }

    /**
     * Strict mode equality, except that WPA and WPA2 count as equal. Enterprise matches only
     * enterprise, and ENC_UNKNOWN matches only itself. encModeA must be non-null because it is
     * switched on.
     */
    private static boolean isSameEncMode(TEncMode encModeA, TEncMode encModeB) {
        boolean retVal = false;

        switch (encModeA) {
            case ENC_UNKNOWN:
                retVal = (encModeB == TEncMode.ENC_UNKNOWN);
                break;
            case ENC_WEP:
                retVal = (encModeB == TEncMode.ENC_WEP);
                break;
            case ENC_WPA: // Consider WPA and WPA2 as the same ...
            case ENC_WPA2:
                retVal = (encModeB == TEncMode.ENC_WPA2 ||
                        encModeB == TEncMode.ENC_WPA);
                break;
            case ENC_WPA2_ENTERPRISE:
                retVal = (encModeB == TEncMode.ENC_WPA2_ENTERPRISE);
                break;
            case ENC_NONE:
                retVal = (encModeB == TEncMode.ENC_NONE);
                break;
            default:
                LOG.e("Unknown EncMode: ", encModeA);
                break;
        }

        return retVal;
    }


    // Return true if currently connected to the requested AP (same bssid and ssid)
    // with a matching encryption mode.
    private boolean alreadyConnected(Ssid apSsid, TEncMode encMode, Bssid bssid) {
        Ssid connectedSsid = getConnectedSSID();
        Bssid connectedBssid = getConnectedBSSID();

        if (connectedBssid == null) {
            LOG.e("alreadyConnected: connectedBssid is null");
            return false;
        }

        // Consider connection to be for the same AP only when both bssid and ssid are identical
        if (bssid.equals(connectedBssid) &&
                apSsid.equals(connectedSsid)) {
            TEncMode connectedEncMode = getConnectedEncMode();
            if (!TEncMode.ENC_UNKNOWN.equals(connectedEncMode)) {
                return isSameEncMode(connectedEncMode, encMode);
            }
        }

        return false;
    }

    @Override
    public TEncMode getConnectedEncMode() {
        TEncMode retType = TEncMode.ENC_UNKNOWN;
        WifiConfiguration wiFiConf = getActiveProfile();

        if (wiFiConf != null) {
            retType = getWifiConfigurationEncMode(wiFiConf);
        }

        LOG.d("getConnectedEncMode: retVal=", retType);
        return retType;
    }

    @Override
    public TProfileStatus getConnectedProfileStatus() {
        WifiConfiguration activeProfile = getActiveProfile();
        return getProfileStatus(activeProfile);
    }

    @Override
    public TProfileStatus getProfileStatus(WifiConfiguration wifiProfile) {
        TProfileStatus retVal = TProfileStatus.PFS_NO_PROFILE;

        if (wifiProfile != null) {
            if (isProfileCreatedByWeFi(wifiProfile)) {
                retVal = TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI;
            } else {
                retVal = TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;
            }
        }
        return retVal;
    }

    @Override
    public TEncMode getScanResultEncMode(ScanResult spot) {
        TEncMode encMode = TEncMode.ENC_NONE; // spot is not encrypted.
        if (spot.capabilities.contains("EAP")) {
            encMode = TEncMode.ENC_WPA2_ENTERPRISE;
        } else if (spot.capabilities.contains("WPA")) {
            encMode = TEncMode.ENC_WPA2;
        } else if (spot.capabilities.contains("WEP")) {
            encMode = TEncMode.ENC_WEP;
        }
        return encMode;
    }

    @Override
    public TEncMode getWifiConfigurationEncMode(WifiConfiguration wifiConfig) {
        try {
            if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return TEncMode.ENC_WPA2_ENTERPRISE;
            } else if (!TextUtils.isEmpty(wifiConfig.preSharedKey)) {
                return TEncMode.ENC_WPA2;
            } else if (!TextUtils.isEmpty(wifiConfig.wepKeys[0])) {
                return TEncMode.ENC_WEP;
            } else {
                return TEncMode.ENC_NONE;
            }
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e, wifiConfig);
        }

        return TEncMode.ENC_NONE;
    }


    /**
     * Checks whether a profile mode is acceptable for a scanned or requested mode. Identical
     * values, including both null, match; a single null does not. Any WPA-family scan mode accepts
     * WPA, WPA2 or enterprise profiles, so scan ENC_WPA2 versus profile ENC_WPA2_ENTERPRISE is
     * true, while scan ENC_WEP versus profile ENC_NONE is false.
     */
    private static boolean compScanToProfile(final TEncMode scanMode, final TEncMode profMode) {
        boolean retVal = true;

        if (scanMode != profMode) {
            if (scanMode == null || profMode == null) {
                retVal = false;
            } else {
                switch (scanMode) {
                    case ENC_UNKNOWN:
                        retVal = (profMode == TEncMode.ENC_UNKNOWN);
                        break;
                    case ENC_WEP:
                        retVal = (profMode == TEncMode.ENC_WEP);
                        break;
                    case ENC_WPA:
                    case ENC_WPA2:
                    case ENC_WPA2_ENTERPRISE:
                        retVal = (TEncMode.ENC_WPA.equals(profMode)) ||
                                (TEncMode.ENC_WPA2.equals(profMode) ||
                                        TEncMode.ENC_WPA2_ENTERPRISE.equals(profMode)
                        );
                        break;
                    case ENC_NONE:
                        retVal = (profMode == TEncMode.ENC_NONE);
                        break;
                    default:
                        retVal = false;
                        break;
                }
            }
        }

        return retVal;
    }

    // Implements some of PNL logic
    private boolean connectToExistingProfile(Ssid spotSSID, TEncMode encType, WeFiAPInfo.EapConfig eapConf,
                                             Bssid bssid, boolean open) {
        boolean retVal = false;
        List<WifiConfiguration> configuredNetworks = getConfiguredNets();
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration wiFiConf = configuredNetworks.get(i);

            if (isWiFiConfMatchesSsidAndEnc(wiFiConf, spotSSID, bssid, encType, eapConf, open)) {
                int activeNetId = getConnectedNetID();
                // An already active profile, matched by connected id or CURRENT status, gets no
                // new connect attempt; the supplicant is only nudged by fixSupplicant, and the
                // result stays false.
                if (wiFiConf.networkId != activeNetId && wiFiConf.status != WifiConfiguration.Status.CURRENT) {  // Not an already connected profile

                    boolean isFindProfileWithBssid = false;
                    // For open profiles, pin the BSSID and look up the saved profile again
                    if (TEncMode.ENC_NONE.equals(getWifiConfigurationEncMode(wiFiConf))) {

                        wiFiConf.BSSID = bssid.toString();

                        if (saveConfiguration())
                        {
                            List<WifiConfiguration> configuredNetworks1 = getConfiguredNets();
                            LOG.d("connectToExistingProfile: finding new saved profile");
                            for (WifiConfiguration wiFiConf1 : configuredNetworks1) {
                                String tmpBSSID = wiFiConf1.BSSID;
                                if (tmpBSSID != null && tmpBSSID.equals(bssid.toString())) {
                                    wiFiConf = wiFiConf1;
                                    isFindProfileWithBssid = true;
                                }
                            }
                        }
                    }

                    LOG.d("connectToExistingProfile: Connecting to existing (non active) profile, isFindProfileWithBssid=", isFindProfileWithBssid);

                    // Existing profiles are enabled without an extra save.
                    retVal = connectNetworkConfiguration(wiFiConf.networkId, wiFiConf.SSID, false);
                } else {
                    LOG.d("connectToExistingProfile: The profile is already the active one, will not initiate another connect attempt: ", wiFiConf);
                    fixSupplicant();
                }
                break;
            }
        }

        return retVal;
    }

    /**
     * Matches SSID and a compatible mode. For enterprise, it also compares EAP settings when
     * eapConf is given. A stored enterprise profile with different EAP settings is removed as a
     * non-user removal and reported as no match, so connect then creates a fresh profile.
     */
    private boolean isWiFiConfMatchesSsidAndEnc(WifiConfiguration wifiConf,
                                                Ssid spotSSID, Bssid bssid, TEncMode encType, WeFiAPInfo.EapConfig eapConf,
                                                boolean open) {
        if (wifiConf == null) {
            return false; // this shouldn't happen
        }

        if (!GlobalExt.fromString(wifiConf.SSID).equals(spotSSID)) {
            return false;
        }

        TEncMode profileEncMode = getWifiConfigurationEncMode(wifiConf);
        if (!compScanToProfile(encType, profileEncMode))
            return false;

        if (profileEncMode == TEncMode.ENC_WPA2_ENTERPRISE && encType == TEncMode.ENC_WPA2_ENTERPRISE &&
                eapConf != null) {
            // The handler is fetched through the OS factory's Wi-Fi commands rather than from this
            // instance's own m_eapConfigHandler field.
            WiFiEapConfigHandlerItf eapHandler = OsObjects.factory().wifiCmds().getEapConfigHandler();
            boolean sameEapConf = eapHandler.isSameEapConfig(wifiConf, eapConf);

            if (!sameEapConf) {
                removeProfile(wifiConf.BSSID, spotSSID, TEncMode.ENC_WPA2_ENTERPRISE, false);
                return false;
            }
        }

        return true;
    }

    /**
     * Asks the manager to reconnect only when the supplicant is SCANNING, DISCONNECTED or DORMANT;
     * in states such as associating or completed it does nothing.
     */
    private void fixSupplicant() {
        SupplicantState curSuppState = getSupplicantState();

        if (curSuppState == SupplicantState.SCANNING ||
                curSuppState == SupplicantState.DISCONNECTED ||
                curSuppState == SupplicantState.DORMANT) {
            boolean reconnectDone = reconnect();
            LOG.d("Sup Fixed!!! reconnectDone=" + reconnectDone,
                    ", state=", curSuppState);
        }
    }


    @Override
    public boolean getScanResultProfileExists(ScanResult scanedSpot) {
        boolean encTypeWasFound = false;
        TEncMode encType = getScanResultEncMode(scanedSpot);
        List<WifiConfiguration> configuredNetworks = getConfiguredNets();
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration wiFiConf = configuredNetworks.get(i);

            boolean wiFiConfHasBssid = !TextUtils.isEmpty(wiFiConf.BSSID),
                    scanHasBssid = !TextUtils.isEmpty(scanedSpot.BSSID);

            if (wiFiConfHasBssid && scanHasBssid) {
                if (TextUtil.removeDoubleQuotes(wiFiConf.BSSID).equalsIgnoreCase(scanedSpot.BSSID)) {
                    encTypeWasFound = isSameEncMode(getWifiConfigurationEncMode(wiFiConf), encType);
                }
            } else {
                boolean wiFiConfHasSsid = !TextUtils.isEmpty(wiFiConf.SSID),
                        scanHasSsid = !TextUtils.isEmpty(scanedSpot.SSID);
                if (wiFiConfHasSsid && scanHasSsid) {
                    if (TextUtils.equals(TextUtil.removeDoubleQuotes(wiFiConf.SSID), scanedSpot.SSID)) {
                        encTypeWasFound = isSameEncMode(getWifiConfigurationEncMode(wiFiConf), encType);
                    }
                }
            }

            if (encTypeWasFound)
                break;

        }

        return encTypeWasFound;
    }


    /**
     * Returns false when the preference or manufacturer gate in setWifiEnabled blocks the change,
     * when the platform refuses, or when an exception is reported.
     */
    private boolean changeWiFiState(boolean bOn) {
        boolean retVal = false;

        LOG.ds("<W> changeWiFiState " + bOn);
        try {
            retVal = setWifiEnabled(bOn);

            if (retVal)
                LOG.i("WiFi state changed to " + bOn);
            else
                LOG.w("Could not execute changeWiFiState to " + bOn);
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        return retVal;
    }

    @Override
    public int getConnectedRssi() {
        int retVal = 0;

        try {
            if (!readyToConnect()) {
                return 0;
            }

            WiFiData info = m_wifiMngr.getConnectionInfo();
            if (info != null && info.isConnected() == true) {
                retVal = info.getRssi();
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        LOG.d("rssi=" + retVal);

        return retVal;
    }

    @Override
    public int getConnectedFrequency() {
        int retVal = 0;

        try {
            if (!readyToConnect()) {
                return 0;
            }

            ScanResult result = resolveCurrentSpotByList();
            if (result != null) {
                retVal = result.frequency;
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        LOG.d("getConnectedFrequency=" + retVal);

        return retVal;
    }

    @Override
    public ScanResult resolveCurrentSpotByList() {
        WifiConfiguration wfConfig = getActiveProfile();

        ScanResult currentSpot = null;

        if (wfConfig != null) {
            TEncMode configEnc = getWifiConfigurationEncMode(wfConfig);
            List<ScanResult> aps = getScanResults();

            if (aps == null) {
                LOG.i("resolveCurrentSpotByList - getScanResults returns null - scan is empty");
                // Shouldn't happen since if have active profile we most likely should have a scan result.
                // but may happen...
            } else {
                for (ScanResult ap : aps) {
                    TEncMode scanSpotEnc = getScanResultEncMode(ap);
                    if (ap.SSID.equals(TextUtil.removeDoubleQuotes(wfConfig.SSID)) && isSameEncMode(scanSpotEnc, configEnc)) {
                        currentSpot = ap;
                        break;
                    }
                }
            }

            if (currentSpot != null) {
                LOG.i("Figured out current spot: ", currentSpot.SSID, ", capabilities: ", currentSpot.capabilities);
            } else {
                LOG.i("Found profile but no matching spot: ", wfConfig.SSID, ", enc: ", configEnc);
            }
        } else {
            LOG.i("Did not find active profile");
        }

        return currentSpot;
    }

    /**
     * m_profilesChanged is set even when the removal fails.
     */
    private boolean removeNetwork(int netId) {
        boolean ret = m_wifiMngr.removeNetwork(netId);
        m_profilesChanged = true;
        return ret;
    }

    /**
     * While Wi-Fi is off, nothing is saved, false is returned, and m_profilesChanged is left
     * unchanged.
     */
    private boolean saveConfiguration() {
        boolean retVal = false;
        if (isOn()) {
            retVal = m_wifiMngr.saveConfiguration();
            m_profilesChanged = true;
            if (!retVal) {
                LOG.e("Could not save configuration! ", WeFiUtil.getStackTraceStr());
            }
        }
        return retVal;
    }

    /**
     * The result of the optional save is ignored; only the enable result is returned, and the
     * changed flag is set regardless.
     */
    private boolean enableNetwork(int netId, boolean disableOthers, boolean saveConfiguration) {
        LOG.d("start enableNetwork, netId=", netId, ", disableOthers=", disableOthers,
                ", saveConfiguration=", saveConfiguration);
        boolean ret = m_wifiMngr.enableNetwork(netId, disableOthers);
        if(saveConfiguration)
            saveConfiguration();
        m_profilesChanged = true;
        return ret;
    }

    /**
     * Skips the platform call entirely when the Wi-Fi control preference is off or the device
     * manufacturer string matches the excluded one. Otherwise it disables the network, logs on
     * failure, marks profiles changed and notifies the listener even when disabling failed.
     */
    private void disableNetwork(int netId, Ssid ssid) {
        LOG.d("disableNetwork(), ssid=" + ssid + ", netId=" + netId );

        LOG.d("getWifiControl >> " , EnginePrefs.getInstance().getWifiControl());

        if(!EnginePrefs.getInstance().getWifiControl() || android.os.Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            LOG.d("disableNetwork(), prevent wifi control in Xiaomi devices.");
            return;
        }

        boolean disabled = m_wifiMngr.disableNetwork(netId);

        Log.e("WiFiCmdsImpl", "Disabled = "+disabled);

        if (!disabled)
            LOG.i("Could not disableNetwork! ssid:" + ssid, WeFiUtil.getStackTraceStr());

        m_profilesChanged = true;

        if(m_osReqLstnr != null)
            m_osReqLstnr.disabledNetwork(ssid);
    }

    /**
     * Delegates to the manager's own addNetwork, which takes SSID, mode, EAP settings, password
     * and BSSID. It returns -1 when that throws, and in that case m_profilesChanged is left
     * untouched.
     */
    protected int addNetwork(Ssid apSsid, Bssid bssid, TEncMode encMode, String password, WeFiAPInfo.EapConfig eapConf) {
        int retVal = -1;
        try {
            retVal = m_wifiMngr.addNetwork(apSsid, encMode, eapConf, password, bssid);
            m_profilesChanged = true;
        } catch (Throwable t) {
            // Nothing to do here - caller will handle -1
        }
        return retVal;
    }

    /**
     * Counts as a profile change even though no configuration is edited, so listeners of the flag
     * see reconnects too.
     */
    @Override
    public boolean reconnect() {
        boolean ret = m_wifiMngr.reconnect();
        m_profilesChanged = true;
        return ret;
    }

    /**
     * Enable or disable Wi_Fi.
     * @param enabled True to enable, false to disable.
     * @return True if the operation succeeded.
     */
    private boolean setWifiEnabled(boolean enabled) {

        // The same preference and manufacturer gate as disableNetwork: either condition makes the
        // request return false without calling the manager.
        LOG.d("getWifiControl >> " , EnginePrefs.getInstance().getWifiControl());

        if(!EnginePrefs.getInstance().getWifiControl() || android.os.Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            return false;
        }


        boolean ret = m_wifiMngr.setWifiEnabled(enabled);
        m_profilesChanged = true;
        return ret;
    }

    // Hotspot information
    @Override
    public TMobileHotspotState getWiFiHotspotStatus() {
        return m_wifiMngr.getWiFiHotspotStatus();
    }

    @Override
    public String getIpAsStr() {
        int adr = getIp();
        return String.format(Locale.US, "%d.%d.%d.%d",
                (adr & 0xff),
                (adr >> 8 & 0xff),
                (adr >> 16 & 0xff),
                (adr >> 24 & 0xff));
    }

    @Override
    public WiFiEapConfigHandlerItf getEapConfigHandler() {
        return m_eapConfigHandler;
    }

    // return WiFi link speed if connected. else -1
    @Override
    public int getLinkSpeed() {
        int retVal = -1;

        WiFiData wifiInfo = m_wifiMngr.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.isConnected()) {
            retVal = wifiInfo.getLinkSpeed();
        }

        return retVal;
    }

    @Override
    public void removeAllowedProfiles() {
        if (m_profsTrckr == null) {
            return;
        }

        if (PermissionType.canReceiveScan()) {
            if (m_profsTrckr.removeAllowedProfiles(getConfiguredNets())) {
                saveConfiguration();
            }
        }
        else {
            LOG.w("removeAllowedProfiles not not invoked since no location permissions");
        }
    }

    @Override
    public void createPredefinedWiFiProfiles() {

        String[] wifiSsidsToAdd = {
                "McDonalds Free WiFi",
                "Walmartwifi_2.4",
                "SantaIsabel-guest",
                "Kroger Guest",
                "cathidriver-guest",
                "DG-Customer",
                "City of Wooster Free WiFi",
                "MagentaCedar-guest",
                "InTown-Guest",
                "SAFEWAY_FREE_WIFI",
                "BronzeMoose-guest",
                "TransitWi-Fi",
                "SamsClubWiFi_2.4",
                "Fred Meyer Guest",
                "AH-GUEST",
                "Melbourne Apartments",
                "MisterCarWash",
                "Dennys_Guest_WIFI",
                "San Manuel WiFi",
                "TotalplayWiFi",
                "Fry's Guest",
                "Taco Bell WiFi",
                "Free Metro WiFi",
                "Motel 6",
                "Jacks_Guest",
                "NETGEAR",
                "WhopperWifi",
                "attwifi",
                "linksys",
                "Guest",
                "Vagabond Inn",
                "Starbucks WiFi",
                "#SFWiFi",
                "STATER BROS GUEST WI-FI",
                "att-wifi",
                "Target Guest Wi-Fi",
                "ASUS",
                "Lowes-Guest-WiFi",
                "CMH - Guest",
                "NETGEAR-Guest",
                "VIAFreeWIFI",
                "IHG Connect",
                "innflux",
                "guest",
                "Courtyard_GUEST",
                "LaQuinta",
                "Guest_Access",
                "DelGuest",
                "OCBus_Wi-Fi ",
                "SD Library WiFi",
                "iguest",
                "GUEST",
                "hhonors",
                "City Wi-Fi",
                "BJ's Guest WiFi",
                "Walmartwifi",
                "AIP",
                "Dominos",
                "Pizza Hut Guest WiFi",
                "NETGEAR_EXT",
                "WendysWiFi",
                "Whopper Wi-Fi",
                "KaiserGuest",
                "SFUSD-GUEST",
                "DHS_Guest",
                "Studio 6",
                "Marriott_GUEST",
                "ChuckECheese-GuestWiFi",
                "Linksys",
                "AHPublic",
                "Quality Inn",
                "Public WiFi Default",
                "Fairfield_GUEST",
                "Metro-Public",
                "PUBLIC",
                "KFC FREE WIFI",
                "Days Inn",
                "Free Subway Wi-Fi",
                "Pizza Hut Guest Wifi",
                "SUSD-GUEST",
                "HEB Customer WiFi",
                "ResidenceInn_GUEST",
                "SUHSD Guest Access",
                "DPW-GuestWiFi",
                "ABVI",
                "RTC Transit WiFi",
                "Vans_Guest",
                "Super 8",
                "WHOPPERWIFI",
                "El Pollo Loco Free Guest WiFi",
                "WendysWifi",
                "SHGuestNet",
                "BUDGET LODGE 4",
                "GuestWiFi",
                "prov.guest",
                "Motel 6 WiFi",
                "SVPMeterConnectWiFi",
                "Super8_Macrotech",
                "IHGConnect",
                "Casa de Esperanza",
                "Guest Wifi",
                "SproutsStoreGuest",
                "Popeyes Guest",
                "Stanislaus_Library",
                "City_Guest",
                "PANERA",
                "netgear",
                "Internet",
                "RIDEKC",
                "DaysInn",
                "CenterWiFi",
                "Budget Inn",
                "LibraryGuest",
                "@Hyatt_WiFi",
                "Taco Bell Wifi",
                "Applebees Free WiFi",
                "ATL Free Wi-Fi",
                "CoffeeBeanWifi",
                "Omnitrans Free Wi-Fi",
                "CountyLibraryWiFi",
                "Comfort Inn",
                "ethostream",
                "Marriott_CONFERENCE",
                "Hyland Motel",
                "<unknown ssid>",
                "Guest_Wifi",
                "Super8",
                "Panda Express",
                "Motel6",
                "Travelodge",
                "GuestNet",
                "Knights Inn",
                "PlanetFitness",
                ".GlendaleGalleriaGuest",
                "GuestInternet",
                "TUSD-Guest",
                "Hotspot",
                "Gateway Apartments",
                "LACO_PARKS",
                "lacguest",
                "HotelWireless",
                "Pala",
                "ZyXEL",
                "Rodeway Inn",
                "Red Roof",
                "vph_public",
                "LBPL",
                "MUSDGuest",
                "DistrictGuest",
                "Kohls Guest WiFi",
                "QualityInn",
                "VCPublic",
                "THRguest",
                "Boingo Hotspot",
                "Subway Guest WiFi",
                "FreeWiFi",
                "Courtyard_Guest",
                "SurfSPRINTER",
                "officedepot",
                "LAUSD-Guest",
                "Wendy's Wifi",
                "*.Megacable WiFi.*",
                "MyCharterWiFi48-2G",
                "Public",
                "Sierra Inn",
                "Sunnyvale-Library",
                "GreyhoundTerminal FreeWIFI",
                "BHCP-WIFI",
                "GUEST-SBMC",
                "@mesa",
                "library",
                "infinitum movil",
                "UCDHS-GUEST",
                "Wendys",
                "Springhill_GUEST",
                "_LV.Net Free",
                "FS-Guest",
                "wia001",
                "OCPL-WiFi",
                "Essex Guest Wireless",
                "clarkguest",
                "flysacramento",
                "Kern County Library",
                "csguest",
                "SJGH-GUEST",
                "Westgate Townhomes",
                "Americas Best Value Inn",
                "Guest WiFi",
                "WIFI",
                "POPEYES GUEST",
                "GUEST-SJMC",
                "Round Table Guest",
                "KrogerWiFi",
                "Library",
                "PublicAccess",
                "MichaelsGuest",
                " StaplesHotspot",
                ".FREE_WeberstownMall",
                "RODEWAY INN",
                "CMC_Guest_Portal",
                "Chumash-Casino",
                "Alameda_County_Public_Wireless",
                "AmtrakConnect",
                "phsguest",
                "CitiCustomerWifi",
                "GuestWifi",
                "LibraryWiFi",
                "Childrens_Guest_Access",
                "GUEST-MMC-SM",
                "Pacific_Guest",
                "Interstate 3",
                "RedRoofInn_Macrotech",
                "MyCharterWiFi4c-2G",
                "Renaissance_GUEST",
                "IHOP Guest",
                "LLUH-GUEST",
                "Starbucks",
                "hhonors_lobby",
                "@Gap Brands Free Wi-Fi",
                "Free Internet",
                "San Fernando Wifi",
                "Nordstrom_Wi-Fi",
                "ELACStudent",
                "24-wifi",
                "Students",
                "BWHeritageInn",
                "Renaissance_CONF",
                "FIGat7th",
                "Commerce WiFi",
                "Home 1",
                "Campland on the Bay",
                "greyhoundterminal freeWIFI",
                "Ralphs WiFi",
                "GUEST-BMH",
                ".Public WiFi",
                "Netgear",
                "internet",
                "Weingart",
                "DISNEYLAND RESORT HOTELS WI-FI",
                "AVC_Public",
                "PartyCity-Free-WiFi",
                "RIVCO_GUEST",
                "Test",
                "Wendy's WiFi",
                "GET BUS WIFI",
                "Jo-Ann Customer Network",
                "RINCON",
                "LA Bus Shelter 07",
                "SMC Public WiFi",
                "SCC_Guest",
                "lacemployee",
                "PepBoysGuest",
                ".NorthridgeFashionGuest",
                "OUSD Guest",
                "rhguest",
                "NUGGET_GUEST",
                "GUEST NETWORK"

        };


        // The set drops exact duplicates only; the comparison is case-sensitive, so names
        // differing only in case each stay.
        Set<String> setWifiSsids = new HashSet<>();
        for (String wifiSsid : wifiSsidsToAdd) {
            setWifiSsids.add(wifiSsid);
        }

        Log.d("debug1234" , "isPredefinedProfilesCreated");

        int nProfilesCreated = EnginePrefs.getInstance().isPredefinedProfilesCreated();
        // The stored value is the index of the next name to create, so once it reaches the set
        // size every later call returns immediately.
        if (nProfilesCreated >= setWifiSsids.size()) {
            return;
        }

        List<WifiConfiguration> configuredNetworks = getConfiguredNets();
        LOG.w("createPredefinedWiFiProfiles: ", setWifiSsids.size(), " Profiles to check, ", configuredNetworks.size(), " currently exist");

        LOG.w("createPredefinedWiFiProfiles: ", setWifiSsids.size(), " Profiles to create");

        // Each call creates the next 5% of the predefined profiles
        int startFrom = nProfilesCreated;
        // Example: with 200 distinct names, each call adds 200 * 5 / 100 = 10, so calls create
        // indexes 0 to 9, then 10 to 19, and so on. The end is capped at the set size. The slices
        // assume the set yields the same iteration order on every call.
        int endTo = startFrom + (setWifiSsids.size() * 5 / 100);
        Bssid BSSID = Bssid.FromString("");
        endTo = endTo >= setWifiSsids.size() ? setWifiSsids.size() : endTo;
        List<String> arrList = new ArrayList<>(setWifiSsids);
        int netId = -1;
        for (int i = startFrom; i < endTo; ++i) {
            Ssid ssid = Ssid.FromString(arrList.get(i));
            TEncMode encType = TEncMode.ENC_NONE;
            // Profiles get an empty BSSID and no password, and are not saved one by one; a single
            // save follows the loop.
            netId = createProfile(ssid, BSSID, encType, "", null /* eapConfig */, false /* saveAPConf */) ;
            if (netId >= 0) {
                // Mark the predefined profile's creator to be WeFi
                if(m_profsTrckr != null) {
                    m_profsTrckr.onProfileAddedByWeFi(ssid, encType, "");
                }

                // Enables through the manager directly, with no other profile disabled, so
                // existing connections are not disturbed.
                m_wifiMngr.enableNetwork(netId, false);
            }
            else {
                LOG.w("createPredefinedWiFiProfiles: Could not create profile: ", arrList.get(i));
            }
        }
        LOG.w("Activating createPredefinedWiFiProfiles");
        // Progress is stored even when some adds failed, so failed names in this slice are not
        // retried by later calls.
        EnginePrefs.getInstance().setPredefinedProfilesCreated(endTo);

        saveConfiguration();

        LOG.w("createPredefinedWiFiProfiles: ", (endTo - startFrom), " Profiles Created");
    }

    @Override
    public void addNetworks(List<String> networks) {
        Bssid BSSID = Bssid.FromString("");
        int netId;
        for(String net : networks) {
            Ssid ssid = Ssid.FromString(net);
            TEncMode encType = TEncMode.ENC_NONE;
            netId = createProfile(ssid, BSSID, encType, "", null /* eapConfig */, false /* saveAPConf */) ;
            if (netId >= 0) {
                // Mark the profile's creator to be WeFi
                if(m_profsTrckr != null) {
                    m_profsTrckr.onProfileAddedByWeFi(ssid, encType, "");
                }

                m_wifiMngr.enableNetwork(netId, false);
            }
            else {
                LOG.w("createPredefinedWiFiProfiles: Could not create profile: ", net);
            }
        }
    }

    @Override
    public void removeNetworks(List<String> networks) {
        List<WifiConfiguration> configuredNetworks = getConfiguredNets();
        for (WifiConfiguration wiFiConf : configuredNetworks) {
            if(networks.contains(wiFiConf.SSID.replace("\"",""))) {
                TEncMode encMode = getWifiConfigurationEncMode(wiFiConf);
                boolean removedOK = removeProfile(TextUtil.removeDoubleQuotes(wiFiConf.BSSID),
                        GlobalExt.fromString(wiFiConf.SSID), encMode, false);
                if (!removedOK) {
                    LOG.d("Could not delete profile: ", wiFiConf.SSID, ", netId=" + wiFiConf.networkId,
                            " WConf=", wiFiConf);
                }
            }
        }

        WeFiTimeType.currentTimeMillis();
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    private static String nonNullString(String str)
    {
        if (str == null)
            return "";

        return str;
    }
}
