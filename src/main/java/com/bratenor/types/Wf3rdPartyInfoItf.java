/*
 * Wf3rdPartyInfo.CloneInterface copies any implementation; Beacon and WfCell each hold one,
 * possibly null.
 */
package com.bratenor.types;

import com.bratenor.types.opn.TOpnOperatorType;

/**
 * What the embedding application tells about a network: its affinity to the user and the relation
 * of its operator to the device's carrier.
 */
public interface Wf3rdPartyInfoItf
{
	TAffinity GetAffinity();

	TOpnOperatorType GetRelationship();
}
