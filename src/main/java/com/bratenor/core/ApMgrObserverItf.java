package com.bratenor.core;

import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * The engine's side of the access point manager: what ApMgr tells it after scans and tests, and
 * the platform objects it asks it to attach to new access points.
 */
public interface ApMgrObserverItf
{
	/** The AP list changed. nextConn is the suggested next connection, or null for none. */
	void ApMgr_OnChange(ConnPickerItemItf nextConn);
	/** The connected access point was found to give degraded service. */
	void ApMgr_OnDegradedService(AccessPointItf currentAp);
	/** The connected access point should be left. */
	void ApMgr_ShouldDisconnectFromSpot();
	/** Platform data to keep with one BSSID, or null. */
	WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf platformData);
	/** Platform data to keep with all BSSIDs of one network, or null. */
	WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf platformData);
}
