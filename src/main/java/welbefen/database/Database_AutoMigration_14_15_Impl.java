/*
 * Moves the schema from version 14 to 15 by creating the BeaconEntity table with an auto-increment
 * integer id. IF NOT EXISTS leaves an already existing table untouched.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Database_AutoMigration_14_15_Impl extends Migration {
    public Database_AutoMigration_14_15_Impl() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BeaconEntity` (`content` TEXT NOT NULL, `filenamePrefix` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    }
}
