/*
 * Read-only counts of received and sent bytes, plus the API that produced them.
 */
package com.bratenor.sdk.common;

/**
 * Bytes received and sent, as counted at one moment.
 */
public interface ITrafficMeasurement
{
	long getRxBytes();

	long getTxBytes();

	/**
	 * Which counting API produced the numbers.
	 */
	int getUsedApi();
}
