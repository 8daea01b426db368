/*
 * Read rows by calling MoveToNext until it returns false, taking values by column index from the
 * current row, then call Close; every method may throw, so arrange reads so that Close still runs.
 */
package com.bratenor.sqlite;

////////////////////////////////////////////////////////////////
//
// The rows of a query. Columns are numbered from 0 in the
// order of the query's column list.
//
////////////////////////////////////////////////////////////////
public interface WfSqliteCursorItf {

    /** moves to the next row (the first one on the first call); false after the last */
    boolean MoveToNext() throws Exception;

    int GetCount() throws Exception;

    int GetInt32(int column) throws Exception;

    long GetInt64(int column) throws Exception;

    double GetFloat64(int column) throws Exception;

    String GetString(int column) throws Exception;

    void Close() throws Exception;
}
