/*
 * Keeps one SQLiteOpenHelper per database name and exposes an EnginePrefsDao over a single table
 * of (id, variant) rows. getDatabase creates a helper the first time a name is asked for and
 * returns that same helper afterwards. The DAO opens the database on demand through
 * getReadableDatabase or getWritableDatabase. SQLiteOpenHelper runs onCreate the first time the
 * file is created.
 */
package com.bratenor.datacollect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratenor.datacollect.model.dao.EnginePrefsDao;
import com.bratenor.datacollect.model.entity.EnginePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data-collection database: one helper per database name, and the DAO over its engine_table.
 */
class WeFiDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String TABLE = "engine_table";
    /**
     * Guarded by the synchronized getDatabase, so two threads asking for the same name get the
     * same helper.
     */
    private static final Map<String, WeFiDatabaseHelper> s_helpers = new HashMap<>();

    private final EnginePrefsDao m_enginePrefsDao = new EnginePrefsDaoImpl();

    private WeFiDatabaseHelper(Context ctx, String name) {
        // Stores the application context rather than the one passed in, since the helper lives on
        // in a static map.
        super(ctx.getApplicationContext(), name, null, VERSION);
    }

    static synchronized WeFiDatabaseHelper getDatabase(Context ctx, String name) {
        WeFiDatabaseHelper helper = s_helpers.get(name);
        if (helper == null) {
            helper = new WeFiDatabaseHelper(ctx, name);
            s_helpers.put(name, helper);
        }
        return helper;
    }

    EnginePrefsDao enginePrefsDao() {
        return m_enginePrefsDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so each id holds at most one variant.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER NOT NULL PRIMARY KEY, variant INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Maps an entity onto the two columns used by insert and update.
     */
    private static ContentValues values(EnginePrefs prefs) {
        ContentValues cv = new ContentValues();
        cv.put("id", prefs.getId());
        cv.put("variant", prefs.getVariant());
        return cv;
    }

    private class EnginePrefsDaoImpl implements EnginePrefsDao {

        @Override
        public List<EnginePrefs> getEnginePrefs() {
            // Returns every row, in no stated order. An empty table gives an empty list, and the
            // cursor is closed even if reading throws.
            List<EnginePrefs> res = new ArrayList<>();
            Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "variant"},
                    null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    EnginePrefs prefs = new EnginePrefs();
                    prefs.setId(c.getInt(0));
                    prefs.setVariant(c.getInt(1));
                    res.add(prefs);
                }
            } finally {
                c.close();
            }
            return res;
        }

        @Override
        public long insert(EnginePrefs enginePrefs) {
            // With CONFLICT_IGNORE an existing id is left unchanged, and the call returns -1
            // instead of a new row id.
            return getWritableDatabase().insertWithOnConflict(TABLE, null, values(enginePrefs),
                    SQLiteDatabase.CONFLICT_IGNORE);
        }

        @Override
        public void update(EnginePrefs enginePrefs) {
            // Matches by id; when no row has that id, nothing changes and no row is added.
            getWritableDatabase().updateWithOnConflict(TABLE, values(enginePrefs), "id = ?",
                    new String[]{String.valueOf(enginePrefs.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
        }

        @Override
        public void delete(EnginePrefs enginePrefs) {
            // Deletes by id only; the entity's variant is not compared.
            getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(enginePrefs.getId())});
        }
    }
}
