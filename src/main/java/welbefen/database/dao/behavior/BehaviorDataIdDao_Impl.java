/*
 * Stores and retrieves BehaviorDataIdEntity rows in the SQLite table BehaviorDataId through Room,
 * and turns query results back into entity objects. The constructor prepares three whole-entity
 * adapters (insert, delete by id, update by id) and a set of reusable statements for targeted
 * updates and deletes. The query methods build their SQL on each call. Every write runs in its own
 * transaction on the shared database handle and commits only if it completes without an exception.
 * Enum columns hold the constant's name, converted by the private switch methods at the end, and
 * boolean columns hold 1 or 0. Rows read back are built from id, type and idInTable through the
 * entity constructor, and the other nine columns are filled in with setters.
 */
package welbefen.database.dao.behavior;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bratenor.behave.TStorageItemType;
import com.bratenor.hessian.THesResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.entity.behavior.BehaviorDataIdEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

/**
 * Room implementation of BehaviorDataIdDao. An instance keeps no row data, only the database
 * handle and the holders of compiled statements, so the same instance can be reused for any number
 * of calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BehaviorDataIdDao_Impl implements BehaviorDataIdDao {
    // Database that every method in this class runs against. It provides the transactions,
    // statement compilation, cursors and the suspending-transaction check that each method
    // performs first.
    private final RoomDatabase __db;

    // Writes all twelve columns of an entity with INSERT OR ABORT; only create uses it.
    private final EntityInsertionAdapter<BehaviorDataIdEntity> __insertionAdapterOfBehaviorDataIdEntity;

    // Removes one row chosen by the entity's id alone; only delete(BehaviorDataIdEntity) uses it.
    private final EntityDeletionOrUpdateAdapter<BehaviorDataIdEntity> __deletionAdapterOfBehaviorDataIdEntity;

    // Overwrites every column of the row whose id equals the entity's id; only update uses it.
    private final EntityDeletionOrUpdateAdapter<BehaviorDataIdEntity> __updateAdapterOfBehaviorDataIdEntity;

    // Holds the delete-by-id statement. SharedSQLiteStatement compiles its SQL on first acquire
    // and hands the same compiled statement to calls that do not overlap, so each user must call
    // release when done.
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    // Backs delete(BehaviorProcessedStatus), the overload of delete that matches on the processed
    // column instead of id.
    private final SharedSQLiteStatement __preparedStmtOfDelete_1;

    // Backs markProcessed, which writes status, timestamp and message to one row in a single
    // statement.
    private final SharedSQLiteStatement __preparedStmtOfMarkProcessed;

    // Backs markRead(long, boolean, long), which changes a single row by id.
    private final SharedSQLiteStatement __preparedStmtOfMarkRead;

    // Backs markRead(boolean, long). Its statement has no WHERE clause and therefore reaches every
    // row.
    private final SharedSQLiteStatement __preparedStmtOfMarkRead_1;

    // Backs markSent, which changes a single row by id.
    private final SharedSQLiteStatement __preparedStmtOfMarkSent;

    // Backs deleteTemps. Its statement takes no parameters.
    private final SharedSQLiteStatement __preparedStmtOfDeleteTemps;

    // Backs markDeletedTemps, which flags temporary rows but keeps them in the table.
    private final SharedSQLiteStatement __preparedStmtOfMarkDeletedTemps;

    // Backs updateIdInIdTable, which changes one column of one row.
    private final SharedSQLiteStatement __preparedStmtOfUpdateIdInIdTable;

    // Backs deleteByType.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

    // Builds the adapters and statement holders but runs no SQL. Each holder compiles its
    // createQuery text only when a method first acquires it, so constructing the DAO costs no
    // database work.
    public BehaviorDataIdDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBehaviorDataIdEntity = new EntityInsertionAdapter<BehaviorDataIdEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is inserted
                // without an explicit key value, while an id such as 42 is written as 42. OR ABORT
                // makes a constraint conflict raise an error and undo this statement.
                return "INSERT OR ABORT INTO `BehaviorDataId` (`id`,`type`,`idInTable`,`read`,`processed`,`hessianResult`,`sent`,`deleted`,`tempEntry`,`lastAction`,`idInIdTable`,`exceptionMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BehaviorDataIdEntity value) {
                stmt.bindLong(1, value.getId());
                // A null type is stored as NULL. Otherwise the constant's name is stored as text,
                // so SIT_EVENT becomes the string SIT_EVENT.
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, __TStorageItemType_enumToString(value.getType()));
                }
                stmt.bindLong(3, value.getIdInTable());
                final int _tmp;
                // Booleans are written as 1 or 0, which is the form the queries below test with
                // read = 0 and tempEntry = 1.
                _tmp = value.getRead() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // A null processed status is stored as NULL. Queries that compare processed = ?
                // can never match such a row, because NULL never compares equal in SQL.
                if (value.getProcessed() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, __BehaviorProcessedStatus_enumToString(value.getProcessed()));
                }
                // hessianResult follows the same rule: NULL for null, otherwise the constant's
                // name.
                if (value.getHessianResult() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, __THesResult_enumToString(value.getHessianResult()));
                }
                final int _tmp_1;
                // sent, deleted and tempEntry use the same true-to-1, false-to-0 rule as read.
                _tmp_1 = value.getSent() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getDeleted() ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.getTempEntry() ? 1 : 0;
                stmt.bindLong(9, _tmp_3);
                // lastAction and idInIdTable are stored exactly as held by the entity, with no
                // conversion.
                stmt.bindLong(10, value.getLastAction());
                stmt.bindLong(11, value.getIdInIdTable());
                // A null message is stored as NULL. The readers check isNull so that it comes back
                // as null.
                if (value.getExceptionMessage() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getExceptionMessage());
                }
            }
        };
        // Only getId() is bound, so the other fields of the entity passed in have no effect on
        // which row is removed.
        this.__deletionAdapterOfBehaviorDataIdEntity = new EntityDeletionOrUpdateAdapter<BehaviorDataIdEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `BehaviorDataId` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BehaviorDataIdEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfBehaviorDataIdEntity = new EntityDeletionOrUpdateAdapter<BehaviorDataIdEntity>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice: position 1 sets it and position 13 chooses the row. Both
                // come from getId(), so this path never moves a row to a different key. If no row
                // has that id, nothing changes and the count is 0.
                return "UPDATE OR ABORT `BehaviorDataId` SET `id` = ?,`type` = ?,`idInTable` = ?,`read` = ?,`processed` = ?,`hessianResult` = ?,`sent` = ?,`deleted` = ?,`tempEntry` = ?,`lastAction` = ?,`idInIdTable` = ?,`exceptionMessage` = ? WHERE `id` = ?";
            }

            // Positions 1 to 12 repeat the insert binding exactly. Keep the two bind methods in
            // step when columns change.
            @Override
            public void bind(SupportSQLiteStatement stmt, BehaviorDataIdEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, __TStorageItemType_enumToString(value.getType()));
                }
                stmt.bindLong(3, value.getIdInTable());
                final int _tmp;
                _tmp = value.getRead() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.getProcessed() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, __BehaviorProcessedStatus_enumToString(value.getProcessed()));
                }
                if (value.getHessianResult() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, __THesResult_enumToString(value.getHessianResult()));
                }
                final int _tmp_1;
                _tmp_1 = value.getSent() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getDeleted() ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.getTempEntry() ? 1 : 0;
                stmt.bindLong(9, _tmp_3);
                stmt.bindLong(10, value.getLastAction());
                stmt.bindLong(11, value.getIdInIdTable());
                if (value.getExceptionMessage() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getExceptionMessage());
                }
                // Binds the WHERE id. It has to stay at index 13, one past the twelve SET values.
                stmt.bindLong(13, value.getId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes at most the rows with this id and nothing else. Unlike the entity
                // delete, it needs only the key.
                final String _query = "delete from BehaviorDataId where id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A NULL binding makes processed = NULL select nothing, so rows with a NULL status
                // cannot be removed through this statement.
                final String _query = "DELETE FROM BehaviorDataId where processed = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkProcessed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is status, lastAction, message, id. markProcessed binds
                // indexes 1 to 4 in exactly that order.
                final String _query = "Update BehaviorDataId set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes read and lastAction only. The processed and sent columns are left as
                // they were.
                final String _query = "Update BehaviorDataId set read = ?, lastAction = ? where id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkRead_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this changes read and lastAction on every row in
                // the table, temporary rows included.
                final String _query = "Update BehaviorDataId set read = ?, lastAction = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkSent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes sent and lastAction for one id. The read and processed columns are left
                // as they were.
                final String _query = "Update BehaviorDataId set sent = ?, lastAction = ? where id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTemps = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // tempEntry = 1 matches exactly the rows stored with tempEntry true, because
                // booleans are written as 1 or 0.
                final String _query = "Delete from BehaviorDataId where tempEntry = 1";
                return _query;
            }
        };
        this.__preparedStmtOfMarkDeletedTemps = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // deleted is set to the literal 1, so the timestamp is the only parameter. The
                // rows stay in the table, and countTemps still counts them.
                final String _query = "Update BehaviorDataId set deleted = 1, lastAction = ? where tempEntry = 1";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateIdInIdTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The new value is the first placeholder and the row id is the second.
                // updateIdInIdTable binds them in that order, which is the reverse of its
                // parameter list.
                final String _query = "Update BehaviorDataId set idInIdTable = ? where id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The type is compared against the stored constant name. A NULL binding removes
                // nothing.
                final String _query = "delete from BehaviorDataId where type = ?";
                return _query;
            }
        };
    }

    // Inserts the entity in its own transaction and returns the row id reported by the insert. If
    // the insert throws, endTransaction runs without setTransactionSuccessful, so nothing is
    // committed and the exception reaches the caller.
    @Override
    public Long create(final BehaviorDataIdEntity item) {
        // Room's guard that fails fast when a blocking DAO call collides with a suspending
        // transaction. Each method here runs it before touching the database.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The insertion adapter acquires its shared statement, binds the entity, executes the
            // insert and releases the statement itself. This method therefore only manages the
            // transaction.
            final Long _result = __insertionAdapterOfBehaviorDataIdEntity.insertAndReturnId(item);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Removes the row with the entity's id and returns how many rows were removed, which is 0 when
    // no row has that id.
    @Override
    public Integer delete(final BehaviorDataIdEntity item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds, executes and releases the shared delete statement, and returns the
            // count of affected rows.
            final Integer _total = __deletionAdapterOfBehaviorDataIdEntity.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Overwrites the stored row with every field of the entity and returns how many rows changed.
    // A result of 0 means no row had that id, and update does not insert one in that case.
    @Override
    public Integer update(final BehaviorDataIdEntity item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final Integer _total = __updateAdapterOfBehaviorDataIdEntity.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes by id without reporting whether a row existed. Callers that need to know should use
    // the entity overload, which returns a count.
    @Override
    public void delete(final long id) {
        __db.assertNotSuspendingTransaction();
        // acquire returns the cached compiled statement unless another call is using it, in which
        // case it compiles a fresh one. Parameters are bound before the transaction begins.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // release runs in the finally block after endTransaction, so the statement is returned
            // to its holder even when the delete throws.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    // Removes every row whose processed column equals this status. For example, passing
    // SENDSUCCEEDED clears all rows stored with that status in one statement.
    @Override
    public void delete(final BehaviorProcessedStatus status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
        int _argIndex = 1;
        // Null binds NULL. Because NULL never equals anything in SQL, a null status deletes
        // nothing.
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

    // Sets the status, lastAction and exceptionMessage of one row together. For example,
    // markProcessed(7, HESSIANERROR, 1000, "x") leaves row 7 with status HESSIANERROR, lastAction
    // 1000 and message "x". A null message overwrites any earlier one with NULL.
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
        // Each index matches a placeholder of the UPDATE in order. The id goes last, into the
        // WHERE clause.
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
            // executeUpdateDelete affects zero rows when the id does not exist, and this method
            // does not report that case.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkProcessed.release(_stmt);
        }
    }

    // Sets read and lastAction on the row with this id. read is stored as 1 or 0, which is what
    // getNext, getUnread and getUnreadCount test with read = 0.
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

    // Sets read and the timestamp on every row at once. For example, markRead(false, t) makes
    // every row unread again for getNext and getUnread.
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

    // Sets sent and lastAction on one row. The processed status is untouched, so callers that
    // track sending through status also need markProcessed.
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

    // Physically removes every row stored with tempEntry 1. Afterwards countTemps returns 0 and
    // getTempsByType returns null for every type.
    @Override
    public void deleteTemps() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTemps.acquire();
        // Runs inside a transaction like the other writes, so an error leaves the table as it was
        // before the call.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteTemps.release(_stmt);
        }
    }

    // Flags every temporary row as deleted and stamps it with the given time, but keeps the rows.
    // countTemps still counts them until deleteTemps removes them.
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

    // Writes idInIdTable for one row. The arguments are bound in reverse order to the statement's
    // placeholders, so updateIdInIdTable(5, 99) sets idInIdTable to 99 on the row whose id is 5.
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

    // Removes all rows of one type, temporary or not. A null type binds NULL and removes nothing.
    @Override
    public void deleteByType(final TStorageItemType type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        int _argIndex = 1;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, __TStorageItemType_enumToString(type));
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    // Returns the row with this id, or null when there is none. Limit 1 stops the query after the
    // first match.
    @Override
    public BehaviorDataIdEntity read(final long id) {
        final String _sql = "Select * from BehaviorDataId where id = ? Limit 1";
        // Takes a pooled query object sized for one argument. The finally block releases it back
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // The false argument means the cursor is not first copied into memory, and null means no
        // cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once. getColumnIndexOrThrow throws if one of
            // the twelve columns is missing, so a schema mismatch fails here instead of returning
            // partial data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            final BehaviorDataIdEntity _result;
            // moveToFirst is false on an empty result, and that is how a missing id becomes a null
            // return.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                // An unknown text in the type column makes the converter throw
                // IllegalArgumentException, so one bad row fails the whole read.
                _tmpType = __TStorageItemType_stringToEnum(_tmp);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                // Only id, type and idInTable go through the constructor. The other nine columns
                // are copied in with setters below.
                _result = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                // Any nonzero value reads as true, which matches the 1 written by the adapters.
                _tmpRead = _tmp_1 != 0;
                _result.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_2);
                _result.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_3);
                _result.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_4 != 0;
                _result.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_5 != 0;
                _result.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_6 != 0;
                _result.setTempEntry(_tmpTempEntry);
                final long _tmpLastAction;
                _tmpLastAction = _cursor.getLong(_cursorIndexOfLastAction);
                _result.setLastAction(_tmpLastAction);
                final long _tmpIdInIdTable;
                _tmpIdInIdTable = _cursor.getLong(_cursorIndexOfIdInIdTable);
                _result.setIdInIdTable(_tmpIdInIdTable);
                final String _tmpExceptionMessage;
                // The isNull check returns null explicitly for a NULL message.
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
            // Closes the cursor and returns the query object to the pool, even if a conversion
            // above threw.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row in the table, including temporary and deleted-flagged ones. There is no
    // ORDER BY, so the order is whatever SQLite produces.
    @Override
    public List<BehaviorDataIdEntity> read() {
        final String _sql = "Select * from BehaviorDataId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            // Sized from getCount. An empty table yields an empty list, never null.
            final List<BehaviorDataIdEntity> _result = new ArrayList<BehaviorDataIdEntity>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once
            // and stops when it returns false.
            while (_cursor.moveToNext()) {
                final BehaviorDataIdEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _tmpType = __TStorageItemType_stringToEnum(_tmp);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                _item = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp_1 != 0;
                _item.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_2);
                _item.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_3);
                _item.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_4 != 0;
                _item.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_5 != 0;
                _item.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_6 != 0;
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

    // Counts rows stored with tempEntry 1, including those flagged by markDeletedTemps. For
    // example, a table of ten rows with three temporary rows gives 3.
    @Override
    public int countTemps() {
        final String _sql = "select count(*) from BehaviorDataId where tempEntry = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) without GROUP BY always produces one row, so the zero branch is only a
            // fallback.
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

    // Counts rows stored with tempEntry 0. With countTemps it covers every row: in the ten-row
    // example it returns 7.
    @Override
    public int countNonTemps() {
        final String _sql = "select count(*) from BehaviorDataId where tempEntry = 0";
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

    // Returns one row of the given type that has the smallest idInTable among rows of that type,
    // or null if there is none.
    @Override
    public BehaviorDataIdEntity getNextByType(final TStorageItemType type) {
        // The subquery finds the lowest idInTable for the type, and the outer query fetches a row
        // of that type with that value. With idInTable values 7, 3 and 5 the row at 3 is returned.
        // If two rows share the minimum, which one comes back is not fixed, because there is no
        // ORDER BY.
        final String _sql = "select * from BehaviorDataId where type = ? and idInTable = (select min(idInTable) from BehaviorDataId where type = ?) limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The same type fills both placeholders. A null type binds NULL twice, nothing matches,
        // and the method returns null.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, __TStorageItemType_enumToString(type));
        }
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, __TStorageItemType_enumToString(type));
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            final BehaviorDataIdEntity _result;
            // Building the entity from the cursor follows the same steps as read(long), column by
            // column.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _tmpType = __TStorageItemType_stringToEnum(_tmp);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                _result = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp_1 != 0;
                _result.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_2);
                _result.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_3);
                _result.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_4 != 0;
                _result.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_5 != 0;
                _result.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_6 != 0;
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

    // Returns the unread row with the lowest id across all types, temporary rows included, or null
    // when there is none.
    @Override
    public BehaviorDataIdEntity getNext() {
        // When no row has read = 0, min(id) yields NULL, id = NULL matches nothing, and the cursor
        // is empty.
        final String _sql = "select * from BehaviorDataId where id = (select min(id) from BehaviorDataId where read = 0) limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            final BehaviorDataIdEntity _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _tmpType = __TStorageItemType_stringToEnum(_tmp);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                _result = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp_1 != 0;
                _result.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_2);
                _result.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_3);
                _result.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_4 != 0;
                _result.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_5 != 0;
                _result.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_6 != 0;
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

    // Returns unread, non-temporary rows in ascending id order. This is the same filter
    // getUnreadCount applies, without the type restriction.
    @Override
    public List<BehaviorDataIdEntity> getUnread() {
        // order by id makes the list order stable: for ids 4, 9 and 2 the rows come back as 2, 4,
        // 9.
        final String _sql = "select * from BehaviorDataId where read = 0 and tempEntry = 0 order by id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            // An empty result gives an empty list rather than null.
            final List<BehaviorDataIdEntity> _result = new ArrayList<BehaviorDataIdEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BehaviorDataIdEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _tmpType = __TStorageItemType_stringToEnum(_tmp);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                _item = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp_1 != 0;
                _item.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_2);
                _item.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_3);
                _item.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_4 != 0;
                _item.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_5 != 0;
                _item.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_6 != 0;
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

    // Returns rows whose processed column equals status and whose tempEntry equals the flag, in
    // ascending id order. A null status binds NULL, so the list is empty.
    @Override
    public List<BehaviorDataIdEntity> getWaiting(final BehaviorProcessedStatus status,
                                                 final boolean tempEntry) {
        final String _sql = "select * from BehaviorDataId where processed = ? and tempEntry = ? order by id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, __BehaviorProcessedStatus_enumToString(status));
        }
        _argIndex = 2;
        final int _tmp;
        // The flag is bound as 1 or 0 to match how tempEntry is stored. For example, passing true
        // selects only temporary rows.
        _tmp = tempEntry ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            final List<BehaviorDataIdEntity> _result = new ArrayList<BehaviorDataIdEntity>(_cursor.getCount());
            // Each row is converted exactly as in getUnread. Only the local variable suffixes
            // differ, because _tmp already holds the bound flag.
            while (_cursor.moveToNext()) {
                final BehaviorDataIdEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfType);
                _tmpType = __TStorageItemType_stringToEnum(_tmp_1);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                _item = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp_2 != 0;
                _item.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_3);
                _item.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_4);
                _item.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_5 != 0;
                _item.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_6 != 0;
                _item.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_7 != 0;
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

    // Returns one temporary row of the given type, or null. Without ORDER BY, which of several
    // matching rows comes back is not fixed.
    @Override
    public BehaviorDataIdEntity getTempsByType(final TStorageItemType type) {
        final String _sql = "Select * from BehaviorDataId where type = ? and tempEntry = 1 Limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null type binds NULL and always yields null.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, __TStorageItemType_enumToString(type));
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInTable");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
            final int _cursorIndexOfHessianResult = CursorUtil.getColumnIndexOrThrow(_cursor, "hessianResult");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfTempEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "tempEntry");
            final int _cursorIndexOfLastAction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAction");
            final int _cursorIndexOfIdInIdTable = CursorUtil.getColumnIndexOrThrow(_cursor, "idInIdTable");
            final int _cursorIndexOfExceptionMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptionMessage");
            final BehaviorDataIdEntity _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final TStorageItemType _tmpType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _tmpType = __TStorageItemType_stringToEnum(_tmp);
                final long _tmpIdInTable;
                _tmpIdInTable = _cursor.getLong(_cursorIndexOfIdInTable);
                _result = new BehaviorDataIdEntity(_tmpId, _tmpType, _tmpIdInTable);
                final boolean _tmpRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp_1 != 0;
                _result.setRead(_tmpRead);
                final BehaviorProcessedStatus _tmpProcessed;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfProcessed);
                _tmpProcessed = __BehaviorProcessedStatus_stringToEnum(_tmp_2);
                _result.setProcessed(_tmpProcessed);
                final THesResult _tmpHessianResult;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHessianResult);
                _tmpHessianResult = __THesResult_stringToEnum(_tmp_3);
                _result.setHessianResult(_tmpHessianResult);
                final boolean _tmpSent;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSent);
                _tmpSent = _tmp_4 != 0;
                _result.setSent(_tmpSent);
                final boolean _tmpDeleted;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp_5 != 0;
                _result.setDeleted(_tmpDeleted);
                final boolean _tmpTempEntry;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTempEntry);
                _tmpTempEntry = _tmp_6 != 0;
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

    // Counts unread, non-temporary rows whose type is one of the given types. The SQL is built on
    // every call because the number of placeholders depends on the array length.
    @Override
    public int getUnreadCount(final TStorageItemType[] types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select count(*) from BehaviorDataId where read = 0 and type in (");
        // types must be non-null, since its length is read directly. A null array throws
        // NullPointerException before any SQL is built.
        final int _inputSize = types.length;
        // Appends one comma-separated placeholder per element. Two types give "... type in (?,?)
        // and tempEntry = 0", and an empty array gives an empty IN list, which SQLite treats as
        // matching no row, so the count is 0.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and tempEntry = 0");
        final String _sql = _stringBuilder.toString();
        // The IN list supplies every argument; the query has no other parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Elements are bound from index 1 in array order. A null element binds NULL, which matches
        // no row inside IN.
        for (TStorageItemType _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, __TStorageItemType_enumToString(_item));
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Like the other counts, this always yields one row, so the fallback 0 is only
                // defensive.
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

    // Deletes every row whose id appears in the list, in one statement and one transaction. ids
    // must be non-null; each element adds one placeholder.
    @Override
    public void deleteByIds(final List<Long> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM BehaviorDataId where id in (");
        // For ids [4, 9] the SQL becomes "DELETE FROM BehaviorDataId where id in (?,?)". An empty
        // list produces an empty IN list, which deletes nothing.
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled on each call rather than taken from a shared holder, because
        // its text depends on the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Each Long is bound in list order. A null element binds NULL and matches no id; duplicate
        // ids simply match the same row.
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns an empty list because this DAO needs no separate converter classes. The enum
    // conversions are the private methods below.
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Converts a type to the name stored in the type column, with null mapped to null. Adding a
    // constant to TStorageItemType without a case here makes any write of it throw through the
    // default branch.
    private String __TStorageItemType_enumToString(@Nullable final TStorageItemType _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case SIT_UNKNOWN:
                return "SIT_UNKNOWN";
            case SIT_WIFI_MEASUREMENT:
                return "SIT_WIFI_MEASUREMENT";
            case SIT_EVENT:
                return "SIT_EVENT";
            case SIT_CELL_MEASUREMENT:
                return "SIT_CELL_MEASUREMENT";
            case SIT_WIMAX_MEASUREMENT:
                return "SIT_WIMAX_MEASUREMENT";
            case SIT_NO_CONN_MEASUREMENT:
                return "SIT_NO_CONN_MEASUREMENT";
            case SIT_NO_RUNNING_MEASUREMENT:
                return "SIT_NO_RUNNING_MEASUREMENT";
            case SIT_DEVICE_TAG:
                return "SIT_DEVICE_TAG";
            case SIT_INCOMPLETE_MEASUREMENTS:
                return "SIT_INCOMPLETE_MEASUREMENTS";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    // Converts a status to its stored name. Values are written exactly as spelled, such as
    // READSUCCESSED, and queries that compare processed = ? match because the argument passes
    // through this same method.
    private String __BehaviorProcessedStatus_enumToString(
            @Nullable final BehaviorProcessedStatus _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case WAITING:
                return "WAITING";
            case INVALIDINETSTATE:
                return "INVALIDINETSTATE";
            case READSUCCESSED:
                return "READSUCCESSED";
            case READ:
                return "READ";
            case SENDSUCCEEDED:
                return "SENDSUCCEEDED";
            case SENDING:
                return "SENDING";
            case SENDFAILED:
                return "SENDFAILED";
            case HESSIANSUCCESS:
                return "HESSIANSUCCESS";
            case HESSIANERROR:
                return "HESSIANERROR";
            case READFAILED:
                return "READFAILED";
            case TEMPORARY:
                return "TEMPORARY";
            case IGNORED:
                return "IGNORED";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    // Converts a THesResult to the name stored in hessianResult. Each of the five listed constants
    // maps to its own name, and null stays null.
    private String __THesResult_enumToString(@Nullable final THesResult _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case WF_HES_OK:
                return "WF_HES_OK";
            case WF_HES_TIMEOUT:
                return "WF_HES_TIMEOUT";
            case WF_HES_CORRUPTED:
                return "WF_HES_CORRUPTED";
            case WF_HES_GENERAL_FAILURE:
                return "WF_HES_GENERAL_FAILURE";
            case WF_HES_NOT_SET:
                return "WF_HES_NOT_SET";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    // Reverses the type conversion when reading. The case order differs from the writer's, but
    // each name maps back to its own constant. The string switch is case-sensitive, so text such
    // as sit_event throws instead of mapping.
    private TStorageItemType __TStorageItemType_stringToEnum(@Nullable final String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "SIT_WIMAX_MEASUREMENT":
                return TStorageItemType.SIT_WIMAX_MEASUREMENT;
            case "SIT_EVENT":
                return TStorageItemType.SIT_EVENT;
            case "SIT_NO_CONN_MEASUREMENT":
                return TStorageItemType.SIT_NO_CONN_MEASUREMENT;
            case "SIT_WIFI_MEASUREMENT":
                return TStorageItemType.SIT_WIFI_MEASUREMENT;
            case "SIT_CELL_MEASUREMENT":
                return TStorageItemType.SIT_CELL_MEASUREMENT;
            case "SIT_UNKNOWN":
                return TStorageItemType.SIT_UNKNOWN;
            case "SIT_INCOMPLETE_MEASUREMENTS":
                return TStorageItemType.SIT_INCOMPLETE_MEASUREMENTS;
            case "SIT_DEVICE_TAG":
                return TStorageItemType.SIT_DEVICE_TAG;
            case "SIT_NO_RUNNING_MEASUREMENT":
                return TStorageItemType.SIT_NO_RUNNING_MEASUREMENT;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    // Reverses the status conversion. Every name the writer can produce has a case here, and any
    // other stored text throws IllegalArgumentException, which fails the read that met it.
    private BehaviorProcessedStatus __BehaviorProcessedStatus_stringToEnum(
            @Nullable final String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "SENDSUCCEEDED":
                return BehaviorProcessedStatus.SENDSUCCEEDED;
            case "INVALIDINETSTATE":
                return BehaviorProcessedStatus.INVALIDINETSTATE;
            case "IGNORED":
                return BehaviorProcessedStatus.IGNORED;
            case "SENDING":
                return BehaviorProcessedStatus.SENDING;
            case "READ":
                return BehaviorProcessedStatus.READ;
            case "READSUCCESSED":
                return BehaviorProcessedStatus.READSUCCESSED;
            case "TEMPORARY":
                return BehaviorProcessedStatus.TEMPORARY;
            case "READFAILED":
                return BehaviorProcessedStatus.READFAILED;
            case "HESSIANERROR":
                return BehaviorProcessedStatus.HESSIANERROR;
            case "HESSIANSUCCESS":
                return BehaviorProcessedStatus.HESSIANSUCCESS;
            case "SENDFAILED":
                return BehaviorProcessedStatus.SENDFAILED;
            case "WAITING":
                return BehaviorProcessedStatus.WAITING;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    // Reverses the THesResult conversion for the hessianResult column. NULL reads as null, and
    // unknown text throws.
    private THesResult __THesResult_stringToEnum(@Nullable final String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "WF_HES_GENERAL_FAILURE":
                return THesResult.WF_HES_GENERAL_FAILURE;
            case "WF_HES_NOT_SET":
                return THesResult.WF_HES_NOT_SET;
            case "WF_HES_OK":
                return THesResult.WF_HES_OK;
            case "WF_HES_TIMEOUT":
                return THesResult.WF_HES_TIMEOUT;
            case "WF_HES_CORRUPTED":
                return THesResult.WF_HES_CORRUPTED;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }
}
