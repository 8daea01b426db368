/*
 * Value type for a network name held as bytes: the constructors copy their input, equality and
 * hashing use the bytes, and toString and the lower-cased forms decode them as UTF-8 on every
 * call.
 */
package com.bratenor.util.types;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import com.bratenor.util.lang.lang.WfByteArray;

////////////////////////////////////////////////////////////////
//
// The name of a Wi-Fi network: its raw bytes (up to 32 in the
// air, not enforced here). The string form decodes them as
// UTF-8. Two SSIDs are equal when their bytes are.
//
////////////////////////////////////////////////////////////////
public final class Ssid {

    private final byte[] mValue;

    /** a copy of the other SSID */
    public Ssid(final Ssid other) {
        mValue = other.mValue.clone();
    }

    /** the first length bytes of buf */
    public Ssid(final byte[] buf, final int length) {
        // length 0 is allowed and gives an empty SSID; with a 32-byte buf, length 8 keeps the
        // first 8 bytes and length 33 throws.
        if (length < 0 || length > buf.length) {
            throw new IllegalArgumentException("Bad SSID length " + length + " for " + buf.length + " bytes");
        }
        mValue = Arrays.copyOf(buf, length);
    }

    public static Ssid FromString(final String str) {
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        return new Ssid(bytes, bytes.length);
    }

    public Ssid Duplicate() {
        return new Ssid(this);
    }

    /** the bytes themselves, not a copy */
    public byte[] Value() {
        // Writing into this array changes the SSID in place, its equals and hashCode included.
        return mValue;
    }

    public int Length() {
        return mValue.length;
    }

    /** the bytes of the lower-cased name */
    public WfByteArray LowercaseValue() {
        // Bytes that are not valid UTF-8 decode to U+FFFD in toString, so two SSIDs with different
        // bytes can give the same lower-case value while staying unequal.
        return WfByteArray.Wrap(toString().toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
    }

    /** the bytes of the lower-cased name without leading and trailing white space */
    public WfByteArray LowercaseAndTrimValue() {
        return WfByteArray.Wrap(toString().toLowerCase(Locale.US).trim().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(final Object o) {
        return (o instanceof Ssid) && Arrays.equals(mValue, ((Ssid) o).mValue);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }

    @Override
    public String toString() {
        return new String(mValue, StandardCharsets.UTF_8);
    }
}
