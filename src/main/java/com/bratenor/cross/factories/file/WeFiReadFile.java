/*
 * Reads a file at random positions. Open must come first and opens a read-only RandomAccessFile.
 * Read, Seek, GetSize and GetFilePointer all work on that one handle, and Close releases it.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.ReadFileItf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file opened for reading, over java.io.RandomAccessFile.
 */
public class WeFiReadFile implements ReadFileItf
{
    private RandomAccessFile m_file;

    @Override
    public void Open(String fullPath) throws IOException
    {
        m_file = new RandomAccessFile(fullPath, "r");
    }

    @Override
    public int Read(byte[] buffer, int offset, int len) throws IOException
    {
        // Returns the count of bytes read, at most len, or -1 once the pointer is at the end of
        // the file.
        return m_file.read(buffer, offset, len);
    }

    @Override
    public int GetSize() throws IOException
    {
        return (int) m_file.length();
    }

    @Override
    public int GetFilePointer() throws IOException
    {
        return (int) m_file.getFilePointer();
    }

    @Override
    public void Seek(int position) throws IOException
    {
        m_file.seek(position);
    }

    @Override
    public void Close() throws IOException
    {
        if (m_file != null)
        {
            // The field is cleared before close, so a second Close does nothing even if this close
            // throws.
            RandomAccessFile f = m_file;
            m_file = null;
            f.close();
        }
    }
}
