/*
 * Turns successive readings of cumulative byte counters into throughput in bits per second,
 * separately for received and transmitted traffic. Each SetThroughput call gets the current and
 * previous timestamps and counters. It derives one sample rate, raises the running maximum, and
 * adds to the byte total and to the rate-times-bytes sum that WAvgRxThrpt and WAvgTxThrpt turn
 * into a byte-weighted average. ClearThroughput or StartMeasuringThroughput resets the state for a
 * new measurement. ToFile and FromFile save and restore the same fields in one fixed order, and at
 * a high log level each sample is logged as a row of a fixed-width table.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;

import java.io.IOException;

public class ThroughputCalculator {
    /**
     * Multiplying bytes by 8000 and dividing by milliseconds gives bits per second: 8 bits per
     * byte times 1000 ms per second.
     */
    public static final long SEC_TO_MILLISEC_AND_BYTE_TO_BIT_FACTOR = 8000;
    private String mCallerName;
    private static final String module = "BehaviorMgr";
    /**
     * Highest single-sample rate seen since the last clear, in bits per second; SetThroughput only
     * ever raises it, while SetMaxRxThrpt can overwrite it.
     */
    private long mMaxRxThrpt;
    private long mMaxTxThrpt;
    /**
     * Total of the positive per-sample byte deltas; it is returned by Rx() and is the divisor of
     * the weighted average.
     */
    private long mDeltaRxSum;
    private long mDeltaTxSum;
    /**
     * Despite the name, SetThroughput overwrites this with the latest sample's raw byte delta
     * whenever deltaT is positive, so it can be zero or negative.
     */
    private long mMaxRxThrptBytes;
    private long mMaxTxThrptBytes;
    /**
     * Sum of rate * bytes over samples. Dividing it by mDeltaRxSum gives the byte-weighted average
     * rate. Kept in a double, since hours of fast traffic take it past the range of a long.
     */
    private double mRxThptProductSum;
    private double mTxThptProductSum;
    /**
     * Time span of the most recent call with a previous timestamp, stored even when that span is
     * zero or negative.
     */
    private long mThrptTimeMilli;
    /**
     * Grows only through AddDuration and is never set by SetThroughput.
     */
    private long mDuration;
    /**
     * Held only for the caller through the accessors below, cleared and copied with the rest, but
     * not written by ToFile.
     */
    private long mSumAppCatAvgRxThrpt;
    private long mSumAppCatAvgTxThrpt;

    /**
     * Counts logged rows so that a header row is emitted before the first row and every 20 rows
     * after it.
     */
    private int mLogCounter;

    // Toggle this if logged info is too abundant/diminished
    private static final int EXTRA_INFO_LOG_LEVEL = 4;

    public static ThroughputCalculator Create(final String callerName) {
        return new ThroughputCalculator(callerName);
    }

    /**
     * Copies all measurement state but keeps this instance's caller name and log counter.
     */
    public void Copy(final ThroughputCalculator rhs) {
        mMaxRxThrpt = rhs.mMaxRxThrpt;
        mMaxTxThrpt = rhs.mMaxTxThrpt;
        mDeltaRxSum = rhs.mDeltaRxSum;
        mDeltaTxSum = rhs.mDeltaTxSum;
        mMaxRxThrptBytes = rhs.mMaxRxThrptBytes;
        mMaxTxThrptBytes = rhs.mMaxTxThrptBytes;
        mRxThptProductSum = rhs.mRxThptProductSum;
        mTxThptProductSum = rhs.mTxThptProductSum;
        mThrptTimeMilli = rhs.mThrptTimeMilli;
        mDuration = rhs.mDuration;
        mSumAppCatAvgRxThrpt = rhs.mSumAppCatAvgRxThrpt;
        mSumAppCatAvgTxThrpt = rhs.mSumAppCatAvgTxThrpt;
    }
    /**
     * With both byte sums set to 1, WAvgRxThrpt and WAvgTxThrpt return the given product sums
     * unchanged, e.g. rxThptProductSum 5000 gives an average of 5000.
     */
    public static ThroughputCalculator CreateForTests (long maxRxThrpt, long maxTxThrpt, long rxThptProductSum, long txThptProductSum)
    {
        ThroughputCalculator rc = ThroughputCalculator.Create("Tests");
        rc.mMaxRxThrpt       = maxRxThrpt;
        rc.mMaxTxThrpt       = maxTxThrpt;
        rc.mRxThptProductSum = rxThptProductSum;
        rc.mTxThptProductSum = txThptProductSum;
        rc.mDeltaRxSum       = 1;
        rc.mDeltaTxSum       = 1;
        rc.mDuration         = 1000;
        return rc;

    }
    private ThroughputCalculator(final String CallerName) {
        mCallerName = CallerName;
        mLogCounter = 0;
    }

    /**
     * Resetting mLogCounter to 0 makes the next logged sample print a fresh header.
     */
    public void ClearThroughput() {
        mMaxRxThrpt = 0;
        mMaxTxThrpt = 0;
        mDeltaRxSum = 0;
        mDeltaTxSum = 0;
        mMaxRxThrptBytes = 0;
        mMaxTxThrptBytes = 0;
        mRxThptProductSum = 0;
        mTxThptProductSum = 0;
        mThrptTimeMilli = 0;
        mDuration = 0;
        mSumAppCatAvgRxThrpt = 0;
        mSumAppCatAvgTxThrpt = 0;
        mLogCounter = 0;
        WfLog.Debug(module, new StringBuilder(mCallerName).append(" --> ClearThroughput"));
    }

    /**
     * Field order here is the file format and must match FromFile exactly. The app-category sums
     * and the log counter are not persisted. The product sums are written as whole numbers, as
     * files of earlier versions hold them.
     */
    public void ToFile(WfBinFileWriter file) throws IOException {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> ThroughputCalculator.ToFile: mMaxRxThrpt=").
                append(mMaxRxThrpt).append(", mDeltaRxSum=").append(mDeltaRxSum).
                append(", mRxThptProductSum=").append(mRxThptProductSum));
        file.WriteInt64( mMaxRxThrpt );
        file.WriteInt64( mMaxTxThrpt );
        file.WriteInt64(mDeltaRxSum);
        file.WriteInt64(mDeltaTxSum);
        file.WriteInt64(mMaxRxThrptBytes);
        file.WriteInt64(mMaxTxThrptBytes);
        file.WriteInt64((long) mRxThptProductSum);
        file.WriteInt64((long) mTxThptProductSum);
        file.WriteInt64(mThrptTimeMilli);
        file.WriteInt64(mDuration);
    }
    /**
     * Reads the ten values in exactly the order ToFile writes them; the product sums come back as
     * whole numbers.
     */
    public void FromFile(WfBinFileReader file) throws IOException {
        mMaxRxThrpt =  file.ReadInt64();
        mMaxTxThrpt =  file.ReadInt64();
        mDeltaRxSum = file.ReadInt64();
        mDeltaTxSum = file.ReadInt64();
        mMaxRxThrptBytes = file.ReadInt64();
        mMaxTxThrptBytes = file.ReadInt64();
        mRxThptProductSum = file.ReadInt64();
        mTxThptProductSum = file.ReadInt64();
        mThrptTimeMilli = file.ReadInt64();
        mDuration = file.ReadInt64();
    }
    public void StartMeasuringThroughput() {
        ClearThroughput();
    }

    /**
     * Counters are cumulative, so the difference between current and previous readings is the
     * traffic of this interval; the rates it derives are truncated integers.
     */
    public void SetThroughput(long currMilliSecs, long currRx, long currTx, long prevMilliSecs, long prevRx, long prevTx) {
        long deltaT;
        long deltaRx;
        long deltaTx;
        long rxThrpt;
        long txThrpt;
        String msgHndlrMaxRxThrpt = "NONE";
        String msgHndlrDeltaRxSum = "NONE";
        String msgHndlrRxThrptProductSum = "NONE";
        String msgHndlrDeltaT = "NONE";
        String msgHndlrMaxTxThrpt = "NONE";
        String msgHndlrDeltaTxSum = "NONE";
        String msgHndlrTxThrptProductSum = "NONE";
        String msgHndlrDeltaRx = "NONE";
        String msgHndlrDeltaTx = "NONE";
        String reason = "";
        // A previous timestamp of zero or less counts as no earlier sample, so the call changes no
        // state and only logs.
        if (prevMilliSecs > 0) {
            deltaT = currMilliSecs - prevMilliSecs;
            mThrptTimeMilli = deltaT;
            if (WfLog.mLevel >= EXTRA_INFO_LOG_LEVEL) {
                msgHndlrDeltaT = Long.toString(deltaT);
            }
            // A zero or negative span would divide by zero or give a negative rate, so the whole
            // sample is skipped and only a reason is recorded.
            if (deltaT > 0) {
                deltaRx = currRx - prevRx;
                deltaTx = currTx - prevTx;
                mMaxRxThrptBytes = deltaRx;
                mMaxTxThrptBytes = deltaTx;
                if (WfLog.mLevel >= EXTRA_INFO_LOG_LEVEL) {
                    msgHndlrDeltaRx = Long.toString(deltaRx);
                    msgHndlrDeltaTx = Long.toString(deltaTx);
                }
                // Counters that did not grow add nothing; a drop is only noted in the log reason.
                if (deltaRx > 0) {
                    // Multiplying before dividing keeps precision: 1500 bytes over 500 ms gives
                    // 8000*1500/500 = 24000 bits/s.
                    rxThrpt = SEC_TO_MILLISEC_AND_BYTE_TO_BIT_FACTOR * deltaRx / deltaT;
                    if (rxThrpt > mMaxRxThrpt) {
                        mMaxRxThrpt = rxThrpt;
                    }
                    mDeltaRxSum += deltaRx;
                    // Weighting each rate by its byte count: samples of 1000 bytes at 8000 and
                    // 3000 bytes at 24000 give 80,000,000 / 4000 = 20000 as the average.
                    mRxThptProductSum += (rxThrpt * deltaRx);
                    if (WfLog.mLevel >= EXTRA_INFO_LOG_LEVEL) {
                        msgHndlrMaxRxThrpt = Long.toString(mMaxRxThrpt);
                        msgHndlrDeltaRxSum = Long.toString(mDeltaRxSum);
                        msgHndlrRxThrptProductSum = Double.toString(mRxThptProductSum);
                    }
                } else {
                    if (deltaRx < 0) {
                        reason = "deltaRx < 0";
                    }
                }
                if (deltaTx > 0) {
                    txThrpt = SEC_TO_MILLISEC_AND_BYTE_TO_BIT_FACTOR * deltaTx / deltaT;
                    if (txThrpt > mMaxTxThrpt) {
                        mMaxTxThrpt = txThrpt;
                    }
                    mDeltaTxSum += deltaTx;
                    mTxThptProductSum += (txThrpt * deltaTx);
                    if (WfLog.mLevel >= EXTRA_INFO_LOG_LEVEL) {
                        msgHndlrMaxTxThrpt = Long.toString(mMaxTxThrpt);
                        msgHndlrDeltaTxSum = Long.toString(mDeltaTxSum);
                        msgHndlrTxThrptProductSum = Double.toString(mTxThptProductSum);
                    }
                } else {
                    if (deltaTx < 0) {
                        // If both deltas are negative, this overwrites the Rx reason, so only the
                        // Tx one is logged.
                        reason = "deltaTx < 0";
                    }
                }
            } else {
                // Timestamps arrived out of order
                if (deltaT < 0) {
                    WfLog.Warn(module, new StringBuilder(mCallerName).append(" --> Decreasing sequence of traffic notifiactions timestamps: 1. ").append(prevMilliSecs).append(", 2. ").append(currMilliSecs));
                }
                reason = "deltaT <= 0";
            }
        }
        // The NONE placeholders stay in place for every value that this call did not compute.
        if (WfLog.mLevel >= EXTRA_INFO_LOG_LEVEL) {
            // mLogCounter only grows inside this branch, so the header spacing counts logged rows,
            // not calls.
            if (mLogCounter % 20 == 0) {
                StringBuilder msg = new StringBuilder(mCallerName);
                msg.append(" --> SetThroughput: ");
                AppendField(msg, "currTime", 13);
                AppendField(msg, "prevTime", 13);
                AppendField(msg, "deltaTime", 10);
                AppendField(msg, "currRx", 13);
                AppendField(msg, "prevRx", 13);
                AppendField(msg, "deltaRx", 8);
                AppendField(msg, "maxRxThrpt", 13);
                AppendField(msg, "deltaRxSum", 13);
                AppendField(msg, "rxThptProdSum", 15);
                AppendField(msg, "currTx", 13);
                AppendField(msg, "prevTx", 13);
                AppendField(msg, "deltaTx", 8);
                AppendField(msg, "maxTxThrpt", 13);
                AppendField(msg, "deltaTxSum", 13);
                AppendField(msg, "txThptProdSum", 15);
                WfLog.Debug(module, msg);
                WfLog.Debug(module, new StringBuilder(mCallerName).append(" --> SetThroughput: -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------"));
            }
            StringBuilder msg = new StringBuilder(mCallerName);
            msg.append(" --> SetThroughput: ");
            AppendField(msg, currMilliSecs, 13);
            AppendField(msg, prevMilliSecs, 13);
            AppendField(msg, msgHndlrDeltaT, 10);
            AppendField(msg, currRx, 13);
            AppendField(msg, prevRx, 13);
            AppendField(msg, msgHndlrDeltaRx, 8);
            AppendField(msg, msgHndlrMaxRxThrpt, 13);
            AppendField(msg, msgHndlrDeltaRxSum, 13);
            AppendField(msg, msgHndlrRxThrptProductSum, 15);
            AppendField(msg, currTx, 13);
            AppendField(msg, prevTx, 13);
            AppendField(msg, msgHndlrDeltaTx, 8);
            AppendField(msg, msgHndlrMaxTxThrpt, 13);
            AppendField(msg, msgHndlrDeltaTxSum, 13);
            AppendField(msg, msgHndlrTxThrptProductSum, 15);
            msg.append(reason);
            WfLog.Debug(module, msg);
            mLogCounter++;
        }
    }

    private static void AppendField(StringBuilder sb, long val, int lng) {
        AppendField( sb, Long.toString(val), lng);
    }

    /**
     * Pads val with spaces to width lng, then adds one separator space; "NONE" at width 8 becomes
     * "NONE" plus five spaces, and a longer value gets no padding.
     */
    private static void AppendField(StringBuilder sb, final String val, int lng) {
        int len = val.length();
        int add = lng - len;
        sb.append(val);
        for (int i = 0; i < add; ++i) {
            sb.append(' ');
        }
        sb.append(' ');
    }

    public long MaxRxThrpt() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> MaxRxThrpt: mMaxRxThrpt=").append(mMaxRxThrpt));
        return mMaxRxThrpt;
    }

    /**
     * Overwrites the running maximum; later SetThroughput calls only replace it with a higher
     * sample rate.
     */
    public void SetMaxRxThrpt(long i) {
        mMaxRxThrpt = i;
    }

    public long MaxTxThrpt() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> MaxTxThrpt: mMaxTxThrpt=").append(mMaxTxThrpt));
        return mMaxTxThrpt;
    }

    public void SetMaxTxThrpt(long i) {
        mMaxTxThrpt = i;
    }

    /**
     * Returns 0 while no received bytes have been counted, so the division never runs with a zero
     * divisor.
     */
    public long WAvgRxThrpt() {
        long rxWAvg = 0;
        if (mDeltaRxSum != 0) {
            // The cast truncates the double quotient toward zero, e.g. 80,000,000 / 3 becomes
            // 26666666.
            rxWAvg = (long) (mRxThptProductSum / mDeltaRxSum);
        }
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> WAvgRxThrpt: mDeltaRxSum=").append(mDeltaRxSum).append(", mRxThptProductSum=").append(mRxThptProductSum).append(", mRxThptProductSum / mDeltaRxSum=").append(rxWAvg));
        return rxWAvg;
    }

    public long WAvgTxThrpt() {
        long txWAvg = 0;
        if (mDeltaTxSum != 0) {
            txWAvg = (long) (mTxThptProductSum / mDeltaTxSum);
        }
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> WAvgTxThrpt: mDeltaTxSum=").append(mDeltaTxSum).append(", mTxThptProductSum=").append(mTxThptProductSum).append(", mTxThptProductSum / mDeltaTxSum=").append(txWAvg));
        return txWAvg;
    }

    public long MaxRxThrptBytes() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> MaxRxThrptBytes: mMaxRxThrpt=").append(mMaxRxThrptBytes));
        return mMaxRxThrptBytes;
    }

    public long MaxTxThrptBytes() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> MaxTxThrptBytes: mMaxRxThrpt=").append(mMaxTxThrptBytes));
        return mMaxTxThrptBytes;
    }

    public long ThrptTimeMilli() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> ThrptTimeMilli: ThrmptTimeMilli=").append(mThrptTimeMilli));
        return mThrptTimeMilli;
    }

    /**
     * Adds to the accumulated duration instead of replacing it; ClearThroughput is the only reset.
     */
    public void AddDuration(long d) {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> AddDuration: ").append(d));
        mDuration += d;
    }

    public long Duration() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> Duration: ").append(mDuration));
        return mDuration;
    }

    public long Rx() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> Rx: ").append(mDeltaRxSum));
        return mDeltaRxSum;
    }

    public long Tx() {
        WfLog.Noise(module, new StringBuilder(mCallerName).append(" --> Tx: ").append(mDeltaTxSum));
        return mDeltaTxSum;
    }

    public long SumAppCatAvgRxThrpt() {
        return mSumAppCatAvgRxThrpt;
    }
    public void SetSumAppCatAvgRxThrpt(long a) {
        mSumAppCatAvgRxThrpt = a;
    }
    public long SumAppCatAvgTxThrpt() {
        return mSumAppCatAvgTxThrpt;
    }
    public void SetSumAppCatAvgTxThrpt(long a) {
        mSumAppCatAvgTxThrpt = a;
    }
}
