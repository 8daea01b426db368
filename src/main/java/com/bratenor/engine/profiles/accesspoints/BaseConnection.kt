/*
 * Holds the connection type, name and mutable network id shared by access points.
 */
package com.bratenor.engine.profiles.accesspoints

abstract class BaseConnection(
    val connectionType: ConnectionType,
    val name: String,
    var netId: Int = -1
) {
}
