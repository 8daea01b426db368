package com.bratenor.core.opa;

/**
 * OPA Notification Controller. 
 * Contains AppId and NetworkId (pair gets uniquely identified)
 * Control Time 
 */
public class WfOpaNotifControl
{
	//Members
	// App Id
	private String 	mAppId;
	// Network Id
	private String 	mNetId;
	// Current time stamp  
	private long mTimestamp=0;
	// This is calculated as current timestamp + control interval 
	// This field is compared with currnet time stamp
	public long mControlTime=0;
	/**
	 * C'tor
	 * @param appId
	 * @param netId
	 * @param controlTime
	 */
	private WfOpaNotifControl( final String appId, final String netId, long controlTime)
	{
		SetId(appId, netId);
		// The given time is stored as the time stamp, not as the control time; mControlTime stays
		// 0 until SetInterval is called.
		mTimestamp=controlTime;
	}
	/**
	 * Create
	 * @param appId
	 * @param netId
	 * @param controlTime
	 * @return
	 */
	public static WfOpaNotifControl Create(final String appId, final String netId, long controlTime)
	{
		return new WfOpaNotifControl(appId,netId,controlTime);
	}
	/**
	 * Set
	 * @param appId
	 * @param netId
	 */
	public void SetId(final String appId, final String netId)
	{
		mAppId=appId;
		mNetId=netId;
	}	
	/**
	 * Sets control time to time stamp plus the given interval
	 * @param interval 
	 */
	public void SetInterval(int interval)
	{
		// For example, a time stamp of 1000 and an interval of 300 give a control time of 1300.
		mControlTime = mTimestamp + interval;
	}	
	/**
	 * Hash Code
	 */
	public int hashCode()
	{
		// Only the two ids feed the hash, so it agrees with equals; a null id throws here.
		return mAppId.hashCode()*mNetId.hashCode();
	}
	
	/**
	 * Equals
	 */
	public boolean equals(Object other)
	{
		//Internal class, no other type possible 
		WfOpaNotifControl otherCtrl=(WfOpaNotifControl)other;
		// Time stamp and control time are ignored, so two controls for the same app and network
		// pair are equal.
		if (!mAppId.equals(otherCtrl.mAppId))
			return false;
		if (!mNetId.equals(otherCtrl.mNetId))
			return false;
		return true;
	}

}
