/*
 * Coordinates roles between several installed packages that each embed the engine. Each instance
 * announces itself with an "initServiceCheck" broadcast carrying a WeFiEngineAppInfo. When another
 * package's announcement arrives, this instance records it, then compares engine versions, install
 * dates and build priorities to decide whether it keeps or yields the UXT, connection-manager and
 * measurer roles stored in EnginePrefs. Whenever it keeps or claims a role, or the sender reports
 * its first run, it re-broadcasts its own info so the other side can yield in turn. A single
 * static instance is registered on the application context.
 */
package com.bratenor.engine.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.Map;

public class InitServiceReceiver extends BroadcastReceiver {

    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.MULTIPLE_INSTANCES);
    /**
     * This one shared instance is what registerReceiver registers, whichever context calls it.
     */
    private static InitServiceReceiver sInst = new InitServiceReceiver();

    /**
     * The method registers Init service receiver
     */
    public static void registerReceiver(Context ctx) {
        try {
            // Registration only matches this action; a null context makes the call a no-op, and
            // any failure is logged, not rethrown.
            IntentFilter intentFilter = new IntentFilter("initServiceCheck");
            if (ctx != null) {
                ctx.getApplicationContext().registerReceiver(sInst, intentFilter);
                FlowLogger.i("Registered  InitServiceReceiver");
            }
        } catch (Throwable t) {
            LOG.ex(t);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WeFiEngineAppInfo intentAppInf = null;
        try {
            // Broadcasts without an "applicationInfo" extra produce null and are ignored.
            intentAppInf = intent.getParcelableExtra("applicationInfo");

            FlowLogger.i(LogSection.MULTIPLE_INSTANCES.stringValue(), ":: got InitServiceReceiver event. AppInf=", intentAppInf);

            if (intentAppInf != null) {
                WeFiEngineAppInfo currAppInf;
                String currPackageName = context.getApplicationContext().getPackageName();
                SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext()); // just in case couldnt init early
                // This instance's own broadcast is told apart from other packages' broadcasts by
                // comparing package names.
                if (currPackageName.equals(intentAppInf.getPackageName())) {  // the same
                    Map<String, WeFiEngineAppInfo> appInfLst = SingleServiceContext.getInstance().getAppInfLst();
                    // Only when the stored list holds exactly one entry, meaning this package
                    // alone is known, is the local behavior flag re-enabled; with two or more
                    // entries the own broadcast is ignored.
                    if (appInfLst != null && (appInfLst.size() == 1)) {
                        // new application
                        currAppInf = appInfLst.get(currPackageName);
                        if (currAppInf != null && !EnginePrefs.getInstance().getWfBehaviorEnabledLocally()) {
                            // change the behavior status to enabled
                            LOG.d("InitServiceReceiver:onReceive - got intent from this application - behaviour was disabled, change it to enabled");
                            EnginePrefs.getInstance().setWfBehaviorEnabledLocally(1);
                        }
                    } else {
                        // ignore it
                        LOG.d("InitServiceReceiver:onReceive - got intent from this application - ignoring");
                    }
                } else {
                    // Another package's announcement is handled only if its product filter names
                    // this product or is empty.
                    if (isFilterRelevant(intentAppInf.getFilter())) {
                        SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext()); // just in case couldnt init early
                        SingleServiceContext.getInstance().setInfoAvailable(false);
                        // A missing "newPackageFirstRun" extra counts as false, so only the
                        // first-run flag set by the sender forces a reply.
                        boolean newPackageFirstRun = intent.getBooleanExtra("newPackageFirstRun", false);
                        currAppInf = MultipleInstancesHelper.getCurrentEngineAppInfo(context);
                        recalcState(context, intentAppInf, currAppInf, newPackageFirstRun);
                    } else {
                        LOG.d("InitServiceReceiver:onReceive - filter is not relevant");
                    }
                }
            }
        } catch (Throwable t) {
            LOG.e("InitServiceReceiver:onReceive - Intent: " + intent, " got exception:", t.getMessage());
            ErrorReportsMngr.errorReport(t);
        }
    }

    /**
     * Records the sender, then runs the three role decisions and replies when any of them wants
     * the other side to see this instance again. The sender is added before the decisions so the
     * list checks inside them count it. compare is compareEngineVersions(sender, current); the
     * decisions test only the values 1 and 0.
     */
    private void recalcState(Context context, WeFiEngineAppInfo intentAppInf, WeFiEngineAppInfo currAppInf, boolean newPackageFirstRun) {
        StringBuilder sendingIntentReason = new StringBuilder();
        boolean shouldSendIntentAgainUxt, shouldSendIntentAgainConnMan, shouldSendIntentAgainMeasurer;


        SingleServiceContext.getInstance().addAppInfo(intentAppInf);
        int compare = WeFiPackageInfoUtil.compareEngineVersions(intentAppInf.getServiceVersion(), currAppInf.getServiceVersion());
        LOG.d("InitServiceReceiver:onReceive - intentAppinf = ", intentAppInf);
        LOG.d("InitServiceReceiver:onReceive - currAppInf = ", currAppInf);
        LOG.d("InitServiceReceiver:onReceive - compare=", compare);
        // each decision reads the current app info again, as earlier decisions may change it
        shouldSendIntentAgainUxt = decideUxt(sendingIntentReason, compare, MultipleInstancesHelper.getCurrentEngineAppInfo(context), intentAppInf);
        shouldSendIntentAgainConnMan = decideConnMan(sendingIntentReason, MultipleInstancesHelper.getCurrentEngineAppInfo(context), intentAppInf);
        shouldSendIntentAgainMeasurer = decideMeasurer(sendingIntentReason, compare, context, MultipleInstancesHelper.getCurrentEngineAppInfo(context), intentAppInf);

        if (newPackageFirstRun) {
            sendingIntentReason.append("intent app first run");
        }
        LOG.d("intentAppFirstRun:", newPackageFirstRun, ",shouldSendIntentAgainUxt:", shouldSendIntentAgainUxt,
                ",shouldSendIntentAgainConnMan:", shouldSendIntentAgainConnMan,
                ",shouldSendIntentAgainMeasurer:", shouldSendIntentAgainMeasurer, ",Reason:", sendingIntentReason);

        // The list is saved only after every decision, so the stored list holds the sender
        // together with the role flags as they are now.
        SingleServiceContext.getInstance().saveAppInfLst();

        // The reason string collects one fragment per decision, for example "CM mode change,
        // measurer change,", and the sender's package is passed with the reply.
        if (shouldSendIntentAgainUxt || shouldSendIntentAgainConnMan || shouldSendIntentAgainMeasurer || newPackageFirstRun) {
            MultipleInstancesHelper.sendInitServiceIntent(context, sendingIntentReason.toString(), intentAppInf.getPackageName());
        }
    }

    /**
     * Returns true when this instance claims or keeps the measurer role and must announce it. No
     * measurer for our server id in the list means we take the role. When both are measurers on
     * the same server, we keep it if we are connection manager, and yield without replying if only
     * the sender is CM, compare is 1, or versions tie and the sender was installed earlier.
     * Example: equal versions, sender installed at 100 and ours at 200, so we yield.
     */
    private boolean decideMeasurer(StringBuilder sendingIntentReason, int compare, Context context, WeFiEngineAppInfo currAppInf,
                                   WeFiEngineAppInfo intentAppInf) {
        boolean shouldSendIntentAgainMeasurer = false;
        // When both are measurers but on different servers, neither branch applies and nothing
        // changes.
        if (SingleServiceContext.getInstance().checkAppInfoListForMeasurer(currAppInf.getServerId()) == false) {
            EnginePrefs.getInstance().setMeasurer(true);
            LOG.d("check Measurer - need to send intent again with my current version");
            sendingIntentReason.append("Measurer change - no other measurer instance ,");
            shouldSendIntentAgainMeasurer = true;
        } else if (intentAppInf.isMeasurer() && currAppInf.isMeasurer() && currAppInf.compServerID(intentAppInf.getServerId())) {
            if (currAppInf.isConnectionManager()) {                             // my app is CM, need to send intent about my app
                LOG.d("check Measurer - current application is connection manager need to send intent again with my current version");
                sendingIntentReason.append("measurer change - app is CM,");
                shouldSendIntentAgainMeasurer = true;
            } else if ((intentAppInf.isConnectionManager() && !currAppInf.isConnectionManager())
                    || (compare == 1 || (compare == 0 && intentAppInf.getInstallDate() < currAppInf.getInstallDate()))) {
                LOG.d("check Measurer - disable measurement for engine version ", currAppInf.getServiceVersion(),
                        " package=", currAppInf.getPackageName());
                shouldSendIntentAgainMeasurer = false;
                EnginePrefs.getInstance().setMeasurer(false);
            } else {
                LOG.d("check Measurer - need to send intent again with my current version");
                sendingIntentReason.append("measurer change,");
                shouldSendIntentAgainMeasurer = true;
            }
        }
        return shouldSendIntentAgainMeasurer;
    }

    /**
     * Acts only when both sides claim connection manager. We keep the role if the sender's build
     * priority is lower, or priorities tie and ours was installed earlier: sender 2 against ours 3
     * keeps it, as does a tie at 3 with ours installed at 100 against 200. Equal priority and
     * equal install date yield. Yielding switches to MONITOR_MODE and clears the CM flag without
     * replying.
     */
    private boolean decideConnMan(StringBuilder sendingIntentReason, WeFiEngineAppInfo currAppInf, WeFiEngineAppInfo intentAppInf) {
        boolean shouldSendIntentAgainConnMan = false;
        if (currAppInf.isConnectionManager() && intentAppInf.isConnectionManager()) {
            LOG.d("check CM");
            boolean currPriority = intentAppInf.getBuildPriority() < currAppInf.getBuildPriority() ||
                    (currAppInf.getBuildPriority() == intentAppInf.getBuildPriority()
                            && currAppInf.getInstallDate() < intentAppInf.getInstallDate());
            if (currPriority) {
                sendingIntentReason.append("CM mode change, ");
            }
            if (currPriority) {
                SingleServiceContext.getInstance().setNextClientModeInCM();
                EnginePrefs.getInstance().setConnectionManager(true);
                LOG.d("check CM - need to send intent again with my current version");
                shouldSendIntentAgainConnMan = true;
            } else {
                LOG.d("check CM - change CM to false and mode to monitor for engine version ", currAppInf.getServiceVersion(),
                        " package=", currAppInf.getPackageName());
                SingleServiceContext.settingChanger().setMonitorMode(ProvisionClientMode.MONITOR_MODE);
                EnginePrefs.getInstance().setConnectionManager(false);
                shouldSendIntentAgainConnMan = false;
            }
        }
        return shouldSendIntentAgainConnMan;
    }

    /**
     * Claims UXT when no other UXT instance is listed and the server enables it. When both sides
     * have UXT, we yield locally without replying if compare is 1 or versions tie and the sender
     * was installed earlier; otherwise we keep it and reply. When only one side has UXT, nothing
     * changes.
     */
    private boolean decideUxt(StringBuilder sendingIntentReason, int compare, WeFiEngineAppInfo currAppInf,
                              WeFiEngineAppInfo intentAppInf) {
        boolean shouldSendIntentAgainUxt = false;
        if (!SingleServiceContext.getInstance().checkAppInfoListForUxt() && EnginePrefs.getInstance().getServerUxtEnabled()) {
            shouldSendIntentAgainUxt = true;
            EnginePrefs.getInstance().setWfUxtEnabledLocally(true);
            LOG.d("check UXT - need to send intent again with my current version");
            sendingIntentReason.append("uxt change - no other uxt instance ,");
        } else if (intentAppInf.isUxtEnable() && currAppInf.isUxtEnable()) {
            if ((compare == 1 || (compare == 0 && intentAppInf.getInstallDate() < currAppInf.getInstallDate()))) {
                LOG.d("check UXT - disable UXT for engine version ", currAppInf.getServiceVersion(),
                        " package=", currAppInf.getPackageName());
                shouldSendIntentAgainUxt = false;
                EnginePrefs.getInstance().setWfUxtEnabledLocally(false);
            } else {
                LOG.d("check UXT - need to send intent again with my current version");
                sendingIntentReason.append("uxt change,");
                shouldSendIntentAgainUxt = true;
            }
        }
        return shouldSendIntentAgainUxt;
    }


    /**
     * A null or empty filter applies to every product. Otherwise the filter is a
     * semicolon-separated list compared case-insensitively, so "alpha;Beta" matches the product
     * name "beta".
     */
    private boolean isFilterRelevant(String intentFilter) {
        boolean res = false;
        String productName = WeFiPrefsDefaults.getInstance().engine_getProductName();

        if (intentFilter == null || intentFilter.length() <= 0)
            res = true;
        else {
            String[] filters = intentFilter.split(";");
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].equalsIgnoreCase(productName)) {
                    res = true;
                    break;
                }
            }
        }
        LOG.d("InitServiceReceiver:isFilterRelevant returns ", res, ",intentFilter=", intentFilter, ",productName=", productName);
        return res;
    }
}
