/*
 * Sends user data as an SDK action. activate first fetches a device token, then passes that token
 * and the user data to SetUserDataFetcher, and on success schedules a profile fetch job. Each step
 * reports through an anonymous callback, and failures at either step are only logged.
 */
package com.bratenor.engine.sdk.callback

import android.util.Log

import com.bratenor.engine.device.token.DeviceTokenFetcher
import com.bratenor.engine.profiles.ProfileFetchJob
import com.bratenor.engine.sdk.SdkClient
import com.bratenor.engine.sdk.SdkEventsHandler
import com.bratenor.engine.sdk.action.SdkDirectRunnable
import com.bratenor.engine.userdata.SetUserDataFetcher
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.sdk.common.WeFiSdkClientIdentity

internal class SetUserDataRunnable constructor(clientIdent: WeFiSdkClientIdentity?,
                                               callback: SdkEventsHandler?,
                                               private val userData: String) : SdkDirectRunnable(clientIdent, callback) {

    companion object {
        const val STORE_PREF_NAME = "AES_STORE_PREFS"
        const val AES_SECRET = "AES_SECRET"
    }

    override fun activate(clnt: SdkClient, clntId: WeFiSdkClientIdentity) {

        val context = SingleWeFiApp.getInstance().App()

        // The user data call is nested inside the token success callback, so it runs only after a
        // token is obtained; if the token fetch fails, no user data is sent.
        DeviceTokenFetcher.instance.fetch(context, object : DeviceTokenFetcher.FetchDeviceTokenResult {
            override fun onSuccess(device: DeviceTokenFetcher.DeviceToken) {
                SetUserDataFetcher.instance.fetch(userData, context, device, object : SetUserDataFetcher.FetchSetUserDataResult {
                    override fun onSuccess() {
                        // Profile fetching is rescheduled only after the user data fetch succeeds,
                        // with true passed to scheduleJob.
                        ProfileFetchJob.scheduleJob(SingleWeFiApp.getInstance().App(), true)
                        Log.e("SetUserDataRunnable", "User data was sent")
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e("SetUserDataRunnable", "Unable to send user data")
                    }
                })
            }

            override fun onFailure(t: Throwable) {

                Log.e("SetUserDataRunnable", "Unable to get Token")
            }
        })
    }

    /**
     * This action does not allow a null callback.
     */
    override fun nullCallbackAllowed(): Boolean {
        return false
    }
}
