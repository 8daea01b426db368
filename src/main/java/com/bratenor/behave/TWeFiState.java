/*
 * Connection-search states with codes 0 to 4. FromIntToEnum scans the values for a matching code
 * and throws WfException for anything else, so 2 yields EInternetFoundOnWiFi while 5 fails.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWeFiState {
    EIdle(0),
    ELookingForConnection(1),
    EInternetFoundOnWiFi(2),
    EInternetFoundOnCell(3),
    EInternetFoundOnWimax(4);

    private int mId;

    TWeFiState(int id) {
        mId=id;
    }

    public static TWeFiState FromIntToEnum(int ti)
            throws WfException
    {
        for (TWeFiState t : TWeFiState.values()) {
            if (t.mId == ti) {
                return t;
            }
        }
        throw new WfException("Illegal TWeFiState: "+ti);
    }

    public int FromEnumToInt() {
        return mId;
    }
}
