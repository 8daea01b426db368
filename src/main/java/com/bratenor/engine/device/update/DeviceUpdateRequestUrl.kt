/*
 * Builds the URL for one device's update endpoint by appending deviceId to the base path, such as
 * base + "device/api/devices/abc".
 */
package com.bratenor.engine.device.update

import android.content.Context
import com.bratenor.engine.profiles.RequestBaseNewBe

class DeviceUpdateRequestUrl (context: Context, val deviceId: String) :
    RequestBaseNewBe(context) {

    init {
        // deviceId is inserted as given, with no escaping.
        endPoint = "$base" + "device/api/devices/$deviceId"
    }

    fun asString(): String {
        return endPoint
    }
}
