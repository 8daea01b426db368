/*
 * Owns one lazily built ScheduledThreadPoolExecutor shared by all timer tasks, and forwards pool
 * work to PoolExecutor. timer() and the timer part of shutDownNow lock the same class monitor, so
 * s_timer is created, used and cleared consistently; after shutDownNow, the next schedule call
 * builds a new timer. The schedule methods return null on rejection, so callers must check for
 * null.
 */
package com.bratenor.util.infra;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The timer of the engine (timer tasks, delays in milliseconds) and the entry to the pools.
 */
public class WeFiThreadPool
{
    private static final int TIMER_THREADS = 2;
    private static ScheduledThreadPoolExecutor s_timer;
    /**
     * Keeps counting across timer rebuilds, so thread names stay distinct: the first timer's
     * threads are WeFiTimer-0 and WeFiTimer-1, and a rebuilt timer continues from the last number.
     */
    private static int s_timerThreadCount = 0;

    private WeFiThreadPool()
    {
    }

    private static synchronized ScheduledThreadPoolExecutor timer()
    {
        if (s_timer == null || s_timer.isShutdown())
        {
            s_timer = new ScheduledThreadPoolExecutor(TIMER_THREADS, new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    return new Thread(r, "WeFiTimer-" + nextTimerThread());
                }
            });
            // Cancelled tasks leave the queue at once, instead of waiting there until their delay
            // has passed.
            s_timer.setRemoveOnCancelPolicy(true);
        }
        return s_timer;
    }

    private static synchronized int nextTimerThread()
    {
        return s_timerThreadCount++;
    }

    /** runs the task once after delayMillis; returns null when the timer refuses it */
    public static WeFiScheduledFuture scheduleOneTimeTask(WeFiTimerTask task, long delayMillis)
    {
        try
        {
            return new WeFiScheduledFuture(timer().schedule(task, delayMillis, TimeUnit.MILLISECONDS));
        }
        catch (RejectedExecutionException e)
        {
            WeFiRunnable.LOG.e("scheduleOneTimeTask rejected: ", task);
            return null;
        }
    }

    /** runs the task after initialDelayMillis and then every periodMillis */
    public static WeFiScheduledFuture scheduleFixedRateTask(WeFiTimerTask task, long initialDelayMillis,
                                                            long periodMillis)
    {
        try
        {
            // At a fixed rate, a run that overruns the period delays the next run rather than
            // overlapping it, and a run that throws stops the later ones.
            return new WeFiScheduledFuture(timer().scheduleAtFixedRate(task, initialDelayMillis, periodMillis,
                    TimeUnit.MILLISECONDS));
        }
        catch (RejectedExecutionException e)
        {
            WeFiRunnable.LOG.e("scheduleFixedRateTask rejected: ", task);
            return null;
        }
    }

    /** queues the runnable on the given pool */
    public static void submit(WeFiRunnable runnable, PoolExecutor executor)
    {
        // Unlike submitOnThreadPool, nothing here catches a rejection, and the runnable's own pool
        // is ignored. If that pool differs from executor, run finds the thread name mismatched and
        // records no start time.
        executor.execute(runnable);
    }

    /**
     * Stops the timer (its pending tasks are dropped) and the pools. Returns the tasks that were
     * still queued on the pools; the caller decides what to do with them.
     */
    public static List<Runnable> shutDownNow()
    {
        List<Runnable> res = new ArrayList<Runnable>();
        synchronized (WeFiThreadPool.class)
        {
            if (s_timer != null)
            {
                // shutdownNow interrupts running timer tasks and discards the pending ones it
                // returns; only pool tasks are handed back.
                s_timer.shutdownNow();
                s_timer = null;
            }
        }
        // The timer stops first, so no scheduled run starts while the pools are drained; a pool
        // given a task later is built again by PoolExecutor.execute.
        for (PoolExecutor executor : PoolExecutor.values())
        {
            res.addAll(executor.shutDown());
        }
        return res;
    }
}
