/*
 * Decides when to run an internet and captive-portal check on the current Wi-Fi network and passes
 * the outcome to observers and analytics. Connection, credential, mode, timer and external-request
 * callbacks lead into startDetectionIfNeeded, which goes on only when the SSID differs from the
 * last one seen and Wi-Fi has an IP link. It then schedules the BackService job unless monitor
 * mode is on, a job is already running, or the SSID matches the skip mask. Results come back as a
 * "cpb_service_action" broadcast caught by the inner receiver, which re-checks reachability with
 * WfInternetChecker before reportResult notifies the observer, the debug observer and analytics.
 * Instances must come from Create so that construct runs after the constructor.
 */
package dtct;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.android.volley.VolleyError;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.impl.WfDebugInfoConfParams;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.cpb.BackService;
import com.bratenor.cpb.Cmn;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.net.util.CheckInternetCallback;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.net.util.WfInternetChecker;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.dtct.TAutoModeCaptiveStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;
import conf.wrap.WfVerificationSiteItf;

import dtct.wispr.TWisprProxyValues;

import java.util.ArrayList;

/**
 * This the implementation class for ServiceDetectorItf
 * It detects connectivity to the net.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServiceDetectorAdv implements ServiceDetectorItf, WfTimerObserverItf,
        WfConnectionChangeNotifierItf, WfInternetTesterObserverItf, WfConfigObserverItf,
        WfSystemStateMgrObserverItf {
    /**
     * Tester id passed by cancel() so a canceled result does not look as if it came from a real
     * internet tester.
     */
    private static final int PSEUDO_TESTER_ID = 0;
    private static int mTesterId = 1;

    private final ServiceDetectorObserverItf mObserver;
    private final WfServiceDetectionNotifierItf mNotifier;
    private WfCaptiveConnectDataSupplierItf mCaptiveConnectDataSupplier;
    private static final LoggerWrapper LOG  = LoggerWrapper.getLogger(LogSection.SERVICE_DETECTOR);

    private TimeFactoryItf mTimeFactory;
    /**
     * Start time in millis of the current detection.
     * reportResult() reports the time elapsed since then and resets it to 0.
     */
    private long m_durationInMillis;
    /**
     * Notification parameters from the latest InternetTester_OnResults call; reportResult forwards
     * whatever is stored here, so a broadcast result carries the parameters of the last tester or
     * cancel result.
     */
    private WfOpnConnectNotificationParamsItf m_opnConnectNotifParams;

    private boolean mAutomaticMode;
    private boolean mInternetExternallyDetected;
    /**
     * Static, so the SSID gate is shared by every instance; it starts empty, so the first
     * non-empty SSID always passes the gate.
     */
    private static String previousSSID = "";

    /**
     * 
     * @param observer See {@link ServiceDetectorObserverItf}
     */
    private ServiceDetectorAdv(ServiceDetectorObserverItf observer,
                               WfServiceDetectionNotifierItf notifier,
                               WfCurrentConnectionsStatusItf currentConnectionsStatus,
                               WfCaptiveConnectDataSupplierItf captiveConnectDataSupplier,
                               boolean sprintCmInstalled, ServiceDetectorObserverItf debugObserverItf,
                               WfApRealTimeInfoItf apRealTimeInfo) {
        // Only stores collaborators; the time factory stays null until construct() sets it, so
        // timers cannot be created before Create() returns.
        mObserver = observer;
        mNotifier = notifier;
        mCurrentConnectionsStatus = currentConnectionsStatus;
        mCaptiveConnectDataSupplier = captiveConnectDataSupplier;
        mTimeFactory = null;
        mSprintCmInstalled = sprintCmInstalled;

        mDebugObserver = debugObserverItf;
        mApRealTimeInfo = apRealTimeInfo;
    }

    public WfServiceDetectionNotifierItf GetNotifier() { return mNotifier; }
    
    /**
     * Creates new instance of {@link ServiceDetectorAdv}
     * 
     * @param observer See {@link ServiceDetectorObserverItf}
     * @param currentConnectionsStatus See {@link WfCurrentConnectionsStatusItf}
     * @param captiveConnectDataSupplier See {@link WfCaptiveConnectDataSupplierItf}
     * @param wefiRootDir The root folder which will be used for persistence.
     * @param serviceDetectionLogsDir The sub folder under the root folder, in which log files 
     * of {@link ServiceDetectorAdv} will be stored.
     * @return New instance of {@link ServiceDetectorAdv}
     * @throws WfException
     */
    public static ServiceDetectorAdv Create(ServiceDetectorObserverItf observer,
                                            WfServiceDetectionNotifierItf notifier,
                                            WfCurrentConnectionsStatusItf currentConnectionsStatus,
                                            WfCaptiveConnectDataSupplierItf captiveConnectDataSupplier,
                                            final String wefiRootDir, final String serviceDetectionLogsDir,
                                            WfConfigItf conf, boolean sprintCmInstalled,
                                            ServiceDetectorObserverItf debugObserverItf,
                                            WfApRealTimeInfoItf apRealTimeInfo)
            throws WfException
    {
        // The two-stage build lets construct() register this object as a config observer only
        // after every final field is assigned.
        ServiceDetectorAdv detectorAdv;
        detectorAdv = new ServiceDetectorAdv(observer, notifier, currentConnectionsStatus, captiveConnectDataSupplier, sprintCmInstalled, debugObserverItf, apRealTimeInfo);
        detectorAdv.construct(wefiRootDir, serviceDetectionLogsDir, conf);
        LOG.d("ServiceDetectorAdv Created");
        return detectorAdv;
    }

    /**
     * Second stage construction.
     * Called by the Create() factory method.
     * @throws WfException
     */
    private void construct(final String wefiRootDir, final String serviceDetectionLogsDir,
                           WfConfigItf conf) throws WfException {
        // Registration also reads the debug-info flag, which createOrDeleteSpecialLog needs
        // together with the log holder, so that call comes last.
        LoadWfConfigObserver(conf);
        mTimeFactory = TimeGlobals.GetFactory();
        try {
            // A failure here is logged and swallowed; the holder then stays null and the special
            // log stays off even when debug info is enabled.
            mSpecialLogHolder = WfSpecialLog.Create(wefiRootDir, serviceDetectionLogsDir, module);
        } catch (Throwable e){
            LOG.ex(e, "Service detector special log - Failed to create: ");
        }
        createOrDeleteSpecialLog();
    }

    private void LoadWfConfigObserver(WfConfigItf conf) {
        // Builds "/wefi/runtime/policy/srvDtct/num_inet_tests"; HandleConfigValue builds the same
        // two paths, so both methods must stay in step.
        String num_inet_test_param = SrvDtctFullPath("num_inet_tests");
        String debug_info_enabled_param = DebugInfoEnabledConfigPath();

        try {
            conf.AddObserver(num_inet_test_param, this);
            // A failure on the first AddObserver skips the second, but the debug flag is still
            // read from WfDebugInfoConfParams below.
            conf.AddObserver(debug_info_enabled_param, this);
        } catch (Exception e){
            LOG.ex(e, "Adding observer to WfConfig failed ");
        }

        mDebugInfoEnabled = WfDebugInfoConfParams.IsSendingToHttpEnabled();
    }

    @Override
    public void OnInternetExternallyDetected() {
        LOG.d("Got InternetExternallyDetected notification");
        // The flag is set under the object lock; startDetectionIfNeeded clears it each time a new
        // detection passes the SSID gate.
        synchronized (this) {
            mInternetExternallyDetected = true;
            LOG.d("Set InternetExternallyDetectedPending()=true");
        }
    }
    
    /**
     * Reports a canceled detection result.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void cancel() {
        // Goes through the normal result path, so a cancel reaches analytics like a tester result;
        // the isCaptive flag and the -1 duration are not used by that path.
        InternetTester_OnResults(TInternalServiceDetectorResult.ISDR_CANCELED,
                                 PSEUDO_TESTER_ID,
                                 OpnConnectNotificationParamsNullEnv(TInternalServiceDetectorResult.ISDR_CANCELED),
                                 false, -1);
    }

    private WfOpnConnectNotificationParamsItf OpnConnectNotificationParamsNullEnv(TInternalServiceDetectorResult resultToReport) {
        // Passes a null environment, so the parameters carry only the result code.
        return WfOpnConnectNotificationParams.Create(resultToReport, null);
    }

    @Override
    public void OnConnectionMode(boolean automaticMode,
                                 boolean internetAlreadyDetected) {
        // The mode is stored on every call, but detection starts only in automatic mode when
        // internet has not already been found; for example (true, false) starts detection and
        // (true, true) does not.
        mAutomaticMode = automaticMode;
        if (automaticMode && !internetAlreadyDetected) {
            LOG.d("auto conn mode: start dtct");
            startDetectionIfNeeded();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startDetectionIfNeeded() {
        // Detection runs once per SSID: if the current SSID equals the last one recorded, the call
        // returns at once, even when it comes from the timer, a forced login or a credentials
        // change.
        String ssid = Cmn.currSSID(SingleWeFiApp.getInstance().App());
        if (ssid.equals(previousSSID)) {
            return;
        } else {
            previousSSID = ssid;
        }

        // Cleared here, after the SSID gate, so an external detection reported before a network
        // change does not carry over to the new network.
        mInternetExternallyDetected = false;
        // The receiver is registered before any job is scheduled so the result broadcast from
        // BackService has a listener when it arrives.
        registerCpbActionReceiver();
        if (dualConnectionRisk())
            return;

        boolean wifiConnected = mCurrentConnectionsStatus.GetHasWiFiIpConnection();
        LOG.d("Check if detection needed: wifi=" + wifiConnected);
        Log.d(TAG, "startDetectionIfNeeded - Check if detection needed: wifi=" + wifiConnected);
        // Any pending scheduled test is dropped before deciding, so a stale timer cannot start a
        // second run for the same network.
        CancelTimer();

        if(wifiConnected) {
            // Without a Wi-Fi IP link nothing is scheduled, but the SSID has still been recorded,
            // so a later call for the same SSID will not run.
            RestartDetection();
        }
    }

    private void sendMessageIntent(TServiceDetectorResult action, String myIP) {
        try {
            Intent intent = new Intent();
            Log.d(TAG, "sendMessageIntent. action= " + action);
            Context appContext = SingleWeFiApp.getInstance().App().getApplicationContext();
            intent.setAction ("cpb_service_action");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("cpb_service_extra_action", action);
            intent.putExtra("cpb_service_extra_myip", myIP);
            appContext.sendBroadcast(intent);
        } catch ( Throwable e ) {
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void RestartDetection() {
        Log.d(TAG, "SingleServiceContext.getInstance().isWiFiNetCaptive() = " + SingleServiceContext.getInstance().isWiFiNetCaptive());

        // Nothing runs in monitor mode, nor while a BackService job is still in progress, which
        // also keeps two checks from overlapping.
        if ((EnginePrefs.getInstance().monitorMode() != ProvisionClientMode.MONITOR_MODE) && (!BackService.isInProgress()) ) {
            // Start time for the duration that reportResult computes when the broadcast result
            // returns.
            m_durationInMillis = System.currentTimeMillis();
            String WifiMatch = WifiMask.getWifiMaskToSkip(SingleWeFiApp.getInstance().App());
            String SsidMatch = Cmn.currSSID(SingleWeFiApp.getInstance().App());
            // Case-insensitive substring match; for example, mask "guest" matches SSID "Guest-5G".
            boolean is_mask_match =   SsidMatch.toLowerCase().contains(WifiMatch.toLowerCase());
            // An empty mask would match every SSID through contains(""), so the emptiness check is
            // what keeps an unset mask from skipping all networks.
            if ((WifiMatch.isEmpty() == false) && (is_mask_match == true)) {
                Log.d(TAG, "BackService not sent");
                WifiMask.catchWifiToSkip(SingleWeFiApp.getInstance().App());
            }
            else {
                JobScheduler mJobScheduler = (JobScheduler) SingleWeFiApp.getInstance().App().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job id 1 with 1 ms minimum latency and 1 ms deadline asks the scheduler to run
                // BackService almost at once; scheduling again with the same id replaces a job
                // still pending under that id.
                JobInfo mJobInfo = new JobInfo.Builder(1, new ComponentName(SingleWeFiApp.getInstance().App(), BackService.class)).setMinimumLatency(1).setOverrideDeadline(1).build();
                mJobScheduler.schedule(mJobInfo);

                Log.d(TAG, "BackService sent");
            }
        }

    }

    private void registerCpbActionReceiver() {
        try {
            // The receiver object is reused once created. registerReceiver is called only when
            // it is created.
            if (mCpbActionRcvr != null)
                return;
            mCpbActionRcvr = new CpbActionBroadCastReceiver();

            IntentFilter intFilt = new IntentFilter();
            intFilt.addAction("cpb_service_action");
            // From API 33 the receiver is registered as not exported, so only broadcasts from this
            // app's package reach it; older releases take the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SingleServiceContext.getInstance().App().registerReceiver(mCpbActionRcvr, intFilt, Context.RECEIVER_NOT_EXPORTED);
            } else {
                SingleServiceContext.getInstance().App().registerReceiver(mCpbActionRcvr, intFilt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only after unregisterReceiver returns without throwing, so the next
     * registerCpbActionReceiver creates and registers a fresh receiver.
     */
    private void unregisterCpbActionReceiver(){
        try {
            if (mCpbActionRcvr != null)
                SingleServiceContext.getInstance().App().unregisterReceiver(mCpbActionRcvr);
            mCpbActionRcvr = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnForceLogin(){
        // Passes through the same SSID gate, so a forced login on an unchanged SSID does not start
        // a new run.
        startDetectionIfNeeded();
    }

    @Override
    public void OnExternalDetectionRequest() {
        LOG.d("Got external service detection request");
        // Checking the link first keeps a request made without Wi-Fi from recording the SSID and
        // registering the receiver.
        boolean wifiConnected =
                mCurrentConnectionsStatus.GetHasWiFiIpConnection();
        if (wifiConnected) {
            startDetectionIfNeeded();
        } else {
            LOG.w("OnExternalDetectionRequest when Wi-Fi not connected. Ignoring.");
        }
    }

    private boolean dualConnectionRisk(){
        return false;
    }


    private boolean dualConnectionDelay() throws WfException {
        boolean dualConnected;
        synchronized (this) {
            LOG.ds("ServiceDetectorAdv.dualConnectionDelay started");
            // to prevent race condition only one thread should modify delay values at a time.
                dualConnected = mCurrentConnectionsStatus.GetHasWiFiIpConnection() && mCurrentConnectionsStatus.GetIsCellConnected();
                LOG.d("dual-conn delay: dual=", dualConnected, ",reason=", ",in-delay=", mInDualConnectionDelay, ",delay-counter=", mDualConnectionDelayCounter);

                if (mInDualConnectionDelay && (mDualConnectionDelayCounter > 1)) {
                    mDualConnectionDelayCounter = 0;
                    if (!dualConnected) {
                        mInDualConnectionDelay = false;
                        LOG.d("dual-conn delay: stop dual-conn delay");
                    } else {
                        ScheduleDualConnectionTest();
                        mInDualConnectionDelay = true;
                        mDualConnectionDelayCounter++;
                    }
                } else if (dualConnected) {
                    ScheduleDualConnectionTest();
                    mInDualConnectionDelay = true;
                    mDualConnectionDelayCounter++;
                } else {
                    mInDualConnectionDelay = false;
                    mDualConnectionDelayCounter = 0;
                }

            LOG.d("dual-conn delay: ",mInDualConnectionDelay,",delay-counter=",mDualConnectionDelayCounter);
            return mInDualConnectionDelay;
        }
    }

    private void ScheduleDualConnectionTest() throws WfException {
        // Five-second wait before the next whole test.
        final long DualConnectionTestDelayMilli = 5000;
        ScheduleServiceDetection(DualConnectionTestDelayMilli);
    }

    private void ScheduleServiceDetection(long timeoutMilli) throws WfException {
        // Timer callbacks of this context end in timer_OnTime, which restarts detection.
        SchedNextTest(timeoutMilli, ServiceDetector.TTimerContext.TC_ENTIRE_TEST);
    }

    private void SchedNextTest(long timeoutMilli, ServiceDetector.TTimerContext ctx) throws WfException {
        // At most one timer exists: the previous one is canceled before a new one replaces it.
        CancelTimer();
        mTimer = mTimeFactory.CreateTimer();
        mTimerContext = ctx;
        // The timeout is narrowed to int, so values above Integer.MAX_VALUE milliseconds (about
        // 24.8 days) would wrap.
        mTimer.Start((int)timeoutMilli, this, null);
    }

    private void CancelTimer(){
        WfTimerItf localTimer;
        synchronized (this) {
            // The timer is taken and cleared under the lock and canceled outside it, so two
            // concurrent callers cannot cancel the same timer twice and Cancel runs without
            // holding the monitor.
            localTimer = mTimer;
            mTimer = null;
        }

        if(localTimer != null)
            localTimer.Cancel();
    }

    @Override
    public void timer_OnTime(Object context) {
        // The context argument is ignored; every timer expiry takes the same path as a connection
        // change.
        startDetectionIfNeeded();
    }

    @Override
    public void ConnectionChange_OnConnectionChange() {
        LOG.d("Got connection changed notification");

        // A new connection resets the per-AP test counter and the auto-mode captive state, so
        // AutoModeCaptiveStatus reports ACS_NORMAL until that state changes again.
        mTestCounterForSameApAndCredentials = 0;

        LOG.d("new connection, reset auto-mode captive state");
        mAutoModeCaptiveDisconnectState =
                ServiceDetector.TAutoModeCaptiveDisconnectState.CDS_NONE;

        // Losing the Wi-Fi IP link yields a canceled result instead of a detection attempt.
        boolean hasLink = mCurrentConnectionsStatus.GetHasWiFiIpConnection();
        if(!hasLink) {
            Log.d("connDebug", "mCurrentConnectionsStatus does not not have flip con!! canceled");
            cancel();
        } else {
            startDetectionIfNeeded();
        }
    }

    @Override
    public void ConnectionChange_OnCredentialsChanged() {
        LOG.d("Got credentials changed notification");

        // Unlike a connection change, the auto-mode captive state is kept; only the counter is
        // reset.
        mTestCounterForSameApAndCredentials = 0;

        startDetectionIfNeeded();
    }

    @Override
    public void InternetTester_OnStartException(Exception e, WfVerificationSiteItf site, WfInternetTesterItf tester) {
    }

    @Override
    public void InternetTester_OnConnectionTimeout(int testerId) {
    }

    /**
     * Returning false tells the tester not to stay active after a successful connection.
     */
    @Override
    public boolean InternetTester_OnConnectionOkCheckIfShouldRemainActive(int testerId) {
        return false;
    }

    @Override
    public void InternetTester_OnResults(TInternalServiceDetectorResult serviceDetectorResult, int testerId, WfOpnConnectNotificationParamsItf opnConnectNotifParams, boolean isCaptive, long durationInMillis) {
        // Any internal result not matched below is reported as no internet.
        TServiceDetectorResult result = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
        // Stored before mapping so reportResult can attach these parameters to the next observer
        // notification.
        m_opnConnectNotifParams = opnConnectNotifParams;

        switch (serviceDetectorResult)
        {
            case ISDR_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                result = TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI;
                break;
            case ISDR_INTERNET:
                result = TServiceDetectorResult.WF_SERVICE_INTERNET;
                break;
            case ISDR_CANCELED:
                result = TServiceDetectorResult.WF_SERVICE_CANCELED;
                // falls through: a canceled result is reported as captive
            case ISDR_CAPTIVE:
                result = TServiceDetectorResult.WF_SERVICE_CAPTIVE;
                break;
            default:
                LOG.d("result not handled explicitly - no-internet by default");
                break;
        }

        // Tester results go only to analytics here; observers hear of results only through the
        // broadcast path in reportResult.
        reportCaptiveBypassResult(result);
    }

    @Override
    public void InternetTester_MeasuredCaptiveDetails(TCaptiveLoginType captivePortalType,
                                                      String captiveUrl, String finalBrowserUrl,
                                                      int testerId) {
        // Captive and WISPr details are passed to the observer unchanged; the tester id is not
        // forwarded.
        mObserver.ServiceDetector_MeasuredCaptiveDetails(captivePortalType, captiveUrl, finalBrowserUrl);
    }

    @Override
    public void InternetTester_MeasuredWisprDetails(String locationId,
                                                    String captiveUrl,
                                                    String wisprReply,
                                                    String wisprAbortLogin,
                                                    final TWisprProxyValues proxy,
                                                    String wisprLogOff,
                                                    int testerId) {
        mObserver.ServiceDetector_MeasuredWisprDetails(locationId, captiveUrl, wisprReply, wisprAbortLogin, proxy, wisprLogOff);
    }

    @Override
    public void InternetTester_OnStartOpnBypass() {
        this.mObserver.ServiceDetector_OnStartOpnBypass();
    }

    @Override
    public void InternetTester_OnCaptiveDetected() {
        mObserver.ServiceDetector_OnCaptiveDetected();
    }

    private void reportCaptiveBypassResult(TServiceDetectorResult result) {
        try {
            // Without login data there is nothing to describe the captive login, so no analytics
            // event is sent.
            if(mLoginData == null)
                return;

            // Placeholder SSID and no accepted terms are used when the login data has no captive
            // data supplier.
            String ssid = "<Unresolved>";
            boolean acceptTerms = false;
            WfCaptiveConnectDataSupplierItf cd = mLoginData.mCaptiveConnectDataSupplier;
            if(null != cd){
                ssid = cd.GetSsidString();
                acceptTerms = mLoginData.mCaptiveConnectDataSupplier.IsAcceptTerms();
            }
            // The BSSID is always sent empty.
            String bssidString = "";
            boolean wisprLogin = mLoginData.mIsLoggedInViaWispr;
            String captiveBypassResult = result.name();

            // Any failure while building or sending the event is logged and never reaches the
            // caller.
            AnalyticsManager.getInstance().trackCaptiveBypassResultEvent(ssid,
                    bssidString,
                    wisprLogin,
                    acceptTerms,
                    captiveBypassResult);
        } catch (Throwable t)
        {
            LOG.ex(t);
        }
    }

    @Override
    public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
        // Creation and change of a value are handled alike; removal leaves the current settings
        // untouched.
        HandleConfigValue(fullPath, value);
    }

    @Override
    public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue,
                                        WfConfigValueItf newValue) {
        HandleConfigValue(fullPath, newValue);
    }

    @Override
    public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
    }

    private void HandleConfigValue(final String fullPath, WfConfigValueItf value) {
        try {
            String num_inet_test_param = SrvDtctFullPath("num_inet_tests");
            String debug_info_enabled_param = DebugInfoEnabledConfigPath();

            // Paths are matched exactly, so a value under any other key is ignored.
            if (fullPath.equals(num_inet_test_param)) {
                mNumInetTests = value.GetInt32Prmtv();
            }else if (fullPath.equals(debug_info_enabled_param)) {
                // The new value itself is not read; the flag is queried again from
                // WfDebugInfoConfParams before the special log is switched.
                mDebugInfoEnabled = WfDebugInfoConfParams.IsSendingToHttpEnabled();
                createOrDeleteSpecialLog();
            }
        } catch (Throwable e) {
            LOG.ex(e, "fullPath = " + fullPath);
        }
    }

    private void createOrDeleteSpecialLog() {
        // NEVER start nor stop special log but by these conditions
        if (mDebugInfoEnabled){
            // Switching only swaps references: the holder made once in construct() is reused, so
            // toggling debug info never recreates or deletes the log.
            mSpecialLog = mSpecialLogHolder;
        }else{
            mSpecialLog = null;
        }
    }

    private String SrvDtctFullPath(final String valKey) {
        // Joins key and base with "/", for example "/wefi/runtime/policy/srvDtct" plus
        // "num_inet_tests".
        return SrvDtctKeyPath() + "/" + valKey;
    }

    private String DebugInfoConfigPath() { return "/wefi/runtime/debug_info_params"; }

    private String DebugInfoEnabledConfigPath() { return DebugInfoConfigPath() + "/enabled"; }

    private String SrvDtctKeyPath() { return "/wefi/runtime/policy/srvDtct"; }

    /**
     * Active means a BackService job is running, the same condition that makes RestartDetection do
     * nothing.
     */
    public boolean IsActive() {
        // Is there anything in progress
        return BackService.isInProgress();
    }

    @Override
    public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState value, long rx, long tx, int rssi) {

    }

    @Override
    public void SystemStateMgr_OnNewCellCardState(TCellCardState value, long rx, long tx, int rssi) {

    }

    @Override
    public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value) {

    }

    @Override
    public void SystemStateMgr_OnNewScreenState(TScreenState value) {

    }

    @Override
    public void SystemStateMgr_OnNewScreenLock(TScreenLock value) {

    }

    @Override
    public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value) {

    }

    @Override
    public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value) {

    }

    @Override
    public void SystemStateMgr_OnBatteryChargeRate(int rate) {

    }

    @Override
    public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value) {

    }

    @Override
    public void OnConfigurationChange(ArrayList<WfVerificationSiteItf> mapNameToVerificationSite) {

    }

    /**
     * Updated from the "num_inet_tests" config value as an int.
     */
    private int mNumInetTests;
    private boolean mTestStillInProgress;
    private boolean mResponseReceived;
    private int mDualConnectionDelayCounter, mCaptiveSecondInetTestCount, mTestCounterForSameApAndCredentials;
    private int currentNetworkId = -1;
    private int previousNetworkId = -1;

    private WfSpecialLog mSpecialLog;
    private WfSpecialLog mSpecialLogHolder;
    private boolean mDebugInfoEnabled;

    private static final long DUAL_CONNECTION_TEST_DELAY_MILLI = 5*1000;

    private final TServiceDetectorResult mPrevResult = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;

    private final ServiceDetector.TAutoModeCaptiveDisconnectState mPrevAutoModeCaptiveDisconnectState = ServiceDetector.TAutoModeCaptiveDisconnectState.CDS_NONE;
    private final TCaptiveLoginType mLastLoginType = TCaptiveLoginType.CLT_UNKNOWN;

    /**
     * Maps to the status sent with every result through AutoModeCaptiveStatus; a connection change
     * sets it to CDS_NONE.
     */
    private ServiceDetector.TAutoModeCaptiveDisconnectState mAutoModeCaptiveDisconnectState = ServiceDetector.TAutoModeCaptiveDisconnectState.CDS_NONE;

    private boolean mInDualConnectionDelay;
    private WfTimerItf mTimer;
    private ServiceDetector.TTimerContext mTimerContext = ServiceDetector.TTimerContext.TC_NONE;
    private boolean mPrevIsCaptive;
    private long mPrevDurationInMillis;
    private WfOpnConnectNotificationParamsItf mPrevOpnConnectNotifParams;
    /**
     * Module name given to WfSpecialLog.Create in construct().
     */
    private String module = "ServiceDetoctorAdv";
    private final ServiceDetectorObserverItf mDebugObserver;

    private WfLoginData mLoginData;
    private final WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;
    private boolean mSprintCmInstalled;
    private ArrayList<WfVerificationSiteItf> mSiteList;
    private ArrayList<WfVerificationSiteItf> mAttwifiSiteList;
    /**
     * Created and registered once by registerCpbActionReceiver; null means no receiver is
     * registered.
     */
    private CpbActionBroadCastReceiver mCpbActionRcvr;
    private static final String TAG = "ServiceDetectorAdv";
    private WfApRealTimeInfoItf mApRealTimeInfo;
    private int mPrevTestCounter;
    private String mSsidString;

    /**
     * Receives the "cpb_service_action" broadcast, re-checks reachability where needed and turns
     * it into a call to reportResult.
     */
    class CpbActionBroadCastReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(final Context cntx, Intent intent) {
            try {
                String myip = intent.getStringExtra("cpb_service_extra_myip");
                // A missing action extra leaves result null; the switch then throws
                // NullPointerException, which the catch below logs.
                TServiceDetectorResult result = (TServiceDetectorResult) intent.getSerializableExtra("cpb_service_extra_action");

                LOG.d("ServiceDetectorAdv.CpbActionBroadCastReceiver.onReceive ", result + " " +  myip);
                Log.d(TAG, "CpbActionBroadCastReceiver.onReceive result = " + result);

                // The incoming result is not trusted as is: for the listed kinds the final result
                // depends only on the new reachability check and the kind of result.
                switch (result) {
                    case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                    case WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                        // Both captive-bypass kinds keep the "bypassed" marker: reachable becomes
                        // WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI, unreachable becomes the
                        // NO_INTERNET variant and triggers a disconnect.
                        WfInternetChecker.INSTANCE.checkInternet(cntx, new CheckInternetCallback() {
                            @Override
                            public void hasInternet(String myIP, String previousIP) {
                                reportResult(TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI, myIP);
                            }

                            @Override
                            public void noInternet(@NonNull VolleyError error, String previousIP) {
                                // The IP is reported empty when unreachable, and only afterwards
                                // is the Wi-Fi disconnect requested; a disconnect failure is
                                // logged and does not undo the report.
                                reportResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI, "");
                                try {
                                    Log.d("checkInternet", "No Connection - calling disconnect ");
                                    ((ServiceCmds) SingleServiceContext.getInstance().cmds()).disconnect();
                                    Log.d("checkInternet", "No Connection - called  disconnect ");
                                } catch (Throwable ex) {
                                    LOG.e("failed to disconnect ", Log.getStackTraceString(ex));
                                }
                            }
                        });
                        break;
                    case WF_SERVICE_INTERNET:
                    case WF_SERVICE_NO_INTERNET:
                    case WF_SERVICE_UNKNOWN:
                    case WF_SERVICE_CANCELED:

                        // Plain results, including canceled and unknown, are collapsed to
                        // WF_SERVICE_INTERNET or WF_SERVICE_NO_INTERNET; for example, a canceled
                        // broadcast followed by a successful check is reported as internet.
                        WfInternetChecker.INSTANCE.checkInternet(cntx, new CheckInternetCallback() {
                            @Override
                            public void hasInternet(String myIP, String previousIP) {
                                reportResult(TServiceDetectorResult.WF_SERVICE_INTERNET, myIP);
                            }

                            @Override
                            public void noInternet(@NonNull VolleyError error, String previousIP) {
                                reportResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET, "");
                                try {
                                    ((ServiceCmds) SingleServiceContext.getInstance().cmds()).disconnect();
                                } catch (Throwable ex) {
                                    LOG.e("failed to disconnect ", Log.getStackTraceString(ex));
                                }
                            }
                        });
                        break;
                    default:
                        // Any other kind, such as WF_SERVICE_CAPTIVE, is passed on unchanged with
                        // the IP carried in the broadcast.
                        reportResult(result, myip);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onReceive error: " + e.getMessage());
            }
        }
    }

    private void reportResult(TServiceDetectorResult captive_bypassed_by_wefi, String myip) {
        // Analytics is sent first, so an observer that throws cannot suppress the event.
        reportCaptiveBypassResult(captive_bypassed_by_wefi);

        LOG.d("Reporting result: ", WfTypeStr.TServiceDetectorResult_(captive_bypassed_by_wefi),", cptv=", captive_bypassed_by_wefi.isCaptive() , ", counter=", 0,
                ", InetTestDuration=", System.currentTimeMillis()-m_durationInMillis);

        Log.d(TAG, "Reporting result: " + WfTypeStr.TServiceDetectorResult_(captive_bypassed_by_wefi) + ", cptv=" + captive_bypassed_by_wefi.isCaptive() + ", counter=0, "
                + "InetTestDuration=" + (System.currentTimeMillis()-m_durationInMillis));

        // Example: started at 1,000,000 ms and reported at 1,003,500 ms gives 3500; if no
        // detection set the start time, it is 0 and the duration equals the current epoch time.
        long duration = System.currentTimeMillis()-m_durationInMillis;

        // The test counter is always sent as 0, and the captive flag comes from the result itself.
        mObserver.ServiceDetector_OnResult(captive_bypassed_by_wefi,
                captive_bypassed_by_wefi.isCaptive(),
                myip, 0,
                m_opnConnectNotifParams,
                duration,
                AutoModeCaptiveStatus(mAutoModeCaptiveDisconnectState));


        // Copied to a local before the null check; its duration is computed again, so it can
        // differ from the main observer's by a few milliseconds.
        ServiceDetectorObserverItf debugObserver = mDebugObserver;
        if(null != debugObserver)
            debugObserver.ServiceDetector_OnResult(captive_bypassed_by_wefi, captive_bypassed_by_wefi.isCaptive(),
                    myip, 0, m_opnConnectNotifParams,
                    System.currentTimeMillis()-m_durationInMillis,
                    AutoModeCaptiveStatus(mAutoModeCaptiveDisconnectState));

        // Cleared so the next duration counts only from the next RestartDetection.
        m_durationInMillis = 0;
    }


    /**
     * get internet connection type
     *
     * @param context context
     * @return 0: None, 1: CELLULAR, 2: WIFI, 3: VPN
     */
    @SuppressLint("MissingPermission")
    @IntRange(from = 0, to = 3)
    public static int getConnectionType(Context context) {
        // The SDK check chooses between NetworkCapabilities from API 23 and the older NetworkInfo
        // type codes; both paths return 0 when no manager or active network exists.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return 0;
            }

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities == null) {
                return 0;
            }

            // Transports are tested in order Wi-Fi, cellular, VPN, so a network reporting both
            // Wi-Fi and VPN transports yields 2.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 2;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 1;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return 3;
            } else {
                return 0;
            }
        } else {
            if (cm == null) {
                return 0;
            }

            // Before API 23 only the single type code of the active network is compared; any other
            // type yields 0.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return 0;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                return 3;
            } else {
                return 0;
            }
        }
    }

    /**
     * Waiting for screen-off means stay connected, a confirmed captive portal means disconnect,
     * and every other state, including CDS_NONE, is normal.
     */
    private TAutoModeCaptiveStatus AutoModeCaptiveStatus(ServiceDetector.TAutoModeCaptiveDisconnectState autoModeCaptiveDisconnectState) {
        switch (autoModeCaptiveDisconnectState) {
            case CDS_WAIT_SCREEN_OFF:
                return TAutoModeCaptiveStatus.ACS_STAY_CONNECTED;
            case CDS_CONFIRMED_CAPTIVE:
                return TAutoModeCaptiveStatus.ACS_DISCONNECT;
            default:
                return TAutoModeCaptiveStatus.ACS_NORMAL;
        }
    }
}// class ServiceDetectorAdv
