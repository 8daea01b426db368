/*
 * Holds one measurement session's shared record: ids, creation times, radio snapshots (Wi-Fi
 * candidates, cell, WiMAX), battery, crash state, location, OS version and two saturating
 * counters. A session calls Initialize, then fills the fields through SetConnectionId,
 * DetermineSessionType, the Increment methods and direct assignment. The record leaves through
 * four parallel paths: ToFile/FromFile for a binary stream, toEntity/fromEntity for a database
 * entity, ToHessian onto a BaseSession, and ToCsvString with the matching GetHeadersCsvString
 * header. ToFile and FromFile must agree on field order and width, and the two CSV methods must
 * agree on column order. Copy duplicates another record, passing nested objects through
 * BehaveUtils copy helpers.
 */
package com.bratenor.behave;

import android.os.Build;
import android.util.Log;

import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import welbefen.database.entity.MsrBaseEntity;
import welbefen.database.entity.behavior.BehaviorBaseEntity;

import wefi.cl.BaseSession;
import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.LocationAndAccuracy;
import wefi.cl.OsVersion;
import wefi.cl.SessionData;
import wefi.cl.WeFiHesConv;
import wefi.cl.WifiData;
import wefi.cl.WimaxData;

// base for behavior file
abstract public class MsrBase extends BehaviorBase
{
    /**
     * Log tag passed to WfLog by both instance and static methods, so every message from this
     * class is grouped under the behavior manager rather than the class name.
     */
    private static final String module = "BehaviorMgr";

    /***************************************************************************************************************************/
    // inputs
    public String hostedAppPkgName; // the host application's package name
    public long hostedAppVersion;   // version code of the host app
    public int provId; // provider ID set from session init
    public int group; // group within provider set from session init
    public String groups; // multiple groups set from session init
    public long connectionId; // connection ID - serves to identify different sessions
    /**
     * SetConnectionId copies the connection id into this field for non-virtual sessions, so a
     * physical session is recorded as its own parent.
     */
    public long parentConnId; // connection id of parent session; -1 when no parent exists
    public long crTmSrvr; // creation time - server side
    public long crTmLcl; // creation time - local
    /**
     * Neither Initialize nor Copy sets this field, and the binary file does not carry it. It only
     * passes through toEntity and fromEntity; ToHessian computes UTC from crTmLcl instead.
     */
    public long crTmUtc; // creation time - UTC
    /**
     * In milliseconds. Initialize sets it to -1 until a value is assigned.
     */
    public long duration; // length of measurement in milliseconds
    public long wefiVersion; // WeFi version that took place during the measurement
    public TConnMode connMode; // connection mode
    public TConnFilter connFilter;
    /**
     * Starts at -1 after Initialize and is stored as a single signed byte in the binary file and
     * in ToHessian's WifiData.
     */
    public byte candidatesWiFi; // number of candidate networks sampled in the beginning of session
    public TWiFiAroundType wifiAround; // if wifi was around when session started
    public TWiFiStateType wifiState;
    public CellData cellData; // cell info
    public WimaxData wimaxData; // wimax info
    public SessionData sessionData; // general data for session
    public byte batteryPercentBegin; // percent charge when the session started
    public byte batteryPercentEnd; // percent charge when session ended
    /**
     * Carried as a raw long to the file and entity. ToHessian and the CSV only use the duration,
     * not this start time.
     */
    public long batteryChargingStartTime; // start time of continuous battery charging
    /**
     * In milliseconds; ChargingDurationMinutes rounds it to whole minutes for Hessian and CSV
     * output.
     */
    public long batteryChargingDuration; // duration of continuous battery charging
    public List<CnrScan> apList; // list of candidates sampled in beginning of session
    /**
     * Package-private, unlike the neighbouring inputs. It is CRS_UNKNOWN after construction but
     * CRS_NO_CRASH after Initialize.
     */
    TCrashState crashState;
    public LocationAndAccuracy location; // can be null
    public LocationAndAccuracy locationForDistanceCalculation; // reference location used to calc distance
    /**
     * Written to the file, entity, Hessian object and CSV as a plain int, with no unit conversion
     * here.
     */
    public int distance; // distance traveled between locationForDistanceCalculation and the location of this session. -1 if not relevant
    public OsVersion osVersion;
    /**
     * IncrementBgFetchCount stops at 255, so the byte cast in BgFetchCount keeps the bit pattern
     * of 0..255. Values above 127 show as negative Java bytes, for example 200 becomes -56.
     */
    private int bgFetchCount; // background fetch count, capped at 255
    /**
     * Saturates at 255 like bgFetchCount and is cast to a byte the same way by LocChangeCount.
     */
    private int locChangeCount; // location change count, capped at 255
    public long permsBitFlag; // permissions bit flag
    /***************************************************************************************************************************/
    // outputs
    public TSessType sessType;
    /***************************************************************************************************************************/

    // ctor and other init methods
    MsrBase()
    {
        // Defaults in place before Initialize runs. The int ids such as provId and group stay 0
        // until Initialize sets them to -1.
        wefiVersion = -1;
        sessType = TSessType.TST_NOT_DECIDED_BY_WEFI;
        connMode = TConnMode.WCM_MONITOR_MODE;
        connFilter = TConnFilter.CFR_WESPOT;
        crashState = TCrashState.CRS_UNKNOWN;
        wifiAround = TWiFiAroundType.WAT_UNKNOWN;
        wifiState = TWiFiStateType.WST_UNKNOWN;
    }

    /**
     * Stays at this placeholder unless assigned elsewhere. toEntity and fromEntity carry it, but
     * the binary file does not, so FromFile leaves it as it was.
     */
    String mMeasurementName = "measurement name not assigned";
    /***************************************************************************************************************************/
    // methods

    void Initialize(TVirtualSession isVirtual)
    {
        // For a virtual session, the mode, type, provider and Wi-Fi fields in this block keep
        // their current values, so it carries them over from the session it continues. Only a
        // physical session resets them.
        if (isVirtual == TVirtualSession.VS_NON_VIRTUAL_SESSION)
        {
            // set this session ID to indicate that no parent exists at this time
            parentConnId = -1;
            wefiVersion = -1;
            sessType = TSessType.TST_NOT_DECIDED_BY_WEFI;
            connMode = TConnMode.WCM_MONITOR_MODE;
            provId = -1;
            group = -1;
            groups = WfStringUtils.NullString();
            wifiAround = TWiFiAroundType.WAT_UNKNOWN;
            wifiState = TWiFiStateType.WST_UNKNOWN;
        }
        // Everything from here on is reset for both kinds of session. osVersion, crTmUtc and
        // mMeasurementName are never touched by Initialize.
        hostedAppPkgName = WfStringUtils.NullString();
        hostedAppVersion = -1;
        connectionId = -1;
        crTmSrvr = -1;
        crTmLcl = -1;
        duration = -1;
        connFilter = TConnFilter.CFR_WESPOT;
        candidatesWiFi = -1;
        cellData = new CellData();
        // A null wimaxData makes ToCsvString write four NONE columns. It is also handed as null to
        // the Hessian object and BehaveUtils.WriteWimaxData.
        wimaxData = null;
        sessionData = new SessionData();
        batteryPercentBegin = -1;
        batteryPercentEnd = -1;
        batteryChargingStartTime = 0;
        batteryChargingDuration = 0;
        // With a null list, AllocArray returns null for ToHessian and toEntity stores an empty
        // list.
        apList = null;
        crashState = TCrashState.CRS_NO_CRASH;
        location = null;
        locationForDistanceCalculation = null;
        distance = -1;
        bgFetchCount = 0;
        locChangeCount = 0;
        // -1 sets every bit of the long, so it is distinguishable from any flag set that leaves
        // some bits clear.
        permsBitFlag = -1;
    }


    /**
     * Primitives and enums are copied by value. cellData, wimaxData, sessionData, apList and both
     * locations go through BehaveUtils copy helpers. osVersion and the two strings are shared
     * references. mMeasurementName and crTmUtc are not copied.
     */
    void Copy(final MsrBase other) // copies all variables from other
    {
        connectionId = other.connectionId;
        parentConnId = other.parentConnId;
        crTmSrvr = other.crTmSrvr;
        crTmLcl = other.crTmLcl;
        duration = other.duration;
        wefiVersion = other.wefiVersion;
        connFilter = other.connFilter;
        candidatesWiFi = other.candidatesWiFi;
        wifiAround = other.wifiAround;
        wifiState = other.wifiState;
        cellData = BehaveUtils.CopyCellData(other.cellData);
        wimaxData = BehaveUtils.CopyWimaxData(other.wimaxData);

        sessionData = BehaveUtils.CopySessionData(other.sessionData);
        sessType = other.sessType;
        connMode = other.connMode;
        provId = other.provId; // provider ID from session init
        group = other.group; // group ID from session init
        groups = other.groups; // groups from session init
        batteryPercentBegin = other.batteryPercentBegin;
        batteryPercentEnd = other.batteryPercentEnd;
        batteryChargingStartTime = other.batteryChargingStartTime;
        batteryChargingDuration = other.batteryChargingDuration;
        crashState = other.crashState;
        apList = BehaveUtils.CopyCnrScanList(other.apList);
        location = BehaveUtils.CopyLocation(other.location);
        locationForDistanceCalculation = BehaveUtils.CopyLocation(other.locationForDistanceCalculation);
        distance = other.distance;
        osVersion = other.osVersion;
        hostedAppPkgName = other.hostedAppPkgName;
        hostedAppVersion = other.hostedAppVersion;
        bgFetchCount = other.bgFetchCount;
        locChangeCount = other.locChangeCount;
        permsBitFlag = other.permsBitFlag;
    }

    @Override
    public void toEntity(BehaviorBaseEntity behaviorBaseEntity)
    {
        // Any other entity subtype is ignored silently, leaving the entity unchanged.
        if (behaviorBaseEntity instanceof MsrBaseEntity) {
            List<CnrScan> cnrScans = new ArrayList<>();
            // List.forEach exists only from API 24, so on older devices the entity always gets an
            // empty candidate list. On newer ones it gets apList with null entries removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (apList != null) {
                    apList.forEach(cnrScan -> {
                        if (cnrScan != null) {
                            cnrScans.add(cnrScan);
                        }
                    });
                }
            }

            MsrBaseEntity msrBaseEntity = (MsrBaseEntity) behaviorBaseEntity;
            // The entity always receives a non-null list, even when apList is null.
            msrBaseEntity.setApList(cnrScans);
            msrBaseEntity.setBatteryChargingDuration(batteryChargingDuration);
            msrBaseEntity.setBatteryChargingStartTime(batteryChargingStartTime);
            msrBaseEntity.setBatteryPercentBegin(batteryPercentBegin);
            msrBaseEntity.setBatteryPercentEnd(batteryPercentEnd);
            msrBaseEntity.setBgFetchCount(bgFetchCount);
            msrBaseEntity.setCandidatesWiFi(candidatesWiFi);
            msrBaseEntity.setCellData(cellData);
            msrBaseEntity.setConnectionId(connectionId);
            msrBaseEntity.setConnFilter(connFilter);
            msrBaseEntity.setConnMode(connMode);
            msrBaseEntity.setCrashState(crashState);
            msrBaseEntity.setCrTmLcl(crTmLcl);
            msrBaseEntity.setCrTmSrvr(crTmSrvr);
            msrBaseEntity.setCrTmUtc(crTmUtc);
            msrBaseEntity.setDistance(distance);
            msrBaseEntity.setDuration(duration);
            msrBaseEntity.setGroup(group);
            msrBaseEntity.setGroups(groups);
            msrBaseEntity.setHostedAppPkgName(hostedAppPkgName);
            msrBaseEntity.setHostedAppVersion(hostedAppVersion);
            msrBaseEntity.setLocation(location);
            msrBaseEntity.setLocationForDistanceCalculation(locationForDistanceCalculation);
            msrBaseEntity.setLocChangeCount(locChangeCount);
            msrBaseEntity.setMMeasurementName(mMeasurementName);
            msrBaseEntity.setOsVersion(osVersion);
            msrBaseEntity.setParentConnId(parentConnId);
            msrBaseEntity.setPermsBitFlag(permsBitFlag);
            msrBaseEntity.setProvId(provId);
            // Unlike the other nested objects, a null sessionData is replaced by an empty
            // SessionData before storing. cellData, wimaxData and the locations are stored as the
            // same references.
            msrBaseEntity.setSessionData(sessionData != null ? sessionData : new SessionData());
            msrBaseEntity.setSessType(sessType);
            msrBaseEntity.setWefiVersion(wefiVersion);
            msrBaseEntity.setWifiAround(wifiAround);
            msrBaseEntity.setWifiState(wifiState);
            msrBaseEntity.setWimaxData(wimaxData);
        }
    }

    @Override
    public void fromEntity(BehaviorBaseEntity behaviorBaseEntity)
    {
        // Unchecked cast: passing an entity that is not an MsrBaseEntity throws
        // ClassCastException. This is the asymmetry with toEntity, which skips such entities.
        MsrBaseEntity entity = (MsrBaseEntity)behaviorBaseEntity;

        // The entity fields are assigned as returned, with no copy or null replacement. This
        // includes mMeasurementName and crTmUtc, which FromFile cannot restore.
        apList = entity.getApList();
        batteryChargingDuration = entity.getBatteryChargingDuration();
        batteryChargingStartTime = entity.getBatteryChargingStartTime();
        batteryPercentBegin = entity.getBatteryPercentBegin();
        batteryPercentEnd = entity.getBatteryPercentEnd();
        bgFetchCount = entity.getBgFetchCount();
        candidatesWiFi = entity.getCandidatesWiFi();
        cellData = entity.getCellData();
        connectionId = entity.getConnectionId();
        connFilter = entity.getConnFilter();
        connMode = entity.getConnMode();
        crashState = entity.getCrashState();
        crTmLcl = entity.getCrTmLcl();
        crTmSrvr = entity.getCrTmSrvr();
        crTmUtc = entity.getCrTmUtc();
        distance = entity.getDistance();
        duration = entity.getDuration();
        group = entity.getGroup();
        groups = entity.getGroups();
        hostedAppPkgName = entity.getHostedAppPkgName();
        hostedAppVersion = entity.getHostedAppVersion();
        location = entity.getLocation();
        locationForDistanceCalculation = entity.getLocationForDistanceCalculation();
        locChangeCount = entity.getLocChangeCount();
        mMeasurementName = entity.getMMeasurementName();
        osVersion = entity.getOsVersion();
        parentConnId = entity.getParentConnId();
        permsBitFlag = entity.getPermsBitFlag();
        provId = entity.getProvId();
        sessionData = entity.getSessionData();
        sessType = entity.getSessType();
        wefiVersion = entity.getWefiVersion();
        wifiAround = entity.getWifiAround();
        wifiState = entity.getWifiState();
        wimaxData = entity.getWimaxData();
    }

    void ToHessian(BaseSession hessianObj)
    {
        // The three Wi-Fi fields are not sent individually; they are packed into one WifiData
        // object for the Hessian record.
        WifiData wifiData = BehaveUtils.CreateWifiData(wifiAround, wifiState, candidatesWiFi);

        hessianObj.setPackageName(hostedAppPkgName); // store the host application's package name
        hessianObj.setPackageVersion(hostedAppVersion); // store the version code of the host app

        hessianObj.setConnectionId(connectionId);
        hessianObj.setParentConnId(parentConnId);
        hessianObj.setCrTmSrvr(crTmSrvr);
        hessianObj.setCrTmLcl(crTmLcl);
        // UTC time is recomputed from the local creation time on each call rather than taken from
        // crTmUtc.
        hessianObj.setCrTmUtc(WeFiTimeType.localToUTC(crTmLcl));
        hessianObj.setDuration(duration);

        hessianObj.setWefiVersion(wefiVersion);
        // The Hessian connection mode slot receives connFilter's int code. connMode itself is
        // reflected only through sessType.
        hessianObj.setConnectionMode(connFilter.FromEnumToInt());
        hessianObj.setWifiData(wifiData);

        hessianObj.setCellData(cellData);
        hessianObj.setWimaxData(wimaxData);
        hessianObj.setSessionData(sessionData);

        hessianObj.setSessType(sessType.FromEnumToInt());
        hessianObj.setProvId(provId);
        hessianObj.setGroup(group);
        hessianObj.setGroups(groups);

        hessianObj.setBatteryPercentBegin(batteryPercentBegin);
        hessianObj.setBatteryPercentEnd(batteryPercentEnd);
        // Sent as rounded minutes capped at 255, not the raw millisecond duration.
        hessianObj.setBatteryCharge(ChargingDurationMinutes());

        hessianObj.setCrashState((byte)crashState.FromEnumToInt());

        // FromList gets a preallocated array sized to the list, or null when apList is null.
        hessianObj.setCnrList(WeFiHesConv.FromList(apList, MsrBase.AllocArray(apList)));

        // The location is copied, so later changes to this record's location do not alter the
        // Hessian object.
        hessianObj.setLocation(BehaveUtils.CopyLocation(location));
        hessianObj.setDistance(distance);
        hessianObj.setOsVersion(osVersion);
        hessianObj.setBgFetchCount(BgFetchCount());
        hessianObj.setLocChangeCount(LocChangeCount());
        hessianObj.setPermsBitFlag(permsBitFlag);

        // These lines dereference sessionData directly, so it must be non-null here, as Initialize
        // and Copy leave it.
        hessianObj.setCallTime(sessionData.getCallTime());
        hessianObj.setSipInitNum(sessionData.getSipInitNum());
        hessianObj.setSipDropNum(sessionData.getSipDropNum());
        hessianObj.setSipTotalNum(sessionData.getSipTotalNum());
        hessianObj.setApiLevel(sessionData.getApiLevel());
        hessianObj.setElapsedRealtime(sessionData.getElapsedRealtime());
        hessianObj.setSrvElapsedRealtime(sessionData.getSrvElapsedRealtime());
        hessianObj.setAdId(sessionData.getAdId());
        hessianObj.setEncFields(sessionData.getEncFields());
        hessianObj.setLocProviderName(sessionData.getLocProviderName());
        hessianObj.setCarrierNameSim1( sessionData.getCarrierNameSim1());
        hessianObj.setDisplayNameSim1( sessionData.getDisplayNameSim1());
        hessianObj.setCarrierNameSim2( sessionData.getCarrierNameSim2());
        hessianObj.setDisplayNameSim2( sessionData.getDisplayNameSim2());
        hessianObj.setNetworkOperatorName( sessionData.getNetworkOperatorName());
    }

    private byte ChargingDurationMinutes()
    {
        // Adding 30,000 ms before integer division rounds to the nearest minute. 89,999 ms gives
        // 119,999 / 60,000 = 1, while 90,000 ms gives 2.
        long chargingDurationMin = (batteryChargingDuration + 30000) / 60000; // round off to minutes taking 30 seconds into account and deliver as minutes
        // Caps at 255 so the value fits an unsigned byte. For example, 20,000,000 ms rounds to 333
        // and is sent as 255; 200 minutes becomes the signed byte -56.
        return chargingDurationMin <= 255 ? (byte)chargingDurationMin : (byte)255;
    }

    // write fields to binary file
    @Override
    public void ToFile(WfBinFileWriter out) throws IOException
    {
        // The write order and width of every field here defines the file format. FromFile reads
        // the same sequence, so a field added or moved in one must be mirrored in the other.
        // crTmUtc and mMeasurementName are not written.
        out.WriteInt64(hostedAppVersion);
        out.WriteInt64(connectionId);
        out.WriteInt64(parentConnId);
        out.WriteInt64(crTmSrvr);
        out.WriteInt64(crTmLcl);
        out.WriteInt64(duration);
        out.WriteInt64(wefiVersion);
        // Enums are stored as one byte each via FromEnumToInt. FromFile converts them back with
        // FromIntToEnum after the whole record is read.
        out.WriteInt8((byte)connFilter.FromEnumToInt());
        out.WriteInt8(candidatesWiFi);
        out.WriteInt8((byte)wifiAround.FromEnumToInt());
        out.WriteInt8((byte)wifiState.FromEnumToInt());
        BehaveUtils.WriteCellData(out, cellData);
        BehaveUtils.WriteWimaxData(out, wimaxData);
        BehaveUtils.WriteSessionData(out, sessionData);
        out.WriteInt8((byte)sessType.FromEnumToInt());
        out.WriteInt8((byte)connMode.FromEnumToInt());
        out.WriteInt32(provId);
        out.WriteInt32(group);
        // groups and hostedAppPkgName are written after the numeric session-init fields, not in
        // declaration order. FromFile reads them at the same point.
        out.WriteUTF8(groups);
        out.WriteUTF8(hostedAppPkgName);
        out.WriteInt8(batteryPercentBegin);
        out.WriteInt8(batteryPercentEnd);
        out.WriteInt64(batteryChargingStartTime);
        out.WriteInt64(batteryChargingDuration);
        out.WriteInt8((byte) crashState.FromEnumToInt());
        out.WriteInt32(bgFetchCount);
        out.WriteInt32(locChangeCount);
        BehaveUtils.WriteCnrList(out, apList);
        BehaveUtils.WriteLocation(out, location);
        BehaveUtils.WriteLocation(out, locationForDistanceCalculation);
        out.WriteInt32(distance);
        BehaveUtils.WriteOsVersion(out, osVersion);
        out.WriteInt64(permsBitFlag);
    }

    // read fields from binary file
    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException
    {
        // Enum bytes go into local temporaries and are converted only after every field has been
        // read. This way the stream is positioned past the whole record before a bad enum value
        // can raise an error.
        hostedAppVersion = in.ReadInt64();
        connectionId = in.ReadInt64();
        parentConnId = in.ReadInt64();
        crTmSrvr = in.ReadInt64();
        crTmLcl = in.ReadInt64();

        duration = in.ReadInt64();
        wefiVersion = in.ReadInt64();
        byte connFilterInt = in.ReadInt8();
        candidatesWiFi = in.ReadInt8();
        byte wifiAroundInt = in.ReadInt8();
        byte wifiStateInt = in.ReadInt8();
        cellData = BehaveUtils.ReadCellData(in);
        wimaxData = BehaveUtils.ReadWimaxData(in);
        sessionData = BehaveUtils.ReadSessionData(in);
        byte sessTypeInt = in.ReadInt8();
        byte connModeInt =  in.ReadInt8();
        provId = in.ReadInt32(); // provider ID from session init
        group = in.ReadInt32(); // group ID from session init
        groups = in.ReadUTF8(); // groups from session init
        hostedAppPkgName = in.ReadUTF8(); // save host app package name
        batteryPercentBegin = in.ReadInt8();
        batteryPercentEnd = in.ReadInt8();
        batteryChargingStartTime = in.ReadInt64();
        batteryChargingDuration = in.ReadInt64();
        byte crashStateInt = in.ReadInt8();
        bgFetchCount = in.ReadInt32();
        locChangeCount = in.ReadInt32();
        apList = BehaveUtils.ReadCnrScanList(in);
        location = BehaveUtils.ReadLocation(in);
        locationForDistanceCalculation = BehaveUtils.ReadLocation(in);
        distance = in.ReadInt32();
        osVersion = BehaveUtils.ReadOsVersion(in);
        permsBitFlag = in.ReadInt64();

        // A bad enum byte is rethrown as IOException, so callers see a corrupt measurement file
        // the same way as a read failure. The non-enum fields are already overwritten by then.
        try
        {
            connFilter = TConnFilter.FromIntToEnum(connFilterInt);
            sessType = TSessType.FromIntToEnum(sessTypeInt);
            connMode = TConnMode.FromIntToEnum(connModeInt);
            crashState = TCrashState.FromIntToEnum(crashStateInt);
            wifiAround = TWiFiAroundType.FromIntToEnum(wifiAroundInt);
            wifiState = TWiFiStateType.FromIntToEnum(wifiStateInt);
        }
        catch (WfException exc) // thrown when there is a bad enum value
        {
            throw new IOException("Bad value in measurement file: " + exc.toString());
        }

        // If crTmSrvr was not set, adjust it with the given difference between local system and server time
        if (crTmSrvr <= 0 && crTmLcl > 0)
            crTmSrvr = crTmLcl - localMinusServer;
    }

    /**
     * connMode is stored as given. sessType comes first from the mode and reason, then is replaced
     * by an iOS app-state type for the three iOS start types.
     */
    public void DetermineSessionType(TConnMode connMode, TConnModeReason connModeReason, TAppStartType appStartType, TVisibilityState entryFromFg)
    {
        this.connMode = connMode;

        // determine session type according to connection mode and reason
        TSessType sessType = TConnMode2TSessType(connMode, connModeReason);
        // AST_NONE and any other start type keep the mode-based result. The iOS cases reach the
        // end of the switch without a break, which is harmless because they are the last cases.
        switch (appStartType)
        {
            // for these cases determine session type according to iOS FG/BG information
            case AST_IOS_GENERIC_INIT:
            case AST_IOS_BG_FETCH:
            case AST_IOS_LOC:
                // For example, monitor mode decided by the user with AST_IOS_BG_FETCH and
                // VCH_IOS_FG yields TST_IOS_APP_STATE_FG. With AST_NONE the same inputs yield
                // TST_MONITOR_DECIDED_BY_USER.
                switch (entryFromFg)
                {
                    case VCH_UNKNOWN:
                        sessType = TSessType.TST_IOS_APP_STATE_UNKNOWN;
                        break;
                    case VCH_IOS_BG:
                        sessType = TSessType.TST_IOS_APP_STATE_BG;
                        break;
                    case VCH_IOS_FG:
                        sessType = TSessType.TST_IOS_APP_STATE_FG;
                        break;
                }
            // ignore entry from fg for other cases
        }

        this.sessType = sessType;

        WfLog.Debug(module, "DetermineSessionType: mode=" + WfEnumToString.ConnModeStr(connMode) + ", reason=" + WfEnumToString.ConnModeReasonStr(connModeReason)
                + ", app-start-type=" + MsrBase.AppStartTypeStr(appStartType) + ", entered-fg=" + MsrBase.VisibilityStateStr(entryFromFg) + ", sess type=" + WfEnumToString.SessTypeStr(sessType));
    }

    /**
     * Short labels used only in the DetermineSessionType debug log. Values not listed fall through
     * to the fallback text.
     */
    public static String VisibilityStateStr(TVisibilityState change)
    {
        switch (change)
        {
            case VCH_UNKNOWN: return "unknown";
            case VCH_IOS_FG: return "fg";
            case VCH_IOS_BG: return "bg";
        }
        return "unsupported value";
    }

    /**
     * Log label for the app start type, used only by DetermineSessionType. Values not listed fall
     * through to the fallback text.
     */
    private static String AppStartTypeStr(TAppStartType appStartType)
    {
        switch (appStartType)
        {
            case AST_NONE: return "none";
            case AST_IOS_GENERIC_INIT: return "ios-user";
            case AST_IOS_BG_FETCH: return "ios-bg-ftch";
            case AST_IOS_LOC: return "ios-loc-chg";
        }
        return "unknown value"; // shouldn't get here
    }

    /**
     * Gives subclasses the same int code for sessType that ToHessian and ToCsvString emit.
     */
    protected int HessianSessionType()
    {
        return sessType.FromEnumToInt();
    }

    /**
     * Manual mode ignores the reason. Automatic and monitor modes delegate to reason-specific
     * mappings, and any other mode logs a warning and yields TST_NOT_DECIDED_BY_WEFI.
     */
    private static TSessType TConnMode2TSessType(TConnMode connMode, TConnModeReason connModeReason)
    {
        switch (connMode)
        {
            case WCM_MANUAL: return TSessType.TST_MANUAL;
            case WCM_AUTOMATIC: return AutomaticSessionType(connModeReason);
            case WCM_MONITOR_MODE: return MonitorSessionType(connModeReason);
        }
        WfLog.Warn(module, "Unsupported connection mode: " + connMode);
        return TSessType.TST_NOT_DECIDED_BY_WEFI;
    }

    /**
     * Automatic mode accepts three reasons. Any other reason, such as CMR_EXTERNAL_CONN_MGR, files
     * a developer crash report and falls back to TST_AUTOMATIC.
     */
    private static TSessType AutomaticSessionType(TConnModeReason connModeReason)
    {
        switch (connModeReason)
        {
            case CMR_BY_BUILD: return TSessType.TST_AUTOMATIC;
            case CMR_DECIDED_BY_SERVER: return TSessType.TST_AUTOMATIC_DECIDED_BY_SERVER;
            case CMR_DECIDED_BY_USER: return TSessType.TST_AUTOMATIC_DECIDED_BY_USER;
        }
        MsrBase.CreateConnModeCrashReport(TConnMode.WCM_AUTOMATIC, connModeReason); // create crash-report
        return TSessType.TST_AUTOMATIC; // assume (this error should not happen)
    }

    /**
     * Monitor mode accepts five reasons. An unlisted one files a crash report tagged with monitor
     * mode and returns TST_AUTOMATIC.
     */
    private static TSessType MonitorSessionType(TConnModeReason connModeReason)
    {
        switch (connModeReason)
        {
            case CMR_BY_BUILD: return TSessType.TST_MONITOR_MODE;
            case CMR_DECIDED_BY_SERVER: return TSessType.TST_MONITOR_DECIDED_BY_SERVER;
            case CMR_DECIDED_BY_USER: return TSessType.TST_MONITOR_DECIDED_BY_USER;
            case CMR_EXTERNAL_CONN_MGR: return TSessType.TST_MONITOR_EXTERNAL_CONN_MGR;
            case CMR_MULTIPLE_WEFI_INSTANCES: return TSessType.TST_MONITOR_MULTIPLE_WEFI_INSTANCES;
        }
        MsrBase.CreateConnModeCrashReport(TConnMode.WCM_MONITOR_MODE, connModeReason); // create crash-report
        return TSessType.TST_AUTOMATIC; // assume (this error should not happen)
    }

    /**
     * The exception is thrown and caught at once so the Throwable carries the current call stack
     * into the crash report. No exception escapes to the caller.
     */
    private static void CreateConnModeCrashReport(TConnMode connMode, TConnModeReason connModeReason)
    {
        try
        {
            // throw an exception in order to keep the stack trace. then catch it
            throw new WfException("Bad conn-mode-reason");
        }
        catch (Throwable exc)
        {
            String details = "conn-mode=" + WfEnumToString.ConnModeStr(connMode) + ",reason=" + WfEnumToString.ConnModeReasonStr(connModeReason);
            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
                    "Inconsistency between conn-mode and conn-mode-reason", exc, details);
        }
    }

    /**
     * Reverses the mode-to-type mapping by dropping the reason. The iOS app-state types and
     * TST_NOT_DECIDED_BY_WEFI are not listed, so they log a warning and map to monitor mode.
     */
    public static TConnMode TSessType2TConnMode(TSessType sessType)
    {
        switch (sessType)
        {
            case TST_AUTOMATIC:
            case TST_AUTOMATIC_DECIDED_BY_SERVER:
            case TST_AUTOMATIC_DECIDED_BY_USER:
                return TConnMode.WCM_AUTOMATIC;
            case TST_MONITOR_DECIDED_BY_SERVER:
            case TST_MONITOR_DECIDED_BY_USER:
            case TST_MONITOR_MODE:
            case TST_MONITOR_EXTERNAL_CONN_MGR:
            case TST_MONITOR_MULTIPLE_WEFI_INSTANCES:
            
                return TConnMode.WCM_MONITOR_MODE;
            case TST_MANUAL:
                return TConnMode.WCM_MANUAL;
        }
        WfLog.Warn(module, "Unsupported session type: " + sessType);
        return TConnMode.WCM_MONITOR_MODE;
    }


    /**
     * Virtual sessions keep the parent id they already had. Physical sessions become their own
     * parent.
     */
    public void SetConnectionId(long connID, TVirtualSession isVirtual) // sets connection ID and if physical session then sets parent connection ID from connID
    {
        connectionId = connID;
        if (isVirtual == TVirtualSession.VS_NON_VIRTUAL_SESSION)
            parentConnId = connID;
    }

    /**
     * Initialize sets connectionId to -1, so this stays false until SetConnectionId or FromFile
     * supplies a positive id. Zero also counts as not measuring.
     */
    public boolean InMeasurement()
    {
        return connectionId > 0;
    }

    /**
     * Saturating increment: once the count reaches 255, further calls leave it unchanged, keeping
     * it within one unsigned byte.
     */
    public void IncrementBgFetchCount()
    {
        if (bgFetchCount < 255)
            bgFetchCount++;
    }

    private byte BgFetchCount()
    {
        return (byte)bgFetchCount;
    }

    public void IncrementLocChangeCount()
    {
        if (locChangeCount < 255)
            locChangeCount++;
    }

    private byte LocChangeCount()
    {
        return (byte)locChangeCount;
    }

    /**
     * Gives WeFiHesConv.FromList a target array of exactly the list's size, or null so a null list
     * stays null.
     */
    private static CnrScan[] AllocArray(List<CnrScan> lst)
    {
        return lst == null ? null : new CnrScan[lst.size()];
    }

    /**
     * Emits 49 comma-separated columns in the same order as GetHeadersCsvString. Each missing
     * nested object is replaced by as many NONE cells as it has columns (9 cell, 4 WiMAX, 9
     * location, 3 OS), so later columns stay aligned.
     */
    public String ToCsvString()
    {
        StringBuilder str = new StringBuilder();

        str.append(hostedAppPkgName);
        str.append(',');
        str.append(hostedAppVersion);

        str.append(',');
        str.append(connectionId);
        str.append(',');
        str.append(parentConnId);
        str.append(',');
        str.append(crTmSrvr);
        str.append(',');
        str.append(crTmLcl);
        str.append(',');
        str.append(duration);
        str.append(',');
        str.append(wefiVersion);
        str.append(',');
        str.append(connFilter.FromEnumToInt());
        str.append(',');
        // wifiAround and wifiState are appended through the enum's toString, while connFilter,
        // sessType and crashState use their int codes.
        str.append(wifiAround); // wifi around
        str.append(',');
        str.append(wifiState); // wifi state
        str.append(',');
        str.append(candidatesWiFi);

        // cell fields
        if (cellData != null)
        {
            str.append(',');
            str.append(cellData.getCellId());
            str.append(',');
            str.append(cellData.getLac());
            str.append(',');
            str.append(cellData.getApn());
            str.append(',');
            str.append(cellData.getNetworkType());
            str.append(',');
            str.append(cellData.getSignal());
            str.append(',');
            str.append(cellData.getQualityGrade());
            str.append(',');
            str.append(cellData.getPlmn());
            str.append(',');
            str.append(cellData.getCellDataState());
            str.append(',');
            str.append(cellData.getCellAround());
        }
        else
           for (int i = 0; i < 9; i++) // for the number of cell fields
        {
            str.append(',');
            str.append("NONE");
        }

        // wimax fields
        if (wimaxData != null)
        {
            str.append(',');
            str.append(wimaxData.getBsid());
            str.append(',');
            str.append(wimaxData.getNap());
            str.append(',');
            str.append(wimaxData.getNsp());
            str.append(',');
            str.append(wimaxData.getWimaxState());
        }
        else
            for (int i = 0; i < 4; i++)
            {
                str.append(',');
                str.append("NONE");
            }

        str.append(',');
        str.append(sessType.FromEnumToInt());
        str.append(',');
        str.append(provId);
        str.append(',');
        str.append(group);
        str.append(',');
        str.append(groups);
        str.append(',');
        str.append(batteryPercentBegin);
        str.append(',');
        str.append(batteryPercentEnd);
        str.append(',');
        // Same rounded and capped minutes value sent to Hessian, so values above 127 appear as
        // negative numbers here.
        str.append(ChargingDurationMinutes());
        str.append(',');
        str.append(crashState.FromEnumToInt());

        // location fields
        if (location != null)
        {
            str.append(',');
            str.append(location.getLat());
            str.append(',');
            str.append(location.getLongt());
            str.append(',');
            str.append(location.getAccuracy());
            str.append(',');
            str.append(location.getMsSinceStart());

            // bearing
            str.append(',');
            // The four extra location columns (bearing, has speed, speed, has altitude, altitude)
            // complete the nine that the NONE branch reserves.
            str.append(location.getBearing());
            // has speed
            str.append(',');
            str.append( location.hasSpeed());
            // speed
            str.append(',');
            str.append( location.getSpeed());
            // has altitude
            str.append(',');
            str.append(location.hasAltitude());
            // altitude
            str.append(',');
            str.append(location.getAltitude());
        }
        else
            for (int i =0 ;i< 9;i++)
            {
                str.append(',');
                str.append("NONE");
            }

        str.append(',');
        str.append(distance);

        // OS Version fields
        if (osVersion != null)
        {
            str.append(',');
            str.append(osVersion.getOsMaj());
            str.append(',');
            str.append(osVersion.getOsMin());
            str.append(',');
            str.append(osVersion.getOsBuild());
        }
        else
            for (int i = 0; i < 3; i++)
        {
            str.append(',');
            str.append("NONE");
        }
        // end of OS Version fields

        str.append(',');
        // Byte accessors are used here too, so counts above 127 print as negative values.
        str.append(BgFetchCount());
        str.append(',');
        str.append(LocChangeCount());
        str.append(',');
        str.append(permsBitFlag);
        return str.toString();
    }

    public String MeasurementName()
    {
        return mMeasurementName;
    }
    public long getCrTmLcl() {
        return crTmLcl;
    }

    /**
     * Every assignment is logged at error level with the formatted time and the caller's stack
     * trace. Initialize, FromFile, fromEntity and Copy assign the field directly and skip these
     * logs.
     */
    public void setCrTmLcl(long crTmLcl) {
        this.crTmLcl = crTmLcl;
        Log.e("MsrBase", "crTmLcl set to " + new java.text.SimpleDateFormat("yy:MM:dd HH:mm:ss").format(new Date(crTmLcl) ) + " in " + WeFiUtil.getStackTraceStr(2));
        // Compares only the hour of day of the new value with the current clock. For example, a
        // 09:30 value set at 10:05 compares "09" with "10" and is logged as a bad hour. The value
        // is stored either way.
        if (!formatToHour(crTmLcl).equals(formatToHour(System.currentTimeMillis())))
        {
            Log.e("MsrBase",  "Bad hour " + WeFiUtil.getStackTraceStr(2));
        }
    }

    /**
     * Two-digit hour of day in the default time zone, formatted by a new formatter each call.
     */
    private String formatToHour(long time)
    {
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(d);
    }

    /**
     * Must list the same 49 columns in the same order as ToCsvString. Renaming or adding a field
     * here without changing ToCsvString shifts every later column.
     */
    public String GetHeadersCsvString()
    {
        StringBuilder str = new StringBuilder();
        str.append("hostedAppPkgName");
        str.append(',');
        str.append("hostedAppVersion");
        str.append(',');
        str.append("connectionId");
        str.append(',');
        str.append("parentConnId");
        str.append(',');
        str.append("crTmSrvr");
        str.append(',');
        str.append("crTmLcl");
        str.append(',');
        str.append("duration");
        str.append(',');
        str.append("wefiVersion");
        str.append(',');
        str.append("connFilter");
        str.append(',');
        str.append("wifiAround");
        str.append(',');
        str.append("wifiState");
        str.append(',');
        str.append("candidatesWiFi");
        // This comma separates candidatesWiFi from the first cell column, matching the comma
        // ToCsvString writes before each cell value or NONE.
        str.append(',');

        // cell fields header 
        str.append("cellData.CellId");
        str.append(',');
        str.append("cellData.Lac");
        str.append(',');
        str.append("cellData.Apn");
        str.append(',');
        str.append("cellData.NetworkType");
        str.append(',');
        str.append("cellData.Signal");
        str.append(',');
        str.append("cellData.QualityGrade");
        str.append(',');
        str.append("cellData.Plmn");
        str.append(',');
        str.append("cellData.CellDataState");
        str.append(',');
        str.append("cellData.CellAround");

        // wimax fields header
        str.append(',');
        str.append("wimaxData.Bsid");
        str.append(',');
        str.append("wimaxData.Nap");
        str.append(',');
        str.append("wimaxData.Nsp");
        str.append(',');
        str.append("wimaxData.WimaxState");

        str.append(',');
        str.append("sessType");
        str.append(',');
        str.append("provId");
        str.append(',');
        str.append("group");
        str.append(',');
        str.append("groups");
        str.append(',');
        str.append("batteryPercentBegin");
        str.append(',');
        str.append("batteryPercentEnd");
        str.append(',');
        // Header for the rounded, capped minutes from ChargingDurationMinutes, not for the raw
        // millisecond field.
        str.append("chargingDurationMinutes");
        str.append(',');
        str.append("crashState");

        // location fields header 
        str.append(',');
        str.append("location.Lat");
        str.append(',');
        str.append("location.Lng");
        str.append(',');
        str.append("location.Accuracy");
        str.append(',');
        str.append("location.MsSinceStart");
        str.append(',');
        str.append("location.Bearing");
        str.append(',');
        str.append("location.HasSpeed");
        str.append(',');
        str.append("location.Speed");
        str.append(',');
        str.append("location.HasAltitude");
        str.append(',');
        str.append("location.Altitude");
        str.append(',');
        // distance follows the nine location columns, as in ToCsvString, where it is written
        // whether or not location is null.
        str.append("distance");

        // osVersion fields header
        str.append(',');
        str.append("osVersion.OsMaj");
        str.append(',');
        str.append("osVersion.OsMin");
        str.append(',');
        str.append("osVersion.OsBuild");
        str.append(',');
        str.append("BgFetchCount");
        str.append(',');
        str.append("LocChangeCount");
        str.append(',');
        str.append("PermsBitFlag");
        return str.toString();
    }
}
