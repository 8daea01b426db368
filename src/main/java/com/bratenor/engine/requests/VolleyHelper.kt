/*
 * Lazily creates one shared Volley request queue on the first getVolleyQueue call, then returns
 * that same queue every time.
 */
package com.bratenor.engine.requests

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleyHelper {

    companion object {
        private var requestQueue: RequestQueue? = null

        fun getVolleyQueue(context: Context): RequestQueue {
            if (requestQueue == null) {
                // Only the first caller's context builds the queue; contexts passed on later calls
                // are ignored.
                requestQueue = Volley.newRequestQueue(context)
            }
            return requestQueue!!
        }

    }

}
