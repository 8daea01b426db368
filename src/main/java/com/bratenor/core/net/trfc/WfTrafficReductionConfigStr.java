/*
 * Static helper that maps traffic-reduction limit and interval types and connection types to
 * config value names and paths, and maps paths back to types. Init fills the two static lookup
 * tables, so it must run before TypeIndexToValueName, TypeToValueName, LimitPath, CounterPath or
 * StringToLimitType, which read them. The interval lookup and the path builders for timestamps and
 * connection types use only constants.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.Map;

public class WfTrafficReductionConfigStr {
    private static final String module = "TrfcRdct";

    // *********************************************
    // ***** constants for traffic reduction ****
    // *********************************************

    // number of values in enum TTrafficReductionLimits
    private static final int NUMBER_OF_TRL_VALUES = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt();


    public static final String VAL_NAME_BW_INTERVAL_CELL = "bw_interval_cell";
    public static final String VAL_NAME_BW_INTERVAL_WIFI = "bw_interval_wifi";
    public static final String VAL_NAME_BW_INTERVAL_AP = "bw_interval_ap";

    public static final String VAL_NAME_CACHE_FILE_LIMIT_WIFI = "cache_limit_wifi";
    public static final String VAL_NAME_PACKET_LIMIT_WIFI = "packet_limit_wifi";
    public static final String VAL_NAME_CACHE_FILE_LIMIT_CELL = "cache_limit_cell";
    public static final String VAL_NAME_PACKET_LIMIT_CELL = "packet_limit_cell";
    public static final String VAL_NAME_BEHAVIOR_LIMIT_CELL = "behavior_limit_cell";

    public static final String VAL_NAME_SRVR_INTERVAL_MIN_TIME = "srvr_interval_min_time";
    public static final String VAL_NAME_SRVR_INTERVAL_MAX_TIME_CELL = "srvr_interval_max_time_cell";
    public static final String VAL_NAME_SRVR_INTERVAL_MAX_TIME_WIFI = "srvr_interval_max_time_wifi";
    public static final String VAL_NAME_SRVR_INTERVAL_MAX_LOCATION = "srvr_interval_max_location";
    public static final String VAL_NAME_RESET_DAY = "reset_day";
    public static final String VAL_NAME_TPLGY_FRESH_PERIOD = "tplgy_fresh_period";

    /**
     * IsLimitPath and IsIntervalPath compare incoming paths against these nodes by prefix.
     */
    public static final String NODE_PATH_TRAFFIC_REDUCTION_COUNTERS = "/wefi/runtime/traffic_reduction/counters";
    public static final String NODE_PATH_TRAFFIC_REDUCTION_LIMITS = "/wefi/runtime/traffic_reduction/limits";
    public static final String NODE_PATH_TRAFFIC_REDUCTION_INTERVALS = "/wefi/runtime/traffic_reduction/intervals";
    public static final String NODE_PATH_TRAFFIC_REDUCTION_TPLGY_FRESH = "/wefi/runtime/traffic_reduction/tplgyFresh";
    // mapping between limit types and config value names
    private static String[] mTypeToNameString;
    /**
     * Reverse of mTypeToNameString, from value name to enum index; StringToLimitType reads it.
     */
    private static Map<String, Integer> mNameStringToType;

    /**
     * Fills the array by each limit's enum index and then builds the reverse map from it. Slots
     * for limits not listed here stay null. Calling it again rebuilds both tables from scratch.
     */
    public static void Init() throws WfException {
        mTypeToNameString = new String[NUMBER_OF_TRL_VALUES];
        mTypeToNameString[TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_PACKET_LIMIT_CELL;
        mTypeToNameString[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_CACHE_FILE_LIMIT_CELL;
        mTypeToNameString[TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_BEHAVIOR_LIMIT_CELL;
        mTypeToNameString[TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI.FromEnumToInt()] = VAL_NAME_PACKET_LIMIT_WIFI;
        mTypeToNameString[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI.FromEnumToInt()] = VAL_NAME_CACHE_FILE_LIMIT_WIFI;

        mNameStringToType = BaseUtilExt.createMap();
        for (int ii = 0; ii < TTrafficReductionLimits.TRL_NUMBER_OF_VALUES
                .FromEnumToInt(); ii++) {
            mNameStringToType.put(mTypeToNameString[ii], ii);
        }
    }

    // name of the connection type
    public static String ConnType(TConnType connType) {
        // Connection types other than cell and wifi get the NullString value.
        String result = WfStringUtils.NullString();
        switch (connType) {
            case CNT_CELL:
                result = "cell";
                break;
            case CNT_WIFI:
                result = "wifi";
                break;
        }

        return result;
    }

    /**
     * Gives the sub-array name OpenConfig in the AP list uses; other connection types get the
     * NullString value.
     */
    public static String ApListByConnType(TConnType connType) {
        String result = WfStringUtils.NullString();
        switch (connType) {
            case CNT_CELL:
                result = "cell_ap_list";
                break;
            case CNT_WIFI:
                result = "wifi_ap_list";
                break;
        }

        return result;
    }

    /**
     * For example, "bandwidth" gives "/wefi/runtime/traffic_reduction/timestamp/bandwidth".
     */
    public static String TimestampPath(final String intervalName) {
        return "/wefi/runtime/traffic_reduction/timestamp/" + intervalName;
    }

    /**
     * An index outside the table throws ArrayIndexOutOfBoundsException.
     */
    public static String TypeIndexToValueName(int type) {
        return mTypeToNameString[type];
    }

    public static String TypeToValueName(TTrafficReductionLimits type) {
        return TypeIndexToValueName(type.FromEnumToInt());
    }

    public static String LimitPath(TTrafficReductionLimits type) {
        return Path(type, NODE_PATH_TRAFFIC_REDUCTION_LIMITS);
    }

    public static String CounterPath(TTrafficReductionLimits type) {
        return Path(type, NODE_PATH_TRAFFIC_REDUCTION_COUNTERS);
    }

    /**
     * For example, LimitPath(TRL_PACKET_LIMIT_CELL) gives
     * "/wefi/runtime/traffic_reduction/limits/packet_limit_cell".
     */
    private static String Path(TTrafficReductionLimits type, final String node) {
        String valueName = TypeToValueName(type);

        StringBuilder path = new StringBuilder();
        path.append(node);
        path.append("/");
        path.append(valueName);

        return path.toString();
    }

    /**
     * This is a plain text prefix test, so any path that begins with the limits node string
     * matches.
     */
    public static boolean IsLimitPath(final String fullPath) {
        return fullPath.startsWith(NODE_PATH_TRAFFIC_REDUCTION_LIMITS);
    }

    /**
     * Returns the part after the last slash: "/a/b" gives "b", a path with no slash is returned
     * whole, and a trailing slash gives an empty string.
     */
    private static String ConfigNameFromPath(final String fullPath) {
        String result = fullPath;
        WfStringUtils.NullString();
        int slashIdx = result.lastIndexOf('/');
        if (slashIdx >= 0) {
            result = result.substring(slashIdx + 1);
        }

        return result;
    }

    public static boolean IsIntervalPath(final String fullPath) {
        return fullPath.startsWith(NODE_PATH_TRAFFIC_REDUCTION_INTERVALS);
    }

    /**
     * Only the last path segment is looked up, so the node prefix is not checked. An unknown name,
     * or an index the enum won't convert, gives TRL_NUMBER_OF_VALUES as the result. For example,
     * ".../limits/cache_limit_wifi" gives TRL_CACHE_FILE_LIMIT_WIFI.
     */
    public static TTrafficReductionLimits StringToLimitType(final String fullPath) {
        String name = ConfigNameFromPath(fullPath);
        TTrafficReductionLimits type = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES;
        Integer val = mNameStringToType.get(name);
        if (val != null) {
            try {
                type = TTrafficReductionLimits.FromIntToEnum(val);
            } catch (Exception e) {
                WfLog.Debug(module, "bad Integer: " + e.getMessage());
            }
        }

        return type;
    }

    /**
     * Matches the last path segment against the seven interval names. Unlike the limit lookup, it
     * throws when there is no match instead of returning a fallback value.
     */
    public static TTrafficReductionIntervals StringToItervalType(final String fullPath) throws WfException {
        String name = ConfigNameFromPath(fullPath);
        if (name.equals(VAL_NAME_BW_INTERVAL_CELL)) {
            return TTrafficReductionIntervals.TRI_BW_INTERVAL_CELL;
        } else if (name.equals(VAL_NAME_BW_INTERVAL_WIFI)) {
            return TTrafficReductionIntervals.TRI_BW_INTERVAL_WIFI;
        } else if (name.equals(VAL_NAME_BW_INTERVAL_AP)) {
            return TTrafficReductionIntervals.TRI_BW_INTERVAL_AP;
        } else if (name.equals(VAL_NAME_SRVR_INTERVAL_MAX_LOCATION)) {
            return TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MAX_LOCATION;
        } else if (name.equals(VAL_NAME_SRVR_INTERVAL_MAX_TIME_CELL)) {
            return TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MAX_TIME_CELL;
        } else if (name.equals(VAL_NAME_SRVR_INTERVAL_MAX_TIME_WIFI)) {
            return TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MAX_TIME_WIFI;
        } else if (name.equals(VAL_NAME_SRVR_INTERVAL_MIN_TIME)) {
            return TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MIN_TIME;
        }

        throw new WfException("No interval type for config path " + fullPath);
    }
}
