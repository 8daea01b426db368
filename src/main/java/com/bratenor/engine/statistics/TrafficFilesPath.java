/*
 * Builds the sysfs paths of one interface's byte counters from its name alone, without checking
 * that the interface or the files exist.
 */
package com.bratenor.engine.statistics;

/**
 * The kernel files that count the received and sent bytes of one network interface.
 */
public class TrafficFilesPath {

    private static final String NET_CLASS_DIR = "/sys/class/net/";

    private final String m_interfaceName;

    public TrafficFilesPath(String interfaceName) {
        m_interfaceName = interfaceName;
    }

    public String interfaceName() {
        return m_interfaceName;
    }

    public String rxBytesPath() {
        // For wlan0 this is /sys/class/net/wlan0/statistics/rx_bytes; txBytesPath differs only in
        // the last file name.
        return NET_CLASS_DIR + m_interfaceName + "/statistics/rx_bytes";
    }

    public String txBytesPath() {
        return NET_CLASS_DIR + m_interfaceName + "/statistics/tx_bytes";
    }

    @Override
    public String toString() {
        return m_interfaceName + "[" + rxBytesPath() + "," + txBytesPath() + "]";
    }
}
