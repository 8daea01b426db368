/*
 * A snapshot of one pool's running-task start time, built by WeFiRunnable.getLastActivityInfo. The
 * elapsed time is computed when it is read, not when the snapshot was made.
 */
package com.bratenor.util.infra;

import com.bratenor.util.base.WeFiTimeType;

/**
 * What a pool is doing: whether a task runs on it, and since when.
 */
public class ThreadActivityInfo
{
    private final long m_runningSince;

    /** runningSince: start time of the running task, 0 when the pool is idle */
    ThreadActivityInfo(long runningSince)
    {
        m_runningSince = runningSince;
    }

    /** true while a task runs on the pool */
    public boolean getLastActivityTimeExists()
    {
        return m_runningSince != 0;
    }

    /** how long the running task has held the pool; 0 when idle */
    public long getInactiveTimeMillis()
    {
        if (m_runningSince == 0)
        {
            return 0;
        }
        // For example, a task started at 1,000,000 and read at 1,004,500 gives 4,500.
        return WeFiTimeType.currentTimeMillis() - m_runningSince;
    }
}
