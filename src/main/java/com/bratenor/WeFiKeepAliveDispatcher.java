/*
 * Decides on a dedicated looper thread whether WeFiKeepAliveService should run in the foreground.
 * init stores a weak application context, applies the settings and starts the thread, whose
 * handler re-runs serviceLifecycleChanger after screen change notifications. That check combines
 * screen state, battery optimization status and the three flags, then either starts the service
 * with a start intent or sends it a stop intent. Start and stop both lock on the
 * WeFiKeepAliveService class.
 */
package com.bratenor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

class WeFiKeepAliveDispatcher extends Thread implements IWeFiDispatcherHandler {
	// static data
	private static final String TAG = WeFiKeepAliveDispatcher.class.getSimpleName();
	//Instance data
	private Handler mHandler;
	/**
	 * Set only on the first init and held weakly.
	 */
	private WeakReference<Context> mCtx;
	//Configuration parameters
	private boolean mEnableIfBatteryOptimized;
	private boolean mEnableWhenScreenStateOff;
	private boolean mEnableForever;
	private String mAppPackageToLaunch;
	private String mAppName;

	void init(@NonNull Context ctx, WeFiKeepAlive.KeepAliveData keepAliveData) {
		if (mCtx == null)
			mCtx = new WeakReference<>(ctx.getApplicationContext());

		// Evaluates once immediately on the caller's thread, before the looper thread runs.
		updateConfiguration(keepAliveData);

		try {
			// A Thread may be started only once; WeFiKeepAlive calls init a single time, and any
			// exception here is only printed.
			startTread();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void screenStateChangeNotification() {
		// While message 0 is pending, further notifications add nothing, so a burst leads to one
		// check 5.5 seconds after its first notification.
		if (!mHandler.hasMessages(0))
			mHandler.sendEmptyMessageDelayed(0, 5500);
	}

	private void startTread(){
		this.start();
	}

	public void run() {
		// The handler created next binds to this thread's looper, and loop then blocks, running
		// the handler's messages here.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}

		mHandler = new WeFiDispatcherHandler(this);

		Looper.loop();
	}

	synchronized void updateConfiguration(WeFiKeepAlive.KeepAliveData keepAliveData) {
		this.mEnableIfBatteryOptimized = keepAliveData.mEnableIfBatteryOptimized;
		this.mEnableWhenScreenStateOff = keepAliveData.mEnableWhenScreenStateOff;
		this.mEnableForever = keepAliveData.mEnableForever;
		this.mAppPackageToLaunch = keepAliveData.mPackageToLaunch;
		this.mAppName = keepAliveData.mAppName;

		serviceLifecycleChanger();
	}

	/**
	 * serviceLifecycleChanger()
	 * Every case this function will be called we need to periodically check the status of screen and perform accordingly
     */
	@Override
	public void serviceLifecycleChanger() {
		if (mCtx == null)
			return;

		boolean isScreenOn = WeFiKeepAliveUtil.isScreenOn(mCtx.get());
		boolean isIgnoringBatteryOptimizations = WeFiKeepAliveUtil.isIgnoringBatteryOptimizations(mCtx.get());

		// Example: forever off, screen-off mode on and the screen off gives a start; only battery
		// mode on while the app is already exempt from optimization gives a stop.
		if (mEnableForever || (!isScreenOn && mEnableWhenScreenStateOff) || (mEnableIfBatteryOptimized && !isIgnoringBatteryOptimizations))
			startForegroundService();
		else
			stopForegroundServiceExternally();
	}

	private void startForegroundService() {
		synchronized (WeFiKeepAliveService.class) {
			try {
				if (mCtx.get() != null) {
					if (!WeFiKeepAliveUtil.isServiceRunningInForeground(mCtx.get(), WeFiKeepAliveService.class)) // Prevent multiple launches in case we will receive given notification more than once:
					{
						// Binds first so startForeground can be called on the instance, then sends
						// the start command with its extras.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForeground();
							ContextCompat.startForegroundService(mCtx.get(), getComponentName(mCtx.get(), true));
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Start intents carry the start action plus only the non-empty package and name extras; stop
	 * intents carry just the stop action.
	 */
	private Intent getComponentName(@NonNull Context ctx, boolean startIntent) {
		ComponentName cn = new ComponentName(ctx, WeFiKeepAliveService.class);
		Intent intent = new Intent();

		if (startIntent) {
			intent.setAction(WeFiKeepAliveService.START_FOREGROUND_ACTION);

			if (!TextUtils.isEmpty(mAppPackageToLaunch))
				intent.putExtra(WeFiKeepAliveService.APP_PACKAGE_EXTRA, mAppPackageToLaunch);

			if (!TextUtils.isEmpty(mAppName))
				intent.putExtra(WeFiKeepAliveService.APP_NAME_EXTRA, mAppName);

		} else {
			intent.setAction(WeFiKeepAliveService.STOP_FOREGROUND_ACTION);
		}

		return intent.setComponent(cn);
	}

	private void stopForegroundServiceExternally() {
		synchronized (WeFiKeepAliveService.class) {
			if (mCtx.get() == null)
				return;
			try {
				if (WeFiKeepAliveUtil.isServiceRunningInForeground(mCtx.get(), WeFiKeepAliveService.class)) {

					// The stop also travels through startForegroundService; the service answers it
					// by briefly entering the foreground before stopping, as that start path
					// requires.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
						ContextCompat.startForegroundService(mCtx.get(), getComponentName(mCtx.get(), false)); // Stopping the service
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void startForeground() {
		try {
			// BIND_AUTO_CREATE creates the service if needed; if binding throws, the service is
			// started directly instead.
			mCtx.get().bindService(getComponentName(mCtx.get(), true), connection, Context.BIND_AUTO_CREATE);
		}
		catch (RuntimeException e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mCtx.get().startForegroundService(getComponentName(mCtx.get(), true));
			}
		}
	}

	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			WeFiKeepAliveService.KeepAliveBinder binder = (WeFiKeepAliveService.KeepAliveBinder) service;
			WeFiKeepAliveService requestService = binder.getService();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				//  do NOT remove startForegroundService as it will call startForeground() from creation
				mCtx.get().startForegroundService(getComponentName(mCtx.get(), true));
			}

			requestService.startForeground(0, WeFiKeepAliveService.getNotification()); // Android SDK > 26 requires calling "startForeground" immediately

			// Each startForeground call makes a short-lived binding that ends here.
			mCtx.get().unbindService(connection);
		}

		@RequiresApi(Build.VERSION_CODES.P)
		@Override
		public void onNullBinding(ComponentName name) {
			Log.w(TAG, "Bind was null.");
		}

		@RequiresApi(Build.VERSION_CODES.P)
		@Override
		public void onBindingDied(ComponentName name) {
			Log.w(TAG, "Binding has dead.");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.w(TAG, "Service is disconnected..");
		}
	};

	/**
	 * Any message, whatever its what value, triggers one serviceLifecycleChanger call, and
	 * exceptions from it are only printed.
	 */
	static class WeFiDispatcherHandler extends Handler {
		private IWeFiDispatcherHandler mWeFiDispatcherHandler;

		WeFiDispatcherHandler(IWeFiDispatcherHandler dispatcherHandler) {
			mWeFiDispatcherHandler = dispatcherHandler;
		}

		public void handleMessage(Message message) {
			try {
				mWeFiDispatcherHandler.serviceLifecycleChanger();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
