/*
 * Two values; WfOpnRealm stores one and returns it from GetType.
 */
package com.bratenor.core.opn;

/**
 * How a realm lets the user in: with a user name and password, or by accepting its terms.
 */
public enum TOpnRealmType
{
	ORT_CREDENTIALS,
	ORT_ACCEPT_TERMS
}
