package com.bratenor.support.cell_identity;

import android.telephony.TelephonyManager;

/**
 * Device identifiers; they need the phone-state permission (SecurityException without it).
 */
public interface WfDeviceSupportItf {

    /** the IMEI of a GSM device, or null */
    String getImei(TelephonyManager tm);

    /** the MEID of a CDMA device, or null */
    String getMeid(TelephonyManager tm);
}
