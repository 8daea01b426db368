/*
 * Schedules a persisted periodic job every 15 minutes under a fixed ID. Each run calls
 * WeFiWatcherReceiverImpl.onReceive with the action "WeFiPeriodicWatcher" and records an analytics
 * event. Helper methods check for the job, cancel it by ID, or cancel everything.
 */
package com.bratenor.engine.util.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bratenor.engine.util.WeFiWatcherReceiver;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WeFiWatcherJobService extends JobService {

    private static final String ACTION = "WeFiPeriodicWatcher";
    private static final String TAG = WeFiWatcherJobService.class.getSimpleName();
    /**
     * 900000 ms is 15 minutes.
     */
    private static final long PERIODIC_INTERVAL = 900000L;

    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.PERIODIC_WATCHER);
    public static int JOB_ID = 60036448;

    public static void schedulePeriodicJob(@NonNull Context context) {
        LOG.d("WeFiWatcherJobService -> schedulePeriodicJob ");
        ComponentName name = new ComponentName(context, WeFiWatcherJobService.class);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, name)
                .setPersisted(true)
                .setPeriodic(PERIODIC_INTERVAL)
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling only when no pending job has this ID leaves the existing period's timing
        // untouched, because scheduling the same ID again would replace it.
        if (scheduler != null && !isJobScheduled(context, JOB_ID)) {
            scheduler.schedule(jobInfo);
            LOG.d("WeFiWatcherJobService -> schedulePeriodicJob -> Scheduling -> job: " + JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LOG.d("WeFiWatcherJobService -> Scheduling -> onStartJob: " + params.toString());
        // This runs synchronously on the main thread inside onStartJob, so the work is already
        // done when jobFinished is called.
        WeFiWatcherReceiver.WeFiWatcherReceiverImpl.onReceive(getApplicationContext(), ACTION);
        AnalyticsManager.getInstance().trackEvent(ACTION, 1L, TAG);
        // false asks for no retry; the periodic schedule continues anyway.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LOG.d("WeFiWatcherJobService -> Scheduling -> onStopJob: " + params.toString());
        // Returning true asks the scheduler to run the job again if it was stopped early.
        return true;
    }

    private static boolean isJobScheduled(@NonNull Context context, int job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null) {
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == job) {
                    LOG.d("WeFiWatcherJobService -> isJobScheduled -> The job already scheduled: " + JOB_ID);
                    return true;
                }
            }
        }
        return false;
    }

    public static void cancelAllJobs(@NonNull Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null) {
            // Cancels every job this app scheduled, not only the watcher job.
            scheduler.cancelAll();
            LOG.d("WeFiWatcherJobService -> All jobs is canceled");
        }
    }

    /**
     * Cancels the given ID only when it is pending; otherwise it does nothing.
     */
    public static void finishJob(@NonNull Context context, int job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null) {
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == job) {
                    scheduler.cancel(job);
                    LOG.d("WeFiWatcherJobService -> The job: " + job + " is canceled");
                    return;
                }
            }
        }
    }
}
