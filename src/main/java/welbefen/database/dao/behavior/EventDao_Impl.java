/*
 * Stores and queries rows of the `Event` table for `EventEntity` objects through a Room database,
 * turning entity fields into statement parameters and cursor columns back into entities.
 * Single-row changes go through the three entity adapters, and targeted updates go through
 * reusable shared statements. Each write method acquires its statement, binds arguments, runs
 * inside a transaction it opens and closes itself, and then releases the statement. Reads map
 * every column by name, and two enum fields are stored as their constant names by the private
 * converter methods at the end. Several methods stamp `lastAction` with a caller-supplied time;
 * `deleted` and `tempEntry` act as flags that some updates and deletes select on.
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

import welbefen.database.entity.behavior.EventEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

/**
 * Implements `EventDao` on top of one `RoomDatabase`; every adapter and shared statement below is
 * bound to that same instance.
 */
public final class EventDao_Impl implements EventDao {
  /**
   * Database every statement runs against; it also owns the transactions each method opens and
   * ends.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole entity as a new row; `create` returns the row id it reports.
   */
  private final EntityInsertionAdapter<EventEntity> __insertionAdapterOfEventEntity;

  /**
   * Removes a row by matching only the entity's id; no other field takes part.
   */
  private final EntityDeletionOrUpdateAdapter<EventEntity> __deletionAdapterOfEventEntity;

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<EventEntity> __updateAdapterOfEventEntity;

  /**
   * Each `SharedSQLiteStatement` holder below keeps one reusable statement for a single fixed SQL
   * text; a method must `acquire` it before binding and `release` it afterwards so later calls can
   * reuse it. The `_1` holders back the second overload of the same method name.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  private final SharedSQLiteStatement __preparedStmtOfMarkDeleted;

  private final SharedSQLiteStatement __preparedStmtOfMarkProcessed;

  private final SharedSQLiteStatement __preparedStmtOfMarkRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkRead_1;

  private final SharedSQLiteStatement __preparedStmtOfMarkSent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTemps;

  private final SharedSQLiteStatement __preparedStmtOfMarkDeletedTemps;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIdInIdTable;

  private final SharedSQLiteStatement __preparedStmtOfMarkProcessedByTime;

  /**
   * Builds the adapters and statement holders for the given database; each `createQuery` only
   * supplies SQL text, which a holder compiles when its statement is acquired.
   */
  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` stores an id of 0 as NULL instead of 0; for an integer primary key SQLite
        // then picks the next key, so a fresh entity with id 0 gets a new row id. `OR ABORT` makes
        // a constraint conflict throw, which stops `create` before it marks its transaction
        // successful.
        return "INSERT OR ABORT INTO `Event` (`id`,`clVer`,`cnr`,`cnu`,`connectionId`,`duration`,`evTmLcl`,`evTmSrvr`,`evTmUtc`,`failReason`,`intParam1`,`recType`,`ssid`,`strParam1`,`read`,`processed`,`hessianResult`,`sent`,`deleted`,`tempEntry`,`lastAction`,`idInIdTable`,`exceptionMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Parameter numbers must follow the column order in the INSERT text exactly: 23 columns,
        // 23 placeholders, bound 1 to 23.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getClVer());
        stmt.bindLong(3, value.getCnr());
        stmt.bindLong(4, value.getCnu());
        stmt.bindLong(5, value.getConnectionId());
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getEvTmLcl());
        stmt.bindLong(8, value.getEvTmSrvr());
        stmt.bindLong(9, value.getEvTmUtc());
        stmt.bindLong(10, value.getFailReason());
        stmt.bindLong(11, value.getIntParam1());
        stmt.bindLong(12, value.getRecType());
        // Nullable text fields bind SQL NULL when absent; `bindString` is only reached with a
        // non-null value.
        if (value.getSsid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSsid());
        }
        if (value.getStrParam1() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStrParam1());
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false 0. Reads treat any nonzero
        // value as true.
        _tmp = value.getRead()?1:0;
        stmt.bindLong(15, _tmp);
        if (value.getProcessed() == null) {
          stmt.bindNull(16);
        } else {
          // The processing status is stored as its constant name, for example `SENDING` as the
          // text "SENDING"; a null status is stored as NULL.
          stmt.bindString(16, __BehaviorProcessedStatus_enumToString(value.getProcessed()));
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, __THesResult_enumToString(value.getHessianResult()));
        }
        final int _tmp_1;
        _tmp_1 = value.getSent()?1:0;
        stmt.bindLong(18, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getDeleted()?1:0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTempEntry()?1:0;
        stmt.bindLong(20, _tmp_3);
        stmt.bindLong(21, value.getLastAction());
        // `lastAction` and `idInIdTable` are written as plain longs with no conversion, so any
        // long value is kept as given.
        stmt.bindLong(22, value.getIdInIdTable());
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExceptionMessage());
        }
      }
    };
    this.__deletionAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key selects the row, so an entity with stale other fields still deletes
        // the matching row.
        return "DELETE FROM `Event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // `id` appears twice: once in SET and once in WHERE. Both take the same entity id, so the
        // key itself never changes and the row is found by it; if no row has that id nothing is
        // updated.
        return "UPDATE OR ABORT `Event` SET `id` = ?,`clVer` = ?,`cnr` = ?,`cnu` = ?,`connectionId` = ?,`duration` = ?,`evTmLcl` = ?,`evTmSrvr` = ?,`evTmUtc` = ?,`failReason` = ?,`intParam1` = ?,`recType` = ?,`ssid` = ?,`strParam1` = ?,`read` = ?,`processed` = ?,`hessianResult` = ?,`sent` = ?,`deleted` = ?,`tempEntry` = ?,`lastAction` = ?,`idInIdTable` = ?,`exceptionMessage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getClVer());
        stmt.bindLong(3, value.getCnr());
        stmt.bindLong(4, value.getCnu());
        stmt.bindLong(5, value.getConnectionId());
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getEvTmLcl());
        stmt.bindLong(8, value.getEvTmSrvr());
        stmt.bindLong(9, value.getEvTmUtc());
        stmt.bindLong(10, value.getFailReason());
        stmt.bindLong(11, value.getIntParam1());
        stmt.bindLong(12, value.getRecType());
        if (value.getSsid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSsid());
        }
        if (value.getStrParam1() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStrParam1());
        }
        final int _tmp;
        _tmp = value.getRead()?1:0;
        stmt.bindLong(15, _tmp);
        if (value.getProcessed() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, __BehaviorProcessedStatus_enumToString(value.getProcessed()));
        }
        if (value.getHessianResult() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, __THesResult_enumToString(value.getHessianResult()));
        }
        final int _tmp_1;
        _tmp_1 = value.getSent()?1:0;
        stmt.bindLong(18, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getDeleted()?1:0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTempEntry()?1:0;
        stmt.bindLong(20, _tmp_3);
        stmt.bindLong(21, value.getLastAction());
        stmt.bindLong(22, value.getIdInIdTable());
        if (value.getExceptionMessage() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExceptionMessage());
        }
        // The 24th parameter feeds the WHERE clause and must repeat the id bound to parameter 1.
        stmt.bindLong(24, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row with the given id outright, unlike the soft delete that only sets the
        // `deleted` flag.
        final String _query = "delete from Event where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose status text equals the bound value, which can be zero, one or
        // many rows.
        final String _query = "DELETE FROM Event where processed = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays in the table with `deleted` set to 1, and `lastAction` takes
        // the supplied time.
        final String _query = "Update Event set deleted = 1, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets status, time stamp and error text together on a single row chosen by id.
        final String _query = "Update Event set processed = ?, lastAction = ?, exceptionMessage= ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update Event set read = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: this sets `read` and `lastAction` on every row in the table.
        final String _query = "Update Event set read = ?, lastAction = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update Event set sent = ?, lastAction = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row flagged as temporary; rows written with `tempEntry` false stay.
        final String _query = "Delete from Event where tempEntry = 1";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeletedTemps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft-deletes every temporary row, leaving them in place with `deleted` set to 1 and a
        // new `lastAction`.
        final String _query = "Update Event set deleted = 1, lastAction = ? where tempEntry = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIdInIdTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the other single-row updates, this one leaves `lastAction` untouched.
        final String _query = "Update Event set idInIdTable = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkProcessedByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by equality on `evTmLcl`, so every row sharing that value is updated,
        // and none if no row has it.
        final String _query = "Update Event set processed = ?, lastAction = ?, exceptionMessage = ? where evTmLcl = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the entity in its own transaction and returns the id reported for the new row; a
   * conflict or other failure throws and the insert is rolled back.
   */
  @Override
  public Long create(final EventEntity item) {
    // Refuses to run when called from inside a suspending Room transaction, because this blocking
    // call would bypass it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEventEntity.insertAndReturnId(item);
      // Marking success before `endTransaction` is what commits the insert; if the insert throws
      // this line is skipped and the transaction is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure so the transaction opened above is always closed.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the entity's id and returns how many rows were removed: 1 if the id
   * existed, otherwise 0.
   */
  @Override
  public Integer delete(final EventEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // `handle` returns the count of changed rows for this one entity; the running total starts
      // at 0 so a missing row yields 0.
      _total +=__deletionAdapterOfEventEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row with all of the entity's fields and returns the number of rows
   * changed, 0 when no row has that id.
   */
  @Override
  public Integer update(final EventEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The count comes from the UPDATE matched on id, so it is at most 1 when id is the primary
      // key.
      _total +=__updateAdapterOfEventEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Hard-deletes the row with this id; a missing id simply deletes nothing and no count is
   * returned.
   */
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Arguments are bound before the transaction begins; the statement is then executed and
    // released in `finally` even if execution fails.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after `endTransaction` so the holder can hand the same statement to the next
      // caller; skipping it would make every call compile a new statement.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Hard-deletes every row whose stored status matches the given one.
   */
  @Override
  public void delete(final BehaviorProcessedStatus status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    // With null, the SQL comparison `processed = NULL` is never true, so no row is deleted,
    // including rows whose status is NULL.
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

  /**
   * Soft-deletes one row: sets `deleted` to 1 and `lastAction` to the given time for the row with
   * this id.
   */
  @Override
  public void markDeleted(final long id, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeleted.acquire();
    int _argIndex = 1;
    // Parameter 1 is the time and parameter 2 the id, matching the order of the placeholders in
    // the UPDATE text rather than the method's argument order.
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

  /**
   * Updates one row's status, `lastAction` and error text together; a null status or message
   * stores NULL in its column.
   */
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
    // A null message clears any earlier stored error text instead of leaving it unchanged.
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

  /**
   * Sets the read flag and `lastAction` for the single row with this id.
   */
  @Override
  public void markRead(final long id, final boolean read, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
    int _argIndex = 1;
    // The flag is converted to 1 or 0 before binding, the same form the entity adapters write.
    final int _tmp = read ? 1 : 0;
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

  /**
   * Applies the read flag and time stamp to every row in the table, whatever its id or flags.
   */
  @Override
  public void markRead(final boolean read, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead_1.acquire();
    int _argIndex = 1;
    final int _tmp = read ? 1 : 0;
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

  /**
   * Sets the sent flag and `lastAction` for the single row with this id; other rows are not
   * touched.
   */
  @Override
  public void markSent(final long id, final boolean sent, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSent.acquire();
    int _argIndex = 1;
    final int _tmp = sent ? 1 : 0;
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

  /**
   * Physically removes every row whose `tempEntry` is 1; nothing is bound because the condition is
   * fixed in the SQL.
   */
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

  /**
   * Soft-deletes all temporary rows at once, stamping each with the same `lastAction` time.
   */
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

  /**
   * Stores `idInIdTable` for the row with this id; parameter 1 is the new value and parameter 2
   * the id.
   */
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

  /**
   * Like `markProcessed`, but selects rows by their `evTmLcl` value instead of id, so one call can
   * update several rows that share the same time.
   */
  @Override
  public void markProcessedByTime(final long evTmLc, final BehaviorProcessedStatus processed,
      final long timeStamp, final String exceptionMessage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkProcessedByTime.acquire();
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
    // The time value fills the WHERE placeholder, which is the last one in the SQL text.
    _stmt.bindLong(_argIndex, evTmLc);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkProcessedByTime.release(_stmt);
    }
  }

  /**
   * Loads the row with this id, or returns null when there is none; rows with `deleted` or
   * `tempEntry` set are returned like any other.
   */
  @Override
  public EventEntity read(final long id) {
    final String _sql = "Select * from Event where id = ? Limit 1";
    // The second argument is the number of parameters, 1 here for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied first, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the SELECT order does not matter, but a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClVer = CursorUtil.getColumnIndexOrThrow(_cursor, "clVer");
      final int _cursorIndexOfCnr = CursorUtil.getColumnIndexOrThrow(_cursor, "cnr");
      final int _cursorIndexOfCnu = CursorUtil.getColumnIndexOrThrow(_cursor, "cnu");
      final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionId");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEvTmLcl = CursorUtil.getColumnIndexOrThrow(_cursor, "evTmLcl");
      final int _cursorIndexOfEvTmSrvr = CursorUtil.getColumnIndexOrThrow(_cursor, "evTmSrvr");
      final int _cursorIndexOfEvTmUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "evTmUtc");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfIntParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "intParam1");
      final int _cursorIndexOfRecType = CursorUtil.getColumnIndexOrThrow(_cursor, "recType");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfStrParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "strParam1");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      final EventEntity _result;
      // `LIMIT 1` means at most one row; `moveToFirst` returns false when the id is not found,
      // which takes the null branch.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpClVer;
        _tmpClVer = _cursor.getLong(_cursorIndexOfClVer);
        final long _tmpCnr;
        _tmpCnr = _cursor.getLong(_cursorIndexOfCnr);
        final long _tmpCnu;
        _tmpCnu = _cursor.getLong(_cursorIndexOfCnu);
        final long _tmpConnectionId;
        _tmpConnectionId = _cursor.getLong(_cursorIndexOfConnectionId);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpEvTmLcl;
        _tmpEvTmLcl = _cursor.getLong(_cursorIndexOfEvTmLcl);
        final long _tmpEvTmSrvr;
        _tmpEvTmSrvr = _cursor.getLong(_cursorIndexOfEvTmSrvr);
        final long _tmpEvTmUtc;
        _tmpEvTmUtc = _cursor.getLong(_cursorIndexOfEvTmUtc);
        final int _tmpFailReason;
        // These three columns are read with `getInt` even though they were bound as longs, so
        // their stored values are expected to fit in an int.
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpIntParam1;
        _tmpIntParam1 = _cursor.getInt(_cursorIndexOfIntParam1);
        final int _tmpRecType;
        _tmpRecType = _cursor.getInt(_cursorIndexOfRecType);
        final String _tmpSsid;
        // Text columns are checked for NULL so a missing value becomes Java null rather than
        // whatever `getString` yields.
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final String _tmpStrParam1;
        if (_cursor.isNull(_cursorIndexOfStrParam1)) {
          _tmpStrParam1 = null;
        } else {
          _tmpStrParam1 = _cursor.getString(_cursorIndexOfStrParam1);
        }
        // The constructor takes the first fourteen columns; every remaining column is applied
        // afterwards through setters.
        _result = new EventEntity(_tmpId,_tmpClVer,_tmpCnr,_tmpCnu,_tmpConnectionId,_tmpDuration,_tmpEvTmLcl,_tmpEvTmSrvr,_tmpEvTmUtc,_tmpFailReason,_tmpIntParam1,_tmpRecType,_tmpSsid,_tmpStrParam1);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Any nonzero stored value reads as true, so 1 and, say, 2 both give true.
        _tmpRead = _tmp != 0;
        _result.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
        // A NULL status column yields null here; text that names no known constant throws
        // `IllegalArgumentException` and aborts the whole read.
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
        // No matching row: the caller gets null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of the table with no filter and no ORDER BY, so soft-deleted and temporary
   * rows are included and the order is whatever SQLite yields.
   */
  @Override
  public List<EventEntity> read() {
    final String _sql = "Select * from Event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClVer = CursorUtil.getColumnIndexOrThrow(_cursor, "clVer");
      final int _cursorIndexOfCnr = CursorUtil.getColumnIndexOrThrow(_cursor, "cnr");
      final int _cursorIndexOfCnu = CursorUtil.getColumnIndexOrThrow(_cursor, "cnu");
      final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionId");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEvTmLcl = CursorUtil.getColumnIndexOrThrow(_cursor, "evTmLcl");
      final int _cursorIndexOfEvTmSrvr = CursorUtil.getColumnIndexOrThrow(_cursor, "evTmSrvr");
      final int _cursorIndexOfEvTmUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "evTmUtc");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfIntParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "intParam1");
      final int _cursorIndexOfRecType = CursorUtil.getColumnIndexOrThrow(_cursor, "recType");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfStrParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "strParam1");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
      final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
      final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
      final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
      // The list is sized from the cursor's row count to avoid regrowing; an empty table gives an
      // empty list, never null.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      // Each step maps one row the same way as the single-row read, so one row with an unknown
      // enum text fails the whole call.
      while(_cursor.moveToNext()) {
        final EventEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpClVer;
        _tmpClVer = _cursor.getLong(_cursorIndexOfClVer);
        final long _tmpCnr;
        _tmpCnr = _cursor.getLong(_cursorIndexOfCnr);
        final long _tmpCnu;
        _tmpCnu = _cursor.getLong(_cursorIndexOfCnu);
        final long _tmpConnectionId;
        _tmpConnectionId = _cursor.getLong(_cursorIndexOfConnectionId);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpEvTmLcl;
        _tmpEvTmLcl = _cursor.getLong(_cursorIndexOfEvTmLcl);
        final long _tmpEvTmSrvr;
        _tmpEvTmSrvr = _cursor.getLong(_cursorIndexOfEvTmSrvr);
        final long _tmpEvTmUtc;
        _tmpEvTmUtc = _cursor.getLong(_cursorIndexOfEvTmUtc);
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpIntParam1;
        _tmpIntParam1 = _cursor.getInt(_cursorIndexOfIntParam1);
        final int _tmpRecType;
        _tmpRecType = _cursor.getInt(_cursorIndexOfRecType);
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final String _tmpStrParam1;
        if (_cursor.isNull(_cursorIndexOfStrParam1)) {
          _tmpStrParam1 = null;
        } else {
          _tmpStrParam1 = _cursor.getString(_cursorIndexOfStrParam1);
        }
        _item = new EventEntity(_tmpId,_tmpClVer,_tmpCnr,_tmpCnu,_tmpConnectionId,_tmpDuration,_tmpEvTmLcl,_tmpEvTmSrvr,_tmpEvTmUtc,_tmpFailReason,_tmpIntParam1,_tmpRecType,_tmpSsid,_tmpStrParam1);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item.setRead(_tmpRead);
        final BehaviorProcessedStatus _tmpProcessed;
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
        // Entities are added in cursor order, one per row.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows whose `tempEntry` is 1, regardless of their `deleted` flag.
   */
  @Override
  public int countTemps() {
    final String _sql = "select count(*) from Event where tempEntry = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // `count(*)` always returns one row, so the 0 fallback is only reached if the cursor is
      // unexpectedly empty.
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

  /**
   * Counts rows whose `tempEntry` is 0; since this class writes that column only as 0 or 1, this
   * count plus `countTemps` covers every row it has written.
   */
  @Override
  public int countNonTemps() {
    final String _sql = "select count(*) from Event where tempEntry = 0";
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

  /**
   * Returns an empty list because the enum conversions are handled by the private methods below
   * instead of separate converter classes.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Turns a status into the exact text stored in the `processed` column; null maps to null so the
   * caller can bind NULL.
   */
  private String __BehaviorProcessedStatus_enumToString(final BehaviorProcessedStatus _value) {
    if (_value == null) {
      return null;
    }
    // Each constant maps to its own name; renaming a constant changes the stored text, and rows
    // written under the old name would then fail to read.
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
      // Reached only by a constant not listed above, in which case the write throws instead of
      // storing an unknown value.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Turns a `THesResult` into its constant name for the `hessianResult` column; null stays null.
   */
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

  /**
   * Inverse of the status-to-text mapping used when reading rows; a NULL column arrives as null
   * and returns null.
   */
  private BehaviorProcessedStatus __BehaviorProcessedStatus_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    // Matching is exact and case-sensitive, so "waiting" is not accepted for WAITING.
    switch (_value) {
      case "WAITING": return BehaviorProcessedStatus.WAITING;
      case "INVALIDINETSTATE": return BehaviorProcessedStatus.INVALIDINETSTATE;
      case "READSUCCESSED": return BehaviorProcessedStatus.READSUCCESSED;
      case "READ": return BehaviorProcessedStatus.READ;
      case "SENDSUCCEEDED": return BehaviorProcessedStatus.SENDSUCCEEDED;
      case "SENDING": return BehaviorProcessedStatus.SENDING;
      case "SENDFAILED": return BehaviorProcessedStatus.SENDFAILED;
      case "HESSIANSUCCESS": return BehaviorProcessedStatus.HESSIANSUCCESS;
      case "HESSIANERROR": return BehaviorProcessedStatus.HESSIANERROR;
      case "READFAILED": return BehaviorProcessedStatus.READFAILED;
      case "TEMPORARY": return BehaviorProcessedStatus.TEMPORARY;
      case "IGNORED": return BehaviorProcessedStatus.IGNORED;
      // Any other stored text throws, which makes the whole read that reached this row fail.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Inverse of the `THesResult` mapping; null gives null and any text not listed throws
   * `IllegalArgumentException`.
   */
  private THesResult __THesResult_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "WF_HES_OK": return THesResult.WF_HES_OK;
      case "WF_HES_TIMEOUT": return THesResult.WF_HES_TIMEOUT;
      case "WF_HES_CORRUPTED": return THesResult.WF_HES_CORRUPTED;
      case "WF_HES_GENERAL_FAILURE": return THesResult.WF_HES_GENERAL_FAILURE;
      case "WF_HES_NOT_SET": return THesResult.WF_HES_NOT_SET;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
