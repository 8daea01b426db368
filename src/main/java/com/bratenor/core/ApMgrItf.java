/*
 * Declares the access-point manager, which offers lookups of access points by BSSID or by the
 * triple of beacon type, SSID and encryption mode. It also has setters that record user choices
 * and connection events against a BSSID, and Wi-Fi search calls that hand their results to a
 * receiver instead of returning them. A Wi-Fi connection is reported through separate calls:
 * InitiatingWifiConnection, SetAssociateResult and SetDhcpResult, each taking the same kind of
 * beacon, plus SetWiFiDisconnected. It extends WfUnknownItf and is obtained from
 * CoreFactory.GetApMgr.
 */
package com.bratenor.core;

import cache.WfCacheFileItf;
import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.findwifi.WfFindWifiException;
import cache.findwifi.WfFindWifiResultReceiverItf;

import com.bratenor.behave.Traffic;
import com.bratenor.core.impl.WfMotionActivity;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TSpocButton;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.wrap.WfSpotPreferenceItf;

import find.WfWifiPlaceItf;

import java.util.ArrayList;

public interface ApMgrItf extends WfUnknownItf
{	
	/**
	 * Single-key lookup by BSSID, unlike GetAccessPointOf below.
	 */
	AccessPointItf GetAccessPointByBssid (final Bssid bssid);
	
	/**
	 * Keyed by the same triple of beacon type, SSID and encryption mode as GetBssidOf and IsSeen,
	 * so a network can be looked up without knowing its BSSID.
	 */
	AccessPointItf GetAccessPointOf (TBeaconType beaconType, final Ssid ssid, TEncMode encMode);	

	Bssid GetBssidOf (TBeaconType beaconType, final Ssid ssid, TEncMode encMode);
	
	void OnWakeupFromHibernation ();

	boolean SetPremiumCredentials (final String userName, final String encryptedPassword, final String plainTextPassword);
	
	boolean SetPremiumDisclaimerResponse (final Bssid bssid, boolean acceptResponse);

	boolean SetNonPublicDisclaimerResponse (final Bssid bssid, boolean acceptResponse);

	/*use this function to set a different home network. clear will simply remove your home affinity, means that there is no home network.
	grantAffinity will reset your home affinity to be associated with the current network*/
	boolean SetAffinity (final Bssid bssid,TAffinity affinity);
	
	boolean HasBetterConnectionOptions ();
	
	
	boolean SetProfileStatus (final Bssid bssid,TProfileStatus profileStatus);
	
	/**	 Called by the OS to notify that Wifi got disconnected on the OS side.   */
	void SetWiFiDisconnected();

	/* Returns true if found the AccessPoint in SaTable, false otherwise */
	boolean SetAssociateResult (final BeaconItf beacon, boolean status);
	/**
	 * Takes the same BeaconItf type as SetAssociateResult and SetDhcpResult, so one beacon can be
	 * passed through each step of a connection.
	 */
	boolean InitiatingWifiConnection (final BeaconItf beacon);
	/**
	 * Besides the DHCP status, it takes received and transmitted Traffic, so the result is
	 * reported together with traffic figures.
	 */
	boolean SetDhcpResult (final BeaconItf beacon, boolean status, final Traffic rx, final Traffic tx);
	void SetMotionActivity (WfMotionActivity mot);
	ArrayList<WfSpotPreferenceItf> GetAllPreferences();
	
	/**
	 * Builds its WfNetworkItf list from all beacons currently found together with the connected
	 * cell, and can throw WfException, which callers must handle.
	 */
	ArrayList<WfNetworkItf> PrioritizeNetworks (ArrayList<BeaconItf> allCurrentlyFoundBeacons,WfCellItf connectedCell) throws WfException;
	
	boolean IsSeen (TBeaconType beaconType, final Ssid ssid, TEncMode encMode);
	
	/**
	 * Receives the new and the previous Wi-Fi RSSI together with a timestamp, so the caller must
	 * keep and pass the old reading.
	 */
	void NotifyRssiChanged (long currentTime, int wiFiRssi, int oldWiFiRssi);
	void SetInvalidRssiParams(int timeDiffS, long th);
	
	/**
	 * Overload keyed by SSID and encryption mode that returns nothing; the BSSID overload below
	 * returns a boolean.
	 */
	void SetUserPreference(final Ssid ssid, TEncMode encMode, TUserPreference userPreference, boolean enabled);
	
	/*Return the preference for the give ssid and encmode. Creating one if dont exist */
	WfSpotPreferenceItf GetPreference(final Ssid ssid,TEncMode encMode);
	
	void SetShortCellSessionDuration(int connectedSeconds);
	
	boolean SetUgmCategory(final Bssid bssid, TCategory cat);
	
	ArrayList<AccessPointItf> GetAccessPoints ();
	/**
	 * Named for debug use only, apart from GetAccessPoints above.
	 */
	ArrayList<AccessPointItf> GetAllAccessPointsForDebugOnly ();

	AccessPointItf GetConnectedAccessPoint();
	
	boolean WasHomeAffinityDefined();
	void SpocDisplayed();
	void SpocClicked(TSpocButton pressedButton);
	boolean ForceLogin ();
	long GetCurrentCnr();
	
	void OnNotificationCleared();
	
	/**
	 * Returns nothing, because results go to the receiver. The two distance limits are boxed Long,
	 * so null may be passed for them. Callers must handle both WfFindWifiException and plain
	 * Exception.
	 */
	void FindWifi(final String searchText, final String ssid, 
			                              final String venueName, 
			                              final String operatorName, 
			                              final String countryCode, 
			                              TCategory category, 
			                              boolean onlyOpen, 
			                              TLocationType locationType, 
			                              boolean referenceSsidPresent, 
			                              WfVicinity referenceSsid, 
			                              int radiusFilterInMiles,
			                              boolean shouldIncludeHomeSpots, 
			                              boolean shouldIncludeUserSavedSpots, 
			                              ArrayList<String> parentVenueCountryCodeList,
			                              TOrderBy orderBy, 
			                              Long maxDistancePerPlaceInMiles, 
							              Long maxDistancePerDirectoryInMiles,
			                              WfFindWifiResultReceiverItf receiver,
			                              ArrayList<String> poiList,
			                              TLanguage language, ArrayList<String> excludedPoiList) throws WfFindWifiException, Exception;
	  
	/**
	 * Takes the same parameters, in the same order, as FindWifi, including the receiver, so one
	 * argument set serves both calls.
	 */
	void FindWifiCount(final String searchText, final String ssid, 
            final String venueName, 
            final String operatorName, 
            final String countryCode, 
            TCategory category, 
            boolean onlyOpen, 
            TLocationType locationType, 
            boolean referenceSsidPresent, 
            WfVicinity referenceSsid, 
            int radiusFilterInMiles,
            boolean shouldIncludeHomeSpots, 
            boolean shouldIncludeUserSavedSpots, 
            ArrayList<String> parentVenueCountryCodeList,
            TOrderBy orderBy, 
            Long maxDistancePerPlaceInMiles, 
            Long maxDistancePerDirectoryInMiles,
            WfFindWifiResultReceiverItf receiver,
            ArrayList<String> poiList,
            TLanguage language, ArrayList<String> excludedPoiList) throws WfFindWifiException, Exception;
	
    /**
     * Like the search calls, declares plain Exception as well as WfFindWifiException.
     */
    void SaveLastFindWifiResults() throws WfFindWifiException, Exception;
    void ClearFindWifiUserSavedCache() throws WfFindWifiException, Exception;
    /**
     * Sets or clears a degraded-service flag for the access point with this BSSID.
     */
    boolean SetDegradedService (final Bssid bssid,boolean degradedService);
    
    void ReportTag( String spotTag );
    
    /*Return the quality value for displaying spot quality*/
    float GetQualityDeNormalizationFactor();
    
    void SetCreateExtraVirtualSessions (int extraSessions);
    /**
	 * <p>
	 * this function is used in order to set the user's preferences for a given beakon.
	 */
	boolean SetUserPreference(final Bssid bssid, TUserPreference userPreference, boolean enabled);
	
	long GetCommCacheFileSystemTimestamp();
	WfWifiPlaceItf NetworkInfo (final Bssid bssid,final Ssid ssid);
	/**
	 * Debug-only accessor, like GetAllAccessPointsForDebugOnly.
	 */
	ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly();
	WfWiFiAvailabilityItf WiFiAvailability();
}
