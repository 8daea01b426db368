/*
 * Lists who or what set the connection mode, with NOT_SUPPORTED as the fallback.
 */
package com.bratenor.sdk.common;

/**
 * Why the engine is in its connection mode.
 */
public enum WeFiConnModeReason
{
	CMR_BY_BUILD,
	CMR_DECIDED_BY_SERVER,
	CMR_DECIDED_BY_USER,
	CMR_MULTIPLE_WEFI_INSTANCES,
	CMR_EXTERNAL_CONN_MGR,
	NOT_SUPPORTED
}
