/*
 * Records one queued configuration change as its path, value type, and old and new values. Nothing
 * can modify a change after Create builds it.
 */
package conf;

import com.bratenor.util.lang.xcpt.WfException;

// A class that wraps the details of an item in the change queue.
class WfConfigChange {
    private String mFullPath;
    private TConfigValueType mValueType;
    private WfConfigValueItf mOldValue;
    private WfConfigValueItf mNewValue;

    
    /**
     * At least one value must be non-null. The type comes from oldValue and must match newValue's
     * type when both exist. When oldValue is null the type comes from newValue, so a change from
     * null to an int64 value gets CVT_INT64, and the initial CVT_INT32 is always replaced.
     */
    public static WfConfigChange Create(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) throws WfException {
        if ((oldValue == null) && (newValue == null)) {
            throw new WfException("WfConfigChange: Got null for both old and new values");
        }

        TConfigValueType valueType = TConfigValueType.CVT_INT32;
        if (oldValue != null) {
            valueType = oldValue.GetType();
            if (newValue != null && valueType != newValue.GetType()) {
                throw new WfException("WfConfigChange: Old and new values have different types");
            }
        } else {
            valueType = newValue.GetType();
        }
        WfConfigChange ret = new WfConfigChange(fullPath, valueType, oldValue, newValue);
        return ret;
    }


    private WfConfigChange(final String fullPath, TConfigValueType valueType, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
        mFullPath = fullPath;
        mValueType = valueType;
        mOldValue = oldValue;
        mNewValue = newValue;
    }


    public String GetFullPath() {
        return mFullPath;
    }


    public TConfigValueType getValueType() {
        return mValueType;
    }


    public WfConfigValueItf GetOldValue() {
        return mOldValue;
    }


    public WfConfigValueItf GetNewValue() {
        return mNewValue;
    }
}
