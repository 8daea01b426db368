/*
 * Room migration from schema version 12 to 13 that adds the same four columns to the
 * WimaxMeasurement, WifiMeasurement and CellMeasurement tables. activeMode, bestCandidateType and
 * bestCandidateGradeCnr are nullable TEXT, and createExtraVirtualSessions is a non-null INTEGER.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Database_AutoMigration_12_13_Impl extends Migration {
    public Database_AutoMigration_12_13_Impl() {
        super(12, 13);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `activeMode` TEXT DEFAULT NULL");
        // SQLite requires a default when adding a NOT NULL column to a table that may already hold
        // rows. That is why DEFAULT 0 is given, so every existing row reads 0.
        _db.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `createExtraVirtualSessions` INTEGER NOT NULL DEFAULT 0");
        _db.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `bestCandidateType` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `bestCandidateGradeCnr` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `activeMode` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `createExtraVirtualSessions` INTEGER NOT NULL DEFAULT 0");
        _db.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `bestCandidateType` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `bestCandidateGradeCnr` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `CellMeasurement` ADD COLUMN `activeMode` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `CellMeasurement` ADD COLUMN `createExtraVirtualSessions` INTEGER NOT NULL DEFAULT 0");
        _db.execSQL("ALTER TABLE `CellMeasurement` ADD COLUMN `bestCandidateType` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `CellMeasurement` ADD COLUMN `bestCandidateGradeCnr` TEXT DEFAULT NULL");
    }
}
