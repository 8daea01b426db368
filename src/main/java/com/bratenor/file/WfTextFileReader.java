/*
 * Gives the lines of a UTF-8 text file, plain or encrypted. A plain file is decoded as it is read;
 * an encrypted one is read whole, decrypted with WfFileCrypto, and its lines served from memory.
 * Open must come before ReadLine.
 */
package com.bratenor.file;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

////////////////////////////////////////////////////////////////
//
// Reads a UTF-8 text file line by line, plain or encrypted
// (TEncType.AES_CBC_PKCS5)
//
////////////////////////////////////////////////////////////////
public class WfTextFileReader {

    private final FileMgrItf mFileMgr;
    private final boolean mEncrypted;
    private ReadFileItf mFile;
    private BufferedReader mReader;

    private WfTextFileReader(final FileMgrItf fileMgr, final boolean encrypted) {
        mFileMgr = fileMgr;
        mEncrypted = encrypted;
    }

    public static WfTextFileReader Create(final FileMgrItf fileMgr) {
        return new WfTextFileReader(fileMgr, false);
    }

    public static WfTextFileReader CreateEncrypted(final FileMgrItf fileMgr) {
        return new WfTextFileReader(fileMgr, true);
    }

    public void Open(final String fullPath) throws IOException {
        mFile = mFileMgr.AllocateReadFile();
        mFile.Open(fullPath);
        InputStream in = new ReadFileInputStream(mFile);
        // CBC decryption needs the whole cipher text at once, so the full file is read into memory
        // before the first line is available.
        if (mEncrypted) {
            final ByteArrayOutputStream all = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            int n;
            // Ends when the stream reports the end of the file, as -1 or 0.
            while ((n = in.read(buf, 0, buf.length)) > 0) {
                all.write(buf, 0, n);
            }
            in = new ByteArrayInputStream(WfFileCrypto.Decrypt(all.toByteArray()));
        }
        mReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** the next line without its line end; null at the end of the file */
    public String ReadLine() throws IOException {
        // Ends a line at \n, \r or \r\n, none of which is returned.
        return mReader.readLine();
    }

    public void Close() throws IOException {
        // The reader holds no handle of its own beside mFile, so only the file is closed; the
        // cleared field makes a second Close do nothing.
        mReader = null;
        if (mFile != null) {
            final ReadFileItf file = mFile;
            mFile = null;
            file.Close();
        }
    }
}
