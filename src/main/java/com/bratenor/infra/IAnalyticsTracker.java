package com.bratenor.infra;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

/**
 * Implementations get a non-null event name of 1 to 32 characters. No non-null rule is set for
 * parameters.
 */
public interface IAnalyticsTracker {
    // Name of event must be 1 to 32 symbols long
    void logEvent(@NonNull @Size(min = 1L,max = 32L) String name,Bundle parameters );

}
