/*
 * Implements WeFiLocationClientItf on FusedLocationProviderClient. One request and one callback
 * are built at construction and reused by every listener-based request, and the callback forwards
 * the last location of each result to the single stored android listener. There is no connection
 * state to wait for: isEnabled only reports that a client was obtained, and PendingIntent requests
 * go straight to the client without touching the listener.
 */
package com.bratenor.infra.os.factories.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

public class WeFiLocationProviderClient implements WeFiLocationClientItf {

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationListener mLocationListener;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    /**
     * Milliseconds: 75 ms preferred and 50 ms fastest, the same values as WeFiLocationClient.
     */
    private static final long UPDATE_INTERVAL = 75;
    private static final long FASTEST_UPDATE_INTERVAL = 50;

    public WeFiLocationProviderClient(@NonNull Context context)
    {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        createLocationRequest();
        createLocationCallback();
    }

    private void createLocationRequest()
    {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest location of a batched result reaches the listener; earlier ones
                // in the batch are dropped.
                onLocationChanged(locationResult.getLastLocation());
            }
        };
    }

    private void onLocationChanged(Location location) {
        if(mLocationListener != null)
            mLocationListener.onLocationChanged(location);
    }

    @Override
    public Location getLastLocation() {
        if(mFusedLocationClient != null) {
            Task<Location> task = mFusedLocationClient.getLastLocation();
            // The Task is checked right away, not awaited, and isSuccessful is false until it
            // completes, so this can return null even when a last location exists.
            if(task.isSuccessful() && task.getResult() != null) {
                return task.getResult();
            }
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        return mFusedLocationClient != null;
    }

    @Override
    public void removeUpdates(PendingIntent pe) {
        if(mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(pe);
    }

    @Override
    public void removeUpdates() {
        // Removing the shared callback stops every listener-based request made through this
        // object; PendingIntent requests need the other overload.
        if(mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void requestLocationUpdates(android.location.LocationListener listener) {
        // The listener is replaced on each call while the same callback is registered again, so
        // only the latest listener receives locations.
        mLocationListener = listener;
        if(mFusedLocationClient != null) {
            // Looper.myLooper() is the calling thread's looper and is null on a thread that has
            // none.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    public void requestLocationUpdates(android.location.LocationListener listener, Looper looper) {
        mLocationListener = listener;
        if(mFusedLocationClient != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, looper);
        }
    }

    @Override
    public void requestLocationUpdates(@NonNull PendingIntent pe) {
        if(mFusedLocationClient != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, pe);
        }
    }
}
