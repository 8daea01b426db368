/*
 * Static holder of the TimeFactoryItf, whose GetFactory fails fast when unset, plus three pure
 * formatters that turn millisecond counts into log text with Locale.US so the digits do not depend
 * on the device locale.
 */
package com.bratenor.time;

import java.util.Locale;

////////////////////////////////////////////////////////////////
//
// Holds the globally set time factory, and formats intervals
//
////////////////////////////////////////////////////////////////
public class TimeGlobals {

    private static TimeFactoryItf mFactory;

    public static void SetFactory(TimeFactoryItf factory) {
        mFactory = factory;
    }

    /** throws IllegalStateException if no factory was set */
    public static TimeFactoryItf GetFactory() {
        if (mFactory == null) {
            // Throwing here surfaces a missing SetFactory call at its first use instead of as a
            // later NullPointerException.
            throw new IllegalStateException("Time factory is NULL");
        }
        return mFactory;
    }

    /** prefix followed by the interval as "1d 02:03:04.005" (days only when there are some) */
    public static String TimeIntervalString(final String prefix, final long milli) {
        StringBuilder sb = new StringBuilder(prefix);
        // Works on the magnitude after writing a '-', so -1500 gives the prefix then
        // "-00:00:01.500".
        long abs = Math.abs(milli);
        if (milli < 0) {
            sb.append('-');
        }
        long days = abs / 86400000L;
        if (days > 0) {
            sb.append(days).append("d ");
        }
        // 3723004 ms has no whole day and gives "01:02:03.004"; hours wrap at 24 because days are
        // printed apart.
        sb.append(String.format(Locale.US, "%02d:%02d:%02d.%03d",
                (abs / 3600000L) % 24, (abs / 60000L) % 60, (abs / 1000L) % 60, abs % 1000));
        return sb.toString();
    }

    /** prefix followed by the interval in its largest unit: "90s" gives "1.5m" */
    public static String ShortTimeIntervalString(final String prefix, final long milli) {
        long abs = Math.abs(milli);
        String value;
        // Thresholds test the magnitude but the signed value is printed, so -90000 gives "-1.5m";
        // with one decimal, 59999 ms shows as "60.0s".
        if (abs < 1000L) {
            value = milli + "ms";
        } else if (abs < 60000L) {
            value = String.format(Locale.US, "%.1fs", milli / 1000.0);
        } else if (abs < 3600000L) {
            value = String.format(Locale.US, "%.1fm", milli / 60000.0);
        } else if (abs < 86400000L) {
            value = String.format(Locale.US, "%.1fh", milli / 3600000.0);
        } else {
            value = String.format(Locale.US, "%.1fd", milli / 86400000.0);
        }
        return prefix + value;
    }

    /** the time of day of the local millis, "HH:mm:ss" */
    public static String ShortTimestamp(final long localMilli) {
        // Adding a day before the second modulo wraps negative millis into the day: -1000 becomes
        // 86399000, printed "23:59:59".
        long dayMilli = ((localMilli % 86400000L) + 86400000L) % 86400000L;
        return String.format(Locale.US, "%02d:%02d:%02d",
                dayMilli / 3600000L, (dayMilli / 60000L) % 60, (dayMilli / 1000L) % 60);
    }
}
