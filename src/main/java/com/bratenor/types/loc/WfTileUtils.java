/*
 * Collects the ids of the map tiles around a point. CreateTilesGridInRadius takes its ring spacing
 * from the center tile's extent. For each ring distance it projects points at eight compass
 * bearings and turns each point into a tile id through CalcTileX, CalcTileY and CalculatePid. Ids
 * are gathered in a map keyed by id, so repeats collapse before the ids are copied into a list.
 */
package com.bratenor.types.loc;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;

import java.util.ArrayList;
import java.util.Map;

public class WfTileUtils {
	/**
	 * Use present class as a namespace
	 * 
	 */
	private WfTileUtils() 
	{
	
	}


	

	/**
	 * 
	 * Calculate distance between two points on globe
	 * 
	 */
	private static double CalcDistanceBetweenTwoPoints(double lat_1, double longt_1, double lat_2, double longt_2)
	{
		double distance = 0;
		
		final double COF = 57.3; 
		
		lat_1 = lat_1/COF;
		lat_2 = lat_2/COF;
	
		longt_1 = longt_1/COF;
		longt_2 = longt_2/COF;
		
		// Spherical law of cosines. The central angle is scaled by 3437.7387 × 1.852 × 1000, and
		// callers compare the result with distances they treat as meters.
		distance = Math.acos(Math.sin(lat_1) * Math.sin(lat_2) + Math.cos(lat_1) * Math.cos(lat_2) * Math.cos(longt_1 - longt_2)) * 3437.7387 * 1.852 * 1000;
		
		return distance;
	}

	/**
	 * 
	 * Build Tile Id grid by {lat,longt, radius}
	 * 
	 */
	public static ArrayList<Integer> CreateTilesGridInRadius(double lat, double longt, int zoom_level, double radius)
	{
		WfGeoSquare wfSqr = GetGeoSquareByTile( CalcTileX(longt, zoom_level),  CalcTileY(lat, zoom_level), zoom_level);
		
		// The center tile's diagonal divided by √2, which is the side of a square with that
		// diagonal, sets the spacing between rings.
		double min_dist = CalcDistanceBetweenTwoPoints(wfSqr.GetMinLat(), wfSqr.GetMinLong(), wfSqr.GetMaxLat(), wfSqr.GetMaxLong()) / Math.sqrt(2);
		
		double dx_dy_distance = min_dist;
		
		int center_pid = CalculatePid(lat, longt, zoom_level);

		Map<Integer, Integer> uniquePids = BaseUtilExt.createMap(0);
		
		uniquePids.put(center_pid, center_pid);
		
		double runDistance = min_dist;
		double coveredDistance = 0;
		
		// Example with radius 250 and step 100: rings are placed at 100 and 200, then runDistance
		// 300 overshoots and the last ring is clamped to 250. A radius of 0 or less skips the loop
		// and returns only the center tile.
		while (coveredDistance < radius)
		{
			// The last ring is clamped to the requested radius.
			if ((radius - runDistance) < 0)
			{
				coveredDistance = radius;
				runDistance = coveredDistance;
			}
			
			CreateTilesByRadius(lat, longt, runDistance, zoom_level, uniquePids);
			
			coveredDistance += dx_dy_distance;
			runDistance += dx_dy_distance;
		}
		
		ArrayList<Integer> result_list = new ArrayList<Integer>(0);

		FromMapToList(uniquePids, result_list);
		
		return result_list;
	}
	
	/**
	 * 
	 * Build Tile GeoSquare by TileX, TileY, ZoomLevel
	 * 
	 */
	private static WfGeoSquare GetGeoSquareByTile(long xt, long yt, int z)
	{
		 double n;
		 double lat_min;
		 double lat_max;
		 double lon_min;
		 double lon_max;
		  
		 // Math.pow returns a double, so (yt + 1) / 2^z is not integer division; row yt + 1 gives
		 // the tile's southern edge and row yt its northern edge.
		 n = ((yt + 1) / Math.pow(2.0, z) - 0.5) * 2.0 * Math.PI;
		 lat_min = WfEarthUtils.rad2deg(Math.atan((Math.exp(n * -1.0) - Math.exp(n)) / 2.0)); 
		 
		 n = (yt / Math.pow(2.0, z) - 0.5) * 2.0 * Math.PI;
		 lat_max = WfEarthUtils.rad2deg(Math.atan((Math.exp(n * -1.0) - Math.exp(n)) / 2.0));
		 
		 
		 // Example: x 0, y 0 at zoom 1 gives longitudes -180 to 0 and latitudes 0 to about 85.05.
		 lon_min = (xt / Math.pow(2.0, z) - 0.5) * 360.0;

		 lon_max = ((xt + 1) / Math.pow(2.0, z) - 0.5) * 360.0;
		 
		 
		 return WfGeoSquare.Create(lat_min, lat_max, lon_min, lon_max);
	}
	
	/**
	 * 
	 * Calculate Tile Id
	 * 
	 */
	private static int CalculatePid(double lat, double longt, int z) {

		int tx = CalcTileX(longt, z);

		int ty = CalcTileY(lat, z);

		// Example: tile x 600, y 300 at zoom 10 gives 6,000,000 + 30,000 + 10 = 6,030,010.
		int pid = tx * 10000 + ty * 100 + z;

		return pid;
	}

	/**
	 * 
	 * Calculate tile X
	 * 
	 */
	private static int CalcTileX(double longt, int z) {

		// Longitude -180 maps to column 0 and longitude 0 to column 2^(z-1); at zoom 1, longitude
		// 0 gives column 1.
		return (int) Math.floor((longt / 360.0 + 0.5) * Math.pow(2, z));
	}

	/**
	 * 
	 * Calculate tile Y
	 * 
	 */
	private static int CalcTileY(double lat, int z) {

		// The absolute value turns the log term minus 0.5 into 0.5 minus that term, so row 0 is
		// the northern edge; latitude 0 at zoom 1 gives row 1.
		return (int) Math.floor(Math.abs((Math.log(Math.tan(ToRadians(lat))
				+ Math.sqrt(Math.pow(Math.tan(ToRadians(lat)), 2) + 1))
				/ Math.PI / 2 - 0.5)
				* Math.pow(2, z)));

	}
	
	/**
	 * 
	 * Convert degrees to radians
	 * 
	 */
	private static double ToRadians(double deg)
	{
		return WfEarthUtils.deg2rad(deg);
	}
	
	/**
	 * 
	 * Calculate tileId from standard compass route {0, 45, 90, .. 315} and distance
	 * 
	 */ 
	private static void CreateTilesByRadius(double lat, double longt, double distanceInMeters, int zoomLevel, Map<Integer, Integer> uniquePids)
	{
		// One projected point for each of the eight bearings from 0 to 315; an id already in the
		// map is simply overwritten.
		for (double bearing = 0; bearing <= 315; bearing+=45) // Iterate on standard compass bearings
		{
			Integer neihghbourPid = CreatePidFromPointInXDistance(lat, longt, bearing, distanceInMeters, zoomLevel);
			
			uniquePids.put(neihghbourPid, neihghbourPid);
		}
		
	}
	
	/**
	 * Convert Map to List
	 */
	private static void FromMapToList(Map<Integer, Integer> uniquePids, ArrayList<Integer> resultPidList)
	{
		WfHashMapIterator<Integer, Integer> iter = CreateHashIterator(uniquePids);
		
		while (iter.hasNext())
		{
			resultPidList.add(iter.next().getValue());
		}
	}
	
	/**
	 *
	 * Map Iterator Factory 
	 */	
	private static WfHashMapIterator<Integer, Integer> CreateHashIterator(Map<Integer, Integer> uniquePids)
	{
		return new WfHashMapIterator<Integer, Integer>( uniquePids);
	}
	
	private static Integer CreatePidFromPointInXDistance(double lat, double lon, double bearing, double distance_m, int zoom)
	{
		double lat2 = 0;
		double lon2 = 0;
		double d = distance_m;
		double r = 6378.8 * 1000;
	    double  pi = Math.PI;
	 
	    double  teta1 = bearing;
	 
	    lat = lat * (pi/180);
	    lon = lon * (pi/180);
	    
	    teta1 = deg2rad(teta1);
	 
	    // Destination point on a sphere: d/r is the angular distance, with r given in meters, and
	    // the result is converted back to degrees before tiling.
	    lat2 = Math.asin(Math.sin(lat)*Math.cos(d/r) + Math.cos(lat)*Math.sin(d/r)*Math.cos(teta1));
	 
	    lon2 = lon + Math.atan2(Math.sin(teta1)*Math.sin(d/r)*Math.cos(lat), Math.cos(d/r)-Math.sin(lat)*Math.sin(lat2));
	 
	    lat2 = lat2 / (pi/180);
	    lon2 = lon2 / (pi/180);
	 
	    return CalculatePid(lat2, lon2, zoom);
	}
	private static double deg2rad(double deg) {
		return WfEarthUtils.deg2rad(deg);
	}
}
