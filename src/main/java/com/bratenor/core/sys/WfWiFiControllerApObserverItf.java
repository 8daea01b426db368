package com.bratenor.core.sys;

/**
 * What ApMgr tells the Wi-Fi controller about the access points it sees.
 */
public interface WfWiFiControllerApObserverItf
{
	/** Every Wi-Fi option of this round was tried. */
	void OnWifiOptionsExhausted();
	/** A new access point that may be connected appeared. */
	void OnFreshWifiCandidate();
	/** Internet was found on the connected Wi-Fi. */
	void OnWiFiInternetFound();
}
