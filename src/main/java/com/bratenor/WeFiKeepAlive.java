/*
 * Process-wide singleton entry point for the keep-alive feature: it stores the three enable flags
 * and forwards to a WeFiKeepAliveDispatcher, which exists only above API 26. The first init starts
 * the dispatcher, while later init calls reach it only when a flag changed. Screen state
 * notifications are passed straight through.
 */
package com.bratenor;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

public class WeFiKeepAlive implements IWeFiKeepAlive {
	public final static IWeFiKeepAlive sINSTANCE = new WeFiKeepAlive();
	private WeFiKeepAliveDispatcher mWeFiKeepAliveDispatcher;
	// instance data
	private boolean mWasInit;
	private boolean mEnableForever;
	private boolean mEnableIfBatteryOptimized;
	private boolean mEnableWhenScreenStateOff;

	private WeFiKeepAlive() {
		// The dispatcher is built only above API 26; on older versions it stays null, and every
		// method skips it behind the same version check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
			try {
				mWeFiKeepAliveDispatcher = new WeFiKeepAliveDispatcher();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void init(@NonNull Context ctx, KeepAliveData keepAliveData) {
		try {
			// Compared before the fields are overwritten. mAppName and mPackageToLaunch are not
			// part of this check, so changing only those on a later call does not reach the
			// dispatcher.
			boolean weHadChange = mEnableForever !=  keepAliveData.mEnableForever ||
					mEnableIfBatteryOptimized != keepAliveData.mEnableIfBatteryOptimized ||
					mEnableWhenScreenStateOff != keepAliveData.mEnableWhenScreenStateOff;

			this.mEnableForever = keepAliveData.mEnableForever;
			this.mEnableIfBatteryOptimized = keepAliveData.mEnableIfBatteryOptimized;
			this.mEnableWhenScreenStateOff = keepAliveData.mEnableWhenScreenStateOff;

			Log.d("WeFiKeepAlive", "init, " +
					"mWasInit:" + mWasInit + " " +
					"weHadChange:" + weHadChange + " " +
					"mAppName:" + keepAliveData.mAppName + " " +
					"mEnableForever:" + mEnableForever + " " +
					"mEnableIfBatteryOptimized:" + mEnableIfBatteryOptimized + " " +
					"mEnableWhenScreenStateOff:" + mEnableWhenScreenStateOff + " " +
					"mPackageToLaunch:" + keepAliveData.mPackageToLaunch);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
				// The first call hands over the context and starts the dispatcher thread; later
				// calls only push new settings.
				if (!mWasInit) {
					mWasInit = true;
					mWeFiKeepAliveDispatcher.init(ctx, keepAliveData);
				} else if (weHadChange)
					mWeFiKeepAliveDispatcher.updateConfiguration(keepAliveData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void screenStateChangeNotification() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
			try {
				mWeFiKeepAliveDispatcher.screenStateChangeNotification();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Mutable settings holder filled by the caller; its defaults leave every mode disabled and
	 * both strings empty.
	 */
	public static class KeepAliveData {
		/**
		 * mEnableForever - start service FOREVER
		 * mEnableIfBatteryOptimized - start service if & only if optimising battery is ON
		 * mEnableWhenScreenStateOff - - Start service if mobile screen is OFF
		 * mPackageToLaunch - package to launch when notification is pressed by the user
		 * mAppName - application name
		 */
		public boolean mEnableForever = false;
		public String mAppName = "";
		public boolean mEnableIfBatteryOptimized = false;
		public boolean mEnableWhenScreenStateOff = false;
		public String mPackageToLaunch = "";
	}
}
