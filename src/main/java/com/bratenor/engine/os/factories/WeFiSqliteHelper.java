/*
 * Keeps one table of auto-numbered, non-null text rows. onCreate and onUpgrade run the same CREATE
 * TABLE IF NOT EXISTS statement, so a version bump never drops or changes stored rows.
 */
package com.bratenor.engine.os.factories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the engine's small SQLite store: one table "data" of content strings.
 */
public class WeFiSqliteHelper extends SQLiteOpenHelper {

    /**
     * IF NOT EXISTS lets this statement run again on every upgrade without failing on a table that
     * is already there.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)";

    public WeFiSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * The stored strings are kept across versions; the table is only made sure to exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_TABLE);
    }
}
