/*
 * Job entry point: each time the job starts, it asks the periodic start service to start if
 * needed, then reschedules itself through Util.scheduleJob so the job keeps recurring.
 */
package com.bratenor;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.engine.WeFiPeriodicStartService;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BootJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("JS::", "onStartJob()");
        WeFiPeriodicStartService.getInstance().startServiceIfNeeded(getApplicationContext(), null, "BootJobService.onStartJob", false);

        Util.scheduleJob(getApplicationContext());
        // Returning true keeps the job marked as running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("JS::", "onStopJob()");
        return true;
    }
}
