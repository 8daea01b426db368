/*
 * Two scan origins, so that a user refresh can be handled apart from routine scans.
 */
package com.bratenor.core.type;

/**
 * What asked for a scan: the engine itself, or the user refreshing the list.
 */
public enum TScanTrigger
{
	STR_GENERAL,
	STR_USER_MANUAL_REFRESH
}
