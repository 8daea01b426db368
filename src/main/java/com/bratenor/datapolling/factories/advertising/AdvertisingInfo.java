/*
 * Answers whether the user has limited ad tracking, using one lazily built instance that wraps the
 * client from WeFiAdvertisingClient. The context passed on the first call builds that instance,
 * and later contexts are not used.
 */
package com.bratenor.datapolling.factories.advertising;

import android.content.Context;

import androidx.annotation.NonNull;

public class AdvertisingInfo {
    private static AdvertisingInfo mInstance;
    private static String TAG = "AdvertisingInfo";
    private AdvertisingClientItf advertisingClient;

    private AdvertisingInfo(@NonNull Context context) {
        advertisingClient = WeFiAdvertisingClient.getAdvertisingClient(context);
    }

    private static AdvertisingInfo instance(@NonNull Context context) {
        if (mInstance == null) {
            synchronized (AdvertisingInfo.class) {
                if (mInstance == null) {
                    mInstance = new AdvertisingInfo(context);
                }
            }
        }
        return mInstance;
    }

    public static boolean isLimitAdTrackingEnabled(@NonNull Context context) {
        boolean isLimitedAdTrackingEnabled = false;

        try {
            // When Play services are unavailable the factory gives a null client and this call
            // throws. The catch turns that, and any client failure, into false.
            isLimitedAdTrackingEnabled = instance(context).advertisingClient.isLimitAdTrackingEnabled();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isLimitedAdTrackingEnabled;
    }
}
