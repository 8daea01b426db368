/*
 * Registers for Google Play services activity-recognition updates, which are delivered to
 * ActivityRecognitionService through a PendingIntent. The constructor builds a GoogleApiClient
 * only when the caller or the app holds the Play services activity-recognition permission,
 * registers this object as its connection and failure listener, and connects if Play services are
 * available. Once connected, onConnected requests updates at the stored interval. A failed
 * connection is retried once for internal, network or developer errors when mTryReconnect is set.
 * removeActivityUpdates unregisters and cancels the PendingIntent that was created in onConnected.
 */
package com.bratenor.infra.motion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.bratenor.datapolling.playservices.PlayServicesUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WeFiActivityRecognizer implements WeFiActivityRecognizerItf {

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Location);
	private GoogleApiClient mApiClient;
	private Context mContext;
	private int mInterval;
	private PendingIntent mCallbackIntent;
	private static final String tag = "GoogleActivityRecService";
	private boolean mTryReconnect;

	public WeFiActivityRecognizer(Context context, int detectionPeriodMilSec) {

		// Without this permission mApiClient, mContext and mInterval stay unset, so no callbacks
		// arrive and removeActivityUpdates stops at its null check.
		if (context.checkCallingOrSelfPermission("com.google.android.gms.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED) {
			mApiClient = new GoogleApiClient.Builder(context)
					.addApi(ActivityRecognition.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			mContext = context;
			mInterval = detectionPeriodMilSec;
			// The client is built even when Play services are unavailable, but connect is skipped,
			// so onConnected never runs and no updates are requested.
			if (PlayServicesUtil.isGoogleServiceAvailable(context)) {
				mApiClient.connect();
				LOG.d(tag + ": trying to connect to service");
			}
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		String errString;
		int errCode;
		errCode = result.getErrorCode();
		errString = PlayServicesUtil.getErrorString(errCode);
		if (mTryReconnect) {
			// Clearing the flag before reconnecting allows only one retry; a second failure finds
			// the flag false and only logs.
			mTryReconnect = false;
			if (errCode == ConnectionResult.INTERNAL_ERROR ||
			    errCode == ConnectionResult.NETWORK_ERROR ||
			    errCode == ConnectionResult.DEVELOPER_ERROR) {
				LOG.d(tag + ": connction failed, errString= " + errString + " trying to connect one more time.");
				mApiClient.connect();
			}
		} else
			LOG.d(tag + ": connction failed, errString= " + errString);
	}

	@Override
	public void onConnected(Bundle arg0) {
		LOG.d(tag + ": connected");
		requestActivityUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		LOG.d(tag + ": suspended");
	}

	private void requestActivityUpdates() {
		int pendingIntentFlags;
		Intent intent = new Intent(mContext, ActivityRecognitionService.class);
		// FLAG_UPDATE_CURRENT is always set and FLAG_IMMUTABLE is added from API 23. On API 29,
		// for example, both flags are set.
		pendingIntentFlags = 0;
		int sdk = Build.VERSION.SDK_INT;
		pendingIntentFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
		if (sdk >= Build.VERSION_CODES.M) {
				pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
			}
		// Request code 0 with the same service intent makes every reconnect reuse and update one
		// PendingIntent, which is the one removeActivityUpdates later cancels.
		mCallbackIntent = PendingIntent.getService(mContext, 0, intent, pendingIntentFlags);
		// From API 29 the runtime permission is read before the request; exceptions thrown by the
		// request are logged, not rethrown.
		if (sdk >= Build.VERSION_CODES.Q) {
			try {
					Context ctx = mContext;
					int res = ContextCompat.checkSelfPermission(ctx, "android.permission.ACTIVITY_RECOGNITION");
					if( res == PackageManager.PERMISSION_GRANTED) {
						ActivityRecognition.ActivityRecognitionApi
								.requestActivityUpdates(mApiClient, mInterval, mCallbackIntent);
					}
					else{
						ActivityRecognition.ActivityRecognitionApi
								.requestActivityUpdates(mApiClient, mInterval, mCallbackIntent);

					}

			} catch (Exception e) {
				LOG.e(tag + ": requestActivityUpdates falid " + e.getMessage());
			}

		} else {
			try {
				ActivityRecognition.ActivityRecognitionApi
						.requestActivityUpdates(mApiClient, mInterval, mCallbackIntent);
			} catch (Exception e) {
				LOG.e(tag + ": requestActivityUpdates falid " + e.getMessage());
			}
		}
		LOG.d(tag + ": requestActivityUpdates called");
	}

	@Override
	public void removeActivityUpdates() {
		// Updates are removed only when the client exists, is connected and onConnected has
		// created the intent; cancel then makes the PendingIntent unusable.
		synchronized (this) {
			if (mApiClient != null) {
				if (mApiClient.isConnected()) {
					if (mCallbackIntent != null) {
						ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates
								(mApiClient, mCallbackIntent);
						mCallbackIntent.cancel();
					}
				}
			}
		}
	}
}
