/*
 * Common read-only facts of an OPN: its name, operator type, network id, and the float cost
 * figures GetOpex and GetCapex.
 */
package com.bratenor.types.opn;

/**
 * An operator-preferred network (OPN), Wi-Fi or cell.
 */
public interface WfOpnBaseItf
{
	String GetCanonicalName();

	TOpnOperatorType GetOperatorType();

	int GetNetworkId();

	float GetOpex();

	float GetCapex();
}
