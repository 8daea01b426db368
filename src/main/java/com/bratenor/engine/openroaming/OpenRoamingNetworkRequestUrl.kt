/*
 * Builds the request URL for one device's OpenRoaming list by appending the API path and the
 * device ID to the base inherited from RequestBaseNewBe.
 */
package com.bratenor.engine.openroaming

import android.content.Context
import com.bratenor.engine.profiles.RequestBaseNewBe

class OpenRoamingNetworkRequestUrl(context: Context, deviceID: String) : RequestBaseNewBe(context) {

    init {
        endPoint = "$base${"net/api/openroamings/"}$deviceID"
    }

    fun asString(): String {
        return endPoint;
    }

}
