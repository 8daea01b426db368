/*
 * Plain enum without codes, with UNKNOWN and NOT_SUPPORTED alongside the six relationship kinds.
 */
package com.bratenor.sdk.common;

/**
 * Relation of a network's operator to the device's home operator.
 */
public enum NetworkOperatorRelationship
{
	UNKNOWN,
	HOME_OWN_NETWORK,
	NATIONAL_ROAMING_PARTNER,
	INTERNATIONAL_ROAMING_PARTNER,
	OTHER_ROAMING_PARTNER,
	CORPORATE,
	COMPETITOR,
	NOT_SUPPORTED
}
