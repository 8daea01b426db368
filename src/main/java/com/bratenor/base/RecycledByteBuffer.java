/*
 * Loads a whole file into one reused array and hands it out one byte at a time. readEntireFile
 * resets the length and cursor, then fills the array, doubling its size whenever it becomes full.
 * hasMore and get then walk the bytes in order. The array never shrinks, so after a large file it
 * keeps its size for later reads.
 */
package com.bratenor.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A byte buffer that is filled with a whole file and read byte by byte; its array is kept and
 * reused (grown when needed) from one file to the next.
 */
public class RecycledByteBuffer
{
    private static final int INITIAL_SIZE = 4096;

    private byte[] m_buffer = new byte[INITIAL_SIZE];
    private int m_length;
    private int m_pos;

    /** replaces the contents with the file's bytes and starts reading at the first */
    public void readEntireFile(File file) throws IOException
    {
        m_length = 0;
        m_pos = 0;
        InputStream in = new FileInputStream(file);
        try
        {
            int n;
            // Each read asks only for the free room in the array. read returns -1 at end of file,
            // which ends the loop.
            while ((n = in.read(m_buffer, m_length, m_buffer.length - m_length)) >= 0)
            {
                m_length += n;
                // Doubling when full keeps room for the next read. For example, a 5000-byte file
                // grows the array from 4096 to 8192 after the first fill.
                if (m_length == m_buffer.length)
                {
                    m_buffer = Arrays.copyOf(m_buffer, m_buffer.length * 2);
                }
            }
        }
        finally
        {
            // The stream is closed in finally, so it is released even when a read throws.
            in.close();
        }
    }

    public boolean hasMore()
    {
        return m_pos < m_length;
    }

    /** the next byte; throws when there is none left */
    public byte get() throws IllegalAccessException
    {
        // Reading past the end throws a checked IllegalAccessException, which callers must catch,
        // so check hasMore first.
        if (m_pos >= m_length)
        {
            throw new IllegalAccessException("No more bytes in buffer");
        }
        return m_buffer[m_pos++];
    }
}
