/*
 * Declares a class that takes an Android Context in its constructor and has no members.
 */
package com.bratenor.engine.profiles

import android.content.Context

class EndpointProvider(context: Context)
