/*
 * Maps measurement completion states to fixed integer codes and back. FromIntToEnum scans all
 * values and throws WfException when nothing matches, so 150 fails while 200 yields MSC_RECOVERED.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

public enum TMsrComplete {
    MSC_SINGLE_RUN(0),
    MSC_RECOVERED_BUT_DISCONTINUED(100),
    MSC_RECOVERED(200);

    private int mId;

    TMsrComplete(int id) {
        mId=id;
    }

    public static TMsrComplete FromIntToEnum(int ti)
            throws WfException
    {
        for (TMsrComplete t : TMsrComplete.values()) {
            if (t.mId == ti) {
                return t;
            }
        }
        throw new WfException("Illegal TMsrComplete: "+ti);
    }

    public int FromEnumToInt() {
        return mId;
    }
}
