/*
 * Posts a one-time JSON report of this installation to a configured URL, at most once per engine
 * version. Each call to sendIfRequired queues a job on one shared worker thread. The job reads the
 * URL and the last reported version from the engine preferences, builds the body, and posts it.
 * Only a 2xx answer stores the version and the report time, so any other outcome leaves the next
 * call to report again.
 */
package com.bratenor.fcm;

import android.text.TextUtils;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports the opt-in of this installation to the opt-in URL once per engine version. Nothing is
 * sent while no opt-in URL is set. The report runs on its own thread; a failed one is tried again
 * on the next call.
 */
public class OptInManager {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    private static final int TIMEOUT_MS = 20000;
    /**
     * One worker thread runs the reports in call order, so a queued second call sees the version
     * stored by a first one that succeeded and sends nothing.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void sendIfRequired() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(EnginePrefs.getInstance());
                } catch (Throwable t) {
                    LOG.w("OptInManager: report failed: ", t);
                }
            }
        });
    }

    private static void send(EnginePrefsItf prefs) throws Exception {
        String url = prefs.getOptInUrl();
        String version = WeFiVersionManager.weFiVer();
        // An empty or null URL, or a version equal to the stored one, ends the job before any
        // connection is opened.
        if (TextUtils.isEmpty(url) || version.equals(prefs.getLastOptInSendVersion())) {
            return;
        }
        JSONObject body = new JSONObject();
        body.put("cnc", prefs.getWfConfidentialCnc());
        body.put("package", WeFiVersionManager.getPackageName());
        body.put("version", version);
        body.put("time", System.currentTimeMillis());
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            // The body is written and its stream closed before getResponseCode, which completes
            // the request and waits for the status.
            out.close();
            int code = conn.getResponseCode();
            LOG.d("OptInManager: ", url, " answered ", code);
            // Only 2xx counts as delivered; a 500, for example, leaves the stored version as it
            // was, so the same report is sent on the next call.
            if (code >= 200 && code < 300) {
                prefs.setLastOptInSendVersion(version);
                prefs.setlastOptInReportTime(System.currentTimeMillis());
            }
        } finally {
            // Runs on success, on a non-2xx answer and on any exception from writing or reading,
            // so no connection is left open.
            conn.disconnect();
        }
    }
}
