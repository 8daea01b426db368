/*
 * Returns the last location and whether location is enabled, and starts or stops location updates,
 * either to a listener (optionally on a given Looper) or to a PendingIntent.
 */
package com.bratenor.infra.os.factories.location;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A fused location client of Play services. WeFiLocationProviderClient and WeFiLocationClient
 * implement it.
 */
public interface WeFiLocationClientItf
{
    Location getLastLocation();
    boolean isEnabled();
    void removeUpdates(PendingIntent pe);
    void removeUpdates();
    void requestLocationUpdates(LocationListener listener);
    void requestLocationUpdates(LocationListener listener, Looper looper);
    void requestLocationUpdates(@NonNull PendingIntent pe);
}
