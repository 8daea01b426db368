/*
 * Keeps one shared instance that answers EULA and install questions. An acceptance is stored in
 * the engine preferences under the current EULA version. The accepted check reads the app's
 * approval flag and its two rejection flags. A first run after an install or upgrade is found by
 * comparing the current version code with one saved in a private preferences file. A change raises
 * a first-run flag in the engine preferences, and the flag stays set until something clears it.
 */
package com.bratenor.engine.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * EULA acceptance and the first run after an install or an upgrade. The EULA counts as accepted
 * only through acceptEula (an explicit acceptance from the app) or the EULA file the app's
 * acceptance writes; nothing else marks it.
 */
public class UpgradeManager {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    private static final String PREFS_NAME = "upgrade_manager";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";

    private static UpgradeManager s_instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized UpgradeManager getInstance() {
        if (s_instance == null) {
            s_instance = new UpgradeManager();
        }
        return s_instance;
    }

    private UpgradeManager() {
    }

    /**
     * Records that the user accepted the current EULA version.
     */
    public void acceptEula() {
        int eulaVersion = WeFiVersionManager.getEULAVersion();
        LOG.i("acceptEula: version=", eulaVersion);
        EnginePrefs.getInstance().EulaVersion(eulaVersion);
    }

    /**
     * True when the EULA file of the current version exists and neither the EULA nor the privacy
     * policy was rejected.
     */
    public boolean isEulaAccepted() {
        Context ctx = SingleWeFiApp.getInstance().App();
        // All three checks must agree, so a rejection of either document overrides an existing
        // approval.
        return SingleWeFiApp.isEulaAlreadyApproved(ctx)
                && !SingleWeFiApp.isEulaRejected(ctx)
                && !SingleWeFiApp.isPrivacyPolicyRejected(ctx);
    }

    /**
     * True on the first engine start after an install or an upgrade, until the engine clears the
     * first-run flag. An upgrade is seen by the version code changing since the last check.
     */
    public boolean isFirstRunAfterInstallOrUpgrade() {
        SharedPreferences sp = prefs();
        int current = WeFiVersionManager.versionCode();
        // A missing entry reads as 0, so the first check ever counts as a change. For example,
        // last 0 and current 57 sets the flag and stores 57; the next call sees 57 and changes
        // nothing.
        int last = sp.getInt(KEY_LAST_VERSION_CODE, 0);
        if (last != current) {
            LOG.i("version code changed from ", last, " to ", current);
            EnginePrefs.getInstance().setFirstRunAfterInstall(true);
            sp.edit().putInt(KEY_LAST_VERSION_CODE, current).apply();
        }
        // Returns the stored flag, not whether a change was seen on this call, so it stays true on
        // later calls until it is cleared.
        return EnginePrefs.getInstance().getFirstRunAfterInstall();
    }

    /**
     * True when the package was never updated since it was installed.
     */
    public boolean isFirstInstall() {
        try {
            Context ctx = SingleWeFiApp.getInstance().App();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Equal times mean the package has not been updated since it was installed.
            return pi.firstInstallTime == pi.lastUpdateTime;
        } catch (Exception e) {
            LOG.e("isFirstInstall: ", e.toString());
            // Any failure to read the package info is treated as a first install.
            return true;
        }
    }

    private SharedPreferences prefs() {
        return SingleWeFiApp.getInstance().App().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
