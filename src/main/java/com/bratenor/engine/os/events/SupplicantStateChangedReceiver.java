/*
 * Turns supplicant state broadcasts into Wi-Fi state data for the engine. getExtraData reads the
 * new supplicant state and drops SCANNING or INACTIVE events while the last resolved Wi-Fi state
 * is neither DISABLING nor DISABLED. It also holds a CONNECTED result back as OBTAINING_IPADDR
 * unless the previous resolved state was already CONNECTED. inReceive publishes the result,
 * inserting a DISCONNECTED entry first when the OS state goes from CONNECTED straight to
 * ASSOCIATING.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.util.infra.PoolExecutor;

class SupplicantStateChangedReceiver extends EventReceiver
{
    protected SupplicantStateChangedReceiver(OsContext osCtx, String action)
    {
        super(osCtx, action,PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent)
    {
        m_osCtx.setProfilesChanged(true);        
        SupplicantState supState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        // Returning a log-only entry here skips getWiFiParams and setStateIfNew, so scan and
        // inactive flickers never move the resolved state. They pass through only when no state
        // has been resolved yet, or when Wi-Fi is going down or is off.
        if((SupplicantState.SCANNING.equals(supState)||SupplicantState.INACTIVE.equals(supState))  && m_osCtx.getLastResolvedWiFiData()!= null && 
        		!WiFiState.DISABLING.equals(m_osCtx.getLastResolvedWiFiData().wifiState()) && !WiFiState.DISABLED.equals(m_osCtx.getLastResolvedWiFiData().wifiState()))
        {
        	LOG.i("m_supplicantStateChangedReceiver - supStt from intent=",supState.toString()," wifiState != DISABLING or DISABLED - ignoring this event");
        	return new BroadcastLogData("Supplicant State Changed - ignore sup=" + supState.toString(),true);          	
        }
        
        BroadcastWiFiData data = getWiFiParams(supState);
        // Defaults to true, so a CONNECTED supplicant state that arrives before any resolved data
        // exists is also downgraded below.
        boolean prevWiFiStateNotConnect = true;
        if(m_osCtx.getLastResolvedWiFiData() != null && WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState()))
        {
        	prevWiFiStateNotConnect = false;
        }
        // treat a suppliantState of CONNECTED that arrives right before network state connected has been broadcast
        // we shall not let following rules change state to connected, and rather wait for network state broadcast
        // so if the supplicant arrives with supplicantstate = CONNECTED, change supplicant state to OBTAINING_IPADDR
        if(WiFiState.CONNECTED.equals(data.wifiState()) && prevWiFiStateNotConnect)
        {
        	data.setWifiState(WiFiState.OBTAINING_IPADDR);
        	LOG.d("Final state was changed from CONNECTED to OBTAINING_IPADDR, waiting for network CONNECTED event");
        }
        
        // Runs after the possible downgrade, so the recorded state is OBTAINING_IPADDR rather than
        // CONNECTED in that case.
        setStateIfNew(data);
        
        return data;
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data)
    {
        BroadcastWiFiData wifiData = (BroadcastWiFiData) data;
       
       if (WiFiState.CONNECTED.equals(m_osCtx.osState().wifiState())
           && WiFiState.ASSOCIATING.equals(wifiData.wifiState()))
       {
           // associating right after connected - fake a disconnect first so the engine sees the disconnection
           LOG.d("!!! after connected state the first wifi state that was received is associating - first trigger Disconnected state");
           // The two setExtraData calls must stay in this order: the synthetic DISCONNECTED goes
           // out before the ASSOCIATING data it precedes.
           setExtraData(new BroadcastWiFiData(null, WiFiState.DISCONNECTED, ""));
       }
       setExtraData(wifiData);   
    }
}
