/*
 * Plain enum without codes: home or workplace, otherwise UNKNOWN or NOT_SUPPORTED.
 */
package com.bratenor.sdk.common;

/**
 * Relation of the user to a network.
 */
public enum NetworkUserRelationship
{
	UNKNOWN,
	HOME_NETWORK,
	WORKPLACE_NETWORK,
	NOT_SUPPORTED
}
