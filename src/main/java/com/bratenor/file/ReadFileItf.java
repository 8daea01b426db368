/*
 * Declares a file opened for reading: Open with a full path, Read into a buffer, query size and
 * position, Seek, then Close.
 */
package com.bratenor.file;

import java.io.IOException;

////////////////////////////////////////////////////////////////
//
// A file opened for reading, with a position that can be moved
//
////////////////////////////////////////////////////////////////
public interface ReadFileItf {

    /** throws FileNotFoundException when the file is missing */
    void Open(String fullPath) throws IOException;

    /** reads up to len bytes; returns how many were read, -1 at the end of the file */
    int Read(byte[] buffer, int offset, int len) throws IOException;

    /**
     * Size and positions are int byte counts, so they end at Integer.MAX_VALUE.
     */
    int GetSize() throws IOException;

    int GetFilePointer() throws IOException;

    void Seek(int position) throws IOException;

    void Close() throws IOException;
}
