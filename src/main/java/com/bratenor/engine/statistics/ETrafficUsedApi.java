/*
 * Numbers the sources a traffic reading can come from. getValue gives the number sent with a
 * measurement, and fromInt maps a received number back to its constant.
 */
package com.bratenor.engine.statistics;

/**
 * Which source a traffic reading came from; the value is sent with the measurement.
 */
public enum ETrafficUsedApi {
    /** Android's TrafficStats counters. */
    TrafficStatsApi(1),
    /** The Java network interface list matched against the interface table. */
    NetTable_Java(2),
    /** The kernel's interface table read directly. */
    IfcTable_Java(3);

    private final int m_value;

    ETrafficUsedApi(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * Scans values() in order; a number with no constant, such as 0 or 4, gives null, so callers
     * must check the result before use.
     */
    public static ETrafficUsedApi fromInt(int value) {
        for (ETrafficUsedApi api : values()) {
            if (api.m_value == value) {
                return api;
            }
        }
        return null;
    }
}
