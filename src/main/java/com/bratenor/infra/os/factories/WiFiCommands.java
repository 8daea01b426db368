/*
 * Declares the Wi-Fi operations the rest of the program calls through one type: switching the
 * radio, scanning, connecting, reading details of the current link, managing saved network
 * profiles and prohibited SSID substrings, and registering an OS request listener. WiFiImplBuilder
 * hands out one shared implementation chosen by API level, so callers depend only on this contract
 * and never on a concrete class.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.util.types.Ssid;

import java.util.List;

public interface WiFiCommands
{
	void disableAllNetworks();

	void disableAllNetworksExceptCurrent();

	void enableAllNetworks();

	/**
	 * Takes a supplicant state the caller already holds; the no-argument overload below leaves the
	 * source of the state to the implementation.
	 */
	WiFiState getWiFiState(SupplicantState ssState);

	WiFiState getWiFiState();

	List<WifiConfiguration> getConfiguredNets();

	void disableNetworkAndDisconnect();

	boolean isOn();

	ScanResult resolveCurrentSpotByList();

	TProfileStatus getConnectedProfileStatus();

	int getConnectedNetID();

	int getConnectedRssi();

	Ssid getConnectedSSID();

	Bssid getConnectedBSSID();

	TEncMode getConnectedEncMode();

	int getConnectedFrequency();

	int getLinkSpeed();

	TProfileStatus getProfileStatus(WifiConfiguration config);

	boolean turnOff();

	boolean turnOn();

	/**
	 * encMode selects the security type, the password string and eapCfg carry the credentials, and
	 * hiddenSsid marks a network whose name is not broadcast; newConfig is passed through to the
	 * implementation.
	 */
	boolean connect(Ssid ssid, Bssid bssid, TEncMode encMode, String passowrd, boolean hiddenSsid,
			WeFiAPInfo.EapConfig eapCfg, boolean newConfig);

	boolean isConnected();

	DhcpInfo getDhcpInfo();

	int getIp();

	String getIpAsStr();

	List<ScanResult> getScanResults();

	/**
	 * Same parameter list as removeProfile; bssid is a plain String here, not a Bssid.
	 */
	boolean removeWeFiProfile(String bssid, Ssid ssid, TEncMode encMode,
			boolean existCreationTimeTagOnly);

	boolean getScanResultProfileExists(ScanResult sr);

	TEncMode getWifiConfigurationEncMode(WifiConfiguration config);

	TEncMode getScanResultEncMode(ScanResult sr);

	void addNetworks(List<String> profiles);

	void removeNetworks(List<String> profiles);

	boolean scan();

	boolean readyToConnect();

	boolean removeAllNetworks(boolean removeMobileConf, boolean removeWeFiConf);

	WfProfileItf getWiFiConfExtraInfo(final WifiConfiguration config);

	String getDeviceMacAddress();

	boolean isProfileCreatedByWeFi(final WifiConfiguration config);

	void disableNetBySsid(Ssid ssid);

	void removeProhibitedProfiles();

	void removeAllowedProfiles();

	void initProfileTracking();

	/**
	 * The prohibited substrings arrive as one String, so how it is split is up to the
	 * implementation.
	 */
	void setSubstringsOfProhibitedSsids(String substringsOfProhibitedProfiles);

	boolean hasProhibitedSsidsData();

	boolean isProhibitedSsid(String ssid);

	StringBuilder wifiConfigToStr(WifiConfiguration config);

	boolean reconnect();

	boolean isAssociated();

	SupplicantState getSupplicantState();

	boolean checkEapSimSupport();

    boolean removeProfile(String bssid, Ssid ssid, TEncMode encMode, boolean existCreationTimeTagOnly);

    WiFiEapConfigHandlerItf getEapConfigHandler();

    TMobileHotspotState getWiFiHotspotStatus();

    void registerOsRequestLstnr(OsRequestLstnr cbk);

    long disableAllProfilesExceptCurrTime();

    void createPredefinedWiFiProfiles();
}
