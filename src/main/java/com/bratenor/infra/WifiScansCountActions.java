/*
 * Four counters for one period, each bumped by one of the two add methods according to its flag,
 * plus a start time fixed at construction. The getters expose them, and toString gives a one-line
 * summary.
 */
package com.bratenor.infra;

/**
 * The Wi-Fi scan counts of one period: scan requests that the OS took or refused, and scan result
 * reads that were empty or not.
 */
public class WifiScansCountActions {

    private final long m_startTime;
    /**
     * Counters start at zero and only grow; a new object starts a new period.
     */
    private int m_startScanOk;
    private int m_startScanFailed;
    private int m_emptyScanResults;
    private int m_scanResults;

    public WifiScansCountActions(long startTime) {
        m_startTime = startTime;
    }

    public void addStartScan(boolean ok) {
        if (ok) {
            m_startScanOk++;
        } else {
            m_startScanFailed++;
        }
    }

    public void addScanResults(boolean empty) {
        if (empty) {
            m_emptyScanResults++;
        } else {
            m_scanResults++;
        }
    }

    public long getStartTime() {
        return m_startTime;
    }

    public int getStartScanOk() {
        return m_startScanOk;
    }

    public int getStartScanFailed() {
        return m_startScanFailed;
    }

    public int getEmptyScanResults() {
        return m_emptyScanResults;
    }

    public int getScanResults() {
        return m_scanResults;
    }

    @Override
    public String toString() {
        // For example, 3 taken, 1 refused, 5 non-empty and 2 empty reads give "startScan ok=3
        // failed=1, scanResults=5 empty=2".
        return "startScan ok=" + m_startScanOk + " failed=" + m_startScanFailed
                + ", scanResults=" + m_scanResults + " empty=" + m_emptyScanResults;
    }
}
