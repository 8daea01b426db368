/*
 * Read view of one realm as the realm manager hands it out: its identity and type, the stored
 * credentials, their rejection and auto-login state, and Clone for copies.
 */
package com.bratenor.core.opn;

/**
 * One OPN realm: a provider whose networks accept the same credentials or the same terms.
 */
public interface WfOpnRealmItf
{
	String GetId();
	String GetDisplayName();
	TOpnRealmType GetType();
	/** The user's credentials for this realm, or null. */
	WfOpnRealmCredsItf GetCredentials();
	boolean HasCredentials();
	/** True when the last login with the stored credentials was rejected. */
	boolean IsWrongCredentials();
	boolean IsAutoLogin();
	WfOpnRealmItf Clone();
}
