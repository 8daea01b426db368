/*
 * Keeps time and received-byte samples for one connection type in a queue ordered by time.
 * HandleTraffic appends each sample and trims the head, and GetAverageRxBps divides the byte
 * difference between the oldest and newest samples by their time span. Every method is
 * synchronized on the instance, so feeding and reading can happen on different threads.
 */
package com.bratenor.behave.sample;

import com.bratenor.types.hes.TConnType;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Recent traffic samples of the current connection, for the average receive rate over the last
 * minute. Samples of another connection type start the list again.
 */
public class WfSampleList
{
    private static final long WINDOW_MILLI = 60 * 1000;

    private static class Sample
    {
        final long mTimeMs;
        final long mRx;

        Sample(long timeMs, long rx)
        {
            mTimeMs = timeMs;
            mRx = rx;
        }
    }

    private final ArrayDeque<Sample> mSamples = new ArrayDeque<Sample>();
    /**
     * Starts at CNT_NONE, so the first sample of a real type clears the empty list and records
     * that type.
     */
    private TConnType mConnType = TConnType.CNT_NONE;

    public static WfSampleList Create()
    {
        return new WfSampleList();
    }

    private WfSampleList()
    {
    }

    /**
     * Reset keeps mConnType, so the next sample of the same type does not clear the list again.
     */
    public synchronized void Reset()
    {
        mSamples.clear();
    }

    /**
     * A sample older than the last one, or with a counter that went down, starts the list again.
     */
    public synchronized void HandleTraffic(TConnType connType, long timeMs, long rx, long tx)
    {
        Sample last = mSamples.peekLast();
        if (connType != mConnType || (last != null && (timeMs < last.mTimeMs || rx < last.mRx)))
        {
            mSamples.clear();
            mConnType = connType;
        }
        mSamples.addLast(new Sample(timeMs, rx));
        // keep one sample older than the window, as the start of the period
        while (mSamples.size() > 2)
        {
            Iterator<Sample> it = mSamples.iterator();
            it.next();
            Sample second = it.next();
            // Example: with samples at 0, 10 000 and 65 000 ms and timeMs 75 000, the second
            // sample is 65 000 ms old, so the first is dropped; the new second is 10 000 ms old,
            // so the loop stops with a 65 s span.
            if (timeMs - second.mTimeMs < WINDOW_MILLI)
                break;
            mSamples.removeFirst();
        }
    }

    /**
     * Bits per second over the samples kept; 0 with fewer than two samples.
     */
    public synchronized long GetAverageRxBps()
    {
        Sample first = mSamples.peekFirst();
        Sample last = mSamples.peekLast();
        // A single sample is both first and last, and its equal times return 0 instead of dividing
        // by zero.
        if (first == null || last == null || last.mTimeMs <= first.mTimeMs)
            return 0;
        // The 8000 turns bytes per ms into bits per second, for example 750 000 bytes over 60 000
        // ms gives 750 000 * 8000 / 60 000 = 100 000 bps.
        return (last.mRx - first.mRx) * 8000 / (last.mTimeMs - first.mTimeMs);
    }
}
