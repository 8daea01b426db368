/*
 * Three handling choices for a spot: ask, connect or deny.
 */
package com.bratenor.types.conf;

public enum TSpotHandling
{
    CHN_ASK,
    CHN_CONNECT,
    CHN_DENY
}
