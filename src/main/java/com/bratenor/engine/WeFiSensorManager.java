/*
 * The constructor looks up the barometer once, and enable and disable register this listener with
 * the SensorManager while tracking whether it is registered. Each reading is rounded to whole
 * mbar. It is passed on through the app's cmds only when it differs from the last reported value
 * and a minute has passed since that report. The last-report fields change under the instance
 * lock, while the engine call is made outside it.
 */
package com.bratenor.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Listens to the barometer, where the device has one, and gives the engine the air pressure
 * (whole mbar) for the behaviour reports: a change of at least one mbar, at most once a minute.
 */
public class WeFiSensorManager implements SensorEventListener {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    private static final long MIN_REPORT_INTERVAL_MILLIS = 60 * 1000L;

    private final SensorManager m_sensorManager;
    private final Sensor m_pressureSensor;
    private boolean m_registered;
    /**
     * MIN_VALUE here and a zero report time make the first reading always pass both checks.
     */
    private int m_lastReportedMbar = Integer.MIN_VALUE;
    private long m_lastReportTime;

    public WeFiSensorManager(Context context) {
        m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        m_pressureSensor = m_sensorManager != null ? m_sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) : null;
    }

    public synchronized void enableSensorListener() {
        if (m_registered || m_pressureSensor == null) {
            LOG.d("enableSensorListener: registered=", m_registered, ", sensor=", m_pressureSensor);
            return;
        }
        // registerListener returns false on failure, which leaves the flag false so a later enable
        // tries again.
        m_registered = m_sensorManager.registerListener(this, m_pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        LOG.d("enableSensorListener: registered=", m_registered);
    }

    public synchronized void disableSensorListener() {
        if (m_registered) {
            m_sensorManager.unregisterListener(this);
            m_registered = false;
            LOG.d("disableSensorListener");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PRESSURE || event.values.length == 0) {
            return;
        }
        // For example, 1013.4 becomes 1013 and 1013.5 becomes 1014.
        int mbar = Math.round(event.values[0]);
        long now = System.currentTimeMillis();
        synchronized (this) {
            // A change inside the minute is dropped, not delayed. With 1013 reported at t, a 1014
            // reading at t+30s is ignored, and the first differing event after t+60s is reported.
            if (mbar == m_lastReportedMbar || now - m_lastReportTime < MIN_REPORT_INTERVAL_MILLIS) {
                return;
            }
            m_lastReportedMbar = mbar;
            m_lastReportTime = now;
        }
        WeFiCmds cmds = SingleWeFiApp.getInstance().cmds();
        if (cmds != null) {
            cmds.setBarPressure(mbar);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LOG.d("pressure sensor accuracy=", accuracy);
    }
}
