/*
 * Forwards each cursor call to the Android Cursor given through setCursor, which must be called
 * before any other method.
 */
package com.bratenor.cross.factories.sqllite;

import android.database.Cursor;

import com.bratenor.sqlite.WfSqliteCursorItf;

/**
 * Adapter from WfSqliteCursorItf onto an android.database.Cursor.
 */
public class WeFiSqlliteCursor implements WfSqliteCursorItf
{
    private Cursor m_cursor;

    public void setCursor(Cursor cursor)
    {
        m_cursor = cursor;
    }

    @Override
    public boolean MoveToNext() throws Exception
    {
        // Returns false once the cursor moves past the last row. A fresh Android cursor starts
        // before the first row, so the first call reaches row 0.
        return m_cursor.moveToNext();
    }

    @Override
    public int GetCount() throws Exception
    {
        return m_cursor.getCount();
    }

    @Override
    public int GetInt32(int column) throws Exception
    {
        // Columns are zero-based indexes, in the order of the query's projection.
        return m_cursor.getInt(column);
    }

    @Override
    public long GetInt64(int column) throws Exception
    {
        return m_cursor.getLong(column);
    }

    @Override
    public double GetFloat64(int column) throws Exception
    {
        return m_cursor.getDouble(column);
    }

    @Override
    public String GetString(int column) throws Exception
    {
        return m_cursor.getString(column);
    }

    @Override
    public void Close() throws Exception
    {
        m_cursor.close();
    }
}
