/*
 * Immutable pair of affinity and relationship: the only way to build one is CloneInterface, which
 * reads the two values of another Wf3rdPartyInfoItf into a fresh object.
 */
package com.bratenor.types;

import com.bratenor.types.opn.TOpnOperatorType;

/**
 * An own copy of what the embedding application tells about a network, so later changes on
 * either side do not reach the other.
 */
public class Wf3rdPartyInfo implements Wf3rdPartyInfoItf
{
	private final TAffinity mAffinity;
	private final TOpnOperatorType mRelationship;

	/**
	 * Null gives null.
	 */
	public static Wf3rdPartyInfoItf CloneInterface(final Wf3rdPartyInfoItf other)
	{
		if (other == null)
			return null;
		// Reads the two values once, so later answers of other do not reach the copy; the enum
		// values need no deeper copy.
		return new Wf3rdPartyInfo(other.GetAffinity(), other.GetRelationship());
	}

	private Wf3rdPartyInfo(TAffinity affinity, TOpnOperatorType relationship)
	{
		mAffinity = affinity;
		mRelationship = relationship;
	}

	@Override
	public TAffinity GetAffinity()
	{
		return mAffinity;
	}

	@Override
	public TOpnOperatorType GetRelationship()
	{
		return mRelationship;
	}

	@Override
	public String toString()
	{
		return "affinity=" + mAffinity + ",relationship=" + mRelationship;
	}
}
