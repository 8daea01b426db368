/*
 * Operating-system kinds by ordinal, with AMT_UNKNOWN first as 0.
 */
package com.bratenor.types.uxt;

public enum TUxtOs
{
    AMT_UNKNOWN,
    AMT_ANDROID,
    AMT_IOS,
    AMT_WINDOWS_MOBILE,
    AMT_WINDOWS
}
