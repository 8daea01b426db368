package com.bratenor.behave;

import android.util.Log;

import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;

import java.io.IOException;

public class WfMeasureFileMgr {
    private static final String module = "WfMeasureFileMgr";

    public static WfMeasureFileMgr Create()
    {
        return new WfMeasureFileMgr();
    }

    private WfMeasureFileMgr() {
    }

    /**
     * Writes the version stamp, then the item, then the validity marker. LoadMeasurement accepts
     * the file only when both stamps match. Exceptions inside the body are printed and rethrown to
     * the caller.
     */
    public void Store(final StorageItemDatabaseItf storageMeasurementItem, String fileName, FileMgrItf fileMgr, boolean isClosed) throws Exception {
        Log.d(module, "Start store. type: " + storageMeasurementItem.getStorageItemType() +  " isClosed: " + isClosed + " measurement. filename" + fileName);
        WfBinFileWriter out = null;
        try {
            out = WfBinFileWriter.Create(fileMgr);
            WfLog.Debug(module, FILE_MSG(new StringBuilder("Start store: ").append(isClosed).append(" measurement."), fileName));
            out.Open(fileName);
            //save a version to distinguish between different versions
            out.WriteInt32(-1412628430);
            storageMeasurementItem.ToFile(out);//write the item into file
            // Only the temporary copies go to the database here; a closed measurement gets its row when
            // Storage.Add takes it, once its disconnect reason is known.
            if (!isClosed) storageMeasurementItem.toDatabase(false);//write the item into the database
            //add a stamp of validity at the end of the file
            out.WriteInt32(VALIDITY_VERIFIER);
            WfLog.Debug(module, FILE_MSG(new StringBuilder("End store: ").append(isClosed).append(" measurement."), fileName));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (null != out) {
                try {
                    out.Close();
                } catch (IOException e) {
                }
            }

        }

    }

    /**
     * Returns false when the file is absent, the version differs or the end marker is wrong. Read
     * errors propagate to the caller after the reader is closed.
     */
    public boolean LoadMeasurement(final String fileName, StorageItemItf rSummaryMeasure, FileMgrItf fileMgr, boolean isClosed) throws Exception {
        String measureKind = "incomplete";
        if(isClosed) {
            measureKind = "closed";
        }

        boolean rc = false;
        WfBinFileReader in = null;

        try {
            fileMgr.Open();
            if (fileMgr.FileExists(fileName)) {
                in = WfBinFileReader.Create(fileMgr);
                in.Open(fileName);
                int actualVersion = in.ReadInt32();
                if (actualVersion  == -1412628430) {
                    //version is compatible - read rest of object
                    rSummaryMeasure.FromFile(in, 0L);//read and load the object
                    //now look for the validity marker at the end of the file
                    int validityMarker = in.ReadInt32();
                    if (validityMarker == VALIDITY_VERIFIER) {
                        rc = true;
                        WfLog.Debug(module, FILE_MSG(new StringBuilder("Loaded an ").append(measureKind).append(" measurement."), fileName));
                    } else {
                        //validity marker is missing
                        WfLog.Warn(module, FILE_MSG(new StringBuilder(measureKind).append(" measurement file is invalid. Ignoring measurement."), fileName));
                    }
                } else {
                    //version is incompatible
                    WfLog.Warn(module, FILE_MSG(new StringBuilder(measureKind).append(" measurement file is from an older version. Ignoring."), fileName));
                }
            }
        } finally {
            if (in != null)
                try {
                    in.Close();
                } catch (IOException e) {
                }
        }

        return rc;
    }


    public String FILE_MSG(StringBuilder header, final String fileName) {
        return FILE_MSG(header.toString(), fileName);
    }

    String FILE_MSG(final String header, final String fileName) {
        return new StringBuilder(header).append(" Filename: ").append(fileName).toString();
    }

    /**
     * Written last by Store. A truncated file fails this check.
     */
    private static final int VALIDITY_VERIFIER = 0x01020304;
}
