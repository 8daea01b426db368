/*
 * Exposes only whether the user allowed auto-login for a realm.
 */
package com.bratenor.core.opn;

/**
 * What the user chose for one realm.
 */
public interface WfOpnRealmUserPrefsItf
{
	boolean AutoLogin();
}
