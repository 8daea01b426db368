/*
 * Keeps one process-wide handle on the engine preferences table and offers static calls to get and
 * set an integer variant. init must run first. It builds the single instance, and that instance
 * opens the database named wefi_database and keeps its DAO in a static field. setVariant and
 * getVariant then reach the DAO through instance(), which throws UnsupportedOperationException if
 * init never ran.
 */
package com.bratenor.datacollect.database;

import android.content.Context;

import com.bratenor.datacollect.model.dao.EnginePrefsDao;
import com.bratenor.datacollect.model.entity.EnginePrefs;

import java.util.List;

public class WeFiDatabase {
    private static WeFiDatabase mInstance;
    private static EnginePrefsDao enginePrefs;

    private WeFiDatabase(Context ctx) {
        enginePrefs = WeFiDatabaseHelper.getDatabase(ctx, "wefi_database").enginePrefsDao();
    }

    /**
     * The second null test inside the lock stops two threads that both passed the first test from
     * each building an instance.
     */
    private static WeFiDatabase instanceInit(Context ctx) {
        if (mInstance == null) {
            synchronized (WeFiDatabase.class) {
                if (mInstance == null) {
                    mInstance = new WeFiDatabase(ctx);
                }
            }
        }
        return mInstance;
    }

    private static WeFiDatabase instance() {
        if (mInstance == null)
            throw new UnsupportedOperationException("WeFiDatabase is not initialized");

        return mInstance;
    }
    public static void init(Context ctx) {
        if (mInstance == null) {
            WeFiDatabase.instanceInit(ctx);
        }
    }

    public static void setVariant(int variant) {
        EnginePrefs enginePrefs = new EnginePrefs();
        enginePrefs.setVariant(variant);

        instance().insertOrUpdate(enginePrefs);
    }

    public static int getVariant() {
        return instance().getVariantFromDB();
    }

    /**
     * Insert with IGNORE returns -1 when the row conflicts with an existing one, so that case
     * falls through to updating the same row.
     */
    private void insertOrUpdate(EnginePrefs enginePrefs) {
        long id = WeFiDatabase.enginePrefs.insert(enginePrefs);
        if (id == -1) {
            WeFiDatabase.enginePrefs.update(enginePrefs);
        }
    }

    /**
     * Gives the variant of the last row in the list the query returns, or -1 when the list is null
     * or empty.
     */
    private int getVariantFromDB() {
        List<EnginePrefs> enginePrefsList = enginePrefs.getEnginePrefs();

        if (enginePrefsList != null && !enginePrefsList.isEmpty()) {
            return enginePrefsList.get(enginePrefsList.size() - 1).getVariant();
        }

        return -1;
    }
}
