package com.bratenor.core.impl;

import android.text.TextUtils;
import cache.CommunityCacheObserverItf;
import cache.WfSsidCache;
import cache.type.TLocalCacheEffect;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.opn.WfOpnRealmLoginObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.engine.logs.LogUseCase;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.dtct.TAutoModeCaptiveStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;
import dtct.WfOpnConnectNotificationParamsItf;
import dtct.WfServiceDetectionNotifierItf;
import dtct.wispr.TWisprProxyValues;
import java.util.Map;

import srvr.ServerTalkerItf;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, 
		CommunityCacheObserverItf,AccessPointSorterSupplierItf,
		AccessPointSorterObserverItf,BehaviorApProviderItf, BehaviorEngineStateProviderItf,
		WfCellMgrObserverItf,ServiceDetectorObserverItf,WfSystemStateMgrObserverItf,
		WfOpnRealmMgrObserverItf,WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf,
		WfWiFiControllerApSupplierItf,WfTimePollingThreadObserverItf,WfTimerObserverItf,WfOpaDataSupplierItf,WfProfileMgrItf
{

	//////////// Public elements

	@Override
	public void ServiceDetector_OnDetectionStarted()
	{
		WfServiceDetectionNotifierItf notifier = null;
		AccessPoint dup=null;
		synchronized (mLocker) {
			UnsetConnectionPhaseTimeout("Service detection started",TConnType.CNT_WIFI);
			dup = GetConnectedAccessPointImplCopy();
			if (dup==null)
			{
				WfLog.Warn("ApMgr","ServiceDetector_OnDetectionStarted called while not connected");
				return;
			}
		}
		// The notifier is fetched and called outside mLocker with the duplicate taken under it.
		notifier = mServiceDetector.GetNotifier();
		if (notifier!=null)
		{
			notifier.DetectionStarted(dup);
		}
	}

	@Override
	public void ServiceDetector_OnStartOpnBypass() {
		boolean affects=false;
		AccessPoint dup;
		synchronized (mLocker) {
			AccessPoint ap = (AccessPoint)GetConnectedAccessPoint();

			if (ap == null) {
				WfLog.Warn("ApMgr", "Got ServiceDetector_OnStartOpnBypass notif while not connected");
				return;
			}
			
			TWeFiOpnBypassStatus oldStatus = ap.GetWeFiOpnBypassStatus();
			// Only a user bypass is promoted to a WeFi bypass. Every other status is left
			// untouched.
			if (oldStatus == TWeFiOpnBypassStatus.OBS_USER) {
				WfLog.Debug("ApMgr", ApMsg(ap, "ServiceDetector_OnStartOpnBypass, newStatus=OBS_WEFI"));
				affects |= ap.SetWeFiOpnBypassStatus(TWeFiOpnBypassStatus.OBS_WEFI, TLocalCacheEffect.ALC_AFFECTS);
			}
			// The duplicate is taken under the lock so the cache update below can run after the
			// lock is released.
			dup = ap.Duplicate();
		}
		if (affects)
		{
			UpdateCache(dup);
			SyncLocalCache(true);
		}
	}
	
	@Override
	public void ServiceDetector_OnCaptiveDetected()
	{
		boolean affects=false;
		AccessPoint dup = null;
		synchronized (mLocker) {
			AccessPoint ap = (AccessPoint)GetConnectedAccessPoint();

			if (ap == null) {
				WfLog.Warn("ApMgr", "Got ServiceDetector_OnCaptiveDetected notif while not connected");
				return;
			}
			
			boolean isCaptiveOldVal = ap.IsCaptive();
			if (!isCaptiveOldVal) 
			{
				// The return value of SetIsCaptive is ignored. Only a bypass status change sets
				// affects and triggers the cache update.
				ap.SetIsCaptive(true,TLocalCacheEffect.ALC_AFFECTS);
			}
			
			TWeFiOpnBypassStatus oldStatus = ap.GetWeFiOpnBypassStatus();
			TWeFiOpnBypassStatus newStatus = oldStatus;
			// Only OBS_NONE and OBS_WEFI_REPORTED move to OBS_USER. OBS_WEFI and OBS_USER are left
			// as they are.
			if (oldStatus == TWeFiOpnBypassStatus.OBS_NONE || oldStatus == TWeFiOpnBypassStatus.OBS_WEFI_REPORTED) {
				WfLog.Debug("ApMgr", new StringBuilder(ApMsg(ap, "ServiceDetector_OnCaptiveDetected")).append(", isCaptiveOldVal=").append(isCaptiveOldVal).append("(newCaptiveVal=true)").
						append(", oldStatus=").append(oldStatus).append("(newStatus=OBS_USER)"));
				newStatus = TWeFiOpnBypassStatus.OBS_USER;
				affects |= ap.SetWeFiOpnBypassStatus(newStatus,TLocalCacheEffect.ALC_AFFECTS);
				if (affects)
				{
					// A duplicate exists only when the status changed, which is exactly when
					// affects is true below.
					dup = ap.Duplicate();
				}
			}
			
			// The behavior manager is told on every captive detection, with the unchanged old
			// status when no transition happened.
			mBehaviorMgr.NotifyCaptiveDetected(newStatus);
		}
		if (affects)
		{
			UpdateCache(dup);
			SyncLocalCache(true);
		}
	}

	@Override
	public void ServiceDetector_OnResult(TServiceDetectorResult result, boolean isCaptive,
			String apIpAddress, int testCount, WfOpnConnectNotificationParamsItf opnConnectNotifParams, long detectionTimeMs,
			TAutoModeCaptiveStatus autoModeCaptiveStatus)
	{
		boolean hasInternet = result.hasInternet();
		
		// Notify server talker if it exists.
		LOG.i("ApMgr", "Got internal service detection result: hasInternet=", hasInternet,
				", ServiceDetectorResult=", WfTypeStr.TServiceDetectorResult_(result), ",captive=", isCaptive);
		// The server talker hears every result, even one that arrives while not connected.
		if (mServerTalker != null) {
			mServerTalker.OnInternetTestResult(hasInternet);
		}
		
		boolean affects = false;
		AccessPoint dup = null;
		synchronized (mLocker) {
			// The keep flag is cleared before the connection check, so a result that arrives while
			// disconnected still clears it.
			mKeepCurrentConnection = false;

			AccessPoint currentAp = (AccessPoint)GetConnectedAccessPoint();

			if (currentAp == null) {
				WfLog.Warn("ApMgr", "Got service detection results while not connected");
				return;
			}
			WfLog.Debug("ApMgr", ApMsg(currentAp, "Internet test result: " + WfTypeStr.TServiceDetectorResult_(result) + ",captive=" + isCaptive));

			if (hasInternet) {
				mConnectedAndHasInternet = true;

				// The tile cache is marked verified only when the AP is not already recorded as
				// captive. This is checked before this result is stored below.
				if (!currentAp.IsCaptive()) {
					mWiFiTileLocalCache.SetWiFiInternetVerified();
				}
				
				// Let the WiFi controller know that Internet was found.
				if (mWiFiController != null) {
					mWiFiController.OnWiFiInternetFound();
				}
			} else {
				// OPN Wrong-credentials
				HandleWrongCredentials(currentAp, result);

				if (autoModeCaptiveStatus == TAutoModeCaptiveStatus.ACS_DISCONNECT) {
					WfLog.Debug("ApMgr", "Disconnect from captive in auto-connection mode"); 
					mShouldDisconnectFromSpot = true;
				} else if (autoModeCaptiveStatus == TAutoModeCaptiveStatus.ACS_STAY_CONNECTED) {
					WfLog.Debug("ApMgr", "Stay connected to captive in auto-connection mode");
					mKeepCurrentConnection = true;
				}
			}

			if (!TextUtils.isEmpty(apIpAddress)) {
				currentAp.setApIpAddress(apIpAddress);
			}

			affects |=currentAp.SetInternetTestResult(result, isCaptive, mConnectedByWeFi, mAccessPoints);
			// A failed test is also charged to the last suggested AP when it has a different BSSID
			// from the one actually connected.
			if(!hasInternet && mLastSuggested != null && !SameBssidAsSuggested(currentAp)){
				affects |=mLastSuggested.SetInternetTestResult(result, isCaptive, mConnectedByWeFi, mAccessPoints);
			}
			// Handle OPN connect notification params
			HandleOpnNotifParams(currentAp, hasInternet, opnConnectNotifParams);
			
			// Update WeFi OPN bypass status (if "captive" detected, etc) 
			if (isCaptive || currentAp.IsCaptive()) {
				TWeFiOpnBypassStatus oldStatus = currentAp.GetWeFiOpnBypassStatus();
				TWeFiOpnBypassStatus newStatus = TWeFiOpnBypassStatus.OBS_NONE;
				// Mapping of bypass statuses. A bypassed-by-WeFi result gives OBS_WEFI. Any other
				// no-Internet result except plain WF_SERVICE_NO_INTERNET gives OBS_USER. An
				// existing OBS_WEFI becomes OBS_WEFI_REPORTED.
				if (result == TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI 
						|| result == TServiceDetectorResult.WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI) {
					newStatus = TWeFiOpnBypassStatus.OBS_WEFI;
				} else if (!hasInternet && result != TServiceDetectorResult.WF_SERVICE_NO_INTERNET) {
					newStatus = TWeFiOpnBypassStatus.OBS_USER;
				} else if (oldStatus == TWeFiOpnBypassStatus.OBS_WEFI) {
					newStatus = TWeFiOpnBypassStatus.OBS_WEFI_REPORTED;
				}
				
				LOG.d("ApMgr", " newStatus=",newStatus);
				// OBS_NONE means "no change", so this path never resets a status to OBS_NONE.
				if (newStatus!=TWeFiOpnBypassStatus.OBS_NONE)
				{
					if (oldStatus != newStatus) {
						WfLog.Debug("ApMgr", new StringBuilder(ApMsg(currentAp, "ServiceDetector_OnResult")).
								append(", newStatus=").append(newStatus));
						affects |= currentAp.SetWeFiOpnBypassStatus(newStatus, TLocalCacheEffect.ALC_AFFECTS);
					}
				}
			}
			dup = currentAp.Duplicate();
			// The suggestion is consumed by every result, whether or not Internet was found.
			mLastSuggested = null;
		}
		if (affects)
		{
			// Observers are notified before the bad-spot check, so they see the new test result
			// first.
			NotifyChange("Service detector result");
		}
		// Check whether the connected spot needs to be disconnected from.
		HandleBadConnectedSpot();
		NotifyServiceDetectorResult(dup,result, testCount, detectionTimeMs);

		if (affects) {
			UpdateCache(dup);
			SyncLocalCache(true);
			// dup reflects the state after SetInternetTestResult, so this uses the updated captive
			// flag.
			if (dup.IsCaptive()) {
				// Update locally cached SSIDs
				Ssid ssid = dup.GetSsid();

				if (hasInternet) {
					mLocalSsidCache.OnCaptiveSuccessfulLogin(ssid);
				} else if (isCaptive) {
					mLocalSsidCache.OnCaptiveLoginFailure(ssid);
				}
			}
		}

		// If we do not have Internet in automatic mode - then rescan is initiated.
		if (!hasInternet && mConnMode == TConnMode.WCM_AUTOMATIC) {
			WfLog.Debug("ApMgr", "Internet was not found on current connection: Initiating a scan");
			DoScan();
		}
	}
	private void HandleWrongCredentials(AccessPoint currentAp, TServiceDetectorResult result) {
		WfOpnWifiItf opnDetails = currentAp.GetOpnDetails();
		if (opnDetails == null) {
			return;
		}
		boolean wrongCredentials = false;
		switch (result) {
			case WF_SERVICE_INTERNET:
			case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
				wrongCredentials = false;
				break;
			case WF_SERVICE_WISPR_LOGIN_REJECTED:
				wrongCredentials = true;
				break;
			// Results other than the three listed say nothing about credentials, so the observer
			// is not notified.
			default: return;
		}
		// Notify realm login observer whether credentials are wrong
		if (mOpnRealmLoginObserver != null) {
			String realmUrl = opnDetails.GetRealmId();
			try {
				WfLog.Debug("ApMgr", new StringBuilder("Notify wrong creds: realm=\"").append(realmUrl).append("\", wrong=").append(wrongCredentials));
				mOpnRealmLoginObserver.OpnRealmLogin_OnWrongCredentials(realmUrl, wrongCredentials);
			} catch (WfException ex) {
				WfLog.Err("ApMgr", new StringBuilder("HandleWrongCredentials: exception while notifying observer: ").append(ex.getMessage()));
			}
		}
	}
	private void HandleOpnNotifParams(AccessPoint connectedAccessPoint, boolean hasInternet, WfOpnConnectNotificationParamsItf opnConnectNotifParams) {
		// If params are null or if it's not an OPN spot - stop here
		if (opnConnectNotifParams == null || connectedAccessPoint.GetOpnDetails() == null) {
			return;
		}
		Ssid ssid = connectedAccessPoint.GetSsid();
		long nowUtcTimeMs = LocalTime();
		Bssid bssid = connectedAccessPoint.GetBssid();
		// If login succeeded - notify login success
		if (opnConnectNotifParams.WisprLoginSucceeded()) {
			NotifyOpnLoginSuccessful(nowUtcTimeMs, bssid, ssid);
		// If connect failed - notify connect failure
		} else if (opnConnectNotifParams.ConnectFailed()) {
			NotifyOpnConnectFailed(nowUtcTimeMs, bssid, ssid, opnConnectNotifParams);
		} else if (hasInternet) {
			// If internet-test passed on WPA2-Enterprise spot - it means that OPN connect was a success
			if (connectedAccessPoint.GetEncMode() == TEncMode.ENC_WPA2_ENTERPRISE) {
				NotifyOpnLoginSuccessful(nowUtcTimeMs, bssid, ssid);
			}
		}
	}

	private void NotifyOpnConnectFailed(long nowUtcTimeMs, Bssid bssid, Ssid ssid, WfOpnConnectNotificationParamsItf opnConnectNotifParams) {
		OpnConnectFailed opnConnectFailed = new OpnConnectFailed(nowUtcTimeMs, bssid, ssid, 
				opnConnectNotifParams.WisprStatus(), opnConnectNotifParams.FailReason());
		mBehaviorMgr.Notify(opnConnectFailed);
	}
	private void NotifyOpnLoginSuccessful(long nowUtcTimeMs, Bssid bssid, Ssid ssid) {
		OpnLoginSuccessful opnLoginSuccessful = new OpnLoginSuccessful(nowUtcTimeMs, bssid, ssid);
		mBehaviorMgr.Notify(opnLoginSuccessful);
	}

	@Override
	public void ServiceDetector_MeasuredCaptiveDetails(
			TCaptiveLoginType type, final String domain, final String params) 
	{
		WfLog.Debug("ApMgr", "MeasuredCaptiveDetails: "
				+ "type=" + WfTypeStr.TCaptiveLoginType_(type)
				+ ",domain=" + domain
				+ ",params=" + params);
		AccessPoint ap = null;
		boolean changed=false;
		synchronized (mLocker) 
		{
			ap = (AccessPoint)GetConnectedAccessPoint();

			if (ap == null) {
				WfLog.Warn("ApMgr", "MeasuredCaptiveDetails: connected ap is null");
				return;
			}

			// The cache is updated only when the captive details differ from the stored ones.
			changed |=ap.SetMeasuredCaptiveDetails(type,domain,params);
		}
		if (changed)
		{
			NotifyChange("Measured captive details");
			UpdateCache(ap);
		}
	}

	@Override
	public void ServiceDetector_MeasuredWisprDetails(
			final String nasId, final String nasReq, final String loginUrl,
			final String abortUrl, TWisprProxyValues proxyValues,
			final String logoffUrl) 
	{
		WfLog.Debug("ApMgr", "MeasuredWisprDetails: "
				+ "net=" + nasId
				+ ",loc=" + nasReq
				+ ",login=" + loginUrl
				+ ",abort=" + abortUrl
				+ ",proxy=" + WfTypeStr.TWisprProxyValues_(proxyValues)
				+ ",logoff=" + logoffUrl);
		AccessPoint ap = null;
		synchronized (mLocker) 
		{
			ap = (AccessPoint)GetConnectedAccessPoint();

			if (ap == null) {
				WfLog.Warn("ApMgr", "MeasuredWisprDetails: connected ap is null");
				return;
			}

			// The cache update always runs, whether or not the WISPr details changed.
			ap.SetWisprLocalResults(nasId,nasReq,loginUrl,abortUrl,proxyValues,logoffUrl);
		}
		UpdateCache(ap);
	}
	
	@Override
	public boolean SetDegradedService(final Bssid bssid, boolean bDegraded) 
	{
		long degradationThreshold = WfApQuality.mRxThresholdBps;
		long averageRxBps = mBehaviorMgr.GetAverageRxBps();
		// A report only counts as a threshold hit when the average is negative or above the
		// threshold. With a threshold of 1000, an average of 5000 or -1 is a hit, while 0 through
		// 1000 is not.
		boolean thresholdReached = !(averageRxBps >= 0 && averageRxBps <= degradationThreshold);

		if (WfLog.mLevel>=4)
		{
			WfLog.Debug("ApMgr", new StringBuilder(BssidActionColonString("SetDegradedService(",bssid)).append( bDegraded).
					append("),threshold=").append(thresholdReached).
					append("(").append(averageRxBps).append("/").append(degradationThreshold).append(")"));
		}

		// A degraded report that hits the threshold is accepted and returns true, but the AP is
		// never looked up or marked.
		if (bDegraded && thresholdReached) return true;
		
		AccessPoint foundAp = null;
		boolean changed = false;
		boolean scanAfterDegradation = false;
		synchronized (mLocker) 
		{
			foundAp = GetApOrWarn(bssid, "SetDegradedService");
			if (foundAp == null)
			{
				return false;
			}
			
			changed |= SetDegradedService(foundAp, bDegraded);
			scanAfterDegradation = ScanAfterDegradationReport(bDegraded);
		}
		
		// The scan and the observer calls run outside mLocker.
		if (scanAfterDegradation) {
			WfLog.Debug("ApMgr", new StringBuilder("Initiating scan #").append(mNumScansForDegradation).append(" due to degradation"));
			DoScan();
		}

		if (changed) 
		{
			NotifyChange("Degradation changed");
			if (bDegraded) {
				// Observers hear about degradation only when the flag actually changed to
				// degraded.
				mObserver.ApMgr_OnDegradedService(foundAp);
			}
		}

		return true;
	}
	
	/**
	 * Called under mLocker. The counter limits scans per degradation period, and any non-degraded
	 * report starts a new period.
	 */
	private boolean ScanAfterDegradationReport(boolean degraded) {
		if (!degraded) {
			mNumScansForDegradation = 0;
			return false;
		}
		
		// At most 3 scans per degradation period
		if (mNumScansForDegradation >= 3) {
			WfLog.Debug("ApMgr", "Not performing scan after degradation, because maximum scans for degradation has been reached");
			return false;
		}
		
		if (!ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN)) {
			WfLog.Debug("ApMgr", "Not performing scan after degradation, because conditions do no allow reselection");
			return false;
		}

		// The counter is incremented only when a scan will actually be started.
		mNumScansForDegradation++;
		return true;
	}
	
	@Override
	public boolean SetUserPreference(final Bssid bssid, TUserPreference userPref, boolean desensitize) 
	{
		WfLog.Debug("ApMgr", new StringBuilder(BssidActionColonString("SetUserPreference",bssid)).append(WfTypeStr.TUserPreference_(userPref)));
		
		Ssid ssid = null;
		TEncMode encMode = null;
		synchronized (mLocker)
		{
			// Only SSID and encryption mode are taken from the AP. The preference is applied per
			// network outside the lock.
			AccessPoint oneAp = GetApOrWarn(bssid, "SetUserPreference");
			if (oneAp == null)
			{
				// False means the BSSID is unknown. Otherwise the result is true even if the
				// preference is unchanged.
				return false;
			}
			ssid = oneAp.GetSsid();
			encMode = oneAp.GetEncMode();
		}
		DoSetUserPreference(ssid, encMode, userPref,desensitize);
		return true;
	}

	@Override
	public void SetUserPreference(final Ssid ssid,TEncMode encMode, TUserPreference userPref, boolean desensitize)
	{
		WfLog.Debug("ApMgr", new StringBuilder("(>) ").append("SetUserPreference(").append(S(ssid)).append(",").
				append(encMode).append(",").append(userPref));
		DoSetUserPreference(ssid, encMode, userPref,desensitize);
	}
	
	@Override
	public boolean SetAffinity(final Bssid bssid, TAffinity affinity) 
	{
		new LogUseCase().log("ApMgr", "bssid = " + bssid + " value = " + affinity);
		WfLog.Debug("ApMgr", new StringBuilder(BssidActionColonString("SetAffinity",bssid)).append(WfTypeStr.TAffinity_(affinity)));
		
		boolean changed = false;
		synchronized (mLocker) 
		{
			AccessPoint foundAp = GetApOrWarn(bssid, "SetAffinity");
			if (foundAp == null)
			{
				return false;
			}
			
			changed |= DoSetAffinity(foundAp, affinity);
		}
		if (changed) 
		{
			NotifyChange("AP affinity changed");
		}
		// Returns true for any known BSSID, even when the affinity did not change.
		return true;
	}

	@Override
	public boolean SetPremiumCredentials(final String providerName, final String userName,
			final String password) 
	{
		WfLog.Debug("ApMgr", "SetPremiumCredentials");

		// Credentials count as set only when both strings are non-null and non-empty. Anything
		// else is treated as a request to clear the provider.
		boolean setCreds = (userName != null && password != null && userName.length() > 0 && password.length() > 0) ? 
				true : false;
		
		// The provider check runs before the lock is taken, and an unknown provider makes the call
		// fail.
		if (!ProviderExists(providerName)) {
			WfLog.Err("ApMgr", new StringBuilder("Provide \"").append(providerName).append("\" does not exist"));
			return false;
		}

		boolean changed = false;
		synchronized (mLocker) 
		{
			int providerPos = mProvidersWithCreds.indexOf(providerName);
			boolean foundProvider = providerPos >= 0 ? 
					true : false;
			StringBuilder sb = new StringBuilder(mProvidersWithCreds);

			// If action was a no-op
			if (setCreds == foundProvider) {
				return true;
			} else if (setCreds) {
				//add provider
				sb.append(providerName);
			} else {
				//remove provider
				int length = providerName.length();
				// The name is removed by position and length from the concatenated list. For
				// example, with "AB" + "C" = "ABC", removing "B" found at index 1 leaves "AC".
				// indexOf matches the first occurrence only.
				sb.replace(providerPos, providerPos + length, "");
			}
			
			mProvidersWithCreds = sb.toString();
	
			// Update premium user/pass for all AccPoints
			changed |= UpdatePremiumCredsForAllSpots(); 
		}
		if (changed) 
		{
			NotifyChange("Premium credentials changed");
		}
		return true;
	}

	private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Cross);

	private final CriticalLocker		mLocker;
	private BehaviorMgrInternalItf	mBehaviorMgr;
	private AccessPoint				mLastSuggested = null;
	private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;
	private WfOpnRealmLoginObserverItf mOpnRealmLoginObserver;
	private ServerTalkerItf mServerTalker; // = null
	private boolean mConnectedAndHasInternet; // = false
	private boolean mConnectedByWeFi;
	private WfWiFiControllerApObserverItf mWiFiController;
	private boolean mKeepCurrentConnection; // = false
	private boolean mShouldDisconnectFromSpot; // = false
	private WfSsidCache 	mLocalSsidCache;
	private WfWiFiTileLocalCache mWiFiTileLocalCache;
	private int mNumScansForDegradation = 0;
	private Map <Bssid, AccessPoint> 		mAccessPoints;
	private ServiceDetectorAdv 				mServiceDetector;
	private ApMgrObserverItf 				mObserver;
	private String mProvidersWithCreds; 	//concatenated names of premium providers with credentials
	
	private enum TMergeReason {
		MGR_NORMAL_SCAN,
		MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
		MGR_SPOC_CLICKED, 
		MGR_NOTIFICATION_CLEARED,
		MGR_PRIORITIZE_NETWORKS,
		MGR_RESELECTION_AFTER_SCREEN_ON;
	}
}
