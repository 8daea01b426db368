/*
 * Affinity values returned by Wf3rdPartyInfoItf.GetAffinity; APA_NONE is declared first.
 */
package com.bratenor.types;

public enum TAffinity
{
    APA_NONE,
    APA_HOME_OR_FRIEND,
    APA_WORKPLACE,
    APA_PUBLIC,
    APA_MY_MOBILE_HOTSPOT,
    APA_LOCAL_OTHER
}
