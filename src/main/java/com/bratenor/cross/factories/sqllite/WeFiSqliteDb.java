/*
 * Adapts an Android SQLiteDatabase to the WfSqliteDbItf interface. One of the two Open methods
 * must be called first to set the shared handle, which every other method then uses; calling any
 * of them before that throws NullPointerException on the null field. Insert and DoUpdate turn the
 * map of typed WfSqliteValue entries into ContentValues through one shared helper, and Query wraps
 * the platform Cursor in a WeFiSqlliteCursor. Transactions follow the platform order of
 * BeginTransaction, SetTransactionSuccessful, then EndTransaction; ending without marking success
 * rolls the work back.
 */
package com.bratenor.cross.factories.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratenor.sqlite.TSqliteType;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteValue;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WeFiSqliteDb implements WfSqliteDbItf
{
    /**
     * Set by OpenReadOnly or OpenOrCreateWriteable and null until then.
     */
    private SQLiteDatabase m_Database;
    private static LoggerWrapper  LOG = LoggerWrapper.getLogger(LogSection.INFRA);

    public void OpenReadOnly(final String dbPath) throws Exception
    {
        LOG.d("WeFiSqliteDb: OpenReadOnly: ", dbPath, "|");
        // NO_LOCALIZED_COLLATORS stops the platform from setting up its LOCALIZED collator, so the
        // locale metadata table in the file is neither read nor created.
        int Flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        m_Database  =  SQLiteDatabase.openDatabase(dbPath, null, Flags);
    }

    public void OpenOrCreateWriteable(final String dbPath) throws Exception
    {
        LOG.d("WeFiSqliteDb: OpenOrCreateWriteable: ", dbPath, "|");
        // CREATE_IF_NECESSARY creates a missing file instead of failing the open.
        int Flags = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        m_Database  =  SQLiteDatabase.openDatabase(dbPath, null, Flags);
    }

    @Override
    public void BeginTransaction() throws Exception
    {
        LOG.d("WeFiSqliteDb: BeginTransaction: ", m_Database.getPath(), "|");
        m_Database.beginTransaction();
    }

    @Override
    public void Close() throws Exception
    {
        LOG.d("WeFiSqliteDb: Close: ", m_Database.getPath(), "|");
        m_Database.close();
    }

    @Override
    public int Delete(String aTableName, String aWhereClause) throws Exception
    {
        LOG.d("WeFiSqliteDb: Delete(", m_Database.getPath(), "|", aTableName, ",", aWhereClause, ")");
        // Where-args are passed as null, so aWhereClause must carry its values inline. A null
        // clause deletes every row, and the result is the number of rows removed.
        int res = m_Database.delete(aTableName, aWhereClause, null);
        return res;
    }

    @Override
    public void EndTransaction() throws Exception
    {
        LOG.d("WeFiSqliteDb: EndTransaction: ", m_Database.getPath(), "|");
        m_Database.endTransaction();
    }

    @Override
    public String GetPath()
    {
        String Path = m_Database.getPath();
        return Path;
    }

    @Override
    public long Insert(String aTableName, Map<String, WfSqliteValue> aValues) throws Exception
    {
        long result;
        ContentValues ContentValues = convertToContentValues(aValues, false);
        // The platform insert returns the new row id, or -1 on failure rather than throwing.
        // Null-typed values are dropped here, so a map holding only nulls gives empty
        // ContentValues, which cannot be inserted with a null nullColumnHack.
        result = m_Database.insert(aTableName, null, ContentValues);
        return result;
    }

    @Override
    public boolean IsOpen() throws Exception
    {
        boolean res = m_Database.isOpen();
        return res;
    }

    @Override
    public boolean IsReadOnly() throws Exception
    {
        boolean res = m_Database.isReadOnly();
        return res;
    }

    @Override
    public WfSqliteCursorItf Query(String aTableName, final ArrayList<String> aColNames, String aWhere, String aGroupBy,
            String aOrderBy, String aLimit) throws Exception
    {
        WeFiSqlliteCursor AdCursor  = new WeFiSqlliteCursor();
        Cursor            SpCursor;

        // convert 'aColNames' to a Java String array
        if (null != aColNames)
        {
            // 'aColNames' is not null - Columns are restricted
            String[]         Cols    = new String[aColNames.size()];
            int              i       = 0;
            Iterator<String> PhIter = aColNames.iterator();
            // Copies in list order, so Cols keeps the caller's column order. An empty list gives
            // an empty array, which the platform treats like null and selects all columns.
            for (; PhIter.hasNext(); )      // for each column name
            {
                Cols[i] = PhIter.next();
                i++;
            }

            LOG.d("WeFiSqliteDb: Query(", m_Database.getPath(), "|", aTableName,
                  ",colsSrc=", aColNames, ",colsDst=", Cols, ",order=", aOrderBy, ",limit=", aLimit, ")");
            // Selection args and HAVING are null, so aWhere must hold its values inline. aLimit is
            // a string such as "10" or "5,10".
            SpCursor  = m_Database.query(aTableName, Cols, aWhere, null, aGroupBy, null, aOrderBy, aLimit);
        }
        else
        {
            // No columns defined, select all columns
            SpCursor  = m_Database.query(aTableName, null, aWhere, null, aGroupBy, null, aOrderBy, aLimit);
        }

        // The platform cursor is returned open; nothing in this method closes it.
        AdCursor.setCursor (SpCursor);
        return AdCursor;
    }

    @Override
    public void SetTransactionSuccessful() throws Exception
    {
        LOG.d("WeFiSqliteDb: SetTransactionSuccessful: ", m_Database.getPath(), "|");
        m_Database.setTransactionSuccessful();
    }

    @Override
    public int DoUpdate(String aTableName, Map<String, WfSqliteValue> aValues,
                      String aWhereClause, ArrayList<String> aWhereArgs) throws Exception
    {
        int retVal;

        ContentValues ContentValues = convertToContentValues(aValues, true);
        String args[] = null;
        // A null or empty list leaves args null. For example, clause "id=?" with list ["7"] gives
        // args {"7"}.
        if(aWhereArgs != null && !aWhereArgs.isEmpty())
        {
            args = new String[aWhereArgs.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = aWhereArgs.get(i);
            }
        }

        // Returns the number of rows changed. Empty ContentValues, such as from a map of only
        // unsupported types, makes the platform throw IllegalArgumentException.
        retVal = m_Database.update(aTableName, ContentValues, aWhereClause, args);

        return retVal;
    }

    /**
     * Builds one ContentValues key per map entry, and aPutNulls decides whether SQT_NULL entries
     * become explicit NULLs. A null map throws NullPointerException at entrySet, and so does a
     * null value at GetType.
     */
    private ContentValues convertToContentValues(Map<String, WfSqliteValue> aValues, boolean aPutNulls)
    {
        ContentValues retVal;
        retVal = new ContentValues();
        Set<Map.Entry<String, WfSqliteValue>> colsValues = aValues.entrySet();

        for (Map.Entry<String, WfSqliteValue> Entry : colsValues)
        {
            String ColName = Entry.getKey();
            WfSqliteValue ColVal = Entry.getValue();
            TSqliteType T = ColVal.GetType();
            switch (T)
            {
            // On insert the column is left out of ContentValues and takes its declared default,
            // NULL if there is none. On update it is set to NULL.
            case SQT_NULL:
                if (aPutNulls)
                {
                    retVal.putNull(ColName);
                }
                break;

            case SQT_INTEGER:
                // Boxing to Long, and to Double below, picks the ContentValues overload that binds
                // an INTEGER or REAL value.
                retVal.put(ColName, Long.valueOf(ColVal.GetInteger()));
                break;

            case SQT_REAL:
                retVal.put(ColName, Double.valueOf(ColVal.GetReal()));
                break;

            case SQT_TEXT:
                retVal.put(ColName, ColVal.GetText());
                break;

            default:
                // unsupported type: the column is left out, so NULL is stored
                LOG.e("WeFiSqliteDb: Got bad value type: ", T, ". Will try to insert null");
                break;
            }
        }

        return retVal;
    }

    @Override
    public void ExecSql(String aSql) throws Exception
    {
        LOG.d("WeFiSqliteDb: ExecSql: ", m_Database.getPath(), "|", aSql, ", ");
        // Runs one statement that returns no data, such as CREATE TABLE, exactly as given with no
        // bound arguments.
        m_Database.execSQL(aSql);
    }
}
