/*
 * Declares the file system operations the file readers and writers depend on: allocating file
 * objects to read or write, testing and deleting paths, copying, renaming, making and removing
 * folders, listing and zipping. Open must come before any other call and Close after the last one.
 * The readers in this package allocate one file object each time they open a file and close it
 * themselves.
 */
package com.bratenor.file;

import java.io.IOException;
import java.util.ArrayList;

////////////////////////////////////////////////////////////////
//
// File system operations of the platform. Open before use,
// Close when done.
//
////////////////////////////////////////////////////////////////
public interface FileMgrItf {

    void Open() throws IOException;

    void Close();

    /**
     * Gives an unopened file object; callers here open it with a full path at once and close it
     * when done.
     */
    ReadFileItf AllocateReadFile() throws IOException;

    WriteFileItf AllocateWriteFile() throws IOException;

    /**
     * Takes the full path of a file; a separate method tests for folders.
     */
    boolean FileExists(String fullPath);

    boolean FolderExists(String fullPath);

    /** returns false when there was no such file */
    boolean DeleteFile(String fullPath) throws IOException;

    /** overwrites the destination */
    void CopyFile(String srcPath, String dstPath) throws IOException;

    void RenameFile(String srcPath, String dstPath) throws IOException;

    /** makes the folder and its missing parents */
    void MkDir(String fullPath) throws IOException;

    /** makes the folder that holds the file (and its missing parents) */
    void MkParentDir(String fullFilePath) throws IOException;

    /** deletes the folder and everything in it */
    void RmDir(String fullPath) throws IOException;

    long GetLastModificationTimeInMillisSince1970UTC(String fullPath) throws IOException;

    /**
     * Lists the entries of the folder as name and file-or-folder pairs, keeping those the filter
     * lets through.
     */
    ArrayList<DirEntryElement> EnumFolderContents(String folderPath, TDirEntryFilter filter) throws IOException;

    /** zips the files of the folder (not its sub-folders) into the zip file */
    void CreateZip(String zipFilePath, String folderPath) throws IOException;
}
