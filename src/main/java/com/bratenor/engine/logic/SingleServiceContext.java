package com.bratenor.engine.logic;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.Process;
import android.util.Base64;

import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.intnt.WeFiIntentsMgr;
import com.bratenor.monitor.infra.SpecificAppInfo;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application context of the service process: the engine's commands, its events listener,
 * the listener the embedding app set there, the engine's storage, the list of the other engine
 * instances on the device and whether the engine may run at all.
 */
public class SingleServiceContext extends SingleWeFiApp {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.EngineSrv);
    private static final String APP_INFO_PREFS = "engine_app_info_list";

    private static IServiceInitListener s_serviceInitListener;

    /**
     * True when made outside the engine service (watchdog, workers), where no engine runs.
     */
    private final boolean m_outsideService;
    private final EngineEventsLstnr m_engineEvntsLstnr = new EngineEventsLstnr();
    private ServiceCmds m_serviceCmds;
    private volatile boolean m_infoAvailable;
    private volatile long m_lastStopServerTalkTime = WeFiTimeType.currentTimeMillis();
    private WeFiEventsInitFailedReason m_initFailReason;
    private Map<String, WeFiEngineAppInfo> m_appInfLst;
    private final Set<String> m_clientPackages = Collections.synchronizedSet(new LinkedHashSet<String>());
    private SpecificAppInfo m_specificMonitorInfo;

    public SingleServiceContext() {
        this(false);
    }

    public SingleServiceContext(boolean outsideService) {
        super();
        m_outsideService = outsideService;
    }

    public static SingleServiceContext getInstance() {
        return (SingleServiceContext) SingleWeFiApp.getInstance();
    }

    public boolean isOutsideService() {
        return m_outsideService;
    }

    // ------------------------------------------------ engine commands and events

    /**
     * The engine's commands once the engine set them; null before.
     */
    @Override
    public WeFiCmds cmds() {
        return m_serviceCmds;
    }

    /**
     * The engine preferences are the settings of the service process.
     */
    @Override
    protected IWefiSettingChanger getSettingChanger() {
        return EnginePrefs.getInstance();
    }

    public void setServiceCmds(ServiceCmds serviceCmds) {
        m_serviceCmds = serviceCmds;
    }

    public EngineEventsLstnr engineEvntsLstnr() {
        return m_engineEvntsLstnr;
    }

    /**
     * Kept for the service process; called when the engine finishes its init, or at once when it
     * already has.
     */
    public static void setServiceInitListener(IServiceInitListener listener) {
        s_serviceInitListener = listener;
        SingleWeFiApp app = SingleWeFiApp.getInstance();
        if (app instanceof SingleServiceContext
                && ((SingleServiceContext) app).engineEvntsLstnr().isInitComplete()) {
            notifyServiceInitListener();
        }
    }

    public static void notifyServiceInitListener() {
        IServiceInitListener listener = s_serviceInitListener;
        if (listener == null) {
            return;
        }
        try {
            SingleServiceContext ctx = getInstance();
            listener.onInitFinished(ctx.App(), ctx.engineEvntsLstnr());
        } catch (Throwable t) {
            LOG.e("service init listener failed: ", t.toString());
        }
    }

    // ------------------------------------------------ storage

    /**
     * The folder of the cross-platform core's files, in the app's private storage.
     */
    public String getCurrentCrossPlatformStorageLocation() {
        return WeFiUtil.getInternalCrossPlatformStorageLocation(App());
    }

    public String getDataDir() {
        return App().getApplicationInfo().dataDir;
    }

    /**
     * The files of the app's private data folder, as paths below it ("/files/x.txt").
     */
    public List<String> getInnerFilesDescAsArr() {
        List<String> res = new ArrayList<String>();
        String root = getDataDir();
        listFiles(new File(root), root.length(), res);
        return res;
    }

    /**
     * The files of the cross-platform storage when it is not the internal one, as full paths.
     */
    public List<String> getExternalCrossPlatformFilesDescAsArr() {
        List<String> res = new ArrayList<String>();
        listFiles(new File(getCurrentCrossPlatformStorageLocation()), 0, res);
        return res;
    }

    private static void listFiles(File dir, int prefixLen, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                listFiles(f, prefixLen, out);
            } else {
                out.add(f.getPath().substring(prefixLen));
            }
        }
    }

    /**
     * Empties the app's cache folder.
     */
    public void eraseCache() {
        deleteContents(App().getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            if (!f.delete()) {
                LOG.w("eraseCache: could not delete ", f);
            }
        }
    }

    public synchronized SpecificAppInfo getSpecificMonitorInfo() {
        if (m_specificMonitorInfo == null) {
            m_specificMonitorInfo = new SpecificAppInfo(App());
        }
        return m_specificMonitorInfo;
    }

    // ------------------------------------------------ run permission

    /**
     * The engine may run only with the EULA accepted and outside a dormant period. The reason of a
     * refusal is kept for getInitFailReason.
     */
    public boolean checkWeFiRunAllowed() {
        if (!UpgradeManager.getInstance().isEulaAccepted()) {
            m_initFailReason = WeFiEventsInitFailedReason.NOT_ACCEPTED_EULA;
        } else if (EnginePrefs.getInstance().isStayInDormant()) {
            m_initFailReason = WeFiEventsInitFailedReason.STAY_IN_DORMANT_MODE;
        } else {
            m_initFailReason = null;
        }
        LOG.d("checkWeFiRunAllowed: failReason=", m_initFailReason);
        return m_initFailReason == null;
    }

    public WeFiEventsInitFailedReason getInitFailReason() {
        return m_initFailReason;
    }

    public String getInitFailDescription(WeFiEventsInitFailedReason reason) {
        if (reason == null) {
            return null;
        }
        switch (reason) {
            case NOT_ACCEPTED_EULA:
                return "The end user license agreement was not accepted";
            case STAY_IN_DORMANT_MODE:
                return "The engine stays in dormant mode for now";
            default:
                return reason.toString();
        }
    }

    // ------------------------------------------------ server talk

    public boolean isInfoAvailable() {
        return m_infoAvailable;
    }

    public void setInfoAvailable(boolean infoAvailable) {
        m_infoAvailable = infoAvailable;
    }

    /**
     * When the last server talk of this process stopped; the process start until one has.
     */
    public long getLastStopServerTalkTime() {
        return m_lastStopServerTalkTime;
    }

    public void setLastStopServerTalkTime(long lastStopServerTalkTime) {
        m_lastStopServerTalkTime = lastStopServerTalkTime;
    }

    /**
     * Drops the client number, so the next server talk registers the client again.
     */
    public void forceRegisterOnNextServerTalk() {
        WeFiEngineContext ctx = Engine.EngineContext.getEngineContext();
        if (ctx != null && ctx.cpBridge() != null) {
            ctx.cpBridge().resetCnc("registration data changed");
        } else {
            LOG.d("forceRegisterOnNextServerTalk: no engine yet");
        }
    }

    // ------------------------------------------------ network and device

    /**
     * The Wi-Fi network, or null while none is up.
     */
    public Network getWiFiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        for (Network n : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return n;
            }
        }
        return null;
    }

    /**
     * True when the current Wi-Fi network is behind a captive portal.
     */
    public boolean isWiFiNetCaptive() {
        WeFiEngineContext ctx = Engine.EngineContext.getEngineContext();
        if (ctx == null) {
            return false;
        }
        if (ctx.engineState() != null && ctx.engineState().inetRes() == WeANDSFInternetStatus.WF_CAPTIVE) {
            return true;
        }
        AccessPointItf ap = ctx.apMan() != null ? ctx.apMan().activeAp() : null;
        return ap != null && ap.IsCaptive();
    }

    public void sendOpenWeFiCaptiveIntent() {
        WeFiIntentsMgr.startActivityUsingAction(WeFiIntentsMgr.INTENT_ACTION_CAPTIVE_BROWSER_ACTIVITY, null, false, 0, App());
    }

    /**
     * 1 when the app is exempt from battery optimisation, else 0.
     */
    public int isIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        PowerManager pm = (PowerManager) App().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(App().getPackageName()) ? 1 : 0;
    }

    /**
     * How the foreground app can be found: 1 with usage-stats access, 0 without.
     */
    public int getForegroundAlgorithm() {
        try {
            AppOpsManager ops = (AppOpsManager) App().getSystemService(Context.APP_OPS_SERVICE);
            int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), App().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? 1 : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    // ------------------------------------------------ other engine instances

    /**
     * The engine infos of the apps on the device, this one's included, by package name.
     */
    public synchronized Map<String, WeFiEngineAppInfo> getAppInfLst() {
        if (m_appInfLst == null) {
            m_appInfLst = loadAppInfLst();
            String own = App().getPackageName();
            if (!m_appInfLst.containsKey(own)) {
                m_appInfLst.put(own, MultipleInstancesHelper.getCurrentEngineAppInfo(App()));
            }
        }
        return m_appInfLst;
    }

    public synchronized void addAppInfo(WeFiEngineAppInfo appInfo) {
        if (appInfo != null && appInfo.getPackageName() != null) {
            getAppInfLst().put(appInfo.getPackageName(), appInfo);
        }
    }

    public synchronized void saveAppInfLst() {
        SharedPreferences.Editor ed = App().getSharedPreferences(APP_INFO_PREFS, Context.MODE_PRIVATE).edit();
        ed.clear();
        for (Map.Entry<String, WeFiEngineAppInfo> e : getAppInfLst().entrySet()) {
            Parcel p = Parcel.obtain();
            try {
                e.getValue().writeToParcel(p, 0);
                ed.putString(e.getKey(), Base64.encodeToString(p.marshall(), Base64.NO_WRAP));
            } finally {
                p.recycle();
            }
        }
        ed.apply();
    }

    private Map<String, WeFiEngineAppInfo> loadAppInfLst() {
        Map<String, WeFiEngineAppInfo> res = new HashMap<String, WeFiEngineAppInfo>();
        Map<String, ?> all = App().getSharedPreferences(APP_INFO_PREFS, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Parcel p = Parcel.obtain();
            try {
                byte[] bytes = Base64.decode(String.valueOf(e.getValue()), Base64.NO_WRAP);
                p.unmarshall(bytes, 0, bytes.length);
                p.setDataPosition(0);
                res.put(e.getKey(), WeFiEngineAppInfo.CREATOR.createFromParcel(p));
            } catch (Exception ex) {
                LOG.w("app info of ", e.getKey(), " dropped: ", ex.toString());
            } finally {
                p.recycle();
            }
        }
        return res;
    }

    /**
     * True when another app's engine has UXT enabled.
     */
    public synchronized boolean checkAppInfoListForUxt() {
        String own = App().getPackageName();
        for (WeFiEngineAppInfo info : getAppInfLst().values()) {
            if (!own.equals(info.getPackageName()) && info.isUxtEnable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when another app's engine with the same server id is the measurer.
     */
    public synchronized boolean checkAppInfoListForMeasurer(String serverId) {
        String own = App().getPackageName();
        for (WeFiEngineAppInfo info : getAppInfLst().values()) {
            if (!own.equals(info.getPackageName()) && info.isMeasurer() && info.compServerID(serverId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when another app's engine on the device is the connection manager.
     */
    public synchronized boolean getOtherManagerInstalled() {
        String own = App().getPackageName();
        for (WeFiEngineAppInfo info : getAppInfLst().values()) {
            if (!own.equals(info.getPackageName()) && info.isConnectionManager()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This engine became the connection manager: it takes the mode the server provisioned, or
     * active mode when none was.
     */
    public void setNextClientModeInCM() {
        ProvisionClientMode mode = EnginePrefs.getInstance().getServerProvisionClientMode();
        if (mode == null || mode == ProvisionClientMode.DONT_CARE) {
            mode = ProvisionClientMode.ACTIVE_MODE;
        }
        LOG.d("setNextClientModeInCM: ", mode);
        settingChanger().setMonitorMode(mode);
    }

    /**
     * Renews this app's entry in the list and tells the other instances; without force only when
     * the entry changed.
     */
    public void resetAppInfoAndSend(String reason, boolean force) {
        WeFiEngineAppInfo current = MultipleInstancesHelper.getCurrentEngineAppInfo(App());
        WeFiEngineAppInfo old;
        synchronized (this) {
            old = getAppInfLst().put(current.getPackageName(), current);
            saveAppInfLst();
        }
        if (force || old == null || !old.equals(current)) {
            MultipleInstancesHelper.sendInitServiceIntent(App(), reason, null);
        }
    }

    /**
     * Notes a client app that bound to this engine.
     */
    public void addPackage(WeANDSFCallingAppInfo appInfo) {
        if (appInfo != null && m_clientPackages.add(appInfo.packageName())) {
            LOG.i("client package added: ", appInfo.packageName(), ", clients=", m_clientPackages);
        }
    }

    public List<String> getClientPackages() {
        synchronized (m_clientPackages) {
            return new ArrayList<String>(m_clientPackages);
        }
    }
}
