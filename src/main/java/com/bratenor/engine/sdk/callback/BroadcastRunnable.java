/*
 * Base of the broadcast actions. A subclass supplies activate for one client and matchingCallback
 * as the filter. onRun hands both to the collection, which picks the matching clients and calls
 * activate for each.
 */
package com.bratenor.engine.sdk.callback;

import com.bratenor.engine.sdk.SdkAction;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * An SDK action sent to every registered client whose init flags hold matchingCallback(); it runs
 * on the SDK task pool (see SdkClientsSmartCollection.broadcast).
 */
public abstract class BroadcastRunnable extends WeFiRunnable implements SdkAction
{
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

    /**
     * The broadcast goes to the clients this collection holds when onRun runs, not when the action
     * was made.
     */
    private SdkClientsSmartCollection m_clntsColl;

    public BroadcastRunnable(SdkClientsSmartCollection clntsColl)
    {
        // All broadcast actions share one task name; toString gives the subclass name instead.
        super(PoolExecutor.SDK_TASKS, "BroadcastRunnable");
        m_clntsColl = clntsColl;
    }

    /**
     * The callback flag a client must have registered at init to receive this action.
     */
    protected abstract WeFiCallbackBitFlags matchingCallback();

    @Override
    public void onRun() throws Exception
    {
        // matchingCallback is read on each run; every subclass here returns a fixed flag.
        m_clntsColl.broadcast(this, matchingCallback());
    }

    @Override
    public String toString()
    {
        // For example, an ApListRefreshedAction prints as "ApListRefreshedAction".
        return getClass().getSimpleName();
    }
}
