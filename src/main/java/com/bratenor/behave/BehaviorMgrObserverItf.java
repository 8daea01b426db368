/*
 * Callback contract with two events: a stored item, flagged by whether sending was under way, and
 * a foreground application change with its time and name.
 */
package com.bratenor.behave;

/**
 * Told by the behaviour manager when an item was stored and when another application came to the
 * foreground.
 */
public interface BehaviorMgrObserverItf
{
	/**
	 * isNowSending tells whether a report was being sent, so the item went to the pending list.
	 */
	void BehaviorMgr_OnItemAdded(boolean isNowSending);

	void BehaviorMgr_OnForegroundChange(long timeStamp, String appName);
}
