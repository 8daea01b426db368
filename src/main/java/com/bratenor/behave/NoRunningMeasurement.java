/*
 * ConnMeasurement named "no-run" that records a not-running session in monitor mode. ToHessian
 * returns null, so callers must handle a missing session for this type.
 */
package com.bratenor.behave;

import androidx.annotation.Nullable;

import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TSessType;

import wefi.cl.EmptyBaseSession;

public class NoRunningMeasurement extends ConnMeasurement {
    public static NoRunningMeasurement Create() {
        NoRunningMeasurement wm = new NoRunningMeasurement();
        wm.Initialize();
        return wm;
    }

    public void Initialize()
    {
        super.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
        // These are assigned after the base call, so they are the values left in place after
        // initialization.
        sessType = TSessType.TST_NOT_RUNNING;
        connMode = TConnMode.WCM_MONITOR_MODE;
    }

    private NoRunningMeasurement(){ mMeasurementName = "no-run";}

    @Override
    public int GetStorageItemType() { return TStorageItemType.SIT_NO_RUNNING_MEASUREMENT.getValue(); }

    @Override @Nullable public EmptyBaseSession ToHessian() {return null;
    }
}
