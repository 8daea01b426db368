/*
 * Session traffic statuses, each with an integer code and a display label. fromIntToEnum scans the
 * values and throws WfException for any unmatched code. Code 1 has no constant, so
 * fromIntToEnum(1) throws.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

public enum TSessionTrafficStatus {
    STS_OK(0, "ok"),
    STS_NO_TRAFFIC(2, "no traffic"),
    STS_TRAFFIC_ZERO(3, "traffic zero"),
    STS_TRAFFIC_NEGATIVE(4, "traffic negative");

    private int mId;
    private String mIdName;

    TSessionTrafficStatus(int id, String idName) {
        mId = id;
        mIdName = idName;
    }

    public static TSessionTrafficStatus fromIntToEnum(int ti) throws WfException {
        for (TSessionTrafficStatus t : TSessionTrafficStatus.values()) {
            if (t.mId == ti) {
                return t;
            }
        }
        throw new WfException("Illegal TSessionTrafficStatus: " + ti);
    }

    public int fromEnumToInt() {
        return mId;
    }

    public String getDisplayName() {
        return mIdName;
    }
}
