/*
 * FTR_OK is the one success value; the other three are distinct failure outcomes.
 */
package srvr;

/// Result of ServerTalkerItf.ForceTalking.
public enum TForceTalkResult
	{
	FTR_OK,
	FTR_NO_CONNECTION,
	FTR_ALREADY_IN_PROGRESS,
	FTR_GENERAL_ERROR,
	}
