/*
 * Holds one combination of cell data state, wake-up WiFi setting, most important WiFi availability
 * and WiFi state, for use as a hash map key that picks a notification executer. A key is filled
 * from an extended state with setKey or built directly from four values, and hashing and equality
 * use all four fields.
 */
package com.bratenor.notifications;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

public class NotifManStatesKey
{
	private WeFiCellDataState m_cellState;
	
	private WeFiWakeUpWiFi m_isWakeUPWifiOn;
	private WeFiWiFiAvailabilities m_wefiWiFiAvailabilities;
	
	private WeFiWiFiState m_wifiState;
	
	/**
	 * Leaves every field null, so setKey must run before the key is hashed, because hashCode calls
	 * getValue on each field and would throw NullPointerException.
	 */
	public NotifManStatesKey()
	{
		m_cellState = null;
		m_isWakeUPWifiOn = null;
		m_wefiWiFiAvailabilities = null;
		m_wifiState = null;
	}
	
	public NotifManStatesKey(WeFiExtendedState state)
	{
		setKey(state);
	}
	
	public void setKey(WeFiExtendedState state)
	{
		m_cellState = state.getCellState();

		// Wake-up counts as OFF only when automatic WiFi-on is disabled and the wake-up-disabled
		// notification is enabled.
		if (SingleWeFiApp.settingChanger().getWfAutomaticWiFiOnEnabled() || 
				(SingleWeFiApp.settingChanger().getShowWakeupWifiDisabledNotif() == false) )
		{
			m_isWakeUPWifiOn = WeFiWakeUpWiFi.ON;
		}
		else
		{
			m_isWakeUPWifiOn = WeFiWakeUpWiFi.OFF;
		}

		// Only the most important availability is kept, so states that differ in lesser
		// availabilities share a key.
		m_wefiWiFiAvailabilities = state.getWiFiAvailability().MostImportant();
		m_wifiState = state.getWiFiState();		
	}
	
	public NotifManStatesKey(WeFiWiFiState wifiState, WeFiCellDataState cellState, WeFiWakeUpWiFi wakeUpwifi, WeFiWiFiAvailabilities wiFiAvailabiliti)
	{
		m_cellState = cellState;
		m_isWakeUPWifiOn = wakeUpwifi;
		m_wefiWiFiAvailabilities = wiFiAvailabiliti;
		m_wifiState = wifiState;
	}
	
	@Override
	public String toString()
	{
		return "Cell= " + m_cellState + ",WakeUp=" + m_isWakeUPWifiOn + ",WiFiAval= " + m_wefiWiFiAvailabilities + ",WiFi= " + m_wifiState; 
	}
	
	private WeFiWiFiState getWifiState() 
	{
		return m_wifiState;
	}
	
	private WeFiCellDataState getCellState()
	{
		return m_cellState;
	}

	private WeFiWakeUpWiFi getIsWakeUPWifiOn() 
	{
		return m_isWakeUPWifiOn;
	}
	
	private WeFiWiFiAvailabilities getWiFiAvailabiliti() 
	{
		return m_wefiWiFiAvailabilities;
	}
		
	@Override	
	public int hashCode()
	{
		int isWakeUPWifiOn = m_isWakeUPWifiOn.getValue();
		int cellState = m_cellState.getValue();
		int wifiAvalAbilities = m_wefiWiFiAvailabilities.getValue();
		int wifiState  = m_wifiState.getValue();
		
	    // Packs the values by shifting: values 1, 2, 3 and 1 give 1 + 4 + 24 + 64 = 93. A value
	    // wider than its slot only causes collisions, since equals still compares all four fields.
	    int hash = isWakeUPWifiOn 
	    		+ (cellState << 1) 
	    		+ (wifiAvalAbilities << 3) 
	    		+ (wifiState << 6);
	    		    		
		return hash;
	}
	
	@Override
	public boolean equals(Object toCheck )
	{
		int TrueVal = 1; 
		int FlaseVal = 0;
		
		// Fields are compared with ==, so two keys are equal only when they hold the same
		// constants.
		NotifManStatesKey toCheckKey =  (NotifManStatesKey) toCheck;
		
		int EqualAvilability = 
			(this.m_wefiWiFiAvailabilities == toCheckKey.getWiFiAvailabiliti()) ? TrueVal : FlaseVal;

		int EqualCellData = 
			(this.m_cellState == toCheckKey.getCellState()) ? TrueVal : FlaseVal;
		
		int EqualWifiState = 
			(this.m_wifiState == toCheckKey.getWifiState()) ? TrueVal : FlaseVal;
		
		int EqualIsWakeUPWifiOn  = 
			(this.m_isWakeUPWifiOn == toCheckKey.getIsWakeUPWifiOn()) ? TrueVal : FlaseVal;
		
		boolean isEqual =  EqualIsWakeUPWifiOn == 1 && EqualAvilability == 1 && 
				EqualCellData == 1 && 
				EqualWifiState == 1 ;
		
		return isEqual;
	}
}
