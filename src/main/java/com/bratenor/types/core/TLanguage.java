/*
 * Languages the code names, with UNKNOWN for none chosen.
 */
package com.bratenor.types.core;

public enum TLanguage
{
    UNKNOWN,
    ENGLISH,
    THAI
}
