/*
 * Adapts a ReadFileItf to the InputStream API so that stream readers such as InputStreamReader can
 * decode the file; closing the stream closes the file.
 */
package com.bratenor.file;

import java.io.IOException;
import java.io.InputStream;

////////////////////////////////////////////////////////////////
//
// An InputStream over a ReadFileItf
//
////////////////////////////////////////////////////////////////
class ReadFileInputStream extends InputStream {

    private final ReadFileItf mFile;

    ReadFileInputStream(final ReadFileItf file) {
        mFile = file;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        int n = mFile.Read(b, 0, 1);
        // The mask turns byte 0xFF into 255 rather than -1, which would look like the end of the
        // stream; n of 0 or -1 both report the end.
        return n <= 0 ? -1 : (b[0] & 0xff);
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int len) throws IOException {
        // The InputStream contract asks for 0 when 0 bytes are requested, so the file is not read
        // at all.
        if (len == 0) {
            return 0;
        }
        return mFile.Read(buffer, offset, len);
    }

    @Override
    public void close() throws IOException {
        mFile.Close();
    }
}
