/*
 * ConnMeasurement named "wimax" that adds no fields of its own. Create initializes it as a
 * non-virtual session. Initialize, Copy, ToFile and FromFile pass straight to the base, so stored
 * records hold only base data. ToHessian fills a WimaxSession through the base.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TConnType;

import java.io.IOException;

import wefi.cl.WimaxSession;

public class WimaxMeasurement extends ConnMeasurement {

    public static WimaxMeasurement Create()
    {
        WimaxMeasurement wm = new WimaxMeasurement();
        wm.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
        return wm;
    }
    private WimaxMeasurement(){ mMeasurementName = "wimax";}

    @Override
    public void Initialize(TVirtualSession vsType)
    {
        super.Initialize(vsType);
    }

    public void Copy(final WimaxMeasurement other)
    {
        super.Copy(other);
    }

    @Override public WimaxSession ToHessian()
    {
        WimaxSession wimaxSession = new WimaxSession();
        // The connection type passed here is the only WiMAX-specific input to the session.
        super.ToHessian(wimaxSession, TConnType.CNT_WIMAX);
        return wimaxSession;
    }

    @Override
    public void ToFile(WfBinFileWriter file) throws IOException
    {
        super.ToFile(file);
    }

    @Override public void FromFile(WfBinFileReader file, long localMinusServer) throws IOException
    {
        super.FromFile(file, localMinusServer);
    }

    @Override
    public int GetStorageItemType() { return TStorageItemType.SIT_WIMAX_MEASUREMENT.getValue(); }
}
