/*
 * Maps each EDR position to a byte code and back; readInt scans all constants, so readInt(2) gives
 * END and readInt(3) gives null.
 */
package com.bratenor.offload.enums;

/**
 * The place of an EDR in its offload session. Each constant has its byte code (stored and sent).
 */
public enum TEdrType {
    START(0),
    IN_PROGRESS(1),
    END(2);

    private final byte mByte;

    TEdrType(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TEdrType readInt(int value) {
        // The byte widens to int for the comparison, so only codes 0 to 2 match.
        for (TEdrType e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
