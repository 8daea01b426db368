/*
 * Adds the plain credential getters, the rejection flag and a copy method to the WISPr credentials
 * contract.
 */
package com.bratenor.core.opn;

import dtct.wispr.WfWisprCredentialsItf;

/**
 * The user name and password the user gave for one realm. They are also the credentials the
 * WISPr login tries.
 */
public interface WfOpnRealmCredsItf extends WfWisprCredentialsItf
{
	String Username();
	String Password();
	boolean IsWrongCredentials();
	WfOpnRealmCredsItf Clone();
}
