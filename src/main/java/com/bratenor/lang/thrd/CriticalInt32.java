/*
 * Wraps an AtomicInteger so that threads can share a counter and read it without locks. Instances
 * come only from Create, because the constructor is private.
 */
package com.bratenor.lang.thrd;

import java.util.concurrent.atomic.AtomicInteger;

////////////////////////////////////////////////////////////////
//
// An int that threads change atomically
//
////////////////////////////////////////////////////////////////
public final class CriticalInt32 {

    private final AtomicInteger mValue;

    private CriticalInt32(int value) {
        mValue = new AtomicInteger(value);
    }

    public static CriticalInt32 Create(int value) {
        return new CriticalInt32(value);
    }

    /** returns the value after the increment */
    public int Increment() {
        // Wraps around at the int limit: Integer.MAX_VALUE plus one gives Integer.MIN_VALUE.
        return mValue.incrementAndGet();
    }

    public int Get() {
        return mValue.get();
    }
}
