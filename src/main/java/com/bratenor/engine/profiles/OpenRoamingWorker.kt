/*
 * A WorkManager coroutine worker that fetches OpenRoaming entries and registers each one as a
 * Passpoint Wi-Fi network suggestion. doWork waits ten seconds, initializes the app singleton with
 * a service context, waits five more seconds, then suspends in doCall until the fetcher calls
 * back. On success the worker adds the suggestions and saves a timestamp in the "profiles_date"
 * preferences. Both callback outcomes end in Result.success, so WorkManager is not told that a
 * failed fetch failed.
 */
package com.bratenor.engine.profiles

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bratenor.engine.logic.SingleServiceContext
import com.bratenor.engine.openroaming.BeOpenRoaming
import com.bratenor.engine.openroaming.OpenRoamingNetworkFetcher
import com.bratenor.infra.SingleWeFiApp
import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import unnamed.OpenRoamingCreator

class OpenRoamingWorker constructor(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        // wait
        delay(10000)

        // init service context
        SingleWeFiApp.init(context.applicationContext, SingleServiceContext(true))

        // wait more
        delay(5000)

        // Suspends until one of the fetcher callbacks resumes the continuation; if neither is ever
        // called, the worker stays suspended here.
        doCall()

        return Result.success()
    }

    /**
     * Turns the callback API into a suspend call, so each callback must resume exactly once,
     * because a second resume would throw IllegalStateException.
     */
    suspend fun doCall() = suspendCoroutine<Unit> { cont ->
        OpenRoamingNetworkFetcher.instance.fetchPremNetwork(
            context,
            object : OpenRoamingNetworkFetcher.OpenRoamingResult {
                override fun onSuccess(openRoamingList: List<BeOpenRoaming>) {
                    Log.e("OpenRoamingWorker", "received")
                    for (beOpenRoaming in openRoamingList) {
                        // Below Android 11 no suggestions are added, but the timestamp below is
                        // still saved.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            val ssc = OpenRoamingCreator.createPasspointSuggestion(beOpenRoaming, true)
                            val thisAp = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            // Each entry is passed as a one-element list, so entries are added one
                            // call at a time.
                            thisAp.addNetworkSuggestions(listOf(ssc))

                        }
                    }
                    // The update date is written even when the list is empty or nothing was added.
                    val prefs = context.getSharedPreferences("profiles_date", Context.MODE_PRIVATE)
                    prefs.edit().putLong("OPEN_ROAMING_UPDATE_DATE", Calendar.getInstance().timeInMillis)
                        .apply()
                    cont.resume(Unit)
                }

                override fun onFailure(ignored: Throwable) {
                    Log.e("OpenRoamingWorker", "failure")
                    cont.resume(Unit)
                }
            })
    }
}
