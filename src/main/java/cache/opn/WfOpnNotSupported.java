package cache.opn;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * This exception is thrown to indicate an OPN record, which 
 * is not supported by the current version of the application,
 * and which should be skipped during the file processing.
 */
public class WfOpnNotSupported extends WfException
{
    /**
     * Fixed serialization id for this exception type.
     */
    static final long serialVersionUID = 0;

    /**
     * Thrown during OPN record deserialization. LoadRecords catches it, skips only that record,
     * and continues.
     */
    public WfOpnNotSupported()
    {
    }

    private static String IllegalEnumValueMessage(final String typeName, final String value)
    {
        return "Exception by enum type " + typeName + " due to illegal value. Exception message: " + value;
    }

    /**
     * The message names the enum type and the rejected value.
     */
    public WfOpnNotSupported(final String typeName, final String value)
    {
        super(IllegalEnumValueMessage(typeName, value));
    }

    public String GetFullName()
    {
        return "$WEFI_PKG_NAME." + this.getClass().getSimpleName();
    }
}
