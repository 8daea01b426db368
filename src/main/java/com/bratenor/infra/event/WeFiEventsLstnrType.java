package com.bratenor.infra.event;

/**
 * Which listener a WeFiEventsLstnr is.
 */
public enum WeFiEventsLstnrType
{
    SDK,
    NOTIF_MAN,
    DISCONNECT_REASON,
    CRASH_MNGR,
    STATISTICS
}
