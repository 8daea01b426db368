/*
 * Fetches the premium network list for this device in two asynchronous steps. DeviceTokenFetcher
 * first supplies a device ID and token. The ID builds the request URL and the token signs a Volley
 * GET. The JSON array that comes back is parsed by Gson into BePremiumNetwork objects. A failure
 * at either step ends in PremNetResult.onFailure, and a success in onSuccess.
 */
package com.bratenor.engine.premiumnetwork

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bratenor.engine.device.token.DeviceTokenFetcher
import com.bratenor.engine.requests.VolleyHelper

class PremiumNetworkFetcher {

    /**
     * by lazy is synchronized by default, so concurrent first calls still create one shared
     * fetcher.
     */
    companion object {
        @JvmStatic
        val instance: PremiumNetworkFetcher by lazy { PremiumNetworkFetcher() }
    }

    /**
     * Returns at once. The result arrives later on the callbacks, and nothing is sent until the
     * token fetch succeeds.
     */
    fun fetchPremNetwork(context: Context, result: PremNetResult) {
        Log.e("PremiumNetworkFetcher", "fetch")
        DeviceTokenFetcher.instance.fetch(
            context,
            object : DeviceTokenFetcher.FetchDeviceTokenResult {
                override fun onSuccess(device: DeviceTokenFetcher.DeviceToken) {
                    val url = PremiumNetworkRequestUrl(context, device.deviceId).asString()
                    Log.e("123", "url = $url")
                    val queue = VolleyHelper.getVolleyQueue(context)

                    queue.add(object : JsonArrayRequest(Request.Method.GET, url, null, { response ->
                        val listType = object : TypeToken<List<BePremiumNetwork>>() {}.type
                        val s = arrayListOf<BePremiumNetwork>()
                        // Gson reads a string here, so the JSONArray from Volley is serialized
                        // back to text first.
                        val list = Gson().fromJson<List<BePremiumNetwork>>(response.toString(), listType)
                        result.onSuccess(list)
                        // The body carries network credentials, so only its size is logged
                        Log.e("PremiumNetworkFetcher", "response = ${list.size} networks")
                    }, {
                        Log.e("PremiumNetworkFetcher", "error ")
                        val errResponse = it?.toString()
                        // The status code shows as null when no HTTP response arrived, for example
                        // on a timeout.
                        Log.e("Volleycall", "Failure. Url = ${url}.  Error = ${errResponse}  ${it?.networkResponse?.statusCode}")
                        result.onFailure(it)
                    }) {
                        // Volley calls this while sending the request. The returned map carries
                        // only the bearer token from the device fetch.
                        override fun getHeaders(): MutableMap<String, String> {
                            val map = hashMapOf<String, String>()
                            map["Authorization"] = "Bearer ${device.token}"
                            return map
                        }
                    })
                }

                // Reached when the token fetch fails, so no network request is made.
                override fun onFailure(t: Throwable) {
                    Log.e("PremiumNetworkFetcher", "general error")
                    t.printStackTrace()
                    result.onFailure(t)
                }
            })
    }

    /**
     * Caller-supplied sink for the outcome. Exactly one of these methods is called for each fetch.
     */
    interface PremNetResult {
        fun onSuccess(premnetworks: List<BePremiumNetwork>)
        fun onFailure(failureResponse: Throwable)
    }
}
