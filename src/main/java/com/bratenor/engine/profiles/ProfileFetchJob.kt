/*
 * Runs the profile fetch as a JobScheduler job that waits for any network and an optional delay.
 * scheduleJob builds the job under one fixed id and, when not forced, skips it if a job is already
 * pending or the last update is under a day old. onStartJob initialises the app, hands the work to
 * PartitionListRequestor and finishes from its callbacks. On success the premium and OpenRoaming
 * workers are chained through WorkManager; on failure only backend errors ask the scheduler to
 * retry.
 */
package com.bratenor.engine.profiles

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bratenor.engine.logic.SingleServiceContext
import com.bratenor.engine.profiles.result.ProfilesFailureReason
import com.bratenor.engine.profiles.result.ProfilesFailureResponse
import com.bratenor.engine.profiles.result.ProfilesResult
import com.bratenor.engine.profiles.result.ProfilesSuccessResponse
import com.bratenor.infra.SingleWeFiApp

/**
 * The job that fetches the Wi-Fi profiles of the device's partitions and installs them
 * (PartitionListRequestor), then has the premium and OpenRoaming networks installed by their
 * workers. It runs once a network is up, after the delay it was scheduled with.
 */
class ProfileFetchJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val context = applicationContext
        // This runs first because the system can start a job in a process where no other app code
        // has run yet.
        SingleWeFiApp.init(context, SingleServiceContext(true))
        Log.d("Partitions", "ProfileFetchJob started")
        // The returned Boolean tells JobScheduler whether work is still going on in the
        // background; while it is true, the job stays active until one of the callbacks below
        // calls jobFinished.
        return PartitionListRequestor.instance.fetchAndAddProfiles(context, profilesResult = object : ProfilesResult {
            override fun onSuccess(profilesSuccessResponse: ProfilesSuccessResponse) {
                Log.d("Partitions", "ProfileFetchJob done: removed=${profilesSuccessResponse.profilesRemoved.size}, added=${profilesSuccessResponse.profilesAdded.size}")
                enqueueNetworkWorkers(context)
                jobFinished(params, false)
            }

            override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                Log.e("Partitions", "ProfileFetchJob failed: $profilesFailureResponse")
                // A backend error is retried by the scheduler; a missing client number reschedules
                // the job itself.
                jobFinished(params, profilesFailureResponse.failureReason == ProfilesFailureReason.BackendCallError)
            }
        })
    }

    /**
     * Returning true asks the scheduler to run the job again when the system stops it before
     * jobFinished.
     */
    override fun onStopJob(params: JobParameters): Boolean = true

    companion object {
        const val JOB_ID = 60036449
        /**
         * 3,600,000 ms is the one-hour delay that rescheduleJob passes; the next line is
         * 86,400,000 ms, one day.
         */
        private const val RESCHEDULE_DELAY_MILLIS = 60 * 60 * 1000L
        private const val REFRESH_PERIOD_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * Schedules the fetch after delayMillis. Without force nothing is scheduled while a fetch
         * is pending or when the profiles were updated within the last day.
         */
        @JvmOverloads
        fun scheduleJob(context: Context, force: Boolean = true, delayMillis: Long = 0L): Boolean {
            val appContext = context.applicationContext
            val scheduler = appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (!force) {
                // Scheduling under the same id replaces a pending job, so without this check a
                // non-forced call would restart that job's delay.
                if (scheduler.allPendingJobs.any { it.id == JOB_ID }) {
                    Log.d("Partitions", "ProfileFetchJob already pending")
                    return false
                }
                // With no stored date, the default 0 makes the elapsed time huge, so the fetch is
                // scheduled. Example: an update 23 hours ago gives 82,800,000 < 86,400,000 and
                // nothing is scheduled; an update 25 hours ago passes.
                val lastUpdate = appContext.getSharedPreferences("profiles_date", Context.MODE_PRIVATE)
                        .getLong("PROFILES_UPDATE_DATE", 0L)
                if (System.currentTimeMillis() - lastUpdate < REFRESH_PERIOD_MILLIS) {
                    Log.d("Partitions", "ProfileFetchJob not needed, last update at $lastUpdate")
                    return false
                }
            }
            // NETWORK_TYPE_ANY holds the job until some network is connected; a delay of 0 sets no
            // minimum wait.
            val info = JobInfo.Builder(JOB_ID, ComponentName(appContext, ProfileFetchJob::class.java))
                    .setMinimumLatency(delayMillis)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build()
            val scheduled = scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS
            Log.d("Partitions", "ProfileFetchJob scheduled=$scheduled, delay=$delayMillis, force=$force")
            return scheduled
        }

        /**
         * Schedules the fetch again an hour from now.
         */
        @JvmOverloads
        fun rescheduleJob(context: Context, force: Boolean = true): Boolean =
                scheduleJob(context, force, RESCHEDULE_DELAY_MILLIS)

        /**
         * KEEP ignores this request while a chain named PremiumNetworkWorker is still pending or
         * running. OpenRoamingWorker runs only after PremiumNetworkWorker succeeds.
         */
        private fun enqueueNetworkWorkers(context: Context) {
            try {
                // one after the other: each registers the device with the new back end, and a
                // registration renews the password the other's token request would use
                WorkManager.getInstance(context).beginUniqueWork("PremiumNetworkWorker", ExistingWorkPolicy.KEEP,
                        OneTimeWorkRequest.from(PremiumNetworkWorker::class.java))
                        .then(OneTimeWorkRequest.from(OpenRoamingWorker::class.java)).enqueue()
            } catch (e: IllegalStateException) {
                // WorkManager.getInstance throws IllegalStateException when WorkManager is not
                // initialised; the fetch result stands, and the workers are just not enqueued.
                Log.e("Partitions", "WorkManager not available: ${e.message}")
            }
        }
    }
}
