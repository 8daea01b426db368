/*
 * Turns the cumulative Rx/Tx byte counters reported for one connection into reportable amounts,
 * together with throughput and running averages. Each SetTotalAndThroughput reading is compared
 * with the last accepted totals. The difference is split into positive and negative sums, a
 * glitch-tolerant sum is rebased whenever a counter drops, the span of strictly increasing
 * readings is tracked, and absolute counters are refreshed from TrafficCounterData. NotSentYet
 * packs everything gathered since the last MarkAllAsSent into a WfTotalTrafficHolder, and
 * MarkAllAsSent then moves every baseline forward. InitTraffic seeds those baselines from a first
 * reading; without it they start at zero. ToFile and FromFile persist the state in a single fixed
 * order.
 */
package com.bratenor.behave;

import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;

import java.io.IOException;
import java.util.Map;

import wefi.cl.CellSubTechData;

public class LayerTwoConn
{
  private static final String module="BehaviorMgr";

  /**
   * Holds the stack captured when SetTrafficMakesSense was told the traffic made no sense, plus
   * the caller's info text.
   */
  public static class SenselessTraffic {
    /**
     * Transient, so Java serialization of this record skips the captured exception.
     */
    public transient Throwable throwable;
    public String info;

    SenselessTraffic(Throwable exception, String info) {
      this.throwable = exception;
      this.info = info;
    }
  }

  /**
   * Time in ms of the last accepted reading. SetTotal updates it only when both counters are
   * non-negative; InitTraffic and Zero also set it.
   */
  private long mLastTrafficUpdate;
  public boolean mLastTrafficZeroIgnored = false;

  /**
   * Changed only by SetTrafficMakesSense and never written by ToFile.
   */
  private TSessionTrafficStatus mSessionTrafficStatus = TSessionTrafficStatus.STS_NO_TRAFFIC;
  /**
   * Kept until GetAndResetSenselessTraffic hands it out and clears it.
   */
  private SenselessTraffic senselessTraffic;

  /**
   * The start/end pair bounds the reporting window of absolute counters: SetTotal refreshes the
   * end on every call, and MarkAllAsSent copies it into the start.
   */
  private Traffic mStartAbsTraffic = new Traffic();
  private Traffic mEndAbsTraffic = new Traffic();

  private Traffic mLastTraffic = new Traffic(); // this is true last traffic

  /**
   * Sum of non-negative deltas since MarkAllAsSent; mNegativeDelta sums the negative ones, so its
   * fields are zero or below.
   */
  private Traffic mPositiveDelta = new Traffic();
  private Traffic mNegativeDelta = new Traffic();
  /**
   * A reading counts as an increase only when both Rx and Tx strictly exceed this value.
   */
  private Traffic mLastIncreaseTraffic = new Traffic(); // traffic when last increase seen
  private Traffic mStartIncreaseTraffic = new Traffic(); // traffic when first increase seen

  /**
   * Traffic from segments that were closed by glitches; mFirstTrafficAfterGlitch is the baseline
   * of the current segment.
   */
  private Traffic mIgnoreGlitchDelta = new Traffic();
  private Traffic mFirstTrafficAfterGlitch = new Traffic();

  private ThroughputCalculator mSessionThroughput; // throughput measurement for entire session
  private CellSubTechThroughput mCellSubtechThroughput; // throughput measurement per cellular subtech
  private LongValuesAverageCalculator mAverageLinkSpeed; // average link speed measurement
  private LongValuesAverageCalculator mAverageLatency; // average latency measurement
  private LongValuesAverageCalculator mAverageRssi; // average Rssi measurement

  /**
   * When false, mCellSubtechThroughput is still created, cleared and persisted, but
   * SetTotalAndThroughput never feeds it readings.
   */
  private boolean mCalculateCellSubTechThroughput; // is cellular subtech throughput calculation enabled

  public static LayerTwoConn Create(boolean calculateCellSubTechThroughput, final String callerName)
  {
      return new LayerTwoConn(calculateCellSubTechThroughput, callerName);
  }

  /**
   * "Cell" selects mobile counters in SetTotal; any other name selects WiFi counters.
   */
  private String mCallerName; // WiFi or Cell
  /**
   * One bit per usedApi value seen since the last MarkAllAsSent or Zero.
   */
  private int mUsedApiBitflag;

  /**
   * Unlike SetTotalAndThroughput, this leaves the delta sums, the glitch state and the throughput
   * untouched, and it drops the anomaly bits.
   */
  public void SetTotal(long timeNowMs, final Traffic newTotal)
  {
    SetTotal(timeNowMs, newTotal.mRx, newTotal.mTx, newTotal.mUsedApi);
  }

  /**
   * Returns a new object, so a caller that changes it cannot alter mLastTraffic.
   */
  public final Traffic GetTotal()
  {
    return
           new Traffic(mLastTraffic);
  }

  public final Traffic GetLastIncreaseTraffic()
  {
    return
            new Traffic(mLastIncreaseTraffic);
  }

  public final Traffic GetStartIncreaseTraffic()
  {
    return new Traffic(mStartIncreaseTraffic);
  }

  public WfTotalTrafficHolder NotSentYet()
  {
    // With no glitch, mIgnoreGlitchDelta is zero and this is the growth since MarkAllAsSent. After
    // a glitch, the earlier segments (held in mIgnoreGlitchDelta) are added to the current
    // segment.
    long ignoreGliches_rx = mLastTraffic.mRx - mFirstTrafficAfterGlitch.mRx + mIgnoreGlitchDelta.mRx;
    long ignoreGliches_tx = mLastTraffic.mTx - mFirstTrafficAfterGlitch.mTx + mIgnoreGlitchDelta.mTx;
    long increase_rx = mLastIncreaseTraffic.mRx - mStartIncreaseTraffic.mRx;
    long increase_tx = mLastIncreaseTraffic.mTx - mStartIncreaseTraffic.mTx;

    Traffic ignoreGlitchesTraffic = new Traffic(ignoreGliches_rx,ignoreGliches_tx, 0);
    Traffic positiveTraffic = new Traffic(mPositiveDelta);
    Traffic negativeTraffic = new Traffic(mNegativeDelta);
    Traffic increaseTraffic = new Traffic(increase_rx, increase_tx, 0);
    Traffic startAbsTraffic = new Traffic(mStartAbsTraffic);
    Traffic endAbsTraffic = new Traffic(mEndAbsTraffic);

    WfLog.Debug(module, "LayerTwoConn.NotSentYet (" + mCallerName + "): " +
          "ignoreGlitchesTraffic=(" + ignoreGlitchesTraffic.mRx + "," + ignoreGlitchesTraffic.mTx + ")" +
          ", positiveTraffic=(" + positiveTraffic.mRx + "," + positiveTraffic.mTx + ")" +
          ", negativeTraffic=(" + negativeTraffic.mRx + "," + negativeTraffic.mTx + ")" +
          ", increaseTraffic=(" + increaseTraffic.mRx + "," + increaseTraffic.mTx + ")" +
          ", startAbsTraffic=(" + startAbsTraffic.mRx + "," + startAbsTraffic.mTx + ")" +
          ", endAbsTraffic=(" + endAbsTraffic.mRx + "," + endAbsTraffic.mTx + ")" +
          ", usedApiBitflag=" + mUsedApiBitflag);

    return WfTotalTrafficHolder.Create(ignoreGlitchesTraffic, positiveTraffic, negativeTraffic, increaseTraffic, startAbsTraffic, endAbsTraffic, mUsedApiBitflag);
  }

  /**
   * The throughput meters and the averages are left as they are.
   */
  public void Zero()
  {
    // Also left as they are: the session status, the senseless record, the caller name and the
    // cell-subtech flag. Because mStartIncreaseTraffic is zeroed, the next increasing reading
    // seeds it again.
    mLastTraffic.Zero();
    mLastIncreaseTraffic.Zero();
    mStartAbsTraffic.Zero();
    mEndAbsTraffic.Zero();
    mPositiveDelta.Zero();
    mNegativeDelta.Zero();
    mStartIncreaseTraffic.Zero();
    mFirstTrafficAfterGlitch.Zero();
    mIgnoreGlitchDelta.Zero();
    mLastTrafficUpdate = 0;
    mUsedApiBitflag = 0;
   }

  /**
   * Makes the next NotSentYet report only what arrives after this call: the sums are emptied and
   * each baseline moves to the current value.
   */
  public void MarkAllAsSent()
  {
    mPositiveDelta.Zero();
    mNegativeDelta.Zero();
    mIgnoreGlitchDelta.Zero();
    mStartAbsTraffic.Copy(mEndAbsTraffic);
    mFirstTrafficAfterGlitch.Copy(mLastTraffic);
    mStartIncreaseTraffic.Copy(mLastIncreaseTraffic);
    mUsedApiBitflag = 0;
   }

  public boolean TrafficMakesSense()
  {
    // Both counters must be strictly positive, so a reading of (500, 0) gives false.
    return mLastTraffic.mRx > 0 && mLastTraffic.mTx > 0;
  }

  /**
   * The status is always stored. A false makesSense replaces any earlier record; a true one keeps
   * it.
   */
  public void SetTrafficMakesSense(boolean makesSense, final TSessionTrafficStatus sts, final String info)
  {
    if (mSessionTrafficStatus != sts) {
      WfLog.Debug(module, "Session traffic status changed from " + mSessionTrafficStatus+ " to " + sts);
    }
    mSessionTrafficStatus = sts;
    if(!makesSense) {
      Exception exception = new Exception("Senseless Traffic Exception");
      // Replaces the trace taken at construction with the current thread's stack.
      exception.setStackTrace(Thread.currentThread().getStackTrace());
      senselessTraffic = new SenselessTraffic(exception, info);
    }
  }

  /**
   * FromFile must read in exactly this order: nine Rx/Tx pairs, the update time, the flag, the bit
   * flags, then the five calculators.
   */
  public void ToFile(WfBinFileWriter out) throws IOException
  {
    TrafficToFile(mStartAbsTraffic, out);
    TrafficToFile(mEndAbsTraffic, out);
    TrafficToFile(mLastTraffic, out);
    TrafficToFile(mPositiveDelta, out);
    TrafficToFile(mNegativeDelta, out);
    TrafficToFile(mLastIncreaseTraffic, out);
    TrafficToFile(mStartIncreaseTraffic, out);
    TrafficToFile(mIgnoreGlitchDelta, out);
    TrafficToFile(mFirstTrafficAfterGlitch, out);
    out.WriteInt64(mLastTrafficUpdate);
    out.WriteBoolean(mCalculateCellSubTechThroughput);
    out.WriteInt32(mUsedApiBitflag);
    mSessionThroughput.ToFile(out);
    mCellSubtechThroughput.ToFile(out);
    mAverageLinkSpeed.ToFile(out);
    mAverageLatency.ToFile(out);
    mAverageRssi.ToFile(out);
  }

  public void FromFile(WfBinFileReader in) throws IOException
  {
    TrafficFromFile(mStartAbsTraffic, in);
    TrafficFromFile(mEndAbsTraffic, in);
    TrafficFromFile(mLastTraffic, in);
    TrafficFromFile(mPositiveDelta, in);
    TrafficFromFile(mNegativeDelta, in);
    TrafficFromFile(mLastIncreaseTraffic, in);
    TrafficFromFile(mStartIncreaseTraffic, in);
    TrafficFromFile(mIgnoreGlitchDelta, in);
    TrafficFromFile(mFirstTrafficAfterGlitch, in);
    mLastTrafficUpdate = in.ReadInt64();
    // The restored value overrides the flag passed to the constructor.
    mCalculateCellSubTechThroughput = in.ReadBoolean();
    mUsedApiBitflag = in.ReadInt32();
    mSessionThroughput.FromFile(in);
    mCellSubtechThroughput.FromFile(in);
    mAverageLinkSpeed.FromFile(in);
    mAverageLatency.FromFile(in);
    mAverageRssi.FromFile(in);
  }

  private LayerTwoConn(boolean calculateCellSubTechThroughput, final String callerName)
  {
    // All five calculators are created whatever the flag, so ToFile and FromFile can always call
    // them.
    mSessionThroughput    = ThroughputCalculator.Create(callerName); // throughput of the whole session
    mCellSubtechThroughput= CellSubTechThroughput.Create(); // throughput per cellular subtech
    mAverageLinkSpeed     = LongValuesAverageCalculator.Create(); // for averaging link speed values
    mAverageLatency     = LongValuesAverageCalculator.Create(); // for averaging latency values
    mAverageRssi          = LongValuesAverageCalculator.Create(); // for averaging rssi values
    mCalculateCellSubTechThroughput = calculateCellSubTechThroughput;
    mCallerName = callerName;
    mUsedApiBitflag = 0;
  }

  /**
   * Throughput measuring starts before the first total is stored.
   */
  public void InitTrafficAndStartMeasuringThroughput(long timeNowMs, final Traffic initialTraffic)
  {
    mSessionThroughput.StartMeasuringThroughput();
    if (mCalculateCellSubTechThroughput) {mCellSubtechThroughput.StartMeasuringThroughput();}
    InitTraffic(timeNowMs, initialTraffic);
  }

  public void InitTraffic(long timeNowMs, final Traffic initialTraffic)
  {
    mLastTrafficUpdate = timeNowMs;
    // InitTraffic sets the time first because SetTotal skips the update when a counter is
    // negative.
    SetTotal(timeNowMs, initialTraffic);
    // Empties the window so that the initial totals are not reported as new traffic.
    MarkAllAsSent();
  }

  public void ClearThroughput()
  {
    // Clears the subtech throughput even when its calculation is disabled.
    mSessionThroughput.ClearThroughput();
    mCellSubtechThroughput.ClearThroughput();
  }

  public int SetTotalAndThroughput (long timeNowMs, long totalRx, long totalTx, int usedApi)
  {
    // Captured before CalculateTotalAndDelta overwrites mLastTraffic and mLastTrafficUpdate; both
    // calculators need the previous reading to measure the rate. The result combines the anomaly
    // bits 0, 3, 6 and 7.
    long prevTotalRx       = mLastTraffic.mRx;
    long prevTotalTx       = mLastTraffic.mTx;
    long prevTotalUpdateTimeMs = mLastTrafficUpdate;
    if (mCalculateCellSubTechThroughput)
    {
      mCellSubtechThroughput.SetThroughput (timeNowMs, totalRx, totalTx, prevTotalUpdateTimeMs, prevTotalRx, prevTotalTx);// Set throughput for per subtech throughput
    }
    int glitch = CalculateTotalAndDelta(timeNowMs, totalRx, totalTx, usedApi);        // Calculate delta Rx and Tx and new total traffic and update mLastTrafficUpdate
    mSessionThroughput.SetThroughput(timeNowMs, totalRx, totalTx, prevTotalUpdateTimeMs, prevTotalRx, prevTotalTx); // Set throughput for current session
    return glitch;
  }

  /**
   * These session getters only pass through to mSessionThroughput.
   */
  public long SessionMaxRxThrpt()
  {
    return mSessionThroughput.MaxRxThrpt();
  }

  public long SessionMaxTxThrpt()
  {
    return mSessionThroughput.MaxTxThrpt();
  }

  public long SessionWAvgRxThrpt()
  {
   return mSessionThroughput.WAvgRxThrpt();
  }

  public long SessionWAvgTxThrpt()
  {
    return mSessionThroughput.WAvgTxThrpt();
  }

  public long SessionMaxRxThrptBytes()
  {
    return mSessionThroughput.MaxRxThrptBytes();
  }

  public long SessionMaxTxThrptBytes()
  {
    return mSessionThroughput.MaxTxThrptBytes();
  }

  public long SessionThrptTimeMilli()
  {
    return mSessionThroughput.ThrptTimeMilli();
  }

  public void AddLinkSpeedToAverage(long instLinkSpeed)
  {
    // Averages stay until their Clear method runs; Zero does not reset them.
    mAverageLinkSpeed.AddValue(instLinkSpeed);
  }

  public long AverageLinkSpeed()
  {
    return mAverageLinkSpeed.GetAverage();
  }

  public void ClearAverageLinkSpeed()
  {
    mAverageLinkSpeed.Clear();
  }

  public void AddLatencyToAverage(long instLatency)
  {
    mAverageLatency.AddValue(instLatency);
  }

  public long AverageLatency()
  {
    return mAverageLatency.GetAverage();
  }

  public void ClearAverageLatency()
  {
    mAverageLatency.Clear();
  }

  public void AddRssiToAverage(int instRssi)
  {
    // Widened so RSSI shares the long calculator.
    mAverageRssi.AddValue((long)instRssi);
  }
  public long AverageRssi()
  {
    return mAverageRssi.GetAverage();
  }

  public void ClearAverageRssi()
  {
    mAverageRssi.Clear();
  }

  public void SetCellSubtech(int subTech, int clsSubTech, long timeNowMs)
  {
    // Passes straight through to mCellSubtechThroughput, whether or not its calculation is
    // enabled.
    mCellSubtechThroughput.SetCellSubTech(subTech, clsSubTech, timeNowMs);
  }

  public int GetCellSubTech()
  {
    return mCellSubtechThroughput.GetCellSubTech();
  }

  public void CopyResultsToCellSubTechDataMap(Map<Integer, CellSubTechData> map)
  {
    mCellSubtechThroughput.CopyResultsToCellSubTechDataMap(map);
  }

  //Returns non-zero value indicating issues found; e.g, tunning glitch, etc
  private  int CalculateTotalAndDelta(long timeNowMs, long newTotalRx, long newTotalTx, int usedApi)
  {
    //No need to test on statics. Calculate delta in any case.

    long deltaRx = newTotalRx - mLastTraffic.mRx;
    // Deltas are taken against mLastTraffic, which SetTotal leaves as it was when a reading is
    // negative.
    long deltaTx = newTotalTx - mLastTraffic.mTx;

    // Example: last (100,50) and new (30,60) give deltaRx -70 (negative) and deltaTx +10.
    boolean isNegativeRx = (deltaRx < 0);
    boolean isNegativeTx = (deltaTx < 0);

      //Detect issue - the statistics goes down even though no tunneling
    int anomalyTyp = 0;

    if (isNegativeRx)
    {
        // An Rx drop sets bit 0 (value 1); a Tx drop sets bit 3 (value 8).
        anomalyTyp = setBit(0, anomalyTyp);
    }
    if (isNegativeTx)
    {
      anomalyTyp |= setBit(3, anomalyTyp);
    }

    //Accumulate traffic delta
      if (isNegativeRx)
      {
        // Continuing the example, the -70 goes to mNegativeDelta.mRx and the +10 to
        // mPositiveDelta.mTx.
        mNegativeDelta.mRx += deltaRx;
      }
      else
      {
        mPositiveDelta.mRx += deltaRx;
      }

      if (isNegativeTx)
      {
          mNegativeDelta.mTx += deltaTx;
      }
      else
      {
          mPositiveDelta.mTx += deltaTx;
      }

      if (anomalyTyp != 0)
      {
          // If the baseline was (20,10), this adds (80,40), and the baseline becomes (30,60). The
          // next NotSentYet then gives 30-30+80 = 80 for Rx.
          mIgnoreGlitchDelta.mRx += mLastTraffic.mRx - mFirstTrafficAfterGlitch.mRx; //this is positive accumulated traffic before glitch (RX statistics)
          mIgnoreGlitchDelta.mTx += mLastTraffic.mTx - mFirstTrafficAfterGlitch.mTx; //this is positive accumulated traffic before glitch (TX statistics)

          mFirstTrafficAfterGlitch.mRx = newTotalRx;
          mFirstTrafficAfterGlitch.mTx = newTotalTx;
      }

    WfLog.Debug(module, "LayerTwoConn.CalculateTotalAndDelta ("+ mCallerName + "): "
              + "newTime=" + timeNowMs
              + ", NewTraffic=[" + newTotalRx + "," + newTotalTx + "]"
              + ", LastTraffic=[" + mLastTraffic.mRx + "," + mLastTraffic.mTx + "]"
              + ", mStartAbsTraffic=[" + mStartAbsTraffic.mRx + "," + mStartAbsTraffic.mTx + "]" + ", mEndAbsTraffic=[" + mEndAbsTraffic.mRx + "," + mEndAbsTraffic.mTx + "]"
              + ", mIgnoreGlitchDelta=[" + mIgnoreGlitchDelta.mRx + "," + mIgnoreGlitchDelta.mTx + "]"
              + ", mFirstTrafficAfterGlitch=[" + mFirstTrafficAfterGlitch.mRx + "," + mFirstTrafficAfterGlitch.mTx + "]"
              + ", mPositiveDelta=[" + mPositiveDelta.mRx + "," + mPositiveDelta.mTx + "]" + ", mNegativeDelta=[" + mNegativeDelta.mRx + "," + mNegativeDelta.mTx + "]"
              + ", mStartIncreaseTraffic=[" + mStartIncreaseTraffic.mRx + "," + mStartIncreaseTraffic.mTx + "]"
              + ", mLastIncreaseTraffic=[" + mLastIncreaseTraffic.mRx + "," + mLastIncreaseTraffic.mTx + "]");

    //In any case, set latest total and stats delta. This should be done after delta calculation!
    return anomalyTyp | SetTotal(timeNowMs, newTotalRx, newTotalTx, usedApi); // saves mLastTraffic, mEndAbsTraffic
  }

  // 1. Revise statistics anomalies
  // 2. Save mLastTraffic, mEndAbsTraffic
  private int SetTotal(long timeNowMs, long newTotalRx, long newTotalTx, int usedApi)
  {
    // Bit 6 (value 64) marks Rx not above the last increase and bit 7 (value 128) marks Tx.
    // Because the test uses <=, an unchanged counter also sets its bit.
    int decreasing_stat_value_bit = 0;
    // A negative reading leaves the totals, time and increase tracking as they were, but the
    // absolute counters and the API bit are still updated.
    if (newTotalRx >=0 && newTotalTx >=0)
    {
      mLastTrafficUpdate = timeNowMs; // update time
      mLastTraffic.mRx = newTotalRx;
      mLastTraffic.mTx = newTotalTx;

      if (newTotalRx <= mLastIncreaseTraffic.mRx) {
          decreasing_stat_value_bit = setBit(6, decreasing_stat_value_bit);
      }
      if (newTotalTx <=  mLastIncreaseTraffic.mTx){
          decreasing_stat_value_bit = setBit(7, decreasing_stat_value_bit);
      }

      if (decreasing_stat_value_bit == 0) { // new stats serve as stats pattern
        // set first time increase traffic if not set
        if (mStartIncreaseTraffic.IsZero()) {
          // Seeded only while the start is zero, that is after Zero or on the first increase.
          mStartIncreaseTraffic.mRx = newTotalRx;
          mStartIncreaseTraffic.mTx = newTotalTx;
        }
        // set last increase traffic always
        mLastIncreaseTraffic.mRx = newTotalRx;
        mLastIncreaseTraffic.mTx = newTotalTx;
      }
    }

    if (mCallerName.equals("Cell")){ // Cell statistics
      // Absolute counters come from the TrafficCounterData singleton, not from the reading passed
      // in.
      mEndAbsTraffic.mRx = TrafficCounterData.getInstance().getTrafficMobile().getRxBytes();
      mEndAbsTraffic.mTx = TrafficCounterData.getInstance().getTrafficMobile().getTxBytes();
    } else { //assumed (WiFi statistics)
      mEndAbsTraffic.mRx = TrafficCounterData.getInstance().getTrafficWifi().getRxBytes();
      mEndAbsTraffic.mTx = TrafficCounterData.getInstance().getTrafficWifi().getTxBytes();
    }
    // Accumulated API type
    mUsedApiBitflag = setBit(usedApi, mUsedApiBitflag);

    return decreasing_stat_value_bit;
  }

  /**
   * Java's int shift uses only the low 5 bits of bit, so bit 33 sets the same bit as bit 1.
   */
  public static int setBit(int bit, int map) {
      return (map | (1 << bit));
  }

  private void TrafficToFile(final Traffic tr, WfBinFileWriter out) throws IOException
  {
    // Each Traffic takes two int64 values, Rx then Tx; mUsedApi is not written.
    out.WriteInt64(tr.mRx);
    out.WriteInt64(tr.mTx);
  }

  private void TrafficFromFile(Traffic tr, WfBinFileReader in) throws IOException
  {
    tr.mRx = in.ReadInt64();
    tr.mTx = in.ReadInt64();
  }

  public long GetLastUpdate(){
    return mLastTrafficUpdate;
  }

  public TSessionTrafficStatus GetSessionTrafficStatus(){
    return mSessionTrafficStatus;
  }

  public SenselessTraffic GetAndResetSenselessTraffic(){
    // Returns the pending record at most once; calls after that get null until
    // SetTrafficMakesSense(false) runs again.
    SenselessTraffic st = senselessTraffic;
    senselessTraffic = null;
    return st;
  }

}
