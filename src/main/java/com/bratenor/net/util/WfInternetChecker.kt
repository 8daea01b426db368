/*
 * Probes connectivity by fetching a fixed test page over plain HTTP through Volley and reports the
 * result to a CheckInternetCallback. A success passes the response body together with the body
 * from the last success, then stores the new one. A failure passes the error with the stored value
 * and clears it. The stored value lives in this singleton, so it carries across calls and is
 * shared by every caller.
 */
package com.bratenor.net.util

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bratenor.engine.requests.VolleyHelper
import com.bratenor.util.infra.WeFiUtil

object WfInternetChecker {

    /**
     * Holds the body of the last successful probe and is reset to "" after a failure.
     */
    private var previousIpAddress = ""
    fun checkInternet(context: Context?, checkInternetCallback: CheckInternetCallback) {

        if (context == null) {
            checkInternetCallback.exception(Exception("Context is null"), previousIpAddress)
            return
        }

        val stackTraceStr =
            WeFiUtil.getStackTraceStr(10, 0, Thread.currentThread().stackTrace)
        Log.d("checkInternet", "Volley call $stackTraceStr")

        var queue: RequestQueue? = VolleyHelper.getVolleyQueue(context)
        val request2 = StringRequest(
            Request.Method.GET,
            "http://connectivity.example/test.html?m=1&s=2",
            Response.Listener { response ->
                Log.d("checkInternet", "Volley call successful: $response")
                // The callback sees the old value before it is replaced, so it can compare the new
                // response with the previous one.
                checkInternetCallback.hasInternet(response, previousIpAddress)
                previousIpAddress = response
                queue = null
            },
            Response.ErrorListener { error ->
                Log.d(
                    "checkInternet",
                    "Volley call failed - ${error?.networkResponse?.statusCode}  ${error?.message} "
                )
                Log.d(
                    "checkInternet",
                    "No Connection - ${error?.networkResponse?.statusCode}  ${error?.message} "
                )
                checkInternetCallback.noInternet(error, previousIpAddress)
                previousIpAddress = ""
                queue = null
            }

        )
        // Uses a 5000 ms timeout with zero retries and no caching, so each call makes exactly one
        // fresh attempt.
        request2.setShouldCache(false).retryPolicy =
            DefaultRetryPolicy(5000, 0, 1.0f)
        // If the helper yields no queue, nothing is sent and neither callback fires.
        queue?.add(request2)

    }
}
