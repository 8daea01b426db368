/*
 * Package-private pair of a TUserPreference and its configuration attribute string, built through
 * Create and read back through the two getters.
 */
package conf.wrap;

import com.bratenor.types.core.TUserPreference;

class WfSpotPrefAttr {
	public static WfSpotPrefAttr Create(TUserPreference pref, final String config) { 
		return new WfSpotPrefAttr(pref, config);
	}
	
	public TUserPreference GetPref() {
		return mPref;
	}
	
	public String GetConfigAttr() {
		return mConfigAttr;
	}	
	
	private TUserPreference	mPref;
	private String mConfigAttr;
	
	private WfSpotPrefAttr(TUserPreference pref, final String config) {
		mPref = pref;
		mConfigAttr = config;
	}	
}
