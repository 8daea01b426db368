/*
 * Answers the core's device and OS questions. It draws on Android build constants, the OS
 * factory's identifiers, and its cell commands for SIM and network operators.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.sys.WfDeviceAndOsItf;

/**
 * The device, OS and SIM facts the core sends to the server, read from Android.
 */
public class DeviceAndOsProviderImpl implements WfDeviceAndOsItf {

    /**
     * Package name that the installed-package check below looks up.
     */
    private static final String SPRINT_CM_PACKAGE = "com.sprint.cm";

    @Override
    public String GetUeid() {
        return OsObjects.factory().deviceId();
    }

    @Override
    public String GetUuid() {
        return OsObjects.factory().getUUID();
    }

    @Override
    public String GetManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String GetModel() {
        return Build.MODEL;
    }

    @Override
    public TOsCode GetOsCode() {
        return TOsCode.OSC_ANDROID;
    }

    @Override
    public String GetOsVersionString() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String GetHomeCarrier() {
        return OsObjects.factory().cellCmds().getSimOperatorName();
    }

    @Override
    public String GetCarrierPlmn() {
        return OsObjects.factory().cellCmds().getNetworkOperator();
    }

    @Override
    public String GetSimOperatorId() {
        return OsObjects.factory().cellCmds().getSimOperator();
    }

    /**
     * EAP-SIM needs a SIM with an operator; Android's Wi-Fi supports the method from API 18.
     */
    @Override
    public boolean SupportsEapSim() {
        // Both conditions must hold: SDK level 18 or above, and a SIM operator string that is
        // neither null nor empty. On API 17, for example, the result is false whatever the SIM.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !TextUtils.isEmpty(OsObjects.factory().cellCmds().getSimOperator());
    }

    @Override
    public boolean SprintCmInstalled() {
        try {
            // Only whether the package exists matters; the returned info is discarded.
            SingleServiceContext.getInstance().App().getPackageManager().getPackageInfo(SPRINT_CM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package is not found; other exceptions are not caught here.
            return false;
        }
    }
}
