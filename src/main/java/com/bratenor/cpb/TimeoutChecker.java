package com.bratenor.cpb;

import android.os.Handler;
import android.os.Looper;

/**
 * One shared instance. Each start call posts another single run on the main thread. stop does not
 * remove posted runs but clears the service, so they do nothing.
 */
public class TimeoutChecker implements Runnable
{
    private final static int DELAY_TIME_MS = 1000;
    static private final TimeoutChecker sInst = new TimeoutChecker();
    private BackService backService;

    static public void start(BackService backService)
    {
        start(backService, DELAY_TIME_MS);
    }

    static public void start(BackService backService, int delayMillis)
    {
        L.d("Timer start called");

        if (null == backService)
        {
            L.w("Got null service in TimeoutChecker.start");
            return;
        }

        sInst.backService = backService;
        new Handler(Looper.getMainLooper()).postDelayed(sInst, delayMillis);
    }

    static public void stop()
    {
        L.d("Timer stop called");
        sInst.backService = null;
    }

    @Override
    public void run()
    {
        // Read once so that a stop between the null check and the call cannot cause a call on
        // null.
        BackService service = backService;
        if (null == service)
        {
            return;
        }

        service.checkTimeOut();
    }
}
