package com.bratenor.infra.offload;

/**
 * Who got the connection through the captive portal; NA when none was bypassed. Each constant has its byte code (stored and sent).
 */
public enum TCaptiveBypassOwner {
    NA(0),
    USER(1),
    WEFI(2);

    private final byte mByte;

    TCaptiveBypassOwner(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TCaptiveBypassOwner readInt(int value) {
        for (TCaptiveBypassOwner e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
