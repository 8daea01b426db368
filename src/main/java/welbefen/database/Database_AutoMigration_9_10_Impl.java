/*
 * Registers a version 9 to 10 upgrade step whose migrate runs no SQL, so tables and rows pass
 * through unchanged.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Schema - version 9 to Version 10
class Database_AutoMigration_9_10_Impl extends Migration {
  public Database_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
  }
}
