/*
 * Builds the user-data endpoint URL by appending a device-scoped path to the base address
 * inherited from RequestBaseNewBe.
 */
package com.bratenor.engine.userdata

import android.content.Context
import com.bratenor.engine.profiles.RequestBaseNewBe

class UserDataNetworkRequestUrl(context: Context, deviceID: String) : RequestBaseNewBe(context) {
    init {
        endPoint = base + "device/api/devices/externalUserData/$deviceID"
    }

    fun asString(): String {
        return endPoint
    }
}
