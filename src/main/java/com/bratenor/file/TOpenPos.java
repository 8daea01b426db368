package com.bratenor.file;

////////////////////////////////////////////////////////////////
//
// Where writing starts in a file opened for writing
//
////////////////////////////////////////////////////////////////
public enum TOpenPos {
    /** the file is emptied first */
    BEGIN,
    /** appends to what the file holds */
    END
}
