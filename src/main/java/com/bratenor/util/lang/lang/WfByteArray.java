/*
 * Wrapper that compares by content: equals and hashCode use Arrays.equals and Arrays.hashCode, so
 * two instances over separate arrays with the same bytes find the same map entry.
 */
package com.bratenor.util.lang.lang;

import java.util.Arrays;

////////////////////////////////////////////////////////////////
//
// A byte buffer of fixed length. Two arrays are equal when
// their bytes are, so it can be a map key.
//
////////////////////////////////////////////////////////////////
public final class WfByteArray {

    private final byte[] mArray;

    private WfByteArray(final byte[] array) {
        mArray = array;
    }

    /** a zeroed array of the given length */
    public static WfByteArray Create(final int length) {
        return new WfByteArray(new byte[length]);
    }

    /** wraps the bytes without copying them */
    public static WfByteArray Wrap(final byte[] bytes) {
        // Because the array is shared, writing to it after wrapping, whether through the caller's
        // reference or GetArray, changes equals and hashCode and can strand the object inside a
        // hash map.
        return new WfByteArray(bytes);
    }

    public byte[] GetArray() {
        return mArray;
    }

    public int GetLength() {
        return mArray.length;
    }

    @Override
    public boolean equals(final Object o) {
        return (o instanceof WfByteArray) && Arrays.equals(mArray, ((WfByteArray) o).mArray);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mArray);
    }
}
