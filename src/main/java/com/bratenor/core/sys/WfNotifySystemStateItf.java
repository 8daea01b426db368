/*
 * Each queued change knows which observer method to call, so the manager can dispatch it to any
 * observer.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * One system state change queued by WfSystemStateMgr; it calls the matching observer method.
 */
public interface WfNotifySystemStateItf
{
	void TellObserver(WfSystemStateMgrObserverItf observer);
}
