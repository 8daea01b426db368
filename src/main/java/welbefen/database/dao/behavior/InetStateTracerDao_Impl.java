/*
 * Implements the trace DAO over a Room database for the InetStateTracer table, whose rows hold an
 * id, an ssid and class, method and line strings. The constructor builds an insert adapter, a
 * delete-by-id adapter and an update adapter, plus two shared delete statements, all tied to the
 * same database. Each write method runs its adapter or statement inside a transaction that is
 * committed only if the statement returns without throwing. Both read methods turn every cursor
 * row into a new entity. The ssid-filtered read and delete also match rows whose ssid is null or
 * empty.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.entity.behavior.InetStateTraceEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InetStateTracerDao_Impl implements InetStateTracerDao {
  // Every adapter and statement below is created against this database, and it also supplies the
  // transactions each method opens.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InetStateTraceEntity> __insertionAdapterOfInetStateTraceEntity;

  private final EntityDeletionOrUpdateAdapter<InetStateTraceEntity> __deletionAdapterOfInetStateTraceEntity;

  private final EntityDeletionOrUpdateAdapter<InetStateTraceEntity> __updateAdapterOfInetStateTraceEntity;

  // Statement that clears the whole table; it is reused across calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Statement for the ssid-filtered delete, with one parameter for the ssid.
  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  public InetStateTracerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInetStateTraceEntity = new EntityInsertionAdapter<InetStateTraceEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a fresh rowid. For example, an
        // entity with id 0 is stored under the next free id, while one with id 7 is inserted as 7
        // and aborts if 7 already exists.
        return "INSERT OR ABORT INTO `InetStateTracer` (`id`,`ssid`,`className`,`methodName`,`line`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InetStateTraceEntity value) {
        // Parameter order follows the column list above, and each string field that is null is
        // bound as SQL NULL instead of through bindString.
        stmt.bindLong(1, value.getId());
        if (value.getSsid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSsid());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClassName());
        }
        if (value.getMethodName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMethodName());
        }
        if (value.getLine() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLine());
        }
      }
    };
    this.__deletionAdapterOfInetStateTraceEntity = new EntityDeletionOrUpdateAdapter<InetStateTraceEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `InetStateTracer` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InetStateTraceEntity value) {
        // Only the id is bound, so a row is deleted by primary key whatever the entity's other
        // fields hold.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfInetStateTraceEntity = new EntityDeletionOrUpdateAdapter<InetStateTraceEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is both the new value and the WHERE key, so only an existing row with that id
        // changes; OR ABORT turns a constraint conflict into an exception.
        return "UPDATE OR ABORT `InetStateTracer` SET `id` = ?,`ssid` = ?,`className` = ?,`methodName` = ?,`line` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InetStateTraceEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getSsid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSsid());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClassName());
        }
        if (value.getMethodName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMethodName());
        }
        if (value.getLine() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLine());
        }
        // The sixth parameter is the WHERE id, bound to the same value as the first.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from InetStateTracer";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows whose ssid equals the argument and also every row with a null or empty
        // ssid. With a null argument, ssid = NULL is never true, so only the null or empty rows
        // are removed.
        final String _query = "Delete from InetStateTracer where ssid = ? or ifNull(ssid, '') = ''";
        return _query;
      }
    };
  }

  @Override
  public Long create(final InetStateTraceEntity item) {
    // Rejects a call made inside a suspending transaction before a blocking one is started.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. If the insert aborts, the exception skips setTransactionSuccessful
      // and endTransaction rolls the insert back.
      final Long _result = __insertionAdapterOfInetStateTraceEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final InetStateTraceEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, so deleting an entity whose id is not stored
      // yields 0.
      _total +=__deletionAdapterOfInetStateTraceEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final InetStateTraceEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Number of rows changed, which is 0 when no row has the entity's id.
      _total +=__updateAdapterOfInetStateTraceEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends. This lets the next call reuse it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Number of rows the unfiltered delete removed, which is 0 on an empty table.
      final Integer _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Integer delete(final String ssid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    // A null ssid is bound as SQL NULL, which can only match the null-or-empty branch of the
    // query.
    if (ssid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ssid);
    }
    __db.beginTransaction();
    try {
      final Integer _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  @Override
  public List<InetStateTraceEntity> read() {
    final String _sql = "SELECT * FROM InetStateTracer";
    // The query has no parameters; it is released in finally together with closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of letting a row read the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "methodName");
      final int _cursorIndexOfLine = CursorUtil.getColumnIndexOrThrow(_cursor, "line");
      // The list is sized from the row count, and an empty table yields an empty list rather than
      // null.
      final List<InetStateTraceEntity> _result = new ArrayList<InetStateTraceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InetStateTraceEntity _item;
        final long _tmpId;
        // id is read as a primitive long. The string columns below check isNull first, so stored
        // NULLs come back as null fields.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final String _tmpClassName;
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _tmpClassName = null;
        } else {
          _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        }
        final String _tmpMethodName;
        if (_cursor.isNull(_cursorIndexOfMethodName)) {
          _tmpMethodName = null;
        } else {
          _tmpMethodName = _cursor.getString(_cursorIndexOfMethodName);
        }
        final String _tmpLine;
        if (_cursor.isNull(_cursorIndexOfLine)) {
          _tmpLine = null;
        } else {
          _tmpLine = _cursor.getString(_cursorIndexOfLine);
        }
        // Each row becomes a new entity built through the five-argument constructor, in column
        // order.
        _item = new InetStateTraceEntity(_tmpId,_tmpSsid,_tmpClassName,_tmpMethodName,_tmpLine);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InetStateTraceEntity> read(final String ssid) {
    // Uses the same filter as the ssid delete. For example, reading "home" returns the "home" rows
    // plus any rows whose ssid is null or empty.
    final String _sql = "select *  from InetStateTracer where ssid = ? or ifNull(ssid, '') = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ssid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "methodName");
      final int _cursorIndexOfLine = CursorUtil.getColumnIndexOrThrow(_cursor, "line");
      final List<InetStateTraceEntity> _result = new ArrayList<InetStateTraceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InetStateTraceEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final String _tmpClassName;
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _tmpClassName = null;
        } else {
          _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        }
        final String _tmpMethodName;
        if (_cursor.isNull(_cursorIndexOfMethodName)) {
          _tmpMethodName = null;
        } else {
          _tmpMethodName = _cursor.getString(_cursorIndexOfMethodName);
        }
        final String _tmpLine;
        if (_cursor.isNull(_cursorIndexOfLine)) {
          _tmpLine = null;
        } else {
          _tmpLine = _cursor.getString(_cursorIndexOfLine);
        }
        // Rows are mapped exactly as in the unfiltered read.
        _item = new InetStateTraceEntity(_tmpId,_tmpSsid,_tmpClassName,_tmpMethodName,_tmpLine);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column is read as a long or a string.
    return Collections.emptyList();
  }
}
