/*
 * Upgrades the Room database schema from version 6 to version 7 by running a fixed list of SQL
 * statements, one after another, in a single migrate call. It adds an integer idInIdTable column
 * and a text exceptionMessage column to eight tables: seven through ALTER TABLE and
 * CellMeasurement through a full table rebuild. It also adds a nullable inetStateTrace column to
 * WifiMeasurement and creates the InetStateTracer table. The constructor fixes the version pair
 * that Room matches against.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Schema - version 6 to Version 7
class Database_AutoMigration_6_7_Impl extends Migration {
    /**
     * Room selects this step only when moving from version 6 to version 7; a longer upgrade
     * reaches it by chaining the neighbouring version steps.
     */
    public Database_AutoMigration_6_7_Impl() {
        super(6, 7);
    }

    /**
     * Statements run strictly in the order written; if any execSQL call throws, none of the
     * statements after it run.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite requires a non-null DEFAULT whenever a NOT NULL column is added, so every
        // existing row takes 0 for idInIdTable here. The same pattern repeats for each table
        // below, with '' for exceptionMessage.
        database.execSQL("ALTER TABLE `IncompleteMeasurements` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `IncompleteMeasurements` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE `BehaviorDataId` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `BehaviorDataId` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE `WimaxMeasurement` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        // Unlike the other added columns, inetStateTrace allows NULL, so WifiMeasurement rows that
        // existed before the upgrade read back as NULL rather than an empty string.
        database.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `inetStateTrace` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE `WifiMeasurement` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `DeviceTagReport` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `DeviceTagReport` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE `Event` ADD COLUMN `idInIdTable` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `Event` ADD COLUMN `exceptionMessage` TEXT NOT NULL DEFAULT ''");
        // IF NOT EXISTS lets this succeed without change when a table of that name is already
        // present. AUTOINCREMENT makes SQLite hand out ever-increasing ids and never reuse the id
        // of a deleted row.
        database.execSQL("CREATE TABLE IF NOT EXISTS `InetStateTracer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ssid` TEXT NOT NULL, `className` TEXT NOT NULL, `methodName` TEXT NOT NULL, `line` TEXT NOT NULL)");
        // CellMeasurement is not altered in place; a complete replacement is built under a
        // temporary name. Its definition ends with idInIdTable and exceptionMessage, which carry
        // the same defaults as the columns added to the other tables above.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_CellMeasurement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cellSubTech` TEXT NOT NULL, `cellSubTechDataMap` TEXT NOT NULL, `cellTech` TEXT NOT NULL, `cellTechChanged` INTEGER NOT NULL, `mobileHs` INTEGER NOT NULL, `telephonyDisplayInfo` INTEGER NOT NULL, `avgLinkSpeed` INTEGER NOT NULL, `avgRssi` INTEGER NOT NULL, `bw` INTEGER NOT NULL, `capexTrafficCost` REAL NOT NULL, `connectedGrade` INTEGER NOT NULL, `curRssi` INTEGER NOT NULL, `deviceSupports5g` INTEGER NOT NULL, `disconnectReason` INTEGER NOT NULL, `endAbsRx` INTEGER NOT NULL, `endAbsTx` INTEGER NOT NULL, `exitBer` INTEGER NOT NULL, `exitEcio` INTEGER NOT NULL, `exitLinkSpeed` INTEGER NOT NULL, `ignoreThis` INTEGER NOT NULL, `incRx` INTEGER NOT NULL, `incTx` INTEGER NOT NULL, `inetState` INTEGER NOT NULL, `latency` INTEGER NOT NULL, `maxBer` INTEGER NOT NULL, `maxLinkSpeed` INTEGER NOT NULL, `maxRssi` INTEGER NOT NULL, `maxRxThrpt` INTEGER NOT NULL, `maxRxThrptBytes` INTEGER NOT NULL, `maxTxThrpt` INTEGER NOT NULL, `maxTxThrptBytes` INTEGER NOT NULL, `mCapex` REAL NOT NULL, `minEcio` INTEGER NOT NULL, `minLinkSpeed` INTEGER NOT NULL, `minRssi` INTEGER NOT NULL, `mOpex` REAL NOT NULL, `mvalidRssiFound` INTEGER NOT NULL, `mVirtual` INTEGER NOT NULL, `negDeltaRx` INTEGER NOT NULL, `negDeltaTx` INTEGER NOT NULL, `opexTrafficCost` REAL NOT NULL, `opnNetworkId` INTEGER NOT NULL, `posDeltaRx` INTEGER NOT NULL, `posDeltaTx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, `startAbsRx` INTEGER NOT NULL, `startAbsTx` INTEGER NOT NULL, `startBer` INTEGER NOT NULL, `startEcio` INTEGER NOT NULL, `startLinkSpeed` INTEGER NOT NULL, `startRssi` INTEGER NOT NULL, `thrptTimeMilli` INTEGER NOT NULL, `tx` INTEGER NOT NULL, `usedApi` INTEGER NOT NULL, `wAvgLatency` INTEGER NOT NULL, `wAvgRxThrpt` INTEGER NOT NULL, `wAvgTxThrpt` INTEGER NOT NULL, `wefiEngRx` INTEGER NOT NULL, `wefiEngTx` INTEGER NOT NULL, `wefiRx` INTEGER NOT NULL, `wefiTx` INTEGER NOT NULL, `apList` TEXT, `batteryChargingDuration` INTEGER NOT NULL, `batteryChargingStartTime` INTEGER NOT NULL, `batteryPercentBegin` INTEGER NOT NULL, `batteryPercentEnd` INTEGER NOT NULL, `bgFetchCount` INTEGER NOT NULL, `candidatesWiFi` INTEGER NOT NULL, `cellData` TEXT, `connectionId` INTEGER NOT NULL, `connFilter` TEXT, `connMode` TEXT, `crashState` TEXT, `crTmLcl` INTEGER NOT NULL, `crTmSrvr` INTEGER NOT NULL, `crTmUtc` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `group` INTEGER NOT NULL, `groups` TEXT, `hostedAppPkgName` TEXT, `hostedAppVersion` INTEGER NOT NULL, `location` TEXT, `locationForDistanceCalculation` TEXT, `locChangeCount` INTEGER NOT NULL, `mMeasurementName` TEXT, `osVersion` TEXT, `parentConnId` INTEGER NOT NULL, `permsBitFlag` INTEGER NOT NULL, `provId` INTEGER NOT NULL, `sessionData` TEXT NOT NULL, `sessType` TEXT, `wefiVersion` INTEGER NOT NULL, `wifiAround` TEXT, `wifiState` TEXT, `wimaxData` TEXT, `read` INTEGER NOT NULL, `processed` TEXT NOT NULL, `sent` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `tempEntry` INTEGER NOT NULL, `lastAction` INTEGER NOT NULL, `idInIdTable` INTEGER NOT NULL DEFAULT 0, `exceptionMessage` TEXT NOT NULL DEFAULT '')");
        // Rows are copied by column name, so the two lists must match pair by pair; their order
        // need not follow the table definition. idInIdTable and exceptionMessage are absent from
        // both lists, so each copied row gets 0 and ''. Copying id keeps every existing primary
        // key unchanged.
        database.execSQL("INSERT INTO `_new_CellMeasurement` (`tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`cellSubTech`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`inetState`,`mVirtual`,`mOpex`,`mCapex`,`rx`,`capexTrafficCost`,`telephonyDisplayInfo`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`batteryPercentBegin`,`osVersion`,`bw`,`cellTech`,`maxRxThrptBytes`,`crTmUtc`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`mobileHs`,`batteryChargingDuration`,`wifiState`,`curRssi`,`sent`,`cellTechChanged`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`cellSubTechDataMap`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`location`,`provId`,`wefiEngTx`) SELECT `tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`cellSubTech`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`inetState`,`mVirtual`,`mOpex`,`mCapex`,`rx`,`capexTrafficCost`,`telephonyDisplayInfo`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`batteryPercentBegin`,`osVersion`,`bw`,`cellTech`,`maxRxThrptBytes`,`crTmUtc`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`mobileHs`,`batteryChargingDuration`,`wifiState`,`curRssi`,`sent`,`cellTechChanged`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`cellSubTechDataMap`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`location`,`provId`,`wefiEngTx` FROM `CellMeasurement`");
        // The old table is dropped only after the copy has finished, since dropping it earlier
        // would lose its rows. The rename must come after the drop, because the name
        // CellMeasurement is taken until then.
        database.execSQL("DROP TABLE `CellMeasurement`");
        database.execSQL("ALTER TABLE `_new_CellMeasurement` RENAME TO `CellMeasurement`");
    }
}
