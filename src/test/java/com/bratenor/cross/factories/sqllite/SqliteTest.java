/*
 * Checks the SQLite wrapper from WeFiSqlLiteFactory on real database files in a temporary folder.
 * The first test creates a table, commits one transaction and ends another without marking it
 * successful, queries with a column list, sort and limit, updates with bound arguments, deletes,
 * then reopens the file read-only to show reads work and writes fail. The second shows that an
 * update with a null value sets the column to NULL. Every cursor is closed after use and each
 * database at the end.
 */
package com.bratenor.cross.factories.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The SQLite wrapper the find-wifi, OPA and app-category caches keep their tables in. */
@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    /**
     * A fresh folder per test, removed afterwards, so each test starts with no database files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one row of typed values; a null big goes in as an explicit SQL null value rather than
     * being left out of the map.
     */
    private static Map<String, WfSqliteValue> row(long id, String name, double lat, Long big) {
        Map<String, WfSqliteValue> v = new HashMap<>();
        v.put("id", WfSqliteValue.CreateInteger(id));
        v.put("name", WfSqliteValue.CreateText(name));
        v.put("lat", WfSqliteValue.CreateReal(lat));
        v.put("big", big == null ? WfSqliteValue.CreateNull() : WfSqliteValue.CreateInteger(big));
        return v;
    }

    @Test
    public void tablesAreWrittenQueriedUpdatedAndReadOnlyFilesRefuseWrites() throws Exception {
        String path = new File(tmp.getRoot(), "fw.db").getPath();
        WeFiSqlLiteFactory f = new WeFiSqlLiteFactory();
        WfSqliteDbItf db = f.OpenOrCreateWriteable(path);
        assertTrue(db.IsOpen());
        assertFalse(db.IsReadOnly());
        db.ExecSql("CREATE TABLE places (id INTEGER PRIMARY KEY, name TEXT, lat REAL, big INTEGER DEFAULT 5)");

        db.BeginTransaction();
        // Insert returns the new row id, here equal to the given primary key; the name carries a
        // non-ASCII letter and quotes, and 1L << 40 a value beyond 32 bits.
        assertEquals(1, db.Insert("places", row(1, "Caf\u00e9 'A'", 32.1, 1L << 40)));
        assertEquals(2, db.Insert("places", row(2, null, -0.5, null)));
        assertEquals(3, db.Insert("places", row(3, "c", 10, -1L)));
        db.SetTransactionSuccessful();
        db.EndTransaction();
        db.BeginTransaction();
        // This transaction ends without SetTransactionSuccessful, so row 4 is rolled back and the
        // count below stays 3.
        db.Insert("places", row(4, "rolled back", 0, 0L));
        db.EndTransaction();

        // The columns are asked in a different order from the table, so cursor index 0 is big, 1
        // name, 2 lat and 3 id; with the empty selection and limit all three rows come back.
        WfSqliteCursorItf c = db.Query("places", new ArrayList<>(Arrays.asList("big", "name", "lat", "id")), "", "", "id DESC", "");
        assertEquals(3, c.GetCount());
        StringBuilder rows = new StringBuilder();
        while (c.MoveToNext())
            rows.append(c.GetInt32(3)).append('|').append(c.GetString(1)).append('|').append(c.GetFloat64(2)).append('|')
                    .append(c.GetInt64(0)).append(';');
        c.Close();
        // a NULL value leaves the column to its default
        assertEquals("3|c|10.0|-1;2|null|-0.5|5;1|Caf\u00e9 'A'|32.1|1099511627776;", rows.toString());

        Map<String, WfSqliteValue> upd = new HashMap<>();
        upd.put("name", WfSqliteValue.CreateText("renamed"));
        // The two placeholders take the string arguments in order; rows with id at least 2 and lat
        // above -1 are rows 2 and 3, so two rows change.
        assertEquals(2, db.DoUpdate("places", upd, "id >= ? AND lat > ?", new ArrayList<>(Arrays.asList("2", "-1"))));
        // No row matches, so the count is 0 and not an error.
        assertEquals(0, db.DoUpdate("places", upd, "id = 99", new ArrayList<>()));
        // A null column list returns every column, so index 0 is id; ordering by id with limit "1"
        // gives only row 2, the lowest renamed id.
        c = db.Query("places", null, "name = 'renamed'", null, "id", "1");
        assertTrue(c.MoveToNext());
        assertEquals(2, c.GetInt32(0));
        assertFalse(c.MoveToNext());
        c.Close();
        // Delete returns the number of rows removed.
        assertEquals(1, db.Delete("places", "id = 3"));
        assertEquals(path, db.GetPath());
        db.Close();
        assertFalse(db.IsOpen());

        // The read-only handle reopens the file written above, after the writable handle was
        // closed.
        WfSqliteDbItf ro = f.OpenReadOnly(path);
        assertTrue(ro.IsReadOnly());
        c = ro.Query("places", new ArrayList<>(Arrays.asList("name")), "id = 1", null, null, null);
        assertTrue(c.MoveToNext());
        assertEquals("Caf\u00e9 'A'", c.GetString(0));
        c.Close();
        try {
            // A null selection would delete every row, which the read-only database must refuse by
            // throwing.
            ro.Delete("places", null);
            fail("wrote to a read-only database");
        } catch (Exception expected) {
        }
        ro.Close();
        try {
            // Opening a missing file read-only must fail rather than create it.
            f.OpenReadOnly(new File(tmp.getRoot(), "missing.db").getPath());
            fail("opened a missing database");
        } catch (Exception expected) {
        }
        assertNull(WfSqliteValue.CreateText(null).GetText());
    }

    @Test
    public void anUpdateToNullClearsTheColumn() throws Exception {
        WfSqliteDbItf db = new WeFiSqlLiteFactory().OpenOrCreateWriteable(new File(tmp.getRoot(), "upd.db").getPath());
        db.ExecSql("CREATE TABLE places (id INTEGER PRIMARY KEY, name TEXT, lat REAL, big INTEGER)");
        db.Insert("places", row(1, "a", 1, 7L));
        Map<String, WfSqliteValue> upd = new HashMap<>();
        upd.put("big", WfSqliteValue.CreateNull());
        // A null list of arguments is accepted when the selection has no placeholders.
        assertEquals(1, db.DoUpdate("places", upd, "id = 1", null));
        // Only the column set to null changed, since name still reads 'a'.
        WfSqliteCursorItf c = db.Query("places", null, "big IS NULL AND name = 'a'", null, null, null);
        assertEquals(1, c.GetCount());
        c.Close();
        db.Close();
    }
}
