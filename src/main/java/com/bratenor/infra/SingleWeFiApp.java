/*
 * Holds the process-wide state that engine and UI code reach through getInstance: the application
 * context, a shared lock object, the monitor mode stored in private preferences, and the name of
 * the resumed activity, followed through lifecycle callbacks. Static helpers work from a plain
 * Context even before init, reading and writing the EULA marker files in the app's data dir and
 * starting the engine service by intent. Instance methods need init to have run, since they use
 * the stored application context; before init the toasts do nothing and settingChanger returns
 * null. The file helpers copy, move, list missing and delete files, and they log failures instead
 * of throwing.
 */
package com.bratenor.infra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeFiToastLevel;
import com.bratenor.util.infra.WeFiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The application-wide context of a process. init() installs one instance (the first call wins;
 * later calls are ignored) and binds it to the application context. The subclass gives the
 * commands object and the settings of its process.
 */
public abstract class SingleWeFiApp {

    private static final String LOG_TAG = "SingleWeFiApp";

    /** Marker files in the home dir: their presence records the user's EULA choices. */
    private static final String EULA_APPROVED_FILE = "eula_approved";
    private static final String EULA_REJECTED_FILE = "eula_rejected";
    private static final String PRIVACY_POLICY_REJECTED_FILE = "privacy_policy_rejected";

    /**
     * Private preferences file; in this class it holds only the monitor mode.
     */
    private static final String PREFS_FILE = "wefi";
    private static final String MONITOR_MODE_KEY = "monitor_mode";

    public enum EResetMode {
        /** Deletes the cross-platform storage of the engine. */
        CROSS_PLATFORM,
        /** Also clears the engine preferences. */
        ALL
    }

    /**
     * volatile, so threads that call getInstance or the toast helpers see the instance that init
     * published, with its m_app already set.
     */
    private static volatile SingleWeFiApp s_instance;

    /**
     * Handed out by syncObj for callers to lock on; this class never locks it itself.
     */
    private final Object m_syncObj = new Object();
    private Context m_app;
    private ProvisionClientMode m_monitorMode;
    /**
     * Written by lifecycle callbacks on the main thread and read from any thread, hence volatile;
     * it starts as "", so the equals in onActivityPaused never sees null.
     */
    private volatile String m_currentActivity = "";

    public static synchronized void init(Context ctx, SingleWeFiApp instance) {
        // Later calls return before touching their instance, which keeps a null context, so only
        // the first instance is ever used.
        if (s_instance != null) {
            return;
        }
        // The application context is stored rather than ctx, so an activity passed in is not held
        // for the life of the process.
        instance.m_app = ctx.getApplicationContext();
        // Only an Application can register lifecycle callbacks; with any other context
        // getCurrentActivity stays "".
        if (instance.m_app instanceof Application) {
            ((Application) instance.m_app).registerActivityLifecycleCallbacks(instance.m_activityTracker);
        }
        // Published only after m_app and the callbacks are set up.
        s_instance = instance;
        WeFiVersionManager.setVersion(instance.m_app);
    }

    public static SingleWeFiApp getInstance() {
        return s_instance;
    }

    public Context App() {
        return m_app;
    }

    public Object syncObj() {
        return m_syncObj;
    }

    /** The commands of the running engine. */
    public abstract WeFiCmds cmds();

    /** The settings of this process. */
    protected abstract IWefiSettingChanger getSettingChanger();

    /** Null before init. */
    public static IWefiSettingChanger settingChanger() {
        SingleWeFiApp app = s_instance;
        // s_instance is read once, so the null check and the call use the same value.
        return (app != null) ? app.getSettingChanger() : null;
    }

    public ConnectivityManager ConnMgr() {
        return (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The data dir of the application. */
    public String getHomeDir() {
        return getHomeDir(m_app);
    }

    private static String getHomeDir(Context ctx) {
        // Static, so the EULA helpers can resolve the data dir from any Context without an
        // instance.
        return ctx.getApplicationInfo().dataDir;
    }

    public boolean getBehaviorDataSaveMode() {
        IWefiSettingChanger settings = getSettingChanger();
        // False while the subclass gives no settings.
        return settings != null && settings.getBehaviorDataSaveMode();
    }

    // ---- monitor mode: one value for the whole process, kept across restarts

    public synchronized ProvisionClientMode monitorMode() {
        // Read once and then cached. The stored value wins; the default applies only when the key
        // is missing: ACTIVE_MODE when the connection manager default is on, else MONITOR_MODE.
        if (m_monitorMode == null) {
            ProvisionClientMode defMode = WeFiPrefsDefaults.getInstance().engine_getConnectionManager()
                    ? ProvisionClientMode.ACTIVE_MODE : ProvisionClientMode.MONITOR_MODE;
            m_monitorMode = ProvisionClientMode.fromInt(prefs().getInt(MONITOR_MODE_KEY, defMode.value()));
        }
        return m_monitorMode;
    }

    public synchronized void setMonitorMode(ProvisionClientMode mode) {
        m_monitorMode = mode;
        // The cache is set first and is what monitorMode returns from then on; commit writes
        // synchronously, so the stored mode is on disk before this returns.
        prefs().edit().putInt(MONITOR_MODE_KEY, mode.value()).commit();
    }

    private SharedPreferences prefs() {
        return m_app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    // ---- device state

    public boolean isInAirplaneMode() {
        // A missing setting counts as off.
        return Settings.Global.getInt(m_app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isDeviceSupports5G() {
        // getSupportedRadioAccessFamily exists only from API 29 (Q) on, so older devices report no
        // 5G.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            TelephonyManager tm = (TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE);
            // The NR bit of the supported families bitmask marks 5G radio support; a null manager
            // also gives false.
            return tm != null && (tm.getSupportedRadioAccessFamily() & TelephonyManager.NETWORK_TYPE_BITMASK_NR) != 0;
        } catch (Throwable t) {
            // no permission to read the radio families
            return false;
        }
    }

    // ---- activities

    /** The class name of the resumed activity of this process, "" when none. */
    public String getCurrentActivity() {
        return m_currentActivity;
    }

    public void startActivity(Intent intent) {
        startActivity(intent, false);
    }

    /**
     * Starts from the application context, so a new task is always asked for; with
     * finishStoppedActivitiesBefore the task is cleared first.
     */
    public void startActivity(Intent intent, boolean finishStoppedActivitiesBefore) {
        // Needed because the start comes from the application context and not an activity; without
        // it the platform refuses the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (finishStoppedActivitiesBefore) {
            // CLEAR_TASK takes effect only together with NEW_TASK, which is always set above.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        m_app.startActivity(intent);
    }

    /** Follows which of this process's activities is resumed. */
    private final Application.ActivityLifecycleCallbacks m_activityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Records the class name, so two instances of one activity class are not told apart.
            m_currentActivity = activity.getClass().getName();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears only when the paused activity is the one recorded, so a pause that arrives
            // after another activity resumed leaves the newer name in place.
            if (m_currentActivity.equals(activity.getClass().getName())) {
                m_currentActivity = "";
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    // ---- toasts

    /** Shown when the toasts level is DEBUG. */
    public static void debugToast(boolean longDuration, Object... parts) {
        levelToast(WeFiToastLevel.DEBUG, longDuration, parts);
    }

    /** Shown when the toasts level is CUSTOMER_INFO or DEBUG. */
    public static void customerInfoToast(boolean longDuration, Object... parts) {
        levelToast(WeFiToastLevel.CUSTOMER_INFO, longDuration, parts);
    }

    private static void levelToast(WeFiToastLevel minLevel, boolean longDuration, Object... parts) {
        IWefiSettingChanger settings = settingChanger();
        // A toast is shown when the configured level's value is at least minLevel's; before init
        // settingChanger is null, so nothing is shown.
        if (settings == null || settings.getToastsLevel().getValue() < minLevel.getValue()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Parts are joined without separators through StringBuilder.append, so ("scans=", 3) gives
        // "scans=3" and a null part gives "null".
        for (Object o : parts) {
            sb.append(o);
        }
        toast(sb.toString(), longDuration);
    }

    /** Shown always, on the main thread. */
    public static void toast(final String text, final boolean longDuration) {
        // Read once, so the posted runnable uses the same instance that passed the null check.
        final SingleWeFiApp app = s_instance;
        if (app == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper; posting to the main looper lets any thread
        // call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app.m_app, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- engine service

    /**
     * Starts the engine service of pkg (this app's when null), through the remote action the
     * service answers. The "eulaAccepted" extra tells the service that the EULA was accepted.
     */
    public static void startEngineService(boolean eulaAccepted, Context ctx, String pkg) {
        WeFiPrefsDefaults.setContext(ctx);
        // The defaults get ctx first, since this static path does not rely on init; the action
        // name then comes from them.
        Intent intent = new Intent(WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName());
        // An explicit package is required, because the platform rejects implicit service intents
        // from Android 5 on.
        intent.setPackage((pkg != null) ? pkg : ctx.getPackageName());
        intent.putExtra("eulaAccepted", eulaAccepted);
        try {
            ctx.startService(intent);
        } catch (Throwable t) {
            // e.g. a start from the background that the OS refuses
            Log.e(LOG_TAG, "startEngineService failed: " + t);
        }
    }

    // ---- EULA

    /** Records the user's EULA choice: approved, or rejected when rejected is true. */
    public static void createEulaFile(Context ctx, boolean rejected) {
        File approved = new File(getHomeDir(ctx), EULA_APPROVED_FILE);
        File rejectedFile = new File(getHomeDir(ctx), EULA_REJECTED_FILE);
        try {
            // The opposite marker is deleted first, so after success only one of the two files
            // exists; createNewFile returns false rather than throwing when the file already
            // exists, so repeating a choice changes nothing.
            if (rejected) {
                approved.delete();
                rejectedFile.createNewFile();
            } else {
                rejectedFile.delete();
                approved.createNewFile();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "createEulaFile failed: " + e);
        }
    }

    public static boolean isEulaAlreadyApproved(Context ctx) {
        // Both markers can be absent when no choice was recorded yet, so isEulaRejected is not
        // simply the negation of this.
        return new File(getHomeDir(ctx), EULA_APPROVED_FILE).exists();
    }

    public static boolean isEulaRejected(Context ctx) {
        return new File(getHomeDir(ctx), EULA_REJECTED_FILE).exists();
    }

    public static boolean isPrivacyPolicyRejected(Context ctx) {
        return new File(getHomeDir(ctx), PRIVACY_POLICY_REJECTED_FILE).exists();
    }

    // ---- files

    /** Files that exist from the install on; those missing are returned. */
    public ArrayList<String> getDeletedMustAlwaysExistsFiles() {
        // The data dir itself and the files dir; an empty list means both exist.
        return missing(getHomeDir(), m_app.getFilesDir().getPath());
    }

    /** Files that the first run creates; those missing are returned. */
    public ArrayList<String> getDeletedExistsAfterInstallFiles() {
        // Checked by path only; getDatabasePath builds the database file's path without opening
        // it.
        return missing(getHomeDir() + "/shared_prefs/engine_prefs_file.xml",
                m_app.getDatabasePath("wefidatabase").getPath());
    }

    /**
     * Keeps the argument order and tests each path with File.exists, so a path that cannot be
     * accessed also counts as missing.
     */
    private static ArrayList<String> missing(String... paths) {
        ArrayList<String> res = new ArrayList<String>();
        for (String p : paths) {
            if (!new File(p).exists()) {
                res.add(p);
            }
        }
        return res;
    }

    /** Copies src to dst, making dst's folders. Failures are logged and a partial dst is removed. */
    public void copyFile(String src, String dst) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folders cannot be made, opening dst
            // below throws and the failure is logged.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dstFile);
            // Copies in 8 KB chunks; read returns -1 at end of input, which ends the loop.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "copyFile " + src + " -> " + dst + " failed: " + e);
            // out is set only once dst was opened, so a missing src leaves an existing dst
            // untouched, while a failure mid-copy removes the partial dst.
            if (out != null) {
                dstFile.delete();
            }
        } finally {
            // Both streams are closed whatever happened, and close failures are ignored.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A preference file left in the home dir by an older version is moved to shared_prefs, unless
     * shared_prefs already holds one of that name.
     */
    public void copyOldPreferenceToNewFile(String fileName) {
        File oldFile = new File(getHomeDir(), fileName);
        File newFile = new File(getHomeDir() + "/shared_prefs", fileName);
        // Nothing happens when shared_prefs already has the file, so a copy already there is never
        // overwritten.
        if (oldFile.exists() && !newFile.exists()) {
            copyFile(oldFile.getPath(), newFile.getPath());
            // A failed copy leaves no destination behind, so in that case the old file is kept for
            // a later try.
            if (newFile.exists()) {
                oldFile.delete();
            }
        }
    }

    /**
     * CROSS_PLATFORM deletes the cross-platform storage, ALL also the engine preferences; with
     * resetPrefs the preferences are cleared in any mode.
     */
    public void resetAppSettings(boolean resetPrefs, EResetMode mode) {
        // The storage tree is always deleted; mode and resetPrefs decide only about the
        // preferences.
        deleteTree(new File(WeFiUtil.getInternalCrossPlatformStorageLocation(m_app)));
        if (resetPrefs || mode == EResetMode.ALL) {
            // clear followed by commit writes the emptied preferences synchronously.
            m_app.getSharedPreferences("engine_prefs_file", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private static void deleteTree(File f) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion; children go first because File.delete fails on a non-empty folder, and failed
        // deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
