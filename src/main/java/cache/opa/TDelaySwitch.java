/*
 * Maps the flag stored in the rules table's delay_switch column to and from its integer code, 0 or
 * 1; FromIntToEnum throws WfException for any other value.
 */
package cache.opa;

import com.bratenor.util.lang.xcpt.WfException;

public enum TDelaySwitch {
    NTS_NO_DELAY_SWITCH(0),
    NTS_DELAY_SWITCH(1);
    
    private int mId;

    public static TDelaySwitch FromIntToEnum(int id) throws WfException {
        for (TDelaySwitch val : values()) {
            if (val.mId == id) {
                return val;
            }
        }
        throw new WfException("Illegal " + values().getClass().getSimpleName() + ": " + id);
    }

    public int FromEnumToInt() {
        return mId;
    }

    TDelaySwitch(int id) {
        mId = id;
    }

}
