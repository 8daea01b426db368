package com.bratenor.infra;

/**
 * Tells which application is in the foreground. ForegroundAppDetectorUsageStatsImpl implements it
 * over usage stats.
 */
public interface ForegroundAppDetectorItf
{
    /** The package name of the foreground application; null when it cannot be told. */
    String getForegroundApplication();

    /** Whether this detector can work on this device and with the app's permissions. */
    boolean isAvailable();
}
