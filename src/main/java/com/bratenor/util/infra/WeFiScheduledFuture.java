/*
 * A thin handle over a ScheduledFuture from WeFiThreadPool's timer; it exposes only cancel and
 * isDone.
 */
package com.bratenor.util.infra;

import java.util.concurrent.ScheduledFuture;

/**
 * A scheduled timer task, which can be cancelled.
 */
public class WeFiScheduledFuture
{
    private final ScheduledFuture<?> m_future;

    WeFiScheduledFuture(ScheduledFuture<?> future)
    {
        m_future = future;
    }

    /** mayInterruptIfRunning: interrupt the task when it runs now */
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        // Returns false when the task has already finished or was cancelled; the timer removes a
        // cancelled task from its queue at once.
        return m_future.cancel(mayInterruptIfRunning);
    }

    public boolean isDone()
    {
        return m_future.isDone();
    }
}
