/*
 * Each call builds a new WeFiSqliteDb and opens it in the requested mode. If opening throws, the
 * exception reaches the caller and no database is returned.
 */
package com.bratenor.cross.factories.sqllite;

import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;

/**
 * Opens databases through WeFiSqliteDb (android.database.sqlite).
 */
public class WeFiSqlLiteFactory implements WfSqliteFactoryItf
{
    @Override
    public WfSqliteDbItf OpenReadOnly(String dbPath) throws Exception
    {
        WeFiSqliteDb db = new WeFiSqliteDb();
        db.OpenReadOnly(dbPath);
        return db;
    }

    @Override
    public WfSqliteDbItf OpenOrCreateWriteable(String dbPath) throws Exception
    {
        WeFiSqliteDb db = new WeFiSqliteDb();
        db.OpenOrCreateWriteable(dbPath);
        return db;
    }
}
