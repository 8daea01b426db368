/*
 * Keeps the latest value of each custom key and writes every recorded exception to the platform
 * log at error level, preceded by all keys in sorted order. Both methods lock the shared map, so
 * keys may be set from any thread.
 */
package com.bratenor.fcm;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The crash records of the process. No crash-reporting library is part of this build: the custom
 * keys are kept (the last value of each) and each recorded exception is written to the log with
 * them.
 */
public class WeFiFirebaseManager {

    private static final String TAG = "WeFiCrash";
    /**
     * A TreeMap lists the keys in sorted order; setting a key again replaces its earlier value
     * rather than adding a second entry.
     */
    private static final Map<String, String> sCustomKeys = new TreeMap<String, String>();

    public static void setCustomKey(String key, String value) {
        synchronized (sCustomKeys) {
            sCustomKeys.put(key, value);
        }
    }

    public static void recordException(Throwable e) {
        StringBuilder sb = new StringBuilder("recorded exception");
        // The same lock as setCustomKey, so a put from another thread cannot change the map while
        // it is being walked.
        synchronized (sCustomKeys) {
            for (Map.Entry<String, String> entry : sCustomKeys.entrySet()) {
                sb.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Log.e(TAG, sb.toString(), e);
    }
}
