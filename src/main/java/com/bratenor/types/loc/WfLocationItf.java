/*
 * A point given only by latitude and longitude, as doubles.
 */
package com.bratenor.types.loc;

public interface WfLocationItf
{
	double GetLatitude();

	double GetLongitude();
}
