/*
 * Wraps the platform LocationManager behind LocationManagerItf and adds a pseudo-provider named by
 * GOOGLE_API that routes to a WeFiLocationClient. Methods taking a provider name compare it
 * case-insensitively with that name and send matching calls to the Google client, every other name
 * straight to LocationManager. Legacy GpsStatus NMEA listeners are bridged to
 * OnNmeaMessageListener through a map that keeps each listener's wrapper so removal can find it.
 * The remaining methods pass through to LocationManager unchanged.
 */
package com.bratenor.infra.os.factories.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Looper;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeFiLocationMgr implements LocationManagerItf{
    private LocationManager m_locMgr;
    private WeFiLocationClientItf m_locService;
    /**
     * Maps each caller's legacy listener to the wrapper registered with LocationManager; an entry
     * is added only after a successful registration and dropped in removeNmeaListener.
     */
    private final Map<GpsStatus.NmeaListener, OnNmeaMessageListener> m_nmeaListeners = new HashMap<>();
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);


    // GooglePlayServices as a location source
    private final static String GOOGLE_API = "google_api";

    public WeFiLocationMgr(Context context)
    {
        // Any Throwable here is logged rather than thrown, so a field not yet assigned stays null.
        try {
            m_locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // If the Google client classes clash with the installed Play Services version,
                // only m_locService is left null and LocationManager still works.
                m_locService = new WeFiLocationClient(context);
            } catch (java.lang.IncompatibleClassChangeError uncpe){
                LOG.e("WeFiLocation - GooglePlayServices version desicion - Using old version");
            }
        } catch (Throwable e) {
            LOG.ex(e);
        }
    }

    @Override
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return m_locMgr.addGpsStatusListener(listener);
    }

    @Override
    public boolean addNmeaListener(final GpsStatus.NmeaListener listener) {
        // A wrapper already in the map is reused, so adding the same listener twice registers the
        // same wrapper object again.
        OnNmeaMessageListener wrapper = m_nmeaListeners.get(listener);
        if (wrapper == null) {
            wrapper = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    // The new callback gives message then timestamp, the legacy one expects
                    // timestamp first, hence the swapped arguments.
                    listener.onNmeaReceived(timestamp, message);
                }
            };
        }
        // A fresh wrapper is kept in the map only if LocationManager accepts it, so a rejected one
        // is never tracked.
        boolean added = m_locMgr.addNmeaListener(wrapper);
        if (added) {
            m_nmeaListeners.put(listener, wrapper);
        }
        return added;
    }

    @Override
    public void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        m_locMgr.addProximityAlert(latitude, longitude, radius, expiration, intent);
    }

    @Override
    public void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, int powerRequirement, int accuracy) {
        m_locMgr.addTestProvider(name, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost, supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
    }

    @Override
    public void clearTestProviderEnabled(String provider) {
        m_locMgr.clearTestProviderEnabled(provider);
    }

    @Override
    public void clearTestProviderLocation(String provider) {
        m_locMgr.clearTestProviderLocation(provider);
    }

    @Override
    public void clearTestProviderStatus(String provider) {
        m_locMgr.clearTestProviderStatus(provider);
    }

    @Override
    public List<String> getAllProviders() {
        List<String> providers = m_locMgr.getAllProviders();
        // GOOGLE_API is appended whether or not the Google client exists or is connected.
        providers.add(GOOGLE_API);
        return providers;
    }

    @Override
    public String getBestProvider(Criteria criteria, boolean enabledOnly) {
        return m_locMgr.getBestProvider(criteria, enabledOnly);
    }

    @Override
    public GpsStatus getGpsStatus(GpsStatus status) {
        return m_locMgr.getGpsStatus(status);
    }

    @Override
    public Location getLastKnownLocation(String provider) {
        // The match ignores case, so "Google_Api" also routes to the Google client, which returns
        // null until it is connected.
        if(provider.equalsIgnoreCase(GOOGLE_API)) {
            return m_locService.getLastLocation();

        } else {
            return m_locMgr.getLastKnownLocation(provider);
        }
    }

    @Override
    public LocationProvider getProvider(String name) {
        if(name.equalsIgnoreCase(GOOGLE_API)) {
            // The pseudo-provider has no LocationProvider object, so callers get null for it.
            return null;
        } else {
            return m_locMgr.getProvider(name);
        }
    }

    @Override
    public List<String> getProviders(boolean enabledOnly)
    {
        List<String> providers = m_locMgr.getProviders(enabledOnly);
        // With enabledOnly true, GOOGLE_API is listed only if the client exists and reports
        // enabled, which for WeFiLocationClient means connected; with enabledOnly false the name
        // is always appended, even when m_locService is null.
        boolean googleAvailable = m_locService != null && m_locService.isEnabled();
        if ( enabledOnly ) {
            if (googleAvailable ){
                providers.add(GOOGLE_API);
            }

        } else {
            providers.add(GOOGLE_API);

        }
        return providers;
    }

    @Override
    public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
        // This Criteria overload never adds GOOGLE_API.
        return m_locMgr.getProviders(criteria, enabledOnly);
    }

    @Override
    public boolean isProviderEnabled(String provider) {
        if(provider.equalsIgnoreCase(GOOGLE_API)) {
            return m_locService.isEnabled();
        } else {
            return m_locMgr.isProviderEnabled(provider);
        }
    }

    @Override
    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        m_locMgr.removeGpsStatusListener(listener);
    }

    @Override
    public void removeNmeaListener(GpsStatus.NmeaListener listener) {
        // Removing the map entry first makes an unknown or already removed listener a no-op.
        OnNmeaMessageListener wrapper = m_nmeaListeners.remove(listener);
        if (wrapper != null) {
            m_locMgr.removeNmeaListener(wrapper);
        }
    }

    @Override
    public void removeProximityAlert(PendingIntent intent) {
        m_locMgr.removeProximityAlert(intent);
    }

    @Override
    public void removeTestProvider(String provider) {
        m_locMgr.removeTestProvider(provider);
    }

    @Override
    public void removeUpdates(PendingIntent intent, String location) {

        if(location.equalsIgnoreCase(GOOGLE_API))
        {
            m_locService.removeUpdates(intent);
        }
        else
        {
            m_locMgr.removeUpdates(intent);
        }
    }

    @Override
    public void removeUpdates(LocationListener listener, String location) {

        if(location.equalsIgnoreCase(GOOGLE_API))
        {
            // The listener argument is ignored for GOOGLE_API; the client removes its own
            // registration, which covers its single stored listener.
            m_locService.removeUpdates();
        }
        else
        {
            m_locMgr.removeUpdates(listener);
        }
    }

    @Override
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        if(provider.equalsIgnoreCase(GOOGLE_API))
        {
            // minTime and minDistance are not passed on; the Google client uses its fixed 75 ms
            // and 50 ms request intervals instead.
            m_locService.requestLocationUpdates(listener);
        }
        else
        {
            m_locMgr.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @Override
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        if(provider.equalsIgnoreCase(GOOGLE_API))
        {
            m_locService.requestLocationUpdates(listener, looper);
        }
        else
        {
            m_locMgr.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        }
    }

    @Override
    public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
        if(provider.equalsIgnoreCase(GOOGLE_API))
        {
            m_locService.requestLocationUpdates(intent);
        }
        else
        {
            m_locMgr.requestLocationUpdates(provider, minTime, minDistance, intent);
        }
    }

    @Override
    public boolean sendExtraCommand(String provider, String command, Bundle extras) {
        return m_locMgr.sendExtraCommand(provider, command, extras);
    }

    @Override
    public void setTestProviderEnabled(String provider, boolean enabled) {
        m_locMgr.setTestProviderEnabled(provider, enabled);
    }

    @Override
    public void setTestProviderLocation(String provider, Location location) {
        m_locMgr.setTestProviderLocation(provider, location);
    }

    @Override
    public void setTestProviderStatus(String provider, int status, Bundle extras, long updateTime) {
        m_locMgr.setTestProviderStatus(provider, status, extras, updateTime);
    }
}
