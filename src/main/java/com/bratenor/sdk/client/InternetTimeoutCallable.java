/*
 * Serves as a timeout check for an Internet search on the high-level client. It returns true when
 * a result has already arrived, and false after reporting a timeout otherwise.
 */
package com.bratenor.sdk.client;

import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.util.base.LogChannel;

import java.util.concurrent.Callable;

class InternetTimeoutCallable implements Callable<Boolean> {
    private static final LogChannel LOG = BaseLogger.getLogger();
    private WeFiHighLevelClient m_clnt;

    public InternetTimeoutCallable(WeFiHighLevelClient clnt)
    {
        m_clnt = clnt;
    }

    public Boolean call()
    {
        Boolean ret = true;

        try
        {
            // Example: with no result flagged, ret becomes false and the observer gets TIMEOUT
            // with null; an observer exception is logged and false is still returned.
            if (!m_clnt.m_gotInternetResult)
            {
                ret = false;
                m_clnt.m_highObsrvr.onInternetSearchEnded(WeFiSearchEndReason.TIMEOUT, null);
            }
        }
        catch (Exception e)
        {
            LOG.e(Log.getStackTraceString(e));
        }
        return ret;
    }
}
