/*
 * Runs the connectivity engine: the constructor builds the engine context, the connection switcher
 * and the OS event dispatcher, and init() copies asset files, wires the switcher into the context
 * and event listeners, reports initial state and starts two timer chains. Each chain is a one-shot
 * task that schedules its own next run, with a shorter delay while the screen is on. The
 * engineCorePollTask chain drives periodic switcher work on the ENGINE_CORE pool, while the
 * pollingTask chain watches ENGINE_CORE for inactivity and can report or kill the process. Most
 * commands wrap their work in a WeFiRunnable submitted to ENGINE_CORE, so it runs there rather
 * than on the caller's thread; the rest delegate directly on the caller's thread. quitWeFi tears
 * everything down and sets m_engnCtx and m_osEvntsDsp to null, so calls made after it cannot rely
 * on them.
 */
package com.bratenor.engine;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.DetectedActivity;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.core.impl.WfDetectedActivity;
import com.bratenor.core.impl.WfMotionActivity;
import com.bratenor.core.type.TInitMode;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.engine.logic.EngineErrorReportsConfig;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.MultipleInstancesHelper;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.offload.WfOffloadStateMgr;
import com.bratenor.engine.os.events.OSEventsDispatcher;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.statistics.DisconnectReasonMgr;
import com.bratenor.engine.statistics.StatisticsManager;
import com.bratenor.engine.util.General;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.log.ZippedFileLogger;
import com.bratenor.infra.offload.IOffloadStateObserver;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.notifications.NotifMan;
import com.bratenor.offload.WfOffloadMgr;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiMotionType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.types.BeaconItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.ThreadActivityInfo;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiScheduledFuture;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main WeFi toolkit entry-point.
 */
public class Engine extends BasicCmdsImpl {

	/**
	 * Set only by createUpTimes and read only by toString, so it stays null in the dump until
	 * createUpTimes has been called.
	 */
	private static UpTimes s_uptTimes;

	/**
	 * Delay between engineCorePollTask runs while the screen is on (2000 ms); the screen-off value
	 * below stretches it to 3000 ms.
	 */
	private static final int MEASUREMENT_TIMER_INTERVAL_IN_MILLISECOND_SCRN_ON = 2 * 1000;
	private static final int MEASUREMENT_TIMER_INTERVAL_IN_MILLISECOND_SCRN_OFF = 3 * 1000;
	/**
	 * Delay between pollingTask runs, 2000 ms with the screen on and 6000 ms with it off; the
	 * throttled checks inside pollingTask can run no more often than this.
	 */
	private static final int POLLING_THREAD_INTERVAL_IN_MILLISECOND_SCRN_ON = 2 * 1000;
	private static final int POLLING_THREAD_INTERVAL_IN_MILLISECOND_SCRN_OFF = 6 * 1000;
	/**
	 * Minimum gap, 30000 ms, between mobile-data checks made from pollingTask.
	 */
	private static final int MOBILE_DATA_CHECK_INTERVAL_MILLIS = 30 * 1000;
	/**
	 * 1 * 60 * 60 * 1000 = 3,600,000 ms, so allowed profiles are removed at most once an hour.
	 */
	private static final int REMOVE_ALLOWED_PROFILES_INTERVAL_IN_MILLISECOND = 1 * 60 * 60 * 1000;


	/**
	 * Minimum gap, 10000 ms, between ENGINE_CORE inactivity checks made from pollingTask.
	 */
	private static final int ENGINE_DEADLOCK_CHECK_INTERVAL_MILLIS = 10 * 1000;
	/**
	 * 60,000 + 20,000 = 80,000 ms of ENGINE_CORE inactivity before a check counts as suspicious.
	 */
	private static final int MAX_ENGINE_CORE_INACTIVE_TIME_CRASH = (1 * 60 * 1000) + (20 * 1000);
	/**
	 * 80,000 + 20,000 = 100,000 ms of inactivity before the process is killed, once the suspicion
	 * counter has also reached its limit.
	 */
	private static final int MAX_ENGINE_CORE_INACTIVE_TIME_KILL = MAX_ENGINE_CORE_INACTIVE_TIME_CRASH + (20 * 1000);
	/**
	 * Number of suspicious checks absorbed before acting. With checks about 10 s apart, the first
	 * two over-limit checks only raise the counter from 0 to 2, and the third over-limit check
	 * sends the report.
	 */
	private static final int MAX_ENGINE_CORE_SUSPECTED_COUNTER = 2;
	/**
	 * Static and shared across instances; ensures one deadlock report per stall and is cleared as
	 * soon as a check sees ENGINE_CORE active again.
	 */
	private static boolean s_deadlockCrashSent;
	/**
	 * Counts consecutive over-limit inactivity checks; any check that finds ENGINE_CORE active, or
	 * finds no recorded activity time, resets it to 0.
	 */
	private static int s_deadlockSuspectedCounter;

	private Context m_context;
	private IOffloadStateObserver m_offloadMgr;
	private OSEventsDispatcher m_osEvntsDsp;
	/**
	 * Advanced through "Started", "registerOsRequestLstnr", "registerReceivers" and "Complete" as
	 * the constructor proceeds, so toString shows which step a failed construction reached.
	 */
	private String m_ctorState = "Uninit";
	/**
	 * Grows by appended step names during init(), e.g.
	 * "Started->m_connSwtchr.init->checkProvisionFile->callInitActions->Complete" after a full
	 * run.
	 */
	private String m_initState = "Uninit";
	private WeFiEngineContext m_engnCtx;
	private ConnectionSwitcher m_connSwtchr;
	private WeFiScheduledFuture m_scheduled;
	private WeFiScheduledFuture m_pollingScheduledTask;
	private StatisticsManager m_StatisticsMgr;
	/**
	 * 0 means no removal has been scheduled yet; the first polling run only schedules one, an hour
	 * ahead.
	 */
	private long m_nextRemoveProfilesTime;
	private long m_nextInstalledAppsNotifTime;
	private EngineService m_engineService;


	/** work to be done on the timer thread "pollingTask" */
	private WeFiTimerTask m_pollingTask = new WeFiTimerTask("pollingTask", false) {
		private static final String TAG = "WeFiTimerTask";

		// Both timestamps start at 0, so the first run after start performs both checks, because
		// the current time minus 0 exceeds either interval.
		private long m_lastMobileDataCheckTime = 0;
		private long m_lastEngineDeadlockCheckime = 0;

		@Override
		public void onTimerRun() {
			Log.d(TAG, "onTimeRun");

			Thread.currentThread().setName("pollingTask"); // TODO - For logging only

			long timeMillis = WeFiTimeType.currentTimeMillis();
			// Throttles the mobile-data check to once every 30 s even though this task runs every
			// 2 to 6 s.
			if ((timeMillis - m_lastMobileDataCheckTime) >= MOBILE_DATA_CHECK_INTERVAL_MILLIS) {
				m_lastMobileDataCheckTime = timeMillis;
				// The timestamp is updated even with the screen off, so a check skipped while the
				// screen is off is not retried until another full interval has passed.
				if(m_engnCtx.osState().screenIsOn()) {
					m_osEvntsDsp.checkMobileDataAvailable();
				}
			}
			if ((timeMillis - m_lastEngineDeadlockCheckime) >= ENGINE_DEADLOCK_CHECK_INTERVAL_MILLIS) {
				Log.d(TAG, "onTimeRun checking ....");
				m_lastEngineDeadlockCheckime = timeMillis;
				// Reads when the ENGINE_CORE pool last showed activity; this task runs on its own
				// timer, so it can still observe ENGINE_CORE while that pool is stuck.
				ThreadActivityInfo lastInfo = WeFiRunnable
						.getLastActivityInfo(PoolExecutor.ENGINE_CORE);
				// With no recorded activity time nothing can be measured, so the suspicion state
				// is cleared as if ENGINE_CORE were active.
				if (lastInfo.getLastActivityTimeExists()) {
					long inactiveTime = lastInfo.getInactiveTimeMillis();
					if (inactiveTime > MAX_ENGINE_CORE_INACTIVE_TIME_CRASH) {
						WeFiRunnable.LOG
								.w("Engine_Core hold state detected, inactive time=",inactiveTime,
										" counter=",s_deadlockSuspectedCounter);

						// Reached only after two earlier consecutive over-limit checks have raised
						// the counter to 2; below that the check just increments it.
						if (s_deadlockSuspectedCounter >= MAX_ENGINE_CORE_SUSPECTED_COUNTER) {

							// The report is sent once per stall; the flag stays set until a later
							// check sees ENGINE_CORE active again.
							if (!s_deadlockCrashSent) {
								WeFiRunnable.LOG.w("Engine_Core deadlock suspected!");
								SingleWeFiApp.debugToast(true,"Suspected deadlock!");
								ErrorReportsMngr.errorReport(new Exception("Suspected deadlock on ENGINE_CORE"),
										"inactive time=", inactiveTime);
								s_deadlockCrashSent = true;
							}
							// Killing needs both the counter limit and more than 100,000 ms of
							// inactivity, e.g. a stall of 105 s on the third over-limit check ends
							// the process, while one of 90 s only reports.
							if (inactiveTime > MAX_ENGINE_CORE_INACTIVE_TIME_KILL) {
								SingleWeFiApp.debugToast(false, "Restarting WeFi");
								WeFiRunnable.LOG.e("Engine_Core deadlock Killing WeFi due to a suspected deadlock");
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						} else {
							s_deadlockSuspectedCounter++;
						}
					} else {
						s_deadlockCrashSent = false;
						s_deadlockSuspectedCounter = 0;
					}
				} else {
					s_deadlockCrashSent = false;
					s_deadlockSuspectedCounter = 0;
				}
			}

			// Runs the hourly allowed-profile removal from this thread, independent of ENGINE_CORE
			// activity.
			removeAllowedProfilesIfRequired(timeMillis);

			Log.d(TAG, "onTimeRun - call observers");
			// notify all the registered observers
			WeFiTimeFactory.unq().callPollingThreadObservers(timeMillis);
			// Scheduling the next run at the end keeps runs from overlapping and re-reads the
			// screen state for each delay.
			schedulePollingTimer();
		}
	}; // m_pollingTask


	/**
	 * The first call (field still 0) only schedules the removal at now + 3,600,000 ms. Later calls
	 * remove profiles when now is strictly past that time and push the next removal an hour ahead.
	 * A call landing exactly on the scheduled time passes the outer test but matches neither
	 * branch, so removal waits for the next poll.
	 */
	private void removeAllowedProfilesIfRequired(long timeMillis) {
		if(timeMillis >= m_nextRemoveProfilesTime){
			if(m_nextRemoveProfilesTime == 0){
				m_nextRemoveProfilesTime = timeMillis + REMOVE_ALLOWED_PROFILES_INTERVAL_IN_MILLISECOND;
				LOG.d("removeAllowedProfilesIfRequired, next delete profiles scheduled to ",m_nextRemoveProfilesTime);
			}else if(timeMillis > m_nextRemoveProfilesTime){
				m_nextRemoveProfilesTime = timeMillis + REMOVE_ALLOWED_PROFILES_INTERVAL_IN_MILLISECOND;
				m_connSwtchr.removeAllowedProfiles();

				LOG.d("removeAllowedProfilesIfRequired, delete profiles and next delete profiles scheduled to ",m_nextRemoveProfilesTime);

			}
		}
	}


	/** work to be done on the Engine_CORE thread */
	private WeFiTimerTask m_engineCorePollTimer = new WeFiTimerTask("engineCorePollTask", false) {
		// Created once and reused for every poll; each run submits it again to ENGINE_CORE.
		WeFiRunnable m_pollingOnEngineCoreRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE,
				"m_pollingOnEngineCoreRnbl") {
			@Override
			public void onRun() throws Exception {
				// Errors from the switcher are logged and swallowed so the rescheduling below
				// still runs and the chain continues.
				try {
					m_connSwtchr.doPollingActionsOnEngineCore(WeFiTimeType.currentTimeMillis());
				} catch (Throwable error) {
					LOG.ex(error);
				}
				// The next poll is scheduled from ENGINE_CORE itself, so if that pool stalls this
				// chain stops, which is the condition pollingTask watches for.
				if(m_engnCtx.osState().screenIsOn()){
					m_scheduled = WeFiThreadPool
							.scheduleOneTimeTask(m_engineCorePollTimer, MEASUREMENT_TIMER_INTERVAL_IN_MILLISECOND_SCRN_ON);
				}else{
					m_scheduled = WeFiThreadPool
							.scheduleOneTimeTask(m_engineCorePollTimer, MEASUREMENT_TIMER_INTERVAL_IN_MILLISECOND_SCRN_OFF);
				}

			}
		};

		@Override
		public void onTimerRun() {
			Thread.currentThread().setName("engineCorePollTask"); // TODO - For logging only
			// The timer thread only hands the poll off to ENGINE_CORE and records the current
			// activity; it does no switcher work itself.
			m_pollingOnEngineCoreRnbl.submitOnThreadPool();
			String currentActivity = SingleWeFiApp.getInstance().getCurrentActivity();
			// Records the current activity name with a timestamp in the engine context, then
			// passes the same name on as a WiFi-settings activity report.
			m_engnCtx.addLastActivity(currentActivity,WeFiTimeType.currentTimeMillis());
			m_engnCtx.reportWifiSettingActivity(currentActivity);
		}
	}; // m_engineCorePollTimer

	/**
	 * Builds the core objects and registers OS listeners in a fixed order, advancing m_ctorState
	 * at each step. Any exception is turned into a fatal crash report rather than thrown, so a
	 * caller can receive an instance whose later fields are still null; toString then shows how
	 * far construction got.
	 */
	public Engine(Context ctx, EngineService engineService) {
		try {
			m_context = ctx;
			m_ctorState = "Started";

			LOG.ds("Started ");

			WfOffloadStateMgr offloadMgr = null;

			// The offload manager is optional: if getting it throws, m_offloadMgr stays null and
			// both the context and the switcher are built with a null offload state manager.
			try {
				m_offloadMgr = WfOffloadMgr.getInstance();
			} catch (Throwable e) {
				LOG.i("Initiate WfOffloadMgr failed: m_offloadMgr=", m_offloadMgr, ",error=", e);
			}

			if (m_offloadMgr != null)
				offloadMgr = WfOffloadStateMgr.getInstance();

			m_engnCtx = new WeFiEngineContext(offloadMgr);
			m_connSwtchr = new ConnectionSwitcher(offloadMgr);

			m_engineService = engineService;

			m_osEvntsDsp = new OSEventsDispatcher(m_engnCtx);
			m_ctorState = "registerOsRequestLstnr";
			OsObjects.factory().wifiCmds().registerOsRequestLstnr(m_osEvntsDsp);

			// Publishes the context through the static holder before broadcast receivers are
			// registered, so receiver callbacks can already reach it.
			EngineContext.m_engineContext = m_engnCtx;

			m_ctorState = "registerReceivers";
			m_osEvntsDsp.registerReceivers(ctx);
			m_ctorState = "Complete";

			// The cast requires the error config to be an EngineErrorReportsConfig; a
			// ClassCastException here is caught below and reported as a fatal init failure.
			EngineErrorReportsConfig errorReportConfig = (EngineErrorReportsConfig) ErrorReportsMngr.getErrorConfig();
			errorReportConfig.setEngineAndContext(this,m_engnCtx);
		} catch (Exception e) {
			ErrorReportsMngr.fatalCrashReport(true, e, "Wefi init failed");
		}
	}

	/**
	 * Static holder for the last constructed engine context; getEngineContext returns null until a
	 * constructor reaches the assignment, and quitWeFi does not clear it.
	 */
	public static class EngineContext{
		private static WeFiEngineContext m_engineContext;
		public static WeFiEngineContext getEngineContext(){
			return m_engineContext;
		}
	}

	/**
	 * Replaces any previous UpTimes and regenerates its values before logging them; toString
	 * prints whatever this last created.
	 */
	public static void createUpTimes() {
		s_uptTimes = new UpTimes();
		s_uptTimes.regenerateUpTimes();
		LOG.i("UpTimes: " , s_uptTimes);
	}

	/**
	 * Must run after the constructor and before the commands: copies asset files, wires the
	 * switcher into the context, listeners and setting changer, reports the current WiFi state and
	 * scan, registers the statistics listeners, then starts timers through callInitActions. Unlike
	 * the constructor, exceptions propagate to the caller. The first-run flag is read by
	 * checkIfCacheFilesWereDeleted before trackInstallation clears it, so their order matters.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void init(TInitMode imo, List<AssetsFileHolder> assetsFiles) throws Exception {

        FlowLogger.i("Engine init");

		m_initState = "Started->";
		// A null list skips copying; each entry is copied and then handed to the cross-platform
		// bridge by its name prefix.
		if(assetsFiles != null) {
			for (AssetsFileHolder assetsFile : assetsFiles) {
				copyAssetsFiles(assetsFile.getFileName(), assetsFile.getFileInputStream());
			}
		}

		// Stays null when the internal logs directory cannot be obtained, and null is then passed
		// to the context init.
		String crossFtpPath = null;
		File file = WeFiUtil.getCrossInternalLogsDir(m_context);
		if (file != null) {
			crossFtpPath = file.getAbsolutePath();
			LOG.d("crossFtpPath is ", crossFtpPath);
		}

		// The switcher fills every listener and handler slot of the context init besides the
		// events listener, mode and log path.
		m_engnCtx.init(
                SingleServiceContext.getInstance().engineEvntsLstnr(),
                imo,
                m_connSwtchr,
                m_connSwtchr,
                m_connSwtchr,
                m_connSwtchr,
                m_connSwtchr,
                m_connSwtchr,
                m_connSwtchr,
                crossFtpPath,
				m_connSwtchr);

		FlowLogger.i("EngineContext init done");

		m_initState += "m_connSwtchr.init->";
		// Registers this engine as the service command handler before the switcher is initialised
		// and begins listening for OS events and setting changes.
		SingleServiceContext.getInstance().setServiceCmds(this);
		m_connSwtchr.init(m_engnCtx, SingleServiceContext.getInstance().engineEvntsLstnr());
		m_osEvntsDsp.registerListener(m_connSwtchr);
		SingleWeFiApp.settingChanger().addSettingChangeLstnrItf(m_connSwtchr);

        FlowLogger.i("ConnectionSwitcher init done");

        m_initState += "checkProvisionFile->";

        FlowLogger.i("EngineContext checkProvisionFile done");

		// Acts once on the WiFi state already known to the dispatcher, since receivers only report
		// later changes.
		m_connSwtchr.actByWiFiState(m_osEvntsDsp.getOsState());

		// Sends the cached scan results to the bridge right away; a null or empty list sends
		// nothing.
		ArrayList<BeaconItf> scanList = m_engnCtx.apMan().readScanResults();
		if (scanList != null && scanList.size() > 0) {
			m_connSwtchr.reportScanToCross(scanList, false);
		}

		// The disconnect-reason manager is shared: it feeds the statistics manager and is also
		// registered on its own as an events listener below.
		BehaviorMgrItf behaviorMgr = m_engnCtx.cpBridge().behaviorMgr();
		DisconnectReasonMgr disconnectReasonMgr = new DisconnectReasonMgr(behaviorMgr);
		m_StatisticsMgr = new StatisticsManager(behaviorMgr, disconnectReasonMgr);

		SingleServiceContext.getInstance().engineEvntsLstnr().add(m_StatisticsMgr);
		SingleServiceContext.getInstance().engineEvntsLstnr().add(disconnectReasonMgr);
		SingleServiceContext.getInstance().engineEvntsLstnr().add(NotifMan.getInstance());
		SingleServiceContext.getInstance().engineEvntsLstnr().add(ErrorReportsMngr.eventsLstnr());
		// Runs before callInitActions so any bridge reset caused by changed ids happens before
		// measurements start.
		checkIfUniqueIdsHaveChanged();
		m_initState += "callInitActions->";
		callInitActions(imo);
		m_initState += "Complete";
		checkIfCacheFilesWereDeleted();
		trackInstallation();

		// The offload manager is registered with the state manager only at the end of init, after
		// the timers are running.
		if (m_offloadMgr != null) {
			WfOffloadStateMgr.getInstance().register(m_offloadMgr);
		}
	}

	/**
	 * Collects the names of deleted must-always-exist files, plus deleted after-install files
	 * unless this is the first run after install, into one builder and logs each group. The
	 * first-run flag must still be unchanged here, which is why init calls this before
	 * trackInstallation.
	 */
	private void checkIfCacheFilesWereDeleted() {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> deletedMustAlwaysExistsFiles = SingleWeFiApp.getInstance().getDeletedMustAlwaysExistsFiles();
		if (deletedMustAlwaysExistsFiles != null && deletedMustAlwaysExistsFiles.size() > 0) {
			String deletedStr = BaseUtilExt.buildStr(deletedMustAlwaysExistsFiles);
			LOG.w("found must exist files that were deleted:", deletedStr);
			sb.append(deletedStr).append(" ");
		}
		boolean isFirstInstall = EnginePrefs.getInstance().getFirstRunAfterInstall();
		boolean useExternalCP = EnginePrefs.getInstance().getCpUseExternalStorage();

		// should afterInstall list be checked?
		LOG.d("isFirstInstall:", isFirstInstall,",useExternalCp:", useExternalCP);
		if (!isFirstInstall) {
			ArrayList<String> deletedAfterInstallFiles = SingleWeFiApp.getInstance().getDeletedExistsAfterInstallFiles();
			if (deletedAfterInstallFiles != null && deletedAfterInstallFiles.size() > 0) {
				String deletedStr = BaseUtilExt.buildStr(deletedAfterInstallFiles);
				LOG.w("found must exist after install files that were deleted:", deletedStr);
				sb.append(deletedStr).append(" ");
			}
		}

		if (TextUtils.isEmpty(sb)) {
			// TODO : think if to execute or not
		}

	}

	/**
	 * Sends one analytics event per start, named "EngineStart" on normal starts. On the first run
	 * after install it clears the flag and uses "Install" or "Upgrade" instead, and when both
	 * campaign and channel ids are not -1 it also bumps a counter named like "wefiCampaign_7_3"
	 * for campaign 7 and channel 3. Any error is reported, not thrown.
	 */
	private void trackInstallation(){
		try {

			String installEvent = "EngineStart";

			int campaignId = EnginePrefs.getInstance().getCampaignID();
			int channelId = EnginePrefs.getInstance().getChannelID();
			UpgradeManager upgradeMgr = UpgradeManager.getInstance();

			IAnalyticsManager analytics = AnalyticsManager.getInstance();
			if(EnginePrefs.getInstance().getFirstRunAfterInstall()){
				EnginePrefs.getInstance().setFirstRunAfterInstall(false);
				if(upgradeMgr.isFirstInstall()){
					installEvent = "Install";
				}else{
					installEvent = "Upgrade";
				}
				analytics.trackEventEulaAccept();
				if(campaignId != -1 && channelId != -1){
					updateCustomCounter("WeANDSFInternal", "wefiCampaign_" + campaignId + "_" + channelId, WeANDSFCounterOperation.COUNTER_INCREASE, 1);
					analytics.trackEvent("Campaign",1,String.valueOf(campaignId),String.valueOf(channelId),installEvent);
				}
			}
			String deviceId = OsObjects.factory().cellCmds().getDeviceId();
			// Replaces '/', '\\', ':' and '?' with '_' so the values can be joined into one label,
			// e.g. "a:b/c?d" becomes "a_b_c_d".
			String buildFingerPrint = Global.quote(Build.FINGERPRINT).replace("/", "_").replace("\\", "_").replace(":", "_").replace("?", "_");
			String connServer = SingleWeFiApp.settingChanger().getConnectivityServerUrl().replace("/", "_").replace("\\", "_").replace(":", "_").replace("?", "_");
			StringBuilder sb = new StringBuilder();
			// Label layout is server_deviceId_fingerprint, each part already cleaned as above.
			sb.append(connServer).append("_").append(deviceId).append("_").append(buildFingerPrint);
			LOG.d("GA event:",installEvent,"-",sb);
			analytics.trackEvent(installEvent,1,sb.toString());

		}catch(Throwable e){
			ErrorReportsMngr.errorReport(e);
		}
	}


	/**
	 * A null name or stream returns at once without closing the stream; otherwise the stream is
	 * always closed in finally. An existing target file is not overwritten but is still passed to
	 * the bridge, so the copy made by an earlier run is reused. Names starting with "FW", "OPN" or
	 * "AppCat" select the bridge upgrade call; any other name is only logged.
	 */
	private void copyAssetsFiles(String fileName,InputStream fis) {
		if (fileName == null || fis == null){
			return;
		}
		OutputStream out = null;
		try {
			File targetFile = getTargetFile(fileName);
			if(!targetFile.exists()){
				out = new FileOutputStream(targetFile);

				copyStreams(fis, out);

				FlowLogger.i("Assets: ",fileName," copied successfully");

			}
			CrossPlatformBridge cpbridge = m_engnCtx.cpBridge();

			String targetFilePath = targetFile.getPath();
			if(fileName.startsWith("FW")){
				cpbridge.UpgradeFwProviderFile(targetFilePath);
			}else if(fileName.startsWith("OPN")){
				cpbridge.upgradeOpnFile(targetFilePath);
			}else if(fileName.startsWith("AppCat")){
				// The app-category file is passed on only when both the local uxt flag and partial
				// data collection are enabled; otherwise it is copied but left unused.
				if(EnginePrefs.getInstance().getWfUxtEnabledLocally() && EnginePrefs.getInstance().getPartialDataCollection()) {
					cpbridge.upgradeAppCategoryFile(targetFilePath);
				}
			}else{
				LOG.w("copyAssetsFiles: filename=", fileName, " is not Cross known type");
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e,"Assets file upgrade error: "+fileName);
		} finally {
			try {
				fis.close();
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LOG.e(e.toString());
			}
		}
	}

	private File getTargetFile(String filename){
		File tmpDir = getTmpDir();
		File file = new File(tmpDir,filename);
		return file;
	}

	/**
	 * Builds "<current cross-platform storage>/pidsTmp" and creates only that last directory
	 * level; the mkdir result is ignored, so an existing directory is used as is.
	 */
	private File getTmpDir(){
		String ts = SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation()+"/pidsTmp";
		File tmpDir = new File(ts);

		tmpDir.mkdir();

		return tmpDir;
	}

	/**
	 * Copies in 5000-byte chunks until read returns -1; a zero-length read writes nothing and
	 * loops again. Neither stream is closed here; the caller closes them.
	 */
	private void copyStreams(final InputStream in, final OutputStream out) throws IOException {
		byte[] buf = new byte[5000];
		for (int len = in.read(buf); len > -1; len = in.read(buf)) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Compares the persistent device id and, when the advertising-id pref is on, the advertising
	 * id with their stored values, saving any new value. An empty persistent id from the OS means
	 * the API is unavailable and is skipped. If either changed, the bridge is reset once here,
	 * which is why checkAdvertisingId is called with false so it does not reset by itself.
	 */
	private void checkIfUniqueIdsHaveChanged() {
		// check if changed persistent device id
		boolean changed1 = false;
		String persistentDeviceId = OsObjects.factory().persistentDeviceId();
		if(!TextUtils.isEmpty(persistentDeviceId)){
			// persistent device id is supported in the API
			String currentPersistentDeviceId = EnginePrefs.getInstance().getPersistentDeviceId();
			if(!TextUtils.equals(persistentDeviceId,currentPersistentDeviceId)){
				changed1 = true;
				EnginePrefs.getInstance().setPersistentDeviceId(persistentDeviceId);
				LOG.d("persistent device id has changed");
			}
		}

		// check if changed advertising id
		boolean changed2 = false;
		if(EnginePrefs.getInstance().getSendAdvertisingId()) {
			changed2 = checkAdvertisingId(false);
		}

		if(changed1 || changed2){
			m_engnCtx.cpBridge().resetCnc("One or more of the client's unique ids have changed.");
		}
	}

	@Override
	public void requestRealmsList() {
		try {
			// Runs on the caller's thread; failures are sent to the error reporter instead of
			// being thrown.
			m_connSwtchr.requestRealmsList();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public void getPreferncesList() {
		try {
			m_connSwtchr.getPreferncesList();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}



	@Override
	public void setUserPreference(final WeFiSpotPreference userPref) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setUserPreference") {
			@Override
			public void onRun() throws Exception {
				m_connSwtchr.onSetUserPreference(userPref);
				if(WeFiUserPreference.UPRF_NONE.equals(userPref.getUserPreference())){
                    updateCustomCounter("WeANDSFInternal", "UnBlackListedSpot", WeANDSFCounterOperation.COUNTER_INCREASE,1);
					AnalyticsManager.getInstance().trackEvent("UnBlackListedSpot",1,"");
				}
			}
		}.submitOnThreadPool();
	}

	/**
	 * Synchronized with stopMeasurements so the two futures are not replaced while being
	 * cancelled. The first engine-core poll always uses the screen-on delay; later ones pick the
	 * delay from the screen state.
	 */
	private synchronized void startMeasurements() {
		m_scheduled = WeFiThreadPool.scheduleOneTimeTask(m_engineCorePollTimer,
                MEASUREMENT_TIMER_INTERVAL_IN_MILLISECOND_SCRN_ON);
		schedulePollingTimer();
	}

	/**
	 * Cancels both timer chains and clears their futures; calling it again when already stopped
	 * does nothing.
	 */
	public synchronized void stopMeasurements() {
		if (m_scheduled != null) {
			m_scheduled.cancel(true);
			m_scheduled = null;
		}
		stopPollingTimer();
	}

	/**
	 * Stores the new future so stopPollingTimer can cancel the most recently scheduled run.
	 */
	private void schedulePollingTimer(){
		if(m_engnCtx.osState().screenIsOn()){
			m_pollingScheduledTask = WeFiThreadPool.scheduleOneTimeTask(m_pollingTask,
                    POLLING_THREAD_INTERVAL_IN_MILLISECOND_SCRN_ON);
		}else{
			m_pollingScheduledTask = WeFiThreadPool.scheduleOneTimeTask(m_pollingTask,
                    POLLING_THREAD_INTERVAL_IN_MILLISECOND_SCRN_OFF);
		}
	}

	private void stopPollingTimer(){
		if(m_pollingScheduledTask != null) {
			m_pollingScheduledTask.cancel(true);
			m_pollingScheduledTask = null;
		}
	}

	/**
	 * An auto restart lets the switcher run its after-crash handling, and a first run after
	 * install switches off the WiFi sleep policy. The crash indicator is then set to true before
	 * any polling starts. Location is requested and any last known location is fed to the switcher
	 * before the timers start and init completion is signalled.
	 */
	private void callInitActions(TInitMode imo) {
		LOG.ds("initMode=",imo," ");

		if (TInitMode.INM_AUTO_RESTART.equals(imo)) {
			m_connSwtchr.onFirstRunAfterCrash();
		} else if (TInitMode.INM_FIRST_RUN_AFTER_INSTALL.equals(imo)) {
			General.enableWiFiSleepPolicy(false); // TODO: Check again
		}
		EnginePrefs.getInstance().setCrashIndicator(true);

		m_connSwtchr.onScanReceived(); // TODO: Check if needed. TRY IT

		m_engnCtx.locationDetector().acquireCurrentLocation();
		WeFiLocation wflocation = WeFiLocationDetector.getLastLocation();
		if (wflocation != null) {
			m_connSwtchr.onLocationDetected(wflocation);
		}

		startMeasurements(); // Should initiate timers only
		m_connSwtchr.onEngineInitComplete();

		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
        wifiCmds.initProfileTracking();
		initAndRemoveProhibitedProfiles();
		
	}

	private void initAndRemoveProhibitedProfiles(){
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		// The prohibited substrings are always installed, even when removing profiles is skipped
		// below.
		cmds.setSubstringsOfProhibitedSsids(this.getSettingChanger().getWfApSelectCarrierProhibitedSsids());
		if (PermissionType.canReceiveScan()) {	// removal needs access to scan results
			cmds.removeProhibitedProfiles();
		}
	}


	@Override
    public void connect(final WeFiAPInfo ap, final String pswd, final boolean isRequestedByUser) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.connect") {
			@Override
			public void onRun() throws Exception {
				m_connSwtchr.onConnectRequest(ap, pswd, isRequestedByUser);
			}
		}.submitOnThreadPool();
	}

	/** remove an AP from all lists : temporary-AP list and permanent-AP list */
	@Override
	public void forgetAP(final WeFiAPInfo apInfo) {
		LOG.ds("Started ");

		// The context is checked on the pool thread because quitWeFi may have set it to null by
		// the time this runs; in that case nothing is counted either.
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.forgetAP") {
			@Override
			public void onRun() throws Exception {
				if (m_engnCtx != null) {

					m_engnCtx.apMan().forgetAP(apInfo, true);
					updateCustomCounter("WeANDSFInternal", "BlackListedSpot", WeANDSFCounterOperation.COUNTER_INCREASE,1);
					AnalyticsManager.getInstance().trackEvent("BlackListedSpot",1,"");
				}
			}
		}.submitOnThreadPool();
	}

    /**
     * copy a data file to the wefi directory on external storage
     * and show its content in a new activity
     *
     * @param fileName
     * @param isCopyOnly - if true then only copy the file entered in fileName to the sdcard
     */
    @Override
    public void openFile(final String fileName, final boolean isCopyOnly) {
        LOG.ds("Started ");

        new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.forgetAP") {
            @Override
            public void onRun() throws Exception {
                // The copy goes to "<external storage>/wefi" plus the last path segment of
                // fileName, e.g. "/logs/a.txt" becomes "<external>/wefi/a.txt". fileName must
                // contain '/', since substring(-1) would throw inside this task.
                String externalSD  = Environment.getExternalStorageDirectory().getPath();
                String newFileLocInSDCard = externalSD + "/wefi" + fileName.substring(fileName.lastIndexOf("/"));
                String alternativeLocInSDCard = Environment.getExternalStorageDirectory().getPath();
                //copy the file to wefi directory inside sdcard
                SingleWeFiApp.getInstance().copyFile((fileName.startsWith(alternativeLocInSDCard)) ? fileName : (SingleServiceContext.getInstance().getDataDir()) +fileName, newFileLocInSDCard);

                // Text-like extensions .ini, .txt and .xml open as text/plain; anything else uses
                // the wildcard type so the chooser offers any viewer.
                String mimetype = "*/*";
                if (fileName.endsWith(".ini") || fileName.endsWith(".txt") || fileName.endsWith(".xml")) {
                    mimetype = "text/plain";
                }
                // Copy-only requests stop after the copy, without building or starting a view
                // intent.
                if(isCopyOnly) {
                    return;
                }
                Intent viewIntent = new Intent();
                viewIntent.setAction(android.content.Intent.ACTION_VIEW);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    //new activity
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Shares the copied file through the FileProvider authority "<package>.provider"
                // with read permission granted, so the viewer can open it.
                viewIntent.setDataAndType(FileProvider.getUriForFile(SingleWeFiApp.getInstance().App(), SingleWeFiApp.getInstance().App().getPackageName() + ".provider", new File(newFileLocInSDCard)), mimetype);

                try {
                    SingleWeFiApp.getInstance().startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SingleWeFiApp.getInstance().App());
                    alertDialogBuilder.setTitle("Error")
                            .setMessage("No application found to open the required file.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            }
        }.submitOnThreadPool();
    }


    /** activate a wifi scan : handle scan results inside onScanReceived **/
	@Override
	public void refreshScan() {
		LOG.ds("Started ");
		// Runs directly on the caller's thread, not through ENGINE_CORE.
		m_connSwtchr.refreshScanByUser();
	}

	@Override
	public void setAutoMode(final boolean isAuto) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setAutoMode") {
			@Override
			public void onRun() throws Exception {
				// Switches the connection mode on ENGINE_CORE: automatic when true, otherwise
				// manual.
				m_connSwtchr.setNewConnectionMode(isAuto);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void setWiFi(final boolean on) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setWiFi") {
			@Override
			public void onRun() throws Exception {
				final WiFiCommands wc = OsObjects.factory().wifiCmds();
				if (on) {

					wc.turnOn();
				} else {
					wc.turnOff();
				}
			}
		}.submitOnThreadPool();
	}

	@Override
	public void quitWeFi() {
		LOG.ds("Started ");

		FlowLogger.i("=========== Starting Engine.quitWeFi ===========");

		m_osEvntsDsp.destroy(SingleWeFiApp.getInstance().App());

		stopMeasurements();

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.quitWeFi") {
			@Override
			public void onRun() throws Exception {
				FlowLogger.i("=========== perform  Engine.quitWeFi - OnRun ===========");

				EnginePrefs.getInstance().setQuitInProgress(true);
				m_engnCtx.engineLstnr().onQuit();

				m_connSwtchr.onWeFiQuit();

				// Tasks still queued when the pool shuts down are run inline on this thread, so
				// pending commands still execute while m_engnCtx is set.
				List<Runnable> notConnectedRunnables = WeFiThreadPool.shutDownNow();
				for(Runnable runnable : notConnectedRunnables){
					runnable.run();
				}

				m_engnCtx.stopMotionService();
				m_engnCtx.enableSensorManager(false);
				m_engnCtx.cpBridge().stop();
				m_engnCtx.locationDetector().stop();
				AnalyticsManager.stop();
				m_osEvntsDsp = null;
				m_engnCtx = null;

				FlowLogger.i("=========== before stopService EngineService ===========");
				SingleWeFiApp.getInstance().App().stopService(new Intent(SingleWeFiApp.getInstance().App(), EngineService.class));

				// The pool has already been shut down at this point, so the delayed stop uses a
				// separate java.util.Timer.
				Timer stopServiceTimer = new Timer();
				stopServiceTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						FlowLogger.i("=========== timer stopService EngineService ===========");

						SingleWeFiApp.getInstance().App().stopService(new Intent(SingleWeFiApp.getInstance().App(), EngineService.class));

						m_engineService.onDestroy();

					}
				}, 3000);

				FlowLogger.i("=========== finished Engine.quitWeFi ===========");

			}
		}.submitOnThreadPool();
	}


	/** generate an error report **/
	public void crashReport(final Exception e) {
		LOG.ds("Started ");

		// The report is made on ENGINE_CORE, so it is queued after any commands already submitted.
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.crashReport") {
			@Override
			public void onRun() throws Exception {
				ErrorReportsMngr.errorReport(e);
			}
		}.submitOnThreadPool();
	}

	/** get the best AP : connected or not **/
	public WeFiAPInfo getMostAvailableAP() {
        WeFiAPInfo retVal = null;
        try{
            // Returns null when the bridge call throws; the error is reported instead.
            retVal = m_engnCtx.cpBridge().getMostAvailableAP();
        }catch (Throwable e){
			ErrorReportsMngr.errorReport(e);
        }
		return retVal;
	}

	@Override
	public void sendStatisticsEvent(final WeFiStatEventsITF statEvent) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.sendEvent") {
			@Override
			public void onRun() throws Exception {
				// The event is handed to the switcher on ENGINE_CORE; the log line below only
				// confirms it was queued.
				m_connSwtchr.sendStatisticsEvent(statEvent);
			}
		}.submitOnThreadPool();

		LOG.d("Engine.sendStatisticsEvent submited");
	}

	@Override
	public void ugmVenueWebUpdate(WeANDSFWifiInfoRequest apInfo, WeFiApAffinity affinity, WeANDSFUgmCategory ugmCategory, UgmDialogType ugmType) {
		if (apInfo == null) {
			UGM_LOG.d("Engine::ugmVenueWebUpdate - request ap is null");
			return;
		}

		WeFiAPInfo activeAp = General.cloneAccessPointItf(m_engnCtx.apMan().activeAp());
		if (activeAp == null) {
			UGM_LOG.d("Engine::ugmVenueWebUpdate - active ap is null,requestAp=",apInfo);
			return;
		}

		boolean sameSsid = TextUtils.equals(activeAp.getSSID(),apInfo.getSSID());
		boolean sameBssid = TextUtils.equals(activeAp.getBSSIDAsString(),apInfo.getBSSIDAsString());

		if (!sameSsid || !sameBssid) {
			UGM_LOG.d("Engine::ugmVenueWebUpdate - not the same ap as active ap: requestAp=",apInfo,",activeAp=",activeAp);
			return;
		}

		UGM_LOG.d("Engine::ugmVenueWebUpdate - aff=", affinity, ",ugmCategory=", ugmCategory, ",ugmType=", ugmType, ",ap=", activeAp);

		m_engnCtx.ugmMngr().ugmVenueWebUpdate(
				activeAp,
				affinity,
				ugmType,
				ugmCategory,
				m_connSwtchr
		);

	}

	@Override
	public void saveRealmCredentials(final String realmId, final String userName,
			final String password, final boolean autoLogin) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.SaveRealmCredentials") {

			@Override
			public void onRun() throws Exception {
				// Stored through the switcher on ENGINE_CORE; the caller is not told whether
				// saving succeeded.
				m_connSwtchr.saveRealmCredentials(realmId, userName, password, autoLogin);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void setAcceptTermsAutoLogin(final String realmId, final boolean autoLogin) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setAcceptTermsAutoLogin") {

			@Override
			public void onRun() throws Exception {
				m_connSwtchr.setAcceptTermsAutoLogin(realmId, autoLogin);
			}
		}.submitOnThreadPool();
	}

	/**
	 * Creates dst as a single directory level if needed and returns null if that fails. Otherwise
	 * copies the source into dst under the same file name with one channel transfer, replacing any
	 * file already there, and returns the new file.
	 */
	private File exportFile(File srcFullPath, File dst) throws IOException {
		if (!dst.exists()) {
			if (!dst.mkdir()) {
				return null;
			}
		}
		File toFile = new File(dst.getPath(), srcFullPath.getName());
		FileChannel src = null;
		FileChannel resultDst = null;
		try {
			src = new FileInputStream(srcFullPath).getChannel();
			resultDst = new FileOutputStream(toFile).getChannel();
		}
		catch (Throwable error) {
			error.printStackTrace();
		}

		try {
			src.transferTo(0, src.size(), resultDst);
		} finally {
			if (src != null) {
				src.close();
			}
			if (resultDst != null) {
				resultDst.close();
			}
		}
		return toFile;
	}

	@Override
	public void sendLogMail() {
		try {
			File[] files = ZippedFileLogger.getZipLogFilesList();

			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());

			File externalDir = m_context.getExternalFilesDir(null);
			File exportDir = new File(externalDir, timeStamp);
			exportDir.mkdirs();

			if (files != null) {
				// on a failed export the files exported so far are sent
				File[] newFileList = files;
				try {
					newFileList = new File[files.length];
					for (int i = 0; i < files.length; ++i) {
						newFileList[i] = exportFile(files[i], exportDir);
					}
				}
				catch (Throwable error) {
					LOG.e(error);
					Toast.makeText(m_context, "No Permissions For External Storage", Toast.LENGTH_LONG);
				}
				files = newFileList;
			}
            SingleServiceContext.getInstance().getSpecificMonitorInfo().sendLogMail(files);
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}

	}

	@Override
	public void removeProfiles(final RemoveProfilesType removeType) {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.removeProfiles") {

			@Override
			public void onRun() throws Exception {
				m_connSwtchr.removeProfiles(removeType);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void ForceWisprLogin() {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.ForceWisprLogin") {

			@Override
			public void onRun() throws Exception {
				// Runs on ENGINE_CORE; any exception from the bridge is left to the WeFiRunnable
				// wrapper.
				m_engnCtx.cpBridge().ForceWisprLogin();
			}
		}.submitOnThreadPool();
	}

	@Override
	public void ForceServerTalk() {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.ForceServerTalk") {

			@Override
			public void onRun() {
				// A WfException from the bridge becomes a debug toast carrying its message instead
				// of propagating.
				try {
					m_engnCtx.cpBridge().ForceServerTalk();
				}
				catch(WfException e) {
					SingleWeFiApp.debugToast(true, "Could not start talking:\n" + e.getMessage());
				}
			}
		}.submitOnThreadPool();
	}

    @Override
	public void uploadAllUxtFiles() {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.uploadAllUxtFiles") {

			@Override
			public void onRun() throws Exception {
				m_engnCtx.cpBridge().uploadAllUxtFiles();
			}
		}.submitOnThreadPool();
	}

    @Override
	public void launchUxtFileCreation() {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.launchUxtFileCreation") {

			@Override
			public void onRun() throws Exception {
				m_engnCtx.cpBridge().launchUxtFileCreation();
			}
		}.submitOnThreadPool();
	}

    @Override
	public void sendDebugInfo() {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.sendDebugInfo") {

			@Override
			public void onRun() throws Exception {
				m_engnCtx.cpBridge().sendDebugInfo();
			}
		}.submitOnThreadPool();
	}

	@Override
	public void ForceBandwidthTest() {
		LOG.ds("Started ");
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.ForceBandwidthTest") {

			@Override
			public void onRun() {
				// As with ForceServerTalk, a WfException becomes a debug toast with its message.
				try {
					m_engnCtx.cpBridge().ForceBandwidthTest();
				}
				catch(WfException e) {
					SingleWeFiApp.debugToast(true, "Could not start bandwidth test\n" + e.getMessage());
				}
			}
		}.submitOnThreadPool();
	}


	@Override
	public String toString() {
		return BaseUtilExt.buildStr(
				"CtorState=", m_ctorState,
				", InitState=", m_initState,
				"\nctx=", m_engnCtx,
				"\nUpTimes=", s_uptTimes
		);
	}

	@Override
	public void startForegroundService(Notification notification) {
		// Ignored when no service was given to the constructor.
		if (m_engineService != null) {
			m_engineService.startForegroundService(notification);
		}
	}

	@Override
	public void stopForegroundService() {
		if (m_engineService != null) {
			m_engineService.stopForegroundService();
		}
	}

	@Override
	public void killWeFiProcess() {
		try {
			// Ends this app's own process by its own pid; anything that throws is reported.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Throwable error) {
			ErrorReportsMngr.errorReport(error);
		}

	}

	@Override
	public void setProperty(SettingsProperties propKey, WeFiSettingsData propValue) {
		SingleWeFiApp.settingChanger().setProperty(propKey, propValue);
	}

	@Override
	public void setFilterScanList(List<WeFiAPInfo> filterScanList) {
		// Runs on the caller's thread, unlike most commands, and goes straight to the AP manager.
		m_engnCtx.apMan().setFilterScanList(filterScanList);
	}


	@Override
	public IWefiSettingChanger getSettingChanger() {
		return SingleWeFiApp.settingChanger();
	}

	@Override
	public void notifySpocDisplayed() {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.notifySpocDisplayed") {
			@Override
			public void onRun() {
				m_engnCtx.cpBridge().SpocDisplayed();
			}
		}.submitOnThreadPool();

	}

	@Override
	public void notifySpocClicked(final WeFiSpocButton spocButton) {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.notifySpocClicked") {
			@Override
			public void onRun() {
				m_engnCtx.cpBridge().SpocClicked(spocButton);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void setDefaultNotifSettings() {
		// Writes the setting only when it differs from the default; the default value must not be
		// null because equals is called on it.
		String defaultInetNotif = WeFiPrefsDefaults.getInstance().engine_getNotificationSetting();
		String currInetNotif = EnginePrefs.getInstance().getCurInetNotif();
		if(!defaultInetNotif.equals(currInetNotif)){
			SingleWeFiApp.settingChanger().setCurInetNotif(defaultInetNotif);
		}
	}

	@Override
	public void notifyNotificationCleared() {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.notifyNotificationCleared") {
			@Override
			public void onRun() throws Exception {
				m_engnCtx.cpBridge().notifyNotificationCleared();
			}
		}.submitOnThreadPool();
	}

	@Override
	public void doInternetTest() {
		LOG.ds("Started ");

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.doInternetTest") {
			@Override
			public void onRun() throws Exception {
				boolean isCnctd = OsObjects.factory().wifiCmds().isConnected();
				LOG.d("Engine.doInternetTest.onRun wifiState=",m_engnCtx.osState().wifiState(),", isCnctd=",isCnctd);
				// The test runs only when the tracked OS state is CONNECTED and the WiFi commands
				// also report a connection, so a disagreement between the two skips it.
				if ((m_engnCtx.osState().wifiState() == WiFiState.CONNECTED) && isCnctd) {
					m_engnCtx.cpBridge().doInternetTest();
				}
			}
		}.submitOnThreadPool();
	}

	@Override
	public void requestLocation() {
		m_connSwtchr.onLocationRequest();
	}

	@Override
	public void findWifi(WeANDSFSearchFilter searchFilter, SdkClient apiClient, boolean includeOpneds) throws Exception {
		FlowLogger.i("searchFilter:",searchFilter);

		m_engnCtx.cpBridge().findWifi(searchFilter,apiClient,includeOpneds);
	}

	@Override
	public List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> networks) {

		return m_engnCtx.cpBridge().prioritizeNetworks(networks);
	}

	@Override
	public String getWeFiTechStateAsJson(){
		// Because isInitialized returns true in this class, the WiFi on/off state is always filled
		// in; the result is serialised to JSON with GsonConvert.
		WeFiTechStateObject weFiTechStateObject = new WeFiTechStateObject();

		boolean isInitilized = isInitialized();

		weFiTechStateObject.setIsEngineInitilized(isInitilized);
		if(isInitilized){
			weFiTechStateObject.setIsWiFiOn(OsObjects.factory().wifiCmds().isOn());
		}
		weFiTechStateObject.setWiFiControllerData(m_engnCtx.cpBridge().getWiFiControllerData());
		weFiTechStateObject.setWeFiLocationData(m_engnCtx.engineState().getLocation());

		return GsonConvert.writeToJson(weFiTechStateObject);
	}

	@Override
	public String getMeasurementsAsJson(){
		Log.d("Engine", "Behavior - getMeasurementsAsJson");

		CrossPlatformBridge cpBridge = m_engnCtx.cpBridge();
        BehaviorMgrItf behaviorMgr = cpBridge.behaviorMgr();

        // Builds a behavior request from the bridge's behavior manager and converts it to a JSON
        // string.
        return BehaviorRequestHandler.fromReqBehaviorToJsonStr(BehaviorRequestHandler.getBehaviorRequest(behaviorMgr));
	}

    @Override
    public List<String> getFileList() {
        List<String> fileList = SingleServiceContext.getInstance().getInnerFilesDescAsArr();
        // With a context present, external entries are added when the current cross-platform
        // location differs from the internal one; without one, the stored external-storage setting
        // decides. External entries follow a "-- External Storage --" separator added to the inner
        // list.
        if((m_engnCtx != null) ? !SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation().equals(WeFiUtil.getInternalCrossPlatformStorageLocation(m_context))
                : SingleServiceContext.settingChanger().getCpUseExternalStorage()) {
            fileList.add("-- External Storage --");
            fileList.addAll(SingleServiceContext.getInstance().getExternalCrossPlatformFilesDescAsArr());
        }
        return fileList;
    }

	@Override
	public void getProfilesList() {
		m_connSwtchr.getProfilesList();
	}


	@Override
	public void clearReportedApList() {
		m_engnCtx.cpBridge().clearReportedApList();
	}

	@Override
	public long updateCustomCounter(String apiKey, String counterName, WeANDSFCounterOperation oper, long count) {
		// Stays -1 when the counter is sent by intent or when an error is reported, so only the
		// local path returns a real count.
		long updatedCount = -1;
		try {
			// The counter is updated locally only when uxt is enabled both locally and by the
			// server; otherwise it is sent by intent through MultipleInstancesHelper.
			boolean sendLocal = EnginePrefs.getInstance().getWfUxtEnabledLocally() &&
					EnginePrefs.getInstance().getServerUxtEnabled();
			if(sendLocal){
				updatedCount = m_StatisticsMgr.notifyUpdateCustomCounter(apiKey, counterName, oper, count);
			}else{
				MultipleInstancesHelper.sendUpdateCustomCounterIntent(SingleWeFiApp.getInstance().App(),
						apiKey, counterName, oper, count);
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		return updatedCount;
	}

	@Override
	public WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest param) {
		return m_engnCtx.cpBridge().retrieveNetworkInfo(param);
	}

	@Override
	public long getLastCacheUpdateTime() {
		return m_engnCtx.cpBridge().getLastCacheUpdateTime();
	}

	@Override
	public void setMockCellLocation(WeFiLocation mockLocation) {

		m_engnCtx.locationDetector().setMockLocation(mockLocation);
	}

	@Override
	public void disconnect(){
		// Queued on ENGINE_CORE; it disables the current network and disconnects.
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.disconnect") {
			@Override
			public void onRun() throws Exception {
				LOG.i("Engine.disconnect activated");
				WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
                Log.d("checkInternet", "No Connection - calling disableNetworkAndDisconnect ");
				wifiCmds.disableNetworkAndDisconnect();
			}
		}.submitOnThreadPool();
	}

	@Override
	public void onOpaNotifRemoved(){
		m_connSwtchr.onOpaNotifRemoved();
	}

	@Override
	public void notifyConnectionModeStatus(){
		// Reads the current mode and active AP at call time on the caller's thread and passes both
		// to the bridge.
		m_engnCtx.cpBridge().notifyConnectionModeStatus(m_engnCtx.currConnMode().type(), m_engnCtx.apMan().activeAp());
	}

	@Override
	public void onAppChangeAction(final WeFiAppChange appAction, final String appPckg, final String appVer){

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.onAppChangeAction") {
			@Override
			public void onRun() throws Exception {
				LOG.i("Engine.onAppChangeAction activated");
				m_connSwtchr.onAppChangeAction(appAction, appPckg, appVer);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void setMotionType(final int motionType, final int probability){

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setMotionType") {
			@Override
			public void onRun() throws Exception {
				// The raw int is converted with WeFiMotionType.fromInt on ENGINE_CORE before being
				// passed on with its probability.
				WeFiMotionType motionType1 = WeFiMotionType.fromInt(motionType);
				m_connSwtchr.setMotionType(motionType1, probability);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void setMotionActivity(final DetectedActivity mostProbableActivity, final List<DetectedActivity> probableActivities){

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setMotionType") {
			@Override
			public void onRun() throws Exception {
				// The caller's lists are read when the task runs, not at call time. Each
				// DetectedActivity's type and confidence are copied into a WfDetectedActivity, and
				// the most probable one is wrapped with that list.
				List<WfDetectedActivity> detectedActivity = new ArrayList<>();
				for(DetectedActivity activity : probableActivities) {
					detectedActivity.add(new WfDetectedActivity(activity.getType(), activity.getConfidence()));
				}
				m_connSwtchr.setMotionActivity(new WfMotionActivity(
					mostProbableActivity.getType(),
					mostProbableActivity.getConfidence(),
					detectedActivity));
			}
		}.submitOnThreadPool();
	}

	@Override
	public void setBarPressure(final int barPressureMbar){

		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "Engine.setBarPressure") {
			@Override
			public void onRun() throws Exception {
				// Pressure in millibars is passed through unchanged on ENGINE_CORE.
				m_connSwtchr.setBarPressure(barPressureMbar);
			}
		}.submitOnThreadPool();
	}

	@Override
	public void enableSensorManager(boolean enable){
		m_engnCtx.enableSensorManager(enable);
	}

	@Override
	public void saveAPstoOfflineCache() throws Exception {
		m_engnCtx.cpBridge().saveAPstoOfflineCache();
	}

	@Override
	public void cleanOfflineCache() throws Exception {
		m_engnCtx.cpBridge().cleanOfflineCache();
	}

	@Override
	public boolean checkAdvertisingId(boolean registerOnChange){

		// The stored id is passed to the OS lookup, and an empty result is ignored so the stored
		// id is kept. A new value is stored and reported as changed. The bridge is reset only when
		// registerOnChange is true, e.g. a change found from checkIfUniqueIdsHaveChanged returns
		// true without resetting here.
		String currentAdvertisingId = EnginePrefs.getInstance().getAdvertisingId();
		String advertisingId = OsObjects.factory().getAdvertisingId(currentAdvertisingId);
		boolean changed3 = false;
		if(!TextUtils.isEmpty(advertisingId)){
			if(!TextUtils.equals(advertisingId,currentAdvertisingId)){
				EnginePrefs.getInstance().setAdvertisingId(advertisingId);
				changed3 = true;
				LOG.d("advertising id has changed. from=",currentAdvertisingId,", to=",advertisingId);
			}
		}
		if(registerOnChange && changed3){
			m_engnCtx.cpBridge().resetCnc("Advertising id has changed.");
		}
		return changed3;
	}

	@Override
	public void notifyVoipCallEvent(WeFiVoipCallEvent voipCallEvent){
		m_engnCtx.cpBridge().notifyVoipCallEvent(voipCallEvent);
	}

	@Override
	public void notifyStayConnectedEvent(WeFiStayConnectedEvent stayConnectedEvent){
		LOG.d("notifyStayConnectedEvent(Engine)");
		m_engnCtx.cpBridge().notifyStayConnectedEvent(stayConnectedEvent);
	}

	@Override
	public void setUserPlanType(String subscriberType) {
		LOG.d("setUserPlanType subType=", subscriberType);
		try {
			// A null type is ignored; otherwise it is saved under "/wefi/preferences" with key
			// "subscriber_type", the same place getUserPlanType reads.
			if (subscriberType != null)
				WfConfig.GetInstance().SetString("/wefi/preferences", "subscriber_type", subscriberType);
		} catch (Exception error) {
			LOG.e(error);
		}

	}

	@Override
	public String getUserPlanType() {
		WfConfigItf wfConfig = WfConfig.GetInstance();
		String subscriberType = null;
		try {
			// Returns null when no type is stored or the read throws.
			subscriberType = wfConfig.GetString("/wefi/preferences", "subscriber_type", null);
		} catch (Exception error) {
			LOG.e(error);
		}
		return subscriberType;
	}

	@Override
	public boolean isInitialized() {
		// Any constructed instance reports true here, whether or not the constructor or init
		// completed.
		return true; // It was inited if it exist so it is true..
	}

}
