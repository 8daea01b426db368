/*
 * Gives the load-balancer base URL, either production or beta, for requests that use the newer
 * backend.
 */
package com.bratenor.engine.profiles

import android.content.Context
import com.bratenor.infra.prefs.wefiConfigsList

open class RequestBaseNewBe(val context: Context) {

    protected var endPoint = ""

    val base : String
        get() {
            // When no config matches the app package, or the match is not marked production, the
            // beta host is returned.
            val c = wefiConfigsList.firstOrNull {
                it.packageName == context.applicationContext.packageName
            }
            return if (c?.isProdEnvironment == true) {
                "https://prod-lb.service.example/"
            } else {
                "https://beta-lb.service.example/"
            }
        }
}
