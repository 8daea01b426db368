/*
 * Maps session end reasons to byte codes and back. Connection ends take 0 and 1 and HTTP failures
 * take 10 to 14, so readInt(13) gives WF_HTTP_TIMEOUT and readInt(5) gives null.
 */
package com.bratenor.offload.enums;

/**
 * Why an offload session ended. The HTTP failures also stand as the grant status of the
 * session that the failed request leaves. Each constant has its byte code (stored and sent).
 */
public enum TEndReason {
    WIFI_CONNECTION_END(0),
    RESTART(1),
    /**
     * These HTTP codes differ from the TEvent codes of the same names, which run 0 to 4.
     */
    WF_HTTP_GENERAL_ERROR(10),
    WF_HTTP_CONNECTION_CLOSED(11),
    WF_HTTP_CONNECTION_REFUSED(12),
    WF_HTTP_TIMEOUT(13),
    WF_HTTP_UNRESOLVED_HOST(14);

    private final byte mByte;

    TEndReason(int value) {
        mByte = (byte) value;
    }

    public byte getByte() {
        return mByte;
    }

    /** The constant of a code, null for an unknown one. */
    public static TEndReason readInt(int value) {
        for (TEndReason e : values()) {
            if (e.mByte == value) {
                return e;
            }
        }
        return null;
    }
}
