/*
 * Holds one entry of a folder listing as an immutable pair of its name and whether it is a file or
 * a folder.
 */
package com.bratenor.file;

////////////////////////////////////////////////////////////////
//
// An entry of a folder listing
//
////////////////////////////////////////////////////////////////
public class DirEntryElement {

    private final String mName;
    private final boolean mIsFile;

    public DirEntryElement(final String name, final boolean isFile) {
        mName = name;
        mIsFile = isFile;
    }

    /** the entry's name, without the folder */
    public String GetName() {
        return mName;
    }

    public boolean IsFile() {
        return mIsFile;
    }

    @Override
    public String toString() {
        // Gives just the name, so a printed list of entries shows names and not the file or folder
        // flag.
        return mName;
    }
}
