/*
 * Sends one beacon to the ingest endpoint. It first obtains a device token, then queues a Volley
 * POST whose JSON body carries the beacon content and an optional file name prefix, with the token
 * sent as a bearer header. The work is asynchronous, so sendBeakon returns before the request
 * runs, and outcomes are only logged, never reported back to the caller. A single shared instance
 * is created lazily on first access.
 */
package com.bratenor.engine.beakon

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.device.token.DeviceTokenFetcher
import com.bratenor.engine.profiles.result.ProfilesFailureResponse
import com.bratenor.engine.requests.VolleyHelper
import com.bratenor.engine.sdk.SdkService
import org.json.JSONObject

class BeakonSender {

    companion object {
        @JvmStatic
        val instance : BeakonSender by lazy {
            BeakonSender()
        }
    }

    interface FetchPartitionsResult {
        fun onSuccess()
        fun onFailure(profilesFailureResponse: ProfilesFailureResponse)
    }

    /**
     * Both fields are mutable; fileName may be null, in which case the prefix key is left out of
     * the body.
     */
    data class Beakon(var content: String, var fileName: String?)

    fun sendBeakon(context: Context, beakon: Beakon){
        Log.e("123","0")
        val deviceTokenFetcher= DeviceTokenFetcher.instance
        deviceTokenFetcher.fetch(context,object : DeviceTokenFetcher.FetchDeviceTokenResult{
            override fun onSuccess(device: DeviceTokenFetcher.DeviceToken) {

                Log.e("123","Beakon authosation")
                val url = BeakonRequestUrl(context).asString()
                Log.e("123","Beakon url "+url)

                val queue = VolleyHelper.getVolleyQueue(context)

                val jsonObjectBody = JSONObject()
                jsonObjectBody.put("content", beakon.content)

                if (beakon.fileName != null) {
                    jsonObjectBody.put("fileNamePrefix", beakon.fileName)
                }

                Log.e("123","Beakon body "+jsonObjectBody)

                val jsonRequest = object : JsonObjectRequest(Method.POST, url,
                    jsonObjectBody, Response.Listener { result ->
                        Log.e("123","2")

                        SdkService.LOG.i("Volleycall", "Success. Url = $url")

                    }, Response.ErrorListener { error ->
                    Log.e("123","3")

                    val errorMsg = error?.toString()
                    val errorCode = error?.networkResponse?.statusCode

                    Log.e("Volleycall", "Failure. Url = $url.  Error = $errorMsg  $errorCode")

                }) {
                    // The header is built for each request from the token captured in onSuccess,
                    // so every beacon carries the token current at fetch time.
                    override fun getHeaders(): Map<String, String> {
                        val params = HashMap<String, String>()
                        params["Authorization"] = "Bearer " + device.token
                        return params
                    }
                }

                queue.add(jsonRequest)
            }

            // A token failure ends the send here, and no request is queued.
            override fun onFailure(t: Throwable) {
                Log.e("123","3t")

                t.printStackTrace()
            }

        })


    }

}
