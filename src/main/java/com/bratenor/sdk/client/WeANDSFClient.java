/*
 * Client-side facade that an app uses to drive a separately running network-selection service.
 * Each public request method wraps its arguments in a callable and passes it to
 * executeRemoteRequest from WeFiBaseClient. The base client calls the protected notify methods
 * when replies arrive, and those forward them to the app's observer. init must run first: it
 * stores the observer, sends a fixed callback bit mask, keeps a Wi-Fi manager for connection
 * checks and writes an unpaused marker file. Two flags pair internet-test and cache-update
 * requests with their replies, so only results the app asked for are passed on. Settings calls go
 * straight to a ClientSettingChanger rather than through a remote request.
 */
package com.bratenor.sdk.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.bratenor.engine.profiles.ProfileFetchJob;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.infra.os.factories.WiFiImplBuilder;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFApTag;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.io.OutputStreamWriter;
import java.util.List;

public final class WeANDSFClient extends WeFiBaseClient implements WeFiFindWifiClient {
    private final int PERMISSIONS_REQUEST = 10;
    /**
     * Request callables kept in fields are built on first use and reset with new arguments on
     * later calls, so one instance per request type lives as long as the client. Request types
     * without a field get a fresh callable on every call.
     */
    private InitCallable m_initClbl = null;
    private UnbindWeFiServiceCallable m_unbindClbl = null;
    private UnregisterCallable m_unregClbl = null;
    private ForceServerTalkRequestCallable m_forceServerTalkReqClbl =  null;
    private SetOperationModeCallable m_setOperationModeClbl = null;
    private RetrieveNetworkInfoCallable m_retrieveNetworkInfoClbl = null;
    private PrioritizeNetworksCallable m_prioritizeNetworksClbl = null;
    /**
     * Set by init. Every forwarding notify method dereferences it without a null check, so replies
     * must not arrive before init has stored it.
     */
    private IWeANDSFClientObserver m_clientObsrvr;
    private UgmVenueWebUpdateCallable m_ugmWebUpdate = null;

    private SetAdIdCallable m_setAdId = null;
    private SetDcLevelCallable m_setDcLevel = null;
    private SetCollectEncryptedCallable m_isCollect = null;
    private SetSubscriberType m_setSubType = null;
    private SetDeviceTag m_setDeviceTag = null;

    /**
     * Set by triggerCacheUpdate and cleared when the next cache-update completion is forwarded.
     * Completions that arrive while it is false never reach the observer.
     */
    private boolean m_cacheUpdateRequested;
    /**
     * Set by checkInternet just before the internet test is requested. The next
     * internet-search-ended callback clears it and reports, and search endings that arrive while
     * it is false are ignored.
     */
    private boolean m_checkInternetRequested;
    private boolean m_pauseState = false;
    /**
     * Null until init. While it is null, checkInternet skips its connected pre-check, and the
     * BSSID comparison gets a null connected BSSID, which equals no active AP's BSSID, so the
     * result is reported as a network switch.
     */
    private WiFiCoreMethods m_wefiWifiMgr = null;// for check internet

    /**
     * Computed once when the class loads and passed to InitCallable on every init, whether that
     * callable is newly built or reset.
     */
    private static Long ClientLevelCallbackFlags = initFlags();

    /**
     * The settings changer is created here, before init, so the settings methods below pass their
     * null check even when init has not run.
     */
    public WeANDSFClient() {
        m_clientSettingChanger = new ClientSettingChanger(this);
    }

    /**
     * Returns true only when the calling process appears in the running-process list under a name
     * containing the service process suffix. This lets code tell whether it runs inside the
     * service's own process or in the host app's process.
     */
    public static boolean isWefiProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> listOfProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : listOfProcesses) {
            // Only the entry whose pid matches the current process is considered. Because the name
            // test uses contains, any process name that holds the suffix qualifies.
            if (pid == processInfo.pid && processInfo.processName.contains(":wefiService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * ORs the bit value of each callback this client handles into one mask. A callback whose bit
     * is not added here is not included in the mask sent at init.
     */
    private static Long initFlags(){
        Long flags = WeFiCallbackBitFlags.onInitReplyExtended.getValue() |
                WeFiCallbackBitFlags.onServiceDisconnected.getValue() |
                WeFiCallbackBitFlags.onPrioritizeNetworksResponse.getValue() |
                WeFiCallbackBitFlags.onWeANDSFSearchResponse.getValue() |
                WeFiCallbackBitFlags.onCommCacheStateChanged.getValue() |
                WeFiCallbackBitFlags.onGetWeANDSFSetting.getValue() |
                WeFiCallbackBitFlags.onExtendedStateChanged.getValue() |
                WeFiCallbackBitFlags.onInternetSearchEndedExtended.getValue() |
                WeFiCallbackBitFlags.onOperationModeResponse.getValue() |
                WeFiCallbackBitFlags.onRealmListUpdate.getValue();

        return flags;
    }

    /**
     * Validates the token and observer, stores the observer, then runs the base init with a
     * prepared InitCallable. After that it sets up the Wi-Fi manager, marks the client unpaused
     * and may schedule a profile fetch. Calling it again reuses the same InitCallable through
     * reset instead of building another one.
     */
    public void init(Context appContext, String token, IWeANDSFClientObserver callback, WeANDSFCallingAppInfo appInfo)
            throws NullPointerException, WeFiInitInProgressException, WeFiAlreadyInitializedException,
            WeFiServiceNotInstalledException {
        LOG.ds("WeANDSFClient.init called ");
        Log.d("WeANDSFClient", "Init called");
        // Both null checks run before any field changes, so a rejected call leaves the previous
        // observer and callable untouched.
        if (token == null) {
            Log.d("WeANDSFClient", "Key == null");
            throw new NullPointerException("given null key");
        }else if (callback == null) {
            Log.d("WeANDSFClient", "clientObsrvr == null");
            throw new NullPointerException("given null observer");
        }
        LOG.i("Doing init with flags="+ClientLevelCallbackFlags.intValue());
        Log.d("WeANDSFClient", "Doing init with flags="+ClientLevelCallbackFlags.intValue());
        // The observer is stored before super.init so that callbacks raised during or right after
        // initialisation find it set.
        m_clientObsrvr = callback;
        // The first init builds the callable; later inits reset it with this client and the same
        // flag mask.
        if (m_initClbl == null) {
            m_initClbl = new InitCallable(this, ClientLevelCallbackFlags);
        } else {
            m_initClbl.reset(this, ClientLevelCallbackFlags);
        }
        LOG.i("Check sdk Int = " + Build.VERSION.SDK_INT);
        Log.d("WeANDSFClient", "Check sdk Int = " + Build.VERSION.SDK_INT);
        // The base init receives both the callable and the observer. Any exception it throws
        // escapes this method before the Wi-Fi manager or pause state are set.
        super.init(appContext, token, m_initClbl, m_clientObsrvr);

        // Obtained on every init so that checkInternet and the internet-result comparison can read
        // the device's current Wi-Fi connection.
        m_wefiWifiMgr = WiFiImplBuilder.getWiFiCoreMethods(appContext);
        // Writes false to the pause marker file. stop writes true, so the file reflects whichever
        // of init or stop ran last.
        setPauseState(false, appContext);

        // Every init schedules the profile fetch job with the arguments shown, except when the
        // host app's package name equals the one named here.
        if (!appContext.getPackageName().equals("com.mercy.wefiapp")) {
            ProfileFetchJob.Companion.scheduleJob(appContext, false, 1000L);
        }
        Log.d("WeANDSFClient", "End");
    }

    /**
     * Marks the client paused, then sends an unbind request to the service. Any exception,
     * including the in-progress one thrown below, is caught and printed here, so the caller never
     * sees a failure.
     */
    public void stop(Context context) {
        try {
            // Refused while binding or initialisation is still running on either the client or the
            // service side.
            if ((getInitState() == WeANDSFResults.BIND_IN_PROGRESS)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE)) {
                throw new WeFiInitInProgressException("Action can be called only after SDK were initiated");
            }
            // Built once and never reset, so later stop calls reuse the callable created with the
            // context from the first stop.
            if (m_unbindClbl == null) {
                LOG.d("UnbindWeFiServiceCallable called");
                m_unbindClbl = new UnbindWeFiServiceCallable(this, context);
            }

            // The pause marker is written before the unbind request, so it is stored even if
            // executeRemoteRequest throws afterwards.
            setPauseState(true, context);
            executeRemoteRequest(m_unbindClbl);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void setAdId(String adId) {
        try {
            if ((getInitState() == WeANDSFResults.BIND_IN_PROGRESS)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE)) {
                throw new WeFiInitInProgressException("Action can be called only after SDK were initiated");
            }
            if (m_setAdId == null) {
                LOG.d("SetAdIdCallable called");
                m_setAdId = new SetAdIdCallable(this, adId);
            } else {
                m_setAdId.reset(this, adId);
            }
            executeRemoteRequest(m_setAdId);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void setDcLevel(int  dcLevel) {
        try {
            if ((getInitState() == WeANDSFResults.BIND_IN_PROGRESS)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE)) {
                throw new WeFiInitInProgressException("Action can be called only after SDK were initiated");
            }
            if (m_setDcLevel == null) {
                LOG.d("SetDcLevelCallable called");
                m_setDcLevel = new SetDcLevelCallable(this, dcLevel);
            } else {
                m_setDcLevel.reset(this, dcLevel);
            }
            executeRemoteRequest(m_setDcLevel);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    @Override
    public void setIsCollectEncrypted(boolean isCollectEncrypted) {
        try {
            // isInitiated tests the same three in-progress states that the other setters test
            // inline, so this setter is refused in exactly the same cases.
            if (isInitiated()) {
                throw new WeFiInitInProgressException("Action can be called only after SDK were initiated");
            }
            if (m_isCollect == null) {
                LOG.d("SetCollectEncryptedCallable called");
                m_isCollect = new SetCollectEncryptedCallable(this, isCollectEncrypted);
            } else {
                m_isCollect.reset(this, isCollectEncrypted);
            }
            executeRemoteRequest(m_isCollect);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    public void setSubscriberType(String subscriberType) {
        try {
            if ((getInitState() == WeANDSFResults.BIND_IN_PROGRESS)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE)) {
                throw new WeFiInitInProgressException("Action can be called only after SDK were initiated");
            }
            if (m_setSubType == null) {
                LOG.d("SetSubscriberType called");
                m_setSubType = new SetSubscriberType(this, subscriberType);
            } else {
                m_setSubType.reset(this, subscriberType);
            }
            executeRemoteRequest(m_setSubType);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Unlike the setters above, this builds a new SetDeviceTag on every call and overwrites the
     * field, rather than resetting the existing callable.
     */
    public void setTag(String deviceTag) {
        try {
            if ((getInitState() == WeANDSFResults.BIND_IN_PROGRESS)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)
                    || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE)) {
                throw new WeFiInitInProgressException("Action can be called only after SDK were initiated");
            }

            m_setDeviceTag = new SetDeviceTag(this, deviceTag);
            executeRemoteRequest(m_setDeviceTag);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void isIgnoringBatteryOptimizations(Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            String packageName = a.getPackageName();
            PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                a.startActivity(intent);
            }
        }
    }

    /**
     * Returns true while binding or initialisation is in progress on either side, and false in
     * every other init state.
     */
    private boolean isInitiated(){
        return (getInitState() == WeANDSFResults.BIND_IN_PROGRESS)
                || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT)
                || (getInitState() == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE);
    }


    /**
     * Sends an unregister request through a reused callable. The observer's onUnregister is called
     * later from notifyOnUnregister.
     */
    public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_unregClbl == null) {
            m_unregClbl = new UnregisterCallable(this);
        } else {
            m_unregClbl.reset(this);
        }
        executeRemoteRequest(m_unregClbl);
    }


    /**
     * Sent as an internal command with no arguments. The reply reaches the observer through
     * notifyOnGetOperationModeResponse.
     */
    public void getOperationMode() throws WeFiNotInitializedException, WeFiInvalidClientException{
        executeInternalCmd(WeFiInternalCmds.GET_OPERATION_MODE);
    }


    public void setOperationMode(ProvisionClientMode provisionClientMode) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_setOperationModeClbl == null){
            m_setOperationModeClbl = new SetOperationModeCallable(this, provisionClientMode);
        }else{
            m_setOperationModeClbl.reset(this, provisionClientMode);
        }
        executeRemoteRequest(m_setOperationModeClbl);
    }


    /**
     * The flag is set before the request is sent, so a completion that arrives immediately is
     * still forwarded by notifyOnCacheUpdateCompleteResponse.
     */
    public void triggerCacheUpdate() throws WeFiNotInitializedException, WeFiInvalidClientException {
        m_cacheUpdateRequested = true;
        if (m_forceServerTalkReqClbl == null){
            m_forceServerTalkReqClbl = new ForceServerTalkRequestCallable(this);
        }else{
            m_forceServerTalkReqClbl.reset(this);
        }
        executeRemoteRequest(m_forceServerTalkReqClbl);
    }

    /**
     * The list is handed to the callable as given. The service's answer comes back through
     * notifyOnPrioritizeNetworksResponse.
     */
    public void prioritizeNetworks(List<WeANDSFNetworkInfo> networksInfo) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_prioritizeNetworksClbl == null){
            m_prioritizeNetworksClbl = new PrioritizeNetworksCallable(this, networksInfo);
        }else{
            m_prioritizeNetworksClbl.reset(this, networksInfo);
        }
        executeRemoteRequest(m_prioritizeNetworksClbl);
    }

    @Override
    public void searchNetworksInVicinity(WeANDSFSearchFilter weANDSFSearchFilter) throws WeFiNotInitializedException, WeFiInvalidClientException {
        executeRemoteRequest(new SearchNetworksInVicinityCallable(this, weANDSFSearchFilter, false));
    }

    /**
     * Uses the same request type as searchNetworksInVicinity, with true as the final argument.
     */
    public void countNetworksInVicinity(WeANDSFSearchFilter weANDSFSearchFilter) throws WeFiNotInitializedException, WeFiInvalidClientException{
        executeRemoteRequest(new SearchNetworksInVicinityCallable(this, weANDSFSearchFilter, true));
    }

    public void retrieveNetworkInformation(WeANDSFWifiInfoRequest wifiNetworkInfo) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_retrieveNetworkInfoClbl == null){
            m_retrieveNetworkInfoClbl = new RetrieveNetworkInfoCallable(this, wifiNetworkInfo);
        }else{
            m_retrieveNetworkInfoClbl.reset(this, wifiNetworkInfo);
        }
        executeRemoteRequest(m_retrieveNetworkInfoClbl);
    }

    /**
     * A new callable is built for each update. notifyOnUpdateDataCountResponse has an empty body,
     * so the counter value after the update is not passed to the observer.
     */
    public void updateCustomCounter(String organizationID, String dataCountName, long countInDelta) throws WeFiNotInitializedException, WeFiInvalidClientException{
        executeRemoteRequest(new UpdateDataCountCallable(this, organizationID, dataCountName, countInDelta));
    }

    /**
     * Changes the setting locally through the settings changer. Observer notification of this
     * setting comes from the CROSS_WfApproveOpenNetworksEnabled case in notifyOnSettingsChanged.
     */
    public void approveAnyOpenNetwork(boolean approveAnyOpenNetwork) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();
        m_clientSettingChanger.setWfApproveOpenNetworksEnabled(approveAnyOpenNetwork);
    }

    public void toggleBatteryOptimization(boolean batteryOptStatus) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        // Maps true to ENABLE and false to DISABLE, so a call through this API never stores
        // DONT_CARE.
        BatteryOptimizationStatus batOptVal = batteryOptStatus ? BatteryOptimizationStatus.ENABLE : BatteryOptimizationStatus.DISABLE;
        m_clientSettingChanger.setLastBatteryOptRequestedByApi(batOptVal);
    }

    /**
     * The result follows the last value requested through the API. DISABLE gives false. DONT_CARE
     * gives the automatic Wi-Fi-on setting. ENABLE, or any other value, gives true. For example,
     * if toggleBatteryOptimization(false) was called, the result is false whatever the Wi-Fi-on
     * setting is.
     */
    public boolean getBatteryOptimizationStatus() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        boolean retBatOpt = true;
        BatteryOptimizationStatus batOptVal = m_clientSettingChanger.getLastBatteryOptRequestedByApi();
        if (batOptVal == BatteryOptimizationStatus.DISABLE){
            retBatOpt = false;
        }else if (batOptVal == BatteryOptimizationStatus.DONT_CARE){
            retBatOpt = m_clientSettingChanger.getWfAutomaticWiFiOnEnabled();
        }

        return retBatOpt;
    }

    /**
     * The value is passed through unchanged, with no range check in this method.
     */
    public void setBatteryOptimizatoinSuspendTime(int suspendTime) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        m_clientSettingChanger.setWfSwitchWiFiSuspendMinutes(suspendTime);
    }

    public void setNotifyOnOpenNetworks(boolean notifyOnOpenNetworks) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        // notification settings use 11 for shown and 10 for hidden
        m_clientSettingChanger.setWfShowOpenNetworkNotif(notifyOnOpenNetworks ? 11 : 10);
    }

    /**
     * Any stored value other than the hidden code reads as true, so 11 and any unexpected value
     * both report notifications as shown.
     */
    public boolean getNotifyOnOpenNetworks() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        return m_clientSettingChanger.getWfShowOpenNetworkNotif() != 10;
    }

    public void setNotifyOnKnownChains(boolean notifyKnownChains) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        // Uses the Opn setter, which is separate from the open-network notification setter above,
        // with the same shown and hidden encoding.
        m_clientSettingChanger.setWfShowOpnNetworkNotif(notifyKnownChains ? 11 : 10);
    }

    /**
     * Reads the same Opn setting written by setNotifyOnKnownChains, applying the
     * not-equal-to-hidden test.
     */
    public boolean getNotifyOnKnownChains() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        return m_clientSettingChanger.getWfShowOpnNetworkNotif() != 10;
    }

    public void setNotifyOnNetworksRequiringSignIn(boolean b) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        // Follows the same shown and hidden encoding, applied to the captive-network notification
        // setting.
        m_clientSettingChanger.setWfShowCaptiveNetworkNotif(b ? 11 : 10);
    }

    public boolean getNotifyOnNetworksRequiringSignIn() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        return m_clientSettingChanger.getWfShowCaptiveNetworkNotif() != 10;
    }

    public void setNotifyOnConnectionToWiFi(boolean b) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        // Follows the same shown and hidden encoding, applied to the connected-Wi-Fi notification
        // setting.
        m_clientSettingChanger.setWfShowConnectedWiFiNotif(b ? 11 : 10);
    }

    public boolean getNotifyOnConnectionToWiFi() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_clientSettingChanger == null)
            throw new WeFiNotInitializedException();

        return m_clientSettingChanger.getWfShowConnectedWiFiNotif() != 10;
    }

    /**
     * Reuses one update callable, always with the API_UGM_TAG dialog type, so each call replaces
     * the previous AP, affinity and category arguments.
     */
    public void tagConnectedNetwork(WeANDSFWifiInfoRequest apInfo, WeFiApAffinity affinity, WeANDSFUgmCategory category) throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_ugmWebUpdate == null) {
            m_ugmWebUpdate = new UgmVenueWebUpdateCallable(this, apInfo, affinity, category, UgmDialogType.API_UGM_TAG);
        } else {
            m_ugmWebUpdate.reset(this, apInfo, affinity, category, UgmDialogType.API_UGM_TAG);
        }
        executeRemoteRequest(m_ugmWebUpdate);
    }

    /**
     * Unpacks the realm info into its realm id, user name, password and auto-login flag and stores
     * them as credentials.
     */
    public void addManagedAccount(WeFiOpnRealmInfo realmInfo) throws WeFiNotInitializedException, WeFiInvalidClientException {
        saveCredentials(realmInfo.getRealmId(), realmInfo.getUserName(), realmInfo.getPassword(), realmInfo.autoLogin());
    }

    /**
     * Removal uses the same credential request as adding, with null user name and password and
     * auto-login false.
     */
    public void removeManagedAccount(String realmId) throws WeFiNotInitializedException, WeFiInvalidClientException {
        saveCredentials(realmId, null, null, false);
    }

    /**
     * Both adding and removing an account go through here, each call with a new callable.
     */
    private void saveCredentials(String realmId, String userName, String password, boolean autoLogin) throws WeFiNotInitializedException, WeFiInvalidClientException {
        executeRemoteRequest(new SaveCredentialsCallable(this, realmId, userName, password, autoLogin));
    }

    /**
     * Requests the realm list. The reply is delivered through notifyOnRealmListUpdate to the
     * observer's OnRealmListUpdate.
     */
    public void getWeANDSFManagedAccounts() throws WeFiNotInitializedException, WeFiInvalidClientException {
        executeInternalCmd(WeFiInternalCmds.REQUEST_REALM_LIST);
    }

    public void saveAPsToOfflineCache() throws WeFiNotInitializedException, WeFiInvalidClientException {
        executeInternalCmd(WeFiInternalCmds.SAVE_APS_TO_OFFLINE_CACHE);
    }

    public void cleanOfflineCache() throws WeFiNotInitializedException, WeFiInvalidClientException {
        executeInternalCmd(WeFiInternalCmds.CLEAN_OFFLINE_CACHE);
    }

    /**
     * Every command-only request in this class goes through here, with a new internalCmdsCallable
     * for each call.
     */
    private void executeInternalCmd(WeFiInternalCmds cmdType) throws WeFiNotInitializedException, WeFiInvalidClientException {
        executeRemoteRequest(new internalCmdsCallable(this, cmdType));
    }

    /**
     * When the Wi-Fi manager is known, reports WIFI_NOT_CONNECTED straight to the observer and
     * sends nothing unless Wi-Fi is connected. Otherwise it arms the reply flag and asks the
     * service to run an internet test.
     */
    public void checkInternet() throws WeFiNotInitializedException, WeFiInvalidClientException {
        if (m_wefiWifiMgr != null){
            WiFiData connInfo = m_wefiWifiMgr.getConnectionInfo();
            // A null connection info is treated the same as a disconnected one. The early return
            // leaves the flag unset, so a later search-ended callback is not reported for this
            // call.
            if (connInfo == null || !connInfo.isConnected()) {
                m_clientObsrvr.OnRequestError(WeFiRequests.CHECK_INTERNET, WeANDSFResults.WIFI_NOT_CONNECTED);
                return;
            }
        }
        m_checkInternetRequested = true;
        executeRemoteRequest(new internalCmdsCallable(this, WeFiInternalCmds.DO_INTERNET_TEST));
    }

    /**
     * Builds a tag from the active AP in the last known state. Returns null when there is no
     * state, no active AP, or an AP with neither an affinity nor a category.
     */
    public WeANDSFApTag getCurrentTag() {
        if (m_currState == null)
            return null;

        WeFiAPInfo info = m_currState.getActiveAP();
        if (info == null)
            return null;

        WeFiApAffinity affinity = info.getAffinity();
        WeANDSFApCategories category = info.getCategory();
        // Null is returned only when both values are unset. An AP with APA_NONE affinity but a
        // non-NONE category still gets a tag.
        if ((affinity == WeFiApAffinity.APA_NONE) && (category == WeANDSFApCategories.NONE))
            return null;

        WeANDSFApTag weANDSFApTag = new WeANDSFApTag();
        weANDSFApTag.setSsid(info.getSSID());
        weANDSFApTag.setAffinity(info.getAffinity());
        weANDSFApTag.setCategory(info.getCategory());

        return weANDSFApTag;
    }

    /**
     * The start and end of a VoIP call are each sent as a bare internal command with no reply
     * forwarded in this class.
     */
    public void notifyVoipCallStarted() throws WeFiInvalidClientException, WeFiNotInitializedException {
        executeInternalCmd(WeFiInternalCmds.VOIP_CALL_START);
    }


    public void notifyVoipCallEnded() throws WeFiInvalidClientException, WeFiNotInitializedException {
        executeInternalCmd(WeFiInternalCmds.VOIP_CALL_END);
    }

    /**
     * Each speed-test request builds a new callable. The results come back through the
     * notifyOnOnSpeedTest methods near the end of this class.
     */
    public void getSpeedTestResults() throws WeFiInvalidClientException, WeFiNotInitializedException {
        executeRemoteRequest(new SpeedTestCallable(this));
    }

    public void getSpeedTestResultsUpload() throws WeFiInvalidClientException, WeFiNotInitializedException {

        executeRemoteRequest(new SpeedTestUploadCallable(this));
    }

    public void getSpeedTestResultsDownload() throws WeFiInvalidClientException, WeFiNotInitializedException {

        executeRemoteRequest(new SpeedTestDownloadCallable(this));
    }

    public void getSpeedTestResultsPing() throws WeFiInvalidClientException, WeFiNotInitializedException {

        executeRemoteRequest(new SpeedTestPingCallable(this));
    }


    /**
     * Each call sends the secret in a new callable.
     */
    public void setEncryptSecret(String secret) throws WeFiInvalidClientException, WeFiNotInitializedException {
        executeRemoteRequest(new SetEncryptSecretCallable(this, secret));
    }

    public void addBeacon(String serializedValues, String beaconId) throws WeFiInvalidClientException, WeFiNotInitializedException {
        executeRemoteRequest(new AddBeaconCallable(this, serializedValues, beaconId));
    }

    public void setUserData(String userData) throws WeFiInvalidClientException, WeFiNotInitializedException {
        executeRemoteRequest(new SetUserDataCallable(this, userData));
    }

//////////////////////////////////////////////////////////////////////
/// the folllowing methods get called from the base client
/////////////////////////////////////////////////////////////////////


    @Override
    protected void notifyOnInitReplyExtended(WeANDSFResults result, WeFiExtendedState extState,String initFailDesc){
        // The failure description is not forwarded; the observer always receives null as the third
        // argument.
        m_clientObsrvr.onInitReply(result, extState, null);
    }

    @Override
    protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason searchEndReason, WeFiExtendedState extState) {
        // The whole handler is wrapped so that an exception while reading state or calling the
        // observer goes to the error report instead of out to the base client.
        try {
            if (m_checkInternetRequested) {
                // The flag is cleared before the state is checked, so a null state or null active
                // AP ends this request without any observer callback.
                m_checkInternetRequested = false;
                if (extState != null) {
                    WeFiAPInfo activeAp = extState.getActiveAP();
                    if (activeAp != null) {
                        String connBssid = null;
                        if (m_wefiWifiMgr != null) {
                            WiFiData connInfo = m_wefiWifiMgr.getConnectionInfo();
                            if (connInfo != null && connInfo.isConnected()) {
                                connBssid = connInfo.getBSSID();
                            }
                        }
                        // compare connected bssid and activeAP's bssid
                        boolean isSameSpot = activeAp.getBSSIDAsString().equals(connBssid);
                        LOG.d("WeANDSFClient::notifyOnInternetSearchEndedExtended - isSameSpot:" ,isSameSpot,",connBssid:",connBssid,",activeAp=",activeAp);
                        if (isSameSpot) {
                            WeANDSFInternetStatus inetStatus = extState.getInetRes();
                            m_clientObsrvr.onInternetTestResults(inetStatus);
                        } else {
                            m_clientObsrvr.OnRequestError(WeFiRequests.CHECK_INTERNET, WeANDSFResults.WIFI_NETWORK_SWITCHED);
                        }
                    } else {
                        LOG.d("WeANDSFClient::notifyOnInternetSearchEndedExtended - active ap is null");
                    }
                } else {
                    LOG.d("WeANDSFClient::notifyOnInternetSearchEndedExtended - state is null");
                }
            }
        } catch (Exception exp) {
            ErrorReportsMngr.errorReport(exp);
        }
    }

    @Override
    protected void notifyOnServiceDisconnected() {
        m_clientObsrvr.onServiceDisconnected();
    }

    @Override
    protected void notifyOnRequestError(WeFiRequests request, WeANDSFResults resCode) {
        m_clientObsrvr.OnRequestError(request, resCode);
    }

    @Override
    protected void notifyOnUnregister() {
        m_clientObsrvr.onUnregister();
    }

    @Override
    protected void notifyOnSettingsChanged(WeFiExtendedState newState, SettingsProperties settingType, WeFiSettingsData updatedSetting) {
        // Only the three setting types below reach the observer; every other setting change is
        // dropped.
        switch (settingType) {
            case CROSS_WfApproveOpenNetworksEnabled:
                m_clientObsrvr.onApproveAnyOpenNetworkChanged(updatedSetting.isApproveOpenNetworks());
                break;
            case CROSS_WfAutomaticWiFiOnEnabled:
                m_clientObsrvr.onAutomaticWiFiOnOffChanged(updatedSetting.getWfAutomaticWiFiOnEnabled());
                break;
            case CROSS_WfSwitchWiFiSuspendMinutes:
                m_clientObsrvr.onAutomaticWiFiOnSuspendMinutesChanged(updatedSetting.getWfSwitchWiFiSuspendMinutes());
                break;
            default:
                break;
        }
    }

    @Override
    protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
        m_clientObsrvr.OnRealmListUpdate(realmList);
    }


    @Override
    void updateRequestStatus(WeFiRequests requestType, WeANDSFResults request_res) {
    }


    @Override
    protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse weANDSFOperationModeRespons) {
        m_clientObsrvr.onGetOperationModeResponse(weANDSFOperationModeRespons);
    }


    @Override
    protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> weANDSFNetworkPriorities) {
        m_clientObsrvr.onPrioritizeNetworksResponse(weANDSFNetworkPriorities);
    }


    @Override
    protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> responses, boolean isFinal) {
        m_clientObsrvr.onWeANDSFSearchResponse(responses, isFinal);
    }

    @Override
    protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult weANDSFCacheDownloadResult) {
        // Forwards at most one completion for each triggerCacheUpdate call, because the flag is
        // cleared before the observer is called.
        if (m_cacheUpdateRequested) {
            m_cacheUpdateRequested = false;
            m_clientObsrvr.onCacheUpdateComplete(weANDSFCacheDownloadResult);
        }
    }

    @Override
    protected void notifyOnWeANDSFCountResponse(int countResponse, boolean isFinal) {
        m_clientObsrvr.onWeANDSFCountResponse(countResponse, isFinal);
    }

    /**
     * Records the pause state in memory and in a private app file as the text true or false. A
     * write failure is only logged, leaving the in-memory value set.
     */
    private void setPauseState(boolean enabled, Context context) {
        m_pauseState = enabled;
        Log.e("setPauseState() ", "<<< " + enabled);
        try
        {
            String fileName = "config.txt";
            // MODE_PRIVATE replaces the file's contents, so the file holds only the latest value.
            OutputStreamWriter outStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName,
                    context.MODE_PRIVATE));
            outStreamWriter.write(Boolean.toString(enabled));
            outStreamWriter.close();
            Log.e("setPauseState() ", "<<< "+"ok");
        }
        catch ( Exception e){
            Log.e("setPauseState() ", "Exception: "+e.toString());
        }
    }


    //////////////////////////////////////////////////////////////////////
/// Speed testing
/////////////////////////////////////////////////////////////////////


    @Override
    protected void OnSpeedTestDownloadDone(SpeedTestData speedTestData){}
    @Override
    protected void notifyOnOnSpeedTestDownloadDone(SpeedTestData speedTestData){
        // Each of the notifyOnOn speed-test methods forwards its result to the matching observer
        // method, while the On…Done hooks beside them have empty bodies.
        m_clientObsrvr.onSpeedTestDownloadResult(speedTestData);
    }
    @Override
    protected void OnSpeedTestUploadDone(SpeedTestData speedTestData){}
    @Override
    protected void notifyOnOnSpeedTestUploadDone(SpeedTestData speedTestData){
        m_clientObsrvr.onSpeedTestUploadResult(speedTestData);
    }
    @Override
    protected void OnSpeedTestPingDone(SpeedTestData speedTestData){}
    @Override
    protected void notifyOnOnSpeedTestPingDone(SpeedTestData speedTestData){
        m_clientObsrvr.onSpeedTestPingResult(speedTestData);
    }
    @Override
    protected void OnSpeedTestDone(SpeedTestData speedTestData){}
    @Override
    protected void notifyOnOnSpeedTestDone(SpeedTestData speedTestData){
        // Logs the full result before forwarding it; this requires speedTestData to be non-null.
        Log.e("123", "notifyOnOnSpeedTestDone = " + speedTestData.toString());
        m_clientObsrvr.onSpeedTestResults(speedTestData);
    }

    @Deprecated
    public void askForPermissionsIfNotGranted(Activity activity, boolean location, boolean phoneState, boolean storage,
            boolean whitelist) {}


    /**
     * These base-client hooks and the ones that follow have empty bodies, so profile lists,
     * preferences, sessions, tech state and file lists never reach the observer.
     */
    @Override
    protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList) {}

    @Override
    protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> prefList) {}
    @Override
    protected void notifyOnGetSessionsResponse(String sessionList) {}
    @Override
    protected void notifyOnGetWeFiTechStateResponse(String jsonElement) {}
    @Override
    protected void notifyOnGetFileListResponse(List<String> fileList) {}

    /**
     * Server state changes, connect endings and measurement requests are also accepted without any
     * action.
     */
    @Override
    protected void notifyOnServerStateChanged(WeFiExtendedState newState) {

    }

    @Override
    protected void notifyOnConnectRequestEnded(WeFiConnectEndReason endReason, WeFiExtendedState state) {

    }

    @Override
    protected void notifyOnExtendedStateChanged(WeFiExtendedState newState, WeFiSdkStateChangedEvents eventType) {
    }

    @Override
    protected void notifyOnMeasurementRequest(WeFiExtendedState state) {

    }

    @Override
    protected void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult pswdRes) {

    }

    /**
     * AP list refreshes, with or without changes, and request status changes are not forwarded.
     */
    @Override
    protected void notifyOnApListRefreshed(WeFiExtendedState newState) {

    }

    @Override
    protected void notifyOnApListRefreshedNoChange() {

    }

    @Override
    protected void notifyOnRequestStatusChanged(WeFiRequests reqType, WeANDSFResults reqResult) {

    }

    @Override
    protected void notifyOnWeFiExtendedStateReceived(WeFiExtendedState extState) {}

    /**
     * Basic-state callbacks and basic init or search replies are ignored. This client reports only
     * the extended variants that its flag mask includes.
     */
    @Override
    protected void notifyOnWiFiStateChanged(WeFiBasicState basicState) {}

    @Override
    protected void notifyOnInitReplyBasic(WeANDSFResults result, WeFiBasicState basicState) {}

    @Override
    protected void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason searchEndReason, WeFiBasicState basicState) {}

    @Override
    protected void setStayConnectedStatus(boolean status) {

    }

    @Override
    protected void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState extState) {
    }

    @Override
    protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState basicState) {
    }

    @Override
    protected void notifyOnWeFiBasicStateReceived(WeFiBasicState basicState) {
    }

    @Override
    protected void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion weFiSdkServiceVersion) {
    }

    /**
     * Comm cache state changes and file downloads are accepted with no action, even though the
     * state-change bit is included in the mask sent at init.
     */
    @Override
    protected void notifyOnCommCacheStateChanged(CommCacheState commCacheState){}

    @Override
    protected void notifyOnCommCacheFileDownloaded(String fileName, String dir, String result){}

    /**
     * Counter responses, file uploads, behaviour requests and AP affinity changes end here without
     * any observer callback.
     */
    @Override
    protected void notifyOnUpdateDataCountResponse(String counterName, long countAfterUpdate) {

    }

    @Override
    protected void notifyOnUxtFileUploaded(String fileName) {

    }

    @Override
    protected void notifyBehaviourRequestSent(String requestId) {

    }

    @Override
    protected void notifyOnApAffinityChanged(String SSID, String BSSID, WeFiApAffinity apAffinity) {

    }
}
