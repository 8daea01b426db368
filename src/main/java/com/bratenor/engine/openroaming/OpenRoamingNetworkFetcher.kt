/*
 * Fetches the OpenRoaming network profiles for this device in two asynchronous stages: a device
 * token is obtained from DeviceTokenFetcher, and then an authenticated GET is queued on the Volley
 * queue. The JSON array response is decoded with Gson into BeOpenRoaming objects and handed to the
 * caller's OpenRoamingResult, while a failure at either stage goes to onFailure instead. One
 * lazily created instance is exposed through the companion object.
 */
package com.bratenor.engine.openroaming

import android.content.Context
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bratenor.engine.device.token.DeviceTokenFetcher
import com.bratenor.engine.requests.VolleyHelper
import org.json.JSONArray

class OpenRoamingNetworkFetcher {

    interface OpenRoamingResult {
        fun onSuccess(premnetworks: List<BeOpenRoaming>)
        fun onFailure(failureResponse: Throwable)
    }

    fun fetchPremNetwork(context: Context, result: OpenRoamingResult) {
        Log.e("OpenRoamingFetcher", "fetch");
        DeviceTokenFetcher.instance.fetch(context,
                object : DeviceTokenFetcher.FetchDeviceTokenResult {
                    override fun onSuccess(device: DeviceTokenFetcher.DeviceToken) {
                        // The URL embeds the device ID returned with the token, so it can only be
                        // built after the token fetch succeeds.
                        val url = OpenRoamingNetworkRequestUrl(context, device.deviceId).asString()
                        Log.e("OpenRoamingFetcher", "url = ${url}");
                        val volleyQueue = VolleyHelper.getVolleyQueue(context);

                        val successCallback = Response.Listener<JSONArray> { response ->
                            Log.e("123", "items = ${response.length()}")
                            // The anonymous TypeToken subclass keeps the generic List element type
                            // at runtime, so Gson can turn each array element into a
                            // BeOpenRoaming; an empty array yields an empty list.
                            val itemType = object : TypeToken<List<BeOpenRoaming>>(){}.type
                            val premnetworks = Gson().fromJson<List<BeOpenRoaming>>(response.toString(), itemType)
                            result.onSuccess(premnetworks)

                            Log.e("OpenRoamingFetcher", "response items = ${response.length()}");
                        }

                        val failureCallback = Response.ErrorListener { error ->
                            Log.e("OpenRoamingFetcher", "error ");
                            Log.e("OpenRoamingFetcher", "${error.networkResponse} ");
                            val errorAsStr = error.toString();
                            // Volley leaves networkResponse null when no HTTP response arrived, as
                            // on a timeout, so the status code may be null.
                            val statusCode = error.networkResponse?.statusCode;
                            Log.e("OpenRoamingFetcher", "Failure. Url = $url.  Error = $errorAsStr  $statusCode");
                            result.onFailure(error)
                        }
                        val jsonArrayRequest =
                                object : JsonArrayRequest(Request.Method.GET, url, null, successCallback, failureCallback) {
                                    @Throws(AuthFailureError::class)
                                    override fun getHeaders(): Map<String, String> {
                                        val params = HashMap<String, String>()
                                        params["Authorization"] = "Bearer " + device.token
                                        return params
                                    }
                                }

                        // Queuing starts the request asynchronously, so fetchPremNetwork returns
                        // before either callback runs.
                        volleyQueue.add(jsonArrayRequest)
                    }

                    // If the token fetch fails, no network request is made, and the same throwable
                    // is passed on to the caller.
                    override fun onFailure(t: Throwable) {
                        Log.e("OpenRoamingFetcher", "general error");
                        t.printStackTrace()
                        result.onFailure(t)
                    }
                })
    }

    companion object {
        /**
         * JvmStatic exposes a static getter to Java callers, and the lazy delegate creates the
         * single instance on first access with synchronized initialization.
         */
        @JvmStatic
        val instance: OpenRoamingNetworkFetcher by lazy { OpenRoamingNetworkFetcher() }
    }
}
