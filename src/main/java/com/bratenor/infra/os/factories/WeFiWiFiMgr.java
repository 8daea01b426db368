/*
 * Wraps the platform WifiManager (the inherited m_wifiMngr) in logged calls that enable, disable,
 * remove and save networks, and builds WifiConfiguration profiles for adding them. Connection
 * objects for 802.1X, Passpoint, protected and open networks reach addNetwork(BaseConnection) or
 * removeNetwork(BaseConnection). Those methods switch on the connection type and cast to a typed
 * overload. The typed overloads then call either the SSID/encryption addNetwork or the SSID-based
 * removeNetwork. addNetworks and removeNetworks apply the dispatchers to each list element in
 * order. prepareWifiConfiguration picks ciphers, protocols and key management from the encryption
 * mode after safeEncMode maps an unknown mode to none.
 */
package com.bratenor.infra.os.factories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.engine.profiles.accesspoints.BaseConnection;
import com.bratenor.engine.profiles.accesspoints.C8021xAP;
import com.bratenor.engine.profiles.accesspoints.OpenAP;
import com.bratenor.engine.profiles.accesspoints.PasspointAP;
import com.bratenor.engine.profiles.accesspoints.ProtectedAP;
import com.bratenor.engine.wifi.WiFiEapConfigHandler;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.permissions.WeFiPermissionMgr;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import java.util.Iterator;
import java.util.List;

/*
    WeFiWiFiMgr
    *
    Core WiFi commands, wrapping the WifiManager directly.
 */
public class WeFiWiFiMgr extends BaseWeFiMgr implements WiFiCoreMethods{
	/**
	 * Shared logger for the WiFi section; most command wrappers append the string from
	 * WeFiUtil.getStackTraceStr() so each log line carries the calling path.
	 */
	private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);

	/**
	 * m_wifiMngr, used by the wrappers below, is not declared here and comes from BaseWeFiMgr,
	 * which receives this context.
	 */
	WeFiWiFiMgr(Context ctx) {
		super(ctx);
	}

	// =================================================================
	@Override
	public boolean disableNetwork (int netId){
		// Returns the platform result unchanged and logs it together with the network id.
		boolean res = m_wifiMngr.disableNetwork (netId);
		LOG.i ("<DB> disableNetwork result= " + res, ", netId=" + netId, " ", WeFiUtil.getStackTraceStr());
		return res;
	}
	@Override
	public void disconnect (){
		// The platform result is only logged, both to the section logger and at Android error
		// level, because this interface method returns nothing.
		boolean suc = m_wifiMngr.disconnect ();
		LOG.i ("<DD> disconnect result= " + suc, " ", WeFiUtil.getStackTraceStr());
		Log.e("WeFiWiFiMgr", "<DD> disconnect result= " + suc);
	}
	@Override
	public boolean enableNetwork (int netId, boolean disableOthers){
		boolean suc = m_wifiMngr.enableNetwork (netId, disableOthers);
		LOG.i ("<DE> enableNetwork result= " + suc, " ", WeFiUtil.getStackTraceStr());
		return suc;
	}

	// -----------------------------------------------------------
	@SuppressLint("MissingPermission")
	@Override
	public List<WifiConfiguration> getConfiguredNetworks (){
		return m_wifiMngr.getConfiguredNetworks ();
	}
	@Override
	public List<ScanResult> getScanResults (){
	// No log for this cmd.
		List<ScanResult> oSr = null;
		// Returns null, not an empty list, when scanning is not permitted or the platform throws
		// SecurityException, so callers must handle both null and empty.
		try {
			if (WeFiPermissionMgr.isWifiScanPermitted()){
				oSr = m_wifiMngr.getScanResults ();
				// Only whether the list is empty is passed on to WiFiScanCounter.
				WiFiScanCounter.setScanResultsCount(oSr.isEmpty());
			}
		} catch (SecurityException ex) {
			oSr = null;
		}
		return oSr;
	}
	@Override
	public boolean reconnect (){
		boolean suc = m_wifiMngr.reconnect ();
		LOG.i ("<DC> result=" + suc , " ", WeFiUtil.getStackTraceStr());
		return suc;
	}
	@Override
	public boolean removeNetwork (int netId){
		boolean suc = m_wifiMngr.removeNetwork (netId);
		// Removal is logged at warning level, unlike the other commands, which use info.
		LOG.w ("<DR> removeNetwork result=" + suc, " ", WeFiUtil.getStackTraceStr());
		return suc;
	}
	@Override
	public boolean saveConfiguration (){
		boolean suc = m_wifiMngr.saveConfiguration ();
		LOG.i ("<DS> saveConfiguration result=" + suc, " ", WeFiUtil.getStackTraceStr());
		return suc;
	}
	// -----------------------------------------------------------
	@Override
	public int addNetwork(Ssid pSsid, TEncMode encType, WeFiAPInfo.EapConfig eapConfig, String pwd, Bssid bssid) {
		final WifiConfiguration oWC = prepareWifiConfiguration (pSsid, encType, eapConfig, pwd, bssid);
		int addNetResult = m_wifiMngr.addNetwork (oWC);
		// The platform returns -1 when the add fails; any other value is the new network id, which
		// is returned as is.
		if (addNetResult == -1) {
			Log.d ("Partitions", "<A> addNetwork failed, eapConfig = " + eapConfig);
		}
		Log.d ("Partitions", "<A> addNetwork result= " +  addNetResult);
		return addNetResult;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	WifiEnterpriseConfig prepareEapConfig(C8021xAP connection) throws SecurityException
	{
		// Builds a new enterprise config by copying the identity, password, anonymous identity,
		// phase-2 method, parsed CA certificate, EAP method and domain-suffix match from the
		// 802.1X connection. The 802.1X add here and the subclass's suggestion builders both use
		// it.
		WifiEnterpriseConfig wec = new WifiEnterpriseConfig();

		wec.setIdentity(connection.getIdentity());

		wec.setPassword(connection.getPassword());
		wec.setAnonymousIdentity(connection.getAnonymousIdentity());
		wec.setPhase2Method(connection.getPhase2Method());
		wec.setCaCertificate(connection.getParsedCaCertificate());
		wec.setEapMethod(connection.getEapMethod());
		wec.setDomainSuffixMatch(connection.getDomainSuffixMatch());
		return wec;
	}

	// Add the given 802.1x network profile
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public int addNetwork(C8021xAP connection) throws IllegalArgumentException
	{
		Log.d("C8021xConnection", "Start");
		// Gets a WifiManager from the application context instead of using the inherited
		// m_wifiMngr.
		WifiManager manager = (WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		// Text SSIDs go into WifiConfiguration in double quotes, e.g. Cafe becomes "Cafe".
		config.SSID = '"' + connection.getSsid() + '"';
		config.status = WifiConfiguration.Status.ENABLED;
		config.enterpriseConfig = prepareEapConfig(connection);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		config.FQDN = "bratenor.com";
		int netId = manager.addNetwork(config);
		Log.d("Partitions", "C8021xConnection netId = " + netId);
		// The returned id, which is -1 on failure, is also stored on the connection.
		connection.setNetId(netId);
		return netId;
	}

	// Remove the given 802.1x network profile
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public int removeNetwork(C8021xAP connection)
	{
		Log.e("C8021xConnection", "Start");
		// Delegates to the SSID-based removal, which returns 0 on success and -1 on failure or no
		// match.
		return removeNetwork(connection.getSsid());
	}
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public int removeNetwork(OpenAP connection)
	{
		Log.e("C8021xConnection", "Start");
		return removeNetwork(connection.getSsid());
	}

	public void addNetwork(ProtectedAP connection) {
		// Protected connections are always added as ENC_WPA with no EAP config and a BSSID built
		// from an empty string; the resulting id is discarded.
		addNetwork(Ssid.FromString(connection.getSsid()), TEncMode.ENC_WPA, null, connection.getPassword(), Bssid.FromString(""));
	}
	public void addNetwork(OpenAP connection) {
		// Open connections use ENC_NONE and an empty password, and the returned id is stored on
		// the connection.
		connection.setNetId (addNetwork(Ssid.FromString(connection.getSsid()), TEncMode.ENC_NONE, null, "", Bssid.FromString("")));

	}

	public void addNetwork(PasspointAP connection) {
		// Add code for Android level under 30 here: 	TODO
	}
	/**
	 * Always reports -1 without touching the platform.
	 */
	public int removeNetwork(PasspointAP connection) {
		// Add code for Android level under 30 here: 	TODO
		return -1;
	}
	public int removeNetwork(ProtectedAP connection) {
		return removeNetwork(connection.getSsid());
	}
	// Add the given network profile. Choosing the proper method.
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public void addNetwork(BaseConnection connection)
	{
		// Each branch catches its own exceptions, so addNetworks moves on to the next connection
		// after a failure. The Passpoint branch catches only Exception, while the others catch any
		// Throwable. Connection types without a case are ignored.
		switch (connection.getConnectionType())
		{
			case C8021X_CONNECTION:

				try
				{
					Log.d ("Partitions", "WeFiWiFiMgr - adding 802.1X network " + ((C8021xAP)connection).getSsid());
					addNetwork((C8021xAP)connection);
				}
				catch (Throwable e)
				{
				}
				break;

			case PASSPOINT_CONNECTION:
				try
				{
					Log.d ("Partitions", "WeFiWiFiMgr - adding PP network " + ((PasspointAP)connection).getFriendlyName());
					addNetwork((PasspointAP)connection);
				}
				catch (Exception e)
				{
				}
				break;

			case PROTECTED_CONNECTION:
				try
				{
					Log.d ("Partitions", "WeFiWiFiMgr - adding Protected network " +  ((ProtectedAP)connection).getSsid());
					addNetwork((ProtectedAP)connection);
				}
				catch (Throwable e)
				{
				}
				break;
			case OPEN_CONNECTION:
				try
				{
					Log.d ("Partitions", "WeFiWiFiMgr - adding open network" +  ((OpenAP)connection).getSsid());
					addNetwork((OpenAP)connection);
				}
				catch (Throwable e)
				{
				}
				break;
		}
	}


	// Remove the given network profile. Choosing the proper method.
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public void removeNetwork(BaseConnection connection)
	{
		// netId only feeds the log lines and is not returned; it stays -1 if no case matches.
		int netId = -1;
		switch (connection.getConnectionType())
		{
			case PROTECTED_CONNECTION:
				ProtectedAP pAP = (ProtectedAP)connection;
				netId = removeNetwork (pAP);
				LOG.d ("Partitions - removing Protected network " +  pAP.getSsid() + " result = " + netId);
				break;
			case C8021X_CONNECTION:
				// Only the 802.1X removal is wrapped in try/catch. Exceptions from the other
				// branches reach the caller and stop a removeNetworks loop.
				try	{
					netId = removeNetwork((C8021xAP)connection);
					LOG.d ("Partitions - removing 802.1X network " + ((C8021xAP)connection).getSsid() + " result = " + netId);
				} catch (Throwable e) {
					e.printStackTrace ();
				}
				break;

			case PASSPOINT_CONNECTION:
				PasspointAP passpointAP = (PasspointAP)connection;
				netId = removeNetwork(passpointAP);
				LOG.d ("Partitions - removing PP network " +  passpointAP.getFriendlyName() + " result = " + netId);
				break;

			case OPEN_CONNECTION:
				OpenAP oAP = (OpenAP)connection;
				netId = removeNetwork (oAP);
				LOG.d ("Partitions - removing open network " + oAP.getSsid() + " result = " + netId);
				break;
		}
	}

	@SuppressLint("MissingPermission")
	int removeNetwork(String ssid)
	{
		// Scans the configured networks and removes the first one whose stored SSID equals the
		// argument, either as stored or with its double quotes stripped. For example, the argument
		// Cafe matches a stored "Cafe". Returns 0 if the platform removal succeeds, and -1 if it
		// fails or nothing matches.
		WifiManager wifiManager = (WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

		Log.d("WeFiWiFiMgr", "Looking for SSID " + ssid);
		for (WifiConfiguration config : configuredNetworks)
		{
			Log.d("WeFiWiFiMgr", "SSID in list =  " + config.SSID);
			if (ssid.equals(config.SSID) || ssid.equals(TextUtil.removeDoubleQuotes(config.SSID)))
			{
				boolean removeResult = wifiManager.removeNetwork(config.networkId);

				return removeResult ? 0 : -1;
			}

		}
		return -1;
	}

	// Debug
	private void logAddNetworkResult(int result, TEncMode enc)
	{
		Log.d("addNetworkResult", "addNetworkResult = " + result + " for ENC " + enc);
	}
	// -----------------------------------------------------------
	@Override
	public boolean setWifiEnabled(boolean enable){
		// The result is written both to the section logger and to FlowLogger.
		boolean bRes = m_wifiMngr.setWifiEnabled (enable);
		LOG.ds ("<DN><W> setWifiEnabled result=" + bRes, " ");
		FlowLogger.i ("<DN><W> setWifiEnabled result=" + bRes);

		return bRes;
	};

	// --------------------------------------------
	// Build the configuration of a protected or free access point (protection set by TEncMode)
	private WifiConfiguration prepareWifiConfiguration (Ssid pSsid, TEncMode encType, WeFiAPInfo.EapConfig eapConfig, String pwd, Bssid bssid)
	{
		// Starts from an enabled profile with every allowed-bitset cleared, so only the bits set
		// by the switch below apply; the SSID is quoted and BSSID is left null when none is given.
		final WifiConfiguration oWC1 = new WifiConfiguration();
		oWC1.status = WifiConfiguration.Status.ENABLED;
		oWC1.allowedAuthAlgorithms.clear();
		oWC1.allowedGroupCiphers.clear();
		oWC1.allowedKeyManagement.clear();
		oWC1.allowedPairwiseCiphers.clear();
		oWC1.allowedProtocols.clear();

		oWC1.SSID = TextUtil.convertToQuotedString(pSsid.toString());

		if(bssid != null)
		{
			oWC1.BSSID = bssid.toString();
		}
		else
		{
			oWC1.BSSID = null;
		}


		// An empty SSID returns null even though the fields above were already filled, so callers
		// receive no profile.
		if ( Global.isEmpty (pSsid))
		{
			return null;
		}
		// Take care of safe ENC type and PWD:
		TEncMode curENC = safeEncMode (encType);
		final String curPWD = nonNullString (pwd);
		switch (curENC)
		{
		case ENC_WPA:
		case ENC_WPA2:
			// WPA and WPA2 share one setup that allows TKIP and CCMP for both group and pairwise
			// ciphers, both RSN and WPA protocols, and PSK key management, so either network type
			// matches.
			oWC1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			oWC1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			oWC1.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			oWC1.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

			oWC1.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			oWC1.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			oWC1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			// An empty password leaves preSharedKey unset.
			if (!TextUtils.isEmpty (curPWD)){
				// A 64-character hex string is taken as a raw key and stored unquoted; anything
				// else is a passphrase and gets quoted, e.g. secret1234 becomes "secret1234".
				if ((curPWD.length() == 64) && WeFiUtil.isHex(curPWD)) {
					// pwd length=64 and hex digits only --> it's passed as hex string !
					oWC1.preSharedKey = curPWD;
				} else {
					oWC1.preSharedKey = TextUtil.convertToQuotedString(curPWD);
				}
			}
			break;
		case ENC_WEP:
			if (!TextUtils.isEmpty (curPWD)){
				// The WEP key goes into slot 0, which is also the transmit index; keys that
				// WeFiUtil.isHexWepKey accepts are stored raw and others are quoted.
				if (WeFiUtil.isHexWepKey(curPWD)){
					// WEP Key is entered in HEX or is passed as HEX !
					oWC1.wepKeys[0] = curPWD;
				} else {
					oWC1.wepKeys[0] = TextUtil.convertToQuotedString (curPWD);
				}
			}
			oWC1.wepTxKeyIndex = 0;

            // Both open and shared authentication are allowed, with key management NONE and both
            // WEP40 and WEP104 group ciphers.
            oWC1.allowedAuthAlgorithms.set (WifiConfiguration.AuthAlgorithm.OPEN);
            oWC1.allowedAuthAlgorithms.set (WifiConfiguration.AuthAlgorithm.SHARED);

			oWC1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			oWC1.allowedGroupCiphers.set  (WifiConfiguration.GroupCipher.WEP40);
			oWC1.allowedGroupCiphers.set  (WifiConfiguration.GroupCipher.WEP104);

			break;
		case ENC_WPA2_ENTERPRISE:
			// The enterprise setup is handed to WiFiEapConfigHandler with the original pwd, which
			// may be null, rather than curPWD.
			new WiFiEapConfigHandler().configEapParams(oWC1, eapConfig, pwd);
			break;

		default:
			// ENC_NONE, an unknown mode mapped to it, and any mode without a case get key
			// management NONE, which gives an open profile.
			oWC1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		} // switch

		return oWC1;
	} // prepareWifiConfiguration

	/**
	 * If parameter is ENC_UNKNOWN, we will return ENC_NONE
	 * @param enc - as from WifiScanResults
	 * @return safe ENC
	 */
	private static TEncMode safeEncMode (TEncMode enc){
		switch (enc){
		case ENC_UNKNOWN:
			return TEncMode.ENC_NONE;
		default:
			return enc;
		}
	} // safeEncMode

	// --------------------------------------------------------

	// Returns safe passphrase - if input password is NULL - returns empty string
	private static String nonNullString (String pwd){
		return ((pwd != null) ? pwd : "");
	} // nonNullString

	@Override
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public void addNetworks(List<BaseConnection> connections) {
		// Adds one connection at a time through the type dispatcher.
		for(BaseConnection c : connections) {
			addNetwork(c);
		}
	}
	@Override
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public void removeNetworks(List<BaseConnection> connections) {
		// Removes one connection at a time through the type dispatcher.
		for(BaseConnection c : connections) {
			removeNetwork(c);
		}
	}
	// ---------------------
} // class
