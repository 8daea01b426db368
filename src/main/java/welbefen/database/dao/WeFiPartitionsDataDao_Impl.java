/*
 * Room data access implementation for WeFiPartitionsData rows, which are matched by the pair of a
 * PartitionsDataType and a subtype string. The constructor prepares insert-or-replace, delete and
 * update adapters, plus a reusable statement that empties the table. The two private helpers map
 * the enum to and from its constant name, which is what the type column holds. Each write runs in
 * its own transaction that commits only when the statement returns normally, and the two reads
 * return the first matching row or null. The list-based delete builds its SQL on each call because
 * its number of placeholders varies.
 */
package welbefen.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import welbefen.database.entity.WeFiPartitionsData;
import welbefen.database.entity.WeFiPartitionsData.PartitionsDataType;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeFiPartitionsDataDao_Impl implements WeFiPartitionsDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WeFiPartitionsData> __insertionAdapterOfWeFiPartitionsData;

  private final EntityDeletionOrUpdateAdapter<WeFiPartitionsData> __deletionAdapterOfWeFiPartitionsData;

  private final EntityDeletionOrUpdateAdapter<WeFiPartitionsData> __updateAdapterOfWeFiPartitionsData;

  // Reused statement for deleteAll, acquired and released around each use rather than compiled
  // every time.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public WeFiPartitionsDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeFiPartitionsData = new EntityInsertionAdapter<WeFiPartitionsData>(__db) {
      @Override
      public String createQuery() {
        // On a key clash the old row is replaced instead of failing, so create also works as an
        // upsert.
        return "INSERT OR REPLACE INTO `WeFiPartitionsData` (`type`,`subtype`,`lastModified`,`json`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiPartitionsData value) {
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          // The type is stored as its constant name, e.g. TYPE_CREDENTIALS becomes the text
          // TYPE_CREDENTIALS.
          stmt.bindString(1, __PartitionsDataType_enumToString(value.getType()));
        }
        if (value.getSubtype() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubtype());
        }
        stmt.bindLong(3, value.getLastModified());
        if (value.getJson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJson());
        }
      }
    };
    this.__deletionAdapterOfWeFiPartitionsData = new EntityDeletionOrUpdateAdapter<WeFiPartitionsData>(__db) {
      @Override
      public String createQuery() {
        // A null type or subtype binds NULL, and NULL equals nothing in SQL, so such an item
        // deletes no row.
        return "DELETE FROM `WeFiPartitionsData` WHERE `type` = ? AND `subtype` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiPartitionsData value) {
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, __PartitionsDataType_enumToString(value.getType()));
        }
        if (value.getSubtype() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubtype());
        }
      }
    };
    this.__updateAdapterOfWeFiPartitionsData = new EntityDeletionOrUpdateAdapter<WeFiPartitionsData>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 5 and 6 repeat the key from the same item, so an update rewrites
        // lastModified and json in place, and a missing row is left alone with a count of 0.
        return "UPDATE OR ABORT `WeFiPartitionsData` SET `type` = ?,`subtype` = ?,`lastModified` = ?,`json` = ? WHERE `type` = ? AND `subtype` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiPartitionsData value) {
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, __PartitionsDataType_enumToString(value.getType()));
        }
        if (value.getSubtype() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubtype());
        }
        stmt.bindLong(3, value.getLastModified());
        if (value.getJson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJson());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, __PartitionsDataType_enumToString(value.getType()));
        }
        if (value.getSubtype() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubtype());
        }
      }
    };
    // With no WHERE clause, this statement removes every row in the table.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "Delete from WeFiPartitionsData";
        return _query;
      }
    };
  }

  @Override
  public Long create(final WeFiPartitionsData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row.
      final Long _result = __insertionAdapterOfWeFiPartitionsData.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> create(final List<WeFiPartitionsData> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in under one transaction, so a failure on any of them rolls back the whole
      // batch; the ids come back in list order.
      List<Long> _result = __insertionAdapterOfWeFiPartitionsData.insertAndReturnIdsList(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final WeFiPartitionsData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows removed, 0 when nothing matches the type and subtype.
      _total +=__deletionAdapterOfWeFiPartitionsData.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final WeFiPartitionsData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Count of rows changed, 0 when the key is absent.
      _total +=__updateAdapterOfWeFiPartitionsData.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and handed back in the finally block
    // after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public WeFiPartitionsData read(final PartitionsDataType type, final String subtype) {
    // Both filters must match; a null argument binds NULL and finds nothing.
    final String _sql = "Select * from WeFiPartitionsData where type = ? and subtype = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __PartitionsDataType_enumToString(type));
    }
    _argIndex = 2;
    if (subtype == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subtype);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final WeFiPartitionsData _result;
      // Only the first row is read; with no match the result is null rather than an exception.
      if(_cursor.moveToFirst()) {
        final PartitionsDataType _tmpType;
        // A stored name that is not a known constant makes the helper throw
        // IllegalArgumentException.
        _tmpType = __PartitionsDataType_stringToEnum(_cursor.getString(_cursorIndexOfType));
        final String _tmpSubtype;
        if (_cursor.isNull(_cursorIndexOfSubtype)) {
          _tmpSubtype = null;
        } else {
          _tmpSubtype = _cursor.getString(_cursorIndexOfSubtype);
        }
        final long _tmpLastModified;
        // No null check here, because the value goes into a primitive long.
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _result = new WeFiPartitionsData(_tmpType,_tmpSubtype,_tmpLastModified,_tmpJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WeFiPartitionsData read(final PartitionsDataType type) {
    // Filters on type alone; with no ORDER BY, SQLite decides which row comes first when several
    // subtypes share the type.
    final String _sql = "Select * from WeFiPartitionsData where type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __PartitionsDataType_enumToString(type));
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final WeFiPartitionsData _result;
      if(_cursor.moveToFirst()) {
        final PartitionsDataType _tmpType;
        _tmpType = __PartitionsDataType_stringToEnum(_cursor.getString(_cursorIndexOfType));
        final String _tmpSubtype;
        if (_cursor.isNull(_cursorIndexOfSubtype)) {
          _tmpSubtype = null;
        } else {
          _tmpSubtype = _cursor.getString(_cursorIndexOfSubtype);
        }
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _result = new WeFiPartitionsData(_tmpType,_tmpSubtype,_tmpLastModified,_tmpJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final PartitionsDataType type, final List<String> subtype) {
    __db.assertNotSuspendingTransaction();
    // The SQL is assembled per call; e.g. two subtypes give "... where type = ? and subtype in
    // (?,?)", with the type at index 1 and the subtypes at 2 and 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Delete from WeFiPartitionsData where type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and subtype in (");
    // A null list throws NullPointerException here, before any statement is compiled.
    final int _inputSize = subtype.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly rather than shared, since its text depends on the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, __PartitionsDataType_enumToString(type));
    }
    _argIndex = 2;
    // Subtypes are bound in list order; a duplicate only repeats a value in the IN list.
    for (String _item : subtype) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empty because the enum is converted by the private helpers below, not by a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each PartitionsDataType constant to its own name, and a null stays null; a constant added
  // without a case here reaches the default branch and throws.
  private String __PartitionsDataType_enumToString(final PartitionsDataType _value) {
    if (_value == null) {
      return null;
    };
    switch (_value) {
      case TYPE_UNKNOWN:       return "TYPE_UNKNOWN";
      case TYPE_AUTHORISATION: return "TYPE_AUTHORISATION";
      case TYPE_CREDENTIALS:   return "TYPE_CREDENTIALS";
      case TYPE_PARTITIONS_LIST: return "TYPE_PARTITIONS_LIST";
      case TYPE_PARTITION_DETAILS: return "TYPE_PARTITION_DETAILS";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of the helper above; any other text, including a different casing, throws
  // IllegalArgumentException.
  private PartitionsDataType __PartitionsDataType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    };
    switch (_value) {
      case "TYPE_UNKNOWN":            return PartitionsDataType.TYPE_UNKNOWN;
      case "TYPE_AUTHORISATION":      return PartitionsDataType.TYPE_AUTHORISATION;
      case "TYPE_CREDENTIALS":        return PartitionsDataType.TYPE_CREDENTIALS;
      case "TYPE_PARTITIONS_LIST":    return PartitionsDataType.TYPE_PARTITIONS_LIST;
      case "TYPE_PARTITION_DETAILS":  return PartitionsDataType.TYPE_PARTITION_DETAILS;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
