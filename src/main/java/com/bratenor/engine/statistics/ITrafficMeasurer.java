/*
 * Contract for readers that fill an ApplicationTraffic with one uid's traffic and state how often,
 * in milliseconds, their validity is checked.
 */
package com.bratenor.engine.statistics;

import com.bratenor.sdk.common.ApplicationTraffic;

/**
 * Reads the traffic of one app (by uid) for the traffic watcher.
 */
public interface ITrafficMeasurer {

    void setTrafficMeasurementByUID(int uid, ApplicationTraffic processCurrTraffic);

    int getValidityCheckIntervalMillis();
}
