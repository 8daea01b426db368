package com.bratenor.infra.offload;

/**
 * Who created the Wi-Fi profile of the connection. Each constant has its byte code (stored and sent).
 */
public enum TProfileCreator {
    USER(0),
    WEFI(1);

    private final byte mByte;

    TProfileCreator(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TProfileCreator readInt(int value) {
        for (TProfileCreator e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
