/*
 * Upgrades a Room-managed SQLite database from schema version 10 to 11. The constructor registers
 * the version pair, and migrate sends a fixed sequence of SQL statements, strictly in order, to
 * the database handle it receives. First, 35 nullable columns are appended to NoConnMeasurement.
 * Then WimaxMeasurement, WifiMeasurement and CellMeasurement are rebuilt one at a time, each under
 * a temporary `_new_` name. The class keeps no state. The only precondition is that the old tables
 * already hold every column the copy statements read.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration for db version 10 to 11.
 *
 * <p>Adds the new nullable columns to NoConnMeasurement. WimaxMeasurement, WifiMeasurement and
 * CellMeasurement are each rebuilt: a new table is created, the existing rows are copied into it,
 * the old table is dropped and the new one is renamed to the old name.
 */
class Database_AutoMigration_10_11_Impl extends Migration {

    /**
     * Takes no arguments; all configuration is the fixed version pair passed to the superclass.
     */
    public Database_AutoMigration_10_11_Impl() {
        // Room uses this start and end version to place the object in its chain of migrations. It
        // calls migrate only when an upgrade path steps from 10 to 11, so a database at any other
        // version never reaches this code.
        super(10, 11);
    }

    /**
     * Each statement goes through execSQL, which returns nothing and throws on an SQL error.
     * Nothing here catches that error, so the first failing statement ends the method and the
     * later statements do not run. Within each rebuild the order is required: rows are copied
     * before the old table is dropped, and the drop comes before the rename. The three rebuilds
     * never read one another's tables.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // ADD COLUMN with DEFAULT NULL makes every existing row read NULL for the new column.
        // SQLite rejects an added NOT NULL column that has no non-null default, so a nullable
        // column can be added to a table that already has rows. If the column already exists, the
        // statement fails with a duplicate column error, so this block cannot run twice on the
        // same table.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `sessionData` TEXT DEFAULT NULL");
        // SQLite's ALTER TABLE adds only one column per statement, so each new column needs its
        // own execSQL call.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `wifiAround` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `mMeasurementName` TEXT DEFAULT NULL");
        // Rows written before this step hold NULL here, not 0. Code reading the column must treat
        // absence separately from a zero distance value.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `distance` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `hostedAppVersion` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `locationForDistanceCalculation` TEXT DEFAULT NULL");
        // SQLite appends each added column at the end of the table, so the physical column order
        // follows the order of these statements. That order matters only to SELECT * or positional
        // reads, not to statements that name their columns.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `candidatesWiFi` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `locChangeCount` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `crTmLcl` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `duration` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `wefiVersion` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `batteryPercentBegin` INTEGER DEFAULT NULL");
        // TEXT columns added this way also start as NULL for old rows, not as an empty string;
        // only a later write fills them.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `osVersion` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `batteryChargingStartTime` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `crTmSrvr` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `bgFetchCount` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `crTmUtc` INTEGER DEFAULT NULL");
        // `group` is an SQL keyword, so the backtick quoting is required; without it the statement
        // is a syntax error. Every later statement that names this column quotes it the same way.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `group` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `connMode` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `batteryChargingDuration` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `wifiState` TEXT DEFAULT NULL");
        // `groups` is a separate column from `group` above. Both are added here and both are
        // copied by name in the rebuilds, so mixing up the two names would move data into the
        // wrong column.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `groups` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `cellData` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `connFilter` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `permsBitFlag` INTEGER DEFAULT NULL");
        // wimaxData is TEXT like cellData and wifiAround. The table applies no format check, so
        // any string or NULL is accepted.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `wimaxData` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `crashState` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `hostedAppPkgName` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `apList` TEXT DEFAULT NULL");
        // connectionId, and parentConnId further down, are plain nullable INTEGER columns. No key
        // or foreign-key constraint comes with them, so nothing in the database ties their values
        // to other rows.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `connectionId` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `location` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `sessType` TEXT DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `parentConnId` INTEGER DEFAULT NULL");
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `provId` INTEGER DEFAULT NULL");
        // This is the last of the 35 added columns. The set matches, name for name and type for
        // type, the nullable block in each rebuilt table below, so after migration all four tables
        // carry the same nullable columns.
        database.execSQL("ALTER TABLE `NoConnMeasurement` ADD COLUMN `batteryPercentEnd` INTEGER DEFAULT NULL");

        // The new table spells out the full version-11 layout: NOT NULL INTEGER and REAL
        // measurement columns, the 35 nullable columns, and the NOT NULL status columns. Only
        // idInIdTable (0) and exceptionMessage ('') have defaults, and a default applies only when
        // an insert leaves the column out. IF NOT EXISTS means that if `_new_WimaxMeasurement` is
        // already present, it is kept as it is and the copy below writes into it. `id` is INTEGER
        // PRIMARY KEY AUTOINCREMENT, so it is the rowid.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_WimaxMeasurement` " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`avgLinkSpeed` INTEGER NOT NULL, " +
                "`avgRssi` INTEGER NOT NULL, " +
                "`bw` INTEGER NOT NULL, " +
                "`capexTrafficCost` REAL NOT NULL, " +
                "`connectedGrade` INTEGER NOT NULL, " +
                "`curRssi` INTEGER NOT NULL, " +
                "`deviceSupports5g` INTEGER NOT NULL, " +
                "`disconnectReason` INTEGER NOT NULL, " +
                "`endAbsRx` INTEGER NOT NULL, " +
                "`endAbsTx` INTEGER NOT NULL, " +
                "`exitBer` INTEGER NOT NULL, " +
                "`exitEcio` INTEGER NOT NULL, " +
                "`exitLinkSpeed` INTEGER NOT NULL, " +
                "`ignoreThis` INTEGER NOT NULL, " +
                "`incRx` INTEGER NOT NULL, " +
                "`incTx` INTEGER NOT NULL, " +
                "`tInetState` TEXT, " +
                "`latency` INTEGER NOT NULL, " +
                "`maxBer` INTEGER NOT NULL, " +
                "`maxLinkSpeed` INTEGER NOT NULL, " +
                "`maxRssi` INTEGER NOT NULL, " +
                "`maxRxThrpt` INTEGER NOT NULL, " +
                "`maxRxThrptBytes` INTEGER NOT NULL, " +
                "`maxTxThrpt` INTEGER NOT NULL, " +
                "`maxTxThrptBytes` INTEGER NOT NULL, " +
                "`mCapex` REAL NOT NULL, " +
                "`minEcio` INTEGER NOT NULL, " +
                "`minLinkSpeed` INTEGER NOT NULL, " +
                "`minRssi` INTEGER NOT NULL, " +
                "`mOpex` REAL NOT NULL, " +
                "`mvalidRssiFound` INTEGER NOT NULL, " +
                "`mVirtual` INTEGER NOT NULL, " +
                "`negDeltaRx` INTEGER NOT NULL, " +
                "`negDeltaTx` INTEGER NOT NULL, " +
                "`opexTrafficCost` REAL NOT NULL, " +
                "`opnNetworkId` INTEGER NOT NULL, " +
                "`posDeltaRx` INTEGER NOT NULL, " +
                "`posDeltaTx` INTEGER NOT NULL, " +
                "`rx` INTEGER NOT NULL, " +
                "`startAbsRx` INTEGER NOT NULL, " +
                "`startAbsTx` INTEGER NOT NULL, " +
                "`startBer` INTEGER NOT NULL, " +
                "`startEcio` INTEGER NOT NULL, " +
                "`startLinkSpeed` INTEGER NOT NULL, " +
                "`startRssi` INTEGER NOT NULL, " +
                "`thrptTimeMilli` INTEGER NOT NULL, " +
                "`tx` INTEGER NOT NULL, " +
                "`usedApi` INTEGER NOT NULL, " +
                "`wAvgLatency` INTEGER NOT NULL, " +
                "`wAvgRxThrpt` INTEGER NOT NULL, " +
                "`wAvgTxThrpt` INTEGER NOT NULL, " +
                "`wefiEngRx` INTEGER NOT NULL, " +
                "`wefiEngTx` INTEGER NOT NULL, " +
                "`wefiRx` INTEGER NOT NULL, " +
                "`wefiTx` INTEGER NOT NULL, " +
                "`apList` TEXT, " +
                "`batteryChargingDuration` INTEGER, " +
                "`batteryChargingStartTime` INTEGER, " +
                "`batteryPercentBegin` INTEGER, " +
                "`batteryPercentEnd` INTEGER, " +
                "`bgFetchCount` INTEGER, " +
                "`candidatesWiFi` INTEGER, " +
                "`cellData` TEXT, " +
                "`connectionId` INTEGER, " +
                "`connFilter` TEXT, " +
                "`connMode` TEXT, " +
                "`crashState` TEXT, " +
                "`crTmLcl` INTEGER, " +
                "`crTmSrvr` INTEGER, " +
                "`crTmUtc` INTEGER, " +
                "`distance` INTEGER, " +
                "`duration` INTEGER, " +
                "`group` INTEGER, " +
                "`groups` TEXT, " +
                "`hostedAppPkgName` TEXT, " +
                "`hostedAppVersion` INTEGER, " +
                "`location` TEXT, " +
                "`locationForDistanceCalculation` TEXT, " +
                "`locChangeCount` INTEGER, " +
                "`mMeasurementName` TEXT, " +
                "`osVersion` TEXT, " +
                "`parentConnId` INTEGER, " +
                "`permsBitFlag` INTEGER, " +
                "`provId` INTEGER, " +
                "`sessionData` TEXT, " +
                "`sessType` TEXT, " +
                "`wefiVersion` INTEGER, " +
                "`wifiAround` TEXT, " +
                "`wifiState` TEXT, " +
                "`wimaxData` TEXT, " +
                "`read` INTEGER NOT NULL, " +
                "`processed` TEXT NOT NULL, " +
                "`sent` INTEGER NOT NULL, " +
                "`deleted` INTEGER NOT NULL, " +
                "`tempEntry` INTEGER NOT NULL, " +
                "`lastAction` INTEGER NOT NULL, " +
                "`idInIdTable` INTEGER NOT NULL DEFAULT 0, " +
                "`exceptionMessage` TEXT NOT NULL DEFAULT '')");
        // The INSERT column list and the SELECT list name the same columns in the same order, and
        // SQLite pairs them by position, so a column added to one list must go at the same spot in
        // the other. Every selected name must exist in the old table, or the statement fails with
        // "no such column". idInIdTable and exceptionMessage are listed, so their defaults go
        // unused and their old values are copied. There is no conflict clause, so a NULL in any
        // NOT NULL column aborts the insert. Copying `id` keeps each row's key, so later
        // AUTOINCREMENT ids start above the largest copied one. An empty old table copies zero
        // rows.
        database.execSQL("INSERT INTO `_new_WimaxMeasurement` (`tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`mVirtual`,`mOpex`,`mCapex`,`rx`,`capexTrafficCost`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`tInetState`,`batteryPercentBegin`,`osVersion`,`bw`,`maxRxThrptBytes`,`exceptionMessage`,`crTmUtc`,`idInIdTable`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`batteryChargingDuration`,`wifiState`,`curRssi`,`sent`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`location`,`provId`,`wefiEngTx`) SELECT `tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`mVirtual`,`mOpex`,`mCapex`,`rx`,`capexTrafficCost`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`tInetState`,`batteryPercentBegin`,`osVersion`,`bw`,`maxRxThrptBytes`,`exceptionMessage`,`crTmUtc`,`idInIdTable`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`batteryChargingDuration`,`wifiState`,`curRssi`,`sent`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`location`,`provId`,`wefiEngTx` FROM `WimaxMeasurement`");
        // The drop must follow the copy, because it deletes the only remaining old rows. It must
        // also precede the rename, because RENAME TO fails while a table named WimaxMeasurement
        // still exists. Dropping also removes any indexes and triggers on the old table.
        database.execSQL("DROP TABLE `WimaxMeasurement`");
        // After the rename, the rebuilt table answers to the original name, so queries against
        // WimaxMeasurement see the copied rows in the new layout. `_new_WimaxMeasurement` no
        // longer exists once this statement succeeds.
        database.execSQL("ALTER TABLE `_new_WimaxMeasurement` RENAME TO `WimaxMeasurement`");

        //Now the WiFiMeasurement

        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_WifiMeasurement` " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`timeStamp` INTEGER NOT NULL, " +
                "`apIpAddress` TEXT, " +
                "`apConnTm` INTEGER NOT NULL, " +
                "`bssid` TEXT, " +
                "`cnr` INTEGER NOT NULL, " +
                "`connDev` INTEGER NOT NULL, " +
                "`connDevMask` INTEGER NOT NULL, " +
                "`connected` INTEGER NOT NULL, " +
                "`connectedTime` INTEGER NOT NULL, " +
                "`encType` TEXT, `" +
                "internetFailure` INTEGER NOT NULL, " +
                "`operatorFriendlyName` TEXT, " +
                "`profileStatus` INTEGER NOT NULL, " +
                "`ssid` TEXT, " +
                "`venueName` TEXT, " +
                "`inetStateTrace` TEXT, " +
                "`avgLinkSpeed` INTEGER NOT NULL, " +
                "`avgRssi` INTEGER NOT NULL, " +
                "`bw` INTEGER NOT NULL, " +
                "`capexTrafficCost` REAL NOT NULL, " +
                "`connectedGrade` INTEGER NOT NULL, " +
                "`curRssi` INTEGER NOT NULL, " +
                "`deviceSupports5g` INTEGER NOT NULL, " +
                "`disconnectReason` INTEGER NOT NULL, " +
                "`endAbsRx` INTEGER NOT NULL, " +
                "`endAbsTx` INTEGER NOT NULL, " +
                "`exitBer` INTEGER NOT NULL, " +
                "`exitEcio` INTEGER NOT NULL, " +
                "`exitLinkSpeed` INTEGER NOT NULL, " +
                "`ignoreThis` INTEGER NOT NULL, " +
                "`incRx` INTEGER NOT NULL, " +
                "`incTx` INTEGER NOT NULL, " +
                "`tInetState` TEXT, " +
                "`latency` INTEGER NOT NULL, " +
                "`maxBer` INTEGER NOT NULL, " +
                "`maxLinkSpeed` INTEGER NOT NULL, " +
                "`maxRssi` INTEGER NOT NULL, " +
                "`maxRxThrpt` INTEGER NOT NULL, " +
                "`maxRxThrptBytes` INTEGER NOT NULL, " +
                "`maxTxThrpt` INTEGER NOT NULL, " +
                "`maxTxThrptBytes` INTEGER NOT NULL, " +
                "`mCapex` REAL NOT NULL, " +
                "`minEcio` INTEGER NOT NULL, " +
                "`minLinkSpeed` INTEGER NOT NULL, " +
                "`minRssi` INTEGER NOT NULL, " +
                "`mOpex` REAL NOT NULL, " +
                "`mvalidRssiFound` INTEGER NOT NULL, " +
                "`mVirtual` INTEGER NOT NULL, " +
                "`negDeltaRx` INTEGER NOT NULL, " +
                "`negDeltaTx` INTEGER NOT NULL, " +
                "`opexTrafficCost` REAL NOT NULL, " +
                "`opnNetworkId` INTEGER NOT NULL, " +
                "`posDeltaRx` INTEGER NOT NULL, " +
                "`posDeltaTx` INTEGER NOT NULL, " +
                "`rx` INTEGER NOT NULL, " +
                "`startAbsRx` INTEGER NOT NULL, " +
                "`startAbsTx` INTEGER NOT NULL, " +
                "`startBer` INTEGER NOT NULL, " +
                "`startEcio` INTEGER NOT NULL, " +
                "`startLinkSpeed` INTEGER NOT NULL, " +
                "`startRssi` INTEGER NOT NULL, " +
                "`thrptTimeMilli` INTEGER NOT NULL, " +
                "`tx` INTEGER NOT NULL, " +
                "`usedApi` INTEGER NOT NULL, " +
                "`wAvgLatency` INTEGER NOT NULL, " +
                "`wAvgRxThrpt` INTEGER NOT NULL, " +
                "`wAvgTxThrpt` INTEGER NOT NULL, " +
                "`wefiEngRx` INTEGER NOT NULL, " +
                "`wefiEngTx` INTEGER NOT NULL, " +
                "`wefiRx` INTEGER NOT NULL, " +
                "`wefiTx` INTEGER NOT NULL, " +
                "`apList` TEXT, " +
                "`batteryChargingDuration` INTEGER, " +
                "`batteryChargingStartTime` INTEGER, " +
                "`batteryPercentBegin` INTEGER, " +
                "`batteryPercentEnd` INTEGER, " +
                "`bgFetchCount` INTEGER, " +
                "`candidatesWiFi` INTEGER, " +
                "`cellData` TEXT, " +
                "`connectionId` INTEGER, " +
                "`connFilter` TEXT, " +
                "`connMode` TEXT, " +
                "`crashState` TEXT, " +
                "`crTmLcl` INTEGER, " +
                "`crTmSrvr` INTEGER, " +
                "`crTmUtc` INTEGER, " +
                "`distance` INTEGER, " +
                "`duration` INTEGER, " +
                "`group` INTEGER, " +
                "`groups` TEXT, " +
                "`hostedAppPkgName` TEXT, " +
                "`hostedAppVersion` INTEGER, " +
                "`location` TEXT, " +
                "`locationForDistanceCalculation` TEXT, " +
                "`locChangeCount` INTEGER, " +
                "`mMeasurementName` TEXT, " +
                "`osVersion` TEXT, " +
                "`parentConnId` INTEGER, " +
                "`permsBitFlag` INTEGER, " +
                "`provId` INTEGER, " +
                "`sessionData` TEXT, " +
                "`sessType` TEXT, " +
                "`wefiVersion` INTEGER, " +
                "`wifiAround` TEXT, " +
                "`wifiState` TEXT, " +
                "`wimaxData` TEXT, " +
                "`read` INTEGER NOT NULL, " +
                "`processed` TEXT NOT NULL, " +
                "`sent` INTEGER NOT NULL, " +
                "`deleted` INTEGER NOT NULL, " +
                "`tempEntry` INTEGER NOT NULL, " +
                "`lastAction` INTEGER NOT NULL, " +
                "`idInIdTable` INTEGER NOT NULL DEFAULT 0, " +
                "`exceptionMessage` TEXT NOT NULL DEFAULT '')");


        // The statement above builds `_new_WifiMeasurement` from the shared columns plus columns
        // WimaxMeasurement lacks, such as timeStamp, bssid, ssid and connected. The split literal
        // "`encType` TEXT, `" + "internetFailure`" joins into one quoted name. This copy pairs its
        // lists by position as before. For example, an old row with id 7 and ssid NULL arrives as
        // id 7 with ssid NULL, because ssid is nullable TEXT. A NULL in timeStamp would instead
        // abort the whole statement, since that column is NOT NULL.
        database.execSQL("INSERT INTO `_new_WifiMeasurement` (`tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`profileStatus`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`encType`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`venueName`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`mVirtual`,`connDevMask`,`mOpex`,`bssid`,`mCapex`,`rx`,`inetStateTrace`,`capexTrafficCost`,`ssid`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`tInetState`,`batteryPercentBegin`,`osVersion`,`bw`,`maxRxThrptBytes`,`exceptionMessage`,`crTmUtc`,`apConnTm`,`cnr`,`idInIdTable`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`timeStamp`,`connected`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`connectedTime`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`batteryChargingDuration`,`wifiState`,`internetFailure`,`curRssi`,`sent`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`operatorFriendlyName`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`connDev`,`location`,`provId`,`apIpAddress`,`wefiEngTx`) SELECT `tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`profileStatus`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`encType`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`venueName`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`mVirtual`,`connDevMask`,`mOpex`,`bssid`,`mCapex`,`rx`,`inetStateTrace`,`capexTrafficCost`,`ssid`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`tInetState`,`batteryPercentBegin`,`osVersion`,`bw`,`maxRxThrptBytes`,`exceptionMessage`,`crTmUtc`,`apConnTm`,`cnr`,`idInIdTable`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`timeStamp`,`connected`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`connectedTime`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`batteryChargingDuration`,`wifiState`,`internetFailure`,`curRssi`,`sent`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`operatorFriendlyName`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`connDev`,`location`,`provId`,`apIpAddress`,`wefiEngTx` FROM `WifiMeasurement`");
        // If the insert above throws, execution never reaches this line, so the old
        // WifiMeasurement is not dropped in that case. On success, the drop frees the name for the
        // rename.
        database.execSQL("DROP TABLE `WifiMeasurement`");
        // This moves the copy into place, so WifiMeasurement now has the version-11 layout. The
        // next block works only on CellMeasurement and reads nothing from this table.
        database.execSQL("ALTER TABLE `_new_WifiMeasurement` RENAME TO `WifiMeasurement`");

        // In place of the columns only WifiMeasurement has, CellMeasurement gets three NOT NULL
        // TEXT columns (cellSubTech, cellSubTechDataMap, cellTech) and three NOT NULL INTEGER
        // columns (cellTechChanged, mobileHs, telephonyDisplayInfo). None of them has a default,
        // so every old row must already hold a non-null value in each. The split literal "`" +
        // "avgRssi`" still joins into the single quoted name `avgRssi`.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_CellMeasurement` " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`cellSubTech` TEXT NOT NULL, " +
                "`cellSubTechDataMap` TEXT NOT NULL, " +
                "`cellTech` TEXT NOT NULL, " +
                "`cellTechChanged` INTEGER NOT NULL, " +
                "`mobileHs` INTEGER NOT NULL, " +
                "`telephonyDisplayInfo` INTEGER NOT NULL, " +
                "`avgLinkSpeed` INTEGER NOT NULL, `" +
                "avgRssi` INTEGER NOT NULL, " +
                "`bw` INTEGER NOT NULL, " +
                "`capexTrafficCost` REAL NOT NULL, " +
                "`connectedGrade` INTEGER NOT NULL, " +
                "`curRssi` INTEGER NOT NULL, " +
                "`deviceSupports5g` INTEGER NOT NULL, " +
                "`disconnectReason` INTEGER NOT NULL, " +
                "`endAbsRx` INTEGER NOT NULL, " +
                "`endAbsTx` INTEGER NOT NULL, " +
                "`exitBer` INTEGER NOT NULL, " +
                "`exitEcio` INTEGER NOT NULL, " +
                "`exitLinkSpeed` INTEGER NOT NULL, " +
                "`ignoreThis` INTEGER NOT NULL, " +
                "`incRx` INTEGER NOT NULL, " +
                "`incTx` INTEGER NOT NULL, " +
                "`tInetState` TEXT, " +
                "`latency` INTEGER NOT NULL, " +
                "`maxBer` INTEGER NOT NULL, " +
                "`maxLinkSpeed` INTEGER NOT NULL, " +
                "`maxRssi` INTEGER NOT NULL, " +
                "`maxRxThrpt` INTEGER NOT NULL, " +
                "`maxRxThrptBytes` INTEGER NOT NULL, " +
                "`maxTxThrpt` INTEGER NOT NULL, " +
                "`maxTxThrptBytes` INTEGER NOT NULL, " +
                "`mCapex` REAL NOT NULL, " +
                "`minEcio` INTEGER NOT NULL, " +
                "`minLinkSpeed` INTEGER NOT NULL, " +
                "`minRssi` INTEGER NOT NULL, " +
                "`mOpex` REAL NOT NULL, " +
                "`mvalidRssiFound` INTEGER NOT NULL, " +
                "`mVirtual` INTEGER NOT NULL, " +
                "`negDeltaRx` INTEGER NOT NULL, " +
                "`negDeltaTx` INTEGER NOT NULL, " +
                "`opexTrafficCost` REAL NOT NULL, " +
                "`opnNetworkId` INTEGER NOT NULL, " +
                "`posDeltaRx` INTEGER NOT NULL, " +
                "`posDeltaTx` INTEGER NOT NULL, " +
                "`rx` INTEGER NOT NULL, " +
                "`startAbsRx` INTEGER NOT NULL, " +
                "`startAbsTx` INTEGER NOT NULL, " +
                "`startBer` INTEGER NOT NULL, " +
                "`startEcio` INTEGER NOT NULL, " +
                "`startLinkSpeed` INTEGER NOT NULL, " +
                "`startRssi` INTEGER NOT NULL, " +
                "`thrptTimeMilli` INTEGER NOT NULL, " +
                "`tx` INTEGER NOT NULL, " +
                "`usedApi` INTEGER NOT NULL, " +
                "`wAvgLatency` INTEGER NOT NULL, " +
                "`wAvgRxThrpt` INTEGER NOT NULL, " +
                "`wAvgTxThrpt` INTEGER NOT NULL, " +
                "`wefiEngRx` INTEGER NOT NULL, " +
                "`wefiEngTx` INTEGER NOT NULL, " +
                "`wefiRx` INTEGER NOT NULL, " +
                "`wefiTx` INTEGER NOT NULL, " +
                "`apList` TEXT, " +
                "`batteryChargingDuration` INTEGER, " +
                "`batteryChargingStartTime` INTEGER, " +
                "`batteryPercentBegin` INTEGER, " +
                "`batteryPercentEnd` INTEGER, " +
                "`bgFetchCount` INTEGER, " +
                "`candidatesWiFi` INTEGER, " +
                "`cellData` TEXT, " +
                "`connectionId` INTEGER, " +
                "`connFilter` TEXT, " +
                "`connMode` TEXT, " +
                "`crashState` TEXT, " +
                "`crTmLcl` INTEGER, " +
                "`crTmSrvr` INTEGER, " +
                "`crTmUtc` INTEGER, " +
                "`distance` INTEGER, " +
                "`duration` INTEGER, " +
                "`group` INTEGER, " +
                "`groups` TEXT, " +
                "`hostedAppPkgName` TEXT, " +
                "`hostedAppVersion` INTEGER, " +
                "`location` TEXT, " +
                "`locationForDistanceCalculation` TEXT, " +
                "`locChangeCount` INTEGER, " +
                "`mMeasurementName` TEXT, " +
                "`osVersion` TEXT, " +
                "`parentConnId` INTEGER, " +
                "`permsBitFlag` INTEGER, " +
                "`provId` INTEGER, " +
                "`sessionData` TEXT, " +
                "`sessType` TEXT, " +
                "`wefiVersion` INTEGER, " +
                "`wifiAround` TEXT, " +
                "`wifiState` TEXT, " +
                "`wimaxData` TEXT, " +
                "`read` INTEGER NOT NULL, " +
                "`processed` TEXT NOT NULL, " +
                "`sent` INTEGER NOT NULL, " +
                "`deleted` INTEGER NOT NULL, " +
                "`tempEntry` INTEGER NOT NULL, " +
                "`lastAction` INTEGER NOT NULL, " +
                "`idInIdTable` INTEGER NOT NULL DEFAULT 0, " +
                "`exceptionMessage` TEXT NOT NULL DEFAULT '')");
        // This uses the same positional pairing as the other copies, and the six columns special
        // to this table sit at matching positions in both lists. For example, cellSubTech is
        // eighth in each list, after tempEntry, mMeasurementName, maxBer, hostedAppVersion,
        // exitBer, mvalidRssiFound and crTmLcl. An empty CellMeasurement gives an empty rebuilt
        // table with the same layout.
        database.execSQL("INSERT INTO `_new_CellMeasurement` (`tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`cellSubTech`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`mVirtual`,`mOpex`,`mCapex`,`rx`,`capexTrafficCost`,`telephonyDisplayInfo`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`tInetState`,`batteryPercentBegin`,`osVersion`,`bw`,`cellTech`,`maxRxThrptBytes`,`exceptionMessage`,`crTmUtc`,`idInIdTable`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`mobileHs`,`batteryChargingDuration`,`wifiState`,`curRssi`,`sent`,`cellTechChanged`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`cellSubTechDataMap`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`location`,`provId`,`wefiEngTx`) SELECT `tempEntry`,`mMeasurementName`,`maxBer`,`hostedAppVersion`,`exitBer`,`mvalidRssiFound`,`crTmLcl`,`cellSubTech`,`endAbsRx`,`id`,`bgFetchCount`,`connMode`,`avgRssi`,`usedApi`,`wAvgLatency`,`disconnectReason`,`connectionId`,`sessType`,`maxTxThrpt`,`incRx`,`mVirtual`,`mOpex`,`mCapex`,`rx`,`capexTrafficCost`,`telephonyDisplayInfo`,`maxRxThrpt`,`startLinkSpeed`,`endAbsTx`,`tInetState`,`batteryPercentBegin`,`osVersion`,`bw`,`cellTech`,`maxRxThrptBytes`,`exceptionMessage`,`crTmUtc`,`idInIdTable`,`cellData`,`wAvgRxThrpt`,`wimaxData`,`connectedGrade`,`deleted`,`opexTrafficCost`,`negDeltaTx`,`parentConnId`,`wifiAround`,`tx`,`avgLinkSpeed`,`locationForDistanceCalculation`,`locChangeCount`,`wefiVersion`,`maxRssi`,`lastAction`,`startAbsRx`,`group`,`maxTxThrptBytes`,`minRssi`,`read`,`mobileHs`,`batteryChargingDuration`,`wifiState`,`curRssi`,`sent`,`cellTechChanged`,`startBer`,`posDeltaRx`,`opnNetworkId`,`wAvgTxThrpt`,`apList`,`wefiTx`,`wefiEngRx`,`negDeltaRx`,`batteryPercentEnd`,`sessionData`,`distance`,`latency`,`maxLinkSpeed`,`startEcio`,`candidatesWiFi`,`startRssi`,`minLinkSpeed`,`duration`,`thrptTimeMilli`,`minEcio`,`batteryChargingStartTime`,`startAbsTx`,`crTmSrvr`,`deviceSupports5g`,`groups`,`connFilter`,`permsBitFlag`,`ignoreThis`,`exitLinkSpeed`,`exitEcio`,`processed`,`crashState`,`cellSubTechDataMap`,`posDeltaTx`,`wefiRx`,`hostedAppPkgName`,`incTx`,`location`,`provId`,`wefiEngTx` FROM `CellMeasurement`");
        // This is the last drop in the migration. It runs only after the copy has succeeded, and
        // it must finish before the rename below can take the name CellMeasurement.
        database.execSQL("DROP TABLE `CellMeasurement`");
        // Once this rename completes, migrate returns with NoConnMeasurement widened and all three
        // rebuilt tables under their original names. None of the three `_new_` table names
        // remains.
        database.execSQL("ALTER TABLE `_new_CellMeasurement` RENAME TO `CellMeasurement`");
    }
}
