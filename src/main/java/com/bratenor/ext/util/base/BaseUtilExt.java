/*
 * Static helpers that build log strings, create hash maps and recognise two sentinel inputs: the
 * no-location coordinate pair and the names of the system Wi-Fi settings screens.
 */
package com.bratenor.ext.util.base;

import java.util.HashMap;
import java.util.Map;

/**
 * String building, map creation and a few shared constants.
 */
public class BaseUtilExt
{
    /** lower-case parts of the log lines that concern this product, for filtering logcat */
    public static final String[] COMMON_WEFI_FILTERS = {"wefi", "bratenor", "wpa_supplicant", "wifistatemachine"};

    /** the activities of the system's Wi-Fi settings */
    public static final String[] WIFI_SETTING_ACTIVITIES = {
            "com.android.settings.wifi.WifiSettings",
            "com.android.settings.wifi.WifiSettingsActivity",
            "com.android.settings.wifi.WifiPickerActivity",
            "com.android.settings.Settings$WifiSettingsActivity",
            "com.android.settings.Settings$WifiSettings2Activity",
            "com.android.settings.Settings$NetworkProviderSettingsActivity"
    };

    private BaseUtilExt()
    {
    }

    /** the arguments' string forms joined ("null" for null) */
    public static String buildStr(Object... args)
    {
        // A null array, as from buildStr((Object[]) null), gives the text null. A null element
        // inside the array is also appended as null, so buildStr("a", 1, null) gives a1null.
        if (args == null)
        {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args)
        {
            sb.append(arg);
        }
        return sb.toString();
    }

    /** the items joined with the separator between them */
    public static String buildArrStr(String[] items, String separator)
    {
        if (items == null)
        {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++)
        {
            // The separator goes only between items, so {a, b, c} joined with ", " gives a, b, c
            // and a single item gets no separator.
            if (i > 0)
            {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static <K, V> Map<K, V> createMap()
    {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> createMap(int initialCapacity)
    {
        return new HashMap<K, V>(initialCapacity);
    }

    /** true for the 180,180 coordinates that stand for "no location" (WeFiLocationDetector.getNoLocation) */
    public static boolean isNoLocationValues(double latitude, double longitude)
    {
        // Exact double comparison: both values must be exactly 180, so 180.0001, or a latitude of
        // 180 with any other longitude, counts as a real location.
        return latitude == 180 && longitude == 180;
    }

    public static boolean isWifiSettingActivity(String activityName)
    {
        if (activityName == null)
        {
            return false;
        }
        for (String name : WIFI_SETTING_ACTIVITIES)
        {
            // Matches whole names exactly and case-sensitively; a shortened or differently cased
            // activity name returns false.
            if (name.equals(activityName))
            {
                return true;
            }
        }
        return false;
    }
}
