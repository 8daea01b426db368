// BackEnd: stand-in for the SDK's back end, written for this project from the SDK's callers
// (srvr/ServerTalker.java, srvr/hand/*, the wefi.cl messages, engine/profiles, engine/device,
// engine/premiumnetwork, engine/openroaming, engine/userdata, engine/beakon). It keeps what it is
// sent and answers from that:
// - the Hessian endpoint /remoting/HessianService (Hessian 2, as com.caucho:hessian 4.0.66 speaks
//   it), dispatching on the request's class: Access opens a session, Register gives the device a
//   CNC, Connect and Topology give each network (BSSID) a CNR and hand back the captive facts
//   devices reported, Behavior stores and counts the reports. Requests are read as maps (none of
//   the project's classes is needed); replies are Hessian maps typed with the wefi.cl class names.
// - the UXT upload that the Access reply names, under the UXT policy that the Connect reply gives
//   (uxt/WfUxtFileUploader.java, core/net/WfFileUpload.java): POST /uxt/upload, the file's bytes
//   with its name in a Filename header; it keeps each file and answers its name, which the
//   uploader takes for success.
// - identity/jwt/issue (an HS256 JWT for a registered CNC) and aps/client/partitions,
//   aps/partition/<name>/profiles (bearer JWT);
// - the new back end: device/api/devices (register), device/api/tokens, device/api/devices/<id>,
//   device/api/devices/externalUserData/<id>, net/api/premnet/<id>, net/api/openroamings/<id>,
//   ingest/api/beacons (bearer token);
// - the community cache: the Topology reply lists the cache files (partitions) the back end has
//   data for, and commcache/<name> serves each (written by CommCacheFiles): a Find-Wi-Fi file per
//   tile of the networks put in, the OPN file of the realms put in.
// Operators' data (partitions with their profiles, premium and OpenRoaming networks, Find-Wi-Fi
// networks, OPN realms) is put in, and what the back end keeps is read back, under /stub/backend
// (see the README).

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.MapDeserializer;
import com.caucho.hessian.io.SerializerFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class BackEnd implements Stubs.Part
{
    /** ResponseV10.error: the session id sent is not known (HandlerBase.ERR_SESSION_EXPIRED) */
    private static final int ERR_SESSION_EXPIRED = 1;
    private static final String SERVER_ID = "stub-backend";
    /** the server's setting for short cell sessions, in seconds */
    private static final int SHORT_CELL_SESSION_SEC = 15;
    private static final long JWT_LIFE_SEC = 7 * 24 * 3600;
    private static final long TOKEN_LIFE_SEC = 3600;
    private static final List<String> BEHAVIOR_LISTS =
            List.of("wifiSessions", "cellSessions", "wimaxSessions", "noConnSessions", "eventList", "deviceTags");
    private static final String UXT_PATH = "/uxt/upload";
    /** the server's UXT policy (Connect's uxt): on, files up to 1 MiB and 48 hours old, sent over Wi-Fi only */
    private static final Msg UXT_POLICY = new Msg("Uxt").with("enable", 1).with("maxSize", 1 << 20)
            .with("maxAgeHours", 48).with("useCell", 0).with("reportedNetworksType", 1).with("appsSessions", 0)
            .with("collectPreciseLocations", 1).with("preciseLocationMinAccuracy", 5);
    /** the key under which a decoded message keeps its class's simple name */
    private static final String TYPE = "@type";

    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtKey = new byte[32];

    // the Hessian side
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Device> devicesByKey = new HashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, Network> networks = new LinkedHashMap<>();
    private long nextCnc = 1001;
    private long nextCnr = 200001;
    private final List<Map<String, Object>> uxtFiles = new ArrayList<>();

    // the operators' data
    private final Map<String, Partition> partitions = new LinkedHashMap<>();
    private JsonArray premiumNetworks = new JsonArray();
    private JsonArray openRoamings = new JsonArray();
    // the community cache: its records, when each kind last changed, the files served
    private JsonArray findWifi = new JsonArray();
    private JsonArray realms = new JsonArray();
    private long findWifiModified, realmsModified;
    private final Map<String, Integer> cacheDownloads = new LinkedHashMap<>();

    // the new back end
    private final Map<String, BeDevice> beDevices = new LinkedHashMap<>();
    private final Map<String, BeDevice> beDevicesByGenId = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<JsonObject> beacons = new ArrayList<>();
    // put in by a test: what the next device registration answers instead of an id and password
    private JsonObject registrationReply;

    private static final class Session
    {
        final String id;
        long cnc;
        final String groups;

        Session(String id, long cnc, String groups)
        {
            this.id = id;
            this.cnc = cnc;
            this.groups = groups;
        }
    }

    private static final class Device
    {
        long cnc;
        String uuid, persistentDeviceId, manuf, model;
        int registrations, connects, jwtIssued, sessions, events, deviceTags;
        Map<String, Object> lastConnect;
        final List<Map<String, Object>> behavior = new ArrayList<>();
        final transient List<Object> reports = new ArrayList<>();
    }

    private static final class Network
    {
        long cnr;
        String bssid, ssid;
        int serviceType, loginType, reports;
    }

    private static final class Partition
    {
        final long lastModified;
        final String profiles;

        Partition(long lastModified, String profiles)
        {
            this.lastModified = lastModified;
            this.profiles = profiles;
        }
    }

    private static final class BeDevice
    {
        final JsonObject record = new JsonObject();
        transient String password;
    }

    private static final class Token
    {
        final String deviceId;
        final long expiresMilli;

        Token(String deviceId, long expiresMilli)
        {
            this.deviceId = deviceId;
            this.expiresMilli = expiresMilli;
        }
    }

    BackEnd()
    {
        random.nextBytes(jwtKey);
    }

    @Override
    public boolean handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        synchronized (this)
        {
            if (path.equals("/remoting/HessianService") && method(ex, "POST"))
                hessian(ex);
            else if (path.equals(UXT_PATH) && method(ex, "POST"))
                uxtUpload(ex);
            else if (path.equals("/stub/backend/uxt") && method(ex, "GET"))
                Stubs.json(ex, 200, uxtFiles);
            else if (path.startsWith("/commcache/") && method(ex, "GET"))
                cacheFile(ex, last);
            else if (path.equals("/identity/jwt/issue") && method(ex, "POST"))
                issueJwt(ex);
            else if (path.equals("/aps/client/partitions") && method(ex, "GET"))
                partitions(ex);
            else if (path.startsWith("/aps/partition/") && path.endsWith("/profiles") && method(ex, "GET"))
                profiles(ex, path.substring("/aps/partition/".length(), path.length() - "/profiles".length()));
            else if (path.equals("/device/api/devices") && method(ex, "POST"))
                registerDevice(ex);
            else if (path.equals("/device/api/tokens") && method(ex, "POST"))
                issueToken(ex);
            else if (path.startsWith("/device/api/devices/externalUserData/") && method(ex, "PUT"))
                updateDevice(ex, last, true);
            else if (path.startsWith("/device/api/devices/") && method(ex, "PUT"))
                updateDevice(ex, last, false);
            else if (path.startsWith("/net/api/premnet/") && method(ex, "GET"))
                networksOf(ex, last, premiumNetworks);
            else if (path.startsWith("/net/api/openroamings/") && method(ex, "GET"))
                networksOf(ex, last, openRoamings);
            else if (path.equals("/ingest/api/beacons") && method(ex, "POST"))
                beacon(ex);
            else if (path.startsWith("/stub/backend"))
                control(ex, path.substring("/stub/backend".length()));
            else
                return false;
        }
        return true;
    }

    private static boolean method(HttpExchange ex, String method)
    {
        return ex.getRequestMethod().equals(method);
    }

    // ---- Hessian

    /** Reads every class it does not have (the wefi.cl messages) as a map with TYPE set. */
    private static final class MapFactory extends SerializerFactory
    {
        @Override
        public Deserializer getObjectDeserializer(String type, Class cl) throws HessianProtocolException
        {
            if (type == null || type.startsWith("java.") || type.startsWith("["))
                return super.getObjectDeserializer(type, cl);
            String name = type.substring(type.lastIndexOf('.') + 1);
            return new MapDeserializer(HashMap.class)
            {
                @Override
                public Object readObject(AbstractHessianInput in, Object[] fields) throws IOException
                {
                    return typed(super.readObject(in, fields));
                }

                @Override
                public Object readMap(AbstractHessianInput in) throws IOException
                {
                    return typed(super.readMap(in));
                }

                @SuppressWarnings("unchecked")
                private Object typed(Object map)
                {
                    ((Map<Object, Object>) map).put(TYPE, name);
                    return map;
                }
            };
        }
    }

    private static final SerializerFactory FACTORY = new MapFactory();

    /** A wefi.cl message for the client: a Hessian map typed with its class name. */
    private static final class Msg extends LinkedHashMap<String, Object>
    {
        final String type;

        Msg(String type)
        {
            this.type = type;
        }

        Msg with(String field, Object value)
        {
            put(field, value);
            return this;
        }
    }

    private void hessian(HttpExchange ex) throws IOException
    {
        InputStream is = new ByteArrayInputStream(Stubs.body(ex));
        if (is.read() != 'H' || is.read() != 2)
        {
            Stubs.text(ex, 400, "not a Hessian 2 call");
            return;
        }
        is.read();
        Hessian2Input in = new Hessian2Input(is);
        in.setSerializerFactory(FACTORY);
        in.readCall();
        String method = in.readMethod();
        Object arg = in.readMethodArgLength() > 0 ? in.readObject() : null;
        in.completeCall();

        Map<?, ?> req = arg instanceof Map ? (Map<?, ?>) arg : Map.of();
        Session s = sessions.get(str(req.get("sessionId")));
        String type = String.valueOf(req.get(TYPE));
        Msg reply;
        switch (type)
        {
            case "ReqAccessV10": reply = access(req, ex); break;
            case "ReqRegisterV10": reply = register(req, s); break;
            case "ReqConnectV10": reply = connect(req, s); break;
            case "ReqBehaviorV10": reply = behavior(req, s); break;
            case "ReqTopologyV10": reply = topology(req, s, ex); break;
            default: reply = null;
        }
        Stubs.log("hessian " + method + "(" + type + ") -> " + (reply == null ? "fault" : reply.type + " error=" + reply.get("error")
                + (reply.containsKey("status") ? " status=" + reply.get("status") : "")));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output out = new Hessian2Output(bytes);
        // both write the version ('H' 2 0) first
        if (reply == null)
            out.writeFault("NoSuchMethodException", "no method " + method + " for " + type, null);
        else
        {
            out.startReply();
            write(out, reply);
            out.completeReply();
        }
        out.flush();
        Stubs.send(ex, 200, "x-application/hessian", bytes.toByteArray());
    }

    private static void write(Hessian2Output out, Object value) throws IOException
    {
        if (value instanceof Msg)
        {
            Msg msg = (Msg) value;
            out.writeMapBegin("wefi.cl." + msg.type);
            for (Map.Entry<String, Object> e : msg.entrySet())
            {
                out.writeString(e.getKey());
                write(out, e.getValue());
            }
            out.writeMapEnd();
        }
        else if (value instanceof List)
        {
            List<?> list = (List<?>) value;
            boolean needsEnd = out.writeListBegin(list.size(), null);
            for (Object item : list)
                write(out, item);
            if (needsEnd)
                out.writeListEnd();
        }
        else
            out.writeObject(value);
    }

    /** The common part of every reply; no session means the one sent expired. */
    private static Msg reply(String type, Session s)
    {
        return new Msg(type).with("sessionId", s == null ? null : s.id).with("error", s == null ? ERR_SESSION_EXPIRED : 0);
    }

    private Msg access(Map<?, ?> req, HttpExchange ex)
    {
        Session s = new Session(UUID.randomUUID().toString(), num(req.get("cnc")), str(req.get("groups")));
        sessions.put(s.id, s);
        // the rest of the conversation goes to this same server
        return reply("ResAccessV10", s).with("host", Stubs.host(ex)).with("port", Stubs.HTTP_PORT)
                .with("encryptedPort", Stubs.HTTPS_PORT).with("path", ex.getRequestURI().getPath()).with("delay", 0L)
                .with("uxtHost", Stubs.host(ex)).with("uxtPort", Stubs.HTTP_PORT).with("uxtPath", UXT_PATH);
    }

    /** A UXT file: kept with its name, answered with its name (the uploader's success). */
    private void uxtUpload(HttpExchange ex) throws IOException
    {
        String name = ex.getRequestHeaders().getFirst("Filename");
        byte[] bytes = Stubs.body(ex);
        if (!notEmpty(name))
        {
            Stubs.text(ex, 400, "no Filename header");
            return;
        }
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("name", name);
        file.put("size", bytes.length);
        file.put("content", Base64.getEncoder().encodeToString(bytes));
        file.put("receivedAt", System.currentTimeMillis());
        uxtFiles.add(file);
        Stubs.text(ex, 200, name);
    }

    private Msg register(Map<?, ?> req, Session s)
    {
        if (s == null)
            return reply("ResRegisterV10", null);
        Msg res = reply("ResRegisterV10", s).with("serverId", SERVER_ID);
        String uuid = str(req.get("uuid"));
        String persistent = str(req.get("persistentDeviceId"));
        String key = notEmpty(persistent) ? "persistent:" + persistent : notEmpty(uuid) ? "uuid:" + uuid : null;
        if (key == null)
            return res.with("status", 1).with("cnc", 0).with("description", "no device id");
        Device d = devicesByKey.get(key);
        if (d == null)
        {
            d = new Device();
            d.cnc = nextCnc++;
            devicesByKey.put(key, d);
            devices.put(d.cnc, d);
        }
        d.registrations++;
        d.uuid = uuid;
        d.persistentDeviceId = persistent;
        d.manuf = str(req.get("manuf"));
        d.model = str(req.get("model"));
        s.cnc = d.cnc;
        return res.with("status", 0).with("cnc", (int) d.cnc)
                .with("description", d.registrations == 1 ? "registered" : "registered again");
    }

    private Msg connect(Map<?, ?> req, Session s)
    {
        if (s == null)
            return reply("ResConnectV10", null);
        Msg res = reply("ResConnectV10", s);
        Device d = devices.get(num(req.get("cnc")));
        if (d == null)
            return res.with("status", 1);
        s.cnc = d.cnc;
        byte[] bssid = req.get("bssid") instanceof byte[] ? (byte[]) req.get("bssid") : null;
        String ssid = text(req.get("ssid"));
        long cnr = bssid == null ? 0 : network(bssid, ssid).cnr;
        d.connects++;
        d.lastConnect = new LinkedHashMap<>();
        d.lastConnect.put("connType", num(req.get("connType")));
        d.lastConnect.put("ssid", ssid);
        d.lastConnect.put("bssid", bssid == null ? null : hex(bssid));
        d.lastConnect.put("cnr", cnr);
        d.lastConnect.put("networkOperator", str(req.get("networkOperator")));
        return res.with("status", 0).with("cnr", cnr).with("groups", s.groups == null ? "" : s.groups)
                .with("log", new Msg("Log").with("serverTime", System.currentTimeMillis()))
                .with("shortCellSessionDuration", SHORT_CELL_SESSION_SEC).with("monitorMode", false)
                .with("uxt", UXT_POLICY);
    }

    private Msg behavior(Map<?, ?> req, Session s)
    {
        if (s == null)
            return reply("ResBehaviorV10", null);
        Msg res = reply("ResBehaviorV10", s);
        Device d = devices.get(s.cnc);
        if (d == null)
            return res.with("status", 1).with("desc", "unknown device");
        Map<String, Object> summary = new LinkedHashMap<>();
        for (String list : BEHAVIOR_LISTS)
            summary.put(list, items(req.get(list)).size());
        summary.put("receivedAt", System.currentTimeMillis());
        int sessionCount = 0;
        for (String list : BEHAVIOR_LISTS.subList(0, 4))
            sessionCount += items(req.get(list)).size();
        int eventCount = items(req.get("eventList")).size();
        d.sessions += sessionCount;
        d.events += eventCount;
        d.deviceTags += items(req.get("deviceTags")).size();
        d.behavior.add(summary);
        d.reports.add(req);
        return res.with("status", 0).with("desc",
                "report " + d.behavior.size() + " stored: " + sessionCount + " sessions, " + eventCount + " events");
    }

    private Msg topology(Map<?, ?> req, Session s, HttpExchange ex)
    {
        if (s == null)
            return reply("ResTopologyV10", null);
        List<Msg> aps = new ArrayList<>();
        for (Object item : items(req.get("apList")))
        {
            Map<?, ?> ap = (Map<?, ?>) item;
            Map<?, ?> scan = (Map<?, ?>) ap.get("scanReq");
            if (scan == null || !(scan.get("bssid") instanceof byte[]))
                continue;
            byte[] bssid = (byte[]) scan.get("bssid");
            Network n = network(bssid, text(scan.get("ssid")));
            n.reports++;
            Map<?, ?> captive = (Map<?, ?>) ap.get("captiveReq");
            if (captive != null)
            {
                n.serviceType = (int) num(captive.get("serviceType"));
                n.loginType = (int) num(captive.get("loginType"));
            }
            aps.add(new Msg("ApRes").with("scanRes", new Msg("ScanResInfo").with("cnrId", n.cnr).with("bssid", bssid))
                    .with("captiveRes", n.serviceType == 0 ? null
                            : new Msg("ApCaptiveRes").with("serviceType", n.serviceType).with("loginType", n.loginType)));
        }
        return reply("ResTopologyV10", s).with("apList", aps).with("communityCacheRes", commCache(req.get("commCacheReq"), ex));
    }

    // ---- the community cache

    /** TPartitionAction */
    private static final int PTA_DOWNLOAD = 1, PTA_REMOVE = 2, PTA_KEEP = 3;
    private static final String OPN_FILE = "OPN13_1.bin";

    /**
     * The cache part of a Topology reply, for a request that has one: each partition the back end
     * has data for is to be downloaded when the device's copy is missing, older or bad, or the
     * device forces an update, else kept; a partition the device has and the back end does not is
     * removed.
     */
    private Msg commCache(Object sent, HttpExchange ex)
    {
        if (!(sent instanceof Map))
            return null;
        Map<?, ?> req = (Map<?, ?>) sent;
        boolean force = num(req.get("force")) != 0;
        Map<String, Long> held = new HashMap<>(); // the device's files, by name: its timestamp, 0 when bad
        for (Object item : items(req.get("partitionElemReq")))
        {
            Map<?, ?> p = (Map<?, ?>) item;
            held.put(str(p.get("pidName")), num(p.get("errIndication")) != 0 ? 0 : num(p.get("timeStamp")));
        }
        String url = "http://" + Stubs.host(ex) + "/commcache/";
        List<Msg> parts = new ArrayList<>();
        for (Map.Entry<String, Long> e : cachePartitions().entrySet())
        {
            Long theirs = held.remove(e.getKey());
            boolean keep = !force && theirs != null && theirs >= e.getValue();
            parts.add(new Msg("ResPartition").with("action", keep ? PTA_KEEP : PTA_DOWNLOAD).with("pidName", e.getKey())
                    .with("url", url).with("isUpToDate", keep ? 1 : 0));
        }
        for (String gone : held.keySet())
            parts.add(new Msg("ResPartition").with("action", PTA_REMOVE).with("pidName", gone).with("url", url).with("isUpToDate", 0));
        // a file age limit of -1 leaves the device's own
        return new Msg("CommCacheRes").with("partitionElemRes", parts).with("maxPartitions", parts.size()).with("fileAgeLimt", -1);
    }

    /** The cache files the back end has data for, by name: when their data last changed. */
    private Map<String, Long> cachePartitions()
    {
        Map<String, Long> files = new LinkedHashMap<>();
        for (Integer tile : networksByTile().keySet())
            files.put("FW_" + tile + ".bin", findWifiModified);
        if (realms.size() > 0)
            files.put(OPN_FILE, realmsModified);
        return files;
    }

    private Map<Integer, List<JsonObject>> networksByTile()
    {
        Map<Integer, List<JsonObject>> tiles = new LinkedHashMap<>();
        for (JsonElement e : findWifi)
        {
            JsonObject n = e.getAsJsonObject();
            tiles.computeIfAbsent(CommCacheFiles.tile(n.get("lat").getAsDouble(), n.get("lon").getAsDouble()),
                    t -> new ArrayList<>()).add(n);
        }
        return tiles;
    }

    private void cacheFile(HttpExchange ex, String name) throws IOException
    {
        byte[] file = null;
        Long tile = name.startsWith("FW_") && name.endsWith(".bin") ? parseLong(name.substring(3, name.length() - 4)) : null;
        List<JsonObject> places = tile == null ? null : networksByTile().get(tile.intValue());
        try
        {
            if (name.equals(OPN_FILE) && realms.size() > 0)
                file = CommCacheFiles.opn(realmsModified, objects(realms));
            else if (places != null)
                file = CommCacheFiles.findWifi(tile.intValue(), findWifiModified, places);
        }
        catch (SQLException e)
        {
            throw new IOException(e);
        }
        if (file == null)
        {
            Stubs.error(ex, 404, "no cache file " + name);
            return;
        }
        cacheDownloads.merge(name, 1, Integer::sum);
        Stubs.log("commcache " + name + " (" + file.length + " bytes)");
        Stubs.send(ex, 200, "application/octet-stream", file);
    }

    /** The network of a BSSID, given a CNR the first time it is seen. */
    private Network network(byte[] bssid, String ssid)
    {
        Network n = networks.computeIfAbsent(hex(bssid), key -> {
            Network created = new Network();
            created.cnr = nextCnr++;
            created.bssid = key;
            return created;
        });
        if (ssid != null)
            n.ssid = ssid;
        return n;
    }

    // ---- aps and identity (bearer JWT)

    private void issueJwt(HttpExchange ex) throws IOException
    {
        JsonObject body = Stubs.jsonBody(ex);
        Device d = body == null || !body.has("cnc") ? null : devices.get(body.get("cnc").getAsLong());
        if (d == null)
        {
            Stubs.error(ex, 401, "unknown cnc");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", String.valueOf(d.cnc));
        claims.addProperty("cnc", d.cnc);
        for (String field : List.of("uuid", "persistentDeviceId", "pkg"))
            if (body.has(field))
                claims.add(field, body.get(field));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + JWT_LIFE_SEC);
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        d.jwtIssued++;
        JsonObject res = new JsonObject();
        res.addProperty("jwt", unsigned + "." + b64(hmac(unsigned)));
        Stubs.json(ex, 200, res);
    }

    /** The claims of the request's bearer JWT when this server signed it and it has not expired, else null. */
    private JsonObject jwtClaims(HttpExchange ex)
    {
        String[] parts = bearer(ex).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).getBytes(), parts[2].getBytes()))
            return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                .getAsJsonObject();
        return claims.get("exp").getAsLong() * 1000 > System.currentTimeMillis() ? claims : null;
    }

    private void partitions(HttpExchange ex) throws IOException
    {
        if (jwtClaims(ex) == null)
        {
            Stubs.error(ex, 401, "no valid jwt");
            return;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Partition> e : partitions.entrySet())
        {
            JsonObject p = new JsonObject();
            p.addProperty("name", e.getKey());
            p.addProperty("lastModified", e.getValue().lastModified);
            list.add(p);
        }
        JsonObject res = new JsonObject();
        res.add("partitions", list);
        Stubs.json(ex, 200, res);
    }

    private void profiles(HttpExchange ex, String name) throws IOException
    {
        Partition p = partitions.get(name);
        if (jwtClaims(ex) == null)
            Stubs.error(ex, 401, "no valid jwt");
        else if (p == null)
            Stubs.error(ex, 404, "no partition " + name);
        else
            Stubs.json(ex, 200, p.profiles);
    }

    // ---- the new back end (bearer token)

    private void registerDevice(HttpExchange ex) throws IOException
    {
        if (registrationReply != null)
        {
            Stubs.json(ex, 201, registrationReply);
            registrationReply = null;
            return;
        }
        JsonObject body = Stubs.jsonBody(ex);
        String genId = body == null ? null : str(body, "deviceGenId");
        if (!notEmpty(genId))
        {
            Stubs.error(ex, 400, "deviceGenId missing");
            return;
        }
        BeDevice d = beDevicesByGenId.get(genId);
        if (d == null)
        {
            d = new BeDevice();
            d.record.addProperty("deviceId", UUID.randomUUID().toString());
            beDevicesByGenId.put(genId, d);
            beDevices.put(d.record.get("deviceId").getAsString(), d);
        }
        for (String field : List.of("groupId", "type", "deviceGenId"))
            if (body.has(field))
                d.record.add(field, body.get(field));
        d.password = secret();
        JsonObject res = new JsonObject();
        res.add("deviceId", d.record.get("deviceId"));
        res.addProperty("password", d.password);
        Stubs.json(ex, 201, res);
    }

    private void issueToken(HttpExchange ex) throws IOException
    {
        JsonObject body = Stubs.jsonBody(ex);
        BeDevice d = body == null ? null : beDevices.get(str(body, "deviceId"));
        if (d == null || !d.password.equals(str(body, "password")))
        {
            Stubs.error(ex, 401, "wrong device id or password");
            return;
        }
        String token = secret();
        tokens.put(token, new Token(str(body, "deviceId"), System.currentTimeMillis() + TOKEN_LIFE_SEC * 1000));
        JsonObject res = new JsonObject();
        res.addProperty("access_token", token);
        res.addProperty("token_type", "Bearer");
        res.addProperty("expires_in", TOKEN_LIFE_SEC);
        Stubs.json(ex, 200, res);
    }

    /**
     * The device of the request's bearer token, when the token is valid and (for a path naming a
     * device) is that device's; else answers 401 or 403 and returns null.
     */
    private BeDevice tokenDevice(HttpExchange ex, String deviceId) throws IOException
    {
        Token t = tokens.get(bearer(ex));
        if (t == null || t.expiresMilli < System.currentTimeMillis())
        {
            Stubs.error(ex, 401, "no valid token");
            return null;
        }
        if (deviceId != null && !deviceId.equals(t.deviceId))
        {
            Stubs.error(ex, 403, "token of another device");
            return null;
        }
        return beDevices.get(t.deviceId);
    }

    private void updateDevice(HttpExchange ex, String deviceId, boolean userData) throws IOException
    {
        BeDevice d = tokenDevice(ex, deviceId);
        if (d == null)
            return;
        JsonObject body = Stubs.jsonBody(ex);
        if (body == null)
        {
            Stubs.error(ex, 400, "no JSON object");
            return;
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            if (!e.getKey().equals("deviceId") && (!userData || e.getKey().equals("userData")))
                d.record.add(e.getKey(), e.getValue());
        Stubs.json(ex, 200, d.record);
    }

    private void networksOf(HttpExchange ex, String deviceId, JsonArray list) throws IOException
    {
        if (tokenDevice(ex, deviceId) != null)
            Stubs.json(ex, 200, list);
    }

    private void beacon(HttpExchange ex) throws IOException
    {
        BeDevice d = tokenDevice(ex, null);
        if (d == null)
            return;
        JsonObject body = Stubs.jsonBody(ex);
        if (body == null || !body.has("content"))
        {
            Stubs.error(ex, 400, "content missing");
            return;
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("id", beacons.size() + 1);
        kept.add("deviceId", d.record.get("deviceId"));
        kept.add("fileNamePrefix", body.get("fileNamePrefix"));
        kept.add("content", body.get("content"));
        kept.addProperty("receivedAt", System.currentTimeMillis());
        beacons.add(kept);
        JsonObject res = new JsonObject();
        res.add("id", kept.get("id"));
        res.addProperty("size", body.get("content").getAsString().length());
        Stubs.json(ex, 201, res);
    }

    // ---- /stub/backend: the operators' data in, what the back end keeps out

    private void control(HttpExchange ex, String sub) throws IOException
    {
        String method = ex.getRequestMethod();
        if (sub.isEmpty() && method.equals("GET"))
            Stubs.json(ex, 200, state());
        else if (sub.startsWith("/reports/") && method.equals("GET"))
        {
            Device d = devices.get(num(parseLong(sub.substring("/reports/".length()))));
            Stubs.json(ex, d == null ? 404 : 200, d == null ? List.of() : d.reports);
        }
        else if (sub.startsWith("/partition/") && method.equals("PUT"))
        {
            JsonElement profiles = parse(Stubs.body(ex));
            if (profiles == null || !profiles.isJsonObject())
                Stubs.error(ex, 400, "profiles must be a JSON object");
            else
            {
                partitions.put(sub.substring("/partition/".length()), new Partition(System.currentTimeMillis(), profiles.toString()));
                Stubs.json(ex, 200, state());
            }
        }
        else if (sub.startsWith("/partition/") && method.equals("DELETE"))
        {
            partitions.remove(sub.substring("/partition/".length()));
            Stubs.json(ex, 200, state());
        }
        else if ((sub.equals("/premnet") || sub.equals("/openroamings")) && method.equals("PUT"))
        {
            JsonElement list = parse(Stubs.body(ex));
            if (list == null || !list.isJsonArray())
                Stubs.error(ex, 400, "networks must be a JSON array");
            else
            {
                if (sub.equals("/premnet"))
                    premiumNetworks = list.getAsJsonArray();
                else
                    openRoamings = list.getAsJsonArray();
                Stubs.json(ex, 200, state());
            }
        }
        else if (sub.equals("/registration") && method.equals("PUT"))
        {
            JsonElement reply = parse(Stubs.body(ex));
            if (reply == null || !reply.isJsonObject())
                Stubs.error(ex, 400, "the registration reply must be a JSON object");
            else
            {
                registrationReply = reply.getAsJsonObject();
                Stubs.json(ex, 200, state());
            }
        }
        else if (sub.equals("/registration") && method.equals("DELETE"))
        {
            registrationReply = null;
            Stubs.json(ex, 200, state());
        }
        else if ((sub.equals("/findwifi") || sub.equals("/realms")) && method.equals("PUT"))
            putCacheRecords(ex, sub.equals("/findwifi"));
        else if (sub.equals("/commcache") && method.equals("GET"))
            Stubs.json(ex, 200, Map.of("findwifi", findWifi, "realms", realms, "files", cachePartitions(), "downloads", cacheDownloads));
        else
            Stubs.error(ex, 404, "no " + method + " /stub/backend" + sub);
    }

    /**
     * Find-Wi-Fi networks (each with lat and lon) or OPN realms (each with a name): they replace
     * those put in before, and the files made from them count as changed now.
     */
    private void putCacheRecords(HttpExchange ex, boolean networks) throws IOException
    {
        JsonElement list = parse(Stubs.body(ex));
        boolean valid = list != null && list.isJsonArray();
        for (JsonElement e : valid ? list.getAsJsonArray() : new JsonArray())
            valid &= e.isJsonObject() && (networks ? e.getAsJsonObject().has("lat") && e.getAsJsonObject().has("lon")
                    : e.getAsJsonObject().has("name"));
        if (!valid)
        {
            Stubs.error(ex, 400, networks ? "networks must be a JSON array of objects with lat and lon"
                    : "realms must be a JSON array of objects with a name");
            return;
        }
        if (networks)
        {
            findWifi = list.getAsJsonArray();
            findWifiModified = System.currentTimeMillis();
        }
        else
        {
            realms = list.getAsJsonArray();
            realmsModified = System.currentTimeMillis();
        }
        Stubs.json(ex, 200, cachePartitions());
    }

    private static List<JsonObject> objects(JsonArray array)
    {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private Map<String, Object> state()
    {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("devices", devices.values());
        state.put("sessions", sessions.size());
        state.put("networks", networks.values());
        List<Map<String, Object>> parts = new ArrayList<>();
        partitions.forEach((name, p) -> parts.add(Map.of("name", name, "lastModified", p.lastModified)));
        state.put("partitions", parts);
        state.put("premnet", premiumNetworks);
        state.put("openroamings", openRoamings);
        List<JsonObject> records = new ArrayList<>();
        beDevices.values().forEach(d -> records.add(d.record));
        state.put("beDevices", records);
        state.put("tokens", tokens.size());
        state.put("beacons", beacons);
        return state;
    }

    // ---- small helpers

    private String bearer(HttpExchange ex)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private byte[] hmac(String data)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private String secret()
    {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return b64(bytes);
    }

    private static String b64(byte[] bytes)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonElement parse(byte[] body)
    {
        try
        {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    private static Long parseLong(String s)
    {
        try
        {
            return Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static List<?> items(Object value)
    {
        if (value instanceof Object[])
            return Arrays.asList((Object[]) value);
        if (value instanceof Collection)
            return new ArrayList<>((Collection<?>) value);
        return List.of();
    }

    private static long num(Object value)
    {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static String str(Object value)
    {
        return value instanceof String ? (String) value : null;
    }

    private static String str(JsonObject o, String field)
    {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** An SSID sent as bytes (or as text) */
    private static String text(Object value)
    {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : str(value);
    }

    private static boolean notEmpty(String s)
    {
        return s != null && !s.isEmpty();
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
        return sb.toString();
    }
}
