/*
 * Read-only postal address parts, coordinates and location type of a place; each getter returns
 * one field.
 */
package find;

import cache.findwifi.TLocationType;

import com.bratenor.types.loc.WfCoordinates;

/**
 * Where a find-wifi place is.
 */
public interface WfVenueItf
{
	String GetName();

	WfCoordinates GetCoordinates();

	String GetCountry();

	String GetState();

	String GetCity();

	String GetStreet();

	String GetZipCode();

	TLocationType GetLocationType();

	/** Distance from the search center, -1 when not computed */
	double GetDistanceInMeters();
}
