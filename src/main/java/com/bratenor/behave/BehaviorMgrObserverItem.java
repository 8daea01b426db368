/*
 * Immutable holder of one flag. It can only be built through Create because the constructor is
 * private, and the final field keeps the flag fixed while the item waits to be read.
 */
package com.bratenor.behave;

/**
 * One stored item waiting to be told to the observers: whether a report was being sent when it
 * was added.
 */
class BehaviorMgrObserverItem
{
    private final boolean mIsSendingInProgress;

    static BehaviorMgrObserverItem Create(boolean isSendingInProgress)
    {
        return new BehaviorMgrObserverItem(isSendingInProgress);
    }

    private BehaviorMgrObserverItem(boolean isSendingInProgress)
    {
        mIsSendingInProgress = isSendingInProgress;
    }

    boolean GetIsSendingInProgress()
    {
        return mIsSendingInProgress;
    }
}
