/*
 * Turns Wi-Fi network-state broadcasts into BroadcastWiFiData and runs on the engine core pool.
 * getExtraData reads the intent's NetworkInfo and BSSID together with the current SSID, IP and
 * supplicant state. From these it decides CONNECTED, DISCONNECTED or no state, builds a diagnostic
 * string, passes the result to setStateIfNew and returns it. inReceive takes BroadcastWiFiData as
 * its extra data, substitutes a CONNECTED record for the BSSID the OS reports when the two
 * disagree, and sets the result as extra data.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.util.General;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.Bssid;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.types.Ssid;

class NetworkStateChangedReceiver extends EventReceiver
{	

    protected NetworkStateChangedReceiver(OsContext osCtx, String name)
    {
        super(osCtx, name, PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent)
    {
    	WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();

        // Profiles are marked changed on every broadcast, before any filtering.
        m_osCtx.setProfilesChanged(true);

        StringBuilder sb = new StringBuilder();
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        String bssidStr = intent.getStringExtra(WifiManager.EXTRA_BSSID);
        Ssid connectedSsid = wifiCmds.getConnectedSSID();
    	int ipAddress = wifiCmds.getIp();
    	
    	NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
        sb.append("Net: "  + detailedState + "," + bssidStr + "," + connectedSsid + ","+ "IP=" + ipAddress + "," + General.networkInfoToString(networkInfo));
		Bssid bssid = null;
		WiFiState state = null;
		// Events are ignored by default, and only a resolved CONNECTED or DISCONNECTED clears this
		// flag.
		boolean ignoreEvent = true;
		// An event counts as a handshake when the extra info is "<unknown ssid>" and the intent
		// carries no BSSID. Such events keep no state and stay ignored.
		boolean handshake = "<unknown ssid>".equals(networkInfo.getExtraInfo()) && TextUtils.isEmpty(bssidStr);
		
		
		if(!handshake)
		{
        	// CONNECTED is accepted only once an IP is assigned, so an IP of 0 leaves the event
        	// ignored.
        	if (detailedState == NetworkInfo.DetailedState.CONNECTED && ipAddress != 0) 
        	{
        		state = WiFiState.CONNECTED;
        		bssid = extractBssid(bssidStr);
        		ignoreEvent = false;
        	}
        	else if(detailedState == NetworkInfo.DetailedState.DISCONNECTED)
        	{
        		SupplicantState suppStt = wifiCmds.getSupplicantState();
        		sb.append(", SuppStt=" + suppStt);
        		
        		boolean isSupplicantInactive = suppStt == SupplicantState.INACTIVE || suppStt == SupplicantState.DORMANT || suppStt == SupplicantState.DISCONNECTED;
        		boolean isSupplicantTransitional = suppStt == null || suppStt == SupplicantState.SCANNING || suppStt == SupplicantState.UNINITIALIZED || suppStt == SupplicantState.INVALID; 
        		
        		BroadcastWiFiData prevData = m_osCtx.getLastResolvedWiFiData();
        		boolean prevStateIsConnected = prevData == null || prevData.wifiState() == WiFiState.CONNECTED; 
        		sb.append(", previousSttIsConnected=" + prevStateIsConnected);
        		// DISCONNECTED is accepted outright for an inactive supplicant. For a transitional
        		// one it is accepted only if the last resolved state was CONNECTED or absent. For
        		// example, SCANNING after a previous DISCONNECTED stays ignored.
        		if(isSupplicantInactive || (isSupplicantTransitional && prevStateIsConnected))
        		{
        			LOG.i("Got network disconnected but supplicant event was not received - changing to DISCONNECTED");
        			state = WiFiState.DISCONNECTED;
        			ignoreEvent = false;
        		}
        	}    	
		}
		
		// The record is built even for ignored events, with null BSSID and state but with the
		// diagnostic text.
		BroadcastWiFiData bData = new BroadcastWiFiData(bssid, state, sb.toString(), ignoreEvent);
				
		setStateIfNew(bData);
		return bData;		
    }
    
    /**
     * Prefers the BSSID from the intent and falls back to the currently connected BSSID when that
     * string is null or empty.
     */
    private Bssid extractBssid(String  bssidStr)
    {
    	Bssid bssid = null;
		if (!TextUtils.isEmpty(bssidStr))
		{
			bssid = Bssid.FromString(bssidStr);
		} 
		else 
		{
			bssid =  OsObjects.factory().wifiCmds().getConnectedBSSID();
		}	

		return bssid;
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData)
    {
    	WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
        BroadcastWiFiData bData = (BroadcastWiFiData)extraData;
    	
    	Bssid connectedBssid = wifiCmds.getConnectedBSSID();
    	NetworkInfo nwInfo = OsObjects.factory().connectivityMngr().getNetworkInfo(WeFiDataConnectionType.WIFI);
    	// Data without a Wi-Fi state, which covers every ignored event, only logs an error and
    	// sets no extra data.
    	if(bData != null && bData.wifiState() != null)
    	{
    		Bssid bssid = bData.bssid();
    		// The cross-check runs only when both BSSIDs are known, Wi-Fi reports connected and
    		// the event says CONNECTED. On a mismatch the replacement record drops the diagnostic
    		// text.
    		if(connectedBssid != null && bssid != null && nwInfo.isConnected() && WiFiState.CONNECTED.equals(bData.wifiState()))
    		{
    			if(!connectedBssid.equals(bssid))
    			{
        			LOG.e("WRONG BSSID!!! Actually connected to bssid: ", connectedBssid, " but event is connected to: ", bData.bssid());
        			setExtraData(new BroadcastWiFiData(connectedBssid, WiFiState.CONNECTED));
        			return;
    			}
    		}
    		setExtraData(bData);
    	}
    	else
    	{
    		LOG.e("m_networkStateChangedReceiver::inReceive bData is null");
    	}
    }
    
}
