/*
 * Converts the engine's internal interface objects (access points, beacons, OPN and realm details,
 * WiFi places, spot preferences, notifications) into SDK data objects and back, and adds small
 * helpers for logging, lock checks, a settings snapshot and signal conversion. All members are
 * static and the class keeps no mutable state; the shared values are the logger and a fixed
 * fallback BSSID. Enum-to-enum mapping is delegated to CrossConversion. Conversions nest:
 * fromWfWiFiAvailabilityItf calls cloneAccessPointItf, which in turn calls
 * locationFromAccessPointItf and cloneWfOpnItf. Each clone method returns null for null input, and
 * several catch exceptions and return a partly filled object instead of failing.
 */
package com.bratenor.engine.util;

import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.opn.WfOpnRealmCredsItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiOpaNotifData;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWiFiAvailability;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import conf.wrap.WfSpotPreferenceItf;

import find.WfVenueItf;
import find.WfWifiPlaceItf;

import notif.WfNotifItf;

public class General {

	/**
	 * Private so the class cannot be instantiated; it is used only through its static members.
	 */
	private General() {
	}

	/**
	 * Logger for the UTILS section, shared by every method here; logMemoryState checks the same
	 * section before logging.
	 */
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UTILS);

	// BSSID used when the access point has none
	private static final byte [] UNKNOWN_MAC = {0x1, 0x1, 0x1 ,0x1, 0x1, 0x1};

	/**
	 * Logs the message together with the exception text and its full stack trace as one error
	 * entry, so a conversion failure caught below can still be traced without rethrowing.
	 */
	private static void ErrLogWithTrace(String err, Exception ex) {
		LOG.e(err, ", Msg: ", ex.toString(), ", Stack: ", Log.getStackTraceString(ex));
	}

	/**
	 * Builds a one-line diagnostic of an Android NetworkInfo as comma-separated abbreviated
	 * key=value pairs, for example "type: WIFI,DetState:CONNECTED,Cnctd=true,...". A null argument
	 * yields the fixed text "NetworkInfo is null" instead of throwing.
	 */
	public static String networkInfoToString(NetworkInfo ni) {
		StringBuilder sb = new StringBuilder();
		if (ni == null) {
			sb.append("NetworkInfo is null");
		} else {
			sb.append("type: ")
			.append(ni.getTypeName()).append(",")
			.append("DetState:").append(ni.getDetailedState()).append(",")
			.append("Cnctd=").append(ni.isConnected()).append(",")
			.append("Cnctng=").append(ni.isConnectedOrConnecting()).append(",")
			.append("Stt=").append(ni.getState()).append(",")
			.append("ExInf=").append(ni.getExtraInfo()).append(",")
			.append("Rsn=").append(ni.getReason()).append(",")
			.append("SbTp=").append(ni.getSubtype()).append(",")
			.append("SbTpNm=").append(ni.getSubtypeName()).append(",")
			.append("Avlbl=").append(ni.isAvailable()).append(",")
			.append("FlOvr=").append(ni.isFailover()).append(",")
			.append("Rmng=").append(ni.isRoaming());
		}
		return sb.toString();
	}

	/**
	 * Always returns a venue object, even when address, location or both are missing, so callers
	 * never receive null. Address fields and coordinates are filled independently, so a venue can
	 * hold coordinates without a street. Any exception is logged and the partly filled venue is
	 * returned.
	 */
	private static WeANDSFVenue locationFromAccessPointItf(AccessPointItf accessPointItf) {
		WeANDSFVenue venueInfo = new WeANDSFVenue();

		try {
			WfAddressItf address = accessPointItf.GetAddress();
			WfLocationItf lc = accessPointItf.GetLocation();
			// The country, state, city and street fields are copied only when the access point has
			// an address.
			if (address != null) {
				venueInfo.setCountry(address.GetCountry());
				venueInfo.setState(address.GetState());
				venueInfo.setCity(address.GetCity());
				venueInfo.setStreet(address.GetStreet());
			}
			// The latitude and longitude are copied only when a location exists.
			if (lc != null) {
				venueInfo.setLatitude(lc.GetLatitude());
				venueInfo.setLongitude(lc.GetLongitude());		
			}
		} catch (Exception ex) {
			ErrLogWithTrace("Error in converting to WeFiAPLocation", ex);	
		}

		return venueInfo;
	}

	/**
	 * Expects a non-null argument, since MostImportant() is called without a check. A null
	 * recommended access point gives a null RecAccessPnt, because cloneAccessPointItf returns null
	 * for null.
	 */
	public static WeFiWiFiAvailability fromWfWiFiAvailabilityItf(WfWiFiAvailabilityItf itf){
		WeFiWiFiAvailability info = new WeFiWiFiAvailability();

		// set TWiFiAvailability
		info.setMostImportant(CrossConversion.fromTWiFiAvailability(itf.MostImportant()));
		// save recommended
		info.setRecAccessPnt(cloneAccessPointItf(itf.RecommendedAccessPoint()));

		return info;
	}

	/**
	 * Copies the OPN WiFi settings field by field into the SDK object; only the WPA auth type
	 * needs an enum mapping. Null input gives null output.
	 */
	public static WeFiOpnInfo cloneWfOpnItf(WfOpnWifiItf wfOpnInfo) {
		if (wfOpnInfo == null) {
			return null;
		}

		WeFiOpnInfo opnInfo = new WeFiOpnInfo();

		opnInfo.setRealmId(wfOpnInfo.GetRealmId());
		opnInfo.setWpaAuthType(CrossConversion.fromTWpaAuthType(wfOpnInfo.GetWpaAuthType()));
		opnInfo.setIsAcceptTerms(wfOpnInfo.IsAcceptTermsRequired());
		opnInfo.setDisplayName(wfOpnInfo.GetDisplayName());
		opnInfo.setIsAutoConnect(wfOpnInfo.IsAutoConnect());
		opnInfo.setIsWisprAutoLogin(wfOpnInfo.IsWisprAutoLogin());

		return opnInfo;
	}

	/**
	 * Copies realm identity, credentials and flags into the SDK object; null input gives null
	 * output.
	 */
	public static WeFiOpnRealmInfo cloneWfOpnRealmItf(WfOpnRealmItf wfOpnRealmInfo) {
		if (wfOpnRealmInfo == null) {
			return null;
		}

		WeFiOpnRealmInfo opnRealmInfo = new WeFiOpnRealmInfo();

		opnRealmInfo.setRealmId(wfOpnRealmInfo.GetId());
		opnRealmInfo.setRealmDisplayName(wfOpnRealmInfo.GetDisplayName());

		// credentials
		WfOpnRealmCredsItf wfOpnRealmCredsItf = wfOpnRealmInfo.GetCredentials();
		// The username and password are copied only when a credentials object exists, while the
		// HasCredentials flag below is copied on its own. The two can therefore disagree, for
		// example HasCredentials true with an empty username.
		if (wfOpnRealmCredsItf != null) {
			opnRealmInfo.setUserName(wfOpnRealmCredsItf.Username());
			opnRealmInfo.setPassword(wfOpnRealmCredsItf.Password());
		}
		opnRealmInfo.setHasCredentials(wfOpnRealmInfo.HasCredentials());
		// The SDK stores the positive form, so the engine's IsWrongCredentials is inverted: a
		// realm marked wrong gives HasCorrectCredentials false.
		opnRealmInfo.setHasCorrectCredentials(!wfOpnRealmInfo.IsWrongCredentials());
		opnRealmInfo.setAutoLogin(wfOpnRealmInfo.IsAutoLogin());
		opnRealmInfo.setRealmType(CrossConversion.fromTOpnRealmType(wfOpnRealmInfo.GetType()));

		return opnRealmInfo;
	}

	/**
	 * Fills the SDK access-point object field by field inside one try block. If any getter throws,
	 * the error is logged and the object is returned with only the fields set before the failure,
	 * so the order of the setters decides what survives. CanBeAccessed and Shadowed are always set
	 * first, as true and false.
	 */
	public static WeFiAPInfo cloneAccessPointItf(AccessPointItf accessPointItf) {
		if (accessPointItf == null) {
			return null;
		}

		WeFiAPInfo info = new WeFiAPInfo();

		try {
			info.setCanBeAccessed(true);
			info.setEncType(CrossConversion.fromTEncMode(accessPointItf.GetEncMode()));
			info.setProfileStatus(CrossConversion.fromTProfileStatus(accessPointItf.GetProfileStatus()));
			info.setIsInWhiteList(accessPointItf.IsInWhiteList());
			// The dBm reading is narrowed to short for the stored RSSI, and the full int value is
			// passed to the signal-strength conversion as a WIFI connection type.
			info.setRssi((short)accessPointItf.GetRssi_dBm());
			info.setShadowed(false);
			info.setSignalStrength(WeFiSignalStrength.convertDbmToSignalStrength(
					accessPointItf.GetRssi_dBm(), WeFiDataConnectionType.WIFI));

			info.setInternetStatus(CrossConversion.fromTInternetStatus(accessPointItf.InternetStatus()));
			info.setUserPreference(CrossConversion.fromTUserPreference(accessPointItf.GetUserPreference()));

			// Quality estimation of the WiFi
			info.setWiFiQuality(accessPointItf.GetWiFiQuality());

			// The GUI group is read into a local and then mapped for setGuiGroup.
			TGuiGroup tGuiGroup = accessPointItf.GetGuiGroup();

			info.setAffinity(CrossConversion.fromTAffinity(accessPointItf.GetAffinity()));
			info.setGuiGroup(CrossConversion.fromTGuiGroup(tGuiGroup));
			info.setIsConnected(accessPointItf.IsConnected());
			info.setIsOpenCaptive(accessPointItf.IsOpenCaptive());

			// WeFiApId is our WeFiApCnr
			info.setWeFiApId(accessPointItf.GetCnr());

			info.setLostAlternativeConnectionStatus(accessPointItf.LostAlternativeConnectionStatus());
			info.setCategory(CrossConversion.fromTCategory(accessPointItf.GetCategory()));
			info.setDistance(-1.0); // distance is unknown here
			info.setIsCaptivePortal(accessPointItf.IsCaptive());
			info.setIsPremium(accessPointItf.IsPremium());
			info.setIsWispr(accessPointItf.IsWispr());
			// The venue always comes back non-null from locationFromAccessPointItf, even with no
			// address or location.
			info.setVenue(locationFromAccessPointItf(accessPointItf));
			info.setLoginType(CrossConversion.fromTCaptiveLoginType(accessPointItf.GetLoginType()));
			info.setUgmStatus(CrossConversion.fromTUgmStatus(accessPointItf.GetUgmStatus()));
			// The IP address of the AP
			String apIpAddress = accessPointItf.getApIpAddress();
			info.setApIpAddress(apIpAddress);

			// OPN info is set only when the access point reports OPN details; otherwise the setter
			// is not called.
			WfOpnBaseItf opnDetailsItf = accessPointItf.GetOpnDetails();
			if (opnDetailsItf != null) {
				info.setOpnInfo(cloneWfOpnItf(accessPointItf.GetOpnDetails()));
			}
			Bssid bssid = accessPointItf.GetBssid();
			// With a null BSSID the fixed UNKNOWN_MAC bytes are stored instead, so the result
			// always has a 6-byte BSSID.
			byte [] bssidVal = bssid != null ? bssid.Value() :  UNKNOWN_MAC;
			info.setBSSID(bssidVal);

			info.setLastInternetResult(CrossConversion.fromTServiceDetectorResult(accessPointItf.GetLastServiceDetectorResult()));
			
			Ssid ssidObject = accessPointItf.GetSsid();
			// assign the SSID for this AP
			String ssid = ssidObject != null ? ssidObject.toString() : "";
			info.setSSID(ssid);
		} catch (Exception ex) {
			ErrLogWithTrace("Error in converting to WeFiAPInfo", ex);
		}
		return info;
	}

	/**
	 * convert the wifi place to WeANDSFSearchResponse (will be returned to user)
	 */
	public static WeANDSFSearchResponse cloneWfWifiPlaceItf(WfWifiPlaceItf wfWifiPlaceItf) {
		WeANDSFSearchResponse searchResponse = null;
		if (wfWifiPlaceItf == null){
			return searchResponse;
		}
		try{
			searchResponse = new WeANDSFSearchResponse();
			searchResponse.setSSID(wfWifiPlaceItf.GetSsid());
			searchResponse.setEncType(CrossConversion.fromTEncMode(wfWifiPlaceItf.GetEncMode()));
			searchResponse.setCategory(CrossConversion.fromTCategory(wfWifiPlaceItf.GetCategory()));
			searchResponse.setIsCaptivePortal(wfWifiPlaceItf.GetIsCaptive());

			// Venue data and distance are set only when the place has a venue. Without one, the
			// response has no venue and its distance is left unset.
			WfVenueItf wfVenueItf = wfWifiPlaceItf.GetVenue();
			if (wfVenueItf != null){
				WeANDSFVenue venueInfo = new WeANDSFVenue();
				venueInfo.setCountry(wfVenueItf.GetCountry());
				venueInfo.setState(wfVenueItf.GetState());
				venueInfo.setCity(wfVenueItf.GetCity());
				venueInfo.setStreet(wfVenueItf.GetStreet());
				venueInfo.setZipCode(wfVenueItf.GetZipCode());
				venueInfo.setVenueName(wfVenueItf.GetName());
				venueInfo.setLocationType(CrossConversion.fromTLocationType(wfVenueItf.GetLocationType()));
				WfCoordinates coordinates = wfVenueItf.GetCoordinates();
				// The coordinates are optional within a venue, so latitude and longitude are set
				// only when they are present.
				if (coordinates != null){
					venueInfo.setLatitude(coordinates.GetLatitude());
					venueInfo.setLongitude(coordinates.GetLongitude());	
				}
				searchResponse.setDistance(wfVenueItf.GetDistanceInMeters());
				searchResponse.setVenue(venueInfo);
			}
			// The operator relationship is derived from the OPN details and is set only when those
			// details exist.
			WfOpnBaseItf wfOpnInfo = wfWifiPlaceItf.GetOpnDetails();
			if (wfOpnInfo != null){
				searchResponse.setOperatorRelationship(CrossConversion.fromTOpnOperatorType(wfOpnInfo.GetOperatorType()));
			}
		}catch(Throwable t){
			LOG.e("got exception in cloneWfWifiPlaceItf,ssid:", wfWifiPlaceItf.GetSsid());
			ErrorReportsMngr.errorReport(t);
		}
		
		return searchResponse;
	}

	/**
	 * Null input gives null. Otherwise the SSID and BSSID are turned into strings, with null
	 * mapped to "", and three enum fields are mapped. Any Throwable is logged with the SSID and
	 * reported, and the partly built object is returned.
	 */
	public static WeFiSpotPreference cloneWfSpotPreferenceItf(WfSpotPreferenceItf wfSpotPreferenceItf) {
		WeFiSpotPreference spotPreferenceInfo  = null;
		if (wfSpotPreferenceItf == null){
			return spotPreferenceInfo;
		}
		try{
			spotPreferenceInfo = new WeFiSpotPreference();
			spotPreferenceInfo.setSsid(wfSpotPreferenceItf.GetSsid() == null ? "" : wfSpotPreferenceItf.GetSsid().toString());
			spotPreferenceInfo.setBssid(wfSpotPreferenceItf.GetBssid() == null ? "" : wfSpotPreferenceItf.GetBssid().toString());
			spotPreferenceInfo.setUserPreference(CrossConversion.fromTUserPreference(wfSpotPreferenceItf.GetUserPreference()));
			spotPreferenceInfo.setAffinity(CrossConversion.fromTAffinity(wfSpotPreferenceItf.GetAffinity()));
			spotPreferenceInfo.setEncriptionType(CrossConversion.fromTEncMode(wfSpotPreferenceItf.GetEncMode()));
		}catch(Throwable t){
			LOG.e("got exception in cloneWfSpotPreferenceItf, ssid:", wfSpotPreferenceItf.GetSsid());
			ErrorReportsMngr.errorReport(t);
		}
		
		return spotPreferenceInfo;
	}

	/**
	 * Builds an infrastructure beacon from SDK WiFi info, which must be non-null. The SSID and
	 * RSSI are always set. The BSSID is set only when the byte array is present, using the array's
	 * own length. Third-party network info is attached through CrossConversion.
	 */
	public static BeaconItf createBeacon(WeANDSFWifiInfo wifiInfo){
		Beacon b = Beacon.Create();
		b.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
		b.SetSsid(Ssid.FromString(wifiInfo.getSSID()));

		if (wifiInfo.getBSSID() != null){
			b.SetBssid(Bssid.fromByteArray(wifiInfo.getBSSID(), wifiInfo.getBSSID().length));
		}
		b.SetRssi_dBm(wifiInfo.getRssi());

		b.Set3rdPartyInfo(CrossConversion.createWeFi3rdPartyNetworkInfo(wifiInfo));

		return b;
	}

	/**
	 * Starts from NONE and UNKNOWN defaults and refines them only when the beacon is also an
	 * AccessPointItf. The beacon's SSID and BSSID are dereferenced without checks, so both must be
	 * non-null.
	 */
	public static WeANDSFWifiInfo createWeANDSFWifiInfo(BeaconItf beacon){
		WeANDSFApCategories weANDSFApCategory = WeANDSFApCategories.NONE;
		NetworkOperatorRelationship networkOperatorRelationship = NetworkOperatorRelationship.UNKNOWN;
		NetworkUserRelationship networkUserRelationship = NetworkUserRelationship.UNKNOWN;

		// Convert from beacon object to WeANDSFWifiInfo
		WeANDSFWifiInfo ssidInfo = new WeANDSFWifiInfo(beacon.GetSsid().toString(), beacon.GetBssid().Value(), (short)beacon.GetRssi_dBm(), networkOperatorRelationship,  networkUserRelationship);

		// additional data from beacon (if categories)
		if (beacon instanceof AccessPointItf){
			AccessPointItf apItf = (AccessPointItf) beacon;
			weANDSFApCategory =CrossConversion.fromTCategory(apItf.GetCategory());
			WfOpnBaseItf opnInfo = apItf.GetOpnDetails();
			// The operator relationship stays UNKNOWN when the access point has no OPN details.
			// The user relationship is always derived from the affinity for an AccessPointItf.
			if (opnInfo != null)
				networkOperatorRelationship =  CrossConversion.fromTOpnOperatorType(opnInfo.GetOperatorType());
			networkUserRelationship = CrossConversion.fromTAffinitytoNetworkUserRelationship(apItf.GetAffinity());
		}

		ssidInfo.setCategory(weANDSFApCategory);
		// The priority rank and the substantially-better-than count come from the beacon itself,
		// so they are set for any beacon, not only for access points.
		ssidInfo.setPriorityRank(beacon.GetPriorityIndex());
		ssidInfo.setUserRelationship(networkUserRelationship);
		ssidInfo.setSubstantiallyBetterThan(beacon.GetNumReselectRecommendations());
		ssidInfo.setOperatorRelationship(networkOperatorRelationship);

		return ssidInfo;
	}

	/**
	 * Check if encryption mode is not ENC_NONE or ENC_UNKNOWN
	 */
	private static boolean isLocked(AccessPointItf ap){
		// Delegates to the TEncMode overload, which treats everything except ENC_NONE and
		// ENC_UNKNOWN as locked.
		return isLocked(ap.GetEncMode());
	}

	private static boolean isLocked(TEncMode m){
		return m != TEncMode.ENC_NONE && m != TEncMode.ENC_UNKNOWN;
	}

	/**
	 * check if profile exist and encryption mode is NOT ENC_NONE or ENC_UNKNOWN
	 */
	public static boolean isAccessibleLocked(AccessPointItf ap){
		// Because && short-circuits, HasProfile is queried only for locked access points.
		return isLocked(ap) && ap.HasProfile();
	}

	/**
	 * check if profile does not exist and encryption mode is NOT ENC_NONE or ENC_UNKNOWN
	 */
	public static boolean isInAccessibleLocked(AccessPointItf ap){
		// True for a locked access point with no stored profile, meaning the user would have to
		// supply credentials.
		return isLocked(ap) && !ap.HasProfile();
	}



	/**
	 * Unlike the TEncMode check, this one also treats GENERAL_ENCRYPTED as not locked. So an AP
	 * whose encryption type is GENERAL_ENCRYPTED is locked by the interface overloads but not by
	 * the WeFiAPInfo overloads.
	 */
	private static boolean isLocked(WeFiAPInfo ap){
		return ap.getEncType() != WeANDSFEncryptionType.NOT_ENCRYPTED && 
				ap.getEncType() != WeANDSFEncryptionType.UNKNOWN_ENC &&
				ap.getEncType() != WeANDSFEncryptionType.GENERAL_ENCRYPTED;
	}

	/**
	 * Same rule as the interface version, but applied to the SDK object and its stored profile
	 * flag.
	 */
	public static boolean isAccessibleLocked(WeFiAPInfo ap){
		return isLocked(ap) && ap.getHasProfile();
	}

	/**
	 * True only when the SDK object is locked by the stricter rule above and has no profile.
	 */
	public static boolean isInAccessibleLocked(WeFiAPInfo ap){
		return isLocked(ap) && !ap.getHasProfile();
	}

	/**
	 * Returns "null" for a null access point. Otherwise it returns "ssid: bssid,
	 * cnr=N,hasProf=B,Inet=STATUS,cp=B". The SSID, BSSID and internet status are dereferenced
	 * directly, so all three must be non-null.
	 */
	public static String toString(AccessPointItf aAc){
		StringBuilder sb = new StringBuilder("null");
		if (aAc != null){
			sb = new StringBuilder(aAc.GetSsid().toString());
			sb.append(": ");
			sb.append(aAc.GetBssid().toString());
			sb.append(", cnr=");
			sb.append(String.valueOf(aAc.GetCnr()));
			sb.append(",hasProf=");
			sb.append(String.valueOf(aAc.HasProfile()));
			sb.append(",Inet=");
			sb.append(aAc.InternetStatus().toString());
			sb.append(",cp=");
			sb.append(String.valueOf(aAc.IsCaptive()));
		}
		return sb.toString();
	}

	/**
	 * Takes a new snapshot on each call, copying each value from the app's setting changer into a
	 * fresh WeFiSettingsData, so later changes to the settings do not reach a snapshot already
	 * returned.
	 */
	public static WeFiSettingsData getWefiSettings(){

		// Fetched once and reused for every getter below. It must be non-null, since its
		// monitorMode() is called without a check.
		IWefiSettingChanger wefiSettings = SingleWeFiApp.settingChanger();

		WeFiSettingsData settings = new WeFiSettingsData();

		settings.setWefiVersion(WeFiVersionManager.weFiVer());
		settings.setCrossVersion(CoreFactory.GetVersionObject().toString());
		settings.setClientMode(wefiSettings.monitorMode());
		settings.setServerProvisionClientMode(wefiSettings.getServerProvisionClientMode());
		settings.setRemoveFromBlacklistSeconds(wefiSettings.getRemoveFromBlacklistSeconds());
		settings.setLastClientModeRequestedByApi(wefiSettings.getLastClientModeRequestedByApi());
		settings.setLastBatteryOptRequestedByApi(wefiSettings.getLastBatteryOptRequestedByApi());
		settings.setApproveOpenNetwrorks(wefiSettings.getWfApproveOpenNetworksEnabled());
		settings.setWatchdogEnable(wefiSettings.getWatchDogEnabled());
		// take allowed log level from engine prefs
		settings.setLogLevel(EnginePrefs.getInstance().getMinLogLevel());
		// The engine log level comes from EnginePrefs, while the cross log level still comes from
		// the setting changer.
		settings.setCrossLogLevel(wefiSettings.getRealTimeCrossLogLevel());
		settings.setCpUseExternalStorage(wefiSettings.getCpUseExternalStorage());
		settings.setMaxProfiles(wefiSettings.getMaxProfiles());
		settings.setUseZipedFileLogger(wefiSettings.getUseZipedFileLogger());
		settings.setTurnWifiOn(wefiSettings.getTurnWiFiOnStartup());
		settings.setConnectivityServerUrl(wefiSettings.getConnectivityServerUrl());
		settings.setConnectivityServerGroup(wefiSettings.getConnectivityServerGroup());
		settings.setSocialServerUrl(wefiSettings.getSocialServerUrl());
		settings.setCrashServerUrl(wefiSettings.getCrashServerUrl());
		settings.setFindWifiServerUrl(wefiSettings.getFindWifiServerUrl());
		settings.setToastsLevel(wefiSettings.getToastsLevel());
		settings.setDiagnosticModeEnable(wefiSettings.getDiagnosticMode());
		settings.setDiagnosticDurationInMinutes(wefiSettings.getDiagnosticDurationInMinutes());
		settings.setCurInetNotif(wefiSettings.getCurInetNotif());
		settings.setPlaySound(wefiSettings.playSound());
		settings.setQuitButtonWasPressed(wefiSettings.isQuitButtonWasPressed());
		settings.setWeFiOnStartup(wefiSettings.getWeFiOnStartup());
		settings.setWfAutomaticWiFiOnEnabled(wefiSettings.getWfAutomaticWiFiOnEnabled());
		settings.setWfSwitchWiFiFavoriteLocation(wefiSettings.getWfSwitchWiFiFavoriteLocation());
		settings.setWfSwitchWiFiPluggedIn(wefiSettings.getWfSwitchWiFiPluggedIn());
		settings.setWfSwitchWiFiSuspendMinutes(wefiSettings.getWfSwitchWiFiSuspendMinutes());
		settings.setWfSwitchWiFiOnSuspendMinutesAuto(wefiSettings.getWfSwitchWiFiOnSuspendMinutesAuto());
		settings.setWfSwitchWiFiOffSuspendMinutesAuto(wefiSettings.getWfSwitchWiFiOffSuspendMinutesAuto());
		settings.setWfWifiNotMovingSeconds(wefiSettings.getWfWifiNotMovingSeconds());
		settings.setWfWifiNotMovingMeters(wefiSettings.getWfWifiNotMovingMeters());
		settings.setWfWifiSecondsAfterExhausted(wefiSettings.getWfWifiSecondsAfterExhausted());
		settings.setWfWifiMinBatteryWhileCharging(wefiSettings.getWfWifiMinBatteryWhileCharging());
		settings.setWfWifiMinBatteryWhileNotCharging(wefiSettings.getWfWifiMinBatteryWhileNotCharging());
		settings.setWfWifiMetersFromAutoOff(wefiSettings.getWfWifiMetersFromAutoOff());
		settings.setWfSPOCSettingEnabled(wefiSettings.getWfSPOCSettingEnabled());
		settings.setWfBehaviorFileMaxItems(wefiSettings.getWfBehaviorFileMaxItems());
		settings.setWfBehaviorFileAlmostFullPercent(wefiSettings.getWfBehaviorFileAlmostFullPercent());
		settings.setWfShowCaptiveNetworkNotif(wefiSettings.getWfShowCaptiveNetworkNotif());
		settings.setWfUxtCreationInterval(wefiSettings.getWfUxtCreationInterval());
		settings.setWfClearNotificationInterval(wefiSettings.getWfClearNotificationInterval());
		settings.setWfShowOpenNetworkNotif(wefiSettings.getWfShowOpenNetworkNotif());
		settings.setWfShowOpnNetworkNotif(wefiSettings.getWfShowOpnNetworkNotif());
		settings.setWfShowConnectedWiFiNotif(wefiSettings.getWfShowConnectedWiFiNotif());
		settings.setShowUGMDialogForUserProfiles(wefiSettings.getShowUGMDialogForUserProfiles());
		settings.setWelcomeMessageSsids(wefiSettings.getWelcomeMessageSsids());
		settings.setWfShowUgmNotif(wefiSettings.getWfShowUgmNotif());
		settings.setTrafficMeasureTimeoutScreenOff(wefiSettings.getTrafficMeasureTimeoutScreenOff());
		settings.setTrafficMeasureTimeoutScreenOn(wefiSettings.getTrafficMeasureTimeoutScreenOn());
		settings.setWfServerTalkAlwaysTalk(wefiSettings.getWfServerTalkAlwaysTalk());
		settings.setWfServerTalkOnLocationChange(wefiSettings.getWfServerTalkOnLocationChange());
		settings.setWfServerTalkOnFirstLocation(wefiSettings.getWfServerTalkOnFirstLocation());
		settings.setWfBehaviorMaxSeesionMinutes(wefiSettings.getWfBehaviorMaxSeesionMinutes());
		settings.setWfServiceDetactionExtraLogs(wefiSettings.getWfServiceDetactionExtraLogs());
		settings.setSendCrossInternalLogs(wefiSettings.getSendCrossInternalLogs());
		settings.setWfWifiWorseLookupAccuracyMeters(wefiSettings.getWfWifiWorseLookupAccuracyMeters());
		settings.setWfWifiWorseMarkAccuracyMeters(wefiSettings.getWfWifiWorseMarkAccuracyMeters());
		settings.setWfWifiMarkingRadiusMeters(wefiSettings.getWfWifiMarkingRadiusMeters());
		settings.setWfWifiLookupRadiusMode(wefiSettings.getWfWifiLookupRadiusMode());
		settings.setWfWifiLookupRadiusMeters(wefiSettings.getWfWifiLookupRadiusMeters());
		settings.setWfWifiSupportPredefined(wefiSettings.getWfWifiSupportPredefined());
		settings.setWfBandwidthRssi(wefiSettings.getWfBandwidthRssi());
		settings.setWfWifiMaxMinutesWiFiOff(wefiSettings.getWfWifiMaxMinutesWiFiOff());
		settings.setWfApSelectCarrierCustomization(wefiSettings.getWfApSelectCarrierCustomization());
		settings.setWfApSelectCarrierProhibitedSsids(wefiSettings.getWfApSelectCarrierProhibitedSsids());
		settings.setshowCredentialsDialog(wefiSettings.getShowCredentialsDialog());
		settings.setEnableQuitMenu(wefiSettings.getEnableQuitMenu());
		settings.setShowWakeupWifiDisabledNotif(wefiSettings.getShowWakeupWifiDisabledNotif());
		settings.setWfCarrierAutomaticWiFiOnEnabled(wefiSettings.getWfCarrierAutomaticWiFiOnEnabled());
		settings.setWfForceTalkMinTimeSecs(wefiSettings.getWfForceTalkMinTimeSecs());
		settings.setMinRssiForConnecting(wefiSettings.getMinRssiForConnecting());
		settings.setMinRssiToRemainConnected(wefiSettings.getMinRssiToRemainConnected());
		settings.setWfCarrierCustomization(wefiSettings.getWfCarrierCustomization());
		settings.setWfCarrierCustomizationPlmn(wefiSettings.getWfCarrierCustomizationPlmn());
		settings.setWfCarrierCustomizationCellIdMin(wefiSettings.getWfCarrierCustomizationCellIdMin());
		settings.setWfCarrierCustomizationCellIdMax(wefiSettings.getWfCarrierCustomizationCellIdMax());
		settings.setWfServerTalkPermittedCells(wefiSettings.getWfServerTalkPermittedCells());
		settings.setWfNotifBehaviorRequestSent(wefiSettings.getWfNotifBehaviorRequestSent());
		settings.setSendBehaviorFtp(wefiSettings.getSendBehaviorFtp());
		settings.setWfUxtExternalStoragePath(wefiSettings.getWfUxtExternalStoragePath());
		settings.setWfNotifUxtFileUploaded(wefiSettings.getWfNotifUxtFileUploaded());
		settings.setDebugInfoStatus(wefiSettings.getDebugInfoStatus()); 
		settings.setDebugInfoInterval(wefiSettings.getDebugInfoInterval());
		settings.setDebugInfoSaveExtStorage(wefiSettings.getDebugInfoSaveExtStorage());
		return settings;
	}

	// 1 = never sleep while plugged in, 2 = never sleep
	public static void enableWiFiSleepPolicy(boolean isEnabled)
	{
		// Writes the system-wide "wifi_sleep_policy" integer through the application's content
		// resolver: true writes 1 and false writes 2.
		Settings.System.putInt(SingleWeFiApp.getInstance().App().getContentResolver(), "wifi_sleep_policy", (isEnabled) ? 1 : 2);
	}

	/**
	 * The memory-state string is built only when the UTILS section allows log level 3, so the cost
	 * is skipped when that level is filtered out.
	 */
	public static void logMemoryState() {
		if (Logger.isLevelAllowed(LogSection.UTILS, 3))
			LOG.d(Global.getMemoryState());
	}

	/**
	 * Folds the SDK battery status into two engine states: NOT_CHARGING and DISCHARGING become
	 * BCH_NOT_CHARGING, and CHARGING and FULL become BCH_CHARGING; for example FULL gives
	 * BCH_CHARGING. Any other value is logged and left as BCH_UNKNOWN. A null argument makes the
	 * enum switch throw a NullPointerException.
	 */
	public static TBatteryChargingState fromWeFiBatteryStatus(WeFiBatteryStatus weFiBatteryStatus) {
		TBatteryChargingState result = TBatteryChargingState.BCH_UNKNOWN;
		switch(weFiBatteryStatus){
			case NOT_CHARGING:
			case DISCHARGING:
				result = TBatteryChargingState.BCH_NOT_CHARGING;
				break;
			case CHARGING:
			case FULL:
				result = TBatteryChargingState.BCH_CHARGING;
				break;
			default:
				LOG.e("WeFiBatteryStatus ", weFiBatteryStatus, " can't be converted to TBatteryChargingState, returning", result);			    			
		}

		return result;
	}

	/**
	 * Null input gives null. The id, text and title are copied directly, and the clearable flag is
	 * set from the notification type.
	 */
	public static WeFiOpaNotifData cloneWfNotifItf(WfNotifItf wfNotifItf) {

		if (wfNotifItf == null)
			return null;

		WeFiOpaNotifData weFiOpaNotifData = new WeFiOpaNotifData();
		weFiOpaNotifData.setId(wfNotifItf.GetId());
		weFiOpaNotifData.setText(wfNotifItf.GetText());
		weFiOpaNotifData.setTitle(wfNotifItf.GetTitle());

		// Only the two listed types set the clearable flag; any other type leaves it untouched. A
		// null type makes the switch throw a NullPointerException.
		switch (wfNotifItf.GetType()) {
		case NTP_CLEARABLE:
			weFiOpaNotifData.setClearable(true);
			break;
		case NTP_NON_CLEARABLE:
			weFiOpaNotifData.setClearable(false);
			break;
		}

		return weFiOpaNotifData;
	}

	/* 
	 * RSSI conversion from GSM to dBm. 
	 * gsmRssi values between 0 to 31:
	 * 0: -113 or less
	 * 1: -111
	 * 2-30: (2 x signal strength) - 113
	 * 31: -51 or greater
	 * 99: Not known or not detectable
	 */
	public static int convertGsmRssiToDbm(int gsmRssi, int defaultDbmRssi)
	{
		// Any input outside 0 to 31, such as 99 or a negative number, returns the caller's default
		// unchanged.
		int dbmRssi = defaultDbmRssi;
		// if signal is unknown we leave the default value 
		if (gsmRssi >= 0 && gsmRssi <= 31){
			// A single linear formula covers the whole range, for example 15 gives 30 - 113 = -83
			// dBm, 0 gives -113 and 31 gives -51, matching the table above.
			dbmRssi = (gsmRssi * 2) - 113;
		}

		return dbmRssi;
	}
}
