/*
 * Reports device details to the server through an authenticated PUT to that device's own endpoint.
 * fetch builds a JSON body with cnc, tag, deviceId, OS name and SDK level, and whether Wi-Fi
 * supports the 5 GHz band. It sends the caller's token as a Bearer header and queues the request
 * on the shared Volley queue. The outcome comes back once through FetchDeviceUpdateResult.
 * DeviceTokenFetcher calls this right after it obtains a token.
 */
package com.bratenor.engine.device.update

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.device.token.DeviceTokenFetcher
import com.bratenor.engine.logic.EnginePrefs
import com.bratenor.engine.requests.VolleyHelper
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.infra.prefs.wefiConfigsList
import org.json.JSONObject
import java.util.HashMap

class DeviceUpdateFetcher {

    interface FetchDeviceUpdateResult {
        fun onSuccess()
        fun onFailure(t: Throwable)
    }

    @SuppressLint("HardwareIds")
    fun fetch(context: Context, device: DeviceTokenFetcher.DeviceToken, fetchResult: FetchDeviceUpdateResult) {
        val url = DeviceUpdateRequestUrl(context, device.deviceId).asString()
        Log.d("DeviceUpdateFetcher", "DeviceUpdateFetcher = $url")
        val volleyQueue = VolleyHelper.getVolleyQueue(context)

        // The entry whose packageName matches this app's supplies the server group; no match or
        // any exception gives an empty string. The value is only logged, not sent.
        val serverGroupId : String = try {
            wefiConfigsList.find { it.packageName == context.applicationContext.packageName }?.serverGroup ?: ""
        }catch (t:Throwable) {
            ""
        }

        Log.d("DeviceUpdateFetcher", "Server group id is $serverGroupId")

        // When the installation tag is empty, the cnc value from the same settings object becomes
        // the tag.
        var sgTag = SingleWeFiApp.settingChanger().installationTag
        if(sgTag.isEmpty()) {
            sgTag = SingleWeFiApp.settingChanger().wfConfidentialCnc.toString()
        }
        val jsonRequest = JSONObject()
        // If reading cnc from EnginePrefs throws, the key is left out and the request is still
        // sent.
        try{
            jsonRequest.put(
                "cnc",
                EnginePrefs.getInstance(context).wfConfidentialCnc.toString()
            )
        }catch (t:Throwable) {
            t.printStackTrace()
        }
        jsonRequest.put("tag", sgTag)
        jsonRequest.put("deviceId", device.deviceId)

        val osData = JSONObject()
        osData.put("name", "android")
        // The version is the numeric API level as text, for example "30", not a release name.
        osData.put("version", Build.VERSION.SDK_INT.toString())

        jsonRequest.put("os", osData)

        val networkData = JSONObject()
        // is5GHzBandSupported exists only from API 21, so older devices always report false.
        val has5G = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.is5GHzBandSupported
        }else{
            false
        }
        networkData.put("has5G", has5G)

        jsonRequest.put("network", networkData)

        val response = Response.Listener<JSONObject> { response ->
            Log.d("DeviceUpdateFetcher", "response = $response")
            fetchResult.onSuccess()
        }
        val errorResponse = Response.ErrorListener { res ->
            Log.e("DeviceUpdateFetcher", "error response = $res")
            res.printStackTrace()
            fetchResult.onFailure(res)
        }
        val jsonRequestObj: JsonObjectRequest = object : JsonObjectRequest(
            Method.PUT,
            url,
            jsonRequest,
            response,
            errorResponse
        ) {
            // Returning a fresh map means Authorization is the only header this request adds.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> =
                    HashMap()
                headers["Authorization"] = "Bearer ${device.token}"
                return headers
            }
        }
        // Returns at once; onSuccess or onFailure runs later from Volley's response delivery.
        volleyQueue.add(jsonRequestObj)
    }



    companion object{
        /**
         * A single lazily created instance is shared; fetch keeps no per-call state on it.
         */
        @JvmStatic
        val instance: DeviceUpdateFetcher by lazy { DeviceUpdateFetcher() }
    }
}
