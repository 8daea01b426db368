/*
 * Counterpart of WeFiVoipCallEvent, whose constants are VOIP_START and VOIP_END.
 */
package com.bratenor.types;

public enum TVoipCallEvent
{
    VCE_START,
    VCE_END
}
