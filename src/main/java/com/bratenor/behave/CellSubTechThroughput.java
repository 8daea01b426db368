/*
 * Splits a cell session's throughput, traffic and time by sub-technology, keeping one
 * ThroughputCalculator per sub-technology number. SetCellSubTech closes the time of the previous
 * sub-technology and makes the new one current. SetThroughput charges each sample to whichever
 * sub-technology is current at that moment. CopyResultsToCellSubTechDataMap writes the totals into
 * a map keyed the same way, and ToFile/FromFile save and restore the current state together with
 * every calculator.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TCellSubTech;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import wefi.cl.CellSubTechData;

/**
 * Throughput, traffic and time of a cell session, per cellular sub-technology. Each traffic
 * sample is counted for the sub-technology current when it arrives; each sub-technology gets the
 * time from its start until the next change.
 */
public class CellSubTechThroughput
{
    /**
     * The sub-technology that SetThroughput charges samples to. Apart from FromFile, only
     * SetCellSubTech changes it.
     */
    private int mCellSubTech = TCellSubTech.CST_UNKNOWN.FromEnumToInt();
    /**
     * -1 until the first SetCellSubTech call.
     */
    private int mTelephonyDisplayInfo = -1;
    private long mSubTechStartMs; // 0 while no sub-technology is timed
    /**
     * Filled lazily by Calculator. A key appears once a sample or a duration is charged to that
     * sub-technology.
     */
    private Map<Integer, ThroughputCalculator> mThroughputs = new HashMap<Integer, ThroughputCalculator>();

    public static CellSubTechThroughput Create()
    {
        return new CellSubTechThroughput();
    }

    private CellSubTechThroughput()
    {
    }

    public void StartMeasuringThroughput()
    {
        // Starting a measurement is the same as clearing: all results go, and timing waits for the
        // next SetCellSubTech.
        ClearThroughput();
    }

    /**
     * Drops the results and stops timing; the current sub-technology is timed again from its next
     * change.
     */
    public void ClearThroughput()
    {
        mThroughputs.clear();
        // With the start time at 0, the next SetCellSubTech adds no duration, so time spent before
        // the clear is never charged.
        mSubTechStartMs = 0;
    }

    public void SetThroughput(long currMilliSecs, long currRx, long currTx, long prevMilliSecs, long prevRx, long prevTx)
    {
        // Charged to the sub-technology current now, so a caller that learns of a change should
        // call SetCellSubTech first.
        Calculator(mCellSubTech).SetThroughput(currMilliSecs, currRx, currTx, prevMilliSecs, prevRx, prevTx);
    }

    /**
     * Closes the time of the current sub-technology and starts the given one.
     */
    public void SetCellSubTech(int subTech, int telephonyDisplayInfo, long timeNowMs)
    {
        // Duration is added only when timing has started and the clock moved forward. Start 10000
        // and now 25000 add 15000 ms to the old sub-technology. Now 9000 adds nothing, yet the
        // start still moves to 9000.
        if (mSubTechStartMs > 0 && timeNowMs > mSubTechStartMs)
            Calculator(mCellSubTech).AddDuration(timeNowMs - mSubTechStartMs);
        mCellSubTech = subTech;
        mTelephonyDisplayInfo = telephonyDisplayInfo;
        mSubTechStartMs = timeNowMs;
    }

    public int GetCellSubTech()
    {
        return mCellSubTech;
    }

    /**
     * Fills one entry per sub-technology met, keeping the fields the map already has (the start
     * signal).
     */
    public void CopyResultsToCellSubTechDataMap(Map<Integer, CellSubTechData> map)
    {
        for (Map.Entry<Integer, ThroughputCalculator> entry : mThroughputs.entrySet())
        {
            ThroughputCalculator calc = entry.getValue();
            // An existing entry keeps its other fields. A missing one is created with only the
            // sub-technology set, before the results are written.
            CellSubTechData data = map.get(entry.getKey());
            if (data == null)
            {
                data = new CellSubTechData();
                data.setCellSubTech(entry.getKey());
                map.put(entry.getKey(), data);
            }
            // Results overwrite the values already in the entry, so calling this twice does not
            // double them.
            data.setDuration(calc.Duration());
            data.setRx(calc.Rx());
            data.setTx(calc.Tx());
            data.setWAvgRxThrpt(calc.WAvgRxThrpt());
            data.setWAvgTxThrpt(calc.WAvgTxThrpt());
        }
    }

    public void ToFile(WfBinFileWriter out) throws IOException
    {
        // Layout: current sub-technology, display info, start time, calculator count, then key and
        // calculator pairs. FromFile reads them back in that order.
        out.WriteInt32(mCellSubTech);
        out.WriteInt32(mTelephonyDisplayInfo);
        out.WriteInt64(mSubTechStartMs);
        out.WriteInt32(mThroughputs.size());
        for (Map.Entry<Integer, ThroughputCalculator> entry : mThroughputs.entrySet())
        {
            out.WriteInt32(entry.getKey());
            entry.getValue().ToFile(out);
        }
    }

    public void FromFile(WfBinFileReader in) throws IOException
    {
        mCellSubTech = in.ReadInt32();
        mTelephonyDisplayInfo = in.ReadInt32();
        mSubTechStartMs = in.ReadInt64();
        // Existing calculators are dropped before loading, so the restored set matches the file.
        mThroughputs.clear();
        int count = in.ReadInt32();
        for (int i = 0; i < count; i++)
            Calculator(in.ReadInt32()).FromFile(in);
    }

    private ThroughputCalculator Calculator(int subTech)
    {
        // Creates the calculator on first use, with a name carrying the sub-technology number, so
        // callers never get null.
        ThroughputCalculator calc = mThroughputs.get(subTech);
        if (calc == null)
        {
            calc = ThroughputCalculator.Create("Cell sub-tech " + subTech);
            mThroughputs.put(subTech, calc);
        }
        return calc;
    }
}
