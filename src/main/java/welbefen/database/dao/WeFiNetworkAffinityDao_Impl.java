/*
 * Implements WeFiNetworkAffinityDao over Room for a table of SSID and affinity pairs, where the
 * SSID is both the key and the only lookup value. Three adapters fixed at construction carry the
 * insert, delete and update SQL and how to bind an entity to it, while the public methods wrap
 * each call in a transaction. The affinity passes through WefiApAffinityConvertor as an int in
 * both directions: written in the bind methods and read back in readSingle.
 */
package welbefen.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import welbefen.database.converter.WefiApAffinityConvertor;
import welbefen.database.entity.WeFiNetworkAffinity;

/**
 * Room DAO for the WeFiNetworkAffinity table, keyed by SSID. The affinity is stored as its
 * converter's integer.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WeFiNetworkAffinityDao_Impl implements WeFiNetworkAffinityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WeFiNetworkAffinity> __insertionAdapterOfWeFiNetworkAffinity;

  private final EntityDeletionOrUpdateAdapter<WeFiNetworkAffinity> __deletionAdapterOfWeFiNetworkAffinity;

  private final EntityDeletionOrUpdateAdapter<WeFiNetworkAffinity> __updateAdapterOfWeFiNetworkAffinity;

  public WeFiNetworkAffinityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeFiNetworkAffinity = new EntityInsertionAdapter<WeFiNetworkAffinity>(__db) {
      @Override
      public String createQuery() {
        // A row with an SSID that is already present makes the insert abort and throw, not replace
        // the row.
        return "INSERT OR ABORT INTO `WeFiNetworkAffinity` (`ssid`,`affinity`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiNetworkAffinity value) {
        // A null SSID is bound as SQL NULL; no exception is thrown here.
        if (value.getSsid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSsid());
        }
        stmt.bindLong(2, WefiApAffinityConvertor.weFiApAffinityToInt(value.getAffinity()));
      }
    };
    this.__deletionAdapterOfWeFiNetworkAffinity = new EntityDeletionOrUpdateAdapter<WeFiNetworkAffinity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WeFiNetworkAffinity` WHERE `ssid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiNetworkAffinity value) {
        if (value.getSsid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSsid());
        }
      }
    };
    this.__updateAdapterOfWeFiNetworkAffinity = new EntityDeletionOrUpdateAdapter<WeFiNetworkAffinity>(__db) {
      @Override
      public String createQuery() {
        // The SSID is both set and matched, so an update can only change the affinity of an
        // existing SSID; it cannot rename the row.
        return "UPDATE OR ABORT `WeFiNetworkAffinity` SET `ssid` = ?,`affinity` = ? WHERE `ssid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeFiNetworkAffinity value) {
        if (value.getSsid() == null) {
          stmt.bindNull(1);
          // Parameter 3 is the WHERE value. With a NULL there, ssid = NULL is never true in SQL,
          // so no row is updated.
          stmt.bindNull(3);
        } else {
          stmt.bindString(1, value.getSsid());
          stmt.bindString(3, value.getSsid());
        }
        stmt.bindLong(2, WefiApAffinityConvertor.weFiApAffinityToInt(value.getAffinity()));
      }
    };
  }

  @Override
  public Long create(final WeFiNetworkAffinity weFiNetworkAffinity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, not the SSID key.
      final Long _result = __insertionAdapterOfWeFiNetworkAffinity.insertAndReturnId(weFiNetworkAffinity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final WeFiNetworkAffinity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, 0 when the SSID is absent.
      int _total = __deletionAdapterOfWeFiNetworkAffinity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final WeFiNetworkAffinity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfWeFiNetworkAffinity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WeFiNetworkAffinity readSingle(final String ssid) {
    // SQLite column names are case-insensitive, so SSID here matches the ssid column.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from WeFiNetworkAffinity where SSID = ?", 1);
    if (ssid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, ssid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfAffinity = CursorUtil.getColumnIndexOrThrow(_cursor, "affinity");
      // Only the first matching row is turned into an entity; with no match the result is null.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new WeFiNetworkAffinity(_cursor.isNull(_cursorIndexOfSsid) ? null : _cursor.getString(_cursorIndexOfSsid),
          WefiApAffinityConvertor.intToWeFiApAffinity(_cursor.getInt(_cursorIndexOfAffinity)));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because the converters in this DAO are called directly, not supplied through Room.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
