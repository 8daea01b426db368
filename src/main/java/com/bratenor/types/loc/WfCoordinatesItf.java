/*
 * Mutable latitude/longitude point: each coordinate can be set or shifted by a delta, another
 * point can be added or subtracted, and Clone returns another point.
 */
package com.bratenor.types.loc;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfCoordinatesItf extends WfUnknownItf {
	void SetLatitude(double val)	;
	void SetLongitude(double val);
	
	void AddLatitude(double val)	;
	void AddLongitude(double val);
	
	WfCoordinatesItf Clone();
	
	double GetLatitude();
	double GetLongitude();
	
	void Add(final WfCoordinatesItf other);
	void Subtract(final WfCoordinatesItf other);	
}
