/*
 * Three outcomes for a captive network in auto mode: normal, stay connected, disconnect.
 */
package com.bratenor.types.dtct;

public enum TAutoModeCaptiveStatus
{
    ACS_NORMAL,
    ACS_STAY_CONNECTED,
    ACS_DISCONNECT
}
