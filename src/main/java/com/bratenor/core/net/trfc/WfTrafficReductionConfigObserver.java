/*
 * Base config observer that turns each created or changed value into an int and passes it with its
 * path to the int overload of SetConfigValue, which subclasses override. Removed values are only
 * logged. Init must set mTrafficReduction before a subclass uses it.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.logger.WfLog;

import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

public abstract class WfTrafficReductionConfigObserver implements
        WfConfigObserverItf {
    static final String module = "TrfcRdct";

    /**
     * Null until Init is called.
     */
    WfTrafficReduction mTrafficReduction;

    WfTrafficReductionConfigObserver() {
    }

    void Init(WfTrafficReduction trafficReduction) {
        mTrafficReduction = trafficReduction;
    }

    /**
     * Creation and change take the same path, so a first value and a later update are handled
     * alike.
     */
    @Override
    public void WfConfig_OnValueCreated(final String configPath,
            WfConfigValueItf newValue) {
        SetConfigValue(configPath, newValue);
    }

    @Override
    public void WfConfig_OnValueRemoved(final String configPath,
            WfConfigValueItf oldValue) {
        WfLog.Debug(module, "WfConfig_OnValueRemoved ignored");
    }

    @Override
    public void WfConfig_OnValueChanged(final String configPath,
            WfConfigValueItf oldValue, WfConfigValueItf newValue) {
        SetConfigValue(configPath, newValue);
    }

    // Note: needs to be overridden by derived class,
    // but this causes problems with wefilang, so only
    // defining empty base function instead of
    // having it pure virtual...
    void SetConfigValue(final String configPath, int int32Val) {
        WfLog.Debug(module,
                " ======= !! =======>> SetConfigValue must be overridden by derived class (should be declared abstract, but wefilang.pl can't handle)");
    }

    /**
     * A value with no int form, or one whose read throws, is logged and dropped, and the int
     * overload is not called.
     */
    private void SetConfigValue(final String configPath, WfConfigValueItf value) {
        int int32Val;
        try {
            Integer int32ValObj = value.GetInt32();
            if (null == int32ValObj) {
                WfLog.Warn(module,
                        "SetConfigValue: WfConfigValueItf.GetInt32() returns null for "
                                + configPath);
                return;
            }
            int32Val = int32ValObj;
        } catch (Exception e) {
            WfLog.Warn(module, "SetConfigValue: Could not get int32 value of "
                    + configPath + ". Error was: " + e.toString());
            return;
        }
        SetConfigValue(configPath, int32Val);
    }
}
