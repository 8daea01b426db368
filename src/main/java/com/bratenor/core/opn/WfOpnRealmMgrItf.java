/*
 * Lists realms, looks them up by id, and lets callers store credentials or change auto-login for a
 * realm; both setters can throw WfException.
 */
package com.bratenor.core.opn;

import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * The OPN realms known from the community cache, with the user's credentials and auto-login
 * choice for each. Getters hand out copies.
 */
public interface WfOpnRealmMgrItf
{
	ArrayList<WfOpnRealmItf> GetRealms();
	/** A copy of the realm, or null when it is unknown. */
	WfOpnRealmItf GetRealm(final String realmId);
	/**
	 * Stores the user name, the password and the auto-login choice in one call.
	 */
	void SetRealmCredentials(final String realmId, final String username, final String password, boolean isAutoLogin) throws WfException;
	void SetIsAutoLogin(final String realmId, boolean isAutoLogin) throws WfException;
}
