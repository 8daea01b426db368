/*
 * Measurement record for periods without a connection, named "no-conn", that adds one 64-bit
 * timestamp to the MsrBase fields. Create builds and initializes it. ToFile and FromFile handle
 * the base header first and then the timestamp, so both must keep that order for stored records to
 * read back.
 */
package com.bratenor.behave;

import androidx.annotation.NonNull;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.NoConnSession;

public class NoConnMeasurement  extends MsrBase  {

    public static NoConnMeasurement Create()
    {
        NoConnMeasurement cn = new NoConnMeasurement();
        cn.Initialize();
        return cn;
    }
    private NoConnMeasurement(){ mMeasurementName = "no-conn";}

    public void Initialize()
    {
        super.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
        // -1 is the starting value until a caller assigns a real timestamp.
        lastTimestamp = -1L;
    }

    public void Copy(final NoConnMeasurement other)
    {
        super.Copy(other);
        lastTimestamp = other.lastTimestamp;
    }

    @Override public NoConnSession ToHessian()
    {
        NoConnSession noConnSession = new NoConnSession();
        // Only base fields go into the session; lastTimestamp is not carried into it.
        super.ToHessian(noConnSession);
        return noConnSession;
    }

    @Override
    public void ToFile(WfBinFileWriter file) throws IOException
    {
        // header
        super.ToFile(file);
        // item data
        file.WriteInt64(lastTimestamp);

    }
    @Override
    public int GetStorageItemType() { return TStorageItemType.SIT_NO_CONN_MEASUREMENT.getValue(); }

    @Override public void FromFile(WfBinFileReader file, long localMinusServer) throws IOException
    {
        super.FromFile(file, localMinusServer);
        // The local-minus-server offset goes only to the base read; this timestamp is read back
        // exactly as stored, with no adjustment.
        lastTimestamp = file.ReadInt64();
    }

    public long lastTimestamp;

    @Override
    public @NonNull
    TStorageItemType getStorageItemType() {
        return TStorageItemType.SIT_NO_CONN_MEASUREMENT;
    }
}
