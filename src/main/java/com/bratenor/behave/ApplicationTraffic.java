/*
 * An immutable value object. Create stores the application name, the received and sent counters,
 * the used API number and the timestamp, and the accessors return them unchanged.
 */
package com.bratenor.behave;

/**
 * The traffic counters of one application at a measure time.
 */
public class ApplicationTraffic
{
    private final String mApplicationName;
    private final long mRx;
    private final long mTx;
    private final int mUsedApi;
    private final long mTimestamp;

    /**
     * The values are taken as given, with no checks; a null name stays null.
     */
    public static ApplicationTraffic Create(final String applicationName, long rx, long tx, int usedApi, long timestamp)
    {
        return new ApplicationTraffic(applicationName, rx, tx, usedApi, timestamp);
    }

    private ApplicationTraffic(final String applicationName, long rx, long tx, int usedApi, long timestamp)
    {
        mApplicationName = applicationName;
        mRx = rx;
        mTx = tx;
        mUsedApi = usedApi;
        mTimestamp = timestamp;
    }

    public String ApplicationName()
    {
        return mApplicationName;
    }

    public long Rx()
    {
        return mRx;
    }

    public long Tx()
    {
        return mTx;
    }

    public int UsedApi()
    {
        return mUsedApi;
    }

    public long Timestamp()
    {
        return mTimestamp;
    }
}
