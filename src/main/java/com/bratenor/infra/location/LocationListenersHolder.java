package com.bratenor.infra.location;

import android.location.Location;

/**
 * Holds the WeFiLocationListeners and takes their fixes. WeFiLocationDetector implements it.
 */
public interface LocationListenersHolder
{
    void unregisterLocationListener(WeFiLocationListener caller);

    void onLocationDetected(Location loc);
}
