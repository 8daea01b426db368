/*
 * Maps the server's grant answer to a byte code and back: readInt(0) gives ACK, readInt(1) gives
 * NACK, and any other code gives null.
 */
package com.bratenor.offload.enums;

/**
 * The offload server's answer to an EDR: ACK grants a quota, NACK postpones. Each constant has its byte code (stored and sent).
 */
public enum TGrantStatus {
    ACK(0),
    NACK(1);

    private final byte mByte;

    TGrantStatus(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TGrantStatus readInt(int value) {
        // A linear scan over the two constants; callers must handle the null returned for an
        // unknown code.
        for (TGrantStatus e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
