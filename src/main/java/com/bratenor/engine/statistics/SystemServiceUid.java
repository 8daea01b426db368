/*
 * Names fixed Android system uids so their traffic can be attributed by uid; uid() returns the
 * number, for example 1010 for AID_WIFI.
 */
package com.bratenor.engine.statistics;

/**
 * Android's fixed uids of system services whose traffic no app process shows
 * (android_filesystem_config.h).
 */
public enum SystemServiceUid {
    AID_SYSTEM(1000),
    AID_RADIO(1001),
    AID_BLUETOOTH(1002),
    AID_WIFI(1010),
    AID_MEDIA(1013),
    AID_DHCP(1014),
    AID_DRM(1019),
    AID_NFC(1027);

    private final int m_uid;

    SystemServiceUid(int uid) {
        m_uid = uid;
    }

    public int uid() {
        return m_uid;
    }
}
