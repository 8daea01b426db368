/*
 * Contract met by a file manager's write file: one of Open, OpenEx or Replace first, then Write
 * calls, then Close, which for Replace is the step that puts the new file in place.
 */
package com.bratenor.file;

import java.io.IOException;

////////////////////////////////////////////////////////////////
//
// A file opened for writing
//
////////////////////////////////////////////////////////////////
public interface WriteFileItf {

    /** creates the file, or empties it when it exists */
    void Open(String fullPath) throws IOException;

    /** creates the file when missing; END appends to it, BEGIN empties it */
    void OpenEx(String fullPath, TOpenPos pos) throws IOException;

    /**
     * Writes a new file that replaces the old one only when Close succeeds, so the old contents
     * survive a failure in between.
     */
    void Replace(String fullPath) throws IOException;

    /**
     * Writes len bytes of buffer starting at offset.
     */
    void Write(byte[] buffer, int offset, int len) throws IOException;

    void Close() throws IOException;
}
