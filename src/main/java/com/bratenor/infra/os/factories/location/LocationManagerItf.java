/*
 * Mirrors the platform LocationManager: GPS status and NMEA listeners, proximity alerts, test
 * providers, provider queries, and location update requests and removals by listener or
 * PendingIntent.
 */
package com.bratenor.infra.os.factories.location;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Android's LocationManager. WeFiLocationMgr implements it.
 */
public interface LocationManagerItf
{
    boolean addGpsStatusListener(GpsStatus.Listener listener);
    boolean addNmeaListener(GpsStatus.NmeaListener listener);
    /**
     * In the platform call of this shape, radius is in metres and an expiration of -1 means the
     * alert never expires.
     */
    void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent);
    /**
     * Platform test providers need the app to be allowed mock locations; otherwise the platform
     * throws SecurityException.
     */
    void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, int powerRequirement, int accuracy);
    void clearTestProviderEnabled(String provider);
    void clearTestProviderLocation(String provider);
    void clearTestProviderStatus(String provider);
    List<String> getAllProviders();
    String getBestProvider(Criteria criteria, boolean enabledOnly);
    /**
     * The platform version fills and returns the status it is given, or allocates a new one when
     * it is given null.
     */
    GpsStatus getGpsStatus(GpsStatus status);
    /**
     * The platform returns null when the provider has no last fix.
     */
    Location getLastKnownLocation(String provider);
    LocationProvider getProvider(String name);
    List<String> getProviders(boolean enabledOnly);
    List<String> getProviders(Criteria criteria, boolean enabledOnly);
    boolean isProviderEnabled(String provider);
    void removeGpsStatusListener(GpsStatus.Listener listener);
    void removeNmeaListener(GpsStatus.NmeaListener listener);
    void removeProximityAlert(PendingIntent intent);
    void removeTestProvider(String provider);
    void removeUpdates(PendingIntent intent, String location);
    void removeUpdates(LocationListener listener, String location);
    /**
     * As in the platform, minTime is in milliseconds and minDistance in metres; this listener form
     * needs a Looper on the calling thread, while the next form takes one explicitly.
     */
    void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);
    void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper);
    void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent);
    boolean sendExtraCommand(String provider, String command, Bundle extras);
    void setTestProviderEnabled(String provider, boolean enabled);
    void setTestProviderLocation(String provider, Location location);
    void setTestProviderStatus(String provider, int status, Bundle extras, long updateTime);
}
