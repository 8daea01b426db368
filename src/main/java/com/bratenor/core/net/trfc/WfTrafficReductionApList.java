/*
 * Keeps, for one connection type, a map from access point BSSID to the time of its last bandwidth
 * measurement, and persists that map as an item array in config under the bandwidth timestamp
 * path. ReadApsFromConfigAndFindMostRecentTimestamp must run first, because it is the only place
 * mApList is created. The HasBwInterval methods drop entries older than the interval and decide
 * whether a new measurement is due, and the save methods update one entry and rewrite the whole
 * array. HasBwIntervalElapsedOnConnectedAp records the connected BSSID that SaveConnectedAp later
 * requires, so the test must come before the save. Every public method holds mLock.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import java.util.Map;

public class WfTrafficReductionApList {
    private static final String module = "TrfcRdct";

    /**
     * Guards mApList and mConnectedBssidBeforeTest across the public methods; StoreApsInConfig and
     * the Open/Close helpers rely on being called while it is held.
     */
    private final Object mLock = new Object();
    private TConnType mConnType;
    private WfConfigItf mConfig;
    private ApMgrInternalItf mApMgr;

    // cached AP list read from config
    private Map<Bssid, Long> mApList;

    // Bssid of the AP that was connected when the interval was last tested;
    // cleared when the interval has not yet elapsed for that AP.
    private Bssid mConnectedBssidBeforeTest;

    // config
    private WfConfigKeyItf mConfigRootKey;

    /**
     * Set by OpenConfig and reset to null by CloseConfig, so it is non-null only between those two
     * calls and only when the open worked.
     */
    private WfConfigArrayItf mConfigApArray;

    /**
     * Touches no config; mApList stays null until the first read.
     */
    private WfTrafficReductionApList(TConnType connType, WfConfigItf config, ApMgrInternalItf apMgr) {
        mConnType = connType;
        mConfig = config;
        mApMgr = apMgr;
    }

    public static WfTrafficReductionApList Create(TConnType connType, WfConfigItf config, ApMgrInternalItf apMgr) {
        return new WfTrafficReductionApList(connType, config, apMgr);
    }

    /**
     * Used only in log messages, e.g. a wifi list gives
     * "/wefi/runtime/traffic_reduction/timestamp/bandwidth/wifi_ap_list".
     */
    private String ApListPath() {
        StringBuilder apListPath = new StringBuilder();
        apListPath.append(WfTrafficReductionConfigStr.TimestampPath("bandwidth"));
        apListPath.append("/");
        apListPath.append(WfTrafficReductionConfigStr.ApListByConnType(mConnType));

        return apListPath.toString();
    }

    /**
     * Opens the root key and then its sub-array named after the connection type. Callers test
     * mConfigApArray for null to learn whether this worked, since failures are logged and
     * swallowed here.
     */
    private void OpenConfig() {
        String configPath = WfTrafficReductionConfigStr.TimestampPath("bandwidth");
        WfConfigKeyItf configRootKey = null;
        WfConfigArrayItf configApArray = null;
        try {
            configRootKey = mConfig.CreateByAbsolutePath(configPath);
            if (configRootKey != null) {
                configRootKey.Open();
                configApArray = configRootKey.CreateSubArray(WfTrafficReductionConfigStr.ApListByConnType(mConnType));
            }
            if (configApArray != null) {
                configApArray.Open();
            }
            mConfigRootKey = configRootKey;
            mConfigApArray = configApArray;
            if (mConfigApArray != null) {
                WfLog.Debug(module, ApListPath() + " successfully opened.");
            } else {
                // Throwing sends the missing-array case into the same catch, so whatever was
                // opened gets closed there.
                throw new WfException(ApListPath() + ": can't open");
            }
        } catch (WfException ex) {
            WfLog.Warn(module, "OpenConfig failed: " + ex.toString());
            Close(configRootKey, configApArray);
        }
    }

    /**
     * Closes the array before the root key, the reverse of the order OpenConfig opens them.
     */
    private static void Close(WfConfigKeyItf configRootKey, WfConfigArrayItf configApArray) {
        Close(configApArray);
        Close(configRootKey);
    }

    private static void Close(WfConfigKeyItf configKey) {
        if (configKey != null) {
            configKey.Close();
        }
    }

    private static void Close(WfConfigArrayItf configApArray) {
        if (configApArray != null) {
            configApArray.Close();
        }
    }

    /**
     * Clearing the fields keeps a later caller from using handles that are already closed.
     */
    private void CloseConfig() {
        Close(mConfigRootKey, mConfigApArray);

        mConfigRootKey = null;
        mConfigApArray = null;
    }

    /**
     * Rebuilds mApList from the config array and returns the largest timestamp read, or -1 if
     * nothing was read. For stored items (A,100) and (B,250) the map gets both and the result is
     * 250. If a WfException stops the loop, the items read before it stay in the map and in the
     * result.
     */
    public long ReadApsFromConfigAndFindMostRecentTimestamp() {
        synchronized (mLock) {
            long result = -1;

            OpenConfig();

            // A fresh map is made even when the config can't be opened, so later calls see an
            // empty map and not stale or null data.
            mApList = BaseUtilExt.createMap();
            if (mConfigApArray != null) {
                // item whose reading failed; closed before leaving
                WfConfigKeyItf failedApItem = null;
                try {
                    int apListSize = mConfigApArray.Size();
                    WfLog.Debug(module, "Config AP list contains " + apListSize + " items.");
                    for (int ii = 0; ii < apListSize; ++ii) {
                        // read one item
                        WfConfigKeyItf configApItem = mConfigApArray.GetItem(ii);
                        String bssidString;
                        Long timestampLong;
                        try {
                            configApItem.Open();
                            bssidString = configApItem.GetString("bssid");
                            timestampLong = configApItem.GetInt64("time");
                            configApItem.Close();
                        } catch (Throwable ex) {
                            // Items read without error close themselves, so only this one is left
                            // for the finally block to close.
                            failedApItem = configApItem;
                            throw ex;
                        }
                        // keep track of most recent timestamp
                        Bssid bssid = Bssid.FromString(bssidString);
                        // An item with no time is reported and skipped, so its BSSID is not put in
                        // the map.
                        if (null == timestampLong) {
                            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Invalid value - timestampLong in null", new IllegalStateException("Invalid value - timestampLong in null"), "Invalid value - timestampLong in null");
                        } else {
                            long timestampLongValue = timestampLong.longValue();
                            if (timestampLongValue > result) {
                                result = timestampLongValue;
                            }
                            // store result
                            mApList.put(bssid, timestampLongValue);
                            WfLog.Debug(module, "Read AP from config: bssid=" + bssidString + ", timestamp=" + TimestampString(timestampLongValue));

                        }
                    }

                    WfLog.Debug(module, "Reading APs from config completed");
                } catch (WfException ex) {
                    WfLog.Debug(module, "Reading APs from config failed");
                    ex.printStackTrace();
                } finally {
                    Close(failedApItem);
                }
            } else {
                WfLog.Debug(module, "Read config AP list: null list key");

            }
            CloseConfig();

            return result;
        }
    }

    /**
     * Replaces the whole config array with the current map contents, one item per entry in map
     * iteration order. It takes no lock itself and is reached only through SaveAp, which runs
     * under mLock.
     */
    private void StoreApsInConfig() {
        OpenConfig();

        if (mConfigApArray != null) {
            // item whose writing failed; closed before leaving
            WfConfigKeyItf failedApItem = null;
            try {
                // delete all items in config
                mConfigApArray.RemoveAll();

                // write one item per AP
                WfHashMapIterator mapIterator = new WfHashMapIterator<>(mApList);
                while (mapIterator.hasNext()) {
                    Map.Entry entry = mapIterator.next();
                    Bssid bssid = (Bssid) entry.getKey();
                    long timestamp = (Long) entry.getValue();
                    WfConfigKeyItf configApItem = mConfigApArray.AddItem();
                    try {
                        configApItem.Open();
                        configApItem.SetString("bssid", bssid.toString());
                        configApItem.SetInt64("time", timestamp);
                        configApItem.Close();
                    } catch (Throwable ex) {
                        failedApItem = configApItem;
                        throw ex;
                    }
                    WfLog.Debug(module, "Stored AP in config: bssid=" + bssid.toString() + ", timestamp=" + TimestampString(timestamp));

                }

                WfLog.Debug(module, "Storing APs in config completed");
            } catch (WfException ex) {
                WfLog.Debug(module, "Storing APs in config failed");
                ex.printStackTrace();
            } finally {
                Close(failedApItem);
            }
        } else {
            WfLog.Debug(module, "Store config AP list: null list key");

        }
        CloseConfig();
    }

    /**
     * Returns null when no access point is connected.
     */
    private Bssid ConnectedBssid() {
        Bssid result = null;
        BeaconItf ap = mApMgr.GetConnectedAccessPoint();
        if (ap != null) {
            result = ap.GetBssid();
        }

        return result;
    }

    /**
     * Stores only when the connected BSSID equals the one kept by the last
     * HasBwIntervalElapsedOnConnectedAp call. That field is cleared when the interval had not
     * elapsed, and a different AP fails the equals check, so the save happens only after a
     * positive test on the same AP.
     */
    public void SaveConnectedAp(long timestamp) {
        synchronized (mLock) {
            WfLog.Debug(module, "Save connected AP");
            Bssid bssid = ConnectedBssid();
            if (bssid != null) {
                if (bssid.equals(mConnectedBssidBeforeTest)) {
                    SaveAp(bssid, timestamp);
                }
            }
        }
    }

    /**
     * If there is no strongest BSSID, SaveAp takes its null branch and nothing is stored.
     */
    public void SaveStrongestAp(long timestamp) {
        synchronized (mLock) {
            WfLog.Debug(module, "Save strongest AP");
            SaveAp(mApMgr.StrongestBssid(), timestamp);
        }
    }

    private static String TimeString(long timestamp) {
        return TimeGlobals.GetFactory().TimeString(timestamp);
    }

    /**
     * Gives the raw value followed by its formatted time in parentheses, for logs.
     */
    private static String TimestampString(long timestamp) {
        return timestamp + "(" + TimeString(timestamp) + ")";
    }

    /**
     * A known BSSID gets its timestamp replaced and a new one is added. Every save then rewrites
     * the full config array.
     */
    private void SaveAp(Bssid bssid, long timeStamp) {
        if (bssid != null) {
            WfLog.Debug(module, "Save AP: bssid=" + bssid.toString() + ", timestamp=" + TimestampString(timeStamp));
            // if bssid is already in mApList, timeStamp replaces old one,
            // otherwise it is added to the map
            Long timestamp = timeStamp;
            if(timestamp==null) {
                WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Invalid value - timestampTemp on null", new IllegalStateException("Invalid value - timestampTemp on null"), "Invalid value - timestampTemp on null");

            }
            mApList.put(bssid, timestamp);

            StoreApsInConfig();
        } else {
            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Invalid value - (bssid == null)", new IllegalStateException("Invalid value - (bssid == null)"), "Invalid value - (bssid == null)");
        }
    }

    /**
     * The cast to long happens before the multiply so large minute counts can't overflow int; 30
     * minutes gives now minus 1,800,000 ms.
     */
    private static long IntervalStartTime(int bwIntervalMinutes) {
        // calculate time, started from which bandwidth has been measured
        return TimeGlobals.GetFactory().GmtTime() - (long) bwIntervalMinutes * 60 * 1000;
    }

    /**
     * Returns true unless some entry newer than the interval start belongs to a BSSID visible in
     * the current scan. Entries older than the start are removed as a side effect, and pruning
     * goes on after the result turns false, but without more scan lookups. For example, with a
     * 60-minute interval an entry from 90 minutes ago is removed, and one from 30 minutes ago
     * whose AP is in the scan makes the result false. An empty map gives true. Entries with a null
     * value are skipped and kept.
     */
    public boolean HasBwIntervalElapsedOnSameCell(int bwIntervalMinutes) {
        synchronized (mLock) {
            boolean result = true;
            long intStartTime = IntervalStartTime(bwIntervalMinutes);

            WfHashMapIterator mapIterator = new WfHashMapIterator<>(mApList);
            while (mapIterator.hasNext()) {
                Map.Entry entry = mapIterator.next();
                Long timestampLong = (Long) entry.getValue();
                Bssid bssid = (Bssid) entry.getKey();
                if (timestampLong == null) {
                    continue;
                }

                long timestamp = timestampLong.longValue();
                if (timestamp < intStartTime) {
                    // erase outdated entry (for timestamp before intStartTime)
                    mApList.remove(bssid);
                } else if (result) {
                    // is bssid in currently visible scan list?
                    boolean isInScan = mApMgr.IsBssidInScan(bssid);
                    if (isInScan) {
                        result = false;
                        WfLog.Debug(module, "Seen in scan: bssid=" + bssid.toString()
                                + ", timestamp=" + TimestampString(timestamp)
                                + ". Interval start=" + TimestampString(intStartTime) + ", minutes: " + bwIntervalMinutes
                        );

                    }
                }
            }

            return result;
        }
    }

    /**
     * Returns false when nothing is connected. Otherwise it returns true unless the connected
     * BSSID has an entry newer than the interval start. With a 60-minute interval, a connected AP
     * saved 20 minutes ago gives false, and one saved 70 minutes ago is removed and gives true.
     * Unlike the same-cell test, entries with a null value are removed here too.
     */
    public boolean HasBwIntervalElapsedOnConnectedAp(int bwIntervalMinutes) {
        synchronized (mLock) {
            // result means: Bandwidth measurement interval has elapsed since last update.
            boolean result = false;
            Bssid connectedAp = ConnectedBssid();
            // Recorded for SaveConnectedAp; it stays set only when the result is true.
            mConnectedBssidBeforeTest = connectedAp;
            if (mConnectedBssidBeforeTest != null) {
                long intStartTime = IntervalStartTime(bwIntervalMinutes);

                // until proven wrong, a bandwidth measurement update may be done
                result = true;
                // eliminate all outdated entries (timestamp earlier than intStartTime) for all bssids
                WfHashMapIterator mapIterator = new WfHashMapIterator<>(mApList);
                while (mapIterator.hasNext()) {
                    Map.Entry entry = mapIterator.next();
                    Bssid bssid = (Bssid) entry.getKey();
                    Long timestampLong = (Long) entry.getValue();
                    if (timestampLong == null || timestampLong.longValue() < intStartTime) {
                        // erase outdated entry (for timestamp before intStartTime)
                        mApList.remove(bssid);
                        continue;
                    }
                    if (result) {
                        Long timestamp = timestampLong;
                        if (bssid.equals(mConnectedBssidBeforeTest)) {
                            result = false;
                            WfLog.Debug(module, "Connected ap: bssid=" + bssid.toString()
                                    + ", timestamp=" + TimestampString(timestamp.longValue())
                                    + ". Interval start=" + TimestampString(intStartTime) + ", minutes: " + bwIntervalMinutes);
                            mConnectedBssidBeforeTest = null;
                        }
                    }
                }
            }

            return result;
        }
    }
}
