/*
 * Creates named java.util.Timer instances whose names carry a per-name sequence number, for
 * example "sync(0)" and then "sync(1)", so repeated names stay distinct.
 */
package com.bratenor.cross.factories.time;

import com.bratenor.ext.util.base.BaseUtilExt;

import java.util.Map;
import java.util.Timer;

public class WeFiUtilTimer extends Timer
{
    private static Map<String, Integer> m_counter = BaseUtilExt.createMap();

    private WeFiUtilTimer(String name)
    {
        super(name);
    }

    /**
     * Returns how many timers were already created under this name, starting at 0, and stores that
     * count plus one.
     */
    private static Integer getCount(String aTimerName)
    {
        Integer c = m_counter.get(aTimerName);
        if (null == c)
            c = 0;

        m_counter.put(aTimerName, c + 1);
        return c;
    }

    public static WeFiUtilTimer create(String aTimerName)
    {
        StringBuilder buf = new StringBuilder(aTimerName).
                append("(").append(getCount(aTimerName)).append(")");

        String name = buf.toString();
        WeFiUtilTimer res = new WeFiUtilTimer(name);

        return res;
    }

}
