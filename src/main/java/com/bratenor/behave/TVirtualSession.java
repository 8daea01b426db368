/*
 * Two-value tag that connect and disconnect notifications carry to mark a session as physical or
 * virtual.
 */
package com.bratenor.behave;

/**
 * A virtual session splits a physical connection (after a full hour, a screen change...); it keeps
 * the parent connection id of the session it continues.
 */
public enum TVirtualSession
{
	VS_NON_VIRTUAL_SESSION,
	VS_VIRTUAL_SESSION
}
