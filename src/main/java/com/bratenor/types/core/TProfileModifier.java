/*
 * Who created a Wi-Fi profile, as WfProfileItf.GetCreator reports it.
 */
package com.bratenor.types.core;

public enum TProfileModifier
{
    PFM_WEFI,
    PFM_EXTERNAL
}
