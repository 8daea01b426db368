package com.bratenor.engine.profiles.accesspoints

import com.squareup.moshi.JsonClass

/**
 * Missing JSON fields give an empty ssid and priority 1.
 */
@JsonClass(generateAdapter = true)
data class OpenAP(
    val ssid: String = "",
    val priority: Int = 1
) : BaseConnection(ConnectionType.OPEN_CONNECTION, ssid)
