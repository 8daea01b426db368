/*
 * Builds the token endpoint from the base supplied by RequestBaseNewBe and returns it as a String,
 * URI or URL.
 */
package com.bratenor.engine.device.token

import android.content.Context
import com.bratenor.engine.profiles.RequestBaseNewBe
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

class DeviceTokenRequestUrl (context: Context) :
    RequestBaseNewBe(context) {

        init {
            // The path is appended with no separator, so it joins correctly only if base ends with
            // a slash.
            endPoint = "$base" + "device/api/tokens"
        }

        fun asString(): String {
            return endPoint
        }

        @Throws(URISyntaxException::class)
        fun asURI(): URI {
            return URI(endPoint)
        }

        @Throws(MalformedURLException::class)
        fun asURL(): URL? {
            // An empty endpoint yields null instead of throwing MalformedURLException.
            return if (endPoint == "") null else URL(endPoint)
        }
}
