/*
 * Platform time service reached through TimeGlobals.GetFactory; it makes timers and calendars,
 * reads the clock in UTC or local millis, and converts between local millis and wall-clock
 * strings.
 */
package com.bratenor.time;

import com.bratenor.util.lang.xcpt.WfException;

////////////////////////////////////////////////////////////////
//
// Clock, timers and time formatting of the platform
//
////////////////////////////////////////////////////////////////
public interface TimeFactoryItf {

    /**
     * Can throw WfException, so callers must handle a failed timer creation.
     */
    WfTimerItf CreateTimer() throws WfException;

    /** UTC millis now */
    long GmtTime();

    /** local millis now (UTC millis plus the zone offset) */
    long LocalTime();

    /** UTC millis now */
    long LocalUtcTime();

    /** the local millis as a wall-clock string */
    String TimeString(long aMillisecondsSince1970);

    /** the local millis of a wall-clock string "yyyy/MM/dd HH:mm:ss" */
    long TimeInMillis(String aLocalTimeStr) throws Exception;

    /** adds an observer of the polling thread; returns the current UTC millis */
    long AddTimePollingThreadObserver(WfTimePollingThreadObserverItf aObserver);

    /**
     * A calendar keeps the time it was made at, so it does not advance.
     */
    WfCalendarItf GetCalendar();

    /** a random delay from 0 to below aMaxMilliSec */
    long GetRandomTimeWithinMilli(long aMaxMilliSec);
}
