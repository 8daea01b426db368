/*
 * Implements the file manager contract directly on java.io.File and streams. Only the read-file
 * and write-file allocators require Open; every path operation works whatever the open flag says.
 * File methods that report failure with false are turned into IOException, except where false or 0
 * is the intended answer. Copying and zipping share one 8 KB copy loop.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.WriteFileItf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File system operations over java.io.File.
 */
public class WeFiFileMgr implements FileMgrItf
{
    /**
     * Set by Open and cleared by Close; only the two allocators check it.
     */
    private boolean m_open;

    @Override
    public void Open() throws IOException
    {
        m_open = true;
    }

    @Override
    public void Close()
    {
        m_open = false;
    }

    private void checkOpen() throws IOException
    {
        if (!m_open)
        {
            throw new IOException("File manager is not open");
        }
    }

    @Override
    public ReadFileItf AllocateReadFile() throws IOException
    {
        checkOpen();
        return new WeFiReadFile();
    }

    @Override
    public WriteFileItf AllocateWriteFile() throws IOException
    {
        checkOpen();
        return new WeFiWriteFile();
    }

    @Override
    public boolean FileExists(String fullPath)
    {
        return new File(fullPath).isFile();
    }

    @Override
    public boolean FolderExists(String fullPath)
    {
        return new File(fullPath).isDirectory();
    }

    @Override
    public boolean DeleteFile(String fullPath) throws IOException
    {
        File f = new File(fullPath);
        // A missing path is not an error and gives false. A file, or an empty folder, that exists
        // but cannot be deleted throws.
        if (!f.exists())
        {
            return false;
        }
        if (!f.delete())
        {
            throw new IOException("Cannot delete " + fullPath);
        }
        return true;
    }

    @Override
    public void CopyFile(String srcPath, String dstPath) throws IOException
    {
        // Both streams are closed even on failure. An existing destination is overwritten. A
        // missing source throws before the destination is created.
        InputStream in = new FileInputStream(srcPath);
        try
        {
            OutputStream out = new FileOutputStream(dstPath);
            try
            {
                copy(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    @Override
    public void RenameFile(String srcPath, String dstPath) throws IOException
    {
        File dst = new File(dstPath);
        // An existing destination is deleted first. If the rename then fails, that destination is
        // already gone.
        if (dst.exists() && !dst.delete())
        {
            throw new IOException("Cannot replace " + dstPath);
        }
        if (!new File(srcPath).renameTo(dst))
        {
            throw new IOException("Cannot rename " + srcPath + " to " + dstPath);
        }
    }

    @Override
    public void MkDir(String fullPath) throws IOException
    {
        File dir = new File(fullPath);
        // An existing folder is accepted; missing parent folders are created as well.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot make folder " + fullPath);
        }
    }

    @Override
    public void MkParentDir(String fullFilePath) throws IOException
    {
        // The path is made absolute first, so a bare name such as a.txt still has a parent, the
        // working folder.
        File parent = new File(fullFilePath).getAbsoluteFile().getParentFile();
        if (parent != null)
        {
            MkDir(parent.getPath());
        }
    }

    @Override
    public void RmDir(String fullPath) throws IOException
    {
        File dir = new File(fullPath);
        // A missing path or a plain file is ignored.
        if (dir.isDirectory())
        {
            deleteTree(dir);
        }
    }

    /**
     * Depth-first: children go before their folder, because a folder must be empty to be deleted.
     * The first failure stops the walk and leaves the rest in place.
     */
    private static void deleteTree(File f) throws IOException
    {
        File[] children = f.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteTree(child);
            }
        }
        if (!f.delete())
        {
            throw new IOException("Cannot delete " + f);
        }
    }

    @Override
    public long GetLastModificationTimeInMillisSince1970UTC(String fullPath) throws IOException
    {
        // 0 for a missing file, as File.lastModified gives
        return new File(fullPath).lastModified();
    }

    @Override
    public ArrayList<DirEntryElement> EnumFolderContents(String folderPath, TDirEntryFilter filter) throws IOException
    {
        // null means the path is not a folder or cannot be read; it is reported as
        // FileNotFoundException.
        File[] files = new File(folderPath).listFiles();
        if (files == null)
        {
            throw new FileNotFoundException("No folder " + folderPath);
        }
        // Sorted by path, so entries come in a stable order.
        Arrays.sort(files);
        ArrayList<DirEntryElement> res = new ArrayList<DirEntryElement>();
        for (File f : files)
        {
            boolean isFile = f.isFile();
            // ALL takes everything. Otherwise an entry is kept when being a file matches the
            // filter: FILES_ONLY keeps files, and any other filter keeps non-files such as
            // folders.
            if (filter == TDirEntryFilter.ALL || (filter == TDirEntryFilter.FILES_ONLY) == isFile)
            {
                res.add(new DirEntryElement(f.getName(), isFile));
            }
        }
        return res;
    }

    @Override
    public void CreateZip(String zipFilePath, String folderPath) throws IOException
    {
        // Only the top level is zipped; sub-folders are skipped.
        File[] files = new File(folderPath).listFiles();
        if (files == null)
        {
            throw new FileNotFoundException("No folder " + folderPath);
        }
        Arrays.sort(files);
        // Made absolute so the zip can be recognized and skipped when it is written inside the
        // folder being zipped.
        File zip = new File(zipFilePath).getAbsoluteFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try
        {
            for (File f : files)
            {
                if (!f.isFile() || f.getAbsoluteFile().equals(zip))
                {
                    continue;
                }
                // Entry names are bare file names, without any folder path.
                out.putNextEntry(new ZipEntry(f.getName()));
                InputStream in = new FileInputStream(f);
                try
                {
                    copy(in, out);
                }
                finally
                {
                    in.close();
                }
                out.closeEntry();
            }
        }
        finally
        {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies until end of stream; closing the streams is left to the callers.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
    }
}
