/*
 * Builds the server URL prefixes for requests, choosing the host from the app's entry in
 * wefiConfigsList. fullPrefix extends fullBase, which extends base.
 */
package com.bratenor.engine.profiles

import android.content.Context
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.infra.prefs.wefiConfigsList

open class RequestBase(val context: Context) {

    protected var endPoint = ""
    private var url = ""

    val fullPrefix : String get() = "${fullBase}client/"

    val fullBase : String get() = "${base}aps/"

    val base : String
        get() {
            // Is evaluated on every access, and the first config whose package matches this app
            // wins.
            val c = wefiConfigsList.firstOrNull {
                it.packageName == context.applicationContext.packageName
            }
            // When no config matches, c is null, the comparison is false, and the beta host is
            // used.
            return if (c?.isProdEnvironment == true) {
                val settingChanger = SingleWeFiApp.settingChanger()
                "https://${settingChanger?.getConnectivityServerUrl()}/"
            } else {
                "https://beta.service.example/"
            }
        }
}
