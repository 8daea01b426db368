/*
 * Converts values between the engine's internal types (mostly T-prefixed enums) and the SDK-facing
 * types in com.bratenor.sdk.common and related packages, in both directions. Every method is
 * static, the class has no fields, and no method calls another except
 * createWeFi3rdPartyNetworkInfo, fromWeFiEngineAppInfo and their private helpers, so calls can be
 * made in any order. Most converters switch over the input enum and give a fixed fallback for the
 * default branch after handing an exception and the value to ErrorReportsMngr.errorReport. A later
 * group returns null from that branch instead. Apart from fromWiFiState, fromTrafficMeasurement
 * and fromWeFiApplicationTraffic, a null argument throws NullPointerException.
 */
package com.bratenor.engine.util;

import android.util.Log;

import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.TMotionType;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.TAppChange;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TProfileChange;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.core.opn.TOpnRealmType;
import com.bratenor.core.type.TReconnectReason;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.engine.WeFi3rdPartyNetworkInfo;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.lang.util.WfBox;
import com.bratenor.sdk.common.DistributionMethodType;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.VenueLocationType;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFLanguage;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiConnModeReason;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiGuiGroup;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.sdk.common.WeFiMotionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnRealmType;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiProfileCreator;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.sdk.common.WeFiUgmStatus;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.TStayConnectedEvent;
import com.bratenor.types.TVoipCallEvent;
import com.bratenor.types.WfVersion;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TFeature;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TSpocButton;
import com.bratenor.types.hes.TUgmChoice;
import com.bratenor.types.hes.TUgmType;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.pkg.WfPackage;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.sys.TPowerSupply;

import java.util.ArrayList;

import srvr.TServerTalkerProgress;

public class CrossConversion {
    /**
     * Builds the feature list that fromWeFiEngineAppInfo hands to WfPackage.Create. Each flag on
     * appInf that is true appends one boxed TFeature, in this order: connection manager,
     * measurements, find-WiFi per location, per provider, UXT, then per-provider TruConnect. For
     * example, an app that is a connection manager and a measurer without full measurements gets
     * [FTR_CONN_MGR, FTR_MEASUREMENTS]. An app with no flags set gets an empty list, not null, and
     * no feature can appear twice.
     */
    private static ArrayList<WfBox<TFeature>> calcFeatures(WeFiEngineAppInfo appInf) {
        ArrayList<WfBox<TFeature>> list = new ArrayList<WfBox<TFeature>>();
        if(appInf.isConnectionManager()) list.add(new WfBox<TFeature>(TFeature.FTR_CONN_MGR));
        // A measurer adds exactly one of the two measurement features, and isFullMeasurements is
        // read only when isMeasurer is true, so full measurements without the measurer flag adds
        // nothing.
        if(appInf.isMeasurer()) {
            if(appInf.isFullMeasurements()) list.add(new WfBox<TFeature>(TFeature.FTR_MEASUREMENTS_FULL));
            else list.add(new WfBox<TFeature>(TFeature.FTR_MEASUREMENTS));
        }
        if(appInf.getFwByLocation()) list.add(new WfBox<TFeature>(TFeature.FTR_OFFLINE_FIND_WIFI_PER_LOCATION));
        if(appInf.getFwByProvider()) list.add(new WfBox<TFeature>(TFeature.FTR_OFFLINE_FIND_WIFI_PER_PROVIDER));
        if(appInf.isUxtEnable()) list.add(new WfBox<TFeature>(TFeature.FTR_UXT));
        if(appInf.getFwByProviderTruConnect()) list.add(new WfBox<TFeature>(TFeature.FTR_OFFLINE_FIND_WIFI_PER_PROVIDER_TRUCONNECT));
        return list;
    }

    /**
     * Packs the engine app info into the engine's package descriptor. The three version strings
     * are parsed first, the feature list is built by calcFeatures, and then everything goes to
     * WfPackage.Create in one call. A null appInfo throws NullPointerException at the first
     * getter.
     */
    public static WfPackageItf fromWeFiEngineAppInfo(WeFiEngineAppInfo appInfo){
        // Each version string is parsed on its own through WfVersion.Create: package version from
        // getVersionName, service version from getServiceVersion and cp version from getCpVer.
        WfVersion packageVer = WfVersion.Create(appInfo.getVersionName());
        WfVersion serviceVer = WfVersion.Create(appInfo.getServiceVersion());
        WfVersion cpVer      = WfVersion.Create(appInfo.getCpVer());
        ArrayList<WfBox<TFeature>> features = calcFeatures(appInfo);
        // The argument order must match WfPackage.Create: name, domain id, installation tag,
        // server id, connectivity server URL, the three versions, a literal null, then the
        // features.
        return WfPackage.Create(appInfo.getPackageName(), appInfo.getDomainId(), appInfo.getInstallationTag(),
                appInfo.getServerId(), appInfo.getConnectivitySrvrUrl(), packageVer, serviceVer, cpVer, null, features);
    }

    /**
     * Maps each server-talker progress constant to the SDK server state of the same name without
     * the STP_ prefix. For example, STP_SEND_TOPOLOGY becomes SEND_TOPOLOGY.
     */
    public static WeFiServerState fromTServerTalkerProgress(TServerTalkerProgress srvrState) {
        WeFiServerState weFiServerState;
        switch (srvrState) {
            case STP_CONVERSATION_SUCCEEDED:
                weFiServerState = WeFiServerState.CONVERSATION_SUCCEEDED;
                break;
            case STP_LAST_PACKET_FAILED:
                weFiServerState = WeFiServerState.LAST_PACKET_FAILED;
                break;
            case STP_NONE:
                weFiServerState = WeFiServerState.NONE;
                break;
            case STP_SEND_ACCESS:
                weFiServerState = WeFiServerState.SEND_ACCESS;
                break;
            case STP_SEND_BEHAVIOR:
                weFiServerState = WeFiServerState.SEND_BEHAVIOR;
                break;
            case STP_SEND_CONNECT:
                weFiServerState = WeFiServerState.SEND_CONNECT;
                break;
            case STP_SEND_REGISTER:
                weFiServerState = WeFiServerState.SEND_REGISTER;
                break;
            case STP_SEND_TOPOLOGY:
                weFiServerState = WeFiServerState.SEND_TOPOLOGY;
                break;
            case STP_SESSION_EXPIRED:
                weFiServerState = WeFiServerState.SESSION_EXPIRED;
                break;
            // Reached only for a TServerTalkerProgress constant not listed above. After reporting,
            // the result falls back to NONE, the same value STP_NONE yields, so callers cannot
            // tell the two apart from the return value alone.
            default:
                Exception e = new Exception("WeFiServerState No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", srvrState);
                weFiServerState = WeFiServerState.NONE;
                break;
        }
        return weFiServerState;
    }

    /**
     * Collapses the SDK's seven listed connection-mode types into three engine modes: the two
     * MANUAL types give WCM_MANUAL, the two AUTO types and FOREIGN give WCM_AUTOMATIC, and MONITOR
     * and NOT_SUPPORTED give WCM_MONITOR_MODE. The initial WCM_MONITOR_MODE is also what an
     * unlisted constant returns.
     */
    public static TConnMode fromWeFiConnectionModeType(WeFiConnectionModeType modeType) {
        TConnMode tMode = TConnMode.WCM_MONITOR_MODE;

        // Writes the incoming name to the Android debug log under the tag dev1234 on every call.
        // Because name() is called here, a null modeType throws NullPointerException at this line,
        // before the switch.
        Log.d("dev1234","TConnMode:" + modeType.name());

        switch(modeType) {
            case MANUAL_ON_CELL:
            case MANUAL_ON_WIFI:
                tMode = TConnMode.WCM_MANUAL;
                break;
            case AUTO_ON_SCRN_OFF:
            case AUTO_ON_SCRN_ON:
                tMode = TConnMode.WCM_AUTOMATIC;
                break;
            case MONITOR:
            case NOT_SUPPORTED:
                tMode = TConnMode.WCM_MONITOR_MODE;
                break;
            // FOREIGN shares the automatic result with the two AUTO cases, so going from TConnMode
            // back to an SDK type cannot recover which of the three it was.
            case FOREIGN:
                tMode = TConnMode.WCM_AUTOMATIC;
                break;
            // No assignment happens in this branch, so after reporting the method returns the
            // WCM_MONITOR_MODE set when the variable was declared.
            default:
                Exception e = new Exception("TConnMode No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", modeType);
                break;
        }
        return tMode;
    }

    /**
     * Folds the SDK battery status into three engine charging states. CHARGING and FULL both count
     * as charging, DISCHARGING and NOT_CHARGING both count as not charging, and UNKNOWN and
     * NOT_SUPPORTED give BCH_UNKNOWN.
     */
    public static TBatteryChargingState fromWeFiBatteryStatus(WeFiBatteryStatus chargeStatus) {
        TBatteryChargingState tBatteryCharging = TBatteryChargingState.BCH_UNKNOWN;


        switch(chargeStatus) {
            // FULL is grouped with CHARGING, so a full battery on external power reports
            // BCH_CHARGING rather than a separate state.
            case CHARGING:
            case FULL:
                tBatteryCharging = TBatteryChargingState.BCH_CHARGING;
                break;
            case DISCHARGING:
            case NOT_CHARGING:
                tBatteryCharging  = TBatteryChargingState.BCH_NOT_CHARGING;
                break;
            case UNKNOWN:
            case NOT_SUPPORTED:
                tBatteryCharging  = TBatteryChargingState.BCH_UNKNOWN;
                break;
            // Leaves the initial BCH_UNKNOWN in place after reporting, matching the UNKNOWN case.
            default:
                Exception e = new Exception("TBatteryChargingState No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", chargeStatus);
                break;
        }
        return tBatteryCharging;
    }

    /**
     * Reduces the SDK power supply to two engine values: only BATTERY gives PWS_DEVICE_BATTERY.
     * AC, USB, WIRELESS, OTHER and NOT_SUPPORTED all give PWS_EXTERNAL_SOURCE, and so does an
     * unlisted constant through the initial value.
     */
    public static TPowerSupply  fromWeFiPowerSupply (WeFiPowerSupply powerSupply) {

        TPowerSupply tPowerSupply = TPowerSupply.PWS_EXTERNAL_SOURCE;

        switch(powerSupply) {
            case BATTERY:
                tPowerSupply = TPowerSupply.PWS_DEVICE_BATTERY;
                break;
            case AC:
            case USB:
            case WIRELESS:
            case OTHER:
            case NOT_SUPPORTED:
                tPowerSupply =  TPowerSupply.PWS_EXTERNAL_SOURCE;
                break;
            // Nothing is assigned here, so the result stays PWS_EXTERNAL_SOURCE after the report.
            default:
                Exception e = new Exception("TPowerSupply No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", powerSupply);
                break;
        }
        return tPowerSupply;
    }

    /**
     * Translates the engine encryption mode to the SDK encryption type, one constant to one.
     * Unlisted modes are reported and become UNKNOWN_ENC, the same result as ENC_UNKNOWN.
     * fromWeANDSFEncryptionType goes the other way.
     */
    public static WeANDSFEncryptionType fromTEncMode(TEncMode encMode) {
        WeANDSFEncryptionType wefiEncType;
        switch(encMode) {
            case ENC_NONE:
                wefiEncType = WeANDSFEncryptionType.NOT_ENCRYPTED;
                break;
            case ENC_WEP:
                wefiEncType = WeANDSFEncryptionType.WEP_ENCRYPTED;
                break;
            case ENC_WPA:
                wefiEncType = WeANDSFEncryptionType.WPA_ENCRYPTED;
                break;
            case ENC_WPA2:
                wefiEncType = WeANDSFEncryptionType.WPA2_ENCRYPTED;
                break;
            // The enterprise mode maps to WPA2PEAP_ENCRYPTED, and fromWeANDSFEncryptionType maps
            // that constant back to ENC_WPA2_ENTERPRISE, so this pair survives a round trip.
            case ENC_WPA2_ENTERPRISE:
                wefiEncType = WeANDSFEncryptionType.WPA2PEAP_ENCRYPTED;
                break;
            case ENC_UNKNOWN:
                wefiEncType = WeANDSFEncryptionType.UNKNOWN_ENC;
                break;
            default:
                Exception e = new Exception("WeANDSFEncryptionType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", encMode);
                wefiEncType = WeANDSFEncryptionType.UNKNOWN_ENC;
                break;
        }
        return wefiEncType;
    }

    /**
     * Copies the UGM status across by matching name, starting from UGMS_UNKNOWN_YET so that both
     * the UNKNOWN_YET case and the default branch return it without another assignment.
     */
    public static WeFiUgmStatus fromTUgmStatus(TUgmStatus ugmStatus) {
        WeFiUgmStatus wefiUgmStatus = WeFiUgmStatus.UGMS_UNKNOWN_YET;
        switch(ugmStatus) {
            case UGMS_ALLOWED:
                wefiUgmStatus = WeFiUgmStatus.UGMS_ALLOWED;
                break;
            case UGMS_NOT_ALLOWED:
                wefiUgmStatus = WeFiUgmStatus.UGMS_NOT_ALLOWED;
                break;
            // The empty case falls out of the switch, keeping the initial UGMS_UNKNOWN_YET without
            // triggering an error report.
            case UGMS_UNKNOWN_YET:
                break;
            default:
                Exception e = new Exception("WeFiUgmStatus No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", ugmStatus);
                break;

        }
        return wefiUgmStatus;
    }

    /**
     * Maps the engine connection type to the SDK data-connection type. Only CNT_CELL and CNT_WIFI
     * are listed, so any other constant is reported and returns NOT_SUPPORTED.
     */
    public static WeFiDataConnectionType fromTConnType(TConnType cType) {
        WeFiDataConnectionType wefiConnectionType;
        switch (cType) {
            case CNT_CELL:
                wefiConnectionType = WeFiDataConnectionType.MOBILE;
                break;
            case CNT_WIFI:
                wefiConnectionType = WeFiDataConnectionType.WIFI;
                break;
            // For example, CNT_LAN, which fromWeFiDataConnectionType produces for NOT_SUPPORTED,
            // lands here: it is reported and comes back as NOT_SUPPORTED. Converting NOT_SUPPORTED
            // out and back therefore returns the same value, but with an error report on the way
            // back.
            default:
                Exception e = new Exception ("WeFiDataConnectionType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", cType);
                wefiConnectionType = WeFiDataConnectionType.NOT_SUPPORTED;
                break;
        }
        return wefiConnectionType;
    }

    /**
     * Converts the SDK access-point affinity into the engine affinity. Most names carry over,
     * APA_MOBILE_HOTSPOT becomes APA_MY_MOBILE_HOTSPOT and APA_OTHER_LOCAL becomes
     * APA_LOCAL_OTHER. fromTAffinity reverses these renames.
     */
    public static TAffinity fromWeFiApAffinity(WeFiApAffinity affinity){
        TAffinity tAffin;
        switch(affinity) {
            case APA_HOME_OR_FRIEND:
                tAffin = TAffinity.APA_HOME_OR_FRIEND;
                break;
            case APA_NONE:
                tAffin = TAffinity.APA_NONE;
                break;
            case APA_WORKPLACE:
                tAffin = TAffinity.APA_WORKPLACE;
                break;
            // NOT_SUPPORTED is treated as no affinity without a report, giving the same APA_NONE
            // as the default branch.
            case NOT_SUPPORTED:
                tAffin = TAffinity.APA_NONE;
                break;
            case APA_MOBILE_HOTSPOT:
                tAffin = TAffinity.APA_MY_MOBILE_HOTSPOT;
                break;
            case APA_OTHER_LOCAL:
                tAffin = TAffinity.APA_LOCAL_OTHER;
                break;
            case APA_PUBLIC:
                tAffin = TAffinity.APA_PUBLIC;
                break;
            default:
                Exception e = new Exception ("TAffinity No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", affinity);
                tAffin = TAffinity.APA_NONE;
                break;
        }
        return tAffin;
    }

    /**
     * Creates a fresh network info for a third-party network by converting its two relationship
     * fields through the private helpers below: user relationship into affinity, operator
     * relationship into operator type. Only these two setters are called on the new object. A null
     * wanNetworkInfo throws NullPointerException at the first getter.
     */
    public static WeFi3rdPartyNetworkInfo createWeFi3rdPartyNetworkInfo(WeANDSFNetworkInfo wanNetworkInfo) {
        WeFi3rdPartyNetworkInfo wfNetworkInfo = new WeFi3rdPartyNetworkInfo();

        wfNetworkInfo.SetAffinity(fromNetworkUserRelationship(wanNetworkInfo.getUserRelationship()));

        wfNetworkInfo.SetRelationship(fromNetworkOperatorRelationship(wanNetworkInfo.getOperatorRelationship()));

        return wfNetworkInfo;
    }

    /**
     * Used only by createWeFi3rdPartyNetworkInfo. It can yield just three affinities: APA_NONE for
     * UNKNOWN, NOT_SUPPORTED and any unlisted constant, APA_HOME_OR_FRIEND for HOME_NETWORK and
     * APA_WORKPLACE for WORKPLACE_NETWORK.
     */
    private static TAffinity fromNetworkUserRelationship(NetworkUserRelationship userRelationship) {
        TAffinity wefiAffinity;
        switch (userRelationship) {
            case UNKNOWN:
            case NOT_SUPPORTED:
                wefiAffinity = TAffinity.APA_NONE;
                break;
            case HOME_NETWORK:
                wefiAffinity = TAffinity.APA_HOME_OR_FRIEND;
                break;
            case WORKPLACE_NETWORK:
                wefiAffinity = TAffinity.APA_WORKPLACE;
                break;
            default:
                Exception e = new Exception("TAffinity No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", userRelationship);
                wefiAffinity = TAffinity.APA_NONE;
                break;
        }
        return wefiAffinity;
    }

    /**
     * Maps the SDK counter operation onto the engine operation by name. Both NOT_SUPPORTED and the
     * default branch yield CCO_INCREASE, so an unrecognised input is counted as an increase rather
     * than a decrease or set.
     */
    public static TCounterOperation fromWeANDSFCounterOperation(WeANDSFCounterOperation countOper) {
        TCounterOperation tCountOper;
        switch (countOper) {
            case COUNTER_DECREASE:
                tCountOper = TCounterOperation.CCO_DECREASE;
                break;
            case COUNTER_INCREASE:
                tCountOper = TCounterOperation.CCO_INCREASE;
                break;
            case COUNTER_SET:
                tCountOper = TCounterOperation.CCO_SET;
                break;
            // NOT_SUPPORTED is handled without an error report but ends up with the same
            // CCO_INCREASE as an unknown constant.
            case NOT_SUPPORTED:
                tCountOper = TCounterOperation.CCO_INCREASE;
                break;
            default:
                Exception e = new Exception ("TCounterOperation No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", countOper);
                tCountOper = TCounterOperation.CCO_INCREASE;
                break;
        }
        return tCountOper;
    }

    /**
     * Maps the cache's location type to the SDK venue location. Only indoor and outdoor are
     * listed, and any other constant is reported and treated as outdoor. fromVenueLocationType
     * performs the reverse mapping.
     */
    public static VenueLocationType fromTLocationType(TLocationType locationType) {
        VenueLocationType venueLoc;
        switch (locationType) {
            case LCT_INDOOR:
                venueLoc = VenueLocationType.VENUE_INDOOR;
                break;
            case LCT_OUTDOOR:
                venueLoc = VenueLocationType.VENUE_OUTDOOR;
                break;
            default:
                Exception e = new Exception ("VenueLocationType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", locationType);
                venueLoc = VenueLocationType.VENUE_OUTDOOR;
                break;
        }
        return venueLoc;
    }

    /**
     * Used only by createWeFi3rdPartyNetworkInfo. It maps the SDK operator relationship onto the
     * engine operator type: HOME_OWN_NETWORK becomes OPN_OPERATOR and OTHER_ROAMING_PARTNER
     * becomes OPN_PARTNER, while the rest keep their meaning under an OPN_ name.
     */
    private static TOpnOperatorType fromNetworkOperatorRelationship(NetworkOperatorRelationship netOperType) {
        TOpnOperatorType tOperType;
        switch (netOperType) {
            case CORPORATE:
                tOperType = TOpnOperatorType.OPN_CORPORATE;
                break;
            case COMPETITOR:
                tOperType = TOpnOperatorType.OPN_COMPETITOR;
                break;
            case HOME_OWN_NETWORK:
                tOperType = TOpnOperatorType.OPN_OPERATOR;
                break;
            case INTERNATIONAL_ROAMING_PARTNER:
                tOperType = TOpnOperatorType.OPN_INTERNATIONAL_ROAMING;
                break;
            case NATIONAL_ROAMING_PARTNER:
                tOperType = TOpnOperatorType.OPN_NATIONAL_ROAMING;
                break;
            case OTHER_ROAMING_PARTNER:
                tOperType = TOpnOperatorType.OPN_PARTNER;
                break;
            // Both NOT_SUPPORTED and UNKNOWN give OPN_NONE, so fromTOpnOperatorType turns either
            // of them into UNKNOWN on the way back.
            case NOT_SUPPORTED:
            case UNKNOWN:
                tOperType = TOpnOperatorType.OPN_NONE;
                break;
            default:
                Exception e = new Exception ("TOpnOperatorType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", netOperType);
                tOperType = TOpnOperatorType.OPN_NONE;
                break;
        }
        return tOperType;
    }

    /**
     * Reverse of fromNetworkOperatorRelationship. For example, HOME_OWN_NETWORK goes to
     * OPN_OPERATOR and returns here as HOME_OWN_NETWORK. Anything without an SDK counterpart
     * becomes UNKNOWN.
     */
    public static NetworkOperatorRelationship fromTOpnOperatorType(TOpnOperatorType opnType) {
        NetworkOperatorRelationship operRelation;
        switch (opnType) {
            case OPN_CORPORATE:
                operRelation = NetworkOperatorRelationship.CORPORATE;
                break;
            case OPN_COMPETITOR:
                operRelation = NetworkOperatorRelationship.COMPETITOR;
                break;
            // This engine constant has no SDK equivalent, so it is mapped to UNKNOWN without an
            // error report, the same result OPN_NONE gives.
            case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
                operRelation = NetworkOperatorRelationship.UNKNOWN;
                break;
            case OPN_OPERATOR:
                operRelation = NetworkOperatorRelationship.HOME_OWN_NETWORK;
                break;
            case OPN_INTERNATIONAL_ROAMING:
                operRelation = NetworkOperatorRelationship.INTERNATIONAL_ROAMING_PARTNER;
                break;
            case OPN_NATIONAL_ROAMING:
                operRelation = NetworkOperatorRelationship.NATIONAL_ROAMING_PARTNER;
                break;
            case OPN_PARTNER:
                operRelation = NetworkOperatorRelationship.OTHER_ROAMING_PARTNER;
                break;
            case OPN_NONE:
                operRelation = NetworkOperatorRelationship.UNKNOWN;
                break;
            default:
                Exception e = new Exception ("NetworkOperatorRelationship No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", opnType);
                operRelation = NetworkOperatorRelationship.UNKNOWN;
                break;
        }
        return operRelation;
    }

    /**
     * Maps an engine affinity to the SDK user relationship, which has only home, workplace and
     * unknown here. APA_PUBLIC, APA_MY_MOBILE_HOTSPOT and APA_LOCAL_OTHER are not listed, so they
     * take the default branch.
     */
    public static NetworkUserRelationship fromTAffinitytoNetworkUserRelationship(TAffinity aff) {
        NetworkUserRelationship userRelat;

        switch (aff) {
            case APA_NONE:
                userRelat = NetworkUserRelationship.UNKNOWN;
                break;
            case APA_HOME_OR_FRIEND:
                userRelat = NetworkUserRelationship.HOME_NETWORK;
                break;
            case APA_WORKPLACE:
                userRelat = NetworkUserRelationship.WORKPLACE_NETWORK;
                break;
            // For example, APA_PUBLIC arrives here, is reported, and returns UNKNOWN, the same
            // value APA_NONE gives.
            default:
                Exception e = new Exception ("NetworkUserRelationship No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", aff);
                userRelat = NetworkUserRelationship.UNKNOWN;
                break;
        }
        return userRelat;
    }

    /**
     * Maps each SDK access-point category to the engine category. Most names simply gain a CTG_
     * prefix, while COFFEESHOP becomes CTG_CAFE and ENTERTAINMENT becomes CTG_LEISURE.
     */
    public static TCategory fromWeANDSFApCategories(WeANDSFApCategories cetegory) {
        TCategory tcetegory ;

        switch (cetegory) {
            case AIRPORT:
                tcetegory = TCategory.CTG_AIRPORT;
                break;
            case BIZ_CENTER:
                tcetegory = TCategory.CTG_BIZ_CENTER;
                break;
            case COFFEESHOP:
                tcetegory = TCategory.CTG_CAFE;
                break;
            case EDUCATION:
                tcetegory = TCategory.CTG_EDUCATION;
                break;
            case ENTERTAINMENT:
                tcetegory = TCategory.CTG_LEISURE;
                break;
            case HOTEL:
                tcetegory = TCategory.CTG_HOTEL;
                break;
            case LIBRARY:
                tcetegory = TCategory.CTG_LIBRARY;
                break;
            case MEDICAL:
                tcetegory = TCategory.CTG_MEDICAL;
                break;
            case NONE:
                tcetegory = TCategory.CTG_NONE;
                break;
            case OTHER:
                tcetegory = TCategory.CTG_OTHER;
                break;
            // OTHER2 is merged with OTHER. Since fromTCategory turns CTG_OTHER back into OTHER, an
            // OTHER2 value comes back as OTHER after a round trip.
            case OTHER2:
                tcetegory = TCategory.CTG_OTHER;
                break;
            case RESTAURANT:
                tcetegory = TCategory.CTG_RESTAURANT;
                break;
            case SHOP:
                tcetegory = TCategory.CTG_SHOP;
                break;
            case TOURIST:
                tcetegory = TCategory.CTG_TOURIST;
                break;
            case TRANSPORTATION:
                tcetegory =   TCategory.CTG_TRANSPORTATION;
                break;
            case WEFI_PREMIUM:
                tcetegory =    TCategory.CTG_WEFI_PREMIUM;
                break;
            case MUNICIPAL:
                tcetegory =    TCategory.CTG_MUNICIPAL;
                break;
            case PORTABLE:
                tcetegory =   TCategory.CTG_PORTABLE;
                break;
            case RESIDENTIAL_SHARED:
                tcetegory =  TCategory.CTG_RESIDENTIAL_SHARED;
                break;
            case WORKPLACE_SHARED:
                tcetegory =  TCategory.CTG_WORKPLACE_SHARED;
                break;
            case ONBOARD:
                tcetegory = TCategory.CTG_ONBOARD;
                break;
            // NOT_SUPPORTED is also treated as CTG_OTHER without a report, so three SDK inputs
            // plus the default branch all share this result.
            case NOT_SUPPORTED:
                tcetegory = TCategory.CTG_OTHER;
                break;
            default:
                Exception e = new Exception ("TCategory No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", cetegory);
                tcetegory = TCategory.CTG_OTHER;
                break;
        }

        return tcetegory;
    }

    /**
     * Reverse of fromWeANDSFApCategories, one engine category to one SDK category. CTG_CAFE gives
     * COFFEESHOP and CTG_LEISURE gives ENTERTAINMENT. The default reports the value and falls back
     * to OTHER.
     */
    public static WeANDSFApCategories fromTCategory(TCategory cat){
        WeANDSFApCategories wefiCat;

        switch (cat) {
            case CTG_AIRPORT:
                wefiCat =  WeANDSFApCategories.AIRPORT;
                break;
            case CTG_BIZ_CENTER:
                wefiCat = WeANDSFApCategories.BIZ_CENTER;
                break;
            case CTG_CAFE:
                wefiCat = WeANDSFApCategories.COFFEESHOP;
                break;
            case CTG_EDUCATION:
                wefiCat = WeANDSFApCategories.EDUCATION;
                break;
            case CTG_LEISURE:
                wefiCat = WeANDSFApCategories.ENTERTAINMENT;
                break;
            case CTG_NONE:
                wefiCat = WeANDSFApCategories.NONE;
                break;
            case CTG_HOTEL:
                wefiCat = WeANDSFApCategories.HOTEL;
                break;
            // CTG_OTHER always returns OTHER, never OTHER2 or NOT_SUPPORTED, even if the engine
            // value came from one of those.
            case CTG_OTHER:
                wefiCat = WeANDSFApCategories.OTHER;
                break;
            case CTG_RESTAURANT:
                wefiCat = WeANDSFApCategories.RESTAURANT;
                break;
            case CTG_SHOP:
                wefiCat = WeANDSFApCategories.SHOP;
                break;
           case CTG_TOURIST:
                wefiCat = WeANDSFApCategories.TOURIST;
                break;
            case CTG_TRANSPORTATION:
                 wefiCat  =  WeANDSFApCategories.TRANSPORTATION;
                 break;
            case CTG_WEFI_PREMIUM:
                 wefiCat =  WeANDSFApCategories.WEFI_PREMIUM;
                 break;
        case CTG_MUNICIPAL:
                wefiCat =  WeANDSFApCategories.MUNICIPAL;
                break;
            case CTG_PORTABLE:
                wefiCat =  WeANDSFApCategories.PORTABLE;
                break;
            case CTG_RESIDENTIAL_SHARED:
                wefiCat =  WeANDSFApCategories.RESIDENTIAL_SHARED;
                break;
            case CTG_WORKPLACE_SHARED:
                wefiCat =  WeANDSFApCategories.WORKPLACE_SHARED;
                break;
            case CTG_LIBRARY:
                wefiCat = WeANDSFApCategories.LIBRARY;
                break;
            case CTG_ONBOARD:
                wefiCat =  WeANDSFApCategories.ONBOARD;
                break;
            case CTG_MEDICAL:
                wefiCat =  WeANDSFApCategories.MEDICAL;
                break;
            default:
                Exception e = new Exception ("WeANDSFApCategories No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", cat);
                wefiCat = WeANDSFApCategories.OTHER;
                break;
        }
        return wefiCat;
    }

    /**
     * Translates the core WiFi availability into the SDK enum by dropping the WFA_ prefix, except
     * that WFA_OPN_ACCEPT_TERMS_REQUIRED becomes OPN_ACCEPT_TERMS. Unlisted constants are reported
     * and become NONE.
     */
    public static WeFiWiFiAvailabilities fromTWiFiAvailability(TWiFiAvailability cat){
        WeFiWiFiAvailabilities wefiCat;

        switch (cat) {
            case WFA_APPROVED:
                wefiCat =  WeFiWiFiAvailabilities.APPROVED;
                break;
            case WFA_NONE:
                wefiCat =  WeFiWiFiAvailabilities.NONE;
                break;
            case WFA_OPEN:
                wefiCat =  WeFiWiFiAvailabilities.OPEN;
                break;
            case WFA_SPOC:
                wefiCat =  WeFiWiFiAvailabilities.SPOC;
                break;
            case WFA_OPN_AVAILABLE:
                wefiCat =  WeFiWiFiAvailabilities.OPN_AVAILABLE;
                break;
            case WFA_OPN_WRONG_CREDENTIALS:
                wefiCat =  WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS;
                break;
            case WFA_OPN_ACCEPT_TERMS_REQUIRED:
                wefiCat =  WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS;
                break;
            case WFA_CAPTIVE:
                 wefiCat =  WeFiWiFiAvailabilities.CAPTIVE;
                 break;
            default:
                Exception e = new Exception ("WeFiWiFiAvailabilities No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", cat);
                wefiCat =  WeFiWiFiAvailabilities.NONE;
                break;
        }
        return wefiCat;
    }


    /**
     * Maps the captive-portal login type to the SDK login type. Only three SDK results occur:
     * ACCEPT_TERMS, SIGN_IN and UNKNOWN, with UNKNOWN also used after reporting an unlisted
     * constant.
     */
    public static WeFiLoginType fromTCaptiveLoginType(TCaptiveLoginType lgnType) {
        WeFiLoginType wefiTypeLgn;
        switch (lgnType) {

        case CLT_ACCEPT_TERMS:
                wefiTypeLgn = WeFiLoginType.ACCEPT_TERMS;
                break;
            case CLT_CREDENTIALS:
                wefiTypeLgn = WeFiLoginType.SIGN_IN;
                break;
            case CLT_UNKNOWN:
                wefiTypeLgn = WeFiLoginType.UNKNOWN;
                break;
            // Form-based login and credential login both become SIGN_IN, so the SDK side cannot
            // tell them apart.
            case CLT_FORM:
                wefiTypeLgn = WeFiLoginType.SIGN_IN;
                break;
            default:
                Exception e = new Exception ("WeFiLoginType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", lgnType);
                wefiTypeLgn = WeFiLoginType.UNKNOWN;
                break;
        }
        return wefiTypeLgn;
    }

    /**
     * Translates each engine WPA authentication method into the SDK constant with the same suffix,
     * replacing WAT_ with WPA_AUTH_. For example, WAT_EAP_TTLS_PAP becomes WPA_AUTH_EAP_TTLS_PAP.
     */
    public static WeFiWpaAuthType fromTWpaAuthType(TWpaAuthType wpaAuthType) {
        WeFiWpaAuthType weFiAuthType;

        switch (wpaAuthType) {
            case WAT_PEAPv0_EAP_MSCHAPv2:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_PEAPv0_EAP_MSCHAPv2;
                break;
            case WAT_DONT_CONNECT:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_DONT_CONNECT;
                break;
            case WAT_EAP_TTLS:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_TTLS;
                break;
            case WAT_EAP_SIM:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_SIM;
                break;
            case WAT_EAP_AKA:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_AKA;
                break;
            case WAT_EAP_PEAPv0:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_PEAPv0;
                break;
            case WAT_EAP_PEAPv0_GTC:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_PEAPv0_GTC;
                break;
            case WAT_EAP_PEAPv0_MSCHAP:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_PEAPv0_MSCHAP;
                break;
            case WAT_EAP_PEAPv0_PAP:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_PEAPv0_PAP;
                break;
            case WAT_EAP_TTLS_GTC:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_TTLS_GTC;
                break;
            case WAT_EAP_TTLS_MSCHAP:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_TTLS_MSCHAP;
                break;
            case WAT_EAP_TTLS_MSCHAPv2:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_TTLS_MSCHAPv2;
                break;
            case WAT_EAP_TTLS_PAP:
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_EAP_TTLS_PAP;
                break;
            // An unlisted TWpaAuthType is reported and then falls back to
            // WPA_AUTH_PEAPv0_EAP_MSCHAPv2, the first method listed, not to DONT_CONNECT.
            default:
                Exception e = new Exception ("WeFiWpaAuthType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", wpaAuthType);
                weFiAuthType = WeFiWpaAuthType.WPA_AUTH_PEAPv0_EAP_MSCHAPv2;
                break;

        }
        return weFiAuthType;
    }

    /**
     * Copies the engine profile status into the SDK status by dropping the PFS_ prefix.
     * fromWeFiProfileStatus is the reverse.
     */
    public static WeFiProfileStatus fromTProfileStatus(TProfileStatus profileStatus) {
        WeFiProfileStatus weFiProfileStatus;

        switch (profileStatus) {
            case PFS_HAS_PROFILE_CREATED_BY_WEFI:
                weFiProfileStatus = WeFiProfileStatus.HAS_PROFILE_CREATED_BY_WEFI;
                break;
            case PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI:
                weFiProfileStatus = WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI;
                break;
            case PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
                weFiProfileStatus = WeFiProfileStatus.HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
            case PFS_NO_PROFILE:
                weFiProfileStatus = WeFiProfileStatus.NO_PROFILE;
                break;
            case PFS_UNKNOWN:
                weFiProfileStatus = WeFiProfileStatus.UNKNOWN;
                break;
            // After reporting, an unlisted status becomes
            // HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT rather than UNKNOWN or NO_PROFILE.
            default:
                Exception e = new Exception ("WeFiProfileStatus No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", profileStatus);
                weFiProfileStatus = WeFiProfileStatus.HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
        }
        return weFiProfileStatus;
    }

    /**
     * Maps the SDK location provider onto the engine location source, which is given two values
     * here. GPS gives LSC_GPS, while GOOGLE_API, FUSED, NETWORK, NOT_SUPPORTED and the default
     * branch all give LSC_SOME_NETWORK.
     */
    public static TLocationSource fromWeFiLocationSource(WeFiLocationProvider locationProvider) {
        TLocationSource locationSource;
        switch (locationProvider) {
            case GOOGLE_API:
                locationSource = TLocationSource.LSC_SOME_NETWORK;
                break;
            case FUSED:
                locationSource = TLocationSource.LSC_SOME_NETWORK;
                break;
            // GPS is the only input that yields anything other than LSC_SOME_NETWORK.
            case GPS:
                locationSource = TLocationSource.LSC_GPS;
                break;
            case NETWORK:
                locationSource = TLocationSource.LSC_SOME_NETWORK;
                break;
            case NOT_SUPPORTED:
                locationSource = TLocationSource.LSC_SOME_NETWORK;
                break;
            default:
                Exception e = new Exception ("TLocationSource No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", locationProvider);
                locationSource = TLocationSource.LSC_SOME_NETWORK;
                break;
        }
        return locationSource;
    }

    /**
     * Copies the SDK connection-mode reason into the engine reason of the same name. NOT_SUPPORTED
     * and unlisted constants both fall back to CMR_BY_BUILD, the latter after a report.
     */
    public static TConnModeReason fromWeFiConnModeReason(WeFiConnModeReason connModeReason) {
       TConnModeReason tConnMoReson ;
        switch (connModeReason) {
            case CMR_BY_BUILD:
                tConnMoReson = TConnModeReason.CMR_BY_BUILD;
                break;
            case CMR_DECIDED_BY_SERVER:
                tConnMoReson = TConnModeReason.CMR_DECIDED_BY_SERVER;
                break;
            case CMR_DECIDED_BY_USER:
                tConnMoReson = TConnModeReason.CMR_DECIDED_BY_USER;
                break;
            case CMR_MULTIPLE_WEFI_INSTANCES:
                tConnMoReson = TConnModeReason.CMR_MULTIPLE_WEFI_INSTANCES;
                break;
            case CMR_EXTERNAL_CONN_MGR:
                tConnMoReson = TConnModeReason.CMR_EXTERNAL_CONN_MGR;
                break;
            // NOT_SUPPORTED is treated as a build-decided mode without any error report.
            case NOT_SUPPORTED:
                tConnMoReson = TConnModeReason.CMR_BY_BUILD;
                break;
            default:
                Exception e = new Exception ("TLocationSource No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", connModeReason);
                tConnMoReson = TConnModeReason.CMR_BY_BUILD;
                break;
        }
        return tConnMoReson;
    }

    /**
     * Turns a service detector result into the SDK internet status. Several detector outcomes
     * collapse into one SDK value: timeout and cancel both count as no internet, and a captive
     * portal bypassed with internet counts as verified internet.
     */
    public static WeANDSFInternetStatus fromTServiceDetectorResult(TServiceDetectorResult internetStatus) {
        WeANDSFInternetStatus wefiInternetStatus;
        switch (internetStatus) {
            case WF_SERVICE_NO_INTERNET:
                wefiInternetStatus = WeANDSFInternetStatus.WF_NO_INTERNET;
                break;
            case WF_SERVICE_INTERNET:
                wefiInternetStatus = WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
                break;
            case WF_SERVICE_CAPTIVE:
                wefiInternetStatus = WeANDSFInternetStatus.WF_CAPTIVE;
                break;
            case WF_SERVICE_WISPR_NEED_CREDENTIALS:
                wefiInternetStatus = WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS;
                break;
            case WF_SERVICE_WISPR_LOGIN_REJECTED:
                wefiInternetStatus = WeANDSFInternetStatus.WF_WISPR_WRONG_CREDENTIALS;
                break;
            case WF_SERVICE_WISPR_SERVER_ERROR:
                wefiInternetStatus = WeANDSFInternetStatus.WF_WISPR_FAILED_LOGIN;
                break;
            case WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN:
                wefiInternetStatus = WeANDSFInternetStatus.WF_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN;
                break;
            // A result that was never tested maps to WF_INTERNET_UNKNOWN, the same value an
            // unlisted constant gets after being reported.
            case WF_SERVICE_NOT_TESTED:
                wefiInternetStatus = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
                break;
            // A timed-out or canceled check is reported to the SDK as WF_NO_INTERNET, not as
            // unknown, so it looks the same as a completed check that found no internet.
            case WF_SERVICE_TIMEOUT:
            case WF_SERVICE_CANCELED:
                wefiInternetStatus = WeANDSFInternetStatus.WF_NO_INTERNET;
                break;
            // When the captive portal was bypassed and internet followed, the SDK sees plain
            // WF_INTERNET_VERIFIED. Only the no-internet bypass case keeps its own SDK constant
            // below.
            case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                wefiInternetStatus = WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
                break;
            case WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
                wefiInternetStatus = WeANDSFInternetStatus.WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI;
                break;
            default:
                Exception e = new Exception ("WeFiInternetStatus No Such Value: ");
                ErrorReportsMngr.errorReport(e, "Value=", internetStatus);
                wefiInternetStatus = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
                break;
        }
        return wefiInternetStatus;
    }

    /**
     * Reverse of fromTProfileStatus, adding the PFS_ prefix. An SDK status of NOT_SUPPORTED has no
     * engine twin.
     */
    public static TProfileStatus fromWeFiProfileStatus(WeFiProfileStatus profileStatus) {
        TProfileStatus tProfileStatus;

        switch (profileStatus) {
            case HAS_PROFILE_CREATED_BY_WEFI:
                tProfileStatus = TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI;
                break;
            case HAS_PROFILE_NOT_CREATED_BY_WEFI:
                tProfileStatus = TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;
                break;
            case HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
                tProfileStatus = TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
            case NO_PROFILE:
                tProfileStatus = TProfileStatus.PFS_NO_PROFILE;
                break;
            case UNKNOWN:
                tProfileStatus = TProfileStatus.PFS_UNKNOWN;
                break;
            // NOT_SUPPORTED becomes the "unknown if created by WeFi" status without a report.
            // fromTProfileStatus then returns HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT, not
            // NOT_SUPPORTED.
            case NOT_SUPPORTED:
                tProfileStatus = TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
            default:
                Exception e = new Exception ("TProfileStatus No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", profileStatus);
                tProfileStatus = TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
        }
        return tProfileStatus;
    }

    /**
     * Covers every affinity. Any other TAffinity is reported and becomes APA_NONE.
     */
    public static WeFiApAffinity fromTAffinity(TAffinity affinity) {
        WeFiApAffinity weFiApAffinity;

        switch (affinity) {
            case APA_NONE:
                weFiApAffinity = WeFiApAffinity.APA_NONE;
                break;
            case APA_HOME_OR_FRIEND:
                weFiApAffinity = WeFiApAffinity.APA_HOME_OR_FRIEND;
                break;
            case APA_WORKPLACE:
                weFiApAffinity = WeFiApAffinity.APA_WORKPLACE;
                break;
            case APA_PUBLIC:
                weFiApAffinity = WeFiApAffinity.APA_PUBLIC;
                break;
            // These two cases undo the renames done in fromWeFiApAffinity: APA_MY_MOBILE_HOTSPOT
            // becomes APA_MOBILE_HOTSPOT and APA_LOCAL_OTHER becomes APA_OTHER_LOCAL.
            case APA_MY_MOBILE_HOTSPOT:
                weFiApAffinity = WeFiApAffinity.APA_MOBILE_HOTSPOT;
                break;
            case APA_LOCAL_OTHER:
                weFiApAffinity = WeFiApAffinity.APA_OTHER_LOCAL;
                break;
            default:
                Exception e = new Exception ("TAffinity No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", affinity);
                weFiApAffinity = WeFiApAffinity.APA_NONE;
                break;
        }
        return weFiApAffinity;
    }

    /**
     * Translates the cache download result into the SDK result by dropping the CCDR_ prefix.
     * Unlisted values are reported and treated as GENERAL_FAILURE, so callers see them as failed
     * downloads.
     */
    public static WeANDSFCacheDownloadResult fromTCommCacheDownloadResult(TCommCacheDownloadResult res) {
        WeANDSFCacheDownloadResult wefiRes;

        switch (res) {
            case CCDR_BLOCKED_BY_TRAFFIC_REDUCTION:
                wefiRes = WeANDSFCacheDownloadResult.BLOCKED_BY_TRAFFIC_REDUCTION;
                break;
            case CCDR_GENERAL_FAILURE:
                wefiRes = WeANDSFCacheDownloadResult.GENERAL_FAILURE;
                break;
            case CCDR_NO_UPDATE_REQUIRED:
                wefiRes = WeANDSFCacheDownloadResult.NO_UPDATE_REQUIRED;
                break;
            case CCDR_SUCCESS:
                wefiRes = WeANDSFCacheDownloadResult.SUCCESS;
                break;
            default:
                Exception e = new Exception ("WeANDSFCacheDownloadResult No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", res);
                wefiRes = WeANDSFCacheDownloadResult.GENERAL_FAILURE;
                break;
        }
        return wefiRes;
    }

    /**
     * Maps the two engine user preferences, blacklist and none, to the SDK preference of the same
     * name. Anything else is reported and becomes UPRF_NONE. fromWeFiUserPreference is the
     * reverse.
     */
    public static WeFiUserPreference fromTUserPreference(TUserPreference prefs) {
        WeFiUserPreference weFiUserPrefs;

        switch (prefs) {
            case UPRF_BLACKLIST:
                weFiUserPrefs = WeFiUserPreference.UPRF_BLACKLIST;
                break;
            case UPRF_NONE:
                weFiUserPrefs = WeFiUserPreference.UPRF_NONE;
                break;
            default:
                Exception e = new Exception ("WeFiUserPreference No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", prefs);
                weFiUserPrefs = WeFiUserPreference.UPRF_NONE;
                break;
        }
        return weFiUserPrefs;
    }

    /**
     * Reverse of fromTUserPreference with the same two cases. An unlisted SDK preference is
     * reported and becomes UPRF_NONE, so nothing unknown is ever treated as blacklisted.
     */
    public static TUserPreference fromWeFiUserPreference(WeFiUserPreference prefs) {
        TUserPreference tPrefs;

        switch (prefs) {
            case UPRF_BLACKLIST:
                tPrefs = TUserPreference.UPRF_BLACKLIST;
                break;
            case UPRF_NONE:
                tPrefs = TUserPreference.UPRF_NONE;
                break;
            default:
                Exception e = new Exception ("TUserPreference No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", prefs);
                tPrefs = TUserPreference.UPRF_NONE;
                break;
        }
        return tPrefs;
    }

    /**
     * Maps the three core internet statuses onto SDK constants of the same name. An unlisted
     * status is reported and becomes WF_INTERNET_UNKNOWN.
     */
    public static WeANDSFInternetStatus fromTInternetStatus(TInternetStatus status) {
        WeANDSFInternetStatus wefiStatus;

        switch (status) {
            case WF_INTERNET_UNKNOWN:
                wefiStatus = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
                break;
            case WF_INTERNET_VERIFIED:
                wefiStatus = WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
                break;
            case WF_NO_INTERNET:
                wefiStatus = WeANDSFInternetStatus.WF_NO_INTERNET;
                break;
            default:
                Exception e = new Exception ("WeFiInternetStatus No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", status);
                wefiStatus = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
                break;
        }
        return wefiStatus;
    }

    /**
     * Reverse of fromTEncMode. Besides the one-to-one cases, it folds GENERAL_ENCRYPTED into
     * ENC_NONE and NOT_SUPPORTED into ENC_UNKNOWN.
     */
    public static TEncMode fromWeANDSFEncryptionType(WeANDSFEncryptionType wefiEncType) {
        TEncMode ret;

        switch (wefiEncType) {
            // GENERAL_ENCRYPTED shares the ENC_NONE branch with NOT_ENCRYPTED. For example,
            // GENERAL_ENCRYPTED gives ENC_NONE here, and fromTEncMode returns NOT_ENCRYPTED for
            // it.
            case GENERAL_ENCRYPTED:
            case NOT_ENCRYPTED:
                ret = TEncMode.ENC_NONE;
                break;
            case UNKNOWN_ENC:
            case NOT_SUPPORTED:
                ret = TEncMode.ENC_UNKNOWN;
                break;
            case WEP_ENCRYPTED:
                ret = TEncMode.ENC_WEP;
                break;
            case WPA2_ENCRYPTED:
                ret = TEncMode.ENC_WPA2;
                break;
            case WPA_ENCRYPTED:
                ret = TEncMode.ENC_WPA;
                break;
            case WPA2PEAP_ENCRYPTED:
                ret = TEncMode.ENC_WPA2_ENTERPRISE;
                break;
            default:
                Exception e = new Exception ("TEncMode No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", wefiEncType);
                ret = TEncMode.ENC_UNKNOWN;
                break;

        }
        return ret;

    }

    /**
     * Maps the SDK profile change to the engine notification type: created and removed keep their
     * meaning. NOT_SUPPORTED and any unlisted value give PFC_PROFILE_CREATED, the latter after a
     * report.
     */
    public static TProfileChange fromWeFiProfileChange(WeFiProfileChange profileChange) {
        TProfileChange ret;

        switch (profileChange) {
            case PROFILE_CREATED:
                ret = TProfileChange.PFC_PROFILE_CREATED;
                break;
            case PROFILE_REMOVED:
                ret = TProfileChange.PFC_PROFILE_REMOVED;
                break;
            // NOT_SUPPORTED is treated as a creation without a report, so it is never reported as
            // a removal.
            case NOT_SUPPORTED:
                ret = TProfileChange.PFC_PROFILE_CREATED;
                break;
            default:
                Exception e = new Exception ("TProfileChange No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", profileChange);
                ret = TProfileChange.PFC_PROFILE_CREATED;
                break;
        }

        return ret;
    }

    /**
     * Maps who created a profile from the SDK enum to the engine enum. The WEFI_ sources become
     * PFC_WEFI_AUTOMATIC_ constants, and PROFILE_PRE_EXISTING becomes
     * PFC_PROFILE_EXISTED_BEFORE_WEFI. Unlike fromProfileCreator, this method never returns null.
     */
    public static TProfileCreator fromWeFiProfileCreator(WeFiProfileCreator profileCreator) {
        TProfileCreator ret;

        switch (profileCreator) {
            case UNKNOWN:
                ret = TProfileCreator.PFC_UNKNOWN;
                break;
            case WEFI_PUBLIC:
                ret = TProfileCreator.PFC_WEFI_AUTOMATIC_PUBLIC;
                break;
            case WEFI_OTHER:
                ret = TProfileCreator.PFC_WEFI_AUTOMATIC_OTHER;
                break;
            case FOREIGN:
                ret = TProfileCreator.PFC_FOREIGN;
                break;
            case PROFILE_PRE_EXISTING:
                ret = TProfileCreator.PFC_PROFILE_EXISTED_BEFORE_WEFI;
                break;
            case WEFI_OPN:
                ret = TProfileCreator.PFC_WEFI_AUTOMATIC_OPN;
                break;
            // NOT_SUPPORTED gives PFC_UNKNOWN without a report, the same result as UNKNOWN.
            case NOT_SUPPORTED:
                ret = TProfileCreator.PFC_UNKNOWN;
                break;
            default:
                Exception e = new Exception ("TProfileCreator No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", profileCreator);
                ret = TProfileCreator.PFC_UNKNOWN;
                break;
        }

        return ret;
    }

    /**
     * Copies the SDK cell roaming type into the engine cell network type by adding the CNT_
     * prefix. NOT_SUPPORTED and unlisted constants both become CNT_UNKNOWN, the latter after a
     * report.
     */
    public static TCellNetworkType fromWeFiCellRoamingType(WeFiCellRoamingType cellRoamingType) {
        TCellNetworkType ret;

        switch (cellRoamingType) {
            case UNKNOWN:
                ret = TCellNetworkType.CNT_UNKNOWN;
                break;
            case HOME_NETWORK:
                ret = TCellNetworkType.CNT_HOME_NETWORK;
                break;
            case ROAMING_UNKNOWN_TYPE:
                ret = TCellNetworkType.CNT_ROAMING_UNKNOWN_TYPE;
                break;
            case ROAMING_INTERNATIONAL:
                ret = TCellNetworkType.CNT_ROAMING_INTERNATIONAL;
                break;
            case ROAMING_NATIONAL:
                ret = TCellNetworkType.CNT_ROAMING_NATIONAL;
                break;
            case NOT_SUPPORTED:
                ret = TCellNetworkType.CNT_UNKNOWN;
                break;
            default:
                Exception e = new Exception ("TCellNetworkType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", cellRoamingType);
                ret = TCellNetworkType.CNT_UNKNOWN;
                break;
        }

        return ret;
    }

    /**
     * Maps why a connection ended into the engine disconnect reason. Most constants keep their
     * name with a DSR_ prefix, while SUCCESS, NOT_SUPPORTED and unlisted values all give
     * DSR_UNKNOWN.
     */
    public static TDisconnectReason fromWeFiConnectEndReason(WeFiConnectEndReason reason) {
        TDisconnectReason ret;



        switch (reason) {
            case UNKNOWN:
                ret = TDisconnectReason.DSR_UNKNOWN;
                break;
            case FOUND_BETTER_QUALITY:
                ret = TDisconnectReason.DSR_FOUND_BETTER_QUALITY;
                break;
            case SERVICE_DEGRADATION:
                ret = TDisconnectReason.DSR_SERVICE_DEGRADATION;
                break;
            case MANUAL_DISCONNECT:
                ret = TDisconnectReason.DSR_MANUAL_DISCONNECT;
                break;
            // A successful end has no engine counterpart and is mapped to DSR_UNKNOWN without a
            // report.
            case SUCCESS:
                ret = TDisconnectReason.DSR_UNKNOWN;
                break;
            case WIFI_DISABLED:
                ret = TDisconnectReason.DSR_WIFI_DISABLED;
                break;
            case NOT_SUPPORTED:
                ret = TDisconnectReason.DSR_UNKNOWN;
                break;
            default:
                Exception e = new Exception ("TDisconnectReason No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", reason);
                ret = TDisconnectReason.DSR_UNKNOWN;
                break;
        }

        return ret;
    }

    /**
     * Maps the engine GUI group to the SDK group: others, approved, and sign-in, which becomes
     * AP_GUI_GROUP_CAPTIVE. Anything unlisted is reported and shown as AP_GUI_GROUP_OTHER.
     */
    public static WeFiGuiGroup fromTGuiGroup(TGuiGroup guiGroup) {
        WeFiGuiGroup ret;

        switch (guiGroup) {
            case GGP_OTHERS:
                ret = WeFiGuiGroup.AP_GUI_GROUP_OTHER;
                break;
            case GGP_APPROVED:
                ret = WeFiGuiGroup.AP_GUI_GROUP_APPROVED;
                break;
            case GGP_SIGN_IN:
                ret = WeFiGuiGroup.AP_GUI_GROUP_CAPTIVE;
                break;
            default:
                Exception e = new Exception ("WeFiGuiGroup No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", guiGroup);
                ret = WeFiGuiGroup.AP_GUI_GROUP_OTHER;
                break;

        }
        return ret;
    }

    /**
     * Copies the engine update importance into the SDK enum by matching name. The result starts as
     * UPI_NO_UPDATE, which is what the empty UPI_NO_UPDATE case returns.
     */
    public static WeFiUpdateImportance fromTUpdateImportance(TUpdateImportance updateImportance) {
        WeFiUpdateImportance ret = WeFiUpdateImportance.UPI_NO_UPDATE;

        switch (updateImportance) {
            // The empty case keeps the initial UPI_NO_UPDATE without reassigning it.
            case UPI_NO_UPDATE:
                break;
            case UPI_CRITICAL:
                ret = WeFiUpdateImportance.UPI_CRITICAL;
                break;
            case UPI_NON_CRITICAL:
                ret = WeFiUpdateImportance.UPI_NON_CRITICAL;
                break;
            case UPI_SILENT:
                ret = WeFiUpdateImportance.UPI_SILENT;
                break;
            case UPI_MARKET:
                ret = WeFiUpdateImportance.UPI_MARKET;
                break;
            // An unlisted importance is reported and then becomes UPI_MARKET rather than the
            // initial UPI_NO_UPDATE, because the default branch overwrites it.
            default:
                Exception e = new Exception ("WeFiUpdateImportance No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", updateImportance);
                ret = WeFiUpdateImportance.UPI_MARKET;
                break;
        }

        return ret;
    }

    /**
     * Maps each SDK notification-click type to the engine constant with the same name.
     * NOT_SUPPORTED and the default branch both give NCT_CONNECTED_TO_CELLULAR, the latter after a
     * report.
     */
    public static TNotifClickType fromWeFiNotifClickType(WeFiNotifClickType notifClickType) {
        TNotifClickType ret;

        switch (notifClickType) {
            case NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED;
                break;
            case NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            case NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            case NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            case NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED;
                break;
            case NCT_SPOC_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_SPOC_WHILE_CELL_CONNECTED;
                break;
            case NCT_UGM:
                ret = TNotifClickType.NCT_UGM;
                break;
            case NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED:
                ret = TNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED;
                break;
            case NCT_CONNECTED_TO_CELLULAR:
                ret = TNotifClickType.NCT_CONNECTED_TO_CELLULAR;
                break;
            case NCT_CONNECTED_TO_WIFI_WITH_INTERNET:
                ret = TNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET;
                break;
            case NCT_NOT_CONNECTED:
                ret = TNotifClickType.NCT_NOT_CONNECTED;
                break;
            case NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET:
                ret = TNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET;
                break;
            case NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            case NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            case NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            case NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED;
                break;
            case NCT_SPOC_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_SPOC_WHILE_NOT_CONNECTED;
                break;
            case NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET:
                ret = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET;
                break;
            case NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET:
                ret = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET;
                break;
            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS:
                ret = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS;
                break;
            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS:
                ret = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS;
                break;
            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED:
                ret = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED;
                break;
            case NCT_AUTO_UPDATE:
                ret = TNotifClickType.NCT_AUTO_UPDATE;
                break;
            case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            case NCT_CONNECTED_TO_WIMAX:
                ret = TNotifClickType.NCT_CONNECTED_TO_WIMAX;
                break;
            case NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED;
                break;
            case NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED;
                break;
            case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED:
                ret = TNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED;
                break;
            case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED:
                ret = TNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED;
                break;
            case NCT_SPOC_POPUP_DISPLAYED:
                ret = TNotifClickType.NCT_SPOC_POPUP_DISPLAYED;
                break;
            case NCT_SAVE_WISPR_CREDENTIALS:
                ret = TNotifClickType.NCT_SAVE_WISPR_CREDENTIALS;
                break;
            case NCT_CHECKING_INTERNET:
                ret = TNotifClickType.NCT_CHECKING_INTERNET;
                break;
            // NOT_SUPPORTED has no engine twin and is mapped to NCT_CONNECTED_TO_CELLULAR without
            // a report.
            case NOT_SUPPORTED:
                ret = TNotifClickType.NCT_CONNECTED_TO_CELLULAR;
                break;
            default:
                Exception e = new Exception ("TNotifClickType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", notifClickType);
                ret = TNotifClickType.NCT_CONNECTED_TO_CELLULAR;
                break;
        }

        return ret;
    }

    /**
     * Reverse direction of fromTConnType for the SDK connection type: MOBILE gives CNT_CELL and
     * WIFI gives CNT_WIFI.
     */
    public static TConnType fromWeFiDataConnectionType(WeFiDataConnectionType conType) {
        TConnType ret;

        switch (conType) {

            case MOBILE:
                ret = TConnType.CNT_CELL;
                break;
            case WIFI:
                ret =  TConnType.CNT_WIFI;
                break;
            // NOT_SUPPORTED becomes CNT_LAN. fromTConnType has no LAN case, so turning that result
            // back reports it and gives NOT_SUPPORTED.
            case NOT_SUPPORTED:
                ret =  TConnType.CNT_LAN;
                break;
            // An unlisted constant is reported and gives CNT_NONE, a different result from
            // NOT_SUPPORTED's CNT_LAN.
            default:
                Exception e = new Exception ("TConnType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", conType);
                ret = TConnType.CNT_NONE;
                break;
        }

        return ret;
    }

    /**
     * Maps the SDK phone type to the cell technology. GSM and CDMA are copied, and NONE,
     * NOT_SUPPORTED and unlisted values all leave CTC_UNKNOWN, the initial value. Only the default
     * branch reports.
     */
    public static TCellTech fromWeFiCellPhoneType(WeFiCellPhoneType weFiCellPhoneType) {
        TCellTech ret = TCellTech.CTC_UNKNOWN;

        switch (weFiCellPhoneType) {
            case NONE:
                ret = TCellTech.CTC_UNKNOWN;
                break;
            case GSM:
                ret = TCellTech.CTC_GSM;
                break;
            case CDMA:
                ret = TCellTech.CTC_CDMA;
                break;
            // The empty case relies on the initial CTC_UNKNOWN and skips the report.
            case NOT_SUPPORTED:
                break;
            default:
                Exception e = new Exception ("TCellTech No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", weFiCellPhoneType);
                break;
        }

        return ret;
    }

    /**
     * Turns the SDK UGM domain into the engine UGM choice. Most names carry over with a UGC_
     * prefix, and OFFICE becomes UGC_WORK.
     */
    public static TUgmChoice fromWeFiUgmDomain(WeFiUgmDomain weFiUgmDomain) {
        TUgmChoice ret;
        switch (weFiUgmDomain) {
            case PUBLIC:
                ret = TUgmChoice.UGC_PUBLIC;
                break;
            case HOME:
                ret = TUgmChoice.UGC_HOME;
                break;
            case OFFICE:
                ret = TUgmChoice.UGC_WORK;
                break;
            case CLEAR:
                ret = TUgmChoice.UGC_CLEAR;
                break;
            case MOBILE_HOTSPOT:
                ret = TUgmChoice.UGC_MOBILE_HOTSPOT;
                break;
            case ONBOARD:
                ret = TUgmChoice.UGC_ONBOARD;
                break;
            case OTHER:
                ret = TUgmChoice.UGC_OTHER;
                break;
            // NOT_SUPPORTED and unlisted values both become UGC_BACK, the latter after a report,
            // rather than any real domain choice.
            case NOT_SUPPORTED:
                ret = TUgmChoice.UGC_BACK;
                break;
            default:
                Exception e = new Exception ("WeFiUgmDomain No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", weFiUgmDomain);
                ret = TUgmChoice.UGC_BACK;
                break;
        }
        return ret;
    }

    /**
     * Maps the SDK UGM dialog type to the engine UGM type by stripping the DIALOG part of the
     * name. NOT_SUPPORTED and unlisted constants fall back to UGM_TAG, the latter after a report.
     */
    public static TUgmType fromUgmDialogType(UgmDialogType ugmDialogType) {
        TUgmType ret;
        switch (ugmDialogType) {
            case UGM_DIALOG_NOTIFICATION:
                ret = TUgmType.UGM_NOTIFICATION;
                break;
            case UGM_DIALOG_TAG:
                ret = TUgmType.UGM_TAG;
                break;
            case UGM_DIALOG_RETAG:
                ret = TUgmType.UGM_RETAG;
                break;
            // The tag pop-up dialog maps to UGM_POPUP, not to a TAG-named engine constant.
            case UGM_DIALOG_TAG_POPUP:
                ret = TUgmType.UGM_POPUP;
                break;
            case NOT_SUPPORTED:
                ret = TUgmType.UGM_TAG;
                break;
            default:
                Exception e = new Exception ("UgmDialogType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", ugmDialogType);
                ret = TUgmType.UGM_TAG;
                break;

        }
        return ret;
    }

    /**
     * Reverse of fromTLocationType: indoor and outdoor map across, and everything else ends as
     * LCT_OUTDOOR.
     */
    public static TLocationType fromVenueLocationType(VenueLocationType locationType) {
        TLocationType ret;

        switch (locationType) {
            case VENUE_INDOOR:
                ret = TLocationType.LCT_INDOOR;
                break;
            case VENUE_OUTDOOR:
                ret = TLocationType.LCT_OUTDOOR;
                break;
            // NOT_SUPPORTED goes to ErrorReportsMngr.developerForcedError instead of errorReport,
            // and is then treated as outdoor like the default branch.
            case NOT_SUPPORTED:
                ErrorReportsMngr.developerForcedError(new Exception("VenueLocationType.NOT_SUPPORTED"));
                ret = TLocationType.LCT_OUTDOOR;
                break;
            default:
                Exception e = new Exception ("TLocationType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", locationType);
                ret = TLocationType.LCT_OUTDOOR;
                break;
        }
        return ret;
    }

    /**
     * Maps the SDK distribution method to the cache ordering: SPREAD gives ORN_DISTRIBUTED and
     * NEAR_BY gives ORB_PROXIMITY. Both fallback paths use ORN_DISTRIBUTED.
     */
    public static TOrderBy fromDistributionMethodType (DistributionMethodType distType) {
        TOrderBy ret;

        switch (distType) {
            case SPREAD:
                ret = TOrderBy.ORN_DISTRIBUTED;
                break;
            case NEAR_BY:
                ret = TOrderBy.ORB_PROXIMITY;
                break;
            // Like fromVenueLocationType, NOT_SUPPORTED is passed to developerForcedError rather
            // than errorReport before the fallback.
            case NOT_SUPPORTED:
                ErrorReportsMngr.developerForcedError(new Exception("DistributionMethodType.NOT_SUPPORTED"));
                ret = TOrderBy.ORN_DISTRIBUTED;
                break;
            default:
                Exception e = new Exception ("TOrderBy No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", distType);
                ret = TOrderBy.ORN_DISTRIBUTED;
                break;
        }
        return ret;
    }

    /**
     * Copies an SDK traffic measurement into a new Traffic. The object is built first with -1L,
     * -1L and 0 and is overwritten only when a measurement is present and valid. A null or invalid
     * input therefore still returns a non-null Traffic carrying those constructor values.
     */
    public static Traffic fromTrafficMeasurement (TrafficMeasurement trafficMeasurement) {
        Traffic ret = new Traffic(-1L,-1L, 0);
        // The null check comes first, so isValid is called only on a non-null measurement. An
        // invalid measurement's byte counts are never copied.
        if(trafficMeasurement != null && trafficMeasurement.isValid()) {
            ret.mRx = trafficMeasurement.getRxBytes();
            ret.mTx = trafficMeasurement.getTxBytes();
            ret.mUsedApi = trafficMeasurement.getUsedApi();
        }

        return ret;
    }

    /**
     * The parameter is fully qualified because the bare name ApplicationTraffic refers to the
     * imported com.bratenor.behave class, which is the return type. Null in gives null out. Otherwise
     * package, rx, tx, used API and measure time are passed to ApplicationTraffic.Create.
     */
    public static ApplicationTraffic fromWeFiApplicationTraffic (com.bratenor.sdk.common.ApplicationTraffic appTraffic) {
        ApplicationTraffic ret;
        if(appTraffic == null) ret = null;
        else ret = ApplicationTraffic.Create(appTraffic.getPackage(), appTraffic.getRxBytes(), appTraffic.getTxBytes(), appTraffic.getUsedApi(),appTraffic.getMeasureTimeMillis());
        return ret;
    }

    /**
     * Reduces the infrastructure WiFi state to three notification states. CONNECTED gives
     * EWiFiConnected, the listed in-between and disconnected states give EWiFiOn, and null gives
     * EWiFiOff. No input is reported.
     */
    public static TWiFiState fromWiFiState(WiFiState wState) {
        TWiFiState ret =  TWiFiState.EWiFiOff;

        // The explicit null check is why this converter returns EWiFiOff instead of throwing on a
        // null state.
        if(wState != null) {
            switch(wState) {
                case CONNECTED:
                    ret = TWiFiState.EWiFiConnected;
                    break;
                case ASSOCIATING:
                case DISCONNECTED:
                case DISCONNECTING:
                case ENABLING:
                case OBTAINING_IPADDR:
                case UNKNOWN:
                    ret = TWiFiState.EWiFiOn;
                    break;
                // An unlisted state keeps the initial EWiFiOff and, unlike most converters here,
                // produces no error report.
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Maps the OPN realm type to the SDK: credentials and accept-terms map across. The result
     * starts as UNKNOWN, which the default branch keeps after reporting.
     */
    public static WeFiOpnRealmType fromTOpnRealmType(TOpnRealmType opnRealmType) {
        WeFiOpnRealmType ret = WeFiOpnRealmType.UNKNOWN;
        switch(opnRealmType) {
             case ORT_CREDENTIALS:
                 ret = WeFiOpnRealmType.CREDENTIALS;
                 break;
             case ORT_ACCEPT_TERMS:
                 ret = WeFiOpnRealmType.ACCEPT_TERMS;
                 break;
             default:
                 Exception e = new Exception ("WeFiOpnRealmType No Such Value!");
                 ErrorReportsMngr.errorReport(e, "Value=", opnRealmType);
           }
        return ret;
    }

    /**
     * Classifies who last changed a profile. The three WEFI_ creators give PFM_WEFI, FOREIGN and
     * PROFILE_PRE_EXISTING give PFM_EXTERNAL, and anything else is reported and returns null.
     */
    public static TProfileModifier fromProfileCreator(WeFiProfileCreator creator) {
        TProfileModifier ret = null;
        switch(creator) {
             case WEFI_PUBLIC:
             case WEFI_OPN:
             case WEFI_OTHER:
                 ret = TProfileModifier.PFM_WEFI;
                 break;
             case FOREIGN:
             case PROFILE_PRE_EXISTING:
                 ret = TProfileModifier.PFM_EXTERNAL;
                 break;
             // For example, UNKNOWN and NOT_SUPPORTED are not listed, so they land here and the
             // method returns null. fromWeFiProfileCreator would return PFC_UNKNOWN for the same
             // inputs. Callers must handle the null.
             default:
                 Exception e = new Exception ("WeFiProfileCreator No Such Value!");
                 ErrorReportsMngr.errorReport(e, "Value=", creator);
           }
        return ret;
    }

    /**
     * Classifies who removed a profile: WEFI gives PFM_WEFI, while OS, USER and USER_FROM_WEFI
     * give PFM_EXTERNAL. Unlisted values are reported and return null.
     */
    public static TProfileModifier fromProfileRemovedBy(WeFiApProfile.ERemovedBy removedBy) {
        TProfileModifier ret = null;
       switch(removedBy) {
            // USER_FROM_WEFI counts as external along with OS and USER, so only WEFI itself is
            // attributed to PFM_WEFI.
            case OS:
            case USER:
            case USER_FROM_WEFI:
                ret = TProfileModifier.PFM_EXTERNAL;
                break;
            case WEFI:
                ret = TProfileModifier.PFM_WEFI;
                break;
            default:
                Exception e = new Exception ("ERemovedBy No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", removedBy);
          }
       return ret;
    }

    /**
     * Maps install, upgrade and uninstall to the matching engine app change. Any other
     * WeFiAppChange constant is reported and returns null, so callers must check the result.
     */
    public static TAppChange fromWeFiAppChange(WeFiAppChange appAction) {
        TAppChange ret = null;
       switch(appAction) {
            case INSTALL:
                ret = TAppChange.APC_INSTALL;
                break;
            case UPGRADE:
                ret = TAppChange.APC_UPGRADE;
                break;
            case UNINSTALL:
                ret = TAppChange.APC_UNINSTALL;
                break;
            default:
                Exception e = new Exception ("TAppChange No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", appAction);
          }
       return ret;
    }

    /**
     * Copies the three SPOC buttons, yes, no and later, by name. The result starts as null and
     * stays null after reporting an unlisted button.
     */
    public static TSpocButton fromWeFiSpocButton(WeFiSpocButton spocButton) {
        TSpocButton ret = null;
       switch(spocButton) {
            case SPB_YES:
                ret = TSpocButton.SPB_YES;
                break;
            case SPB_NO:
                ret = TSpocButton.SPB_NO;
                break;
            case SPB_LATER:
                ret = TSpocButton.SPB_LATER;
                break;
            default:
                Exception e = new Exception ("TSpocButton No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", spocButton);
          }
       return ret;
    }

    /**
     * Maps the SDK language to the engine language for UNKNOWN, ENGLISH and THAI. Any other
     * WeANDSFLanguage constant is reported and returns null, unlike the UNKNOWN case, which
     * returns TLanguage.UNKNOWN.
     */
    public static TLanguage fromWeANDSFDeviceLanguage(WeANDSFLanguage searchLanguage){
        TLanguage ret = null;
       switch(searchLanguage) {
            case UNKNOWN:
                ret = TLanguage.UNKNOWN;
                break;
            case ENGLISH:
                ret = TLanguage.ENGLISH;
                break;
            case THAI:
                ret = TLanguage.THAI;
                break;
            default:
                Exception e = new Exception ("TLanguage No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", searchLanguage);
          }
       return ret;
    }

    /**
     * Maps each listed motion type to the engine motion type with an MT_ prefix. An unlisted
     * constant is reported and returns null, not MT_UNKNOWN.
     */
    public static TMotionType fromMotionType(WeFiMotionType motion){
        TMotionType ret = null;
       switch(motion) {
            case UNKNOWN:
                ret = TMotionType.MT_UNKNOWN;
                break;
            case STILL:
                ret = TMotionType.MT_STILL;
                break;
            case TILTING:
                ret = TMotionType.MT_TILTING;
                break;
            case WALKING:
                ret = TMotionType.MT_WALKING;
                break;
            case ON_FOOT:
                ret = TMotionType.MT_ON_FOOT;
                break;
            case RUNNING:
                ret = TMotionType.MT_RUNNING;
                break;
            case ON_BICYCLE:
                ret = TMotionType.MT_ON_BICYCLE;
                break;
            case IN_VEHICLE:
                ret = TMotionType.MT_IN_VEHICLE;
                break;
            default:
                Exception e = new Exception ("TMotionType No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", motion);
          }
       return ret;
    }

    /**
     * Maps the core reconnect reason to the SDK reason. Bad signal becomes CONNECTED_LOW_SIGNAL
     * and no internet becomes CONNECTED_BAD_INTERNET_RESULT, while the rest keep their meaning.
     */
    public static WefiReconnectReason fromTReconnectReson(TReconnectReason wfReason){
        WefiReconnectReason ret = null;
        switch(wfReason) {
            case RR_UNKNOWN:
                ret = WefiReconnectReason.UNKNOWN;
                 break;
            case RR_CONNECTED_BAD_SIGNAL:
                ret = WefiReconnectReason.CONNECTED_LOW_SIGNAL;
                break;
            case RR_CONNECTED_DEGREDATION:
                ret = WefiReconnectReason.CONNECTED_DEGREDATION;
                break;
            case RR_CONNECTED_NO_INTERNET:
                ret = WefiReconnectReason.CONNECTED_BAD_INTERNET_RESULT;
                break;
            case RR_NO_RECONNECT:
                ret = WefiReconnectReason.NO_RECONNECT;
                break;


            // Unlike the null-returning converters around it, this default branch replaces the
            // initial null with UNKNOWN after reporting, so the method never returns null for a
            // non-null input.
            default:
                Exception e = new Exception ("TReconnectReason No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", wfReason);
                ret = WefiReconnectReason.UNKNOWN;
      }


      return ret;
    }

    /**
     * Maps a VoIP call start or end to the engine event. An unlisted value is reported and returns
     * null.
     */
    public static TVoipCallEvent fromWeFiVoipCallEvent(WeFiVoipCallEvent voipCallEvent) {
        TVoipCallEvent ret = null;
       switch(voipCallEvent){
            case VOIP_START:
                ret = TVoipCallEvent.VCE_START;
                break;
            case VOIP_END:
                ret = TVoipCallEvent.VCE_END;
                break;
            default:
                Exception e = new Exception ("WeFiVoipCallEvent No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", voipCallEvent);
          }
        return ret;

    }

    /**
     * Maps a stay-connected start or end to the engine event of the same name. An unlisted value
     * is reported and returns null, as in fromWeFiVoipCallEvent.
     */
    public static TStayConnectedEvent fromWeFiStayConnectedEvent(WeFiStayConnectedEvent stayConnectedEvent) {
        TStayConnectedEvent ret = null;
       switch(stayConnectedEvent){
            case SCE_START:
                ret = TStayConnectedEvent.SCE_START;
                break;
            case SCE_END:
                ret = TStayConnectedEvent.SCE_END;
                break;
            default:
                Exception e = new Exception ("WeFiStayConnectedEvent No Such Value!");
                ErrorReportsMngr.errorReport(e, "Value=", stayConnectedEvent);
          }

        return ret;

    }
}
