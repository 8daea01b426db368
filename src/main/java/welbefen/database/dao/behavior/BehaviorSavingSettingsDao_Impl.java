/*
 * Stores and reads rows of the BehaviorSavingSettings table, which holds an integer id and a
 * keepData flag, through a RoomDatabase. The constructor prepares four statements, all tied to the
 * same database: an insert adapter, a delete-by-id adapter, an update adapter and a shared
 * delete-all statement. Each write method runs its statement inside its own transaction, which
 * commits only if the statement returns without throwing. readFirst maps at most one row back into
 * an entity and turns the stored 0/1 back into a boolean.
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

import java.util.Collections;
import java.util.List;

import welbefen.database.entity.behavior.BehaviorSavingSettingsEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BehaviorSavingSettingsDao_Impl implements BehaviorSavingSettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BehaviorSavingSettingsEntity> __insertionAdapterOfBehaviorSavingSettingsEntity;

  private final EntityDeletionOrUpdateAdapter<BehaviorSavingSettingsEntity> __deletionAdapterOfBehaviorSavingSettingsEntity;

  private final EntityDeletionOrUpdateAdapter<BehaviorSavingSettingsEntity> __updateAdapterOfBehaviorSavingSettingsEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BehaviorSavingSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBehaviorSavingSettingsEntity = new EntityInsertionAdapter<BehaviorSavingSettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity built with id 0 inserts NULL into
        // `id` rather than the number 0; any other id, say 5, is stored as given. OR ABORT makes a
        // conflicting insert fail with an exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `BehaviorSavingSettings` (`id`,`keepData`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BehaviorSavingSettingsEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // keepData is stored as an integer, with true as 1 and false as 0; readFirst reads any
        // nonzero value back as true.
        _tmp = value.getKeepData() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__deletionAdapterOfBehaviorSavingSettingsEntity = new EntityDeletionOrUpdateAdapter<BehaviorSavingSettingsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BehaviorSavingSettings` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BehaviorSavingSettingsEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBehaviorSavingSettingsEntity = new EntityDeletionOrUpdateAdapter<BehaviorSavingSettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound both as the new value and as the WHERE key, so an update never moves a
        // row to another id; an entity whose id matches no row changes nothing, and update returns
        // 0.
        return "UPDATE OR ABORT `BehaviorSavingSettings` SET `id` = ?,`keepData` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BehaviorSavingSettingsEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.getKeepData() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
    // One compiled statement is reused across calls; delete() must acquire it before use and
    // release it afterwards so that later calls can reuse it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from BehaviorSavingSettings";
        return _query;
      }
    };
  }

  @Override
  public Long create(final BehaviorSavingSettingsEntity item) {
    // Room checks that the call is not made while a suspending transaction holds the database, and
    // throws instead of running if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned to the inserted row; if the insert throws,
      // setTransactionSuccessful is skipped and endTransaction in finally rolls the work back.
      Long _result = __insertionAdapterOfBehaviorSavingSettingsEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final BehaviorSavingSettingsEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the DELETE touched: 1 if a row had the entity's id, 0 if none
      // did.
      _total +=__deletionAdapterOfBehaviorSavingSettingsEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final BehaviorSavingSettingsEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBehaviorSavingSettingsEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, including when executeUpdateDelete
      // throws, so the shared statement is never left held.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public BehaviorSavingSettingsEntity readFirst() {
    // LIMIT 1 has no ORDER BY, so if the table holds more than one row, SQLite decides which one
    // comes back; an empty table gives null.
    final String _sql = "select * from BehaviorSavingSettings limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKeepData = CursorUtil.getColumnIndexOrThrow(_cursor, "keepData");
      final BehaviorSavingSettingsEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpKeepData;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKeepData);
        _tmpKeepData = _tmp != 0;
        _result = new BehaviorSavingSettingsEntity(_tmpId,_tmpKeepData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every column here maps to an int or a 0/1 integer without a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
