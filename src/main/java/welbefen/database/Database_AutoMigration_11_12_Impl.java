/*
 * Room migration from schema version 11 to 12 that adds a nullable TEXT column hessianResult to
 * eight measurement and event tables. Existing rows read the new column as NULL. SQLite rejects
 * ADD COLUMN for a column that already exists, so this must run only on a database still at
 * version 11.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Database_AutoMigration_11_12_Impl extends Migration {
    public Database_AutoMigration_11_12_Impl() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("ALTER TABLE `IncompleteMeasurements` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `BehaviorDataId` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `DeviceTagReport` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `CellMeasurement` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
        _db.execSQL("ALTER TABLE `Event` ADD COLUMN `hessianResult` TEXT DEFAULT NULL");
    }
}
