/*
 * Bridges the config and the debug info manager. Create reads the parameters, the CNC and the
 * groups, each with a default, and builds the WfDebugInfoMgr with this object as its schedule
 * saver and URL builder. It then registers as a config observer, so later edits reach the manager
 * through OnValue. Connection changes and SetCurrentConnectionsStatus both feed the Wi-Fi IP flag
 * through UpdateWiFiIpConnection, which acts only once the manager and the status source both
 * exist. Service detector callbacks become text lines through AddLine.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.debug.WfLogFilesProviderItf;
import com.bratenor.behave.debug.WfScheduleSaverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.types.dtct.TAutoModeCaptiveStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import dtct.ServiceDetectorObserverItf;
import dtct.WfOpnConnectNotificationParamsItf;
import dtct.wispr.TWisprProxyValues;

/**
 * Sets up the debug info manager from /wefi/runtime/debug_info_params (enabled, sched_interval,
 * save_to_ext_dir, next_schedule), the CNC and the server groups, and keeps it in step with them.
 * It also keeps the delivery schedule in the config, tells the manager whether Wi-Fi has an IP
 * connection, which decides when it may send, and writes the service detector's events into the
 * debug info as lines.
 */
public class WfDebugInfoConfParams implements WfConnectionChangeNotifierItf, WfScheduleSaverItf, WfConfigObserverItf,
		ServiceDetectorObserverItf
{
	private static final String MODULE = "DebugInfo";
	private static final String PARAMS_PATH = "/wefi/runtime/debug_info_params";
	private static final String CONFIDENTIAL_PATH = "/wefi/confidential";
	private static final String RUNTIME_PATH = "/wefi/runtime";
	private static final String ENABLED = "enabled";
	private static final String SCHED_INTERVAL = "sched_interval";
	private static final String SAVE_TO_EXT_DIR = "save_to_ext_dir";
	private static final String NEXT_SCHEDULE = "next_schedule";
	private static final String CNC = "cnc";
	private static final String GROUPS = "groups";
	/** Used while the config has no value: debug info off, one delivery a day, internal storage. */
	private static final int DEFAULT_STATUS = 0;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is the one-day default interval.
	 */
	private static final long DEFAULT_INTERVAL_MILLI = 24L * 60 * 60 * 1000;
	private static final boolean DEFAULT_SAVE_TO_EXT_DIR = false;

	/**
	 * Fetched once from CoreFactory when the object is built; every read and write of the
	 * parameters goes through it.
	 */
	private final WfConfigItf mConfig;
	/**
	 * Set by Construct and null only before then, which AddLine, OnValue and
	 * UpdateWiFiIpConnection each check for.
	 */
	private WfDebugInfoMgr mDebugInfoMgr;
	/**
	 * Stays null until SetCurrentConnectionsStatus is called, and until then the Wi-Fi IP flag is
	 * never pushed to the manager.
	 */
	private WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;

	/**
	 * The manager exists once this returns; a WfException from WfDebugInfoMgr.Create reaches the
	 * caller, and then no object is returned.
	 */
	public static WfDebugInfoConfParams Create(final String rootDir, WfLogFilesProviderItf logFilesProvider,
			final String externalDir) throws WfException
	{
		WfDebugInfoConfParams p = new WfDebugInfoConfParams();
		p.Construct(rootDir, logFilesProvider, externalDir);
		return p;
	}

	/** False while the debug info manager does not exist. */
	public static boolean IsSendingToHttpEnabled()
	{
		// Reads the manager's static instance rather than this object's field, so a caller can use
		// it without a WfDebugInfoConfParams at hand.
		WfDebugInfoItf mgr = WfDebugInfoMgr.GetInstance();
		return mgr != null && mgr.IsSendingToHttpEnabled();
	}

	private WfDebugInfoConfParams()
	{
		mConfig = CoreFactory.GetConfig();
	}

	private void Construct(final String rootDir, WfLogFilesProviderItf logFilesProvider, final String externalDir)
			throws WfException
	{
		// All values are read before the manager is built, each with its default: enabled 0, a
		// one-day interval, internal storage, next schedule 0, CNC 0 and no groups.
		int status = mConfig.GetInt32(PARAMS_PATH, ENABLED, DEFAULT_STATUS);
		long interval = mConfig.GetInt64(PARAMS_PATH, SCHED_INTERVAL, DEFAULT_INTERVAL_MILLI);
		boolean saveToExtDir = mConfig.GetBoolean(PARAMS_PATH, SAVE_TO_EXT_DIR, DEFAULT_SAVE_TO_EXT_DIR);
		long nextSchedule = mConfig.GetInt64(PARAMS_PATH, NEXT_SCHEDULE, 0);
		long cnc = mConfig.GetInt64(CONFIDENTIAL_PATH, CNC, 0);
		String groups = mConfig.GetString(RUNTIME_PATH, GROUPS, null);

		// this is passed as the WfScheduleSaverItf, so the manager's SaveNextSchedule and BuildUrl
		// calls come back to this object.
		mDebugInfoMgr = WfDebugInfoMgr.Create(rootDir, status, logFilesProvider, this, nextSchedule, cnc,
				externalDir, interval, saveToExtDir, groups);
		// Observers are added only after the manager exists, so no change notice can find it
		// missing. The branch observer covers all four parameters, and the other two observers
		// each watch a single value. A failed registration is only logged, and the manager then
		// keeps its startup values.
		try {
			mConfig.AddObserver(PARAMS_PATH, this);
			mConfig.AddObserver(CONFIDENTIAL_PATH + '/' + CNC, this);
			mConfig.AddObserver(RUNTIME_PATH + '/' + GROUPS, this);
		} catch (WfException e) {
			WfLog.Warn(MODULE, "Failed to register a WfConfig observer for debug info params: " + e.toString());
		}
	}

	public void SetCurrentConnectionsStatus(WfCurrentConnectionsStatusItf currentConnectionsStatus)
	{
		// Pushes the flag at once rather than waiting for the next connection change.
		mCurrentConnectionsStatus = currentConnectionsStatus;
		UpdateWiFiIpConnection();
	}

	// WfConnectionChangeNotifierItf
	@Override
	public void ConnectionChange_OnConnectionChange()
	{
		// Any connection change may alter whether Wi-Fi has IP reachability, so the flag is read
		// again on each change.
		UpdateWiFiIpConnection();
	}

	/**
	 * Credentials play no part in debug info, so nothing is done here.
	 */
	@Override
	public void ConnectionChange_OnCredentialsChanged()
	{
	}

	// WfScheduleSaverItf
	@Override
	public void SaveNextSchedule(long msrLaunchSchedule)
	{
		// This write also reaches OnValue through the branch observer, but OnValue has no case for
		// next_schedule and ignores it. On failure only a warning is logged, and after a restart
		// Construct reads the older value or 0.
		try {
			mConfig.SetInt64(PARAMS_PATH, NEXT_SCHEDULE, msrLaunchSchedule);
		} catch (WfException e) {
			WfLog.Warn(MODULE, "Failed to save the next debug info schedule: " + e.toString());
		}
	}

	/** The folder is the host the logs go to, the file name its path there. */
	@Override
	public String BuildUrl(final String folder, final String fileName)
	{
		// Delegates to WfHttpUtils, the same way the core's other server URLs are built.
		return WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(folder, fileName);
	}

	// ServiceDetectorObserverItf
	@Override
	public void ServiceDetector_OnDetectionStarted()
	{
		AddLine("Service detection started");
	}

	@Override
	public void ServiceDetector_OnCaptiveDetected()
	{
		AddLine("Service detection: captive portal detected");
	}

	@Override
	public void ServiceDetector_OnStartOpnBypass()
	{
		AddLine("Service detection: OPN bypass started");
	}

	@Override
	public void ServiceDetector_OnResult(TServiceDetectorResult result, boolean isCaptive, String ssidOrIp,
			int testCount, WfOpnConnectNotificationParamsItf notificationParams, long testTimeMilli,
			TAutoModeCaptiveStatus autoModeCaptiveStatus)
	{
		// Each argument is added to the line as its text form, so a null value prints as null.
		AddLine("Service detection result: " + result + ", captive=" + isCaptive + ", address=" + ssidOrIp
				+ ", tests=" + testCount + ", time=" + testTimeMilli + "ms, autoMode=" + autoModeCaptiveStatus);
	}

	@Override
	public void ServiceDetector_MeasuredWisprDetails(String connectionName, String redirectionUrl, String login,
			String ssid, TWisprProxyValues proxySettings, String errMsg)
	{
		AddLine("Service detection WISPr: network=" + connectionName + ", redirect=" + redirectionUrl
				+ ", login=" + login + ", ssid=" + ssid + ", proxy=" + proxySettings + ", error=" + errMsg);
	}

	@Override
	public void ServiceDetector_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectionUrl, String errMsg)
	{
		AddLine("Service detection captive: login=" + loginType + ", redirect=" + redirectionUrl + ", error=" + errMsg);
	}

	private void AddLine(final String line)
	{
		// Reads the field once, so the check and the call use the same reference; lines that
		// arrive before Construct sets the manager are dropped.
		WfDebugInfoMgr mgr = mDebugInfoMgr;
		if (mgr != null) {
			mgr.AddDebugInfoLine(line);
		}
	}

	// WfConfigObserverItf
	@Override
	public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value)
	{
		OnValue(fullPath);
	}

	@Override
	public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		OnValue(fullPath);
	}

	@Override
	public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf value)
	{
	}

	/** Values are read back from the config, so a removed value falls back as at creation. */
	private void OnValue(final String fullPath)
	{
		WfDebugInfoMgr mgr = mDebugInfoMgr;
		if (mgr == null) {
			return;
		}
		// Each branch matches the full path of one value, such as
		// /wefi/runtime/debug_info_params/enabled, and any other path, such as next_schedule,
		// falls through unhandled. Each value is read back from the config with the same default
		// that Construct uses.
		if (fullPath.equals(PARAMS_PATH + '/' + ENABLED)) {
			mgr.SetEnabled(mConfig.GetInt32(PARAMS_PATH, ENABLED, DEFAULT_STATUS));
		} else if (fullPath.equals(PARAMS_PATH + '/' + SCHED_INTERVAL)) {
			mgr.SetScheduleInterval(mConfig.GetInt64(PARAMS_PATH, SCHED_INTERVAL, DEFAULT_INTERVAL_MILLI));
		} else if (fullPath.equals(PARAMS_PATH + '/' + SAVE_TO_EXT_DIR)) {
			mgr.SaveToExtDir(mConfig.GetBoolean(PARAMS_PATH, SAVE_TO_EXT_DIR, DEFAULT_SAVE_TO_EXT_DIR));
		} else if (fullPath.equals(CONFIDENTIAL_PATH + '/' + CNC)) {
			mgr.SetCnc(mConfig.GetInt64(CONFIDENTIAL_PATH, CNC, 0));
		} else if (fullPath.equals(RUNTIME_PATH + '/' + GROUPS)) {
			mgr.SetGroups(mConfig.GetString(RUNTIME_PATH, GROUPS, null));
		}
	}

	private void UpdateWiFiIpConnection()
	{
		// Acts only when both the manager and the status source exist, and is a no-op if either is
		// missing; SetCurrentConnectionsStatus calls it again once the source is set.
		WfDebugInfoMgr mgr = mDebugInfoMgr;
		WfCurrentConnectionsStatusItf status = mCurrentConnectionsStatus;
		if (mgr != null && status != null) {
			mgr.SetHasWiFiIpConnection(status.GetHasWiFiIpConnection());
		}
	}
}
