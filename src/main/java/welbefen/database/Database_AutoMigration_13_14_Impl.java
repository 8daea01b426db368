/*
 * Moves the schema from version 13 to 14 without running any SQL, so the stored tables are left
 * unchanged.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Database_AutoMigration_13_14_Impl extends Migration {
    public Database_AutoMigration_13_14_Impl() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase _db) {
    }
}
