/*
 * Reads the limit-ad-tracking flag through the Play services advertising-ID API. The factory
 * creates a client only when PlayServicesUtil reports Google services available and otherwise
 * returns null. The client holds the application context. A nested ServiceConnection hands a
 * single binder from the binding callback to a waiting caller through a one-slot blocking queue.
 */
package com.bratenor.datapolling.factories.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.bratenor.datapolling.playservices.PlayServicesUtil;

import java.util.concurrent.LinkedBlockingQueue;

final class WeFiAdvertisingClient implements AdvertisingClientItf {
    private static String TAG = "WeFiAdvertisingClient";
    private final Context mContext;

    static AdvertisingClientItf getAdvertisingClient(@NonNull Context context) {
        if (isGooglePlayServicesAvailable(context)) {
            return new WeFiAdvertisingClient(context);
        }

        return null;
    }

    WeFiAdvertisingClient(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Reports true only when called off the main looper and the ad info says tracking is limited.
     * Any exception yields false.
     */
    public boolean isLimitAdTrackingEnabled() {
        boolean isLimitAdTrackingEnabled = false;

        try {
            // getAdvertisingIdInfo makes a blocking Play services call and throws when run on the
            // main thread, so on the main thread the call is skipped and the result stays false.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AdvertisingIdClient.Info adId = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                if (adId != null && adId.isLimitAdTrackingEnabled()) {
                    isLimitAdTrackingEnabled = true;
                }
            }
        } catch (Exception ignore) {}

        return isLimitAdTrackingEnabled;
    }

    private static boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        return PlayServicesUtil.isGoogleServiceAvailable(context);
    }

    /**
     * Passes a bound service's binder from the connection callback to whichever thread calls
     * getBinder. The queue holds at most one binder.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        boolean retrieved = false;
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks while a binder is already queued, and an interrupt drops this one.
                this.queue.put(service);
            } catch (InterruptedException ignore) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * May be called once. The first call blocks until onServiceConnected delivers a binder,
         * and any later call throws IllegalStateException.
         */
        IBinder getBinder() throws InterruptedException {
            if (this.retrieved) {
                throw new IllegalStateException();
            } else {
                this.retrieved = true;
                return this.queue.take();
            }
        }
    }
}
