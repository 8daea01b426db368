/*
 * Turns successive cumulative rx/tx byte readings for one application into throughput updates.
 * Create must be used so the calculator exists before OnTraffic runs; each later call passes the
 * current and previous readings to the calculator, then stores the current ones as the new
 * previous sample.
 */
package opa.traffic;

import com.bratenor.behave.ThroughputCalculator;

public class WfOpaApp
{
    private ThroughputCalculator mThroughput;
    private long mPrevRx, mPrevTx, mPrevTime;
    private boolean mPrevSample = false;

    public static WfOpaApp Create ()
    {
        WfOpaApp i = new WfOpaApp ();
        i.Construct ();
        return i;
    }

    private WfOpaApp ()
    {
    }

    private void Construct ()
    {
        mThroughput = ThroughputCalculator.Create ("OpaApp");
    }

    public void OnTraffic (long timestamp, long rx, long tx)
    {
        synchronized (this)
        {
            // The first sample only seeds the previous values, since there is nothing yet to diff
            // against.
            if (! mPrevSample)
            {
                SetPrevValus (rx, tx, timestamp);
                mPrevSample = true;
            }
            else
            {
                mThroughput.SetThroughput (timestamp, rx, tx, mPrevTime, mPrevRx, mPrevTx);
                SetPrevValus (rx, tx, timestamp);
            }
        }
    }

    private void SetPrevValus (long rx, long tx, long timestamp)
    {
        mPrevRx = rx;
        mPrevTx = tx;
        mPrevTime = timestamp;
    }

    public final ThroughputCalculator GetThroughput ()
    {
        return mThroughput;
    }
};
