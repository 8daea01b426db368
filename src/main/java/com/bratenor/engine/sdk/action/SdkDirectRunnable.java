/*
 * Base of the per-client actions. A subclass stores its arguments, and when the pool runs onRun,
 * this action and the stored identity go to the client collection, which calls activate for that
 * client. clntsColl() and state() read the SdkEventsHandler at call time, so subclasses see its
 * current values, not those at construction.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.sdk.SdkAction;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * An SDK action that answers only the client that asked: when run on the SDK task pool it is
 * activated with that client (see SdkClientsSmartCollection.executeDirectAction).
 */
public abstract class SdkDirectRunnable extends WeFiRunnable implements SdkAction
{
    /**
     * One logger for the SDK section, shared by every subclass.
     */
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

    /**
     * This is the identity of the asking client, the one onRun hands to the collection; subclasses
     * may read it.
     */
    protected WeFiSdkClientIdentity m_clntId;

    /**
     * The handler is kept rather than its values, so each call reads the current collection and
     * state.
     */
    private SdkEventsHandler m_sdkEvntsHndlr;

    /**
     * Every direct action gets the same task name, so toString is what tells them apart by class.
     */
    public SdkDirectRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr)
    {
        super(PoolExecutor.SDK_TASKS, "SdkDirectRunnable");
        m_clntId = clntId;
        m_sdkEvntsHndlr = sdkEvntsHndlr;
    }

    /**
     * The registered clients.
     */
    protected SdkClientsSmartCollection clntsColl()
    {
        return m_sdkEvntsHndlr.sdkClnts();
    }

    /**
     * The last state the engine reported, null until the engine finished its init.
     */
    protected WeFiExtendedState state()
    {
        return m_sdkEvntsHndlr.state();
    }

    @Override
    public void onRun() throws Exception
    {
        // The collection, not this class, finds the client for m_clntId and calls activate. What
        // happens when that client is no longer registered is decided there.
        clntsColl().executeDirectAction(m_clntId, this);
    }

    @Override
    public String toString()
    {
        // For example, an OpenFileAction prints as "OpenFileAction", whatever its arguments.
        return getClass().getSimpleName();
    }
}
