/*
 * Captures one instant at construction and answers every field from that snapshot, so successive
 * calls agree even across a minute or day boundary.
 */
package com.bratenor.cross.factories.time;

import com.bratenor.time.WfCalendarItf;
import com.bratenor.util.base.WeFiTimeType;

import java.util.Calendar;

/**
 * The local date and time at construction, over java.util.Calendar.
 */
public class WeFiCalendar implements WfCalendarItf
{
    private final Calendar m_calendar;

    public WeFiCalendar()
    {
        m_calendar = Calendar.getInstance();
        m_calendar.setTime(WeFiTimeType.getCurrentDate());
    }

    @Override
    public int Year()
    {
        return m_calendar.get(Calendar.YEAR);
    }

    @Override
    public int Month()
    {
        // Calendar counts months from 0, so January is returned as 1 and December as 12.
        return m_calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public int DayOfMonth()
    {
        return m_calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int DayOfWeek()
    {
        // Calendar's numbering: 1 is Sunday, through 7 for Saturday.
        return m_calendar.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public int Hour()
    {
        // 24-hour clock, 0 to 23.
        return m_calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public int Minute()
    {
        return m_calendar.get(Calendar.MINUTE);
    }

    @Override
    public int Second()
    {
        return m_calendar.get(Calendar.SECOND);
    }
}
