/*
 * Each constant owns one lazily built ThreadPoolExecutor with a fixed thread count and priority.
 * execute and shutDown are synchronized on the constant, so creating, using and clearing
 * m_executor never interleave. Work arrives through WeFiRunnable.submitOnThreadPool or
 * WeFiThreadPool.submit, and WeFiThreadPool.shutDownNow stops every pool.
 */
package com.bratenor.util.infra;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pools of the engine. The threads of a pool are named as the constant, so code can
 * tell which pool it runs on (Thread.currentThread().getName().equals(ENGINE_CORE.name())).
 * ENGINE_CORE, OFFLOAD, SDK_TASKS, CROSS and LOW_PRIORITY run their tasks one at a time, in order.
 */
public enum PoolExecutor
{
    ENGINE_CORE(1, Thread.NORM_PRIORITY),
    OFFLOAD(1, Thread.NORM_PRIORITY),
    SDK_TASKS(1, Thread.NORM_PRIORITY),
    CROSS(1, Thread.NORM_PRIORITY),
    GLOBAL_TASKS(4, Thread.NORM_PRIORITY),
    LOW_PRIORITY(1, Thread.MIN_PRIORITY);

    private final int m_threads;
    private final int m_priority;
    /**
     * Null before first use and after shutDown; guarded by this constant's monitor.
     */
    private ThreadPoolExecutor m_executor;

    PoolExecutor(int threads, int priority)
    {
        m_threads = threads;
        m_priority = priority;
    }

    /** queues the task; the pool is (re)created on first use */
    synchronized void execute(Runnable task)
    {
        if (m_executor == null || m_executor.isShutdown())
        {
            // Core and maximum sizes are equal and the queue is unbounded. The pool therefore
            // never grows past m_threads, and tasks wait in order rather than being rejected while
            // the pool runs; core threads stay alive until shutdown.
            m_executor = new ThreadPoolExecutor(m_threads, m_threads, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
                    {
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            // Every thread of a pool gets the constant's name; WeFiRunnable checks
                            // this name to know whether it runs on its own pool.
                            Thread t = new Thread(r, name());
                            t.setPriority(m_priority);
                            return t;
                        }
                    });
        }
        m_executor.execute(task);
    }

    /** stops the pool and returns the tasks still queued; the running task is not interrupted */
    synchronized List<Runnable> shutDown()
    {
        List<Runnable> res = new ArrayList<Runnable>();
        if (m_executor != null)
        {
            // Draining before shutdown hands the queued tasks back; shutdown alone would still run
            // them.
            m_executor.getQueue().drainTo(res);
            m_executor.shutdown();
            // Clearing the field makes the next execute build a new pool.
            m_executor = null;
        }
        return res;
    }
}
