/*
 * Pairs a value name with its value; the private constructor forces use of Create, and neither
 * field is reassigned after construction.
 */
package conf;

public class WfMemoryNameValue implements WfConfigNameValueItf {
    public static WfMemoryNameValue Create(String aName, WfConfigValueItf aValue) {
        return new WfMemoryNameValue(aName, aValue);
    }
    @Override
    public String GetName() {
        return mName;
    }

    @Override
    public WfConfigValueItf GetValue() {
        return mValue;
    }
    
    private WfMemoryNameValue(String aName, WfConfigValueItf aValue) {
        mName = aName;
        mValue = aValue;
    }
    private String mName;
    private WfConfigValueItf mValue;
}
