/*
 * Reads and writes, per realm id, the flag that marks an OPN realm's credentials as wrong, keeping
 * it in the runtime config.
 */
package com.bratenor.core.opn;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.Map;

/**
 * The realm flags kept in the runtime config, so they outlive the credentials file.
 */
public interface WfOpnRealmConfigItf
{
	/**
	 * Sets or clears the flag for one realm; it may throw WfException.
	 */
	void SetWrongCredentials(final String realmId, boolean wrongCredentials) throws WfException;
	/** The ids of the realms marked with wrong credentials as keys, or null when the config cannot be read. */
	Map<String, WfUnknownItf> GetWrongCredentialsRealmsList();
}
