/*
 * Supplies timers, calendars, clock readings and time strings through a single lazily created
 * instance obtained from unq(). Observers added with AddTimePollingThreadObserver are kept in an
 * array that is rebuilt one element longer on each registration. callPollingThreadObservers walks
 * a snapshot of that array and passes each observer the given epoch. TimeString first shifts its
 * argument from local time to UTC, using the zone offset of the current date and the DST state of
 * the given moment, then formats it.
 */
package com.bratenor.cross.factories.time;

import android.util.Log;

import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.WfCalendarItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class WeFiTimeFactory
    implements TimeFactoryItf
{
    private final static String TAG = "WeFiTimeFactory";
    /**
     * Null until the first registration, then grown by copying on each add and never shrunk.
     */
    private WfTimePollingThreadObserverItf[] s_Obsrvrs;
    private Random                        m_random = new Random();
    private static WeFiTimeFactory    s_unq;
    private WeFiTimeFactory() {}

    public static WeFiTimeFactory unq()
    {
        // Creates the instance on the first call and returns the same one afterwards.
        if (null == s_unq)
            s_unq = new WeFiTimeFactory();

        return s_unq;
    }

    @Override
    public WfTimerItf CreateTimer() throws WfException
    {
        return new WeFiTimer();
    }

    @Override
    public long GmtTime()
    {
        return WeFiTimeType.currentTimeMillis();
    }

    @Override
    public long LocalTime()
    {
        return WeFiTimeType.localTimeInMillis();
    }

    @Override
    public long LocalUtcTime()
    {
        return WeFiTimeType.utcTimeInMillis();
    }

    @Override
    public String TimeString(long aMillisecondsSince1970)
    {
        // Convert time since 1970 to UTC
        long CurrentTime = localToGmt (aMillisecondsSince1970);

        String s = WeFiTimeType.Y_MONTH_DAY_TIME_MS.localTimeFromUtcMillis(CurrentTime);
        return s;
    }

    @Override
    public long AddTimePollingThreadObserver(final WfTimePollingThreadObserverItf aObserver)
    {
        WfTimePollingThreadObserverItf[] Obsrvrs = null;

        if (null != s_Obsrvrs)
        {
            // The new array is one longer and the observer goes last, so call order matches
            // registration order. The field is replaced only after the array is filled, so a
            // reader holding the old array sees it unchanged.
            Obsrvrs = new WfTimePollingThreadObserverItf[s_Obsrvrs.length + 1];
            for (int i = 0; i < s_Obsrvrs.length; i++)
                Obsrvrs[i] = s_Obsrvrs[i];
        }
        else
        {
            Obsrvrs = new WfTimePollingThreadObserverItf[1];
        }

        Obsrvrs[Obsrvrs.length - 1] = aObserver;
        s_Obsrvrs = Obsrvrs;

        return WeFiTimeType.currentTimeMillis();
    }

    public boolean callPollingThreadObservers(long Epoch)
    {
        boolean Res;

        Log.d(TAG, "callPollingThreadObservers start");

        Res = false; // 'Not called' is the default

        // The field is read once, so an observer added during the loop is not called in this
        // round.
        WfTimePollingThreadObserverItf[] Obs = s_Obsrvrs;
        if (null != Obs)
        {
            for (WfTimePollingThreadObserverItf obs : Obs)
            {
                Log.d(TAG, "callPollingThreadObservers " + obs.getClass().getSimpleName());
                obs.TimePollingThread_OnPolling(Epoch);
            }

            // Once any observer is registered the array has at least one element, so true means at
            // least one call was made.
            Res = true; // observers are called
        }

        return Res;
    }

    @Override
    public WfCalendarItf GetCalendar()
    {
        return new WeFiCalendar();
    }

    /** returns UTC time in milliseconds since 1970 */
    private static long localToGmt(long aLocalTime)
    {
        // For a zone at UTC+2 with one hour of DST in effect, a local 12:00 minus 3 hours gives
        // 09:00 UTC.
        final long gmt = aLocalTime - localMinusGmt(aLocalTime);
        return gmt;
    }

    private static long localMinusGmt(long aLocalTimeForDstCheck)
    {
        final Calendar c = Calendar.getInstance();
        // The standard offset is taken for the current date, not for aLocalTimeForDstCheck.
        c.setTime(WeFiTimeType.getCurrentDate());

        final long offset = c.get(Calendar.ZONE_OFFSET);
        final TimeZone zone = TimeZone.getDefault();
        final long dstOffset = localTimeNeedsDstShift(zone, aLocalTimeForDstCheck, offset) ?
                zone.getDSTSavings() : 0;

        return offset + dstOffset;
    }

    private static boolean localTimeNeedsDstShift(TimeZone aLocalTimezone, long aLocalTimeMillisecondsSince1970, long aUtcOffset)
    {
        // Subtracting only the standard offset gives an approximate UTC instant, and that instant
        // decides whether the DST savings are added.
        final long utc = aLocalTimeMillisecondsSince1970 - aUtcOffset;
        final Date d = new Date(utc);
        final boolean inDst = aLocalTimezone.inDaylightTime(d);
        return inDst;
    }

    @Override
    public long TimeInMillis(final String aLocalTimeStr) throws Exception
    {
        long t = WeFiTimeType.Y_MONTH_DAY_TIME.timeStrToMillis(aLocalTimeStr);
        return t;
    }

    @Override
    public long GetRandomTimeWithinMilli(long aMaxMilliSec) {
        // nextDouble is in [0,1) and the cast truncates, so for aMaxMilliSec 1000 the result is 0
        // to 999.
        long Res = (long)(m_random.nextDouble() * aMaxMilliSec);
        return Res;
    }
}
