/*
 * A lock token with no state. Modules synchronize on one shared instance from Create, so only its
 * identity matters.
 */
package com.bratenor.lang.thrd;

////////////////////////////////////////////////////////////////
//
// The lock object shared by modules: they synchronize on it
//
////////////////////////////////////////////////////////////////
public final class CriticalLocker {

    private CriticalLocker() {
    }

    public static CriticalLocker Create() {
        return new CriticalLocker();
    }
}
