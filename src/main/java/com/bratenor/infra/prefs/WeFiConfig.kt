/*
 * Ties an app package name to its server group and a production flag.
 */
package com.bratenor.infra.prefs

data class WeFiConfig(
    val packageName: String,
    val serverGroup: String,
    val isProdEnvironment: Boolean = true,
)
