package com.bratenor.infra.offload;

/**
 * The kind of the connected access point, by encryption and captive login. Each constant has its byte code (stored and sent).
 */
public enum TApType {
    OPEN(0),
    ENCRYPTED(1),
    CAPTIVE_CREDENTIALS(2),
    CAPTIVE_ACCEPT_TERMS(3),
    CAPTIVE_UNKOWN_LOGIN_TYPE(4),
    WHOLESALE(5);

    private final byte mByte;

    TApType(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TApType readInt(int value) {
        for (TApType e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
