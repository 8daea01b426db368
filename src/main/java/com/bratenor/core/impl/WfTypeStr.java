/*
 * Turns enumerator values from connection, detection, device-state, traffic and server-talk types
 * into short fixed strings, with one static method per type. Most methods are named after the type
 * they take, plus a trailing underscore. Each one switches on its argument and returns a literal
 * for each listed constant. A constant with no case falls out of the switch to a question-mark
 * fallback, so any non-null value gets some string back. The class keeps no state and its methods
 * never call one another, so calls can come in any order; a null argument throws
 * NullPointerException at the switch, as Java does for a switch on an enum reference.
 */
package com.bratenor.core.impl;

import cache.type.TCommCacheDownloadResult;

import com.bratenor.core.net.trfc.TTrafficReductionIntervals;
import com.bratenor.core.net.trfc.TTrafficReductionLimits;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;

import dtct.TInternalServiceDetectorResult;
import dtct.wispr.TWisprProxyValues;

import srvr.TSrvrTalkReqTrigger;

/**
 * Holds only static methods and no fields, so it is used without an instance, and every method
 * returns a string literal rather than building one.
 */
public class WfTypeStr {

    /**
     * @param result
     * @return short description string for result enumerator
     */
    public static String TCommCacheDownloadResult_(TCommCacheDownloadResult result){
        // Maps each download outcome to a hyphenated word; for example
        // CCDR_BLOCKED_BY_TRAFFIC_REDUCTION yields "traffic-reduction". Unlike most methods here,
        // these labels differ in length, and the fallback is a bare "?" with no padding.
        switch (result) {
        case CCDR_SUCCESS:
            return "success";
        case CCDR_NO_UPDATE_REQUIRED:
            return "no-update";
        case CCDR_BLOCKED_BY_TRAFFIC_REDUCTION:
            return "traffic-reduction";
        case CCDR_GENERAL_FAILURE:
            return "failure";
        }
        // Reached only for a TCommCacheDownloadResult constant with no case above; a null result
        // never gets here because the switch throws first.
        return "?";

    }

    /**
     * @param grp
     * @return short description string for preference group
     */
    public static String TPreferenceGroup_(TPreferenceGroup grp){
        // Every label here is exactly four characters, and the fallback is "?" plus three spaces,
        // so results always have one width. PRG_INVISIBLE is reported as "fout" and PRG_UNSET as
        // "none", which are not shortenings of the constant names.
        switch (grp) {
        case PRG_APPROVED:
            return "aprv";
        case PRG_UNLIKELY:
            return "ulik";
        case PRG_INVISIBLE:
            return "fout";
        case PRG_OTHERS:
            return "othr";
        case PRG_UNSET:
            return "none";
        case PRG_MAXIMUM:
            return "maxm";
        }
        return "?   ";
    }

    /**
     * @param grp
     * @return short description string for GUI group
     */
    public static String TGuiGroup_(TGuiGroup grp){
        // Covers three GUI groups with four-character labels. Any other TGuiGroup constant gets
        // the space-padded "?   ", which keeps the width at four.
        switch (grp) {
        case GGP_APPROVED:
            return "aprv";
        case GGP_OTHERS:
            return "othr";
        case GGP_SIGN_IN:
            return "sign";
        }
        return "?   ";
    }

    /**
     * @param prf
     * @return short description string for profile status
     */
    public static String TProfileStatus_(TProfileStatus prf){
        // "yes " carries a trailing space so the has-profile-of-unknown-origin case stays four
        // characters wide. "wefi" and "extl" tell apart a profile made by the product from one
        // made elsewhere.
        switch (prf) {
            case PFS_UNKNOWN:
                return "unkn";
            case PFS_NO_PROFILE:
                return "none";
            case PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
                return "yes ";
            case PFS_HAS_PROFILE_CREATED_BY_WEFI:
                return "wefi";
            case PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI:
                    return "extl";
        }
        return "?   ";
    }


    /**
     * @param prf
     * @return short description string for user preference
     */
    public static String TUserPreference_(TUserPreference prf)
    {
        // Only two preferences are listed; UPRF_BLACKLIST is shown as "deny". Any other
        // TUserPreference constant returns the four-character "?   ".
        switch (prf) {
            case UPRF_BLACKLIST:
                return "deny";
            case UPRF_NONE:
                return "none";
        }
        return "?   ";
    }

    /**
     * @param affinity
     * @return short description string for location type
     */
    public static String TAffinity_(TAffinity affinity)
    {
        // Width is not fixed here: "public" is six characters while the other labels and the
        // fallback are four. For example, APA_MY_MOBILE_HOTSPOT yields "mobl".
        switch (affinity) {
            case APA_HOME_OR_FRIEND:
                return "home";
            case APA_NONE:
                return "none";
            case APA_PUBLIC:
                return "public";
            case APA_WORKPLACE:
                return "work";
            case APA_MY_MOBILE_HOTSPOT:
                return "mobl";
            case APA_LOCAL_OTHER:
                return "othr";
        }
        return "?   ";
    }


    /**
     * @param type
     * @return short description string for captive portal login type
     */
    public static String TCaptiveLoginType_(TCaptiveLoginType type){
        // Four-character labels for each captive login style; CLT_ACCEPT_TERMS becomes "acpt" and
        // CLT_CREDENTIALS "cred".
        switch (type) {
            case CLT_ACCEPT_TERMS:
                return "acpt";
            case CLT_CREDENTIALS:
                return "cred";
            case CLT_FORM:
                return "form";
            case CLT_UNKNOWN:
                return "unkn";
        }
        return "?   ";
    }

    /**
     * @param type
     * @return short description string for beacon type
     */
    public static String TBeaconType_(TBeaconType type){
        // Two beacon kinds, infrastructure ("infr") and ad hoc ("adhc"), each four characters,
        // matching the padded fallback.
        switch (type) {
            case WF_BEACON_INFRASTRUCTRE:
                return "infr";
            case WF_BEACON_AD_HOC:
                    return "adhc";
        }
        return "?   ";
    }

    /**
     * @param type
     * @return short description for encryption type
     */
    public static String TEncMode_(TEncMode type){
        // Labels are space-padded to five characters; for example ENC_WEP returns "WEP" plus two
        // spaces and ENC_NONE returns "plain". The fallback "?" is padded to five as well.
        switch (type) {
            case ENC_NONE:
                return "plain";
            case ENC_UNKNOWN:
                return "unkwn";
            case ENC_WEP:
                return "WEP  ";
            case ENC_WPA:
                return "WPA  ";
            case ENC_WPA2:
                return "WPA2 ";
            case ENC_WPA2_ENTERPRISE:
                return "WPA2e";
        }
        return "?    ";
    }

    /**
     * @param result
     * @return short description for service detection result
     */
    public static String TServiceDetectorResult_(TServiceDetectorResult result){
        // Most labels, and the fallback, are nine characters, with short words padded by trailing
        // spaces (e.g. "captive" plus two spaces). WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI
        // returns the sixteen-character "inetBypassByWeFi", so the width is not the same for every
        // input.
        switch (result) {
            case WF_SERVICE_CAPTIVE:
                return "captive  ";
            case WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED:
                return "cptvError";
            case WF_SERVICE_INTERNET:
                return "internet ";
            case WF_SERVICE_NO_INTERNET:
                return "noInternt";
            case WF_SERVICE_CANCELED:
                return "canceled ";
            case WF_SERVICE_WISPR_NEED_CREDENTIALS:
                return "needCreds";
            case WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN:
                return "needsUser";
            case WF_SERVICE_WISPR_LOGIN_REJECTED:
                return "rejected ";
            case WF_SERVICE_WISPR_SERVER_ERROR:
                return "srvrError";
            case WF_SERVICE_NOT_TESTED:
                return "notTested";
            case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                return "inetBypassByWeFi";
                }
        return "?        ";
    }

    /**
     * @param value
     * @return short description for enumerator
     */
    public static String TWisprProxyValues_(TWisprProxyValues value){
        // All three labels and the fallback are eleven characters; "default" and "noProxy" carry
        // four trailing spaces each to match "proxyExists".
        switch (value)  {
            case WSP_DEFAULT:
                return "default    ";
            case WSP_NO_PROXY:
                return "noProxy    ";
            case WSP_PROXY_EXISTS:
                return "proxyExists";
        }
        return "?          ";
    }

    /**
     * @param result
     * @return short description string for internal service detection result
     */
    public static String TInternalServiceDetectorResult_(TInternalServiceDetectorResult result){
        // Several labels here are identical to those of TServiceDetectorResult_ ("captive  ",
        // "needCreds", "rejected ", "srvrError"), so the text alone does not show which enum
        // produced it. Most labels are nine characters; ISDR_RESULT_UNAVAILABLE_YET returns a
        // ten-character string with one trailing space.
        switch (result) {
            case ISDR_CAPTIVE:
                return "captive  ";
            case ISDR_INTERNET:
                return "internet ";
            case ISDR_NO_INTERNET:
                return "no_inet  ";
            case ISDR_CANCELED:
                return "canceled ";
            case ISDR_UNDETERMINED:
                return "undetrmnd";
            case ISDR_WISPR_LOGIN_REJECTED:
                return "rejected ";
            case ISDR_WISPR_NEED_CREDENTIALS:
                return "needCreds";
            case ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
                return "needsUser";
            case ISDR_WISPR_SERVER_ERROR:
                return "srvrError";
            case ISDR_RESULT_UNAVAILABLE_YET:
                return "unvailYet ";
            case ISDR_NO_RESPONSE_FROM_ANY_TESTER:
                return "no-resp  ";
            case ISDR_ACCEPT_TERMS_FAILED:
                return "accptFail";
            case ISDR_HTML_LOGIN_FAILED:
                return "loginFail";
                }
        // A constant without a case gets "?" padded to nine characters, the same as the most
        // common label width above.
        return "?        ";
    }

    /**
     * @param type
     * @return short description for map type
     */
    public static String TMapType_(TMapType type){
        // Each map type becomes a four-character code; "mml" carries one trailing space to reach
        // four. MPT_AUTO_MAP_BY_LBS_CLASSIFICATION gives "albs", while MPT_LBS_CLASSIFICATION
        // gives "mlbs".
        switch (type){
            case MPT_AUTO_MAP:
                return "auto";
            case MPT_AUTO_MAP_BY_LBS_CLASSIFICATION:
                return "albs";
            case MPT_CELL_LOCATION:
                return "cell";
            case MPT_GPS_BACKBONE:
                return "gpsb";
            case MPT_LBS_CLASSIFICATION:
                return "mlbs";
            case MPT_MML:
                return "mml ";
            case MPT_NOT_MAPPED:
                return "none";
            case MPT_PARTNER:
                return "prtr";
            case MPT_USE_RSPECIFIED_ADDRESS:
                return "addr";
        }
        return "?   ";
    }

    /**
     * @param type
     * @return short description for power-supply type
     */
    public static String TPowerSupply_(TPowerSupply type){
        // Three-character labels: battery power is "bat" and an external source "ext", with "?"
        // padded to three as the fallback.
        switch (type){
            case PWS_DEVICE_BATTERY:
                return "bat";
            case PWS_EXTERNAL_SOURCE:
                return "ext";
        }
        return "?  ";
    }

    /**
     * @param type
     * @return short description for screen-state type
     */
    public static String TScreenState_(TScreenState type){
        // "on" is padded with a space to match the three letters of "off", so both screen states
        // and the fallback are the same width.
        switch (type){
            case SST_SCREEN_OFF:
                return "off";
            case SST_SCREEN_ON:
                return "on ";
        }
        return "?  ";
    }
    
    /**
     * @param type
     * @return short description for lock-screen type
     */
    public static String TScreenLock_(TScreenLock type){
        // Unlike the screen-state method, these labels are unpadded, so "locked" and "unlocked"
        // differ in length and the fallback is a single "?".
        switch (type){
            case SLK_SCREEN_LOCKED:
                return "locked";
            case SLK_SCREEN_UNLOCKED:
                return "unlocked";
        }
        return "?";
    }
    
    /**
     * @param type
     * @return short description for cellular-adapter type
     */
    public static String TCellCardState_(TCellCardState type){
        // The same three-character "off"/"on " pair used for screen and Wi-Fi adapter state, here
        // for the cellular card.
        switch (type){
            case CCS_SWITCHED_OFF:
                return "off";
            case CCS_SWITCHED_ON:
                return "on ";
        }
        return "?  ";
    }

    /**
     * @param type
     * @return short description for battery charging type
     */
    public static String TBatteryChargingState_(TBatteryChargingState type){
        // BCH_NOT_CHARGING returns "not charging" with an inner space, so splitting the output on
        // whitespace would break that label in two. The lengths vary and the fallback is a bare
        // "?".
        switch (type){
            case BCH_CHARGING:
                return "charging";
            case BCH_NOT_CHARGING:
                return "not charging";
            case BCH_UNKNOWN:
                return "unknown";
        }
        return "?";
    }

    /**
     * @param type
     * @return short description for connection mode
     */
    public static String TConnMode_(TConnMode type){
        // WCM_MONITOR_MODE is shown as "monitor" and WCM_AUTOMATIC as "auto". The labels vary in
        // width and the fallback is unpadded.
        switch (type){
            case WCM_AUTOMATIC:
                return "auto";
            case WCM_MANUAL:
                return "manual";
            case WCM_MONITOR_MODE:
                return "monitor";
        }
        return "?";
    }

    /**
     * @param type
     * @return short description for wifi-adapter type
     */
    public static String TWiFiCardState_(TWiFiCardState type){
        // Uses the same padded "off"/"on " pair as the cellular card method, so adapter states
        // from both methods line up at three characters.
        switch (type){
            case WCD_SWITCHED_OFF:
                return "off";
            case WCD_SWITCHED_ON:
                return "on ";
        }
        return "?  ";
    }

    /**
     * @param type
     * @return short description for ccellular-network type
     */
    public static String TCellNetworkType_(TCellNetworkType type){
        // Every result is twelve characters: "roamUnknown" gets one trailing space, "unknown"
        // five, and the fallback "?" eleven.
        switch (type){
            case CNT_HOME_NETWORK:
                return "home_network";
            case CNT_ROAMING_INTERNATIONAL:
                return "roamInterntl";
            case CNT_ROAMING_NATIONAL:
                return "roamNational";
            case CNT_ROAMING_UNKNOWN_TYPE:
                return "roamUnknown ";
            case CNT_UNKNOWN:
                return "unknown     ";
        }
        // Fallback padded to twelve characters so an unhandled network type keeps the same width
        // as the labels above.
        return "?           ";
    }

    /**
     * @param type
     * @return short description for device mode
     */
    public static String TDeviceOperationMode_(TDeviceOperationMode type){
        // "normal" is padded with two spaces to the eight characters of "airplane", and the
        // fallback is padded to match.
        switch (type){
            case DOM_NORMAL_MODE:
                return "normal  ";
            case DOM_AIRPLANE_MODE:
                return "airplane";
        }
        return "?       ";
    }

    /**
     * @param type
     * @return short description for initialization mode
     */
    public static String TInitMode_(TInitMode type){
        // INM_FIRST_RUN_AFTER_INSTALL gives a full phrase, "first after installation", while
        // INM_REGULAR gives "normal", so the labels are free text of varying length.
        switch (type){
            case INM_FIRST_RUN_AFTER_INSTALL:
                return "first after installation";
            case INM_REGULAR:
                return "normal";
            case INM_AUTO_RESTART:
                return "restart";
        }
        return "?";
    }

    /**
     * @param type
     * @return short description for authentication type
     */
    public static String TWpaAuthType_(TWpaAuthType type){
        // Labels are padded with underscores, not spaces, to nineteen characters; for example
        // "EAP_SIM" plus twelve underscores gives 7 + 12 = 19. The fallback reaches the same
        // nineteen with "?" plus eighteen spaces.
        switch (type){
            case WAT_PEAPv0_EAP_MSCHAPv2:
                return "PEAPv0_EAP_MSCHAPv2";
            case WAT_EAP_TTLS:
                return "EAP_TTLS___________";
            case WAT_EAP_SIM:
                return "EAP_SIM____________";
            case WAT_DONT_CONNECT:
                return "Do_not_connect_____";
        }
        return "?                  ";
    }

/**
 * @param type
 * @return short description for operator type
 */
public static String TOperatorType_(TOpnOperatorType type){
    // Takes TOpnOperatorType although the method is named TOperatorType_. Every label is five
    // characters, with "none" padded by one space, and the fallback is five question marks.
    switch (type){
        case OPN_COMPETITOR:
            return "compt";
        case OPN_CORPORATE:
            return "corpr";
        case OPN_OPERATOR:
            return "oprtr";
        case OPN_PARTNER:
            return "prtnr";
        case OPN_NONE:
            return "none ";
        case OPN_NATIONAL_ROAMING:
            return "natio";
        case OPN_INTERNATIONAL_ROAMING:
            return "inter";
        case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
            return "cngst";
    }
    return "?????";
}

    /**
     * Builds a label from the kind of limit and the bearer: packet limits read "server",
     * cache-file limits "cache", behavior limits "behave", and the suffix is "-c" for the _CELL
     * constants and "-w" for the _WIFI ones. For example, TRL_PACKET_LIMIT_WIFI gives "server-w".
     */
    public static String TTrafficReductionLimits_(TTrafficReductionLimits limit){
        switch (limit){
            case TRL_PACKET_LIMIT_CELL:
                return "server-c";
            case TRL_CACHE_FILE_LIMIT_CELL:
                return "cache-c";
            case TRL_BEHAVIOR_LIMIT_CELL:
                return "behave-c";
            case TRL_PACKET_LIMIT_WIFI:
                return "server-w";
            case TRL_CACHE_FILE_LIMIT_WIFI:
                return "cache-w";
        }
        return "?";
    }
    
    /**
     * Every label starts with "i-", then "bw", "bhv" or "srvr", with "-c", "-w" or "-ap" for the
     * bearer. TRI_SRVR_INTERVAL_MAX_LOCATION and TRI_SRVR_INTERVAL_MIN_TIME give no bearer suffix;
     * for example, TRI_SRVR_INTERVAL_MAX_TIME_CELL gives "i-srvr-max-t-c".
     */
    public static String TTrafficReductionIntervals_(TTrafficReductionIntervals interval){
        switch (interval){
        case TRI_BW_INTERVAL_CELL:
            return "i-bw-c";
        case TRI_BW_INTERVAL_WIFI:
            return "i-bw-w";
        case TRI_BW_INTERVAL_AP:
            return "i-bw-ap";
        case TRI_BEHAVIOR_INTERVAL_CELL:
            return "i-bhv-c";
        case TRI_SRVR_INTERVAL_MAX_LOCATION:
            return "i-srvr-max-loc";
        case TRI_SRVR_INTERVAL_MAX_TIME_CELL:
            return "i-srvr-max-t-c";
        case TRI_SRVR_INTERVAL_MAX_TIME_WIFI:
            return "i-srvr-max-t-w";
        case TRI_SRVR_INTERVAL_MIN_TIME:
            return "i-srvr-min-t";
        }
        return "?";
    }

    /**
     * Returns readable phrases of varying length that hold spaces and sometimes commas, such as
     * "manual captive, no inet". Most notification kinds come in pairs ending "while cell
     * connected" and "while not connected", so the phrase alone shows which connection state
     * applied. An unlisted constant gives "?".
     */
    public static String TNotifClickType_(TNotifClickType type) {
        switch (type) {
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
     * Each label is three characters, with " V " and " X " centered by spaces for allowed and not
     * allowed. UGMS_UNKNOWN_YET gives "n/a", and the fallback " ? " is centered the same way.
     */
    public static String TUgmStatus_(TUgmStatus status){
        switch (status) {
        case UGMS_ALLOWED:
            return " V ";
        case UGMS_NOT_ALLOWED:
            return " X ";
        case UGMS_UNKNOWN_YET:
            return "n/a";
        }
        return " ? ";
    }
    
    /**
     * Some labels do not follow the constant names: FAILURE_HANDLER reads "Schedule timeout", and
     * NEW_LOCATION carries "(force)" just as FIRST_LOCATION_FORCE does. Searching the output for a
     * constant's own words can therefore miss these triggers.
     */
    public static String TSrvrTalkReqTrigger_(TSrvrTalkReqTrigger trigger){
        switch (trigger) {
        case BEHAVIOR_LIMIT:
            return "Behavior limit";
        case COMMCACHE_CHANGE:
            return "Commcache change";
        case CONNECTION_CHANGE:
            return "Connection change";
        case FAILURE_HANDLER:
            return "Schedule timeout";
        case FIRST_LOCATION_FORCE:
            return "First location (force)";
        case FORCE_TALK:
            return "Force talk";
        case HESSIAN_RESPONSE:
            return "Hessian response";
        case INFO_INITILIZED:
            return "Info initilized";
        case INTERNET_TEST_RESULT:
            return "Internet test result";
        case PLATFORM_DECISION:
            return "Platform decision";
        case PREFERENCE:
            return "Preference";
        case SCAN:
            return "Scan";
        case TIMER:
            return "Timer";
        case SCREEN_STATE:
            return "Screen State";
        case NEW_LOCATION:
            return "New Location (force)";
        }
        return "???";
    }
    
    /**
     * Upper-case labels of four to six characters; OBS_WEFI_REPORTED is shortened to "WEFI-R". Any
     * other status falls through to "???".
     */
    public static String TWeFiOpnBypassStatus_(TWeFiOpnBypassStatus status) 
    {
         switch (status)
         {
         case OBS_NONE:
           return "NONE";
         case OBS_USER:
           return "USER";
         case OBS_WEFI : 
           return "WEFI";
         case OBS_WEFI_REPORTED:
           return "WEFI-R";
         }
         return "???";
       }


    /**
     * Renders true as "V" and false as "-", single characters in the same tick-or-dash style as
     * the UGM status marks. No fallback is needed, because a primitive boolean cannot be null and
     * has only two values.
     */
    public static String boolean_(boolean value)
    {
        return (value ? "V" : "-");
    }
}
