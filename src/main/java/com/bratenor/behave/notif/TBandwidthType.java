/*
 * Two plain constants, with no numeric codes attached to either.
 */
package com.bratenor.behave.notif;

/**
 * How a bandwidth was measured; only active measurements are handled.
 */
public enum TBandwidthType
{
	BTP_ACTIVE,
	BTP_PASSIVE
}
