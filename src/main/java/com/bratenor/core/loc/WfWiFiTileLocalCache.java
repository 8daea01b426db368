/*
 * Keeps a persistent grid of small latitude/longitude tiles near places where a Wi-Fi connection
 * was confirmed to reach the Internet, and answers whether a given location lies near any such
 * tile. Connection events drive a small state machine, so that a location report marks nearby
 * tiles at most once per verified connection. Queries scan the tiles within a lookup radius and
 * repeat the previous answer when the tile and accuracy barely changed. The tile map is loaded
 * from a binary file at creation, trimmed when it grows past its limit, and rewritten after each
 * marking. Optional predefined venue tiles are merged in but never written to the file. The lock
 * on the instance guards the map, the shared lookup key and the cached query result.
 */
package com.bratenor.core.loc;

import android.util.Log;

import cache.findwifi.WfPredefinedFavorites;
import cache.findwifi.WfVenueRecord;
import cache.findwifi.WfWifiPlaceRecord;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WfWiFiTileLocalCache 
{
	/**
	 * Tag passed to every log call in this class.
	 */
	private static final String module = "WfWiFiTileLocalCache";
		 
	
	    /**
	     * When the map holds more tiles than this, it is trimmed to about the reduced size.
	     */
	    private static final int 		CACHE_SIZE_MAX                 	 	= 1000;					
	    /**
	     * Trimming keeps about 75% of the maximum: 1000 * 75 / 100 = 750 tiles.
	     */
	    private static final int 		CACHE_SIZE_REDUCTION_PERCENTAGE	 	= 75;					
	    private static final int 		NUM_DECIMAL_DIGITS             	 	= 3;					
	    /**
	     * Grid resolution: with 1000 tiles per degree each tile spans 0.001 degree in each axis,
	     * and Construct requires this to divide 10^NUM_DECIMAL_DIGITS.
	     */
	    private static final int 		TILES_PER_DEGREE                 	= 1000; 				
	    /**
	     * Written as the first int of the file and checked on read; a mismatch makes Load start
	     * with an empty map.
	     */
	    private static final int 		CURRENT_FILE_VERSION 			 	= 0x00AA0003;			
	
	    /**
	     * Whether the current Wi-Fi connection still needs a location to mark tiles; only
	     * WFT_WIFI_REQUIRES_LOCATION lets a location report mark tiles.
	     */
	    enum TWftState
	    {
	        WFT_IDLE,					/* Wi-Fi is disconnected, or its Internet access was not verified yet. */
	        WFT_WIFI_REQUIRES_LOCATION,	/* Internet access verified. Now awaiting an accurate enough location. */
	        WFT_WIFI_HAS_LOCATION,		/* Tiles around the location of the verified Wi-Fi were marked. */
	    }
	
	    /**
	     * LUM_STATIC searches with the configured radius, LUM_ACCURACY with the reported accuracy;
	     * both are floored at mMinLookupRadius.
	     */
	    enum TLookupMode
	    {
	        LUM_STATIC,
	        LUM_ACCURACY
	    }
	
	    /**
	     * Each tile is both key and value, so a lookup with mTileKey returns the stored instance,
	     * which can then be updated in place.
	     */
	    private Map<WfWiFiTile, WfWiFiTile>  mTheMap;
	    /**
	     * Only valid while holding the instance lock, because marking and lookups both rewrite its
	     * indices.
	     */
	    private WfWiFiTile 						 mTileKey;			// Used here to avoid reallocation for each lookup
	    /**
	     * Floor for the lookup radius, set to 85% of the tile height, so a query always covers
	     * roughly its own tile.
	     */
	    private int 							 mMinLookupRadius;
	    private int 							 mMarkingRadiusMeters 			= 100;// 100 meters
	    private int 							 mWorseLookupAccuracyMeters 	= 1000;// 1000 meters
	    private int 							 mWorseMarkAccuracyMeters 		= 300;// 300 meters
	    private boolean 						 mSupportPredefined 		    = false;
	    private TLookupMode 					 mLookupMode 					= TLookupMode.LUM_STATIC;
	    private int 							 mLookupRadius 					= 400;// 400 meters
	    private double 							 mDegreePerTile;
	    private int 							 mDigitsPerTile;
	    private double 							 mTileHeight;					/* meters per tile */
	    private int 							 mDecimalAccuracyFactor;		/* Pow(10, NUM_DECIMAL_DIGITS) */
	    /**
	     * Point of the last marking; a new marking within 100 m of it is skipped.
	     */
	    private WfCoordinates 					 mLastCached;
	
	    private int mReducedCacheSize;
	
	    /**
	     * Together with the longitude index, accuracy and response below, this caches the last
	     * IsWiFiPotential answer; 999999999 matches no real index, so it forces recomputation.
	     */
	    private int 		mLastTileIndexLat 								= 999999999;
	    private int 		mLastTileIndexLon 								= 999999999;
	    private boolean 	mLastResponse 									= false;
	    private int 		mLastAccuracy 									= 1;
	    private TimeFactoryItf mTimeFactory;
	
	    private String 		mFilename;
	
	    private TWftState 					mState 							= TWftState.WFT_IDLE;
	    /**
	     * Tiles created or flagged by predefined records, kept so ResetPredefined can undo them;
	     * allocated only in AddPredefinedRecords.
	     */
	    private ArrayList<WfWiFiTile> 		mPredefined;
	    
	    
	    /* Static creator */
	    
	    public static WfWiFiTileLocalCache Create(final String filename) throws WfException
	    {
	        // Creation takes two steps because Construct can throw WfException after configuration
	        // and constants are ready, and it also loads the file.
	        WfWiFiTileLocalCache 	result 		= new WfWiFiTileLocalCache(filename);
	        result.Construct(); // During this construction we will load the file
	        return 	result;
	    }
	    
	    /* Construction */
	    private WfWiFiTileLocalCache(final String filename)
	    {
	    	mFilename = filename;
	    }
	    
	    /**
	     * Order matters: configuration is read first because it decides whether Load adds
	     * predefined tiles, and the time factory, tile height and key must exist before Load runs.
	     */
	    private void Construct() throws WfException
	    {
	    	LoadConfiguration();
	        mTheMap 			    = BaseUtilExt.createMap();
	        mTileKey 			    = WfWiFiTile.Create(0,0,0, 0, false);
	        
	        // Integer power of ten
	        mDecimalAccuracyFactor = 1;
	        // Computes 10^NUM_DECIMAL_DIGITS with integers: three passes give 1000.
	        for ( int factor = NUM_DECIMAL_DIGITS; 0 < factor ; --factor)
	        	mDecimalAccuracyFactor *= 10;
	        // Index units per tile: 1000 / 1000 = 1, so each integer index step is one tile.
	        mDigitsPerTile 		    = (int )(mDecimalAccuracyFactor / TILES_PER_DEGREE);
	        mReducedCacheSize 		= CACHE_SIZE_MAX * CACHE_SIZE_REDUCTION_PERCENTAGE / 100;
	
	        // Rejects a grid whose tiles cannot be expressed in whole index units; with 1000 and
	        // 1000 the check passes.
	        if (mDecimalAccuracyFactor < TILES_PER_DEGREE || 0 != mDecimalAccuracyFactor % TILES_PER_DEGREE)
	        {
	        	throw new WfException("Illegal tilesPerDegree: " + TILES_PER_DEGREE +
	                                    ". Value must be positive, no more than " + mDecimalAccuracyFactor +
	                                    " and it must divide " + mDecimalAccuracyFactor + " without a remainder");
	        }

	        mDegreePerTile 	= (double )1/ (double )TILES_PER_DEGREE;
	        mTimeFactory 	= TimeGlobals.GetFactory();
	        mTileHeight 	= TileHeight();
	        // For example, a tile 111 m high gives a minimum lookup radius of (int)(111 * 0.85) =
	        // 94 m.
	        mMinLookupRadius = (int )(mTileHeight * .85);
	        WfLog.Debug(module, ConfigurationLog());
	        Load();
	        WfLog.Noise(module, TilesListLog());
	    }
	    /**
	     * Reads the tuning values from the "wifi_control" config key; each value keeps its field
	     * default when absent, and on any failure the values read so far stay and the rest keep
	     * their defaults.
	     */
	    private void LoadConfiguration()
	    {
	        WfConfigItf wcf  = WfConfig.GetInstance();
	        String wifiCtrlPath    = WifiControlPath();
	    	WfConfigKeyItf 	wiFiControlCat	 = null;

	    	try
	    	{
	    		wiFiControlCat = wcf.GetItemByAbsolutePath(wifiCtrlPath); 
	    		if (null != wiFiControlCat) 
	    		{
	    	        wiFiControlCat.Open();
	    	        mMarkingRadiusMeters 			= wcf.GetInt32(wiFiControlCat, "marking_radius_meters", 		mMarkingRadiusMeters);
	    	        mWorseLookupAccuracyMeters 		= wcf.GetInt32(wiFiControlCat, "worse_lookup_accuracy_meters", 	mWorseLookupAccuracyMeters);
	    	        mWorseMarkAccuracyMeters 		= wcf.GetInt32(wiFiControlCat, "worse_mark_accuracy_meters", 	mWorseMarkAccuracyMeters);
	    	        mLookupRadius 					= wcf.GetInt32(wiFiControlCat, "lookup_radius_meters", 			mLookupRadius);
	    	        mSupportPredefined 				= wcf.GetBoolean(wiFiControlCat,  "support_predefined",			mSupportPredefined);
	    	        
	    	        // Any mode string other than "static", including a typo, selects LUM_ACCURACY.
	    	        if("static".equals(wcf.GetString(wiFiControlCat, "lookup_radius_mode", "static" ))) 
	                    mLookupMode = TLookupMode.LUM_STATIC;
	                else
	                	mLookupMode = TLookupMode.LUM_ACCURACY;
	    		}
	    		else
	    			WfLog.Warn(module, "Wi-Fi control config key does not exist (using defaults)");
	    	}
	    	catch (Throwable e)
	    	{
	    		WfLog.Warn(module, new StringBuilder("Failed to load config params: ").append(e.toString()));
	    	}
	    	finally
	    	{
	    		// Runs even after a failure so an opened key is always closed; Close ignores a
	    		// null key.
	    		Close(wiFiControlCat);
	    	}
	    }
	    
	    private String ConfigurationLog()
	    {
	        StringBuilder log = new StringBuilder();
	        log.append("Favorite tiles: degree=").append(mDegreePerTile)
	        .append(",height=").append(	mTileHeight)
	        .append(",minLook=").append( mMinLookupRadius)
	        .append(",markingRadius=").append(mMarkingRadiusMeters)
	        .append(",worseLookupAccuracy=").append(mWorseLookupAccuracyMeters)
	        .append(",worseMarkAccuracy=").append(mWorseMarkAccuracyMeters)
	        .append(",max=").append(CACHE_SIZE_MAX);
	        return log.toString();
	    }
	    
	    /**
	     * Records a venue as a tile with timestamp 0 and the predefined flag, or flags an existing
	     * marked tile, so ResetPredefined can later tell the two apart.
	     */
	    private void AddPredefined(final WfCoordinates coord)
	    {
	        int tLatIndex 		= TileDimIndex(coord.GetLatitude()); // Translating a long/lat point to a square within a grid
	        int tLngIndex 		= TileDimIndex(coord.GetLongitude()); // Translating a long/lat point to a square within a grid
	
	        synchronized(this) // We use the key/map so we need sync because other thread uses it too
	        {
	            mTileKey.SetIndices(tLatIndex,tLngIndex);
	            WfWiFiTile found = mTheMap.get(mTileKey);
	            // A timestamp of 0 marks the tile as existing only because of a predefined record;
	            // WriteFile skips such tiles.
	            if (null == found) // New tile
	            {
	                /* Note: The resulting tile will NOT record the true timestamp of the queried coordinates.
	                 * Instead, we make it easier for later tests to filter such coordinates out of the results
	                 */
	            	found = WfWiFiTile.Create(tLatIndex, tLngIndex, mDecimalAccuracyFactor, 0, true);
	                // Taking note of this tile, so we can undo this later
	                mTheMap.put(found, found);
	                mPredefined.add(found);
	            }
	            else
	            {
	                // Guards against listing a tile twice when two venues fall into the same tile.
	                if(!found.IsPredefined())
	                {
	                    found.SetIsPredefined(true); // Marking this tile as "seen" the predefined records
	                    mPredefined.add(found);
	                }
	            }
	        }
	    }
	    
	    /**
	     * Undoes every AddPredefined: tiles with timestamp 0 exist only for predefined records and
	     * are removed; tiles that were also marked stay and lose the flag.
	     */
	    public void ResetPredefined()
	    {
	        synchronized(this)
	        {
	    	for( int i = 0, size = mPredefined.size(); i < size; ++ i )
	    	{
	    		WfWiFiTile tile = mPredefined.get(i);
	    	// Below: tiles that exist only because of the predefined records are dropped
	    		if(0 == tile.GetTimestamp())
	    			mTheMap.remove(tile); 
	    		else
	    			tile.SetIsPredefined(false);
	    	}
	        mPredefined.clear();
	        }
	    }
	
	    /**
	     * Answers whether a location is near a marked tile, reusing the last answer when the query
	     * falls into the same tile with similar accuracy, because the full scan is costly.
	     */
	    public boolean IsWiFiPotential(final WfCoordinates coord, int locAccuracy)
	    {
	        // Accuracy is clamped to 1..1000 so SimilarAccuracy never divides by zero and the
	        // lookup radius stays bounded.
	        if (locAccuracy <= 0) 			// Avoiding division by zero
	        	locAccuracy = 1;
	        if (locAccuracy > 1000)			// Capping the accuracy
	        	locAccuracy = 1000;
	
	        synchronized(this)
	        {
	            int latIndex = TileDimIndex(coord.GetLatitude());
	            int lonIndex = TileDimIndex(coord.GetLongitude());
	            
	            WfLog.Noise(module, new StringBuilder("IsWiFiPotential: ").append(coord.GetLatitude()).append("(").append(latIndex).
	            					append("),").append(coord.GetLongitude()).append("(").append(lonIndex).append("),").append(locAccuracy));
	
	            // For example, a previous query at 200 m and a new one at 150 m in the same tile
	            // give ratio 1.33 < 1.5, so the cached answer is returned without scanning.
	            if (mLastTileIndexLat == latIndex && mLastTileIndexLon == lonIndex && SimilarAccuracy(locAccuracy))
	            {
	            	WfLog.Noise(module, new StringBuilder("Same as last query, return same response: ").append(mLastResponse));	            	
	            	return mLastResponse;
	       	    }
	
	            mLastTileIndexLat 		= latIndex;
	            mLastTileIndexLon 		= lonIndex;
	            mLastAccuracy 			= locAccuracy;
	            // The cache fields are updated together under the lock so a concurrent caller
	            // never sees indices from one query with the answer of another.
	            mLastResponse 			= IsMarkedNearBy(coord, locAccuracy);			/* Expensive */
	
	        }
	        WfLog.Noise(module, new StringBuilder("Returning: ").append(mLastResponse));
	        
	    	return mLastResponse;
	    }
	
	    /**
	     * Moves to WFT_WIFI_REQUIRES_LOCATION so the next accurate location marks tiles; once
	     * tiles were marked for this connection, repeated verifications do not mark again.
	     */
	    public void SetWiFiInternetVerified()
	    {
	        synchronized(this)
	        {
	            if (mState != TWftState.WFT_WIFI_HAS_LOCATION)
	                mState = TWftState.WFT_WIFI_REQUIRES_LOCATION;
	        }
	    }
	
	    /**
	     * Every disconnect returns to idle, so a later connection must be verified again before it
	     * can mark tiles.
	     */
	    public void SetWiFiDisconnected()
	    {
	        synchronized(this)
	        {
	            mState = TWftState.WFT_IDLE; /* Even if have location, we now stay in idle, waiting for Internet notification  */
	        }
	    }
	
	
	    /**
	     * Marks tiles around the reported position only while a verified connection awaits a
	     * location and the fix is no worse than mWorseMarkAccuracyMeters (300 m by default); after
	     * marking, further reports are ignored until the state resets.
	     */
	    public void OnLocationReportReceived(long gmtTime, double latitude, double longitude,
	                                         int accuracy, TLocationSource locSource,
	                                         boolean bIsSpeedValid, float speed, float bearing, boolean forbidFavoriteLocation)
	    {	
	        synchronized(this)
	        {
	            if (forbidFavoriteLocation || mState != TWftState.WFT_WIFI_REQUIRES_LOCATION)
	                return;
	
	            if (accuracy > mWorseMarkAccuracyMeters)
	                return;
	
	            WfCoordinates coord = WfCoordinates.Create(latitude, longitude);
	            MarkAdjacentTiles(coord, accuracy);
	
	            mState = TWftState.WFT_WIFI_HAS_LOCATION;
	        }
	    }
	    
	
	    /**
	     * Converts the lookup radius into a number of tiles to scan in each direction, then checks
	     * the tiles in that rectangle.
	     */
	    private boolean IsMarkedNearBy(final WfCoordinates coord, int locAccuracy)
	    {
	        double lat = coord.GetLatitude();
	        // Beyond 85 degrees the longitude tile width shrinks toward zero, so the scan counts
	        // would blow up.
	        if (lat < -85.0 || lat > 85.0)
	            return false; // There are no tiles so should not ask WfEarth converters to operate with non-sensible data
	
	        if (locAccuracy > mWorseLookupAccuracyMeters)
	            return false; /* Too inaccurate at this point */
	
	        // Despite the names, these hold meters per tile along longitude and latitude, used to
	        // turn a radius in meters into a tile count.
	        double tileDegreeLon 	= WfEarthUtils.metersPerLongitude(lat) / TILES_PER_DEGREE; // Longitude pixels keep shinking towards poles
	        double tileDegreeLat 	= WfEarthUtils.metersPerLatitude()	   / TILES_PER_DEGREE;
	        int 	radius 		 	= LookupRadius(locAccuracy);
	        double 	adjRad	 	 	= radius;
	        // For example, a 400 m radius with 111 m tiles gives (int)(3.6) + 1 = 4, so 9 tiles
	        // are scanned along that axis.
	        int 	diffLon 	 	= (int )(adjRad/tileDegreeLon)+1;					/* plus one, just in order to err on the safe side */
	        int 	diffLat 	 	= (int )(adjRad/tileDegreeLat)+1;
	
	        return AnyNearByTileMarked(coord, diffLon, diffLat, radius);
	    }
	
	    /**
	     * Static mode with the default 400 m gives 400; accuracy mode with 50 m and a 94 m minimum
	     * gives 94.
	     */
	    private int LookupRadius(int locAccuracy)
	    {
	        int radius = mLookupMode == TLookupMode.LUM_STATIC ? mLookupRadius : locAccuracy;
	        return radius < mMinLookupRadius ? mMinLookupRadius : radius;
	    }
	
	    /**
	     * Treats two accuracies as alike when both are below one tile height, or when the larger
	     * is less than 1.5 times the smaller: 300 against 150 gives 2.0, so it is not similar.
	     */
	    private boolean SimilarAccuracy(int locAccuracy)
	    {
	        double 	ff 		= locAccuracy;
	        double 	ll 		= mLastAccuracy;
	        boolean res 	= false;
	
	        if (ff < mTileHeight && ll < mTileHeight)
	        {
	            return true;		// Bellow certain limit, not much impact on the calculation
	        }
	        double a 									= (ff/ll > 1.0) ? ff/ll : ll/ff;
	        res 										= a < 1.5;
	
	        return res;
	    }
	
	    private double TileHeight()
	    {
	        return (double )WfEarthUtils.metersPerLatitude() / (double )TILES_PER_DEGREE;
	    }
	
	
	    /**
	     * Marks tiles whose centers lie within the marking radius of a confirmed position,
	     * skipping positions within 100 m of the last marked one to avoid repeating the same work
	     * and file write.
	     */
	    private void MarkAdjacentTiles(final WfCoordinates coords, int locAccuracy)
	    {
	        double lat 		= coords.GetLatitude();
	        double lon 		= coords.GetLongitude();
	        
	        WfLog.Debug(module, new StringBuilder("MarkAdjacentTiles: ").append(lat).append(",").append(lon));
	        
	        if (lat < -85.0 || lat > 85.0)
	            return; // There are no tiles so should not ask WfEarthUtils converters to operate with non-sensible data
	
	        if (null != mLastCached && WfEarthUtils.DistanceInMeters(mLastCached, coords) < 100.0)
	        {
	        	WfLog.Debug(module, "Tiles around here already marked (recently)");
	            return;
	        }
	
	        double 	tileDegreeLon 		= (double )WfEarthUtils.metersPerLongitude(lat) / (double )TILES_PER_DEGREE; // Longitude pixels keep shinking towards poles
	        double 	tileDegreeLat 		= (double )WfEarthUtils.metersPerLatitude()	/ (double )TILES_PER_DEGREE;
	        // The scan extent uses the smaller of the marking radius and the accuracy, though each
	        // tile is still tested against the full marking radius.
	        double 	temp          		= mMarkingRadiusMeters < locAccuracy  ? mMarkingRadiusMeters : locAccuracy;
	        /* plus one, just in order to err on the safe side */
	        int 	diffLon       		= (int )(temp/tileDegreeLon)+1;
	        int 	diffLat       		= (int )(temp/tileDegreeLat)+1;
	        // Updated before the scan, so a nearby repeat is skipped even when this scan marked
	        // nothing.
	        mLastCached 				= coords.Clone();
	
	        DoMarkAdjacentTiles(coords, diffLon, diffLat);
	    }
	
	    /**
	     * Walks a rectangle of (2 * tdiffLon + 1) by (2 * tdiffLat + 1) tiles around the position,
	     * stepping one tile width per index, and stamps each tile close enough with the current
	     * GMT time.
	     */
	    private void DoMarkAdjacentTiles(final WfCoordinates coords, int tdiffLon, int tdiffLat)
	    {
	        double baseLat 		  		= coords.GetLatitude();
	        double baseLon 		  		= coords.GetLongitude();
	        WfCoordinates temp     		= WfCoordinates.Create(0, 0);   /* Far away, will set values later */
	        boolean any 				= false;
	        // All tiles marked in one pass share this timestamp, which is what the size limit
	        // sorts by.
	        long 	tod 			 	= mTimeFactory.GmtTime();
	        
	        for (int diffLon = -tdiffLon; diffLon <= tdiffLon; ++diffLon)
	        {
	            temp.SetLongitude(ValidLongitude((double )diffLon * (double )mDegreePerTile + baseLon));
	
	            for (int diffLat = -tdiffLat; diffLat <= tdiffLat; ++diffLat)
	            {
	                temp.SetLatitude(ValidLatitude((double )diffLat * (double )mDegreePerTile + baseLat));
	                any |= MarkTileIfCloseEnough(coords, temp, tod);
	            }
	        }
	
	        if (any)
	        {
	            // Trimming happens before Sync so the file never holds more tiles than the trimmed
	            // map.
	            LimitCacheSize();
	            try 
	            {
	            	Sync();
	            	WfLog.Debug(module, "Tiles synched");
	            }
	            catch (WfException e) 
	            {
	            	// The map already holds the new tiles, so a later successful sync writes them
	            	// too.
	            	WfLog.Warn(module, "Failed to sync. Recent changes would no survive restart, unless sync succeeds later");
	            }
	            /* Forget last query results. Marking changes can have immediate impact */
	            mLastTileIndexLat = 999999999;
	        }
	        else
	        {
	        	WfLog.Warn(module, "Strangely, no tiles were found to be close enough");
	        }
	    }
	
	    /**
	     * Returns as soon as one tile whose center lies within the radius is found in the map;
	     * tiles in the rectangle's corners beyond the radius are not checked.
	     */
	    private boolean AnyNearByTileMarked(final WfCoordinates coords, int tdiffLon, int tdiffLat, int radius)
	    {
	        double baseLat 		   = coords.GetLatitude();
	        double baseLon 		   = coords.GetLongitude();
	        WfCoordinates temp     = WfCoordinates.Create(0,0);
	
	        for (int diffLon = -tdiffLon; diffLon <= tdiffLon; ++diffLon)
	        {
	            temp.SetLongitude(ValidLongitude(diffLon * mDegreePerTile + baseLon));
	
	            for (int diffLat = -tdiffLat; diffLat <= tdiffLat; ++diffLat)
	            {
	                temp.SetLatitude(ValidLatitude(diffLat * mDegreePerTile + baseLat));
	
	                WfCoordinates tileMiddle 	= MiddleOfTile(temp);
	                double clos       			= WfEarthUtils.DistanceInMeters(coords, tileMiddle);
	
	                if (clos < radius)
	                {
	                    double tlat       			= tileMiddle.GetLatitude();
	                    double tlon       			= tileMiddle.GetLongitude();
	                    boolean isMarked    		= IsTileMarked(TileDimIndex(tlat),TileDimIndex(tlon));
	
	                    if (isMarked)
	                        return true;
	                }
	            }
	        }
	        return false;
	    }
	
	    private String ProximityTileLog(final WfCoordinates tileMiddle, double dist, int radius, boolean withinArea, boolean isMarked)
	    {
	        StringBuilder 	sout  		= new StringBuilder();
	
	        sout.append("Proximity to tile ")
	            .append(TileDimIndex(tileMiddle.GetLatitude())).append(",")
	            .append(TileDimIndex(tileMiddle.GetLongitude()))
	            .append(": ").append(dist).append("/").append(radius).append(" - ")
	            .append( withinArea ? "close enough" : "too far");
	        if (withinArea)
	            sout.append(", IsMarked: ").append( isMarked);
	        return sout.toString();
	    }
	
	    /**
	     * Only acts once the map exceeds 1000 tiles, then drops the tiles sorted last by the
	     * timestamp comparator.
	     */
	    private void LimitCacheSize()
	    {
	        if (mTheMap.size() > CACHE_SIZE_MAX)
	        {
	        	WfLog.Debug(module, new StringBuilder("LimitCacheSize: size=")	.append(mTheMap.size())
	        														.append(",limit=")	.append(CACHE_SIZE_MAX));
	        	ArrayList<WfWiFiTile> 	tiles = TilesSortedByTimestamps();
	        	if(tiles != null && tiles.size() != 0)
	        		RemoveTilesBeyondReducedCacheSize(tiles);
	        }
	    }
	
	    private ArrayList<WfWiFiTile> TilesSortedByTimestamps()
	    {
	        WfHashMapIterator<WfWiFiTile,WfWiFiTile> 		i       = CreateIterator();
	        ArrayList<WfWiFiTile> 		result 	= new ArrayList<WfWiFiTile>();
	
	        while (i.hasNext())
	        {
	            Map.Entry<WfWiFiTile,WfWiFiTile> 	entry  			= i.next();
	            WfWiFiTile						    c         		= entry.getKey();
	
	            result.add(c);
	        }
	        
	        Collections.sort(result, WfWiFiTileTimestampComparator.Create()); // This here is where actually the sorting happens
	        return result;
	    }
	
	    /**
	     * The loop removes indices from size - 1 down to count + 1: with 1001 tiles it removes
	     * indices 1000 to 751, leaving the first 751 tiles of the sorted list.
	     */
	    private void RemoveTilesBeyondReducedCacheSize(ArrayList<WfWiFiTile> 	sortedVector)
	    {
	        // Removing by index from the separate sorted list avoids modifying the map while
	        // iterating it.
	        int  keyIndx        	  = sortedVector.size();	// Avoiding issues with the iterator to force us to restart
	        int count             = mReducedCacheSize;
	        
	        while (-- keyIndx > count)
	        {
	        	WfWiFiTile key = sortedVector.get(keyIndx);				// Sequential list of keys
	            mTheMap.remove(key); 
	        }
	    }
	
	    /**
	     * A missing file means no tiles yet, and any other read failure discards what was read, so
	     * the map holds either the full file or nothing before predefined records are added.
	     */
	    private void Load() throws WfException
	    {
		    FileFactoryItf 		fileFactory 		= FileGlobals.GetFactory();
		    FileMgrItf			fileMgr 	  		= null;
		    WfBinFileReader 	file 		 		= null;
		  	
		    try 
		    {
		        fileMgr 				= fileFactory.CreateFileMgr();
	        	fileMgr.Open();
		    	file			= WfBinFileReader.Create(fileMgr);
		        file.Open(mFilename);
		        
		        ReadFile(file);
		    } 
		    catch (FileNotFoundException e) 
		    {
		    	// No file yet - it gets created upon the first sync
		    }
		    catch (Throwable e)
		    {
		    	WfLog.Warn(module, new StringBuilder("Failed to read file\"").append(mFilename).append("\": ").append(e.toString()));
		    	mTheMap.clear(); 	/* We will work with fresh (empty) favorites */
		    }
		    finally 
		    {
		    	// Runs on every path so the reader and file manager are always released.
		    	Close(fileFactory, fileMgr, file);
		    }

	        // Predefined tiles are added after loading, so they merge with loaded tiles instead of
	        // being cleared by a read failure.
	        if (mSupportPredefined)
	        	AddPredefinedRecords();
	    }
	    
	    /**
	     * Reuses one coordinates object for every venue; AddPredefined only reads it to compute
	     * indices.
	     */
	    private void AddPredefinedRecords()
	    {
	       ArrayList<WfWifiPlaceRecord> 	records  	= WfPredefinedFavorites.GetInstance().GetRecords();
	       int 							size		= records.size();
	       mPredefined = new ArrayList<WfWiFiTile>(size); // Just a heuistic - so we preallocate about this many tiles
	      
	       WfCoordinates temp     = WfCoordinates.Create(0.0,0.0);   /* Far away, will set values later */
	       for(int i = 0 ; i < size; ++i)
	       {
	    	   WfWifiPlaceRecord 		rec   		= records.get(i);
	    	   WfVenueRecord			venue		= rec.GetVenue();;
	           temp.Set(venue.GetLatitude(), venue.GetLongitude() );
	           AddPredefined(temp);
	       }
	    }
	    
	    /**
	     * Reads the layout that WriteFile produces: version, tiles per degree, decimal digits,
	     * tile count, then that many serialized tiles.
	     */
	    private void ReadFile(WfBinFileReader file) 
	    		throws IOException
	    {
	        int tag = file.ReadInt32();
	        if (tag != CURRENT_FILE_VERSION)
	            throw new IOException("File version not supported, or corrupted file");
	        Log.d(module, "File version is as expected. Expected " + CURRENT_FILE_VERSION + " and found " + tag);
	            
	        int readItem = file.ReadInt32();
	        // Stored indices are only meaningful with the same grid, so a file with another
	        // resolution is rejected rather than reinterpreted.
	        if (readItem != TILES_PER_DEGREE)
	            throw new IOException("Existing file has a different tilesPerDegree ratio");
	        readItem = file.ReadInt32();
	        if (readItem != NUM_DECIMAL_DIGITS)
	        	throw new IOException("Existing file has a different number of decimal digits");

	        int size = file.ReadInt32();
	        // A zero count reads no tiles; a negative count is rejected because the countdown
	        // below would never reach zero.
	        if (0 > size) 
	        	throw new IOException("Corrupted file: Negative number of items");
	        for ( ; 0 != size; --size)
	        {
	        	WfWiFiTile read=WfWiFiTile.Deserialize(file, mDecimalAccuracyFactor);
	            mTheMap.put(read, read);
	        }
	    }
	    
	    
	    /**
	     * Replaces the whole file with the current map; failures are only logged, so callers keep
	     * working with the in-memory tiles.
	     */
	    private void Sync() throws WfException
	    {
	    	FileFactoryItf 		fileFactory 		= FileGlobals.GetFactory();
	        FileMgrItf			fileMgr 	  		= null;
	        WfBinFileWriter 	file 		 		= null;
	        
	    	try 
	        {
	            fileMgr 				= fileFactory.CreateFileMgr();
	            fileMgr.Open();
	        	file			= WfBinFileWriter.Create(fileMgr);
	            file.Replace(mFilename);
	            
	            WriteFile(file);
	        } 
	        catch (FileNotFoundException e) 
	        {
	        	// Nothing to do
	        }
	        catch (Throwable e)
	        {
	        	WfLog.Warn(module, new StringBuilder("Failed to write file\"").append(mFilename).append("\": ").append(e.toString()));
	        	// A write failure keeps the in-memory map, so a later sync can write it again.
	        }
	    	finally 
		    {
	    		Close(fileFactory, fileMgr, file);
	    	}
	    }
	    
	    /**
	     * Must stay in step with ReadFile, because any change in field order or types makes the
	     * header check fail on the next load.
	     */
	    private void WriteFile(WfBinFileWriter file) 
	    	throws IOException
	    {
	        file.WriteInt32(CURRENT_FILE_VERSION);
	        file.WriteInt32(TILES_PER_DEGREE);
	        file.WriteInt32(NUM_DECIMAL_DIGITS);

	        // Only the tiles that get serialized are counted
	        int count = 0;
	        // A first pass counts the tiles with a positive timestamp, so the stored count matches
	        // the tiles the second pass writes.
	        WfHashMapIterator<WfWiFiTile,WfWiFiTile> 		counter 							= CreateIterator();
	        while (counter.hasNext())
	        {
	            if (0 < counter.next().getKey().GetTimestamp())
	                ++count;
	        }
	        file.WriteInt32(count);

	        WfHashMapIterator<WfWiFiTile,WfWiFiTile> 		i 									= CreateIterator();
	        while (i.hasNext())
	        {
	            Map.Entry<WfWiFiTile,WfWiFiTile> 	entry  			= i.next();
	            WfWiFiTile			  				c       		= entry.getKey();
	            
	            if (0 < c.GetTimestamp()) // Nothing was marked at the location of this tile: tile was added just to report favorite 
	              	 c.Serialize(file);
	        }
	  	}

	    private WfHashMapIterator<WfWiFiTile,WfWiFiTile> CreateIterator()
	    {
	        return new WfHashMapIterator<WfWiFiTile,WfWiFiTile>(mTheMap);
	    }
	    
	    /**
	     * Closes the reader, ignoring its close failure, then closes and releases the file
	     * manager; a null file or manager is skipped.
	     */
	    private static void Close(FileFactoryItf fileFactory, FileMgrItf fileMgr, WfBinFileReader file)
	    {
	        if (null != file)
	    	{
	    	    try {
					file.Close();
				} catch (IOException e) {

				}
	    	}
	    	    
	    	Close(fileFactory, fileMgr);
	    }

	    private static void Close(FileFactoryItf fileFactory, FileMgrItf fileMgr, WfBinFileWriter file)
	    {
	        if (null != file)
	    	{
	    	    try {
					file.Close();
				} catch (IOException e) {

				}
	    	}
	    	    
	    	Close(fileFactory, fileMgr);
	    }

	    /**
	     * The manager is closed before it is returned to the factory.
	     */
	    private static void Close(FileFactoryItf fileFactory, FileMgrItf 	fileMgr)
	    {
	 	    if(null != fileMgr)
		    {
		    	fileMgr.Close();
		    	fileFactory.ReleaseFileMgr(fileMgr);
		    }
	    }
	    
	    /**
	     * Callers must hold the instance lock, because mTileKey is shared.
	     */
	    private boolean IsTileMarked(int latIndex, int lonIndex)
	    {
	        mTileKey.SetIndices(latIndex, lonIndex);
	        WfWiFiTile obj      							 = mTheMap.get(mTileKey);
	        return null != obj;
	    }

	    /**
	     * Creates the tile with the given time, or refreshes the timestamp of an existing one, so
	     * recently confirmed tiles sort as newest when the cache is trimmed.
	     */
	    private void MarkContainingTile(final WfCoordinates 	point, double 	dist, long tod)
	    {
	        double 	lat   		= point.GetLatitude();
	        double 	lon   		= point.GetLongitude();
	        int 	latIndex  	= TileDimIndex(lat);
	        int 	lonIndex  	= TileDimIndex(lon);

			WfLog.Debug(module, new StringBuilder("  distance ").append(dist)
					 .append(". Marking tile: ").append(latIndex).append(",").append(lonIndex)
					 .append(" (containining point ").append(lat).append(",").append(lon).append(")"));
	
	        mTileKey.SetIndices(latIndex, lonIndex);
	        WfWiFiTile existing  					= mTheMap.get(mTileKey);
	        if (null == existing) // New tile
	        {
	        	existing = WfWiFiTile.Create(latIndex, lonIndex, mDecimalAccuracyFactor, tod, false);
	            mTheMap.put(existing, existing);
	        }
	        else
	            existing.SetTimestamp(tod);
	    }

	    /**
	     * The distance is measured to the center of the tile containing currPoint, not to
	     * currPoint itself.
	     */
	    private boolean MarkTileIfCloseEnough(final WfCoordinates 	midPoint, final WfCoordinates 	currPoint,  long tod)
	    {
	        double distance 	= WfEarthUtils.DistanceInMeters(midPoint, MiddleOfTile(currPoint));
	        if (distance < mMarkingRadiusMeters)
	        {
	           MarkContainingTile(currPoint, distance, tod);
	           return true;
	        }
			WfLog.Debug(module, new StringBuilder("  distance ").append(distance).append(". To far..."));

	        return false; // Accuracy circle is large, yet not near the tile
	    }
	
	    /**
	     * Both axes use the same conversion, with 3 decimal digits and 1 index unit per tile.
	     */
	    private int TileDimIndex(double val)
	    {
 	    	return WfEarthUtils.TileDimIndex(val, NUM_DECIMAL_DIGITS, mDigitsPerTile);
	    }

	    /**
	     * Converts the tile index back to degrees by dividing by 1000, giving the point the index
	     * itself stands for.
	     */
	    private WfCoordinates TileCorner(final WfCoordinates 	pt)
	    {
	        double 	lat   									= (double )TileDimIndex(pt.GetLatitude()) / (double )mDecimalAccuracyFactor;
	        double 	lon   									= (double )TileDimIndex(pt.GetLongitude()) / (double )mDecimalAccuracyFactor;
	
	        return WfCoordinates.Create(lat,lon);
	    }
	
	    /**
	     * Adds half a tile, 0.0005 degree, to both axes of that point.
	     */
	    private WfCoordinates MiddleOfTile(final WfCoordinates 	pt)
	    {
	        WfCoordinates result       = TileCorner(pt);
	        double adj         = mDegreePerTile / 2.0;
	        result.AddLatitude(adj);
	        result.AddLongitude(adj);
	
	        return result;
	    }

	    /**
	     * Lists every tile for noise-level logging and drops the final separator.
	     */
	    private String TilesListLog()
	    {
	        StringBuilder msg = new StringBuilder("Favorite tiles: ");

	        WfHashMapIterator<WfWiFiTile, WfWiFiTile>   i = CreateIterator();
	        while (i.hasNext())
	        {
	        	Map.Entry<WfWiFiTile,WfWiFiTile> 	entry  			= i.next();
	        	WfWiFiTile			  				element 		= entry.getKey();

	        	msg.append(element.toString()).append(';');
	        }
	        
	        if (msg.length() > 0)
	            msg.setLength(msg.length() - 1);
	 	    		
	        return msg.toString();
	    }
	    
	    private static String WifiControlPath()
	    {
	    	StringBuilder atPath = new StringBuilder("/wefi/preferences").append('/')
	                .append("wifi_control");
	    	
	    	return atPath.toString();    	
	    }
	    
	    private static void Close(WfConfigKeyItf key)
	    {

	    	if(key != null) key.Close();

	    }
	    
	    /**
	     * Reflects across the pole instead of wrapping: 90.0005 becomes 89.9995.
	     */
	    private static double ValidLatitude(double lat)
	    {
	        return lat > 90.0 ? 180.0 - lat : lat < -90.0 ? -180.0 - lat : lat;
	    }
	
	    /**
	     * Wraps across the antimeridian: 180.0004 becomes -179.9996, so scans near 180 degrees
	     * reach tiles on the other side.
	     */
	    private static double ValidLongitude(double lon)
	    {
	        return lon > 180.0 ? lon - 360.0 : lon < -180.0 ? lon + 360.0 : lon;
	    }

	}
