/*
 * All fields come from one fixed moment, so successive calls agree; Month counts from 1 while Hour
 * counts from 0.
 */
package com.bratenor.time;

////////////////////////////////////////////////////////////////
//
// The local date and time at the moment the calendar was made
//
////////////////////////////////////////////////////////////////
public interface WfCalendarItf {

    int Year();

    /** 1 to 12 */
    int Month();

    /** 1 to 31 */
    int DayOfMonth();

    /** 1 (Sunday) to 7 (Saturday) */
    int DayOfWeek();

    /** 0 to 23 */
    int Hour();

    int Minute();

    int Second();
}
