/*
 * Reasons passed to BandwidthFinder_OnFailure, each picked by a check or an exception type in
 * WfBandwidthFinder.Measure.
 */
package com.bratenor.net.util;

/**
 * Why a bandwidth measurement failed.
 */
public enum TBandwidthFailure
{
    BWF_BAD_URL,
    BWF_CANNOT_RESOLVE_HOST,
    BWF_CONNECTION_REFUSED,
    BWF_CONNECTION_CLOSED_BY_PEER,
    BWF_TIMEOUT,
    BWF_URL_UNAVAILABLE,
    BWF_NOT_ENOUGH_DATA,
    BWF_WRONG_CONN_TYPE
}
