/*
 * A public entry point that hands callers a BehaviorMgrItf while BehaviorMgr stays
 * package-private. Any WfException from BehaviorMgr.Create passes straight through.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Creates the behaviour manager, whose class is not public.
 */
public class BehaveFactory
{
    private BehaveFactory()
    {
    }

    /**
     * dir is the folder of the behaviour files; the observer is told of each new session id.
     */
    public static BehaviorMgrItf Create(final String dir, WfAuditConnObserverItf observer) throws WfException
    {
        return BehaviorMgr.Create(dir, observer);
    }
}
