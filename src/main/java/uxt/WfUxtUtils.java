/*
 * Static helpers for UXT data: string hashing, OS and cell sub-technology code mapping, time
 * conversions, connection type tests and an app category lookup. It also holds process-wide state:
 * the cell-connected flag, the partial-data-collection flag and the category map. The setters here
 * write that state and later calls read it, so the results of UxtCellSubTech and getAppCategory
 * depend on what was set before.
 */
package uxt;

import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.types.uxt.TUxtOs;

import java.util.Map;

public class WfUxtUtils
{
    private static final String module = "UXT";

    private static final String UNKNOWN_CATEGORY = "CATEGORY.UNKNOWN";
    /**
     * isNoLocation compares these with exact double equality.
     */
    private static final double LAT_NO_LOCATION_VALUE = 180.0;
    private static final double LONG_NO_LOCATION_VALUE = 180.0;
    /**
     * UXT sub-technology code for no data; SubTechKeyValue maps only this value to 0.
     */
    private static final int NO_DATA_CELL_SUB_TECH = 0;

    private static Map<String, String> mAppCategoryList = null;
    private static boolean mIsCellConnected = false;
    private static boolean mIsPartialDataCollection = false;

    /**
     * Upper-cases first so hashes ignore case: wifi and WiFi hash alike. Null hashes to 0.
     */
    public static int Hash(final String s)
    {
        if (s == null)
            return 0;

        return (s.toUpperCase()).hashCode();
    }

    /**
     * Several Apple codes collapse to iOS. Any unlisted code logs a warning and falls through to
     * AMT_UNKNOWN.
     */
    public static TUxtOs TOsCode2TUxtOs(TOsCode osCode)
    {
        switch (osCode)
        {
            case OSC_ANDROID:
                return TUxtOs.AMT_ANDROID;

            case OSC_IPHONE:
            case OSC_IPAD:
            case OSC_IPOD:
            case OSC_UNKNOWN_APPLE:
                return TUxtOs.AMT_IOS;

            case OSC_WM_SMART_PHONE:
                return TUxtOs.AMT_WINDOWS_MOBILE;

            case OSC_PC_LAPTOP:
            case OSC_PC_NETBOOK:
            case OSC_WM_PPC:
                return TUxtOs.AMT_WINDOWS;

            default:
                WfLog.Warn(module, "Unsupported OS Code: " + osCode);
        }
        return TUxtOs.AMT_UNKNOWN;
    }

    /**
     * Divides milliseconds by intervaFactor minutes. With intervaFactor 60 one unit is 3,600,000
     * ms, so 7,200,000 gives 2. Integer division rounds positive times down.
     */
    public static long HoursSinceEpoc(long time, long intervaFactor)
    {
        return time / (intervaFactor * 60 * 1000);
    }

    public static long MinutesSinceEpoc(long timestamp)
    {
        // Milliseconds to whole minutes, rounding down: 179,999 gives 2.
        return timestamp / (1000 * 60);
    }

    /**
     * Rounds milliseconds to the nearest second, with halves going up: 1499 gives 1 and 1500 gives
     * 2. The int cast truncates toward zero, so -1500 gives -1.
     */
    public static int ConvertToSeconds(long val)
    {
        return (int)(val / 1000d + 0.5);
    }

    // Maps a cell sub technology code to its UXT code
    public static int UxtCellSubTech(int cellSubTech)
    {
        // Checked before mapping: while SetCellConnected was last given false, every input maps to
        // the no-data code.
        if (!mIsCellConnected)
            return NO_DATA_CELL_SUB_TECH;

        switch (cellSubTech)
        {
            case 0:
                return NO_DATA_CELL_SUB_TECH;
            case 1:
                return 20;
            case 2:
                return 25;
            case 3:
                return 50;
            case 4:
                return 5;
            case 5:
                return 30;
            case 6:
                return 35;
            case 7:
                return 10;
            case 8:
                return 55;
            case 9:
                return 60;
            case 10:
                return 65;
            case 11:
                return 15;
            case 12:
                return 40;
            case 13:
                return 80;
            case 14:
                return 45;
            case 15:
                return 70;
            case 17:
                return 95;
            case 18:
                return 90;
            case 20:
                return 85;
            // An unlisted code, such as 16, is offset by 1000 to give 1016, which keeps it apart
            // from the mapped values of 5 to 95.
            default:
            {
                WfLog.Warn(module, "Unknown cell sub technology: " + cellSubTech);
                return cellSubTech + 1000;
            }
        }
    }

    public static void SetCellConnected(boolean val)
    {
        mIsCellConnected = val;
    }

    /**
     * Only 3GPP and 3GPP2 count as cellular; the unknown-cell and no-connection codes do not.
     */
    public static boolean IsCellConnectionType(int connType)
    {
        return (connType == TUxtConnType.UCT_3GPP2.FromEnumToInt() || connType == TUxtConnType.UCT_3GPP.FromEnumToInt());
    }

    public static void SetPartialDataCollection(boolean partialDataCollection)
    {
        mIsPartialDataCollection = partialDataCollection;
    }

    public static boolean IsPartialDataCollection()
    {
        return mIsPartialDataCollection;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to it show up in lookups. Null
     * disables the lookup.
     */
    public static void SetAppCategories(Map<String, String> categoryList)
    {
        mAppCategoryList = categoryList;


        int size = 0;
        if (categoryList != null)
        {
            size = categoryList.size();
        }
        WfLog.Debug(module, "SetAppCategories, size=" + size);
    }

    /**
     * Upper-cases the name before the lookup, so only upper-case keys can match. Returns
     * CATEGORY.UNKNOWN when the map, the name or the entry is missing.
     */
    public static String getAppCategory(final String appName)
    {
        String retVal = UNKNOWN_CATEGORY;

        if (mAppCategoryList != null && appName != null)
        {
            final String upperCaseAppName = appName.toUpperCase();
            String category = mAppCategoryList.get(upperCaseAppName);
            if (category != null)
                retVal = category;
        }

        WfLog.Debug(module, "getAppCategory, appName=" + appName + ",cat=" + retVal);
        return retVal;
    }

    /**
     * Collapses a sub-technology code to 0 for no data and 1 otherwise, so network ids differ only
     * by whether data is present.
     */
    public static int SubTechKeyValue(int uxtCellSubTech)
    {
        return ((uxtCellSubTech == NO_DATA_CELL_SUB_TECH) ? 0 : 1);
    }
    
    // A latitude and longitude of 180 both mark a missing location
    public static boolean isNoLocation(double lat, double lng)
    {
        return (lat == LAT_NO_LOCATION_VALUE && lng == LONG_NO_LOCATION_VALUE);
    }
}
