/*
 * Both static entry points lock the class and call current(), which may first close the running
 * batch before counting.
 */
package com.bratenor.infra.os.factories;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.WifiScansCountActions;

/**
 * Counts the scan requests and scan result reads of the process; each day's counts go to the
 * analytics when the first event of the next day comes.
 */
public class WiFiScanCounter {

    private static final long PERIOD_MS = 24L * 60 * 60 * 1000;

    private static WifiScansCountActions s_counts;

    public static synchronized void setStartScanCount(boolean ok) {
        current().addStartScan(ok);
    }

    public static synchronized void setScanResultsCount(boolean empty) {
        current().addScanResults(empty);
    }

    private static WifiScansCountActions current() {
        long now = System.currentTimeMillis();
        // The period runs from the batch's start, not from midnight: with a start at 0, a call at
        // 86,399,999 ms adds to the batch, while a call at 86,400,000 reports it first.
        if (s_counts != null && now - s_counts.getStartTime() >= PERIOD_MS) {
            AnalyticsManager.getInstance().trackWifiScansCount(s_counts);
            s_counts = null;
        }
        if (s_counts == null) {
            // Reporting happens only here, so a batch waits for the next count after its period
            // ends; no timer sends it.
            s_counts = new WifiScansCountActions(now);
        }
        return s_counts;
    }
}
