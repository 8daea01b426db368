/*
 * Shows the SPOC notification while cell data is not connected, taking its display from
 * CellConnectedSPOCAvailable and giving its own keys and click type.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

/**
 * State shown while cell data is not connected, Wi-Fi wake-up is on and a SPOC network is available.
 * Texts, icon and action are those of CellConnectedSPOCAvailable.
 */
public class CellNotConnectedSPOCAvailable extends CellConnectedSPOCAvailable {

	@Override
	protected void setArrayKey() {
		// SEARCHING and IDLE, for every cell state but CONNECTED.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		// A key is made for each pairing of SEARCHING or IDLE with a non-CONNECTED cell state;
		// wake-up is always ON and availability always SPOC, so no key here matches while wake-up
		// is off.
		for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
			if (cellState == WeFiCellDataState.CONNECTED)
				continue;
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, cellState,
					WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, cellState,
					WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.SPOC));
		}
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_SPOC_WHILE_NOT_CONNECTED.getValue();
	}
}
