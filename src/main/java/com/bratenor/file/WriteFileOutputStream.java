/*
 * Lets stream-based code write through a WriteFileItf: both write methods forward to Write and
 * close forwards to Close, with no buffering in between.
 */
package com.bratenor.file;

import java.io.IOException;
import java.io.OutputStream;

////////////////////////////////////////////////////////////////
//
// An OutputStream over a WriteFileItf
//
////////////////////////////////////////////////////////////////
class WriteFileOutputStream extends OutputStream {

    private final WriteFileItf mFile;

    WriteFileOutputStream(final WriteFileItf file) {
        mFile = file;
    }

    @Override
    public void write(final int b) throws IOException {
        // Wraps the byte in a one-element array; the cast keeps the low eight bits, as
        // OutputStream requires.
        mFile.Write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int len) throws IOException {
        mFile.Write(buffer, offset, len);
    }

    @Override
    public void close() throws IOException {
        mFile.Close();
    }
}
