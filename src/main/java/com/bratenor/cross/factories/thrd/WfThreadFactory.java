/*
 * Starts every async operation on a new thread named after its class and a global sequence number,
 * and runs StartLongOperation there. It then logs either the returned result or any Throwable, so
 * a failing operation never escapes its thread.
 */
package com.bratenor.cross.factories.thrd;

import com.bratenor.lang.thrd.ThreadsFactoryItf;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Runs each async operation on a new thread of its own.
 */
public class WfThreadFactory implements ThreadsFactoryItf
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.THREAD_POOL);
    private static int s_counter = 0;

    @Override
    public void LaunchAsyncOperation(final WfAsyncItf operation)
    {
        // For example, the third operation launched, of class Foo, runs on "WfAsync-Foo-2", since
        // numbering starts at 0.
        String name = "WfAsync-" + operation.getClass().getSimpleName() + "-" + nextId();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int res = operation.StartLongOperation();
                    LOG.d(Thread.currentThread().getName(), " done, result=", res);
                }
                catch (Throwable t)
                {
                    LOG.ex(t, Thread.currentThread().getName());
                }
            }
        }, name);
        thread.start();
    }

    /**
     * Synchronized on the class, so concurrent launches never get the same number.
     */
    private static synchronized int nextId()
    {
        return s_counter++;
    }
}
