/*
 * Android service that hosts the Engine and runs it for the life of the process. onCreate sets up
 * the shared app singletons and start-up preference flags and registers the time, data-saver and
 * init-service receivers. onStartCommand builds the Engine once and hands its initialization to
 * m_startTask on the ENGINE_CORE pool. Both steps run under SingleWeFiApp's sync object, so the
 * task cannot run before m_engine is assigned. onBind returns an SdkService binder only for the
 * configured remote action, and onDestroy runs a single shutdown that ends by killing the process
 * once the EULA is approved.
 */
package com.bratenor.engine.logic;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.bratenor.base.WeFiRSAKeyLoader;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.AssetsFileHolder;
import com.bratenor.engine.Engine;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.fcm.OptInManager;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * EngineService is a service running in the background.
 * The Engine is instantiated and launched in this class.
 */
public class EngineService extends Service {

    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.EngineSrv);

    /**
     * Tag for the direct android.util.Log calls in onDestroy, which bypass the LoggerWrapper.
     */
    private final static String LOG_TAG = "WeFiSrv";

    /**
     * Created with the service so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private TimeChangedReceiver timeChangedReceiver = new TimeChangedReceiver();

    private DataSaverChangedBroadcastReceiver dataSaverChangedBroadcastReceiver = new DataSaverChangedBroadcastReceiver();

    /**
     * Asset subfolder whose files are opened and passed to Engine.init by m_startTask.
     */
    private static final String ASSESTS_FILES_PATH = "WeANDSF";

    private Engine m_engine;

    /**
     * Set once by onDestroy so that a second onDestroy call returns at once; onCreate resets it
     * for a new instance.
     */
    private boolean m_isOnDestroyCalled = false;

    /**
     * Created lazily on the first matching bind and then returned to every later client binding
     * with the remote action.
     */
    private SdkService mSdkBinder;


    /**
     * class MonNetBinder
     */
    private class MonNetBinder extends Binder {

        /**
         * Gives a holder of this binder direct access to the running service instance.
         */
        public EngineService getService() {

            return EngineService.this;
        }
    }

    @Override
    public void onCreate() {

        // Every failure during creation, Throwable included, goes to a fatal crash report instead
        // of escaping the lifecycle callback.
        try {
            super.onCreate();

            m_isOnDestroyCalled = false;

            SingleWeFiApp.init(getApplicationContext(), new SingleServiceContext());
            ErrorReportsMngr.setErrorsConfig(new EngineErrorReportsConfig());
            // Clears quit state left in preferences by an earlier run; onDestroy reads
            // QuitInProgress to decide whether quitWeFi still has to be called.
            EnginePrefs.getInstance().setQuitInProgress(false);
            EnginePrefs.getInstance().setQuitButtonWasPressed(false);
            // elapsedRealtime counts from boot and ignores wall-clock changes, so this start mark
            // stays valid across ACTION_TIME_CHANGED.
            EnginePrefs.getInstance().setSrvElapsedRealTime(SystemClock.elapsedRealtime());
            FlowLogger.i("EngineService.onCreate, versions: WeFi",  WeFiVersionManager.weFiVer(), ", Cross:", CoreFactory.GetVersionObject().toString());
            Engine.createUpTimes();

            registerReceiver(timeChangedReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));

            // ACTION_RESTRICT_BACKGROUND_CHANGED exists only from API 24 (N), so older devices
            // never register this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerReceiver(dataSaverChangedBroadcastReceiver, new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
            }
            // Listens for the "initServiceCheck" broadcasts through which other packages' engine
            // instances announce themselves.
            InitServiceReceiver.registerReceiver(this);
        } catch (Throwable ex) {
            ErrorReportsMngr.fatalCrashReport(true, ex, "Failed to start wefi service");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent can be null when the system restarts the service after its process was
        // killed, so the EULA extra is only read when present.
        if (intent != null) {
            final boolean eulaAccepted = intent.getBooleanExtra("eulaAccepted", false);
            FlowLogger.i("EngineService.onStartCommand - eulaExtra:", eulaAccepted);
            // EULA acceptance is handled on every start command, including those that arrive after
            // the engine is already running.
            if (eulaAccepted) {
                UpgradeManager.getInstance().acceptEula();
                SingleWeFiApp.createEulaFile(getApplicationContext(), false);
            }
        }

        // A non-null engine means a previous call already started everything; later start commands
        // only pass through the EULA handling above.
        if (m_engine != null) {    // already started?
            return super.onStartCommand(intent, flags, startId);    // ignore
        }

        try {
            AnalyticsManager.getInstance().trackEventServiceStart();


            // When running is not allowed, the process is killed on a Timer thread 3000 ms later,
            // so this call still returns normally and m_engine stays null.
            if (!SingleServiceContext.getInstance().checkWeFiRunAllowed()) {
                LOG.d("EngineService.onStartCommand - kill process");
                Timer timer = new Timer();
                timer.schedule(
                        new TimerTask() {

                            @Override
                            public void run() {

                                FlowLogger.i("==== timer kill EngineService process from onStartCommand =====");
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                        , 3000L
                );
            } else {
                SingleServiceContext.getInstance().setInfoAvailable(false);
                // Announces this instance to other packages before the engine starts; the null
                // package argument means no particular sender is being answered.
                MultipleInstancesHelper.sendInitServiceIntent(this.getApplicationContext(), "EngineService startCommands", null);
                // The task is submitted while the lock is held and itself synchronizes on the same
                // object, so it waits until m_engine below is assigned before calling init.
                synchronized (SingleWeFiApp.getInstance().syncObj()) {
                    m_startTask.submitOnThreadPool();
                    m_engine = new Engine(SingleWeFiApp.getInstance().App(), this);
                }
            }
        } catch (Throwable ex) {
            ErrorReportsMngr.fatalCrashReport(true, ex, "Failed to start wefi service");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs the Engine's slow initialization off the main thread; it relies on onStartCommand
     * having set m_engine first.
     */
    private WeFiRunnable m_startTask = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "EngineService.m_startTask") {

        @Override
        public void onRun() throws Exception {

            try {
                synchronized (SingleWeFiApp.getInstance().syncObj()) {
                    // Mode selection: first run after install or upgrade takes precedence over the
                    // crash indicator, and REGULAR is kept when neither applies.
                    TInitMode m_InitMode = TInitMode.INM_REGULAR;

                    List<AssetsFileHolder> assetsFileHolderList = new ArrayList<>();
                    // A missing or empty asset folder is only logged, and Engine.init then
                    // receives an empty list.
                    String assets[] = getAssets().list(ASSESTS_FILES_PATH);
                    if (assets == null || assets.length == 0) {
                        LOG.i("Assets: folder doesn't exist or no files under: ", ASSESTS_FILES_PATH);

                    } else {
                        for (String fileName : assets) {
                            // Streams are opened here and passed unread; the Engine reads them
                            // through AssetsFileHolder.
                            InputStream inputStream = getAssets().open(ASSESTS_FILES_PATH + "/" + fileName);
                            AssetsFiles assetsFile = new AssetsFiles(fileName, inputStream);
                            assetsFileHolderList.add(assetsFile);
                        }
                    }

                    if (UpgradeManager.getInstance().isFirstRunAfterInstallOrUpgrade()) {         //We are after install or upgrade
                        m_InitMode = TInitMode.INM_FIRST_RUN_AFTER_INSTALL;
                    } else {
                        // onDestroy writes false to this flag, so true means no clean shutdown has
                        // cleared it since it was last set.
                        boolean crashIndication = EnginePrefs.getInstance().getCrashIndicator();
                        if (crashIndication) {
                            m_InitMode = TInitMode.INM_AUTO_RESTART;
                        }
                    }

                    m_engine.init(m_InitMode, assetsFileHolderList);
                }
                // The RSA key is loaded after Engine.init and outside the lock, so it runs only if
                // init did not throw.
                WeFiRSAKeyLoader weFiRSAKeyLoader = new WeFiRSAKeyLoader();
                weFiRSAKeyLoader.loadRSAKey(getPackageName());

                LOG.i("EngineService.onCreate finished successfully");
            } catch (Throwable ex) {
                ErrorReportsMngr.fatalCrashReport(true, ex, "Failed to start wefi service");
            }

            // Called outside the try block, so the stay-connected state is sent to the engine even
            // when initialization failed.
            updateStayConnectedStatus();
        }
    };

    /**
     * Read from preference and notify Engine of the STAY_CONNECTED state
     */
    private void updateStayConnectedStatus() {

        LOG.d("updateStayConnectedStatus()");
        try {
            // Reads "stay_connected" from the private "wefi" preferences file; a missing value
            // counts as false and is sent as SCE_END.
            boolean m_stayConnected = SingleWeFiApp.getInstance().App().getSharedPreferences("wefi", MODE_PRIVATE).getBoolean("stay_connected", false);
            WeFiStayConnectedEvent event = m_stayConnected ? WeFiStayConnectedEvent.SCE_START : WeFiStayConnectedEvent.SCE_END;
            // Its own try block keeps a failed notify from being reported as a failed preference
            // read; both are only logged.
            try {
                SingleWeFiApp.getInstance().cmds().notifyStayConnectedEvent(event);
            } catch (Exception ex) {
                LOG.e("updateStayConnectedStatus(), Exception: ", ex);
            }

            LOG.d("updateStayConnectedStatus(), m_stayConnected: ", m_stayConnected);

        } catch (Exception ex) {
            LOG.e("updateStayConnectedStatus(), Exception: ", ex);
        }
    }

    /**
     * Creates the binder once; a failed construction leaves mSdkBinder null, and onBind then hands
     * that null to the client.
     */
    private void createSdkBinderIfNull() {
        try {
            if (mSdkBinder == null) {
                mSdkBinder = new SdkService();
            }
            LOG.i("EngineService.createSdkBinderIfNull finished successfully");
        } catch (Throwable ex) {
            ErrorReportsMngr.fatalCrashReport(true, ex, "Failed to create sdk binder");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        try {
            FlowLogger.i("onBind action: ", intent.getAction());

            // The opt-in check is queued on every bind, whatever the action, and runs on the
            // GLOBAL_TASKS pool, not the binder thread.
            WeFiThreadPool.submit(new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "Opt-In") {
                @Override
                public void onRun() throws Exception {
                    OptInManager.sendIfRequired();
                }
            }, PoolExecutor.GLOBAL_TASKS);

            // Only binds whose action equals the configured remote action name get the SdkService
            // binder; any other action, or an exception, returns null and the client gets no
            // binder.
            if (WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName().equals(intent.getAction())) {
                createSdkBinderIfNull();
                return mSdkBinder;
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LOG.i("onUnbind called for action: ", intent.getAction());
        super.onUnbind(intent);

        // Returning true asks the system to call onRebind, not onBind, when new clients bind after
        // all have unbound.
        return true;
    }

    @Override
    public void onDestroy() {

        // guard against running the shutdown twice
        synchronized (this) {
            if (m_isOnDestroyCalled) {
                FlowLogger.i("On Destroy was called - return");
                return;
            }
            m_isOnDestroyCalled = true;
        }

        FlowLogger.i("=========== Starting service shutdown ===========");
        try {
            EnginePrefs.getInstance().setCrashIndicator(false);     // reached here on quit so this is not crash but quit
            if (m_engine != null)
            {
                // Measurements stop before the quit sequence, whether or not quitWeFi is then
                // called.
                m_engine.stopMeasurements();
                if (!EnginePrefs.getInstance().getQuitInProgress()) // if quit is already in progress it was already done
                {
                    Log.i(LOG_TAG, "EngineService onDestroy - call to engine onWeFiQuit");
                    m_engine.quitWeFi();
                }
            }

            // Unregistering releases the receivers that onCreate registered on this service
            // context.
            if (timeChangedReceiver != null) {
                unregisterReceiver(timeChangedReceiver);
            }

            if (dataSaverChangedBroadcastReceiver != null) {
                unregisterReceiver(dataSaverChangedBroadcastReceiver);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "failed to run onWeFiQuit: " + ex.getMessage());
        } finally {
            // Runs on every path: the foreground notification is removed and the quit flag cleared
            // before super.onDestroy.
            stopForeground(true);
            EnginePrefs.getInstance().setQuitInProgress(false);
            super.onDestroy();
            try {
                // The cache is erased and the process killed only after EULA approval; without it
                // the process stays alive after the service is destroyed.
                if (SingleWeFiApp.isEulaAlreadyApproved(getApplicationContext())) {
                    SingleServiceContext.getInstance().eraseCache();

                    FlowLogger.i("EngineService onDestroy finished - killing process");

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "failed to kill process: " + ex.getMessage());
            }
        }

    }

    public void startForegroundService(Notification notification) {
        LOG.d("EngineService - called to startForegroundService");
        // Uses fixed notification id 1, so a repeated call replaces the same foreground
        // notification instead of adding one.
        startForeground(1, notification);
    }

    public void stopForegroundService() {
        LOG.d("EngineService - called to stopForegroundService");
        stopForeground(true);
    }

    @Override
    public void onTrimMemory(int level) {
        // A collection is requested only for the RUNNING_* levels, sent while the app is still in
        // the foreground but memory is low; background trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_MODERATE ||
                level == TRIM_MEMORY_RUNNING_LOW ||
                level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Pairs an asset file name with its already opened stream, in the form Engine.init accepts.
     */
    class AssetsFiles implements AssetsFileHolder {
        String m_fileName;
        InputStream m_fileInputStream;

        AssetsFiles(String fileName, InputStream fileInputStream) {
            m_fileName = fileName;
            m_fileInputStream = fileInputStream;
        }

        @Override
        public String getFileName() {
            return m_fileName;
        }

        @Override
        public InputStream getFileInputStream() {
            return m_fileInputStream;
        }
    }

}
