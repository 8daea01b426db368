package com.bratenor.infra.location;

import com.bratenor.sdk.common.WeFiLocation;

/**
 * Hears the locations WeFiLocationDetector settles on.
 */
public interface LocationDetectedListener
{
    void onLocationDetected(WeFiLocation location);
}
