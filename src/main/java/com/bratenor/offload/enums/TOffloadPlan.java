/*
 * Maps offload plans to byte codes 0 to 6 and back; readInt(4) gives CAPTIVE_CREDENTIALS and
 * readInt(7) gives null.
 */
package com.bratenor.offload.enums;

/**
 * The plan of an offload session; its code is its bit in the offload plan flags. Each constant has its byte code (stored and sent).
 */
public enum TOffloadPlan {
    OPEN_PUBLIC(0),
    OPEN_HOME_OFFICE(1),
    ENCRYPTED(2),
    ENCRYPTED_HOME_OFFICE(3),
    CAPTIVE_CREDENTIALS(4),
    CAPTIVE_ACCEPT_TERMS(5),
    WHOLESALE(6);

    private final byte mByte;

    /**
     * Each code is narrowed to a byte; all of them, 0 to 6, fit unchanged.
     */
    TOffloadPlan(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TOffloadPlan readInt(int value) {
        for (TOffloadPlan e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
