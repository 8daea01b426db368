/*
 * The enum carries no delay values; each constant only names an action.
 */
package com.bratenor.engine.sdk;

/**
 * SDK actions that must keep a minimum gap between two runs (see RequiredDelayActionsMap).
 */
public enum RequiredDelayActions
{
    WIFI_ON_OFF,
    REFRESH
}
