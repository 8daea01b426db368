/*
 * Read-only view with getters alone; its filter and handling getters match those of
 * WfPreferencesItf, which also has setters. Open it before reading and close it afterwards.
 */
package conf.wrap;

import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.TConnFilterUser;

/**
 * The "/wefi/install_params" branch: the defaults chosen at installation.
 */
public interface WfInstallParamsItf extends WfUnknownItf {
	void Open() throws WfException;
	void Close();

	TConnFilterUser GetDefaultConnFilterUser() throws WfException;
	TSpotHandling GetPremiumHandling() throws WfException;
	TSpotHandling GetNonPublicHandling() throws WfException;
	/** How long a premium "deny" holds before it turns to "ask" (ms). */
	long GetPremiumDenyPeriod() throws WfException;
}
