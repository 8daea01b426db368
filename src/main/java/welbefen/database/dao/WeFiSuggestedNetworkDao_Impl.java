/*
 * Implements WeFiSuggestedNetworkDao over Room for stored network suggestions: id, SSID, BSSID,
 * password, encryption mode and EAP configuration. Insert and update share one binding routine
 * that fills parameters 1 to 6 in the table's column order, and update adds the id again as
 * parameter 7 for its WHERE. The encryption mode is stored as its enum constant name and parsed
 * back with valueOf. The EAP configuration goes through a converter instance owned by this DAO.
 * Every write runs in its own transaction, and read returns the whole table.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratenor.types.hes.TEncMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.converter.WeFiApInfoEapConfigConverter;
import welbefen.database.entity.WeFiSuggestedNetwork;

/**
 * Room DAO for the WeFiSuggestedNetwork table. The encryption mode is stored by name and the EAP
 * configuration as its converter's JSON.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WeFiSuggestedNetworkDao_Impl implements WeFiSuggestedNetworkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WeFiSuggestedNetwork> __insertionAdapterOfWeFiSuggestedNetwork;

  private final EntityDeletionOrUpdateAdapter<WeFiSuggestedNetwork> __deletionAdapterOfWeFiSuggestedNetwork;

  private final EntityDeletionOrUpdateAdapter<WeFiSuggestedNetwork> __updateAdapterOfWeFiSuggestedNetwork;

  // A reusable statement that empties the table; it must be acquired and released around each use.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // One converter per DAO, used both when binding in bindColumns and when reading rows in read.
  private final WeFiApInfoEapConfigConverter __weFiApInfoEapConfigConverter = new WeFiApInfoEapConfigConverter();

  public WeFiSuggestedNetworkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeFiSuggestedNetwork = new EntityInsertionAdapter<WeFiSuggestedNetwork>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `WeFiSuggestedNetwork` (`id`,`ssid`,`bssid`,`password`,`tEncMode`,`eapConfig`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiSuggestedNetwork value) {
        // Calls the outer class's bindColumns, so insert and update always bind identical values
        // for the six columns.
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfWeFiSuggestedNetwork = new EntityDeletionOrUpdateAdapter<WeFiSuggestedNetwork>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WeFiSuggestedNetwork` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiSuggestedNetwork value) {
        // A null id binds NULL, and id = NULL matches no row, so such a delete removes nothing and
        // returns 0.
        bindId(stmt, 1, value);
      }
    };
    this.__updateAdapterOfWeFiSuggestedNetwork = new EntityDeletionOrUpdateAdapter<WeFiSuggestedNetwork>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `WeFiSuggestedNetwork` SET `id` = ?,`ssid` = ?,`bssid` = ?,`password` = ?,`tEncMode` = ?,`eapConfig` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiSuggestedNetwork value) {
        bindColumns(stmt, value);
        // Parameters 1 to 6 are taken by the SET list, so the WHERE id is 7; a null id there
        // matches no row.
        bindId(stmt, 7, value);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM WeFiSuggestedNetwork";
      }
    };
  }

  private static void bindId(SupportSQLiteStatement stmt, int index, WeFiSuggestedNetwork value) {
    if (value.getId() == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value.getId());
    }
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // The order must match the column lists in both the INSERT and UPDATE strings; moving one call
  // shifts every later value into the wrong column.
  private void bindColumns(SupportSQLiteStatement stmt, WeFiSuggestedNetwork value) {
    bindId(stmt, 1, value);
    bindString(stmt, 2, value.getSsid());
    bindString(stmt, 3, value.getBssid());
    bindString(stmt, 4, value.getPassword());
    // Stored as the enum constant name, so renaming a constant makes existing rows fail to parse
    // in read.
    bindString(stmt, 5, value.getTEncMode() == null ? null : value.getTEncMode().name());
    // The converter's string goes through the same null handling as the other text columns.
    bindString(stmt, 6, __weFiApInfoEapConfigConverter.fromWeFiApInfoEapConfig(value.getEapConfig()));
  }

  @Override
  public Long create(final WeFiSuggestedNetwork item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfWeFiSuggestedNetwork.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> create(final List<WeFiSuggestedNetwork> networkList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so one failing row leaves none
      // committed. The ids come back in list order.
      final List<Long> _result = __insertionAdapterOfWeFiSuggestedNetwork.insertAndReturnIdsList(networkList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final WeFiSuggestedNetwork item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __deletionAdapterOfWeFiSuggestedNetwork.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final WeFiSuggestedNetwork item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfWeFiSuggestedNetwork.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block after endTransaction, so
    // the shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The count of rows removed, 0 for an empty table.
      final Integer _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<WeFiSuggestedNetwork> read() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WeFiSuggestedNetwork", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfBssid = CursorUtil.getColumnIndexOrThrow(_cursor, "bssid");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfTEncMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tEncMode");
      final int _cursorIndexOfEapConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "eapConfig");
      final List<WeFiSuggestedNetwork> _result = new ArrayList<WeFiSuggestedNetwork>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Read separately because valueOf throws on a name that matches no TEncMode constant, and
        // that would fail the whole read.
        final String _tmpEncMode = _cursor.isNull(_cursorIndexOfTEncMode) ? null : _cursor.getString(_cursorIndexOfTEncMode);
        final WeFiSuggestedNetwork _item = new WeFiSuggestedNetwork(
            _cursor.isNull(_cursorIndexOfSsid) ? null : _cursor.getString(_cursorIndexOfSsid),
            _cursor.isNull(_cursorIndexOfBssid) ? null : _cursor.getString(_cursorIndexOfBssid),
            _cursor.isNull(_cursorIndexOfPassword) ? null : _cursor.getString(_cursorIndexOfPassword),
            _tmpEncMode == null ? null : TEncMode.valueOf(_tmpEncMode),
            __weFiApInfoEapConfigConverter.toWeFiApInfoEapConfig(
                _cursor.isNull(_cursorIndexOfEapConfig) ? null : _cursor.getString(_cursorIndexOfEapConfig)));
        // The constructor takes no id, so it is set afterwards, keeping NULL as a null id.
        _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
