/*
 * Captures wall time, device up time, device awake time and process age together in one call.
 * Until regenerateUpTimes runs, all four read as zero.
 */
package com.bratenor.engine;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

/**
 * How long the device and this process have been up, taken when regenerateUpTimes is called (on
 * each engine service creation) and shown in the engine's toString.
 */
public class UpTimes {

    private long m_takenAt;
    private long m_deviceUpMillis;
    private long m_deviceAwakeMillis;
    private long m_processUpMillis;

    public void regenerateUpTimes() {
        m_takenAt = System.currentTimeMillis();
        m_deviceUpMillis = SystemClock.elapsedRealtime();
        // uptimeMillis stops while the device is in deep sleep, unlike elapsedRealtime, so awake
        // time is at most up time.
        m_deviceAwakeMillis = SystemClock.uptimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_processUpMillis = m_deviceUpMillis - Process.getStartElapsedRealtime();
        } else {
            // Before Android N there is no process start time, so this falls back to the CPU time
            // the process has used, which measures something different from its age.
            m_processUpMillis = Process.getElapsedCpuTime();
        }
    }

    public long takenAt() {
        return m_takenAt;
    }

    public long deviceUpMillis() {
        return m_deviceUpMillis;
    }

    public long deviceAwakeMillis() {
        return m_deviceAwakeMillis;
    }

    public long processUpMillis() {
        return m_processUpMillis;
    }

    @Override
    public String toString() {
        // Integer division truncates, so 5999 ms shows as 5s.
        return "takenAt=" + m_takenAt +
                ",deviceUp=" + m_deviceUpMillis / 1000 + "s" +
                ",deviceAwake=" + m_deviceAwakeMillis / 1000 + "s" +
                ",processUp=" + m_processUpMillis / 1000 + "s";
    }
}
