/*
 * Holds cached WiMAX data and a connected flag under the instance lock, and reports connect,
 * disconnect and RSSI events to the behavior manager as notification objects. GetWimaxData fills
 * the cache from the system request provider on first use, and SetWimaxConnected replaces it with
 * a copy of the given data. Notifications are sent outside the lock.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.behave.notif.WimaxRssiChanged;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.types.WfWimax;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Keeps the WiMAX data and connection state and reports WiMAX
 * events to the behavior manager.
 */
public class WfWimaxMgr implements WfWimaxMgrItf {
	private BehaviorMgrItf mBehaviorMgr;
	private WfSystemRequestProviderItf mSystemRequestProvider;
	private WfWimaxItf mWimaxData;
	private boolean    mWimaxConnected;

	/**
	 * Get a new instance of WfWimaxMgr.
	 * @return A new instance.
	 * @throws WfException
	 */
	public static WfWimaxMgr Create(
			BehaviorMgrItf behaviorMgr,
			WfSystemRequestProviderItf systemRequestProvider
			) throws WfException{
		return new WfWimaxMgr(behaviorMgr,systemRequestProvider);
	}

	private WfWimaxMgr(
			BehaviorMgrItf behaviorMgr,
			WfSystemRequestProviderItf systemRequestProvider){
		mBehaviorMgr = behaviorMgr;
		mSystemRequestProvider = systemRequestProvider;
	}

	@Override
	public void SetWimaxDisconnected(long timeStamp){
		synchronized(this){
			mWimaxConnected = false;
		}
		// Notify runs after the lock is released, so the behavior manager's handling does not hold
		// this object's lock. The cached data survives disconnection.
		mBehaviorMgr.Notify(new WimaxNetworkDisconnected(timeStamp));    
	}

	@Override
	public WfWimaxItf GetWimaxData(){
		synchronized (this){
			if(mWimaxData == null){
				// Fetched only while the cache is empty; later calls return the cached copy even
				// after a disconnect.
				mWimaxData = WfWimax.CopyInterface(mSystemRequestProvider.GetWimaxData());
			}
		}
		return mWimaxData;
	}

	@Override
	public void SetWimaxConnected
		(long timeStamp
		,WfWimaxItf wimaxData
		,final Traffic traffic
		,final Traffic wefiTraffic
		)
	{
		synchronized(this){
			mWimaxData = WfWimax.CopyInterface(wimaxData);
			mWimaxConnected = true;
		}
		// Both Traffic arguments are dereferenced here, so neither may be null.
		mBehaviorMgr.Notify(new WimaxNetworkConnected(timeStamp, 
				traffic.mRx, traffic.mTx, traffic.mUsedApi, 
				wefiTraffic.mRx, wefiTraffic.mTx, wefiTraffic.mUsedApi));
	}

	@Override
	public int GetWimaxQuality(){  //not implemented; always 0
		return 0;
	}

	@Override
	public void NotifyRssiChanged(long timeStamp, int newRssi_dBm) {
		mBehaviorMgr.Notify(new WimaxRssiChanged(timeStamp,newRssi_dBm));    			
	}

	@Override
	public boolean IsWimaxConnected(){
		synchronized(this){
			// Needs both cached data and the flag, so after SetWimaxDisconnected this is false
			// even though the data stays. The nested synchronized call re-enters the same lock.
			return IsWimaxAvailable() && mWimaxConnected;
		}
	}

	private boolean IsWimaxAvailable(){
		synchronized(this){
			return (mWimaxData != null);
		}
	}
	
	
}//class WfWimaxMgr
