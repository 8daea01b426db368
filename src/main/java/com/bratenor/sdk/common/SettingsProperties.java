/*
 * Gives each settings key a fixed int code and converts between the two, both for plain ints and
 * for Android Parcel transfer. The private constructor stores each constant's code in m_Value,
 * writeToParcel writes that code, and the creator turns it back into a constant through the switch
 * in readInt. fromInt uses the same switch but replaces a NOT_SUPPORTED result with ALL_SETTINGS
 * and logs the bad value, while parcel reading returns NOT_SUPPORTED unchanged. The code passed to
 * each constructor and the matching case in readInt must agree, or that constant will not survive
 * a parcel round trip.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

// Settings Properties
public enum SettingsProperties implements Parcelable
{
	/**
	 * Code -1 sits below every other code. fromInt also returns this constant for any int it
	 * cannot map, so from the result alone a caller cannot tell a real -1 from an unknown input.
	 */
	ALL_SETTINGS( -1 ),
	CLIENT_MODE( 0 ),
	CROSS_WfApproveOpenNetworksEnabled( 1 ),
	WATCHDOG_ENABLED( 2 ),
	LOG_LEVEL( 3 ),
	CROSS_LOG_LEVEL( 4 ),
	CP_USE_EXTERNAL_STORAGE( 5 ),
	MAX_PROFILES( 6 ),
	USE_ZIPPED_FILE_LOGGER( 7 ),
	TURN_WIFI_ON_STARTUP( 8 ),
	CONNECTIVITY_SERVER_URL( 9 ),
	SOCIAL_SERVER_URL( 10 ),
	CRASH_SERVER_URL( 11 ),
	ENABLE_TOAST( 12 ),
	DIAGNOSTIC_MODE_ENABLE( 13 ),
	DIAGNOSTIC_DURATION_IN_MINUTES( 14 ),
	CUR_INET_NOTIF( 15 ),
	CROSS_WfAutomaticWiFiOnEnabled( 16 ),
	CROSS_WfSwitchWiFiFavoriteLocation( 17 ),
	CROSS_WfSwitchWiFiPluggedIn( 18 ),
	CROSS_WfSwitchWiFiSuspendMinutes( 19 ),
	CROSS_WfSwitchWiFiOnSuspendMinutesAuto( 20 ),
	/**
	 * Codes jump from 20 to 22 here. No constant has code 21, so readInt(21) hits the default and
	 * yields NOT_SUPPORTED, and fromInt(21) yields ALL_SETTINGS.
	 */
	CROSS_WfSwitchWiFiOffSuspendMinutesAuto( 22 ),
	CROSS_WfSPOCSettingEnabled( 23 ),
	CROSS_WfBehaviorFileMaxItems( 24 ),
	CROSS_WfBehaviorFileAlmostFullPercent( 25 ),
	SHOW_CREDENTIAL_DIALOG( 26 ),
	ENABLE_QUIT_MENU( 27 ),
	SHOW_WAKEUP_WIFI_DISABLED_NOTIF( 28 ),
	WEFI_ON_STARTUP( 29 ),
	PLAY_SOUND( 30 ),
	CROSS_WfWifiNotMovingSeconds( 31 ),
	CROSS_WfWifiNotMovingMeters( 32 ),
	CROSS_WfWifiSecondsAfterExhausted( 33 ),
	CROSS_WfWifiMinBatteryWhileCharging( 34 ),
	CROSS_WfWifiMinBatteryWhileNotCharging( 35 ),
	CROSS_WfWifiMetersFromAutoOff( 36 ),
	TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON( 37 ),
	TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF( 38 ),
	SHOW_OPEN_NETWORK_NOTIF( 39 ),
	SHOW_OPN_NETWORK_NOTIF( 40 ),
	SHOW_CAPTIVE_NETWORK_NOTIF( 41 ),
	UXT_CREATION_INTERVAL( 42 ),
	QUIT_BUTTON_WAS_PRESSED( 43 ),
	CLEAR_NOTIFICATION_INTERVAL( 44 ),
	CROSS_WfServerTalkAlwaysTalk( 45 ),
	CROSS_WfBehaviorMaxSeesionMinutes( 46 ),
	CROSS_WfServerTalkOnLocationChange( 47 ),
	CROSS_WfServerTalkOnFirstLocation( 48 ),
	FIND_WIFI_SERVER_URL( 49 ),
	SHOW_CONNECTED_WIFI_NOTIF( 50 ),
	CROSS_WfServiceDetactionExtraLogs( 51 ),
	SEND_CROSS_INTERNAL_LOGS( 52 ),
	SHOW_UGM_NOTIF( 53 ),
	LAST_CLIENT_MODE_REQUESTED_BY_API( 54 ),
	LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API( 55 ),
	WATCHDOG_ALARM_ENABLED( 56 ),
	WELCOME_MESSAGE_SSIDS( 57 ),
	CROSS_WfWifiWorseLookupAccuracyMeters( 58 ),
	CROSS_WfWifiMarkingRadiusMeters( 59 ),
	CROSS_WfWifiLookupRadiusMode( 60 ),
	CROSS_WfWifiLookupRadiusMeters( 61 ),
	CROSS_WfWifiSupportPredefined( 62 ),
	CROSS_WfBandwidthRssi( 63 ),
	CROSS_WfWifiWorseMarkAccuracyMeters( 64 ),
	CROSS_WfWifiMaxMinutesWiFiOff( 65 ),
	CROSS_WfApSelectCarrierCustomization( 66 ),
	CROSS_WfApSelectCarrierProhibitedSsids( 67 ),
	CROSS_WfForceTalkMinTimeSecs( 68 ),
	CROSS_MinRssiForConnecting( 69 ),
	CROSS_MinRssiToRemainConnected( 70 ),
	CROSS_WfCarrierCustomization( 71 ),
	CROSS_WfCarrierCustomizationPlmn( 72 ),
	CROSS_WfCarrierCustomizationCellIdMin( 73 ),
	CROSS_WfCarrierCustomizationCellIdMax( 74 ),
	CROSS_WfServerTalkPermittedCells( 75 ),
	CROSS_WfNotifBehaviorRequestSent( 76 ),
	SEND_BEHAVIOR_FTP( 77 ),
	CROSS_WfUxtExternalStoragePath( 78 ),
	CROSS_WfNotifUxtFileUploaded( 79 ),
	DEBUG_INFO_STATUS( 80 ),
	DEBUG_INFO_INTERVAL( 81 ),
	DEBUG_INFO_SAVE_EXT_STORAGE( 82 ),
	CROSS_WfAllowWifiControl( 83 ),
	CROSS_FcnToken( 84 ),
	/**
	 * 85 is the highest regular code. NOT_SUPPORTED below uses 32768, and readInt has no case for
	 * it, but its default returns NOT_SUPPORTED anyway, so that constant also maps back to itself.
	 */
	CONNECTIVITY_SERVER_GROUP( 85 ),

	// none of the above
	//
	NOT_SUPPORTED( 32768 );

	/**
	 * Public lookup from code to constant. Any code readInt does not know, such as 21 or 86, comes
	 * back as ALL_SETTINGS, so a caller never receives NOT_SUPPORTED from here.
	 */
	public static SettingsProperties fromInt( int val )
	{
		SettingsProperties retVal = readInt( val );
		if( retVal == NOT_SUPPORTED )
		{
			retVal = ALL_SETTINGS;
			// The exception goes to WeLog.ex along with the value and is never thrown, so the call
			// still returns normally.
			WeLog.ex( new Exception( "SettingsProperties unknown value" ), "Value=", val );
		}
		return retVal;
	}
	;

	/**
	 * Maps a code to its constant without logging or a fallback, and the default branch turns
	 * every unlisted int into NOT_SUPPORTED. Both fromInt and the parcel creator depend on it, so
	 * a new constant needs a case here that matches the code given to its constructor.
	 */
	private static SettingsProperties readInt( int val )
	{
		SettingsProperties retVal;

		switch( val )
		{
			case -1 :
				retVal = ALL_SETTINGS;
				break;

			case 0 :
				retVal = CLIENT_MODE;
				break;
			case 1 :
				retVal = CROSS_WfApproveOpenNetworksEnabled;
				break;

			case 2 :
				retVal = WATCHDOG_ENABLED;
				break;

			case 3 :
				retVal = LOG_LEVEL;
				break;
			case 4 :
				retVal = CROSS_LOG_LEVEL;
				break;

			case 5 :
				retVal = CP_USE_EXTERNAL_STORAGE;
				break;

			case 6 :
				retVal = MAX_PROFILES;
				break;

			case 7 :
				retVal = USE_ZIPPED_FILE_LOGGER;
				break;

			case 8 :
				retVal = TURN_WIFI_ON_STARTUP;
				break;

			case 9 :
				retVal = CONNECTIVITY_SERVER_URL;
				break;

			case 10 :
				retVal = SOCIAL_SERVER_URL;
				break;

			case 11 :
				retVal = CRASH_SERVER_URL;
				break;

			case 12 :
				retVal = ENABLE_TOAST;
				break;

			case 13 :
				retVal = DIAGNOSTIC_MODE_ENABLE;
				break;

			case 14 :
				retVal = DIAGNOSTIC_DURATION_IN_MINUTES;
				break;

			case 15 :
				retVal = CUR_INET_NOTIF;
				break;

			case 16 :
				retVal = CROSS_WfAutomaticWiFiOnEnabled;
				break;

			case 17 :
				retVal = CROSS_WfSwitchWiFiFavoriteLocation;
				break;

			case 18 :
				retVal = CROSS_WfSwitchWiFiPluggedIn;
				break;

			case 19 :
				retVal = CROSS_WfSwitchWiFiSuspendMinutes;
				break;

			case 20 :
				retVal = CROSS_WfSwitchWiFiOnSuspendMinutesAuto;
				break;

			// No case 21 comes before this one, which matches the gap in the constant list.
			case 22 :
				retVal = CROSS_WfSwitchWiFiOffSuspendMinutesAuto;
				break;

			case 23 :
				retVal = CROSS_WfSPOCSettingEnabled;
				break;

			case 24 :
				retVal = CROSS_WfBehaviorFileMaxItems;
				break;

			case 25 :
				retVal = CROSS_WfBehaviorFileAlmostFullPercent;
				break;

			case 26 :
				retVal = SHOW_CREDENTIAL_DIALOG;
				break;

			case 27 :
				retVal = ENABLE_QUIT_MENU;
				break;

			case 28 :
				retVal = SHOW_WAKEUP_WIFI_DISABLED_NOTIF;
				break;

			case 29 :
				retVal = WEFI_ON_STARTUP;
				break;

			case 30 :
				retVal = PLAY_SOUND;
				break;

			case 31 :
				retVal = CROSS_WfWifiNotMovingSeconds;
				break;

			case 32 :
				retVal = CROSS_WfWifiNotMovingMeters;
				break;

			case 33 :
				retVal = CROSS_WfWifiSecondsAfterExhausted;
				break;

			case 34 :
				retVal = CROSS_WfWifiMinBatteryWhileCharging;
				break;

			case 35 :
				retVal = CROSS_WfWifiMinBatteryWhileNotCharging;
				break;

			case 36 :
				retVal = CROSS_WfWifiMetersFromAutoOff;
				break;

			case 37 :
				retVal = TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON;
				break;

			case 38 :
				retVal = TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF;
				break;

			case 39 :
				retVal = SHOW_OPEN_NETWORK_NOTIF;
				break;

			case 40 :
				retVal = SHOW_OPN_NETWORK_NOTIF;
				break;

			case 41 :
				retVal = SHOW_CAPTIVE_NETWORK_NOTIF;
				break;

			case 42 :
				retVal = UXT_CREATION_INTERVAL;
				break;

			case 43 :
				retVal = QUIT_BUTTON_WAS_PRESSED;
				break;

			case 44 :
				retVal = CLEAR_NOTIFICATION_INTERVAL;
				break;

			case 45 :
				retVal = CROSS_WfServerTalkAlwaysTalk;
				break;

			case 46 :
				retVal = CROSS_WfBehaviorMaxSeesionMinutes;
				break;

			// Example: 47 lands on CROSS_WfServerTalkOnLocationChange, whose constructor argument
			// is also 47. Writing that constant to a parcel and reading it back therefore returns
			// the same constant.
			case 47 :
				retVal = CROSS_WfServerTalkOnLocationChange;
				break;

			case 48 :
				retVal = CROSS_WfServerTalkOnFirstLocation;
				break;

			case 49 :
				retVal = FIND_WIFI_SERVER_URL;
				break;

			case 50 :
				retVal = SHOW_CONNECTED_WIFI_NOTIF;
				break;

			case 51 :
				retVal = CROSS_WfServiceDetactionExtraLogs;
				break;

			case 52 :
				retVal = SEND_CROSS_INTERNAL_LOGS;
				break;

			case 53 :
				retVal = SHOW_UGM_NOTIF;
				break;

			case 54 :
				retVal = LAST_CLIENT_MODE_REQUESTED_BY_API;
				break;

			case 55 :
				retVal = LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API;
				break;

			case 56 :
				retVal = WATCHDOG_ALARM_ENABLED;
				break;

			case 57 :
				retVal = WELCOME_MESSAGE_SSIDS;
				break;

			case 58 :
				retVal = CROSS_WfWifiWorseLookupAccuracyMeters;
				break;

			case 59 :
				retVal = CROSS_WfWifiMarkingRadiusMeters;
				break;

			case 60 :
				retVal = CROSS_WfWifiLookupRadiusMode;
				break;

			case 61 :
				retVal = CROSS_WfWifiLookupRadiusMeters;
				break;

			case 62 :
				retVal = CROSS_WfWifiSupportPredefined;
				break;

			case 63 :
				retVal = CROSS_WfBandwidthRssi;
				break;

			case 64 :
				retVal = CROSS_WfWifiWorseMarkAccuracyMeters;
				break;

			case 65 :
				retVal = CROSS_WfWifiMaxMinutesWiFiOff;
				break;

			case 66 :
				retVal = CROSS_WfApSelectCarrierCustomization;
				break;

			case 67 :
				retVal = CROSS_WfApSelectCarrierProhibitedSsids;
				break;

			case 68 :
				retVal = CROSS_WfForceTalkMinTimeSecs;
				break;

			case 69 :
				retVal = CROSS_MinRssiForConnecting;
				break;

			case 70 :
				retVal = CROSS_MinRssiToRemainConnected;
				break;

			case 71 :
				retVal = CROSS_WfCarrierCustomization;
				break;

			case 72 :
				retVal = CROSS_WfCarrierCustomizationPlmn;
				break;

			case 73 :
				retVal = CROSS_WfCarrierCustomizationCellIdMin;
				break;

			case 74 :
				retVal = CROSS_WfCarrierCustomizationCellIdMax;
				break;

			case 75 :
				retVal = CROSS_WfServerTalkPermittedCells;
				break;

			case 76 :
				retVal = CROSS_WfNotifBehaviorRequestSent;
				break;

			case 77 :
				retVal = SEND_BEHAVIOR_FTP;
				break;

			case 78 :
				retVal = CROSS_WfUxtExternalStoragePath;
				break;

			case 79 :
				retVal = CROSS_WfNotifUxtFileUploaded;
				break;

			case 80 :
				retVal = DEBUG_INFO_STATUS;
				break;

			case 81 :
				retVal = DEBUG_INFO_INTERVAL;
				break;

			case 82 :
				retVal = DEBUG_INFO_SAVE_EXT_STORAGE;
				break;

			case 83 :
				retVal = CROSS_WfAllowWifiControl;
				break;

			case 84 :
				retVal = CROSS_FcnToken;
				break;

			case 85 :
				retVal = CONNECTIVITY_SERVER_GROUP;
				break;

			// Reached for 21, for anything below -1 or above 85, and for 32768 itself. It is the
			// last branch, so it needs no break.
			default :
				retVal = NOT_SUPPORTED;

		}

		return retVal;
	}

	/**
	 * Parcel updater
	 * 
	 * @param dest
	 * @param flags
	 */
	public void writeToParcel( Parcel dest, int flags )
	{
		// Writes only the int code, not the name or ordinal, so the reader must decode it with
		// readInt. The flags argument plays no part.
		dest.writeInt( m_Value );
	}

	@Override
	public int describeContents()
	{
		// Zero tells Android that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * "asParcelInterface" implementation
	 */
	public static final Parcelable.Creator<SettingsProperties> CREATOR = new Parcelable.Creator<SettingsProperties>()
	{
		public SettingsProperties createFromParcel( Parcel in )
		{
			int val = in.readInt();
			// Decodes through readInt rather than fromInt. An unknown code read from a parcel
			// therefore gives NOT_SUPPORTED with no log entry, unlike the ALL_SETTINGS fallback in
			// fromInt.
			return readInt( val );
		}

		public SettingsProperties[] newArray( int size )
		{
			// Returns an array of the requested size filled with nulls, as the Creator contract
			// expects for reading arrays from a Parcel.
			return new SettingsProperties[size];
		}
	};

	/**
	 * Fixed per constant at construction. Since it is private, only writeToParcel reads it.
	 */
	private final int m_Value;

	private SettingsProperties( int value )
	{
		m_Value = value;
	}
}
