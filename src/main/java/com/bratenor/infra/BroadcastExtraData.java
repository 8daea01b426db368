/*
 * Implementations decide per broadcast whether it is dispatched; BroadcastLogData fixes that
 * choice at construction.
 */
package com.bratenor.infra;

/**
 * What a WeFiBroadcastReceiver makes of a broadcast before it is dispatched: toString is its log
 * line, and an ignored event never reaches inReceive.
 */
public interface BroadcastExtraData
{
    boolean ignoreThisEvent();
}
