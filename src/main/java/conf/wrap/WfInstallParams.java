/*
 * Reads installation parameters from the top key of a configuration branch: the default
 * connection-filter user, how premium and non-public spots are handled, and the premium deny
 * period. String fields are fetched through WfConfigWrapper with a fallback and then mapped to
 * enums by WfConfEnumStr. Open and Close act only on a non-null key whose open state needs
 * changing.
 */
package conf.wrap;

import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.util.lang.xcpt.WfException;

import conf.TConnFilterUser;
import conf.WfConfEnumStr;
import conf.WfConfigKeyItf;

class WfInstallParams implements WfInstallParamsItf {
	/**
	 * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000; the long literal makes the
	 * final multiply 64-bit.
	 */
	private static final long DEFAULT_PREMIUM_DENY_PERIOD = 12 * 60 * 60 * 1000L; // 12 Hours
	
	public static WfInstallParams Create(WfConfigKeyItf key) { 
		return new WfInstallParams(key);
	}
	
	@Override
	public void Open() throws WfException {
		if(mBranchTopKey != null) {
			if(!mBranchTopKey.IsOpen())
				mBranchTopKey.Open();
		}
	}

	@Override
	public void Close() {
		if(mBranchTopKey != null) {
			if(mBranchTopKey.IsOpen())
				mBranchTopKey.Close();
		}
	}
	
	@Override
	public TConnFilterUser GetDefaultConnFilterUser() throws WfException {
		// Falls back to the name "server" before mapping to TConnFilterUser.
		final String enumName = WfConfigWrapper.GetSafeString(mBranchTopKey, "user_conn_filter", "server");
		return WfConfEnumStr.String2TConnFilterUser(enumName);
	}
	
	@Override
	public TSpotHandling GetPremiumHandling() throws WfException {
		return GetSpotHandling("premium");
	}
	
	@Override
	public TSpotHandling GetNonPublicHandling() throws WfException {
		return GetSpotHandling("non_public");
	}	
	
	@Override
	public long GetPremiumDenyPeriod() throws WfException {
		return WfConfigWrapper.GetSafeInt64(mBranchTopKey, "premium_deny_period", DEFAULT_PREMIUM_DENY_PERIOD);
	}	
	
	private WfConfigKeyItf mBranchTopKey;
		
	private WfInstallParams(WfConfigKeyItf key) {
		mBranchTopKey = key;
	}	
	
	/**
	 * Shared by the premium and non-public lookups, which both fall back to the string "deny"
	 * before mapping.
	 */
	private TSpotHandling GetSpotHandling(final String fieldName) throws WfException {
		final String enumName = WfConfigWrapper.GetSafeString(mBranchTopKey, fieldName, "deny");
		return WfConfEnumStr.String2TSpotHandling(enumName);		
	}
}
