/*
 * Read-only WiFi state facade: the constructor gets a WiFiCoreMethods implementation from
 * WiFiImplBuilder for the given context, and every query forwards to it unchanged.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;

import java.util.List;

public class WeFiWiFiObserver implements WiFiObserverMethods {

	private WiFiCoreMethods m_wCmd; // the WiFi commands SW API.

	public WeFiWiFiObserver (Context ctx) {
		// The implementation is chosen once here and used for all later queries.
		m_wCmd = WiFiImplBuilder.getWiFiCoreMethods(ctx);
	}

	@Override
	public WiFiData getConnectionInfo(){
		return m_wCmd.getConnectionInfo();
	} // getConnectionInfo

	@Override
	public TMobileHotspotState getWiFiHotspotStatus (){ return m_wCmd.getWiFiHotspotStatus (); }
	@Override
	public boolean isWifiEnabled () { return m_wCmd.isWifiEnabled();	}
	@Override
	public List<ScanResult> getScanResults () { return m_wCmd.getScanResults();	}
	@Override
	public List<WifiConfiguration> getConfiguredNetworks (){ return m_wCmd.getConfiguredNetworks(); }
	@Override
	public int getWifiState() { return m_wCmd.getWifiState (); }
	@Override
	public DhcpInfo getDhcpInfo() { return m_wCmd.getDhcpInfo (); }

	// ========================================================
} // class
