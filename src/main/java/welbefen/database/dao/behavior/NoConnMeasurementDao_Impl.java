/*
 * Stores and loads NoConnMeasurementEntity rows in the NoConnMeasurement table of a Room database,
 * implementing NoConnMeasurementDao. Writes take one of two paths: Room adapters that bind all 45
 * entity columns for insert, full update and delete by key, or reusable single statements that
 * change a few columns such as read, sent, processed, deleted or lastAction. Each write runs in
 * its own transaction on the shared database. Reads run SELECT queries and rebuild entities column
 * by column. Structured fields pass through the converter objects held in fields, and enum columns
 * pass through the private name switches at the end of the class. Binding and reading must agree
 * on column names, numbering and text encodings, or reads throw.
 */
package welbefen.database.dao.behavior;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratenor.hessian.THesResult;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.converter.CellDataConvertor;
import welbefen.database.converter.CnrScanArrayConvertor;
import welbefen.database.converter.LocationAndAccuracyConvertor;
import welbefen.database.converter.OsVersionConvertor;
import welbefen.database.converter.SessionDataConvertor;
import welbefen.database.converter.WimaxDataConvertor;
import welbefen.database.entity.behavior.NoConnMeasurementEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

/**
 * Each instance holds exactly one of every adapter, shared statement and converter, all built
 * against the same database. Reusing one instance therefore reuses those statements across calls.
 * Creating many instances gives each its own set.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoConnMeasurementDao_Impl implements NoConnMeasurementDao {
  // The database every method works on. Writes open and end transactions on it, and reads query it
  // through DBUtil, so all statements here share its connection handling and transaction state.
  private final RoomDatabase __db;

  // Binds every column of an entity into the INSERT defined in the constructor. Both create
  // overloads use it, so single and batch inserts encode fields identically.
  private final EntityInsertionAdapter<NoConnMeasurementEntity> __insertionAdapterOfNoConnMeasurementEntity;

  // Binds only the id of an entity into a DELETE by key. The delete(NoConnMeasurementEntity)
  // overload uses it, and its handle count tells how many rows went away.
  private final EntityDeletionOrUpdateAdapter<NoConnMeasurementEntity> __deletionAdapterOfNoConnMeasurementEntity;

  // Binds all 45 column values plus the id again for the WHERE clause. It backs
  // update(NoConnMeasurementEntity), which rewrites the whole row rather than single columns.
  private final EntityDeletionOrUpdateAdapter<NoConnMeasurementEntity> __updateAdapterOfNoConnMeasurementEntity;

  // Reusable DELETE by id behind delete(long). The field with the _1 suffix below is a different
  // statement that deletes by processed status for the other delete overload.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  // Soft delete: sets deleted to 1 and stamps lastAction, leaving the row in the table so read()
  // still returns it.
  private final SharedSQLiteStatement __preparedStmtOfMarkDeleted;

  // Sets processed, lastAction and exceptionMessage for one id. The ByTime variant further down
  // runs the same SET clause but selects rows by crTmLcl instead.
  private final SharedSQLiteStatement __preparedStmtOfMarkProcessed;

  // Sets read and lastAction for a single id. The _1 variant below has no WHERE clause and touches
  // every row.
  private final SharedSQLiteStatement __preparedStmtOfMarkRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkRead_1;

  private final SharedSQLiteStatement __preparedStmtOfMarkSent;

  // Hard-deletes all rows whose tempEntry flag is 1. The next field only flags those same rows as
  // deleted.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTemps;

  private final SharedSQLiteStatement __preparedStmtOfMarkDeletedTemps;

  // Sets idInIdTable for one id. Unlike the other mark statements it leaves lastAction unchanged.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIdInIdTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Updates status columns of every row whose crTmLcl equals the given value. This can be zero,
  // one or several rows, not a single id.
  private final SharedSQLiteStatement __preparedStmtOfMarkProcessedByTime;

  // Converters are plain objects created once per DAO and used by both the bind and the read
  // paths. A field and its column always go through the same pair of methods, for example
  // listToJsonString when writing apList and jsonStringToList when reading it. A null result from
  // the writing method is stored as SQL NULL.
  private final CnrScanArrayConvertor __cnrScanArrayConvertor = new CnrScanArrayConvertor();

  private final CellDataConvertor __cellDataConvertor = new CellDataConvertor();

  private final LocationAndAccuracyConvertor __locationAndAccuracyConvertor = new LocationAndAccuracyConvertor();

  private final OsVersionConvertor __osVersionConvertor = new OsVersionConvertor();

  // Used in both directions for sessionData: fromSessionData when binding parameter 31 and
  // toSessionData when rebuilding the entity.
  private final SessionDataConvertor __sessionDataConvertor = new SessionDataConvertor();

  private final WimaxDataConvertor __wimaxDataConvertor = new WimaxDataConvertor();

  // Builds every adapter and shared statement eagerly, each tied to the same database. The
  // anonymous subclasses only supply SQL text and parameter binding. Room's base classes do the
  // compiling, executing and reuse.
  public NoConnMeasurementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter closes over this DAO's converter fields and enum helpers. Because Java
    // runs field initializers before the constructor body, those fields are already set when bind
    // first runs.
    this.__insertionAdapterOfNoConnMeasurementEntity = new EntityInsertionAdapter<NoConnMeasurementEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity built with id 0 leaves the key
        // for SQLite to choose. Any nonzero id is inserted exactly as given. OR ABORT makes a
        // constraint conflict, such as an id already present, fail the statement and throw. The 45
        // placeholders line up one to one with the 45 listed columns.
        return "INSERT OR ABORT INTO `NoConnMeasurement` (`id`,`apList`,`batteryChargingDuration`,`batteryChargingStartTime`,`batteryPercentBegin`,`batteryPercentEnd`,`bgFetchCount`,`candidatesWiFi`,`cellData`,`connectionId`,`connFilter`,`connMode`,`crashState`,`crTmLcl`,`crTmSrvr`,`crTmUtc`,`distance`,`duration`,`group`,`groups`,`hostedAppPkgName`,`hostedAppVersion`,`location`,`locationForDistanceCalculation`,`locChangeCount`,`mMeasurementName`,`osVersion`,`parentConnId`,`permsBitFlag`,`provId`,`sessionData`,`sessType`,`wefiVersion`,`wifiAround`,`wifiState`,`wimaxData`,`read`,`processed`,`hessianResult`,`sent`,`deleted`,`tempEntry`,`lastAction`,`idInIdTable`,`exceptionMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoConnMeasurementEntity value) {
        // Parameter numbers follow the column list order exactly. Adding or moving a column means
        // renumbering every later bind here, in the update adapter and in both SQL strings, or
        // values land in the wrong columns.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The converter turns the access-point list into text. If it yields null, the column gets
        // SQL NULL, not an empty string, and reading it back hands null to jsonStringToList.
        _tmp = __cnrScanArrayConvertor.listToJsonString(value.getApList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Boxed getters separate "not set" (null, stored as NULL) from zero. Passing a null Long
        // straight to bindLong would throw a NullPointerException on unboxing, so every boxed
        // number is checked first.
        if (value.getBatteryChargingDuration() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getBatteryChargingDuration());
        }
        if (value.getBatteryChargingStartTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getBatteryChargingStartTime());
        }
        // Byte, Integer and Long fields are all bound through bindLong. A Byte value of 85 is
        // stored as the integer 85 and is read back with getShort and a narrowing cast.
        if (value.getBatteryPercentBegin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getBatteryPercentBegin());
        }
        if (value.getBatteryPercentEnd() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getBatteryPercentEnd());
        }
        if (value.getBgFetchCount() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getBgFetchCount());
        }
        if (value.getCandidatesWiFi() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCandidatesWiFi());
        }
        final String _tmp_1;
        // Cell data is stored as the converter's text form. Null from the converter becomes NULL,
        // and reads pass the stored text or null to toCellData.
        _tmp_1 = __cellDataConvertor.fromCellData(value.getCellData());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getConnectionId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getConnectionId());
        }
        // Enums are stored as their constant name, so CFR_OPN is written as the text CFR_OPN. A
        // null enum gives NULL. The inner null check covers a null result from the mapper, which
        // only returns null for null input.
        if (value.getConnFilter() == null) {
          stmt.bindNull(11);
        } else {
          // The mapper throws IllegalArgumentException for any constant not in its switch. Binding
          // such a value aborts the insert before the statement runs, and the surrounding
          // transaction in create then rolls back.
          final String _tmp_2 = __TConnFilter_enumToString(value.getConnFilter());
          if (_tmp_2 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_2);
          }
        }
        if (value.getConnMode() == null) {
          stmt.bindNull(12);
        } else {
          final String _tmp_3 = __TConnMode_enumToString(value.getConnMode());
          if (_tmp_3 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_3);
          }
        }
        if (value.getCrashState() == null) {
          stmt.bindNull(13);
        } else {
          final String _tmp_4 = __TCrashState_enumToString(value.getCrashState());
          if (_tmp_4 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_4);
          }
        }
        if (value.getCrTmLcl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCrTmLcl());
        }
        if (value.getCrTmSrvr() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getCrTmSrvr());
        }
        if (value.getCrTmUtc() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCrTmUtc());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getDistance());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getDuration());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getGroup());
        }
        // groups is plain text stored as given. Unlike the converter-backed columns there is no
        // encoding step, so whatever string the entity holds is what later reads return.
        if (value.getGroups() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGroups());
        }
        if (value.getHostedAppPkgName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHostedAppPkgName());
        }
        if (value.getHostedAppVersion() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getHostedAppVersion());
        }
        final String _tmp_5;
        // location and locationForDistanceCalculation share one converter instance, so both
        // columns use the same text format and are decoded the same way on read.
        _tmp_5 = __locationAndAccuracyConvertor.fromLocationAndAccuracy(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __locationAndAccuracyConvertor.fromLocationAndAccuracy(value.getLocationForDistanceCalculation());
        if (_tmp_6 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_6);
        }
        if (value.getLocChangeCount() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getLocChangeCount());
        }
        if (value.getMMeasurementName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMMeasurementName());
        }
        final String _tmp_7;
        _tmp_7 = __osVersionConvertor.fromOsVersion(value.getOsVersion());
        if (_tmp_7 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_7);
        }
        if (value.getParentConnId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getParentConnId());
        }
        if (value.getPermsBitFlag() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getPermsBitFlag());
        }
        if (value.getProvId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getProvId());
        }
        final String _tmp_8;
        // Session data takes the same converter route as cell data. Its text form is opaque to
        // this class and only toSessionData needs to understand it.
        _tmp_8 = __sessionDataConvertor.fromSessionData(value.getSessionData());
        if (_tmp_8 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_8);
        }
        if (value.getSessType() == null) {
          stmt.bindNull(32);
        } else {
          final String _tmp_9 = __TSessType_enumToString(value.getSessType());
          if (_tmp_9 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_9);
          }
        }
        if (value.getWefiVersion() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getWefiVersion());
        }
        if (value.getWifiAround() == null) {
          stmt.bindNull(34);
        } else {
          final String _tmp_10 = __TWiFiAroundType_enumToString(value.getWifiAround());
          if (_tmp_10 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_10);
          }
        }
        if (value.getWifiState() == null) {
          stmt.bindNull(35);
        } else {
          final String _tmp_11 = __TWiFiStateType_enumToString(value.getWifiState());
          if (_tmp_11 == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_11);
          }
        }
        final String _tmp_12;
        _tmp_12 = __wimaxDataConvertor.fromWimaxData(value.getWimaxData());
        if (_tmp_12 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_12);
        }
        final int _tmp_13;
        // Primitive boolean flags have no null case and are always stored as 1 or 0. The tempEntry
        // = 1 and tempEntry = 0 filters in the delete, mark and count queries rely on this exact
        // encoding.
        _tmp_13 = value.getRead() ? 1 : 0;
        stmt.bindLong(37, _tmp_13);
        if (value.getProcessed() == null) {
          stmt.bindNull(38);
        } else {
          final String _tmp_14 = __BehaviorProcessedStatus_enumToString(value.getProcessed());
          if (_tmp_14 == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmp_14);
          }
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(39);
        } else {
          final String _tmp_15 = __THesResult_enumToString(value.getHessianResult());
          if (_tmp_15 == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmp_15);
          }
        }
        final int _tmp_16;
        _tmp_16 = value.getSent() ? 1 : 0;
        stmt.bindLong(40, _tmp_16);
        final int _tmp_17;
        _tmp_17 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(41, _tmp_17);
        final int _tmp_18;
        _tmp_18 = value.getTempEntry() ? 1 : 0;
        stmt.bindLong(42, _tmp_18);
        // lastAction and idInIdTable are primitive longs, so they are always bound as numbers and
        // never NULL. A fresh entity with default fields stores 0 in both.
        stmt.bindLong(43, value.getLastAction());
        stmt.bindLong(44, value.getIdInIdTable());
        // exceptionMessage is free text. NULL means no message, and markProcessed can later
        // overwrite or clear it without touching the other columns.
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getExceptionMessage());
        }
      }
    };
    // Deletion looks only at the key. Every other field of the passed entity is ignored, so an
    // outdated copy of a row still removes the current row with the same id.
    this.__deletionAdapterOfNoConnMeasurementEntity = new EntityDeletionOrUpdateAdapter<NoConnMeasurementEntity>(__db) {
      @Override
      public String createQuery() {
        // The backticked table name matches the custom queries that use NoConnMeasurement without
        // backticks. SQLite treats both spellings as the same table.
        return "DELETE FROM `NoConnMeasurement` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoConnMeasurementEntity value) {
        // The id is the only value bound. An entity whose id matches no row deletes nothing, and
        // handle then reports 0.
        stmt.bindLong(1, value.getId());
      }
    };
    // Full-row update keyed on the entity's id. Any field left null on the entity overwrites the
    // stored value with NULL, so callers should start from a complete, freshly read entity.
    this.__updateAdapterOfNoConnMeasurementEntity = new EntityDeletionOrUpdateAdapter<NoConnMeasurementEntity>(__db) {
      @Override
      public String createQuery() {
        // id appears both in the SET list and in the WHERE clause, bound to the same value, so the
        // key never changes through this statement. OR ABORT makes a constraint failure abort the
        // statement and throw, which rolls back the caller's transaction.
        return "UPDATE OR ABORT `NoConnMeasurement` SET `id` = ?,`apList` = ?,`batteryChargingDuration` = ?,`batteryChargingStartTime` = ?,`batteryPercentBegin` = ?,`batteryPercentEnd` = ?,`bgFetchCount` = ?,`candidatesWiFi` = ?,`cellData` = ?,`connectionId` = ?,`connFilter` = ?,`connMode` = ?,`crashState` = ?,`crTmLcl` = ?,`crTmSrvr` = ?,`crTmUtc` = ?,`distance` = ?,`duration` = ?,`group` = ?,`groups` = ?,`hostedAppPkgName` = ?,`hostedAppVersion` = ?,`location` = ?,`locationForDistanceCalculation` = ?,`locChangeCount` = ?,`mMeasurementName` = ?,`osVersion` = ?,`parentConnId` = ?,`permsBitFlag` = ?,`provId` = ?,`sessionData` = ?,`sessType` = ?,`wefiVersion` = ?,`wifiAround` = ?,`wifiState` = ?,`wimaxData` = ?,`read` = ?,`processed` = ?,`hessianResult` = ?,`sent` = ?,`deleted` = ?,`tempEntry` = ?,`lastAction` = ?,`idInIdTable` = ?,`exceptionMessage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoConnMeasurementEntity value) {
        // Parameters 1 to 45 mirror the insert adapter exactly, with the same converters, null
        // handling and 1/0 flags. Only parameter 46, the WHERE key, is extra.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = __cnrScanArrayConvertor.listToJsonString(value.getApList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getBatteryChargingDuration() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getBatteryChargingDuration());
        }
        if (value.getBatteryChargingStartTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getBatteryChargingStartTime());
        }
        if (value.getBatteryPercentBegin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getBatteryPercentBegin());
        }
        if (value.getBatteryPercentEnd() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getBatteryPercentEnd());
        }
        if (value.getBgFetchCount() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getBgFetchCount());
        }
        if (value.getCandidatesWiFi() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCandidatesWiFi());
        }
        final String _tmp_1;
        _tmp_1 = __cellDataConvertor.fromCellData(value.getCellData());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getConnectionId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getConnectionId());
        }
        if (value.getConnFilter() == null) {
          stmt.bindNull(11);
        } else {
          final String _tmp_2 = __TConnFilter_enumToString(value.getConnFilter());
          if (_tmp_2 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_2);
          }
        }
        if (value.getConnMode() == null) {
          stmt.bindNull(12);
        } else {
          final String _tmp_3 = __TConnMode_enumToString(value.getConnMode());
          if (_tmp_3 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_3);
          }
        }
        if (value.getCrashState() == null) {
          stmt.bindNull(13);
        } else {
          final String _tmp_4 = __TCrashState_enumToString(value.getCrashState());
          if (_tmp_4 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_4);
          }
        }
        if (value.getCrTmLcl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCrTmLcl());
        }
        if (value.getCrTmSrvr() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getCrTmSrvr());
        }
        if (value.getCrTmUtc() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCrTmUtc());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getDistance());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getDuration());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getGroup());
        }
        if (value.getGroups() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGroups());
        }
        if (value.getHostedAppPkgName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHostedAppPkgName());
        }
        if (value.getHostedAppVersion() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getHostedAppVersion());
        }
        final String _tmp_5;
        _tmp_5 = __locationAndAccuracyConvertor.fromLocationAndAccuracy(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __locationAndAccuracyConvertor.fromLocationAndAccuracy(value.getLocationForDistanceCalculation());
        if (_tmp_6 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_6);
        }
        if (value.getLocChangeCount() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getLocChangeCount());
        }
        if (value.getMMeasurementName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMMeasurementName());
        }
        final String _tmp_7;
        _tmp_7 = __osVersionConvertor.fromOsVersion(value.getOsVersion());
        if (_tmp_7 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_7);
        }
        if (value.getParentConnId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getParentConnId());
        }
        if (value.getPermsBitFlag() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getPermsBitFlag());
        }
        if (value.getProvId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getProvId());
        }
        final String _tmp_8;
        _tmp_8 = __sessionDataConvertor.fromSessionData(value.getSessionData());
        if (_tmp_8 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_8);
        }
        if (value.getSessType() == null) {
          stmt.bindNull(32);
        } else {
          final String _tmp_9 = __TSessType_enumToString(value.getSessType());
          if (_tmp_9 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_9);
          }
        }
        if (value.getWefiVersion() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getWefiVersion());
        }
        if (value.getWifiAround() == null) {
          stmt.bindNull(34);
        } else {
          final String _tmp_10 = __TWiFiAroundType_enumToString(value.getWifiAround());
          if (_tmp_10 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_10);
          }
        }
        if (value.getWifiState() == null) {
          stmt.bindNull(35);
        } else {
          final String _tmp_11 = __TWiFiStateType_enumToString(value.getWifiState());
          if (_tmp_11 == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_11);
          }
        }
        final String _tmp_12;
        _tmp_12 = __wimaxDataConvertor.fromWimaxData(value.getWimaxData());
        if (_tmp_12 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_12);
        }
        final int _tmp_13;
        _tmp_13 = value.getRead() ? 1 : 0;
        stmt.bindLong(37, _tmp_13);
        if (value.getProcessed() == null) {
          stmt.bindNull(38);
        } else {
          final String _tmp_14 = __BehaviorProcessedStatus_enumToString(value.getProcessed());
          if (_tmp_14 == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmp_14);
          }
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(39);
        } else {
          final String _tmp_15 = __THesResult_enumToString(value.getHessianResult());
          if (_tmp_15 == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmp_15);
          }
        }
        final int _tmp_16;
        _tmp_16 = value.getSent() ? 1 : 0;
        stmt.bindLong(40, _tmp_16);
        final int _tmp_17;
        _tmp_17 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(41, _tmp_17);
        final int _tmp_18;
        _tmp_18 = value.getTempEntry() ? 1 : 0;
        stmt.bindLong(42, _tmp_18);
        stmt.bindLong(43, value.getLastAction());
        stmt.bindLong(44, value.getIdInIdTable());
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getExceptionMessage());
        }
        // Parameter 46 feeds WHERE id = ?. If no row has this id, nothing changes and the update
        // count is 0, not an error.
        stmt.bindLong(46, value.getId());
      }
    };
    // Shared statements compile their SQL through createQuery and are handed out by acquire and
    // returned by release in the methods below, so repeated calls can reuse the compiled
    // statement.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from NoConnMeasurement where id = ?";
        return _query;
      }
    };
    // Deletes rows by processed status. The status is bound as its enum name text, matching how
    // the adapters store the processed column.
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NoConnMeasurement where processed = ?";
        return _query;
      }
    };
    // The deleted flag and lastAction change together in one statement, so a row never carries a
    // new deleted flag with an old timestamp.
    this.__preparedStmtOfMarkDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update NoConnMeasurement set deleted = 1, lastAction = ? where id = ?";
        return _query;
      }
    };
    // Four parameters in SQL order: processed, lastAction, exceptionMessage, id. markProcessed
    // binds them in that order, not in its own parameter order.
    this.__preparedStmtOfMarkProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // exceptionMessage is always overwritten. Passing null clears any message stored earlier.
        final String _query = "Update NoConnMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?";
        return _query;
      }
    };
    // Single-row form of the read flag update. The statement in the next field drops the WHERE
    // clause.
    this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update NoConnMeasurement set read = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    // No WHERE clause: every row in the table, temporary and soft-deleted rows included, gets the
    // same read value and lastAction.
    this.__preparedStmtOfMarkRead_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Because it matches all rows, one call on a table of 50 rows sets read and lastAction on
        // all 50 at once.
        final String _query = "Update NoConnMeasurement set read = ?, lastAction = ?";
        return _query;
      }
    };
    // Same shape as the single-row read update but for the sent column. The boolean arrives as 1
    // or 0.
    this.__preparedStmtOfMarkSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update NoConnMeasurement set sent = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    // Physically removes temporary rows. It has no parameters, so the statement is reused with
    // nothing to bind.
    this.__preparedStmtOfDeleteTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from NoConnMeasurement where tempEntry = 1";
        return _query;
      }
    };
    // Flags temporary rows as deleted and stamps them instead of removing them. countTemps still
    // counts them afterwards, because it filters on tempEntry only.
    this.__preparedStmtOfMarkDeletedTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update NoConnMeasurement set deleted = 1, lastAction = ? where tempEntry = 1";
        return _query;
      }
    };
    // Only idInIdTable changes. No lastAction stamp is written, unlike the mark statements.
    this.__preparedStmtOfUpdateIdInIdTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new idInIdTable and parameter 2 the row id, which is the reverse of
        // the method's argument order.
        final String _query = "Update NoConnMeasurement set idInIdTable = ? where id = ?";
        return _query;
      }
    };
    // Removes every row. It has no parameters and no filter, so temporary, soft-deleted and normal
    // rows all go.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from NoConnMeasurement";
        return _query;
      }
    };
    // Matches on crTmLcl rather than the key, so one call can update several rows that share a
    // creation time. Rows whose crTmLcl is NULL never match an equality test.
    this.__preparedStmtOfMarkProcessedByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SET clause is identical to the single-id statement. Both rely on the same enum-name
        // encoding for processed.
        final String _query = "Update NoConnMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where crTmLcl = ?";
        return _query;
      }
    };
  }

  // Inserts one entity in its own transaction and returns the row id reported by
  // insertAndReturnId. The entity object itself is not updated with that id, so callers must take
  // it from the return value.
  @Override
  public Long create(final NoConnMeasurementEntity item) {
    // Room checks that this blocking call is not made inside a suspending transaction on this
    // database, and fails fast instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the work back, so a failed create leaves no partial row.
    __db.beginTransaction();
    try {
      // For an entity built with id 0, nullif stores NULL and SQLite picks the key. The returned
      // value is that chosen id, not the 0 that was passed in.
      final Long _result = __insertionAdapterOfNoConnMeasurementEntity.insertAndReturnId(item);
      // Marking success must come after the insert and before endTransaction. Only then does
      // ending the transaction commit instead of roll back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All entities go into one transaction, so an aborted insert on any element rolls back the whole
  // batch. The returned list holds one id per entity in input order, and an empty input inserts
  // nothing.
  @Override
  public List<Long> create(final List<NoConnMeasurementEntity> suggestedNetworkList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnIdsList binds and runs the same insert statement once per element, using
      // the same binding as the single-entity create.
      final List<Long> _result = __insertionAdapterOfNoConnMeasurementEntity.insertAndReturnIdsList(suggestedNetworkList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows were removed, which is 0 when no row has the entity's id. The method
  // returns an Integer, but the value is built from an int count and is never null.
  @Override
  public Integer delete(final NoConnMeasurementEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // _total starts at 0 and adds handle's affected-row count. With one entity keyed by id the
      // result is 0 or 1.
      _total +=__deletionAdapterOfNoConnMeasurementEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the full-row update in a transaction and returns the number of rows changed. A 0 result
  // means the id was not found, and no insert happens in that case.
  @Override
  public Integer update(final NoConnMeasurementEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds all 46 parameters and executes. A constraint failure throws here, before
      // setTransactionSuccessful, so the transaction rolls back.
      _total +=__updateAdapterOfNoConnMeasurementEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by key with no result. The caller cannot tell whether a row existed, unlike the entity
  // overload, which returns a count.
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be paired with release, which the
    // finally block does even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // Binding happens before the transaction starts. Only executeUpdateDelete runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement goes back for reuse only once the
      // database work is finished or rolled back.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Deletes every row whose processed column holds this status's name, which can be many rows at
  // once.
  @Override
  public void delete(final BehaviorProcessedStatus status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    // A null status binds NULL. In SQL, processed = NULL is never true, so this call deletes no
    // rows, including rows whose processed column is NULL.
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      // The status is converted with the same helper the adapters use, so the text compared here
      // is exactly what was stored.
      final String _tmp = __BehaviorProcessedStatus_enumToString(status);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  // Soft-deletes one row. For markDeleted(42, 1700) the row with id 42 gets deleted = 1 and
  // lastAction = 1700. An unknown id changes nothing and raises no error.
  @Override
  public void markDeleted(final long id, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeleted.acquire();
    int _argIndex = 1;
    // timeStamp goes to parameter 1 because lastAction comes before the id in the SQL. Swapping
    // these binds would stamp the id value and select by the time.
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkDeleted.release(_stmt);
    }
  }

  // Records a processing outcome on one row: status, stamp and optional message change together in
  // one statement inside a transaction.
  @Override
  public void markProcessed(final long id, final BehaviorProcessedStatus processed,
      final long timeStamp, final String exceptionMessage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkProcessed.acquire();
    int _argIndex = 1;
    // A null status stores NULL in processed. Reads map NULL back to a null status, and
    // delete(status) can never match such a row.
    if (processed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      final String _tmp = __BehaviorProcessedStatus_enumToString(processed);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 3;
    // A null message binds NULL and clears any earlier message, so pass the previous text to keep
    // it.
    if (exceptionMessage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, exceptionMessage);
    }
    _argIndex = 4;
    // The row id is bound last, as parameter 4, because the WHERE clause comes after the SET
    // values.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkProcessed.release(_stmt);
    }
  }

  // Sets the read flag and stamp on one row. The boolean is stored as 1 or 0, and later reads turn
  // any nonzero value back into true.
  @Override
  public void markRead(final long id, final boolean read, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
    int _argIndex = 1;
    final int _tmp;
    // The flag is turned into 1 or 0 here, the same encoding the adapters use, so the read path
    // decodes both sources alike.
    _tmp = read ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkRead.release(_stmt);
    }
  }

  // Bulk form with no id: every row in the table gets the same read flag and lastAction in one
  // statement.
  @Override
  public void markRead(final boolean read, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    // This statement has only two parameters, so there is no third bind as in the single-row
    // overload.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead_1.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = read ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkRead_1.release(_stmt);
    }
  }

  // Sets the sent flag and stamp for one row. Parameter order is sent, lastAction, id, matching
  // the SQL rather than the method signature.
  @Override
  public void markSent(final long id, final boolean sent, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSent.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = sent ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkSent.release(_stmt);
    }
  }

  // Deletes all rows with tempEntry = 1 in one transaction. When there are none it simply changes
  // nothing.
  @Override
  public void deleteTemps() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTemps.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTemps.release(_stmt);
    }
  }

  // Flags every temporary row as deleted with the same stamp while keeping the rows. countTemps
  // still counts them afterwards.
  @Override
  public void markDeletedTemps(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeletedTemps.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkDeletedTemps.release(_stmt);
    }
  }

  // Writes idInIdTable for one row and leaves lastAction alone. A missing id changes nothing and
  // raises no error.
  @Override
  public void updateIdInIdTable(final long id, final long idInIdTable) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIdInIdTable.acquire();
    int _argIndex = 1;
    // The value goes to parameter 1 and the key to parameter 2, following the SQL order of SET
    // before WHERE.
    _stmt.bindLong(_argIndex, idInIdTable);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIdInIdTable.release(_stmt);
    }
  }

  // Empties the table in one transaction. If it fails, the rollback leaves every row in place.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Sets processed, lastAction and exceptionMessage on every row created at the given crTmLcl
  // value. The same null rules for status and message apply as in markProcessed.
  @Override
  public void markProcessedByTime(final long crTmLc, final BehaviorProcessedStatus processed,
      final long timeStamp, final String exceptionMessage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkProcessedByTime.acquire();
    int _argIndex = 1;
    if (processed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      final String _tmp = __BehaviorProcessedStatus_enumToString(processed);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 3;
    if (exceptionMessage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, exceptionMessage);
    }
    _argIndex = 4;
    // crTmLc is a primitive long, so it is always bound as a number. Rows whose crTmLcl is NULL
    // can never be selected this way.
    _stmt.bindLong(_argIndex, crTmLc);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkProcessedByTime.release(_stmt);
    }
  }

  // Returns every row, including soft-deleted and temporary ones. There is no ORDER BY, so the
  // list order is whatever SQLite returns.
  @Override
  public List<NoConnMeasurementEntity> read() {
    final String _sql = "SELECT * FROM NoConnMeasurement";
    // RoomSQLiteQuery instances come from a pool sized by argument count, 0 here. The finally
    // block releases this one back for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory first, and null means no
    // cancellation signal, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException right away, so a schema that disagrees with this code fails
      // before any entity is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApList = CursorUtil.getColumnIndexOrThrow(_cursor, "apList");
      final int _cursorIndexOfBatteryChargingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryChargingDuration");
      final int _cursorIndexOfBatteryChargingStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryChargingStartTime");
      final int _cursorIndexOfBatteryPercentBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercentBegin");
      final int _cursorIndexOfBatteryPercentEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercentEnd");
      final int _cursorIndexOfBgFetchCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bgFetchCount");
      final int _cursorIndexOfCandidatesWiFi = CursorUtil.getColumnIndexOrThrow(_cursor, "candidatesWiFi");
      final int _cursorIndexOfCellData = CursorUtil.getColumnIndexOrThrow(_cursor, "cellData");
      final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionId");
      final int _cursorIndexOfConnFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "connFilter");
      final int _cursorIndexOfConnMode = CursorUtil.getColumnIndexOrThrow(_cursor, "connMode");
      final int _cursorIndexOfCrashState = CursorUtil.getColumnIndexOrThrow(_cursor, "crashState");
      final int _cursorIndexOfCrTmLcl = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmLcl");
      final int _cursorIndexOfCrTmSrvr = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmSrvr");
      final int _cursorIndexOfCrTmUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmUtc");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfHostedAppPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedAppPkgName");
      final int _cursorIndexOfHostedAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedAppVersion");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfLocationForDistanceCalculation = CursorUtil.getColumnIndexOrThrow(_cursor, "locationForDistanceCalculation");
      final int _cursorIndexOfLocChangeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "locChangeCount");
      final int _cursorIndexOfMMeasurementName = CursorUtil.getColumnIndexOrThrow(_cursor, "mMeasurementName");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfParentConnId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentConnId");
      final int _cursorIndexOfPermsBitFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "permsBitFlag");
      final int _cursorIndexOfProvId = CursorUtil.getColumnIndexOrThrow(_cursor, "provId");
      final int _cursorIndexOfSessionData = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionData");
      final int _cursorIndexOfSessType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessType");
      final int _cursorIndexOfWefiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wefiVersion");
      final int _cursorIndexOfWifiAround = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiAround");
      final int _cursorIndexOfWifiState = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiState");
      final int _cursorIndexOfWimaxData = CursorUtil.getColumnIndexOrThrow(_cursor, "wimaxData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<NoConnMeasurementEntity> _result = new ArrayList<NoConnMeasurementEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The entity is built with its id through the constructor. Every other column is applied
        // afterwards through setters, in column order.
        final NoConnMeasurementEntity _item = new NoConnMeasurementEntity(_tmpId);
        final String _tmpApList;
        if (_cursor.isNull(_cursorIndexOfApList)) {
          _tmpApList = null;
        } else {
          _tmpApList = _cursor.getString(_cursorIndexOfApList);
        }
        // The stored text, or null for a NULL column, goes straight to jsonStringToList. What a
        // null becomes is decided by the converter.
        _item.setApList(__cnrScanArrayConvertor.jsonStringToList(_tmpApList));
        final Long _tmpBatteryChargingDuration;
        if (_cursor.isNull(_cursorIndexOfBatteryChargingDuration)) {
          _tmpBatteryChargingDuration = null;
        } else {
          _tmpBatteryChargingDuration = _cursor.getLong(_cursorIndexOfBatteryChargingDuration);
        }
        _item.setBatteryChargingDuration(_tmpBatteryChargingDuration);
        final Long _tmpBatteryChargingStartTime;
        if (_cursor.isNull(_cursorIndexOfBatteryChargingStartTime)) {
          _tmpBatteryChargingStartTime = null;
        } else {
          _tmpBatteryChargingStartTime = _cursor.getLong(_cursorIndexOfBatteryChargingStartTime);
        }
        _item.setBatteryChargingStartTime(_tmpBatteryChargingStartTime);
        final Byte _tmpBatteryPercentBegin;
        if (_cursor.isNull(_cursorIndexOfBatteryPercentBegin)) {
          _tmpBatteryPercentBegin = null;
        } else {
          // The value is read as a short and narrowed to byte. Values written through the adapters
          // came from a Byte and round-trip exactly, while a stored 200 written by other SQL would
          // read back as -56, because 200 - 256 = -56.
          _tmpBatteryPercentBegin = (byte) _cursor.getShort(_cursorIndexOfBatteryPercentBegin);
        }
        _item.setBatteryPercentBegin(_tmpBatteryPercentBegin);
        final Byte _tmpBatteryPercentEnd;
        if (_cursor.isNull(_cursorIndexOfBatteryPercentEnd)) {
          _tmpBatteryPercentEnd = null;
        } else {
          _tmpBatteryPercentEnd = (byte) _cursor.getShort(_cursorIndexOfBatteryPercentEnd);
        }
        _item.setBatteryPercentEnd(_tmpBatteryPercentEnd);
        final Integer _tmpBgFetchCount;
        if (_cursor.isNull(_cursorIndexOfBgFetchCount)) {
          _tmpBgFetchCount = null;
        } else {
          // Integer fields were stored with bindLong from an Integer, so getInt reads them back
          // unchanged. Only values written outside this class could exceed the int range.
          _tmpBgFetchCount = _cursor.getInt(_cursorIndexOfBgFetchCount);
        }
        _item.setBgFetchCount(_tmpBgFetchCount);
        final Byte _tmpCandidatesWiFi;
        if (_cursor.isNull(_cursorIndexOfCandidatesWiFi)) {
          _tmpCandidatesWiFi = null;
        } else {
          _tmpCandidatesWiFi = (byte) _cursor.getShort(_cursorIndexOfCandidatesWiFi);
        }
        _item.setCandidatesWiFi(_tmpCandidatesWiFi);
        final String _tmpCellData;
        if (_cursor.isNull(_cursorIndexOfCellData)) {
          _tmpCellData = null;
        } else {
          _tmpCellData = _cursor.getString(_cursorIndexOfCellData);
        }
        _item.setCellData(__cellDataConvertor.toCellData(_tmpCellData));
        final Long _tmpConnectionId;
        if (_cursor.isNull(_cursorIndexOfConnectionId)) {
          _tmpConnectionId = null;
        } else {
          _tmpConnectionId = _cursor.getLong(_cursorIndexOfConnectionId);
        }
        _item.setConnectionId(_tmpConnectionId);
        final TConnFilter _tmpConnFilter;
        final String _tmp;
        // Enum columns skip the isNull check. Android's SQLite cursor returns null from getString
        // for a NULL column, and the mapper passes that null through to the setter.
        _tmp = _cursor.getString(_cursorIndexOfConnFilter);
        // Text that matches no constant makes the mapper throw IllegalArgumentException. That
        // aborts the whole read, and finally still closes the cursor and releases the query.
        _tmpConnFilter = __TConnFilter_stringToEnum(_tmp);
        _item.setConnFilter(_tmpConnFilter);
        final TConnMode _tmpConnMode;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfConnMode);
        _tmpConnMode = __TConnMode_stringToEnum(_tmp_1);
        _item.setConnMode(_tmpConnMode);
        final TCrashState _tmpCrashState;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCrashState);
        _tmpCrashState = __TCrashState_stringToEnum(_tmp_2);
        _item.setCrashState(_tmpCrashState);
        final Long _tmpCrTmLcl;
        if (_cursor.isNull(_cursorIndexOfCrTmLcl)) {
          _tmpCrTmLcl = null;
        } else {
          _tmpCrTmLcl = _cursor.getLong(_cursorIndexOfCrTmLcl);
        }
        _item.setCrTmLcl(_tmpCrTmLcl);
        final Long _tmpCrTmSrvr;
        if (_cursor.isNull(_cursorIndexOfCrTmSrvr)) {
          _tmpCrTmSrvr = null;
        } else {
          _tmpCrTmSrvr = _cursor.getLong(_cursorIndexOfCrTmSrvr);
        }
        _item.setCrTmSrvr(_tmpCrTmSrvr);
        final Long _tmpCrTmUtc;
        if (_cursor.isNull(_cursorIndexOfCrTmUtc)) {
          _tmpCrTmUtc = null;
        } else {
          _tmpCrTmUtc = _cursor.getLong(_cursorIndexOfCrTmUtc);
        }
        _item.setCrTmUtc(_tmpCrTmUtc);
        final Integer _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        }
        _item.setDistance(_tmpDistance);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Integer _tmpGroup;
        if (_cursor.isNull(_cursorIndexOfGroup)) {
          _tmpGroup = null;
        } else {
          _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
        }
        _item.setGroup(_tmpGroup);
        final String _tmpGroups;
        if (_cursor.isNull(_cursorIndexOfGroups)) {
          _tmpGroups = null;
        } else {
          _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        }
        _item.setGroups(_tmpGroups);
        final String _tmpHostedAppPkgName;
        if (_cursor.isNull(_cursorIndexOfHostedAppPkgName)) {
          _tmpHostedAppPkgName = null;
        } else {
          _tmpHostedAppPkgName = _cursor.getString(_cursorIndexOfHostedAppPkgName);
        }
        _item.setHostedAppPkgName(_tmpHostedAppPkgName);
        final Long _tmpHostedAppVersion;
        if (_cursor.isNull(_cursorIndexOfHostedAppVersion)) {
          _tmpHostedAppVersion = null;
        } else {
          _tmpHostedAppVersion = _cursor.getLong(_cursorIndexOfHostedAppVersion);
        }
        _item.setHostedAppVersion(_tmpHostedAppVersion);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(__locationAndAccuracyConvertor.toLocationAndAccuracy(_tmpLocation));
        final String _tmpLocationForDistanceCalculation;
        if (_cursor.isNull(_cursorIndexOfLocationForDistanceCalculation)) {
          _tmpLocationForDistanceCalculation = null;
        } else {
          _tmpLocationForDistanceCalculation = _cursor.getString(_cursorIndexOfLocationForDistanceCalculation);
        }
        _item.setLocationForDistanceCalculation(__locationAndAccuracyConvertor.toLocationAndAccuracy(_tmpLocationForDistanceCalculation));
        final Integer _tmpLocChangeCount;
        if (_cursor.isNull(_cursorIndexOfLocChangeCount)) {
          _tmpLocChangeCount = null;
        } else {
          _tmpLocChangeCount = _cursor.getInt(_cursorIndexOfLocChangeCount);
        }
        _item.setLocChangeCount(_tmpLocChangeCount);
        final String _tmpMMeasurementName;
        if (_cursor.isNull(_cursorIndexOfMMeasurementName)) {
          _tmpMMeasurementName = null;
        } else {
          _tmpMMeasurementName = _cursor.getString(_cursorIndexOfMMeasurementName);
        }
        _item.setMMeasurementName(_tmpMMeasurementName);
        final String _tmpOsVersion;
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _tmpOsVersion = null;
        } else {
          _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        _item.setOsVersion(__osVersionConvertor.toOsVersion(_tmpOsVersion));
        final Long _tmpParentConnId;
        if (_cursor.isNull(_cursorIndexOfParentConnId)) {
          _tmpParentConnId = null;
        } else {
          _tmpParentConnId = _cursor.getLong(_cursorIndexOfParentConnId);
        }
        _item.setParentConnId(_tmpParentConnId);
        final Long _tmpPermsBitFlag;
        if (_cursor.isNull(_cursorIndexOfPermsBitFlag)) {
          _tmpPermsBitFlag = null;
        } else {
          _tmpPermsBitFlag = _cursor.getLong(_cursorIndexOfPermsBitFlag);
        }
        _item.setPermsBitFlag(_tmpPermsBitFlag);
        final Integer _tmpProvId;
        if (_cursor.isNull(_cursorIndexOfProvId)) {
          _tmpProvId = null;
        } else {
          _tmpProvId = _cursor.getInt(_cursorIndexOfProvId);
        }
        _item.setProvId(_tmpProvId);
        final String _tmpSessionData;
        if (_cursor.isNull(_cursorIndexOfSessionData)) {
          _tmpSessionData = null;
        } else {
          _tmpSessionData = _cursor.getString(_cursorIndexOfSessionData);
        }
        _item.setSessionData(__sessionDataConvertor.toSessionData(_tmpSessionData));
        final TSessType _tmpSessType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSessType);
        _tmpSessType = __TSessType_stringToEnum(_tmp_3);
        _item.setSessType(_tmpSessType);
        final Long _tmpWefiVersion;
        if (_cursor.isNull(_cursorIndexOfWefiVersion)) {
          _tmpWefiVersion = null;
        } else {
          _tmpWefiVersion = _cursor.getLong(_cursorIndexOfWefiVersion);
        }
        _item.setWefiVersion(_tmpWefiVersion);
        final TWiFiAroundType _tmpWifiAround;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWifiAround);
        _tmpWifiAround = __TWiFiAroundType_stringToEnum(_tmp_4);
        _item.setWifiAround(_tmpWifiAround);
        final TWiFiStateType _tmpWifiState;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfWifiState);
        _tmpWifiState = __TWiFiStateType_stringToEnum(_tmp_5);
        _item.setWifiState(_tmpWifiState);
        final String _tmpWimaxData;
        if (_cursor.isNull(_cursorIndexOfWimaxData)) {
          _tmpWimaxData = null;
        } else {
          _tmpWimaxData = _cursor.getString(_cursorIndexOfWimaxData);
        }
        _item.setWimaxData(__wimaxDataConvertor.toWimaxData(_tmpWimaxData));
        final boolean _tmpRead;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRead);
        // Any nonzero value counts as true, so a stored 2 reads as true. Only 0 reads as false.
        _tmpRead = _tmp_6 != 0;
        _item.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfProcessed);
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_7);
        _item.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfHessianResult);
        _tmpHessianResult = __THesResult_stringToEnum(_tmp_8);
        _item.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_9 != 0;
        _item.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_10 != 0;
        _item.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_11 != 0;
        _item.setTempEntry(_tmpTempEntry);
        final long _tmpLastAction;
        // lastAction and idInIdTable are read as primitives without a null check, matching the
        // adapters, which always bind them as numbers.
        _tmpLastAction = _cursor.getLong(_cursorIndexOfLastAction);
        _item.setLastAction(_tmpLastAction);
        final long _tmpIdInIdTable;
        _tmpIdInIdTable = _cursor.getLong(_cursorIndexOfIdInIdTable);
        _item.setIdInIdTable(_tmpIdInIdTable);
        final String _tmpExceptionMessage;
        if (_cursor.isNull(_cursorIndexOfExceptionMessage)) {
          _tmpExceptionMessage = null;
        } else {
          _tmpExceptionMessage = _cursor.getString(_cursorIndexOfExceptionMessage);
        }
        _item.setExceptionMessage(_tmpExceptionMessage);
        _result.add(_item);
      }
      // The list is complete only after the cursor is exhausted. Any exception on the way discards
      // the partial list.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every path, including
      // exceptions from the enum mappers.
      _cursor.close();
      _statement.release();
    }
  }

  // Loads the row with this id, or null if there is none. LIMIT 1 keeps the cursor to a single
  // row.
  @Override
  public NoConnMeasurementEntity read(final long id) {
    final String _sql = "Select * from NoConnMeasurement where id = ? Limit 1";
    // The pool entry is sized for one argument, and the id is bound to it before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApList = CursorUtil.getColumnIndexOrThrow(_cursor, "apList");
      final int _cursorIndexOfBatteryChargingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryChargingDuration");
      final int _cursorIndexOfBatteryChargingStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryChargingStartTime");
      final int _cursorIndexOfBatteryPercentBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercentBegin");
      final int _cursorIndexOfBatteryPercentEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercentEnd");
      final int _cursorIndexOfBgFetchCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bgFetchCount");
      final int _cursorIndexOfCandidatesWiFi = CursorUtil.getColumnIndexOrThrow(_cursor, "candidatesWiFi");
      final int _cursorIndexOfCellData = CursorUtil.getColumnIndexOrThrow(_cursor, "cellData");
      final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionId");
      final int _cursorIndexOfConnFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "connFilter");
      final int _cursorIndexOfConnMode = CursorUtil.getColumnIndexOrThrow(_cursor, "connMode");
      final int _cursorIndexOfCrashState = CursorUtil.getColumnIndexOrThrow(_cursor, "crashState");
      final int _cursorIndexOfCrTmLcl = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmLcl");
      final int _cursorIndexOfCrTmSrvr = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmSrvr");
      final int _cursorIndexOfCrTmUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmUtc");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfHostedAppPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedAppPkgName");
      final int _cursorIndexOfHostedAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedAppVersion");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfLocationForDistanceCalculation = CursorUtil.getColumnIndexOrThrow(_cursor, "locationForDistanceCalculation");
      final int _cursorIndexOfLocChangeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "locChangeCount");
      final int _cursorIndexOfMMeasurementName = CursorUtil.getColumnIndexOrThrow(_cursor, "mMeasurementName");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfParentConnId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentConnId");
      final int _cursorIndexOfPermsBitFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "permsBitFlag");
      final int _cursorIndexOfProvId = CursorUtil.getColumnIndexOrThrow(_cursor, "provId");
      final int _cursorIndexOfSessionData = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionData");
      final int _cursorIndexOfSessType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessType");
      final int _cursorIndexOfWefiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wefiVersion");
      final int _cursorIndexOfWifiAround = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiAround");
      final int _cursorIndexOfWifiState = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiState");
      final int _cursorIndexOfWimaxData = CursorUtil.getColumnIndexOrThrow(_cursor, "wimaxData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      final NoConnMeasurementEntity _result;
      // moveToFirst returns false when no row matched, which is the only way this method returns
      // null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new NoConnMeasurementEntity(_tmpId);
        final String _tmpApList;
        if (_cursor.isNull(_cursorIndexOfApList)) {
          _tmpApList = null;
        } else {
          _tmpApList = _cursor.getString(_cursorIndexOfApList);
        }
        _result.setApList(__cnrScanArrayConvertor.jsonStringToList(_tmpApList));
        final Long _tmpBatteryChargingDuration;
        if (_cursor.isNull(_cursorIndexOfBatteryChargingDuration)) {
          _tmpBatteryChargingDuration = null;
        } else {
          _tmpBatteryChargingDuration = _cursor.getLong(_cursorIndexOfBatteryChargingDuration);
        }
        _result.setBatteryChargingDuration(_tmpBatteryChargingDuration);
        final Long _tmpBatteryChargingStartTime;
        if (_cursor.isNull(_cursorIndexOfBatteryChargingStartTime)) {
          _tmpBatteryChargingStartTime = null;
        } else {
          _tmpBatteryChargingStartTime = _cursor.getLong(_cursorIndexOfBatteryChargingStartTime);
        }
        _result.setBatteryChargingStartTime(_tmpBatteryChargingStartTime);
        final Byte _tmpBatteryPercentBegin;
        if (_cursor.isNull(_cursorIndexOfBatteryPercentBegin)) {
          _tmpBatteryPercentBegin = null;
        } else {
          _tmpBatteryPercentBegin = (byte) _cursor.getShort(_cursorIndexOfBatteryPercentBegin);
        }
        _result.setBatteryPercentBegin(_tmpBatteryPercentBegin);
        final Byte _tmpBatteryPercentEnd;
        if (_cursor.isNull(_cursorIndexOfBatteryPercentEnd)) {
          _tmpBatteryPercentEnd = null;
        } else {
          _tmpBatteryPercentEnd = (byte) _cursor.getShort(_cursorIndexOfBatteryPercentEnd);
        }
        _result.setBatteryPercentEnd(_tmpBatteryPercentEnd);
        final Integer _tmpBgFetchCount;
        if (_cursor.isNull(_cursorIndexOfBgFetchCount)) {
          _tmpBgFetchCount = null;
        } else {
          _tmpBgFetchCount = _cursor.getInt(_cursorIndexOfBgFetchCount);
        }
        _result.setBgFetchCount(_tmpBgFetchCount);
        final Byte _tmpCandidatesWiFi;
        if (_cursor.isNull(_cursorIndexOfCandidatesWiFi)) {
          _tmpCandidatesWiFi = null;
        } else {
          _tmpCandidatesWiFi = (byte) _cursor.getShort(_cursorIndexOfCandidatesWiFi);
        }
        _result.setCandidatesWiFi(_tmpCandidatesWiFi);
        final String _tmpCellData;
        if (_cursor.isNull(_cursorIndexOfCellData)) {
          _tmpCellData = null;
        } else {
          _tmpCellData = _cursor.getString(_cursorIndexOfCellData);
        }
        _result.setCellData(__cellDataConvertor.toCellData(_tmpCellData));
        final Long _tmpConnectionId;
        if (_cursor.isNull(_cursorIndexOfConnectionId)) {
          _tmpConnectionId = null;
        } else {
          _tmpConnectionId = _cursor.getLong(_cursorIndexOfConnectionId);
        }
        _result.setConnectionId(_tmpConnectionId);
        final TConnFilter _tmpConnFilter;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfConnFilter);
        _tmpConnFilter = __TConnFilter_stringToEnum(_tmp);
        _result.setConnFilter(_tmpConnFilter);
        final TConnMode _tmpConnMode;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfConnMode);
        _tmpConnMode = __TConnMode_stringToEnum(_tmp_1);
        _result.setConnMode(_tmpConnMode);
        final TCrashState _tmpCrashState;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCrashState);
        _tmpCrashState = __TCrashState_stringToEnum(_tmp_2);
        _result.setCrashState(_tmpCrashState);
        final Long _tmpCrTmLcl;
        if (_cursor.isNull(_cursorIndexOfCrTmLcl)) {
          _tmpCrTmLcl = null;
        } else {
          _tmpCrTmLcl = _cursor.getLong(_cursorIndexOfCrTmLcl);
        }
        _result.setCrTmLcl(_tmpCrTmLcl);
        final Long _tmpCrTmSrvr;
        if (_cursor.isNull(_cursorIndexOfCrTmSrvr)) {
          _tmpCrTmSrvr = null;
        } else {
          _tmpCrTmSrvr = _cursor.getLong(_cursorIndexOfCrTmSrvr);
        }
        _result.setCrTmSrvr(_tmpCrTmSrvr);
        final Long _tmpCrTmUtc;
        if (_cursor.isNull(_cursorIndexOfCrTmUtc)) {
          _tmpCrTmUtc = null;
        } else {
          _tmpCrTmUtc = _cursor.getLong(_cursorIndexOfCrTmUtc);
        }
        _result.setCrTmUtc(_tmpCrTmUtc);
        final Integer _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        }
        _result.setDistance(_tmpDistance);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Integer _tmpGroup;
        if (_cursor.isNull(_cursorIndexOfGroup)) {
          _tmpGroup = null;
        } else {
          _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
        }
        _result.setGroup(_tmpGroup);
        final String _tmpGroups;
        if (_cursor.isNull(_cursorIndexOfGroups)) {
          _tmpGroups = null;
        } else {
          _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        }
        _result.setGroups(_tmpGroups);
        final String _tmpHostedAppPkgName;
        if (_cursor.isNull(_cursorIndexOfHostedAppPkgName)) {
          _tmpHostedAppPkgName = null;
        } else {
          _tmpHostedAppPkgName = _cursor.getString(_cursorIndexOfHostedAppPkgName);
        }
        _result.setHostedAppPkgName(_tmpHostedAppPkgName);
        final Long _tmpHostedAppVersion;
        if (_cursor.isNull(_cursorIndexOfHostedAppVersion)) {
          _tmpHostedAppVersion = null;
        } else {
          _tmpHostedAppVersion = _cursor.getLong(_cursorIndexOfHostedAppVersion);
        }
        _result.setHostedAppVersion(_tmpHostedAppVersion);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _result.setLocation(__locationAndAccuracyConvertor.toLocationAndAccuracy(_tmpLocation));
        final String _tmpLocationForDistanceCalculation;
        if (_cursor.isNull(_cursorIndexOfLocationForDistanceCalculation)) {
          _tmpLocationForDistanceCalculation = null;
        } else {
          _tmpLocationForDistanceCalculation = _cursor.getString(_cursorIndexOfLocationForDistanceCalculation);
        }
        _result.setLocationForDistanceCalculation(__locationAndAccuracyConvertor.toLocationAndAccuracy(_tmpLocationForDistanceCalculation));
        final Integer _tmpLocChangeCount;
        if (_cursor.isNull(_cursorIndexOfLocChangeCount)) {
          _tmpLocChangeCount = null;
        } else {
          _tmpLocChangeCount = _cursor.getInt(_cursorIndexOfLocChangeCount);
        }
        _result.setLocChangeCount(_tmpLocChangeCount);
        final String _tmpMMeasurementName;
        if (_cursor.isNull(_cursorIndexOfMMeasurementName)) {
          _tmpMMeasurementName = null;
        } else {
          _tmpMMeasurementName = _cursor.getString(_cursorIndexOfMMeasurementName);
        }
        _result.setMMeasurementName(_tmpMMeasurementName);
        final String _tmpOsVersion;
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _tmpOsVersion = null;
        } else {
          _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        _result.setOsVersion(__osVersionConvertor.toOsVersion(_tmpOsVersion));
        final Long _tmpParentConnId;
        if (_cursor.isNull(_cursorIndexOfParentConnId)) {
          _tmpParentConnId = null;
        } else {
          _tmpParentConnId = _cursor.getLong(_cursorIndexOfParentConnId);
        }
        _result.setParentConnId(_tmpParentConnId);
        final Long _tmpPermsBitFlag;
        if (_cursor.isNull(_cursorIndexOfPermsBitFlag)) {
          _tmpPermsBitFlag = null;
        } else {
          _tmpPermsBitFlag = _cursor.getLong(_cursorIndexOfPermsBitFlag);
        }
        _result.setPermsBitFlag(_tmpPermsBitFlag);
        final Integer _tmpProvId;
        if (_cursor.isNull(_cursorIndexOfProvId)) {
          _tmpProvId = null;
        } else {
          _tmpProvId = _cursor.getInt(_cursorIndexOfProvId);
        }
        _result.setProvId(_tmpProvId);
        final String _tmpSessionData;
        if (_cursor.isNull(_cursorIndexOfSessionData)) {
          _tmpSessionData = null;
        } else {
          _tmpSessionData = _cursor.getString(_cursorIndexOfSessionData);
        }
        _result.setSessionData(__sessionDataConvertor.toSessionData(_tmpSessionData));
        final TSessType _tmpSessType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSessType);
        _tmpSessType = __TSessType_stringToEnum(_tmp_3);
        _result.setSessType(_tmpSessType);
        final Long _tmpWefiVersion;
        if (_cursor.isNull(_cursorIndexOfWefiVersion)) {
          _tmpWefiVersion = null;
        } else {
          _tmpWefiVersion = _cursor.getLong(_cursorIndexOfWefiVersion);
        }
        _result.setWefiVersion(_tmpWefiVersion);
        final TWiFiAroundType _tmpWifiAround;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWifiAround);
        _tmpWifiAround = __TWiFiAroundType_stringToEnum(_tmp_4);
        _result.setWifiAround(_tmpWifiAround);
        final TWiFiStateType _tmpWifiState;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfWifiState);
        _tmpWifiState = __TWiFiStateType_stringToEnum(_tmp_5);
        _result.setWifiState(_tmpWifiState);
        final String _tmpWimaxData;
        if (_cursor.isNull(_cursorIndexOfWimaxData)) {
          _tmpWimaxData = null;
        } else {
          _tmpWimaxData = _cursor.getString(_cursorIndexOfWimaxData);
        }
        _result.setWimaxData(__wimaxDataConvertor.toWimaxData(_tmpWimaxData));
        final boolean _tmpRead;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_6 != 0;
        _result.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfProcessed);
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_7);
        _result.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfHessianResult);
        _tmpHessianResult = __THesResult_stringToEnum(_tmp_8);
        _result.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_9 != 0;
        _result.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_10 != 0;
        _result.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_11 != 0;
        _result.setTempEntry(_tmpTempEntry);
        final long _tmpLastAction;
        _tmpLastAction = _cursor.getLong(_cursorIndexOfLastAction);
        _result.setLastAction(_tmpLastAction);
        final long _tmpIdInIdTable;
        _tmpIdInIdTable = _cursor.getLong(_cursorIndexOfIdInIdTable);
        _result.setIdInIdTable(_tmpIdInIdTable);
        final String _tmpExceptionMessage;
        if (_cursor.isNull(_cursorIndexOfExceptionMessage)) {
          _tmpExceptionMessage = null;
        } else {
          _tmpExceptionMessage = _cursor.getString(_cursorIndexOfExceptionMessage);
        }
        _result.setExceptionMessage(_tmpExceptionMessage);
      } else {
        // The null result is a normal outcome for an unknown id, not an error, so callers must
        // check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with tempEntry = 1, soft-deleted ones included, because the filter ignores the
  // deleted column.
  @Override
  public int countTemps() {
    final String _sql = "select count(*) from NoConnMeasurement where tempEntry = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields exactly one row, even on an empty table, so 0 normally arrives
      // through getInt(0). The else branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the temporary row with the highest id, or null when none exists. With temporary rows
  // 3, 8 and 5 the result is row 8.
  @Override
  public NoConnMeasurementEntity readTemp() {
    // ORDER BY id DESC with LIMIT 1 picks the largest id. This equals the newest row only when ids
    // grow as rows are added.
    final String _sql = "Select * from NoConnMeasurement where tempEntry = 1 order by id desc Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApList = CursorUtil.getColumnIndexOrThrow(_cursor, "apList");
      final int _cursorIndexOfBatteryChargingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryChargingDuration");
      final int _cursorIndexOfBatteryChargingStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryChargingStartTime");
      final int _cursorIndexOfBatteryPercentBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercentBegin");
      final int _cursorIndexOfBatteryPercentEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercentEnd");
      final int _cursorIndexOfBgFetchCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bgFetchCount");
      final int _cursorIndexOfCandidatesWiFi = CursorUtil.getColumnIndexOrThrow(_cursor, "candidatesWiFi");
      final int _cursorIndexOfCellData = CursorUtil.getColumnIndexOrThrow(_cursor, "cellData");
      final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionId");
      final int _cursorIndexOfConnFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "connFilter");
      final int _cursorIndexOfConnMode = CursorUtil.getColumnIndexOrThrow(_cursor, "connMode");
      final int _cursorIndexOfCrashState = CursorUtil.getColumnIndexOrThrow(_cursor, "crashState");
      final int _cursorIndexOfCrTmLcl = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmLcl");
      final int _cursorIndexOfCrTmSrvr = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmSrvr");
      final int _cursorIndexOfCrTmUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "crTmUtc");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfHostedAppPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedAppPkgName");
      final int _cursorIndexOfHostedAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedAppVersion");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfLocationForDistanceCalculation = CursorUtil.getColumnIndexOrThrow(_cursor, "locationForDistanceCalculation");
      final int _cursorIndexOfLocChangeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "locChangeCount");
      final int _cursorIndexOfMMeasurementName = CursorUtil.getColumnIndexOrThrow(_cursor, "mMeasurementName");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfParentConnId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentConnId");
      final int _cursorIndexOfPermsBitFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "permsBitFlag");
      final int _cursorIndexOfProvId = CursorUtil.getColumnIndexOrThrow(_cursor, "provId");
      final int _cursorIndexOfSessionData = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionData");
      final int _cursorIndexOfSessType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessType");
      final int _cursorIndexOfWefiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wefiVersion");
      final int _cursorIndexOfWifiAround = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiAround");
      final int _cursorIndexOfWifiState = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiState");
      final int _cursorIndexOfWimaxData = CursorUtil.getColumnIndexOrThrow(_cursor, "wimaxData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      final NoConnMeasurementEntity _result;
      // The row-to-entity mapping matches read() field for field. A change to one mapping must be
      // repeated in all three readers.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new NoConnMeasurementEntity(_tmpId);
        final String _tmpApList;
        if (_cursor.isNull(_cursorIndexOfApList)) {
          _tmpApList = null;
        } else {
          _tmpApList = _cursor.getString(_cursorIndexOfApList);
        }
        _result.setApList(__cnrScanArrayConvertor.jsonStringToList(_tmpApList));
        final Long _tmpBatteryChargingDuration;
        if (_cursor.isNull(_cursorIndexOfBatteryChargingDuration)) {
          _tmpBatteryChargingDuration = null;
        } else {
          _tmpBatteryChargingDuration = _cursor.getLong(_cursorIndexOfBatteryChargingDuration);
        }
        _result.setBatteryChargingDuration(_tmpBatteryChargingDuration);
        final Long _tmpBatteryChargingStartTime;
        if (_cursor.isNull(_cursorIndexOfBatteryChargingStartTime)) {
          _tmpBatteryChargingStartTime = null;
        } else {
          _tmpBatteryChargingStartTime = _cursor.getLong(_cursorIndexOfBatteryChargingStartTime);
        }
        _result.setBatteryChargingStartTime(_tmpBatteryChargingStartTime);
        final Byte _tmpBatteryPercentBegin;
        if (_cursor.isNull(_cursorIndexOfBatteryPercentBegin)) {
          _tmpBatteryPercentBegin = null;
        } else {
          _tmpBatteryPercentBegin = (byte) _cursor.getShort(_cursorIndexOfBatteryPercentBegin);
        }
        _result.setBatteryPercentBegin(_tmpBatteryPercentBegin);
        final Byte _tmpBatteryPercentEnd;
        if (_cursor.isNull(_cursorIndexOfBatteryPercentEnd)) {
          _tmpBatteryPercentEnd = null;
        } else {
          _tmpBatteryPercentEnd = (byte) _cursor.getShort(_cursorIndexOfBatteryPercentEnd);
        }
        _result.setBatteryPercentEnd(_tmpBatteryPercentEnd);
        final Integer _tmpBgFetchCount;
        if (_cursor.isNull(_cursorIndexOfBgFetchCount)) {
          _tmpBgFetchCount = null;
        } else {
          _tmpBgFetchCount = _cursor.getInt(_cursorIndexOfBgFetchCount);
        }
        _result.setBgFetchCount(_tmpBgFetchCount);
        final Byte _tmpCandidatesWiFi;
        if (_cursor.isNull(_cursorIndexOfCandidatesWiFi)) {
          _tmpCandidatesWiFi = null;
        } else {
          _tmpCandidatesWiFi = (byte) _cursor.getShort(_cursorIndexOfCandidatesWiFi);
        }
        _result.setCandidatesWiFi(_tmpCandidatesWiFi);
        final String _tmpCellData;
        if (_cursor.isNull(_cursorIndexOfCellData)) {
          _tmpCellData = null;
        } else {
          _tmpCellData = _cursor.getString(_cursorIndexOfCellData);
        }
        _result.setCellData(__cellDataConvertor.toCellData(_tmpCellData));
        final Long _tmpConnectionId;
        if (_cursor.isNull(_cursorIndexOfConnectionId)) {
          _tmpConnectionId = null;
        } else {
          _tmpConnectionId = _cursor.getLong(_cursorIndexOfConnectionId);
        }
        _result.setConnectionId(_tmpConnectionId);
        final TConnFilter _tmpConnFilter;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfConnFilter);
        _tmpConnFilter = __TConnFilter_stringToEnum(_tmp);
        _result.setConnFilter(_tmpConnFilter);
        final TConnMode _tmpConnMode;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfConnMode);
        _tmpConnMode = __TConnMode_stringToEnum(_tmp_1);
        _result.setConnMode(_tmpConnMode);
        final TCrashState _tmpCrashState;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCrashState);
        _tmpCrashState = __TCrashState_stringToEnum(_tmp_2);
        _result.setCrashState(_tmpCrashState);
        final Long _tmpCrTmLcl;
        if (_cursor.isNull(_cursorIndexOfCrTmLcl)) {
          _tmpCrTmLcl = null;
        } else {
          _tmpCrTmLcl = _cursor.getLong(_cursorIndexOfCrTmLcl);
        }
        _result.setCrTmLcl(_tmpCrTmLcl);
        final Long _tmpCrTmSrvr;
        if (_cursor.isNull(_cursorIndexOfCrTmSrvr)) {
          _tmpCrTmSrvr = null;
        } else {
          _tmpCrTmSrvr = _cursor.getLong(_cursorIndexOfCrTmSrvr);
        }
        _result.setCrTmSrvr(_tmpCrTmSrvr);
        final Long _tmpCrTmUtc;
        if (_cursor.isNull(_cursorIndexOfCrTmUtc)) {
          _tmpCrTmUtc = null;
        } else {
          _tmpCrTmUtc = _cursor.getLong(_cursorIndexOfCrTmUtc);
        }
        _result.setCrTmUtc(_tmpCrTmUtc);
        final Integer _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        }
        _result.setDistance(_tmpDistance);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Integer _tmpGroup;
        if (_cursor.isNull(_cursorIndexOfGroup)) {
          _tmpGroup = null;
        } else {
          _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
        }
        _result.setGroup(_tmpGroup);
        final String _tmpGroups;
        if (_cursor.isNull(_cursorIndexOfGroups)) {
          _tmpGroups = null;
        } else {
          _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        }
        _result.setGroups(_tmpGroups);
        final String _tmpHostedAppPkgName;
        if (_cursor.isNull(_cursorIndexOfHostedAppPkgName)) {
          _tmpHostedAppPkgName = null;
        } else {
          _tmpHostedAppPkgName = _cursor.getString(_cursorIndexOfHostedAppPkgName);
        }
        _result.setHostedAppPkgName(_tmpHostedAppPkgName);
        final Long _tmpHostedAppVersion;
        if (_cursor.isNull(_cursorIndexOfHostedAppVersion)) {
          _tmpHostedAppVersion = null;
        } else {
          _tmpHostedAppVersion = _cursor.getLong(_cursorIndexOfHostedAppVersion);
        }
        _result.setHostedAppVersion(_tmpHostedAppVersion);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _result.setLocation(__locationAndAccuracyConvertor.toLocationAndAccuracy(_tmpLocation));
        final String _tmpLocationForDistanceCalculation;
        if (_cursor.isNull(_cursorIndexOfLocationForDistanceCalculation)) {
          _tmpLocationForDistanceCalculation = null;
        } else {
          _tmpLocationForDistanceCalculation = _cursor.getString(_cursorIndexOfLocationForDistanceCalculation);
        }
        _result.setLocationForDistanceCalculation(__locationAndAccuracyConvertor.toLocationAndAccuracy(_tmpLocationForDistanceCalculation));
        final Integer _tmpLocChangeCount;
        if (_cursor.isNull(_cursorIndexOfLocChangeCount)) {
          _tmpLocChangeCount = null;
        } else {
          _tmpLocChangeCount = _cursor.getInt(_cursorIndexOfLocChangeCount);
        }
        _result.setLocChangeCount(_tmpLocChangeCount);
        final String _tmpMMeasurementName;
        if (_cursor.isNull(_cursorIndexOfMMeasurementName)) {
          _tmpMMeasurementName = null;
        } else {
          _tmpMMeasurementName = _cursor.getString(_cursorIndexOfMMeasurementName);
        }
        _result.setMMeasurementName(_tmpMMeasurementName);
        final String _tmpOsVersion;
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _tmpOsVersion = null;
        } else {
          _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        _result.setOsVersion(__osVersionConvertor.toOsVersion(_tmpOsVersion));
        final Long _tmpParentConnId;
        if (_cursor.isNull(_cursorIndexOfParentConnId)) {
          _tmpParentConnId = null;
        } else {
          _tmpParentConnId = _cursor.getLong(_cursorIndexOfParentConnId);
        }
        _result.setParentConnId(_tmpParentConnId);
        final Long _tmpPermsBitFlag;
        if (_cursor.isNull(_cursorIndexOfPermsBitFlag)) {
          _tmpPermsBitFlag = null;
        } else {
          _tmpPermsBitFlag = _cursor.getLong(_cursorIndexOfPermsBitFlag);
        }
        _result.setPermsBitFlag(_tmpPermsBitFlag);
        final Integer _tmpProvId;
        if (_cursor.isNull(_cursorIndexOfProvId)) {
          _tmpProvId = null;
        } else {
          _tmpProvId = _cursor.getInt(_cursorIndexOfProvId);
        }
        _result.setProvId(_tmpProvId);
        final String _tmpSessionData;
        if (_cursor.isNull(_cursorIndexOfSessionData)) {
          _tmpSessionData = null;
        } else {
          _tmpSessionData = _cursor.getString(_cursorIndexOfSessionData);
        }
        _result.setSessionData(__sessionDataConvertor.toSessionData(_tmpSessionData));
        final TSessType _tmpSessType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSessType);
        _tmpSessType = __TSessType_stringToEnum(_tmp_3);
        _result.setSessType(_tmpSessType);
        final Long _tmpWefiVersion;
        if (_cursor.isNull(_cursorIndexOfWefiVersion)) {
          _tmpWefiVersion = null;
        } else {
          _tmpWefiVersion = _cursor.getLong(_cursorIndexOfWefiVersion);
        }
        _result.setWefiVersion(_tmpWefiVersion);
        final TWiFiAroundType _tmpWifiAround;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWifiAround);
        _tmpWifiAround = __TWiFiAroundType_stringToEnum(_tmp_4);
        _result.setWifiAround(_tmpWifiAround);
        final TWiFiStateType _tmpWifiState;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfWifiState);
        _tmpWifiState = __TWiFiStateType_stringToEnum(_tmp_5);
        _result.setWifiState(_tmpWifiState);
        final String _tmpWimaxData;
        if (_cursor.isNull(_cursorIndexOfWimaxData)) {
          _tmpWimaxData = null;
        } else {
          _tmpWimaxData = _cursor.getString(_cursorIndexOfWimaxData);
        }
        _result.setWimaxData(__wimaxDataConvertor.toWimaxData(_tmpWimaxData));
        final boolean _tmpRead;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_6 != 0;
        _result.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfProcessed);
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_7);
        _result.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfHessianResult);
        _tmpHessianResult = __THesResult_stringToEnum(_tmp_8);
        _result.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_9 != 0;
        _result.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_10 != 0;
        _result.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_11 != 0;
        _result.setTempEntry(_tmpTempEntry);
        final long _tmpLastAction;
        _tmpLastAction = _cursor.getLong(_cursorIndexOfLastAction);
        _result.setLastAction(_tmpLastAction);
        final long _tmpIdInIdTable;
        _tmpIdInIdTable = _cursor.getLong(_cursorIndexOfIdInIdTable);
        _result.setIdInIdTable(_tmpIdInIdTable);
        final String _tmpExceptionMessage;
        if (_cursor.isNull(_cursorIndexOfExceptionMessage)) {
          _tmpExceptionMessage = null;
        } else {
          _tmpExceptionMessage = _cursor.getString(_cursorIndexOfExceptionMessage);
        }
        _result.setExceptionMessage(_tmpExceptionMessage);
      } else {
        // No temporary row exists, so null is returned instead of an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with tempEntry = 0. For rows written by this class, countTemps plus countNonTemps
  // equals the table size, since the flag is always stored as 1 or 0.
  @Override
  public int countNonTemps() {
    // Soft-deleted rows still count here, because the query filters on tempEntry alone.
    final String _sql = "select count(*) from NoConnMeasurement where tempEntry = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this DAO builds its own converter objects in fields and needs
  // none supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Each enum-to-text helper returns the constant's name spelled exactly, so the text in the table
  // equals the Java constant name.
  private String __TConnFilter_enumToString(final TConnFilter _value) {
    if (_value == null) {
      return null;
    }
    // The switch lists each constant explicitly. A constant added to the enum but not listed here
    // reaches default and throws when an entity holding it is bound.
    switch (_value) {
      case CFR_NONE: return "CFR_NONE";
      case CFR_WESPOT: return "CFR_WESPOT";
      case CFR_OPN: return "CFR_OPN";
      case CFR_FAVORITE: return "CFR_FAVORITE";
      // The thrown exception propagates out of bind, aborting the insert or update and rolling
      // back the caller's transaction.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps connection mode to its name text for the connMode column. Null in gives null out, and the
  // adapters store that as NULL.
  private String __TConnMode_enumToString(final TConnMode _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case WCM_AUTOMATIC: return "WCM_AUTOMATIC";
      case WCM_MANUAL: return "WCM_MANUAL";
      case WCM_MONITOR_MODE: return "WCM_MONITOR_MODE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps crash state for the crashState column. Its text must match the strings accepted by
  // __TCrashState_stringToEnum for the row to read back.
  private String __TCrashState_enumToString(final TCrashState _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case CRS_UNKNOWN: return "CRS_UNKNOWN";
      case CRS_NO_CRASH: return "CRS_NO_CRASH";
      case CRS_CRASH: return "CRS_CRASH";
      case CRS_CRASH_CONN_LAST_AP_CELL: return "CRS_CRASH_CONN_LAST_AP_CELL";
      case CRS_CRASH_NOT_CONN_LAST_AP_CELL: return "CRS_CRASH_NOT_CONN_LAST_AP_CELL";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Session type has the longest list of constants. Every name listed here must also appear in the
  // read switch, or a row written with it can no longer be loaded.
  private String __TSessType_enumToString(final TSessType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case TST_AUTOMATIC: return "TST_AUTOMATIC";
      case TST_MANUAL: return "TST_MANUAL";
      case TST_NOT_DECIDED_BY_WEFI: return "TST_NOT_DECIDED_BY_WEFI";
      case TST_MONITOR_MODE: return "TST_MONITOR_MODE";
      case TST_NOT_RUNNING: return "TST_NOT_RUNNING";
      case TST_MONITOR_EXTERNAL_CONN_MGR: return "TST_MONITOR_EXTERNAL_CONN_MGR";
      case TST_MONITOR_MULTIPLE_WEFI_INSTANCES: return "TST_MONITOR_MULTIPLE_WEFI_INSTANCES";
      case TST_MONITOR_DECIDED_BY_USER: return "TST_MONITOR_DECIDED_BY_USER";
      case TST_MONITOR_DECIDED_BY_SERVER: return "TST_MONITOR_DECIDED_BY_SERVER";
      case TST_AUTOMATIC_DECIDED_BY_USER: return "TST_AUTOMATIC_DECIDED_BY_USER";
      case TST_AUTOMATIC_DECIDED_BY_SERVER: return "TST_AUTOMATIC_DECIDED_BY_SERVER";
      case TST_IOS_APP_STATE_UNKNOWN: return "TST_IOS_APP_STATE_UNKNOWN";
      case TST_IOS_APP_STATE_FG: return "TST_IOS_APP_STATE_FG";
      case TST_IOS_APP_STATE_BG: return "TST_IOS_APP_STATE_BG";
      case TST_LOST_TRAFFIC: return "TST_LOST_TRAFFIC";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps the Wi-Fi surroundings state for the wifiAround column. Note that the names include
  // digits, which must match exactly on read.
  private String __TWiFiAroundType_enumToString(final TWiFiAroundType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case WAT_UNKNOWN: return "WAT_UNKNOWN";
      case WAT_NO_WIFI_AROUND: return "WAT_NO_WIFI_AROUND";
      case WAT_WIFI_AROUND: return "WAT_WIFI_AROUND";
      case WAT_NO_WIFI_AROUND_2_MIN: return "WAT_NO_WIFI_AROUND_2_MIN";
      case WAT_WIFI_AROUND_2_MIN: return "WAT_WIFI_AROUND_2_MIN";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps Wi-Fi state for the wifiState column. It follows the same null-in, null-out and
  // throw-on-unknown rules as the other helpers.
  private String __TWiFiStateType_enumToString(final TWiFiStateType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case WST_UNKNOWN: return "WST_UNKNOWN";
      case WST_WIFI_OFF: return "WST_WIFI_OFF";
      case WST_WIFI_ON: return "WST_WIFI_ON";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Besides the adapters, delete(status), markProcessed and markProcessedByTime use this helper,
  // so statuses written by full updates and by the single-column statements are encoded the same
  // way.
  private String __BehaviorProcessedStatus_enumToString(
      final BehaviorProcessedStatus _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case WAITING: return "WAITING";
      case INVALIDINETSTATE: return "INVALIDINETSTATE";
      case READSUCCESSED: return "READSUCCESSED";
      case READ: return "READ";
      case SENDSUCCEEDED: return "SENDSUCCEEDED";
      case SENDING: return "SENDING";
      case SENDFAILED: return "SENDFAILED";
      case HESSIANSUCCESS: return "HESSIANSUCCESS";
      case HESSIANERROR: return "HESSIANERROR";
      case READFAILED: return "READFAILED";
      case TEMPORARY: return "TEMPORARY";
      case IGNORED: return "IGNORED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps the hessianResult enum to its name text. Like the others, it is only reached after the
  // caller has checked for null.
  private String __THesResult_enumToString(final THesResult _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case WF_HES_OK: return "WF_HES_OK";
      case WF_HES_TIMEOUT: return "WF_HES_TIMEOUT";
      case WF_HES_CORRUPTED: return "WF_HES_CORRUPTED";
      case WF_HES_GENERAL_FAILURE: return "WF_HES_GENERAL_FAILURE";
      case WF_HES_NOT_SET: return "WF_HES_NOT_SET";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Text-to-enum helpers match stored text exactly and case-sensitively. cfr_none would not match
  // CFR_NONE and would throw.
  private TConnFilter __TConnFilter_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    // Case order in these read switches differs from the write switches. Only the set of names
    // matters, since each string maps to its own constant.
    switch (_value) {
      case "CFR_NONE": return TConnFilter.CFR_NONE;
      case "CFR_WESPOT": return TConnFilter.CFR_WESPOT;
      case "CFR_OPN": return TConnFilter.CFR_OPN;
      case "CFR_FAVORITE": return TConnFilter.CFR_FAVORITE;
      // The exception message includes the offending text, which shows exactly which stored value
      // broke a read.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reads connMode text back into the enum. NULL columns arrive here as null and stay null on the
  // entity.
  private TConnMode __TConnMode_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "WCM_AUTOMATIC": return TConnMode.WCM_AUTOMATIC;
      case "WCM_MONITOR_MODE": return TConnMode.WCM_MONITOR_MODE;
      case "WCM_MANUAL": return TConnMode.WCM_MANUAL;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // The crash state names accepted here are the same names the write helper produces.
  private TCrashState __TCrashState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "CRS_NO_CRASH": return TCrashState.CRS_NO_CRASH;
      case "CRS_CRASH_NOT_CONN_LAST_AP_CELL": return TCrashState.CRS_CRASH_NOT_CONN_LAST_AP_CELL;
      case "CRS_CRASH": return TCrashState.CRS_CRASH;
      case "CRS_UNKNOWN": return TCrashState.CRS_UNKNOWN;
      case "CRS_CRASH_CONN_LAST_AP_CELL": return TCrashState.CRS_CRASH_CONN_LAST_AP_CELL;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Every session type name written by __TSessType_enumToString must appear among these cases. A
  // missing one would make rows holding it unreadable.
  private TSessType __TSessType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "TST_MONITOR_DECIDED_BY_USER": return TSessType.TST_MONITOR_DECIDED_BY_USER;
      case "TST_MONITOR_MODE": return TSessType.TST_MONITOR_MODE;
      case "TST_MONITOR_EXTERNAL_CONN_MGR": return TSessType.TST_MONITOR_EXTERNAL_CONN_MGR;
      case "TST_AUTOMATIC_DECIDED_BY_SERVER": return TSessType.TST_AUTOMATIC_DECIDED_BY_SERVER;
      case "TST_AUTOMATIC_DECIDED_BY_USER": return TSessType.TST_AUTOMATIC_DECIDED_BY_USER;
      case "TST_MONITOR_MULTIPLE_WEFI_INSTANCES": return TSessType.TST_MONITOR_MULTIPLE_WEFI_INSTANCES;
      case "TST_IOS_APP_STATE_BG": return TSessType.TST_IOS_APP_STATE_BG;
      case "TST_IOS_APP_STATE_FG": return TSessType.TST_IOS_APP_STATE_FG;
      case "TST_AUTOMATIC": return TSessType.TST_AUTOMATIC;
      case "TST_NOT_RUNNING": return TSessType.TST_NOT_RUNNING;
      case "TST_LOST_TRAFFIC": return TSessType.TST_LOST_TRAFFIC;
      case "TST_IOS_APP_STATE_UNKNOWN": return TSessType.TST_IOS_APP_STATE_UNKNOWN;
      case "TST_MONITOR_DECIDED_BY_SERVER": return TSessType.TST_MONITOR_DECIDED_BY_SERVER;
      case "TST_MANUAL": return TSessType.TST_MANUAL;
      case "TST_NOT_DECIDED_BY_WEFI": return TSessType.TST_NOT_DECIDED_BY_WEFI;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reads wifiAround text back into the enum. Unknown text throws and fails the whole query that
  // hit the row.
  private TWiFiAroundType __TWiFiAroundType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "WAT_WIFI_AROUND": return TWiFiAroundType.WAT_WIFI_AROUND;
      case "WAT_UNKNOWN": return TWiFiAroundType.WAT_UNKNOWN;
      case "WAT_NO_WIFI_AROUND_2_MIN": return TWiFiAroundType.WAT_NO_WIFI_AROUND_2_MIN;
      case "WAT_WIFI_AROUND_2_MIN": return TWiFiAroundType.WAT_WIFI_AROUND_2_MIN;
      case "WAT_NO_WIFI_AROUND": return TWiFiAroundType.WAT_NO_WIFI_AROUND;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reads wifiState text back into the enum, with null passed through unchanged.
  private TWiFiStateType __TWiFiStateType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "WST_WIFI_OFF": return TWiFiStateType.WST_WIFI_OFF;
      case "WST_UNKNOWN": return TWiFiStateType.WST_UNKNOWN;
      case "WST_WIFI_ON": return TWiFiStateType.WST_WIFI_ON;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Turns stored processed text back into a status. Rows whose processed column is NULL come back
  // with a null status rather than a default.
  private BehaviorProcessedStatus __BehaviorProcessedStatus_stringToEnum(
      final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "SENDSUCCEEDED": return BehaviorProcessedStatus.SENDSUCCEEDED;
      case "INVALIDINETSTATE": return BehaviorProcessedStatus.INVALIDINETSTATE;
      case "IGNORED": return BehaviorProcessedStatus.IGNORED;
      case "SENDING": return BehaviorProcessedStatus.SENDING;
      case "READ": return BehaviorProcessedStatus.READ;
      case "READSUCCESSED": return BehaviorProcessedStatus.READSUCCESSED;
      case "TEMPORARY": return BehaviorProcessedStatus.TEMPORARY;
      case "READFAILED": return BehaviorProcessedStatus.READFAILED;
      case "HESSIANERROR": return BehaviorProcessedStatus.HESSIANERROR;
      case "HESSIANSUCCESS": return BehaviorProcessedStatus.HESSIANSUCCESS;
      case "SENDFAILED": return BehaviorProcessedStatus.SENDFAILED;
      case "WAITING": return BehaviorProcessedStatus.WAITING;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reads hessianResult text back into the enum. It is the last column mapper the readers call for
  // each row before the boolean flags.
  private THesResult __THesResult_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "WF_HES_GENERAL_FAILURE": return THesResult.WF_HES_GENERAL_FAILURE;
      case "WF_HES_NOT_SET": return THesResult.WF_HES_NOT_SET;
      case "WF_HES_OK": return THesResult.WF_HES_OK;
      case "WF_HES_TIMEOUT": return THesResult.WF_HES_TIMEOUT;
      case "WF_HES_CORRUPTED": return THesResult.WF_HES_CORRUPTED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
