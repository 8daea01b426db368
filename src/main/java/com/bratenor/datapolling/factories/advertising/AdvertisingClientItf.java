/*
 * Exposes one query: whether limit-ad-tracking is switched on for this device.
 */
package com.bratenor.datapolling.factories.advertising;

/**
 * The advertising settings of the device. WeFiAdvertisingClient implements it over Play services.
 */
public interface AdvertisingClientItf {
    boolean isLimitAdTrackingEnabled();
}
