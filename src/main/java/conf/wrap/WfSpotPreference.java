package conf.wrap;

import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

/**
 * A user preference for one spot, keyed either by SSID, which also carries affinity and encryption
 * mode, or by BSSID, which has affinity none and encryption unknown.
 */
public class WfSpotPreference implements WfSpotPreferenceItf
{
	private boolean		mExpireBlacklisted; // expire at most once Blacklist period is over
	private TUserPreference mPref;
	private long		mPrefTime; // system time of preference last set (ms)
	private Ssid		mSsid;
	private Bssid		mBssid;
	private TAffinity 	mAffinity; // Configured affinity
	private TEncMode	mEncMode; // Configured encryption mode        
	
	public static WfSpotPreference Create(final Ssid ssid, TUserPreference pref,boolean expireBlacklisted, long prefTime, TAffinity affinity, TEncMode encMode)
	{ 
		return new WfSpotPreference(ssid, pref, expireBlacklisted, prefTime, affinity, encMode);
	}
	
	public static WfSpotPreference Create(final Bssid bssid, TUserPreference pref,boolean expireBlacklisted, long prefTime)
	{ 
		return new WfSpotPreference(bssid, pref, expireBlacklisted, prefTime);
	}
	
	private WfSpotPreference(final Bssid bssid, TUserPreference pref,boolean expireBlacklisted, long prefTime)
	{
		mAffinity = TAffinity.APA_NONE;
		mEncMode = TEncMode.ENC_UNKNOWN;
		mExpireBlacklisted=true; 
 		mBssid=bssid; 
 		mPref=pref; 
 		mExpireBlacklisted=expireBlacklisted; 
 		mPrefTime=prefTime;
 		LogUserPrefConstruct();
 	}
    private WfSpotPreference(final Ssid ssid, TUserPreference pref,boolean expireBlacklisted, long prefTime, TAffinity affinity, TEncMode encMode) {
        mSsid=ssid; 
        mPref=pref;
        mExpireBlacklisted=expireBlacklisted;
        mPrefTime=prefTime;
        mAffinity = affinity;
        mEncMode=encMode; 
        LogUserPrefConstruct();
    }
    
	public Bssid GetBssid()
	{
		return mBssid;
	}
	public Ssid GetSsid()
	{
		return mSsid;
	}     
	public TUserPreference GetUserPreference()
	{
		return mPref;
	}
	public boolean GetExpireBlacklisted()
	{
		return mExpireBlacklisted;
	}
	public long GetUserPreferenceTime()
	{
		return mPrefTime;
	}
	public void SetUserPreference(TUserPreference pref, boolean expireBlacklisted)
	{
		// Setting the same preference again does nothing, so the time, expire flag and log stay as
		// they were, and a repeated blacklist does not restart its period.
		if (pref!=mPref)
		{
			mPref=pref;
			mExpireBlacklisted=expireBlacklisted;
			mPrefTime=LocalTime();				
			LogUserPrefSet();
		}
	}
	/**
	 * Expire a user preference of "black list" once the blacklist period is over.
	 * @param isOpn 
	 */
	public boolean RefreshUserPreference(boolean isOpn)
	{
		boolean isBlackList=mPref==TUserPreference.UPRF_BLACKLIST;
		boolean isTempBlackList=IsBlacklistLimitedTime(isOpn);
		// Only a blacklist with the expire flag set, on an open spot or one configured with no
		// encryption, can expire; every other case returns false.
		if (!mExpireBlacklisted || !isBlackList || !isTempBlackList)
			return false;
		long now=LocalTime();
		// The blacklist ends once the elapsed time reaches the removal period; e.g. set at 1000 ms
		// with a 60000 ms period, it expires from now=61000.
		if (now-mPrefTime>=WfApQuality.mTmRemoveFromBlacklistMillis)
		{
			// The time restarts at the moment of expiry, and true is returned only on this path.
			mPrefTime=now;
			mPref=TUserPreference.UPRF_NONE;
			LogUserPrefRefresh(isOpn);
			return true;
		}
		return false;
	}
	
	 private boolean IsBlacklistLimitedTime(boolean isOpn) {
	        // a denied SSID is banned only for a limited time if it is open or its encryption is none
	        return (isOpn || (mEncMode==TEncMode.ENC_NONE));
    }
	/** The affinity value of the AP connected
	 * @return The affinity. 
	 */
	public TAffinity GetAffinity() {
	    return mAffinity;
	}
	/** Set the affinity value of the AP.
	 * @param affinity The affinity.
	 */
	public void SetAffinity(TAffinity affinity) {
	    mAffinity=affinity;
	}
    /** The ENC type of the spot described by the user provided configuration.
     * @return The ENC mode. 
     */
    public TEncMode GetEncMode() {
        return mEncMode;
    }
    /** Set the ENC type of the Spot described by the user provided configuration. 
     * @param encMode
     */
    public void SetEncMode(TEncMode encMode) {
        mEncMode=encMode;
    }
	private static long LocalTime()
	{
		return TimeGlobals.GetFactory().LocalTime();
	}

	private void	       LogUserPrefConstruct()
	{
		// The debug line is built only at log level 4 or higher, which keeps string work off the
		// normal path.
		if (WfLog.mLevel>=4)
			LogUserPrefChange("New Spot Pref Created","unknown");
	}
	
	private void	       LogUserPrefSet()
	{
		if (WfLog.mLevel>=4)
			LogUserPrefChange("Set new user pref","unknown");
	}
	private void	       LogUserPrefRefresh(boolean isOpn)
	{
		if (WfLog.mLevel>=4)
			LogUserPrefChange("User pref changed while refresh",isOpn?"true":"false");
	}

	private void		    LogUserPrefChange(final String changeText,final String isOpnText)
	{
		String ssid=(mSsid==null)?"null":mSsid.toString();
		String pref=WfTypeStr.TUserPreference_(mPref);
		String time=(new Long(mPrefTime)).toString();
		String encMode=WfTypeStr.TEncMode_(mEncMode);
		String affinity=WfTypeStr.TAffinity_(mAffinity);
		WfLog.Debug("UserPref","User preference for SSID " + ssid+", "+changeText+": "+
				 "UserPref="+pref+ ", time="+time+", enc="+encMode+", affinity="+affinity+", isOpn="+isOpnText);
	}
}
