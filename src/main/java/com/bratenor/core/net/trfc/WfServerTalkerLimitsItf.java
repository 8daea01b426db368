/*
 * Answers one question per call, for a single TTrafficReductionLimits value.
 */
package com.bratenor.core.net.trfc;

/**
 * The traffic limits the server talker checks before a conversation.
 */
public interface WfServerTalkerLimitsItf
{
	boolean IsLimitReached(TTrafficReductionLimits limitType);
}
