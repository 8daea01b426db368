package dtct;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.impl.WfDebugInfoConfParams;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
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
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;
import conf.wrap.WfVerificationSite;
import conf.wrap.WfVerificationSiteItf;

import dtct.wispr.TWisprProxyValues;

import java.util.ArrayList;

/**
 * This component automatically tries to determine whether or not internet
 * is accessible over the already connected Wi-Fi network.
 */
public class ServiceDetector implements ServiceDetectorItf, WfInternetTesterObserverItf,
    WfConnectionChangeNotifierItf, WfTimerObserverItf, WfSystemStateMgrObserverItf, WfConfigObserverItf {

    private static final String module = "SvcDtct";

    //The ID of the next real (not pseudo) tester.
    //Incremented every time a real tester is created.
    private static int mTesterId = 1;

    //Timeouts passed to each internet tester.
    private static final int INTERNET_TIMEOUT_MILLI = 20000; // 20 seconds
    private static final int WISPR_TIMEOUT_MILLI = 40000; // 40 seconds

    //Delay before a dual connection test is repeated
    private static final long DUAL_CONNECTION_TEST_DELAY_MILLI = 5000; // 5 seconds

    //Delay before a repeating test
    private static final long REPEATING_TEST_DELAY_MILLI = 30000; // 30 second

    //Delay between start of consecutive inet-connectivity testers
    private static final int INTERVAL_BETWEEN_TESTERS_MILLI = 1000;

    //Value in the ID field which reflects non-existent (non-started) tester
    private static final int PSEUDO_TESTER_ID = 0;

    /**
     * Testers of the current detection, guarded by this. Testers are moved out of the list before
     * cancel is called on them.
     */
    @NonNull
    private ArrayList<WfInternetTester> mInternetTesters;

    private WfServiceDetectionNotifierItf mNotifier;

    /**
     * Receives the service detection events.
     */
    private ServiceDetectorObserverItf mObserver;

    /**
     * Optional observer that receives the same results.
     */
    private ServiceDetectorObserverItf mDebugObserver;

    private WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;

    /**
     * Object that supplies data needed for performing the captive-connect flow.
     */
    private WfCaptiveConnectDataSupplierItf mCaptiveConnectDataSupplier;
    /**
     * A resource that needs to be released upon exit
     */
    private WfTimerItf mTimer;
    /**
     * The context of the current timer-fire
     */
    private TTimerContext mTimerContext = TTimerContext.TC_NONE;
    /**
     * Used for creating timers.
     */
    private TimeFactoryItf mTimeFactory;

    //The site list used by the current detection.
    private ArrayList<WfVerificationSiteItf> mSiteList;

    //The site list used for regular service detection sites
    private ArrayList<WfVerificationSiteItf> mGeneralSiteList;

    //The site list for the "attwifi" auto-login SSID
    private ArrayList<WfVerificationSiteItf> mAttwifiSiteList;

    /**
     * Set when the site list needs to be rebuilt from the general site list
     */
    private boolean mIsGeneralSiteListUpdated;

    /**
     * Indicates whether or not the number of currently active internet testers
     * may have to be increased.
     */
    private boolean mTestStillInProgress;

    /**
     * Indicates that a running tester received a response
     */
    private boolean mRespnseReceived;

    /* Indicates how many sites were started so far,
     * if test is still in progress. Incrementally grows.
     */
    private int mTesterIndex;

    /**
     * Indicates how many testers are overall required to be started
     * before the possibility of response timeout should be addressed
     */
    private int mNumInetTests;

    /**
     * Set when the last reported result had internet. Cleared by a no-internet result or by loss
     * of the Wi-Fi IP connection.
     */
    private boolean mWifiInternetConnection;

    /**
     * Indicates whether or not internet detection is currently active.
     * It is true from immediately after the service detection process is first invoked
     * and until the moment when the final result is reported.
     */
    private boolean mActive;

    /**
     * Tells timer_OnTime what the single mTimer was scheduled for.
     */
    protected enum TTimerContext {
        TC_NONE,
        TC_ENTIRE_TEST,
        TC_SINGLE_TESTER,
        TC_RESPONSE_TIMEOUT,
        TC_CAPTIVE_SECOND
    }

    /**
     * Defines the reason why internet detection should be considered.
     */
    protected enum TInvokeReason {
        /**
         * No special distinction; used on connection-change and forced login
         */
        TIR_NORMAL,
        /**
         * Used as result of a fired timer.
         */
        TIR_BY_TIMER
    }

    private boolean mInDualConnectionDelay;

    /**
     * Number of consecutive dual-connection delays; see dualConnectionDelay.
     */
    private int mDualConnectionDelayCounter;
    /**
     * The SSID string of the network which we are currently
     * trying to connect or are already connected to.
     * May be null when this information is not available.
     */
    private String mSsidString;
    /**
     * Counts the number of consecutive tests. Reset to zero on
     * connection or credentials change and when internet is found.
     */
    private int mTestCounterForSameApAndCredentials;

    /**
     * Indicates whether the connection mode is automatic
     */
    private boolean mAutomaticMode;
    private WfApRealTimeInfoItf mApRealTimeInfo;

    /**
     * Count number of attempts to double-check captive
     */
    private int mCaptiveSecondInetTestCount;

    /**
     * Auto-mode captive state machine
     */
    protected enum TAutoModeCaptiveDisconnectState {
        CDS_NONE,
        CDS_WAIT_SCREEN_OFF,
        CDS_CONFIRM_CAPTIVE_IN_SCREEN_OFF,
        CDS_CONFIRMED_CAPTIVE
    }

    /**
     * This does not change during the life of the class.
     * If there's an external component that can handle disconnections
     * then this value is true. Otherwise, false.
     */
    private boolean mSprintCmInstalled;
    /**
     * Indicates the current state in the way that auto-mode captive handling is done
     */
    private TAutoModeCaptiveDisconnectState mAutoModeCaptiveDisconnectState;

    private boolean mDebugInfoEnabled = false;
    private boolean mOpnBypassStarted = false;
    /**
     * The mPrev fields hold the result saved before an extra captive detection.
     * InternetTester_OnResults merges them into the next result.
     */
    private TServiceDetectorResult mPrevResult = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
    private boolean mPrevIsCaptive;
    private int mPrevTestCounter;
    private WfOpnConnectNotificationParamsItf mPrevOpnConnectNotifParams;
    private long mPrevDurationInMillis;
    private TAutoModeCaptiveDisconnectState mPrevAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_NONE;

    private WfSpecialLog mSpecialLog;
    private WfSpecialLog mSpecialLogHolder;

    private TCaptiveLoginType mLastLoginType = TCaptiveLoginType.CLT_UNKNOWN;
    private WfLoginData mLoginData;

    //////////////  M A I N CONSTRUCTION  //////////////

    private ServiceDetector(@NonNull ServiceDetectorObserverItf observer,
                            WfServiceDetectionNotifierItf notifier,
                            @NonNull WfCurrentConnectionsStatusItf currentConnectionsStatus,
                            WfCaptiveConnectDataSupplierItf captiveConnectDataSupplier,
                            boolean sprintCmInstalled, ServiceDetectorObserverItf debugObserverItf, WfApRealTimeInfoItf apRealTimeInfo) {

        mAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_NONE;
        mObserver = observer;
        mNotifier = notifier;
        mCurrentConnectionsStatus = currentConnectionsStatus;
        mCaptiveConnectDataSupplier = captiveConnectDataSupplier;
        mTimeFactory = null;
        mSprintCmInstalled = sprintCmInstalled;
        mDebugObserver = debugObserverItf;
        mApRealTimeInfo = apRealTimeInfo;
        mIsGeneralSiteListUpdated = false;
    }

    private void construct(String wefiRootDir, String serviceDetectionLogsDir, WfConfigItf config)
        throws WfException {

        // Runs first, so mDebugInfoEnabled is loaded before createOrDeleteSpecialLog runs at the
        // end.
        LoadWfConfigObserver(config);

        mInternetTesters = new ArrayList<>();

        //The factory is needed for creating timers
        mTimeFactory = TimeGlobals.GetFactory();
        initAttwifiTestSites();
        try {
            // If creation fails, mSpecialLogHolder stays null, and so does mSpecialLog even when
            // debug info is enabled.
            mSpecialLogHolder = WfSpecialLog.Create(wefiRootDir, serviceDetectionLogsDir, module);
        } catch (Throwable e) {
            //Logged but not thrown: the detector works without the special log.
            WfLog.Err(module, "Service detector special log - Failed to create: " + e.toString());
        }
        createOrDeleteSpecialLog();
    }

    private void createOrDeleteSpecialLog() {
        if (mDebugInfoEnabled) {
            // The holder is kept while logging is disabled, so re-enabling needs no new log.
            mSpecialLog = mSpecialLogHolder;
        } else {
            mSpecialLog = null;
        }
        WfLog.Debug(module, "Service detector special log - Enabled: mDebugInfoEnabled="
            + mDebugInfoEnabled);
    }

    private void initAttwifiTestSites() {
        mAttwifiSiteList = new ArrayList<>();
        // The array size, the fifteen writes and the length 15 passed below must agree. Both sites
        // share this one array.
        byte[] responseBytes = WfByteArray.Create(15).GetArray();
        responseBytes[0] = 'm';
        responseBytes[1] = 'a';
        responseBytes[2] = 'k';
        responseBytes[3] = 'a';
        responseBytes[4] = 't';
        responseBytes[5] = ' ';
        responseBytes[6] = 's';
        responseBytes[7] = 'h';
        responseBytes[8] = 'e';
        responseBytes[9] = 'm';
        responseBytes[10] = 'e';
        responseBytes[11] = 's';
        responseBytes[12] = 'h';
        responseBytes[13] = ' ';
        responseBytes[14] = '4';
        // Both entries use the same URL and the same expected body.
        WfVerificationSite site1 = WfVerificationSite.CreateHome("Vendor Download 1", "http://patch1.vendor.example/test.html", responseBytes, 15);
        WfVerificationSite site2 = WfVerificationSite.CreateHome("Vendor Download 2", "http://patch1.vendor.example/test.html", responseBytes, 15);
        mAttwifiSiteList.add(site1);
        mAttwifiSiteList.add(site2);
    }

    //////////////   M A I N   A P I   //////////////

    /**
     * @param observer                  Service detector observer
     * @param notifier                  Notifier
     * @param currentConnectionsStatus
     * @param captiveConnectDataSupplier
     * @param config                    Configuration
     * @return Service detector
     * @throws WfException
     */
    public static ServiceDetector Create(ServiceDetectorObserverItf observer,
                                         WfServiceDetectionNotifierItf notifier,
                                         @NonNull WfCurrentConnectionsStatusItf currentConnectionsStatus,
                                         WfCaptiveConnectDataSupplierItf captiveConnectDataSupplier,
                                         String wefiRootDir, String serviceDetectionLogsDir,
                                         WfConfigItf config, boolean sprintCmInstalled,
                                         ServiceDetectorObserverItf debugObserverItf,
                                         WfApRealTimeInfoItf apRealTimeInfo)
        throws WfException {

        // Each call builds a new instance. construct may throw WfException, in which case nothing
        // is returned.
        ServiceDetector singleton = new ServiceDetector(observer, notifier, currentConnectionsStatus,
            captiveConnectDataSupplier, sprintCmInstalled, debugObserverItf, apRealTimeInfo);

        singleton.construct(wefiRootDir, serviceDetectionLogsDir, config);

        return singleton;
    }

    public WfServiceDetectionNotifierItf GetNotifier() {
        return mNotifier;
    }

    /**
     * Cancel all current work
     */
    private void cancel() {
        cancel(TInternalServiceDetectorResult.ISDR_CANCELED);
    }


    private void cancel(TInternalServiceDetectorResult serviceDetectorResult) {
        cancelAllInternetTesters();

        final boolean wasActive;

        synchronized (this) {

            // Captured under the lock. The report below is made after the lock is released.
            wasActive = mActive;

            //Need to cancel timer because even if there are no testers
            //a pending timer may still fire and start a new detection step.
            CancelTimer();
        }

        // Only an active detection gets a final result; cancelling an idle detector reports
        // nothing. The pseudo id passes IsTesterIdRelevant. With ISDR_CANCELED the result is
        // reported even while mTestStillInProgress is set.
        if (wasActive) {
            //For canceling (and no-response-found) we have no "observer
            //notification params" so we need to create a pseudo-struct
            //because the function takes a structure parameter
            InternetTester_OnResults(serviceDetectorResult,
                PSEUDO_TESTER_ID, // here, value does not matter
                OpnConnectNotificationParamsNullEnv(TInternalServiceDetectorResult.ISDR_UNDETERMINED), // here, value does not matter
                false, // here, value does not matter
                -1);


        }
    }

    private WfOpnConnectNotificationParamsItf OpnConnectNotificationParamsNullEnv(TInternalServiceDetectorResult result) {
        return WfOpnConnectNotificationParams.Create(result, null);
    }

    /**
     * Cancels all current internet testers
     */
    private void cancelAllInternetTesters() {
        WfLog.Debug(module, "Enter cancelAllInternetTesters: " + LogITsts());
        ArrayList<WfInternetTester> currentTesters = ClearInternetTesters(null);
        CancelInternetTesters(currentTesters);
        WfLog.Debug(module, "Leave cancelAllInternetTesters: " + LogITsts());
    }

    /**
     * The service detection process starts by choosing a site-list.
     * Once complete, this function launches a single site tester which will start
     * a timer. Its callback will launch a second tester and so on, until the maximum
     * is reached or until a response is received.
     */
    private void startDetection(boolean doNeedHttpTestSite) throws WfException {

        final String ssidString = GetSsidString();

        WfLog.Debug(module, "Start service detection, ssid is " + (ssidString == null ? "not available" : ssidString));

        synchronized (this) {

            // Checked under the lock, so two concurrent starts cannot both pass.
            if (mActive) {

                //It is possible that detection is currently active
                //because internet was detected externally.
                //In this case, no other detection-process is started.
                if (InternetExternallyDetectedPending()) {
                    //Returning quietly without exception or callback.
                    return;
                } else {
                    throw new WfException("Service Detector is busy");
                }
            }

            //Remember the SSID for the site-list choice.
            mSsidString = ssidString;

            //Starbucks captive network: hand over to the captive browser
            if (EnginePrefs.getInstance().getUseCaptiveBrowserActivity()
                && !TextUtils.isEmpty(ssidString)
                && ssidString.toLowerCase().contains(STARBUCKS)
                && SingleServiceContext.getInstance().isWiFiNetCaptive()) {
                // Hands the network to the captive browser. No tester or timer starts and mActive
                // stays false, so this class reports no result for this request.
                SingleServiceContext.getInstance().sendOpenWeFiCaptiveIntent();
                mTestStillInProgress = true;
                mLastLoginType = TCaptiveLoginType.CLT_UNKNOWN;
                return;
            }

            //Need to determine which site-list to use:
            chooseSiteList();

            // mSiteList is rebuilt only when mIsGeneralSiteListUpdated is set. Otherwise the list
            // of the previous detection is reused.
            if (mSiteList == null || mSiteList.size() == 0) {
                throw new WfException("Site list is empty");
            }

            ClearInternetTestersManagementData();

            mTestStillInProgress = true;

            mLastLoginType = TCaptiveLoginType.CLT_UNKNOWN;

            if (startSingleTesterWithResponseTimeoutIfNoResponseYet(doNeedHttpTestSite)) {
                //A required tester was indeed started.
                mActive = true;
            }
        }
    }

    public static final String STARBUCKS = "starbucks";

    private void chooseSiteList() {
        if (mSsidString != null && mSsidString.equalsIgnoreCase("attwifi")) {
            //Use fixed site list for this auto-login ssid
            mSiteList = mAttwifiSiteList;
            synchronized (this) {
                // Marks the general list for rebuild, so the next detection on another SSID does
                // not keep using the fixed list.
                mIsGeneralSiteListUpdated = true;
            }
        } else {
            synchronized (this) {
                if (mIsGeneralSiteListUpdated) {
                    mIsGeneralSiteListUpdated = false;
                    ArrayList<WfVerificationSiteItf> sites = getWfCdnVerificationSites();
                    addWWeFiCaptiveDiffrentSites(sites);
                    mSiteList = sites;
                }
            }
        }
    }

    /**
     * Adds the generate_204 verification site and its http variant to the list.
     *
     * @param siteUniqueList where add the elements
     */
    private void addWWeFiCaptiveDiffrentSites(@NonNull ArrayList<WfVerificationSiteItf> siteUniqueList) {
        WfVerificationSiteItf link204Site = getWfVerificationSiteItfElement("Wifi204Test",
            "http://connectivitycheck.gstatic.com/generate_204",
            true,
            new byte[]{}, null, null);

        if (!siteUniqueList.contains(link204Site)) {
            siteUniqueList.add(link204Site);
        }

        String replaceHttpToHttps = WfHttpUtils.replaceHttpsWithHttpIfNeeded(link204Site.GetUrl());
        // The second entry has the first entry's name with the suffix "_2". Its URL is the first
        // entry's URL passed through replaceHttpsWithHttpIfNeeded, and it uses the same
        // expectations.
        WfVerificationSiteItf replaceHttpToHttpsSite = getWfVerificationSiteItfElement(link204Site.GetName() + "_2",
            replaceHttpToHttps,
            true,
            link204Site.GetExpectedBody(),
            link204Site.GetExpectedHeaderName(),
            link204Site.GetExpectedHeaderValue());

        if (!siteUniqueList.contains(replaceHttpToHttpsSite)) {
            siteUniqueList.add(replaceHttpToHttpsSite);
        }
    }

    /**
     * Builds the site list from the general site list,
     * replacing https sites with their http variants.
     *
     * @return a list with the verification sites
     */
    private ArrayList<WfVerificationSiteItf> getWfCdnVerificationSites() {
        ArrayList<WfVerificationSiteItf> tempSiteList = new ArrayList<>();

        if (mGeneralSiteList == null || mGeneralSiteList.size() == 0) {
            return tempSiteList;
        }

        for (WfVerificationSiteItf site : mGeneralSiteList) {
            if (tempSiteList.contains(site)) {
                continue;
            }

            // An https site is replaced by a copy whose name gets the suffix "_Http" and whose URL
            // comes from WfHttpUtils.replaceHttpsWithHttpIfNeeded. Other sites are kept as they
            // are.
            if (site.GetUrl().startsWith("https://")) {
                String replaceHttpsToHttp = WfHttpUtils.replaceHttpsWithHttpIfNeeded(site.GetUrl());
                WfVerificationSiteItf httpSite = getWfVerificationSiteItfElement(site.GetName() + "_Http",
                    replaceHttpsToHttp,
                    site.IsHomeSite(),
                    site.GetExpectedBody(),
                    site.GetExpectedHeaderName(),
                    site.GetExpectedHeaderValue());

                if (!tempSiteList.contains(httpSite)) {
                    tempSiteList.add(httpSite);
                }
            } else {
                tempSiteList.add(site);
            }
        }

        return tempSiteList;
    }

    /**
     * Create a WfVerificationSiteItf element with the params set
     *
     * @param siteName            The name of the site
     * @param siteUrl             The url of the site
     * @param isHomeSite          is Home site
     * @param expectedBody        Body of site
     * @param expectedHeaderName  with what will be compared in the response header
     * @param expectedHeaderValue with what will be compared in the response header value
     * @return the new WfVerificationSiteItf
     */
    private WfVerificationSiteItf getWfVerificationSiteItfElement(@NonNull final String siteName,
                                                                  @NonNull final String siteUrl,
                                                                  @NonNull final boolean isHomeSite,
                                                                  @NonNull final byte[] expectedBody,
                                                                  final String expectedHeaderName,
                                                                  final String expectedHeaderValue) {
        // The values are captured at creation. GetExpectedBodyLength is the array length, so an
        // empty body gives 0.
        return new WfVerificationSiteItf() {
            @Override
            public String GetName() {
                return siteName;
            }

            @Override
            public String GetUrl() {
                return siteUrl;
            }

            @Override
            public boolean IsHomeSite() {
                return isHomeSite;
            }

            @Override
            public byte[] GetExpectedBody() {
                return expectedBody;
            }

            @Override
            public int GetExpectedBodyLength() {
                return expectedBody.length;
            }

            @Override
            public String GetExpectedHeaderName() {
                return expectedHeaderName;
            }

            @Override
            public String GetExpectedHeaderValue() {
                return expectedHeaderValue;
            }
        };
    }

    private boolean moreTestersToBeScheduled() {
        // mTesterIndex counts sites examined, not testers started. Skipped sites in the http
        // search count too.
        return mTesterIndex < mNumInetTests;
    }

    private boolean startSingleTesterWithResponseTimeoutIfNoResponseYet(boolean doNeedHttpTestSite) throws WfException {

        final int numTestSites = mSiteList.size();

        WfLog.Debug(module, "Starting internet tester. index=" + mTesterIndex
            + ",sites=" + numTestSites + ", testStillInProgress=" + mTestStillInProgress);

        // A response arrived and the test is no longer in progress, so no further tester is
        // started.
        if (mRespnseReceived && !mTestStillInProgress) {
            WfLog.Debug(module, "Test not started: response already received during running test.");
            return false;
        }
        // Once all testers are started, a response timeout of INTERNET_TIMEOUT_MILLI is armed
        // instead of another tester. With mNumInetTests at 3, testers start at 0, 1 and 2 s, the
        // check is armed at 3 s and fires at 23 s.
        if (!moreTestersToBeScheduled()) {
            WfLog.Debug(module, "All testers already started but no response yet. Checking for response timeout");
            ScheduleResponseTimeoutCheck();
            return false;
        }

        WfVerificationSiteItf testSite;
        /**
         * In case we don't need an http site we just follow the order.
         * Otherwise the sites are searched from the current index
         * for the next http site; the index advances for every site examined.
         */
        if (doNeedHttpTestSite) {
            // mTesterIndex advances once per site examined, so skipped https sites use up part of
            // mNumInetTests. The scan covers at most one full round of the list.
            testSite = null;
            for (int i = 0; i < mSiteList.size(); i++) {
                int testerIndexInt = mTesterIndex % numTestSites;
                mTesterIndex++;
                WfVerificationSiteItf site = mSiteList.get(testerIndexInt);
                if (site.GetUrl().startsWith("http://")) {
                    testSite = site;
                    WfLog.Debug(module, "We needed an http site:" + site.GetName() + ",url=" + site.GetUrl());
                    break;
                }
            }
        } else {
            // Sites are used round robin. With 2 sites and mNumInetTests at 3, indexes 0, 1 and 0
            // are tried.
            int testerIndexInt = mTesterIndex % numTestSites;
            mTesterIndex++;
            testSite = mSiteList.get(testerIndexInt);
        }

        // Each tester gets new login data. mLoginData always refers to the latest one.
        mLoginData = WfLoginData.Create(mCaptiveConnectDataSupplier);

        WfSpecialLog specialLog = null;
        if (mSpecialLog != null) { // check that special log was created
            specialLog = mSpecialLog;
        }
        // mTesterId is static and starts at 1, so ids are unique across instances and differ from
        // PSEUDO_TESTER_ID.
        WfInternetTester tester = WfInternetTester.Create(this, mTesterId++, mLoginData,
            mSsidString, specialLog, mCurrentConnectionsStatus, mApRealTimeInfo);

        WfLog.Debug(module, "Try testing on site:" + testSite.GetName()
            + ",url=" + testSite.GetUrl() + ",tester=" + tester.GetId() + ", use mSpecialLog = " + (mSpecialLog != null));

        boolean started = false;
        try {
            tester.Start(testSite, INTERNET_TIMEOUT_MILLI, WISPR_TIMEOUT_MILLI, mCurrentConnectionsStatus.GetConnMode(),
                mDebugInfoEnabled, GetInCaptiveSecondInetTest());
            // Added only after Start succeeds, so a tester whose Start throws never enters the
            // list.
            mInternetTesters.add(tester);
            started = true;
            //When the timer fires we decide whether or not an additional tester needs
            //to be started.
            ScheduleNextSingleTesterAferResponseTimeout();
            started = true;
        } catch (Exception e) {
            InternetTester_OnStartException(e, testSite, tester);
        }
        return started;
    }

    @Override
    public void InternetTester_OnStartException(Exception e, WfVerificationSiteItf site, WfInternetTesterItf tester) {

        WfLog.Warn(module, "Failed to start service detector on site " + site.GetUrl() + ": " + e.toString()
            + "\nStack:\n" + WfLog.GetStackTraceString(e));

        tester.cancel();

        //Not starting the next test-site
        //but reporting the failure
        //if there is no other tester.
        if (mInternetTesters.size() == 0) {
            // Reported only when no earlier tester of this detection is in the list. Otherwise
            // that tester's result stands.
            ReportNoInternet();
        }
    }

    //////////////    P R E D I C A T E S   //////////////

    public boolean IsActive() {
        return mActive;
    }

    //////////////   I P - E V E N T   O B S E R V E R   //////////////

    /**
     * Some other component has performed internet-connectivity detection
     * and found internet access availability.
     */
    @Override
    public void OnInternetExternallyDetected() {
        WfLog.Debug(module, "Got InternetExternallyDetected notification");

        synchronized (this) {
            //If internet connectivity was already found
            //there is nothing to change.
            if (!mWifiInternetConnection) {
                // Marks the detector active, so startDetection returns quietly instead of starting
                // a new detection until the external result is reported.
                mActive = true;
                mInterneExternallyDetected = true;

                WfLog.Debug(module, "Set InternetExternallyDetectedPending()=true");
            }
        }

        // cancel reports through InternetTester_OnResults with the pseudo id, where the flag turns
        // the result into internet. If internet was already known, the flag is not set and nothing
        // is cancelled.
        if (InternetExternallyDetectedPending()) {
            //Cancel ongoing internet testing.
            //Upon cancellation a result with the "externally internet"
            //information is conveyed.
            cancel();
        }
    }

    /**
     * Flags that internet was externally detected but service detection process
     * wasn't actually performed or finished.
     * At the moment it is used for two purposes:
     * <P>- <B>Reporting the external detection regardless of how
     * the internally started detection tester finishes</B></p>
     * <P>- Exclusion: <B>Avoiding a newly invoked internal service-detection
     * upon external-detection.</B></p>
     */
    private boolean mInterneExternallyDetected;

    /**
     * Returns true if internet was detected by some other component
     * without this process actually being performed.
     * It is used to guard against a simultaneous
     * request of service detection and to convey the
     * service-detection result as internet-connectivity-available.
     */
    private boolean InternetExternallyDetectedPending() {
        // Becomes false as soon as internet is known, even if the flag is still set.
        return !mWifiInternetConnection && mInterneExternallyDetected;
    }

    @Override
    public void OnConfigurationChange(ArrayList<WfVerificationSiteItf> newSiteList) {
        synchronized (this) {
            // The new list takes effect from the next detection. A running detection keeps its
            // mSiteList.
            mIsGeneralSiteListUpdated = true;
            mGeneralSiteList = newSiteList;
        }
    }

    //////////////   P R I V A T E   C O D E   //////////////

    private boolean dualConnectionDelay(TInvokeReason invokeReason) throws WfException {
        // Returns true while detection should wait because Wi-Fi IP and cellular are both up. The
        // caller then skips this round and relies on the TC_ENTIRE_TEST timer scheduled here.
        synchronized (this) {
            final boolean dualConnection;
            dualConnection = mCurrentConnectionsStatus.GetHasWiFiIpConnection() && mCurrentConnectionsStatus.GetIsCellConnected();

            WfLog.Debug(module, "dual-conn delay: dual=" + dualConnection + ",reason=" + invokeReason
                + ",in-delay=" + mInDualConnectionDelay + ",delay-counter=" + mDualConnectionDelayCounter);

            // Trace with both links staying up: the first call schedules a 5 s test and sets the
            // counter to 1. That timer's call finds the counter not above 1, schedules again and
            // sets 2. The next timer call resets the counter and, being TIR_BY_TIMER, ends the
            // delay. Detection therefore starts after about 10 s even if both links are still up.
            // A TIR_NORMAL call at this point checks again and, with both links up, starts a new
            // delay with the counter at 1.
            if (mInDualConnectionDelay && mDualConnectionDelayCounter > 1) {
                mDualConnectionDelayCounter = 0;
                //At this stage we know that we were already given the maximal number of delays.
                if (invokeReason == TInvokeReason.TIR_BY_TIMER) {
                    mInDualConnectionDelay = false;
                } else {
                    if (!dualConnection) {
                        CancelTimer();
                        mInDualConnectionDelay = false;
                        WfLog.Debug(module, "dual-conn delay: stop dual-conn delay");
                    } else {
                        ScheduleDualConnectionTest();
                        mInDualConnectionDelay = true;
                        mDualConnectionDelayCounter++;
                    }
                }
            } else {
                if (dualConnection) {
                    ScheduleDualConnectionTest();
                    mInDualConnectionDelay = true;
                    mDualConnectionDelayCounter++;
                } else {
                    mInDualConnectionDelay = false;
                    mDualConnectionDelayCounter = 0;
                }
            }
        }//synchronized

        WfLog.Debug(module, "dual-conn delay: " + mInDualConnectionDelay
            + ",delay-counter=" + mDualConnectionDelayCounter);

        return mInDualConnectionDelay;
    }

    private void startDetectionIfNeeded(TInvokeReason invokeReason) {

        // Unlocked read. startDetection checks mActive again under the lock and throws if busy,
        // and RestartDetection turns that into a no-internet report.
        if (mActive) {
            WfLog.Debug(module, "StartDetectionIfNeeded: Test already running. Request ignored.");
            return;
        }

        // When this returns true, a dual-connection timer was just scheduled or a no-internet
        // result was already reported. Returning here keeps that timer from the CancelTimer call
        // below.
        if (dualConnectionRisk(invokeReason)) return;

        boolean connected = mCurrentConnectionsStatus.GetHasWiFiIpConnection();

        WfLog.Debug(module, "Check if detection needed: wifi=" + connected + ",active=" + mActive);

        /**
         * We are cancelling any pre-existing
         * schedule because we are going to either reschedule it
         * or start detection immediately.
         */
        CancelTimer();

        if (connected) {
            RestartDetection();
        }
    }

    private boolean dualConnectionRisk(TInvokeReason invokeReason) {
        boolean reported;
        try {
            reported = dualConnectionDelay(invokeReason);
        } catch (Throwable e) {
            // On failure the observer gets a started notice and a no-internet result. Returning
            // true keeps the caller from starting a detection as well.
            WfLog.Err(module, "Failed dual-conn-dly: " + e.toString() + "\nStack:\n" + WfLog.GetStackTraceString(e));
            if (mObserver != null) {
                mObserver.ServiceDetector_OnDetectionStarted();
                mObserver.ServiceDetector_OnResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET, false, "", 0, null, -1, TAutoModeCaptiveStatus.ACS_NORMAL);
            }
            reported = true;
        }
        return reported;
    }

    //////////////   N E T W O R K   N O T I F I E R   //////////////

    @Override
    public void ConnectionChange_OnConnectionChange() {
        WfLog.Debug(module, "Got connection changed notification");
        // A new AP or new credentials reset the counter reported with each result.
        mTestCounterForSameApAndCredentials = 0;

        WfLog.Debug(module, "new connection, reset auto-mode captive state");
        mAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_NONE;

        boolean wiFIpConnection = mCurrentConnectionsStatus.GetHasWiFiIpConnection();
        if (!wiFIpConnection) {
            //No Wi-Fi connection: cancel testers and timers.
            mWifiInternetConnection = false;
            // Testers and timers stop, and an active detection reports ISDR_CANCELED.
            cancel();
        } else {
            startDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
        }
    }

    @Override
    public void ConnectionChange_OnCredentialsChanged() {
        WfLog.Debug(module, "Got credentials changed notification");
        mTestCounterForSameApAndCredentials = 0;
        startDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
    }

    //This does not perform detection but only reports a no-internet result
    //to the observer.
    private void ReportNoInternet() {
        if (mObserver != null) {
            mObserver.ServiceDetector_OnResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET,
                false, "", 0, null, -1, TAutoModeCaptiveStatus.ACS_NORMAL);
        } else {
            WfLog.Err(module, "ReportNoInternet: observer list is null");
        }
    }

    private void RestartDetection() {
        // An active detection first reports ISDR_CANCELED, then the observer sees the start of the
        // new one. The bypass flag and the captive count are reset, so extra captive runs are
        // counted per detection.
        cancel();
        try {

            if (mObserver != null) {
                //Notify the clients that a new service detection is about to begin
                mObserver.ServiceDetector_OnDetectionStarted();
            }
            mOpnBypassStarted = false;
            mCaptiveSecondInetTestCount = 0;
            startDetection(false);
        } catch (Exception exc) {
            WfLog.Err(module, "Failed to start detection: " + exc.toString() +
                "\nStack:\n" + WfLog.GetStackTraceString(exc));
            // Covers a busy detector and an empty site list.
            ReportNoInternet();
        }
    }

    private TServiceDetectorResult ServiceDetectorResultFromInternal(TInternalServiceDetectorResult result) {

        TServiceDetectorResult externalResult;

        // Values without a case map to WF_SERVICE_NO_INTERNET.
        switch (result) {
            case ISDR_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                externalResult = TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI;
                break;
            case ISDR_INTERNET:
                externalResult = TServiceDetectorResult.WF_SERVICE_INTERNET;
                break;
            case ISDR_CAPTIVE:
                externalResult = TServiceDetectorResult.WF_SERVICE_CAPTIVE;
                break;
            case ISDR_ACCEPT_TERMS_FAILED:
            case ISDR_HTML_LOGIN_FAILED:
                externalResult = TServiceDetectorResult.WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED;
                break;
            case ISDR_WISPR_SERVER_ERROR:
                externalResult = TServiceDetectorResult.WF_SERVICE_WISPR_SERVER_ERROR;
                break;
            case ISDR_WISPR_NEED_CREDENTIALS:
                externalResult = TServiceDetectorResult.WF_SERVICE_WISPR_NEED_CREDENTIALS;
                break;
            case ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
                externalResult = TServiceDetectorResult.WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN;
                break;
            case ISDR_WISPR_LOGIN_REJECTED:
                externalResult = TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED;
                break;
            case ISDR_CANCELED:
                externalResult = TServiceDetectorResult.WF_SERVICE_CANCELED;
                break;
            case ISDR_NO_INTERNET:
            case ISDR_UNDETERMINED:
                externalResult = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
                break;

            default:
                WfLog.Debug(module, "Unrecognized internal result: " + WfTypeStr.TInternalServiceDetectorResult_(result));
                externalResult = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
        }

        return externalResult;
    }

    @Override
    public void InternetTester_OnResults(TInternalServiceDetectorResult internalResult, int testerId,
                                         WfOpnConnectNotificationParamsItf opnConnectNotifParams,
                                         boolean isCaptive, long durationInMillis) {

        boolean final_result_to_sent = false;
        TServiceDetectorResult result = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
        int counterForSameApAndCredentials = 0;
        WfOpnConnectNotificationParamsItf opnConnectNotificationParams = opnConnectNotifParams;

        // Looked up before the lock, because ClearInternetTestersManagementData below empties the
        // list. The extra captive detection further down still needs this instance to ask whether
        // its site was http.
        final WfInternetTester testerInstance = GetTesterById(testerId);

        synchronized (this) {

            // Results arriving after the final report, when mActive is false, are dropped unless
            // an external detection is still waiting to be reported.
            if (!mActive && !InternetExternallyDetectedPending()) {
                /**
                 * This may happen if detection was cancelled by previous reception
                 * of another response.
                 */
                return;
            }

            // Testers removed by cancellation or by RemoveTimedOutTesterByIdId are ignored.
            // PSEUDO_TESTER_ID always passes.
            if (!IsTesterIdRelevant(testerId)) {
                //No state change
                return;
            }

            WfLog.Debug(module, "Result: tstr=" + testerId + ",rslt=" + WfTypeStr.TInternalServiceDetectorResult_(internalResult));

            TInternalServiceDetectorResult filteredResult;
            switch (internalResult) {

                case ISDR_ACCEPT_TERMS_FAILED:
                case ISDR_CAPTIVE:
                case ISDR_CANCELED:
                case ISDR_HTML_LOGIN_FAILED:
                case ISDR_INTERNET:
                case ISDR_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                case ISDR_WISPR_LOGIN_REJECTED:
                case ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
                case ISDR_WISPR_NEED_CREDENTIALS:
                case ISDR_WISPR_SERVER_ERROR:
                    filteredResult = internalResult;
                    break;

                case ISDR_NO_INTERNET:
                case ISDR_UNDETERMINED:
                case ISDR_NO_RESPONSE_FROM_ANY_TESTER:

                    // ISDR_NO_RESPONSE_FROM_ANY_TESTER is folded into no-internet here, before
                    // ServiceDetectorResultFromInternal, which has no case for it.
                    filteredResult = TInternalServiceDetectorResult.ISDR_NO_INTERNET;
                    break;

                default:
                    //Continuing with a no-internet result.
                    filteredResult = TInternalServiceDetectorResult.ISDR_NO_INTERNET;
                    WfLog.Debug(module, "result not handled explicitly - no-internet by default");
            }
            // Cancelled runs are discarded. Other results are saved with the filtered local
            // result.
            if (mSpecialLog != null) { // check that special log was created
                if (filteredResult == TInternalServiceDetectorResult.ISDR_CANCELED) {
                    mSpecialLog.DiscardLog();
                } else {
                    mSpecialLog.SaveLog(filteredResult, isCaptive);
                }
            }

            // Set by OnInternetExternallyDetected and consumed here once. A local result without
            // internet is reported as ISDR_INTERNET with fresh params. The special log above has
            // already saved the local result, not this override.
            if (mInterneExternallyDetected) {
                //The external positive result takes priority
                //over the result of the local service-detection:
                //a result without internet becomes internet-success
                //with matching notification params.

                //Resetting variable since we're now fulfilling the obligation
                //of "sending the event" that was set on this flag.
                mInterneExternallyDetected = false;

                if (!filteredResult.hasInternet()) {
                    filteredResult = TInternalServiceDetectorResult.ISDR_INTERNET;
                    opnConnectNotificationParams = OpnConnectNotificationParamsNullEnv(filteredResult);
                }
            }

            result = ServiceDetectorResultFromInternal(filteredResult);

            /**
             * While the test is still in progress a no-internet result
             * is reported only by the last remaining tester.
             * Any other result is reported right away.
             */
            if (mTestStillInProgress) {

                // While testers are still being run, a no-internet answer is held back until it
                // comes from the last tester with nothing left to schedule. Any other answer ends
                // the test at once and cancels the other testers.
                if (result == TServiceDetectorResult.WF_SERVICE_NO_INTERNET) {

                    // Removing the tester first makes IsTesterIdRelevant false for it, unless it
                    // is the last one kept by RemoveTimedOutTesterByIdId. That is how the last
                    // remaining tester is recognised. For PSEUDO_TESTER_ID nothing is removed and
                    // the id stays relevant.
                    RemoveTimedOutTesterByIdId(testerId);

                    /**
                     * If the tester was removed or more testers are still to be started,
                     * the result is not reported.
                     */
                    boolean moreTestersRemain = !IsTesterIdRelevant(testerId) || moreTestersToBeScheduled();

                    if (moreTestersRemain) {
                        //We don't change active state here.
                        WfLog.Debug(module, "No-Internet result ignored because more testers remain. tester="
                            + testerId + LogITsts());
                        /**
                         * Now returning to wait for positive response.
                         */
                        return;

                    } else {
                        WfLog.Debug(module, "No-Internet result by last remaining tester - to be reported. tester="
                            + testerId + LogITsts());
                    }
                } else {
                    /**
                     * Remove all existing testers.
                     */
                    cancelAllInternetTesters();
                    WfLog.Debug(module, "Received result other than no-internet - to be reported. tester="
                        + testerId + LogITsts());
                }
                mTestStillInProgress = false;
            }

            /**
             * We just received some response indication
             * regardless of it being positive or negative.
             */
            ClearInternetTestersManagementData();

            //Must increase this before checking the 'if' below.
            mTestCounterForSameApAndCredentials++;
            if (!result.hasInternet()) {
                mWifiInternetConnection = false;
                //A result without internet reschedules the test.
                try {
                    ScheduleRepeatingTest();
                } catch (WfException e) {
                    WfLog.Err(module, "Failed sched repeat test: " + e.toString()
                        + "\nStack:\n"
                        + WfLog.GetStackTraceString(e));
                }

            } else {
                mWifiInternetConnection = true;
                //also need to clear this counter
                mTestCounterForSameApAndCredentials = 0;
            }
            // Runs under the lock, so a concurrent SST_SCREEN_OFF sees either the old state or the
            // new one.
            SetAutoModeCaptiveDisconnectState(result);

            counterForSameApAndCredentials = mTestCounterForSameApAndCredentials;
            // From here on, late tester results fail the check at the top of this method.
            mActive = false;
        }

        final boolean doCaptiveSecondInetTest;
        /**
         * True while a second captive test is running
         */
        boolean fixedCaptive = GetInCaptiveSecondInetTest();
        // Extra captive runs happen only after a bypass started in this detection. They happen
        // only for results that are neither internet, WISPR need-credentials, plain
        // no-internet nor canceled.
        if (GetDoCaptiveSecondInetTest()
            && mOpnBypassStarted
            && !result.hasInternet()
            && result != TServiceDetectorResult.WF_SERVICE_WISPR_NEED_CREDENTIALS
            && result != TServiceDetectorResult.WF_SERVICE_NO_INTERNET
            && result != TServiceDetectorResult.WF_SERVICE_CANCELED) {
            doCaptiveSecondInetTest = true;
        } else {
            doCaptiveSecondInetTest = false;
        }
        WfLog.Debug(module, "InternetTester_OnResults, doCaptiveSecondInetTest="
            + doCaptiveSecondInetTest + ", result=" + result + ", isCaptive=" + isCaptive
            + ", mOpnBypassStarted=" + mOpnBypassStarted
            + ", mCaptiveSecondInetTestCount=" + mCaptiveSecondInetTestCount);

        /**
         * During a second captive test, merge in the data of the previous test
         */
        if (fixedCaptive) {
            if (!result.hasInternet() && result != TServiceDetectorResult.WF_SERVICE_NO_INTERNET) {
                result = mPrevResult;
            }
            isCaptive = mPrevIsCaptive;
            counterForSameApAndCredentials += mPrevTestCounter;
            opnConnectNotificationParams = mPrevOpnConnectNotifParams;
            durationInMillis += mPrevDurationInMillis;
            mAutoModeCaptiveDisconnectState = mPrevAutoModeCaptiveDisconnectState;
            WfLog.Debug(module, "InternetTester_OnResults, after CaptiveSecondInetTest"
                + ", result=" + result + ", isCaptive=" + isCaptive);
        }

        // Up to two extra detections can follow a captive-type result once a bypass has started.
        // With the count at 0, the first qualifying result sets it to 1 and starts a detection at
        // once, asking for an http site from the tester that produced this result. With the count
        // at 1, a qualifying result sets it to 2 and the next run waits REPEATING_TEST_DELAY_MILLI
        // under TC_CAPTIVE_SECOND. At 2, GetDoCaptiveSecondInetTest is false, so the third result
        // is reported. RestartDetection puts the count back to 0.
        if (doCaptiveSecondInetTest) {
            mPrevResult = result;
            mPrevIsCaptive = isCaptive;
            mPrevTestCounter = counterForSameApAndCredentials;
            mPrevOpnConnectNotifParams = opnConnectNotificationParams;
            mPrevDurationInMillis = durationInMillis;
            mPrevAutoModeCaptiveDisconnectState = mAutoModeCaptiveDisconnectState;
            mCaptiveSecondInetTestCount++;
            try {
                // mActive is already false here, so startDetection does not see itself as busy.
                if (mCaptiveSecondInetTestCount == 1) {
                    startDetection(testerInstance.isTestSiteHttp());
                } else {
                    long delayMillis = REPEATING_TEST_DELAY_MILLI;
                    SchedNextTest(delayMillis, TTimerContext.TC_CAPTIVE_SECOND);
                }
            } catch (WfException e) {
                // If the extra run cannot start, a plain no-internet result with zero duration and
                // counter is reported instead.
                WfLog.Err(module, "Failed to start detection: " + e.toString() +
                    "\nStack:\n" + WfLog.GetStackTraceString(e));
                final_result_to_sent = true;
                result = TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
                durationInMillis = 0;
                counterForSameApAndCredentials = 0;
            }
        } else {
            final_result_to_sent = true;
        }
        if (final_result_to_sent) {
            WfLog.Debug(module, "Reporting result: " + WfTypeStr.TServiceDetectorResult_(result)
                + ", cptv=" + isCaptive + ", counter=" + counterForSameApAndCredentials + ", InetTestDuration=" + durationInMillis);
            //Go up on the stack and report.
            mObserver.ServiceDetector_OnResult(result, isCaptive, "", counterForSameApAndCredentials,
                opnConnectNotificationParams, durationInMillis, AutoModeCaptiveStatus(mAutoModeCaptiveDisconnectState));

            if (mDebugObserver != null) {
                mDebugObserver.ServiceDetector_OnResult(result, isCaptive, "", counterForSameApAndCredentials,
                    opnConnectNotificationParams, durationInMillis, AutoModeCaptiveStatus(mAutoModeCaptiveDisconnectState));
            }
        }

        // Sent even when no final result was reported, as before an extra captive detection.
        if (isCaptive) {
            reportCaptiveBypassResult(result);
        }
    }

    /**
     * Sends the captive bypass result to the analytics manager
     *
     * @param result service detector result code
     */
    private void reportCaptiveBypassResult(TServiceDetectorResult result) {

        // Uses the login data of the tester started last, not necessarily the one that produced
        // the result.
        final String ssid = mLoginData.mCaptiveConnectDataSupplier.GetSsidString();
        final String loginUrl = "";
        final boolean wisprLogin = mLoginData.mIsLoggedInViaWispr;
        final boolean acceptTerms = mLoginData.mCaptiveConnectDataSupplier.IsAcceptTerms();
        final String resultStr = result.name();

        AnalyticsManager.getInstance().trackCaptiveBypassResultEvent(ssid, loginUrl, wisprLogin, acceptTerms, resultStr);
    }


    private boolean GetInCaptiveSecondInetTest() {
        // Count 0 gives false, 1 and 2 give true.
        return (mCaptiveSecondInetTestCount >= 1 && mCaptiveSecondInetTestCount <= 2);
    }

    private boolean GetDoCaptiveSecondInetTest() {
        // Count 0 and 1 give true, 2 gives false.
        return (mCaptiveSecondInetTestCount < 2);
    }

    private TAutoModeCaptiveStatus AutoModeCaptiveStatus(TAutoModeCaptiveDisconnectState captiveDisconnect) {
        // CDS_NONE and CDS_CONFIRM_CAPTIVE_IN_SCREEN_OFF both map to ACS_NORMAL.
        switch (captiveDisconnect) {
            case CDS_WAIT_SCREEN_OFF:
                return TAutoModeCaptiveStatus.ACS_STAY_CONNECTED;
            case CDS_CONFIRMED_CAPTIVE:
                return TAutoModeCaptiveStatus.ACS_DISCONNECT;
            default:
                return TAutoModeCaptiveStatus.ACS_NORMAL;
        }
    }

    private boolean AutoModeCaptiveShouldStayConnected() {
        WfLog.Debug(module, "AutoModeCaptiveShouldStayConnected: sprintCmInstalled="
            + mSprintCmInstalled);
        return mSprintCmInstalled;
    }

    /**
     * Auto-mode captive state machine transition
     */
    private void SetAutoModeCaptiveDisconnectState(
        TServiceDetectorResult serviceDetectorResult) {

        // Unless the flag given at construction is set, this method changes no state.
        if (!AutoModeCaptiveShouldStayConnected()) {
            return;
        }

        final boolean autoModePendingCaptiveDisconnect = (serviceDetectorResult == TServiceDetectorResult.WF_SERVICE_CAPTIVE
            || serviceDetectorResult == TServiceDetectorResult.WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED)
            && mAutomaticMode;

        if (autoModePendingCaptiveDisconnect) {
            final String logPrefix = "auto-mode-captive state: current="
                + mAutoModeCaptiveDisconnectState;
            // A captive result in automatic mode moves CDS_NONE to CDS_WAIT_SCREEN_OFF, reported
            // as ACS_STAY_CONNECTED. Screen-off then moves it to CDS_CONFIRM_CAPTIVE_IN_SCREEN_OFF
            // and runs a new detection. A captive result after that gives CDS_CONFIRMED_CAPTIVE,
            // reported as ACS_DISCONNECT. In other states a captive result changes nothing.
            switch (mAutoModeCaptiveDisconnectState) {
                case CDS_NONE:
                    mAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_WAIT_SCREEN_OFF;
                    break;
                case CDS_CONFIRM_CAPTIVE_IN_SCREEN_OFF:
                    mAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_CONFIRMED_CAPTIVE;
                    break;
                default:
                    break;
            }
            WfLog.Debug(module, logPrefix + ", new=" + mAutoModeCaptiveDisconnectState);
        } else {
            WfLog.Debug(module, "No auto mode captive, result="
                + WfTypeStr.TServiceDetectorResult_(serviceDetectorResult)
                + ", auto-mode="
                + mAutomaticMode);
            // Any non-captive result, or manual mode, restarts the sequence.
            mAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_NONE;
        }
    }

    //Clears the list and timer.
    private void ClearInternetTestersManagementData() {
        WfLog.Debug(module, "Enter ClearInternetTestersManagementData(): " + LogITsts());
        // Also cancels the timer, so callers must schedule any new timer afterwards.
        mInternetTesters.clear();
        CancelTimer();
        mTesterIndex = 0;
        mRespnseReceived = false;
        WfLog.Debug(module, "Enter ClearInternetTestersManagementData(): " + LogITsts());
    }

    private boolean IsTesterIdRelevant(int testerId) {

        // Results from cancel and from the response timeout use this id.
        if (testerId == PSEUDO_TESTER_ID)
            return true;

        synchronized (this) {
            return GetTesterById(testerId) != null;
        }
    }

    private WfInternetTester GetTesterById(int testerId) {
        synchronized (this) {
            final int len = mInternetTesters.size();
            WfInternetTester retTester = null;
            for (int i = 0; i < len; i++) {
                final WfInternetTester tester = mInternetTesters.get(i);
                if (tester.GetId() == testerId) {
                    retTester = tester;
                    break;
                }
            }//for all existing testers.
            StringBuilder builder = new StringBuilder("");
            if (retTester == null)
                builder.append("null");
            else
                builder.append(retTester.GetId());

            WfLog.Debug(module, "GetTesterById(" + testerId + ") returns " + builder.toString() + LogITsts());

            return retTester;
        }//synch
    }

    private void RemoveTimedOutTesterByIdId(int testerId) {
        synchronized (this) {
            int size = mInternetTesters.size();
            for (int i = 0; i < mInternetTesters.size(); i++) {
                final WfInternetTester tester = mInternetTesters.get(i);
                if (tester.GetId() == testerId) {
                    // size is taken before any removal. A tester is dropped unless it is the only
                    // one left and no more are due. The last one stays so that its later
                    // no-internet result is still relevant and gets reported. For example, with
                    // two testers and all scheduled, the first to time out is removed and the
                    // second stays. Cancelling the timer stops any further tester start or
                    // response-timeout check for this run.
                    boolean isNotLastTester = size > 1;//check if is not the last
                    if (isNotLastTester || moreTestersToBeScheduled()) {
                        mInternetTesters.remove(i);
                        WfLog.Debug(module, "Timed out tester " + testerId + " removed" + LogITsts());
                    } else {
                        //The last tester remains
                        //so it can report the no-internet result.
                        CancelTimer();
                        WfLog.Debug(module, "Timed out tester " + testerId + " is the last one so it will " +
                            "remain to report the result" + LogITsts());
                    }
                    break;
                }
            }
        }
    }

    private String LogITsts() {
        synchronized (this) {
            final int len = mInternetTesters.size();
            // Testers 3 and 4 give " (,3,4)"; an empty list gives " ()".
            StringBuilder builder = new StringBuilder(" (");
            for (int i = 0; i < len; i++) {
                final WfInternetTester tester = mInternetTesters.get(i);
                builder.append(",");
                builder.append(tester.GetId());
            }
            builder.append(")");
            String ret = builder.toString();
            return ret;
        }
    }

    @Override
    public void InternetTester_MeasuredCaptiveDetails(TCaptiveLoginType loginType,
                                                      String redirectLinkDomain, String redirectedUrl, int testerId) {
        boolean relevant = IsTesterIdRelevant(testerId);
        WfLog.Debug(module, "MeasuredCaptiveDetails: testerId " + testerId + ",relevant="
            + relevant + ",loginType=" + loginType + ",mLastLoginType=" + mLastLoginType);
        if (!relevant)
            return;

        // Only known login types that differ from the last one are forwarded. After
        // CLT_ACCEPT_TERMS nothing more is forwarded in this detection. mLastLoginType goes back
        // to CLT_UNKNOWN on every startDetection.
        if (loginType == TCaptiveLoginType.CLT_UNKNOWN || mLastLoginType == loginType
            || mLastLoginType == TCaptiveLoginType.CLT_ACCEPT_TERMS)
            return;

        mObserver.ServiceDetector_MeasuredCaptiveDetails(loginType, redirectLinkDomain, redirectedUrl);

        mLastLoginType = loginType;
    }

    //////////////   C A L L B A C K   F R O M   I N T E R N E T   T E S T E R    //////////////

    @Override
    public void InternetTester_MeasuredWisprDetails(String networkId, String locName,
                                                    String loginUrl, String abortLoginUrl, TWisprProxyValues proxy,
                                                    String logOffUrl, int testerId) {
        boolean relevant = IsTesterIdRelevant(testerId);
        WfLog.Debug(module, "MeasuredWisprDetails: testerId=" + testerId
            + ",relevant=" + relevant);
        if (!relevant)
            return;

        mObserver.ServiceDetector_MeasuredWisprDetails(networkId, locName, loginUrl,
            abortLoginUrl, proxy, logOffUrl);
    }

    //Clears all testers except the one passed in the argument
    //and returns the other ones so they can be canceled.
    private ArrayList<WfInternetTester> ClearInternetTesters(WfInternetTester testerToRemainActive) {

        ArrayList<WfInternetTester> outTesters = new ArrayList<WfInternetTester>();

        synchronized (this) {

            WfLog.Debug(module, "Enter ClearInternetTesters(tstr): " + LogITsts());

            final int len = mInternetTesters.size();
            for (int i = 0; i < len; i++) {
                final WfInternetTester tester = mInternetTesters.get(i);
                // Compared by reference. Keeping tester 4 out of 3, 4 and 5 returns 3 and 5 and
                // leaves only 4. Passing null returns all of them and empties the list.
                if (tester != testerToRemainActive) {
                    //true if this is not the one to be kept.
                    outTesters.add(tester);
                }
            }
            mInternetTesters.clear();
            if (testerToRemainActive != null) {
                //In case the given "testerToRemainActive" is null
                //all elements are transferred to the caller for canceling.
                mInternetTesters.add(testerToRemainActive);
            }

            WfLog.Debug(module, "Leave ClearInternetTesters(tstr): " + LogITsts());
        }

        return outTesters;
    }

    /**
     * Cancels the given testers. The aim is to avoid
     * iteration over the list (array) while it may be changing.
     *
     * @param currentTesters The complete list of testers to cancel
     */
    private void CancelInternetTesters(ArrayList<WfInternetTester> currentTesters) {
        if (currentTesters != null) {
            final int len = currentTesters.size();
            for (int i = 0; i < len; i++) {
                final WfInternetTester tester = currentTesters.get(i);
                WfLog.Debug(module, "Canceling, tester=" + tester.GetId());
                tester.cancel();
            }
        }
        WfLog.Debug(module, "Exit CancelInternetTesters(lst): " + LogITsts());
    }

    /**
     * Invoked by the testers when they receive a response
     * that may indicate online access. It lets this component decide
     * whether or not the tester should remain active.
     *
     * @param testerId The tester id.
     * @return True, if the tester should be kept active.
     * False, if the tester is not needed anymore.
     */
    @Override
    public boolean InternetTester_OnConnectionOkCheckIfShouldRemainActive(int testerId) {

        boolean remainActive = true;
        ArrayList<WfInternetTester> currentTesters = null;
        synchronized (this) {

            WfInternetTester tester = GetTesterById(testerId);
            // A tester that is unknown or already removed is told to stop.
            if (tester == null) {
                //Unknown tester should not be kept.
                remainActive = false;
            } else {
                //We are receiving some response from at least one tester.
                mRespnseReceived = true;
                //Once all testers were started, only this one is kept.
                if (!mTestStillInProgress) {
                    currentTesters = ClearInternetTesters(tester);
                }
            }//else
        }//synch

        // The other testers are cancelled only after the lock is released.
        if (remainActive && !mTestStillInProgress) {
            //Cancel all testers other than the current one.
            CancelInternetTesters(currentTesters);
        }

        return remainActive;
    }

    @Override
    //Some tester timed out but others still may exist.
    public void InternetTester_OnConnectionTimeout(int testerId) {
        RemoveTimedOutTesterByIdId(testerId);
    }

    @Override
    public void InternetTester_OnCaptiveDetected() {
        //forward the notification as it is to the observer.
        mObserver.ServiceDetector_OnCaptiveDetected();
    }

    @Override
    public void InternetTester_OnStartOpnBypass() {
        mOpnBypassStarted = true;
        mObserver.ServiceDetector_OnStartOpnBypass();
    }

    @Override
    public void OnConnectionMode(boolean automaticMode, boolean internetDetected) {
        WfLog.Debug(module, "Got conn mode notif: auto=" + automaticMode + ", inet dtct=" + internetDetected);

        mAutomaticMode = automaticMode;
        // Only automatic mode without internet starts a detection. Manual mode just records the
        // mode used by the auto-mode captive state and by screen-on handling.
        if (automaticMode && !internetDetected) {
            //Start service detection
            WfLog.Debug(module, "auto conn mode: start dtct");
            startDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
        }
    }

    @Override
    public void OnExternalDetectionRequest() {
        WfLog.Debug(module, "Got external service detection request");
        if (!mCurrentConnectionsStatus.GetHasWiFiIpConnection()) {
            WfLog.Warn(module, "OnExternalDetectionRequest when Wi-Fi not connected. Ignoring.");
            return;
        }
        startDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
    }

    /**
     * This is an invocation fired upon "force login" only
     */
    @Override
    public void OnForceLogin() {
        WfLog.Debug(module, "Got force login notification");

        /**
         * In case we are currently detecting no handling is needed.
         */
        boolean detecting;
        synchronized (this) {
            // Read under the lock; startDetectionIfNeeded checks mActive again.
            detecting = mActive;
        }

        if (!detecting) {
            startDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
        }
    }

    ////////////   T I M E R    O N   T I M E   C A L L B A C K   ////////////

    private void ScheduleServiceDetection(long millisecondsDelay) throws WfException {
        SchedNextTest(millisecondsDelay, TTimerContext.TC_ENTIRE_TEST);
    }

    private void ScheduleDualConnectionTest() throws WfException {
        long delayMillis = DUAL_CONNECTION_TEST_DELAY_MILLI;
        ScheduleServiceDetection(delayMillis);
    }

    private void ScheduleRepeatingTest() throws WfException {
        long delayMillis = REPEATING_TEST_DELAY_MILLI;
        ScheduleServiceDetection(delayMillis);
    }

    private void ScheduleNextSingleTesterAferResponseTimeout() throws WfException {
        SchedNextTest(INTERVAL_BETWEEN_TESTERS_MILLI, TTimerContext.TC_SINGLE_TESTER);
    }

    private void SchedNextTest(long timeout, TTimerContext timerContext) throws WfException {
        // One timer serves all contexts, so scheduling any of them cancels the pending one. The
        // context travels in mTimerContext, not in the timer, and the delay is narrowed to int.
        CancelTimer();
        WfTimerItf timer = mTimer = mTimeFactory.CreateTimer();
        mTimerContext = timerContext;
        // This object is the timer observer, and the context argument is null.
        timer.Start((int) timeout, this, null);
    }

    private void ScheduleResponseTimeoutCheck() throws WfException {
        SchedNextTest(INTERNET_TIMEOUT_MILLI, TTimerContext.TC_RESPONSE_TIMEOUT);
    }

    private void CancelTimer() {
        final WfTimerItf tempTimer;
        synchronized (this) {
            tempTimer = mTimer;
            mTimer = null;
        }
        if (tempTimer != null) {
            tempTimer.Cancel();
        }
    }

    private void HandleResponseTimeout() {
        // Set by a tester's connection-ok callback. Once any response came in, the timeout no
        // longer ends the test.
        if (mRespnseReceived) {
            WfLog.Debug(module, "ignoring: response timeout fired after response received");
        } else {
            WfLog.Debug(module, "Response timeout. Reporting no-internet");
            cancel(TInternalServiceDetectorResult.ISDR_NO_RESPONSE_FROM_ANY_TESTER);
        }
    }

    /**
     * @return Get the SSID string of the device
     */
    private String GetSsidString() {
        if (mCaptiveConnectDataSupplier == null) {
            WfLog.Err(module, "Captive connect data supplier is Null. Cannot determine SSID");
            return WfStringUtils.NullString();
        }
        return mCaptiveConnectDataSupplier.GetSsidString();
    }

    @Override
    public void timer_OnTime(Object context) {
        try {
            WfLog.Debug(module, "dtct timer fired");

            // Read before CancelTimer, which clears mTimer so the handler can schedule a new
            // timer. mTimerContext itself is left unchanged.
            TTimerContext timerContext = mTimerContext;

            //So that Start/Cancel can be called.
            CancelTimer();

            switch (timerContext) {
                case TC_NONE:
                    WfLog.Warn(module, "Timer context: none");
                    break;
                case TC_CAPTIVE_SECOND:
                    WfLog.Debug(module, "Timer context: doCaptiveSecondInetTest");
                    startDetection(false);
                    break;
                case TC_ENTIRE_TEST:
                    WfLog.Debug(module, "Timer context: entire test");
                    startDetectionIfNeeded(TInvokeReason.TIR_BY_TIMER);
                    break;
                case TC_SINGLE_TESTER:
                    WfLog.Debug(module, "Timer context: single tester");
                    try {
                        // Takes the lock because startSingleTester changes the tester list, the
                        // index and the timer. startDetection also calls it under the lock.
                        synchronized (this) {
                            startSingleTesterWithResponseTimeoutIfNoResponseYet(false);
                        }
                    } catch (WfException exc) {
                        WfLog.Warn(module, "Failed to start internet tester after timeout: " + exc.getMessage());
                    }
                    break;
                case TC_RESPONSE_TIMEOUT:
                    HandleResponseTimeout();
                    break;
                default:
                    WfLog.Err(module, "Timer context: unspported value");
            }
        } catch (Throwable e) {
            // Any failure ends an active detection with no-internet. An idle detector reports
            // nothing.
            cancel(TInternalServiceDetectorResult.ISDR_NO_INTERNET);
        }
    }

    @Override
    public void SystemStateMgr_OnNewScreenState(TScreenState screenState) {
        boolean detecting = false;
        switch (screenState) {
            case SST_SCREEN_OFF:

            /**
             * When the screen turns off we fire a new detection
             * if we previously found captive in auto mode.
             */

                synchronized (this) {
                    // Only this state triggers a screen-off detection, and only when no detection
                    // is running.
                    if (mAutoModeCaptiveDisconnectState == TAutoModeCaptiveDisconnectState.CDS_WAIT_SCREEN_OFF) {
                        mAutoModeCaptiveDisconnectState = TAutoModeCaptiveDisconnectState.CDS_CONFIRM_CAPTIVE_IN_SCREEN_OFF;
                        if (!mActive) {
                            detecting = true;
                        }
                    }
                }

                if (detecting) {
                    startDetectionIfNeeded(TInvokeReason.TIR_NORMAL);
                }

                break;
            // && binds tighter than ||. The check is scheduled either in manual mode without
            // internet, or in any mode while the auto-mode captive state is not CDS_NONE. It runs
            // after REPEATING_TEST_DELAY_MILLI, not at once.
            case SST_SCREEN_ON:

            /**
             * In manual-connection-mode without internet we check when the screen turns on;
             * otherwise only while an auto-mode captive state is pending.
             */
                if (!mWifiInternetConnection && !mAutomaticMode
                    || mAutoModeCaptiveDisconnectState != TAutoModeCaptiveDisconnectState.CDS_NONE) {
                    WfLog.Debug(module, "on scrn-on manual (or auto-mode captive): schedule dtct");
                    try {
                        ScheduleRepeatingTest();
                    } catch (WfException e) {
                        WfLog.Err(module, "Failed sched scrn-on test: " + e.toString()
                            + "\nStack:\n"
                            + WfLog.GetStackTraceString(e));
                    }
                }

                break;

            default:
                WfLog.Warn(module, "bad scrn state");
                break;
        }
    }

    private void LoadWfConfigObserver(WfConfigItf config) {

        // These paths must equal the ones compared in HandleConfigValue:
        // "/wefi/runtime/policy/srvDtct/num_inet_tests" and
        // "/wefi/runtime/debug_info_params/enabled".
        String srvDtctFullPath = SrvDtctFullPath("num_inet_tests");
        String debugInfoEnabledPath = DebugInfoEnabledConfigPath();

        try {
            config.AddObserver(srvDtctFullPath, this);
            config.AddObserver(debugInfoEnabledPath, this);
        } catch (Exception e) {
            // A registration failure is only logged. The values below still load once, but later
            // changes are not seen.
            WfLog.Err(module, "Adding observer to WfConfig failed");
        }

        // Load parameters
        mNumInetTests = config.GetInt32(SrvDtctKeyPath(), "num_inet_tests",
            config.GetDefaults().GetNumInetTests());
        mDebugInfoEnabled = WfDebugInfoConfParams.IsSendingToHttpEnabled();
    }

    private String DebugInfoEnabledConfigPath() {
        String debuginfo_key_path = DebugInfoConfigPath();
        StringBuilder builder = new StringBuilder(debuginfo_key_path);
        builder.append('/');
        builder.append("enabled");
        return builder.toString();
    }

    private String DebugInfoConfigPath() {
        StringBuilder builder = new StringBuilder("/wefi/runtime");
        builder.append('/');
        builder.append("debug_info_params");
        return builder.toString();
    }

    private String SrvDtctFullPath(String postFix) {
        String srvDtctKeyPath = SrvDtctKeyPath();
        StringBuilder builder = new StringBuilder(srvDtctKeyPath);
        builder.append('/');
        builder.append(postFix);
        return builder.toString();
    }

    private String SrvDtctKeyPath() {
        StringBuilder builder = new StringBuilder("/wefi/runtime");
        builder.append('/');
        builder.append("policy");
        builder.append('/');
        builder.append("srvDtct");
        return builder.toString();
    }

    @Override
    public void SystemStateMgr_OnBatteryChargeRate(int value) {

    }

    @Override
    public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value) {

    }

    @Override
    public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value) {

    }

    @Override
    public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long packetsReceived, long packetsSent, int usedApi) {

    }

    @Override
    public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value) {

    }

    @Override
    public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value) {

    }

    @Override
    public void SystemStateMgr_OnNewScreenLock(TScreenLock value) {

    }

    @Override
    public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long packetsReceived, long packetsSent, int usedApi) {

    }

    @Override
    public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
        HandleConfigValue(fullPath, value);
    }

    @Override
    public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
        HandleConfigValue(fullPath, newValue);
    }

    @Override
    public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
    }

    private void HandleConfigValue(String valFullPath, WfConfigValueItf val) {
        try {
            String srvDtctFullPath = SrvDtctFullPath("num_inet_tests");
            String debugInfoEnabledPath = DebugInfoEnabledConfigPath();
            if (valFullPath.equals(srvDtctFullPath)) {
                // The new count applies at the next moreTestersToBeScheduled check, even during a
                // running detection.
                mNumInetTests = val.GetInt32Prmtv();
            } else if (valFullPath.equals(debugInfoEnabledPath)) {
                mDebugInfoEnabled = WfDebugInfoConfParams.IsSendingToHttpEnabled();
                // Switches mSpecialLog without recreating the holder. Testers already started keep
                // the log they were given.
                createOrDeleteSpecialLog();
            }
        } catch (Throwable exc) {
            // Failures become crash reports and are not passed back to the config.
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to handle configuration value", exc,
                "fullPath = " + valFullPath);
        }
    }
}
