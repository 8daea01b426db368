/*
 * Builds the notification for plain open Wi-Fi seen while cellular data is connected, Wi-Fi
 * wake-up is on, and Wi-Fi is searching or idle. The content scans the visible access points and
 * keeps only unencrypted networks that are not OPN, captive, prohibited or blacklisted. It names
 * at most MAX_OPEN_NETW_TO_PRESENT of them and summarizes the rest as a count. The title is a
 * string resource, and there is no ticker or action button.
 */
package com.bratenor.notifications.states;

import com.bratenor.Util;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class CellConnectedOpenWiFiAvailable extends NotificationExecuter {
	
	// number of network names shown in the content before summarizing the rest
	private static final int MAX_OPEN_NETW_TO_PRESENT = 2;
	
	public CellConnectedOpenWiFiAvailable() {
		m_NotificationFlags = 0;
	}
	
	@Override
	protected void setArrayKey() {
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, 
						WeFiCellDataState.CONNECTED, 
						WeFiWakeUpWiFi.ON, 
						WeFiWiFiAvailabilities.OPEN));
		
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, 
				WeFiCellDataState.CONNECTED, 
				WeFiWakeUpWiFi.ON, 
				WeFiWiFiAvailabilities.OPEN));
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_SPOTS_LIST_MOST_AVAILABLE_AP.getValue();
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().getString (
				NOTIF_RES.openWiFiNotifTitle());
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		WeFiAPInfo[] openApList;
		int openCrsNumber = 0;

		StringBuilder openCrsSb = new StringBuilder();
		StringBuilder logNetworksSb = new StringBuilder();

		// Iterates over an array copy of the visible access point collection.
		openApList = state.getVisibleAPList().toArray(new WeFiAPInfo[0]);
		
		boolean checkAgainstProhibitedList = false;
		WiFiCommands wifiCmd = OsObjects.factory().wifiCmds();
		
		
		// The prohibited-SSID check runs only if the Wi-Fi command layer already holds that list;
		// otherwise no network is treated as prohibited.
		boolean isProhibitedSsidListCached = wifiCmd.hasProhibitedSsidsData();
		
		//If list of prohibited SSIDs cached, set bool to reflect that.
		if (isProhibitedSsidListCached){
			checkAgainstProhibitedList = true;
		}
		
		for (WeFiAPInfo netw : openApList) {
			
				
				boolean isProhibited = false;
				if (checkAgainstProhibitedList)
				{
					//Check candidate SSID against the prohibited SSIDs list.
					isProhibited = wifiCmd.isProhibitedSsid(netw.getSSID());
				}
				
				// Skips networks that are OPN, captive, open-captive, encrypted, prohibited or
				// blacklisted by the user, so only plain unencrypted open networks are counted.
				if (netw.getIsOpn() || netw.getIsCaptivePortal()
						|| netw.getIsOpenCaptive()
						|| netw.getEncType() != WeANDSFEncryptionType.NOT_ENCRYPTED
						|| isProhibited
						|| netw.getUserPreference().equals(WeFiUserPreference.UPRF_BLACKLIST)) { // only plain open, allowed networks
					continue;
				}
				// Every qualifying SSID goes into the log, including those beyond the display
				// limit.
				logNetworksSb.append(netw.getSSID());
				logNetworksSb.append(",");

				openCrsNumber++;
			
			// openCrsNumber has already been incremented, so the first and second qualifying
			// networks are named and later ones are only counted.
			if (openCrsNumber <= MAX_OPEN_NETW_TO_PRESENT) { // Not crowded content
				openCrsSb.append(Util.getDisplayName(netw));
				openCrsSb.append(", ");
			}
		}
		
		// Skipped when no network qualified, in which case the method returns an empty string.
		if (openCrsSb.length() > 1) {
			openCrsSb.deleteCharAt(openCrsSb.length() - 1);
		}
		

		// Summarizes the overflow. With five qualifying networks, two are named and " and 3 more"
		// is appended; with two or fewer, nothing is added.
		if (openCrsSb.length() > 1 && openCrsNumber > MAX_OPEN_NETW_TO_PRESENT) {
			openCrsSb.append(" and ").append(
					openCrsNumber - MAX_OPEN_NETW_TO_PRESENT).append(" more");
		}

		LOG.d("CellConnectedOpenWiFiAvailable:networks=", logNetworksSb.toString());
		return openCrsSb.toString();
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;
	}

	@Override
	public int getIconId() {
		return NotificationExecuter.ACTION_RECOMMENDED;
	}
	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		return null;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// no action here		
	}

}
