/*
 * Keeps a small set of behaviour values in memory and mirrors them to one binary file. Create
 * loads whatever is there, then writes it back at once to prove the file is writable. Every
 * setter, PromoteConnectionId and both session reports change a field and then call Store, which
 * rewrites the whole record from the fingerprint on. Load must read the fields in exactly the
 * order Store writes them. Each Load or Store takes its own file manager from the FileGlobals
 * factory and hands it back through Release.
 */
package com.bratenor.behave;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;

import java.io.IOException;

/**
 * The behaviour manager's state kept across runs, in one file rewritten on each change: the last
 * synchronized local, GMT and server times, the last connection id given, the times of the last
 * shutdown and of the last item-limit overflow, and a summary of the last Wi-Fi and cell sessions.
 */
class BehaveParams
{
    private static final String module = "BehaviorMgr";
    /**
     * Written first; a file that does not start with it is not read at all.
     */
    private static final int FINGER_PRINT = 0xBE4A0001;

    private final String mFileName;
    private long mLocalMs;
    private long mGmtMs;
    private long mServerMs;
    private long mConnectionId;
    private long mLastWeFiShutdownMs;
    private long mLastLimitExceededMs;
    private final long[] mLastWiFiSession = new long[4]; // rx, tx, duration, bandwidth
    /**
     * Uses the same four slots as the Wi-Fi summary.
     */
    private final long[] mLastCellSession = new long[4];
    /**
     * Starts empty rather than null, so WriteUTF8 always has a string to write.
     */
    private String mLastCellId = "";

    /**
     * Returns null when the file cannot be written. A missing or unreadable file starts from
     * zeros.
     */
    static BehaveParams Create(final String fileName)
    {
        BehaveParams params = new BehaveParams(fileName);
        // Load reports no errors. A failed read keeps the fields read before the failure, and the
        // rest stay zero.
        params.Load();
        // Storing right after loading rewrites the file from the current fields. A file with an
        // unrecognized fingerprint is therefore replaced with zeroed values.
        if (params.Store() != 0)
            return null;
        return params;
    }

    private BehaveParams(final String fileName)
    {
        mFileName = fileName;
    }

    long getLocalMs() { return mLocalMs; }
    long getGmtMs() { return mGmtMs; }
    long getServerMs() { return mServerMs; }
    long getLastWeFiShutdownMs() { return mLastWeFiShutdownMs; }
    long getLastLimitExceededMs() { return mLastLimitExceededMs; }

    /**
     * Each setter rewrites the whole file right away.
     */
    void setLocalMs(long value) { mLocalMs = value; Store(); }
    void setGmtMs(long value) { mGmtMs = value; Store(); }
    void setServerMs(long value) { mServerMs = value; Store(); }
    void setLastWeFiShutdownMs(long value) { mLastWeFiShutdownMs = value; Store(); }
    void setLastLimitExceededMs(long value) { mLastLimitExceededMs = value; Store(); }

    /**
     * These are clock differences: local 10,000 and server 9,400 give a LocalMinusServer of 600.
     */
    long LocalMinusServer() { return mLocalMs - mServerMs; }
    long LocalMinusGmt() { return mLocalMs - mGmtMs; }
    long GmtMinusServer() { return mGmtMs - mServerMs; }

    /**
     * Gives the next connection id; ids stay unique across runs.
     */
    long PromoteConnectionId()
    {
        // The id is incremented and stored before it is returned, so on a successful store it is
        // already on disk. The first id after a fresh start is 1.
        mConnectionId++;
        Store();
        return mConnectionId;
    }

    void ReportSessionWiFi(final Traffic total, long duration, int bw)
    {
        Summary(mLastWiFiSession, total, duration, bw);
        Store();
    }

    void ReportSessionCell(final Traffic total, long duration, int bw, final String cellId)
    {
        Summary(mLastCellSession, total, duration, bw);
        // A null cell id is stored as empty.
        mLastCellId = cellId != null ? cellId : "";
        Store();
    }

    private static void Summary(long[] summary, final Traffic total, long duration, int bw)
    {
        summary[0] = total.mRx;
        summary[1] = total.mTx;
        summary[2] = duration;
        // The int bandwidth is widened to long.
        summary[3] = bw;
    }

    private void Load()
    {
        FileMgrItf fileMgr = null;
        WfBinFileReader in = null;
        try
        {
            fileMgr = FileGlobals.GetFactory().CreateFileMgr();
            fileMgr.Open();
            // With no file yet, the fields keep their zero defaults.
            if (!fileMgr.FileExists(mFileName))
                return;
            in = WfBinFileReader.Create(fileMgr);
            in.Open(mFileName);
            // A wrong fingerprint stops reading before any field changes.
            if (in.ReadInt32() != FINGER_PRINT)
            {
                WfLog.Warn(module, "Behavior params file is not recognized, starting anew: " + mFileName);
                return;
            }
            // The read order must match Store exactly: six longs, four Wi-Fi values, four cell
            // values, then the cell id.
            mLocalMs = in.ReadInt64();
            mGmtMs = in.ReadInt64();
            mServerMs = in.ReadInt64();
            mConnectionId = in.ReadInt64();
            mLastWeFiShutdownMs = in.ReadInt64();
            mLastLimitExceededMs = in.ReadInt64();
            for (int i = 0; i < mLastWiFiSession.length; i++)
                mLastWiFiSession[i] = in.ReadInt64();
            for (int i = 0; i < mLastCellSession.length; i++)
                mLastCellSession[i] = in.ReadInt64();
            mLastCellId = in.ReadUTF8();
        }
        catch (IOException e)
        {
            WfLog.Warn(module, "Failed to read behavior params: " + e.toString());
        }
        finally
        {
            if (in != null)
            {
                // Errors on close are dropped, so they cannot replace the outcome of the read.
                try { in.Close(); } catch (IOException e) { }
            }
            Release(fileMgr);
        }
    }

    /**
     * Returns 0 on success.
     */
    private int Store()
    {
        FileMgrItf fileMgr = null;
        WfBinFileWriter out = null;
        int ret = 0;
        try
        {
            fileMgr = FileGlobals.GetFactory().CreateFileMgr();
            fileMgr.Open();
            out = WfBinFileWriter.Create(fileMgr);
            out.Replace(mFileName);
            // Every Store writes the full record, starting with the fingerprint.
            out.WriteInt32(FINGER_PRINT);
            out.WriteInt64(mLocalMs);
            out.WriteInt64(mGmtMs);
            out.WriteInt64(mServerMs);
            out.WriteInt64(mConnectionId);
            out.WriteInt64(mLastWeFiShutdownMs);
            out.WriteInt64(mLastLimitExceededMs);
            for (long v : mLastWiFiSession)
                out.WriteInt64(v);
            for (long v : mLastCellSession)
                out.WriteInt64(v);
            out.WriteUTF8(mLastCellId);
        }
        catch (IOException e)
        {
            WfLog.Err(module, "Failed to store behavior params: " + e.toString());
            // This is the only path on which Store returns non-zero, and Create turns it into a
            // null result.
            ret = -1070;
        }
        finally
        {
            if (out != null)
            {
                try { out.Close(); } catch (IOException e) { }
            }
            // The manager is released in finally, so it goes back to the factory on errors too.
            Release(fileMgr);
        }
        return ret;
    }

    private static void Release(FileMgrItf fileMgr)
    {
        if (fileMgr != null)
        {
            // The manager is closed before it is handed back to the factory.
            fileMgr.Close();
            FileFactoryItf factory = FileGlobals.GetFactory();
            factory.ReleaseFileMgr(fileMgr);
        }
    }
}
