/*
 * Tracks one rate-limited action by holding the uptime of its last activation and the minimum gap
 * required before the next one. sleepNeeded tests the gap. sleepRequiredTime blocks the calling
 * thread for whatever remains of the gap, then stamps the new activation time.
 */
package com.bratenor.engine.sdk;

import android.os.SystemClock;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

class RequiredDelayActionInfo
{

    private static LoggerWrapper             LOG                     = LoggerWrapper.getLogger(LogSection.SDK);

    /**
     * Milliseconds of SystemClock uptime. It starts at 0, so the first check measures from boot
     * and passes once uptime exceeds the minimum.
     */
    private long                             m_lastActivationMillis;

    private long                             m_minimumTimeAllowed;

    public void setLastActivationMillis(long m_lastActivationMillis)
    {
        this.m_lastActivationMillis = m_lastActivationMillis;
    }

    public long getLastActivationMillis()
    {
        return m_lastActivationMillis;
    }

    public void setMinimumTimeAllowed(long m_minimumTimeAllowed)
    {
        this.m_minimumTimeAllowed = m_minimumTimeAllowed;
    }

    public long getMinimumTimeAllowed()
    {
        return m_minimumTimeAllowed;
    }

    public boolean sleepNeeded()
    {
        // The check is inclusive. For example, with a minimum of 600, last activation 10000 and
        // now 10400, 400 <= 600 means a sleep is needed; a gap of exactly 600 still counts.
        return SystemClock.uptimeMillis() - m_lastActivationMillis <= m_minimumTimeAllowed;
    }

    public void sleepRequiredTime()
    {
        long timeDiff = (SystemClock.uptimeMillis() - m_lastActivationMillis);
        if(timeDiff <= m_minimumTimeAllowed)
        {
            // In that example the sleep is 600 - 400 = 200 ms, and at exactly the limit it is 0.
            // An interrupt ends the sleep early and is only logged, and the activation time is
            // updated either way.
            long sleepTime = m_minimumTimeAllowed - timeDiff;
            try
            {
                LOG.i("Sleeping " + sleepTime + " before action");
                Thread.sleep(sleepTime);
            }
            catch (Exception e)
            {
                LOG.i("Sleep interrupted");
            }
        }
        m_lastActivationMillis = SystemClock.uptimeMillis();
    }
}
