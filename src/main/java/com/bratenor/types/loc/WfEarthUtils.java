package com.bratenor.types.loc;

/**
 *         Holds utilities for computation on the earth sphere     
 *
 */
public class WfEarthUtils { 
	/**
	 * Zero means not yet computed; the first metersPerLatitude call fills it in.
	 */
	static private double mOneLatitudeInMeters = 0d;
	
	/**
	 * 
	 * Compute the approximate meaning of one latitude in meters
	 * 
	 * @return
	 * 		Approximate one degree in meters
	 */
	public static double metersPerLatitude() {
		// Distance from (0,0) to (1,0) is one degree of arc: 1 * 60 * 1853.16 = 111,189.6 meters.
		if(mOneLatitudeInMeters == 0d)
			mOneLatitudeInMeters = DistanceInMeters(0, 0, 1, 0); // Set latitude 1 and long 0
		return mOneLatitudeInMeters;
	}
	
	/**
	 * 
	 * Compute the approximate meaning of one longitude in meters
	 * at the given latitude
	 * 
	 * @param latitude
	 * 		Latitute in degrees
	 * 
	 * @return
	 * 		Approximate one degree in meters
	 */
	public static double metersPerLongitude(double latitude) {
		// Shrinks roughly with cos(latitude); at latitude 60 it is about half of
		// metersPerLatitude.
		return DistanceInMeters(latitude, 0, latitude, 1); // Same latitude, long 0 and long 1
	}
		
	/**
	 * 
	 * Compute approximate distance in meters between the two locations on Earth
	 * 
	 * @param loc1
	 * 		Location 1
	 * @param loc2
	 * 		Location 2
	 * 
	 * @return
	 * 		Distance in meters
	 */
	public static double DistanceInMeters(final WfCoordinates loc1, final WfCoordinates loc2) {
	  return DistanceInMeters(loc1.GetLatitude(), loc1.GetLongitude(),
			  loc2.GetLatitude(), loc2.GetLongitude());
	}
	
	/**
	 * 
	 * Compute approximate distance in meters between the two points
	 * 
	 * @param lat1
	 * 		Latitude of point 1
	 * @param lon1
	 * 		Longitude of point 1
	 * @param lat2
	 * 		Latitude of point 2
	 * @param lon2
	 * 		Longitude of point 2
	 * 
	 * @return
	 * 		Distance in meters between points
	 */
	public static double DistanceInMeters(double lat1, double lon1, double lat2, double lon2)  {
	 
	  double theta = lon1 - lon2;
	  // Spherical law of cosines: this is the cosine of the central angle between the points, and
	  // acos turns it into the angle.
	  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
	                      + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	  dist = Math.acos(Math.min(1.0, Math.max(-1.0, dist)));
	  dist = rad2deg(dist);
	  // One degree of arc is 60 nautical miles, so one degree becomes 111,189.6 meters.
	  dist = dist * 60 * 1853.16; // convert nautical miles to meters
	 
	  return(dist);
	}	
	
	/**

	 * @param 	numDecimalDigits
	 * 			Number of digits to take out of the decimal point
	 * @return
	 * 			Dimension of tile containing given coordinate
	 */
	public static int TileDimIndex(double coord, int numDecimalDigits, int digitsPerTile)
	{
		// Rounds down to a multiple of digitsPerTile, toward negative infinity, since Java's %
		// keeps the sign of the dividend. With digitsPerTile 100, 1234 gives 1200, and -1234
		// (remainder -34) gives -1234 - 66 = -1300.
		int digits = DegreesThousandthsAsInt(coord, numDecimalDigits);
		int left = digits % digitsPerTile;
		if (left >= 0)
    		digits -= left;
    	else
    		digits -= digitsPerTile + left;
		return digits;
	}	
	
	/**
	 * Returns fraction of degree as an integer, with the maximal 
	 * number of decimal digits specified.
	 * 
	 * An integer is returned, so that it can be used as a map key
	 * 
	 * 
	 * @param numDecimalDigits
	 * 			Number of decimal digits, 3 is default, for 0.xyz
	 *  
	 * @return
	 * 			Fraction of degree, or 0
	 */
	private static int DegreesThousandthsAsInt(double degrees, int numDecimalDigits) {

		// Values strictly between 0 and 0.001 give 0, and values strictly between -0.001 and 0
		// give -1, whatever numDecimalDigits is.
		int answer = 0;
		if (degrees > 0 && degrees < 0.001)
			answer = 0;
		else if (degrees < 0 && degrees > -0.001)
			answer = -1;
		else {
			// Works on the decimal text of the value: drop the dot, then cut or pad so exactly
			// numDecimalDigits fraction digits remain. With 3 digits, 32.12345 gives "3212345",
			// which is cut to 32123, and 32.5 gives "325", which is padded to 32500.
			StringBuilder sb = new StringBuilder("");

			sb.append(degrees);

			int dec = 0;
			int dotIndex = sb.indexOf(".");
			if (dotIndex >= 0) {
				/* Digit count to get numDecimalDigits */
				sb.deleteCharAt(dotIndex);
				dec = sb.length() - dotIndex;
			}
			if (dec > numDecimalDigits)
				sb.setLength(sb.length() - (dec - numDecimalDigits));
			else {
				for (int i = dec; i < numDecimalDigits; i++)
					sb.append('0');
			}

			answer = Integer.parseInt(sb.toString());

			// Cutting digits rounds negative values toward zero; subtracting one turns that into
			// floor. -32.12345 gives -32123 and then -32124. Exact values such as -32.123 are left
			// as they are.
			if (degrees < 0.0 && dec > numDecimalDigits)
				answer--;
		}
		return answer;
	}	
	
	/**
	 * 
	 * Converts degrees to radians and returns result
	 * 
	 * @param degrees
	 * 		Degrees as a double
	 */
	static public double deg2rad(double degrees) {
		return (degrees * Math.PI / 180.0);
	}

	/**
	 * 
	 * Converts radians to degrees and returns result
	 * 
	 * @param radians
	 * 		Radians
	 * 
	 * @return
	 * 		Equivalent value in degrees
	 */
	static public double rad2deg(double radians) {
		return (radians * 180.0 / Math.PI);
	}
}
