/*
 * Keeps the process's single Room database, built lazily from the application context the first
 * time getDataModuleInstance runs and handed to every later caller.
 */
package welbefen.database;

import android.content.Context;

import androidx.room.Room;

import com.bratenor.infra.SingleWeFiApp;

/**
 * Holds the one database of the process, opened on first use with the application's context.
 */
public class DataModule {

    /**
     * The file the database lives in; another name would open a separate, empty database.
     */
    private static final String DATABASE_NAME = "wefi_behavior.db";

    private static DataModule instance;

    private final Database databaseInstance;

    /**
     * synchronized, so two threads making the first call at once still build only one database;
     * the instance is never cleared afterwards.
     */
    public static synchronized DataModule getDataModuleInstance() {
        if (instance == null) {
            instance = new DataModule(SingleWeFiApp.getInstance().App());
        }
        return instance;
    }

    /**
     * Queries also run on the main thread, where some measurement callbacks are posted.
     */
    private DataModule(Context context) {
        databaseInstance = Room.databaseBuilder(context, Database.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public Database getDatabaseInstance() {
        return databaseInstance;
    }
}
