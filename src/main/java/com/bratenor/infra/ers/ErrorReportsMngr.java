/*
 * Reports errors through a singleton that static entry points create on first use. Non-fatal and
 * developer-forced reports first set Firebase custom keys and record the throwable there, while
 * fatal reports go straight to the shared reportCrash path. That path notifies the analytics
 * manager, logs the error and, once a config is set and it allows saving, keeps one ErrorReport
 * per unique id in an in-memory map and writes new ones under a folder named after the engine
 * version. setErrorsConfig must run before anything is saved; until then reports are only logged.
 * The same singleton is an events listener whose few active callbacks store the Wi-Fi state and
 * call checkState.
 */
package com.bratenor.infra.ers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.fcm.WeFiFirebaseManager;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsObjectsItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that also serves as a WeFiEventsLstnr; eventsLstnr hands out this instance for
 * registration.
 */
public class ErrorReportsMngr implements WeFiEventsLstnr {

    /**
     * Every log line from error handling goes to the ErrorsReport section.
     */
    private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);
    /**
     * Created by unq on the first static call; all static methods share it.
     */
    private static ErrorReportsMngr s_unique = null;
    private IErrorReportsConfig m_errRepCnfg;
    private File m_currVersionFolder;
    /**
     * Keyed by ErrorReport.getUniqueId; filled from disk by loadReports and by each report that is
     * not already present, so a repeated failure promotes an existing entry instead of adding a
     * second one.
     */
    private Map<Long, ErrorReport> m_crashMap = BaseUtilExt.createMap();
    /**
     * Written by init and onWiFiStateChanged from the state each one receives.
     */
    private WeFiWiFiState m_conState = WeFiWiFiState.UNKNOWN;
    /**
     * Sent to Firebase as the "Process" key with every non-fatal and developer-forced report.
     */
    private String m_process;
    private String m_cnc;
    private String m_uuid;
    /**
     * Built once in the constructor from the engine version, for example "crash " followed by the
     * value weFiVer returns.
     */
    private final String m_subject;

    /* ----------------------------------------------------------------- */
    /* ----------------------------------------------------------------- */
    /*                   Public Methods                                  */
    /* ----------------------------------------------------------------- */
    /* ----------------------------------------------------------------- */
    private ErrorReportsMngr() {
        // Starting these as empty strings means reportToCrashlytics sends empty values, not null,
        // for any setter that has not run yet.
        this.m_process = "";
        this.m_cnc = "";
        this.m_uuid = "";
        this.m_subject = "crash " + WeFiVersionManager.weFiVer();
    }

    /**
     * Each setter creates the singleton if needed and replaces the stored value; the new value
     * applies to the next report only.
     */
    public static void setProcess(String process) {
        unq().m_process = process;
    }

    public static void setCnc(String cnc) {
        unq().m_cnc = cnc;
    }

    public static void setUuid(String uuid) {
        unq().m_uuid = uuid;
    }

    /**
     * Must be called with a non-null config before reports can be saved: setConfig reads the
     * server URL from it at once, then creates the version folder and loads the reports already on
     * disk.
     */
    public static void setErrorsConfig(IErrorReportsConfig errRepCnfg) {
        unq().setConfig(errRepCnfg);

    }

    public static IErrorReportsConfig getErrorConfig() {
        return unq().getConfig();
    }

    /**
     * Returned so the caller can register the singleton for engine events.
     */
    public static WeFiEventsLstnr eventsLstnr() {
        return unq();
    }

    /**
     * Report non fatal error
     */
    public static void errorReport(Throwable e, Object... helpfulString) {
        // Non-fatal path: runInTheSameThread is false, the Firebase type is "CRASH", and the
        // caller's location is captured here at the entry point before it is passed on.
        unq().reportCrash(false, e, caughtAt(), helpfulString);
    }

    /**
     * Same as errorReport, except that Firebase gets the type "DFE" and the saved report is marked
     * as developer-forced.
     */
    public static void developerForcedError(Throwable e, Object... helpfulString){
        unq().developerForcedCrash(e, caughtAt(), helpfulString);
    }

    /**
     * Report Fatal crash and kill process if needed
     */
    public static void fatalCrashReport(boolean killProcess, Throwable e, Object... helpfulString) {
        // Any throwable from reset, reporting or killing is caught below and logged, so this
        // method never throws.
        try {
            // Settings are reset before the report is written, so the reset runs even if reporting
            // later fails.
            if(killProcess){
                SingleWeFiApp.getInstance().resetAppSettings(false, SingleWeFiApp.EResetMode.CROSS_PLATFORM);
            }

            // Calls the six-argument overload directly with runInTheSameThread true,
            // developerForcedCrash false and fatalCrash true; unlike the other entry points, no
            // Firebase keys are set and recordException is not called.
            unq().reportCrash(true, e, false, true, caughtAt(), helpfulString);
            if(killProcess){
                try{
                    // Kills the current process by its own pid; if that throws, the failure and
                    // the original error are both logged.
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                } catch (Throwable e2) {
                    LOG.e("WeFi", "failed to kill process");
                    LOG.e("fatalCrashReport called for error: (killProcess=" + killProcess + ") "
                            + Log.getStackTraceString(e));
                }
            }
        } catch (Throwable e2) {
            // Logs both the failure inside reporting and the stack of the error that was being
            // reported.
            LOG.e("FATAL CRASH ERROR: " + Log.getStackTraceString(e2));
            LOG.e("fatalCrashReport called for error: (killProcess=" + killProcess + ") "
                    + Log.getStackTraceString(e));
        }
    }

    private static String caughtAt(){
        // Prefixes "Caught: " to a stack string that WeFiUtil builds from the current thread's
        // trace.
        return BaseUtilExt.buildStr("Caught: ", WeFiUtil.getStackTraceStr(2, 1, Thread.currentThread().getStackTrace()));
    }
    /* ----------------------------------------------------------------- */
    /* ----------------------------------------------------------------- */
    /*                   Private data methods                            */
    /* ----------------------------------------------------------------- */
    /* ----------------------------------------------------------------- */

    private static ErrorReportsMngr unq() {
        // Lazy creation without locking; the first caller on any thread creates the instance.
        if (s_unique == null) {
            s_unique = new ErrorReportsMngr();
        }
        return s_unique;

    }

    //***********************************************************************************/
    //               Initialization                                                                                        */
    //***********************************************************************************/
    private void setConfig(IErrorReportsConfig errRepCnfg) {
        m_errRepCnfg = errRepCnfg;
        // Logs the server URL; a null config fails here with a NullPointerException before any
        // field is used.
        LOG.i("Crash url=", errRepCnfg.getErrorReportsServerUrl());
        // Must come after the field assignment, since the folder path and loadReports both read
        // m_errRepCnfg.
        setErrorsFolderFullPath();
    }

    private IErrorReportsConfig getConfig(){
        return m_errRepCnfg;
    }

    private void setErrorsFolderFullPath() {
        try {
            //get application version
            String applicationVersion = WeFiVersionManager.weFiVer();
            // create folder
            m_currVersionFolder = new File(m_errRepCnfg.errorsFolder(),
                    applicationVersion);
            // mkdirs creates any missing parent folders; its result is ignored, and a folder that
            // already exists is not an error.
            m_currVersionFolder.mkdirs();
            // load reports
            loadReports();
        } catch (Throwable e) {
            // Reported through the normal path; the config is already set by this point, so this
            // report may itself be saved.
            errorReport(e);
        }

    }

    private void developerForcedCrash(Throwable e, String caughtAt, Object... helpfulString){
        // Firebase first, then the local report with developerForcedCrash true and a snapshot of
        // all thread stacks taken at this moment.
        reportToCrashlytics(e, "DFE", caughtAt, helpfulString);
        reportCrash(false, e, true ,false, WeFiUtil.allThreadsStack(), caughtAt, helpfulString);
    }

    private void reportCrash(boolean runInTheSameThread, Throwable e, String caughtAt, Object... helpfulString) {
        reportToCrashlytics(e, "CRASH", caughtAt, helpfulString);
        // Both flags are false, so the saved report uses the plain "WeFi" header.
        reportCrash(runInTheSameThread, e, false, false, WeFiUtil.allThreadsStack(), caughtAt, helpfulString);
    }

    private void reportToCrashlytics(Throwable e, String crashType, String caughtAt, Object... helpfulString){
        // All custom keys are set before recordException, so they carry the values of this report.
        WeFiFirebaseManager.setCustomKey("Cnc", m_cnc);
        WeFiFirebaseManager.setCustomKey("Uuid", m_uuid);
        WeFiFirebaseManager.setCustomKey("Process", m_process);
        WeFiFirebaseManager.setCustomKey("CaughtAt", caughtAt);
        try {
            // A failure while splitting the helpful strings is only printed, so the exception is
            // still recorded below.
            chunkLogMessage(BaseUtilExt.buildStr(helpfulString));
        } catch (Throwable t){
            t.printStackTrace();
        }
        WeFiFirebaseManager.setCustomKey("Type", crashType);
        WeFiFirebaseManager.recordException(e);
    }

    /**
     * Splits the message into 1024-byte Firebase keys. A 2500-byte message is stored as Extra_0
     * and Extra_1 with 1024 bytes each and Extra_2 with 452 bytes. A message of 1024 bytes or less
     * goes under the single key "Extra".
     */
    private void chunkLogMessage(String logMessage) throws Exception {
        final int maxChunkLength = 1024;
        int chunkLength = maxChunkLength;
        int chunkCount = 0;
        // The test uses the byte length, not the character count, so multi-byte text can be
        // chunked even when it has fewer than 1024 characters.
        if (logMessage.getBytes().length > maxChunkLength){
            byte[] temp = new byte[maxChunkLength];
            long remainingSize = logMessage.getBytes().length;
            ByteArrayInputStream bais = new ByteArrayInputStream(logMessage.getBytes());
            // Each read fills temp from the start. With exactly 2048 bytes, two reads of 1024
            // bring remainingSize to 0 and chunkLength to 0, and the next read returns -1 because
            // the stream is exhausted, which ends the loop.
            while (bais.read(temp, 0, chunkLength) != -1){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(temp, 0, chunkLength);
                // Chunk keys are numbered from 0 in the order the bytes were read.
                String key = String.format(Locale.getDefault(), "Extra_%d", chunkCount);
                WeFiFirebaseManager.setCustomKey(key, baos.toString("UTF-8"));
                // Decrease remaining size; the last chunk only takes what is left
                remainingSize -= chunkLength;
                if (remainingSize <= chunkLength ){
                    chunkLength = (int) remainingSize;
                }
                chunkCount++;
            }
        }
        else {
            WeFiFirebaseManager.setCustomKey("Extra", logMessage);
        }
    }

    /**
     * Shared reporting path. allStacks and helpfulString reach only the saved report's additional
     * info, and, for helpfulString, the log line.
     */
    private void reportCrash(boolean runInTheSameThread, Throwable t, boolean developerForcedCrash, boolean fatalCrash, String allStacks, Object... helpfulString){
        try{
            // Analytics runs first, in its own try, so a failure there never stops the log and the
            // saved report.
            IAnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            if (analyticsManager != null){
                analyticsManager.trackException(t);
            }
        }catch (Throwable e){
            LOG.e(Log.getStackTraceString(e));
        }
        // With no config the error is only logged; nothing is saved or deduplicated.
        if (m_errRepCnfg != null) {
            try {

                String appName = "WeFi";

                String reportHeader = "******** ERROR STACK (Engine ver: ";

                // When both flags are set, the fatal checks come last, so "FATAL" wins over "DFE".
                if(developerForcedCrash){
                    appName = "DFE";
                    reportHeader = "******** DFE - ERROR STACK (Engine ver: ";
                }
                if(fatalCrash){
                    appName = "FATAL";
                    reportHeader = "******** FATAL - ERROR STACK (Engine ver: ";
                }
                // Show debug toast
                SingleWeFiApp.debugToast(false, appName + " - Error report received");
                // If we got here with throwable null, something really wrong happend
                if (t == null) {
                    // A placeholder error stands in for a null throwable so the log, the report id
                    // and the stack text all have something to work with.
                    t = new UnknownError("ErrorReportsManager.reportCrash: received Throwable = null");
                }
                // Print error to log
                LOG.e(
                        reportHeader,
                        WeFiVersionManager.weFiVer(),
                        ", ", WeFiVersionManager.getPackageName(),
                        ") ********\n",
                        BaseUtilExt.buildStr(helpfulString),
                        "\n",
                        "caught at ", WeFiUtil.getStackTraceExceptionCallingMethodStr(getClass().getName()),
                        "\n",
                        Log.getStackTraceString(t),
                        "\n", "********************** ERROR MSG END **********************");

                // The config decides whether reports are kept and deduplicated; when it returns
                // false, the error is only logged.
                if(m_errRepCnfg.shouldSaveAndSendErrorReports()) {
                    // create report object
                    ErrorReport currFailure = new ErrorReport(t);
                    // check if exists already
                    if (m_crashMap.containsKey(currFailure.getUniqueId())) {
                        // if exists - promote existing report
                        ErrorReport failure = m_crashMap.get(currFailure.getUniqueId());
                        // A duplicate only bumps the count on the stored report; the new
                        // ErrorReport is dropped and no additional info is built or saved.
                        failure.increaseUnreportedCount();
                    } else {
                        // if not exists - save it
                        m_crashMap.put(currFailure.getUniqueId(), currFailure);
                        // Additional info is built only for the first occurrence of an id, so the
                        // thread name, time and stacks come from that first failure.
                        StringBuilder sb = buildAdditionalInfo(t, developerForcedCrash, fatalCrash, allStacks, helpfulString);
                        currFailure.save(m_currVersionFolder , runInTheSameThread, sb);
                    }

                    // Called for new and duplicate reports alike, after the map is updated.
                    checkState();
                }
            } catch (Throwable e) {
                // It's a fatal crash - should be handle locally
                LOG.e("FATAL CRASH ERROR: " + Log.getStackTraceString(e));
            }
        } else {
            // Error Reporter Not defined
            LOG.e("Error Reporter Not initialized: Error: ", String.valueOf(t),
                    ", stack: ", t != null ? t.getStackTrace() : null);
        }

    }


    /**
     * Loads reports from every version subfolder, not only the current one, so reports from
     * earlier versions stay in the map as well.
     */
    private void loadReports() {
        File crashFolder = m_errRepCnfg.errorsFolder();
        // A null or missing root folder only logs a message and leaves the map as it is.
        if (crashFolder != null && crashFolder.exists()) {
            // Plain files at the top level are skipped; only the contents of folders are read as
            // reports.
            for (File version : crashFolder.listFiles()) {
                if (!version.isDirectory()) {
                    continue;
                }
                for (File crashItem : version.listFiles()) {
                    try {
                        // A null result is skipped. Each file has its own try, so one unreadable
                        // report does not stop the others. A later file with the same id replaces
                        // the earlier entry.
                        ErrorReport rep = ErrorReport.load(crashItem);
                        if (rep != null) {
                            m_crashMap.put(rep.getUniqueId(), rep);
                        }
                    } catch (Exception e) {
                        LOG.e(Log.getStackTraceString(e));
                    }
                }
            }
        } else {
            LOG.i("Crash folder does not exist");
        }
    }

    //***********************************************************************************/
    //                              Handle events                                                                                         */
    //***********************************************************************************/
    @Override
    public void onWiFiStateChanged(WeFiExtendedState newState) {
        try {
            // Stores the new Wi-Fi state before checkState runs.
            m_conState = newState.getWiFiState();
            checkState();
        } catch (Throwable e) {
            LOG.e(Log.getStackTraceString(e));
        }

    }

    @Override
    public WeFiEventsLstnrType getType() {
        // Identifies this listener to the events system as the crash manager.
        return WeFiEventsLstnrType.CRASH_MNGR;
    }

    /**
     * This callback and most of those below are empty; only onWiFiStateChanged,
     * onScreenStateChanged and init do any work.
     */
    @Override
    public void onMeasurement(WeFiExtendedState mState,
            WeFiDataConnectionType mMeasuredInterface) {

    }

    @Override
    public void onDegradedService(WeFiExtendedState mState) {

    }

    @Override
    public void onNewLocationFoundEvent(WeFiExtendedState mState) {

    }

    @Override
    public void onGetWeFiTechState(String mTechStateMsgStr) {

    }

    @Override
    public void onGetSessions(String mSessionsMsgStr) {

    }

    @Override
    public void onGetFileList(List<String> mFileListStr) {

    }

    @Override
    public void onAppTrafficMeasurement(WeFiExtendedState mState) {

    }

    @Override
    public void onCellSignalStrengthChanged(WeFiExtendedState mState) {

    }

    @Override
    public void onSettingsChange(WeFiExtendedState state,
            SettingsProperties prop,
            WeFiSettingsData newVal) {

    }

    @Override
    public void onStatisticEventSent(WeFiStatEventsITF mStatEventType,
            WeFiExtendedState mState) {

    }

    @Override
    public void onSoftwareUpdateReady(String fullPath,
            WeFiUpdateImportance importance,
            long version,
            String title,
            String description,
            int sizeInBytes) {

    }

    @Override
    public void onNewConnectionSelected(WeFiExtendedState mState,
            WefiReconnectReason mConnectReason) {

    }

    @Override
    public void onCellDataStateChanged(WeFiExtendedState mState) {

    }

    @Override
    public void onCellDataActivityChanged(WeFiExtendedState mState) {

    }

    @Override
    public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {

    }

    @Override
    public void onScreenStateChanged(WeFiExtendedState mState) {
        try {
            // A screen change triggers checkState but leaves the stored Wi-Fi state unchanged.
            checkState();
        } catch (Throwable e) {
            LOG.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onAppChangeAction(WeFiAppChange mAction, String mPackageName, String mActivityName) {

    }

    @Override
    public void onUxtFileUploaded(String mUxtFileName) {

    }

    @Override
    public void onPreferncesListUpdate(List<WeFiSpotPreference> preferences) {

    }

    @Override
    public void onCellLacChangedEvent(WeFiExtendedState mState) {

    }

    @Override
    public void onCellSidChangedEvent(WeFiExtendedState mState) {

    }

    @Override
    public void onUGMUpdateFinished(WeFiExtendedState mState) {

    }

    @Override
    public void onCellIdChangedEvent(WeFiExtendedState mState) {

    }

    @Override
    public void onWiMaxtateChanged(WeFiExtendedState mState) {

    }

    @Override
    public void onCellServiceStateChanged(WeFiExtendedState mState) {

    }

    @Override
    public void onServerStateChanged(WeFiExtendedState mState) {

    }

    @Override
    public void onQuit(WeFiExtendedState mState) {

    }

    @Override
    public void init(WeFiExtendedState wefiState) {
        try {
            // Seeds the stored Wi-Fi state from the initial engine state, the same way a Wi-Fi
            // state change does.
            m_conState = wefiState.getWiFiState();
            checkState();
        } catch (Throwable e) {
            LOG.e(Log.getStackTraceString(e));
        }

    }

    @Override
    public void initFailed(WeFiEventsInitFailedReason mReason,
            String mRetryTime) {

    }

    @Override
    public void onRequestError(WeFiRequests mRequestType, WeANDSFResults mResult) {

    }

    @Override
    public void onServerConnectResult(WeFiExtendedState wefiState, boolean success) {

    }

    @Override
    public void onSearchResponse(List<WeANDSFSearchResponse> mRespList, boolean mIsNewANDSF) {

    }

    @Override
    public void onForeignConnectionAttemptDetected(WeFiExtendedState wefiState,
            String bssid,
            String ssid) {

    }

    @Override
    public void onFirstRunAfterCrash(WeFiExtendedState wefiState) {

    }

    @Override
    public void onInternetResult(WeFiExtendedState wefiState) {

    }

    @Override
    public void CommCache_OnDowloadComplete(String fileDescription,
            String filePath,
            String fileType) {

    }

    @Override
    public void onCommCacheDowloadStart() {

    }

    @Override
    public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult result) {
    }

    @Override
    public void onBehaviourRequestSent(String body, boolean isForce) {
    }

    @Override
    public void onBatteryStateChanged(WeFiExtendedState wefiState) {
    }

    @Override
    public void onConnectionModeChanged(WeFiExtendedState wefiState) {
    }

    @Override
    public void onAirplaneModeChanged(WeFiExtendedState wefiState) {
    }
    @Override
    public void onCellTypeChanged(WeFiExtendedState mState) {
    }

    @Override
    public void onCellPhoneTypeChanged(WeFiExtendedState mState) {
    }

    @Override
    public void onSpeedTestFinished(SpeedTestData speedTestData) {

    }

    @Override
    public void onSpeedTestPingFinished(SpeedTestData speedTestData) {

    }

    @Override
    public void onSpeedTestDownloadFinished(SpeedTestData speedTestData) {

    }

    @Override
    public void onSpeedTestUploadFinished(SpeedTestData speedTestData) {

    }

    @Override
    public void onDataAvailableChanged(WeFiExtendedState state) {
    }

    @Override
    public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] list) {
    }

    @Override
    public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) {
    }

    @Override
    public void onOpaNotificationChanged(WeFiExtendedState state) {
    }

    private String getLastCrashFailedSentTime() {
        // Returns only the seconds-within-minute part of the stored time. For example, 125000 ms
        // gives 125 seconds, and 125 % 60 gives "5". A value of 0, or no config at all, gives
        // "-1".
        long lastCrashTryTime = 0L;
        if (m_errRepCnfg != null) {
            lastCrashTryTime = m_errRepCnfg.getLastUnSeccessfullCrashTry();
            if(lastCrashTryTime != 0L){
                int seconds = (int) ((lastCrashTryTime / 1000) % 60);
                return Integer.toString(seconds);
            }
        }
        return "-1";

    }

    public static boolean sendAllReports(){
        // Always returns false and sends nothing.
        return false;
    }

    /**
     * Empty; the state callbacks and reportCrash call it after each change.
     */
    private void checkState(){
    }

    /**
     * Returns the SHA-256 of the SIM serial from the OS cell commands. It returns an empty string
     * when the factory, the commands or the serial is missing or empty, or when anything throws.
     */
    private String getHashedSimSerial(){
        String hashedSimSerial = "";
        try{
            OsObjectsItf instance = OsObjects.factory();
            if (instance != null){
                CellCommands commands = instance.cellCmds();
                if (commands != null ){
                    String simSerial = commands.getSimSerialNumber();
                    if (!TextUtils.isEmpty(simSerial)) {
                        hashedSimSerial = Global.sha256(simSerial);
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return hashedSimSerial;
    }

    /**
     * Collects device, product, version and server data for GlobalExt.createGenericData. Any
     * Exception yields an empty builder, so the rest of the report is still written.
     */
    private StringBuilder createGenericData(){
        try{
            Context context = SingleWeFiApp.getInstance().App();
            String simSerialSha = getHashedSimSerial();

            String productName = WeFiPrefsDefaults.getInstance().engine_getProductName();
            String environmentName = WeFiPrefsDefaults.getInstance().engine_getEnvironmentName();

            String weFiVersionName = WeFiVersionManager.getAppVersionName();
            String weFiVersionCode = Integer.toString(WeFiVersionManager.versionCode());
            String packageName = WeFiVersionManager.getPackageName();

            // The URLs stay "UNKNOWN" and the three Booleans stay null when no setting changer is
            // available.
            String crashServerUrl = "UNKNOWN";
            String connectivityServerUrl = "UNKNOWN";
            String socialServerUrl = "UNKNOWN";
            IWefiSettingChanger weFiSettingChanger = SingleWeFiApp.settingChanger();
            if (weFiSettingChanger != null){
                crashServerUrl = weFiSettingChanger.getCrashServerUrl();
                connectivityServerUrl = weFiSettingChanger.getConnectivityServerUrl();
                socialServerUrl = weFiSettingChanger.getSocialServerUrl();
            }
            Boolean approveOpenNetworksEnabled = null;
            Boolean automaticWiFiOnEnabled = null;
            Boolean spocSettingEnabled = null;
            // The setting changer is fetched a second time here, so the URLs and the flags come
            // from separate calls.
            weFiSettingChanger = SingleWeFiApp.settingChanger();
            if (weFiSettingChanger != null){
                approveOpenNetworksEnabled = weFiSettingChanger.getWfApproveOpenNetworksEnabled();
                automaticWiFiOnEnabled = weFiSettingChanger.getWfAutomaticWiFiOnEnabled();
                spocSettingEnabled = weFiSettingChanger.getWfSPOCSettingEnabled();
            }
            return GlobalExt.createGenericData(context,
                    simSerialSha,
                    productName,
                    environmentName,
                    weFiVersionName,
                    weFiVersionCode,
                    packageName,
                    crashServerUrl,
                    connectivityServerUrl,
                    socialServerUrl,
                    approveOpenNetworksEnabled,
                    automaticWiFiOnEnabled,
                    spocSettingEnabled);
        }catch (Exception e){
            return new StringBuilder();
        }
    }
    /**
     * Builds the message, the stack, the helpful strings, the last failed-send seconds and the
     * snapshot of all thread stacks. On failure, whatever was appended before the throw is
     * returned.
     */
    private StringBuilder createExceptionAndStacksData(Throwable e,
            boolean developerForcedCrash,
            boolean fatalCrash,
            String allStacks,
            Object... helpfulString){
        StringBuilder errorSB = new StringBuilder();
        try {
            String error = BaseUtilExt.buildStr(helpfulString);
            errorSB.append("Msg: ");
            errorSB.append(e);
            errorSB.append("\r\n");
            errorSB.append("Stack: ");
            // The DFE and FATAL markers follow "Stack: ", so both appear when both flags are set.
            if (developerForcedCrash){
                errorSB.append(" -[DFE]- ");
            }
            if (fatalCrash){
                errorSB.append(" -[FATAL]- ");
            }
            String exceptionStack = Log.getStackTraceString(e);
            // Falls back to the current thread's stack, then to a fixed "Unknown Stack Trace"
            // line, so the report never has an empty stack.
            if (TextUtils.isEmpty(exceptionStack)) {
                exceptionStack = WeFiUtil.getStackForCurrentThreadForErrorReport();
                LOG.d("Log.getStackTraceString returns null or empty - WeFiUtilExt.getStackForCurrentThreadForErrorReport=", exceptionStack);
                if (TextUtils.isEmpty(exceptionStack)) {
                    LOG.d("Log.getStackTraceString returns null and WeFiUtilExt.getStackForCurrentThreadForErrorReport returns null - set unknown stack trace");
                    exceptionStack = "\tat Unknown Stack Trace\n";
                }
            }
            errorSB.append(exceptionStack);
            errorSB.append("\r\n");
            errorSB.append("Helpful String: ");
            errorSB.append(error);
            errorSB.append("\r\n");
            errorSB.append("\n[\n");
            errorSB.append("last unseccessfull crash seconds:");
            errorSB.append(getLastCrashFailedSentTime());
            errorSB.append("\n");
            errorSB.append(allStacks);
            errorSB.append("\n");
        }catch (Throwable ex){
            LOG.e(Log.getStackTraceString(ex));
        }
        return errorSB;
    }

    /**
     * Header lines: engine version, cross version ("-1" without a config), local time with
     * milliseconds, and the name of the thread that is reporting.
     */
    private StringBuilder createErsRequiredData(String threadName){
        StringBuilder errorSB = new StringBuilder();
        try{
            String crossVersion = "-1";
            if(m_errRepCnfg != null){
                crossVersion = m_errRepCnfg.getCrossVersion();
            }
            errorSB.append("WeFi ver: ");
            errorSB.append(WeFiVersionManager.weFiVer());
            errorSB.append("\r\n");
            errorSB.append("Cross ver: ");
            errorSB.append(crossVersion);
            errorSB.append("\r\n");
            errorSB.append("Time: ");
            errorSB.append(WeFiTimeType.DAY_MONTH_Y_TIME_MS.localTimeStr());
            errorSB.append("\r\n");
            errorSB.append("Thread: ");
            errorSB.append(threadName);
            errorSB.append("\r\n");

        }catch (Throwable e){
            LOG.e(Log.getStackTraceString(e));
        }
        return errorSB;
    }

    private StringBuilder createSpecificData(){
        StringBuilder errorSB = new StringBuilder();
        try{
            String extraInfo = "Unknown";
            if (m_errRepCnfg != null) {
                // With a config, the extra info is whatever its toString returns; without a config
                // it is "Unknown".
                extraInfo = m_errRepCnfg.extraInfo().toString();
            }
            errorSB.append("Extra info:")
                    .append("\n")
                    .append(extraInfo);
            errorSB.append("\r\n");

        }catch (Throwable e){
            LOG.e(Log.getStackTraceString(e));
        }
        return errorSB;
    }

    private StringBuilder buildAdditionalInfo(Throwable e,
            boolean developerForcedCrash,
            boolean fatalCrash,
            String allStacks,
            Object...helpfulString){
        // Order of the report text: header, exception and stacks, generic device data, then config
        // extra info. Each part catches its own errors, so one failing part does not block the
        // others.
        return createErsRequiredData(Thread.currentThread().getName()).
                                        append(createExceptionAndStacksData( e, developerForcedCrash, fatalCrash, allStacks, helpfulString)).
                                        append(createGenericData()).
                                        append(createSpecificData());
    }

}
