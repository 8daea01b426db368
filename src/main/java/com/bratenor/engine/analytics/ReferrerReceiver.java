/*
 * Handles the Play Store install-referral broadcast: on each event it records an install or
 * upgrade analytics event, then parses the "referrer" extra as a query string of utm_ keys. The
 * raw utm values are stored one by one in engine preferences. Numeric and filtered values are
 * merged into a ReferrerReceiverParams that starts from the campaign, channel, carrier and tag
 * already in preferences, so keys that are absent or unparsable keep their stored values. The
 * merged values are then written back to the same preferences.
 */
package com.bratenor.engine.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.engine.util.jobs.WeFiPeriodicWatcher;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.log.FlowLogger;

import java.util.Map;

/**
 * Receives Google Play Install referral events via intent from Google Play Store.
 */
public class ReferrerReceiver extends  WeFiBroadcastReceiver {

    /**
     * Key of the intent extra that holds the referrer query string; the constants below are the
     * keys looked up in the map that parseReferrerStr builds.
     */
    private static final String REFERRER_KEY  = "referrer";
    private static final String CAMPAIGN_ID   = "utm_content";
    private static final String CHANNEL_ID    = "utm_term";
    private static final String SOURCE        = "utm_source";
    private static final String CAMPAIGN      = "utm_campaign";
    private static final String MEDIUM        = "utm_medium";
    private static final String AD_NETWORK    = "utm_network";
    private static final String GCLID         = "utm_gclid";


    /**
     * Passes the install-referral action and the global task executor to the base receiver.
     */
    public ReferrerReceiver() {
        super("com.android.vending.INSTALL_REFERRER", PoolExecutor.GLOBAL_TASKS);
    }

    /**
     * Supplies only a fixed log message; the intent is not inspected.
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        return new BroadcastLogData("<ReferrerReceiver> event received");
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
        // Declared before the try so the catch block can include the referrer in its error report;
        // it is still null if the failure happens before the extra is read.
        String refererKey = null;

        // Enqueued outside the try, so the periodic work is scheduled even if initialization or
        // parsing below throws.
        WeFiPeriodicWatcher.enqueuePeriodicWork(context);

        ReferrerReceiverParams currentReferrerReceiverParams = new ReferrerReceiverParams();
        try {
            // Initialization runs before any of the engine singletons below is fetched.
            SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext());

            SingleServiceContext.getInstance().setInfoAvailable(false);
            EnginePrefsItf enginePrefs = EnginePrefs.getInstance();
            // Seeding from stored preferences means updateParams replaces a field only when the
            // referrer supplies a usable value; otherwise the stored value is written back
            // unchanged.
            currentReferrerReceiverParams.m_campaignID = enginePrefs.getCampaignID();
            currentReferrerReceiverParams.m_channelID = enginePrefs.getChannelID();
            currentReferrerReceiverParams.m_sourceCarrier = enginePrefs.getInstallationCarrier();
            currentReferrerReceiverParams.m_installationTag = enginePrefs.getInstallationTag();

            IAnalyticsManager mananger = AnalyticsManager.getInstance();
            FlowLogger.i("Started ReferrerReceiver.onReceive");

            // Exactly one of install or upgrade is tracked per broadcast, chosen by the
            // first-install flag.
            if (UpgradeManager.getInstance().isFirstInstall())
                mananger.trackInstallEvent();
            else
                mananger.trackUpgradeEvent();

            refererKey = intent.getStringExtra(REFERRER_KEY);

            // Raw strings are saved first, and then updateParams parses the same referrer again
            // for the typed values.
            saveReferrerParams(enginePrefs, refererKey);

            updateParams(currentReferrerReceiverParams, refererKey);

            // copy the values to engine prefs
            enginePrefs.setCampaginID(currentReferrerReceiverParams.m_campaignID);
            enginePrefs.setChannelID(currentReferrerReceiverParams.m_channelID);
            enginePrefs.setInstallationCarrier(currentReferrerReceiverParams.m_sourceCarrier);
            enginePrefs.setStaticInstallationTag(currentReferrerReceiverParams.m_installationTag);

        }
        catch (final Throwable e) {
            // Any Throwable is reported together with the referrer and whatever params values were
            // set so far, and nothing is rethrown. If a setter fails partway through, the
            // preferences are left partly updated.
            ErrorReportsMngr.errorReport(e, "refererKey=", refererKey,
                    ", CampaignID=" + currentReferrerReceiverParams.m_campaignID,
                    ", channelID=" + currentReferrerReceiverParams.m_channelID
                            + " SourceCarrier=" +currentReferrerReceiverParams.m_sourceCarrier
                            + " installTag=" + currentReferrerReceiverParams.m_installationTag);
        }
    }

    /**
     * Each setter sits in its own try, so one failing value is logged and the rest are still
     * saved. A key missing from the referrer passes null to its setter, and a null or empty
     * referrer saves nothing.
     */
    private void saveReferrerParams(EnginePrefsItf enginePrefs, String refererKey) {
        FlowLogger.i("ReferrerReceiver saveReferrerParams REFERRER_KEY=",refererKey);
        if (!TextUtils.isEmpty(refererKey)) {
            Map<String,String> params = parseReferrerStr(refererKey);
            if (params != null) {
                try {
                    enginePrefs.setReferrerCampaignId(params.get(CAMPAIGN_ID));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_content=",params.get(CAMPAIGN_ID));
                }

                try {
                    enginePrefs.setReferrerChannelId(params.get(CHANNEL_ID));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_term=",params.get(CHANNEL_ID));
                }

                try {
                    enginePrefs.setReferrerSource(params.get(SOURCE));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_source=",params.get(SOURCE));
                }

                try {
                    enginePrefs.setReferrerCampaign(params.get(CAMPAIGN));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_campaign=",params.get(CAMPAIGN));
                }

                try {
                    enginePrefs.setReferrerMedium(params.get(MEDIUM));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_medium=",params.get(MEDIUM));
                }

                try {
                    enginePrefs.setReferrerAdNetwork(params.get(AD_NETWORK));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_network=",params.get(AD_NETWORK));
                }

                try {
                    enginePrefs.setReferrerGCLID(params.get(GCLID));
                }
                catch (Exception exc) {
                    FlowLogger.w("failed to save referrer param: utm_gclid=",params.get(GCLID));
                }
            }

        }
    }

    /**
     * utm_content, utm_term and utm_medium are parsed as ints. A missing key (parseInt of null) or
     * a non-numeric value throws NumberFormatException, which is logged and leaves the field as it
     * was. For example, "utm_content=12&utm_term=abc" sets the campaign ID to 12 and keeps the
     * channel ID.
     */
    private void updateParams(ReferrerReceiverParams referrerReceiverParams, String refererKey) {
        FlowLogger.i("ReferrerReceiver REFERRER_KEY=",refererKey);
        if (!TextUtils.isEmpty(refererKey)) {
            Map<String,String> params = parseReferrerStr(refererKey);
            if (params != null) {
                try {
                    String currStr = params.get(CAMPAIGN_ID);
                    referrerReceiverParams.m_campaignID = Integer.parseInt(currStr);
                }
                catch (java.lang.NumberFormatException nfexc) {
                    FlowLogger.w("ReferrerReceiver - inReceive: utm_content=",params.get(CAMPAIGN_ID));
                }

                try {
                    String currStr = params.get(CHANNEL_ID);
                    referrerReceiverParams.m_channelID = Integer.parseInt(currStr);
                }
                catch (java.lang.NumberFormatException nfexc) {
                    FlowLogger.w("ReferrerReceiver - inReceive: utm_term=",params.get(CHANNEL_ID));
                }
                String source = params.get(SOURCE);
                // A missing source, or "_ALL_" in any letter case, keeps the carrier already
                // seeded from preferences.
                if (source != null && ! source.equalsIgnoreCase("_ALL_")) {
                    referrerReceiverParams.m_sourceCarrier = source;
                }

                String campaign = params.get(CAMPAIGN);
                if (campaign != null)
                    referrerReceiverParams.m_installationTag = campaign;

                try {
                    String medium = params.get(MEDIUM);
                    referrerReceiverParams.m_medium = Integer.parseInt(medium);
                }
                catch (java.lang.NumberFormatException nfexc) {
                    FlowLogger.w("ReferrerReceiver - inReceive: utm_medium=",params.get(MEDIUM));
                }
            }

            FlowLogger.i("refererKey =",refererKey,
                    " CampaignID=",referrerReceiverParams.m_campaignID,
                    " ChannelID=",referrerReceiverParams.m_channelID,
                    " SourceCarrier=",referrerReceiverParams.m_sourceCarrier,
                    " InstallationTag=",referrerReceiverParams.m_installationTag,
                    " Medium=",referrerReceiverParams.m_medium);
        }
    }


    /**
     * Decodes only %3D and %26, then splits the result into key=value pairs. The loop stops at the
     * first part that does not split into exactly two pieces, dropping that part and every later
     * pair, so "a=1&b&c=3" yields only a=1. A repeated key keeps its last value.
     */
    private  Map<String, String> parseReferrerStr(String referrerKey) {

        // Neither pattern contains a regex metacharacter, so both match literally and
        // case-sensitively. For example, "utm_source%3Dx%26utm_term%3D5" becomes
        // "utm_source=x&utm_term=5", while a lowercase %3d stays as it is.
        String refererKey1 = referrerKey
                .replaceAll("%3D","=")
                .replaceAll("%26","&");

        String[] partArr = refererKey1.split("&");
        Map<String, String> res = BaseUtilExt.createMap();
        for (int i = 0; i< partArr.length; ++i) {
            String part = partArr[i];
            // split drops trailing empty strings, so "a=" gives one piece and "a=b=c" gives three,
            // and both end the loop.
            String[] keyVal = part.split("=");
            if (keyVal.length == 2) {
                res.put(keyVal[0],keyVal[1]);
            }
            else {
                break;
            }
        }

        return res;
    }


}
