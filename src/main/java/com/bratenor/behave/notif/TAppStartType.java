/*
 * AST_NONE is the default WeFiStart keeps until Set supplies a start type.
 */
package com.bratenor.behave.notif;

/**
 * Why the hosting application started; the iOS types take the session type from the foreground/background state.
 */
public enum TAppStartType
{
	AST_NONE,
	AST_IOS_GENERIC_INIT,
	AST_IOS_BG_FETCH,
	AST_IOS_LOC
}
