/*
 * Two callbacks per internet test on an access point: one when it begins, and one carrying the
 * resulting internet status.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.types.core.AccessPointItf;

/**
 * Listener of the internet tests the service detector runs on the current access point.
 */
public interface WeFiMeasurementsLstnr {

    void onInternetTestStart(AccessPointItf currentAp);

    void onInternetTestResults(AccessPointItf currentAp, WeANDSFInternetStatus internetStatus);
}
