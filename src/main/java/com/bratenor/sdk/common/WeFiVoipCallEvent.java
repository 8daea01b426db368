/*
 * Mirrors TVoipCallEvent, whose constants are named VCE_START and VCE_END.
 */
package com.bratenor.sdk.common;

/**
 * Start or end of a VoIP call reported by the client.
 */
public enum WeFiVoipCallEvent
{
	VOIP_START,
	VOIP_END
}
