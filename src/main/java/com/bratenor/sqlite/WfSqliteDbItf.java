/*
 * Database handle made by WfSqliteFactoryItf: writes take a map of column name to WfSqliteValue,
 * reads return a WfSqliteCursorItf the caller must close, and every call except GetPath may throw.
 */
package com.bratenor.sqlite;

import java.util.ArrayList;
import java.util.Map;

////////////////////////////////////////////////////////////////
//
// An open SQLite database
//
////////////////////////////////////////////////////////////////
public interface WfSqliteDbItf {

    /**
     * Bracket a unit of work as BeginTransaction, the writes, SetTransactionSuccessful, then
     * EndTransaction.
     */
    void BeginTransaction() throws Exception;

    void SetTransactionSuccessful() throws Exception;

    void EndTransaction() throws Exception;

    void Close() throws Exception;

    boolean IsOpen() throws Exception;

    boolean IsReadOnly() throws Exception;

    String GetPath();

    /** returns the number of rows deleted; an empty or null clause deletes all */
    int Delete(String tableName, String whereClause) throws Exception;

    /** returns the new row id, -1 on failure */
    long Insert(String tableName, Map<String, WfSqliteValue> values) throws Exception;

    /** colNames null selects all columns; empty strings stand for no clause */
    WfSqliteCursorItf Query(String tableName, ArrayList<String> colNames, String where, String groupBy,
                            String orderBy, String limit) throws Exception;

    /** the where clause may hold '?' for the whereArgs; returns the number of rows changed */
    int DoUpdate(String tableName, Map<String, WfSqliteValue> values, String whereClause,
                 ArrayList<String> whereArgs) throws Exception;

    /**
     * Returns nothing, so reads go through Query instead.
     */
    void ExecSql(String sql) throws Exception;
}
