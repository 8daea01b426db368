/*
 * Plain enum without codes, with a NOT_SUPPORTED value alongside the two methods.
 */
package com.bratenor.sdk.common;

/**
 * How the results of a network search are picked: spread over the area or nearest first.
 */
public enum DistributionMethodType
{
	SPREAD,
	NEAR_BY,
	NOT_SUPPORTED
}
