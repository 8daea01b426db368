/*
 * Serves as the binder stub that client apps call for network and engine requests, turning almost
 * every call into a runnable action and returning at once. Each request method builds an action
 * object and passes it to postAction. postAction checks the caller's identity against the client
 * registry kept by the events handler, then queues the action on the thread pool. A return of OK
 * therefore means only that the request was accepted; the real result reaches the caller later
 * through its IWeANDSFCallback. Failures found before queueing are reported twice: as the return
 * value and through onRequestError. getInternetOverWiFi, releaseInternetOverWiFi and
 * weFiSdkServiceVersion instead read or change shared state directly on the calling thread.
 */
package com.bratenor.engine.sdk;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.engine.sdk.action.ConnectAction;
import com.bratenor.engine.sdk.action.ConnectWithPassAction;
import com.bratenor.engine.sdk.action.FilterWeFiScanListAction;
import com.bratenor.engine.sdk.action.ForceServerTalkAction;
import com.bratenor.engine.sdk.action.ForgetApAction;
import com.bratenor.engine.sdk.action.GetWeFiBasicStateAction;
import com.bratenor.engine.sdk.action.GetWeFiExtendedStateAction;
import com.bratenor.engine.sdk.action.InternalCmdAction;
import com.bratenor.engine.sdk.action.KillWeFiProcessAction;
import com.bratenor.engine.sdk.action.NotifyInternetSearchEndedCallback;
import com.bratenor.engine.sdk.action.NotifySpocClickedAction;
import com.bratenor.engine.sdk.action.OpenFileAction;
import com.bratenor.engine.sdk.action.QuitWeFiAction;
import com.bratenor.engine.sdk.action.RemoveProfilesAction;
import com.bratenor.engine.sdk.action.ResetWeFiCacheAction;
import com.bratenor.engine.sdk.action.SaveRealmCredentialsAction;
import com.bratenor.engine.sdk.action.ScanRefreshAction;
import com.bratenor.engine.sdk.action.SearchNetworksInVicinityAction;
import com.bratenor.engine.sdk.action.SendAllErrorsAction;
import com.bratenor.engine.sdk.action.SendLogFileAction;
import com.bratenor.engine.sdk.action.SetAcceptTermsAutoLoginAction;
import com.bratenor.engine.sdk.action.SetAdIdAction;
import com.bratenor.engine.sdk.action.SetClientPropertyAction;
import com.bratenor.engine.sdk.action.SetCollectEncryptedAction;
import com.bratenor.engine.sdk.action.SetDcLevelAction;
import com.bratenor.engine.sdk.action.SetDeviceTagAction;
import com.bratenor.engine.sdk.action.SetMockCellLocationAction;
import com.bratenor.engine.sdk.action.SetSubscriberTypeAction;
import com.bratenor.engine.sdk.action.SetUserPreferenceAction;
import com.bratenor.engine.sdk.action.StatisticEventAction;
import com.bratenor.engine.sdk.action.TurnAutoOffAction;
import com.bratenor.engine.sdk.action.TurnAutoOnAction;
import com.bratenor.engine.sdk.action.TurnWiFiOffAction;
import com.bratenor.engine.sdk.action.TurnWiFiOnAction;
import com.bratenor.engine.sdk.action.UpdateDataCountAction;
import com.bratenor.engine.sdk.action.initAction;
import com.bratenor.engine.sdk.action.ugmWebVenueUpdateAction;
import com.bratenor.engine.sdk.action.unregAction;
import com.bratenor.engine.sdk.callback.AddBeaconRunnable;
import com.bratenor.engine.sdk.callback.GetFileListAction;
import com.bratenor.engine.sdk.callback.GetOperationModeResponseAction;
import com.bratenor.engine.sdk.callback.GetSessionsAction;
import com.bratenor.engine.sdk.callback.GetSpeedTestDownloadResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestDownloadResultsRunnable;
import com.bratenor.engine.sdk.callback.GetSpeedTestPingResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestPingResultsRunnable;
import com.bratenor.engine.sdk.callback.GetSpeedTestResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestResultsRunnable;
import com.bratenor.engine.sdk.callback.GetSpeedTestUploadResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestUploadResultsRunnable;
import com.bratenor.engine.sdk.callback.GetWeFiTechStateAction;
import com.bratenor.engine.sdk.callback.PrioritizeNetworksAction;
import com.bratenor.engine.sdk.callback.RetrieveNetworkInfoAction;
import com.bratenor.engine.sdk.callback.SaveEncryptionKeyRunnable;
import com.bratenor.engine.sdk.callback.SetUserDataRunnable;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;

/**
 * Binder calls can arrive on several threads at once, so shared state here is touched
 * concurrently; only the postAction path is serialized by a lock.
 */
public class SdkService extends IWeANDSFRemoteService.Stub //
{
    public static final LoggerWrapper                LOG                     = LoggerWrapper                                .getLogger(LogSection.SDK);
    /**
     * One fixed version object, sent unchanged to every registered client that asks for it in
     * weFiSdkServiceVersion.
     */
    private static final WeFiSdkServiceVersion       SDK_SERVICE_VER         = new WeFiSdkServiceVersion(
                                                                                     "ServiceBeta4", 4L);
    /**
     * Created in the constructor and never replaced. It owns the client registry (sdkClnts) and
     * the cached engine state (state()), and it is passed into most actions so they can reach the
     * caller's callback and registry later.
     */
    private SdkEventsHandler                         m_sdkHndlr;
    /**
     * Static, so one map is shared by every instance of this service. It is handed only to the
     * Wi-Fi on, Wi-Fi off and scan-refresh actions.
     */
    static final RequiredDelayActionsMap             TimedActions            = new RequiredDelayActionsMap();
    /**
     * Lock held by postAction so that client lookup, expiry removal and submission happen as one
     * step with respect to other postAction calls. The internet-over-Wi-Fi methods and
     * weFiSdkServiceVersion do not take it.
     */
    private Object                                   m_postActionSyncObj     = new Object();
    /**
     * Set to true only when getInternetOverWiFi itself switched Wi-Fi on for a caller. It is
     * cleared by SetWiFiOffState, and by releaseInternetOverWiFi once no client still requires
     * internet.
     */
    private boolean                                  m_WeFiTurnedInetOn      = false;

    public SdkService() //
    {
        LOG.i("SdkService created");
        // The handler is built on the constructor's thread so postAction can use its registry
        // immediately, even before it is registered for engine events.
        m_sdkHndlr = new SdkEventsHandler();

        // Registration is deferred to the ENGINE_CORE pool, so the constructor returns before the
        // handler listens. Engine events fired before this task runs never reach it.
        WeFiRunnable task = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "EngineService.sdkRegisterListenerTask") {

            @Override
            public void onRun() throws Exception
            {
                try
                {
                    SingleServiceContext.getInstance().engineEvntsLstnr().add(m_sdkHndlr);
                    LOG.i("SdkService registered successfully");
                }
                catch (Throwable e)
                {
                    // Any Throwable, not just Exception, is caught here and sent to the crash
                    // reporter, so a failed registration does not escape into the pool thread.
                    ErrorReportsMngr.fatalCrashReport(true, e, "SdkService failed to register for events");
                }
            }
        };

        task.submitOnThreadPool();
    }

    private WeANDSFResults postAction(IWeANDSFCallback callback, WeFiRequests req, WeFiSdkClientIdentity clntId, WeFiRunnable action)
    {
        // Defaults to full client validation; only wefiInit skips it, so that a client not yet in
        // the registry can still queue its init action.
        return postAction(callback, req, clntId, action, true);
    }

    private WeANDSFResults postAction(IWeANDSFCallback callback, WeFiRequests req, WeFiSdkClientIdentity clntId, WeFiRunnable action,
            boolean checkClntValidity)
    {
        // Every queued request passes through this lock, so two binder threads cannot interleave
        // the expiry removal of one client with the lookup for another.
        synchronized (m_postActionSyncObj)
        {
            return postActionImpl(callback, req, clntId, action, checkClntValidity);
        }
    }

    private WeANDSFResults postActionImpl(IWeANDSFCallback callback, WeFiRequests req, WeFiSdkClientIdentity clntId, WeFiRunnable action,
            boolean checkClntValidity)
    {
        try
        {
            // A null action is never queued. It falls through to the GENERAL_ERROR path below.
            if (action != null)
            {
                // clntId may be null; the string form is built only for the log line, and the same
                // null is still passed to the registry lookup.
                String clntStr = (clntId != null) ? clntId.toString() : "null";
                LOG.i("postAction: action=", action, " clntId=", clntStr, " checkClntValidity=", checkClntValidity);

                SdkClient cl = m_sdkHndlr.sdkClnts().getClient(clntId);
                // With validation on, an unknown client is rejected. With validation off
                // (wefiInit), an unknown client goes on to the expiry check and then to
                // submission.
                if (null == cl && checkClntValidity)
                {
                    LOG.e("Invalid client - clntId could not be found!");
                    try
                    {
                        // A failing callback, such as a dead remote or a null callback raising
                        // NullPointerException, is only logged. The INVALID_CLIENT return value
                        // still reaches the caller.
                        callback.onRequestError(req, WeANDSFResults.INVALID_CLIENT);
                    }
                    catch (Exception e)
                    {
                        LOG.e(Log.getStackTraceString(e));
                    }
                    return (WeANDSFResults.INVALID_CLIENT);
                }

                // The expiry check runs even when validation is off. For example, wefiInit from an
                // identity that is registered but expired gets INVALID_CLIENT and is not
                // re-initialized by this call.
                if (null != cl && cl.isExpired())
                {
                    LOG.w("Sdk Key expired - removing client from list");
                    try
                    {
                        // The client is removed before the callback is invoked, so it is gone even
                        // if the callback throws. Its later requests then fail at the lookup check
                        // above.
                        m_sdkHndlr.sdkClnts().removeClient(clntId);
                        callback.onRequestError(req, WeANDSFResults.INVALID_CLIENT);
                    }
                    catch (Exception e)
                    {
                        LOG.e(Log.getStackTraceString(e));
                    }
                    return (WeANDSFResults.INVALID_CLIENT);
                }

                // The action's own work and its callback happen later on the pool. OK here means
                // only that the request was queued.
                action.submitOnThreadPool();
                return (WeANDSFResults.OK);
            }

            LOG.e("postAction: got null action, aborting!");
            try
            {
                callback.onRequestError(req, WeANDSFResults.GENERAL_ERROR);
            }
            catch (Exception e)
            {
                LOG.e(Log.getStackTraceString(e));
            }
            return (WeANDSFResults.GENERAL_ERROR);
        }
        catch (Exception e)
        {
            // Any exception during lookup, removal or submission is turned into GENERAL_ERROR
            // rather than propagated back across the binder.
            LOG.e(Log.getStackTraceString(e));
            try
            {
                callback.onRequestError(req, WeANDSFResults.GENERAL_ERROR);
            }
            catch (Exception e2)
            {
                LOG.e(Log.getStackTraceString(e));
            }
            return (WeANDSFResults.GENERAL_ERROR);
        }
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults wefiInit(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, String sdkKey, WeFiSdkClientVersion ver,
            WeANDSFCallingAppInfo otherVer, boolean acceptEula)
    {
        // otherVer is dereferenced before any check, so a null calling-app info makes this call
        // throw rather than return an error code.
        LOG.i("init started, package is: ", otherVer.packageName(), " forceAcceptEula=", acceptEula);
        // The EULA is accepted on the binder thread before the init action is queued, so it is
        // already in effect when init runs. It stays accepted even if postAction then rejects the
        // request.
        if (acceptEula)
        {
            UpgradeManager mgr = UpgradeManager.getInstance();
            mgr.acceptEula();
        }
        // The false argument disables the registry check for this one request, as the client is
        // expected to register through this init action.
        return postAction(callback, WeFiRequests.INIT, clntId, new initAction(callback, clntId, m_sdkHndlr, sdkKey, ver, otherVer), false);
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults unregisterCallback(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId)
    {
        return postAction(cb, WeFiRequests.UNREGISTER, clntId, new unregAction(clntId, m_sdkHndlr));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults turnWiFiOn(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId)
    {
        // The shared timed-actions map is passed so the action can coordinate with other delayed
        // Wi-Fi actions; the Wi-Fi off request below gets the same map.
        return postAction(cb, WeFiRequests.TURN_WIFI_ON, clntId, new TurnWiFiOnAction(TimedActions));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults turnWiFiOff(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId)
    {
        return postAction(cb, WeFiRequests.TURN_WIFI_OFF, clntId, new TurnWiFiOffAction(TimedActions));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults connect(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId, WeFiAPInfo apInfo)
    {
        // The connect observer is set on the calling thread before the action is queued, so it is
        // in place when the action runs. It is set whether or not postAction then accepts the
        // request.
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(cb, WeFiRequests.CONNECT, clntId, new ConnectAction(clntId, m_sdkHndlr, apInfo));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults connectWithPassword(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId, WeFiAPInfo apInfo, String enc_pswrd)
    {
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(cb, WeFiRequests.CONNECT_WITH_PASSWORD, clntId, new ConnectWithPassAction(clntId, m_sdkHndlr, apInfo,
                enc_pswrd));
    }

    /**
     * Public but not part of the remote interface. It clears only the flag and does not change the
     * Wi-Fi radio.
     */
    public void SetWiFiOffState()
    {
        m_WeFiTurnedInetOn = false;
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults getInternetOverWiFi(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId, boolean wifiOn)
    {
        final WeFiWiFiState curWiFiState = m_sdkHndlr.state().getWiFiState();
        // Any state in which Wi-Fi is associated counts, with or without working internet.
        // NO_INTERNET therefore also takes the immediate-success path below.
        final boolean alreadyConnected = ((WeFiWiFiState.INTERNET == curWiFiState)|| (WeFiWiFiState.NO_INTERNET == curWiFiState));
        LOG.w("getInternetOverWiFi: before set - state=",curWiFiState, ", alreadyConnected=", alreadyConnected,", Inte Count=",m_sdkHndlr.sdkClnts().numOfInetRequiring());

        // The client is marked as requiring internet before the branch and before postAction
        // validates it, so the requiring count already includes this caller.
        m_sdkHndlr.sdkClnts().setRequiredInternet(clntId, true);

        LOG.w("getInternetOverWiFi: after set - Inte Count=",m_sdkHndlr.sdkClnts().numOfInetRequiring());
        // Already connected: no search is needed, so a search-ended notification with SUCCESS is
        // queued for this client right away.
        if (alreadyConnected)
        {
            final WeFiSearchEndReason endReason = WeFiSearchEndReason.SUCCESS;
            return postAction(cb, WeFiRequests.GET_INTERNET_OVER_WIFI, clntId, new NotifyInternetSearchEndedCallback(clntId, m_sdkHndlr,
                    endReason));
        }
        else
        {
            // Wi-Fi is switched on only if it is currently off and the caller allowed it. For
            // example, with Wi-Fi off and wifiOn=false, nothing is switched on and only a
            // basic-state action is queued.
            if ((!m_sdkHndlr.state().isWiFiOn()) && wifiOn)
            {
                    SingleServiceContext.getInstance().cmds().setWiFi(true);
                    // Records that this service turned Wi-Fi on. The flag is cleared in
                    // releaseInternetOverWiFi once the last requiring client releases.
                    m_WeFiTurnedInetOn = true;
            }
            return postAction(cb, WeFiRequests.GET_INTERNET_OVER_WIFI, clntId, new GetWeFiBasicStateAction(clntId, m_sdkHndlr));
        }
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults releaseInternetOverWiFi(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, boolean turnWiFiOff)
    {
        // Runs entirely on the calling thread without postAction, so neither the lock nor the
        // expiry check applies here.
        SdkClient cl = m_sdkHndlr.sdkClnts().getClient(clntId);
        if (null == cl)
        {
            LOG.e("Invalid client - clntId could not be found!");
            try
            {
                callback.onRequestError(WeFiRequests.RELEASE_INTERNET_OVER_WIFI, WeANDSFResults.INVALID_CLIENT);
            }
            catch (Exception e)
            {
                LOG.e(Log.getStackTraceString(e));
            }
            return (WeANDSFResults.INVALID_CLIENT);
        }
        // Clears only this client's flag. Other clients that still require internet keep Wi-Fi in
        // use.
        cl.setRequiresInternet(false);
        LOG.w("releaseInet: m_WeFiTurnedInetOn="+m_WeFiTurnedInetOn,", requestWifiOff="+turnWiFiOff,", removed, m_inetCallbacks size="+ m_sdkHndlr.sdkClnts().numOfInetRequiring());
        // Wi-Fi may be turned off only when no client still requires internet. For example,
        // clients A and B both request internet; A releases with turnWiFiOff=true, the count is 1
        // and nothing happens; B then releases with false, the count is 0 and Wi-Fi stays on.
        if (m_sdkHndlr.sdkClnts().numOfInetRequiring() <= 0)
        {
            LOG.w("releaseInet: inside if");
            // Turn WiFi off
            if (turnWiFiOff)
            {
                LOG.i("turn Wi-Fi off from SdkService:releaseInternetOverWiFi");
                // Turning Wi-Fi off depends only on the caller's flag, not on whether this service
                // was the one that turned it on.
                SingleServiceContext.getInstance().cmds().setWiFi(false);
            }
            // The flag is cleared whenever the count reaches zero, whether or not Wi-Fi was
            // actually turned off.
            m_WeFiTurnedInetOn = false;
        }
        else
        {
            LOG.w("releaseInet: inside else");
        }
        return WeANDSFResults.OK;
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults getWeFiBasicState(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {
        return postAction(callback, WeFiRequests.GET_WEFI_BASIC_STATE, clntId, new GetWeFiBasicStateAction(clntId, m_sdkHndlr));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults getWeFiExtendedState(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {
        return postAction(callback, WeFiRequests.GET_WEFI_EXTENDED_STATE, clntId, new GetWeFiExtendedStateAction(clntId, m_sdkHndlr));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults forceServerTalk(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {

        return postAction(callback, WeFiRequests.FORCE_SERVER_TALK, clntId, new ForceServerTalkAction());
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults scanRefresh(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {
        return postAction(callback, WeFiRequests.SCAN_REFRESH, clntId, new ScanRefreshAction(TimedActions));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults turnAutoModeOff(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {
        return postAction(callback, WeFiRequests.TURN_AUTO_MODE_OFF, clntId, new TurnAutoOffAction());
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults turnAutoModeOn(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {
        return postAction(callback, WeFiRequests.TURN_AUTO_MODE_ON, clntId, new TurnAutoOnAction());
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults weFiSdkServiceVersion(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId)
    {
        // Starts as an error, so an exception from the registry lookup or the callback leaves
        // GENERAL_ERROR as the result.
        WeANDSFResults res = WeANDSFResults.GENERAL_ERROR;
        try
        {
            SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
            if (clnt != null)
            {
                // The callback is invoked directly on the binder thread rather than through an
                // action, and only for a client found in the registry.
                callback.onWeFiSdkServiceVersionReceived(SDK_SERVICE_VER);
            }
            res = WeANDSFResults.OK;
        }
        catch (Exception e)
        {
            LOG.w("Exception caught during weFiSdkServiceVersion. Message: " + e.getMessage());
        }

        return res;
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults removeProfiles(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, RemoveProfilesType type)
    {
        // Same ordering as in connect: the observer is set before the action is queued. The
        // forgetAp and openFile requests below follow the same pattern.
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.REMOVE_PROFILES, clntId, new RemoveProfilesAction(clntId, m_sdkHndlr, type));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults forgetAp(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiAPInfo apInfo)
    {
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.FORGET_AP, clntId, new ForgetApAction(clntId, m_sdkHndlr, apInfo));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults openFile(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, String path, boolean copyOnly)
    {
        m_sdkHndlr.setConnectObserver(clntId);
        return postAction(callback, WeFiRequests.OPEN_FILE, clntId, new OpenFileAction(clntId, m_sdkHndlr, path, copyOnly));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults sendAllErrors(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(callback, WeFiRequests.SEND_ALL_ERRORS, clntId, new SendAllErrorsAction(clntId, m_sdkHndlr));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults quitWeFi(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(callback, WeFiRequests.QUIT_WEFI, clntId, new QuitWeFiAction());
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults killWeFiProcess(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(callback, WeFiRequests.KILL_WEFI_PROCESS, clntId, new KillWeFiProcessAction());
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults internalCmd(IWeANDSFCallback callback, WeFiSdkClientIdentity clntId, WeFiInternalCmds internalCmd)
            throws RemoteException
    {
        // A null internalCmd makes the enum switch throw NullPointerException before any action is
        // built.
        switch (internalCmd)
        {
        case GET_WEFI_TECH_STATE:
            // The listed commands map to dedicated actions that read the registry, the state or
            // the handler. All of them report under INTERNAL_CMD, so an error callback cannot tell
            // them apart by request type.
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetWeFiTechStateAction(m_sdkHndlr.sdkClnts()));
        case GET_OPERATION_MODE:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetOperationModeResponseAction(m_sdkHndlr.sdkClnts(),
                    m_sdkHndlr.state()));
        case GET_SESSIONS:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetSessionsAction(m_sdkHndlr.sdkClnts()));
        case GET_FILE_LIST:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetFileListAction(m_sdkHndlr.sdkClnts()));
        case GET_SPEED_TEST:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetSpeedTestResults(m_sdkHndlr));
        case GET_SPEED_TEST_DOWNLOAD:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetSpeedTestDownloadResults(m_sdkHndlr));
        case GET_SPEED_TEST_UPLOAD:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetSpeedTestUploadResults(m_sdkHndlr));
        case GET_SPEED_TEST_PING:
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new GetSpeedTestPingResults(m_sdkHndlr));
        default:
            // Every other command goes to the generic action, which is given the caller's callback
            // directly rather than the handler.
            return postAction(callback, WeFiRequests.INTERNAL_CMD, clntId, new InternalCmdAction(internalCmd, callback));
        }
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults ugmWebVenueUpdate(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeANDSFWifiInfoRequest info,
            WeFiApAffinity affinity, WeANDSFUgmCategory category, UgmDialogType dlgType) throws RemoteException
    {
        return postAction(clb, WeFiRequests.UGM_VENUE_WEB_UPDATE, clntId, new ugmWebVenueUpdateAction(info, affinity, category, dlgType));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults sendStatisticsEvent(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeFiStatEventsITF event)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.STATISTICS_EVENT, clntId, new StatisticEventAction(event));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults resetWefiCache(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, boolean fullReset) throws RemoteException
    {
        return postAction(clb, WeFiRequests.RESET_WEFI_CACHE, clntId, new ResetWeFiCacheAction(fullReset));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults filterWeFiScanList(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, List<WeFiAPInfo> apList)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.FILTER_WEFI_SCAN_LIST, clntId, new FilterWeFiScanListAction(apList));
    }

    @Override
    public WeANDSFResults saveRealmCredentials(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String realmId, String username,
            String enc_password, boolean acceptedTerms) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SAVE_REALM_CREDENTIALS, clntId, new SaveRealmCredentialsAction(realmId, username,
                enc_password, acceptedTerms));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults setAcceptTermsAutoLoginCallable(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String realmId,
            boolean doAutologin) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_ACCEPT_TERMS_AUTO_LOGIN, clntId, new SetAcceptTermsAutoLoginAction(realmId, doAutologin));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults setClientProperty(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, SettingsProperties prop,
            WeFiSettingsData data) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_WEFI_PROPERTY, clntId, new SetClientPropertyAction(prop, data));
    }

    @Override
    // IWeANDSFRemoteService
    public WeANDSFResults sendLogFile(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SEND_LOG_FILE, clntId, new SendLogFileAction());
    }

    @Override
    public WeANDSFResults setOperationMode(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, ProvisionClientMode clientMode)
            throws RemoteException
    {
        // The mode is wrapped in a fresh settings object and sent as a CLIENT_MODE property. It
        // therefore reuses the property action and reports errors under SET_WEFI_PROPERTY, not a
        // request type of its own.
        WeFiSettingsData data = new WeFiSettingsData();
        data.setClientMode(clientMode);
        return postAction(clb, WeFiRequests.SET_WEFI_PROPERTY, clntId, new SetClientPropertyAction(SettingsProperties.CLIENT_MODE, data));
    }

    @Override
    public WeANDSFResults retrieveNetworkInfo(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeANDSFWifiInfoRequest infoReq)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.RETRIEVE_NETWORK_INFO, clntId, new RetrieveNetworkInfoAction(m_sdkHndlr.sdkClnts(), infoReq));
    }

    @Override
    public WeANDSFResults prioritizeNetworks(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, List<WeANDSFNetworkInfo> prioritizedList)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.PRIORITIZE_NETWORKS, clntId, new PrioritizeNetworksAction(m_sdkHndlr.sdkClnts(),
                prioritizedList));
    }

    @Override
    public WeANDSFResults updateDataCount(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String id, String counterName,
            long bytesSinceLastCall) throws RemoteException
    {
        return postAction(clb, WeFiRequests.UPDATE_DATA_COUNT, clntId, new UpdateDataCountAction(clntId, m_sdkHndlr, id, counterName,
                bytesSinceLastCall));
    }

    @Override
    public WeANDSFResults setMockCellLocation(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeFiLocation location)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_MOCK_CELL_LOCATION, clntId, new SetMockCellLocationAction(location));
    }

    @Override
    public WeANDSFResults setUserPreference(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeFiSpotPreference prefs)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_USER_PREFERENCE, clntId, new SetUserPreferenceAction(prefs));
    }

    @Override
    public WeANDSFResults notifySpocClicked(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeFiSpocButton button)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.NOTIFY_SPOC_CLICKED, clntId, new NotifySpocClickedAction(button));
    }

    @Override
    public WeANDSFResults setAdId(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String adId) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_AD_ID, clntId, new SetAdIdAction(adId));
    }

    @Override
    public WeANDSFResults setDcLevel(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, int dcLevel) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_DC_LEVEL, clntId, new SetDcLevelAction(dcLevel));
    }

    @Override
    public WeANDSFResults setIsCollectEncrypted(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, boolean isCollect)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_IS_COLLECT, clntId, new SetCollectEncryptedAction(isCollect));
    }

    @Override
    public WeANDSFResults setStayConnectedStatus(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, boolean isStayConnected)
            throws RemoteException
    {
        // The boolean selects one of two internal commands: true gives STAY_CONNECTED_START and
        // false gives STAY_CONNECTED_END. Both are run by the same generic internal-command
        // action.
        WeFiInternalCmds cmd = isStayConnected ? WeFiInternalCmds.STAY_CONNECTED_START : WeFiInternalCmds.STAY_CONNECTED_END;
        return postAction(clb, WeFiRequests.SET_STAY_CONNECTED_STATUS, clntId, new InternalCmdAction(cmd, clb));
    }

    @Override
    public WeANDSFResults setSubscriberType(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String subType) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_SUBSCRIBER_TYPE, clntId, new SetSubscriberTypeAction(subType));
    }

    @Override
    public WeANDSFResults setDeviceTag(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String tag) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_TAG, clntId, new SetDeviceTagAction(tag));
    }

    @Override
    public WeANDSFResults searchNetworksInVicinity(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, WeANDSFSearchFilter filter,
            boolean isReportPeriodic) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, clntId, new SearchNetworksInVicinityAction(clntId, m_sdkHndlr,
                filter, isReportPeriodic));
    }

    @Override
    public WeANDSFResults setSpeedTest(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        // These speed-test requests use the Runnable classes and their own SPEED_TEST request
        // types. The GET_SPEED_TEST commands in internalCmd use different classes and report under
        // INTERNAL_CMD.
        return postAction(clb, WeFiRequests.SPEED_TEST, clntId, new GetSpeedTestResultsRunnable(clntId, m_sdkHndlr));
    }

    @Override
    public WeANDSFResults setSpeedTestDownload(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SPEED_TEST_DOWNLOAD, clntId, new GetSpeedTestDownloadResultsRunnable(clntId, m_sdkHndlr));
    }

    @Override
    public WeANDSFResults setSpeedTestUpload(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SPEED_TEST_UPLOAD, clntId, new GetSpeedTestUploadResultsRunnable(clntId, m_sdkHndlr));
    }

    @Override
    public WeANDSFResults setSpeedTestPing(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SPEED_TEST_PING, clntId, new GetSpeedTestPingResultsRunnable(clntId, m_sdkHndlr));
    }

    @Override
    public WeANDSFResults setEncryptSecret(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String secret) throws RemoteException
    {
        // The secret string is passed unchanged to the action together with the client identity
        // and the handler.
        return postAction(clb, WeFiRequests.SET_ENCRYPTION_KEY, clntId, new SaveEncryptionKeyRunnable(clntId, m_sdkHndlr, secret));
    }

    @Override
    public WeANDSFResults addBeacon(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String content, String logFilePrefix)
            throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_ENCRYPTION_KEY, clntId, new AddBeaconRunnable(clntId, m_sdkHndlr, content, logFilePrefix));
    }

    @Override
    public WeANDSFResults setUserData(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId, String userData) throws RemoteException
    {
        return postAction(clb, WeFiRequests.SET_USER_DATA, clntId, new SetUserDataRunnable(clntId, m_sdkHndlr, userData));
    }

    @Override
    public WeANDSFResults measurementRequest(IWeANDSFCallback clb, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        return null;
    }
}
