/*
 * Keeps a running mean of long values as a sum and a count. AddValue grows both, GetAverage
 * divides them with integer division (3 and 4 give 7/2 = 3), and an empty calculator reports 0.
 * Clear resets both values, and ToFile/FromFile store the sum as int64, then the count as int32.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;

import java.io.IOException;

public class LongValuesAverageCalculator {

    private static final String module="BehaviorMgr";

    private long mValuesAccumulator;
    private int mValuesCounter;

    public static LongValuesAverageCalculator Create () {

        return new LongValuesAverageCalculator();
    }

    private LongValuesAverageCalculator()
    {
    }

    public void AddValue(long value)
    {
        // Overflows silently if the summed values exceed the long range.
        mValuesAccumulator += value;
        mValuesCounter += 1;
    }

    public void Clear()
    {
        mValuesAccumulator = 0;
        mValuesCounter = 0;
    }

    public long GetAverage()
    {
        // Division truncates toward zero, so -7 over 2 values gives -3.
        return (mValuesCounter == 0)? 0 : mValuesAccumulator / mValuesCounter;
    }

    public void ToFile(WfBinFileWriter out) throws IOException {
        WfLog.Noise(module, "LongValuesAverageCalculator.ToFile, mValuesAccumulator=" + mValuesAccumulator + ", mValuesCounter=" + mValuesCounter);
        out.WriteInt64(mValuesAccumulator);
        out.WriteInt32(mValuesCounter);
    }

    public void FromFile(WfBinFileReader in) throws IOException {
        mValuesAccumulator = in.ReadInt64();
        mValuesCounter = in.ReadInt32();

    }


}
