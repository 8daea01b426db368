/*
 * Room data access implementation for BeaconEntity rows, built around one database handle. The
 * constructor prepares three statement adapters: insert, delete by id and update by id. Each
 * adapter binds the entity's content, filenamePrefix and id into its SQL. create, delete and
 * update each run their adapter inside their own transaction, which commits only if the adapter
 * returns normally. read loads every row into a list through a pooled query and a cursor.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.entity.BeaconEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BeaconDao_Impl implements BeaconDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BeaconEntity> __insertionAdapterOfBeaconEntity;

  private final EntityDeletionOrUpdateAdapter<BeaconEntity> __deletionAdapterOfBeaconEntity;

  private final EntityDeletionOrUpdateAdapter<BeaconEntity> __updateAdapterOfBeaconEntity;

  public BeaconDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeaconEntity = new EntityInsertionAdapter<BeaconEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL, so for an integer primary key SQLite picks the next
        // rowid; any other id is inserted as given, and a clash aborts the statement.
        return "INSERT OR ABORT INTO `BeaconEntity` (`content`,`filenamePrefix`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconEntity value) {
        if (value.getContent() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContent());
        }
        if (value.getFilenamePrefix() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilenamePrefix());
        }
        stmt.bindLong(3, value.getId());
      }
    };
    this.__deletionAdapterOfBeaconEntity = new EntityDeletionOrUpdateAdapter<BeaconEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so only the entity's id matters when deleting.
        return "DELETE FROM `BeaconEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBeaconEntity = new EntityDeletionOrUpdateAdapter<BeaconEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `BeaconEntity` SET `content` = ?,`filenamePrefix` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconEntity value) {
        if (value.getContent() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContent());
        }
        if (value.getFilenamePrefix() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilenamePrefix());
        }
        stmt.bindLong(3, value.getId());
        // The id is bound twice, once as the new value and once in the WHERE clause, so the row
        // keeps its id and an unknown id updates nothing.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Long create(final BeaconEntity item) {
    // Room's guard against calling this blocking method from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the transaction back.
      final Long _result = __insertionAdapterOfBeaconEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer delete(final BeaconEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows removed, 0 when no row has this id.
      _total +=__deletionAdapterOfBeaconEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer update(final BeaconEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfBeaconEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BeaconEntity> read() {
    // Taken from a shared pool with no arguments; it must be released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BeaconEntity", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFilenamePrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "filenamePrefix");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from getCount, so an empty table yields an empty list, never null.
      final List<BeaconEntity> _result = new ArrayList<BeaconEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new BeaconEntity(_cursor.getString(_cursorIndexOfContent), _cursor.getString(_cursorIndexOfFilenamePrefix),
            _cursor.getLong(_cursorIndexOfId)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is a plain string or long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
