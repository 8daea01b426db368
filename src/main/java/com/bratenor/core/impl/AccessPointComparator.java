/*
 * Sort order for access points, as a template. The base compare decides by preference group, then
 * by whether each point is a connection candidate. Only ties reach CompareInGroup, which
 * subclasses implement. The picker relies on candidates of the best group coming first.
 */
package com.bratenor.core.impl;

import java.util.Comparator;

/**
 * Orders access points for the connection picker, which tries the first connection candidate in
 * the sorted list. Access points go by preference group (approved first, invisible last), then
 * candidates before the others; the subclass orders within that.
 */
abstract class AccessPointComparator implements Comparator<AccessPoint>
{
	@Override
	public int compare(AccessPoint first, AccessPoint second)
	{
		// Lower ordinals sort first. For example, groups with ordinals 0 and 2 give -2, so the
		// first access point goes ahead.
		int byGroup = first.GetPreferenceGroup().ordinal() - second.GetPreferenceGroup().ordinal();
		if (byGroup != 0) {
			return byGroup;
		}
		boolean firstCandidate = first.IsConnectionCandidate();
		if (firstCandidate != second.IsConnectionCandidate()) {
			// Within one group, a candidate always goes before a non-candidate, whatever the
			// subclass would say.
			return firstCandidate ? -1 : 1;
		}
		return CompareInGroup(first, second);
	}

	/** Negative when first goes before second. */
	protected abstract int CompareInGroup(AccessPoint first, AccessPoint second);
}
