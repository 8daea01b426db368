/*
 * Each constant carries one SimpleDateFormat pattern. The instance methods format or parse with
 * it, in GMT or in the device's default zone, and the static methods read the system clock and
 * convert between UTC and local millis. format() builds a new formatter on every call, because one
 * SimpleDateFormat must not be used by several threads at once. Locale.US keeps digits and
 * separators the same whatever the device locale is.
 */
package com.bratenor.util.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The clock of the engine and the formats it prints times in.
 * "UTC millis" count from 1970 in UTC (System.currentTimeMillis); "local millis" are UTC millis
 * plus the time zone's offset at that time, so that formatting them as UTC shows the wall clock.
 */
public enum WeFiTimeType
{
    Y_MONTH_DAY_TIME("yyyy/MM/dd HH:mm:ss"),
    Y_MONTH_DAY_TIME_MS("yyyy/MM/dd HH:mm:ss.SSS"),
    MONTH_DAY_TIME_MS("MM/dd HH:mm:ss.SSS"),
    DAY_MONTH_Y_TIME_MS("dd/MM/yyyy HH:mm:ss.SSS");

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private final String m_pattern;

    WeFiTimeType(String pattern)
    {
        m_pattern = pattern;
    }

    private SimpleDateFormat format(TimeZone zone)
    {
        SimpleDateFormat f = new SimpleDateFormat(m_pattern, Locale.US);
        f.setTimeZone(zone);
        return f;
    }

    /** the UTC time printed as GMT */
    public String gmtTimeFromUtcMillis(long utcMillis)
    {
        return format(GMT).format(new Date(utcMillis));
    }

    /** the UTC time printed in the local time zone */
    public String localTimeFromUtcMillis(long utcMillis)
    {
        return format(TimeZone.getDefault()).format(new Date(utcMillis));
    }

    /** the current time printed in the local time zone */
    public String localTimeStr()
    {
        return localTimeFromUtcMillis(currentTimeMillis());
    }

    /** the local millis of a wall-clock time in this format */
    public long timeStrToMillis(String timeStr) throws ParseException
    {
        // Parsing in GMT leaves the wall-clock fields unshifted: a string one hour past some
        // midnight yields that midnight's millis plus 3,600,000 in any device zone. Text that does
        // not match the pattern throws ParseException.
        return format(GMT).parse(timeStr).getTime();
    }

    /** UTC millis now */
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /** UTC millis now */
    public static long utcTimeInMillis()
    {
        return System.currentTimeMillis();
    }

    /** local millis now */
    public static long localTimeInMillis()
    {
        long utc = System.currentTimeMillis();
        // getOffset includes daylight saving; for example, a zone at +2h with daylight saving in
        // force adds 10,800,000.
        return utc + TimeZone.getDefault().getOffset(utc);
    }

    /** the UTC millis of local millis */
    public static long localToUTC(long localMillis)
    {
        TimeZone zone = TimeZone.getDefault();
        // Local millis are not a UTC instant, so the offset is looked up at local minus the raw
        // offset, which is nearer the true instant. For example, raw +2h with daylight saving:
        // guess = L - 7,200,000, getOffset(guess) = 10,800,000, and the result is L - 10,800,000.
        long guess = localMillis - zone.getRawOffset();
        return localMillis - zone.getOffset(guess);
    }

    public static Date getCurrentDate()
    {
        return new Date(currentTimeMillis());
    }
}
