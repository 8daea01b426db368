/*
 * Reads a binary file back value by value in the order it was written. Bytes are read ahead from
 * the file into an 8 KiB buffer, and each typed read takes the bytes it needs from there,
 * refilling when the buffer is used up. Numbers are decoded big-endian through WfFileFormat, and
 * strings use the length sentinel of WfBinFileWriter. Open must come first.
 */
package com.bratenor.file;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

////////////////////////////////////////////////////////////////
//
// Reads the binary files written by WfBinFileWriter
// (layout: WfFileFormat). Reading past the end throws
// EOFException.
//
////////////////////////////////////////////////////////////////
public class WfBinFileReader {

    private static final int BUFFER_SIZE = 8192;

    private final FileMgrItf mFileMgr;
    private ReadFileItf mFile;
    /**
     * Bytes read ahead from the file; the unread ones lie from mPos up to mLimit.
     */
    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    private int mPos;
    private int mLimit;
    /**
     * Holds the bytes of one number, eight for the widest.
     */
    private final byte[] mScratch = new byte[8];

    private WfBinFileReader(final FileMgrItf fileMgr) {
        mFileMgr = fileMgr;
    }

    public static WfBinFileReader Create(final FileMgrItf fileMgr) {
        return new WfBinFileReader(fileMgr);
    }

    public void Open(final String fullPath) throws IOException {
        mFile = mFileMgr.AllocateReadFile();
        mFile.Open(fullPath);
        mPos = 0;
        // mPos equal to mLimit marks the buffer as empty, so the first Read fills it from the new
        // file.
        mLimit = 0;
    }

    /** reads exactly len bytes */
    public int Read(final byte[] buffer, final int offset, final int len) throws IOException {
        int done = 0;
        while (done < len) {
            // Refills only once every buffered byte has been used; at the end of the file it
            // throws, and any bytes already copied stay in the caller's buffer.
            if (mPos == mLimit && !Fill()) {
                throw new EOFException("End of file after " + done + " of " + len + " bytes");
            }
            // For example, with 3 bytes buffered and len 10, the first pass copies 3, refills, and
            // the second pass copies the other 7.
            final int n = Math.min(len - done, mLimit - mPos);
            System.arraycopy(mBuffer, mPos, buffer, offset + done, n);
            mPos += n;
            done += n;
        }
        return done;
    }

    public byte ReadInt8() throws IOException {
        Read(mScratch, 0, 1);
        return mScratch[0];
    }

    public boolean ReadBoolean() throws IOException {
        return ReadInt8() != 0;
    }

    public short ReadInt16() throws IOException {
        Read(mScratch, 0, 2);
        // Big-endian: bytes 0x01 0x02 give 258.
        return (short) (((mScratch[0] & 0xff) << 8) | (mScratch[1] & 0xff));
    }

    public int ReadInt32() throws IOException {
        Read(mScratch, 0, 4);
        return WfFileFormat.DeserializeInt32(mScratch, 0);
    }

    public long ReadInt64() throws IOException {
        Read(mScratch, 0, 8);
        return WfFileFormat.DeserializeInt64(mScratch, 0);
    }

    public double ReadDouble() throws IOException {
        return Double.longBitsToDouble(ReadInt64());
    }

    /** a string written by WfBinFileWriter.WriteUTF8; null when null was written */
    public String ReadUTF8() throws IOException {
        // The mask puts the length in 0 to 65535, so the sentinel 0xFFFF compares equal to
        // NULL_STRING_LENGTH instead of reading as -1.
        final int len = ReadInt16() & 0xffff;
        if (len == WfBinFileWriter.NULL_STRING_LENGTH) {
            return null;
        }
        final byte[] bytes = new byte[len];
        Read(bytes, 0, len);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void Close() throws IOException {
        if (mFile != null) {
            // The field is cleared before closing, so a second Close does nothing even if this one
            // throws.
            final ReadFileItf file = mFile;
            mFile = null;
            file.Close();
        }
    }

    private boolean Fill() throws IOException {
        // Reads up to a full buffer; the file only reaching its end, with nothing read, makes this
        // return false.
        final int n = mFile.Read(mBuffer, 0, BUFFER_SIZE);
        if (n <= 0) {
            return false;
        }
        mPos = 0;
        mLimit = n;
        return true;
    }
}
