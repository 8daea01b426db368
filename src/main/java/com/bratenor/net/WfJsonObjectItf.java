/*
 * A writable JSON object: each Put method takes a key and a typed value, and reports org.json
 * failures as WfException.
 */
package com.bratenor.net;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * A JSON object that can also be filled. Each Put replaces an earlier value of the key.
 */
public interface WfJsonObjectItf extends WfJsonReadOnlyObjectItf
{
    void PutString(final String key, final String value) throws WfException;

    void PutBoolean(final String key, boolean value) throws WfException;

    void PutInt32(final String key, int value) throws WfException;

    void PutInt64(final String key, long value) throws WfException;

    /** throws for NaN and infinite values, which JSON cannot hold */
    void PutFloat64(final String key, double value) throws WfException;

    /**
     * The value must come from WfNetGlobals.AllocateJsonArray, because WfJsonObject casts it to
     * WfJsonArray.
     */
    void PutJsonArray(final String key, WfJsonArrayItf value) throws WfException;
}
