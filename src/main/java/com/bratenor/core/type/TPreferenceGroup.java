/*
 * The four usable groups lie strictly between PRG_UNSET and PRG_MAXIMUM, so a range check can use
 * both ends as exclusive bounds.
 */
package com.bratenor.core.type;

/**
 * The group the AP sorter puts an access point in. PRG_UNSET is the value before the first
 * sort and PRG_MAXIMUM only bounds the range; neither may be set on an access point.
 */
public enum TPreferenceGroup
{
	PRG_UNSET,
	PRG_APPROVED,
	PRG_UNLIKELY,
	PRG_OTHERS,
	PRG_INVISIBLE,
	PRG_MAXIMUM
}
