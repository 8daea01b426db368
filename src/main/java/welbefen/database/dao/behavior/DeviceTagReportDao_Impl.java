/*
 * Stores, updates and queries rows of the DeviceTagReport table in SQLite through Room, mapping
 * each row to a DeviceTagReportEntity and back. Whole-entity writes go through insertion, update
 * and deletion adapters, and the targeted flag and status changes go through reusable prepared
 * statements. Each write binds its arguments and then runs in its own transaction, which is
 * committed only if setTransactionSuccessful is reached before endTransaction. Enum columns are
 * stored as constant-name strings by private converter methods, and booleans are stored as 0 or 1.
 * Reads build entities from cursor columns and close the cursor and release the pooled query in a
 * finally block.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.entity.behavior.DeviceTagReportEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceTagReportDao_Impl implements DeviceTagReportDao {
  // Database that every adapter and statement in this class is bound to. All transactions begin
  // and end on it, so the writes below commit or roll back against this one connection.
  private final RoomDatabase __db;

  // Inserts with INSERT OR ABORT, so a constraint conflict such as an existing id makes the insert
  // throw instead of replacing the stored row.
  private final EntityInsertionAdapter<DeviceTagReportEntity> __insertionAdapterOfDeviceTagReportEntity;

  // Deletes by primary key only; every field of the passed entity except id is ignored.
  private final EntityDeletionOrUpdateAdapter<DeviceTagReportEntity> __deletionAdapterOfDeviceTagReportEntity;

  // Rewrites all thirteen columns of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<DeviceTagReportEntity> __updateAdapterOfDeviceTagReportEntity;

  // The suffix _1 tells apart statements backing overloaded methods: this one deletes by id, and
  // __preparedStmtOfDelete_1 deletes by processed status.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  // Soft delete: sets the deleted flag and stamps lastAction, leaving the row in place.
  private final SharedSQLiteStatement __preparedStmtOfMarkDeleted;

  private final SharedSQLiteStatement __preparedStmtOfMarkProcessed;

  // Sets read for one id; __preparedStmtOfMarkRead_1 below has no WHERE clause and touches every
  // row.
  private final SharedSQLiteStatement __preparedStmtOfMarkRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkRead_1;

  private final SharedSQLiteStatement __preparedStmtOfMarkSent;

  // Removes temporary rows outright, whereas __preparedStmtOfMarkDeletedTemps only flags them
  // deleted.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTemps;

  private final SharedSQLiteStatement __preparedStmtOfMarkDeletedTemps;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIdInIdTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeviceTagReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceTagReportEntity = new EntityInsertionAdapter<DeviceTagReportEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the table can assign the key itself. For
        // example, an entity with id 0 is inserted with id NULL, while one with id 42 keeps 42.
        return "INSERT OR ABORT INTO `DeviceTagReport` (`id`,`firstSet`,`lastSet`,`tag`,`read`,`processed`,`hessianResult`,`sent`,`deleted`,`tempEntry`,`lastAction`,`idInIdTable`,`exceptionMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTagReportEntity value) {
        // Bind indexes must follow the column order in the query above: 1 id, 2 firstSet, 3
        // lastSet, 4 tag and so on up to 13 exceptionMessage. Moving one index shifts values into
        // the wrong columns without any error.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFirstSet());
        stmt.bindLong(3, value.getLastSet());
        if (value.getTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTag());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and the read methods treat any non-zero value as true.
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getProcessed() == null) {
          stmt.bindNull(6);
        } else {
          // Enums are stored as their constant names, for example WAITING becomes the text
          // "WAITING". A null enum becomes SQL NULL.
          stmt.bindString(6, __BehaviorProcessedStatus_enumToString(value.getProcessed()));
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, __THesResult_enumToString(value.getHessianResult()));
        }
        final int _tmp_1;
        _tmp_1 = value.getSent() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTempEntry() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.getLastAction());
        stmt.bindLong(12, value.getIdInIdTable());
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExceptionMessage());
        }
      }
    };
    this.__deletionAdapterOfDeviceTagReportEntity = new EntityDeletionOrUpdateAdapter<DeviceTagReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DeviceTagReport` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTagReportEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDeviceTagReportEntity = new EntityDeletionOrUpdateAdapter<DeviceTagReportEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list writes id to itself. The fourteenth placeholder is the WHERE key, so a row
        // is matched and rewritten by its current id.
        return "UPDATE OR ABORT `DeviceTagReport` SET `id` = ?,`firstSet` = ?,`lastSet` = ?,`tag` = ?,`read` = ?,`processed` = ?,`hessianResult` = ?,`sent` = ?,`deleted` = ?,`tempEntry` = ?,`lastAction` = ?,`idInIdTable` = ?,`exceptionMessage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTagReportEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFirstSet());
        stmt.bindLong(3, value.getLastSet());
        if (value.getTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTag());
        }
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getProcessed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, __BehaviorProcessedStatus_enumToString(value.getProcessed()));
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, __THesResult_enumToString(value.getHessianResult()));
        }
        final int _tmp_1;
        _tmp_1 = value.getSent() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTempEntry() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.getLastAction());
        stmt.bindLong(12, value.getIdInIdTable());
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExceptionMessage());
        }
        // Same value as index 1, so the WHERE clause finds the row that the SET clause writes back
        // with an unchanged key.
        stmt.bindLong(14, value.getId());
      }
    };
    // A shared statement is compiled once and handed out by acquire. Each method pairs acquire
    // with release in its finally block so that the cached statement becomes free again for the
    // next call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from DeviceTagReport where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DeviceTagReport where processed = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is lastAction first and id second. Callers bind in that order, not in
        // the order of their own parameters.
        final String _query = "Update DeviceTagReport set deleted = 1, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update DeviceTagReport set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update DeviceTagReport set read = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this statement sets read and lastAction on every row in the table.
        final String _query = "Update DeviceTagReport set read = ?, lastAction = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update DeviceTagReport set sent = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from DeviceTagReport where tempEntry = 1";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeletedTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Flags temporary rows as deleted with one shared timestamp, keeping them in the table,
        // unlike the DELETE in __preparedStmtOfDeleteTemps.
        final String _query = "Update DeviceTagReport set deleted = 1, lastAction = ? where tempEntry = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIdInIdTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update DeviceTagReport set idInIdTable = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from DeviceTagReport";
        return _query;
      }
    };
  }

  // Returns the row id produced by the insert. A conflict throws before setTransactionSuccessful,
  // so endTransaction rolls the transaction back.
  @Override
  public Long create(final DeviceTagReportEntity item) {
    // Throws if this blocking call is made while a suspending transaction is open on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfDeviceTagReportEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All entities are inserted in one transaction. If any insert throws, the whole batch rolls
  // back, and the returned ids follow the order of the input list.
  @Override
  public List<Long> create(final List<DeviceTagReportEntity> deviceTagReportEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfDeviceTagReportEntity.insertAndReturnIdsList(deviceTagReportEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed: 0 when no row has the entity's id and 1 when one does.
  // _total adds up the count that handle reports.
  @Override
  public Integer delete(final DeviceTagReportEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfDeviceTagReportEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed. The result is 0 when no row has the entity's id, and in
  // that case nothing is inserted.
  @Override
  public Integer update(final DeviceTagReportEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfDeviceTagReportEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // The argument is bound before the transaction begins. The finally block ends the transaction
  // and then releases the statement, even if the delete throws.
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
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

  // A null status binds NULL, and because "processed = NULL" is never true in SQL, a null argument
  // deletes no rows at all.
  @Override
  public void delete(final BehaviorProcessedStatus status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, __BehaviorProcessedStatus_enumToString(status));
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

  // timeStamp is bound at 1 and id at 2, matching the placeholder order of the UPDATE rather than
  // the order of the method parameters.
  @Override
  public void markDeleted(final long id, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeleted.acquire();
    int _argIndex = 1;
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

  // Sets processed, lastAction and exceptionMessage together for one id. A null processed or a
  // null exceptionMessage writes NULL, so passing null for the message clears any earlier message.
  @Override
  public void markProcessed(final long id, final BehaviorProcessedStatus processed,
      final long timeStamp, final String exceptionMessage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkProcessed.acquire();
    int _argIndex = 1;
    if (processed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, __BehaviorProcessedStatus_enumToString(processed));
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

  // Sets or clears read on a single row and stamps lastAction. An id with no row changes nothing
  // and raises no error.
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

  // Sets the same read value and timestamp on every row, since the statement has no WHERE clause.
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

  // Stores sent as 1 or 0 for one id and stamps lastAction with the same call.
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

  // Physically removes every row whose tempEntry is 1, with no timestamp recorded.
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

  // Flags every row whose tempEntry is 1 as deleted and gives them all the same lastAction value.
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

  // idInIdTable is bound at 1 and the row id at 2. Only the idInIdTable column changes; lastAction
  // is left as it was.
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

  // Empties the table in one transaction; the table itself remains.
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

  // Returns every row as a new entity, or an empty list when the table is empty. Row order is not
  // specified because the query has no ORDER BY.
  @Override
  public List<DeviceTagReportEntity> read() {
    final String _sql = "SELECT * FROM DeviceTagReport";
    // Takes a pooled query object with zero bind arguments; it is released in the finally block so
    // it can be pooled again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The arguments false and null mean the cursor is used directly, without being copied and
    // without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirstSet = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSet");
      final int _cursorIndexOfLastSet = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSet");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      // The list is sized to the row count up front so it does not need to grow while rows are
      // added.
      final List<DeviceTagReportEntity> _result = new ArrayList<DeviceTagReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceTagReportEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpFirstSet;
        _tmpFirstSet = _cursor.getLong(_cursorIndexOfFirstSet);
        final long _tmpLastSet;
        _tmpLastSet = _cursor.getLong(_cursorIndexOfLastSet);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        // The constructor takes only id, firstSet, lastSet and tag. Every other column is applied
        // afterwards through setters.
        _item = new DeviceTagReportEntity(_tmpId,_tmpFirstSet,_tmpLastSet,_tmpTag);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        // A NULL column yields a null string, which the converter maps to a null enum. A text that
        // matches no constant throws IllegalArgumentException and aborts the whole read.
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_cursor.getString(_cursorIndexOfProcessed));
        _item.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        _tmpHessianResult = __THesResult_stringToEnum(_cursor.getString(_cursorIndexOfHessianResult));
        _item.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_1 != 0;
        _item.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_2 != 0;
        _item.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_3 != 0;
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the single row with this id, or null when none exists. LIMIT 1 stops the query after
  // the first match.
  @Override
  public DeviceTagReportEntity read(final long id) {
    final String _sql = "Select * from DeviceTagReport where id = ? Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirstSet = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSet");
      final int _cursorIndexOfLastSet = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSet");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      final DeviceTagReportEntity _result;
      // moveToFirst returns false on an empty result, which is what makes this method return null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpFirstSet;
        _tmpFirstSet = _cursor.getLong(_cursorIndexOfFirstSet);
        final long _tmpLastSet;
        _tmpLastSet = _cursor.getLong(_cursorIndexOfLastSet);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        _result = new DeviceTagReportEntity(_tmpId,_tmpFirstSet,_tmpLastSet,_tmpTag);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _result.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_cursor.getString(_cursorIndexOfProcessed));
        _result.setProcessed(_tmpProcessed);
        final THesResult _tmpHessianResult;
        _tmpHessianResult = __THesResult_stringToEnum(_cursor.getString(_cursorIndexOfHessianResult));
        _result.setHessianResult(_tmpHessianResult);
        final boolean _tmpSent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_1 != 0;
        _result.setSent(_tmpSent);
        final boolean _tmpDeleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_2 != 0;
        _result.setDeleted(_tmpDeleted);
        final boolean _tmpTempEntry;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTempEntry);
        _tmpTempEntry = _tmp_3 != 0;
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

  // count(*) always yields exactly one row, so the 0 fallback runs only if the cursor unexpectedly
  // comes back empty.
  @Override
  public int countTemps() {
    final String _sql = "select count(*) from DeviceTagReport where tempEntry = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  // Counts rows whose tempEntry is 0. Because the adapters always write tempEntry as 0 or 1,
  // countTemps plus countNonTemps equals the total for rows written through this class.
  @Override
  public int countNonTemps() {
    final String _sql = "select count(*) from DeviceTagReport where tempEntry = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  // Empty because the enum columns are converted by the private methods below, so no type
  // converter classes are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each processed status to its exact constant name, and null to null. The default branch
  // throws for any constant the cases do not cover, which stops the bind before the statement
  // runs.
  private String __BehaviorProcessedStatus_enumToString(final BehaviorProcessedStatus _value) {
    if (_value == null) {
      return null;
    } else {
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
  }

  // Maps each THesResult constant to its name and null to null. Any constant the cases do not list
  // throws IllegalArgumentException.
  private String __THesResult_enumToString(final THesResult _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case WF_HES_OK: return "WF_HES_OK";
        case WF_HES_TIMEOUT: return "WF_HES_TIMEOUT";
        case WF_HES_CORRUPTED: return "WF_HES_CORRUPTED";
        case WF_HES_GENERAL_FAILURE: return "WF_HES_GENERAL_FAILURE";
        case WF_HES_NOT_SET: return "WF_HES_NOT_SET";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Reverses __BehaviorProcessedStatus_enumToString with an exact, case-sensitive match. For
  // example, "READ" gives READ, but "read" throws.
  private BehaviorProcessedStatus __BehaviorProcessedStatus_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {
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
  }

  // Turns stored text back into a THesResult constant and null into null. Text that is not one of
  // the five names throws, and that failure aborts the surrounding read.
  private THesResult __THesResult_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {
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
}
