/*
 * Two groups of helpers for measurement data objects. The copy methods run an object through its
 * database converter to JSON text and back, so each copy is rebuilt from that text. The Write and
 * Read pairs store the same JSON text in a binary file behind a presence flag. The file holds no
 * names or types, only a flag and text per object, so each Read must be called in the same order
 * as its matching Write.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import welbefen.database.converter.CellDataConvertor;
import welbefen.database.converter.CnrScanArrayConvertor;
import welbefen.database.converter.CnrScanConvertor;
import welbefen.database.converter.LocationAndAccuracyConvertor;
import welbefen.database.converter.OsVersionConvertor;
import welbefen.database.converter.SessionDataConvertor;
import welbefen.database.converter.WimaxDataConvertor;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.LocationAndAccuracy;
import wefi.cl.OsVersion;
import wefi.cl.SessionData;
import wefi.cl.WifiData;
import wefi.cl.WimaxData;

/**
 * Helpers of the measurements: deep copies of the data objects they hold, and their file form. A
 * data object is kept as its JSON text (the same form the database stores), preceded by a flag
 * telling whether it is present, so a null reads back as null.
 */
public class BehaveUtils
{
    /**
     * The converters are made once and shared by all calls. cnrScanListConvertor handles a whole
     * list as a single JSON text.
     */
    private static final CellDataConvertor cellDataConvertor = new CellDataConvertor();
    private static final WimaxDataConvertor wimaxDataConvertor = new WimaxDataConvertor();
    private static final SessionDataConvertor sessionDataConvertor = new SessionDataConvertor();
    private static final LocationAndAccuracyConvertor locationConvertor = new LocationAndAccuracyConvertor();
    private static final OsVersionConvertor osVersionConvertor = new OsVersionConvertor();
    private static final CnrScanConvertor cnrScanConvertor = new CnrScanConvertor();
    private static final CnrScanArrayConvertor cnrScanListConvertor = new CnrScanArrayConvertor();

    private BehaveUtils()
    {
    }

    /**
     * An RSSI in dBm is valid when it is negative and above the -127 the platform reports for an
     * unknown value.
     */
    public static boolean IsRssiValid(int rssi)
    {
        // For example, -60 is valid, but 0, -127, -130 and any positive value are not.
        return rssi < 0 && rssi > -127;
    }

    public static WifiData CreateWifiData(TWiFiAroundType wifiAround, TWiFiStateType wifiState, byte candidatesWiFi)
    {
        WifiData wifiData = new WifiData();
        // Both enums go through FromEnumToInt and are narrowed to a byte, the type the setters
        // take.
        wifiData.setWifiAround((byte) wifiAround.FromEnumToInt());
        wifiData.setWifiState((byte) wifiState.FromEnumToInt());
        // The candidate count is stored as given.
        wifiData.setCandidatesWifi(candidatesWiFi);
        return wifiData;
    }

    // copies

    public static CellData CopyCellData(final CellData data)
    {
        // Null in gives null out. Otherwise the object is converted to JSON and parsed back, so
        // the result is a new object holding what the JSON form carries.
        return data == null ? null : cellDataConvertor.toCellData(cellDataConvertor.fromCellData(data));
    }

    public static WimaxData CopyWimaxData(final WimaxData data)
    {
        return data == null ? null : wimaxDataConvertor.toWimaxData(wimaxDataConvertor.fromWimaxData(data));
    }

    public static SessionData CopySessionData(final SessionData data)
    {
        return data == null ? null : sessionDataConvertor.toSessionData(sessionDataConvertor.fromSessionData(data));
    }

    public static LocationAndAccuracy CopyLocation(final LocationAndAccuracy location)
    {
        return location == null ? null : locationConvertor.toLocationAndAccuracy(locationConvertor.fromLocationAndAccuracy(location));
    }

    public static CnrScan CopyCnrScan(final CnrScan scan)
    {
        return scan == null ? null : cnrScanConvertor.jsonStringToCnrScan(cnrScanConvertor.cnrScanToJsonString(scan));
    }

    /**
     * The copy is a new list of copied items.
     */
    public static List<CnrScan> CopyCnrScanList(final List<CnrScan> list)
    {
        // A null list copies to null, and an empty list to a new empty list.
        if (list == null)
            return null;
        // The new list is sized to the source. Null items stay null, because CopyCnrScan passes
        // null through.
        ArrayList<CnrScan> copy = new ArrayList<CnrScan>(list.size());
        for (CnrScan scan : list)
            copy.add(CopyCnrScan(scan));
        return copy;
    }

    // file form

    private static void WriteJson(WfBinFileWriter out, final String json) throws IOException
    {
        // The flag goes first, and text follows only when present, so a null object costs only the
        // flag.
        out.WriteBoolean(json != null);
        if (json != null)
            out.WriteUTF8(json);
    }

    private static String ReadJson(WfBinFileReader in) throws IOException
    {
        // Reads the flag, then reads text only if the flag was true, mirroring WriteJson.
        return in.ReadBoolean() ? in.ReadUTF8() : null;
    }

    public static void WriteCellData(WfBinFileWriter out, final CellData data) throws IOException
    {
        // The object is converted to JSON before WriteJson is called, so a converter failure
        // writes nothing for this object.
        WriteJson(out, data == null ? null : cellDataConvertor.fromCellData(data));
    }

    public static CellData ReadCellData(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        // A missing object reads back as null without calling the converter.
        return json == null ? null : cellDataConvertor.toCellData(json);
    }

    public static void WriteWimaxData(WfBinFileWriter out, final WimaxData data) throws IOException
    {
        WriteJson(out, data == null ? null : wimaxDataConvertor.fromWimaxData(data));
    }

    public static WimaxData ReadWimaxData(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        return json == null ? null : wimaxDataConvertor.toWimaxData(json);
    }

    public static void WriteSessionData(WfBinFileWriter out, final SessionData data) throws IOException
    {
        WriteJson(out, data == null ? null : sessionDataConvertor.fromSessionData(data));
    }

    public static SessionData ReadSessionData(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        return json == null ? null : sessionDataConvertor.toSessionData(json);
    }

    public static void WriteLocation(WfBinFileWriter out, final LocationAndAccuracy location) throws IOException
    {
        WriteJson(out, location == null ? null : locationConvertor.fromLocationAndAccuracy(location));
    }

    public static LocationAndAccuracy ReadLocation(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        return json == null ? null : locationConvertor.toLocationAndAccuracy(json);
    }

    public static void WriteOsVersion(WfBinFileWriter out, final OsVersion version) throws IOException
    {
        WriteJson(out, version == null ? null : osVersionConvertor.fromOsVersion(version));
    }

    public static OsVersion ReadOsVersion(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        return json == null ? null : osVersionConvertor.toOsVersion(json);
    }

    public static void WriteCnrScan(WfBinFileWriter out, final CnrScan scan) throws IOException
    {
        WriteJson(out, scan == null ? null : cnrScanConvertor.cnrScanToJsonString(scan));
    }

    public static CnrScan ReadCnrScan(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        return json == null ? null : cnrScanConvertor.jsonStringToCnrScan(json);
    }

    public static void WriteCnrList(WfBinFileWriter out, final List<CnrScan> list) throws IOException
    {
        // The whole list is written as one JSON text, so a null list and an empty list stay
        // distinct: null writes only a false flag.
        WriteJson(out, list == null ? null : cnrScanListConvertor.listToJsonString(list));
    }

    public static List<CnrScan> ReadCnrScanList(WfBinFileReader in) throws IOException
    {
        String json = ReadJson(in);
        // A false flag gives null, not an empty list; otherwise the array converter rebuilds the
        // list from the text.
        return json == null ? null : cnrScanListConvertor.jsonStringToList(json);
    }
}
