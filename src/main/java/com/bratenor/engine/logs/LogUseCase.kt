/*
 * Writes info-level Android log lines, tagged either with a given key or with an object's
 * canonical class name, and catches any exception thrown while logging.
 */
package com.bratenor.engine.logs

import android.util.Log

class LogUseCase {

    fun log(parent: Any, message: String) {
        try {
            // Anonymous and local classes have no canonical name, so their messages are tagged
            // Unknown.
            log(parent.javaClass.canonicalName ?: "Unknown", message)
        } catch (x: Throwable) {
            Log.i("LogUseCase", "Failed to log ${x.localizedMessage}")
            x.printStackTrace()
        }
    }
    fun log(key: String, message: String) {
        try {
            Log.i(key, message)
        } catch (x: Throwable) {
            Log.i("LogUseCase", "Failed to log ${x.localizedMessage}")
            x.printStackTrace()
        }
    }
}
