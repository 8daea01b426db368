/*
 * Bundles a TWiFiCardState with two long counters and an int, all fixed at creation by Create, and
 * delivers the four in one SystemStateMgr_OnNewWiFiCardState call. Keeping them in one object lets
 * the observer see a set taken together instead of values mixed from separate updates.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                          CLASS WfNotifyWiFiCardState
 *****************************************************************************************************************/
public class WfNotifyWiFiCardState implements WfNotifySystemStateItf
{
	private TWiFiCardState mValue;
	/**
	 * Like mTx and mUsedApi, stored without any range check and used only for forwarding.
	 */
	private long mRx;  
	private long mTx;
	private int mUsedApi;
	
	public static WfNotifyWiFiCardState Create (TWiFiCardState value, long rx, long tx, int usedApi)
	{
		return new WfNotifyWiFiCardState(value, rx, tx, usedApi);
	}
	private WfNotifyWiFiCardState (TWiFiCardState value, long rx, long tx, int usedApi)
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
		// Order must stay (state, rx, tx, usedApi); rx and tx are both long, so a swap would
		// compile silently.
		observer.SystemStateMgr_OnNewWiFiCardState (mValue, mRx, mTx, mUsedApi);
	}

}
