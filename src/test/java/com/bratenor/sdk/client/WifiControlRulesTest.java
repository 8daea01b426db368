/*
 * Tests the client-side checks with no engine bound. WeFiExtendedState values are built by hand
 * and passed to each request callable's checkActionByState, or results are fed straight to a
 * client's m_callback. The observers come from host.observer and record into host.callbacks. sent
 * asserts both the returned flag, true meaning the request goes on to the service, and the names
 * of the callbacks the client answered with itself.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratenor.host.SdkHost;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The client-side rules the Wi-Fi control requests rest on, without an engine: requests the client's
 * cached state already answers, the check-internet result's same-spot rule, the internet timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiControlRulesTest {

    private final SdkHost host = new SdkHost();

    /**
     * The active AP and the VERIFIED internet result are set only when ssid is given; last is the
     * final BSSID byte, so two states can name different spots.
     */
    private static WeFiExtendedState state(WeFiWiFiState wifi, WeFiConnectionModeType mode, String ssid, byte last) {
        WeFiExtendedState s = new WeFiExtendedState();
        s.setWiFiState(wifi);
        s.setConnectionMode(mode);
        if (ssid != null) {
            WeFiAPInfo ap = new WeFiAPInfo();
            ap.setSSID(ssid);
            ap.setBSSID(new byte[]{0, 0x11, 0x22, 0x33, 0x44, last});
            s.setActiveAP(ap);
            s.setInetRes(WeANDSFInternetStatus.WF_INTERNET_VERIFIED);
        }
        return s;
    }

    /** Asserts whether the request goes on to the service, and which answers the client gave itself. */
    private void sent(WeFiClientCallable c, WeFiExtendedState s, boolean toService, String... answers) {
        // Cleared first, so the compared answers belong to this call only.
        host.callbacks.clear();
        assertEquals(c.getClass().getSimpleName() + " in " + s, toService, c.checkActionByState(s));
        // The regex cuts each callback at its first "[" or "(", leaving only the name;
        // "onWiFiStateChanged[CnctStt=DISABLED...]" becomes "onWiFiStateChanged".
        assertEquals(c.getClass().getSimpleName() + " in " + s, Arrays.asList(answers),
                host.callbacks.stream().map(x -> x.replaceAll("[\\[(].*", "")).toList());
    }

    @Test
    public void requestsTheCachedStateAnswers() {
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        // The observer is set on the field directly, since this client is never inited.
        low.m_lowObsrvr = host.observer(IWeFiTestLevelObserver.class);
        // off is Wi-Fi DISABLED in AUTO_ON_SCRN_ON with no AP; online has internet in MONITOR mode
        // on HomeNet with BSSID ending 0x55.
        WeFiExtendedState off = state(WeFiWiFiState.DISABLED, WeFiConnectionModeType.AUTO_ON_SCRN_ON, null, (byte) 0);
        WeFiExtendedState online = state(WeFiWiFiState.INTERNET, WeFiConnectionModeType.MONITOR, "HomeNet", (byte) 0x55);
        // already in the asked Wi-Fi state -> the cached state at once; else to the service
        sent(new TurnWiFiOffCallable(low), off, false, "onWiFiStateChanged");
        sent(new TurnWiFiOnCallable(low), off, true);
        sent(new TurnWiFiOnCallable(low), online, false, "onWiFiStateChanged");
        sent(new TurnWiFiOffCallable(low), online, true);
        // no scan while Wi-Fi is off: no change, and the Wi-Fi state
        sent(new ScanRefreshCallable(low), off, false, "onApListRefreshedNoChange", "onWiFiStateChanged");
        sent(new ScanRefreshCallable(low), online, true);
        // both AUTO_ON modes count as auto mode on
        sent(new TurnAutoModeOnCallable(low), off, false, "onWeFiAutoModeChanged");
        sent(new TurnAutoModeOffCallable(low), off, true);
        sent(new TurnAutoModeOffCallable(low), online, false, "onWeFiAutoModeChanged");
        sent(new TurnAutoModeOnCallable(low), online, true);
        // on that SSID already -> SUCCESS at once; another SSID goes to the service
        WeFiAPInfo other = new WeFiAPInfo();
        other.setSSID("Cafe");
        // The target is online's own active AP, so the client answers itself.
        sent(new ConnectCallable(low, online.getActiveAP()), online, false, "onConnectRequestEnded");
        sent(new ConnectCallable(low, other), online, true);
        // With no cached state, the request goes on to the service.
        sent(new ConnectCallable(low, other), null, true);
    }

    @Test
    public void checkInternetAnswersOnlyForTheSpotItWasAskedOn() throws Exception {
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        WeANDSFClient andsf = new WeANDSFClient();
        // No engine is served here, so the client stays unbound after init.
        andsf.init(host.app, "key", host.observer(IWeANDSFClientObserver.class), new WeANDSFCallingAppInfo("Partner", 1, host.app.getPackageName()));
        // not connected: refused at once
        andsf.checkInternet();
        // The WifiManager shadow has no connection yet, so the check is refused before anything is
        // sent.
        assertEquals(Arrays.asList("OnRequestError[CHECK_INTERNET, WIFI_NOT_CONNECTED]"), host.callbacks);
        WifiInfo conn = ShadowWifiInfo.newInstance();
        shadowOf(conn).setBSSID("00:11:22:33:44:55");
        shadowOf(conn).setSupplicantState(SupplicantState.COMPLETED);
        // Now connected, with a BSSID ending 0x55.
        shadowOf(wifi).setConnectionInfo(conn);
        // same's active AP has the connected BSSID, ending 0x55; switched's ends 0x66, a different
        // spot.
        WeFiExtendedState same = state(WeFiWiFiState.INTERNET, WeFiConnectionModeType.AUTO_ON_SCRN_ON, "HomeNet", (byte) 0x55);
        WeFiExtendedState switched = state(WeFiWiFiState.INTERNET, WeFiConnectionModeType.AUTO_ON_SCRN_ON, "Cafe", (byte) 0x66);
        // a result nobody asked for reaches no one
        host.callbacks.clear();
        // No check is pending, so this result is dropped.
        andsf.m_callback.onInternetSearchEndedExtended(WeFiSearchEndReason.NOT_SUPPORTED, same);
        assertTrue(host.callbacks.isEmpty());
        // asked (the engine is not bound here, so the request itself is refused after the ask is noted)
        for (WeFiExtendedState result : Arrays.asList(same, switched)) {
            // The exception is expected because nothing is bound; the pending ask is noted before
            // it is thrown.
            try {
                andsf.checkInternet();
            } catch (WeFiNotInitializedException expected) {
            }
            // The first result, for the spot that was asked on, yields onInternetTestResults with
            // the state's internet result; the second, for another BSSID, yields
            // WIFI_NETWORK_SWITCHED.
            andsf.m_callback.onInternetSearchEndedExtended(WeFiSearchEndReason.NOT_SUPPORTED, result);
        }
        assertEquals(Arrays.asList("onInternetTestResults[WF_INTERNET_VERIFIED]",
                "OnRequestError[CHECK_INTERNET, WIFI_NETWORK_SWITCHED]"), host.callbacks);
    }

    @Test
    public void internetSearchTimesOutOnlyWithoutAResult() throws Exception {
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        high.m_highObsrvr = host.observer(IWeFiHighLevelObserver.class);
        // Before any search result, the call returns false and reports TIMEOUT.
        assertFalse(new InternetTimeoutCallable(high).call());
        high.m_callback.onInternetSearchEndedBasic(WeFiSearchEndReason.SUCCESS, null);
        // After the SUCCESS result, the call returns true and adds no callback, so the list holds
        // only TIMEOUT and then SUCCESS.
        assertTrue(new InternetTimeoutCallable(high).call());
        assertEquals(Arrays.asList("onInternetSearchEnded[TIMEOUT, null]", "onInternetSearchEnded[SUCCESS, null]"), host.callbacks);
    }
}
