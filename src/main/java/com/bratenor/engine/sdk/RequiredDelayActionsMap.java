/*
 * Keeps one RequiredDelayActionInfo per delayed action, with WIFI_ON_OFF and REFRESH each set to a
 * 600 ms minimum gap. beforeActivating blocks the caller until that gap since the action's last
 * use has passed. setLastUse stamps the time when the action actually runs.
 */
package com.bratenor.engine.sdk;

import android.os.SystemClock;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.EnumMap;

public class RequiredDelayActionsMap
{

    private static LoggerWrapper                               LOG             = LoggerWrapper.getLogger(LogSection.SDK);

    private EnumMap<RequiredDelayActions, RequiredDelayActionInfo> m_timedActionsMap;

    public RequiredDelayActionsMap()
    {
        m_timedActionsMap = new EnumMap<RequiredDelayActions, RequiredDelayActionInfo>(RequiredDelayActions.class);
        RequiredDelayActionInfo wifiOnOffTiming = new RequiredDelayActionInfo();
        wifiOnOffTiming.setMinimumTimeAllowed(600);
        m_timedActionsMap.put(RequiredDelayActions.WIFI_ON_OFF, wifiOnOffTiming);
        RequiredDelayActionInfo refreshTiming = new RequiredDelayActionInfo();
        refreshTiming.setMinimumTimeAllowed(600);
        m_timedActionsMap.put(RequiredDelayActions.REFRESH, refreshTiming);
    }

   

    public void beforeActivating(RequiredDelayActions actn)
    {
        // Callers must pass WIFI_ON_OFF or REFRESH, the only keys entered in the constructor; any
        // other value finds no entry, and the same holds in setLastUse.
        RequiredDelayActionInfo actionInf = m_timedActionsMap.get(actn);
        if(actionInf.sleepNeeded())
        {
            LOG.i("Sleeping before action " + actn);
            // sleepRequiredTime also sets the last activation to the wake-up time, and a later
            // setLastUse moves it forward again to when the action really ran.
            actionInf.sleepRequiredTime();
        }
    }

    public void setLastUse(RequiredDelayActions actn)
    {
        RequiredDelayActionInfo actionInf = m_timedActionsMap.get(actn);
        actionInf.setLastActivationMillis(SystemClock.uptimeMillis());
        LOG.i("New time for " + actn + " = " + actionInf.getLastActivationMillis());
    }

}
