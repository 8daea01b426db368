/*
 * Drives one engine session through a WeANDSFClient and a WeFiTestLevelClient to check several
 * features: managed-account realms, the credentials store, wrong-credentials flags, accept-terms
 * auto-login, spot preferences, the SPOC click and tagging the connected network. connectWifi sets
 * up a connected CafeNet through Robolectric shadows and broadcasts. It runs twice, because the
 * broadcasts only reach receivers registered at that moment. Each client's callbacks are recorded
 * in its own SdkHost. clear empties that list before a request, so got and last see only the new
 * reply. Every read of engine state is polled with host.await rather than read once.
 */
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

import com.bratenor.core.CoreFactory;
import com.bratenor.core.opn.TOpnRealmType;
import com.bratenor.core.opn.WfOpnRealmCredsMgr;
import com.bratenor.core.opn.WfOpnRealmConfig;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.host.HostRunner;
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
import com.bratenor.sdk.common.WeFiOpnRealmType;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Managed accounts, tagging, spot preferences and SPOC through the clients and the engine. */
@RunWith(HostRunner.class)
public class RealmsTagsPrefsJobTest {
    private static final String SSID = "CafeNet";
    /**
     * The bytes are the octets of the BSSID string used in connectWifi, so the tag request at the
     * end names the same access point the device is connected to.
     */
    private static final byte[] BSSID = {0x02, 0x11, 0x22, 0x33, 0x44, 0x55};

    /** The device: Wi-Fi on, connected to CafeNet, the only network in the scan. */
    private static void connectWifi(Context app) {
        // Sets the scan list, the connection info and the active network first, and broadcasts
        // last, so any receiver that reacts reads the state already in place.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.BSSID = "02:11:22:33:44:55";
        scan.capabilities = "[ESS]";
        scan.level = -50;
        scan.frequency = 2412;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        // The connection info repeats the scan result's SSID, BSSID and frequency, so the
        // connected access point is the single scanned one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(scan.BSSID);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setFrequency(2412);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            // getByAddress throws only for an array of illegal length, so these four bytes never
            // reach the catch below.
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
        // Three broadcasts: supplicant state COMPLETED, then the network state carrying the
        // NetworkInfo, BSSID and WifiInfo, then scan results available. With no receiver
        // registered they change nothing.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net)
                .putExtra(WifiManager.EXTRA_BSSID, scan.BSSID).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * Fills only the realm id, user name and password; every other field keeps the default of a
     * new WeFiOpnRealmInfo.
     */
    private static WeFiOpnRealmInfo account(String realm, String user, String password) {
        WeFiOpnRealmInfo account = new WeFiOpnRealmInfo();
        account.setRealmId(realm);
        account.setUserName(user);
        account.setPassword(password);
        return account;
    }

    /** The managed accounts the engine lists now (getWeANDSFManagedAccounts). */
    @SuppressWarnings("unchecked")
    private static List<WeFiOpnRealmInfo> realms(SdkHost host, WeANDSFClient app) {
        // Clearing first makes host.last return this request's list rather than one recorded by an
        // earlier call.
        clear(host);
        try {
            app.getWeANDSFManagedAccounts();
        } catch (Exception e) {
            // Wrapping the checked exception keeps this helper free of them, so the await
            // conditions below can call it.
            throw new AssertionError(e);
        }
        assertTrue("managed accounts listed", host.await(() -> host.got("OnRealmListUpdate"), 30_000));
        // The list is the first argument of the newest OnRealmListUpdate callback.
        return (List<WeFiOpnRealmInfo>) host.last("OnRealmListUpdate")[0];
    }

    /**
     * Reads the realm from the engine's realm manager, not through a client. It returns null until
     * the engine knows the id, which the wait for realms relies on.
     */
    private static WfOpnRealmItf engineRealm(String id) {
        return CoreFactory.GetOpnRealmMgr().GetRealm(id);
    }

    private static WeFiOpnRealmInfo realm(SdkHost host, WeANDSFClient app, String id) {
        // Each call fetches a fresh list. A missing id throws NoSuchElementException from
        // orElseThrow.
        return realms(host, app).stream().filter(r -> id.equals(r.getRealmId())).findFirst().orElseThrow();
    }

    private static void clear(SdkHost... sides) {
        // Each recorder is emptied under the lock of its callbacks list, the same lock the
        // tag-event scan takes while reading it.
        for (SdkHost side : sides)
            synchronized (side.callbacks) {
                side.callbacks.clear();
            }
    }

    @Test
    public void managedAccountsTagsAndPreferences() throws Exception {
        // Stubs the back end's PUT to backend/realms with the realm file from
        // AndsfNetworkDataJobsTest. The engine reads its realms from that reply.
        SdkHost.stub("PUT", "backend/realms", AndsfNetworkDataJobsTest.REALMS);
        SdkHost host = new SdkHost().serveEngine();
        SdkHost testSide = new SdkHost(); // records the test-level client's callbacks
        connectWifi(host.app);
        WeANDSFClient app = new WeANDSFClient();
        app.init(host.app, "key", host.observer(IWeANDSFClientObserver.class),
                new WeANDSFCallingAppInfo("Partner", 1, host.app.getPackageName()));
        // Init can take long, so this wait allows 120 s; a timeout fails the assertion.
        assertTrue(host.await(() -> app.getInitState() == WeANDSFResults.OK, 120_000));
        // the service tells clients apart by the uptime of their init (ms), which Robolectric's
        // clock holds still: a device's moves on between two inits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        // The test-level client reports to testSide, so its callbacks never mix with those of the
        // partner client recorded on host.
        test.init(host.app, "key", testSide.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> test.getInitState() == WeANDSFResults.OK, 60_000));
        connectWifi(host.app); // the engine's receivers are registered now

        // the realms come in the OPN file that the back end lists at the engine's first talk with
        // it; the clients' list holds the credentials realm (accept-terms realms only where the
        // app's configuration approves them), the engine has both
        EnginePrefs.getInstance().setConnectivityServerUrl("localhost");
        // Every poll sends a new managed-accounts request. The wait ends only when the client list
        // holds exactly one realm and the engine also knows terms.example.
        assertTrue("realms", host.await(() -> realms(host, app).size() == 1 && engineRealm("terms.example") != null, 120_000));

        // add a managed account to each realm, update one, remove the other, and list them
        app.addManagedAccount(account("opn.example", "alice", "secret"));
        app.addManagedAccount(account("terms.example", "bob", "pass"));
        // The accept-terms realm is missing from the client list, so its credentials are checked
        // in the engine; opn.example is checked through the client.
        assertTrue("account added", host.await(() -> realm(host, app, "opn.example").hasCredentials()
                && engineRealm("terms.example").HasCredentials(), 30_000));
        WeFiOpnRealmInfo opn = realm(host, app, "opn.example");
        assertEquals("Opn Example", opn.getRealmDisplayName());
        assertEquals("alice", opn.getUserName());
        assertEquals("secret", opn.getPassword());
        assertEquals(WeFiOpnRealmType.CREDENTIALS, opn.getRealmType());
        assertEquals("bob", engineRealm("terms.example").GetCredentials().Username());
        assertEquals(TOpnRealmType.ORT_ACCEPT_TERMS, engineRealm("terms.example").GetType());
        // Adding an account again for the same realm id replaces its credentials, seen here as the
        // new password.
        app.addManagedAccount(account("opn.example", "alice", "changed"));
        assertTrue("account updated", host.await(() -> "changed".equals(realm(host, app, "opn.example").getPassword()), 30_000));
        app.removeManagedAccount("terms.example");
        // Removal is checked in the engine for the same reason: terms.example never shows in the
        // client list.
        assertTrue("account removed", host.await(() -> !engineRealm("terms.example").HasCredentials(), 30_000));
        assertEquals("the other account stays", "alice", realm(host, app, "opn.example").getUserName());

        // the credentials store: saved credentials are kept across a restart; removing credentials a realm
        // never had stores none (it must not look as if it had some)
        WfOpnRealmCredsMgr creds = WfOpnRealmCredsMgr.Create();
        creds.SetCredentials("other.example", "alice", "secret");
        // Null user and password for a realm with no credentials.
        creds.SetCredentials("none.example", null, null);
        WfOpnRealmCredsMgr reloaded = WfOpnRealmCredsMgr.Create();
        assertEquals("alice", reloaded.GetCreds("other.example").Username());
        assertEquals("secret", reloaded.GetCreds("other.example").Password());
        assertNull(reloaded.GetCreds("none.example"));
        // Empty strings remove stored credentials; a third fresh instance confirms nothing is
        // left.
        reloaded.SetCredentials("other.example", "", "");
        assertNull(WfOpnRealmCredsMgr.Create().GetCreds("other.example"));
        // clearing one realm's wrong-credentials flag keeps the others' (the 11th is item "10")
        WfOpnRealmConfig flags = WfOpnRealmConfig.GetInstance();
        // Twelve realms, r0.example to r11.example, all flagged as having wrong credentials.
        for (int i = 0; i < 12; i++)
            flags.SetWrongCredentials("r" + i + ".example", true);
        flags.SetWrongCredentials("r1.example", false);
        Set<String> wrong = flags.GetWrongCredentialsRealmsList().keySet();
        // The failure message prints the whole set of realms still flagged.
        assertTrue(wrong.toString(), wrong.containsAll(List.of("r0.example", "r9.example", "r10.example", "r11.example")));
        assertFalse(wrong.contains("r1.example"));

        // accept-terms auto-login for the accept-terms realm; the test-level client gets the realm list
        assertFalse(engineRealm("terms.example").IsAutoLogin());
        // Emptied so the OnRealmListUpdate awaited next can only come from the auto-login call.
        clear(testSide);
        test.setAcceptTermsAutoLogin("terms.example", true);
        // The wait needs both: the engine's flag set, and a realm list delivered to the test-level
        // client.
        assertTrue("accept-terms auto-login", host.await(() -> engineRealm("terms.example").IsAutoLogin() && testSide.got("OnRealmListUpdate"), 30_000));

        // blacklist a spot, then list the preferences
        WeFiSpotPreference pref = new WeFiSpotPreference();
        pref.setSsid("Airport Free");
        pref.setEncriptionType(WeANDSFEncryptionType.NOT_ENCRYPTED);
        pref.setUserPreference(WeFiUserPreference.UPRF_BLACKLIST);
        test.setUserPreference(pref);
        // Setting a preference is answered with OnPrefListUpdate. The list is then asked for
        // explicitly below, after clearing, so the one read is the reply to GET_PREFERENCE_LIST.
        assertTrue("preference set", host.await(() -> testSide.got("OnPrefListUpdate"), 30_000));
        clear(testSide);
        test.sendInternalCmds(WeFiInternalCmds.GET_PREFERENCE_LIST);
        assertTrue("preferences listed", host.await(() -> testSide.got("OnPrefListUpdate"), 30_000));
        @SuppressWarnings("unchecked")
        List<WeFiSpotPreference> prefs = (List<WeFiSpotPreference>) testSide.last("OnPrefListUpdate")[0];
        // Passes if any preference has the blacklisted SSID with UPRF_BLACKLIST; other entries are
        // ignored.
        assertTrue("blacklisted " + prefs, prefs.stream().anyMatch(p -> "Airport Free".equals(p.getSsid())
                && p.getUserPreference() == WeFiUserPreference.UPRF_BLACKLIST));

        // a SPOC button click reaches the engine, which marks its access points and refreshes
        // the list (no reply is due)
        clear(testSide);
        test.notifySpocClicked(WeFiSpocButton.SPB_YES);
        assertTrue("SPOC click", host.await(() -> testSide.got("onApListRefreshed"), 30_000));
        // No request error may have been recorded up to the refresh.
        assertFalse(testSide.got("onRequestError"));

        // tag the connected network, then read the tag
        WeFiExtendedState state = null;
        // Asks up to 30 times until the engine reports an active access point. state starts null,
        // so the loop always runs at least once. If no AP ever shows, the assertion below fails
        // with "connected".
        for (int i = 0; i < 30 && (state == null || state.getActiveAP() == null); i++) {
            clear(testSide);
            test.getWeFiExtendedState();
            assertTrue(host.await(() -> testSide.got("onWeFiExtendedStateReceived"), 30_000));
            state = (WeFiExtendedState) testSide.last("onWeFiExtendedStateReceived")[0];
        }
        assertNotNull("connected", state.getActiveAP());
        WeANDSFUgmCategory category = new WeANDSFUgmCategory();
        category.setCategory("coffeeshop");
        // Tags CafeNet as public with the category coffeeshop, addressed by SSID and BSSID bytes.
        app.tagConnectedNetwork(new WeANDSFWifiInfoRequest(SSID, BSSID), WeFiApAffinity.APA_PUBLIC, category);
        // getCurrentTag is read from the partner client; it stays null until the tag arrives.
        assertTrue("tagged", host.await(() -> app.getCurrentTag() != null
                && app.getCurrentTag().getAffinity() == WeFiApAffinity.APA_PUBLIC, 30_000));
        // the state sent with the update holds both (the back end's next answer for the network
        // sets its category again, and the stand-in keeps none)
        assertTrue("tag event", host.await(() -> {
            // Scans every recorded callback under the list's lock. The recorded text shows the
            // category in upper case, COFFEESHOP, though it was set as coffeeshop.
            synchronized (testSide.callbacks) {
                return testSide.callbacks.stream().anyMatch(c -> c.contains("UGMUpdateFinished")
                        && c.contains("Aff=APA_PUBLIC,Category=COFFEESHOP"));
            }
        }, 30_000));
        clear(testSide);
        test.getWeFiExtendedState(); // the engine's state, built afresh from its access point
        assertTrue(host.await(() -> testSide.got("onWeFiExtendedStateReceived"), 30_000));
        WeFiAPInfo tagged = ((WeFiExtendedState) testSide.last("onWeFiExtendedStateReceived")[0]).getActiveAP();
        // Only the affinity is checked on the rebuilt state.
        assertEquals("affinity kept", WeFiApAffinity.APA_PUBLIC, tagged.getAffinity());
    }
}
