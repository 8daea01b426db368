/*
 * Plain constants with no codes attached, one per counter operation.
 */
package com.bratenor.behave.notif;

/**
 * Operations on a custom counter.
 */
public enum TCounterOperation
{
	CCO_INCREASE,
	CCO_DECREASE,
	CCO_SET
}
