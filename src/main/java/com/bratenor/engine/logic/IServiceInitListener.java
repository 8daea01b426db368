/*
 * A callback through which the service process hands the embedding app its context and the engine
 * events listener once engine init is done; SingleServiceContext stores it and calls it.
 */
package com.bratenor.engine.logic;

import android.content.Context;

import com.bratenor.engine.EngineEventsLstnr;

/**
 * Set by the embedding app in the service process (WeFiClient.init there). It is called once the
 * engine has finished its init, with the events listener to which the app may add its own
 * WeFiEventsLstnr.
 */
public interface IServiceInitListener {

    void onInitFinished(Context context, EngineEventsLstnr engineEventsLstnr);
}
