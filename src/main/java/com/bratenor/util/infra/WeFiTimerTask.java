/*
 * Base class for work run by the WeFiThreadPool timer: the timer calls run, which logs the task
 * name when m_logRuns is set and then calls the subclass's onTimerRun inside a catch-all, so
 * subclasses need no try block of their own.
 */
package com.bratenor.util.infra;

import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * A task for the timer of WeFiThreadPool. onTimerRun runs on the timer thread, so it should be
 * short (or hand its work to a pool); what it throws is logged. The same task may be scheduled
 * again.
 */
public abstract class WeFiTimerTask implements Runnable
{
    private static final LoggerWrapper LOG = WeFiRunnable.LOG;

    private final String m_name;
    private final boolean m_logRuns;

    public WeFiTimerTask(String name)
    {
        this(name, true);
    }

    /** logRuns: false for frequent tasks, whose runs are not logged */
    public WeFiTimerTask(String name, boolean logRuns)
    {
        m_name = name;
        m_logRuns = logRuns;
    }

    public abstract void onTimerRun();

    public String getName()
    {
        return m_name;
    }

    /**
     * Final so subclasses put their work in onTimerRun; catching Throwable, Errors included, keeps
     * anything it throws inside run and logs it with the task name.
     */
    @Override
    public final void run()
    {
        if (m_logRuns)
        {
            LOG.d("WeFiTimerTask run: ", m_name);
        }
        try
        {
            onTimerRun();
        }
        catch (Throwable t)
        {
            LOG.ex(t, "WeFiTimerTask ", m_name, " failed");
        }
    }

    @Override
    public String toString()
    {
        return "WeFiTimerTask[" + m_name + "]";
    }
}
