/*
 * Wraps a task with its pool and name: submitOnThreadPool queues it or starts its own thread. The
 * final run brackets onRun with writes to a shared per-pool start-time map, which
 * getLastActivityInfo reads. Any Throwable from onRun is logged and swallowed, and the entry is
 * reset to 0 in every case.
 */
package com.bratenor.util.infra;

import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.EnumMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * A task for one of the pools. onRun runs on the pool's thread; what it throws is logged. A
 * runnable made with no pool runs on a new thread of its own.
 */
public abstract class WeFiRunnable implements Runnable
{
    public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.THREAD_POOL);

    /** start time of the task running on each pool, 0 when none runs */
    private static final EnumMap<PoolExecutor, Long> s_runningSince =
            new EnumMap<PoolExecutor, Long>(PoolExecutor.class);

    private final PoolExecutor m_executor;
    private final String m_name;

    public WeFiRunnable(PoolExecutor executor, String name)
    {
        m_executor = executor;
        m_name = name;
    }

    public abstract void onRun() throws Exception;

    public String getName()
    {
        return m_name;
    }

    public PoolExecutor getExecutor()
    {
        return m_executor;
    }

    /** queues this task on its pool */
    public void submitOnThreadPool()
    {
        if (m_executor == null)
        {
            // With no pool, the task gets a new thread named after it; its run records no start
            // time, because setRunningSince needs a pool.
            new Thread(this, m_name).start();
            return;
        }
        try
        {
            m_executor.execute(this);
        }
        catch (RejectedExecutionException e)
        {
            // A rejected task is logged and dropped; the caller is not told.
            LOG.e("WeFiRunnable ", m_name, " rejected by ", m_executor, ": ", e);
        }
    }

    @Override
    public final void run()
    {
        setRunningSince(WeFiTimeType.currentTimeMillis());
        try
        {
            onRun();
        }
        catch (Throwable t)
        {
            // Catching Throwable, Errors included, keeps the pool thread alive for the next queued
            // task.
            LOG.ex(t, "WeFiRunnable ", m_name, " failed");
        }
        finally
        {
            setRunningSince(0);
        }
    }

    private void setRunningSince(long time)
    {
        // The thread-name check limits recording to the pool's own threads, so calling run
        // directly on another thread leaves the map untouched. The four GLOBAL_TASKS threads share
        // one entry, which holds whichever write came last.
        if (m_executor != null && Thread.currentThread().getName().equals(m_executor.name()))
        {
            synchronized (s_runningSince)
            {
                s_runningSince.put(m_executor, time);
            }
        }
    }

    public static ThreadActivityInfo getLastActivityInfo(PoolExecutor executor)
    {
        Long since;
        synchronized (s_runningSince)
        {
            since = s_runningSince.get(executor);
        }
        // A pool with no entry yet reads as idle, with a start time of 0.
        return new ThreadActivityInfo(since == null ? 0 : since);
    }

    @Override
    public String toString()
    {
        return "WeFiRunnable[" + m_name + "@" + m_executor + "]";
    }
}
