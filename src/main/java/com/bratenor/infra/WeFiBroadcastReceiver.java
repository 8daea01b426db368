/*
 * Abstract receiver base that listens for one action and routes each broadcast through logging, a
 * subclass filter and a subclass handler. The constructor builds the IntentFilter and a log label.
 * register and unregister use the application context. onReceive tags the broadcast with a global
 * counter and asks getExtraData whether to ignore it. If not ignored, it wraps the broadcast in a
 * runnable that calls inReceive, either on the pool or inline.
 */
package com.bratenor.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

@SuppressWarnings("WeakerAccess")
public abstract class WeFiBroadcastReceiver extends BroadcastReceiver
{
    static protected LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);
    protected final String CLASS_NAME = getClass().getName();
    /**
     * Fixed markers written at the start and end of each onReceive's debug output, so one
     * broadcast's lines can be picked out of the log.
     */
    private static final String ACTION_START = "+~+~";
    private static final String ACTION_END = "-~-~";
    private final IntentFilter INTENT_FILTER;
    private final String LOG_STR;
    private PoolExecutor m_executor;
    /**
     * Static, so the count is shared by every receiver instance and subclass; ids are global
     * sequence numbers, not per receiver.
     */
    private static int s_counter = 0;

    /**
     * With a null intentName, both the filter and LOG_STR stay null. Every "_ACTION" occurrence is
     * removed for the label, so "FOO_ACTION_CHANGED" becomes "FOO_CHANGED".
     */
    public WeFiBroadcastReceiver( String intentName, PoolExecutor ex)
    {
        String logStr = null;
        IntentFilter filter = null;
        try {
            m_executor = ex;
            if (intentName != null) {
                filter = new IntentFilter();
                filter.addAction(intentName);
                logStr = intentName.replace("_ACTION", "");
            }
        } catch (Exception unexpected) {
            ErrorReportsMngr.errorReport(unexpected, "intentName=", intentName);
        }
        // Assigned after the try so the final fields get a value even when construction threw.
        INTENT_FILTER = filter;
        LOG_STR = logStr;
    }

    protected abstract BroadcastExtraData getExtraData(final Context ctx, final Intent intent);

    protected abstract void inReceive(Context context, Intent intent, BroadcastExtraData dt);

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Incremented first so the same number tags this broadcast's log lines and its runnable.
        ++s_counter;
        String data= "null";
        String intentData = "";
        try {
            Uri uri = null;
            Bundle bundle = null;
            if (intent != null) {
                uri = intent.getData();
                bundle = intent.getExtras();
            }
            // A failure here only loses the log text; handling continues with an empty intentData.
            intentData = BaseUtilExt.buildStr( "(", s_counter, ") ", intent, " [", uri, ",", bundle, "] " );
        } catch (Exception unexpected) {
            LOG.e("error creating intentData: ", unexpected.getMessage() );
        }

        LOG.d(ACTION_START, intentData, " :: ", getClass().getName(), ACTION_START);
        try {
            // Runs on the receiving thread before any hand-off, so the ignore decision is
            // synchronous. A null result is allowed and reaches inReceive as null.
            BroadcastExtraData dt = getExtraData(context, intent);
            if (dt != null) {
                data = dt.toString();
                if (dt.ignoreThisEvent()) {
                    LOG.i("<<< {IGNORING} ", data, " ", LOG_STR, " >>>");
                    // An ignored event returns before the closing marker is logged.
                    return;
                }
            }

            LOG.i("<<< (" + s_counter, ") ", data, " ", LOG_STR, " >>>");
            WeFiRunnable runnable = new WeFiBroadcastRunnable(LOG_STR, context, intent, dt,s_counter);
            // With an executor, inReceive runs later on a pool thread and onReceive returns at
            // once. Without one, it runs inline before the end marker.
            if( m_executor!=null ){
                runnable.submitOnThreadPool();
            }else{
                runnable.run();
            }
        } catch (Exception unexpected) {
            ErrorReportsMngr.errorReport(unexpected, "logData=", data);
        }
        LOG.d(ACTION_END, intentData, ACTION_END);
    }

    private IntentFilter getIntentFilter()
    {
        return INTENT_FILTER;
    }

    /**
     * Registers on the application context, not on the given component. It returns
     * registerReceiver's result, or null after a reported failure.
     */
    public Intent register(Context ctx)
    {
        Intent intent = null;
        try {
            intent = ctx.getApplicationContext().registerReceiver(this, getIntentFilter());
        } catch (Exception e) {
            ErrorReportsMngr.errorReport(e, "Context=", ctx != null ? ctx.toString() : "null");
        }
        return intent;
    }

    /**
     * Errors, such as the receiver never having been registered, are only logged as a warning.
     */
    public void unregister(Context ctx)
    {
        try {
            LOG.d( "Unregistering: ", LOG_STR );
            ctx = ctx.getApplicationContext();
            ctx.unregisterReceiver(this);
        } catch (Exception ex) {
            LOG.w("Error in WeFiBroadcastReceiver.unregister: ", ex.toString());
        }
    }


    /**
     * Inner class so it can read the outer m_executor and LOG_STR and call inReceive.
     */
    class WeFiBroadcastRunnable extends WeFiRunnable
    {
        private Context m_ctx;
        private Intent m_intnt;
        private BroadcastExtraData m_extraData;
        private long m_id;

        WeFiBroadcastRunnable(final String tag, final Context ctx, final Intent intnt, final BroadcastExtraData extraData,int id)
        {
            super(WeFiBroadcastReceiver.this.m_executor, tag);
            m_ctx = ctx;
            m_intnt = intnt;
            m_extraData = extraData;
            m_id = id;
        }

        @Override
        public void onRun() throws Exception
        {
            String logStr = "null";
            if( m_extraData != null ){
                logStr = m_extraData.toString();
            }
            // The closing line is skipped if inReceive throws, because the exception leaves onRun
            // first.
            WeFiRunnable.LOG.i("[+[+[+ (" + m_id, ") " , logStr, " ", LOG_STR, " +]+]+]");
            inReceive(m_ctx, m_intnt, m_extraData);
            WeFiRunnable.LOG.i("[-[-[- (" + m_id, ") " , logStr, " ", LOG_STR, " -]-]-]");
        }
    }
}
