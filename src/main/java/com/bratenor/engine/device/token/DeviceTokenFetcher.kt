/*
 * Obtains an access token for the device through three chained asynchronous steps: it registers
 * the device with DeviceRegisterFetcher, POSTs the returned id and password to the tokens
 * endpoint, then reports the device through DeviceUpdateFetcher using the new token. Each step
 * starts only inside the previous step's success callback. A failed registration or token request
 * reaches the caller's onFailure. Once a token arrives, the caller gets onSuccess whether or not
 * the update succeeds.
 */
package com.bratenor.engine.device.token

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.device.register.DeviceRegisterFetcher
import com.bratenor.engine.device.update.DeviceUpdateFetcher
import com.bratenor.engine.requests.VolleyHelper
import org.json.JSONObject

class DeviceTokenFetcher {
    data class DeviceToken(val token: String, val deviceId: String)

    interface FetchDeviceTokenResult {
        fun onSuccess(device: DeviceToken)
        fun onFailure(t: Throwable)
    }

    /**
     * Nothing is sent to the token endpoint until registration succeeds, because the request body
     * needs the registered id and password.
     */
    fun fetch(context: Context, fetchDeviceTokenResult: FetchDeviceTokenResult) {
        DeviceRegisterFetcher.instance.fetch(context, object: DeviceRegisterFetcher.FetchDeviceRegisterResult {
            override fun onSuccess(device: DeviceRegisterFetcher.DeviceRegistered) {
                val url = DeviceTokenRequestUrl(context).asString()
                val volleyQueue = VolleyHelper.getVolleyQueue(context)

                val jsonRequest = JSONObject()
                jsonRequest.put("deviceId", device.deviceId)
                jsonRequest.put("password", device.password)


                val response = Response.Listener<JSONObject> { response ->
                    val token = DeviceToken(response.getString("access_token"), device.deviceId);
                    DeviceUpdateFetcher.instance.fetch(context, token, object: DeviceUpdateFetcher.FetchDeviceUpdateResult {
                        override fun onSuccess() {
                            fetchDeviceTokenResult.onSuccess(token)
                        }

                        // A failed device update still delivers the fetched token
                        override fun onFailure(t: Throwable) {
                            fetchDeviceTokenResult.onSuccess(token)
                        }
                    })
                }
                // Volley errors for the token request, such as network or HTTP failures, are
                // passed unchanged to the caller.
                val errorResponse = Response.ErrorListener { res ->
                    Log.e("123", "4r")
                    fetchDeviceTokenResult.onFailure(res)
                }
                // The anonymous subclass overrides nothing, so no Authorization header is added;
                // the credentials travel only in the body.
                val jsonRequestObj: JsonObjectRequest = object : JsonObjectRequest(
                    Method.POST,
                    url,
                    jsonRequest,
                    response,
                    errorResponse
                ) {}
                // Queuing is asynchronous, so fetch returns before any callback runs.
                volleyQueue.add(jsonRequestObj)
            }

            override fun onFailure(t: Throwable) {
                Log.e("123", "4t")
                fetchDeviceTokenResult.onFailure(t)
            }
        })
    }

    companion object {
        /**
         * A single lazily created instance is shared; the class itself holds no state between
         * calls.
         */
        @JvmStatic
        val instance: DeviceTokenFetcher by lazy { DeviceTokenFetcher() }
    }
}
