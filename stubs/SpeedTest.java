// SpeedTest: stand-in for the servers of the SDK's speed tests, written for this project from the
// SDK's callers (com/bratenor/engine/sdk/callback/GetSpeedTest*.java, com/bratenor/ftp/GcsFileSender.java,
// and the engine's bandwidth test, com/bratenor/core/net/tests/WfNetworkTestMgr.java):
// - the test file: GET .../SpdTst.bin (any host, any bucket) streams the file's bytes, and so does
//   GET /cell_bigfile.bin, the bandwidth test's file as the runtime configuration names it
//   (conf/WfCpInitConfig.java);
// - the upload sink: POST /upload/storage/v1/b/<bucket>/o?uploadType=media&name=<path> takes the
//   object's bytes and answers the object's resource;
// - the score: POST .../ProvideScoreByQOS reads the measurements (SpeedTestData as JSON) and answers
//   the scores computed from them (videoScoreDesc, voipScoreDesc, gamingScoreDesc, totalScore,
//   latency in ms, rxSpeed and txSpeed in Mbit/s);
// - the latency test is a TCP connect to port 80: the HTTP listener accepts it.
// What it served, took and scored is read back under /stub/speedtest.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

class SpeedTest implements Stubs.Part
{
    /** the size of the test file */
    private static final int FILE_SIZE = 4 * 1024 * 1024;
    private static final String UPLOAD_PREFIX = "/upload/storage/v1/b/";

    /** the test file: fixed pseudo-random bytes */
    private final byte[] file = new byte[FILE_SIZE];
    private final AtomicLong downloads = new AtomicLong();
    private final AtomicLong bytesSent = new AtomicLong();
    private final List<Map<String, Object>> uploads = new ArrayList<>();
    private final List<Map<String, Object>> scores = new ArrayList<>();

    SpeedTest()
    {
        new Random(1).nextBytes(file);
    }

    @Override
    public boolean handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ((path.endsWith("/SpdTst.bin") || path.equals("/cell_bigfile.bin")) && method.equals("GET"))
            download(ex);
        else if (path.startsWith(UPLOAD_PREFIX) && path.endsWith("/o") && method.equals("POST"))
            upload(ex, path.substring(UPLOAD_PREFIX.length(), path.length() - 2));
        else if (path.endsWith("/ProvideScoreByQOS") && method.equals("POST"))
            score(ex);
        else if (path.equals("/stub/speedtest") && method.equals("GET"))
            synchronized (this)
            {
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("downloads", downloads.get());
                state.put("bytesSent", bytesSent.get());
                state.put("uploads", uploads);
                state.put("scores", scores);
                Stubs.json(ex, 200, state);
            }
        else
            return false;
        return true;
    }

    private void download(HttpExchange ex) throws IOException
    {
        downloads.incrementAndGet();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream out = ex.getResponseBody())
        {
            for (int at = 0; at < file.length; at += 64 * 1024)
            {
                int n = Math.min(64 * 1024, file.length - at);
                out.write(file, at, n);
                bytesSent.addAndGet(n);
            }
        }
        catch (IOException e)
        {
            // the client stopped reading (its timer cuts the download)
        }
    }

    private void upload(HttpExchange ex, String bucket) throws IOException
    {
        Map<String, String> query = Stubs.query(ex);
        String name = query.get("name");
        if (!"media".equals(query.get("uploadType")) || name == null || name.isEmpty())
        {
            Stubs.error(ex, 400, "uploadType=media and name are required");
            return;
        }
        long size = 0;
        boolean complete = true;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = ex.getRequestBody())
        {
            for (int n; (n = in.read(buffer)) > 0; )
                size += n;
        }
        catch (IOException e)
        {
            complete = false; // the client cut the upload when its time was up
        }
        String declared = ex.getRequestHeaders().getFirst("Content-Length");
        if (declared != null && Long.parseLong(declared) != size)
            complete = false;
        // Real Cloud Storage answers a media upload with a fuller object resource, which also
        // carries fields such as id, generation, etag and md5Hash; this stub returns only these
        // six.
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("kind", "storage#object");
        object.put("bucket", bucket);
        object.put("name", name);
        object.put("contentType", ex.getRequestHeaders().getFirst("Content-Type"));
        object.put("size", String.valueOf(size));
        object.put("timeCreated", Instant.now().toString());
        synchronized (this)
        {
            Map<String, Object> kept = new LinkedHashMap<>(object);
            kept.put("complete", complete);
            uploads.add(kept);
        }
        if (complete)
            Stubs.json(ex, 200, object);
    }

    private void score(HttpExchange ex) throws IOException
    {
        JsonObject data = Stubs.jsonBody(ex);
        if (data == null)
        {
            Stubs.error(ex, 400, "no measurements");
            return;
        }
        int latency = latency(data);
        double rx = speed(data, "TotalRxBytes", "TotalRxTestMillisec", "DownloadSpeedKbps");
        double tx = speed(data, "TotalTxBytes", "TotalTxTestMillisec", "UploadSpeedKbps");

        JsonObject reply = new JsonObject();
        reply.addProperty("videoScoreDesc", rx >= 25 ? "4K" : rx >= 5 ? "HD" : rx >= 1.5 ? "SD" : "Poor");
        reply.addProperty("voipScoreDesc", latency <= 150 && rx >= 0.1 && tx >= 0.1 ? "Good" : latency <= 300 ? "Fair" : "Poor");
        reply.addProperty("gamingScoreDesc", latency <= 50 && rx >= 3 ? "Good" : latency <= 100 && rx >= 1 ? "Fair" : "Poor");
        double total = 50 * Math.min(rx / 50, 1) + 30 * Math.min(tx / 20, 1) + 20 * Math.max(0, 1 - latency / 300.0);
        reply.addProperty("totalScore", Math.round(total * 10) / 10.0);
        reply.addProperty("latency", latency);
        reply.addProperty("rxSpeed", Math.round(rx * 100) / 100.0);
        reply.addProperty("txSpeed", Math.round(tx * 100) / 100.0);
        synchronized (this)
        {
            Map<String, Object> kept = new LinkedHashMap<>();
            kept.put("path", ex.getRequestURI().getPath());
            kept.put("host", Stubs.host(ex));
            kept.put("CNC", data.get("CNC"));
            kept.put("reply", reply);
            scores.add(kept);
        }
        Stubs.json(ex, 200, reply);
    }

    /** The mean of the measured connect times (LatencyList), else pingLatency; in ms. */
    private static int latency(JsonObject data)
    {
        JsonElement list = data.get("LatencyList");
        if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0)
        {
            JsonArray a = list.getAsJsonArray();
            double sum = 0;
            for (JsonElement e : a)
                sum += e.getAsDouble();
            return (int) Math.round(sum / a.size());
        }
        return (int) number(data, "pingLatency");
    }

    /** Mbit/s from the bytes and the time they took, else from the client's own kbit/s. */
    private static double speed(JsonObject data, String bytes, String millis, String kbps)
    {
        double ms = number(data, millis);
        if (ms > 0 && number(data, bytes) > 0)
            return number(data, bytes) * 8 / (ms * 1000);
        return number(data, kbps) / 1000;
    }

    private static double number(JsonObject data, String field)
    {
        JsonElement e = data.get(field);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : 0;
    }
}
