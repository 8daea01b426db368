/*
 * Tracks received and transmitted byte readings for one offload period and sums how much they grow
 * between readings, so the total can be checked against a quota. init resets the state and passes
 * the start readings to addTraffic. Because the last readings were just reset to -1, that first
 * call only sets the baseline. Each later addTraffic call adds the difference from the previous
 * valid reading. checkQuotaSize reads the two sums, and ToFile and FromFile store and restore all
 * six counters in one fixed order.
 */
package com.bratenor.offload;

import com.bratenor.behave.StorageItemItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.IOException;

public class WfOffloadTraffic implements StorageItemItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_MGR);

    //LastTx\RX: latest readings passed to addTraffic, -1 until the first valid one
//bytes -- 64 bits
    private long mRxBytes;
    private long mTxBytes;
    //StartTx\Rx: readings given on offload start (init)
    private long mStartRxBytes;
    private long mStartTxBytes;
    //CntTx\Rx: sum of the differences between successive valid readings
    private long mCntRxBytes;
    private long mCntTxBytes;

    /**
     * Starts with zero start readings and no last reading, so the first valid addTraffic call only
     * sets the baseline.
     */
    public WfOffloadTraffic() {
        this(0, 0);
    }

    private WfOffloadTraffic(long startRxBytes, long startTxBytes) {
        this.mStartRxBytes = startRxBytes;
        this.mStartTxBytes = startTxBytes;
        this.mRxBytes = -1;
        this.mTxBytes = -1;
        this.mCntRxBytes = 0;
        this.mCntTxBytes = 0;
    }

    /**
     * Call this before counting a new period, because it discards the earlier sums. Example:
     * init(1000, 200) leaves both sums at 0 and the last readings at 1000 and 200. If either start
     * reading is negative, the last readings stay at -1 and the next valid reading becomes the
     * baseline.
     */
    public void init(long startRxBytes, long startTxBytes) {
        mStartRxBytes = startRxBytes;
        mStartTxBytes = startTxBytes;
        mRxBytes = -1;
        mTxBytes = -1;
        mCntRxBytes = 0;
        mCntTxBytes = 0;
        LOG.d("init() ", toString());
        //record the start readings as the first sample
        addTraffic(startRxBytes, startTxBytes);
    }

    public long getRxBytes() {
        return mRxBytes;
    }

    public long getTxBytes() {
        return mTxBytes;
    }

    public long getStartRxBytes() {
        return mStartRxBytes;
    }

    public long getStartTxBytes() {
        return mStartTxBytes;
    }

    public long getCntRxBytes() {
        return mCntRxBytes;
    }

    public long getCntTxBytes() {
        return mCntTxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.mRxBytes = rxBytes;
    }

    public void setTxBytes(long txBytes) {
        this.mTxBytes = txBytes;
    }

    public void setStartRxBytes(long startRxBytes) {
        this.mStartRxBytes = startRxBytes;
    }

    public void setStartTxBytes(long startTxBytes) {
        this.mStartTxBytes = startTxBytes;
    }

    public void setCntRxBytes(long startRxBytes) {
        this.mCntRxBytes = startRxBytes;
    }

    public void setCntTxBytes(long startTxBytes) {
        this.mCntTxBytes = startTxBytes;
    }

    //store the new readings and accumulate the difference from the previous ones
    public void addTraffic(long rxBytes, long txBytes) {
        // A pair with either value negative is ignored entirely, so the previous last readings and
        // sums are kept.
        if (isValid(rxBytes, txBytes)) {
            // No difference is added for the first valid reading, since there is no earlier
            // reading to subtract.
            if (isValid(this.mRxBytes, this.mTxBytes)) {
                //accumulate and increment values
                this.mCntRxBytes += rxBytes - this.mRxBytes;
                this.mCntTxBytes += txBytes - this.mTxBytes;
            }

            // The baseline moves only on valid readings, so each difference is taken against the
            // most recent valid pair.
            this.mRxBytes = rxBytes;
            this.mTxBytes = txBytes;
        }
        LOG.d("addTraffic() ", toString());
    }

    // return true if usage reached the quota
    public boolean checkQuotaSize(long quotaSize) {
        LOG.d("checkQuotaSize() ", (mCntRxBytes + mCntTxBytes), " >= ", quotaSize);
        // Compares the combined sums, not the raw readings. Sums of 500 and 60 give 560, which
        // reaches a quota of 500 and returns true. A quota of 0 or less returns true right after
        // init.
        return ((mCntRxBytes + mCntTxBytes) >= quotaSize);
    }

    @Override
    public String toString() {
        return "WfOffloadTraffic{" +
                "mRxBytes=" + mRxBytes +
                ", mTxBytes=" + mTxBytes +
                ", mCntRxBytes=" + mCntRxBytes +
                ", mCntTxBytes=" + mCntTxBytes +
                ", mStartRxBytes=" + mStartRxBytes +
                ", mStartTxBytes=" + mStartTxBytes +
                '}';
    }

    @Override
    public int GetStorageItemType() {
        return 0;
    }

    @Override
    public void ToFile(WfBinFileWriter out) throws IOException {
        // Writes six 64-bit values: last, then start, then sum, receive before transmit in each
        // pair. FromFile reads them back in the same order, so the two methods must change
        // together.
        out.WriteInt64(mRxBytes);
        out.WriteInt64(mTxBytes);
        out.WriteInt64(mStartRxBytes);
        out.WriteInt64(mStartTxBytes);
        out.WriteInt64(mCntRxBytes);
        out.WriteInt64(mCntTxBytes);
    }

    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException {
        // Restores the counters exactly as stored, so a later addTraffic continues from the saved
        // last readings and sums.
        mRxBytes = in.ReadInt64();
        mTxBytes = in.ReadInt64();
        mStartRxBytes = in.ReadInt64();
        mStartTxBytes = in.ReadInt64();
        mCntRxBytes = in.ReadInt64();
        mCntTxBytes = in.ReadInt64();
    }

    /**
     * Checks both incoming readings and the stored last readings; -1 in either stored value marks
     * the pair as unset.
     */
    private boolean isValid(long rxBytes, long txBytes) {
        return rxBytes >= 0 && txBytes >= 0;
    }
}
