/*
 * One static slot for the SQLite factory; SetFactory replaces it, and unlike TimeGlobals,
 * GetFactory returns null instead of throwing, so callers must check.
 */
package com.bratenor.sqlite;

////////////////////////////////////////////////////////////////
//
// Holds the globally set SQLite factory
//
////////////////////////////////////////////////////////////////
public class WfSqliteGlobals {

    private static WfSqliteFactoryItf mFactory;

    public static void SetFactory(WfSqliteFactoryItf factory) {
        mFactory = factory;
    }

    /** null until a factory is set */
    public static WfSqliteFactoryItf GetFactory() {
        return mFactory;
    }
}
