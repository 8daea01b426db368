/*
 * Holds one realm's user name, password, realm id and auto-login choice, all fixed at creation,
 * plus a wrong-credentials flag that can change. The WISPr getters return the same user name and
 * password as the plain getters, so a WISPr login uses exactly what the user entered for the
 * realm. Clone carries the flag over, so a copy reports the same rejection state as its source.
 */
package com.bratenor.core.opn;

/**
 * A realm's credentials as WfOpnRealmCredsMgr keeps them. The wrong-credentials flag is set when a
 * login with them is rejected.
 */
public class WfOpnRealmCreds implements WfOpnRealmCredsItf
{
	private final String mUsername;
	private final String mPassword;
	private final String mRealmId;
	private final boolean mAllowAutoLogin;
	/**
	 * Starts false; only SetWrongCredentials, or the copying inside Clone, changes it.
	 */
	private boolean mWrongCredentials = false;

	public static WfOpnRealmCreds Create(final String username, final String password, final String realmId, boolean allowAutoLogin)
	{
		return new WfOpnRealmCreds(username, password, realmId, allowAutoLogin);
	}

	private WfOpnRealmCreds(final String username, final String password, final String realmId, boolean allowAutoLogin)
	{
		mUsername = username;
		mPassword = password;
		mRealmId = realmId;
		mAllowAutoLogin = allowAutoLogin;
	}

	@Override
	public String Username()
	{
		return mUsername;
	}

	@Override
	public String Password()
	{
		return mPassword;
	}

	@Override
	public String WisprUsername()
	{
		return mUsername;
	}

	@Override
	public String WisprPassword()
	{
		return mPassword;
	}

	@Override
	public String RealmId()
	{
		return mRealmId;
	}

	@Override
	public boolean AllowAutoLogin()
	{
		return mAllowAutoLogin;
	}

	@Override
	public boolean IsWrongCredentials()
	{
		return mWrongCredentials;
	}

	public void SetWrongCredentials(boolean wrong)
	{
		mWrongCredentials = wrong;
	}

	@Override
	public WfOpnRealmCreds Clone()
	{
		// Create leaves the flag false, so it is copied on its own here.
		WfOpnRealmCreds copy = Create(mUsername, mPassword, mRealmId, mAllowAutoLogin);
		copy.mWrongCredentials = mWrongCredentials;
		return copy;
	}
}
