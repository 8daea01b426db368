/*
 * Maps the screen state to a byte code and back: 0 is off, 1 is on, and readInt of any other code
 * gives null rather than a default.
 */
package com.bratenor.offload.enums;

/**
 * The screen state when the Wi-Fi connection was made. Each constant has its byte code (stored and sent).
 */
public enum TScreenState {
    SCREEN_OFF(0),
    SCREEN_ON(1);

    private final byte mByte;

    TScreenState(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TScreenState readInt(int value) {
        for (TScreenState e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
