package uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.TCallState;
import com.bratenor.behave.TMotionType;
import com.bratenor.behave.TReportedNetworksType;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.types.uxt.TUxtOs;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import uxt.str.WfUxtStringHasher;

/**
 * UXT collection: while active, what the device experiences is gathered per pixel (a cell of a
 * location grid) into a report: the networks it was connected to or saw, their signal and
 * traffic, the apps used over them, calls, screen time, motion, counters and events. Once per
 * upload interval (and on request) the report is saved to a UXT file, which the uploader sends.
 */
public class WfUxt implements WfUxtItf, WfLocationMgrObserverItf, WfSystemStateMgrObserverItf
{
	private static final String module = "UXT";
	private static final String UXT_DIR = "uxt";
	private static final String FILE_PREFIX = "UXT";
	private static final String FILE_EXTENSION = ".uxt";
	private static final String NO_CNC = "nocnc";
	/** Pixels per degree: 100 gives pixels of about 1.1 km of latitude */
	private static final int PIXELS_PER_DEGREE = 100;
	/** Latitude and longitude of a pixel without location (see WfUxtUtils.isNoLocation) */
	private static final double NO_LOCATION = 180.0;
	private static final int DEFAULT_INTERVAL_MINUTES = 60;
	private static final TAppRecordReason REASON = TAppRecordReason.NOT_VALID;

	private final String mDir;
	private final BehaviorMgrItf mBehaviorMgr;
	private final WfInstalledAppsProviderItf mInstalledAppsProvider;
	private WfUxtParams mParams;
	private WfUxtFileUploader mUploader;

	private boolean mActive;
	private WfUxtReport mReport;
	private WfUxtPixel mPixel;
	private long mFileStartTimestamp;
	private WfUxtWifi mWifi;
	private WfUxtCell mCell;
	private int mCnc;
	private String mUeid;

	private double mLatitude = NO_LOCATION;
	private double mLongitude = NO_LOCATION;
	private TScreenState mScreenState = TScreenState.SST_SCREEN_ON;
	private TScreenLock mScreenLock = TScreenLock.SLK_SCREEN_UNLOCKED;
	private TCallState mCallState = TCallState.CST_IDLE;
	private int mBarPressure;
	private byte mMotionType;
	private String mForegroundApp;
	private String mApiForegroundApp;
	private Map<String, WfUxtAppSample> mAppSamples;

	private long mInstalledAppsInterval;
	private long mLastInstalledAppsSent;
	private int mInstalledAppsCounterMax;
	private int mInstalledAppsCounter;
	private WfInstalledAppsConfSetterItf mConfSetter;

	/**
	 * @param storageDir UXT files are kept in its "uxt" folder
	 * @param foregroundAlgorithmMethod how the foreground application is found, reported with
	 * each app
	 */
	public static WfUxt Create_CALLSBACK(final String storageDir, BehaviorMgrItf behaviorMgr,
			WfUxtUploaderObserver uxtUpObs, WfInstalledAppsProviderItf installedAppsProvider,
			int foregroundAlgorithmMethod, WfUxtHttpUrlBuilderItf httpUrlBuilder) throws WfException
	{
		WfUxt uxt = new WfUxt(storageDir, behaviorMgr, installedAppsProvider);
		uxt.Construct(uxtUpObs, foregroundAlgorithmMethod, httpUrlBuilder);
		return uxt;
	}

	public WfUxtParamsItf GetParams()
	{
		return mParams;
	}

	/**
	 * The installed-applications and app-sessions counters as saved; confSetter saves them again
	 * as they change.
	 * @param installedAppsInterval milliseconds between UXT files carrying the installed apps
	 * @param installedAppsCounterMax UXT files after which the installed apps are carried anyway
	 */
	public void SetUxtChangeableConfParams(long installedAppsInterval, long lastInstalledAppsSent,
			int installedAppsCounterMax, int lastInstalledAppsCounter, long lastAppsSessionsCounter,
			WfInstalledAppsConfSetterItf confSetter)
	{
		synchronized (this)
		{
			mInstalledAppsInterval = installedAppsInterval;
			mLastInstalledAppsSent = lastInstalledAppsSent;
			mInstalledAppsCounterMax = installedAppsCounterMax;
			mInstalledAppsCounter = lastInstalledAppsCounter;
			mConfSetter = confSetter;
			WfUxtNetwork.SetSessionsCounter(lastAppsSessionsCounter);
		}
	}

	@Override
	public void Activate_CALLSBACK()
	{
		synchronized (this)
		{
			if (mActive)
				return;
			mActive = true;
			WfUxtUtils.SetPartialDataCollection(mParams.PartialDataCollection());
			try
			{
				mScreenState = WfBehaveMeta.GetScreenState_CALLSBACK();
				mScreenLock = WfBehaveMeta.GetScreenLock_CALLSBACK();
			}
			catch (RuntimeException e)
			{
				WfLog.Warn(module, "Screen state not known yet: " + e.toString());
			}
			mReport = WfUxtReport.Create();
			mFileStartTimestamp = LocalTime();
			EnterPixel(mLatitude, mLongitude);
		}
		WfBehaveMeta.AddLocationObserver(this);
		WfBehaveMeta.AddSystemStateObserver(this);
		WfLog.Info(module, "UXT activated");
	}

	/** Stops collecting; what was collected is saved for upload */
	@Override
	public void Deactivate()
	{
		synchronized (this)
		{
			if (!mActive)
				return;
		}
		WfBehaveMeta.RemoveLocationObserver(this);
		WfBehaveMeta.RemoveSystemStateObserver(this);
		LaunchFileCreation_CALLSBACK(true, false);
		synchronized (this)
		{
			ExitPixel(LocalTime());
			mPixel = null;
			mActive = false;
		}
		WfLog.Info(module, "UXT deactivated");
	}

	/**
	 * Saves the report collected so far to a UXT file, on a thread of its own, and starts a new
	 * one.
	 * @param forUpload whether the file is scheduled for upload once saved
	 * @param isForceCreation whether a file is made even when nothing was collected
	 */
	@Override
	public void LaunchFileCreation_CALLSBACK(boolean forUpload, boolean isForceCreation)
	{
		final WfUxtFileSaver saver;
		final boolean withInstalledApps;
		synchronized (this)
		{
			if (!isForceCreation && mReport.NumPixels() == 0)
				return;
			long now = LocalTime();
			boolean inPixel = (mPixel != null);
			if (inPixel)
				ExitPixel(now);
			WfUxtReport report = mReport;
			long start = mFileStartTimestamp;
			mReport = WfUxtReport.Create();
			mFileStartTimestamp = now;
			if (inPixel)
				EnterPixel(mLatitude, mLongitude);

			withInstalledApps = InstalledAppsDue(now);
			WfInstalledApps apps = null;
			WfInstalledApps sysApps = null;
			if (withInstalledApps)
			{
				WfInstalledAppsHolder holder = mInstalledAppsProvider.GetInstalledApplications();
				apps = WfInstalledApps.Create();
				sysApps = WfInstalledApps.Create();
				if (holder != null)
				{
					apps.SetInstalledAppList(holder.Applications());
					sysApps.SetInstalledAppList(holder.systemApplications());
				}
			}
			SaveCounters();

			WfPermissionsInfoItf perms = WfBehaveMeta.GetPermissionsInfo();
			saver = WfUxtFileSaver.Create(forUpload, mDir + FileName(start), start, now, mUeid,
					Str(() -> WfBehaveMeta.GetManufacturer_CALLSBACK()), Str(() -> WfBehaveMeta.GetModel_CALLSBACK()),
					Str(() -> WfBehaveMeta.GetOsVersionString_CALLSBACK()), Os(), Str(() -> WfBehaveMeta.GetHomeCarrier_CALLSBACK()),
					mCnc, mParams.GetReportedNetworksType(), report.mPixels, Packages(), report.mSsidStrings,
					report.mDomainStrings, report.mTagStrings, mUploader, apps, sysApps,
					(perms == null) ? 0 : perms.GetPermsBitFlag(), mParams.GetAppSessions(),
					mParams.GetPreciseLocationsList(), mParams.GetPreciseLocationMinAccuracy(),
					Str(() -> WfBehaveMeta.GetSimOperatorId_CALLSBACK()));
		}
		final WfInstalledAppsProviderItf provider = mInstalledAppsProvider;
		LaunchAsync(new WfAsyncItf()
		{
			@Override
			public int StartLongOperation()
			{
				int result = 1;
				try
				{
					result = saver.StartLongOperation();
				}
				catch (Throwable e)
				{
					WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create UXT file", e, "");
				}
				if (withInstalledApps)
					provider.OnInstalledAppsSaved(result == 0, result == 0);
				return result;
			}
		});
	}

	@Override
	public void UploadAllFiles()
	{
		LaunchAsync(mUploader);
	}

	/**
	 * Saves the report when a new upload interval has begun, and starts an upload when its time
	 * has come.
	 */
	@Override
	public void OnTimePolling()
	{
		boolean newPeriod;
		synchronized (this)
		{
			if (!mActive)
				return;
			long interval = IntervalMinutes();
			newPeriod = WfUxtUtils.HoursSinceEpoc(LocalTime(), interval) > WfUxtUtils.HoursSinceEpoc(mFileStartTimestamp, interval);
		}
		if (newPeriod)
			LaunchFileCreation_CALLSBACK(true, false);
		mUploader.StartScheduledHourlyFileUploadIfTimeArrived();
	}

	@Override
	public void OnConfigParamsChange()
	{
		WfUxtUtils.SetPartialDataCollection(mParams.PartialDataCollection());
		mUploader.OnParamsChangeComplete();
	}

	@Override
	public void OnCncUpdate(int cnc)
	{
		synchronized (this)
		{
			mCnc = cnc;
		}
		mUploader.UpdateFileSufix(FileSuffix());
	}

	/** Takes the UEID once the device has one, and names new files by it */
	@Override
	public void OnUeidAvailabilityChance()
	{
		String ueid = CurrentUeid();
		synchronized (this)
		{
			if (ueid.length() == 0 || ueid.equals(mUeid))
				return;
			mUeid = ueid;
		}
		mUploader.UpdateFilePrefix(FilePrefix());
	}

	@Override
	public int UeidHash()
	{
		synchronized (this)
		{
			return WfUxtUtils.Hash(mUeid);
		}
	}

	@Override
	public WfDeviceAndOsItf GetDeviceAndOsData()
	{
		return WfBehaveMeta.GetDeviceAndOsData();
	}

	@Override
	public long GetFileStartTimestamp()
	{
		synchronized (this)
		{
			return mFileStartTimestamp;
		}
	}

	/**
	 * The networks of a scan, as many as the reported networks type asks for: none, the open and
	 * operator networks, or all.
	 */
	@Override
	public void OnScanReceived(final ArrayList<AccessPointItf> scanResults, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel == null || scanResults == null)
				return;
			TReportedNetworksType type = mParams.GetReportedNetworksType();
			if (type == TReportedNetworksType.RNT_CANDIDATE_ONLY)
				return;
			ArrayList<WfUxtNetwork> networks = new ArrayList<WfUxtNetwork>(scanResults.size());
			for (AccessPointItf ap : scanResults)
			{
				if (type == TReportedNetworksType.RNT_CELL_OPN_OPEN_CANDIDATE_HAS_PROFILE
						&& ap.GetEncMode() != TEncMode.ENC_NONE && ap.GetOpnDetails() == null)
					continue;
				WfUxtWifi w = LayerTwoOf(ap);
				WfUxtNetId id = w.mNetId;
				networks.add(WfUxtNetwork.Create(TConnType.CNT_WIFI, w.mLastRssi, id.mNetId0, id.mNetId1, id.mNetId2,
						id.mNetId3, id.mNetId4, id.mNetId5, w.mNetProp6, w.mNetProp7, w.mNetProp8, w.mNetProp9,
						w.mNetProp10, w.mFrequency));
			}
			mPixel.OnScanReceived(networks);
		}
	}

	@Override
	public void OnWifiAssociationEnded(long duration, boolean succeeded, final AccessPointItf ap, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel != null && ap != null)
				mPixel.OnWifiAssociationEnded(duration, succeeded, LayerTwoOf(ap));
		}
	}

	@Override
	public void OnWifiDhcpEnded(long duration, boolean succeeded, final AccessPointItf ap, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel != null && ap != null)
				mPixel.OnWifiDhcpEnded(duration, succeeded, LayerTwoOf(ap));
		}
	}

	/**
	 * @param rx received bytes of the Wi-Fi interface so far
	 * @param tx sent bytes of the Wi-Fi interface so far
	 */
	@Override
	public void OnWifiConnected(final AccessPointItf ap, long rx, long tx, long timestamp)
	{
		synchronized (this)
		{
			mWifi.SetAccessPoint(ap, mReport.mSsidStrings);
			mWifi.SetLastTraffic(timestamp, rx, tx);
			ConnectInPixel(mWifi, timestamp, true, "wifi connected");
		}
		mUploader.SetWifiConnected(true);
	}

	@Override
	public void OnWifiDisconnected(long timestamp)
	{
		synchronized (this)
		{
			DisconnectInPixel(mWifi, timestamp);
			mWifi.SetAccessPoint(null, mReport.mSsidStrings);
		}
		mUploader.SetWifiConnected(false);
	}

	@Override
	public void OnWifiLinkSpeedChanged(int linkSpeed, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel != null && mWifi.mIsConnected)
				mPixel.OnLinkSpeedChange(linkSpeed, mWifi.mNetId);
		}
	}

	@Override
	public void OnWifiRssiChanged(long timestamp, byte rssi)
	{
		synchronized (this)
		{
			if (!mWifi.mIsConnected)
				return;
			mWifi.mLastRssi = rssi;
			if (mPixel != null)
				mPixel.OnRssiChange(rssi, mWifi.mNetId);
		}
	}

	/**
	 * @param downSpeed the downlink speed of the cell, not reported
	 */
	@Override
	public void OnCellConnected(final WfCellItf cell, int downSpeed, long rx, long tx, long timestamp)
	{
		synchronized (this)
		{
			WfUxtUtils.SetCellConnected(true);
			mCell.SetCellData(cell);
			mCell.SetLastTraffic(timestamp, rx, tx);
			ConnectInPixel(mCell, timestamp, true, "cell connected");
		}
		mUploader.SetCellConnected(true);
	}

	/** A move to another cell ends the connection to the old one and starts one to the new */
	@Override
	public void OnCellIdChange(final WfCellItf cell, long rx, long tx, long timestamp)
	{
		ChangeCell(cell, rx, tx, timestamp);
	}

	@Override
	public void OnCellTechChange(final WfCellItf cell, long rx, long tx, long timestamp)
	{
		ChangeCell(cell, rx, tx, timestamp);
	}

	@Override
	public void OnCellDisconnected(long timestamp)
	{
		synchronized (this)
		{
			DisconnectInPixel(mCell, timestamp);
			mCell.SetCellData(null);
			WfUxtUtils.SetCellConnected(false);
		}
		mUploader.SetCellConnected(false);
	}

	@Override
	public void OnCellRssiChanged(long timestamp, byte rssi)
	{
		synchronized (this)
		{
			if (!mCell.mIsConnected)
				return;
			mCell.mLastRssi = rssi;
			if (mPixel != null)
				mPixel.OnRssiChange(rssi, mCell.mNetId);
		}
	}

	@Override
	public void OnCellEcioChanged(int ecio, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel != null && mCell.mIsConnected)
				mPixel.OnEcioChange(ecio, mCell.mNetId);
		}
	}

	@Override
	public void OnCellBerChanged(int ber, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel != null && mCell.mIsConnected)
				mPixel.OnBerChange(ber, mCell.mNetId);
		}
	}

	/** rx and tx are the byte counters of the interface so far */
	@Override
	public void OnWifiTraffic(long rx, long tx, long timestamp)
	{
		synchronized (this)
		{
			Traffic(mWifi, rx, tx, timestamp);
		}
	}

	@Override
	public void OnCellTraffic(long rx, long tx, long timestamp)
	{
		synchronized (this)
		{
			Traffic(mCell, rx, tx, timestamp);
		}
	}

	/**
	 * @param timestamp when the latency was measured
	 * @param latency milliseconds
	 */
	@Override
	public void OnLatency(long timestamp, TConnType connType, long latency)
	{
		synchronized (this)
		{
			WfUxtLayerTwo layer = (connType == TConnType.CNT_WIFI) ? mWifi : (connType == TConnType.CNT_CELL) ? mCell : null;
			if (mPixel != null && layer != null && layer.mIsConnected)
				mPixel.OnLatency(latency, layer);
		}
	}

	@Override
	public void OnIncomingCall(long timestamp)
	{
		synchronized (this)
		{
			mCallState = TCallState.CST_INCOMING_CALL;
			if (mPixel != null)
				mPixel.OnIncomingCall(timestamp);
		}
	}

	@Override
	public void OnOutgoingCall(long timestamp)
	{
		synchronized (this)
		{
			mCallState = TCallState.CST_OUTGOING_CALL;
			if (mPixel != null)
				mPixel.OnOutgoingCall(timestamp);
		}
	}

	@Override
	public void OnEndedCall(long timestamp)
	{
		synchronized (this)
		{
			mCallState = TCallState.CST_IDLE;
			if (mPixel != null)
				mPixel.OnEndedCall(timestamp);
		}
	}

	@Override
	public void OnUnansweredCall(long timestamp)
	{
		synchronized (this)
		{
			mCallState = TCallState.CST_IDLE;
			if (mPixel != null)
				mPixel.OnUnansweredCall(timestamp);
		}
	}

	@Override
	public void OnAppInstalled(long timestamp, final String appName, final String version)
	{
		synchronized (this)
		{
			if (mPixel != null)
				mPixel.OnAppInstalled(AppHash(appName), appName, version, timestamp);
		}
	}

	@Override
	public void OnAppUninstalled(long timestamp, final String appName, final String version)
	{
		synchronized (this)
		{
			if (mPixel != null)
				mPixel.OnAppUninstalled(AppHash(appName), appName, version, timestamp);
		}
	}

	@Override
	public void OnAppUpgraded(long timestamp, final String appName, final String version)
	{
		synchronized (this)
		{
			if (mPixel != null)
				mPixel.OnAppUpgraded(AppHash(appName), appName, version, timestamp);
		}
	}

	/**
	 * A new foreground application moves the foreground time from the previous one, and with app
	 * sessions on starts its session.
	 * @param apiAppName the foreground application the platform API reports
	 */
	@Override
	public void OnForegroundReport(long timestamp, final String appName, final String apiAppName)
	{
		synchronized (this)
		{
			if (!Same(appName, mForegroundApp))
			{
				if (mPixel != null)
				{
					if (mForegroundApp != null)
						mPixel.OnSentToBackground(timestamp, AppHash(mForegroundApp), mForegroundApp);
					if (appName != null)
						mPixel.OnBroughtToForeground(timestamp, AppHash(appName), appName, true);
					if (mParams.GetAppSessions())
						mPixel.CreateNewAppRecord(timestamp, appName, REASON, IsValidAppName(appName), true, "foreground");
				}
				mForegroundApp = appName;
			}
			if (!Same(apiAppName, mApiForegroundApp))
			{
				if (mPixel != null)
				{
					if (mApiForegroundApp != null)
						mPixel.OnSentToBackgroundApi(timestamp, AppHash(mApiForegroundApp), mApiForegroundApp);
					if (apiAppName != null)
						mPixel.OnBroughtToForegroundApi(timestamp, AppHash(apiAppName), apiAppName, true);
				}
				mApiForegroundApp = apiAppName;
			}
		}
	}

	@Override
	public void OnProfileChanged(long timestamp, boolean isRemoved, long cnr, Ssid ssid, TProfileModifier modifier)
	{
		synchronized (this)
		{
			if (mPixel != null && isRemoved && modifier == TProfileModifier.PFM_EXTERNAL && ssid != null)
				mPixel.OnProfileRemovedByExternal(cnr, ssid);
		}
	}

	/**
	 * @param hasInternet whether the internet check passed
	 * @param duration how long the check took
	 */
	@Override
	public void OnInternetResult(final Ssid ssid, final Bssid bssid, boolean hasInternet, long duration, long timestamp)
	{
		synchronized (this)
		{
			if (mPixel != null)
				mPixel.OnInternetResult(ssid, bssid, hasInternet, duration);
		}
	}

	/**
	 * The byte counters of each application so far; the growth since the previous report goes to
	 * the application on the active network.
	 */
	@Override
	public void OnApplicationTraffic(long timestamp, ArrayList<ApplicationTraffic> appTraffics)
	{
		synchronized (this)
		{
			if (appTraffics == null)
				return;
			for (ApplicationTraffic t : appTraffics)
			{
				String name = t.ApplicationName();
				if (name == null)
					continue;
				int hash = AppHash(name);
				WfUxtAppSample last = mAppSamples.get(name);
				if (last == null)
				{
					last = WfUxtAppSample.Create(hash);
					mAppSamples.put(name, last);
				}
				else if (mPixel != null && t.Rx() >= last.mLastRx && t.Tx() >= last.mLastTx)
					mPixel.OnAppSample(hash, timestamp, t.Rx(), t.Tx(), last.mTrafficTimestamp, last.mLastRx, last.mLastTx, name);
				last.SetLastTraffic(timestamp, t.Rx(), t.Tx());
				if (mPixel != null)
					mPixel.AddTrafficToAppSessionIfCurrent(t, timestamp);
			}
		}
	}

	/**
	 * @param apiKey the organization the counter belongs to
	 * @return the value of the counter after the operation
	 */
	@Override
	public long OnCustomCounterOperation(long timestamp, final String apiKey, final String counterName,
			TCounterOperation operation, long value)
	{
		synchronized (this)
		{
			if (mPixel == null)
				return 0;
			return mPixel.OnCustomCounterOperation(apiKey, counterName, operation, value);
		}
	}

	@Override
	public void OnAppSessionsStateChanged(boolean enabled)
	{
		synchronized (this)
		{
			if (mPixel == null)
				return;
			long now = LocalTime();
			if (enabled)
				mPixel.CreateNewAppRecord(now, mForegroundApp, REASON, IsValidAppName(mForegroundApp), true, "sessions on");
			else
				mPixel.EndCurrentAppRecord(now, REASON);
		}
	}

	@Override
	public void setMotionType(TMotionType motionType, byte confidence, long timestamp)
	{
		synchronized (this)
		{
			mMotionType = (byte) motionType.FromEnumToInt();
			if (mPixel != null)
				mPixel.OnMotionTypeChanged(mMotionType, confidence);
		}
	}

	/** Taken by the pixels entered from now on */
	@Override
	public void setBarPressure(int pressure, long timestamp)
	{
		synchronized (this)
		{
			mBarPressure = pressure;
		}
	}

	/** Application name (upper case) to category, for partial data collection */
	@Override
	public void SetAppCategories(Map<String, String> categories)
	{
		WfUxtUtils.SetAppCategories(categories);
	}

	/** Moves to the pixel of the location, and records the location there */
	@Override
	public void LocationMgr_OnLocationReportReceived(long timestamp, double latitude, double longitude,
			int accuracyMeters, TLocationSource source, boolean hasBearing, float bearing, boolean hasSpeed,
			float speed, boolean hasAltitude, double altitude)
	{
		synchronized (this)
		{
			if (!mActive)
				return;
			mLatitude = latitude;
			mLongitude = longitude;
			if (mPixel == null || mPixel.GetLatIndex() != PixelIndex(latitude) || mPixel.GetLonIndex() != PixelIndex(longitude))
			{
				ExitPixel(LocalTime());
				EnterPixel(latitude, longitude);
			}
			mPixel.SetSpeed(hasSpeed, speed);
			mPixel.SetBearing(hasBearing, bearing);
			mPixel.SetAltitude(hasAltitude, altitude);
			mPixel.OnLocationReportReceived(timestamp, latitude, longitude, accuracyMeters, hasBearing, bearing,
					hasSpeed, speed, hasAltitude, altitude, mParams.GetPreciseLocationsList(),
					mParams.GetPreciseLocationMinAccuracy());
		}
	}

	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState screenState)
	{
		synchronized (this)
		{
			mScreenState = screenState;
			if (mPixel != null)
				mPixel.OnScreenState(screenState);
		}
	}

	@Override
	public void SystemStateMgr_OnNewScreenLock(TScreenLock screenLock)
	{
		synchronized (this)
		{
			mScreenLock = screenLock;
			if (mPixel != null)
				mPixel.OnScreenLock(screenLock);
		}
	}

	// The rest of the system state is not part of UXT
	@Override
	public void SystemStateMgr_OnNewPowerSupply(TPowerSupply powerSupply)
	{
	}

	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long bytesReceived, long bytesSent, int usedApi)
	{
	}

	@Override
	public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long bytesReceived, long bytesSent, int usedApi)
	{
	}

	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode mode)
	{
	}

	@Override
	public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState state)
	{
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState state)
	{
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeRate(int chargePercent)
	{
	}

	private WfUxt(final String storageDir, BehaviorMgrItf behaviorMgr, WfInstalledAppsProviderItf installedAppsProvider)
	{
		mDir = WeFiFileUtils.NormalizeDir(WeFiFileUtils.NormalizeDir(storageDir) + UXT_DIR);
		mBehaviorMgr = behaviorMgr;
		mInstalledAppsProvider = installedAppsProvider;
	}

	private void Construct(WfUxtUploaderObserver uxtUpObs, int foregroundAlgorithmMethod,
			WfUxtHttpUrlBuilderItf httpUrlBuilder) throws WfException
	{
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		try
		{
			fileMgr.Open();
			fileMgr.MkDir(mDir);
		}
		catch (Exception e)
		{
			throw new WfException("Cannot create the UXT folder " + mDir + ": " + e.toString());
		}
		finally
		{
			fileMgr.Close();
		}
		mUeid = CurrentUeid();
		mParams = WfUxtParams.Create();
		mUploader = WfUxtFileUploader.Create(mDir, FilePrefix(), FileSuffix(), mParams, mBehaviorMgr,
				Suffix(NO_CNC), uxtUpObs, httpUrlBuilder);
		WfUxtApp.SetForegroundAlgorithmMethod(foregroundAlgorithmMethod);
		mWifi = WfUxtWifi.Create();
		mCell = WfUxtCell.Create();
		mReport = WfUxtReport.Create();
		mAppSamples = BaseUtilExt.createMap();
		mFileStartTimestamp = LocalTime();
	}

	/**
	 * Enters the pixel of the location (made if the report has none yet) with the current state
	 * of screen, calls and foreground apps, and the open connections.
	 */
	private void EnterPixel(double latitude, double longitude)
	{
		WfUxtPixel key = WfUxtPixel.Create(PixelIndex(latitude), PixelIndex(longitude), mMotionType);
		WfUxtPixel pixel = mReport.GetPixel(key);
		if (pixel == null)
		{
			pixel = key;
			mReport.PutPixel(pixel);
		}
		mPixel = pixel;
		pixel.OnEntry(LocalTime(), mScreenState, mScreenLock, mForegroundApp != null, AppHash(mForegroundApp),
				mCallState, mBarPressure, mForegroundApp, mApiForegroundApp != null, AppHash(mApiForegroundApp),
				mApiForegroundApp);
		ConnectInPixel(mWifi, LocalTime(), false, "pixel entered");
		ConnectInPixel(mCell, LocalTime(), false, "pixel entered");
	}

	/** Ends the open connections in the pixel, then leaves it */
	private void ExitPixel(long timestamp)
	{
		if (mPixel == null)
			return;
		DisconnectInPixel(mWifi, timestamp);
		DisconnectInPixel(mCell, timestamp);
		mPixel.OnExit(timestamp, mForegroundApp != null, AppHash(mForegroundApp), mForegroundApp,
				mApiForegroundApp != null, AppHash(mApiForegroundApp), mApiForegroundApp);
	}

	/**
	 * @param newConnection whether this is a new connection (rather than one carried into a new
	 * pixel or file)
	 */
	private void ConnectInPixel(WfUxtLayerTwo layer, long timestamp, boolean newConnection, final String trigger)
	{
		if (mPixel == null || !layer.mIsConnected)
			return;
		boolean sessions = mParams.GetAppSessions();
		mPixel.OnNetworkConnected(timestamp, layer, AppHash(mForegroundApp), newConnection, mForegroundApp,
				AppHash(mApiForegroundApp), mApiForegroundApp, REASON, sessions);
		if (sessions && mForegroundApp != null)
			mPixel.CreateNewAppRecord(timestamp, mForegroundApp, REASON, IsValidAppName(mForegroundApp), true, trigger);
	}

	private void DisconnectInPixel(WfUxtLayerTwo layer, long timestamp)
	{
		if (mPixel == null || !layer.mIsConnected)
			return;
		mPixel.OnNetworkDisconnected(timestamp, layer, AppHash(mForegroundApp), mForegroundApp,
				AppHash(mApiForegroundApp), mApiForegroundApp, REASON);
	}

	private void ChangeCell(final WfCellItf cell, long rx, long tx, long timestamp)
	{
		synchronized (this)
		{
			if (cell == null || (mCell.mIsConnected && mCell.IsSameNetwork(cell)))
				return;
			DisconnectInPixel(mCell, timestamp);
			mCell.SetCellData(cell);
			mCell.SetLastTraffic(timestamp, rx, tx);
			ConnectInPixel(mCell, timestamp, true, "cell changed");
		}
	}

	private void Traffic(WfUxtLayerTwo layer, long rx, long tx, long timestamp)
	{
		if (!layer.mIsConnected)
			return;
		if (mPixel != null)
			mPixel.OnTraffic(layer, timestamp, rx, tx);
		layer.SetLastTraffic(timestamp, rx, tx);
	}

	/** A Wi-Fi layer for an access point other than the connected one */
	private WfUxtWifi LayerTwoOf(final AccessPointItf ap)
	{
		WfUxtWifi w = WfUxtWifi.Create();
		w.SetAccessPoint(ap, mReport.mSsidStrings);
		return w;
	}

	/**
	 * Whether this file carries the installed applications: when the interval since they were
	 * last carried has passed, or after the set number of files without them.
	 */
	private boolean InstalledAppsDue(long now)
	{
		if (mInstalledAppsProvider == null)
			return false;
		boolean due = (mInstalledAppsInterval > 0 && now - mLastInstalledAppsSent >= mInstalledAppsInterval)
				|| (mInstalledAppsCounterMax > 0 && mInstalledAppsCounter >= mInstalledAppsCounterMax);
		if (due)
		{
			mLastInstalledAppsSent = now;
			mInstalledAppsCounter = 0;
		}
		else
			mInstalledAppsCounter++;
		return due;
	}

	private void SaveCounters()
	{
		if (mConfSetter == null)
			return;
		mConfSetter.SetLastInstalledAppsSent(mLastInstalledAppsSent);
		mConfSetter.SetLastInstalledAppsCounter(mInstalledAppsCounter);
		mConfSetter.SetLastAppsSessionsCounter(WfUxtNetwork.GetSessionsCounter());
	}

	private long IntervalMinutes()
	{
		int interval = mParams.GetInterval();
		return (interval > 0) ? interval : DEFAULT_INTERVAL_MINUTES;
	}

	/**
	 * Prefix, start time as yyyy_MM_dd_HH_mm_ss, suffix: the upload reads the time back from the
	 * name parts 2 to 7.
	 */
	private String FileName(long localStart)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(localStart);
		String time = String.format("%04d_%02d_%02d_%02d_%02d_%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		return FilePrefix() + time + FileSuffix();
	}

	private String FilePrefix()
	{
		return FILE_PREFIX + "_" + UeidHash() + "_";
	}

	private String FileSuffix()
	{
		synchronized (this)
		{
			return Suffix((mCnc != 0) ? Integer.toString(mCnc) : NO_CNC);
		}
	}

	private static String Suffix(final String cnc)
	{
		return "_" + cnc + FILE_EXTENSION;
	}

	private static int PixelIndex(double degrees)
	{
		return (int) Math.floor(degrees * PIXELS_PER_DEGREE);
	}

	private static int AppHash(final String appName)
	{
		return (appName == null) ? 0 : WfUxtStringHasher.GetInstance().HashApplicationName(appName);
	}

	private static boolean IsValidAppName(final String appName)
	{
		return appName != null && appName.trim().length() > 0;
	}

	private static boolean Same(final String a, final String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	private static String CurrentUeid()
	{
		return Str(() -> WfBehaveMeta.GetUeid_CALLSBACK());
	}

	private static TUxtOs Os()
	{
		try
		{
			return WfUxtUtils.TOsCode2TUxtOs(WfBehaveMeta.GetOsCode_CALLSBACK());
		}
		catch (RuntimeException e)
		{
			return TUxtOs.AMT_UNKNOWN;
		}
	}

	private static ArrayList<WfPackageItf> Packages()
	{
		try
		{
			return WfBehaveMeta.GetPackages_CALLSBACK();
		}
		catch (RuntimeException e)
		{
			return new ArrayList<WfPackageItf>();
		}
	}

	/** A device value, or "" while its supplier is not set up */
	private static String Str(java.util.function.Supplier<String> value)
	{
		try
		{
			String s = value.get();
			return (s == null) ? "" : s;
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}

	private static long LocalTime()
	{
		return TimeGlobals.GetFactory().LocalTime();
	}

	/**
	 * Runs the operation on a thread of its own; without a threads factory it is only reported.
	 */
	private static void LaunchAsync(WfAsyncItf operation)
	{
		try
		{
			ThreadsGlobals.GetFactory().LaunchAsyncOperation(operation);
		}
		catch (WfException e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to launch a UXT operation", e, e.getMessage());
		}
	}
}
