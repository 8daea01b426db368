/*
 * Setting states with fixed integer codes for storage, telling apart whether the server or the
 * user chose them; FromIntToEnum scans values linearly and throws WfException for an unknown code
 * such as 2.
 */
package conf.type;

import com.bratenor.util.lang.xcpt.WfException;

public enum TServerClientSetting {
    SCS_DISABLED_BY_SERVER(0),
    SCS_ENABLED_BY_SERVER(1),
    SCS_DISABLED_BY_USER(10),
    SCS_ENABLED_BY_USER(11);

    public static TServerClientSetting FromIntToEnum(int aVal) throws WfException {
        for (TServerClientSetting e : values()) {
            if (e.mId == aVal) {
                return e;
            }
        }
        throw new WfException("Illegal " + values().getClass().getSimpleName() + ": " + aVal);
    }

    public int FromEnumToInt() {
        return mId;
    }

    private TServerClientSetting(int aId) {
        mId = aId;
    }
    private int mId;
}
