package com.bratenor.infra.motion;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity recognition over a Play services client; its updates go to ActivityRecognitionService.
 */
public interface WeFiActivityRecognizerItf extends GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /** Stops the updates; nothing when none were asked for. */
    void removeActivityUpdates();
}
