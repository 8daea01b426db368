/*
 * Returns the detector's last location time, or 0 without one.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.types.loc.WfLocationPollItf;

/**
 * When the location detector last resolved a location; 0 when it has none.
 */
public class WfLocationPollImpl implements WfLocationPollItf {

    @Override
    public long GetLocationTime() {
        WeFiLocation loc = WeFiLocationDetector.getLastLocation();
        // The time is the location's own WeFi time, not the time this poll runs.
        return loc != null ? loc.getWeFiTime() : 0;
    }
}
