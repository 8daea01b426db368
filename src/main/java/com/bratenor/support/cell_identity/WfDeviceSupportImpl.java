/*
 * Forwards each call straight to the given TelephonyManager, so a null manager throws
 * NullPointerException and permission errors pass through.
 */
package com.bratenor.support.cell_identity;

import android.telephony.TelephonyManager;

/**
 * Reads the device identifiers from the TelephonyManager.
 */
public class WfDeviceSupportImpl implements WfDeviceSupportItf {

    @Override
    public String getImei(TelephonyManager tm) {
        return tm.getImei();
    }

    @Override
    public String getMeid(TelephonyManager tm) {
        return tm.getMeid();
    }
}
