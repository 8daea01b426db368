/*
 * Reads numbers and byte runs from any position of a binary file, moving with Seek. Unlike
 * WfBinFileReader it reads nothing ahead, so GetFilePointer always gives the position of the next
 * byte to be read. Open must come first.
 */
package com.bratenor.file;

import java.io.EOFException;
import java.io.IOException;

////////////////////////////////////////////////////////////////
//
// Reads a binary file (layout: WfFileFormat) at any position
//
////////////////////////////////////////////////////////////////
public class WfRandomAccessFile {

    private final FileMgrItf mFileMgr;
    private ReadFileItf mFile;
    private final byte[] mScratch = new byte[8];

    private WfRandomAccessFile(final FileMgrItf fileMgr) {
        mFileMgr = fileMgr;
    }

    public static WfRandomAccessFile Create(final FileMgrItf fileMgr) {
        return new WfRandomAccessFile(fileMgr);
    }

    /** only READ is supported */
    public void Open(final String fullPath, final TOpenMode mode) throws IOException {
        // Any other mode fails before a file is allocated.
        if (mode != TOpenMode.READ) {
            throw new IOException("Open mode not supported: " + mode);
        }
        mFile = mFileMgr.AllocateReadFile();
        mFile.Open(fullPath);
    }

    /** reads up to len bytes, fewer only at the end of the file; returns how many */
    public int Read(final byte[] buffer, final int offset, final int len) throws IOException {
        int done = 0;
        while (done < len) {
            // A single file read may give fewer bytes than asked, so it is repeated until len
            // bytes arrive or the file ends.
            final int n = mFile.Read(buffer, offset + done, len - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        return done;
    }

    public int ReadInt32() throws IOException {
        ReadFully(4);
        return WfFileFormat.DeserializeInt32(mScratch, 0);
    }

    public long ReadInt64() throws IOException {
        ReadFully(8);
        return WfFileFormat.DeserializeInt64(mScratch, 0);
    }

    public int GetFilePointer() throws IOException {
        return mFile.GetFilePointer();
    }

    public int GetSize() throws IOException {
        return mFile.GetSize();
    }

    public void Seek(final int position) throws IOException {
        mFile.Seek(position);
    }

    public void Close() throws IOException {
        if (mFile != null) {
            final ReadFileItf file = mFile;
            mFile = null;
            file.Close();
        }
    }

    private void ReadFully(final int len) throws IOException {
        // A short read near the end becomes EOFException; the bytes it took have still moved the
        // position.
        if (Read(mScratch, 0, len) != len) {
            throw new EOFException("End of file");
        }
    }
}
