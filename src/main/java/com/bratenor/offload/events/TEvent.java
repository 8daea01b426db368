/*
 * Maps offload event kinds to byte codes and report groups. Codes are spaced by tens per group:
 * HTTP 0 to 4, server response 10 to 13, state 20 to 22, events file 30 and 31. getEventGroup
 * turns a code into its group through readInt.
 */
package com.bratenor.offload.events;

/**
 * The events of the offload feature. Each has its byte code and its group; the events_flags
 * setting holds one bit per group to report.
 */
public enum TEvent {
    /**
     * The group constants are qualified with the enum name because they are declared after the
     * constants; as compile-time constants, their values are already fixed here.
     */
    WF_HTTP_GENERAL_ERROR(0, TEvent.GROUP_HTTP),
    WF_HTTP_CONNECTION_CLOSED(1, TEvent.GROUP_HTTP),
    WF_HTTP_CONNECTION_REFUSED(2, TEvent.GROUP_HTTP),
    WF_HTTP_TIMEOUT(3, TEvent.GROUP_HTTP),
    WF_HTTP_UNRESOLVED_HOST(4, TEvent.GROUP_HTTP),
    EMPTY_RESPONSE(10, TEvent.GROUP_SERVER_RESPONSE),
    SERVER_RESPONSE_WRONG_VALUES(11, TEvent.GROUP_SERVER_RESPONSE),
    SERVER_RESPONSE_NO_QUOTA(12, TEvent.GROUP_SERVER_RESPONSE),
    SERVER_RESPONSE_MISSING_VALUES(13, TEvent.GROUP_SERVER_RESPONSE),
    OFFLOAD_PLAN_FLAGS_CHANGED(20, TEvent.GROUP_STATE),
    USER_IDENTIFIER_CHANGED(21, TEvent.GROUP_STATE),
    GROUP_AND_DOMAIN_UNAVAILABE(22, TEvent.GROUP_STATE),
    MAX_FILE_SIZE(30, TEvent.GROUP_EVENTS_FILE),
    FILE_DELETED(31, TEvent.GROUP_EVENTS_FILE);

    private static final int GROUP_HTTP = 0;
    private static final int GROUP_SERVER_RESPONSE = 1;
    private static final int GROUP_STATE = 2;
    private static final int GROUP_EVENTS_FILE = 3;

    private final byte mByte;
    private final int mGroup;

    TEvent(int value, int group) {
        mByte = (byte) value;
        mGroup = group;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TEvent readInt(int value) {
        for (TEvent e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }

    /** The group of an event code; -1 for an unknown one, which no flag bit matches. */
    public static int getEventGroup(byte eventType) {
        // Code 12 finds SERVER_RESPONSE_NO_QUOTA and gives group 1, while code 5 finds nothing and
        // gives -1.
        TEvent e = readInt(eventType);
        return (e != null) ? e.mGroup : -1;
    }
}
