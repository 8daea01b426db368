/*
 * Same constants as TStayConnectedEvent, which the types package uses instead.
 */
package com.bratenor.sdk.common;

/**
 * Start or end of a period in which the client asks to stay connected.
 */
public enum WeFiStayConnectedEvent
{
	SCE_START,
	SCE_END
}
