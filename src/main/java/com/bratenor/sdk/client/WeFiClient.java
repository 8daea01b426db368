/*
 * Static entry point that owns one shared WeANDSFClient and forwards app-level calls to it. init
 * reads the app's label, package name and version name and initializes that client. In a process
 * whose name contains ":wefiService" it only registers the init listener instead. The setters
 * forward to the client and print, then swallow, any exception. getOperationalMode turns the
 * client's asynchronous operation-mode request into a blocking call that waits on a shared lock
 * until the observer stores the reply and notifies, or until three seconds pass.
 */
package com.bratenor.sdk.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bratenor.engine.logic.IServiceInitListener;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.profiles.ProfileFetchJob;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.types.WfVersion;

import java.util.List;

public class WeFiClient
{
	/**
	 * Single client behind every static method; getWeANDSFClient and getsClient both return it.
	 */
	private static final WeANDSFClient sClient = new WeANDSFClient();
	/**
	 * Lock used both to wait for and to deliver the operation-mode reply.
	 */
	private static final Object sSyncToken = new Object();
	/**
	 * Last operation-mode reply received. It is never cleared, so a wait that times out returns
	 * the previous reply, or null if none has arrived yet.
	 */
	private static WeANDSFOperationModeResponse sOpMode = null;

	public static void init(Context context)
	{
		// Passes a listener that does nothing, so in the service process this overload has no
		// visible effect.
		init(context, getIWeANDSFClientObserver(), (context1, lstnr) -> {});
	}

	public static void init(Context context, @NonNull IServiceInitListener iServiceInitListener)
	{
		init(context, getIWeANDSFClientObserver(), iServiceInitListener);
	}

	private static void init(Context context,
							 final IWeANDSFClientObserver clientObsrvr,
							 IServiceInitListener iServiceInitListener)
	{
		String applicationName = getApplicationName(context);
		String packageName = context.getPackageName();
		// Null when the package lookup fails; it is then handed to WfVersion.Create unchanged.
		final String version = getAppVersion(context, packageName);
		final String partnerKey = "YOUR_PARTNER_KEY";
		if (!WeFiClient.isWefiProcess(context.getApplicationContext()))
		{
			WeANDSFCallingAppInfo appInfo =
					new WeANDSFCallingAppInfo(applicationName,
											  WfVersion.Create(version).GetVersion(),
											  packageName);

			// Failures from client init are only printed; init returns normally and no result
			// reaches the caller.
			try
			{
				sClient.init(context.getApplicationContext(), partnerKey, clientObsrvr, appInfo);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		} else
		{
			// Not init client. Just set the class with listener
			SingleServiceContext.setServiceInitListener(iServiceInitListener);
		}
	}

	private static boolean isWefiProcess(Context ctx)
	{
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses())
		{
			if (pid == processInfo.pid && processInfo.processName.contains(":wefiService"))
			{

				return true;
			}
		}
		return false;
	}

	public static WeANDSFClient getWeANDSFClient()
	{
		return sClient;
	}

	/**
	 * Returns the manifest versionName, or null when the package is not found.
	 */
	private static String getAppVersion(Context context, String packageName)
	{
		String appVersion = null;
		try
		{
			appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Tries three sources in order: the package manager label, then nonLocalizedLabel when
	 * labelRes is 0 or the string resource otherwise, then the empty string. For example, if the
	 * label lookup throws and labelRes is 0, nonLocalizedLabel is used. Each failure is printed
	 * and the next source is tried.
	 */
	private static String getApplicationName(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;

		String res = null;
		try
		{
			res = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (res != null)
		{
			return res;
		}

		try
		{
			res = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (res != null)
		{
			return res;
		}
		return "";
	}

	public static void setSubscriberType(String subscriberType)
	{
		try
		{
			sClient.setSubscriberType(subscriberType);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void reportTag(String tag)
	{
		try
		{
			sClient.setTag(tag);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setSecret(String secret)
	{
		try
		{
			sClient.setEncryptSecret(secret);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setUserData(String data)
	{
		try
		{
			sClient.setUserData(data);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The toast is posted through runOnUiThread because a Toast must be shown from the main
	 * thread.
	 */
	public static void forceProfileFetch(Activity activity)
	{
		ProfileFetchJob.Companion.scheduleJob(activity);
		activity.runOnUiThread(() -> {
			Toast.makeText(activity, "Profile Fetch Started", Toast.LENGTH_LONG).show();
		});
	}

	public static WeANDSFClient getsClient()
	{
		return sClient;
	}

	/**
	 * Empty body; every argument is ignored.
	 */
	@Deprecated
	public static void askForPermissionsIfNotGranted(Activity activity, boolean isHandleLocationPerm, boolean isHandlePhoneStatePerm, boolean isHandleStoragePerm, boolean skipWhitelist)
	{
	}

	public static WeANDSFOperationModeResponse getOperationalMode()
	{
		try
		{
			// The result comes from sOpMode, not from this call. The wait ends on the observer's
			// notify or after 3000 ms, whichever comes first.
			sClient.getOperationMode();

			synchronized (sSyncToken)
			{
				sSyncToken.wait(3000);
			}
		} catch (Throwable t)
		{
			// An interrupt or a failed request is printed, and the current sOpMode is returned
			// anyway.
			t.printStackTrace();
		}
		return sOpMode;
	}

	/**
	 * Every method of the returned observer is empty except onGetOperationModeResponse, which
	 * hands the reply to getOperationalMode.
	 */
	private static IWeANDSFClientObserver getIWeANDSFClientObserver()
	{
		return new IWeANDSFClientObserver()
		{
			@Override
			public void onApproveAnyOpenNetworkChanged(boolean approveOpenNetwrorks)
			{

			}

			@Override
			public void onAutomaticWiFiOnOffChanged(boolean automaticWiFiOnEnabled)
			{

			}

			@Override
			public void onAutomaticWiFiOnSuspendMinutesChanged(int automaticWiFiOnSuspendMinutes)
			{

			}

			@Override
			public void OnRealmListUpdate(List<WeFiOpnRealmInfo> realmList)
			{

			}

			@Override
			public void onSpeedTestUploadResult(SpeedTestData speedTestResult)
			{

			}

			@Override
			public void onSpeedTestDownloadResult(SpeedTestData speedTestData)
			{

			}

			@Override
			public void onSpeedTestResults(SpeedTestData speedTestData)
			{

			}

			@Override
			public void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks)
			{

			}

			@Override
			public void OnRequestError(WeFiRequests reqType, WeANDSFResults reason)
			{

			}

			@Override
			public void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks, boolean allInRadius)
			{

			}

			@Override
			public void onServiceDisconnected()
			{

			}

			@Override
			public void onWeANDSFCountResponse(int totalNumOfNetworks, boolean allInRadius)
			{

			}

			@Override
			public void onInitReply(WeANDSFResults initResult, WeFiBasicState currState, String initFailDesc)
			{

			}

			@Override
			public void onUnregister()
			{

			}

			@Override
			public void onGetOperationModeResponse(WeANDSFOperationModeResponse operModeResponse)
			{
				// Storing and notifying under the lock that getOperationalMode waits on makes the
				// stored reply visible to the thread when it wakes.
				synchronized (sSyncToken)
				{
					WeFiClient.sOpMode = operModeResponse;
					// notify wakes only one waiting thread; any other concurrent
					// getOperationalMode callers keep waiting until their own timeout.
					WeFiClient.sSyncToken.notify();
				}
			}

			@Override
			public void onCacheUpdateComplete(WeANDSFCacheDownloadResult result)
			{

			}

			@Override
			public void onSpeedTestPingResult(SpeedTestData speedTestData)
			{

			}

			@Override
			public void onInternetTestResults(WeANDSFInternetStatus result)
			{

			}
		};
	}
}
