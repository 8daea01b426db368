/*
 * Two outcomes, passed to ServerTalkerConversationCompleted in WfTrafficReductionItf.
 */
package com.bratenor.core.net.trfc;

/**
 * How a server conversation ended, as traffic reduction counts it.
 */
public enum TServerTalkerCompletion
{
	STC_SUCCESS,
	STC_FAILURE
}
