/*
 * An Android BroadcastReceiver subclass, which the platform calls through onReceive with the
 * delivering context and intent.
 */
package com.bratenor.engine.profiles.result

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfilesFetchResultReceiver : BroadcastReceiver() {

    // onReceive() is a required method
    override fun onReceive(context: Context?, intent: Intent?) {
        TODO("Not yet implemented")
    }
}
