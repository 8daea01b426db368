/*
 * Sends a caller-supplied user data string to the backend as a PUT request authenticated with the
 * device's bearer token, and reports the outcome through a callback. fetch builds the URL from the
 * device id and wraps the string in a JSON body. It then adds the Authorization header and puts
 * the request on the shared Volley queue. Volley later invokes either the success listener or the
 * error listener, and each forwards to FetchSetUserDataResult.
 */
package com.bratenor.engine.userdata

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.device.token.DeviceTokenFetcher
import com.bratenor.engine.requests.VolleyHelper
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.infra.prefs.wefiConfigsList
import org.json.JSONObject

class SetUserDataFetcher {

    companion object {
        /**
         * Created lazily on first access; Kotlin's default lazy is synchronized, so all callers
         * share one instance, and JvmStatic gives Java callers a static getter.
         */
        @get:JvmStatic
        val instance by lazy { SetUserDataFetcher() }
    }

    @SuppressLint("HardwareIds")
    fun fetch(
        userData: String,
        context: Context,
        device: DeviceTokenFetcher.DeviceToken,
        fetchResult: FetchSetUserDataResult,
    ) {
        val url = UserDataNetworkRequestUrl(context, device.deviceId).asString().also {
            Log.d("SetUserDataFetcher", "DeviceUpdateFetcher = $it")
        }

        val queue = VolleyHelper.getVolleyQueue(context)

        // Server group of the running app; empty when unknown or on any lookup failure
        val serverGroup = try {
            // The first entry whose package name exactly equals this app's package wins; when
            // nothing matches, the result is an empty string.
            wefiConfigsList.find { config ->
                config.packageName == context.applicationContext.packageName
            }?.serverGroup ?: ""
        } catch (e: Throwable) {
            ""
        }
        Log.d("SetUserDataFetcher", "Server group id is $serverGroup")

        val installationTag = SingleWeFiApp.settingChanger().installationTag
        var appInstallationId: String = ""
        if (installationTag.isEmpty()) {
            appInstallationId = SingleWeFiApp.settingChanger().wfConfidentialCnc.toString()
        }

        val jsonBody = JSONObject().apply {
            put("userData", userData)
        }

        val listener = Response.Listener<JSONObject> { response ->
            Log.d("SetUserDataFetcher", "response = $response")
            // The response body is only logged; any reply that Volley parses as a JSON object
            // counts as success.
            fetchResult.onSuccess()
        }

        val errorListener = Response.ErrorListener { error ->
            Log.e("SetUserDataFetcher", "error response = $error")
            error.printStackTrace()
            fetchResult.onFailure(error)
        }

        val jsonObjectRequest = object : JsonObjectRequest(Method.PUT, url, jsonBody, listener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                return HashMap<String, String>().apply {
                    put("Authorization", "Bearer ${device.token}")
                }
            }
        }
        // Returns at once; the listeners run later, when Volley delivers the result.
        queue.add(jsonObjectRequest)

    }

    interface FetchSetUserDataResult {
        fun onSuccess()
        fun onFailure(t: Throwable)
    }
}
