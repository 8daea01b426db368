/*
 * Holds one mutable reference of type T, possibly null, which Get reads and Set replaces at any
 * time after construction.
 */
package com.bratenor.lang.util;

//////////////////////////////////////////////////////////////////
//
// Simple mutable wrapper of a single value
//     
//////////////////////////////////////////////////////////////////

public class WfBox<T> {
    private T value;

    public WfBox(T val) {
        value = val;
    }

    public T Get() {
        return value;
    }

    public void Set(T val) {
        value = val;
    }
}
