/*
 * Implements common Wi-Fi commands over a WiFiCoreMethods wrapper: rate-limited scans, mapping of
 * adapter and supplicant state to a WiFiState, and reading and caching of configured network
 * profiles. getSupplicantState, getWiFiState and resolveWiFiState all read or write
 * m_lastKnownWiFiState, so each result depends on the calls made before it. getConfiguredNets
 * reads profiles from the OS only when profilesChanged reports a change. It filters them, caches
 * them in m_lastApProfiles and hands the list to ProfilesTracker on the ENGINE_CORE pool, so
 * changed profiles reach the OsRequestLstnr. Profiles are written to logs with keys masked.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bratenor.engine.ProfilesTracker;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.wifi.WiFiEapConfigHandler;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseCmdsIMpl implements WiFiCommands
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);
	protected static boolean sPredefinedProfilesCreated = false;
	/**
	 * Minimum gap between successful scan requests, checked against m_lastScanRequestStartTime in
	 * scan.
	 */
	protected static final int SCAN_CALLS_GUARD_MILLISECONDS = 5000;

	protected WiFiCoreMethods m_wifiMngr = null;
	protected WiFiEapConfigHandlerItf m_eapConfigHandler;
	protected OsRequestLstnr m_osReqLstnr;
	protected ProfilesTracker m_profsTrckr;

	protected WiFiState m_lastKnownWiFiState  = WiFiState.UNKNOWN;
	protected List<WifiConfiguration> m_lastApProfiles = new ArrayList<>();
	protected long m_lastDisableNetworksStartTime = 0;
	protected long m_lastDisableAllProfilesExceptCurrent = 0;
	protected long m_disableNetworksTolerance  = 0;
	/**
	 * Start of the current period of being DISCONNECTED while still holding an IP; 0 when no such
	 * period is running.
	 */
	protected long m_lastDisconnectedTime = 0L;
	protected long m_lastScanRequestStartTime = 0L;//in millis
	protected SupplicantState m_lastSupState = SupplicantState.UNINITIALIZED;
	
	protected String m_substringsOfProhibitedSsids[];
	protected static final int DISCONNECTED_WITH_IP_GRACE_MILLISECONDS = 20000;	

	protected static final int DISABLE_PROFILES_TOLERANCE = 5;
	protected static final int DISABLE_PROFILES_CALLS_GUARD_MILLISECONDS = 2000;
	protected static final String PROHIBITED_SSIDS_SEPARATOR = ";";

	protected static final int MAX_SSID_LENGTH = 42;
	protected static final int NO_NETID = -1;
	/**
	 * Static lock, so scan calls on every instance are serialized together.
	 */
	protected static final Object SCAN_CONNECT_LOCK = new Object();
	/**
	 * Starts true so the first getConfiguredNets call always reads from the OS while Wi-Fi is on.
	 */
	protected boolean m_profilesChanged = true;
	protected String mCreatorName;


	public BaseCmdsIMpl(WiFiCoreMethods wifiMethods)
	{
		// Failures are reported, not thrown; if the app instance lookup fails, m_wifiMngr and the
		// later fields stay null.
		try
		{
			mCreatorName = "cname=" + SingleWeFiApp.getInstance().App().getPackageName();
			m_wifiMngr = wifiMethods;
			m_profsTrckr = new ProfilesTracker(this);
			m_eapConfigHandler = new WiFiEapConfigHandler();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}
	@Override
	public boolean scan()
	{
		synchronized(SCAN_CONNECT_LOCK)
		{
			if (! isOn())
			{
				LOG.i("WiFiCmdsImpl.scan activated but WiFi is off - aborting!");
				return false;
			}
			long currTime = WeFiTimeType.currentTimeMillis();
			// A clock set back would make the elapsed time negative and block scans; resetting
			// makes it 0, which rejects this call but lets scans resume once the guard has passed.
			if (m_lastScanRequestStartTime > currTime)
			{//kinda strage but just in case -reset the point of time on which we have previously requested scan to the current time
				m_lastScanRequestStartTime = currTime;
			}
			// With the last request at 10000 ms, a call at 12000 gives 2000 < 5000 and returns
			// false, while a call at 15000 gives 5000 and proceeds. The initial value 0 lets the
			// first call through.
			long timeSinceRequestedLastScan = currTime - m_lastScanRequestStartTime;
			if (timeSinceRequestedLastScan < SCAN_CALLS_GUARD_MILLISECONDS)
			{
				LOG.d("scan called within time diff of " ,timeSinceRequestedLastScan, " ms");
				return false;
			}

			// SCANNING and INVALID or UNINITIALIZED states are only logged; the scan is still
			// started.
			SupplicantState supState = getSupplicantState();
			if (supState == SupplicantState.SCANNING)
			{
				LOG.d("WiFiCmdsImpl.scan: calling startScan when supplicant is already in SCANNING mode");
			}

			if (supState == SupplicantState.INVALID || supState == SupplicantState.UNINITIALIZED)
			{
				LOG.w("Wi-Fi is in a problematic state!!! SupplicantState=", supState);
			}			
			
			boolean scanStarted = m_wifiMngr.startScan();
			if (scanStarted)
			{
				// A failed start leaves the timestamp untouched, so the next call may retry at
				// once.
				m_lastScanRequestStartTime = currTime;//update the time of last call only if scan started successfully
			}
			return scanStarted;
		}	
	}	

	@Override
	public WfProfileItf getWiFiConfExtraInfo(final WifiConfiguration apConf)
	{
		TEncMode inSecuriyType = getWifiConfigurationEncMode(apConf);
		WfProfileItf apProfBase = CrossPlatformBridgeImpl.getProfileInfo(GlobalExt.fromString(apConf.SSID), inSecuriyType);
		return apProfBase;
	}


	@Override
	public SupplicantState getSupplicantState()
	{
		// Stays UNINITIALIZED when connection info is null and becomes INVALID on a
		// SecurityException.
		SupplicantState supplicantState = SupplicantState.UNINITIALIZED;
		try
		{
			WiFiData conInfo = m_wifiMngr.getConnectionInfo();
			if (conInfo != null)
			{
				supplicantState = conInfo.getSupplicantState();
				// Association, handshake and disconnect states also update m_lastKnownWiFiState;
				// the other states leave it as it was.
				switch(supplicantState)
				{
					case ASSOCIATED:
					case ASSOCIATING:
						m_lastKnownWiFiState = WiFiState.ASSOCIATING;
						break;

					case COMPLETED:
					case FOUR_WAY_HANDSHAKE:
					case GROUP_HANDSHAKE:
						m_lastKnownWiFiState = WiFiState.OBTAINING_IPADDR;
						break;

					case DISCONNECTED:
					case DORMANT:
						m_lastKnownWiFiState = WiFiState.DISCONNECTED;
						break;

					case INACTIVE:
					case SCANNING:
					case UNINITIALIZED:
					case INVALID:
						break;
					
					default:
						LOG.e("getSupplicantState: Unknown supp state: ", supplicantState);
						break;
				}
			}
		}
		catch (SecurityException e)
		{
			LOG.w("Error in getSupplicantState: " + Log.getStackTraceString(e));
			supplicantState = SupplicantState.INVALID;
		}
		// Every result is stored, including the fallback values.
		m_lastSupState = supplicantState;
		return supplicantState;
	}

	@Override
	public List<ScanResult> getScanResults()
	{
		List<ScanResult> sRes = m_wifiMngr.getScanResults();
		return sRes;
	}

	@Override
	public WiFiState getWiFiState()
	{
		WiFiState res = getWiFiState(getSupplicantState());
		return res;
	}

	/**
	 * Provide the best judgment of our current WiFiState.
	 * Order of calculation: wifiState; ip; then intent.
	 * NOTE: supStt must be NULL when irrelevant!!! 
	 */
	@Override
	public WiFiState getWiFiState(SupplicantState supStt)
	{
		// Precedence is adapter state first, then a DISCONNECTED supplicant state, then the IP,
		// then the supplicant state. For example, with Wi-Fi enabled, supStt ASSOCIATING and IP 0,
		// the result comes from resolveWiFiState as ASSOCIATING.
		WiFiState res = WiFiState.UNKNOWN;
		int wState = -1;
		int ip = -1;
		try
		{
			wState = m_wifiMngr.getWifiState();			
			if (wState == WifiManager.WIFI_STATE_DISABLED)
			{
				res = WiFiState.DISABLED;
			}
			else if (wState == WifiManager.WIFI_STATE_DISABLING)
			{
				res = WiFiState.DISABLING;
			}
			else if (wState == WifiManager.WIFI_STATE_ENABLING)
			{
				res = WiFiState.ENABLING;
			}
			else if (wState == WifiManager.WIFI_STATE_UNKNOWN)
			{
				// the state stays UNKNOWN
			}
			else if (SupplicantState.DISCONNECTED.equals(supStt))
			{//checked before the ip, which might still be left from the previous connection
				res = WiFiState.DISCONNECTED;
			}		
			else
			{
				ip = this.getIp();
				if (ip != 0)
				{
					// having an ip means we are connected
					res = WiFiState.CONNECTED;
				}
				else
				{
					// If the previous result was CONNECTED and the IP is now 0 while supStt is
					// null or a state before association, the link is taken as dropped and
					// DISCONNECTED is returned.
					boolean preObtainIPSupState = (supStt == null || supStt == SupplicantState.SCANNING || supStt == SupplicantState.UNINITIALIZED ||
																supStt == SupplicantState.INVALID  || supStt == SupplicantState.INACTIVE );

					if (preObtainIPSupState  && m_lastKnownWiFiState == WiFiState.CONNECTED)
					{
						res = WiFiState.DISCONNECTED;
					}
					else
					{
						res = resolveWiFiState(supStt);
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Any throwable is reported and res keeps the value set so far, UNKNOWN if it failed
			// while reading the adapter state.
			ErrorReportsMngr.errorReport(e);
		}
		LOG.ds("getWiFiState returning WiFiState=",res, " intent supStt=",supStt, ", wState=" + wState, ", ip=" + ip, " ");
		// Stored even after an error, so the next resolveWiFiState starts from this value.
		m_lastKnownWiFiState = res;
		checkDisconnectedWithIPState(res);
		return res;
	}

	private WiFiState resolveWiFiState(SupplicantState supStt)
	{
		// Starts from the last known state, so a null, INVALID or UNINITIALIZED supStt returns
		// that state unchanged.
		WiFiState res = m_lastKnownWiFiState;
		if (supStt != null)
		{
			switch(supStt)
			{
				case ASSOCIATED:
				case ASSOCIATING:
					res = WiFiState.ASSOCIATING;
					break;
				
				case COMPLETED:
				case FOUR_WAY_HANDSHAKE:
				case GROUP_HANDSHAKE:
					res = WiFiState.OBTAINING_IPADDR;
					break;
				
				case DISCONNECTED:
				case DORMANT:
				case INACTIVE:
					res =  WiFiState.DISCONNECTED;
					break;

				case SCANNING:
					if (WiFiState.ENABLING.equals(res)) //when the supState is SCANNING and the last known state is ENABLING then WiFi IS disconnected.
					{
						res =  WiFiState.DISCONNECTED;
					}
					break;

				case INVALID:
				case UNINITIALIZED:
					break;
					
				default:		
					// Reached for supplicant states not listed above. A lowercased name containing
					// "disabled" maps to DISCONNECTED, "authenticating" keeps res, and any other
					// name is reported as a developer error while res is kept.
					String strSsupState = supStt.toString().toLowerCase(Locale.US);
					LOG.e("Unknown supplicate state: ", strSsupState);
					if (strSsupState.contains("disabled"))
					{
						res = WiFiState.DISCONNECTED;
						break;
					}
					if ("authenticating".equals(strSsupState))
					{
						//TODO: do we need a new state for authenticating???
						break;
					}
					ErrorReportsMngr.developerForcedError(new Exception("WiFiCmdsImpl.resolveWiFiState Unknown supplicate state"), strSsupState, " wifiState ", m_wifiMngr.getWifiState());	
			}
		}
		LOG.d("resolveWiFiState: returning WiFiState=", res);
		return res;
	}

	private void checkDisconnectedWithIPState(WiFiState res)
	{
		//track since when the state is DISCONNECTED while an ip is still present;
		//the timestamp is reset once the grace period has passed.
		if (WiFiState.DISCONNECTED.equals(res) )
		{
			int ip = this.getIp();
			if (ip != 0)
			{
				if (m_lastDisconnectedTime == 0L)
				{
					m_lastDisconnectedTime = WeFiTimeType.currentTimeMillis();					
				}
				else if (WeFiTimeType.currentTimeMillis() - m_lastDisconnectedTime > DISCONNECTED_WITH_IP_GRACE_MILLISECONDS)
				{
					m_lastDisconnectedTime = 0L;
				}
			}
			else
			{//reset grace period time
				m_lastDisconnectedTime = 0L;
			}
		}
		else
		{//reset grace period time
			m_lastDisconnectedTime = 0L;
		}		
	}
	@Override
	public DhcpInfo getDhcpInfo()
	{
		DhcpInfo dhcpInfo = m_wifiMngr.getDhcpInfo();
		return dhcpInfo;
	}

	@Override
	public StringBuilder wifiConfigToStr(WifiConfiguration wCnf)
	{
		return wifiConfigToStr(wCnf, new StringBuilder());
	}

	@Override
	public List<WifiConfiguration> getConfiguredNets()
	{
		// When nothing changed, the cached list is returned without reporting it to the profile
		// tracker.
		if (! profilesChanged())
		{
			return m_lastApProfiles;
		}
		try
		{
			List<WifiConfiguration> origProfList = m_wifiMngr.getConfiguredNetworks();
			// A null list keeps the previous cache and leaves the changed flags set, so the next
			// call reads from the OS again.
			if (origProfList != null)
			{
				// Flags are cleared before filtering, so a failure later in the loop still counts
				// as a completed read.
				this.profilesReadDone();
				LOG.i("Profiles read=" + origProfList.size());				
				List<WifiConfiguration> tmpApProfList = new ArrayList<>();
				StringBuilder sb = new StringBuilder();
				sb.append("\n");
				//profiles are skipped when:
				//1. Config.SSID is null
			    //2. Config.SSID is longer than MAX_SSID_LENGTH
				//a BSSID without a ':' inside is cleared
				StringBuilder invalidProfilesSB = new StringBuilder();
				for (WifiConfiguration wifiConf : origProfList)
				{
					String ssid = wifiConf.SSID;
					if (ssid == null)
					{
						LOG.w("found profile with ssid = null: ", wifiConfigToStr(wifiConf, invalidProfilesSB));
						continue;
					}
					if (ssid.length() > MAX_SSID_LENGTH)
					{
						LOG.w("found profile with ssid > 42: ", wifiConfigToStr(wifiConf, invalidProfilesSB));
						continue;
					}
					String bSsid = wifiConf.BSSID;
					if (bSsid != null)
					{
						if (! bSsid.contains(":"))
						{
							wifiConf.BSSID = null;
						}
					}
					
					tmpApProfList.add(wifiConf);
					
					if (Logger.isLevelAllowed(LogSection.WiFi, Log.DEBUG))
					{						
						sb.append("-");
						wifiConfigToStr(wifiConf, sb);
						sb.append("\n");
						// Debug output is flushed after every 10 accepted profiles so that log
						// entries stay bounded; the remainder is flushed after the loop.
						if (tmpApProfList.size() % 10 == 0)
						{
							LOG.d(sb);
							sb = new StringBuilder();
						}
					}						
				}
				
				if (Logger.isLevelAllowed(LogSection.WiFi, Log.DEBUG ) && sb.length() > 0)
				{
					LOG.d(sb);
				}
				LOG.d("getConfiguredNets - origProfListSize=",origProfList.size(), ",tmpApProfListSize=", tmpApProfList.size());
				m_lastApProfiles = tmpApProfList;
			}
		}
		catch (IllegalArgumentException e)
		{
			// The previous cache is kept and is still passed to the tracker below.
			LOG.e("getConfiguredNetworks: Error=", e.toString());
		}
		
		// Runs asynchronously on the same list object that is returned to the caller.
		checkProfileChanges(m_lastApProfiles);
		return m_lastApProfiles;
	}
	private void checkProfileChanges(final List<WifiConfiguration> finalCurrentProfiles)
	{
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, "reportProfiles")
		{
			@Override
			public void onRun() throws Exception
			{
				// Fields are copied to locals so that the null check and the later use see the
				// same value.
				ProfilesTracker profsTrckr = m_profsTrckr;
				if (profsTrckr == null)
				{
					return;
				}
				WeFiApProfile[] changedProfiles = profsTrckr.getChangedProfiles(finalCurrentProfiles);
				OsRequestLstnr osLstnr = m_osReqLstnr;
				if (osLstnr != null && changedProfiles != null)
				{
					osLstnr.onWiFiProfilesChanged(changedProfiles);
				}
				
			}
		}.submitOnThreadPool();			
	}


	protected boolean profilesChanged()
	{
		// Wi-Fi off gives false, so the cache is used. Wi-Fi on gives true when the local flag is
		// set or there is no listener; otherwise the listener decides.
		boolean res = true;
		boolean wiFiEnabled = m_wifiMngr.isWifiEnabled();
		if (wiFiEnabled)
		{	
			if (m_profilesChanged)
			{
				res = true;
			}
			else if (m_osReqLstnr != null)
			{//second condition set explicitly in case the OS
			// has made changes to the profiles since those were last read 
				res = m_osReqLstnr.didProfilesChanged(); 
			}
			else
			{
				res = true;
			}
		}
		else
		{
			res = false;
		}
		if (! res)
		{
			// The listener's didProfilesChanged is called a second time here only to build the log
			// message.
			LOG.d("Profiles didn't change - skipped reading: wifiEnabled=",
					wiFiEnabled, 
					", m_profilesChanged=", m_profilesChanged,
					", profilesChanged(osReqLstnr)=", (m_osReqLstnr != null) ? m_osReqLstnr.didProfilesChanged() : m_osReqLstnr); 
		}
		return res;
	}
	
	private void profilesReadDone()
	{
		// Both the local flag and the listener's state are cleared, so profilesChanged returns
		// false until one of them is set again.
		m_profilesChanged = false;
		if (m_osReqLstnr != null)
		{
			m_osReqLstnr.profilesReadDone();
		}
	}

	protected StringBuilder wifiConfigToStr(WifiConfiguration wCnf, StringBuilder profsLog)
	{
		// A null configuration appends nothing, not even braces.
		if (wCnf == null)
		{
			return profsLog;
		}
		profsLog.append("{");
		try
		{
			profsLog.append(wCnf.SSID);
			profsLog.append(" ");
			profsLog.append(wCnf.BSSID);
			profsLog.append(",hiddenSSID=");
			profsLog.append(wCnf.hiddenSSID);
			profsLog.append(",netId=");
			profsLog.append(wCnf.networkId);
			profsLog.append(",preShrdK=");
			// Present keys are written as "***" and absent ones as "null", so key values never
			// reach the log.
			profsLog.append(wCnf.preSharedKey != null ? "***" : null);
			profsLog.append(",priority=");
			profsLog.append(wCnf.priority);
			profsLog.append(",status=");
			profsLog.append(statusToString(wCnf));
			profsLog.append(",EncTp=");
			profsLog.append(getWifiConfigurationEncMode(wCnf));
			profsLog.append(",wepKeys=|");
			String[] wepKeys = wCnf.wepKeys;
			// A null wepKeys array throws here; the catch logs it, and the closing brace is still
			// appended.
			for (String wepKey : wepKeys)
			{
				profsLog.append(wepKey != null ? "***" : null);
				profsLog.append("|");
			}
			profsLog.append(",wepTxKIdx=");
			profsLog.append(wCnf.wepTxKeyIndex);
			profsLog.append(",AuthAlg=");
			profsLog.append(wCnf.allowedAuthAlgorithms);
			profsLog.append(",GrpCphrs=");
			profsLog.append(wCnf.allowedGroupCiphers);
			profsLog.append(",KMngmnt=");
			profsLog.append(wCnf.allowedKeyManagement);
			profsLog.append(",PrwiseCphrs=");
			profsLog.append(wCnf.allowedPairwiseCiphers);
			profsLog.append(",Protocols=");
			profsLog.append(wCnf.allowedProtocols);
		}
		catch (Exception e)
		{
			LOG.e(Log.getStackTraceString(e));
		}
		profsLog.append("}");
		return profsLog;		
	}

    public static String statusToString(WifiConfiguration wConf)
    {
    	String sts = null;
    	// CURRENT, DISABLED and ENABLED map to "C", "D" and "E"; any other status is written as
    	// its number.
    	switch (wConf.status)
    	{
    	case WifiConfiguration.Status.CURRENT:
				sts = "C";
				break;
			case WifiConfiguration.Status.DISABLED:
				sts = "D";
				break;
			case WifiConfiguration.Status.ENABLED:
				sts = "E";
				break;
    	default:
    		sts = String.valueOf(wConf.status);
    	}
    	return sts;
    }

}
