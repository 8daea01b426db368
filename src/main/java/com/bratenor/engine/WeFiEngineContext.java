/*
 * Holds the engine's shared runtime state (current and previous connection mode, OS state,
 * access-point list manager, location detector, traffic timestamps, recent activity history) and
 * sets up the cross-platform bridge that the rest of the engine talks through. The expected order
 * is to construct the object, call setOsState, then call init. init turns the OS state into the
 * initial device, power, screen, WiFi and cell states, initialises the bridge with a daily
 * cell-data limit and two notification callbacks, creates the detectors, then picks a starting
 * connection mode and runs its doModeSwitch. After that, mode changes go through setNextConnMode.
 * Interface traffic reads are always moved onto the ENGINE_CORE thread, and provisioning files
 * found on storage can change the client's monitor or active mode.
 */
package com.bratenor.engine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cache.WfCacheConfigItf;

import com.bratenor.base.LimitedList;
import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.MultipleInstancesHelper;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.offload.WfOffloadStateMgr;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.os.events.OsStateSetter;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.statistics.TrafficWatcher;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.motion.WeFiActivityRecognizer;
import com.bratenor.infra.motion.WeFiActivityRecognizerItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.libs.R;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Locale;

import notif.WfNotifDisplayerItf;

import srvr.ServerTalkerObserverItf;

import uxt.WfUxtUploaderObserver;

public class WeFiEngineContext implements
        EngineContext,
        OsStateSetter
{
    /**
     * Shared by every instance; the Engine log section is used both for lifecycle messages and for
     * the per-measurement debug lines written in readInterfaceTraffic.
     */
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * Set only at the end of init, so any measurement taken while init is still running finds it
     * null and skips the listener callbacks. That is why each reader copies the field and checks
     * it for null.
     */
    private EngineEventsLstnr m_engnEvntsLsnr = null;

    /**
     * Both mode fields start null and are first set at the end of init; after that,
     * setNextConnMode keeps m_prevConnMode one step behind m_currConnMode.
     */
    private BaseConnectionMode m_currConnMode;
    private BaseConnectionMode m_prevConnMode;
    private ApListManItf m_apLstMan;
    private OSState m_osState;
    private WeFiLocationDetector m_currentLocation;

    private long m_lastMeasurementCall = 0;
    private long m_lastAppMeasurementCall = 0;

    /**
     * Set by associatingStarted to the current time and read back through
     * lastAssociatingStartTime; it stays 0 until the first association starts.
     */
    private long m_associatStartTime;
    private boolean m_cacheDownStart;
    /**
     * Starts true. Callers flip it through setFirstScanArrivedAfterWiFiOn, and each change is
     * logged together with its old value.
     */
    private boolean m_firstScanArrivedAfterWiFiOn = true;
    /**
     * Upper bound for the traffic read loop in readInterfaceTrafficInfo. Connection types are
     * visited in enum order and the loop stops after this one, so any type declared after WIFI is
     * never measured.
     */
    private WeFiDataConnectionType m_maxWeFiDataConnectionType = WeFiDataConnectionType.WIFI;
    private long m_lastWiFiEnablingTime;
    private WeFiCmdsLstnr m_wefiCmdsLstnr;

    /**
     * Worked values from the static block: MOBILE is 128 * 1024 * 1024 / 8 = 16,777,216 bytes per
     * second and WIFI is 400 * 1024 * 1024 / 8 = 52,428,800 bytes per second. Using double
     * literals keeps the division exact.
     */
    private static final EnumMap<WeFiDataConnectionType, Double> MAX_BW_BYTES_PER_SEC = new EnumMap<WeFiDataConnectionType, Double>(WeFiDataConnectionType.class);

    private long m_cellWaitForScanTimeStamp;
    private long m_lastConnectedTime;
    /**
     * Fixed ring of MAX_ACTIVITIES preallocated entries, filled by initLastOpenActivities;
     * addLastActivity overwrites entries instead of adding new ones.
     */
    private LimitedList<ActivityDetails> m_lastOpenActivities = null;

    private WeFiActivityRecognizerItf m_activityRecognizer;
    private WeFiSensorManager m_sensorManager;
    private static final String CHANNEL_ID = "cell";
    private static final int MAX_ACTIVITIES = 5;
    /**
     * Passed to WeFiLocationDetector in init as the minimum update interval (10,000 ms, so 10 s)
     * and, with the next constant, the minimum distance between updates.
     */
    private static final long MIN_LOCATION_TIME = 10000L;
    private static final float MIN_LOCATION_DISTANCE = 10.0F;

    private WifiSettingActivityReporter m_wifiSettingActivityReporter;

    /**
     * A single runnable reused for every hand-off of readInterfaceTrafficInfo to the ENGINE_CORE
     * pool; it is created here so that the hand-off allocates nothing.
     */
    private final MsrRunnable sendMesurementEvent = new MsrRunnable();
    private WfOffloadStateMgr m_offloadStateMgr;

    static
    {
        // Maximum bandwidth in bytes per second for each data type
        MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.MOBILE, 128.0 * 1024 * 1024 / 8);
        MAX_BW_BYTES_PER_SEC.put(WeFiDataConnectionType.WIFI, 400.0 * 1024 * 1024 / 8);
    }

    /**
     * Creates only the parts that do not depend on the OS state. The AP list manager, location
     * detector, activity recognizer and sensor manager are created later in init, so apMan() and
     * locationDetector() return null until init has run. The bridge created here is not usable
     * until initCrossPlatform initialises it.
     */
    public WeFiEngineContext(WfOffloadStateMgr om)
            throws Exception
    {
        m_offloadStateMgr = om;
        m_engnState = new EngineState(m_maxWeFiDataConnectionType);
        m_ugmMngr = new UgmManager();
        m_crossBridge = new CrossPlatformBridgeImpl();
        m_trafficWtchr = new TrafficWatcher();

        m_wifiSettingActivityReporter = WifiSettingActivityReporter.getInstance();
        initLastOpenActivities();
    }

    /**
     * Fills every slot of the LimitedList up front, so getNext in addLastActivity always returns a
     * non-null entry that can be overwritten in place.
     */
    private void initLastOpenActivities()
    {
        ActivityDetails[] activityDetailsArray = new ActivityDetails[MAX_ACTIVITIES];
        for (int i = 0; i < MAX_ACTIVITIES; i++)
        {
            activityDetailsArray[i] = new ActivityDetails();
        }
        m_lastOpenActivities = new LimitedList<ActivityDetails>(activityDetailsArray);
    }

    private static final int CELL_DATA_LIMIT_MB = 50;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. The long factor makes the final multiplication long.
     * This value is passed to cross platform as the daily limit.
     */
    private static final long CELL_DATA_LIMIT = CELL_DATA_LIMIT_MB * 1024 * 1024L;

    /**
     * Precondition: setOsState must already have been called, because m_osState is dereferenced
     * here and in the traffic read without a null check. Each OS-derived state starts at an "off",
     * "normal" or "battery" default and is only raised when the OS state says otherwise.
     */
    public void init(
            EngineEventsLstnr engnLstnr,
            TInitMode initMode,
            ApMgrObserverItf apMnObsrvr,
            ServerTalkerObserverItf srvrTkrObsrvr,
            LocationDetectedListener locLstner,
            WeFiMeasurementsLstnr msreLstnr,
            WeFiCmdsLstnr wCmdsLstnr,
            WfCacheConfigItf cccI,
            WfNotifDisplayerItf wNDI,
            String fileLogCrossPlatformPath,
            WfUxtUploaderObserver uxtObserver)
            throws Exception
    {
        // Stored first so the commands listener is in place before any connection-mode change can
        // reach setNextConnMode.
        m_wefiCmdsLstnr = wCmdsLstnr;

        // Takes a first interface traffic sample. If init is running off the ENGINE_CORE thread,
        // this only queues the read and returns.
        readInterfaceTrafficInfo();

        TDeviceOperationMode deviceOperationMode = TDeviceOperationMode.DOM_NORMAL_MODE;
        if (m_osState.airplaneMode())
        {
            deviceOperationMode = TDeviceOperationMode.DOM_AIRPLANE_MODE;
        }

        TPowerSupply powerSupply = TPowerSupply.PWS_DEVICE_BATTERY;
        // If the charger state cannot be read or converted, the error is reported and init carries
        // on with PWS_DEVICE_BATTERY instead of failing.
        try
        {
            powerSupply = CrossConversion.fromWeFiPowerSupply(m_osState.batteryInfo().getPlugged());

        }
        catch (Throwable t)
        {
            ErrorReportsMngr.errorReport(t);
        }
        TScreenState screenState = TScreenState.SST_SCREEN_OFF;
        if (m_osState.screenIsOn())
        {
            screenState = TScreenState.SST_SCREEN_ON;
        }

        // The offload manager is optional; when present, it learns the initial screen state before
        // the bridge is initialised.
        if (m_offloadStateMgr != null)
        {
            m_offloadStateMgr.notifyIsScreenOn(screenState == TScreenState.SST_SCREEN_ON);
        }

        TWiFiCardState wifiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
        if (m_osState.wifiIsOn())
        {
            wifiCardState = TWiFiCardState.WCD_SWITCHED_ON;
        }

        TCellCardState cellCardState = TCellCardState.CCS_SWITCHED_OFF;
        if (isCellCardOn(m_osState))
        {
            cellCardState = TCellCardState.CCS_SWITCHED_ON;
        }

        // Monitor mode from the settings changer decides both the bridge's TConnMode here and
        // which connection-mode class is created further down. Every other provision mode maps to
        // WCM_AUTOMATIC.
        ProvisionClientMode monitorMode = SingleWeFiApp.settingChanger().monitorMode();
        TConnMode cMode = TConnMode.WCM_AUTOMATIC;
        if (monitorMode == ProvisionClientMode.MONITOR_MODE)
        {
            cMode = TConnMode.WCM_MONITOR_MODE;
        }

        // The offload manager is passed in the audit-connection observer position. The two
        // anonymous listeners tie the bridge's daily-limit events to the two local notifications:
        // the first fires the general cell-consumption notice, the second the screen-off variant.
        initCrossPlatform(
                initMode,
                apMnObsrvr,
                srvrTkrObsrvr,
                msreLstnr,
                deviceOperationMode,
                powerSupply,
                screenState,
                wifiCardState,
                cellCardState,
                cMode,
                cccI, wNDI, fileLogCrossPlatformPath, uxtObserver,
                m_offloadStateMgr,
                CELL_DATA_LIMIT,
                new WfFloodgate.TrafficWatcher.OnLimitMeetListener()
                {
                    @Override
                    public void limitMeet()
                    {
                        showShortTimeNotification();
                    }
                },
                new WfFloodgate.TrafficWatcher.OnLimitMeetListener()
                {
                    @Override
                    public void limitMeet()
                    {
                        showOfflineTimeConsumptionNotification();
                    }
                },
                (PowerManager) SingleWeFiApp.getInstance().App().getSystemService(Context.POWER_SERVICE)
        );

        m_apLstMan = new ApListManImpl();
        // The location detector is created only after the bridge is initialised and uses the 10 s
        // / 10 m thresholds defined above.
        m_currentLocation = new WeFiLocationDetector(locLstner, MIN_LOCATION_TIME, MIN_LOCATION_DISTANCE);

        try
        {
            Context context = SingleWeFiApp.getInstance().App();
            // The preference is in seconds. For example, 30 becomes 30,000 ms before it is handed
            // to the recognizer.
            int millisPrefs = WeFiPrefsDefaults.getInstance().engine_getMotionRecognitionIntervalSec() * 1000;
            // An IncompatibleClassChangeError from the Google Play services classes is logged and
            // leaves m_activityRecognizer null. Any other Throwable reaches the outer catch and is
            // sent as a fatal crash report, but init still continues.
            try
           {
               m_activityRecognizer = new WeFiActivityRecognizer(context, millisPrefs);
            }
            catch (java.lang.IncompatibleClassChangeError icce)
            {
                LOG.d("WeFiActivityRecognizer - GooglePlayServices version desicion - Using old version");
            }
        }
        catch (Throwable tt)
    {
        // m_activityRecognizer stays null
            ErrorReportsMngr.fatalCrashReport(false, new Exception("Fatal error while creating WeFiActivityRecognizer"), " --> ", WeFiUtil.getStackTraceStr(2));
        }

        m_sensorManager = new WeFiSensorManager(SingleWeFiApp.getInstance().App());
        // Sensor listening is turned on only when UXT is enabled both locally and by the server.
        // Otherwise it is explicitly disabled, so any earlier registration is cleared.
        boolean sensorShouldRegis = EnginePrefs.getInstance().getWfUxtEnabledLocally()
                && EnginePrefs.getInstance().getServerUxtEnabled();
        if(sensorShouldRegis){
            m_sensorManager.enableSensorListener();
        }else{
            m_sensorManager.disableSensorListener();
        }

        // Starting mode: MonitorConnectionMode in monitor mode. Otherwise AutoOnScreenOn when the
        // screen is on, AutoOnScreenOff when the screen is off and background connectivity is
        // allowed, and PassiveAutoOnScreenOff in every remaining case.
        if (monitorMode == ProvisionClientMode.MONITOR_MODE)
        {
            m_currConnMode = new MonitorConnectionMode(this);
        }
        else
        {
            if (m_osState.screenIsOn())
            {
                m_currConnMode = new AutoOnScreenOnConnectionMode(this, true);
            }
            else
            {
                if (EnginePrefs.getInstance().getBackgroundConnectivityEnabled())
                {
                    m_currConnMode = new AutoOnScreenOffConnectionMode(this, true);
                }
                else
                {
                    m_currConnMode = new PassiveAutoOnScreenOffConnectionMode(this);
                }
            }
        }

        // Previous and current mode start as the same object, so the first setNextConnMode
        // compares the new mode against the initial one.
        m_prevConnMode = m_currConnMode;
        m_engnEvntsLsnr = engnLstnr;
        // The events listener is assigned before doModeSwitch, so the initial mode can already
        // reach engineLstnr().
        m_currConnMode.doModeSwitch(this);
    }

    /**
     * Searches the bridge's current storage location for a provisioning file and, if one is found,
     * applies it exactly as a change notification would.
     */
    public void checkProvisionFile()
    {
        String cpRootPath = SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation();
        File f = findProvisionFile(cpRootPath);
        if (f != null)
        {
            OnProvisionFileChange(f.getPath());
        }
        else
        {
            LOG.i("Provisioning file was not found");
        }
    }

    /**
     * Static so that it can judge any OSState snapshot, not just the stored one. It returns false
     * when the cell info or its service state is missing; otherwise the card counts as on for
     * every service state except POWER_OFF.
     */
    public static boolean isCellCardOn(OSState currOSState)
    {
        WeFiCellInfoGetter cig = currOSState.cellInfo();
        if (cig != null)
        {
            WeFiCellServiceState cellServiceState = cig.getCellServiceState();
            if (cellServiceState != null)
            {
                return !WeFiCellServiceState.POWER_OFF.equals(cellServiceState);
            }
            LOG.w("isCellCardOn: null cellServiceState");
        }
        LOG.w("isCellCardOn: null cellInfo");
        return false;
    }

    /**
     * Uses notification id 2, while the screen-off variant uses id 3, so the two notices can show
     * at the same time without replacing each other. Both share the "cell" channel.
     */
    private void showShortTimeNotification()
    {
        Context context = SingleWeFiApp.getInstance().App();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.wf_ic_stat_action_required)
                        .setContentTitle(context.getString(R.string.cell_consumption))
                        .setContentText(context.getString(R.string.cell_consumption_message))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. There, the HIGH importance of the
        // channel governs the alert; on older versions the DEFAULT priority set on the builder
        // applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String name = context.getString(R.string.cell_consumption_chanel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(2, mBuilder.build());
    }

    /**
     * Same construction as showShortTimeNotification but with the screen-off message text and id
     * 3. It is called when the bridge reports the daily limit reached while the screen is off.
     */
    private void showOfflineTimeConsumptionNotification()
    {
        Context context = SingleWeFiApp.getInstance().App();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.wf_ic_stat_action_required)
                        .setContentTitle(context.getString(R.string.cell_consumption))
                        .setContentText(context.getString(R.string.cell_consumption_when_screen_off))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String name = context.getString(R.string.cell_consumption_chanel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(3, mBuilder.build());
    }

    /**
     * A null mode is logged and ignored, which leaves both mode fields unchanged.
     */
    @Override
    public void setNextConnMode(BaseConnectionMode nextMode)
    {
        if (nextMode == null)
        {
            LOG.w("setNextConnectionMode: given next mode is null - this should never happen - ABORTING!");
        }
        else
        {
            // The previous mode is saved before the switch so that both the bridge notification
            // and the listener callback can compare the old and the new mode.
            m_prevConnMode = m_currConnMode;
            m_currConnMode = nextMode;
            LOG.i("---> new connection mode set to ", nextMode.type(), " prevMode=", m_prevConnMode.type(), " Stack:", WeFiUtil.getStackTraceStr());
            // The bridge is told only when the cross-platform mode type changes. Several engine
            // mode types can map to the same bridge type, and switching between them does not
            // notify it.
            if (CrossConversion.fromWeFiConnectionModeType(this.m_prevConnMode.type())
                    != CrossConversion.fromWeFiConnectionModeType(this.m_currConnMode.type()))
            {
                cpBridge().notifyConnectionModeStatus(m_currConnMode.type(), apMan().activeAp());
            }
            // doModeSwitch runs after the fields are updated, so code inside it already sees
            // nextMode as currConnMode().
            nextMode.doModeSwitch(this);
            // The commands listener compares the raw engine mode types, so it also fires for
            // changes the bridge did not hear about. It does not fire when a new instance of the
            // same type replaces the old one.
            if (m_prevConnMode.type() != m_currConnMode.type())
            {
                m_wefiCmdsLstnr.onConnectionModeChanged(m_prevConnMode, m_currConnMode);
            }
        }
    }

    @Override
    public BaseConnectionMode currConnMode()
    {
        return m_currConnMode;
    }

    @Override
    public BaseConnectionMode prevConnMode()
    {
        return m_prevConnMode;
    }

    /**
     * Read from the app singleton, while init and OnProvisionFileChange read the monitor mode
     * through settingChanger().
     */
    public ProvisionClientMode getClientStartmode()
    {
        return SingleWeFiApp.getInstance().monitorMode();
    }

    @Override
    public void setClientStartmode(ProvisionClientMode clientmode)
    {
        SingleWeFiApp.getInstance().setMonitorMode(clientmode);
    }

    private CrossPlatformBridge m_crossBridge;

    private TrafficWatcher m_trafficWtchr;

    /**
     * Thin wrapper that logs before and after delegating every argument, unchanged, to
     * m_crossBridge.init. An exception thrown by the bridge propagates out of init.
     */
    private void initCrossPlatform(
            TInitMode initMode,
            ApMgrObserverItf apMnObsrvr,
            ServerTalkerObserverItf srvrTkrObsrvr,
            WeFiMeasurementsLstnr msreLstnr,
            TDeviceOperationMode deviceOperationMode,
            TPowerSupply powerSupply,
            TScreenState screenState,
            TWiFiCardState wifiCardState,
            TCellCardState cellCardState,
            TConnMode connectionMode,
            WfCacheConfigItf cacheConfig,
            WfNotifDisplayerItf notifDispMngr,
            String fileLogCrossPlatformPath,
            WfUxtUploaderObserver uxtException,
            WfAuditConnObserverItf auditConnObsrvr,
            long dailyLimitBytes,
            WfFloodgate.TrafficWatcher.OnLimitMeetListener onDailyLimitListener,
            WfFloodgate.TrafficWatcher.OnLimitMeetListener onDailyLimitWhenScreenOff,
            PowerManager pm)
            throws Exception
    {
        LOG.i("Creating and initializing cross platform");
        m_crossBridge.init(this, initMode, apMnObsrvr, srvrTkrObsrvr, msreLstnr, deviceOperationMode, powerSupply, screenState, wifiCardState, cellCardState, connectionMode, cacheConfig, notifDispMngr, fileLogCrossPlatformPath, uxtException, auditConnObsrvr, dailyLimitBytes, onDailyLimitListener, onDailyLimitWhenScreenOff,pm);
        LOG.i("Cross platform creation and initialization finished");
    }

    public EngineEventsLstnr engineLstnr()
    {
        return m_engnEvntsLsnr;
    }

    @Override
    public ApListManItf apMan()
    {
        return m_apLstMan;
    }

    @Override
    public CrossPlatformBridge cpBridge()
    {
        return m_crossBridge;
    }

    @Override
    public void setOsState(OSState newOsState)
    {
        m_osState = newOsState;
    }

    @Override
    public OSState osState()
    {
        return m_osState;
    }

    private EngineState m_engnState;

    @Override
    public EngineState engineState()
    {
        return m_engnState;
    }

    @Override
    public WeFiLocationDetector locationDetector()
    {
        return m_currentLocation;
    }

    @Override
    public long lastMeasurementCall()
    {
        return m_lastMeasurementCall;
    }

    @Override
    public long lastAppMeasurementCall()
    {
        return m_lastAppMeasurementCall;
    }

    /**
     * Entry point for interface measurements from any thread. Off the ENGINE_CORE thread it only
     * queues MsrRunnable, which calls this method again on that thread, where the actual read
     * happens. Every Throwable is reported and swallowed.
     */
    @Override
    public void readInterfaceTrafficInfo()
    {
        try
        {
            // The thread check compares the current thread's name with the pool's name, so it
            // relies on ENGINE_CORE threads carrying that exact name.
            if (!Thread.currentThread().getName().equals(PoolExecutor.ENGINE_CORE.name()))
            {
                sendMesurementEvent.submitOnThreadPool();
            }
            else
            {
                // The timestamp is recorded only when a read actually runs on the engine thread,
                // not when the read is merely queued.
                m_lastMeasurementCall = WeFiTimeType.currentTimeMillis();
                for (WeFiDataConnectionType dt : WeFiDataConnectionType.values())
                {
                    readInterfaceTraffic(dt);
                    if (dt.equals(m_maxWeFiDataConnectionType))
                    {
                        break;
                    }
                }
                // After all types have been read, the whole interface counter table is logged
                // once.
                TrafficCounter.logAllInterfaceTable();
            }
        }
        catch (Throwable tt)
        {
            ErrorReportsMngr.errorReport(tt);
        }
    }

    /**
     * Runs on the caller's thread, unlike the interface read. It records the time, refreshes
     * per-application counters, and then notifies the listener if init has already set it.
     */
    @Override
    public void readApplicationsTrafficInfo()
    {
        m_lastAppMeasurementCall = WeFiTimeType.currentTimeMillis();
        m_trafficWtchr.updateRunningAppsTraffic();
        EngineEventsLstnr el = this.m_engnEvntsLsnr;
        if (el != null)
        {
            el.onAppTrafficMeasurement();
        }
    }

    /**
     * A sample is stored only when the interface is connected and TrafficCounter returns a valid
     * measurement. WiFi samples are also forwarded to the offload manager when one exists.
     */
    private void readInterfaceTraffic(WeFiDataConnectionType dt)
    {
        if (!shouldSendMeasurement(dt))
        {
            return;
        }
        TrafficMeasurement m = TrafficCounter.readInterfaceTraffic(dt);
        if (m != null && m.isValid())
        {
            LOG.ds("readInterfaceTraffic [", dt, "] Measured: ", m);
            engineState().addTrafficMeasurement(dt, m);

            EngineEventsLstnr el = this.m_engnEvntsLsnr;
            if (el != null)
            {
                el.onMeasurement(dt);
            }

            if (m_offloadStateMgr != null && dt == WeFiDataConnectionType.WIFI)
            {
                m_offloadStateMgr.notifyTraffic(m);
            }
        }
        else
        {
            LOG.ds("readInterfaceTraffic [", dt, "]  - NOT VALID");
        }
    }

    /**
     * WIFI counts only when the WiFi state is CONNECTED, and MOBILE only when cell info exists and
     * its data state is CONNECTED. Every other connection type returns false.
     */
    private boolean shouldSendMeasurement(WeFiDataConnectionType dt)
    {
        switch (dt)
        {
            case WIFI:
                if (WiFiState.CONNECTED.equals(m_osState.wifiState()))
                {
                    return true;
                }
                break;
            case MOBILE:
                WeFiCellInfoGetter ci = m_osState.cellInfo();
                WeFiCellDataState dataStat = (ci != null ? ci.getCellDataState() : null);
                if (ci != null && WeFiCellDataState.CONNECTED.equals(dataStat))
                {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Depth-first search that returns the first entry whose lowercased full path contains "prov_",
     * checking subdirectories before the entry itself. For example, "/x/Prov_A.xml" matches. If
     * the path is not a listable directory, listFiles returns null, the loop throws, and the error
     * is reported before null is returned.
     */
    private File findProvisionFile(String path)
    {
        File f = null;

        try
        {
            File dir = new File(path);
            File list[] = dir.listFiles();
            for (File fff : list)
            {
                if (fff.isDirectory())
                {
                    f = findProvisionFile(fff.getPath());
                    if (f != null)
                    {
                        return f;
                    }
                }
                String lowerCase = fff.getPath().toLowerCase(Locale.US);
                if (lowerCase.indexOf("prov_") != -1)
                {
                    return fff;
                }
            }
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
            f = null;
        }
        return f;
    }

    /**
     * A missing file is silently ignored. Otherwise every line is scanned for thresholds, the
     * provisioned mode is saved to EnginePrefs, and the client mode is switched when the
     * provisioned mode differs from the current one.
     */
    @Override
    public void OnProvisionFileChange(String fileFullPath)
    {
        BufferedReader br = null;
        FileInputStream fis = null;

        CarrierConfiguration cc = new CarrierConfiguration();

        try
        {
            String sCurrentLine;
            File f = new File(fileFullPath);
            if (f.exists())
            {
                fis = new FileInputStream(f);
                br = new BufferedReader(new InputStreamReader(fis));

                while ((sCurrentLine = br.readLine()) != null)
                {
                    findFields(sCurrentLine, cc);
                }
                ProvisionClientMode clientmode = SingleWeFiApp.settingChanger().monitorMode();
                ProvisionClientMode provMode = cc.getMonitorMode();
                EnginePrefs.getInstance().setServerProvisionClientMode(provMode);
                boolean isConnManager = EnginePrefs.getInstance().getConnectionManager();
                // DONT_CARE leaves the client mode alone and also skips the bridge notification.
                // Every other provisioned mode re-sends the current mode status, even when no
                // switch happened.
                if (provMode != ProvisionClientMode.DONT_CARE)
                {
                    if (clientmode != provMode)
                    {
                        // only a connection manager may switch to active mode
                        if (!isConnManager && provMode.equals(ProvisionClientMode.ACTIVE_MODE))
                        {
                            LOG.w("OnProvisionFileChange - not switching to active mode since this engine is not connection manager");
                        }
                        else
                        {
                            // Switching stores the new mode and sends an init-service intent so
                            // the service restarts in that mode. The current engine's connection
                            // mode is not changed here.
                            SingleWeFiApp.debugToast(true, "Switching to " + provMode);
                            SingleWeFiApp.settingChanger().setMonitorMode(provMode);
                            MultipleInstancesHelper.sendInitServiceIntent(
                                    SingleWeFiApp.getInstance().App(), "change client mode after get new provisioning", null);
                        }
                    }
                    cpBridge().notifyConnectionModeStatus(m_currConnMode.type(), apMan().activeAp());
                }
            }
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
            Log.d("ErrorReportsMngr:", e.getMessage());
        }
        finally
        {
            // Closing the reader also closes the stream it wraps, so the second close is a no-op
            // in the normal case. It only matters if the reader was never created.
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (IOException ex)
            {
            }
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (Exception ex)
            {
                ErrorReportsMngr.errorReport(ex);
            }
        }
    }

    /**
     * Each line is checked for all four tags, so one line can set several thresholds. The matching
     * is case-insensitive. "<rxthreshold>" does not match "<RxThresholdTime>", because the
     * character after "threshold" there is "t", not ">". A tag whose value parses as -1 is treated
     * as absent.
     */
    private void findFields(String str, CarrierConfiguration cc)
    {
        String findIt = "<RxThreshold>".toLowerCase(Locale.US);
        long rxTrsh = getValue(str, findIt, -1);
        if (rxTrsh != -1)
        {
            LOG.i("<RxThreshold> is ", String.valueOf(rxTrsh));
            cc.setRxTrsh(rxTrsh);
        }

        findIt = "<RxThresholdTime>".toLowerCase(Locale.US);
        long rxTrshTime = getValue(str, findIt, -1);
        if (rxTrshTime != -1)
        {
            LOG.i("<RxThresholdTime> is ", String.valueOf(rxTrshTime));
            cc.setRxTrshTime(rxTrshTime);
        }

        findIt = "<LatencyThreshold>".toLowerCase(Locale.US);
        long lcTrsh = getValue(str, findIt, -1);
        if (lcTrsh != -1)
        {
            LOG.i("<LatencyThreshold> is ", String.valueOf(lcTrsh));
            cc.setLatencyTrsh(lcTrsh);
        }

        findIt = "<LatencyThresholdTime>".toLowerCase(Locale.US);
        long lcTrshTime = getValue(str, findIt, -1);
        if (lcTrshTime != -1)
        {
            LOG.i("<LatencyThresholdTime> is ", String.valueOf(lcTrshTime));
            cc.setLatencyTrshTime(lcTrshTime);
        }
    }

    /**
     * Returns the integer between the tag and the next '<'. For example, with
     * "<RxThreshold>500</RxThreshold>", the index is 0, the start is 13 and the next '<' is at 16,
     * giving "500", so the result is 500. If there is no tag, no closing '<', or the text is not
     * numeric, the default is returned, the last case with a warning.
     */
    private long getValue(String str, String findIt, long several)
    {
        String lower = str.toLowerCase(Locale.US);
        int index = lower.indexOf(findIt);
        long retVal = several;
        int startValueindex = index + findIt.length();
        // When the tag is absent, index is -1 and the start becomes length - 1, so this test
        // fails. When the tag is found anywhere, index is at least 0 and the test passes.
        if (startValueindex >= findIt.length())
        {
            String numInStr = null;
            int valueLastIndex = str.indexOf("<", startValueindex);
            if (valueLastIndex > -1)
            {

                numInStr = str.substring(startValueindex, valueLastIndex);

                try
                {
                    retVal = Long.parseLong(numInStr);
                }
                catch (Exception e)
                {
                    LOG.w("Error parsing value, line=", str, " toFind=", findIt, " in ", this.getClass().getName());
                }
            }
        }
        return retVal;
    }

    @Override
    public void setCellWaitForScanTimeStamp(long wait_for_scan_time_stamp)
    {
        m_cellWaitForScanTimeStamp = wait_for_scan_time_stamp;
    }

    @Override
    public long cellWaitForScanTimeStamp()
    {
        return m_cellWaitForScanTimeStamp;
    }

    @Override
    public void setFirstScanArrivedAfterWiFiOn(boolean flag)
    {
        LOG.ds("m_firstScanArrivedAfterWiFiOn: " + m_firstScanArrivedAfterWiFiOn, " -> " + flag, " ");
        m_firstScanArrivedAfterWiFiOn = flag;
    }

    @Override
    public boolean firstScanArrivedAfterWiFiOn()
    {
        LOG.ds("m_firstScanArrivedAfterWiFiOn = " + m_firstScanArrivedAfterWiFiOn, " ");
        return m_firstScanArrivedAfterWiFiOn;
    }

    @Override
    public void associatingStarted()
    {
        m_associatStartTime = WeFiTimeType.currentTimeMillis();
    }

    @Override
    public long lastAssociatingStartTime()
    {
        return m_associatStartTime;
    }

    @Override
    public void setCommCacheDwnldInPrgrs(boolean cacheDownStart)
    {
        this.m_cacheDownStart = cacheDownStart;
    }

    @Override
    public boolean getCommCacheDwnldInPrgrs()
    {
        return m_cacheDownStart;
    }

    @Override
    public long lastWiFiEnablingTime()
    {
        return m_lastWiFiEnablingTime;
    }

    @Override
    public void setWiFiEnablingTimeNow()
    {
        m_lastWiFiEnablingTime = WeFiTimeType.currentTimeMillis();
    }

    @Override
    public ApplicationTraffic[] getAppTrafficData()
    {
        return m_trafficWtchr.deepCloneCurrentAppsTraffic();
    }

    /**
     * One-line debug dump of the modes, preferences, active AP details, engine and OS state, and
     * the bridge's floodgate string. The AP manager is null-checked because toString can run
     * before init has created it.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(120);
        AccessPointItf aAp = null;
        if (apMan() != null)
        {
            aAp = apMan().activeAp();
        }
        boolean cp = false;
        TCategory cat = TCategory.CTG_NONE;
        TAffinity aff = TAffinity.APA_NONE;
        if (aAp != null)
        {
            cp = aAp.IsCaptive();
            cat = aAp.GetCategory();
            aff = aAp.GetAffinity();
        }
        String strSize = "null";
        if (apMan() != null && apMan().apList() != null)
        {
            strSize = String.valueOf(apMan().apList().size());
        }
        builder.append("{").append("CM=").append(m_currConnMode).append(",").append("PM=").append(m_prevConnMode).append(",").append("domId=").append(WeFiPrefsDefaults.getInstance().engine_getDomainId()).append(",").append("groups=").append(EnginePrefs.getInstance().getWfGroupIds()).append(",").append("(connSetting:").append(EnginePrefs.getInstance().getWfConnectivitySettings()).append(")").append("(aAp=").append(aAp).append(",cp=").append(cp).append(")").append(",cat=").append(cat).append(",").append(",aff=").append(aff).append(",").append("(EState=").append(engineState()).append(")").append(", (list size=").append(strSize).append(")\n").append("(osState:").append(osState()).append("),\n").append("(FloodgateDebugString: ").append(m_crossBridge.getFloodgateDebugString()).append(")").append("}");

        return builder.toString();
    }

    @Override
    public long getLastConnectedTime()
    {
        return m_lastConnectedTime;
    }

    @Override
    public void setLastConnectedTime(long lastConnectedTime)
    {
        this.m_lastConnectedTime = lastConnectedTime;
    }

    @Override
    public LimitedList<ActivityDetails> getLastOpenActivities()
    {
        return m_lastOpenActivities;
    }

    /**
     * Null or empty names are ignored. Otherwise the entry returned by getNext is overwritten in
     * place, so at most MAX_ACTIVITIES names are kept.
     */
    public void addLastActivity(String activityName, long openingTime)
    {
        if (TextUtils.isEmpty(activityName))
        {
            return;
        }

        ActivityDetails activityDetails = m_lastOpenActivities.getNext();
        activityDetails.setName(activityName);
        activityDetails.setLastOpenedTime(openingTime);
    }

    /**
     * True when any name in BaseUtilExt.WIFI_SETTING_ACTIVITIES is among the recorded recent
     * activities, as decided by LimitedList.containsOne.
     */
    @Override
    public boolean isWiFiSettingActivityOpen()
    {
        return m_lastOpenActivities.containsOne(BaseUtilExt.WIFI_SETTING_ACTIVITIES);
    }

    public void reportWifiSettingActivity(String activityName)
    {
        if (m_wifiSettingActivityReporter != null)
        {
            m_wifiSettingActivityReporter.checkForWifiSettingActivity(activityName);
        }
    }

    /**
     * Binds the measurement read to the ENGINE_CORE pool. When onRun calls back into
     * readInterfaceTrafficInfo, the thread-name check passes and the read runs directly.
     */
    private class MsrRunnable extends WeFiRunnable
    {
        MsrRunnable()
        {
            super(PoolExecutor.ENGINE_CORE, "sendMesurementEvent");
        }

        @Override
        public void onRun()
                throws Exception
        {
            readInterfaceTrafficInfo();
        }
    }

    private UgmManager m_ugmMngr;

    @Override
    public UgmManager ugmMngr()
    {
        return m_ugmMngr;
    }

    public void stopMotionService()
    {
        // the recognizer is not created when Google Play services are incompatible
        if (m_activityRecognizer != null)
        {
            m_activityRecognizer.removeActivityUpdates();
        }
    }

    /**
     * Calls m_sensorManager without a null check, so it must only be called after init has created
     * the sensor manager.
     */
    public void enableSensorManager(boolean enable)
    {
        if (enable)
        {
            m_sensorManager.enableSensorListener();
        }
        else
        {
            m_sensorManager.disableSensorListener();
        }
    }
}
