/*
 * Declares one callback per OS change; most pass the OS state, while a few pass only the changed
 * value or nothing.
 */
package com.bratenor.engine.os.events;

import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCallState;
import com.bratenor.types.Bssid;
import com.bratenor.util.types.Ssid;

/**
 * Listener of the OS events that the receivers of this package resolve. Each call gets the
 * updated OS state where one applies.
 */
public interface OSEventsLstnr {

    void onWiFiStateChanged(OSState newState);

    void onWiFiRssiChanged();

    void onScanReceived();

    void onWiFiProfilesChanged(WeFiApProfile[] changedProfiles);

    /**
     * Called by ForeignConnectionRnbl.onRun with the SSID and BSSID it was built with.
     */
    void onForeignConnectionAttemptDetected(Ssid foreignSsid, Bssid foreignBssid);

    void onScreenStateChanged(OSState newState);

    /**
     * UserPresentReceiver calls it only with false, and only when the state was locked.
     */
    void onScreenLockChanged(boolean locked);

    void onAirplaneModeChanged(OSState newState);

    void onBatteryStateChanged(OSState newState);

    void onDataAvailableChanged(OSState newState);

    void onCellServiceStateChanged(OSState newState);

    void onCellDataStateChanged(OSState newState);

    void onCellDataActivityChanged(OSState newState);

    void onCellPhoneTypeChanged(OSState newState);

    void onCellTypeChanged(OSState newState);

    void onCellProviderChanged(boolean roamingTypeChanged);

    void onCellSignalStrengthChanged(OSState newState);

    void onCidOrBsidChanged(OSState newState);

    void onLacOrNidChanged(OSState newState);

    void onCellSidChanged(OSState newState);

    /**
     * Gets both the new and the previous call state, so a change can be told from a repeat.
     */
    void onCallStateChange(WeFiCallState newState, WeFiCallState previousState);
}
