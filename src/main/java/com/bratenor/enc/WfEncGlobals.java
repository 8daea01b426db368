/*
 * Static slot for the cryptography factory: SetFactory must run before the first GetFactory, such
 * as the one in WfSha256Converter, or that call throws.
 */
package com.bratenor.enc;

////////////////////////////////////////////////////////////////
//
// Holds the globally set cryptography factory
//
////////////////////////////////////////////////////////////////
public class WfEncGlobals {

    private static WfEncFactoryItf mFactory;

    /**
     * Passing null clears the slot, after which GetFactory throws again.
     */
    public static void SetFactory(WfEncFactoryItf factory) {
        mFactory = factory;
    }

    /** throws NullPointerException if no factory was set */
    public static WfEncFactoryItf GetFactory() {
        if (mFactory == null) {
            throw new NullPointerException("Encryption factory is NULL");
        }
        return mFactory;
    }
}
