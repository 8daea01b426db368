/*
 * Holds a pair of received and transmitted byte counts together with an integer mUsedApi. Copy,
 * SafeCopy, Add and Subtract change this instance in place and return it, so calls can be chained.
 * Add, Subtract and Zero change only the two counts and keep mUsedApi.
 */
package com.bratenor.behave;

public class Traffic {
    public static Traffic zeroTraffic = new Traffic(0L, 0L, 0);
    public long mRx;
    public long mTx;
    public int mUsedApi;

    public Traffic(long rx, long tx, int usedApi) {
        mRx = rx;
        mTx = tx;
        this.mUsedApi = usedApi;
    }

    public Traffic() {
        mRx = 0L;
        mTx = 0L;
        mUsedApi = 0;
    }

    public Traffic(final Traffic rhs) {
        mRx = rhs.mRx;
        mTx = rhs.mTx;
        mUsedApi = rhs.mUsedApi;
    }

    public Traffic Copy(final Traffic rhs) {
        mRx = rhs.mRx;
        mTx = rhs.mTx;
        mUsedApi = rhs.mUsedApi;
        return this;
    }

    /**
     * A null source resets all three fields, mUsedApi included, to zero.
     */
    public Traffic SafeCopy(final Traffic rhs) {
        if (rhs == null) {
            Copy(new Traffic(0, 0, 0));
        } else {
            Copy(rhs);
        }
        return this;
    }

    public Traffic Add(final Traffic rhs) {
        mRx += rhs.mRx;
        mTx += rhs.mTx;
        return this;
    }

    public Traffic Subtract(final Traffic rhs) {
        mRx -= rhs.mRx;
        mTx -= rhs.mTx;
        return this;
    }

    public void Zero() {
        mRx = 0;
        mTx = 0;
    }

    /**
     * Ignores mUsedApi, so a value with zero counts is zero whatever mUsedApi holds.
     */
    public boolean IsZero() {
        return (mRx == 0) && (mTx == 0);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits of each long into the low ones; mUsedApi is left out, which still
        // gives equal objects equal hashes.
        result = prime * result + (int)(mRx ^ (mRx >>> 32));
        result = prime * result + (int)(mTx ^ (mTx >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Traffic))
            return false;
        Traffic other = (Traffic)obj;
        if (mRx != other.mRx)
            return false;
        if (mTx != other.mTx)
            return false;
        return mUsedApi == other.mUsedApi;
    }
}
