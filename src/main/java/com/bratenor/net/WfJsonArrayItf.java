/*
 * A small JSON array interface: its size, object elements read by index, and appended strings.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * A JSON array; toString() gives the JSON text.
 */
public interface WfJsonArrayItf extends WfUnknownItf
{
    int length();

    /** the object at index; throws WfException when the index is out of range or holds no object */
    WfJsonReadOnlyObjectItf GetJsonObject(int index) throws WfException;

    /** appends the string */
    void PutString(final String value);
}
