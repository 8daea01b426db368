/*
 * Tracks the device location through Android's location service, or a mock fix, and hands each
 * accepted fix to a LocationDetectedListener as a WeFiLocation. acquireCurrentLocation first
 * refreshes the static last-known location from every enabled provider and may send it at once if
 * it is under three seconds old. It then registers one-shot listeners, and the first
 * WeFiLocationListener to fire unregisters all of them and calls back into onLocationDetected. The
 * static fields s_lastLocation and s_enableProviderLocations are shared by every instance and by
 * the static query helpers, which also report provider enablement.
 */
package com.bratenor.infra.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.location.LocationManagerItf;
import com.bratenor.infra.permissions.WeFiPermissionMgr;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

public class WeFiLocationDetector implements LocationListenersHolder
{
	/**
	 * Minimum gap before a repeated no-location fix may be sent again from acquireCurrentLocation.
	 */
	private static final long INTERVAL_BETWEEN_SENDING_LOCATION = 1 * 60 * 1000; // 1 Minute
	/**
	 * Negative because it is compared against fix time minus current time: a fix 2000 ms old gives
	 * -2000, which is inside the window, while 5000 ms old gives -5000, which is outside.
	 */
	private static final long VALID_TIME_FRAME_LIMIT =  - 3 * 1000; // -3 seconds

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);

	/**
	 * Receives every fix that passes validation, real or mock.
	 */
	private LocationDetectedListener m_locationDetectedListener;

	// holds a location listener per location provider
	private EnumMap<WeFiLocationProvider, WeFiLocationListener> m_lctns;

	/**
	 * Separate object from the PASSIVE entry in m_lctns, so unregisterLocationListener never
	 * removes it and only stop() does.
	 */
	private WeFiLocationListener m_passiveLctnLstnr;

	/**
	 * Set when one-shot requests are issued and used only to log how long resolution took.
	 */
	private long m_startRequestLocationTime;

	/**
	 * When non-null, this replaces every real fix and stops real provider requests from being
	 * issued.
	 */
	private Location m_mockLocation;

	/**
	 * Updated on each delivered fix and used to throttle acquireCurrentLocation by
	 * m_minLocReqInterval.
	 */
	private long m_lastLocationDetectedTime = 0;
	private long m_lastSentLocationTime = 0;

	private long m_minLocReqInterval;

	private float m_minLocReqDistance;

	/**
	 * Shared by all instances; holds the chosen best fix, or the 180/180 no-location fix when
	 * nothing is available.
	 */
	private static Location s_lastLocation = null;
	/**
	 * Previous network-provider state, used by isNetworkLocationServiceChangedToEnable to detect a
	 * change from off to on.
	 */
	private static boolean s_lastNetworkLocationServiceEnable = false;
	/**
	 * Scratch list rebuilt on each innerGetLastLocation call with the candidate fixes for
	 * resolveBestLocation.
	 */
	private static ArrayList<Location> s_enableProviderLocations = new ArrayList<>();

	/**
	 * An interval of zero disables both the passive listener and the throttle in
	 * acquireCurrentLocation.
	 */
	public WeFiLocationDetector(LocationDetectedListener locationDetectedListener, long minLocReqInterval, float minLocReqDistance)
	{
		// One listener per provider is created up front and reused on every request, so the same
		// objects can later be removed.
		m_lctns = new EnumMap<>(WeFiLocationProvider.class);
		m_locationDetectedListener = locationDetectedListener;

		m_minLocReqInterval = minLocReqInterval;
		m_minLocReqDistance = minLocReqDistance;

		// Refresh the last known location
		getLastLocation();

		// Setting Listeners for all available providers
		for (WeFiLocationProvider provider : WeFiLocationProvider.values())
		{
			// The PASSIVE enum value gets an entry here too, distinct from m_passiveLctnLstnr.
			WeFiLocationListener onePrvdrListnr = new WeFiLocationListener(this, provider);
			m_lctns.put(provider, onePrvdrListnr);
		}

		// Register passive location requests if a regular min interval is set
		if (m_minLocReqInterval != 0)
		{
			registerPassiveListener();
		}

		// Seeds the baseline so that the first isNetworkLocationServiceChangedToEnable call
		// reports only a real change from off to on.
		s_lastNetworkLocationServiceEnable = isNetworkLocationProviderEnabled();
	}

	public void stop()
	{
		// Only the passive listener is removed here; one-shot listeners are removed when a fix
		// arrives or when a new request starts.
		unregisterPassiveListener();
	}

	public void setMockLocation(WeFiLocation loc)
	{
		// The provider name comes from the WeFiLocation, and the fix time is its original time;
		// onLocationDetected later overwrites the time with the current time.
		m_mockLocation = new Location(loc.getLocationProvider().getName());
		m_mockLocation.setAccuracy(loc.getAccuracy());
		m_mockLocation.setLatitude(loc.getLatitude());
		m_mockLocation.setLongitude(loc.getLongitude());
		m_mockLocation.setTime(loc.getOriginalTime());
	}

	private void registerPassiveListener()
	{
		try
		{
			if (WeFiPermissionMgr.isLocationPermitted())
			{
				// The null check keeps repeated calls from registering a second passive listener.
				if (m_passiveLctnLstnr == null)
				{
					// Register to detectedLoc updates that do not consume energy
					m_passiveLctnLstnr = new WeFiLocationListener(this, WeFiLocationProvider.PASSIVE);
					LocationManagerItf locationMgr = OsObjects.factory().locationManager();
					// Uses the configured interval and distance and the main looper, so callbacks
					// arrive on the main thread.
					locationMgr.requestLocationUpdates(m_passiveLctnLstnr.getProviderName(), m_minLocReqInterval,
						m_minLocReqDistance, m_passiveLctnLstnr, Looper.getMainLooper());
				}
			}
		}
		catch (SecurityException e)
		{
			LOG.e("SecurityException: registerPassiveListener()");
		}


	}

	private void unregisterPassiveListener()
	{
		try
		{
			if (WeFiPermissionMgr.isLocationPermitted())
			{
				if (m_passiveLctnLstnr != null)
				{
					LocationManagerItf locationMgr = OsObjects.factory().locationManager();
					locationMgr.removeUpdates(m_passiveLctnLstnr, m_passiveLctnLstnr.getProviderName());
					// Cleared so that a later registerPassiveListener call can register again.
					m_passiveLctnLstnr = null;
				}
			}
		}
		catch (SecurityException e)
		{
			LOG.e("SecurityException: unregisterPassiveListener()");
		}
	}

	public void acquireCurrentLocation()
	{
		try
		{
			if (WeFiPermissionMgr.isLocationPermitted())
			{

				// Default request uses only the NETWORK and GOOGLE_API providers.
				acquireCurrentLocation(EnumSet.of(WeFiLocationProvider.NETWORK, WeFiLocationProvider.GOOGLE_API));
			}
		} catch (SecurityException e)
		{
			LOG.e("SecurityException: acquireCurrentLocation()");
		}

	}

	/**
	 * Mock check, throttle, refresh of the last known location and possible immediate send, then
	 * new one-shot requests; any throwable is sent to the error reporter.
	 */
	public void acquireCurrentLocation(EnumSet<WeFiLocationProvider> requestedProviders )
	{
		try
		{
			// A mock fix is delivered and no real request is made.
			if (checkMockLocation())
			{
				return;
			}
			// With a 60000 ms interval and the last fix 20000 ms ago, the call returns here; with
			// interval 0 it never does.
			if (WeFiTimeType.currentTimeMillis() - m_lastLocationDetectedTime < m_minLocReqInterval)
			{
				LOG.d("WeFiLocationDetector.acquireCurrentLocation: canceled because last location before less than "
						+ m_minLocReqInterval + " miliseconds");
				return;
			}
			// Captured before getLastLocation replaces s_lastLocation, so the previous and new
			// values can be compared.
			boolean lastWasNoLoc = isNoLocation(s_lastLocation);
			// getting last location
			getLastLocation();
			if (s_lastLocation != null)
			{
				long timeNow = WeFiTimeType.currentTimeMillis();
				long timeSince = s_lastLocation.getTime() - timeNow;
				// Only a fix less than three seconds old, relative to now, is sent immediately.
				if (timeSince > VALID_TIME_FRAME_LIMIT)
				{
					boolean locationIsNoLocation = isNoLocation(s_lastLocation);
					// Sent unless both the previous and the new fix are no-location and less than
					// a minute has passed since the last send.
					if ( !(lastWasNoLoc && locationIsNoLocation)
							|| (WeFiTimeType.currentTimeMillis() - m_lastSentLocationTime  >= INTERVAL_BETWEEN_SENDING_LOCATION) )
					{
						LOG.d("acquireCurrentLocation: Last fix was ", timeSince, ", sending location=", s_lastLocation);
						onLocationDetected(s_lastLocation);
						m_lastSentLocationTime = WeFiTimeType.currentTimeMillis();
					}
					else
					{
						LOG.d("acquireCurrentLocation: Last fix was ", timeSince, ", prev and current location equal to no location and not enough time between location sent");
					}
				}
			}
			// Requests still go out even when a recent fix was just sent, so a fresh fix can
			// follow.
			innerRequestCurrentLocation(requestedProviders);
		} catch (Throwable ex)
		{
			ErrorReportsMngr.errorReport(ex, "acquireCurrentLocation exception");
		}
	}

	private void innerRequestCurrentLocation(EnumSet<WeFiLocationProvider> requestedProviders)
	{
		// First unregister previous listeners if are still active!
		unregisterLocationListener(null);
		// Previous one-shot listeners are removed first, so each provider listener is registered
		// at most once at a time.
		syncedInnerRequestCurrentLocation(requestedProviders);
	}

	private synchronized void syncedInnerRequestCurrentLocation(EnumSet<WeFiLocationProvider> requestedProviders)
	{
		try
		{
			if (!WeFiPermissionMgr.isLocationPermitted())
			{
				LOG.i("acquireCurrentLocation: aborted due to location permissions not granted");
				return;
			}

			LocationManagerItf locationMgr = OsObjects.factory().locationManager();
			StringBuilder locationProvidersStr = new StringBuilder("(");
			// Set before the loop so that the timing logged on arrival covers every provider
			// requested here.
			m_startRequestLocationTime = WeFiTimeType.currentTimeMillis();

			for (WeFiLocationProvider provider : requestedProviders)
			{
				String providerName = provider.getName();

				// Disabled providers are skipped, and a provider without an m_lctns entry is
				// skipped silently.
				if (locationMgr.isProviderEnabled(providerName))
				{
					WeFiLocationListener onePrvdrListnr = m_lctns.get(provider);
					if (onePrvdrListnr != null)
					{
						try
						{
							// Zero time and distance ask for the next fix as soon as possible; the
							// listener unregisters itself on the first one.
							locationMgr.requestLocationUpdates(providerName, 0, 0, onePrvdrListnr, Looper.getMainLooper());
							locationProvidersStr.append(provider);
							locationProvidersStr.append(" ");
						} catch (SecurityException e)
						{
							LOG.e("SecurityException: innerRequestCurrentLocation()");
						}
					}
				}
			}

			LOG.i("acquireCurrentLocation: requestedProviders=", locationProvidersStr, ") available providers=", locationMgr.getProviders(true));
		} catch (Throwable ex)
		{
			LOG.ex(ex);
		}
	}

	private synchronized void sendMockLocation()
	{
		LOG.i("Mock location activated: ", m_mockLocation);
		// A throwaway GPS listener is used only to route the mock fix through the thread pool to
		// onLocationDetected.
		WeFiLocationListener onePrvdrListnr = new WeFiLocationListener(this, WeFiLocationProvider.GPS);
		onePrvdrListnr.onMockLocation(m_mockLocation);
		// Set immediately, so getLastLocation callers see the mock before the pooled delivery
		// runs.
		s_lastLocation = m_mockLocation;
	}

	private boolean isNoLocation(Location loc)
	{
		// The sentinel test is done by BaseUtilExt; null is treated as not a no-location.
		return loc != null ? BaseUtilExt.isNoLocationValues(loc.getLatitude(), loc.getLongitude()) : false;
	}

	private boolean checkMockLocation()
	{
		// A mock set by setMockLocation, or read earlier from the file, takes priority over the
		// file.
		if (m_mockLocation != null)
		{
			sendMockLocation();
			return true;
		}

		// Reading the mock location file requires the external storage permission
		if (!PermissionType.WRITE_EXTERNAL_STORAGE.enabled())
		{
			LOG.d("checkMockLocation: cant read moack location from file, no external storage permission");
			return false;
		}

		//Read location.txt
		String locationFilePath = Environment.getExternalStorageDirectory().getPath() + "/wefi/location.txt";
		// Without the file, real location acquisition proceeds.
		if (new File(locationFilePath).exists() == false)
		{
			return false;
		}
		try
		{
			Reader inputStream = new FileReader(locationFilePath);
			char[] reader = new char[1024];
			inputStream.read(reader);
			inputStream.close();
			String d = new String(reader);

			String[] ld;
			// Expects "latitude, longitude" text; up to 1024 chars are read, and the remainder
			// after the first ", " is parsed as the longitude.
			ld = d.split(", ", 2);
			m_mockLocation = new Location("gps");
			double latitude = Double.valueOf(ld[0]);
			double longitude = Double.valueOf(ld[1]);

			m_mockLocation.setLatitude(latitude);
			m_mockLocation.setLongitude(longitude);
			m_mockLocation.setTime(WeFiTimeType.currentTimeMillis());
			sendMockLocation();
			LOG.w("checkMockLocation.acquireCurrentLocation - location from file: ", locationFilePath, " latitude: ", latitude, ", longitude: ", longitude);
			return true;
		} catch (FileNotFoundException e)
		{
			LOG.e("checkMockLocation.acquireCurrentLocation: location file not found exception " + e.getMessage());
			return false;
		} catch (IOException e)
		{
			LOG.e("checkMockLocation.acquireCurrentLocation: location file IO exception " + e.getMessage());
			return false;
		}
	}


	/**
	 * Removes updates for every listener in m_lctns regardless of caller; caller is used only for
	 * the log.
	 */
	@Override
	public synchronized void unregisterLocationListener(WeFiLocationListener caller)
	{

		try
		{
			StringBuilder detectorsListStr = new StringBuilder();
			LocationManagerItf locationMgr = OsObjects.factory().locationManager();
			if (m_lctns != null && m_lctns.size() > 0) {
				// Cancel all active location detectors
				for (WeFiLocationListener listener : m_lctns.values()) {
					locationMgr.removeUpdates(listener, listener.getProviderName());
					detectorsListStr.append(listener);
					detectorsListStr.append(",");
				}
			}
			LOG.v("unregisterLocationListener finished, caller=", caller, ", removed updates for: ", detectorsListStr);
		}
		catch (Throwable ex)
		{
			LOG.ex(ex);
		}
	}

	@Override
	public void onLocationDetected(Location loc)
	{
		// Out-of-range coordinates are logged and dropped; latitude exactly 180 is allowed so the
		// no-location fix passes.
		if ( loc != null )
		{
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();

			StringBuilder err = new StringBuilder();

			if ( lat < -90.0 || lat > 90.0 && lat != 180.0)
			{
				err.append("Bad latitude: ").append(lat).append(",loc=").append(loc).append(",provider=").append(loc.getProvider() );
				LOG.e("onLocationDetected not valid: ", err.toString());
				return;
			}

			if ( lng < -180.0 || lng > 180.0 && lng != 180.0 )
			{
				err.append("Bad longitude: ").append(lng).append(",loc=").append(loc).append(",provider=").append(loc.getProvider());

				LOG.e("onLocationDetected not valid: ", err.toString());
				return;
			}
		}

		// Null skips validation and goes straight to the private overload.
		onLocationDetected(loc, true);
	}

	private synchronized void onLocationDetected(Location loc, boolean saveToBuffer)
	{
		// An active mock replaces the real fix and is restamped with the current time.
		if (m_mockLocation != null)
		{
			LOG.w("WeFiLocationDetector.onLocationDetected - replace location with m_mockLocation");
			m_mockLocation.setTime(WeFiTimeType.currentTimeMillis());
			loc = m_mockLocation;
		}

		long detectionTime = WeFiTimeType.currentTimeMillis();
		if (saveToBuffer)
		{
			// Feeds the acquireCurrentLocation throttle.
			m_lastLocationDetectedTime = detectionTime;
		}

		long timeTookToResolve = detectionTime  - m_startRequestLocationTime;
		LOG.d("WeFiLocationListener: took " + timeTookToResolve, " millis", " speed = ", loc.hasSpeed(), "/", loc.getSpeed(), " loc=", loc, ", provider=", getProviderName(loc) );

		// The WeFi time is the time of detection, not the provider's fix time.
		WeFiLocation location = new WeFiLocation(loc);
		location.setWeFiTime(detectionTime) ;

		m_locationDetectedListener.onLocationDetected(location);
		// Updated after the listener call, so the listener still sees the previous s_lastLocation.
		s_lastLocation = loc;
	}

	private static String getProviderName(Location loc)
	{
		return (loc != null) ? loc.getProvider() : "no_provider";
	}

	/**
	 * Always returns a non-null WeFiLocation; the 180/180 no-location fix is used when permission
	 * is missing, no provider is enabled, or no fix is found.
	 */
	public static synchronized WeFiLocation getLastLocation()
	{
		WeFiLocation wefiLoc = null;

		try
		{
			if (WeFiPermissionMgr.isLocationPermitted())
			{
				Location loc = innerGetLastLocation();

				if (loc != null)
				{
					wefiLoc = new WeFiLocation(loc);
					wefiLoc.setWeFiTime(WeFiTimeType.currentTimeMillis()) ;
				}
				else
				{
					wefiLoc = new WeFiLocation(getNoLocation());
					wefiLoc.setWeFiTime(WeFiTimeType.currentTimeMillis()) ;
				}
			}
		} catch (SecurityException e)
		{
			LOG.e("SecurityException: getLastLocation()");
		}

		if (wefiLoc == null)  // in case permission is not granted by user
		{
			wefiLoc = new WeFiLocation(getNoLocation());
			wefiLoc.setWeFiTime(WeFiTimeType.currentTimeMillis());
		}
		return  wefiLoc;
	}

	private static Location getNoLocation()
	{
		// Sentinel values: latitude and longitude 180 and a fixed accuracy constant, timestamped
		// now.
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(180.0);
		loc.setLongitude(180.0);
		loc.setAccuracy(3456.0F);
		loc.setTime(WeFiTimeType.currentTimeMillis());
		return loc;
	}

	/**
	 * Picks the newest last-known fix across enabled providers plus the current s_lastLocation,
	 * then lets resolveBestLocation swap in a more accurate fix from within three seconds of it.
	 */
	private static synchronized Location innerGetLastLocation()
	{
		StringBuilder str = Logger.isLevelAllowed(LogSection.Location, 3) ?
				new StringBuilder() : null;
		Location mostUpdatedLoc = null;
		try
		{
			LocationManagerItf locationMgr = OsObjects.factory().locationManager();
			Location tmp;

			//boolean argument: enableProvidersOnly
			List<String> providers = locationMgr.getProviders(true);
			s_enableProviderLocations.clear();
			if (providers != null && !providers.isEmpty())
			{
				boolean containsResolved = false; // flag if s_lastLocation is the same as one of the provider locations, we don't want this location twice in s_enableProviderLocations
				for (String providerName : providers)
				{
					// Providers that return no fix are only logged.
					tmp = locationMgr.getLastKnownLocation(providerName);
					if (tmp != null)
					{
						// Reference equality: the same Location object is not added to the
						// candidate list a second time.
						if (tmp == s_lastLocation) {
							containsResolved = true;
						}

						if (str != null) {
							str.append(locLogStr(tmp));
						}
						s_enableProviderLocations.add(tmp);
						// Keeps the fix with the largest timestamp; ties keep the earlier
						// provider.
						if(mostUpdatedLoc == null || ( tmp.getTime() > mostUpdatedLoc.getTime() ))
						{
							mostUpdatedLoc = tmp;
						}
					}
					else if (str != null)
					{
						str.append(providerName);
						str.append(":[null] ");
					}
				}

				// The previous best fix competes as well, so a stored mock or delivered fix
				// survives while it is still the newest.
				if (s_lastLocation != null && !containsResolved)
				{
					if (str != null) {
						str.append(BaseUtilExt.buildStr("last=", locLogStr(s_lastLocation)));
					}
					s_enableProviderLocations.add(s_lastLocation);

					if(mostUpdatedLoc == null || ( s_lastLocation.getTime() > mostUpdatedLoc.getTime() ))
					{
						mostUpdatedLoc = s_lastLocation;
					}
				}

				if (mostUpdatedLoc != null)
				{
					// resolveBestLocation compares against s_lastLocation, so it must be set to
					// the newest fix before the loop.
					s_lastLocation = mostUpdatedLoc;
					//Get time that will be acceptable for the last location as current location
					long time = s_lastLocation.getTime();

					//Resolve the most accurate location of the last 3 secs relative to the latest one
					for (Location enableProviderLoc : s_enableProviderLocations)
					{
						// Each replacement becomes the new baseline for the next candidate, while
						// the time anchor stays that of the newest fix.
						resolveBestLocation(enableProviderLoc, time);
					}
				}
				else
				{
					LOG.d("getLastLocation - providers is not null but mostUpdateLoc is null");
					s_lastLocation = getNoLocation();
				}
			}
			else
			{
				LOG.d("getLastLocation - providers is null or empty, return");
				// This is the only path that returns null; the other paths return s_lastLocation,
				// even after an exception.
				s_lastLocation = getNoLocation();
				return null;
			}

		}
		catch (Throwable ex)
		{
			ErrorReportsMngr.errorReport(ex, "getLastLocation exception");
		}

		if (str != null)
		{
			LOG.d("getLastLocation: returning", s_lastLocation, ", mostUpdateTime=", (mostUpdatedLoc != null) ? mostUpdatedLoc.getTime() : "null", " ", str);
		}

		return s_lastLocation;
	}

	private static String locLogStr(Location loc)
	{
		if (loc == null) {
			return "null";
		}

		return BaseUtilExt.buildStr("{", loc.getProvider(),  ":[(", loc.getLatitude(), ",",
				loc.getLongitude(), "), acc ", loc.getAccuracy(), ", provder=", loc.getProvider(), " date ",
				WeFiTimeType.MONTH_DAY_TIME_MS.localTimeFromUtcMillis(loc.getTime()), "]}");
	}

	/**
	 * Replaces s_lastLocation when the candidate is newer than leastAcceptTime, or within three
	 * seconds of it with a smaller accuracy value. Example: newest fix at 10000 ms with accuracy
	 * 50 and a candidate at 8000 ms with accuracy 20 give timeDiff -2000 and accuracyDiff -30, so
	 * the candidate wins; the same candidate at 6000 ms would not.
	 */
	private static synchronized void resolveBestLocation(Location prvdrLocation, long leastAcceptTime)
	{
		boolean updateLocation = false;
		float accuracyDiff = 0;
		long timeDiff = 0;

		if (s_lastLocation != null)
		{
			timeDiff = prvdrLocation.getTime() - leastAcceptTime; // in any case if (timeDiff > 0) location updated
			// The candidate Location is changed in place, and the same constant as the no-location
			// fix is used.
			if ( !prvdrLocation.hasAccuracy() || prvdrLocation.getAccuracy() <= 0 )
			{
				LOG.w("Bad accuracy was given, changing to", 3456.0F, " for ", prvdrLocation);
				prvdrLocation.setAccuracy(3456.0F);
			}
			accuracyDiff = (prvdrLocation.getAccuracy() - s_lastLocation.getAccuracy());
			updateLocation = (timeDiff > 0) || (timeDiff > VALID_TIME_FRAME_LIMIT && accuracyDiff < 0 && (timeDiff != 0 || accuracyDiff != 0));
		}
		else
		{
			updateLocation = true;
		}

		if (updateLocation)
		{
			WeFiLocationDetector.s_lastLocation = prvdrLocation;

			LOG.d("WeFiLocationDetector.getLastLocation: Replace last location, timeDiff=", timeDiff, ", accuracyDiff=", accuracyDiff, ", New Location = ", s_lastLocation);
		}
	}

	/**
	 * Returns true only on an off-to-on change since the previous call or construction; each call
	 * updates the stored state.
	 */
	public static synchronized boolean isNetworkLocationServiceChangedToEnable()
	{
		boolean isNetworkProviderEnable = isNetworkLocationProviderEnabled();
		boolean providerChangedToEnable = false;

		if (!s_lastNetworkLocationServiceEnable && isNetworkProviderEnable)
		{
			providerChangedToEnable = true;
			LOG.d("WeFiLocationDetector.isNetworkLocationServiceChangedToEnable returns true");
		}

		s_lastNetworkLocationServiceEnable = isNetworkProviderEnable;
		// A disabled network provider resets the shared last location to the no-location fix.
		if (!isNetworkProviderEnable)
		{
			s_lastLocation = getNoLocation();
		}

		return providerChangedToEnable;
	}

	/**
	 * Uses the Android LocationManager from the application context directly, not the OsObjects
	 * factory.
	 */
	public static boolean isNetworkLocationProviderEnabled()
	{
		String secureString = null;
		try
		{
			if (WeFiPermissionMgr.isLocationPermitted())
			{

				LocationManager locationMng = (LocationManager)
						SingleWeFiApp.getInstance().App().getSystemService(Context.LOCATION_SERVICE);
				if (locationMng != null)
				{
					//"getProviders(true)" will return only the enabled providers.
					secureString = locationMng.getProviders(true).toString().replace("]","").replace("[","");
				}
			}
		} catch (SecurityException e)
		{
			LOG.e("SecurityException: isNetworkLocationProviderEnabled()");
		}
		// Substring match on the joined names of the enabled providers; no permission or no
		// manager gives false.
		boolean ans = secureString != null && secureString.contains(WeFiLocationProvider.NETWORK.getName());
		LOG.d("TST", "secureAns: " + ans);
		return ans;
	}

	public static boolean isAllLocationServicesDisabled()
	{
		try
		{
			if (WeFiPermissionMgr.isLocationPermitted())
			{
				List<String> providers = OsObjects.factory().locationManager().getProviders(true);
				// True when no provider is enabled or only the passive one is; without permission
				// the result is false.
				if ((providers == null) || (providers.isEmpty()) || (providers.size() == 1 && providers.contains(WeFiLocationProvider.PASSIVE.getName())))
				{
					LOG.d("isAllLocationServicesDisabled - all providers not available");

					isNetworkLocationProviderEnabled();
					return true;
				}
			}
		}
		catch (SecurityException e)
		{
			LOG.e("SecurityException: isAllLocationServicesDisabled()");
		}

		return false;
	}
}
