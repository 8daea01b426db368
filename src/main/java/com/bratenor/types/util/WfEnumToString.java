/*
 * Turns enum constants, and a few raw integer codes, into short text labels. Each method is a
 * static switch that maps constants to fixed strings and returns a fallback label when no case
 * matches. The byte and int overloads first convert the number with the enum's FromIntToEnum and
 * keep a preset fallback string if that conversion throws WfException. The class has no fields, so
 * the methods share no state and can be called in any order. A null enum argument makes the switch
 * throw NullPointerException, so callers must pass a real constant.
 */
package com.bratenor.types.util;

import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.hes.TWimaxState;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Static string conversions for enum values
 *
 */
public class WfEnumToString {

	/**
	 * There is no default branch, so any constant not listed drops out of the switch and gets
	 * "unsupported".
	 */
	public static String CandidateTypeStr(TCandidateType cndType) {
		switch (cndType)
		{
		
		case CND_CELL: return "cell";
		case CND_WIFI: return "wifi";
		case CND_OTHER: return "other";
		case CND_UNKNOWN: return "unknown";
		}

		return "unsupported";
	}
    /**
     * Byte overload for callers that hold the raw state code rather than the enum; it maps codes
     * the enum knows through the enum overload.
     */
    public static String InetStateStr(byte inetState) {
        // The fallback is set before the conversion so it survives if FromIntToEnum throws; for
        // example, a code the enum rejects, such as 99, yields "Unknown(99)".
        String str = "Unknown(" + inetState + ")";
        try {
            // Delegating to the enum overload means a valid code also gets the "(code)" suffix, so
            // both paths end with the number in parentheses.
            str = InetStateStr(TInetState.FromIntToEnum(inetState));
        }
        catch (WfException ex) {
        }

        return str;
    }

	/**
	 * Unlike most converters here, this one does not return from inside the switch: it appends a
	 * label, breaks, and then adds the numeric code, so every result has the form "label(code)".
	 */
	public static String InetStateStr(TInetState inetState) {
		// A builder is used because the label and the suffix are joined in two steps, one inside
		// the switch and one after it.
		StringBuilder bld = new StringBuilder();
		switch(inetState) {
        case INS_UNKNOWN:
            bld.append("unknown");
            break;

		case INS_INET_AVAILABLE:
			bld.append("inet avail");
			break;

		case INS_INET_UNAVAILABLE_CAPTIVE:
			bld.append("inet unavail cptv");
			break;

		case INS_INET_UNAVAILABLE_NO_CAPTIVE:
			bld.append("inet unavail no cptv");
			break;

		case INS_INET_OLD_NETWORK_ID_CHANGED:
			bld.append("old network id changed");
			break;

		case INS_INET_OLD_INTERNET_WAS_CANCELED:
			bld.append("old internet was canceled");
			break;

		case INS_INET_AVAILABLE_CAPTIVE_BY_WEFI:
			bld.append("inet avail cptv by wefi");
			break;

		case INS_INET_AVAILABLE_CAPTIVE_BY_USER:
			bld.append("inet avail cptv by user");
			break;

		case INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED:
			bld.append("inet unavail cptv wefi failed");
			break;

		case INS_INET_UNAVAILABLE_CAPTIVE_BYPASS:
			bld.append("inet unavail cptv before bypass");
			break;

		case INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED:
			bld.append("inet unavailable captive user bypass wefi failed");
			break;

		case INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI:
			bld.append("inet unavailable captive by wefi");
			break;

		// Constants not listed still reach the suffix step, giving "unsupported(n)" instead of a
		// bare label.
		default:
			bld.append("unsupported");
			break;
		}

		// FromEnumToInt supplies the enum's numeric code; for INS_UNKNOWN the result is "unknown("
		// followed by that code and ")".
		return bld.append("(").append(inetState.FromEnumToInt()).append(")").toString();
	 }

	/**
	 * Three modes are named; any other constant falls through to "unsupported" after the switch.
	 */
	public static String ConnModeStr(TConnMode connMode) {
		switch ( connMode ) 
		{
			case WCM_AUTOMATIC:
				return "automatic";
			case WCM_MANUAL:
				return "manual";
		case WCM_MONITOR_MODE:
				return "monitor mode";
		}
		return "unsupported";
 	}

	/**
	 * Maps the source of the connection-mode choice to a one-word tag; constants not listed return
	 * "?".
	 */
	public static String ConnModeReasonStr(TConnModeReason t) {
		switch ( t )
		{
			case CMR_BY_BUILD:
				return "build";
			case CMR_DECIDED_BY_SERVER:
				return "server";
			case CMR_DECIDED_BY_USER:
				return "user";
			case CMR_EXTERNAL_CONN_MGR:
				return "ext-mgr";
			case CMR_MULTIPLE_WEFI_INSTANCES:
				return "multiple";
		}
		return "?";
	}

	public static String WiFiStateTypeStr(TWiFiStateType wifiStateType) {
		// The empty default only leaves the switch, so unlisted constants reach the "unsupported"
		// return below.
		switch (wifiStateType) {
		case WST_WIFI_OFF:
			return "off";
		case WST_WIFI_ON:
			return "on";
		case WST_UNKNOWN:
			return "unknown";
		default:
		}

		return "unsupported";
	}
	
	/**
	 * Reports the wifi-around state as "true" or "false", with separate variants that add a "2
	 * minutes ago" qualifier.
	 */
	public static String WiFiAroundTypeStr(TWiFiAroundType wifiAroundType) {
		switch (wifiAroundType) {
		case WAT_NO_WIFI_AROUND:
			return "false";
		case WAT_WIFI_AROUND:
			return "true";
		case WAT_UNKNOWN:
			return "unknown";
		case WAT_WIFI_AROUND_2_MIN:
			return "true, 2 minutes ago";
		case WAT_NO_WIFI_AROUND_2_MIN:
			return "false,2 minutes ago";
		default:
		}

		return "unsupported";
	}

	/**
	 * The default returns inside the switch, so every path returns there and no statement follows
	 * the switch.
	 */
	public static String ConnTypeStr(TConnType connType) {
		switch (connType) {
		case CNT_WIFI:
			return "wifi";
		case CNT_CELL: 
			return "cell";
		case CNT_WIMAX: 
			return "wimax";
		case CNT_LAN: 
			return "lan";
		case CNT_NONE: 
			return "none";
		default:
			return "unknown value";
		}
	}
	
	/**
	 * The labels are shortened words; constants not listed return "unknown value".
	 */
	public static String WimaxStateStr(TWimaxState wimaxState) {
		switch (wimaxState) {
			case WMS_NONE: 
				return "none";
			case WMS_WIMAX_DISABLED: 
				return "disabl";
			case WMS_WIMAX_ENABLED: 
				return "enabl";
			case WMS_WIMAX_NOT_SUPPORTED: 
				return "nosup";
			default:
				return "unknown value";
		}
	}
	
	/**
	 * CTC_UNKNOWN has its own label "unknwn", which keeps it apart from the "unknown value"
	 * fallback for constants not listed.
	 */
	public static String CellTechStr(TCellTech cellTech) {
		switch (cellTech) {
			case CTC_UNKNOWN: 
				return "unknwn";
			case CTC_GSM: 
				return "gsm";
			case CTC_CDMA: 
				return "cdma";
			default:
				return "unknown value";
		}
	}
	
	/**
	 * Each session type gets a hyphenated label; the automatic and monitor variants are split by
	 * who decided (build, server, user, external).
	 */
	public static String SessTypeStr(TSessType sessType) {
		switch (sessType) {
			case TST_AUTOMATIC: 
				return "automatic-by-build";
			case TST_MANUAL: 
				return "manual";
			case TST_NOT_DECIDED_BY_WEFI:
				return "external";
			case TST_MONITOR_MODE:
				return "monitor-by-build";
			case TST_AUTOMATIC_DECIDED_BY_SERVER:
				return "auto-by-server";
			case TST_AUTOMATIC_DECIDED_BY_USER:
				return "auto-by-user";
			case TST_MONITOR_DECIDED_BY_SERVER:
				return "monitor-by-server";
			case TST_MONITOR_DECIDED_BY_USER:
				return "monitor-by-user";
			case TST_MONITOR_EXTERNAL_CONN_MGR:
				return "monitor-ext-conn-mgr";
			case TST_MONITOR_MULTIPLE_WEFI_INSTANCES:
				return "monitor-mul-instances";
			case TST_NOT_RUNNING:
				return "not-running";
			case TST_IOS_APP_STATE_UNKNOWN:
				return "ios-app-state-unknown";
			case TST_IOS_APP_STATE_FG:
				return "ios-app-state-fg";
			case TST_IOS_APP_STATE_BG:
				return "ios-app_state-bg";
			case TST_LOST_TRAFFIC:
				return "lost-traffic";
			default:
				return "unknown value";
		}
	}

	/**
	 * Int form of SessTypeStr: the number goes through TSessType.FromIntToEnum, and a rejected
	 * number yields the preset text.
	 */
	public static String SessTypeIntStr(int sessTypeAsInt) {
		// This text is returned only when FromIntToEnum throws WfException; any other exception is
		// not caught and reaches the caller.
		String str = "bad session type";
		try {
			str = SessTypeStr(TSessType.FromIntToEnum(sessTypeAsInt));
		} catch (WfException ex) {
		}

		return str;
	}


	/**
	 * There is no default branch; any constant missing from the case list falls through to
	 * "unknown value" after the switch.
	 */
	public static String RecTypeStr(TRecType recType) {
		switch (recType) {
		case RTP_CELL_MEASUREMENT: 
			return "cell measurement";
		case RTP_CELL_EJECT: 
			return "cell eject";
		case RTP_CELL_INSERT: 
			return "cell insert";
		case RTP_DEVICE_SHUTDOWN: 
			return "device shutdown";
		case RTP_ENTER_HIBERNATE: 
			return "enter hibernate";
		case RTP_FILE_LIMIT_EXCEEDED: 
			return "event limit exceed";
		case RTP_FILE_LIMIT_RECOVERED: 
			return "event limit recover";
		case RTP_FAIL_INTERNET: 
			return "internet failure";
		case RTP_PREMIUM_LOGIN_FAILURE:
			return "premium login failure";
		case RTP_PREMIUM_LOGIN_SUCCESS:
			return "premium login success";
		case RTP_RETURN_FROM_HIBERNATE: 
			return "return from hibernate";
		case RTP_WEFI_CRASH: 
			return "WeFi crash";
		case RTP_WEFI_SHUTDOWN: 
			return "WeFi shutdown";
		case RTP_WEFI_START: 
			return "WeFi start";
		case RTP_VERSION_UPDATE: 
			return "version update";
		case RTP_WIFI_DISABLED: 
			return "wi-fi disabled";
		case RTP_WIFI_ENABLED: 
			return "wi-fi enabled";
		case RTP_WIFI_MEASUREMENT: 
			return "wi-fi measurement";
		case RTP_CELL_MEASUREMENT_SCREEN_OFF: 
			return "cell measurement - screen off";
		case RTP_ENTER_AIRPLANE_MODE: 
			return "enter airplane mode";
		case RTP_EXIT_AIRPLANE_MODE: 
			return "exit airplane mode";
		// The label for this constant names RTP_CLIENT_UGM_SELECTION, whose own case below returns
		// "ugm selection".
		case RTP_UGM_CATEGORY_SELECTION_OBSOLETE_DONT_USE: 
			return "ugm selection (obsolete, replaced by RTP_CLIENT_UGM_SELECTION)";
		case RTP_USER_FAVORITE_SPOT_POPUP: 
			return "favorite popup";
		case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF: 
			return "attempt wifi off";
		case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON: 
			return "attempt wifi on";
		case RTP_FAILED_TO_CONNECT_TO_OPN: 
			return "opn connect fail";
		case RTP_NOTIFICATION_CLICKED:
			return "notification clicked";
		case RTP_SUCCESSFUL_LOGIN_TO_OPN:
			return "opn login success";
		case RTP_TRAFFIC_LIMIT_EXCEEDED:
			return "traffic limit exceeded";
		case RTP_WIFI_PROFILE_CREATED:
			return "profile created";
		case RTP_WIFI_PROFILE_REMOVED:
			return "profile removed";
		case RTP_WIMAX_MEASUREMENT: 
			return "wimax measurement";
		case RTP_OTHER_CONNECTION_MEASUREMENT: 
			return "other conn measurement";
		case RTP_NO_CONNECTION_MEASUREMENT: 
			return "no-conn measurement";
		case RTP_CLIENT_UGM_SELECTION:
			return "ugm selection";
		case RTP_SETTING_CHANGED:
			return "setting item changed";
		case RTP_UXT_MEASUREMENTS_DELETED:
			return "uxt measurement deleted";
		case RTP_APPROACH_FLOODGATE_LIMIT:
			return "approach floodgate limit";
		}

		return "unknown value";
	}

	/**
	 * Same pattern as SessTypeIntStr: convert with TRecType.FromIntToEnum and keep "bad record
	 * type" if that throws WfException.
	 */
	public static String RecTypeIntStr(int recTypeAsInt) {
		String str = "bad record type";
		try {
			str = RecTypeStr(TRecType.FromIntToEnum(recTypeAsInt));
		} catch (WfException ex) {
		}

		return str;
	}

	/**
	 * Labels for notification click types, most built as "condition while connection state"; any
	 * constant not listed returns "?".
	 */
	public static String NotifClickTypeStr(TNotifClickType t) {
		switch ( t )
		{
			case NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED:
				return "captive while cell connected";
			case NCT_CONNECTED_TO_CELLULAR:
				return "cell connected";
			case NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED:
				return "captive while not connected";
			case NCT_CONNECTED_TO_WIFI_WITH_INTERNET:
				return "wifi with internet";
			case NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET:
				return "manual captive, no inet";
			case NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET:
				return "manual open, no inet";
			case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED:
				return "manual wispr, has creds but general failure";
			case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS:
				return "manual wispr, no creds";
			case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS:
				return "manual wispr, wrong creds";
			case NCT_NOT_CONNECTED:
				return "not connected";
			case NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED:
				return "open while cell connected";
			case NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED:
				return "open while not connected";
			case NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED:
				return "OPN while cell connected";
			case NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED:
				return "OPN while not connected";
			case NCT_SPOC_WHILE_CELL_CONNECTED:
				return "SPOC while cell connected";
			case NCT_SPOC_WHILE_NOT_CONNECTED:
				return "SPOC while not connected";
			case NCT_UGM:
				return "UGM";
			case NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED:
				return "wakeup off while cell connected";
			case NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET:
				return "wakeup off while no inet";
			case NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED:
				return "wakeup off while wifi connected";
			case NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED:
				return "wrong creds while cell connected";
			case NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED:
				return "wrong creds while not connected";
			case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED:
				return "accept terms while cell connected";
			case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED:
				return "accept terms while not connected";
			case NCT_AUTO_UPDATE:
				return "auto update";
			case NCT_CONNECTED_TO_WIMAX:
				return "connected to wimax";
			case NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED:
				return "connecting to wifi while cell connected";
			case NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED:
				return "connecting to wifi while not connected";
			case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED:
				return "SPOC popup connect pressed while cell connected";
			case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED:
				return "SPOC popup connect pressed while not connected";
			case NCT_SPOC_POPUP_DISPLAYED:
				return "SPOC popup displayed";
		}
		return "?";
	}

	/**
	 * Maps each disconnect reason to a short phrase; any constant not listed falls through to "?".
	 */
	public static String DisconnectReasonStr(TDisconnectReason reason) {
		switch ( reason )
		{
			case DSR_UNKNOWN:
				return "unknown";
			case DSR_FOUND_BETTER_QUALITY:
				return "found better quality";
			case DSR_SERVICE_DEGRADATION:
				return "service degradataion";
			case DSR_MANUAL_DISCONNECT:
				return "manual diconnect";
			case DSR_SCREEN_TURNED_ON:
				return "screen on";
			case DSR_SCREEN_TURNED_OFF:
				return "screen off";
			case DSR_WIFI_DISABLED:
				return "wifi disabled";
			case DSR_MANUAL_CONNECT_TO_ANOTHER:
				return "manual connect another";
			case DSR_AP_NETWORK_DISCONNECT:
				return "AP network disconnect";
			case DSR_FULL_HOUR_ELAPSED:
				return "full hour";
			case DSR_IOS_BG_TO_FG:
				return "ios bg to fg";
			case DSR_IOS_FG_TO_BG:
				return "ios fg to bg";
			case DSR_BAD_INTERNET_RESULT:
				return "bad inet";
			case DSR_CELL_DATA_DISABLED:
				return "data disabled";
			case DSR_CELL_PROVIDER_AND_ROAMING_TYPE_CHANGED:
				return "data roaming";
			case DSR_CELL_PROVIDER_CHANGED:
				return "data provider";
			case DSR_LOW_SIGNAL:
				return "low signal";
			case DSR_WEFI_SHUTDOWN:
				return "wefi shutdown";
			case DSR_AIRPLANE_MODE:
				return "airplane mode";
			case DSR_WIFI_CAPTIVE_BYPASS_BY_WEFI:
				return "captive bypass by wefi";
			case DSR_WIFI_CAPTIVE_BYPASS_BY_USER:
				return "captive bypass by user";
			case DSR_NO_REASON:
				return "no reason";
		}
		return "?";
	}

	/**
	 * Abbreviated labels for the stage of server exchange; any constant not listed returns "?".
	 */
	public static String ServerTalkStatusStr(TServerTalkStatus status) {
		switch ( status )
		{
			case STS_NOT_STARTED_YET:
				return "not yet";
			case STS_STARTED_NO_RESPONSE_YET:
				return "no resp";
			case STS_ACCESS_RECEIVED:
				return "accs";
			case STS_REGISTRATION_RECEIVED:
				return "reg";
			case STS_CONNECT_RECEIVED:
				return "conn";
			case STS_BEHAVIOR_RECEIVED:
				return "bhv";
			case STS_TOPLOGY_RECEIVED:
				return "tplgy";
			case STS_UNKNOWN:
				return "unknown";
		}
		return "?";
	}
	
	/**
	 * Takes a plain int rather than an enum, so any value can reach this method; 0 through 15 map
	 * to fixed labels, for example 13 gives "lte", and anything else, such as 16 or -1, gives
	 * "unknown value".
	 */
	public static String CellSubTechStr(int cellSubTech) {
		switch (cellSubTech) {
			case 0: 
				return "unknwn";
			case 1: 
				return "gprs";
			case 2: 
				return "edge";
			case 3: 
				return "umts";
			case 4: 
				return "cdma";
			case 5: 
				return "evdo0";
			case 6: 
				return "evdoA";
			case 7: 
				return "1xrtt";
			case 8: 
				return "hspda";
			case 9: 
				return "hsupa";
			case 10: 
				return "hspa";
			case 11: 
				return "iden";
			case 12: 
				return "evdoB";
			case 13: 
				return "lte";
			case 14: 
				return "ehrpd";
			case 15: 
				return "hspap";
			default:
				return "unknown value";
		}
	}

}
