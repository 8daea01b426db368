/*
 * Selects increase, decrease or set for a counter, plus NOT_SUPPORTED.
 */
package com.bratenor.sdk.common;

/**
 * How a custom counter is updated.
 */
public enum WeANDSFCounterOperation
{
	COUNTER_INCREASE,
	COUNTER_DECREASE,
	COUNTER_SET,
	NOT_SUPPORTED
}
