package com.bratenor.types.loc;

/**
 * Asks the platform about its own latest location fix.
 */
public interface WfLocationPollItf
{
	/**
	 * Time of the platform's latest location fix, on the platform's clock, in milliseconds.
	 */
	long GetLocationTime();
}
