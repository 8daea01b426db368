/*
 * Turns strings into UTF-8 lines, each ended by a single newline byte, and writes them through a
 * WriteFileItf that the file manager allocates on each Open, OpenEx or Replace. Plain writers pass
 * each line straight to the file. Encrypted writers collect every line in a memory buffer and, on
 * Close, hand the whole buffer to WfFileCrypto.Encrypt and write only the result. One of the open
 * calls must come before WriteLine, and Close ends the file; after Close the writer can be opened
 * again.
 */
package com.bratenor.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

////////////////////////////////////////////////////////////////
//
// Writes a UTF-8 text file line by line ("\n" line ends),
// plain or encrypted (TEncType.AES_CBC_PKCS5). An encrypted
// file is written whole on Close.
//
////////////////////////////////////////////////////////////////
public class WfTextFileWriter {

    private static final byte[] LINE_END = {'\n'};

    private final FileMgrItf mFileMgr;
    private final boolean mEncrypted;
    private WriteFileItf mFile;
    private ByteArrayOutputStream mPlain;

    private WfTextFileWriter(final FileMgrItf fileMgr, final boolean encrypted) {
        mFileMgr = fileMgr;
        mEncrypted = encrypted;
    }

    public static WfTextFileWriter Create(final FileMgrItf fileMgr) {
        return new WfTextFileWriter(fileMgr, false);
    }

    public static WfTextFileWriter CreateEncrypted(final FileMgrItf fileMgr) {
        return new WfTextFileWriter(fileMgr, true);
    }

    /** creates the file, or empties it */
    public void Open(final String fullPath) throws IOException {
        OpenEx(fullPath, TOpenPos.BEGIN);
    }

    /** END appends to the file (plain files only) */
    public void OpenEx(final String fullPath, final TOpenPos pos) throws IOException {
        // Refused before any file is allocated, since Close writes the encryption of only the
        // lines buffered in this session.
        if (mEncrypted && pos == TOpenPos.END) {
            throw new IOException("Cannot append to an encrypted file");
        }
        mFile = mFileMgr.AllocateWriteFile();
        mFile.OpenEx(fullPath, pos);
        // Each open gets a fresh buffer, so lines of an earlier file never reach the next one.
        StartBuffer();
    }

    /** writes a new file that replaces the old one on Close */
    public void Replace(final String fullPath) throws IOException {
        mFile = mFileMgr.AllocateWriteFile();
        mFile.Replace(fullPath);
        StartBuffer();
    }

    public void WriteLine(final String line) throws IOException {
        final byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        if (mEncrypted) {
            // Encrypted lines stay in memory until Close, so nothing of them is on disk before
            // then.
            mPlain.write(bytes, 0, bytes.length);
            mPlain.write(LINE_END, 0, 1);
        } else {
            mFile.Write(bytes, 0, bytes.length);
            mFile.Write(LINE_END, 0, 1);
        }
    }

    public void Close() throws IOException {
        if (mFile != null) {
            // mFile is cleared before anything is written, so a second Close, even after a failure
            // here, does nothing.
            final WriteFileItf file = mFile;
            mFile = null;
            try {
                if (mEncrypted) {
                    final byte[] enc = WfFileCrypto.Encrypt(mPlain.toByteArray());
                    file.Write(enc, 0, enc.length);
                }
            } finally {
                // The buffer is dropped and the file closed even when encryption or the write
                // throws; the exception still reaches the caller.
                mPlain = null;
                file.Close();
            }
        }
    }

    private void StartBuffer() {
        // Plain writers hold no buffer at all.
        mPlain = mEncrypted ? new ByteArrayOutputStream() : null;
    }
}
