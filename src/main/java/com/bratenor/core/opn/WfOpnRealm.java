/*
 * Holds one realm's fixed record fields plus two mutable settings: the auto-login choice and the
 * credentials. mAutoLogin starts from allowAutoSignIn and changes only through SetAutoLogin. Clone
 * rebuilds a realm from the record fields, then copies the current choice and a clone of the
 * credentials, so changing the copy leaves the source untouched.
 */
package com.bratenor.core.opn;

/**
 * A realm as WfOpnRealmMgr builds it from the community cache. Auto-login starts as the realm
 * record allows it and follows the user's choice once one is stored.
 */
public class WfOpnRealm implements WfOpnRealmItf
{
	private final String mId;
	private final String mDisplayName;
	private final TOpnRealmType mType;
	/**
	 * Kept apart from mAutoLogin so Clone can rebuild from the record value before copying the
	 * current choice.
	 */
	private final boolean mAllowAutoSignIn;
	private final String mPrompt;
	private boolean mAutoLogin;
	private WfOpnRealmCredsItf mCredentials = null;

	public static WfOpnRealm Create(final String id, final String displayName, TOpnRealmType type,
			boolean allowAutoSignIn, final String prompt)
	{
		return new WfOpnRealm(id, displayName, type, allowAutoSignIn, prompt);
	}

	public static WfOpnRealm UpCast(WfOpnRealmItf realm)
	{
		// Throws ClassCastException for any other WfOpnRealmItf implementation.
		return (WfOpnRealm) realm;
	}

	private WfOpnRealm(final String id, final String displayName, TOpnRealmType type,
			boolean allowAutoSignIn, final String prompt)
	{
		mId = id;
		mDisplayName = displayName;
		mType = type;
		mAllowAutoSignIn = allowAutoSignIn;
		mPrompt = prompt;
		mAutoLogin = allowAutoSignIn;
	}

	@Override
	public String GetId()
	{
		return mId;
	}

	@Override
	public String GetDisplayName()
	{
		return mDisplayName;
	}

	@Override
	public TOpnRealmType GetType()
	{
		return mType;
	}

	/** The text the realm asks the user with, from the realm record. */
	public String GetPrompt()
	{
		return mPrompt;
	}

	@Override
	public WfOpnRealmCredsItf GetCredentials()
	{
		return mCredentials;
	}

	/** Takes the credentials as given; null removes them. */
	public void SetCredentials(WfOpnRealmCredsItf credentials)
	{
		mCredentials = credentials;
	}

	@Override
	public boolean HasCredentials()
	{
		return mCredentials != null;
	}

	@Override
	public boolean IsWrongCredentials()
	{
		// Without credentials the answer is false, never a null dereference.
		return mCredentials != null && mCredentials.IsWrongCredentials();
	}

	@Override
	public boolean IsAutoLogin()
	{
		return mAutoLogin;
	}

	public void SetAutoLogin(boolean autoLogin)
	{
		mAutoLogin = autoLogin;
	}

	@Override
	public WfOpnRealm Clone()
	{
		WfOpnRealm copy = Create(mId, mDisplayName, mType, mAllowAutoSignIn, mPrompt);
		// Overrides the record default that Create set, so the user's choice carries over.
		copy.mAutoLogin = mAutoLogin;
		copy.mCredentials = (mCredentials == null) ? null : mCredentials.Clone();
		return copy;
	}
}
