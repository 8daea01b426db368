/*
 * WfSqliteGlobals holds the instance; both methods take a database file path and return a
 * WfSqliteDbItf.
 */
package com.bratenor.sqlite;

////////////////////////////////////////////////////////////////
//
// Opens the SQLite databases of the platform
//
////////////////////////////////////////////////////////////////
public interface WfSqliteFactoryItf {

    WfSqliteDbItf OpenReadOnly(String dbPath) throws Exception;

    WfSqliteDbItf OpenOrCreateWriteable(String dbPath) throws Exception;
}
