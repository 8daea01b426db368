/*
 * Typed read access to a JSON object by key, with one getter per JSON type and a getter for nested
 * arrays.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Read access to a JSON object. The getters throw WfException when the key is missing or its
 * value has another type; toString() gives the JSON text.
 */
public interface WfJsonReadOnlyObjectItf extends WfUnknownItf
{
    /** true when the key is missing or its value is JSON null */
    boolean IsNull(final String key);

    /**
     * Call IsNull first for an optional key: a getter on a missing key throws rather than
     * returning a default.
     */
    String GetString(final String key) throws WfException;

    boolean GetBoolean(final String key) throws WfException;

    int GetInt32(final String key) throws WfException;

    long GetInt64(final String key) throws WfException;

    double GetFloat64(final String key) throws WfException;

    WfJsonArrayItf GetJsonArray(final String key) throws WfException;
}
