package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.host.SdkHost;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The speed test through the client, the engine and the speed-test stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest {

    /** What the speed-test stand-in served, took and scored so far. */
    private static JsonObject served() throws Exception {
        try (Reader in = new InputStreamReader(new URL("http://localhost/stub/speedtest").openStream())) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** True once the last result of that callback reports its test done. */
    private static boolean done(SdkHost side, String callback) {
        Object[] args = side.last(callback);
        return args != null && ((SpeedTestData) args[0]).isTestDone();
    }

    /**
     * Checks that the rates of a result come from the bytes its test moved: the samples, read off
     * the device's interface table (SdkHost: this machine's loopback), count at least half of what
     * the stand-in served and took since that state, and each rate is its samples' bytes over
     * their time. Returns the stand-in's state now.
     */
    private static JsonObject measured(String test, SpeedTestData data, JsonObject before) throws Exception {
        JsonObject now = served();
        JsonArray uploads = now.getAsJsonArray("uploads");
        long took = 0;
        for (int i = before.getAsJsonArray("uploads").size(); i < uploads.size(); i++)
            took += uploads.get(i).getAsJsonObject().get("size").getAsLong();
        long sent = now.get("bytesSent").getAsLong() - before.get("bytesSent").getAsLong();
        measured(test + " download", data.getRxList(), data.getAvgDownloadSpeedKbps(), sent);
        measured(test + " upload", data.getTxList(), data.getAvgUploadSpeedKbps(), took);
        return now;
    }

    private static void measured(String what, List<SpeedTestData.DataListPojo> samples, float kbps, long moved) {
        long bytes = 0, millis = 0;
        for (SpeedTestData.DataListPojo sample : samples) {
            bytes += sample.getBytes();
            millis += sample.getMsec();
        }
        assertTrue(what + ": " + bytes + " bytes sampled of " + moved + " moved", moved > 0 && bytes >= moved / 2);
        assertEquals(what + " rate (kbit/s)", bytes * 8.0 / millis, kbps, bytes * 8.0 / millis / 10);
    }

    /** The samples' table keeps each interface's counters, a soft AP's (swlan0) beside wlan0's. */
    @Test
    public void interfaceTableKeepsInterfacesApart() throws Exception {
        File table = File.createTempFile("net_dev", null);
        Files.writeString(table.toPath(), "Inter-|   Receive\n face |bytes\n"
                + "  wlan0: 1000 0 0 0 0 0 0 0 200 0 0 0 0 0 0 0\n"
                + " swlan0: 3000 0 0 0 0 0 0 0 400 0 0 0 0 0 0 0\n");
        TrafficCounterData.setTableFile(table);
        Map<String, TrafficMeasurement> itf = TrafficCounterData.getInterfaceTable();
        assertEquals(1000, itf.get("wlan0").getRxBytes());
        assertEquals(200, itf.get("wlan0").getTxBytes());
        assertEquals(3000, itf.get("swlan0").getRxBytes());
        assertEquals(400, itf.get("swlan0").getTxBytes());
    }

    @Test
    public void speedTestRunsAgainstTheStandIn() throws Exception {
        SdkHost host = new SdkHost().serveInterfaceTable().serveEngine();
        // the device is on mobile data only (Robolectric lists a Wi-Fi network too, and its
        // Network.openConnection, for requests bound to a network, does not run on a JVM)
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network n : cm.getAllNetworks())
            if (cm.getNetworkCapabilities(n) != null && cm.getNetworkCapabilities(n).hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                shadowOf(cm).removeNetwork(n);
        // the score report takes the device's last known location
        Location loc = new Location(LocationManager.PASSIVE_PROVIDER);
        loc.setLatitude(32.08);
        loc.setLongitude(34.78);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, loc);
        // an LTE cell of MCC 310, MNC 260, readable with the phone state: the results give its PLMN as 310260
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").build()).build()));
        WeANDSFClient client = new WeANDSFClient();
        client.init(host.app, "key", host.observer(IWeANDSFClientObserver.class),
                new WeANDSFCallingAppInfo("Partner", 1, host.app.getPackageName()));
        assertTrue(host.await(() -> client.getInitState() == WeANDSFResults.OK, 120_000));
        JsonObject before = served();

        // ping: a TCP connect to the latency host, reported done with its time
        client.getSpeedTestResultsPing();
        assertTrue("ping", host.await(() -> done(host, "onSpeedTestPingResult"), 60_000));
        SpeedTestData ping = (SpeedTestData) host.last("onSpeedTestPingResult")[0];
        assertFalse(ping.getIsCanceled());
        assertTrue("ping latency", ping.getLatency() >= 0 && ping.getLatencyList().size() >= 1);

        // the full test: upload, downloads, then the score the stand-in computes from the measurements
        client.getSpeedTestResults();
        assertTrue("full test", host.await(() -> done(host, "onSpeedTestResults"), 120_000));
        SpeedTestData full = (SpeedTestData) host.last("onSpeedTestResults")[0];
        assertFalse(full.getIsCanceled());
        assertEquals(10, full.getTxList().size());
        assertEquals(30, full.getRxList().size());
        assertNotNull("score from the stand-in", full.getNetworkScore());
        assertNotNull(full.getVideoScore());
        assertEquals("full test PLMN", 310260, full.getPlmnCalc());
        JsonObject after = measured("full test", full, before);
        assertTrue("downloads served", after.get("downloads").getAsLong() > before.get("downloads").getAsLong());
        for (String what : new String[]{"uploads", "scores"})
            assertTrue("stand-in's " + what, after.getAsJsonArray(what).size() > before.getAsJsonArray(what).size());

        // download and upload: each reports its samples, then that it is done
        client.getSpeedTestResultsDownload();
        assertTrue("download test", host.await(() -> done(host, "onSpeedTestDownloadResult"), 120_000));
        after = measured("download test", (SpeedTestData) host.last("onSpeedTestDownloadResult")[0], after);
        assertEquals("download test PLMN", 310260, ((SpeedTestData) host.last("onSpeedTestDownloadResult")[0]).getPlmnCalc());
        client.getSpeedTestResultsUpload();
        assertTrue("upload test", host.await(() -> done(host, "onSpeedTestUploadResult"), 120_000));
        measured("upload test", (SpeedTestData) host.last("onSpeedTestUploadResult")[0], after);
        assertEquals("upload test PLMN", 310260, ((SpeedTestData) host.last("onSpeedTestUploadResult")[0]).getPlmnCalc());

        // the test variant: the internal command, answered to the test-level clients. The service
        // tells clients apart by the uptime of their init (ms), which Robolectric's clock holds still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SdkHost testSide = new SdkHost();
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        test.init(host.app, "key", testSide.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> test.getInitState() == WeANDSFResults.OK, 60_000));
        test.sendInternalCmds(WeFiInternalCmds.GET_SPEED_TEST_PING);
        assertTrue("test-level ping", host.await(() -> done(testSide, "onSpeedTestPingResponse"), 60_000));
        after = served();
        test.sendInternalCmds(WeFiInternalCmds.GET_SPEED_TEST);
        assertTrue("test-level full test", host.await(() -> done(testSide, "onSpeedTestResponse"), 120_000));
        measured("test-level full test", (SpeedTestData) testSide.last("onSpeedTestResponse")[0], after);
        assertEquals("test-level PLMN", 310260, ((SpeedTestData) testSide.last("onSpeedTestResponse")[0]).getPlmnCalc());

        // no last known location: the score is still asked for and reported
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        synchronized (host.callbacks) {
            host.callbacks.clear();
        }
        client.getSpeedTestResults();
        assertTrue("full test without location", host.await(() -> done(host, "onSpeedTestResults")
                && ((SpeedTestData) host.last("onSpeedTestResults")[0]).getLat() == null, 120_000));
        assertNotNull("score without location", ((SpeedTestData) host.last("onSpeedTestResults")[0]).getNetworkScore());

        // cancelled: a connectivity change while the test measures ends it, reported cancelled
        synchronized (host.callbacks) {
            host.callbacks.clear();
        }
        client.getSpeedTestResults();
        assertTrue(host.await(() -> host.got("onSpeedTestResults"), 60_000));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("cancelled", host.await(() -> ((SpeedTestData) host.last("onSpeedTestResults")[0]).getIsCanceled(), 30_000));
    }
}
