/*
 * Bundles the two open config handles so that a caller can open them once and pass them on
 * together.
 */
package com.bratenor.core.opn;

import conf.WfConfigArrayItf;
import conf.WfConfigKeyItf;

/**
 * The open config keys of "/wefi/runtime/opn": the root key and its "realms" array. Either may
 * be null when it does not exist.
 */
public class WfOpnRealmConfigKeys
{
	/**
	 * Public and not final, so any holder may replace either handle.
	 */
	public WfConfigKeyItf mRootKey;
	public WfConfigArrayItf mRealmsArray;

	/**
	 * The only way to build one; it stores both handles as given, nulls included.
	 */
	public static WfOpnRealmConfigKeys Create(WfConfigKeyItf rootKey, WfConfigArrayItf realmsArray)
	{
		return new WfOpnRealmConfigKeys(rootKey, realmsArray);
	}

	private WfOpnRealmConfigKeys(WfConfigKeyItf rootKey, WfConfigArrayItf realmsArray)
	{
		mRootKey = rootKey;
		mRealmsArray = realmsArray;
	}
}
