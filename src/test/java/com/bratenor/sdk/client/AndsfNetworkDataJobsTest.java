package com.bratenor.sdk.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.bratenor.host.SdkHost;
import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.core.CoreFactory;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratenor.host.HostRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Section D (ANDSF network data): each job through the client, the engine and back to the observer. */
@RunWith(HostRunner.class)
public class AndsfNetworkDataJobsTest {

    @Test
    public void networkDataJobs() throws Exception {
        SdkHost host = new SdkHost().serveEngine();
        // a search needs the location permission and network location on, as on a device
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WeANDSFClient client = new WeANDSFClient();
        client.init(host.app, "key", host.observer(IWeANDSFClientObserver.class),
                new WeANDSFCallingAppInfo("app", 1L, host.app.getPackageName()));
        assertTrue("init", host.await(() -> client.getInitState() == WeANDSFResults.OK, 120_000));
        EnginePrefs.getInstance().setConnectivityServerUrl("localhost");

        // D1 around the device itself, which has no location fix yet
        client.searchNetworksInVicinity(new WeANDSFSearchFilter());
        assertTrue("D1 no location", host.await(
                () -> host.callbacks.contains("OnRequestError[SEARCH_NETWORKS_IN_VICINITY, NO_LOCATION_AVAILABLE]"), 30_000));

        // D1: search the networks around a given point: no community cache files, an empty fresh list
        WeANDSFSearchFilter filter = new WeANDSFSearchFilter();
        WeANDSFLocation here = new WeANDSFLocation();
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        filter.setFocusLocation(here);
        filter.setSearchRadius(500);
        filter.setMaxResults(10);
        client.searchNetworksInVicinity(filter);
        assertTrue("D1 search", host.await(() -> host.callbacks.contains("onWeANDSFSearchResponse[[], true]"), 30_000));

        // D2: count them
        client.countNetworksInVicinity(filter);
        assertTrue("D2 count", host.await(() -> host.callbacks.contains("onWeANDSFCountResponse[0, true]"), 30_000));

        // D3: information on one network, built from what the engine keeps on it
        client.retrieveNetworkInformation(new WeANDSFWifiInfoRequest("Cafe", new byte[]{2, 0, 0, 0, 0, 1}));
        assertTrue("D3 info", host.await(() -> seen(host, "onWeANDSFSearchResponse[[{ssid=Cafe,"), 30_000));
        host.callbacks.clear(); // without a BSSID: an empty answer
        client.retrieveNetworkInformation(new WeANDSFWifiInfoRequest("Cafe", null));
        assertTrue("D3 no BSSID", host.await(() -> host.callbacks.contains("onWeANDSFSearchResponse[[], true]"), 30_000));

        // D4: prioritize a list of networks: the Wi-Fi network comes back ranked
        client.prioritizeNetworks(new ArrayList<>(List.of(new WeANDSFWifiInfo("Cafe", new byte[]{2, 0, 0, 0, 0, 1}, (short) -50,
                NetworkOperatorRelationship.UNKNOWN, NetworkUserRelationship.UNKNOWN))));
        assertTrue("D4 prioritize", host.await(() -> seen(host, "onPrioritizeNetworksResponse[[oper:UNKNOWN,user:UNKNOWN,rank:0,better:0,ssid:Cafe,"), 30_000));

        // D5 and D6: get the operation mode, set monitor mode, get it again
        client.getOperationMode();
        assertTrue("D5 get mode", host.await(() -> seen(host, "onGetOperationModeResponse[{\"m_clientMode\":\"ACTIVE_MODE\""), 30_000));
        client.setOperationMode(ProvisionClientMode.MONITOR_MODE);
        client.getOperationMode();
        assertTrue("D6 set mode", host.await(() -> seen(host, "onGetOperationModeResponse[{\"m_clientMode\":\"MONITOR_MODE\""), 30_000));

        // D7: refresh the cache from the server: a server conversation at the back end stand-in (which
        // sends no cache partitions, so no download result follows). Once the engine's own first
        // conversation has connected, each force (refused while one runs) brings one more connect.
        assertTrue("registered", host.await(() -> connectsOf(CoreFactory.GetCnc()) > 0, 120_000));
        int before = connectsOf(CoreFactory.GetCnc());
        long[] asked = {0};
        assertTrue("D7 cache update", host.await(() -> {
            if (System.currentTimeMillis() - asked[0] > 10_000) {
                asked[0] = System.currentTimeMillis();
                try {
                    client.triggerCacheUpdate();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return connectsOf(CoreFactory.GetCnc()) > before;
        }, 120_000));

        // D8: save and clean the offline cache: no error comes back
        client.saveAPsToOfflineCache();
        client.cleanOfflineCache();

        // D9 and D10 go through the test-level client
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        test.init(host.app, "key", host.observer(IWeFiTestLevelObserver.class));
        assertTrue("test client init", host.await(() -> test.getInitState() == WeANDSFResults.OK, 60_000));
        assertFalse("D8 offline cache", seen(host, "OnRequestError[SAVE") || seen(host, "OnRequestError[CLEAN"));

        // D9: reset the cache: the app's cache folder is emptied
        File cached = new File(host.app.getCacheDir(), "old.bin");
        assertTrue(cached.createNewFile());
        test.resetCache(false);
        assertTrue("D9 reset cache", host.await(() -> !cached.exists(), 30_000));

        // D10: filter the scan list: the engine's AP list now filters
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID("Cafe");
        test.filterScanList(new ArrayList<>(List.of(ap)));
        assertTrue("D10 filter", host.await(() -> Engine.EngineContext.getEngineContext().apMan().hasFilter(), 30_000));
    }

    private static boolean seen(SdkHost host, String prefix) {
        synchronized (host.callbacks) {
            return host.callbacks.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    /** The connects the back end stand-in counts for the device with this CNC. */
    private static int connectsOf(long cnc) {
        try (InputStream in = new URL("http://localhost/stub/backend").openStream()) {
            JSONArray devices = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++)
                if (cnc != 0 && devices.getJSONObject(i).getLong("cnc") == cnc)
                    return devices.getJSONObject(i).getInt("connects");
            return 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
