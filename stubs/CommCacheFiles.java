// CommCacheFiles: the community cache files that the back-end stand-in (BackEnd.java) serves,
// written for this project from the SDK's readers of them: a Find-Wi-Fi file (FW_<tile>.bin) is the
// SQLite file that cache/findwifi/WfFindWifiFileReader reads (its globals and place tables), and
// the OPN file (OPN13_*.bin) the binary file that cache/opn/WfOpnFileReader reads (realms, one OPN
// record per realm SSID, the string map; big-endian, as WfFileFormat). Each is written from the
// records the back end was given.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Builds the two cache file images as byte arrays from JSON records. findWifi writes a temporary
 * SQLite database with one globals row and one place row per record, taking a missing optional
 * field as empty, zero, false or null; it returns the file's bytes and always deletes the file,
 * even on failure. opn lays out a big-endian binary image through DataOutputStream, putting realms
 * without accept-terms first so the realm bytes can be cut at credentials × 14 into two blocks
 * written at different places. Every name, display name, prompt and SSID pattern becomes an index,
 * counted from 0 in first-use order, into a string map. That map is filled while the realm and
 * record blocks are built and written only after them, and the image ends with a CRC32 over every
 * byte before it. tile maps a latitude and longitude to x·10000 + y·100 + 9 on the zoom-9 Web
 * Mercator grid.
 */
final class CommCacheFiles
{
    /** the zoom level of the tiles a Find-Wi-Fi file covers (find/WfWifiFinder's search grid) */
    private static final int ZOOM = 9;
    /** WfOpnRealmRecord: name, display name and prompt string indexes, auto sign-in, accept terms */
    private static final int REALM_RECORD_SIZE = 14;
    /** WfOpnRecord's serialized size */
    private static final int OPN_RECORD_SIZE = 40;
    /** TOpnOperatorType OPN_OPERATOR: a realm's networks are its operator's own */
    private static final int OPERATOR = 1;

    private CommCacheFiles()
    {
    }

    /** The tile (WfTileUtils' pid at the search grid's zoom) that a place lies in. */
    static int tile(double lat, double lon)
    {
        double n = Math.pow(2, ZOOM);
        int x = (int) Math.floor((lon / 360.0 + 0.5) * n);
        double rad = Math.toRadians(lat);
        int y = (int) Math.floor(Math.abs((Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI / 2 - 0.5) * n));
        return x * 10000 + y * 100 + ZOOM;
    }

    /**
     * A Find-Wi-Fi file: globals (db_ver, pid, timestamp) and a place row per network, with the
     * columns the reader selects.
     */
    static byte[] findWifi(int pid, long timestamp, List<JsonObject> places) throws IOException, SQLException
    {
        Path file = Files.createTempFile("FW_" + pid + "-", ".bin");
        try
        {
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file))
            {
                try (Statement s = db.createStatement())
                {
                    s.execute("CREATE TABLE globals (db_ver INTEGER, pid INTEGER, timestamp INTEGER)");
                    s.execute("CREATE TABLE place (place_id INTEGER PRIMARY KEY, ssid TEXT NOT NULL, enc INTEGER NOT NULL,"
                            + " category INTEGER NOT NULL, captive INTEGER NOT NULL, name TEXT NOT NULL, lat REAL NOT NULL,"
                            + " lon REAL NOT NULL, loctype INTEGER NOT NULL, country TEXT, state TEXT, city TEXT, street TEXT,"
                            + " zipcode TEXT, gmt_create_time INTEGER NOT NULL)");
                }
                try (PreparedStatement g = db.prepareStatement("INSERT INTO globals VALUES (1, ?, ?)"))
                {
                    g.setInt(1, pid);
                    g.setLong(2, timestamp);
                    g.execute();
                }
                try (PreparedStatement p = db.prepareStatement("INSERT INTO place (ssid, enc, category, captive, name, lat, lon,"
                        + " loctype, country, state, city, street, zipcode, gmt_create_time) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"))
                {
                    for (JsonObject n : places)
                    {
                        p.setString(1, text(n, "ssid", ""));
                        p.setInt(2, (int) number(n, "enc", 0));
                        p.setInt(3, (int) number(n, "category", 0));
                        p.setInt(4, n.has("captive") && n.get("captive").getAsBoolean() ? 1 : 0);
                        p.setString(5, text(n, "name", ""));
                        p.setDouble(6, n.get("lat").getAsDouble());
                        p.setDouble(7, n.get("lon").getAsDouble());
                        p.setInt(8, (int) number(n, "loctype", 0));
                        p.setString(9, text(n, "country", null));
                        p.setString(10, text(n, "state", null));
                        p.setString(11, text(n, "city", null));
                        p.setString(12, text(n, "street", null));
                        p.setString(13, text(n, "zipcode", null));
                        p.setLong(14, number(n, "createTime", timestamp));
                        p.execute();
                    }
                }
            }
            return Files.readAllBytes(file);
        }
        finally
        {
            Files.deleteIfExists(file);
        }
    }

    /**
     * The OPN file: the timestamp, the credentials realms, the OPN records (one per SSID of a
     * realm), the string map, the file version, the accept-terms realms and the CRC32 of all that.
     * Accept-terms realms take the indexes after the credentials realms.
     */
    static byte[] opn(long timestamp, List<JsonObject> realms) throws IOException
    {
        List<JsonObject> ordered = new ArrayList<>();
        for (JsonObject r : realms)
            if (!acceptsTerms(r))
                ordered.add(r);
        int credentials = ordered.size();
        for (JsonObject r : realms)
            if (acceptsTerms(r))
                ordered.add(r);
        // the blocks are made first, so that the string map holds every string they name
        Map<String, Integer> strings = new LinkedHashMap<>();
        ByteArrayOutputStream realmBlock = new ByteArrayOutputStream();
        ByteArrayOutputStream recordBlock = new ByteArrayOutputStream();
        int records = 0;
        for (int index = 0; index < ordered.size(); index++)
        {
            JsonObject r = ordered.get(index);
            realm(new DataOutputStream(realmBlock), r, strings);
            if (r.has("ssids"))
                for (JsonElement ssid : r.getAsJsonArray("ssids"))
                    opnRecord(new DataOutputStream(recordBlock), ++records, index, ssid.getAsString(), r, strings);
        }
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        for (String s : strings.keySet())
        {
            byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
            map.write(utf8.length >>> 8);
            map.write(utf8.length & 0xff);
            map.write(utf8);
        }
        byte[] realmBytes = realmBlock.toByteArray();
        int split = credentials * REALM_RECORD_SIZE;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(timestamp);
        out.writeInt(REALM_RECORD_SIZE);
        out.writeInt(credentials);
        out.write(realmBytes, 0, split);
        out.writeInt(OPN_RECORD_SIZE);
        out.writeInt(records);
        out.write(recordBlock.toByteArray());
        out.writeInt(map.size());
        out.writeInt(strings.size());
        out.write(map.toByteArray());
        out.writeInt(1); // file version
        out.writeInt(ordered.size() - credentials);
        out.write(realmBytes, split, realmBytes.length - split);
        CRC32 crc = new CRC32();
        crc.update(bytes.toByteArray());
        out.writeLong(crc.getValue());
        return bytes.toByteArray();
    }

    static boolean acceptsTerms(JsonObject realm)
    {
        return "accept-terms".equals(text(realm, "login", "credentials"));
    }

    private static void realm(DataOutputStream out, JsonObject r, Map<String, Integer> strings) throws IOException
    {
        String name = text(r, "name", "");
        out.writeInt(index(strings, name));
        out.writeInt(index(strings, text(r, "displayName", name)));
        out.writeInt(index(strings, text(r, "prompt", "")));
        out.writeBoolean(true); // auto sign-in allowed
        out.writeBoolean(acceptsTerms(r));
    }

    /** WfOpnRecord's layout: a Wi-Fi network of the realm, by SSID, any BSSID. */
    private static void opnRecord(DataOutputStream out, int id, int realmIndex, String ssid, JsonObject r,
            Map<String, Integer> strings) throws IOException
    {
        out.writeInt(index(strings, "/WLAN/" + ssid + "/*/*"));
        out.writeShort(realmIndex);
        out.writeInt(index(strings, text(r, "displayName", text(r, "name", ""))));
        out.writeByte(OPERATOR); // legacy operator type
        out.writeInt(id); // network id
        out.writeByte(0); // legacy sign-in protocol: WISPr
        out.writeBoolean(true); // auto sign-in allowed
        out.writeBoolean(true); // auto connect
        out.writeByte(0); // legacy WPA authentication: don't connect
        out.writeBoolean(acceptsTerms(r));
        out.writeFloat(0f); // opex
        out.writeFloat(0f); // capex
        out.writeInt(-1); // no other accepted realms
        out.writeByte(OPERATOR);
        out.writeByte(0); // sign-in protocol: WISPr
        out.writeByte(0); // WPA authentication: don't connect
        out.writeByte(0); // WPA fallback: don't connect
        out.writeInt(index(strings, "")); // home carriers
    }

    private static int index(Map<String, Integer> strings, String s)
    {
        return strings.computeIfAbsent(s, k -> strings.size());
    }

    private static String text(JsonObject o, String field, String otherwise)
    {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : otherwise;
    }

    private static long number(JsonObject o, String field, long otherwise)
    {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : otherwise;
    }
}
