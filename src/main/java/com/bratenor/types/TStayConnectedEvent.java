/*
 * Same constants as WeFiStayConnectedEvent in the SDK common package.
 */
package com.bratenor.types;

public enum TStayConnectedEvent
{
    SCE_START,
    SCE_END
}
