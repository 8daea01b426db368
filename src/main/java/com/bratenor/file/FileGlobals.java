/*
 * Keeps one file factory for the whole process behind static methods; SetFactory must run before
 * the first GetFactory call, which otherwise fails.
 */
package com.bratenor.file;

////////////////////////////////////////////////////////////////
//
// Holds the globally set file factory, so that any module
// can reach it by static method invocation
//
////////////////////////////////////////////////////////////////
public class FileGlobals {

    /**
     * Null until SetFactory is called; SetFactory(null) brings back the unset state that
     * GetFactory rejects.
     */
    private static FileFactoryItf mFactory;

    public static void SetFactory(FileFactoryItf factory) {
        mFactory = factory;
    }

    /** throws IllegalStateException if no factory was set */
    public static FileFactoryItf GetFactory() {
        if (mFactory == null) {
            throw new IllegalStateException("File factory is NULL");
        }
        return mFactory;
    }
}
