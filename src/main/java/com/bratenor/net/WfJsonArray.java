/*
 * Wraps an org.json JSONArray. GetJsonObject wraps each element in a WfJsonObject, and org.json
 * failures come back as a WfException that carries only the message.
 */
package com.bratenor.net;

import com.bratenor.util.lang.xcpt.WfException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WfJsonArrayItf over org.json.
 */
public class WfJsonArray implements WfJsonArrayItf
{
    private final JSONArray mArray;

    public static WfJsonArray Create()
    {
        return new WfJsonArray(new JSONArray());
    }

    /**
     * Package-private, as is Array(), so only this package wraps raw org.json arrays; WfJsonObject
     * uses both.
     */
    WfJsonArray(JSONArray array)
    {
        mArray = array;
    }

    JSONArray Array()
    {
        return mArray;
    }

    @Override
    public int length()
    {
        return mArray.length();
    }

    @Override
    public WfJsonReadOnlyObjectItf GetJsonObject(int index) throws WfException
    {
        try
        {
            return new WfJsonObject(mArray.getJSONObject(index));
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public void PutString(final String value)
    {
        mArray.put(value);
    }

    @Override
    public String toString()
    {
        return mArray.toString();
    }
}
