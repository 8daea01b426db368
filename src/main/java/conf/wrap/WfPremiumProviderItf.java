/*
 * Describes a premium hotspot provider: its name, credentials, login name, account and support
 * URLs (some built from user name and password), and balance tag, prefix and suffix.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfPremiumProviderItf extends WfUnknownItf {
	String Name();
	
	boolean HasCredentials();
	String LoginName(final String identifier);
	
	String ForgotPasswordUrl();
	String AccountCreateUrl();
	String AccountEditUrl(final String userName, final String password);
	String BalanceUrl(final String userName, final String password);
	String RechargeUrl(final String userName, final String password);
	String SupportUrl();
	
	String BalanceTag();
	String BalancePrefix();
	String BalanceSuffix();	
}
