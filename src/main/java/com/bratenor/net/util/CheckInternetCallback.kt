/*
 * Receives a connectivity probe's outcome along with the previously stored response; exception
 * defaults to doing nothing.
 */
package com.bratenor.net.util

import com.android.volley.VolleyError

interface CheckInternetCallback {
    fun hasInternet(newIpAddress: String, previousIpAddress: String)
    fun noInternet(error: VolleyError, previousIpAddress: String)
    fun exception(exception: Exception, previousIpAddress: String){

    }
}
