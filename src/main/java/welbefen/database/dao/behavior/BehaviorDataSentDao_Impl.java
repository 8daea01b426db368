/*
 * Maps BehaviorDataSentEntity objects to and from the BehaviorDataSent table through Room and
 * SQLite. The constructor builds one adapter or shared statement for each kind of write, each
 * holding its SQL and the order in which entity fields go into its placeholders. Each write method
 * borrows one of these, runs it inside a transaction that is marked successful only after the
 * statement returns, and ends the transaction in a finally block, so an exception rolls the write
 * back. Reads acquire a RoomSQLiteQuery, walk the cursor, turn SQL NULL into Java null for the
 * nullable columns, and close the cursor and release the query in finally. Rows are matched either
 * by id or by actionTime.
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

import welbefen.database.entity.behavior.BehaviorDataSentEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BehaviorDataSentDao_Impl implements BehaviorDataSentDao {
  // Database that every adapter and statement below is bound to; each method opens and ends its
  // transaction on it.
  private final RoomDatabase __db;

  // Built once in the constructor; create() uses it to write a single entity and read back its new
  // row id.
  private final EntityInsertionAdapter<BehaviorDataSentEntity> __insertionAdapterOfBehaviorDataSentEntity;

  // Deletes by primary key only, so no field of the passed entity but its id plays any part in
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<BehaviorDataSentEntity> __deletionAdapterOfBehaviorDataSentEntity;

  // Rewrites all twelve columns of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<BehaviorDataSentEntity> __updateAdapterOfBehaviorDataSentEntity;

  // Shared statements are compiled once and handed out by acquire(); each caller must call
  // release() so that later calls can reuse them.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSentTime;

  // Builds every write adapter and shared statement up front; none of them runs SQL until a DAO
  // method uses it.
  public BehaviorDataSentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBehaviorDataSentEntity = new EntityInsertionAdapter<BehaviorDataSentEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is inserted with a
        // NULL id instead of 0, and create() returns the row id SQLite assigns. OR ABORT makes a
        // constraint clash throw, which rolls back the transaction in create().
        return "INSERT OR ABORT INTO `BehaviorDataSent` (`id`,`actionTime`,`netName`,`savedTime`,`sentTime`,`sentAs`,`longitude`,`latitude`,`inetState`,`netTech`,`connectionMode`,`lastUpdateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BehaviorDataSentEntity value) {
        // Placeholder numbers follow the column list in the INSERT above; reordering one side
        // without the other writes values into the wrong columns. For example, netName goes to
        // placeholder 3 because it is third in that list.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getActionTime());
        // Nullable fields are checked first because bindString, bindLong and bindDouble take
        // non-null values, and unboxing a null Long, Integer or Double would throw; a null field
        // becomes SQL NULL instead.
        if (value.getNetName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNetName());
        }
        stmt.bindLong(4, value.getSavedTime());
        if (value.getSentTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSentTime());
        }
        if (value.getSentAs() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSentAs());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getLatitude());
        }
        if (value.getInetState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getInetState());
        }
        if (value.getNetTech() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getNetTech());
        }
        if (value.getConnectionMode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getConnectionMode());
        }
        stmt.bindLong(12, value.getLastUpdateTime());
      }
    };
    this.__deletionAdapterOfBehaviorDataSentEntity = new EntityDeletionOrUpdateAdapter<BehaviorDataSentEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the row removed is the one whose id equals the entity's id;
        // handle() gives 0 when no such row exists.
        return "DELETE FROM `BehaviorDataSent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BehaviorDataSentEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBehaviorDataSentEntity = new EntityDeletionOrUpdateAdapter<BehaviorDataSentEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw rather than skip the row, which rolls back the
        // transaction in update().
        return "UPDATE OR ABORT `BehaviorDataSent` SET `id` = ?,`actionTime` = ?,`netName` = ?,`savedTime` = ?,`sentTime` = ?,`sentAs` = ?,`longitude` = ?,`latitude` = ?,`inetState` = ?,`netTech` = ?,`connectionMode` = ?,`lastUpdateTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BehaviorDataSentEntity value) {
        // Placeholders 1 to 12 follow the SET list in order, with the same null handling as the
        // insert adapter; placeholder 13 is the WHERE id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getActionTime());
        if (value.getNetName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNetName());
        }
        stmt.bindLong(4, value.getSavedTime());
        if (value.getSentTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSentTime());
        }
        if (value.getSentAs() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSentAs());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getLatitude());
        }
        if (value.getInetState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getInetState());
        }
        if (value.getNetTech() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getNetTech());
        }
        if (value.getConnectionMode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getConnectionMode());
        }
        stmt.bindLong(12, value.getLastUpdateTime());
        // The id goes to both SET and WHERE with the same value, so update() finds the row by the
        // entity's current id and cannot move it to another id.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row is removed.
        final String _query = "Delete from BehaviorDataSent";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSentTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row with the given actionTime gets the new values, not just one; placeholder order
        // is sentTime, sentAs, actionTime.
        final String _query = "update BehaviorDataSent set sentTime = ?, sentAs = ? where actionTime = ?";
        return _query;
      }
    };
  }

  // Inserts one entity in its own transaction and returns the row id SQLite assigned to it. If the
  // insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so nothing
  // is written.
  @Override
  public Long create(final BehaviorDataSentEntity item) {
    // Room's guard against calling this blocking method from a coroutine context tied to a
    // suspending transaction; it throws in that case before any SQL runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfBehaviorDataSentEntity.insertAndReturnId(item);
      // Marked only after the insert returns; endTransaction in finally commits when marked and
      // rolls back otherwise.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows whose id matched the entity's id and were removed, 0 when none did.
  @Override
  public Integer delete(final BehaviorDataSentEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfBehaviorDataSentEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows whose id matched the entity's id and were rewritten; 0 means no
  // stored row has that id, and no row is inserted in that case.
  @Override
  public Integer update(final BehaviorDataSentEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfBehaviorDataSentEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table inside one transaction, so a failure part-way leaves every row in place.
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
      // The statement goes back to the shared pool after the transaction ends, whether or not the
      // delete threw, so later calls can acquire it again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Sets sentTime and sentAs on the rows whose actionTime matches. Arguments arrive as
  // (actionTime, sentTime, sentAs) but are bound as 1 = sentTime, 2 = sentAs and 3 = actionTime to
  // match the SQL. For example, updateSentTime(1000, 2000, 1) sets sentTime 2000 and sentAs 1
  // where actionTime is 1000. When no row matches, nothing changes and nothing is reported.
  @Override
  public void updateSentTime(final long actionTime, final long sentTime, final int sentAs) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSentTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sentTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sentAs);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, actionTime);
    // Values are bound before the transaction starts; only the execute step sits inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSentTime.release(_stmt);
    }
  }

  // Returns every row with the smallest actionTime first; an empty table gives an empty list, not
  // null. Rows with equal actionTime come back in no order the query fixes.
  @Override
  public List<BehaviorDataSentEntity> read() {
    final String _sql = "SELECT * FROM BehaviorDataSent order by actionTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread with no cancellation signal; the cursor has to be
    // closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so each row is read by index;
      // a missing column throws here instead of yielding misplaced data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfActionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actionTime");
      final int _cursorIndexOfNetName = CursorUtil.getColumnIndexOrThrow(_cursor, "netName");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfSentAs = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAs");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfInetState = CursorUtil.getColumnIndexOrThrow(_cursor, "inetState");
      final int _cursorIndexOfNetTech = CursorUtil.getColumnIndexOrThrow(_cursor, "netTech");
      final int _cursorIndexOfConnectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionMode");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      // Sized to the row count so the list does not grow while it fills.
      final List<BehaviorDataSentEntity> _result = new ArrayList<BehaviorDataSentEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BehaviorDataSentEntity _item;
        final int _tmpId;
        // id is read with getInt, so the entity holds it as an int even though create() returns
        // the new id as a Long.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpActionTime;
        _tmpActionTime = _cursor.getLong(_cursorIndexOfActionTime);
        final String _tmpNetName;
        // isNull is checked before each nullable column because Cursor's typed getters do not give
        // null for SQL NULL; a NULL here stays null in the entity.
        if (_cursor.isNull(_cursorIndexOfNetName)) {
          _tmpNetName = null;
        } else {
          _tmpNetName = _cursor.getString(_cursorIndexOfNetName);
        }
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final Long _tmpSentTime;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSentTime = null;
        } else {
          _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final Integer _tmpSentAs;
        if (_cursor.isNull(_cursorIndexOfSentAs)) {
          _tmpSentAs = null;
        } else {
          _tmpSentAs = _cursor.getInt(_cursorIndexOfSentAs);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Integer _tmpInetState;
        if (_cursor.isNull(_cursorIndexOfInetState)) {
          _tmpInetState = null;
        } else {
          _tmpInetState = _cursor.getInt(_cursorIndexOfInetState);
        }
        final Integer _tmpNetTech;
        if (_cursor.isNull(_cursorIndexOfNetTech)) {
          _tmpNetTech = null;
        } else {
          _tmpNetTech = _cursor.getInt(_cursorIndexOfNetTech);
        }
        final Integer _tmpConnectionMode;
        if (_cursor.isNull(_cursorIndexOfConnectionMode)) {
          _tmpConnectionMode = null;
        } else {
          _tmpConnectionMode = _cursor.getInt(_cursorIndexOfConnectionMode);
        }
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        // Argument order matches the column order of the table; swapping two arguments of the same
        // type would still compile but would put values in the wrong fields.
        _item = new BehaviorDataSentEntity(_tmpId,_tmpActionTime,_tmpNetName,_tmpSavedTime,_tmpSentTime,_tmpSentAs,_tmpLongitude,_tmpLatitude,_tmpInetState,_tmpNetTech,_tmpConnectionMode,_tmpLastUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Maps rows the same way as read(), but with the largest savedTime first, so the most recently
  // saved entries sit at the head of the list.
  @Override
  public List<BehaviorDataSentEntity> readInverse() {
    final String _sql = "Select * from BehaviorDataSent order by savedTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfActionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actionTime");
      final int _cursorIndexOfNetName = CursorUtil.getColumnIndexOrThrow(_cursor, "netName");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfSentAs = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAs");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfInetState = CursorUtil.getColumnIndexOrThrow(_cursor, "inetState");
      final int _cursorIndexOfNetTech = CursorUtil.getColumnIndexOrThrow(_cursor, "netTech");
      final int _cursorIndexOfConnectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionMode");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final List<BehaviorDataSentEntity> _result = new ArrayList<BehaviorDataSentEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BehaviorDataSentEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpActionTime;
        _tmpActionTime = _cursor.getLong(_cursorIndexOfActionTime);
        final String _tmpNetName;
        if (_cursor.isNull(_cursorIndexOfNetName)) {
          _tmpNetName = null;
        } else {
          _tmpNetName = _cursor.getString(_cursorIndexOfNetName);
        }
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final Long _tmpSentTime;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSentTime = null;
        } else {
          _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final Integer _tmpSentAs;
        if (_cursor.isNull(_cursorIndexOfSentAs)) {
          _tmpSentAs = null;
        } else {
          _tmpSentAs = _cursor.getInt(_cursorIndexOfSentAs);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Integer _tmpInetState;
        if (_cursor.isNull(_cursorIndexOfInetState)) {
          _tmpInetState = null;
        } else {
          _tmpInetState = _cursor.getInt(_cursorIndexOfInetState);
        }
        final Integer _tmpNetTech;
        if (_cursor.isNull(_cursorIndexOfNetTech)) {
          _tmpNetTech = null;
        } else {
          _tmpNetTech = _cursor.getInt(_cursorIndexOfNetTech);
        }
        final Integer _tmpConnectionMode;
        if (_cursor.isNull(_cursorIndexOfConnectionMode)) {
          _tmpConnectionMode = null;
        } else {
          _tmpConnectionMode = _cursor.getInt(_cursorIndexOfConnectionMode);
        }
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item = new BehaviorDataSentEntity(_tmpId,_tmpActionTime,_tmpNetName,_tmpSavedTime,_tmpSentTime,_tmpSentAs,_tmpLongitude,_tmpLatitude,_tmpInetState,_tmpNetTech,_tmpConnectionMode,_tmpLastUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the id of the first row the query yields for this actionTime, or 0 when no row
  // matches. When several rows share the actionTime, the query has no ORDER BY, so which row's id
  // is returned is not fixed.
  @Override
  public int getId(final long actionTime) {
    final String _sql = "Select id from BehaviorDataSent where actionTime = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, actionTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Column 0 is id, the only column selected.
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

  // Returns the full entity for a row with this actionTime, or null when there is none. LIMIT 1
  // makes the database stop after one row; as with getId, the query does not fix which of several
  // matches that is.
  @Override
  public BehaviorDataSentEntity getOld(final long actionTime) {
    final String _sql = "Select * from BehaviorDataSent where actionTime = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, actionTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfActionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actionTime");
      final int _cursorIndexOfNetName = CursorUtil.getColumnIndexOrThrow(_cursor, "netName");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfSentAs = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAs");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfInetState = CursorUtil.getColumnIndexOrThrow(_cursor, "inetState");
      final int _cursorIndexOfNetTech = CursorUtil.getColumnIndexOrThrow(_cursor, "netTech");
      final int _cursorIndexOfConnectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionMode");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final BehaviorDataSentEntity _result;
      // LIMIT 1 allows at most one row, so moveToFirst alone decides between a mapped entity and
      // null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpActionTime;
        _tmpActionTime = _cursor.getLong(_cursorIndexOfActionTime);
        final String _tmpNetName;
        if (_cursor.isNull(_cursorIndexOfNetName)) {
          _tmpNetName = null;
        } else {
          _tmpNetName = _cursor.getString(_cursorIndexOfNetName);
        }
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final Long _tmpSentTime;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSentTime = null;
        } else {
          _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final Integer _tmpSentAs;
        if (_cursor.isNull(_cursorIndexOfSentAs)) {
          _tmpSentAs = null;
        } else {
          _tmpSentAs = _cursor.getInt(_cursorIndexOfSentAs);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Integer _tmpInetState;
        if (_cursor.isNull(_cursorIndexOfInetState)) {
          _tmpInetState = null;
        } else {
          _tmpInetState = _cursor.getInt(_cursorIndexOfInetState);
        }
        final Integer _tmpNetTech;
        if (_cursor.isNull(_cursorIndexOfNetTech)) {
          _tmpNetTech = null;
        } else {
          _tmpNetTech = _cursor.getInt(_cursorIndexOfNetTech);
        }
        final Integer _tmpConnectionMode;
        if (_cursor.isNull(_cursorIndexOfConnectionMode)) {
          _tmpConnectionMode = null;
        } else {
          _tmpConnectionMode = _cursor.getInt(_cursorIndexOfConnectionMode);
        }
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _result = new BehaviorDataSentEntity(_tmpId,_tmpActionTime,_tmpNetName,_tmpSavedTime,_tmpSentTime,_tmpSentAs,_tmpLongitude,_tmpLatitude,_tmpInetState,_tmpNetTech,_tmpConnectionMode,_tmpLastUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the Room type converters this DAO depends on, which here is none, since every field maps
  // straight to a SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
