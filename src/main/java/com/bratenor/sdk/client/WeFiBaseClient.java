/*
 * Binds the hosting app to a remote service over a binder interface, tracks the binding and the
 * initialization as two separate state fields, and relays every callback from the service to
 * abstract notify hooks that a subclass implements. init() starts the engine service, stores the
 * context, key and init callable, builds a ServiceConnection and queues a bind callable. When the
 * connection comes up, the proxy is stored and the stored init callable is queued, and the
 * service's init reply moves both states to their final values. Requests pass validityCheck and
 * then run one at a time on a single-thread executor. A disconnect from either the platform or the
 * service resets all cached state and unbinds.
 */
package com.bratenor.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.base.BaseLogger;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.util.base.LogChannel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the WeFi client API: binds to the WeFi service and dispatches its callbacks.
 */
abstract class WeFiBaseClient {

  /**
   * Package info of the hosting app, filled by setContextMembers; it stays null if the lookup
   * there fails, which makes extract3rdPartyVer return null.
   */
  private PackageInfo m_3rdPartyPkgInfo;
  private PackageManager m_3rdPartyPkgMngr;
  private String m_3rdPartyPkgName;
  private Context m_appContext;
  /**
   * Key from init(), sent with every remote init call.
   */
  private String m_Key;
  /**
   * Init callable kept by setInitStartState so onServiceConnected can queue it once the bind
   * completes.
   */
  private InitCallable m_baseInitCallable;
  /**
   * Null until onServiceConnected and again after serviceDisconnect; validateInit rejects every
   * validated request while it is null.
   */
  IWeANDSFRemoteService m_serviceProxy = null;
  private ServiceConnection m_Connection = null;
  WeFiSdkClientIdentity m_id;
  /**
   * Binding progress, moved through BIND_REQUEST_IN_CLIENT_QUEUE, BIND_IN_PROGRESS and then
   * BINDING_SUCCESSFULL or BINDING_FAILED; validateInit requires BINDING_SUCCESSFULL.
   */
  private WeANDSFResults m_bindState = WeANDSFResults.NOT_INITIALIZED;
  /**
   * Initialization progress, kept apart from the bind state; validateInit accepts only OK, and
   * INVALID_CLIENT gets its own exception.
   */
  private WeANDSFResults m_initState = WeANDSFResults.NOT_INITIALIZED;
  /**
   * Latest state from any callback, typed as the basic state so extended states fit as well; it is
   * null before the first reply and after a disconnect, and every validityCheck hands it to
   * checkActionByState.
   */
  WeFiBasicState m_currState = null;
  /**
   * Replaced by the extended init reply and by settings-change callbacks.
   */
  WeFiSettingsData m_settings;


  /**
   * Passed to both the engine service start and the remote init call.
   */
  private boolean m_forceAcceptEula;

  static final LogChannel LOG = BaseLogger.getLogger();

  private String pkgName() {
    return m_3rdPartyPkgName;
  }

  private PackageInfo pkgInfo() {
    return m_3rdPartyPkgInfo;
  }

  private PackageManager pkgMngr() {
    return m_3rdPartyPkgMngr;
  }

  /**
   * Validates the initialization when the callable requires it, then checks
   * whether the callable's action is allowed in the current state.
   */
  private boolean validityCheck(WeFiClientCallable callable) throws WeFiNotInitializedException, WeFiInvalidClientException {
    // A callable that returns false from validateInitialization skips the bind and init checks, so
    // it can be queued before binding completes.
    if (callable.validateInitialization()) {
      validateInit();
    }
    // A false result makes executeRemoteRequest drop the request without an exception.
    return callable.checkActionByState(m_currState);
  }

  /**
   * Checks run in a fixed order: bind first, then the invalid-client case with its distinct
   * exception, then any other init status that is not OK, then the proxy. For example, bind
   * BINDING_SUCCESSFULL with init INIT_IN_PROGRESS_ON_SERVICE throws WeFiNotInitializedException
   * naming that status.
   */
  void validateInit() throws WeFiNotInitializedException, WeFiInvalidClientException {

    String exceptionMsg;
    if (m_bindState != WeANDSFResults.BINDING_SUCCESSFULL) {
      exceptionMsg = "Not binded to service - bind status=" + m_bindState.toString();
      throw new WeFiNotInitializedException(exceptionMsg);
    }

    if (m_initState == WeANDSFResults.INVALID_CLIENT) {
      throw new WeFiInvalidClientException();
    }

    if (m_initState != WeANDSFResults.OK) {
      exceptionMsg = "Client not initialized - init status=" + m_initState.toString();
      throw new WeFiNotInitializedException(exceptionMsg);
    }

    if (m_serviceProxy == null) {
      // Both states are reset to NOT_INITIALIZED, so the next init() call finds the client unbound
      // and runs the full bind path again.
      setBindAndInit("validityCheck", WeANDSFResults.NOT_INITIALIZED);
      throw new WeFiNotInitializedException("Client not initialized or not binded or WeANDSF service not found - proxy is null");
    }
  }

  private WeANDSFCallingAppInfo extract3rdPartyVer() {
    WeANDSFCallingAppInfo appInfo = null;
    try {
      // Uses the package info captured in setContextMembers; if it is null, the exception is
      // caught and null is returned, and that null is what callWeFiInit sends.
      appInfo = new WeANDSFCallingAppInfo(pkgInfo().versionName, pkgInfo().versionCode, pkgName());
      appInfo.setWefiEngineVersion(WeFiVersionManager.weFiVer());
    } catch (Exception ex) {
      LOG.e(Log.getStackTraceString(ex));
    }
    return appInfo;
  }


  //sends the init request with the calling app info to the remote service
  WeANDSFResults callWeFiInit() throws RemoteException {
    synchronized (m_initState) {
      WeANDSFCallingAppInfo appInfo = extract3rdPartyVer();
      // Set before the blocking binder call, so while the service handles the request init()
      // rejects a second init with WeFiInitInProgressException.
      setInitState("callWeFiInit", WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE);
      // The callback stub goes with the request, so the service replies through onInitReplyBasic
      // or onInitReplyExtended; the immediate result is only returned to the caller.
      WeANDSFResults result = m_serviceProxy.wefiInit(m_callback, m_id, m_Key, CLIENT_VER, appInfo, m_forceAcceptEula);
      return result;
    }
  }

  /**
   * Client version identity sent with every remote init.
   */
  final WeFiSdkClientVersion CLIENT_VER = new WeFiSdkClientVersion("Beta5", 5L);

  protected static WeFiBaseClient AlertInst = null;
  /**
   * Set by init(); bindWeFiService reports a bind failure to it directly, so it must be set before
   * a bind is attempted.
   */
  private IWeFiBaseObserver m_baseObserver;
  /**
   * One worker thread, so queued requests run one at a time in the order they were submitted.
   */
  private ExecutorService m_executor = Executors.newSingleThreadExecutor();
  ClientSettingChanger m_clientSettingChanger;


  /**
   * The service calls these methods through the binder. Each handler caches any state it carries
   * and then forwards it to the matching notify hook. Most handlers catch and log exceptions so
   * that a failing hook does not throw back into the binder call.
   */
  IWeANDSFCallback m_callback = new IWeANDSFCallback.Stub() {

    @Override
    public void onWiFiStateChanged(WeFiExtendedState state) throws RemoteException {
      try {
        // The cache is updated before notifying, so the hook and the next validityCheck both see
        // the new state.
        m_currState = state;
        notifyOnWiFiStateChanged(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onRequestError(WeFiRequests req, WeANDSFResults res) {
      try {
        synchronized (m_initState) {
          // Only INVALID_CLIENT changes local state: validateInit then throws
          // WeFiInvalidClientException, and the unique id is zeroed. Other errors are only
          // forwarded.
          if (res == WeANDSFResults.INVALID_CLIENT) {
            setInitState("onRequestError", WeANDSFResults.INVALID_CLIENT);
            if (m_id != null) {
              m_id.setUniqueId(0);
            }
          }
          // Runs while holding the lock on the current init-state object, so the hook runs inside
          // that lock.
          notifyOnRequestError(req, res);
        }
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onApListRefreshed(WeFiExtendedState state) {
      try {
        m_currState = state;
        notifyOnApListRefreshed(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onApListRefreshedNoChange() {
      try {
        notifyOnApListRefreshedNoChange();
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onInitReplyBasic(WeFiSdkClientIdentity clntId, WeANDSFResults status, WeFiBasicState state) {
      try {
        // Locks the same object as callWeFiInit and the other init handlers, so these updates do
        // not interleave with one another.
        synchronized (m_initState) {
          m_currState = state;
          // The bind is marked successful and init takes the service's status, so a status of OK
          // lets validateInit pass from here on.
          setBindAndInit("onInitReplyBasic", WeANDSFResults.BINDING_SUCCESSFULL, status);
          // The identity is replaced even when the reply carries null, unlike the extended reply.
          m_id = clntId;
          notifyOnInitReplyBasic(status, state);
        }
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onInitReplyExtended(WeFiSdkClientIdentity clntId, WeANDSFResults status, WeFiExtendedState state, WeFiSettingsData settings, String initFailDesc) {
      try {
        synchronized (m_initState) {
          m_currState = state;
          LOG.d("OnInitReply - settings:", settings);
          // Settings are cached before the states change and before notifying, so the hook can
          // read them already updated.
          updateSettings(settings);
          setBindAndInit("onInitReplyExtended", WeANDSFResults.BINDING_SUCCESSFULL, status);
          // A reply without an identity keeps the one held before.
          if (clntId != null) {
            m_id = clntId;
          }
          notifyOnInitReplyExtended(status, state, initFailDesc);
        }
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    //updated from reply or from settings change
    private void updateSettings(WeFiSettingsData settings) {
      m_settings = settings;
    }

    @Override
    public void onInternetSearchEndedBasic(WeFiSearchEndReason reason, WeFiBasicState state) {
      try {
        // Each state-bearing handler below follows the same pattern: cache, then notify.
        m_currState = state;
        notifyOnInternetSearchEndedBasic(reason, state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state) {
      try {
        m_currState = state;
        notifyOnInternetSearchEndedExtended(reason, state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state) {
      try {
        m_currState = state;
        notifyOnConnectRequestEnded(reason, state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult passSetResult) {
      try {
        notifyOnPasswordSet(apInfo, passSetResult);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeFiAutoModeChangedBasic(WeFiBasicState state) {
      try {
        m_currState = state;
        notifyOnWeFiAutoModeChangedBasic(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeFiAutoModeChangedExtended(WeFiExtendedState state) {
      try {
        m_currState = state;
        notifyOnWeFiAutoModeChangedExtended(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onRequestStatusChanged(WeFiRequests req, WeANDSFResults state) {
      try {
        notifyOnRequestStatusChanged(req, state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeFiBasicStateReceived(WeFiBasicState state) {
      try {
        m_currState = state;
        notifyOnWeFiBasicStateReceived(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeFiExtendedStateReceived(WeFiExtendedState state) {
      try {
        m_currState = state;
        notifyOnWeFiExtendedStateReceived(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onApAffinityChanged(String ssid, String bssid, WeFiApAffinity affinity) {
      try {
        notifyOnApAffinityChanged(ssid, bssid, affinity);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version) {
      try {
        notifyOnWeFiSdkServiceVersionReceived(version);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) throws RemoteException {
      LOG.i("callback:onServiceDisconnected");
      serviceDisconnect();
    }

    @Override
    public void onWeFiSettingsChanged(WeFiExtendedState state, SettingsProperties setting, WeFiSettingsData newSettingObj) throws RemoteException {

      // State and settings are both updated before the hook runs.
      m_currState = state;
      //Update relevant settings:
      updateSettings(newSettingObj);
      notifyOnSettingsChanged(state, setting, newSettingObj);

    }

    @Override
    public void onCommCacheStateChanged(CommCacheState commCacheState) throws RemoteException {
      try {
        notifyOnCommCacheStateChanged(commCacheState);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onCommCacheFileDownloaded(String fileName, String cacheLocationVal, String result) throws RemoteException {
      try {
        notifyOnCommCacheFileDownloaded(fileName, cacheLocationVal, result);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList) throws RemoteException {
      try {
        notifyOnRealmListUpdate(realmList);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents event) throws RemoteException {
      try {
        m_currState = currState;
        notifyOnExtendedStateChanged(currState, event);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onGetOperationModeResponse(WeANDSFOperationModeResponse operModeResponse) throws RemoteException {
      try {
        notifyOnGetOperationModeResponse(operModeResponse);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networkList) throws RemoteException {
      try {
        notifyOnPrioritizeNetworksResponse(networkList);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> networkList,boolean  isUpToDate) throws RemoteException {
      try {
        notifyOnWeANDSFSearchResponse(networkList,isUpToDate);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onWeANDSFCountResponse(int networkNum,boolean isUpToDate) throws RemoteException {
      try {
        notifyOnWeANDSFCountResponse(networkNum,isUpToDate);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onUpdateDataCountResponse(String mnc, long count) throws RemoteException {
      try {
        notifyOnUpdateDataCountResponse(mnc,count);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onGetWeFiTechState(String techState) throws RemoteException {
      try {
        notifyOnGetWeFiTechStateResponse(techState);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }


    @Override
    public void onGetSessions(String techState) throws RemoteException {
      try {
        notifyOnGetSessionsResponse(techState);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }


    @Override
    public void onGetFileList(List<String> techState) throws RemoteException {
      try {
        notifyOnGetFileListResponse(techState);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onCacheUpdateComplete(WeANDSFCacheDownloadResult status) throws RemoteException  {
      try {
        notifyOnCacheUpdateCompleteResponse(status);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
  }


    @Override
    public void onBehaviourRequestSent(String reqJsonStr) throws RemoteException  {
      try {
        notifyBehaviourRequestSent(reqJsonStr);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onGetProfileList(WeFiWifiConfiguration profilesInfo) throws RemoteException  {
      try {
        notifyOnGetProfileListResponse(profilesInfo);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }



    @Override
    public void onPrefListUpdate(List<WeFiSpotPreference> spotPreference) throws RemoteException  {
      try {
        notifyOnPrefListUpdate(spotPreference);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }


    @Override
    public void onUxtFileUploaded(String status) {
      try {
        notifyOnUxtFileUploaded(status);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }


    @Override
    public void OnSpeedTestDone(SpeedTestData speedTest) throws RemoteException {
      // The object is dereferenced for the log line, so these four speed-test handlers expect a
      // non-null argument, and they have no catch around the hook.
      LOG.d("speedTest:" + speedTest.getLastRx());
      notifyOnOnSpeedTestDone(speedTest);

    }

    @Override
    public void OnSpeedTestUploadDone(SpeedTestData speedTest) throws RemoteException {
      LOG.d("speedTest:" + speedTest.getLastRx());
      notifyOnOnSpeedTestUploadDone(speedTest);

    }

    @Override
    public void OnSpeedTestDownloadDone(SpeedTestData speedTest) throws RemoteException {
      LOG.d("speedTest:" + speedTest.getLastRx());
      notifyOnOnSpeedTestDownloadDone(speedTest);

    }

    @Override
    public void OnSpeedTestPingDone(SpeedTestData speedTest) throws RemoteException {
      LOG.d("speedTest:" + speedTest.getLastRx());
      notifyOnOnSpeedTestPingDone(speedTest);

    }

    @Override
    public void setAdId(String id) {
      try {
        // Qualified with WeFiBaseClient.this because the stub's own method has the same name, and
        // an unqualified call would call the stub method itself. The three setters below follow
        // the same pattern.
        WeFiBaseClient.this.setAdId(id);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void setDcLevel(int level) {
      try {
        WeFiBaseClient.this.setDcLevel(level);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void setIsCollectEncrypted(boolean isCollectEncrypted) {
      try {
        WeFiBaseClient.this.setIsCollectEncrypted(isCollectEncrypted);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void setStayConnectedStatus(boolean status) {
      try {
        WeFiBaseClient.this.setStayConnectedStatus(status);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }



    @Override
    public void onMeasurementRequest(WeFiExtendedState state) throws RemoteException {
      try {
        m_currState = state;
        notifyOnMeasurementRequest(state);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onUnregister() throws RemoteException {
      try {
        notifyOnUnregister();
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

    @Override
    public void onServerStateChanged(WeFiExtendedState newState) throws RemoteException {
      try {
        m_currState = newState;
        notifyOnServerStateChanged(newState);
      } catch (Exception ex) {
        LOG.e(Log.getStackTraceString(ex));
      }
    }

  };

  /**
   * Builds the connection object that bindWeFiService binds with and unBindWeFiService unbinds;
   * setInitStartState calls this before any bind is queued.
   */
  private void CreateConnection() {

    LOG.ds("Started ");

    m_Connection = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName className,
                                     IBinder service) {

        {
          // The binder is wrapped as the remote interface and the bind is reported as a BIND
          // request status before init starts.
          m_serviceProxy = IWeANDSFRemoteService.Stub.asInterface(service);
          setBindState("CreateConnection#B", WeANDSFResults.BINDING_SUCCESSFULL);
          try {
            updateRequestStatus(WeFiRequests.BIND, m_bindState);
          } catch (Exception ex) {
            LOG.e(Log.getStackTraceString(ex));
          }
        }

        // Init moves through INIT_IN_PROGRESS_ON_CLIENT and IN_CLIENT_QUEUE before the stored init
        // callable is queued. If queuing throws, for example because validateInit rejects it, init
        // becomes INIT_ERROR.
        setInitState("CreateConnection#1", WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT);
        try {
          setInitState("CreateConnection#2", WeANDSFResults.IN_CLIENT_QUEUE);
          executeRemoteRequest(m_baseInitCallable);
        } catch (Exception ex) {
          LOG.e(Log.getStackTraceString(ex));
          setInitState("CreateConnection#Err", WeANDSFResults.INIT_ERROR);
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
        LOG.d("ServiceConnection:onServiceDisconnected");
        serviceDisconnect();
      }
    };
  }

  /**
   * Clears the cached state and zeroes the id, resets both states, unbinds, notifies, and clears
   * the proxy last. Unbinding reads the proxy to check whether the binder is alive, so the proxy
   * has to stay set until that step.
   */
  private void serviceDisconnect() {
    LOG.i("Started serviceDisconnect");
    m_currState = null;
    if (m_id != null) {
      m_id.setUniqueId(0);
    }
    try {
      setBindAndInit("onServiceDisconnected", WeANDSFResults.NOT_INITIALIZED);
      unBindWeFiService();
      notifyOnServiceDisconnected();
      m_serviceProxy = null;
    } catch (Throwable th) {
      LOG.e(Log.getStackTraceString(th));
    }
  }


  private void setContextMembers(Context ctx) {
    // The application context is kept rather than the caller's context, so no shorter-lived
    // context is held; the package name and manager come from it.
    m_appContext = ctx.getApplicationContext();
    m_3rdPartyPkgName = m_appContext.getPackageName();
    m_3rdPartyPkgMngr = m_appContext.getPackageManager();
    try {
      m_3rdPartyPkgInfo = pkgMngr().getPackageInfo(pkgName(), 0);
    } catch (Exception ex) {
      LOG.e(Log.getStackTraceString(ex));
    }
  }


  private void setInitStartState(Context appContext, String wefiSdkKey, InitCallable initCallable) throws WeFiServiceNotInstalledException {
    //keep context, key and init callable, then create the service connection when not bound
    setContextMembers(appContext);
    m_Key = wefiSdkKey;
    m_baseInitCallable = initCallable;
    // A new connection is built only when not bound, so a bound connection is kept and
    // unbindService later receives the same object that was bound.
    if (m_bindState != WeANDSFResults.BINDING_SUCCESSFULL) {
      CreateConnection();
    }
    LOG.i("bind=" + m_bindState + " init=" + m_initState);
  }

  void init(Context appContext, String wefiSdkKey, InitCallable initCallable,
            IWeFiBaseObserver observer) throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException {

    // forceAcceptEula defaults to true.
    init(appContext, wefiSdkKey, initCallable, observer, true);
  }

  // starts the engine service and queues the bind request when not binded yet,
  // otherwise queues the init request
  void init(Context appContext, String wefiSdkKey, InitCallable initCallable,
            IWeFiBaseObserver observer, boolean forceAcceptEula) throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException {

    LOG.ds("WeFiBaseClient.init called: forceAcceptEula=", forceAcceptEula);

    // The prefs context is set first because both the engine start and bindWeFiService read prefs.
    WeFiPrefsDefaults.setContext(appContext);
    m_forceAcceptEula = forceAcceptEula;

    if (forceAcceptEula) {
      SingleWeFiApp.createEulaFile(appContext, false);
    }

    // Only the first call on an unbound client moves init to INIT_IN_PROGRESS_ON_CLIENT. For
    // example, with both states NOT_INITIALIZED, init becomes in progress, the engine starts, the
    // connection is built, bind becomes BIND_REQUEST_IN_CLIENT_QUEUE and the bind callable is
    // queued.
    if (getInitState() == WeANDSFResults.NOT_INITIALIZED) {
      if (m_bindState != WeANDSFResults.BINDING_SUCCESSFULL) {
        setInitState("init", WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT);
      }
    }

    m_baseObserver = observer;
    //if service is not binded
    if (m_bindState != WeANDSFResults.BINDING_SUCCESSFULL) {
      // A second call while bind is BIND_IN_PROGRESS or still queued throws
      // WeFiInitInProgressException instead of starting another bind.
      if (m_bindState != WeANDSFResults.BIND_IN_PROGRESS && m_bindState != WeANDSFResults.BIND_REQUEST_IN_CLIENT_QUEUE) {

        // A package resolved by an earlier bindWeFiService or stopWeFiService takes precedence
        // over the hosting app's own package.
        String pkgName2Use = (m_pkgName != null) ? m_pkgName : m_3rdPartyPkgName;
        LOG.d("WeFiBaseClient.init - forceAcceptEula:", m_forceAcceptEula, ", pkgName=", pkgName2Use);

        SingleWeFiApp.startEngineService(m_forceAcceptEula, appContext, pkgName2Use);

        setInitStartState(appContext, wefiSdkKey, initCallable);
        try {
          setBindState("init#1", WeANDSFResults.BIND_REQUEST_IN_CLIENT_QUEUE);
          executeRemoteRequest(new BindWeFiServiceCallable(this));
        } catch (Exception ex) {
          LOG.e(Log.getStackTraceString(ex));
        }
      } else {
        String excStr = "Can't do more than one init at a time, current init stage: bind=" + m_bindState.toString();
        //a bind is already in progress or queued and its callback was not received yet
        throw new WeFiInitInProgressException(excStr);
      }
    }
    // if service is binded
    else {
      // When already bound, OK and both in-progress states are rejected. Any other state, such as
      // INIT_ERROR or NOT_INITIALIZED after a reset, re-runs init with the new callable.
      if (m_initState == WeANDSFResults.OK) {
        throw new WeFiAlreadyInitializedException("WeFi client already initialized - unregister in order to reinit.");
      } else if (m_initState == WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT
              || m_initState == WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE) {
        String excStr = "Can't do more than one init at a time, current init stage: init=" + m_initState.toString();

        throw new WeFiInitInProgressException(excStr);
      } else {
        setInitStartState(appContext, wefiSdkKey, initCallable);
        try {
          // Set before the request is queued: the reply may arrive before the next line runs.
          setInitState("init#2", WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT);
          executeRemoteRequest(initCallable);
        } catch (Exception ex) {
          LOG.e(Log.getStackTraceString(ex));
        }
      }
    }
  }

  /**
   * Resolved lazily, once, and reused by both bindWeFiService and stopWeFiService.
   */
  String m_serviceName = null;
  String m_pkgName = null;


  /**
   * Requires init() to have set the context, connection and observer. A true result from
   * bindService only means the bind was started, so the state becomes BIND_IN_PROGRESS until
   * onServiceConnected. A false result becomes BINDING_FAILED and is reported straight to the
   * observer with a null state.
   */
  WeANDSFResults bindWeFiService() {

    if (m_serviceName == null) {
      m_serviceName = WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName();
    }
    if (m_pkgName == null) {
      m_pkgName = pkgName();
    }
    // Encoding and then decoding with the default charset gives back the same bytes, so the Intent
    // action equals m_serviceName; setPackage makes the Intent explicit to m_pkgName.
    String remoteActionBase64 = Base64.encodeToString(m_serviceName.getBytes(), Base64.DEFAULT);

    if (m_appContext.bindService(new Intent(new String(Base64.decode(remoteActionBase64, Base64.DEFAULT))).setPackage(m_pkgName), m_Connection, Context.BIND_AUTO_CREATE)) {
      setBindState("bindWeFiService#S", WeANDSFResults.BIND_IN_PROGRESS);
    } else {
      setBindState("bindWeFiService#F", WeANDSFResults.BINDING_FAILED);
      m_baseObserver.onInitReply(WeANDSFResults.BINDING_FAILED, null, "fail to bind service");
    }
    return m_bindState;
  }

  /**
   * The connection is unbound only when the proxy's binder is still alive. Any throwable is logged
   * at info level and not passed on.
   */
  void unBindWeFiService() {
    try {
      if (m_serviceProxy != null && m_serviceProxy.asBinder() != null) {
        boolean isAlive = m_serviceProxy.asBinder().isBinderAlive();
        LOG.d("unBindWeFiService called, alive=", isAlive);
        if (isAlive) { //If was not alive - the Binder was already removed. Nothing to do!
          //if was alive - remove it from the bind pool
          m_appContext.unbindService(m_Connection);
        }
      }
    } catch (Throwable ex) {
      LOG.i("Unbind failed: ", ex);
    }
  }

  /**
   * Works without init(): it sets the prefs context itself and falls back to the given context's
   * package. It returns stopService's result, or false if the call throws.
   */
  boolean stopWeFiService(Context appContext) {

    LOG.d("stopWeFiService()");
    if (m_serviceName == null) {
      WeFiPrefsDefaults.setContext(appContext);
      m_serviceName = WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName();
    }
    if (m_pkgName == null) {
      m_pkgName = appContext.getPackageName();
    }
    boolean res = false;
    try {
      LOG.d("stopWeFiService, m_serviceName=", m_serviceName, ", m_pkgName=", m_pkgName);
      String remoteActionBase64 = Base64.encodeToString(m_serviceName.getBytes(), Base64.DEFAULT);

      res = appContext.stopService(new Intent(new String(Base64.decode(remoteActionBase64, Base64.DEFAULT))).setPackage(m_pkgName));
      LOG.d("stopWeFiService, stopServiceResult: ", res);

    } catch (Throwable ex) {
      LOG.i("stopWeFiService, failed: ", ex);
    }

    return res;
  }


  /**
   * Exceptions from validateInit reach the caller before anything is queued. The callable is
   * marked as queued before it is submitted, and the Future from submit is discarded, so
   * exceptions thrown inside the callable are not seen here.
   */
  void executeRemoteRequest(WeFiClientCallable remoteCallable) throws WeFiNotInitializedException, WeFiInvalidClientException {
    //have the executor run callable preserving queue of calls to the SDK server version of the library.
    if (validityCheck(remoteCallable)) {
      remoteCallable.setStateInClientQ();
      Log.d("devtag1234", remoteCallable.getClass().getName());
      m_executor.submit(remoteCallable);
    }
  }

  public WeANDSFResults getInitState() {
    return m_initState;
  }

  /**
   * lineID only tags the transition log line; every init-state change goes through here.
   */
  void setInitState(String lineID, WeANDSFResults state) {
    LOG.i(lineID + " m_initState: " + m_initState + " -> " + state);
    m_initState = state;
  }

  private void setBindState(String lineID, WeANDSFResults state) {
    LOG.i(lineID + " m_bindState: " + m_bindState + " -> " + state);
    m_bindState = state;
  }

  /**
   * Gives both states the same value; the resets to NOT_INITIALIZED use this form.
   */
  void setBindAndInit(String lineID, WeANDSFResults state) {
    setBindAndInit(lineID, state, state);
  }

  /**
   * The bind state is written before the init state.
   */
  private void setBindAndInit(String lineID, WeANDSFResults bindState, WeANDSFResults initState) {
    setBindState(lineID, bindState);
    setInitState(lineID, initState);
  }

  /**
   * Called from the callback stub after the cached state is updated; the init-reply and
   * request-error hooks run while holding the init-state lock.
   */
  protected abstract void notifyOnWiFiStateChanged(WeFiBasicState state);

  protected abstract void notifyOnRequestError(WeFiRequests req, WeANDSFResults res);

  protected abstract void notifyOnRequestStatusChanged(WeFiRequests req, WeANDSFResults res);

  protected abstract void notifyOnConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state);

  protected abstract void notifyOnApListRefreshed(WeFiExtendedState state);

  protected abstract void notifyOnApListRefreshedNoChange();

  protected abstract void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason reason, WeFiBasicState state);

  protected abstract void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state);

  protected abstract void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState state);

  protected abstract void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState state);

  protected abstract void notifyOnInitReplyBasic(WeANDSFResults status, WeFiBasicState state);

  protected abstract void notifyOnInitReplyExtended(WeANDSFResults status, WeFiExtendedState state, String initFailDesc);

  /**
   * Called by serviceDisconnect after unbinding and before the proxy is cleared.
   */
  protected abstract void notifyOnServiceDisconnected();


  protected abstract void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult passSetResult);

  protected abstract void notifyOnWeFiBasicStateReceived(WeFiBasicState state);

  protected abstract void notifyOnWeFiExtendedStateReceived(WeFiExtendedState state);

  protected abstract void notifyOnApAffinityChanged(String ssid, String bssid, WeFiApAffinity affinity);

  protected abstract void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);

  protected abstract void notifyOnMeasurementRequest(WeFiExtendedState state);

  protected abstract void notifyOnUnregister();

  protected abstract void notifyOnServerStateChanged(WeFiExtendedState newState);

  protected abstract void notifyOnSettingsChanged(WeFiExtendedState state, SettingsProperties setting, WeFiSettingsData newSettingObj);

  protected abstract void notifyOnCommCacheStateChanged(CommCacheState commCacheState);

  protected abstract void notifyOnCommCacheFileDownloaded(String fileName, String cacheLocationVal, String result);

  protected abstract void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList);

  protected abstract void notifyOnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents event);

  protected abstract void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse operModeResponse);

  protected abstract void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networkList);

  protected abstract void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> networkList,boolean isUpToDate);

  protected abstract void notifyOnWeANDSFCountResponse(int networkNum,boolean isUpToDate);

  protected abstract void notifyOnUpdateDataCountResponse(String mnc, long BestConnectTime);

  protected abstract void notifyOnGetWeFiTechStateResponse(String weFiTechStateObject);

  protected abstract void notifyOnGetSessionsResponse(String sessions);

  protected abstract void notifyOnGetFileListResponse(List<String> fileList);

  protected abstract void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result);

  protected abstract void notifyBehaviourRequestSent(String reqJsonStr);

  protected abstract void notifyOnPrefListUpdate(List<WeFiSpotPreference> spotPreference);

  protected abstract void notifyOnGetProfileListResponse(WeFiWifiConfiguration profilesInfo);

  protected abstract void notifyOnUxtFileUploaded(String status);

  protected abstract void notifyOnOnSpeedTestDone(SpeedTestData speedTest);

  protected abstract void notifyOnOnSpeedTestUploadDone(SpeedTestData speedTest);

  protected abstract void notifyOnOnSpeedTestDownloadDone(SpeedTestData speedTest);

  protected abstract void notifyOnOnSpeedTestPingDone(SpeedTestData speedTest);

  protected abstract void OnSpeedTestDone(SpeedTestData speedTest);

  protected abstract void OnSpeedTestUploadDone(SpeedTestData speedTest);

  protected abstract void OnSpeedTestDownloadDone(SpeedTestData speedTest);

  protected abstract void OnSpeedTestPingDone(SpeedTestData speedTest);

  /**
   * The service pushes these four values through the callback stub, which forwards each one here.
   */
  protected abstract void setAdId(String id);

  protected abstract void setDcLevel(int dcLevel);

  protected abstract void setIsCollectEncrypted(boolean isCollectEncrypted);

  /**
   * Called when the connection comes up, with the BIND request and the resulting bind state.
   */
  abstract void updateRequestStatus(WeFiRequests req, WeANDSFResults res);


  protected abstract void setStayConnectedStatus(boolean status);

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  private void getNetworkData(CellInfo cellInfo) {
    //reads the cell signal strength; the value is not used
    try {
      try {
        if (cellInfo instanceof CellInfoGsm) {
          ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
        } else if (cellInfo instanceof CellInfoLte) {
          ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
        } else if (cellInfo instanceof CellInfoWcdma) {
          ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
        }
        return;
      } catch (Exception e) {
        Log.i("neighboring error 2: ", e.getMessage());
        return;
      }
    } catch (Throwable ex) {
    }
  }
}
