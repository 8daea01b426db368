/*
 * Maps IncompleteMeasurementsEntity objects to rows of the IncompleteMeasurements table and back,
 * using Room's RoomDatabase and its statement helpers. Writes go either through three entity
 * adapters (insert, delete, full update) or through shared parameterised statements built once in
 * the constructor. Each write runs in its own transaction that commits only if the statement
 * finishes without throwing. Reads run a query, look up every column index by name, and rebuild
 * each entity from twelve constructor arguments plus nine setters. Object columns pass through two
 * shared converter instances, and the three enum types are stored as constant names by private
 * switch helpers whose forward and reverse tables must stay in step.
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

import com.bratenor.behave.LayerTwoConn;
import com.bratenor.behave.TWeFiState;
import com.bratenor.behave.WfMeasureFileMgr;
import com.bratenor.hessian.THesResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.converter.LayerTwoConnConvertor;
import welbefen.database.converter.WfMeasureFileMgrConvertor;
import welbefen.database.entity.behavior.IncompleteMeasurementsEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

/**
 * Every public method here blocks the calling thread until its database work ends and returns only
 * after commit or rollback. Each write opens and closes its own transaction, so a caller that
 * already holds an outer transaction on the same database folds these writes into it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IncompleteMeasurementsDao_Impl implements IncompleteMeasurementsDao {
  // Database that every adapter and shared statement is bound to. It supplies the begin, commit
  // and end calls around each write and is the query entry point for the readers.
  private final RoomDatabase __db;

  // Inserts a whole entity. Its binder must fill the 21 placeholders in the same order as the
  // column list in its query, with id first and exceptionMessage last.
  private final EntityInsertionAdapter<IncompleteMeasurementsEntity> __insertionAdapterOfIncompleteMeasurementsEntity;

  // Deletes by primary key only; the binder reads nothing from the entity but its id.
  private final EntityDeletionOrUpdateAdapter<IncompleteMeasurementsEntity> __deletionAdapterOfIncompleteMeasurementsEntity;

  // Rewrites every column of the row whose id equals the entity's id, so all fields of the entity
  // passed in replace what is stored.
  private final EntityDeletionOrUpdateAdapter<IncompleteMeasurementsEntity> __updateAdapterOfIncompleteMeasurementsEntity;

  // Backs delete(long). Like the other shared statements below, it is taken with acquire and
  // handed back with release so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Backs delete(BehaviorProcessedStatus) and removes every row whose processed column equals the
  // given status name.
  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  // Backs markDeleted: sets the deleted flag and lastAction on one row but keeps the row in the
  // table.
  private final SharedSQLiteStatement __preparedStmtOfMarkDeleted;

  // Backs markProcessed, which writes the status, the timestamp and the exception message of one
  // row in a single statement.
  private final SharedSQLiteStatement __preparedStmtOfMarkProcessed;

  // Backs markRead(long, boolean, long) and changes the read flag of one row chosen by id.
  private final SharedSQLiteStatement __preparedStmtOfMarkRead;

  // Backs markRead(boolean, long). Its SQL has no WHERE clause, so it sets read and lastAction on
  // every row at once.
  private final SharedSQLiteStatement __preparedStmtOfMarkRead_1;

  // Backs markSent and changes the sent flag and lastAction of one row chosen by id.
  private final SharedSQLiteStatement __preparedStmtOfMarkSent;

  // Backs deleteTemps and removes every row flagged as a temporary entry.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTemps;

  // Backs markDeletedTemps, which flags temporary rows as deleted instead of removing them.
  private final SharedSQLiteStatement __preparedStmtOfMarkDeletedTemps;

  // Backs updateIdInIdTable, which changes one column of one row and nothing else.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIdInIdTable;

  // Backs deleteAll and empties the table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One instance shared by the insert and update binders and by all three readers. It turns each
  // of the four LayerTwoConn columns (cellSession, wimaxSession, weFiOwnTraffic, wifiSession) into
  // a string for writing and back into an object for reading.
  private final LayerTwoConnConvertor __layerTwoConnConvertor = new LayerTwoConnConvertor();

  // Turns the measureFileMgr value into a JSON string for writing, and the stored text back into a
  // WfMeasureFileMgr when reading.
  private final WfMeasureFileMgrConvertor __wfMeasureFileMgrConvertor = new WfMeasureFileMgrConvertor();

  // Builds every adapter and shared statement up front. Each one only supplies its SQL text
  // through createQuery when it is first acquired, so creating this object runs no SQL.
  public IncompleteMeasurementsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIncompleteMeasurementsEntity = new EntityInsertionAdapter<IncompleteMeasurementsEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that has no id yet lets the table assign
        // its key. OR ABORT makes a conflict, such as an id that already exists, throw and stop
        // the statement.
        return "INSERT OR ABORT INTO `IncompleteMeasurements` (`id`,`apStart`,`cellDecisionCounter`,`cellSession`,`measureFileMgr`,`weFiConnnectingStart`,`weFiStartsConnectingAfterCellDecision`,`weFiShutDown`,`weFiState`,`wimaxSession`,`weFiOwnTraffic`,`wifiSession`,`read`,`processed`,`hessianResult`,`sent`,`deleted`,`tempEntry`,`lastAction`,`idInIdTable`,`exceptionMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IncompleteMeasurementsEntity value) {
        // Placeholder numbers follow the column list above: 1 is id, 2 is apStart, and so on up to
        // 21 for exceptionMessage. Adding or moving a column means renumbering here, in the update
        // binder and in all three readers.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getApStart());
        // cellDecisionCounter is a nullable Integer. Null is written as SQL NULL instead of being
        // unboxed, which would throw a NullPointerException.
        if (value.getCellDecisionCounter() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCellDecisionCounter());
        }
        final String _tmp;
        // The converter's string is checked rather than the session object, so whatever the
        // converter returns null for is stored as NULL.
        _tmp = __layerTwoConnConvertor.fromLayerTwoConn(value.getCellSession());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        // The file-manager value goes through listToJsonString, and a null result is stored as
        // NULL in the measureFileMgr column.
        _tmp_1 = __wfMeasureFileMgrConvertor.listToJsonString(value.getMeasureFileMgr());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.getWeFiConnnectingStart());
        final int _tmp_2;
        // Booleans are stored as 1 for true and 0 for false. The readers treat any non-zero value
        // as true, so a stored 2 would also read back as true.
        _tmp_2 = value.getWeFiStartsConnectingAfterCellDecision() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getWeFiShutDown() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        // A null state is written as NULL without calling the helper. A non-null state is written
        // as its constant name, for example EIdle as the text "EIdle".
        if (value.getWeFiState() == null) {
          stmt.bindNull(9);
        } else {
          final String _tmp_4;
          _tmp_4 = __TWeFiState_enumToString(value.getWeFiState());
          stmt.bindString(9, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __layerTwoConnConvertor.fromLayerTwoConn(value.getWimaxSession());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __layerTwoConnConvertor.fromLayerTwoConn(value.getWeFiOwnTraffic());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __layerTwoConnConvertor.fromLayerTwoConn(value.getWifiSession());
        if (_tmp_7 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_7);
        }
        final int _tmp_8;
        _tmp_8 = value.getRead() ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
        // The processed status is stored by name, or as NULL when absent. A NULL here can never be
        // matched by delete(BehaviorProcessedStatus), because equality with NULL is never true in
        // SQL.
        if (value.getProcessed() == null) {
          stmt.bindNull(14);
        } else {
          final String _tmp_9;
          _tmp_9 = __BehaviorProcessedStatus_enumToString(value.getProcessed());
          stmt.bindString(14, _tmp_9);
        }
        // hessianResult follows the same scheme: a constant name such as "WF_HES_OK", or NULL when
        // unset.
        if (value.getHessianResult() == null) {
          stmt.bindNull(15);
        } else {
          final String _tmp_10;
          _tmp_10 = __THesResult_enumToString(value.getHessianResult());
          stmt.bindString(15, _tmp_10);
        }
        final int _tmp_11;
        _tmp_11 = value.getSent() ? 1 : 0;
        stmt.bindLong(16, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(17, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.getTempEntry() ? 1 : 0;
        stmt.bindLong(18, _tmp_13);
        // lastAction and idInIdTable are primitive longs and are always bound as numbers, never as
        // NULL.
        stmt.bindLong(19, value.getLastAction());
        stmt.bindLong(20, value.getIdInIdTable());
        // The exception text is stored as given, or as NULL when there is none.
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getExceptionMessage());
        }
      }
    };
    this.__deletionAdapterOfIncompleteMeasurementsEntity = new EntityDeletionOrUpdateAdapter<IncompleteMeasurementsEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone. handle returns how many rows went, which is 1 or 0 when id is
        // unique.
        return "DELETE FROM `IncompleteMeasurements` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IncompleteMeasurementsEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfIncompleteMeasurementsEntity = new EntityDeletionOrUpdateAdapter<IncompleteMeasurementsEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is both set by placeholder 1 and matched by placeholder 22. Both receive the same
        // value, so the key never changes and a row with no matching id is left alone with zero
        // rows changed.
        return "UPDATE OR ABORT `IncompleteMeasurements` SET `id` = ?,`apStart` = ?,`cellDecisionCounter` = ?,`cellSession` = ?,`measureFileMgr` = ?,`weFiConnnectingStart` = ?,`weFiStartsConnectingAfterCellDecision` = ?,`weFiShutDown` = ?,`weFiState` = ?,`wimaxSession` = ?,`weFiOwnTraffic` = ?,`wifiSession` = ?,`read` = ?,`processed` = ?,`hessianResult` = ?,`sent` = ?,`deleted` = ?,`tempEntry` = ?,`lastAction` = ?,`idInIdTable` = ?,`exceptionMessage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IncompleteMeasurementsEntity value) {
        // Placeholders 1 to 21 are bound exactly as in the insert binder. A change to how a column
        // is converted must be made in both binders and in the readers, or stored rows will no
        // longer round-trip.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getApStart());
        if (value.getCellDecisionCounter() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCellDecisionCounter());
        }
        final String _tmp;
        _tmp = __layerTwoConnConvertor.fromLayerTwoConn(value.getCellSession());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __wfMeasureFileMgrConvertor.listToJsonString(value.getMeasureFileMgr());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.getWeFiConnnectingStart());
        final int _tmp_2;
        _tmp_2 = value.getWeFiStartsConnectingAfterCellDecision() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getWeFiShutDown() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        if (value.getWeFiState() == null) {
          stmt.bindNull(9);
        } else {
          final String _tmp_4;
          _tmp_4 = __TWeFiState_enumToString(value.getWeFiState());
          stmt.bindString(9, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __layerTwoConnConvertor.fromLayerTwoConn(value.getWimaxSession());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __layerTwoConnConvertor.fromLayerTwoConn(value.getWeFiOwnTraffic());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __layerTwoConnConvertor.fromLayerTwoConn(value.getWifiSession());
        if (_tmp_7 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_7);
        }
        final int _tmp_8;
        _tmp_8 = value.getRead() ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
        if (value.getProcessed() == null) {
          stmt.bindNull(14);
        } else {
          final String _tmp_9;
          _tmp_9 = __BehaviorProcessedStatus_enumToString(value.getProcessed());
          stmt.bindString(14, _tmp_9);
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(15);
        } else {
          final String _tmp_10;
          _tmp_10 = __THesResult_enumToString(value.getHessianResult());
          stmt.bindString(15, _tmp_10);
        }
        final int _tmp_11;
        _tmp_11 = value.getSent() ? 1 : 0;
        stmt.bindLong(16, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(17, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.getTempEntry() ? 1 : 0;
        stmt.bindLong(18, _tmp_13);
        stmt.bindLong(19, value.getLastAction());
        stmt.bindLong(20, value.getIdInIdTable());
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getExceptionMessage());
        }
        // Extra placeholder for the WHERE clause; without it the statement would run with an
        // unbound key and update nothing.
        stmt.bindLong(22, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from IncompleteMeasurements where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IncompleteMeasurements where processed = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays, so reads still return it with deleted set to true.
        final String _query = "Update IncompleteMeasurements set deleted = 1, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status, timestamp and message are written together, so passing a null message clears any
        // earlier message on that row.
        final String _query = "Update IncompleteMeasurements set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update IncompleteMeasurements set read = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row gets the same read flag and timestamp.
        final String _query = "Update IncompleteMeasurements set read = ?, lastAction = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update IncompleteMeasurements set sent = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Physical removal of every temporary row, unlike the statement below, which only flags
        // them.
        final String _query = "Delete from IncompleteMeasurements where tempEntry = 1";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeletedTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same row choice as deleteTemps, but the rows remain with deleted set to 1 and a fresh
        // lastAction.
        final String _query = "Update IncompleteMeasurements set deleted = 1, lastAction = ? where tempEntry = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIdInIdTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only idInIdTable changes; lastAction is left as it was, unlike in the mark statements.
        final String _query = "Update IncompleteMeasurements set idInIdTable = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from IncompleteMeasurements";
        return _query;
      }
    };
  }

  // Inserts one entity and returns the row id SQLite reports for it. If binding or the insert
  // throws, setTransactionSuccessful is skipped and endTransaction rolls the insert back.
  @Override
  public Long create(final IncompleteMeasurementsEntity item) {
    // Room's check that this blocking call is not being made from inside a suspending transaction;
    // it throws when that rule is broken.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfIncompleteMeasurementsEntity.insertAndReturnId(item);
      // Marks the transaction for commit. endTransaction in the finally block commits only when
      // this line was reached and rolls back otherwise.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> create(final List<IncompleteMeasurementsEntity> suggestedNetworkList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfIncompleteMeasurementsEntity.insertAndReturnIdsList(suggestedNetworkList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id matches the entity and returns the number of rows removed, 1 or 0.
  // Other fields of the entity are not compared.
  @Override
  public Integer delete(final IncompleteMeasurementsEntity item) {
    __db.assertNotSuspendingTransaction();
    // The count starts at zero, so an entity whose id is not stored returns 0 rather than
    // throwing.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfIncompleteMeasurementsEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites all columns of the row with the entity's id and returns the rows changed. It
  // returns 0, not an error, when no row has that id, so callers cannot tell a missing row from a
  // failure by exceptions alone.
  @Override
  public Integer update(final IncompleteMeasurementsEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfIncompleteMeasurementsEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row with this id, if one exists. A missing id is not an error, and nothing reports
  // whether a row was removed.
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts. The finally block
    // releases it after endTransaction, even on failure, so the next call can take it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Removes every row whose processed column holds this status name. For example, passing
  // SENDSUCCEEDED deletes all rows stored with the text "SENDSUCCEEDED".
  @Override
  public void delete(final BehaviorProcessedStatus status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    // Null is bound as SQL NULL. Because equality with NULL is never true, a null status deletes
    // nothing.
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      final String _tmp;
      _tmp = __BehaviorProcessedStatus_enumToString(status);
      _stmt.bindString(_argIndex, _tmp);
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

  // Flags one row as deleted and stamps lastAction with timeStamp; the row stays in the table and
  // is still returned by the readers.
  @Override
  public void markDeleted(final long id, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeleted.acquire();
    int _argIndex = 1;
    // Bind order follows the SQL, not the parameter list: timeStamp fills placeholder 1 and id
    // fills placeholder 2.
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

  // Sets status, timestamp and exception text on one row in one statement. A null status is stored
  // as NULL and then reads back as a null status.
  @Override
  public void markProcessed(final long id, final BehaviorProcessedStatus processed,
      final long timeStamp, final String exceptionMessage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkProcessed.acquire();
    int _argIndex = 1;
    if (processed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      final String _tmp;
      _tmp = __BehaviorProcessedStatus_enumToString(processed);
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 3;
    // A null message is bound as NULL, which erases any text an earlier call left in
    // exceptionMessage.
    if (exceptionMessage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, exceptionMessage);
    }
    _argIndex = 4;
    // The id goes last because it fills the WHERE placeholder after the three SET values.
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

  // Sets or clears the read flag of one row and records timeStamp in lastAction. An id that
  // matches no row changes nothing and does not fail.
  @Override
  public void markRead(final long id, final boolean read, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
    int _argIndex = 1;
    final int _tmp;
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

  // Sets the read flag and timestamp on every row in the table; there is no way to limit it to
  // some rows.
  @Override
  public void markRead(final boolean read, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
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

  // Sets or clears the sent flag of one row and records timeStamp in lastAction.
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

  // Permanently removes all rows with tempEntry set to 1. Afterwards countTemps returns 0.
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

  // Marks every temporary row as deleted with the given timestamp without removing it, so
  // countTemps still counts those rows.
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

  // Replaces the idInIdTable value of the row with this id. Bind order is again reversed:
  // idInIdTable fills placeholder 1 and id fills placeholder 2.
  @Override
  public void updateIdInIdTable(final long id, final long idInIdTable) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIdInIdTable.acquire();
    int _argIndex = 1;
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

  // Removes every row in one statement, inside its own transaction, and reports no count.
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

  // Returns the row with this id as an entity, or null when no row has it. LIMIT 1 keeps the
  // cursor to a single row.
  @Override
  public IncompleteMeasurementsEntity read(final long id) {
    final String _sql = "Select * from IncompleteMeasurements where id = ? Limit 1";
    // Takes a pooled query object sized for one argument; it is returned to the pool by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it comes, without copying it, and null means the query cannot
    // be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the reader does not depend on column order in
      // the table. A missing column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApStart = CursorUtil.getColumnIndexOrThrow(_cursor, "apStart");
      final int _cursorIndexOfCellDecisionCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "cellDecisionCounter");
      final int _cursorIndexOfCellSession = CursorUtil.getColumnIndexOrThrow(_cursor, "cellSession");
      final int _cursorIndexOfMeasureFileMgr = CursorUtil.getColumnIndexOrThrow(_cursor, "measureFileMgr");
      final int _cursorIndexOfWeFiConnnectingStart = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiConnnectingStart");
      final int _cursorIndexOfWeFiStartsConnectingAfterCellDecision = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiStartsConnectingAfterCellDecision");
      final int _cursorIndexOfWeFiShutDown = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiShutDown");
      final int _cursorIndexOfWeFiState = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiState");
      final int _cursorIndexOfWimaxSession = CursorUtil.getColumnIndexOrThrow(_cursor, "wimaxSession");
      final int _cursorIndexOfWeFiOwnTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiOwnTraffic");
      final int _cursorIndexOfWifiSession = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSession");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      final IncompleteMeasurementsEntity _result;
      // An empty cursor leaves moveToFirst false, and the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpApStart;
        _tmpApStart = _cursor.getLong(_cursorIndexOfApStart);
        final Integer _tmpCellDecisionCounter;
        // An SQL NULL stays a null Integer; reading it with getInt would give 0 instead.
        if (_cursor.isNull(_cursorIndexOfCellDecisionCounter)) {
          _tmpCellDecisionCounter = null;
        } else {
          _tmpCellDecisionCounter = _cursor.getInt(_cursorIndexOfCellDecisionCounter);
        }
        final LayerTwoConn _tmpCellSession;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCellSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCellSession);
        }
        // Null text is handed to the converter as is, so what a NULL session becomes is decided by
        // toLayerTwoConn.
        _tmpCellSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp);
        final WfMeasureFileMgr _tmpMeasureFileMgr;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMeasureFileMgr)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMeasureFileMgr);
        }
        _tmpMeasureFileMgr = __wfMeasureFileMgrConvertor.jsonStringToList(_tmp_1);
        final long _tmpWeFiConnnectingStart;
        _tmpWeFiConnnectingStart = _cursor.getLong(_cursorIndexOfWeFiConnnectingStart);
        final boolean _tmpWeFiStartsConnectingAfterCellDecision;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfWeFiStartsConnectingAfterCellDecision);
        _tmpWeFiStartsConnectingAfterCellDecision = _tmp_2 != 0;
        final boolean _tmpWeFiShutDown;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWeFiShutDown);
        _tmpWeFiShutDown = _tmp_3 != 0;
        final TWeFiState _tmpWeFiState;
        final String _tmp_4;
        // The state name goes straight to the helper, which throws for any text outside its five
        // names, so one bad value makes the whole read fail.
        _tmp_4 = _cursor.getString(_cursorIndexOfWeFiState);
        _tmpWeFiState = __TWeFiState_stringToEnum(_tmp_4);
        final LayerTwoConn _tmpWimaxSession;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfWimaxSession)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfWimaxSession);
        }
        _tmpWimaxSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp_5);
        final LayerTwoConn _tmpWeFiOwnTraffic;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfWeFiOwnTraffic)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfWeFiOwnTraffic);
        }
        _tmpWeFiOwnTraffic = __layerTwoConnConvertor.toLayerTwoConn(_tmp_6);
        final LayerTwoConn _tmpWifiSession;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWifiSession)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWifiSession);
        }
        _tmpWifiSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp_7);
        // Only the first twelve columns go through the constructor. The remaining nine are applied
        // with setters below, so any defaults the constructor sets for them are overwritten by
        // stored values.
        _result = new IncompleteMeasurementsEntity(_tmpId,_tmpApStart,_tmpCellDecisionCounter,_tmpCellSession,_tmpMeasureFileMgr,_tmpWeFiConnnectingStart,_tmpWeFiStartsConnectingAfterCellDecision,_tmpWeFiShutDown,_tmpWeFiState,_tmpWimaxSession,_tmpWeFiOwnTraffic,_tmpWifiSession);
        final boolean _tmpRead;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_8 != 0;
        _result.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        final String _tmp_9;
        // The processed name is turned back into a BehaviorProcessedStatus; text outside the
        // twelve known names throws and aborts this read.
        _tmp_9 = _cursor.getString(_cursorIndexOfProcessed);
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_9);
        _result.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfHessianResult);
        _tmpHessianResult = __THesResult_stringToEnum(_tmp_10);
        _result.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_11 != 0;
        _result.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_12 != 0;
        _result.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_13 != 0;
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
        // exceptionMessage is the last column applied, which completes all 21 columns.
        _result.setExceptionMessage(_tmpExceptionMessage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if conversion throws, so a failed
      // read leaves no open cursor behind.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row, including those flagged deleted or temporary; callers that want only some
  // rows must filter. An empty table gives an empty list, never null.
  @Override
  public List<IncompleteMeasurementsEntity> read() {
    final String _sql = "Select * from IncompleteMeasurements";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApStart = CursorUtil.getColumnIndexOrThrow(_cursor, "apStart");
      final int _cursorIndexOfCellDecisionCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "cellDecisionCounter");
      final int _cursorIndexOfCellSession = CursorUtil.getColumnIndexOrThrow(_cursor, "cellSession");
      final int _cursorIndexOfMeasureFileMgr = CursorUtil.getColumnIndexOrThrow(_cursor, "measureFileMgr");
      final int _cursorIndexOfWeFiConnnectingStart = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiConnnectingStart");
      final int _cursorIndexOfWeFiStartsConnectingAfterCellDecision = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiStartsConnectingAfterCellDecision");
      final int _cursorIndexOfWeFiShutDown = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiShutDown");
      final int _cursorIndexOfWeFiState = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiState");
      final int _cursorIndexOfWimaxSession = CursorUtil.getColumnIndexOrThrow(_cursor, "wimaxSession");
      final int _cursorIndexOfWeFiOwnTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiOwnTraffic");
      final int _cursorIndexOfWifiSession = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSession");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      // The list is sized to the cursor's row count up front, so the loop below adds rows without
      // growing it.
      final List<IncompleteMeasurementsEntity> _result = new ArrayList<IncompleteMeasurementsEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call lands on row one, and the loop
      // ends after the last.
      while(_cursor.moveToNext()) {
        final IncompleteMeasurementsEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpApStart;
        _tmpApStart = _cursor.getLong(_cursorIndexOfApStart);
        final Integer _tmpCellDecisionCounter;
        if (_cursor.isNull(_cursorIndexOfCellDecisionCounter)) {
          _tmpCellDecisionCounter = null;
        } else {
          _tmpCellDecisionCounter = _cursor.getInt(_cursorIndexOfCellDecisionCounter);
        }
        final LayerTwoConn _tmpCellSession;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCellSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCellSession);
        }
        _tmpCellSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp);
        final WfMeasureFileMgr _tmpMeasureFileMgr;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMeasureFileMgr)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMeasureFileMgr);
        }
        _tmpMeasureFileMgr = __wfMeasureFileMgrConvertor.jsonStringToList(_tmp_1);
        final long _tmpWeFiConnnectingStart;
        _tmpWeFiConnnectingStart = _cursor.getLong(_cursorIndexOfWeFiConnnectingStart);
        final boolean _tmpWeFiStartsConnectingAfterCellDecision;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfWeFiStartsConnectingAfterCellDecision);
        _tmpWeFiStartsConnectingAfterCellDecision = _tmp_2 != 0;
        final boolean _tmpWeFiShutDown;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWeFiShutDown);
        _tmpWeFiShutDown = _tmp_3 != 0;
        final TWeFiState _tmpWeFiState;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWeFiState);
        _tmpWeFiState = __TWeFiState_stringToEnum(_tmp_4);
        final LayerTwoConn _tmpWimaxSession;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfWimaxSession)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfWimaxSession);
        }
        _tmpWimaxSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp_5);
        final LayerTwoConn _tmpWeFiOwnTraffic;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfWeFiOwnTraffic)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfWeFiOwnTraffic);
        }
        _tmpWeFiOwnTraffic = __layerTwoConnConvertor.toLayerTwoConn(_tmp_6);
        final LayerTwoConn _tmpWifiSession;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWifiSession)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWifiSession);
        }
        _tmpWifiSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp_7);
        // Each row builds a fresh entity, so entities in the list share no state except what the
        // converters return.
        _item = new IncompleteMeasurementsEntity(_tmpId,_tmpApStart,_tmpCellDecisionCounter,_tmpCellSession,_tmpMeasureFileMgr,_tmpWeFiConnnectingStart,_tmpWeFiStartsConnectingAfterCellDecision,_tmpWeFiShutDown,_tmpWeFiState,_tmpWimaxSession,_tmpWeFiOwnTraffic,_tmpWifiSession);
        final boolean _tmpRead;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_8 != 0;
        _item.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfProcessed);
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_9);
        _item.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfHessianResult);
        _tmpHessianResult = __THesResult_stringToEnum(_tmp_10);
        _item.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_11 != 0;
        _item.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_12 != 0;
        _item.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_13 != 0;
        _item.setTempEntry(_tmpTempEntry);
        final long _tmpLastAction;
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
        // Rows are added in cursor order. The query has no ORDER BY, so that order is whatever
        // SQLite returns.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with the highest id, or null for an empty table. A converter or enum failure
  // on that row throws instead of returning null.
  @Override
  public IncompleteMeasurementsEntity readNewest() {
    // Sorting by id descending and keeping one row chooses the largest id, not the largest
    // lastAction.
    final String _sql = "Select * from IncompleteMeasurements order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApStart = CursorUtil.getColumnIndexOrThrow(_cursor, "apStart");
      final int _cursorIndexOfCellDecisionCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "cellDecisionCounter");
      final int _cursorIndexOfCellSession = CursorUtil.getColumnIndexOrThrow(_cursor, "cellSession");
      final int _cursorIndexOfMeasureFileMgr = CursorUtil.getColumnIndexOrThrow(_cursor, "measureFileMgr");
      final int _cursorIndexOfWeFiConnnectingStart = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiConnnectingStart");
      final int _cursorIndexOfWeFiStartsConnectingAfterCellDecision = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiStartsConnectingAfterCellDecision");
      final int _cursorIndexOfWeFiShutDown = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiShutDown");
      final int _cursorIndexOfWeFiState = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiState");
      final int _cursorIndexOfWimaxSession = CursorUtil.getColumnIndexOrThrow(_cursor, "wimaxSession");
      final int _cursorIndexOfWeFiOwnTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "weFiOwnTraffic");
      final int _cursorIndexOfWifiSession = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSession");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      final IncompleteMeasurementsEntity _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpApStart;
        _tmpApStart = _cursor.getLong(_cursorIndexOfApStart);
        final Integer _tmpCellDecisionCounter;
        if (_cursor.isNull(_cursorIndexOfCellDecisionCounter)) {
          _tmpCellDecisionCounter = null;
        } else {
          _tmpCellDecisionCounter = _cursor.getInt(_cursorIndexOfCellDecisionCounter);
        }
        final LayerTwoConn _tmpCellSession;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCellSession)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCellSession);
        }
        _tmpCellSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp);
        final WfMeasureFileMgr _tmpMeasureFileMgr;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMeasureFileMgr)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMeasureFileMgr);
        }
        _tmpMeasureFileMgr = __wfMeasureFileMgrConvertor.jsonStringToList(_tmp_1);
        final long _tmpWeFiConnnectingStart;
        _tmpWeFiConnnectingStart = _cursor.getLong(_cursorIndexOfWeFiConnnectingStart);
        final boolean _tmpWeFiStartsConnectingAfterCellDecision;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfWeFiStartsConnectingAfterCellDecision);
        _tmpWeFiStartsConnectingAfterCellDecision = _tmp_2 != 0;
        final boolean _tmpWeFiShutDown;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWeFiShutDown);
        _tmpWeFiShutDown = _tmp_3 != 0;
        final TWeFiState _tmpWeFiState;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWeFiState);
        _tmpWeFiState = __TWeFiState_stringToEnum(_tmp_4);
        final LayerTwoConn _tmpWimaxSession;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfWimaxSession)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfWimaxSession);
        }
        _tmpWimaxSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp_5);
        final LayerTwoConn _tmpWeFiOwnTraffic;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfWeFiOwnTraffic)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfWeFiOwnTraffic);
        }
        _tmpWeFiOwnTraffic = __layerTwoConnConvertor.toLayerTwoConn(_tmp_6);
        final LayerTwoConn _tmpWifiSession;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWifiSession)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWifiSession);
        }
        _tmpWifiSession = __layerTwoConnConvertor.toLayerTwoConn(_tmp_7);
        _result = new IncompleteMeasurementsEntity(_tmpId,_tmpApStart,_tmpCellDecisionCounter,_tmpCellSession,_tmpMeasureFileMgr,_tmpWeFiConnnectingStart,_tmpWeFiStartsConnectingAfterCellDecision,_tmpWeFiShutDown,_tmpWeFiState,_tmpWimaxSession,_tmpWeFiOwnTraffic,_tmpWifiSession);
        final boolean _tmpRead;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_8 != 0;
        _result.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfProcessed);
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_9);
        _result.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfHessianResult);
        _tmpHessianResult = __THesResult_stringToEnum(_tmp_10);
        _result.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_11 != 0;
        _result.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_12 != 0;
        _result.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_13 != 0;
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose tempEntry is 1, including rows that have also been marked deleted.
  @Override
  public int countTemps() {
    final String _sql = "select count(*) from IncompleteMeasurements where tempEntry = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always returns one row, so the 0 branch only runs if the cursor comes back empty.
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

  // Counts rows whose tempEntry is 0. Since the binders only write 0 or 1, this plus countTemps
  // equals the total row count for rows written through this class.
  @Override
  public int countNonTemps() {
    final String _sql = "select count(*) from IncompleteMeasurements where tempEntry = 0";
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

  /**
   * @return Empty list, because there is no converters
   */
  public static List<Class<?>> getRequiredConverters() {
    // The list is immutable; the converter objects this class uses are created directly as its own
    // fields.
    return Collections.emptyList();
  }

  // Writes a TWeFiState as its constant name, so EInternetFoundOnCell is stored as
  // "EInternetFoundOnCell". Every name here must also appear in __TWeFiState_stringToEnum, or
  // stored rows can no longer be read back.
  private String __TWeFiState_enumToString(final TWeFiState _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case EIdle:
      return "EIdle";
      case ELookingForConnection:
      return "ELookingForConnection";
      case EInternetFoundOnWiFi:
      return "EInternetFoundOnWiFi";
      case EInternetFoundOnCell:
      return "EInternetFoundOnCell";
      case EInternetFoundOnWimax:
      return "EInternetFoundOnWimax";
      // Reached only for a constant added to TWeFiState without a case here. The bind then throws,
      // and the insert or update rolls back before any row changes.
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }

  // Writes a BehaviorProcessedStatus by name, with one case for each of its twelve constants. A
  // rename here without the same rename in the reverse helper makes old rows unreadable.
  private String __BehaviorProcessedStatus_enumToString(final BehaviorProcessedStatus _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case WAITING:
      return "WAITING";
      case INVALIDINETSTATE:
      return "INVALIDINETSTATE";
      case READSUCCESSED:
      return "READSUCCESSED";
      case READ:
      return "READ";
      case SENDSUCCEEDED:
      return "SENDSUCCEEDED";
      case SENDING:
      return "SENDING";
      case SENDFAILED:
      return "SENDFAILED";
      case HESSIANSUCCESS:
      return "HESSIANSUCCESS";
      case HESSIANERROR:
      return "HESSIANERROR";
      case READFAILED:
      return "READFAILED";
      case TEMPORARY:
      return "TEMPORARY";
      case IGNORED:
      return "IGNORED";
      // Any constant missing from this switch throws at bind time, which blocks inserts, updates,
      // markProcessed and delete(status) that use it.
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }

  // Writes a THesResult by constant name. null maps to null, and the bind then stores SQL NULL.
  private String __THesResult_enumToString(final THesResult _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case WF_HES_OK:
      return "WF_HES_OK";
      case WF_HES_TIMEOUT:
      return "WF_HES_TIMEOUT";
      case WF_HES_CORRUPTED:
      return "WF_HES_CORRUPTED";
      case WF_HES_GENERAL_FAILURE:
      return "WF_HES_GENERAL_FAILURE";
      case WF_HES_NOT_SET:
      return "WF_HES_NOT_SET";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }

  // Reverse of the TWeFiState writer: null gives null, and each of the five stored names gives its
  // constant.
  private TWeFiState __TWeFiState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "EIdle":
      return TWeFiState.EIdle;
      case "ELookingForConnection":
      return TWeFiState.ELookingForConnection;
      case "EInternetFoundOnWiFi":
      return TWeFiState.EInternetFoundOnWiFi;
      case "EInternetFoundOnCell":
      return TWeFiState.EInternetFoundOnCell;
      case "EInternetFoundOnWimax":
      return TWeFiState.EInternetFoundOnWimax;
      // Matching is exact and case-sensitive, so "eidle" or a name with trailing spaces throws
      // here and fails the read.
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }

  // Turns stored status text back into the enum; for example, "SENDFAILED" becomes
  // BehaviorProcessedStatus.SENDFAILED. Text must match one of the twelve names exactly.
  private BehaviorProcessedStatus __BehaviorProcessedStatus_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "WAITING":
      return BehaviorProcessedStatus.WAITING;
      case "INVALIDINETSTATE":
      return BehaviorProcessedStatus.INVALIDINETSTATE;
      case "READSUCCESSED":
      return BehaviorProcessedStatus.READSUCCESSED;
      case "READ":
      return BehaviorProcessedStatus.READ;
      case "SENDSUCCEEDED":
      return BehaviorProcessedStatus.SENDSUCCEEDED;
      case "SENDING":
      return BehaviorProcessedStatus.SENDING;
      case "SENDFAILED":
      return BehaviorProcessedStatus.SENDFAILED;
      case "HESSIANSUCCESS":
      return BehaviorProcessedStatus.HESSIANSUCCESS;
      case "HESSIANERROR":
      return BehaviorProcessedStatus.HESSIANERROR;
      case "READFAILED":
      return BehaviorProcessedStatus.READFAILED;
      case "TEMPORARY":
      return BehaviorProcessedStatus.TEMPORARY;
      case "IGNORED":
      return BehaviorProcessedStatus.IGNORED;
      // Any other text, such as a status name no longer in this list, throws and makes every read
      // that touches that row fail.
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }

  // Reverse of the THesResult writer. It covers the same five names, so both helpers must change
  // together when a constant is added.
  private THesResult __THesResult_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "WF_HES_OK":
      return THesResult.WF_HES_OK;
      case "WF_HES_TIMEOUT":
      return THesResult.WF_HES_TIMEOUT;
      case "WF_HES_CORRUPTED":
      return THesResult.WF_HES_CORRUPTED;
      case "WF_HES_GENERAL_FAILURE":
      return THesResult.WF_HES_GENERAL_FAILURE;
      case "WF_HES_NOT_SET":
      return THesResult.WF_HES_NOT_SET;
      // Unknown text throws instead of falling back to WF_HES_NOT_SET, so a bad stored value
      // surfaces as an exception during the read.
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }
}
