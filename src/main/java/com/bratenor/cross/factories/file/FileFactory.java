/*
 * Hands out a new WeFiFileMgr for each request and closes a manager when it is released.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileMgrItf;

/**
 * The file factory of the platform: file managers over java.io.
 */
public class FileFactory implements FileFactoryItf
{
    @Override
    public FileMgrItf CreateFileMgr()
    {
        return new WeFiFileMgr();
    }

    @Override
    public void ReleaseFileMgr(FileMgrItf fileMgr)
    {
        // Close clears the open flag, so that manager's allocators throw afterwards.
        fileMgr.Close();
    }
}
