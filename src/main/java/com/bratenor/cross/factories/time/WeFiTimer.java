/*
 * Wraps one-shot scheduling on the shared thread pool. Start stores the observer and context and
 * schedules a task, which later calls the observer with the stored context. A timer holds at most
 * one scheduled task; Cancel clears it so Start may be called again. Ids come from a static
 * counter shared by all timers that wraps from 999 back to 0.
 */
package com.bratenor.cross.factories.time;

import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiScheduledFuture;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

public class WeFiTimer implements WfTimerItf
{
    private Object                  m_context;
    private WfTimerObserverItf   m_observer;
    private WeFiScheduledFuture m_scheduled;

    /**
     * -1 while no task is scheduled.
     */
    private int m_timerId = -1;
    private static int s_idCounter = 0;
    static final private LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);

    /**
     * Returns the counter and then advances it, so ids run 0, 1, …, 999, 0 and repeat over time.
     */
    private static int getTimerTaskId()
    {
        int retVal = s_idCounter;
        s_idCounter = increase(s_idCounter);
        return retVal;
    }

    private static int increase(int value)
    {
        final int max = 1000;
        return (value + 1) % max;
    }

    @Override
    public void Start(long aMilliSec, WfTimerObserverItf aListner, Object aContext) throws WfException
    {
        // Only Cancel clears m_scheduled, not the task firing, so reusing a timer after it fires
        // needs Cancel first.
        if (m_scheduled != null)
        {
            throw new WfException("timer already started! id=" + m_timerId);
        }
        // The runnable is built before m_timerId is updated, so its name holds the previous id, -1
        // on the first start.
        TimerRunnable runner = new TimerRunnable();
        m_timerId = getTimerTaskId();

        LOG.ds("WeFiTimer.start: Schedule new Timer task in " + aMilliSec + " milliSeconds, Id=" + m_timerId);
        // The observer and context are stored before scheduling, so the task cannot run without
        // them.
        m_context = aContext;
        m_observer = aListner;
        m_scheduled = WeFiThreadPool.scheduleOneTimeTask(runner, aMilliSec);
        if (null == m_scheduled)
        {
            throw new WfException("Failed to start timer");
        }
    }

    @Override
    public void Cancel()
    {
        if (m_scheduled != null)
        {
            // true lets a task that is already running be interrupted.
            m_scheduled.cancel(true);
            LOG.d("WeFiTimer.cancel, id=" + m_timerId);
            m_scheduled = null;
            m_timerId = -1;
        }
    }

    private class TimerRunnable extends WeFiTimerTask
    {
        TimerRunnable()
        {
            super("CrossTimerRunnable_" + m_timerId);
        }

        @Override
        public void onTimerRun()
        {
            WeFiRunnable.LOG.d("WeFiTimer: Start Timer task," + "id=" + m_timerId);
            // The fields are read when the task fires, so it uses whatever observer and context
            // the timer holds then.
            m_observer.timer_OnTime(m_context);
        }
    }
}
