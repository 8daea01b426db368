/*
 * A WorkManager coroutine worker that fetches premium network credentials and installs them as
 * enterprise Wi-Fi network suggestions. doWork waits ten seconds, initializes the app singleton
 * with a service context, waits five more seconds, then suspends in doCall until the fetcher's
 * callback resumes it. On success each network is turned into a C8021xAP and its suggestion is
 * added. The current time is then stored under "PREMIUM_UPDATE_DATE" in the same "profiles_date"
 * preferences that the OpenRoaming worker uses. Failure is only logged, and doWork returns
 * Result.success in both cases.
 */
package com.bratenor.engine.profiles

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bratenor.engine.logic.SingleServiceContext
import com.bratenor.engine.premiumnetwork.BePremiumNetwork
import com.bratenor.engine.premiumnetwork.PremiumNetworkFetcher
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.test8021x.C8021xAP
import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay

class PremiumNetworkWorker constructor(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        // wait
        delay(10000)

        // init service context
        SingleWeFiApp.init(context.applicationContext, SingleServiceContext(true))

        // wait more
        delay(5000)

        doCall()

        return Result.success()
    }

    /**
     * Bridges the fetcher callback to a suspend function, and each callback path resumes the
     * continuation once.
     */
    suspend fun doCall() = suspendCoroutine<Unit> { cont ->
        PremiumNetworkFetcher.instance.fetchPremNetwork(
            context,
            object : PremiumNetworkFetcher.PremNetResult {
                override fun onSuccess(premnetworks: List<BePremiumNetwork>) {
                    Log.e("PremiumNetworkWorker", "received")
                    for (ssid in premnetworks) {
                        Log.e("PremiumNetworkFetcher", "install " + ssid.ssid)
                        // Null fields become empty strings and a null priority becomes 10. A null
                        // realm gives a one-element list holding "", not an empty list.
                        val ap = C8021xAP(
                            ssid.ssid ?: "",
                            ssid.identity ?: "",
                            ssid.password ?: "",
                            ssid.encryptionType ?: "",
                            domainSuffixMatch = ssid.domainSuffixMatch ?: "",
                            anonymousIdentity = ssid.anonymousIdentity ?: "",
                            naiRealmNames = listOf(ssid.realm ?: ""),
                            caCertificateString = ssid.caCert ?: "",
                            priority = ssid.priority ?: 10
                        )
                        // Suggestions are built and added only on Android 10 (Q) and above, but
                        // the loop still logs every network on older devices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val ssc = ap.suggestionNewFormat()
                            val thisAp = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            thisAp.addNetworkSuggestions(listOf(ssc))

                        }
                    }
                    // Stored in epoch milliseconds, and written even when no suggestion was added.
                    val prefs = context.getSharedPreferences("profiles_date", Context.MODE_PRIVATE)
                    prefs.edit().putLong("PREMIUM_UPDATE_DATE", Calendar.getInstance().timeInMillis)
                        .apply()
                    cont.resume(Unit)
                }

                // The throwable is reduced to its message for the log, and the worker still
                // resumes normally.
                override fun onFailure(t: Throwable) {
                    Log.e("PremiumNetworkWorker", "error")
                    Log.e("PremiumNetworkWorker", "t = " + t.message)
                    cont.resume(Unit)
                }
            })
    }
}
