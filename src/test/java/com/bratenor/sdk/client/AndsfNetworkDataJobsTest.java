package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratenor.host.SdkHost.stub;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import cache.CommunityCacheMgr;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.ApMgr;
import com.bratenor.host.SdkHost;
import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.VenueLocationType;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.hes.TPartitionAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratenor.host.HostRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wefi.cl.CommCacheRes;
import wefi.cl.ResPartition;

/** The ANDSF network data requests, each through the client, the engine and back to the observer. */
@RunWith(HostRunner.class)
public class AndsfNetworkDataJobsTest {
    /** Two networks near the search point, and two realms of their SSIDs, for the back-end stand-in's cache files. */
    static final String NETWORKS = "[{\"ssid\":\"CityCafe\",\"lat\":32.0805,\"lon\":34.7805,\"name\":\"City Cafe\",\"category\":8,"
            + "\"country\":\"Israel\",\"city\":\"Tel Aviv\",\"street\":\"Dizengoff 1\"},"
            + "{\"ssid\":\"ParkFree\",\"lat\":32.079,\"lon\":34.779,\"enc\":4,\"captive\":true,\"name\":\"City Park\",\"loctype\":1}]";
    static final String REALMS = "[{\"name\":\"opn.example\",\"displayName\":\"Opn Example\",\"ssids\":[\"CityCafe\"]},"
            + "{\"name\":\"terms.example\",\"displayName\":\"Terms Example\",\"login\":\"accept-terms\",\"ssids\":[\"ParkFree\"]}]";

    @Test
    public void networkDataJobs() throws Exception {
        stub("PUT", "backend/findwifi", NETWORKS);
        stub("PUT", "backend/realms", REALMS);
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

        // a search around the device itself, which has no location fix yet
        client.searchNetworksInVicinity(new WeANDSFSearchFilter());
        assertTrue("search without a location", host.await(
                () -> host.callbacks.contains("OnRequestError[SEARCH_NETWORKS_IN_VICINITY, NO_LOCATION_AVAILABLE]"), 30_000));

        // refresh the cache from the server: the engine downloads the files the back end lists
        // (each force is refused while a conversation runs, so it is asked again)
        updateCache(host, client);
        assertEquals("cache update", WeANDSFCacheDownloadResult.SUCCESS, host.last("onCacheUpdateComplete")[0]);
        JSONObject cache = new JSONObject(stub("GET", "backend/commcache", null));
        assertEquals("cache files " + cache, 2, cache.getJSONObject("files").length());
        for (String file : cache.getJSONObject("files").keySet())
            assertTrue("cache downloaded " + file, cache.getJSONObject("downloads").has(file));

        // search the networks around a given point: both, nearest first, with their values
        WeANDSFSearchFilter filter = new WeANDSFSearchFilter();
        WeANDSFLocation here = new WeANDSFLocation();
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        filter.setFocusLocation(here);
        filter.setSearchRadius(500);
        filter.setMaxResults(10);
        List<WeANDSFSearchResponse> found = search(host, client, filter);
        assertEquals("search " + found, 2, found.size());
        WeANDSFSearchResponse cafe = found.get(0), park = found.get(1);
        assertEquals("CityCafe", cafe.getSSID());
        assertEquals(WeANDSFApCategories.COFFEESHOP, cafe.getCategory());
        assertEquals("City Cafe", cafe.getVenue().getVenueName());
        assertEquals("Tel Aviv", cafe.getVenue().getCity());
        assertEquals(72, cafe.getDistance(), 5);
        assertEquals(NetworkOperatorRelationship.HOME_OWN_NETWORK, cafe.getOperatorRelationship()); // its realm's network
        assertEquals("ParkFree", park.getSSID());
        assertTrue(park.getIsCaptivePortal());
        assertEquals(WeANDSFEncryptionType.WPA2_ENCRYPTED, park.getEncType());
        assertEquals(VenueLocationType.VENUE_OUTDOOR, park.getVenue().getLocationType());

        // count them
        client.countNetworksInVicinity(filter);
        assertTrue("count", host.await(() -> host.callbacks.contains("onWeANDSFCountResponse[2, true]"), 30_000));

        // save the last results to the offline cache: they stay when the back end drops the
        // networks, until the offline cache is cleaned
        client.saveAPsToOfflineCache();
        stub("PUT", "backend/findwifi", "[]");
        updateCache(host, client);
        assertEquals("offline cache kept", 2, search(host, client, filter).size());
        client.cleanOfflineCache();
        assertEquals("offline cache cleaned", 0, search(host, client, filter).size());

        // a later cache answer that only removes a file keeps the files the one before downloaded
        CommunityCacheMgr commCache = ((ApMgr) CoreFactory.GetApMgr()).GetCommunityCacheImpl();
        assertTrue(host.await(() -> !commCache.IsUpdating(), 30_000));
        ResPartition gone = new ResPartition();
        gone.setPidName("FW_1.bin");
        gone.setAction(TPartitionAction.PTA_REMOVE.FromEnumToInt());
        CommCacheRes removal = new CommCacheRes();
        removal.setPartitionElemRes(new ResPartition[] {gone});
        removal.setFileAgeLimt(-1);
        commCache.HandleServerResponse(removal);
        assertTrue("cache files kept", commCache.GetComCacheFilesDebugOnly().stream().anyMatch(f -> f.GetRelativeName().startsWith("OPN")));

        // information on one network, built from what the engine keeps on it
        client.retrieveNetworkInformation(new WeANDSFWifiInfoRequest("Cafe", new byte[]{2, 0, 0, 0, 0, 1}));
        assertTrue("network info", host.await(() -> seen(host, "onWeANDSFSearchResponse[[{ssid=Cafe,"), 30_000));
        host.callbacks.clear(); // without a BSSID: an empty answer
        client.retrieveNetworkInformation(new WeANDSFWifiInfoRequest("Cafe", null));
        assertTrue("network info without BSSID", host.await(() -> host.callbacks.contains("onWeANDSFSearchResponse[[], true]"), 30_000));

        // prioritize a list of networks: the Wi-Fi network comes back ranked
        client.prioritizeNetworks(new ArrayList<>(List.of(new WeANDSFWifiInfo("Cafe", new byte[]{2, 0, 0, 0, 0, 1}, (short) -50,
                NetworkOperatorRelationship.UNKNOWN, NetworkUserRelationship.UNKNOWN))));
        assertTrue("prioritize", host.await(() -> seen(host, "onPrioritizeNetworksResponse[[oper:UNKNOWN,user:UNKNOWN,rank:0,better:0,ssid:Cafe,"), 30_000));
        // with no sort pending, a network only prioritized stays out of the engine's own AP list
        CoreFactory.GetApMgr().GetAccessPoints();
        client.prioritizeNetworks(new ArrayList<>(List.of(new WeANDSFWifiInfo("Elsewhere", new byte[]{2, 0, 0, 0, 0, 9}, (short) -50,
                NetworkOperatorRelationship.UNKNOWN, NetworkUserRelationship.UNKNOWN))));
        assertTrue("prioritize unseen", host.await(() -> seen(host, "onPrioritizeNetworksResponse[[oper:UNKNOWN,user:UNKNOWN,rank:0,better:0,ssid:Elsewhere,"), 30_000));
        assertTrue("AP list after prioritize", CoreFactory.GetApMgr().GetAccessPoints().stream().noneMatch(a -> "Elsewhere".equals(a.GetSsid().toString())));

        // get the operation mode (with the engine's version), set monitor mode, get it again
        client.getOperationMode();
        assertTrue("get mode", host.await(() -> seen(host,
                "onGetOperationModeResponse[{\"m_clientMode\":\"ACTIVE_MODE\",\"m_serviceVersion\":\"1.0.0.0\""), 30_000));
        client.setOperationMode(ProvisionClientMode.MONITOR_MODE);
        client.getOperationMode();
        assertTrue("set mode", host.await(() -> seen(host, "onGetOperationModeResponse[{\"m_clientMode\":\"MONITOR_MODE\""), 30_000));

        // resetting the cache and filtering the scan list go through the test-level client
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        test.init(host.app, "key", host.observer(IWeFiTestLevelObserver.class));
        assertTrue("test client init", host.await(() -> test.getInitState() == WeANDSFResults.OK, 60_000));

        // reset the cache: the app's cache folder is emptied
        File cached = new File(host.app.getCacheDir(), "old.bin");
        assertTrue(cached.createNewFile());
        test.resetCache(false);
        assertTrue("reset cache", host.await(() -> !cached.exists(), 30_000));

        // filter the scan list: the engine's AP list now filters
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID("Cafe");
        test.filterScanList(new ArrayList<>(List.of(ap)));
        assertTrue("filter", host.await(() -> Engine.EngineContext.getEngineContext().apMan().hasFilter(), 30_000));
    }

    private static boolean seen(SdkHost host, String prefix) {
        synchronized (host.callbacks) {
            return host.callbacks.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    /** Asks for a cache update until the client is told that one ended (a force is refused while a conversation runs). */
    private static void updateCache(SdkHost host, WeANDSFClient client) {
        synchronized (host.callbacks) {
            host.callbacks.removeIf(c -> c.startsWith("onCacheUpdateComplete"));
        }
        long[] asked = {0};
        assertTrue("cache update", host.await(() -> {
            if (System.currentTimeMillis() - asked[0] > 10_000) {
                asked[0] = System.currentTimeMillis();
                try {
                    client.triggerCacheUpdate();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return host.got("onCacheUpdateComplete");
        }, 120_000));
    }

    @SuppressWarnings("unchecked")
    private static List<WeANDSFSearchResponse> search(SdkHost host, WeANDSFClient client, WeANDSFSearchFilter filter) throws Exception {
        synchronized (host.callbacks) {
            host.callbacks.removeIf(c -> c.startsWith("onWeANDSFSearchResponse"));
        }
        client.searchNetworksInVicinity(filter);
        assertTrue("search", host.await(() -> host.got("onWeANDSFSearchResponse"), 30_000));
        return (List<WeANDSFSearchResponse>) host.last("onWeANDSFSearchResponse")[0];
    }
}
