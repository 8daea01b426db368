/*
 * Keeps one shared offload state snapshot and reports its changes to a single registered observer.
 * Public notify methods and config callbacks post their work as OFFLOAD pool tasks, which update
 * mState and then hand the observer the result of mState.clone(). register() subscribes to the cnc
 * and groups config paths. It then seeds the user identity and domain/group data, and only after
 * that stores the observer and calls onRegistered with the full state. The user identity is
 * re-read every hour by a self-rescheduling one-shot timer.
 */
package com.bratenor.engine.offload;

import android.text.TextUtils;

import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.offload.IOffloadStateObserver;
import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.types.TAffinity;
import com.bratenor.types.WfVersion;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiScheduledFuture;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.StringTokenizer;

/**
 * Process-wide singleton. Every field read and written by the OFFLOAD tasks below belongs to
 * INSTANCE.
 */
public class WfOffloadStateMgr implements WfAuditConnObserverItf, WfConfigObserverItf
{
	private static final LoggerWrapper THIS_LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_STT);
	private static final WfOffloadStateMgr INSTANCE = new WfOffloadStateMgr();
	// one hour
	private static final long HANDLE_USER_IDENTIFY_SCHEDULER = 3600000L;

	/**
	 * Current state; observers only ever receive clones of it from the methods here.
	 */
	private WfOffloadState mState;
	/**
	 * The only observer; a later register() call replaces the previous one.
	 */
	private IOffloadStateObserver mObserver;
	private String mObserverName;
	/**
	 * Pending hourly re-check of the user identity, or null when none is scheduled.
	 */
	private WeFiScheduledFuture mScheduledFuture;

	// NOTE: shall we move this to OsObjects?
	private final String SIM_CONF_PATH="/wefi/preferences/sim";

	/**
	 * Private so that INSTANCE is the only instance.
	 */
	private WfOffloadStateMgr()
	{
		mState = new WfOffloadState();
	}

	public static WfOffloadStateMgr getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The config observers are added before the pool task runs, so a cnc or groups change can
	 * arrive before mObserver is set. A failure to add them is only logged and registration
	 * continues.
	 */
	public void register(final IOffloadStateObserver observer)
	{
		final WfConfigItf config = CoreFactory.GetConfig();
		// register to the needed config values
		String cncPath = BaseUtilExt.buildStr("/wefi/confidential", "/", "cnc");
		String groupsPath = BaseUtilExt.buildStr("/wefi/runtime" , "/", "groups");
		try 
		{
			config.AddObserver( cncPath, this);
			config.AddObserver( groupsPath, this);
		}
		catch (WfException e)
		{
			THIS_LOG.e("Failed to add WfConfig observer, cncPath=", cncPath, ", groupsPath=", groupsPath, ", error=", e);
		}
		// The identity and groups are refreshed before mObserver is assigned, so any change they
		// find is applied to mState without a callback. The observer then gets everything at once
		// through onRegistered.
		new WeFiRunnable(PoolExecutor.OFFLOAD, "OnRegistered")
		{
			@Override
			public void onRun()  throws Exception
			{
				handleUserIdentify();
				String groups = config.GetString("/wefi/runtime", "groups", null);
				handleGroups(groups);
				mObserver = observer;
				mObserverName = mObserver.getClass().getSimpleName();
				callOnRegistered();
			}
		}.submitOnThreadPool();
	}


	/**
	 * Expects exactly two ';' tokens; the first is ignored and the second must hold at least three
	 * ':' tokens, of which the first two are domain and group. Example: "x;5:7:9" gives domain 5
	 * and group 7. "x;5:7" (two parts) or "a;b;c" (three tokens) are rejected, and because
	 * StringTokenizer skips empty tokens, ";5:7:9" counts as one token and is rejected.
	 */
	private void handleGroups(String groups)
	{
		boolean isLegalValue = false;
		int domain = 0;
		int group = 0;
		if (!TextUtils.isEmpty(groups))
		{
			StringTokenizer stringTokenizer = new StringTokenizer(groups, ";");
			if (stringTokenizer.countTokens() == 2)
			{
				stringTokenizer.nextToken();
				String strDomainGroup = stringTokenizer.nextToken();
				StringTokenizer stringTokenizerDomainGroup = new StringTokenizer(strDomainGroup, ":");
				if (stringTokenizerDomainGroup.countTokens() >= 3)
				{
					String strDomain = stringTokenizerDomainGroup.nextToken();
					String strGroup = stringTokenizerDomainGroup.nextToken();
					try
					{
						domain = Integer.valueOf(strDomain);
						group = Integer.valueOf(strGroup);
						isLegalValue = true;
					}
					catch (NumberFormatException e)
					{
						domain = 0;
						group = 0;
					}
				}
			}
		}

		if (!isLegalValue)
			THIS_LOG.d("handleGroups: but groups value is not legal, groups=", groups);

		// An unparsable value keeps existing engine data unchanged. Only when no engine data
		// exists yet is it created, with domain 0 and group 0.
		if (!isLegalValue && mState.getEngineData() != null)
			return;
		
		final String domainId = EnginePrefs.getInstance().getDomainId();
		notifyDomainAndGroup(domainId, domain, group);
	}

	private void callOnRegistered()
	{
		if (mObserver != null)
		{
			WfOffloadState clonedState = mState.clone();
			mObserver.onRegistered(clonedState);
			THIS_LOG.d(mObserverName, ".onRegistered called");
		}
	}

	/**
	 * Runs on the OFFLOAD pool and reschedules itself at the end, so it recurs every
	 * HANDLE_USER_IDENTIFY_SCHEDULER ms. Cancelling the pending future first keeps a second call,
	 * such as from a repeated register(), from starting a parallel chain.
	 */
	private void handleUserIdentify()
	{
		THIS_LOG.d("HandleUserIdentify called");
		if (mScheduledFuture != null) {
			mScheduledFuture.cancel(true);
			mScheduledFuture = null;
		}
		WfUserIdentify oldUserIdentify = mState.getUserIdentify();
		String mdnSha256 = OsObjects.factory().getMobileDirectoryNumberSha256();
		// When the OS gives no hashed mdn, the value stored under SIM_CONF_PATH is used. A read
		// failure is only logged and leaves the empty value.
		if (TextUtils.isEmpty(mdnSha256))	{
			try	{
				// TODO - Shall we move this to OsObjects
				mdnSha256 = WfConfig.GetInstance().GetString(SIM_CONF_PATH, "mdn", mdnSha256);
			} catch (Exception e) {
				THIS_LOG.e(e);
			}
		}

		String mdnDigitsSha256 = OsObjects.factory().getMdnDigitsOnlySha256();
		if (TextUtils.isEmpty(mdnDigitsSha256))
		{
			try
			{
				// TODO - Shall we move this to OsObjects
				mdnDigitsSha256 = WfConfig.GetInstance().GetString(SIM_CONF_PATH, "mdnDigits", mdnDigitsSha256);
			}
			catch (Exception e)
			{
				THIS_LOG.e(e);
			}
		}

		String imeiSha256 = OsObjects.factory().getImeiSha256();
		String simSerialSha256 = OsObjects.factory().getSimSerialNumberSha256();
		String simSerialNoPadSha256 = OsObjects.factory().getSimSerialWithoutSuffixSha256();

		// Only mdn, imei and the padded SIM serial decide whether the identity changed. A change
		// in mdnDigits or the unpadded serial alone does not produce a notification.
		if (oldUserIdentify == null ||
			!TextUtils.equals(oldUserIdentify.getMdn(), mdnSha256) ||
			!TextUtils.equals(oldUserIdentify.getImei(), imeiSha256) ||
			!TextUtils.equals(oldUserIdentify.getSimSerialNumber(), simSerialSha256))
		{
			// The cnc carries over from the old identity. It is read from EnginePrefs only on
			// first run or while the old value is 0.
			long cnc = (oldUserIdentify != null) ? oldUserIdentify.getCnc() : 0;
			if (cnc == 0)
			{
				cnc = EnginePrefs.getInstance().getWfConfidentialCnc();
			}

			WfUserIdentify userIdentify = new WfUserIdentify(cnc, mdnSha256, mdnDigitsSha256, imeiSha256, simSerialSha256, simSerialNoPadSha256);
			notifyUserIdentifyChanged(userIdentify);
		}

		// The timer only posts the real work onto the OFFLOAD pool, so the recursive call runs
		// there like the first one.
		mScheduledFuture = WeFiThreadPool.scheduleOneTimeTask(new WeFiTimerTask("HandleUserId Scheduler")
		{
			@Override
			public void onTimerRun()
			{
				new WeFiRunnable(PoolExecutor.OFFLOAD, "HandleUserId")
				{

					@Override
					public void onRun() throws Exception
					{
						handleUserIdentify();
					}
				}.submitOnThreadPool();
			}
		}, HANDLE_USER_IDENTIFY_SCHEDULER);
	}

	/**
	 * Runs the update inline when the current thread's name equals PoolExecutor.OFFLOAD.name();
	 * otherwise it submits a task, so mState is updated from that pool either way.
	 */
	private void notifyUserIdentifyChanged(final WfUserIdentify userIdentify)
	{
		String curThreadName = Thread.currentThread().getName();
		if (TextUtils.equals(PoolExecutor.OFFLOAD.name(), curThreadName))
		{
			notifyUserIdentifyChangedTask(userIdentify);
		}
		else
		{
			new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyUserIdentifyChanged")
			{
				@Override
				public void onRun() throws Exception
				{
					notifyUserIdentifyChangedTask(userIdentify);
				}
			}.submitOnThreadPool();
		}
	}

	private void notifyUserIdentifyChangedTask(final WfUserIdentify userIdentify)
	{
		mState.setUserIdentify(userIdentify);
		if (mObserver != null)
		{
			WfOffloadState clonedState = mState.clone();
			mObserver.onUserIdentifyChanged(clonedState);
		}
		else
		{
			THIS_LOG.d("notifyUserIdentifyChanged: mObserverName is null");
		}
	}

	/**
	 * A null measurement, or one equal to the stored one, is dropped with no callback. Repeated
	 * identical readings therefore notify only once.
	 */
	public void notifyTraffic(final TrafficMeasurement trafficMeasurement)
	{
		new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyTraffic")
		{
			@Override
			public void onRun() throws Exception
			{
				TrafficMeasurement oldTrafficMeasurement = mState.getTrafficMeasurement();
				if ((trafficMeasurement == null) ||
					trafficMeasurement.equals(oldTrafficMeasurement))
				{
					THIS_LOG.d("notifyTraffic: But current Traffic equals to previous");
					return;
				}
				mState.setTrafficMeasurement(trafficMeasurement);
				if (mObserver != null)
				{
					WfOffloadState clonedState = mState.clone();
					mObserver.onTraffic(clonedState);
				}
				else
				{
					THIS_LOG.d("notifyTraffic: mObserverName is null");
				}
			}
		}.submitOnThreadPool();
	}

	/**
	 * A null access point is ignored and nothing is posted.
	 */
	public void notifyInternetTestResults(final AccessPointItf activeAp)
	{
		if (activeAp != null)
		{
			new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyInternetTestResults")
			{
				@Override
				public void onRun()  throws Exception
				{
					String ssid = activeAp.GetSsid().toString();
					String bssid = activeAp.GetBssid().toString();
					boolean hasInternet = activeAp.HasInternet();
					TApType apType = createApType(activeAp);
					TCaptiveBypassOwner bypassOwner = createCaptiveBypassOwner(activeAp.GetWeFiOpnBypassStatus());
					mState.setInternetState(ssid, bssid, hasInternet, apType, bypassOwner);
					if (mObserver != null)
					{
						WfOffloadState clonedState = mState.clone();
						mObserver.onInternetStateChanged(clonedState);
					}
					else
					{
						THIS_LOG.d("notifyInternetTestResults: mObserverName is null");
					}
				}
			}.submitOnThreadPool();
		}
	}

	public void notifyWifiConnected(final AccessPointItf activeAp, final WeFiConnectionModeType connModeType)
	{
		if (activeAp != null)
		{
			new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyWifiConnected")
			{
				@Override
				public void onRun()  throws Exception
				{
					String ssid = activeAp.GetSsid().toString();
					String bssid = activeAp.GetBssid().toString();
					boolean hasInternet = activeAp.HasInternet();
					// Only the two AUTO_ON connection modes count as established by the app; every
					// other mode, including null, maps to NOT_WEFI.
					boolean isWefiApp = (connModeType == WeFiConnectionModeType.AUTO_ON_SCRN_OFF || connModeType == WeFiConnectionModeType.AUTO_ON_SCRN_ON);
					TWifiConnEstablisher connEstablisher = isWefiApp ? TWifiConnEstablisher.WEFI : TWifiConnEstablisher.NOT_WEFI;
					TProfileCreator profileCreator = (activeAp.GetProfileStatus() == TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI) ? TProfileCreator.WEFI : TProfileCreator.USER;
					TApType apType = createApType(activeAp);
					TAffinity affinity = activeAp.GetAffinity();
					TCaptiveBypassOwner bypassOwner = createCaptiveBypassOwner(activeAp.GetWeFiOpnBypassStatus());
					// The screen flag is taken from mState, as last stored by notifyIsScreenOn,
					// rather than from the caller.
					mState.setWifiConnected(ssid, bssid, hasInternet, connEstablisher, profileCreator, apType, affinity, bypassOwner, mState.isScreenOn());
					if (mObserver != null)
					{
						WfOffloadState clonedState = mState.clone();
						mObserver.onWifiConnected(clonedState);
					}
					else
					{
						THIS_LOG.d("notifyWifiConnected: mObserverName is null");
					}
				}
			}.submitOnThreadPool();
		}
	}

	/**
	 * OBS_WEFI and OBS_WEFI_REPORTED both map to WEFI, OBS_USER maps to USER, and any other status
	 * gives NA. Because this is an enum switch, a null status throws NullPointerException.
	 */
	private TCaptiveBypassOwner createCaptiveBypassOwner(TWeFiOpnBypassStatus bypassStatus)
	{

		TCaptiveBypassOwner captiveBypassOwner = TCaptiveBypassOwner.NA;
		switch (bypassStatus)
		{
			case OBS_USER:
				captiveBypassOwner = TCaptiveBypassOwner.USER; 
				break;

			case OBS_WEFI: // intentional fall through
			case OBS_WEFI_REPORTED:
				captiveBypassOwner = TCaptiveBypassOwner.WEFI;
				break;

			default:
				break;
		}

		return captiveBypassOwner;
	}

	/**
	 * Any encryption mode other than ENC_NONE is ENCRYPTED. Unencrypted access points are OPEN
	 * unless captive, in which case the login type picks the captive kind and unknown types fall
	 * to CAPTIVE_UNKOWN_LOGIN_TYPE.
	 */
	private TApType createApType(AccessPointItf activeAp)
	{
		TApType apType = TApType.ENCRYPTED;
		if (activeAp.GetEncMode() == TEncMode.ENC_NONE)
		{
			if (activeAp.IsCaptive())
			{
				TCaptiveLoginType loginType = activeAp.GetLoginType();
				switch (loginType)
				{
					case CLT_ACCEPT_TERMS:
						apType = TApType.CAPTIVE_ACCEPT_TERMS;
						break;

					case CLT_CREDENTIALS:
						apType = TApType.CAPTIVE_CREDENTIALS;
						break;

					default:
						apType = TApType.CAPTIVE_UNKOWN_LOGIN_TYPE;
						break;
				}
			}
			else
			{
				apType = TApType.OPEN;
			}
		}
		return apType;
	}

	public void notifyApAffinityChanged(final TAffinity apAffinity)
	{
		new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyApAffinityChanged")
		{
			@Override
			public void onRun() throws Exception
			{
				mState.setApAffinity(apAffinity);
				if (mObserver != null)
				{
					WfOffloadState clonedState = mState.clone();
					mObserver.onApCategoryChanged(clonedState);
				}
				else
				{
					THIS_LOG.d("notifyApAffinityChanged: mObserverName is null");
				}
			}
		}.submitOnThreadPool();
	}

	public void notifyWifiDisconnected()
	{
		new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyWifiDisconnected")
		{
			@Override
			public void onRun()  throws Exception
			{
				// A disconnect while no access point is stored produces no callback, so repeated
				// disconnect events notify once.
				if (mState.getAccessPoint() == null)
				{
					THIS_LOG.d("notifyWifiDisconnected: Wi-Fi was already disconnected");
					return;
				}
				mState.setWifiDisconnected();
				if (mObserver != null)
				{
					WfOffloadState clonedState = mState.clone();
					mObserver.onWifiDisconnected(clonedState);
				}
				else
				{
					THIS_LOG.d("notifyWifiDisconnected: mObserverName is null");
				}
			}
		}.submitOnThreadPool();
	}

	/**
	 * Like the audit session id and location setters below, this only updates mState without a
	 * callback. The value reaches the observer in the next cloned state sent by another
	 * notification.
	 */
	public void notifyIsScreenOn(final boolean isScreenOn)
	{
		new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyIsScreenOn")
		{
			@Override
			public void onRun()  throws Exception
			{
				mState.setIsScreenOn(isScreenOn);
			}
		}.submitOnThreadPool();
	}
	
	
	private void notifyAuditSessionId(final long wifiAuditSessId)
	{
		new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyAuditSessionId")
		{
			@Override
			public void onRun()  throws Exception
			{
				mState.setAuditSessionId(wifiAuditSessId);
			}
		}.submitOnThreadPool();
	}
	
	
	public void notifyLocation(final ILocation location)
	{
		new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyLocation")
		{
			@Override
			public void onRun()  throws Exception
			{
				mState.setLocation(location);
			}
		}.submitOnThreadPool();
	}

	private void notifyDomainAndGroup(final String domainId, final int domain, final int group)
	{
		String curThreadName = Thread.currentThread().getName();
		if (TextUtils.equals(PoolExecutor.OFFLOAD.name(), curThreadName))
		{
			notifyDomainAndGroupTask(domainId, domain, group);
		}
		else
		{
			new WeFiRunnable(PoolExecutor.OFFLOAD, "notifyDomainAndGroup")
			{
				@Override
				public void onRun() throws Exception
				{
					notifyDomainAndGroupTask(domainId, domain, group);
				}
			}.submitOnThreadPool();
		}
	}

	/**
	 * A change of domainId alone, with domain and group unchanged, counts as nothing changed and
	 * is not stored.
	 */
	private void notifyDomainAndGroupTask(String domainId, int domain, int group)
	{
		WfEngineData oldEngineData = mState.getEngineData();
		if ((oldEngineData != null) && (domain == oldEngineData.getDomain()) && (group == oldEngineData.getGroup()))
		{
			THIS_LOG.d("notifyDomainAndGroup: Nothing changed");
			return;
		}
		// The version is rebuilt from WeFiVersionManager on each change.
		long engineVersion = getEngineVersion(oldEngineData);
		WfEngineData engineData = new WfEngineData(engineVersion, domainId, domain, group);
		mState.setEngineData(engineData);
		if (mObserver != null)
		{
			WfOffloadState clonedState = mState.clone();
			mObserver.onDomainOrGroupChanged(clonedState);
		}
		else
		{
			THIS_LOG.d("notifyDomainAndGroup: mObserverName is null");
		}
	}

	private long getEngineVersion(final WfEngineData oldEngineData)
	{
		return WfVersion.Create(WeFiVersionManager.weFiVer()).GetVersion();
	}

	/**
	 * Only WiFi parent connection ids are recorded; other connection types are ignored.
	 */
	@Override
	public void AuditConn_OnParentConnIdCreated(TConnType ConnType, long parentConnId)
	{
		if (ConnType == TConnType.CNT_WIFI)
		{
			notifyAuditSessionId(parentConnId);
		}
	}
	
	
	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf newValue)
	{
		 onConfigValueChange(fullPath, newValue);
	}

	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		 onConfigValueChange(fullPath, newValue);
	}



	/**
	 * Called on the config callback thread. The cnc path is rebuilt here to compare against the
	 * path given to the callback.
	 */
	private void onConfigValueChange(final String fullPath,WfConfigValueItf value)
	{
		String cncPath = BaseUtilExt.buildStr("/wefi/confidential", "/", "cnc");
		String groupsPath = BaseUtilExt.buildStr("/wefi/runtime" , "/", "groups");
		try
		{
			if (fullPath.equals(cncPath))
			{
				Long cnc = value.GetInt64();
				if (cnc != null)
				{
					long newCnc = (long)cnc;
					WfUserIdentify currUserIdentify = mState.getUserIdentify();
					// A cnc of 0 is ignored. It is also ignored before any identity exists, since
					// handleUserIdentify later reads the cnc from EnginePrefs itself. Only the cnc
					// is replaced, on a clone of the current identity.
					if (newCnc != 0x0L && currUserIdentify != null && currUserIdentify.getCnc() != newCnc)
					{
						WfUserIdentify userIdentifyForNotify = currUserIdentify.clone();
						userIdentifyForNotify.setCnc(newCnc);
						notifyUserIdentifyChanged(userIdentifyForNotify);
					}
				}
			}
			else if (fullPath.equals(groupsPath))
			{
				String groups = value.GetString();
				// Parsing runs on this thread, but notifyDomainAndGroup moves the state update
				// onto the OFFLOAD pool.
				handleGroups(groups);
			}
		}
		catch (WfException e)
		{
			THIS_LOG.w("onConfigValueChange: Could not get value of ", fullPath, ". Error was: ", e);
		}
	}

	/**
	 * Removed values are ignored, so the last cnc and groups stay in the state.
	 */
	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue)
	{
	}
}
