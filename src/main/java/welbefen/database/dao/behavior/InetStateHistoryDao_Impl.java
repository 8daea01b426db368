/*
 * Persists a history of internet-state records in the InetStateHistoryEntity table through a
 * RoomDatabase; each record has an ssid text, a TInetState value and a long timestamp. Insert,
 * delete and update go through adapters built once in the constructor, and each runs in its own
 * transaction that commits only when the statement returns normally. Delete and update find rows
 * by ssid alone, and the three read methods map cursor rows back into entities. The enum is stored
 * as the exact text of its constant name, written by __TInetState_enumToString and read back by
 * __TInetState_stringToEnum, so both switches must list the same constants.
 */
package welbefen.database.dao.behavior;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratenor.types.hes.TInetState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.entity.behavior.InetStateHistoryEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InetStateHistoryDao_Impl implements InetStateHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InetStateHistoryEntity> __insertionAdapterOfInetStateHistoryEntity;

  private final EntityDeletionOrUpdateAdapter<InetStateHistoryEntity> __deletionAdapterOfInetStateHistoryEntity;

  private final EntityDeletionOrUpdateAdapter<InetStateHistoryEntity> __updateAdapterOfInetStateHistoryEntity;

  public InetStateHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInetStateHistoryEntity = new EntityInsertionAdapter<InetStateHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // No key column is bound, so inserting the same ssid twice stores two rows unless the
        // table's own constraints reject the insert; in that case OR ABORT makes the statement
        // throw.
        return "INSERT OR ABORT INTO `InetStateHistoryEntity` (`ssid`,`inetState`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InetStateHistoryEntity value) {
        // A null ssid or inetState is bound as SQL NULL, not as the text "null".
        if (value.getSsid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSsid());
        }
        if (value.getInetState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, __TInetState_enumToString(value.getInetState()));
        }
        stmt.bindLong(3, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfInetStateHistoryEntity = new EntityDeletionOrUpdateAdapter<InetStateHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by ssid only, so every row sharing the entity's ssid is removed,
        // whatever its state or timestamp. With a null ssid, `ssid = NULL` is never true in SQL,
        // and nothing is deleted.
        return "DELETE FROM `InetStateHistoryEntity` WHERE `ssid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InetStateHistoryEntity value) {
        if (value.getSsid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSsid());
        }
      }
    };
    this.__updateAdapterOfInetStateHistoryEntity = new EntityDeletionOrUpdateAdapter<InetStateHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // ssid is both the new value and the WHERE key, so it never changes. Every row with that
        // ssid takes this entity's inetState and timestamp: three rows for one ssid all end up
        // with the same timestamp, and handle reports 3.
        return "UPDATE OR ABORT `InetStateHistoryEntity` SET `ssid` = ?,`inetState` = ?,`timestamp` = ? WHERE `ssid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InetStateHistoryEntity value) {
        if (value.getSsid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSsid());
        }
        if (value.getInetState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, __TInetState_enumToString(value.getInetState()));
        }
        stmt.bindLong(3, value.getTimestamp());
        if (value.getSsid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSsid());
        }
      }
    };
  }

  @Override
  public Long create(final InetStateHistoryEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned id is SQLite's rowid for the new row, not the ssid; on an exception the
      // transaction rolls back in finally.
      Long _result = __insertionAdapterOfInetStateHistoryEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final InetStateHistoryEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // This is the count of rows removed, which can exceed 1 when several history rows share the
      // ssid.
      _total +=__deletionAdapterOfInetStateHistoryEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final InetStateHistoryEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfInetStateHistoryEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InetStateHistoryEntity> read() {
    // With no WHERE or ORDER BY, every row comes back in SQLite's own order, and an empty table
    // gives an empty list.
    final String _sql = "Select * from InetStateHistoryEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfInetState = CursorUtil.getColumnIndexOrThrow(_cursor, "inetState");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The list is sized to the cursor's row count so it does not regrow while filling.
      final List<InetStateHistoryEntity> _result = new ArrayList<InetStateHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InetStateHistoryEntity _item;
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final TInetState _tmpInetState;
        // There is no isNull check here because stringToEnum maps a NULL column to null by itself.
        // A stored name it does not know throws IllegalArgumentException, which fails the whole
        // read.
        _tmpInetState = __TInetState_stringToEnum(_cursor.getString(_cursorIndexOfInetState));
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new InetStateHistoryEntity(_tmpSsid,_tmpInetState,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InetStateHistoryEntity> read(final String key) {
    final String _sql = "Select * from InetStateHistoryEntity where ssid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and `ssid = NULL` is never true, so read(null) returns an empty list
    // even when some rows have a null ssid.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfInetState = CursorUtil.getColumnIndexOrThrow(_cursor, "inetState");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<InetStateHistoryEntity> _result = new ArrayList<InetStateHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InetStateHistoryEntity _item;
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final TInetState _tmpInetState;
        _tmpInetState = __TInetState_stringToEnum(_cursor.getString(_cursorIndexOfInetState));
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new InetStateHistoryEntity(_tmpSsid,_tmpInetState,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public InetStateHistoryEntity readSingle(final String key) {
    // Same query as read(key), but only the first row is mapped. With several rows for one ssid
    // and no ORDER BY, which row comes back is not fixed, and no matching row gives null.
    final String _sql = "Select * from InetStateHistoryEntity where ssid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfInetState = CursorUtil.getColumnIndexOrThrow(_cursor, "inetState");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final InetStateHistoryEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final TInetState _tmpInetState;
        _tmpInetState = __TInetState_stringToEnum(_cursor.getString(_cursorIndexOfInetState));
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result = new InetStateHistoryEntity(_tmpSsid,_tmpInetState,_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because the enum column is handled by the two private switch methods, not by
  // a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Writes the constant's name as text, so INS_UNKNOWN becomes "INS_UNKNOWN"; the stored text and
  // both switches must change together for existing rows to stay readable.
  private String __TInetState_enumToString(final TInetState _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case INS_UNKNOWN: return "INS_UNKNOWN";
      case INS_INET_AVAILABLE: return "INS_INET_AVAILABLE";
      case INS_INET_UNAVAILABLE_NO_CAPTIVE: return "INS_INET_UNAVAILABLE_NO_CAPTIVE";
      case INS_INET_UNAVAILABLE_CAPTIVE: return "INS_INET_UNAVAILABLE_CAPTIVE";
      case INS_INET_OLD_NETWORK_ID_CHANGED: return "INS_INET_OLD_NETWORK_ID_CHANGED";
      case INS_INET_OLD_INTERNET_WAS_CANCELED: return "INS_INET_OLD_INTERNET_WAS_CANCELED";
      case INS_INET_AVAILABLE_CAPTIVE_BY_WEFI: return "INS_INET_AVAILABLE_CAPTIVE_BY_WEFI";
      case INS_INET_AVAILABLE_CAPTIVE_BY_USER: return "INS_INET_AVAILABLE_CAPTIVE_BY_USER";
      case INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED: return "INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED";
      case INS_INET_UNAVAILABLE_CAPTIVE_BYPASS: return "INS_INET_UNAVAILABLE_CAPTIVE_BYPASS";
      case INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED: return "INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED";
      case INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI: return "INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI";
      // Reached for any TInetState constant not listed above; the insert or update then throws
      // while binding, before its SQL executes.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // The inverse of the method above, using an exact, case-sensitive match on the stored text, so
  // "ins_unknown" throws rather than mapping to INS_UNKNOWN.
  private TInetState __TInetState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "INS_UNKNOWN": return TInetState.INS_UNKNOWN;
      case "INS_INET_AVAILABLE": return TInetState.INS_INET_AVAILABLE;
      case "INS_INET_UNAVAILABLE_NO_CAPTIVE": return TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE;
      case "INS_INET_UNAVAILABLE_CAPTIVE": return TInetState.INS_INET_UNAVAILABLE_CAPTIVE;
      case "INS_INET_OLD_NETWORK_ID_CHANGED": return TInetState.INS_INET_OLD_NETWORK_ID_CHANGED;
      case "INS_INET_OLD_INTERNET_WAS_CANCELED": return TInetState.INS_INET_OLD_INTERNET_WAS_CANCELED;
      case "INS_INET_AVAILABLE_CAPTIVE_BY_WEFI": return TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI;
      case "INS_INET_AVAILABLE_CAPTIVE_BY_USER": return TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_USER;
      case "INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED": return TInetState.INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED;
      case "INS_INET_UNAVAILABLE_CAPTIVE_BYPASS": return TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BYPASS;
      case "INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED": return TInetState.INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED;
      case "INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI": return TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
