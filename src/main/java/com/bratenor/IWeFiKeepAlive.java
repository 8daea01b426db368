package com.bratenor;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Implemented by WeFiKeepAlive.sINSTANCE. Calls may repeat; after the first init, only changed
 * flags are forwarded.
 */
public interface IWeFiKeepAlive {
    /**
     * init()
     * Initializes or updates the configuration.
     *
     * @param ctx Application Context.
     * @param data {@link com.bratenor.WeFiKeepAlive.KeepAliveData KeepAliveData}.
     */
    void init(@NonNull Context ctx, WeFiKeepAlive.KeepAliveData data);

    /**
     * screenStateChangeNotification()
     * Requests a delayed re-check of the keep-alive service state - serviceLifecycleChanger()
     */
    void screenStateChangeNotification();
}
