/*
 * Builds an in-memory list of premium providers once, in Create, then answers lookups by network
 * name or provider name from that list without reading the configuration again. Load walks the
 * providers array and Provider.Read copies each item's strings and SSID list; every key and array
 * opened is closed in a finally block, innermost first. Provider fills its URL templates with
 * encoded credentials on each call.
 */
package conf.wrap;

import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Finds premium providers in "/wefi/premium/providers", read once when created. The branch is
 * loaded only when a valid premium.bin exists; without it there are no providers. Each item holds
 * "name", an "ssids" array of items with "ssid", and the provider's texts: "login_format" (with
 * {id} for the identifier), the URLs "forgot_password_url", "account_create_url",
 * "account_edit_url", "balance_url", "recharge_url" (with {user} and {password}), "support_url",
 * and "balance_tag", "balance_prefix", "balance_suffix".
 */
public class WfPremiumResolver implements WfPremiumResolverItf {

	/**
	 * A missing "/wefi/premium" key leaves the list empty, so lookups return null rather than
	 * fail; an exception from Load propagates and no resolver is returned.
	 */
	public static WfPremiumResolver Create(WfConfigItf config) throws WfException {
		WfPremiumResolver resolver = new WfPremiumResolver();
		WfConfigKeyItf premium = config.GetItemByAbsolutePath("/wefi/premium");
		if (premium != null)
			resolver.Load(premium);
		return resolver;
	}

	@Override
	public WfPremiumProviderItf GetProvider(final Ssid ssid) {
		if (ssid == null)
			return null;
		// Matching uses the UTF-8 decoded text, exact and case-sensitive; providers are tried in
		// item order, so an SSID listed under two providers goes to the first.
		final String name = ssid.toString();
		for (Provider p : mProviders) {
			if (p.mSsids.contains(name))
				return p;
		}
		return null;
	}

	@Override
	public WfPremiumProviderItf GetProviderByName(final String provider) {
		for (Provider p : mProviders) {
			// Items with no name never match, and a null provider name finds nothing, because
			// equals(null) is false.
			if (p.mName != null && p.mName.equals(provider))
				return p;
		}
		return null;
	}

	private void Load(WfConfigKeyItf premium) throws WfException {
		WfConfigArrayItf providers = null;
		premium.Open();
		try {
			// providers stays null when the sub-array is missing, which the finally block checks
			// before closing it.
			providers = premium.GetSubArray("providers");
			if (providers == null)
				return;
			providers.Open();
			for (int i = 0, n = providers.Size(); i < n; i++) {
				WfConfigKeyItf item = providers.GetItem(i);
				// Each item is closed in its own finally, even when Read throws.
				item.Open();
				try {
					mProviders.add(Provider.Read(item));
				} finally {
					item.Close();
				}
			}
		} finally {
			if (providers != null)
				providers.Close();
			premium.Close();
		}
	}

	private WfPremiumResolver() {
	}

	/**
	 * Filled only by Load, in item order, and read afterwards by the two lookups.
	 */
	private final ArrayList<Provider> mProviders = new ArrayList<Provider>();

	private static class Provider implements WfPremiumProviderItf {
		String mName;
		ArrayList<String> mSsids = new ArrayList<String>();
		String mLoginFormat;
		String mForgotPasswordUrl;
		String mAccountCreateUrl;
		String mAccountEditUrl;
		String mBalanceUrl;
		String mRechargeUrl;
		String mSupportUrl;
		String mBalanceTag;
		String mBalancePrefix;
		String mBalanceSuffix;

		static Provider Read(WfConfigKeyItf item) throws WfException {
			Provider p = new Provider();
			p.mName = item.GetString("name");
			p.mLoginFormat = item.GetString("login_format");
			p.mForgotPasswordUrl = item.GetString("forgot_password_url");
			p.mAccountCreateUrl = item.GetString("account_create_url");
			p.mAccountEditUrl = item.GetString("account_edit_url");
			p.mBalanceUrl = item.GetString("balance_url");
			p.mRechargeUrl = item.GetString("recharge_url");
			p.mSupportUrl = item.GetString("support_url");
			p.mBalanceTag = item.GetString("balance_tag");
			p.mBalancePrefix = item.GetString("balance_prefix");
			p.mBalanceSuffix = item.GetString("balance_suffix");
			WfConfigArrayItf ssids = item.GetSubArray("ssids");
			if (ssids != null) {
				ssids.Open();
				try {
					for (int i = 0, n = ssids.Size(); i < n; i++) {
						WfConfigKeyItf s = ssids.GetItem(i);
						s.Open();
						try {
							String ssid = s.GetString("ssid");
							// SSID items without an "ssid" string are skipped rather than stored
							// as null.
							if (ssid != null)
								p.mSsids.add(ssid);
						} finally {
							s.Close();
						}
					}
				} finally {
					ssids.Close();
				}
			}
			return p;
		}

		@Override
		public String Name() {
			return mName;
		}

		@Override
		public boolean HasCredentials() {
			// An empty format counts as none, so LoginName then returns the identifier unchanged.
			return mLoginFormat != null && mLoginFormat.length() > 0;
		}

		@Override
		public String LoginName(final String identifier) {
			if (!HasCredentials())
				return identifier;
			// Every {id} is replaced: format "{id}@realm" with identifier "user1" gives
			// "user1@realm".
			return mLoginFormat.replace("{id}", identifier);
		}

		@Override
		public String ForgotPasswordUrl() {
			return mForgotPasswordUrl;
		}

		@Override
		public String AccountCreateUrl() {
			return mAccountCreateUrl;
		}

		@Override
		public String AccountEditUrl(final String userName, final String password) {
			return WithCredentials(mAccountEditUrl, userName, password);
		}

		@Override
		public String BalanceUrl(final String userName, final String password) {
			return WithCredentials(mBalanceUrl, userName, password);
		}

		@Override
		public String RechargeUrl(final String userName, final String password) {
			return WithCredentials(mRechargeUrl, userName, password);
		}

		@Override
		public String SupportUrl() {
			return mSupportUrl;
		}

		@Override
		public String BalanceTag() {
			return mBalanceTag;
		}

		@Override
		public String BalancePrefix() {
			return mBalancePrefix;
		}

		@Override
		public String BalanceSuffix() {
			return mBalanceSuffix;
		}

		private static String WithCredentials(final String url, final String userName, final String password) {
			if (url == null)
				return null;
			// Values are encoded before they are inserted, so "/bal?u={user}&p={password}" with
			// user "a b" and password "x&y" becomes "/bal?u=a+b&p=x%26y". URLEncoder escapes
			// braces, so an encoded user name cannot bring a {password} marker into the second
			// replace.
			return url.replace("{user}", Encode(userName)).replace("{password}", Encode(password));
		}

		private static String Encode(final String s) {
			try {
				// A null credential is encoded as the empty string, which leaves an empty
				// parameter.
				return URLEncoder.encode(s == null ? "" : s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}
	}
}
