/*
 * Android Service base that starts a LogListener thread and schedules a fixed-rate watchdog task
 * at creation, if the external-storage write permission is enabled. The watchdog stops the service
 * once the run duration from the BaseSpecificInfo has passed since its activation time. It also
 * restarts the log listener when the static lastWriteToLogTime shows no write since the previous
 * watchdog run. Subclasses supply the BaseSpecificInfo through setSpecInfo, and the lifecycle
 * callbacks and the watchdog dereference it without a null check. Bound clients receive a
 * LocalBinder that returns this instance.
 */
package com.bratenor.monitor.infra;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiScheduledFuture;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.sql.Timestamp;

public class BaseMonitorService extends Service
{
    /**
     * Public constants: user-facing message texts, plus prefix and suffix pairs for building log
     * and archive file names.
     */
    public static final String FILE_NOT_FOUND_MESSAGE                   = "Log file doesn't exist in WeFi directory, please check your SD card or try again";
    public static final String USE_GMAIL_MESSAGE                        = "Please use Gmail for sending log file";
    public static final String WEFI_NOT_INSTALLED                       = "WeFi application is not installed";
    public static final String LOG_FILE_NAME_PREFIX                     = "wefi_monitor.";
    public static final String LOG_FILE_NAME_SUFFIX                     = ".gz";
    public static final String ZIP_FILENAME_PREFIX                      = "wefi_logs_";
    public static final String ZIP_FILENAME_SUFFIX                      = ".txt.gz";
    /**
     * Read once, when the class loads, from the platform line.separator property.
     */
    public static final String LINE_SEPARATOR                           = System.getProperty("line.separator");


    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.PERMISSIONS);

    /**
     * Time of the latest log write, shared statically. The watchdog compares it with s_lastTaskRun
     * and, while it is null, never restarts the listener.
     */
    public static Timestamp lastWriteToLogTime;

    /**
     * Time of the previous watchdog run that saw activity. It is null before the first run and
     * right after a restart, so the following run only records the time.
     */
    private static Timestamp s_lastTaskRun;
    /**
     * The most recently started listener thread; being volatile, a reference written from the
     * watchdog's thread is visible to other threads.
     */
    private static volatile Thread s_logListenerThread;

    /**
     * Handle of the watchdog schedule; it stays null when onCreate skipped the start, which is why
     * onDestroy checks it.
     */
    private WeFiScheduledFuture m_scheduled;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    private BaseSpecificInfo specInfo = null;

    ////////////////////////////////////////////////////////////////
    //
    // Binder given to clients (needed for instance to communicate with
    // activity for sending data to it
    //
    ///
    ////////////////////////////////////////////////////////////////

    class LocalBinder extends Binder
    {
        /**
         * Returns the enclosing service instance so a bound client can call its public methods
         * directly.
         */
        BaseMonitorService getService()
        {
            // Return this instance so clients can call public methods
            return BaseMonitorService.this;
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    // Binding clients (needed for instance to communicate with
    // activity for sending data to it
    //
    ///
    ////////////////////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind receives the same binder object, whatever the intent.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(getSpecInfo().getLogTag(), "Received start id " + startId + ": " + intent);
        // Not recreated by the system if its process is killed
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            // When the permission is not enabled, neither the listener nor the watchdog starts,
            // and the service keeps running without them.
            if (PermissionType.WRITE_EXTERNAL_STORAGE.enabled())
            {
                startLogListener();
                startCheckIfProcessIsAlive();
            }

        }
        catch (SecurityException ex)
        {
            // A SecurityException from the permission check or from either start is logged and
            // swallowed, so creation still completes. If it came from the watchdog start, the
            // listener may already be running.
            LOG.e("SecurityException: BaseMonitorService");
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i(getSpecInfo().getLogTag(), "BaseMonitorService - OnDestroy");
        // m_scheduled is null when onCreate skipped the watchdog, so there is nothing to cancel.
        if(m_scheduled!=null)
        {
            Log.i(getSpecInfo().getLogTag(), "BaseMonitorService - shut down startCheckIfProcessIsAlive thread");
            m_scheduled.cancel(true);
        }
        super.onDestroy();
    }

    private void startLogListener()
    {
        // Each call creates and starts a new thread with the current spec info and overwrites the
        // static reference; the watchdog calls this again when logging stalls.
        s_logListenerThread = new Thread(new LogListener(getSpecInfo()));
        s_logListenerThread.start();
    }

    private void startCheckIfProcessIsAlive()
    {
        // The period is the configured minutes times 60 * 1000, so 5 minutes gives 300000. The
        // initial argument is the literal 1 * 1 * 60 = 60.
        m_scheduled = WeFiThreadPool.scheduleFixedRateTask(new WeFiMonitorTimerTask(), 1 * 1 * 60, getSpecInfo().checkAliveIntervalInMinutes() * 1 * 60 *1000);
    }

    ////////////////////////////////////////////////////////////////
    //
    // This class runs every checkAliveIntervalInMinutes minutes, stops the
    // service once its run duration has passed, and if nothing was
    // written to the log since the last run it starts a new log
    // listener thread
    //
    ///
    ////////////////////////////////////////////////////////////////

    private class WeFiMonitorTimerTask extends WeFiTimerTask
    {
        WeFiMonitorTimerTask()
        {
            super("Monitor");
        }

        @Override
        public void onTimerRun()
        {
            // A run duration of -1 turns off the time-limit check; the liveness check below runs
            // either way.
            int duration = getSpecInfo().getRunDuration();
            if (duration != -1)
            {
                Timestamp activateTime = getSpecInfo().getActivationTime();
                if (activateTime != null)
                {
                    // Duration is in minutes; 30 gives 1800000 ms. The service stops once now
                    // minus that is later than the activation time, meaning it has run for more
                    // than 30 minutes.
                    long dateMinusDuration = WeFiTimeType.currentTimeMillis() - (duration * 60 * 1000);
                    Timestamp minusDuration = new Timestamp(dateMinusDuration);
                    Log.d(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - activateTime= " + activateTime + " and dateMinusDuration = " + minusDuration);
                    if (minusDuration.compareTo(activateTime) > 0)
                    {
                        Log.w(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - dateMinusDuration bigger than activateTime - stop the service");
                        // beforeStopService runs before stopSelf so the spec info can act while
                        // the service is still up; the rest of this run still executes.
                        getSpecInfo().beforeStopService();
                        stopSelf();
                    }
                }
                else
                {
                    // Without an activation time the limit cannot be evaluated, so it is only
                    // logged and the service keeps running.
                    Log.w(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - runDuration= " + getSpecInfo().getRunDuration() + " and activateTime = null");
                }
            }

            if(lastWriteToLogTime !=null)
            {
                Log.i(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - lastTaskRun = " + s_lastTaskRun + " lastWriteToLogTime = " + lastWriteToLogTime);
            }
            else
            {
                Log.i(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - lastTaskRun = " + s_lastTaskRun + " lastWriteToLogTime is null");
            }


            // The first run, or the first run after a restart, only seeds the reference time.
            if (s_lastTaskRun == null)
            {
                s_lastTaskRun = new Timestamp(WeFiTimeType.currentTimeMillis());
            }
            else
            {
                // Say runs come at minute 0 and minute 5, with the last write at minute -2. The
                // write precedes the stored run time, so the listener restarts and the reference
                // is cleared. The next run only reseeds, so after a restart the earliest next
                // restart is two runs later.
                if (lastWriteToLogTime != null && lastWriteToLogTime.before(s_lastTaskRun))
                {
                    Log.i(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - find that nothing was written to log for " + getSpecInfo().checkAliveIntervalInMinutes() + " minutes" + " lastTaskRun = " + s_lastTaskRun + " lastWriteToLogTime = " + lastWriteToLogTime);
                    s_lastTaskRun = null;
                    startLogListener();
                }
                else
                {
                    // Activity was seen, or no write time is known, so this run becomes the new
                    // reference point.
                    s_lastTaskRun = new Timestamp(WeFiTimeType.currentTimeMillis());
                }
            }
        }
    }

    public static boolean isSdPresent()
    {
        // True only for the mounted read-write state; MEDIA_MOUNTED_READ_ONLY or any other state
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private BaseSpecificInfo getSpecInfo()
    {
        // Returns the field as stored, which is null until setSpecInfo is called.
        return specInfo;
    }

    /**
     * Supplies the log tag and settings that the callbacks and the watchdog read, so it must run
     * before they do.
     */
    protected void setSpecInfo(BaseSpecificInfo specInfo)
    {
        this.specInfo = specInfo;
    }
}
