/*
 * Registers a version 7 to 8 upgrade step whose migrate runs no SQL, leaving existing tables and
 * rows exactly as they are.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Schema - version 7 to Version 8
class Database_AutoMigration_7_8_Impl extends Migration {
    public Database_AutoMigration_7_8_Impl() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
    }
}
