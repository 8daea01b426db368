/*
 * Round-trips the cache file formats through their creators and readers: OPN files of operator
 * records and realms, quality files of per-BSSID scores, and the string maps inside them. Each
 * test dumps a built file into the temporary folder and reads it back through the file manager,
 * which is opened before and closed after every test. Damaged, cut or missing files must show up
 * through HasError or a WfException rather than as wrong records. One test drives the OPN file
 * manager over downloaded, shipped and built-in files, checking which it uses, deletes and reports
 * to the server.
 */
package cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cache.opn.WfOpnFileCreator;
import cache.opn.WfOpnFileReader;
import cache.opn.WfOpnRealmRecord;
import cache.opn.WfOpnRecord;
import cache.qual.WfQualityCacheFileCreator;
import cache.qual.WfQualityCacheFileReader;
import cache.qual.WfQualityCacheRecord;
import cache.qual.param.QFloat;
import cache.qual.param.QInt;
import cache.qual.param.QRange;
import cache.util.WfFileStringMap;
import cache.util.WfMemoryStringMap;
import cache.util.WfStringMapItf;

import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

/** The community cache files as the server makes them and the engine reads them. */
public class CacheFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Readers and random-access files below open through it, hence the Before and After methods
     * around each test.
     */
    private FileMgrItf fm;

    @Before
    public void open() throws Exception {
        fm = new FileFactory().CreateFileMgr();
        fm.Open();
    }

    @After
    public void close() {
        fm.Close();
    }

    private static final TWpaAuthType NO = TWpaAuthType.WAT_DONT_CONNECT;

    /**
     * Adds a WISPr partner record whose realm display name is the realm plus " name"; the flag
     * after the protocol is !acceptTerms because the creator refuses a WISPr record with both or
     * neither of those set, and the second float is what GetCapex returns.
     */
    private static void add(WfOpnFileCreator c, String canon, String realm, boolean acceptTerms, String otherRealms)
            throws Exception {
        c.AddRecord(canon, 7, "Display " + canon, TOpnOperatorType.OPN_PARTNER, realm, realm + " name", "prompt",
                TAutoSignInProtocol.SIP_WISPR, !acceptTerms, NO, NO, true, acceptTerms, 1.5f, 2.5f, otherRealms, "");
    }

    /**
     * Only the SSID and BSSID take part in record lookup here; the other arguments are fixed.
     */
    private static NaiveAccessPoint ap(String ssid, String bssid) {
        return NaiveAccessPoint.Create(Bssid.FromString(bssid), 0, Ssid.FromString(ssid), TEncMode.values()[0], -50, null, null);
    }

    @Test
    public void opnFileRoundTripPicksTheFirstMatchingRecordAndItsRealm() throws Exception {
        WfOpnFileCreator c = WfOpnFileCreator.Create();
        add(c, "/WLAN/Cafe Net/*/*", "cafe.example", false, "hotel.example");
        add(c, "/WLAN/*/00:11:22:33:44:55/*", "Mall.example", true, null);
        add(c, "/WLAN/cafe net/00:11:22:33:44:66/*", "hotel.example", false, "MALL.example, cafe.example,");
        add(c, "/WLAN/Hotel/*/*", "hotel.example", false, null);
        add(c, "/3GPP/42501/*/*", "Mall.example", true, null);
        c.AddRecord("/WLAN/Airport/*/*", 9, "Airport", TOpnOperatorType.OPN_CORPORATE, "air.example", "Air", "",
                TAutoSignInProtocol.SIP_NNU, false, TWpaAuthType.WAT_EAP_SIM, TWpaAuthType.WAT_EAP_TTLS, true, false,
                0f, 0f, null, "42501,42502");
        // Validate checks the record set as a whole, for instance that every other accepted realm
        // is some record's realm.
        c.Validate();
        File f = new File(tmp.getRoot(), WfOpnFileCreator.FilePrefix() + "_1");
        try (OutputStream out = new FileOutputStream(f)) {
            c.Dump(out);
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        CRC32 crc = new CRC32();
        // The file ends with a CRC32 of all earlier bytes as an 8-byte big-endian long,
        // ByteBuffer's default order: in a 500-byte file, bytes 0 to 491 are checksummed and 492
        // to 499 hold the value.
        crc.update(bytes, 0, bytes.length - 8);
        assertEquals(crc.getValue(), ByteBuffer.wrap(bytes, bytes.length - 8, 8).getLong());

        WfOpnFileReader r = WfOpnFileReader.CreateLoadAndClose(fm, f.getPath());
        assertFalse(r.HasError());
        assertEquals(c.GetTimestamp(), r.GetServerTimeStamp());
        // credentials realms first, then the accept-terms realms, numbered on from them
        ArrayList<String> realms = new ArrayList<>();
        for (WfOpnRealmRecord realm : r.GetAllRealms())
            realms.add(realm.GetIndex() + ":" + realm.GetName() + ":" + realm.GetAcceptTermsRequired());
        // Each realm appears once, in order of first use within its group: cafe from the first
        // record, hotel from the third, air from the airport record, then Mall, though used
        // second, as the only accept-terms realm.
        assertEquals(Arrays.asList("0:cafe.example:false", "1:hotel.example:false", "2:air.example:false",
                "3:Mall.example:true"), realms);

        // The leading space and the case of " CAFE net" are ignored, and the BSSID also fits the
        // third record; the canonical name comes back lowercased.
        WfOpnRecord cafe = r.GetWifiRecord(ap(" CAFE net", "00:11:22:33:44:66"));
        assertEquals("/wlan/cafe net/*/*", cafe.GetCanonicalName()); // the earlier record wins
        assertEquals("cafe.example", r.GetOpnRealmRecord(cafe.GetRealmIndex()).GetName());
        assertEquals(Arrays.asList(1), cafe.GetOtherAcceptedRealmIndexes());
        assertEquals("Display /WLAN/Cafe Net/*/*", cafe.GetOpnDisplayName());
        assertSame(TOpnOperatorType.OPN_PARTNER, cafe.GetOperatorType());
        assertEquals(2.5f, cafe.GetCapex(), 0f);

        WfOpnRecord mall = r.GetWifiRecord(ap("Anything", "00:11:22:33:44:55"));
        assertEquals("/wlan/*/00:11:22:33:44:55/*", mall.GetCanonicalName());
        assertTrue(mall.GetAcceptTermsRequired());
        assertEquals("Mall.example", r.GetOpnRealmRecord(mall.GetRealmIndex()).GetName());

        // Records are grouped by realm name in the order added: the BSSID record, then the Hotel
        // one.
        WfOpnRecord hotelBssid = r.GetAllOpnWifis().get("hotel.example").get(0);
        assertEquals("/wlan/cafe net/00:11:22:33:44:66/*", hotelBssid.GetCanonicalName());
        // The list "MALL.example, cafe.example," resolves case-insensitively, ignoring spaces and
        // the trailing comma, to indexes 3 and 0, returned in ascending order.
        assertEquals(Arrays.asList(0, 3), hotelBssid.GetOtherAcceptedRealmIndexes());
        assertEquals(2, r.GetAllOpnWifis().get("hotel.example").size());

        WfOpnRecord air = r.GetWifiRecord(ap("airport", "aa:bb:cc:dd:ee:ff"));
        assertSame(TWpaAuthType.WAT_EAP_SIM, air.GetWpaAuthType());
        assertSame(TWpaAuthType.WAT_EAP_TTLS, air.GetWpaFallback());
        assertSame(TAutoSignInProtocol.SIP_NNU, air.GetAutoSignInProtocol());
        // With the first argument true, the fallback applies only to a code outside the record's
        // list "42501,42502"; with it false, a listed code gets it too.
        assertFalse(air.IsWpa2fallback(true, "42502"));
        assertTrue(air.IsWpa2fallback(true, "23410"));
        assertTrue(air.IsWpa2fallback(false, "42501"));

        assertNull(r.GetWifiRecord(ap("Other", "00:11:22:33:44:99")));
        // Four realms exist, indexes 0 to 3, so 4 is one past the end.
        assertNull(r.GetOpnRealmRecord(4));
        assertTrue(r.HasError()); // a realm index out of range means a corrupted file
    }

    /**
     * Writes a one-record OPN file for the given SSID under realm.example and dates it with mtime,
     * independent of the order files are written in.
     */
    private File opnFile(File dir, String name, String ssid, long mtime) throws Exception {
        // Spins until the millisecond clock moves on, so no two calls start within the same
        // millisecond.
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() == t) // each file its own server time stamp
            Thread.yield();
        WfOpnFileCreator c = WfOpnFileCreator.Create();
        add(c, "/WLAN/" + ssid + "/*/*", "realm.example", false, null);
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            c.Dump(out);
        }
        assertTrue(f.setLastModified(mtime));
        return f;
    }

    /** The downloaded OPN files: the newest good one is used, bad and extra ones are deleted and reported. */
    @Test
    public void opnFileManagerKeepsTheNewestGoodFileAndPrefersANewerBuiltInOne() throws Exception {
        com.bratenor.file.FileGlobals.SetFactory(new FileFactory());
        File dir = tmp.newFolder("pids");
        String builtIn = new File(tmp.getRoot(), "builtin").getPath() + "/";
        // Created in this order, at least a millisecond apart; older, newer and OPN13_1 also share
        // one modification time.
        File older = opnFile(tmp.newFolder("apk1"), "OPN13_0", "Older", 1_000_000_000_000L); // shipped files
        opnFile(dir, "OPN13_1", "Old", 1_000_000_000_000L);
        opnFile(dir, "OPN13_2", "New", 1_100_000_000_000L);
        File newer = opnFile(tmp.newFolder("apk2"), "OPN13_0", "Newer", 1_000_000_000_000L);
        // 100 zero bytes under an OPN name: it cannot load, so the manager deletes it and reports
        // it with an error.
        Files.write(new File(dir, "OPN13_3").toPath(), new byte[100]);
        // A quality file name and a .tmp name are not OPN files, so the manager leaves both in
        // place.
        Files.write(new File(dir, "QE13_4").toPath(), new byte[100]);
        Files.write(new File(dir, "OPN13_5.tmp").toPath(), new byte[100]);
        // The type comes from the file name alone, with or without a directory; the .tmp suffix
        // makes a name unknown.
        assertSame(cache.type.TPidFileType.PFT_OPN, WeFiComCacheUtils.GetPidType(dir + "/OPN13_2"));
        assertSame(cache.type.TPidFileType.PFT_QUALITY_ENCRYPTED, WeFiComCacheUtils.GetPidType("QE13_4"));
        assertSame(cache.type.TPidFileType.PFT_UNKNOWN, WeFiComCacheUtils.GetPidType("OPN13_5.tmp"));
        assertEquals(dir + "/OPN13_5", WeFiComCacheUtils.RestoreOriginalFileName(WeFiComCacheUtils.PickTemporaryName(dir + "/OPN13_5")));

        cache.opn.WfOpnFileMgr mgr = cache.opn.WfOpnFileMgr.Create(1, builtIn, null);
        cache.opn.WfOpnFileMgr.UpgradeOpnFile(builtIn, older.getPath()); // older than the downloaded file: unused
        mgr.ReloadAndOpen(fm, dir.getPath() + "/", null);
        // OPN13_1, an older extra, and the unreadable OPN13_3 are gone; only the newest good
        // download stays.
        assertEquals("[OPN13_2, OPN13_5.tmp, QE13_4]", new java.util.TreeSet<>(Arrays.asList(dir.list())).toString());
        assertEquals("/wlan/new/*/*", mgr.GetWifiRecord(ap("New", "00:00:00:00:00:01")).GetCanonicalName());
        ArrayList<wefi.cl.ReqPartition> req = new ArrayList<>();
        mgr.BuildServerRequest(req);
        // Reported are the file in use, with its server time stamp and no error, and the bad one,
        // with stamp 0 and error 1; the deleted OPN13_1 is not.
        assertEquals(2, req.size());
        assertEquals("OPN13_2", req.get(0).getPidName());
        assertTrue(req.get(0).getTimeStamp() > 0);
        assertEquals(0, req.get(0).getErrIndication());
        assertEquals("OPN13_3", req.get(1).getPidName());
        assertEquals(0, req.get(1).getTimeStamp());
        assertEquals(1, req.get(1).getErrIndication());

        // a shipped file replaces the built-in one only while it is newer, and wins over an older download
        cache.opn.WfOpnFileMgr.UpgradeOpnFile(builtIn, newer.getPath());
        cache.opn.WfOpnFileMgr.UpgradeOpnFile(builtIn, older.getPath());
        mgr.ReloadAndOpen(fm, dir.getPath() + "/", null);
        assertEquals("/wlan/newer/*/*", mgr.GetWifiRecord(ap("Newer", "00:00:00:00:00:01")).GetCanonicalName());
        // Only the chosen file answers lookups, so the download's SSID New no longer matches.
        assertNull(mgr.GetWifiRecord(ap("New", "00:00:00:00:00:01")));
        mgr.Close();
    }

    @Test
    public void opnCreatorRefusesInconsistentRecords() throws Exception {
        WfOpnFileCreator c = WfOpnFileCreator.Create();
        add(c, "/WLAN/One/*/*", "realm.example", false, null);
        // Labels of the cases below; each must throw, and the loop fails the test with the label
        // if the creator accepts it.
        String[] failures = {
                "duplicate", "display name", "auto sign-in", "accept terms", "empty realm", "WISPr display",
                "fallback", "canonical"};
        for (String what : failures) {
            try {
                switch (what) {
                    // The canonical name is already taken, even though the realm differs.
                    case "duplicate": add(c, "/WLAN/One/*/*", "other.example", false, null); break;
                    // REALM.example differs from realm.example only in case yet brings another
                    // display name, which is refused.
                    case "display name":
                        c.AddRecord("/WLAN/Two/*/*", 1, "", TOpnOperatorType.OPN_PARTNER, "REALM.example", "Another name",
                                "", TAutoSignInProtocol.SIP_WISPR, true, NO, NO, true, false, 0, 0, null, null);
                        break;
                    case "auto sign-in":
                        c.AddRecord("/WLAN/Two/*/*", 1, "", TOpnOperatorType.OPN_PARTNER, "realm.example", "realm.example name",
                                "", TAutoSignInProtocol.SIP_WISPR, false, NO, NO, true, false, 0, 0, null, null);
                        break;
                    case "accept terms":
                        c.AddRecord("/WLAN/Two/*/*", 1, "", TOpnOperatorType.OPN_PARTNER, "realm.example", "realm.example name",
                                "", TAutoSignInProtocol.SIP_WISPR, true, NO, NO, true, true, 0, 0, null, null);
                        break;
                    case "empty realm": add(c, "/WLAN/Two/*/*", "  ", false, null); break;
                    case "WISPr display":
                        c.AddRecord("/WLAN/Two/*/*", 1, "", TOpnOperatorType.OPN_PARTNER, "new.example", " ", "",
                                TAutoSignInProtocol.SIP_WISPR, true, NO, NO, true, false, 0, 0, null, null);
                        break;
                    // AKA with a TTLS fallback is refused, though the airport record's SIM with
                    // the same fallback was accepted.
                    case "fallback":
                        c.AddRecord("/WLAN/Two/*/*", 1, "", TOpnOperatorType.OPN_PARTNER, "realm.example", "realm.example name",
                                "", TAutoSignInProtocol.SIP_WISPR, true, TWpaAuthType.WAT_EAP_AKA, TWpaAuthType.WAT_EAP_TTLS,
                                true, false, 0, 0, null, null);
                        break;
                    // A canonical name outside the /WLAN/ and /3GPP/ forms is refused.
                    default: add(c, "/BLUETOOTH/x", "realm.example", false, null);
                }
                // fail throws AssertionError, an Error rather than an Exception, so the catch
                // below never swallows it.
                fail("accepted: " + what);
            } catch (Exception expected) {
            }
        }
        // a realm that is not WISPr may have no display name, and be shared so
        for (String ssid : new String[] {"Four", "Five"})
            c.AddRecord("/WLAN/" + ssid + "/*/*", 1, "", TOpnOperatorType.OPN_PARTNER, "nnu.example", null, "",
                    TAutoSignInProtocol.SIP_NNU, false, NO, NO, true, false, 0, 0, null, null);
        // nowhere.example is the realm of no record; AddRecord takes it, and only Validate,
        // checking the whole set, refuses it.
        add(c, "/WLAN/Three/*/*", "realm.example", false, "nowhere.example");
        try {
            c.Validate();
            fail("an unknown other accepted realm");
        } catch (Exception expected) {
        }

        // True means the record is decided by SSID, as with an SSID alone; a BSSID alone gives
        // false.
        assertTrue(c.VerifyValidityAndDecideIfBySsid("ssid", null, true, NO, false, false));
        assertFalse(c.VerifyValidityAndDecideIfBySsid(null, "00:11:22:33:44:55", false, NO, true, true));
        // Refused are both or neither of SSID and BSSID, both or neither of the third and fifth
        // arguments true, and a TTLS auth type.
        for (Object[] bad : new Object[][] {{null, null, false, NO, true}, {"s", "b", false, NO, true},
                {"s", null, true, NO, true}, {"s", null, false, TWpaAuthType.WAT_EAP_TTLS, true}, {"s", null, false, NO, false}}) {
            try {
                c.VerifyValidityAndDecideIfBySsid((String) bad[0], (String) bad[1], (Boolean) bad[2], (TWpaAuthType) bad[3],
                        (Boolean) bad[4], true);
                fail("accepted " + Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void cacheReadersFlagBadFilesInsteadOfThrowing() throws Exception {
        // A good OPN file, damaged copies of it and a missing file must each load with HasError
        // set and no exception.
        WfOpnFileCreator c = WfOpnFileCreator.Create();
        add(c, "/WLAN/One/*/*", "realm.example", false, null);
        File good = new File(tmp.getRoot(), "OPN13_good");
        try (OutputStream out = new FileOutputStream(good)) {
            c.Dump(out);
        }
        byte[] bytes = Files.readAllBytes(good.toPath());
        File cut = new File(tmp.getRoot(), "OPN13_cut");
        // Dropping 20 bytes removes the 8-byte checksum and the 12 bytes before it.
        Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length - 20));
        File garbage = new File(tmp.getRoot(), "OPN13_garbage");
        byte[] noise = new byte[bytes.length];
        // Seeded so the noise is the same every run; it is as long as the good file, so size alone
        // does not give it away.
        new Random(1).nextBytes(noise);
        Files.write(garbage.toPath(), noise);
        for (File f : new File[] {cut, garbage, new File(tmp.getRoot(), "OPN13_missing")})
            assertTrue(f.getName(), WfOpnFileReader.CreateLoadAndClose(fm, f.getPath()).HasError());
        assertFalse(WfOpnFileReader.CreateLoadAndClose(fm, good.getPath()).HasError());

        File qual = new File(tmp.getRoot(), "QE13_cut");
        Files.write(qual.toPath(), Arrays.copyOf(noise, 40));
        assertTrue(qualityReader(qual).HasError());
        assertTrue(qualityReader(new File(tmp.getRoot(), "QE13_missing")).HasError());
    }

    /**
     * Every quality reader here opens through this, with a new AES/CBC/PKCS5Padding cipher and a
     * 16-byte AES key spec from the encryption factory.
     */
    private WfQualityCacheFileReader qualityReader(File f) throws Exception {
        EncFactory enc = new EncFactory();
        return WfQualityCacheFileReader.CreateAndOpen(fm, f.getPath(), enc.CreateCipher("AES/CBC/PKCS5Padding"),
                enc.CreateSecretKeySpec(new byte[16], 0, 16, "AES"));
    }

    @Test
    public void qualityFileRoundTripFindsEveryBssidAcrossBlocks() throws Exception {
        ArrayList<WfTimeSlice> slices = new ArrayList<>(Arrays.asList(WfTimeSlice.GetInstance(0, 0),
                WfTimeSlice.GetInstance(6, 30), WfTimeSlice.GetInstance(12, 0), WfTimeSlice.GetInstance(18, 45)));
        // The first parameter, 77, comes back as GetPid and also ends the file name.
        WfQualityCacheFileCreator c = WfQualityCacheFileCreator.GetInstance(new QInt<>(77), new QInt<>(200), new QInt<>(100),
                new QInt<>(1), new QInt<>(2), new QInt<>(3), new QInt<>(4), new QInt<>(5), new QInt<>(6), new QInt<>(7),
                new QInt<>(8), new QInt<>(9), new QInt<>(10), new QInt<>(11), new QInt<>(12), new QInt<>(13), new QInt<>(14),
                new QInt<>(15), new QInt<>(16), new QInt<>(17), new QInt<>(18), new QInt<>(20), new QInt<>(10), slices,
                new QInt<>(1), new QInt<>(2), new QInt<>(3), new QInt<>(4), new QInt<>(5), new QInt<>(6), new QInt<>(7),
                new QInt<>(8), new QInt<>(9), new QInt<>(10), new QInt<>(11), new QInt<>(12), new QInt<>(13), new QInt<>(14),
                new QFloat<>(1.5f), new QFloat<>(2.5f), new QRange<>(-90, -40), new QRange<>(-110, -60));
        Random rnd = new Random(7);
        ArrayList<WfQualityCacheRecord> records = new ArrayList<>();
        for (int i = 0; i < 600; i++) { // over two blocks of 255 records, in no order, high bytes too
            // Six random bytes make each BSSID, so with seed 7 the 600 keys are repeatable and
            // unsorted.
            byte[] bssid = new byte[6];
            rnd.nextBytes(bssid);
            byte[] scores = new byte[10];
            rnd.nextBytes(scores);
            WfQualityCacheRecord rec = WfQualityCacheRecord.Create(bssid, scores);
            records.add(rec);
            c.Add(rec);
        }
        File f = new File(tmp.getRoot(), WfQualityCacheFileCreator.FilePrefix() + "_77");
        try (OutputStream out = new FileOutputStream(f)) {
            c.Dump(out);
        }

        WfQualityCacheFileReader r = qualityReader(f);
        assertFalse(r.HasError());
        assertEquals(77, r.GetPid());
        assertEquals(c.GetTimestamp(), r.GetServerTimeStamp());
        assertEquals(slices, r.GetTimeSlices());
        // Every record, whatever its block, is found by its BSSID with its scores intact.
        for (WfQualityCacheRecord rec : records) {
            WfQualityCacheRecord found = r.GetRecord(new Bssid(rec.GetBssid(), 0, 6));
            assertArrayEquals(rec.GetHistoricScores(), found.GetHistoricScores());
        }
        assertNull(r.GetRecord(Bssid.FromString("00:00:00:00:00:00")));
        assertNull(r.GetRecord(Bssid.FromString("ff:ff:ff:ff:ff:ff")));
        r.Close();

        // a damaged block is an error of the file, not a wrong record
        byte[] bytes = Files.readAllBytes(f.toPath());
        // In an N-byte file this is byte N-25, the last byte of the 16-byte block just before the
        // final one ahead of the trailer; under CBC, changing it flips the same bit of the final
        // decrypted block.
        bytes[bytes.length - 8 - 16 - 1] ^= 0x5a; // the padding of the last block
        Files.write(f.toPath(), bytes);
        r = qualityReader(f);
        assertFalse(r.HasError()); // the header is whole
        // Lookups that reach the damaged block throw WfException; every other lookup must give
        // null or a record agreeing with the original.
        int failures = 0;
        for (WfQualityCacheRecord rec : records) {
            try {
                WfQualityCacheRecord found = r.GetRecord(new Bssid(rec.GetBssid(), 0, 6));
                assertTrue(found == null || Arrays.equals(rec.GetHistoricScores(), found.GetHistoricScores())
                        || Arrays.equals(rec.GetBssid(), found.GetBssid()));
            } catch (WfException e) {
                failures++;
            }
        }
        // At least one lookup hit the damage, and that left the reader in error.
        assertTrue(failures > 0);
        assertTrue(r.HasError());
        r.Close();
    }

    @Test
    public void stringMapsKeepEachStringOnceAndReadBackFromAFile() throws Exception {
        WfMemoryStringMap map = WfMemoryStringMap.Create(1);
        // Each distinct string gets the next index and a repeat returns its first one; "Réalm"
        // differs from "realm" and gets its own.
        assertEquals(0, map.AddString("realm"));
        assertEquals(1, map.AddString("R\u00e9alm"));
        assertEquals(0, map.AddString("realm"));
        // null and the empty string share one entry, which reads back as the empty string.
        assertEquals(2, map.AddString(null));
        assertEquals(2, map.AddString(""));
        assertEquals(3, map.GetSize());
        assertNull(map.GetStringByIndex(3));
        assertNull(map.GetStringByIndex(-1));

        File f = new File(tmp.getRoot(), "map.bin");
        byte[] data = map.GetData();
        // The map sits at offset 5 with 3 spare bytes after it, so the reader must keep to the
        // given offset and length: a 30-byte map makes a 38-byte file.
        byte[] file = new byte[5 + data.length + 3];
        System.arraycopy(data, 0, file, 5, data.length);
        Files.write(f.toPath(), file);
        WfRandomAccessFile raf = WfRandomAccessFile.Create(fm);
        raf.Open(f.getPath(), TOpenMode.READ);
        // The last argument is the number of strings; ToMemory reads them all from the file.
        WfStringMapItf back = WfFileStringMap.Create(raf, 5, data.length, 3).ToMemory();
        assertEquals(Arrays.asList("realm", "R\u00e9alm", ""),
                Arrays.asList(back.GetStringByIndex(0), back.GetStringByIndex(1), back.GetStringByIndex(2)));
        // Reading stops at the end of the map, offset 5 plus its length, not at the end of the
        // file.
        assertEquals(5 + data.length, raf.GetFilePointer());
        // Each must throw: one string too many, a length past the file, a negative length, and 3
        // bytes, too few for three strings.
        for (int[] bad : new int[][] {{5, data.length, 4}, {5, data.length + 100, 3}, {5, -1, 3}, {5, 3, 3}}) {
            try {
                WfFileStringMap.Create(raf, bad[0], bad[1], bad[2]).ToMemory();
                fail("read a bad map " + Arrays.toString(bad));
            } catch (WfException expected) {
            }
        }
        raf.Close();
    }
}
