/*
 * Bundles a TCellCardState with two long counters and an int, all captured by Create, and delivers
 * the four together in one call to SystemStateMgr_OnNewCellCardState. Grouping them in one object
 * means the observer gets a consistent set taken at a single moment rather than pieces from
 * separate updates.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyCellCardState
 *****************************************************************************************************************/
public class WfNotifyCellCardState implements WfNotifySystemStateItf
{
	private TCellCardState mValue;
	/**
	 * Like mTx and mUsedApi, stored without validation; the code gives them no meaning beyond
	 * forwarding.
	 */
	private long mRx;  
	private long mTx;
	private int mUsedApi;
	
	public static WfNotifyCellCardState Create (TCellCardState value, long rx, long tx, int usedApi)
	{
		return new WfNotifyCellCardState(value, rx, tx, usedApi);
	}
	private WfNotifyCellCardState (TCellCardState value, long rx, long tx, int usedApi)
	{
		mValue = value;
		mRx = rx;
		mTx = tx;
		mUsedApi = usedApi;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// Argument order (state, rx, tx, usedApi) must match the observer signature; since rx and
		// tx are both long, swapping them would still compile.
		observer.SystemStateMgr_OnNewCellCardState (mValue, mRx, mTx, mUsedApi);
	}

}
