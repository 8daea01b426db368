/*
 * Checks the offline find-wifi database under Robolectric: it saves six venue results into a
 * database file in a temporary folder, then runs searches and compares the venues returned,
 * nearest first, with distances rounded to 10 m. Searches vary radius, limit, the secure and
 * captive filters, SSID patterns, text, exclusions and city; two malformed searches must throw,
 * and clearing, reopening and use after closing are checked last.
 */
package cache.findwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.sqllite.WeFiSqlLiteFactory;
import com.bratenor.file.FileMgrItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;

import find.TFindWifiResultType;
import find.WfWifiPlace;
import find.WfWifiPlaceItf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offline find-wifi cache: saved search results, searched by place, distance and filters. */
@RunWith(RobolectricTestRunner.class)
public class FindWifiDbTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // around a center west of Greenwich, so the distance SQL holds negative coordinates
    private static final double LAT = 40.7, LON = -74.0;

    /**
     * Each venue sits dLat degrees north, or south when negative, of the center at its longitude,
     * about 111 km per degree: 0.0005 gives about 56 m and 1.0 about 111190 m.
     */
    private static WfWifiPlaceItf place(String ssid, String name, TEncMode enc, boolean captive, double dLat, String city) {
        WfVenueRecord venue = WfVenueRecord.Create(name, LAT + dLat, LON, "US", "NY", city, "5th Avenue", "10001",
                TLocationType.LCT_INDOOR);
        return WfWifiPlace.Create(WfWifiPlaceRecord.Create(ssid, enc, TCategory.CTG_CAFE, captive, venue, 1000));
    }

    /**
     * Country and state are filled in only with a city, since a city alone is refused; a max of 0
     * means no limit.
     */
    private static WfPlaceSearch search(double radius, int max, boolean secure, boolean captive, List<String> ssids,
                                        List<String> text, List<String> exclude, String city) {
        return WfPlaceSearch.Create(city == null ? null : "US", city == null ? null : "NY", city, null, null,
                TCategory.CTG_NONE, false, TLocationType.LCT_INDOOR, false,
                WfVicinity.Create(WfCoordinates.Create(LAT, LON), radius), max, secure, captive, list(ssids),
                TOrderBy.ORB_PROXIMITY, null, null, list(text), TLanguage.ENGLISH, list(exclude));
    }

    /**
     * Copies into a new ArrayList; null stays null.
     */
    private static ArrayList<String> list(List<String> l) {
        return l == null ? null : new ArrayList<>(l);
    }

    private static String found(WfFindWifiDb db, WfPlaceSearch s) throws Exception {
        WfFindWifiResultsHolder h = db.SearchRecords(s, TFindWifiResultType.values()[0], 60);
        StringBuilder sb = new StringBuilder();
        for (WfWifiPlaceRecord r : h.mResults)
            sb.append(r.GetVenue().GetName()).append('@').append(Math.round(r.GetVenue().GetDistanceInMeters() / 10) * 10).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void savedResultsAreFoundByDistanceAndFiltersAndCleared() throws Exception {
        // Set before the database is created.
        WfSqliteGlobals.SetFactory(new WeFiSqlLiteFactory());
        FileMgrItf fm = new FileFactory().CreateFileMgr();
        fm.Open();
        WfFindWifiDb db = WfFindWifiDb.Create(tmp.getRoot().getPath() + "/", true);
        assertTrue(db.OpenForUpdate(fm));
        db.SaveWiFiSearchResults(new ArrayList<>(Arrays.asList(
                place("CafeNet", "Cafe", TEncMode.ENC_NONE, false, 0.0010, "New York"),
                place("MallFree", "Mall", TEncMode.ENC_NONE, true, 0.0020, "New York"),
                place("HomeNet", "Home", TEncMode.ENC_WPA2, false, 0.0005, "New York"),
                place("FarNet", "Far", TEncMode.ENC_NONE, false, 1.0, "Albany"),
                place("JoesNet", "Joe's Bar", TEncMode.ENC_NONE, false, -0.0030, "Brooklyn"),
                // the same venue saved again (from another search): one result
                place("CafeNet", "Cafe", TEncMode.ENC_NONE, false, 0.00101, "New York"))));

        // Not secure drops the WPA2 Home, the 1 km radius drops Far, and captive Mall is allowed.
        assertEquals("Cafe@110 Mall@220 Joe's Bar@330", found(db, search(1000, 10, false, true, null, null, null, null)));
        // Secure allows Home, not captive drops Mall, and a limit of 2 cuts Joe's Bar.
        assertEquals("Home@60 Cafe@110", found(db, search(1000, 2, true, false, null, null, null, null)));
        assertEquals("no limit", "Cafe@110 Mall@220 Joe's Bar@330", found(db, search(1000, 0, false, true, null, null, null, null)));
        // Joe's Bar, about 333 m away, falls outside 300 m.
        assertEquals("Home@60 Cafe@110 Mall@220", found(db, search(300, 10, true, true, null, null, null, null)));
        // caf% matches CafeNet as a case-insensitive pattern.
        assertEquals("Cafe@110", found(db, search(1000, 10, true, true, Arrays.asList("caf%"), null, null, null)));
        // The text matches the venue name regardless of case, the apostrophe included.
        assertEquals("Joe's Bar@330", found(db, search(1000, 10, true, true, null, Arrays.asList("JOE'S"), null, null)));
        // Exclusions match the SSID regardless of case.
        assertEquals("Home@60 Mall@220 Joe's Bar@330",
                found(db, search(1000, 10, true, true, null, null, Arrays.asList("cafenet"), null)));
        // The city matches regardless of case.
        assertEquals("Joe's Bar@330", found(db, search(1000, 10, true, true, null, null, null, "brooklyn")));
        // 200 km takes in Far, 1 degree north, at 111190 m.
        assertEquals("Home@60 Cafe@110 Mall@220 Joe's Bar@330 Far@111190",
                found(db, search(200000, 10, true, true, null, null, null, null)));

        // A city without country and state is refused.
        try {
            db.SearchRecords(WfPlaceSearch.Create(null, null, "New York", null, null, TCategory.CTG_NONE, false,
                    TLocationType.LCT_INDOOR, false, null, 10, true, true, null, TOrderBy.ORB_PROXIMITY, null, null, null,
                    TLanguage.ENGLISH, null), TFindWifiResultType.values()[0], 60);
            fail("a city without a country");
        } catch (WfFindWifiException expected) {
        }
        try {
            db.SearchRecords(search(1000, 10, true, true, Arrays.asList(""), null, null, null), TFindWifiResultType.values()[0], 60);
            fail("an empty SSID pattern");
        } catch (WfFindWifiException expected) {
        }

        db.ClearSavedWiFiSearchResults();
        // Nothing saved is left after clearing, even within 200 km.
        assertEquals("", found(db, search(200000, 10, true, true, null, null, null, null)));
        db.Close();
        assertTrue(db.OpenForUpdate(fm)); // the file kept its tables
        db.Close();
        try {
            db.SaveWiFiSearchResults(new ArrayList<>());
            fail("saved into a closed database");
        } catch (IllegalStateException expected) {
        }
        // No provider.bin appears in the folder during any of this.
        assertFalse(new java.io.File(tmp.getRoot(), "provider.bin").exists());
        fm.Close();
    }
}
