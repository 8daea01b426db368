/*
 * Streams one file, opened at construction, as an HTTP POST body in parts of a size the caller
 * picks. CreateItf is the only way to get an instance. GetTotalDataLength reports the length read
 * right after the open. GetNextDataPart reads forward from a running offset until that many bytes
 * were given, then closes the stream and returns 0 on every later call. The stream is the one
 * piece of changing state, and it is closed at the end, on a short read or on a read error.
 */
package com.bratenor.net.util;

import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Supplies a file as the body of an HTTP POST. The file is closed once all of it was supplied.
 */
public class WfHttpFileSupplier implements WfHttpDataSupplierItf
{
    private final long mLength;
    private FileInputStream mStream;
    private long mSupplied;

    /** throws WfException when the file cannot be opened */
    public static WfHttpDataSupplierItf CreateItf(final String path) throws WfException
    {
        return new WfHttpFileSupplier(path);
    }

    private WfHttpFileSupplier(final String path) throws WfException
    {
        File file = new File(path);
        try
        {
            mStream = new FileInputStream(file);
        }
        catch (IOException e)
        {
            throw new WfException("Cannot open " + path + ": " + e.getMessage());
        }
        mLength = file.length();
    }

    @Override
    public int HttpDataSupplier_GetTotalDataLength() throws WfException
    {
        if (mLength > Integer.MAX_VALUE)
            throw new WfException("File too big to upload: " + mLength + " bytes");
        return (int) mLength;
    }

    @Override
    public synchronized int HttpDataSupplier_GetNextDataPart(byte[] b, int len) throws WfException
    {
        if (mStream == null)
            return 0;
        int count = 0;
        try
        {
            // Fills b from index 0 with up to len bytes, never past mLength; e.g. a 10-byte file
            // read with len 4 gives 4, 4 and 2 bytes, and the stream closes on the third call.
            while (count < len && mSupplied < mLength)
            {
                int n = mStream.read(b, count, (int) Math.min(len - count, mLength - mSupplied));
                if (n < 0)
                    break;
                count += n;
                mSupplied += n;
            }
            if (mSupplied >= mLength || count < len)
                Close();
            return count;
        }
        catch (IOException e)
        {
            Close();
            throw new WfException("File read failed: " + e.getMessage());
        }
    }

    private void Close()
    {
        try
        {
            mStream.close();
        }
        catch (IOException e)
        {
            // the data was read; a failing close changes nothing for the upload
        }
        mStream = null;
    }
}
