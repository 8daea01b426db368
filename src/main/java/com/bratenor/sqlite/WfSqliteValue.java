/*
 * Immutable tagged value: a private constructor and four Create methods set the type tag with
 * exactly one payload, leaving the others zero or null, and GetType tells which getter holds the
 * data.
 */
package com.bratenor.sqlite;

////////////////////////////////////////////////////////////////
//
// A value for a column: integer, real, text or null
//
////////////////////////////////////////////////////////////////
public final class WfSqliteValue {

    private final TSqliteType mType;
    private final long mInteger;
    private final double mReal;
    private final String mText;

    private WfSqliteValue(final TSqliteType type, final long integer, final double real, final String text) {
        mType = type;
        mInteger = integer;
        mReal = real;
        mText = text;
    }

    public static WfSqliteValue CreateNull() {
        return new WfSqliteValue(TSqliteType.SQT_NULL, 0, 0, null);
    }

    public static WfSqliteValue CreateInteger(final long value) {
        return new WfSqliteValue(TSqliteType.SQT_INTEGER, value, 0, null);
    }

    public static WfSqliteValue CreateReal(final double value) {
        return new WfSqliteValue(TSqliteType.SQT_REAL, 0, value, null);
    }

    /** a null text is the SQL NULL */
    public static WfSqliteValue CreateText(final String value) {
        // Turning null text into an SQT_NULL value keeps the text of an SQT_TEXT value non-null.
        if (value == null) {
            return CreateNull();
        }
        return new WfSqliteValue(TSqliteType.SQT_TEXT, 0, 0, value);
    }

    public TSqliteType GetType() {
        return mType;
    }

    /**
     * Holds 0 unless the type is SQT_INTEGER; check GetType first, as 0 is also a real stored
     * value.
     */
    public long GetInteger() {
        return mInteger;
    }

    public double GetReal() {
        return mReal;
    }

    public String GetText() {
        return mText;
    }

    @Override
    public String toString() {
        // The text case returns the bare text, without quotes, and a null value yields the word
        // NULL; Double.toString gives forms such as 1.5 or 1.0E10.
        switch (mType) {
            case SQT_INTEGER: return Long.toString(mInteger);
            case SQT_REAL:    return Double.toString(mReal);
            case SQT_TEXT:    return mText;
            default:          return "NULL";
        }
    }
}
