/*
 * Writes a file either in place or by replacement. Open and OpenEx write straight to the path,
 * either truncating it or, with TOpenPos.END, appending to it. Replace instead writes to the path
 * plus ".tmp" and remembers the path. Close then forces the data to disk, closes the stream and
 * moves the temporary file over the target.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.TOpenPos;
import com.bratenor.file.WriteFileItf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file opened for writing, over java.io.FileOutputStream. Replace writes "<path>.tmp" and
 * renames it over the file on Close.
 */
public class WeFiWriteFile implements WriteFileItf
{
    private static final String TEMP_SUFFIX = ".tmp";

    private FileOutputStream m_out;
    private String m_replacePath;

    @Override
    public void Open(String fullPath) throws IOException
    {
        OpenEx(fullPath, TOpenPos.BEGIN);
    }

    @Override
    public void OpenEx(String fullPath, TOpenPos pos) throws IOException
    {
        // Only TOpenPos.END appends; BEGIN and any other value truncate the file to zero length.
        m_out = new FileOutputStream(fullPath, pos == TOpenPos.END);
        m_replacePath = null;
    }

    @Override
    public void Replace(String fullPath) throws IOException
    {
        // Creates the target's missing parent directories, so a path in a new folder can be
        // replaced.
        new File(fullPath).getAbsoluteFile().getParentFile().mkdirs();
        m_out = new FileOutputStream(fullPath + TEMP_SUFFIX, false);
        m_replacePath = fullPath;
    }

    @Override
    public void Write(byte[] buffer, int offset, int len) throws IOException
    {
        m_out.write(buffer, offset, len);
    }

    @Override
    public void Close() throws IOException
    {
        if (m_out == null)
        {
            return;
        }
        FileOutputStream out = m_out;
        m_out = null;
        // Forces the bytes to the device before the rename, so the renamed file holds the full
        // contents.
        out.getFD().sync();
        out.close();
        if (m_replacePath != null)
        {
            File tmp = new File(m_replacePath + TEMP_SUFFIX);
            File dst = new File(m_replacePath);
            m_replacePath = null;
            // If the plain rename fails, the target is deleted and the rename is tried once more.
            // When either step fails an IOException is thrown and the temporary file stays.
            // Because m_out is already null, another Close returns at once.
            if (!tmp.renameTo(dst))
            {
                if (!dst.delete() || !tmp.renameTo(dst))
                {
                    throw new IOException("Cannot replace " + dst);
                }
            }
        }
    }
}
