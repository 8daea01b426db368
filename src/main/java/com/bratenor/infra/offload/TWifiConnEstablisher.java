package com.bratenor.infra.offload;

/**
 * Who made the Wi-Fi connection. Each constant has its byte code (stored and sent).
 */
public enum TWifiConnEstablisher {
    NOT_WEFI(0),
    WEFI(1);

    private final byte mByte;

    TWifiConnEstablisher(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TWifiConnEstablisher readInt(int value) {
        for (TWifiConnEstablisher e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
