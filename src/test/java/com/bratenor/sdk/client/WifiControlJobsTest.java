package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.bratenor.behave.Traffic;
import com.bratenor.core.CoreFactory;
import com.bratenor.cpb.BackService;
import com.bratenor.engine.WifiSessionDataImpl;
import com.bratenor.host.SdkHost;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.types.Beacon;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Wi-Fi control and connectivity through the client API, one engine start: a
 * WeANDSFClient, a test-level (low-level) client and a high-level client share the engine; the
 * device's Wi-Fi is Robolectric's WifiManager, whose broadcasts the host sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiControlJobsTest {

    private SdkHost host;

    /** Asserts that the job's result arrives, then forgets the callbacks seen so far. */
    private void expect(String job, BooleanSupplier result, long ms) {
        assertTrue(job, host.await(result, ms));
        synchronized (host.callbacks) {
            host.callbacks.clear();
        }
    }

    private boolean seen(String prefix) {
        synchronized (host.callbacks) {
            return host.callbacks.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    private void broadcast(String action, String extra, Object value) {
        Intent i = new Intent(action);
        if (value instanceof Integer) i.putExtra(extra, (Integer) value);
        else if (value instanceof Boolean) i.putExtra(extra, (Boolean) value);
        else i.putExtra(extra, (android.os.Parcelable) value);
        host.app.sendBroadcast(i);
    }

    private static ScanResult scan(String ssid, String bssid, String caps) {
        ScanResult sr = new ScanResult();
        sr.SSID = ssid;
        sr.BSSID = bssid;
        sr.capabilities = caps;
        sr.level = -50;
        sr.frequency = 2412;
        return sr;
    }

    private WeFiAPInfo visible(WeFiBaseClient c, String ssid) {
        if (!(c.m_currState instanceof WeFiExtendedState) || ((WeFiExtendedState) c.m_currState).getVisibleAPList() == null)
            return null;
        return ((WeFiExtendedState) c.m_currState).getVisibleAPList().stream().filter(a -> ssid.equals(a.getSSID())).findFirst().orElse(null);
    }

    private static boolean profile(WifiManager wifi, String ssid) {
        return wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"" + ssid + "\""));
    }

    @Test
    public void wifiControlJobs() throws Exception {
        host = new SdkHost().serveEngine();
        // the user gave the app location access, which Wi-Fi scan results need
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        WeANDSFClient andsf = new WeANDSFClient();
        andsf.init(host.app, "key", host.observer(IWeANDSFClientObserver.class), new WeANDSFCallingAppInfo("Partner", 1, host.app.getPackageName()));
        assertTrue(host.await(() -> andsf.getInitState() == WeANDSFResults.OK, 90_000));
        // The service keys its clients by SystemClock.elapsedRealtime() at init: Robolectric's clock
        // stands still, so it moves on between two clients' inits, as it would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        low.init(host.app, "key", host.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> low.getInitState() == WeANDSFResults.OK, 60_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        high.init(host.app, "key", host.observer(IWeFiHighLevelObserver.class));
        assertTrue(host.await(() -> high.getInitState() == WeANDSFResults.OK, 60_000));
        host.callbacks.clear();

        // the internet check while not connected: refused at once, WIFI_NOT_CONNECTED
        andsf.checkInternet();
        expect("checkInternet not connected", () -> seen("OnRequestError[CHECK_INTERNET, WIFI_NOT_CONNECTED]"), 10_000);

        // Wi-Fi off through the engine; the OS's state broadcast reaches both Wi-Fi clients
        low.turnWiFiOff();
        expect("Wi-Fi turned off", () -> !wifi.isWifiEnabled(), 30_000);
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        expect("onWiFiStateChanged DISABLED", () -> host.callbacks.stream()
                .filter(c -> c.startsWith("onWiFiStateChanged[CnctStt=DISABLED")).count() == 2, 10_000);
        // a scan with Wi-Fi off: answered from the client's state, no scan
        low.scanRefresh();
        expect("scanRefresh with Wi-Fi off", () -> host.got("onApListRefreshedNoChange"), 10_000);

        // Wi-Fi on; the device has two open profiles saved (for forgetAp and removeProfiles)
        for (String ssid : Arrays.asList("Cafe", "Library")) {
            WifiConfiguration c = new WifiConfiguration();
            c.SSID = "\"" + ssid + "\"";
            c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifi.addNetwork(c);
        }
        low.turnWiFiOn();
        expect("Wi-Fi turned on", wifi::isWifiEnabled, 30_000);
        WifiInfo idle = ShadowWifiInfo.newInstance();
        shadowOf(idle).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi).setConnectionInfo(idle);
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, WifiManager.EXTRA_NEW_STATE, SupplicantState.DISCONNECTED);
        expect("onWiFiStateChanged enabled", () -> seen("onWiFiStateChanged[CnctStt=IDLE"), 10_000);

        // the scan's results become the clients' AP list
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]"),
                scan("Cafe", "00:11:22:33:44:66", "[ESS]")));
        low.scanRefresh();
        broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, WifiManager.EXTRA_RESULTS_UPDATED, true);
        expect("onApListRefreshed with the scan", () -> visible(low, "HomeNet") != null && visible(low, "Cafe") != null, 30_000);

        // auto mode off reaches the engine (it leaves screen-on auto mode); on from there is
        // answered from the client's state (the engine's screen-off mode counts as auto)
        low.turnAutoModeOff();
        expect("auto off", () -> seen("onWeFiAutoModeChanged[CnctStt=IDLE,ConMode=AUTO_ON_SCRN_OFF")
                && host.got("OnSettingsChanged"), 20_000);
        low.turnAutoModeOn();
        expect("auto on", () -> host.got("onWeFiAutoModeChanged"), 10_000);

        // connect with a password: the engine suggests the network with it to the OS, then
        // enables the id its addNetwork gave (the suggestion's status, 0) and calls reconnect(),
        // which Android 10+ refuses to this app but Robolectric carries out by rewriting the current
        // connection info to that saved network (Cafe): the OS reports HomeNet once that is done
        WeFiAPInfo home = visible(low, "HomeNet");
        low.connectWithPassword(home, "secret123");
        expect("network suggested", () -> wifi.getNetworkSuggestions().stream()
                .anyMatch(s -> "HomeNet".equals(s.getSsid()) && "secret123".equals(s.getPassphrase()))
                && wifi.getDhcpInfo() != null, 30_000);
        // the OS connects: the clients' state gets HomeNet as the active AP
        WifiInfo conn = ShadowWifiInfo.newInstance();
        shadowOf(conn).setSSID("HomeNet");
        shadowOf(conn).setBSSID("00:11:22:33:44:55");
        shadowOf(conn).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(conn).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(conn).setRssi(-50);
        shadowOf(conn).setFrequency(2412);
        shadowOf(wifi).setConnectionInfo(conn);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ni);
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, WifiManager.EXTRA_NEW_STATE, SupplicantState.COMPLETED);
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, ni);
        expect("connected", () -> low.m_currState.getActiveAP() != null && "HomeNet".equals(low.m_currState.getActiveAP().getSSID()), 30_000);
        // already on that SSID: SUCCESS at once
        low.connect(home);
        expect("onConnectRequestEnded SUCCESS", () -> seen("onConnectRequestEnded[SUCCESS"), 10_000);
        // the OS drops the network: 4 s later (screen on) the engine is back in auto mode, and the
        // connect request's end reaches the client that asked for it
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(wifi).setConnectionInfo(idle);
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, WifiManager.EXTRA_NEW_STATE, SupplicantState.DISCONNECTED);
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        expect("onConnectRequestEnded FOUND_BETTER_QUALITY", () -> seen("onConnectRequestEnded[FOUND_BETTER_QUALITY"), 20_000);
        // the OS connects again, for the checks below
        shadowOf(wifi).setConnectionInfo(conn);
        shadowOf(cm).setActiveNetworkInfo(ni);
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, WifiManager.EXTRA_NEW_STATE, SupplicantState.COMPLETED);
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, ni);
        expect("connected again", () -> low.m_currState.getActiveAP() != null, 30_000);

        // the internet check runs the detection job the engine schedules (Robolectric's WebView loads
        // nothing, so the job ends by its idle check), then the internet check against the
        // stand-ins, whose result reaches the app
        andsf.checkInternet();
        JobScheduler jobs = host.app.getSystemService(JobScheduler.class);
        expect("detection scheduled", () -> jobs.getAllPendingJobs().stream()
                .anyMatch(j -> j.getService().getClassName().equals(BackService.class.getName())), 30_000);
        BackService back = Robolectric.buildService(BackService.class).create().get();
        back.onStartJob(new JobParameters(null, null, 1, new PersistableBundle(), new Bundle(), null, 0, false, false, false, null, null, null));
        for (int s = 0; s < 60 && !host.got("onInternetTestResults"); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.await(() -> host.got("onInternetTestResults"), 300);
        }
        expect("onInternetTestResults", () -> seen("onInternetTestResults[WF_INTERNET_VERIFIED]"), 10_000);
        // the result is kept on the connected network: the next scan's AP list reports it verified
        low.scanRefresh();
        broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, WifiManager.EXTRA_RESULTS_UPDATED, true);
        expect("connected AP verified in the AP list", () -> visible(low, "HomeNet") != null
                && visible(low, "HomeNet").getInternetStatus() == WeANDSFInternetStatus.WF_INTERNET_VERIFIED, 30_000);
        // one receiver takes the detection's result (each extra one reported it again), though detection
        // started on each network joined
        assertEquals("detection result receivers", 1, shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("cpb_service_action")).count());

        // stay-connected start/end reach the connection picker (reselection held while set)
        Object picker = CoreFactory.GetConnPicker();
        Field stay = picker.getClass().getDeclaredField("mStayConnectedTime");
        stay.setAccessible(true);
        low.setStayConnectedStatus(true);
        expect("stay connected start", () -> getLong(stay, picker) != 0, 10_000);
        low.setStayConnectedStatus(false);
        expect("stay connected end", () -> getLong(stay, picker) == 0, 10_000);

        // a VoIP call's start and end are counted for the session report
        WifiSessionDataImpl session = WifiSessionDataImpl.getSessionDataImpl();
        andsf.notifyVoipCallStarted();
        expect("call start", () -> session.GetSipInitNum() == 1, 10_000);
        andsf.notifyVoipCallEnded();
        expect("call end", () -> session.GetSipTotalNum() == 1, 10_000);

        // forget one AP's profile, then remove all profiles
        low.forgetAp(visible(low, "Cafe"));
        expect("forgetAp", () -> !profile(wifi, "Cafe") && profile(wifi, "Library"), 20_000);
        low.removeProfiles(RemoveProfilesType.REMOVE_ALL);
        expect("removeProfiles", () -> !profile(wifi, "Library"), 20_000);

        // with internet already found, the search ends at once with SUCCESS; release leaving
        // Wi-Fi on keeps it on, release without turns it off
        high.getInternetOverWiFi(30, true);
        expect("onInternetSearchEnded SUCCESS", () -> seen("onInternetSearchEnded[SUCCESS"), 20_000);
        high.releaseInternetOverWiFi(true);
        host.await(() -> false, 3_000);
        assertTrue("release leaving Wi-Fi on", wifi.isWifiEnabled());
        high.releaseInternetOverWiFi(false);
        expect("release turning Wi-Fi off", () -> !wifi.isWifiEnabled(), 20_000);

        // a DHCP result for a network whose SSID is unknown (null) is taken under the placeholder
        // name, as its association result is
        Traffic none = new Traffic(0L, 0L, 0);
        assertTrue("DHCP result without SSID", CoreFactory.GetApMgr().SetDhcpResult(Beacon.Create(TBeaconType.WF_BEACON_INFRASTRUCTRE,
                Bssid.FromString("00:11:22:33:44:77"), null, "", TEncMode.ENC_NONE, -50, false, 2412, null, null), false, none, none));
    }

    private static long getLong(Field f, Object o) {
        try {
            return f.getLong(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
