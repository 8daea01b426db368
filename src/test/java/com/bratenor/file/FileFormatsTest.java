package com.bratenor.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.types.uxt.TAppRecordReason;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipFile;

import uxt.WfGeoAppRecord;

/** The file formats the caches, configuration and behaviour files are kept in, over java.io. */
public class FileFormatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileMgrItf fm;

    @Before
    public void open() throws IOException {
        fm = new FileFactory().CreateFileMgr();
        fm.Open();
    }

    @After
    public void close() {
        fm.Close();
    }

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void binaryFileRoundTripsEveryTypeAcrossBufferBoundaries() throws IOException {
        String f = path("b.bin");
        char[] longChars = new char[10000];
        Arrays.fill(longChars, 'x');
        String longStr = new String(longChars);
        WfBinFileWriter w = WfBinFileWriter.Create(fm);
        w.Open(f);
        for (int i = 0; i < 2000; i++) { // 8+ KiB of numbers: the buffers fill and flush mid-value
            w.WriteInt8((byte) -i);
            w.WriteInt16((short) -i);
            w.WriteInt32(-i * 100003);
            w.WriteInt64(-i * 10000000019L);
        }
        w.WriteBoolean(true);
        w.WriteDouble(-1.5e-300);
        w.WriteUTF8(null);
        w.WriteUTF8("");
        w.WriteUTF8("Café \u05e9\u05dc\u05d5\u05dd \ud83d\ude00");
        w.WriteUTF8(longStr);
        w.Close();

        WfBinFileReader r = WfBinFileReader.Create(fm);
        r.Open(f);
        for (int i = 0; i < 2000; i++) {
            assertEquals((byte) -i, r.ReadInt8());
            assertEquals((short) -i, r.ReadInt16());
            assertEquals(-i * 100003, r.ReadInt32());
            assertEquals(-i * 10000000019L, r.ReadInt64());
        }
        assertTrue(r.ReadBoolean());
        assertEquals(-1.5e-300, r.ReadDouble(), 0);
        assertNull(r.ReadUTF8());
        assertEquals("", r.ReadUTF8());
        assertEquals("Café \u05e9\u05dc\u05d5\u05dd \ud83d\ude00", r.ReadUTF8());
        assertEquals(longStr, r.ReadUTF8());
        try {
            r.ReadInt32();
            fail("read past the end");
        } catch (EOFException expected) {
        }
        r.Close();

        // the layout is big-endian, as WfFileFormat's (de)serializers and WfRandomAccessFile read it
        byte[] buf = new byte[12];
        assertEquals(4, WfFileFormat.SerializeInt32(0x01020304, buf, 0));
        assertEquals(12, WfFileFormat.SerializeInt64(-2L, buf, 4));
        assertArrayEquals(new byte[] {1, 2, 3, 4, -1, -1, -1, -1, -1, -1, -1, -2}, buf);
        assertEquals(0x01020304, WfFileFormat.DeserializeInt32(buf, 0));
        assertEquals(-2L, WfFileFormat.DeserializeInt64(buf, 4));
        assertEquals(7, WfFileFormat.SerializeUTF8InclSize("hé", buf, 2, 10));
        assertEquals(0x0003, ((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
        try {
            WfFileFormat.SerializeUTF8InclSize("too long", buf, 0, 6);
            fail("a string longer than its room");
        } catch (IOException expected) {
        }
    }

    @Test
    public void uxtAppRecordsSerializedOneAfterAnotherReadBackInOrder() throws IOException {
        byte[] buf = new byte[512];
        int end = 0;
        String[] apps = {"com.first", "com.second.app"};
        for (int i = 0; i < apps.length; i++)
            end += WfGeoAppRecord.Create(apps[i], 1000 + i, TAppRecordReason.NOT_VALID, 7 + i).Serialize(buf, end, buf.length);
        String f = path("apps.bin");
        Files.write(new File(f).toPath(), Arrays.copyOf(buf, end));
        WfBinFileReader r = WfBinFileReader.Create(fm);
        r.Open(f);
        for (int i = 0; i < apps.length; i++) {
            assertEquals(apps[i], r.ReadUTF8());
            assertEquals(7 + i, r.ReadInt64()); // session
            assertEquals(1000 + i, r.ReadInt64()); // start
            for (int field = 0; field < 3; field++) // duration, rx, tx
                r.ReadInt64();
            assertEquals(0, r.ReadInt8() + r.ReadInt8()); // start and end reasons
        }
        try {
            r.ReadInt8();
            fail("read past the records");
        } catch (EOFException expected) {
        }
        r.Close();
    }

    @Test
    public void truncatedBinaryFileEndsWithEofAndMissingFileCannotOpen() throws IOException {
        String f = path("t.bin");
        WfBinFileWriter w = WfBinFileWriter.Create(fm);
        w.Open(f);
        w.WriteUTF8("hello");
        w.Close();
        byte[] all = Files.readAllBytes(new File(f).toPath());
        Files.write(new File(f).toPath(), Arrays.copyOf(all, all.length - 2));
        WfBinFileReader r = WfBinFileReader.Create(fm);
        r.Open(f);
        try {
            r.ReadUTF8();
            fail("a string cut short");
        } catch (EOFException expected) {
        }
        r.Close();
        try {
            WfBinFileReader.Create(fm).Open(path("missing.bin"));
            fail("opened a missing file");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void replaceKeepsTheOldFileUntilClose() throws IOException {
        String f = path("r.bin");
        WfBinFileWriter w = WfBinFileWriter.Create(fm);
        w.Open(f);
        w.WriteInt32(1);
        w.Close();
        w = WfBinFileWriter.Create(fm);
        w.Replace(f);
        w.WriteInt32(2);
        w.WriteInt32(3);
        WfRandomAccessFile during = WfRandomAccessFile.Create(fm);
        during.Open(f, TOpenMode.READ);
        assertEquals(4, during.GetSize());
        assertEquals(1, during.ReadInt32());
        during.Close();
        w.Close();

        WfRandomAccessFile r = WfRandomAccessFile.Create(fm);
        r.Open(f, TOpenMode.READ);
        assertEquals(8, r.GetSize());
        r.Seek(4);
        assertEquals(3, r.ReadInt32());
        assertEquals(8, r.GetFilePointer());
        assertEquals(0, r.Read(new byte[4], 0, 4));
        try {
            r.ReadInt64();
            fail("read past the end");
        } catch (EOFException expected) {
        }
        r.Close();
        assertFalse(new File(f + ".tmp").exists());
        try {
            WfRandomAccessFile.Create(fm).Open(f, TOpenMode.READ_WRITE);
            fail("only reading is supported");
        } catch (IOException expected) {
        }
    }

    @Test
    public void textFilesPlainAppendedAndEncrypted() throws IOException {
        String plain = path("p.txt");
        WfTextFileWriter w = WfTextFileWriter.Create(fm);
        w.Open(plain);
        w.WriteLine("first");
        w.Close();
        w = WfTextFileWriter.Create(fm);
        w.OpenEx(plain, TOpenPos.END);
        w.WriteLine("second \u00e9");
        w.Close();
        assertEquals("first\nsecond \u00e9\n", new String(Files.readAllBytes(new File(plain).toPath()), StandardCharsets.UTF_8));

        String enc = path("e.txt");
        w = WfTextFileWriter.CreateEncrypted(fm);
        w.Open(enc);
        w.WriteLine("user=me");
        w.WriteLine("password=secret");
        w.Close();
        String onDisk = new String(Files.readAllBytes(new File(enc).toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("secret"));
        WfTextFileReader r = WfTextFileReader.CreateEncrypted(fm);
        r.Open(enc);
        assertEquals("user=me", r.ReadLine());
        assertEquals("password=secret", r.ReadLine());
        assertNull(r.ReadLine());
        r.Close();

        try {
            WfTextFileWriter.CreateEncrypted(fm).OpenEx(enc, TOpenPos.END);
            fail("appended to an encrypted file");
        } catch (IOException expected) {
        }
        // a plain file read as encrypted, and a cut one, are refused
        for (byte[] bad : new byte[][] {"plain text, not encrypted at all".getBytes(), new byte[5]}) {
            Files.write(new File(enc).toPath(), bad);
            try {
                WfTextFileReader.CreateEncrypted(fm).Open(enc);
                fail("decrypted garbage");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void csvRecordsWithCommasQuotesAndLineEndsRoundTrip() throws IOException {
        String f = path("c.csv");
        ArrayList<String> rec1 = new ArrayList<>(Arrays.asList("plain", "a,b", "say \"hi\"", "two\nlines", "", null));
        ArrayList<String> rec2 = new ArrayList<>(Arrays.asList("x"));
        WfCsvWriter w = WfCsvWriter.Create(fm);
        w.Replace(f);
        w.WriteRecord(rec1);
        w.WriteRecord(rec2);
        w.Close();

        WfCsvReader r = WfCsvReader.Create(fm);
        r.Open(f);
        rec1.set(5, "");
        assertEquals(rec1, r.ReadRecord());
        assertEquals("plain,\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\",,", r.GetLastReadLine());
        assertEquals(rec2, r.ReadRecord());
        assertNull(r.ReadRecord());
        assertNull(r.GetLastReadLine());
        r.Close();

        Files.write(new File(f).toPath(), "a,\"open\nstill open\n".getBytes());
        r = WfCsvReader.Create(fm);
        r.Open(f);
        try {
            r.ReadRecord();
            fail("a record ending inside quotes");
        } catch (IOException expected) {
        }
        r.Close();
    }

    @Test
    public void fileManagerOperationsAndTheirFailures() throws IOException {
        FileMgrItf closed = new FileFactory().CreateFileMgr();
        try {
            closed.AllocateReadFile();
            fail("a closed manager gave a file");
        } catch (IOException expected) {
        }

        String dir = path("d/e");
        fm.MkParentDir(dir + "/f.txt");
        assertTrue(fm.FolderExists(dir));
        assertFalse(fm.FileExists(dir));
        Files.write(new File(dir, "b.txt").toPath(), "bee".getBytes());
        Files.write(new File(dir, "a.txt").toPath(), "ay".getBytes());
        fm.MkDir(dir + "/sub");
        fm.CopyFile(dir + "/a.txt", dir + "/b.txt");
        assertEquals("ay", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
        fm.RenameFile(dir + "/b.txt", dir + "/a.txt");
        assertFalse(fm.FileExists(dir + "/b.txt"));
        Files.write(new File(dir, "c.txt").toPath(), "see".getBytes());

        assertEquals("[a.txt, c.txt, sub]", fm.EnumFolderContents(dir, TDirEntryFilter.ALL).toString());
        assertEquals("[a.txt, c.txt]", fm.EnumFolderContents(dir, TDirEntryFilter.FILES_ONLY).toString());
        assertEquals("[sub]", fm.EnumFolderContents(dir, TDirEntryFilter.FOLDERS_ONLY).toString());

        fm.CreateZip(dir + "/all.zip", dir);
        try (ZipFile zip = new ZipFile(dir + "/all.zip")) {
            assertEquals(2, zip.size()); // the files, neither the folder nor the zip itself
            assertTrue(zip.getEntry("a.txt") != null && zip.getEntry("c.txt") != null);
        }

        assertTrue(fm.DeleteFile(dir + "/c.txt"));
        assertFalse(fm.DeleteFile(dir + "/c.txt"));
        assertEquals(0, fm.GetLastModificationTimeInMillisSince1970UTC(dir + "/c.txt"));
        assertTrue(fm.GetLastModificationTimeInMillisSince1970UTC(dir + "/a.txt") > 0);
        try {
            fm.EnumFolderContents(path("nowhere"), TDirEntryFilter.ALL);
            fail("listed a missing folder");
        } catch (FileNotFoundException expected) {
        }
        try {
            fm.CopyFile(path("nowhere.txt"), dir + "/x.txt");
            fail("copied a missing file");
        } catch (FileNotFoundException expected) {
        }
        fm.RmDir(path("d"));
        assertFalse(fm.FolderExists(path("d")));
    }
}
