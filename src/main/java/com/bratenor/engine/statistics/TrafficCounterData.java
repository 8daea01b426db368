/*
 * Turns cumulative per-interface byte counters into Wi-Fi and mobile traffic readings.
 * getInterfaceTable parses /proc/net/dev into a map of raw receive and transmit counters. The two
 * read methods then pick matching interfaces, either by enumerating NetworkInterface or, as a
 * fallback, from the table's own names. They turn each raw counter into bytes since a
 * per-interface baseline held in sArrInterNames. Baselines are loaded from a JSON file when the
 * singleton is first created and written back at most every ten minutes. When the table holds no
 * interfaces, the read method switches for good to Android TrafficStats, which skips both the
 * table and the baselines.
 */
package com.bratenor.engine.statistics;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bratenor.base.RecycledByteBuffer;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance, including ones built with the public constructor, shares
 * the same tables, baselines and flags; the read methods serialise on the class object.
 */
public class TrafficCounterData {
    private static final LoggerWrapper LOG= LoggerWrapper.getLogger(LogSection.TRAFFIC_COUNTER) ;
    /**
     * Raw counters from the last parse, keyed by interface name. Entries are reused across parses
     * and never removed, so an interface that vanishes keeps its last values.
     */
    private final static Map<String, TrafficMeasurement> sItfTableMap =  BaseUtilExt.createMap();

    /**
     * Read only by getInterfaceTable; if the file is missing, that method returns the previous map
     * unchanged.
     */
    private static File sTableFile =  new File("/proc/net/dev");
    public static void setTableFile(File tblFile){
        sTableFile = tblFile;
    }

    /**
     * Sticky switches set once the parsed table is empty; nothing in this class clears them, so
     * later reads go straight to TrafficStats.
     */
    private static boolean sUseTrafficStatsForWiFi = false;
    private static boolean sUseTrafficStatsForMobile = false;

    /**
     * Debug counters kept apart for the Wi-Fi path and the mobile path.
     */
    private static final InterfaceTableWifiStatistic sTableWifiStatistic =
            new InterfaceTableWifiStatistic(InterfaceTableWifiStatistic.StatisticType.WIFI_DATA);
    private static final InterfaceTableWifiStatistic sTableCellStatistic =
            new InterfaceTableWifiStatistic(InterfaceTableWifiStatistic.StatisticType.CELL_DATA);



    /**
     * Baseline raw counters per interface. Readings are reported as current minus baseline, and
     * this is the map that is saved to and restored from disk.
     */
    private static Map<String, TrafficMeasurement> sArrInterNames = BaseUtilExt.createMap ()  ;
    /**
     * Scratch bytes for the interface name while a table line is parsed; sameName compares against
     * its first bytes.
     */
    private static byte tmpArr[] = {0,0,0,0, 0,0,0,0, 0,0,0,0,  0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0};

    /**
     * Caches name strings by a packed-byte key so repeated parses reuse the same String instead of
     * allocating a new one per line.
     */
    private static Map<Integer, String> sByteToStringMap =  BaseUtilExt.createMap();

    /**
     * Reused buffer into which the whole table file is read on each parse.
     */
    private static RecycledByteBuffer sFixedBuff =new RecycledByteBuffer();

    private static final long SAVE_INTERVAL = 600000; //milliseconds 600,000=10min
    /**
     * Compared against SystemClock.elapsedRealtime, so while uptime since boot is under ten
     * minutes no save happens.
     */
    private static long sLastSaveTime = 0;
    private static final String WLAN0 = "wlan0",
                                WLAN = "wlan",
                                P2P = "p2p",
                                DUMMY = "dummy";

    private static final String FILE_NAME = "trafficCounterData", DIR_NAME = "TrafficCounter";

    @Nullable
    private static TrafficCounterData sInstance;

    /**
     * Double-checked creation under the class lock; the saved baselines are read once, right after
     * the first instance is created, inside the lock.
     */
    @NonNull
    public static TrafficCounterData getInstance() {

        if (sInstance == null) {
            synchronized (TrafficCounterData.class) {
                if (sInstance == null) {
                    sInstance = new TrafficCounterData();
                    TrafficCounterData.readTrafficCounterData();
                }
            }
        }

        return sInstance;
    }



    /**
     * Creating an instance directly does not load the saved baselines; only getInstance does.
     */
    public TrafficCounterData() { }

    /**
     * Returns a fresh measurement filled by the mobile path, so the caller owns the result.
     */
    public TrafficMeasurement getTrafficMobile(){
        TrafficMeasurement trafficMobile = new TrafficMeasurement();
        readJavaInterfaceTableMobile(trafficMobile);
        // The level check avoids building the toString text when debug output would be dropped.
        if (LoggerWrapper.getMinLogLevel() <= Log.DEBUG) {
            LOG.d("getTrafficMobile()", " ", trafficMobile.toString());
        }
        return trafficMobile;
    }

    /**
     * Wi-Fi counterpart of getTrafficMobile, filled by readJavaInterfaceTableWifi.
     */
    public TrafficMeasurement getTrafficWifi(){
        TrafficMeasurement trafficWiFi = new TrafficMeasurement();
        readJavaInterfaceTableWifi(trafficWiFi);
        if (LoggerWrapper.getMinLogLevel() <= Log.DEBUG) {
            LOG.d("getTrafficWifi()", " ", trafficWiFi.toString());
        }
        return trafficWiFi;
    }

    /**
     * Fills data with Wi-Fi bytes and returns which source produced them. Phase one uses
     * NetworkInterface only to choose names; the byte counts always come from the parsed table.
     */
    ETrafficUsedApi readJavaInterfaceTableWifi(final TrafficMeasurement data) {
        synchronized (TrafficCounterData.class) {
            // Once the table has been found empty, Wi-Fi is taken as all traffic minus mobile
            // traffic, and the baselines and the save step are skipped.
            if (sUseTrafficStatsForWiFi) {
                ETrafficUsedApi trafficUsedApi = ETrafficUsedApi.TrafficStatsApi;
                data.setUsedApi(trafficUsedApi.getValue());
                long rxTrafficTotal = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
                long txTrafficTotal = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
                data.setRxBytes(rxTrafficTotal);
                data.setTxBytes(txTrafficTotal);
                return trafficUsedApi;
            }

            long rxTrafficTotal = 0, txTrafficTotal = 0;
            boolean errorReport = false;
            // Parsed before the enumeration so both phases and the error reports see the same
            // snapshot.
            Map<String, TrafficMeasurement> itfTableMap = getInterfaceTable();
            ETrafficUsedApi trafficUsedApi = ETrafficUsedApi.NetTable_Java;
            // *******************************************************
            // 1. get traffic by network interface list
            // *******************************************************
            try {
                String ifaceName = "";
                Enumeration<NetworkInterface> enumIfaces = NetworkInterface.getNetworkInterfaces();
                if (enumIfaces != null) {
                    while (enumIfaces.hasMoreElements()) {
                        NetworkInterface iface = enumIfaces.nextElement();
                        ifaceName = iface.getDisplayName();

                        boolean isPointToPoint = iface.isPointToPoint();
                        boolean isLoopback = iface.isLoopback();

                        // Point-to-point and loopback interfaces are never counted. For loopback,
                        // whether its table rx equals its tx is only recorded as a debug
                        // statistic.
                        if (isPointToPoint || isLoopback) {
                            if (isLoopback) {
                                if (itfTableMap.containsKey(ifaceName)) {
                                    boolean rxEqualsTx = itfTableMap.get(ifaceName).getRxBytes() ==
                                            itfTableMap.get(ifaceName).getTxBytes();
                                    sTableWifiStatistic.setEventLoopback(rxEqualsTx);
                                }
                            }
                            continue;
                        }

                        if (ifaceName.contains("wlan")) {
                            if (itfTableMap.containsKey(ifaceName)) {
                                // Adds bytes since the baseline, not the raw counter; an interface
                                // seen for the first time adds zero.
                                TrafficMeasurement ifaceData = saveLocallyItfTraffic(ifaceName, itfTableMap.get(ifaceName));
                                rxTrafficTotal += ifaceData.getRxBytes();
                                txTrafficTotal += ifaceData.getTxBytes();
                            }
                        }
                    }
                } else {
                    errorReport = true;
                    sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.NET_INTERFACE_NULL
                            , itfTableMap.toString(), new NullPointerException());
                }
                // All-zero sums are treated as a failure even without an exception, which forces
                // the table fallback below.
                if (rxTrafficTotal == txTrafficTotal && txTrafficTotal == 0){
                    errorReport = true;
                    sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_NET_INTERFACE);
                }
            } catch (SocketException e) {
                errorReport = true;
                sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.SOCKET_EXCEPTION,
                        itfTableMap.toString(), e);
                LOG.i("ifaceName: ", "SocketException");
            } catch (Exception ex) {
                errorReport = true;
                LOG.i("ifaceName: ", "Exception");
                sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.UNKNOWN_EXCEPTION,
                        itfTableMap.toString(), ex);
            }

            // ***************************************
            // 2. get traffic by parsing interface table
            // ***************************************
            if (errorReport || (rxTrafficTotal == txTrafficTotal && txTrafficTotal == 0)) {
                // The fallback runs whenever phase one failed or summed to zero, and it relabels
                // the source as the table parse.
                trafficUsedApi = ETrafficUsedApi.IfcTable_Java;
                // If wlan0 is listed, it alone is used and any other wlan interfaces are ignored;
                // its values replace whatever phase one summed.
                if (itfTableMap.containsKey(WLAN0)) {
                    TrafficMeasurement trafficMeasurement = saveLocallyItfTraffic(WLAN0, itfTableMap.get(WLAN0));
                    rxTrafficTotal = trafficMeasurement.getRxBytes();
                    txTrafficTotal = trafficMeasurement.getTxBytes();

                } else {
                    // Discards partial sums from a phase one that failed midway, so nothing is
                    // counted twice.
                    if (errorReport) rxTrafficTotal = txTrafficTotal = 0;

                    Set<String> itfDispNames = itfTableMap.keySet();
                    if (itfDispNames.size() > 0) {
                        for (String interName : itfDispNames) {
                            // Interfaces whose rx equals tx are treated as loopback here. For
                            // example, a table entry lo with 4096 in and 4096 out is skipped.
                            boolean isLoopback = isLoopback(itfTableMap, interName);
                            if (interName.contains(WLAN) && (!isLoopback)) {
                                TrafficMeasurement trafficMeasurement = saveLocallyItfTraffic(interName, itfTableMap.get(interName));
                                rxTrafficTotal += trafficMeasurement.getRxBytes();
                                txTrafficTotal += trafficMeasurement.getTxBytes();
                            }
                        }
                    } else {
                        // An empty table means the proc file gave nothing usable, so this and
                        // every later Wi-Fi read use TrafficStats.
                        sUseTrafficStatsForWiFi = true;
                        rxTrafficTotal = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
                        txTrafficTotal = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
                        trafficUsedApi = ETrafficUsedApi.TrafficStatsApi;
                    }
                }
                if (rxTrafficTotal == txTrafficTotal && txTrafficTotal == 0) {
                    sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_TABLE);
                }

                // Counts one fallback run and may emit the periodic debug report; it runs on every
                // fallback, even after the switch to TrafficStats.
                sTableWifiStatistic.process(itfTableMap.toString());
            }

            // Negative totals are rejected by setData, which leaves data's byte fields untouched.
            setData(data, rxTrafficTotal, txTrafficTotal);
            data.setUsedApi(trafficUsedApi.getValue());
            data.setMeasureTimeMillis(WeFiTimeType.localTimeInMillis());
            // Persists the baselines, throttled to one write per SAVE_INTERVAL.
            saveTrafficCounterData();
            return trafficUsedApi;
        }
    }

    /**
     * Mobile counterpart of the Wi-Fi read. Any interface whose name lacks wlan, p2p and dummy
     * counts as mobile.
     */
    ETrafficUsedApi readJavaInterfaceTableMobile(final TrafficMeasurement data){
        synchronized (TrafficCounterData.class) {
            // Once the table has been found empty, TrafficStats mobile counters are returned raw,
            // without baselines or saving.
            if (sUseTrafficStatsForMobile) {
                ETrafficUsedApi trafficUsedApi = ETrafficUsedApi.TrafficStatsApi;
                data.setUsedApi(trafficUsedApi.getValue());
                data.setRxBytes(TrafficStats.getMobileRxBytes());
                data.setTxBytes(TrafficStats.getMobileTxBytes());
                return trafficUsedApi;
            }

            long rxTrafficTotal = 0, txTrafficTotal = 0;
            boolean errorReport = false;
            Map<String, TrafficMeasurement> itfTableMap = getInterfaceTable();
            ETrafficUsedApi trafficUsedApi = ETrafficUsedApi.NetTable_Java;

            // *******************************************************
            // 1. get traffic by network interface list
            // *******************************************************
            try {
                String ifaceName = "";
                Enumeration<NetworkInterface> enumIfaces = NetworkInterface.getNetworkInterfaces();
                if (enumIfaces != null) {
                    while (enumIfaces.hasMoreElements()) {
                        NetworkInterface iface = enumIfaces.nextElement();
                        ifaceName = iface.getDisplayName();

                        boolean isPointToPoint = iface.isPointToPoint();
                        boolean isLoopback = iface.isLoopback();
                        // Only interfaces holding at least one address are looked at, so the
                        // loopback statistic is also recorded only for an addressed loopback.
                        if (iface.getInetAddresses().hasMoreElements()) {
                            if (isPointToPoint || isLoopback) {
                                if (isLoopback) {
                                    if (itfTableMap.containsKey(ifaceName)) {
                                        boolean rxEqualsTx = itfTableMap.get(ifaceName).getRxBytes() == itfTableMap.get(ifaceName).getTxBytes();
                                        sTableCellStatistic.setEventLoopback(rxEqualsTx);
                                    }
                                }
                                continue;
                            }

                            // The name test excludes Wi-Fi, peer-to-peer and dummy interfaces;
                            // everything else left in the table is summed as cellular.
                            if (!ifaceName.contains(WLAN) && !ifaceName.contains(P2P) && !ifaceName.contains(DUMMY)) {
                                if (itfTableMap.containsKey(ifaceName)) {
                                    TrafficMeasurement ifaceData = saveLocallyItfTraffic(ifaceName, itfTableMap.get(ifaceName));
                                    rxTrafficTotal += ifaceData.getRxBytes();
                                    txTrafficTotal += ifaceData.getTxBytes();
                                }
                            }
                        }
                    }
                } else {
                    errorReport = true;
                    sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.NET_INTERFACE_NULL
                            , itfTableMap.toString(), new NullPointerException());
                }
                // As on the Wi-Fi path, zero sums count as a failure and send control to the table
                // fallback.
                if (rxTrafficTotal == txTrafficTotal && txTrafficTotal == 0) {
                    errorReport = true;
                    sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_NET_INTERFACE);
                }
            } catch (SocketException e) {
                errorReport = true;
                sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.SOCKET_EXCEPTION,
                        itfTableMap.toString(), e);
                LOG.i("ifaceName: ", "SocketException");
            } catch (Exception ex) {
                errorReport = true;
                LOG.i("ifaceName: ", "Exception");
                sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.UNKNOWN_EXCEPTION,
                        itfTableMap.toString(), ex);
            }


            // ***************************************
            // 2. get traffic by parsing interface table
            // ***************************************
            if (errorReport || (rxTrafficTotal == txTrafficTotal && txTrafficTotal == 0)) {
                trafficUsedApi = ETrafficUsedApi.IfcTable_Java;
                // Clears partial sums from a failed phase one before the table is summed again.
                if (errorReport) rxTrafficTotal = txTrafficTotal = 0;
                Set<String> itfDispNames = itfTableMap.keySet();

                boolean isLoopback;
                if (itfDispNames.size() > 0) {

                    for (String interName : itfDispNames) {
                        isLoopback = isLoopback(itfTableMap, interName);
                        // The containsKey test always holds here because the name comes from the
                        // same map's key set; rx equal to tx again marks a loopback.
                        if (!interName.contains(WLAN) && !interName.contains(P2P) && !interName.contains(DUMMY)
                                && itfTableMap.containsKey(interName) && (!isLoopback)) {
                            TrafficMeasurement trafficMeasurement = saveLocallyItfTraffic(interName, itfTableMap.get(interName));
                            rxTrafficTotal += trafficMeasurement.getRxBytes();
                            txTrafficTotal += trafficMeasurement.getTxBytes();
                        }
                    }
                    if (rxTrafficTotal == txTrafficTotal && txTrafficTotal == 0){
                        sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_TABLE);
                    }

                    // Unlike the Wi-Fi path, the statistic is processed only when the table had
                    // entries.
                    sTableCellStatistic.process(itfTableMap.toString());
                } else {
                    // An empty table switches mobile reads to TrafficStats for the rest of the
                    // process.
                    sUseTrafficStatsForMobile = true;
                    rxTrafficTotal = TrafficStats.getMobileRxBytes();
                    txTrafficTotal = TrafficStats.getMobileTxBytes();
                    trafficUsedApi = ETrafficUsedApi.TrafficStatsApi;
                }
            }

            setData(data, rxTrafficTotal, txTrafficTotal);
            data.setUsedApi(trafficUsedApi.getValue());
            data.setMeasureTimeMillis(WeFiTimeType.localTimeInMillis());

            saveTrafficCounterData();

            return trafficUsedApi;
        }
    }

    /**
     * Heuristic used by the table fallbacks: rx equal to tx marks an interface as loopback. The
     * name must be a key of the map, or the lookup is null.
     */
    private boolean isLoopback(Map<String, TrafficMeasurement> itfTableMap, String interName){
        return itfTableMap.get(interName).getRxBytes() == itfTableMap.get(interName).getTxBytes();
    }


    /**
     * reads the interface statistics table into a java Hashmap
     */
    @VisibleForTesting(otherwise = 2)
    public static Map<String, TrafficMeasurement> getInterfaceTable() {
        // A missing file returns the previous map, which may be empty or stale.
        if (!sTableFile.exists()) return sItfTableMap ;
        try {
            // Parsing assumes the standard /proc/net/dev layout: two header lines, then one line
            // per interface with the name and a colon, eight receive fields, then the transmit
            // fields.
            sFixedBuff.readEntireFile(sTableFile) ;

            int i;
            // skip the two header lines
            for (i = 1; i <= 2; i++)
                skipUntilAsciiChar((byte) 0x0A, sFixedBuff);
            while (sFixedBuff.hasMore ()) {
                // Skips the indent before the name; a zero return means the buffer ran out, which
                // ends the parse.
                tmpArr [0] = skipAsciiChar((byte) 0x20, sFixedBuff);
                if (tmpArr [0] == 0)
                    break ;
                int interfaceNameKey = tmpArr [0];
                for (i = 1; sFixedBuff.hasMore() ; i++) {
                    byte nByte = sFixedBuff.get ();
                    if (nByte == 0x20)
                        break ;
                    tmpArr[i] = nByte;
                    // Packs the name bytes into an int, and each shift pushes the oldest byte out.
                    // So the key reflects only the last four bytes, and wlan0: and lan0: both pack
                    // an0:, which is why the cached string is checked.
                    interfaceNameKey = (interfaceNameKey << 8) + tmpArr[i];
                }
                String ifaceName = sByteToStringMap.get(interfaceNameKey);
                // A cache miss or a key collision builds the name from the scratch bytes. For
                // wlan0: the loop stops with i at 6, so the first 5 bytes give wlan0.
                if (ifaceName == null || !sameName(ifaceName, i - 1)) {
                    // drop the trailing ':' of the interface name
                    ifaceName = new String (tmpArr, 0, i - 1 ,"ASCII");
                    sByteToStringMap.put(interfaceNameKey, ifaceName);
                }
                // Keeps one measurement object per name and updates it in place, so callers
                // holding the returned map see new values after each parse.
                TrafficMeasurement traffic = sItfTableMap.get(ifaceName);
                if (traffic == null) {
                    traffic = new TrafficMeasurement();
                    sItfTableMap.put(ifaceName, traffic);
                }
                traffic.setMeasureTimeMillis(System.currentTimeMillis());
                // The first field after the name is the cumulative received byte count.
                traffic.setRxBytes(readLong(skipAsciiChar ((byte) 0x20, sFixedBuff), sFixedBuff));  // ReceiveBytes
                // Each pass consumes one field: skipAsciiChar eats the spaces and the field's
                // first byte, and skipUntilAsciiChar eats the rest through the next space. Seven
                // passes skip the receive packets, errs, drop, fifo, frame, compressed and
                // multicast columns.
                for (i = 1; i <= 7 ; i++) {
                    skipAsciiChar((byte) 0x20, sFixedBuff) ;
                    skipUntilAsciiChar((byte) 0x20, sFixedBuff);
                }
                // The ninth field is the cumulative transmitted byte count; the remaining transmit
                // columns are dropped by skipping to the newline.
                traffic.setTxBytes (readLong(skipAsciiChar ((byte) 0x20, sFixedBuff), sFixedBuff));// TransmitBytes
                skipUntilAsciiChar((byte)0x0A, sFixedBuff) ;
            }
        } catch (IllegalAccessException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If parsing stops early on an exception, entries already updated keep their new values
        // and the rest keep the values from the previous parse.
        return sItfTableMap ;
    }

    /**
     * True when name equals the first len bytes of tmpArr.
     */
    private static boolean sameName(String name, int len) {
        // Length is compared first, so a cached name of a different length never matches.
        if (name.length() != len) return false;
        for (int k = 0; k < len; k++) {
            if (name.charAt(k) != tmpArr[k]) return false;
        }
        return true;
    }

    /**
     * Returns the first byte that differs from char2skip, which the caller treats as the first
     * byte of a field.
     */
    private static byte skipAsciiChar(byte char2skip, RecycledByteBuffer dis) throws IllegalAccessException {
        byte b = 0x0A ;
        while (dis.hasMore ())
        {
            b = dis.get () ;
            if (b != char2skip)
                break;
        }
        // Reports zero whenever the buffer is exhausted afterwards, even if a real byte was just
        // read, and the parse loop treats zero as end of input.
        if (!dis.hasMore ()) b = 0 ;
        return b ;
    }
    /**
     * Consumes bytes up to and including char2skip, or up to a newline. The return value, true at
     * end of line or end of buffer, is not used by the callers here.
     */
    private static boolean skipUntilAsciiChar(byte char2skip, RecycledByteBuffer dis) throws IllegalAccessException {
        while (dis.hasMore ())
        {
            byte b = dis.get () ;
            if (b == char2skip)
                break;
            // Stops at a line end so a field skip never runs into the next interface's line.
            if (b == (byte)0x0a)
                return true ;
        }
        return !dis.hasMore () ;
    }
    /**
     * Parses decimal digits starting with the byte already read. For example, 1, then 2 3 4 and a
     * space gives 1, 12, 123, 1234.
     */
    private static long readLong(byte digit, RecycledByteBuffer dis) throws IllegalAccessException {
        // If the caller passes the zero end marker, the start value is -48, and
        // saveLocallyItfTraffic then reports zero for that interface.
        long l = digit - '0';
        while (dis.hasMore ())
        {
            digit = dis.get () ;
            if (digit == (byte)(0x20)) {
                break;
            }
            digit -= '0';
            l = l * 10 + digit;
        }
        return l ;
    }

    /**
     * Converts a raw cumulative counter into bytes since the stored baseline for that interface.
     * The baseline is not advanced on a normal read, so successive results keep growing from the
     * same start point.
     */
    private static TrafficMeasurement saveLocallyItfTraffic(String ifaceName, TrafficMeasurement ifaceData) {
        TrafficMeasurement dResult = new TrafficMeasurement();

        long inData = ifaceData.getRxBytes(), outData = ifaceData.getTxBytes();

        // Negative raw values yield a zero result and leave the baseline untouched.
        if ((inData < 0) || (outData < 0)) {
            return dResult;
        }
        if (sArrInterNames.containsKey(ifaceName)) {
            // Both counters must be at or above the baseline. For example, baseline 1000/500 and
            // current 1800/700 give 800/200.
            if ((inData >= sArrInterNames.get(ifaceName).getRxBytes()) && (outData >= sArrInterNames.get(ifaceName).getTxBytes())) {
                dResult.setRxBytes(inData - sArrInterNames.get(ifaceName).getRxBytes()) ;
                dResult.setTxBytes(outData - sArrInterNames.get(ifaceName).getTxBytes());
            } else {
                // Any counter below its baseline, as after the kernel counters restart, rebases
                // both values; with current 300/700 against 1000/500 the new baseline is 300/700
                // and the result is 0/0.
                dResult = getTrafficMeasurement(ifaceName, inData, outData);
            }
        } else
            dResult = getTrafficMeasurement(ifaceName, inData, outData);

        return dResult;

    }

    /**
     * Stores the current counters as the new baseline for ifaceName and reports zero traffic for
     * this read.
     */
    @NonNull
    private static TrafficMeasurement getTrafficMeasurement(String ifaceName, long inData, long outData) {
        TrafficMeasurement dData = new TrafficMeasurement();
        dData.setRxBytes(inData);
        dData.setTxBytes(outData);
        sArrInterNames.put(ifaceName, dData);
        return newZeroDataTraffic();
    }

    private static TrafficMeasurement newZeroDataTraffic() {
        TrafficMeasurement zeroData = new TrafficMeasurement();
        zeroData.setRxBytes(0);
        zeroData.setTxBytes(0);
        return zeroData;
    }

    /**
     * Copies both values only when neither is negative; otherwise the target keeps its prior
     * values and false is returned.
     */
    private static boolean setData(TrafficMeasurement traffic1, long inData, long outData) {
        if ((inData < 0) || (outData < 0)) {
            return false;
        }

        traffic1.setRxBytes(inData);
        traffic1.setTxBytes(outData);

        return true;
    }

    /**
     * Writes the baselines to the home directory as a JSON array, overwriting the previous file;
     * it returns true only when the write completed.
     */
    private boolean saveTrafficCounterData() {
        boolean result = false;
        long currentTime = SystemClock.elapsedRealtime();
        long timeSinceLastSave = currentTime - sLastSaveTime;
        if(timeSinceLastSave < SAVE_INTERVAL) {
            return result;
        }
        // The timestamp advances before writing, so a failed write still waits a full interval
        // before the next try.
        sLastSaveTime = currentTime;

        JSONArray jsonArray = new JSONArray();
        for(Map.Entry entry : sArrInterNames.entrySet())    {
        	JSONObject jsonObj = new JSONObject();
            try {
                TrafficMeasurement trafficMeasurement = (TrafficMeasurement) entry.getValue () ;
                // Each interface becomes a one-key object, for example {"wlan0":"1000:500"}, which
                // readTrafficCounterData splits on the colon.
                String interVal = trafficMeasurement.getRxBytes() + ":" + trafficMeasurement.getTxBytes();
                jsonObj.put(entry.getKey().toString(), interVal);
            } catch (JSONException e1) {
                e1.printStackTrace();
                LOG.ex(e1);
            }
            jsonArray.put(jsonObj);
        }
        try {
            File parentDir = new File(SingleWeFiApp.getInstance().getHomeDir(), DIR_NAME);
            if(!parentDir.exists()) {
                parentDir.mkdirs();
            }
            File file2write = new File(parentDir, FILE_NAME);
            FileWriter json = null;
            try {
                // Append mode is off, so each save replaces the whole file.
                json = new FileWriter(file2write, false);
                json.append(jsonArray.toString());
                json.flush();
                result = true;
            } catch (Exception e) {
                LOG.ex(e);
            } finally {
                try {
                    if (json != null) {
                        json.close();
                    }
                } catch (Exception e) {
                    LOG.ex(e);
                }
            }
            if(LoggerWrapper.getMinLogLevel() <= Log.INFO) {
                LOG.i("TrafficCounterData saved: ", jsonArray.toString(), "\n", "file size: ", file2write.length());
            }
        } catch (Exception e) {
            LOG.ex(e);
        }

        return result;
    }

    /**
     * Replaces the baselines with what the saved file holds and returns whether the JSON array
     * parsed.
     */
    private static boolean readTrafficCounterData() {
        boolean readOk = false;
        // The map is replaced before any check, so a missing or unreadable file leaves an empty
        // baseline set rather than stale entries.
        sArrInterNames = BaseUtilExt.createMap () ;
        
        File fileDir2read = new File(SingleWeFiApp.getInstance().getHomeDir(), DIR_NAME);
        if(!fileDir2read.exists()) {
            return readOk;
        }
        StringBuilder strContent = new StringBuilder();
        File file2read = new File(fileDir2read, FILE_NAME);
        // If the directory exists but the file does not, the content stays empty, the array parse
        // below throws, and false is returned.
        if(file2read.exists()) {
            BufferedReader bReader;
            try {
                bReader = new BufferedReader(new FileReader(file2read));
                String readLine = "";
                while((readLine = bReader.readLine()) != null) {
                    strContent.append(readLine);
                }
                bReader.close();
            } catch (IOException e) {
                LOG.e(e);
            }
        }


        try {
            JSONArray dRes = new JSONArray(strContent.toString()) ;
            if(LoggerWrapper.getMinLogLevel() <= Log.INFO) {
                LOG.i("TrafficCounterData read: ", dRes.toString(), "\n", "file size: ", file2read.length());
            }
            for(int i = 0; i < dRes.length(); i++) {
                try {
                    JSONObject dObjRes = new JSONObject(dRes.getJSONObject(i).toString());
                    // Only the first key of each object is used, matching the one-key objects the
                    // save step writes.
                    String key = dObjRes.names().get(0).toString();
                    TrafficMeasurement trafficMeasurement = new TrafficMeasurement () ;
                    String trafficValues = dObjRes.get(key).toString();
                    String[] trafficValSplit = trafficValues.split(":");
                    // Entries that are malformed or negative are skipped one by one without
                    // stopping the rest; a negative entry is still stored, as zeros.
                    setData(trafficMeasurement, Long.parseLong(trafficValSplit[0]), Long.parseLong(trafficValSplit[1])) ;
                    sArrInterNames.put(key, trafficMeasurement);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            // True once the array parses, even if some entries were skipped.
            readOk = true;
        } catch (Exception e) {
            LOG.e(e);
        }
        return readOk;
    }

    /**
     * Returns an empty string; the instance holds no state of its own to show.
     */
    @Override
    public String toString() {
        return "";
    }

    /**
     * Debug-only failure counters for one path. Each method returns at once unless the engine's
     * minimum log level is DEBUG or lower, and the counters are gathered into developer crash
     * reports.
     */
    private static class InterfaceTableWifiStatistic {

        /**
         * Text label copied into every report so the Wi-Fi and cell counters can be told apart.
         */
        enum StatisticType{
            WIFI_DATA("WiFi Statistic"),
            CELL_DATA("Cell Statistic");

            private String mStatisticTypeName;

            StatisticType(@NonNull final String statisticTypeName){
                mStatisticTypeName = statisticTypeName;
            }
        }

        /**
         * Only the exception-bearing reasons trigger reports, and only the two zero reasons are
         * counted by the short overload; the loopback reason is never handled.
         */
        enum  EventOccurReason{
            ZERO_XR_TX_NET_INTERFACE,
            ZERO_XR_TX_TABLE,
            NET_INTERFACE_NULL,
            SOCKET_EXCEPTION,
            UNKNOWN_EXCEPTION,
            LOOPBACK_RX_TX_DIFFERENT
        }
        /**
         * Threshold on fallback runs: the report fires on the run after the counter passes this
         * value.
         */
        private static final int MAX_COUNTER = 10000 ;
        /**
         * Counts calls to process, that is, fallback runs, not zero readings.
         */
        private long mZeroXrTxCounter = 0;
        private long mGetNetworkInterfacesNull = 0;
        private long mZeroXrTxNetInterfacesZero = 0;
        private long mZeroXrTxNetTableZero = 0;
        private long mSocketException = 0;
        private long mUnknownException = 0;
        private long mLoopbackTestCounter = 0; // for debug
        private long mLoopbackTestRxTxDifferent = 0; // for debug

        /**
         * Created once and reused as the stack source for every periodic report from this
         * instance.
         */
        private Exception mException = new Exception();

        private final StatisticType mStatisticType;

        InterfaceTableWifiStatistic(final StatisticType statisticType){
            mStatisticType = statisticType;
        }

        private void resetCounters(){
            mZeroXrTxCounter = 0;
            mGetNetworkInterfacesNull = 0;
            mZeroXrTxNetInterfacesZero = 0;
            mZeroXrTxNetTableZero = 0;
            mSocketException = 0;
            mUnknownException = 0;
            mLoopbackTestCounter = 0;
            mLoopbackTestRxTxDifferent = 0;
        }

        /**
         * Records how often a loopback was checked and how often its rx equalled its tx.
         */
        private void setEventLoopback(boolean rxEqualsTx){
            if(EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG){
                return;
            }
            mLoopbackTestCounter++;
            if(rxEqualsTx){
                mLoopbackTestRxTxDifferent++;
            }
        }

        /**
         * Sends a crash report only the first time each failure type is seen since the last reset,
         * then just counts it; reasons outside the three listed cases are ignored.
         */
        private void setEventOccurReason(EventOccurReason eventOccurReason, @NonNull String interfaceTableContent, @NonNull final Exception e){
            if(EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG){
                return;
            }
            switch (eventOccurReason){
                case NET_INTERFACE_NULL:
                {
                    if(0 == mGetNetworkInterfacesNull){
                        WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
                                mStatisticType.mStatisticTypeName + ": NetworkInterface.getNetworkInterfaces is null",
                                e, interfaceTableContent);
                    }
                    mGetNetworkInterfacesNull++;
                    break;
                }
                case SOCKET_EXCEPTION:
                {
                    if(0 == mSocketException){
                        WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
                                mStatisticType.mStatisticTypeName + ": NetworkInterface.getNetworkInterfaces SocketException",
                                e, interfaceTableContent);
                    }
                    mSocketException++;
                    break;
                }
                case UNKNOWN_EXCEPTION:
                {
                    if(0 == mUnknownException){
                        WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
                                mStatisticType.mStatisticTypeName + ": NetworkInterface.getNetworkInterfaces unknown exception",
                                e, interfaceTableContent);
                    }
                    mUnknownException++;
                    break;
                }
            }
        }

        /**
         * Counts all-zero results from the enumeration phase and from the table phase separately.
         */
        private void setEventOccurReason(EventOccurReason eventOccurReason){
            if(EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG){
                return;
            }
            switch (eventOccurReason){
                case ZERO_XR_TX_NET_INTERFACE:
                {
                    mZeroXrTxNetInterfacesZero++;
                    break;
                }
                case ZERO_XR_TX_TABLE:
                {
                    mZeroXrTxNetTableZero++;
                    break;
                }
            }
        }

        /**
         * Increments the run counter on each call; once the count exceeds MAX_COUNTER, the next
         * call sends one report with every counter and the table text.
         */
        private void process(String interfaceTableContent){
            if(EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG){
                return;
            }
            if( mZeroXrTxCounter > MAX_COUNTER ){

                String holdingArr = "InterfaceTable "+mStatisticType.mStatisticTypeName + ":  "
                        + "\nmZeroXrTxCounter:" + mZeroXrTxCounter
                        + " \nmGetNetworkInterfacesNull:" + mGetNetworkInterfacesNull
                        + " \nmZeroXrTxNetInterfacesZero:" + mZeroXrTxNetInterfacesZero
                        + " \nmZeroXrTxNetTableZero:" + mZeroXrTxNetTableZero
                        + " \nmSocketException:" + mSocketException
                        + " \nmUnknownException:" + mUnknownException
                        + " \nmLoopbackTestCounter:" + mLoopbackTestCounter
                        + "  mLoopbackTestRxTxDifferent:" + mLoopbackTestRxTxDifferent
                        + " \ntableContent:\n" + interfaceTableContent;

                WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Interface "+mStatisticType.mStatisticTypeName+": ", mException, holdingArr);

                // Reset also clears the failure counters, so the first-occurrence reports in
                // setEventOccurReason can fire again.
                resetCounters();
            } else {
                mZeroXrTxCounter++;
            }
        }
    }
}
