package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;

import com.bratenor.core.opn.WfOpnRealmCredsMgr;
import com.bratenor.host.SdkHost;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Jobs F1-F3 (managed accounts) and G1-G3 (tagging, spot preferences, SPOC) through the clients and the engine. */
@RunWith(RobolectricTestRunner.class)
public class RealmsTagsPrefsJobTest {
    private static final String SSID = "CafeNet";
    private static final byte[] BSSID = {0x02, 0x11, 0x22, 0x33, 0x44, 0x55};

    /** The device: Wi-Fi on, connected to CafeNet, the only network in the scan. */
    private static void connectWifi(Context app) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.BSSID = "02:11:22:33:44:55";
        scan.capabilities = "[ESS]";
        scan.level = -50;
        scan.frequency = 2412;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(scan.BSSID);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setFrequency(2412);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net)
                .putExtra(WifiManager.EXTRA_BSSID, scan.BSSID).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    private static void clear(SdkHost... sides) {
        for (SdkHost side : sides)
            synchronized (side.callbacks) {
                side.callbacks.clear();
            }
    }

    @Test
    public void managedAccountsTagsAndPreferences() throws Exception {
        SdkHost host = new SdkHost().serveEngine();
        SdkHost testSide = new SdkHost(); // records the test-level client's callbacks
        connectWifi(host.app);
        WeANDSFClient app = new WeANDSFClient();
        app.init(host.app, "key", host.observer(IWeANDSFClientObserver.class),
                new WeANDSFCallingAppInfo("Partner", 1, host.app.getPackageName()));
        assertTrue(host.await(() -> app.getInitState() == WeANDSFResults.OK, 120_000));
        // the service tells clients apart by the uptime of their init (ms), which Robolectric's
        // clock holds still: a device's moves on between two inits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        test.init(host.app, "key", testSide.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> test.getInitState() == WeANDSFResults.OK, 60_000));
        connectWifi(host.app); // the engine's receivers are registered now

        // F1: add, then remove, a managed account; the engine answers with the realm list
        WeFiOpnRealmInfo account = new WeFiOpnRealmInfo();
        account.setRealmId("opn.example");
        account.setUserName("alice");
        account.setPassword("secret");
        app.addManagedAccount(account);
        assertTrue("F1 add", host.await(() -> host.got("OnRealmListUpdate"), 30_000));
        clear(host);
        app.removeManagedAccount("opn.example");
        assertTrue("F1 remove", host.await(() -> host.got("OnRealmListUpdate"), 30_000));

        // F1 rule: saved credentials are kept across a restart; removing credentials a realm
        // never had stores none (it must not look as if it had some)
        WfOpnRealmCredsMgr creds = WfOpnRealmCredsMgr.Create();
        creds.SetCredentials("opn.example", "alice", "secret");
        creds.SetCredentials("other.example", null, null);
        WfOpnRealmCredsMgr reloaded = WfOpnRealmCredsMgr.Create();
        assertEquals("alice", reloaded.GetCreds("opn.example").Username());
        assertEquals("secret", reloaded.GetCreds("opn.example").Password());
        assertNull(reloaded.GetCreds("other.example"));
        reloaded.SetCredentials("opn.example", "", "");
        assertNull(WfOpnRealmCredsMgr.Create().GetCreds("opn.example"));

        // F2: list the managed accounts
        clear(host);
        app.getWeANDSFManagedAccounts();
        assertTrue("F2", host.await(() -> host.got("OnRealmListUpdate"), 30_000));
        assertNotNull(host.last("OnRealmListUpdate")[0]);

        // F3: accept-terms auto-login for a realm; the test-level client gets the realm list
        test.setAcceptTermsAutoLogin("opn.example", true);
        assertTrue("F3", host.await(() -> testSide.got("OnRealmListUpdate"), 30_000));

        // G2: blacklist a spot, then list the preferences
        WeFiSpotPreference pref = new WeFiSpotPreference();
        pref.setSsid("Airport Free");
        pref.setEncriptionType(WeANDSFEncryptionType.NOT_ENCRYPTED);
        pref.setUserPreference(WeFiUserPreference.UPRF_BLACKLIST);
        test.setUserPreference(pref);
        assertTrue("G2 set", host.await(() -> testSide.got("OnPrefListUpdate"), 30_000));
        clear(testSide);
        test.sendInternalCmds(WeFiInternalCmds.GET_PREFERENCE_LIST);
        assertTrue("G2 list", host.await(() -> testSide.got("OnPrefListUpdate"), 30_000));
        @SuppressWarnings("unchecked")
        List<WeFiSpotPreference> prefs = (List<WeFiSpotPreference>) testSide.last("OnPrefListUpdate")[0];
        assertTrue("G2 blacklisted " + prefs, prefs.stream().anyMatch(p -> "Airport Free".equals(p.getSsid())
                && p.getUserPreference() == WeFiUserPreference.UPRF_BLACKLIST));

        // G3: a SPOC button click reaches the engine, which marks its access points and refreshes
        // the list (no reply is due)
        clear(testSide);
        test.notifySpocClicked(WeFiSpocButton.SPB_YES);
        assertTrue("G3", host.await(() -> testSide.got("onApListRefreshed"), 30_000));
        assertFalse(testSide.got("onRequestError"));

        // G1: tag the connected network, then read the tag
        WeFiExtendedState state = null;
        for (int i = 0; i < 30 && (state == null || state.getActiveAP() == null); i++) {
            clear(testSide);
            test.getWeFiExtendedState();
            assertTrue(host.await(() -> testSide.got("onWeFiExtendedStateReceived"), 30_000));
            state = (WeFiExtendedState) testSide.last("onWeFiExtendedStateReceived")[0];
        }
        assertNotNull("G1 connected", state.getActiveAP());
        WeANDSFUgmCategory category = new WeANDSFUgmCategory();
        category.setCategory("coffeeshop");
        app.tagConnectedNetwork(new WeANDSFWifiInfoRequest(SSID, BSSID), WeFiApAffinity.APA_PUBLIC, category);
        assertTrue("G1 tag", host.await(() -> app.getCurrentTag() != null
                && app.getCurrentTag().getAffinity() == WeFiApAffinity.APA_PUBLIC, 30_000));
        // the state sent with the update holds both (the back end's next answer for the network
        // sets its category again, and the stand-in keeps none)
        assertTrue("G1 event", host.await(() -> {
            synchronized (testSide.callbacks) {
                return testSide.callbacks.stream().anyMatch(c -> c.contains("UGMUpdateFinished")
                        && c.contains("Aff=APA_PUBLIC,Category=COFFEESHOP"));
            }
        }, 30_000));
        clear(testSide);
        test.getWeFiExtendedState(); // the engine's state, built afresh from its access point
        assertTrue(host.await(() -> testSide.got("onWeFiExtendedStateReceived"), 30_000));
        WeFiAPInfo tagged = ((WeFiExtendedState) testSide.last("onWeFiExtendedStateReceived")[0]).getActiveAP();
        assertEquals("G1 affinity kept", WeFiApAffinity.APA_PUBLIC, tagged.getAffinity());
    }
}
