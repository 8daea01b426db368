/*
 * Shares one override network type between the code that receives display-info changes and any
 * reader, through a single volatile field with no other logic.
 */
package com.bratenor.engine.cell;

import android.os.Build;

/**
 * The last override network type the telephony display info reported
 * (TelephonyDisplayInfo.getOverrideNetworkType, e.g. 5G non-standalone). Until one is reported it
 * holds -2 below API 30, where there is none, and -3 (not yet known) from API 30.
 */
public class OverrideNetworkTypeFetcher {

    private static final OverrideNetworkTypeFetcher s_instance = new OverrideNetworkTypeFetcher();

    /**
     * volatile, so a value set on one thread is seen by readers on others without locking; every
     * set replaces it unconditionally.
     */
    private volatile int m_telephonyDisplayInfo = Build.VERSION.SDK_INT < 30 ? -2 : -3;

    public static OverrideNetworkTypeFetcher getInstance() {
        return s_instance;
    }

    private OverrideNetworkTypeFetcher() {
    }

    public int getTelephonyDisplayInfo() {
        return m_telephonyDisplayInfo;
    }

    public void setTelephonyDisplayInfo(int overrideNetworkType) {
        m_telephonyDisplayInfo = overrideNetworkType;
    }
}
