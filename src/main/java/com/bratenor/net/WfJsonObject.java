/*
 * Wraps an org.json JSONObject behind the library's JSON interfaces. Every getter and Put goes
 * through org.json and turns its JSONException into a WfException that keeps only the message.
 * PutJsonArray unwraps a WfJsonArray, so the array is stored as org.json's own type.
 */
package com.bratenor.net;

import com.bratenor.util.lang.xcpt.WfException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WfJsonObjectItf over org.json.
 */
public class WfJsonObject implements WfJsonObjectItf
{
    private final JSONObject mObject;

    public static WfJsonObject Create()
    {
        return new WfJsonObject(new JSONObject());
    }

    public static WfJsonObject Parse(final String text) throws WfException
    {
        // Null is rejected here with its own message, before it reaches the parser.
        if (text == null)
            throw new WfException("JSON text is null");
        try
        {
            // The JSONObject constructor throws JSONException for text that is not a single JSON
            // object, such as "[1]" or "abc".
            return new WfJsonObject(new JSONObject(text));
        }
        catch (JSONException e)
        {
            throw new WfException("Bad JSON object: " + e.getMessage());
        }
    }

    /**
     * Package-private: WfJsonArray wraps its elements through it.
     */
    WfJsonObject(JSONObject object)
    {
        mObject = object;
    }

    @Override
    public boolean IsNull(final String key)
    {
        return mObject.isNull(key);
    }

    @Override
    public String GetString(final String key) throws WfException
    {
        try
        {
            return mObject.getString(key);
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public boolean GetBoolean(final String key) throws WfException
    {
        try
        {
            // org.json also accepts the strings "true" and "false", in any case.
            return mObject.getBoolean(key);
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public int GetInt32(final String key) throws WfException
    {
        try
        {
            // org.json converts numbers and numeric strings, so a stored 3.9 reads as 3 rather
            // than throwing.
            return mObject.getInt(key);
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public long GetInt64(final String key) throws WfException
    {
        try
        {
            return mObject.getLong(key);
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public double GetFloat64(final String key) throws WfException
    {
        try
        {
            return mObject.getDouble(key);
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public WfJsonArrayItf GetJsonArray(final String key) throws WfException
    {
        try
        {
            return new WfJsonArray(mObject.getJSONArray(key));
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public void PutString(final String key, final String value) throws WfException
    {
        Put(key, value);
    }

    @Override
    public void PutBoolean(final String key, boolean value) throws WfException
    {
        Put(key, value);
    }

    @Override
    public void PutInt32(final String key, int value) throws WfException
    {
        Put(key, value);
    }

    @Override
    public void PutInt64(final String key, long value) throws WfException
    {
        Put(key, value);
    }

    @Override
    public void PutFloat64(final String key, double value) throws WfException
    {
        Put(key, value);
    }

    @Override
    public void PutJsonArray(final String key, WfJsonArrayItf value) throws WfException
    {
        // The cast needs an array made by WfJsonArray, e.g. from WfNetGlobals.AllocateJsonArray;
        // any other implementation fails with ClassCastException.
        Put(key, ((WfJsonArray) value).Array());
    }

    private void Put(final String key, final Object value) throws WfException
    {
        try
        {
            // org.json removes the key when the value is null, so PutString with a null string
            // drops the key. A NaN or infinite double throws and becomes a WfException.
            mObject.put(key, value);
        }
        catch (JSONException e)
        {
            throw new WfException(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        return mObject.toString();
    }
}
