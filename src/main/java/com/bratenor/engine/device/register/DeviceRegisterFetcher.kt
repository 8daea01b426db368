/*
 * Registers the device with the backend once and caches the result. Credentials already in private
 * preferences are returned at once. Otherwise a Volley POST sends the server group id, the
 * platform type and an id derived from the Android ID, and the reply's device id and password are
 * stored before being passed on. The callback may therefore run synchronously on the cached path
 * or later on the Volley response path. A single shared instance is created lazily.
 */
package com.bratenor.engine.device.register

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.logic.EnginePrefs
import com.bratenor.engine.requests.VolleyHelper
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class DeviceRegisterFetcher {

    companion object {
        private const val KEY_KEEPER = "keeper"
        private const val DEVICE_ID = "DEVICE_ID1"
        private const val PASSWORD = "PassworD1"

        @JvmStatic
        val instance: DeviceRegisterFetcher by lazy {
            DeviceRegisterFetcher()
        }

    }

    /**
     * Holds the credentials returned by registration or read back from preferences.
     */
    data class DeviceRegistered(val deviceId: String, val password: String)

    interface FetchDeviceRegisterResult {
        @Throws(JSONException::class)
        fun onSuccess(device: DeviceRegistered)
        fun onFailure(t: Throwable)
    }

    @SuppressLint("HardwareIds")
    fun fetch(context: Context, fetchDeviceTokenResult: FetchDeviceRegisterResult) {

        val keeper = context.getSharedPreferences(KEY_KEEPER, Context.MODE_PRIVATE)
        // Both keys must exist; if only one was stored, the device is registered again and both
        // are overwritten.
        if (keeper.contains(DEVICE_ID) && keeper.contains(PASSWORD)) {
            fetchDeviceTokenResult.onSuccess(DeviceRegistered(
                keeper.getString(DEVICE_ID, "") ?: "",
                keeper.getString(PASSWORD, "") ?: ""))
            return
        }

        val url = DeviceRegisterRequestUrl(context).asString()

        Log.e("DeviceRegisterFetcher", "DeviceRegisterRequestUrl = $url")

        val queue: RequestQueue = VolleyHelper.getVolleyQueue(context)

        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // Without engine preferences there is no group id to send, so the method returns and
        // neither callback is invoked.
        if (EnginePrefs.getInstance() == null)
            return

        val groupId = EnginePrefs.getInstance().connectivityServerGroup
        Log.e("DeviceRegisterFetcher", "Server group id is $groupId")

        val jsonObjectBody = JSONObject()
        jsonObjectBody.put("groupId", groupId)
        jsonObjectBody.put("type", "android")
        // nameUUIDFromBytes gives a name-based UUID, so the same Android ID always maps to the
        // same deviceGenId across registrations.
        jsonObjectBody.put(
            "deviceGenId",
            UUID.nameUUIDFromBytes(androidId.toByteArray())
        )

        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, url,
            jsonObjectBody, Response.Listener { result ->

                Log.e("DeviceRegisterFetcher", result.optString("deviceId"))

                // A reply without the device id or password is reported as a failure.
                val deviceId: String
                val password: String
                try {
                    deviceId = result.getString("deviceId")
                    password = result.getString("password")
                } catch (e: JSONException) {
                    fetchDeviceTokenResult.onFailure(e)
                    return@Listener
                }

                // The values are stored with apply, which writes asynchronously, so the caller
                // gets the credentials immediately without waiting for the write.
                val keeper = context.getSharedPreferences(KEY_KEEPER, Context.MODE_PRIVATE)
                val editor = keeper.edit()
                editor.putString(DEVICE_ID, deviceId)
                editor.putString(PASSWORD, password)
                editor.apply()

                fetchDeviceTokenResult.onSuccess(DeviceRegistered(deviceId, password))

            }, Response.ErrorListener { error ->
                error.printStackTrace()
                fetchDeviceTokenResult.onFailure(error)
            }) {

        }
        queue.add(jsonRequest)
    }
}
