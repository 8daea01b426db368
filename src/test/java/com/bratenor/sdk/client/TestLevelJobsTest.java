package com.bratenor.sdk.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.host.HostRunner;
import com.bratenor.host.SdkHost;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The diagnostics and test-harness commands of WeFiTestLevelClient, through the engine. */
@RunWith(HostRunner.class)
public class TestLevelJobsTest {
    private final SdkHost host = new SdkHost();

    private String last(String name) {
        synchronized (host.callbacks) {
            return host.callbacks.stream().filter(c -> c.startsWith(name + "[")).reduce((a, b) -> b).orElse(null);
        }
    }

    /** Sends a command and waits for the callback of that name that follows it. */
    private String ask(WeFiTestLevelClient client, WeFiInternalCmds cmd, String callback) throws Exception {
        int before = host.callbacks.size();
        client.sendInternalCmds(cmd);
        assertTrue(cmd + " answered", host.await(() -> {
            synchronized (host.callbacks) {
                return host.callbacks.subList(before, host.callbacks.size()).stream().anyMatch(c -> c.startsWith(callback + "["));
            }
        }, 30_000));
        return last(callback);
    }

    /** Asks for the engine's tech state until it holds the text. */
    private boolean techStateHas(WeFiTestLevelClient client, String text) {
        return host.await(() -> {
            try {
                return ask(client, WeFiInternalCmds.GET_WEFI_TECH_STATE, "onGetWeFiTechState").contains(text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30_000);
    }

    /** What a stand-in's control path answers to a GET, as JSON (SdkHost.stub). */
    private static com.google.gson.JsonElement stub(String path) {
        try {
            return com.google.gson.JsonParser.parseString(SdkHost.stub("GET", path, null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long speedDownloads() {
        return stub("speedtest").getAsJsonObject().get("downloads").getAsLong();
    }

    @Test
    public void testLevelJobs() throws Exception {
        long began = System.currentTimeMillis();
        host.serveEngine();
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"CafeNet\"";
        wifi.addNetwork(conf);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        File file = new File(host.app.getApplicationInfo().dataDir, "files/engine-file.txt");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "engine file");
        WeFiTestLevelClient client = new WeFiTestLevelClient();

        // the harness starts the engine in the given package, the EULA taken as accepted
        client.setPackageName(host.app.getPackageName());
        client.runWefiWithoutEULA(host.app, "ignored.pkg");
        Intent start = shadowOf(host.app).peekNextStartedService();
        assertEquals(WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName(), start.getAction());
        assertEquals(host.app.getPackageName(), start.getPackage());
        assertTrue("EULA accepted", host.await(() -> SingleWeFiApp.isEulaAlreadyApproved(host.app), 30_000));
        // the tech state and sessions reach only clients that asked for them at init
        client.updateCallbackFlags(WeFiCallbackBitFlags.onGetTechInfo.getValue());
        client.init(host.app, "YOUR_PARTNER_KEY", host.observer(IWeFiTestLevelObserver.class));
        assertTrue("init", host.await(() -> client.getInitState() == WeANDSFResults.OK, 90_000));

        // the engine's diagnostics dumps
        assertTrue(ask(client, WeFiInternalCmds.GET_WEFI_TECH_STATE, "onGetWeFiTechState").contains("\"isEngineInitilized\":true"));
        assertTrue(ask(client, WeFiInternalCmds.GET_FILE_LIST, "onGetFileList").contains("/files/engine-file.txt"));
        ask(client, WeFiInternalCmds.GET_SESSIONS, "onGetSessions");
        assertTrue(ask(client, WeFiInternalCmds.GET_PROFILE_LIST, "onGetprofileList").contains("CafeNet"));

        // a mock cell location is what the next location request detects
        Location loc = new Location("gps");
        loc.setLatitude(32.0853);
        loc.setLongitude(34.7818);
        client.setMockCellLocation(new WeFiLocation(loc));
        client.sendInternalCmds(WeFiInternalCmds.REQUEST_LOCATION);
        assertTrue("mock location detected", techStateHas(client, "32.0853"));

        // an engine file copied out to external storage, then opened in a viewer
        File copy = new File(Environment.getExternalStorageDirectory(), "wefi/engine-file.txt");
        client.openFile("/files/engine-file.txt", true);
        assertTrue("file copied", host.await(() -> copy.length() == file.length(), 30_000));
        // the viewer gets the copy as a content URI it may read, not as a file URI
        client.openFile("/files/engine-file.txt", false);
        Intent[] viewer = new Intent[1];
        assertTrue("file viewer", host.await(() -> {
            viewer[0] = shadowOf(host.app).getNextStartedActivity();
            return viewer[0] != null && Intent.ACTION_VIEW.equals(viewer[0].getAction());
        }, 30_000));
        assertEquals("content", viewer[0].getData().getScheme());
        assertTrue((viewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = host.app.getContentResolver().query(viewer[0].getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("engine-file.txt", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // the log files go to a mail chooser
        client.sendLogMail();
        assertTrue("mail chooser", host.await(() -> {
            Intent i = shadowOf(host.app).getNextStartedActivity();
            return i != null && Intent.ACTION_CHOOSER.equals(i.getAction())
                    && Intent.ACTION_SEND_MULTIPLE.equals(i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        }, 30_000));

        // notification settings back to the default, the engine out of the foreground
        EnginePrefs.getInstance().setCurInetNotif("0");
        client.sendInternalCmds(WeFiInternalCmds.SET_DEFAULT_NOTIF_SETTINGS);
        String def = WeFiPrefsDefaults.getInstance().engine_getNotificationSetting();
        assertTrue("default notif", host.await(() -> def.equals(EnginePrefs.getInstance().getCurInetNotif()), 30_000));
        client.sendInternalCmds(WeFiInternalCmds.STOP_FOREGROUND_SERVICE);
        assertTrue("foreground stopped", host.await(() -> shadowOf(host.engine()).isForegroundStopped(), 30_000));

        // all errors sent, the reported AP list cleared, a disconnect: accepted, and the engine answers afterwards
        client.sendAllErrors();
        client.sendInternalCmds(WeFiInternalCmds.CLEAR_REPORTED_AP_LIST);
        client.sendInternalCmds(WeFiInternalCmds.DISCONNECT);
        ask(client, WeFiInternalCmds.GET_SESSIONS, "onGetSessions");
        assertFalse(host.got("onRequestError"));

        // a cleared notification and a displayed SPOC re-merge the AP list, which the clients get
        ask(client, WeFiInternalCmds.NOTIFY_NOTIF_CLEARED, "onApListRefreshed");
        ask(client, WeFiInternalCmds.NOTIFY_SPOC_DISPLAYED, "onApListRefreshed");
        // a forced bandwidth test downloads the probe file that the shipped runtime configuration names
        long downloads = speedDownloads();
        client.sendInternalCmds(WeFiInternalCmds.FORCE_BANDWIDTH_TEST);
        assertTrue("bandwidth test", host.await(() -> speedDownloads() > downloads, 60_000));

        // once the first talk with the back end that the shipped configuration names has
        // succeeded, and on Wi-Fi (the back end's UXT policy: no upload over cell), a UXT file is
        // written out, then uploaded to the UXT host of the Access reply, which keeps it as sent
        assertTrue("registered", host.await(() -> CoreFactory.GetCnc() != 0
                && String.valueOf(last("OnServerStateChanged")).contains("srvr=CONVERSATION_SUCCEEDED"), 120_000));
        // a talk starts 8 s after the last one stopped (the engine's start before any), and its end is kept
        assertTrue("last talk stop", SingleServiceContext.getInstance().getLastStopServerTalkTime() >= began + 8_000);
        host.joinWifi("CafeNet", "00:11:22:33:44:55");
        assertTrue("on Wi-Fi", techStateHas(client, "\"isConnectedToWiFi\":true"));
        File sent = new File(host.app.getFilesDir(), "uxt-sent"); // where the uploader copies what it sent
        sent.mkdirs();
        client.settingChanger().setWfUxtExternalStoragePath(sent.getPath());
        client.settingChanger().setWfNotifUxtFileUploaded(true);
        File uxt = new File(host.app.getApplicationInfo().dataDir, "cross/uxt");
        List<String> had = Arrays.asList(uxt.exists() ? uxt.list() : new String[0]);
        String[] made = {null};
        client.sendInternalCmds(WeFiInternalCmds.LAUNCH_UXT_FILE_CREATION);
        // the file once written: WfUxtFileCreator writes it as "~" + its name, then renames it
        assertTrue("UXT file", host.await(() -> uxt.exists() && (made[0] = Arrays.stream(uxt.list())
                .filter(n -> n.endsWith(".uxt") && !n.startsWith("~") && !had.contains(n)).findFirst().orElse(null)) != null, 30_000));
        client.sendInternalCmds(WeFiInternalCmds.UPLOAD_ALL_UXT_FILES);
        assertTrue("UXT uploaded", host.await(() -> host.callbacks.contains("onUxtFileUploaded[" + made[0] + "]"), 60_000));
        String got = null;
        for (var f : stub("backend/uxt").getAsJsonArray())
            if (f.getAsJsonObject().get("name").getAsString().equals(made[0]))
                got = f.getAsJsonObject().get("content").getAsString();
        assertArrayEquals(Files.readAllBytes(new File(sent, made[0]).toPath()), Base64.getDecoder().decode(got));
    }
}
