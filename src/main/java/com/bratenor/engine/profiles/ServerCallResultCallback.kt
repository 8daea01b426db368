/*
 * Declares the callback for a server call, which receives a result string or an exception.
 */
package com.bratenor.engine.profiles

interface ServerCallResultCallback {
    fun onSuccess(result: String)
    fun onFailure(exception: java.lang.Exception)
}
