/*
 * Writes values to a binary file in WfFileFormat order. Values are gathered in an 8 KiB buffer and
 * written to the file only when the buffer lacks room or on Close, so nothing reaches the file
 * before that. Open empties the file, while Replace hands the file object a path whose old file is
 * replaced on Close. Every write method needs one of them first.
 */
package com.bratenor.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

////////////////////////////////////////////////////////////////
//
// Writes binary files in the layout of WfFileFormat. A string
// is a 16-bit length and its UTF-8 bytes; a null string has
// the length 0xFFFF and no bytes.
//
////////////////////////////////////////////////////////////////
public class WfBinFileWriter {

    /**
     * The length 0xFFFF marks a null string, so no string may be that long.
     */
    static final int NULL_STRING_LENGTH = 0xffff;
    private static final int BUFFER_SIZE = 8192;

    private final FileMgrItf mFileMgr;
    private WriteFileItf mFile;
    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    /**
     * How many bytes wait in mBuffer to be written to the file.
     */
    private int mPos;

    private WfBinFileWriter(final FileMgrItf fileMgr) {
        mFileMgr = fileMgr;
    }

    public static WfBinFileWriter Create(final FileMgrItf fileMgr) {
        return new WfBinFileWriter(fileMgr);
    }

    /** creates the file, or empties it */
    public void Open(final String fullPath) throws IOException {
        mFile = mFileMgr.AllocateWriteFile();
        mFile.Open(fullPath);
        mPos = 0;
    }

    /** writes a new file that replaces the old one on Close */
    public void Replace(final String fullPath) throws IOException {
        mFile = mFileMgr.AllocateWriteFile();
        mFile.Replace(fullPath);
        mPos = 0;
    }

    public void Write(final byte[] buffer, final int offset, final int len) throws IOException {
        // With mPos 8000 and len 500, the buffer is written out first and the 500 bytes go to its
        // start; with len 10000 they go to the file directly, after what was buffered, so the
        // order is kept.
        if (len > BUFFER_SIZE - mPos) {
            Flush();
            if (len > BUFFER_SIZE) {
                mFile.Write(buffer, offset, len);
                return;
            }
        }
        System.arraycopy(buffer, offset, mBuffer, mPos, len);
        mPos += len;
    }

    public void WriteInt8(final byte value) throws IOException {
        Reserve(1);
        mBuffer[mPos++] = value;
    }

    public void WriteBoolean(final boolean value) throws IOException {
        Reserve(1);
        // Reserve makes room first, since each Serialize method writes into mBuffer without a
        // bound check.
        mPos = WfFileFormat.SerializeBoolean(value, mBuffer, mPos);
    }

    public void WriteInt16(final short value) throws IOException {
        Reserve(2);
        mPos = WfFileFormat.SerializeInt16(value, mBuffer, mPos);
    }

    public void WriteInt32(final int value) throws IOException {
        Reserve(4);
        mPos = WfFileFormat.SerializeInt32(value, mBuffer, mPos);
    }

    public void WriteInt64(final long value) throws IOException {
        Reserve(8);
        mPos = WfFileFormat.SerializeInt64(value, mBuffer, mPos);
    }

    public void WriteDouble(final double value) throws IOException {
        WriteInt64(Double.doubleToLongBits(value));
    }

    public void WriteUTF8(final String str) throws IOException {
        if (str == null) {
            WriteInt16((short) NULL_STRING_LENGTH);
            return;
        }
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // Lengths 0 to 0xFFFE are allowed; 0xFFFF would read back as null. For example, "é" is
        // written as 00 02 C3 A9.
        if (bytes.length >= NULL_STRING_LENGTH) {
            throw new IOException("String too long for the file: " + bytes.length + " bytes");
        }
        WriteInt16((short) bytes.length);
        Write(bytes, 0, bytes.length);
    }

    public void Close() throws IOException {
        if (mFile != null) {
            final WriteFileItf file = mFile;
            try {
                // The flush sits in try so that the file is closed even when writing the last
                // bytes fails; the cleared field makes a second Close do nothing.
                Flush();
            } finally {
                mFile = null;
                file.Close();
            }
        }
    }

    private void Reserve(final int len) throws IOException {
        // Flushing only when the value would not fit keeps each value whole inside one buffer.
        if (BUFFER_SIZE - mPos < len) {
            Flush();
        }
    }

    private void Flush() throws IOException {
        if (mPos > 0) {
            mFile.Write(mBuffer, 0, mPos);
            mPos = 0;
        }
    }
}
