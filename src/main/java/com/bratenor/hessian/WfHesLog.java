/*
 * Turns server request and response objects (access, register, connect, behavior and topology)
 * into indented debug log lines. Each public DoLog overload first checks the WfLog level, resets
 * the indent and writes a header line. It then descends through private Log helpers, which build
 * one line at a time in the shared static lineSb: RestartLine clears it and adds the current
 * indent, the Append methods add comma-separated name=value pairs, and WriteLine sends it to
 * WfLog.Debug. All state (line buffer, indent, value counter, monitor flag, category map) is
 * static and shared by every call, so each line must be started with RestartLine before values are
 * appended.
 */
package com.bratenor.hessian;

import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TFileStatus;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TPartitionAction;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.hes.TWiFiSwitchReason;
import com.bratenor.types.hes.TWimaxState;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Map;

import wefi.cl.ApCaptiveRes;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.AppInfo;
import wefi.cl.BaseSession;
import wefi.cl.CaptiveReq;
import wefi.cl.CellData;
import wefi.cl.CellSession;
import wefi.cl.CellSubTechData;
import wefi.cl.Cmpgn;
import wefi.cl.CnrScan;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnSession;
import wefi.cl.ConnectivityReq;
import wefi.cl.EventReq;
import wefi.cl.Floodgate;
import wefi.cl.GeneralReq;
import wefi.cl.LocationAndAccuracy;
import wefi.cl.LocationReq;
import wefi.cl.MaxTraffic;
import wefi.cl.MobileNetwork;
import wefi.cl.NetQuality;
import wefi.cl.NoConnSession;
import wefi.cl.OffloadConf;
import wefi.cl.OsInfoV10;
import wefi.cl.OsVersion;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqAccessV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqPartition;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ReqTopologyV10;
import wefi.cl.RequestV10;
import wefi.cl.ResAccessV10;
import wefi.cl.ResBehaviorV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResPartition;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ResponseV10;
import wefi.cl.RssiLimit;
import wefi.cl.ScanReqInfo;
import wefi.cl.ScanResInfo;
import wefi.cl.SessionData;
import wefi.cl.SessionRect;
import wefi.cl.TelephonyInfo;
import wefi.cl.Update;
import wefi.cl.Uxt;
import wefi.cl.VerSite;
import wefi.cl.WeFiHesConv;
import wefi.cl.WifiData;
import wefi.cl.WifiSession;
import wefi.cl.WimaxData;
import wefi.cl.WimaxSession;

/**
 * Has only static members and is never instantiated here; every method writes into the same static
 * line buffer and indent, so output from one DoLog call is built strictly in the order its helpers
 * run.
 */
public class WfHesLog
{
    /**
     * Tag passed with every line to WfLog.Debug and WfLog.MonNormal, so all output of this class
     * is grouped under one module name.
     */
    private static final String module = "ServerTalker";
    /**
     * Maps category integers to short names; null until CategoryString first needs it, then filled
     * once by InitCategories and reused for every later lookup.
     */
    private static Map<Integer, String> mCategories;
    
    /**
     * Writes an access request only when WfLog.mLevel is 4 or more; os and cnc share one line,
     * followed by app info, groups in braces and the location line.
     */
    public static void DoLog (ReqAccessV10 req)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Access request:");
        IncreaseIndent();
        // An empty prefix starts a line that holds just the indent, so the first AppendValue
        // produces "os=..." with no leading comma.
        RestartLine("");
        AppendValue("os", req.getOs());
        AppendValue("cnc", req.getCnc());
        WriteLine();
        LogAppInfo(req.getAppInfo());
        AppendCurly("groups", req.getGroups());
        // An access request carries no distance, so -1 is passed and appears as "dist=-1" on the
        // location line.
        LogLocationAndDistance(req.getLocation(), -1);
        DecreaseIndent();
    }

    /**
     * With a null response only the header line is written, because the "[Head]" line and all
     * fields sit inside the null check.
     */
    public static void DoLog (ResAccessV10 res)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Access response:");
        IncreaseIndent();
        if (res != null)
        {
            WriteResponseLogLine (res);
            RestartLine("");
            AppendValue("host", res.getHost());
            AppendValue("port", res.getPort());
            AppendValue("eport", res.getEncryptedPort());
            AppendValue("path", res.getPath());
            AppendValue("delay", res.getDelay());
            // The boolean is shown as 1 or 0 rather than true or false, matching how monitorMode
            // is shown in the connect response.
            AppendValue("disableOnlineFw",res.getDisableOnlineFw() ? 1 : 0);
            WriteLine();
            // The "uxt:" prefix has no trailing space, so the first value follows it directly,
            // e.g. "uxt:host=...,port=...".
            RestartLine("uxt:");
            AppendValue("host", res.getUxtHost());
            AppendValue("port", res.getUxtPort());
            AppendValue("path", res.getUxtPath());
            AppendValue("enable", res.getEnableUxt());
            AppendValue("ReportedNetworkType", res.getReportedNetworksType());
            WriteLine();
        }
        DecreaseIndent();
    }

    /**
     * Writes the register request: the "[Head]" line is written even for a null request (as
     * "[Head] null"), while the body is written only when the request exists.
     */
    public static void DoLog (ReqRegisterV10 req)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Register request:");
        IncreaseIndent();
        WriteRequestLogLine (req);
        if (req != null)
        {
            // Each identifier below gets its own RestartLine/WriteLine pair so long ids are not
            // packed onto one line; a null string value is skipped, which leaves an empty
            // indent-only line in its place.
            RestartLine("");
            RestartLine("");
            AppendValue("uuid", req.getUuid());
            WriteLine();
            RestartLine("");
            AppendValue("uuidHshInt", req.getUuidHashInt());
            WriteLine();
            RestartLine("");
            AppendValue("uniqIdHsh", req.getUniqueIdHash());
            WriteLine();
            RestartLine("");
            AppendValue("uniqIdHshInt", req.getUniqueIdHashInt());
            WriteLine();
            RestartLine("");
            AppendValue("subscrId", req.getSubscriberId());
            WriteLine();
            RestartLine("");
            AppendValue("advertisingId", req.getAdvertisingId());
            WriteLine();
            RestartLine("");
            AppendValue("persistentDeviceId", req.getPersistentDeviceId());
            WriteLine();
            RestartLine("");
            AppendValue("flg", req.getFlags());
            AppendValue("mnf", req.getManuf());
            AppendValue("mdl", req.getModel());
            AppendValue("x", req.getResX());
            AppendValue("y", req.getResY());
            AppendValue("since", req.getSecSinceInst());
            AppendValue("appsOrder", req.getAppsOrder());
            WriteLine();
            // The hessian list is converted with WeFiHesConv.ToList and cast to ArrayList;
            // LogAppsInfo returns without output when it receives null.
            LogAppsInfo((ArrayList<AppInfo>) WeFiHesConv.ToList(req.getApps()));
            LogOsInfo(req.getOsInfo());
            LogCmpgn(req.getCampaign());
        }
        DecreaseIndent();
    }

    /**
     * Writes the register response's head line and then status, description and server id on a
     * single line.
     */
    public static void DoLog (ResRegisterV10 res)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Register response:");
        IncreaseIndent();
        WriteResponseLogLine (res);
        if (res != null)
        {
            RestartLine("");
            AppendValue("status", res.getStatus());
            AppendValue("descr", res.getDescription());
            AppendValue("serverId", res.getServerId());
            WriteLine();
        }
        DecreaseIndent();
    }

    /**
     * Writes the connect request: a summary line of type, flags, operator ids, bssid, ssid and SIM
     * names, followed by app, OS, cell data and telephony sections.
     */
    public static void DoLog (ReqConnectV10 req)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Connect request:");
        IncreaseIndent();
        WriteRequestLogLine (req);
        if (req != null)
        {
            RestartLine("");
            // TConnTypeString shows the raw code followed by its name, e.g. "type=2(wifi)" when 2
            // maps to CNT_WIFI.
            AppendValue("type", TConnTypeString(req.getConnType()));
            AppendValue("flg", req.getFlags());
            AppendValue("op", req.getCellOperator());
            AppendValue("netOp", req.getNetworkOperator());
            AppendValue("cnc", req.getCnc());
            // The byte array is shown as colon-separated two-digit hex, e.g. {0x0A,0xFF} becomes
            // "bssid=0a:ff".
            AppendValueAsHex("bssid", req.getBssid());
            AppendSsid("ssid", req.getSsid());
            AppendValue("simOpId", req.getSimOperatorId());
            AppendValue("dNameSim1", "Testing", true);
            AppendValue("cNameSim1", "Testing", true);
            // The third argument true makes a null name appear as "dNameSim2=null" instead of
            // being left out.
            AppendValue("dNameSim2", req.getDisplayNameSim2(), true);
            AppendValue("cNameSim2", req.getCarrierNameSim2(), true);
            // This goes straight to the Android log under its own tag and does not pass through
            // the line buffer.
            Log.d("WfHesLog","DoLog - deviceSupports5G = " + req.getDeviceSupports5G());
            AppendValue("deviceSupports5G", req.getDeviceSupports5G());
            WriteLine();
            LogAppInfo(req.getAppInfo());
            LogOsInfo(req.getOsInfo());
            LogCellData(req.getCellData());
            LogTelephonyInfo(req.getTelephonyInfo());
        }
        DecreaseIndent();
    }

    /**
     * Writes the connect response: a summary line, one line per URL or threshold, then one section
     * per nested configuration object, each helper skipping its section when the object is null.
     */
    public static void DoLog (ResConnectV10 res)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Connect response:");
        IncreaseIndent();
        WriteResponseLogLine (res);
        if (res != null)
        {
            RestartLine("");
            AppendValue("status", res.getStatus());
            AppendValue("maxPart", res.getMaxPartSize());
            AppendValue("cnr", res.getCnr());
            AppendValue("dormant", res.getDormantSuspensionTime());
            AppendValue("shortCellSessDur", res.getShortCellSessionDuration());
            AppendValue("monitorMode", res.getMonitorMode() ? 1 : 0);
            AppendCurly("groups", res.getGroups());
            WriteLine();
            // WriteValueLine writes "cBwUrl = ..." on its own line and writes nothing when the
            // value is null.
            WriteValueLine("cBwUrl", res.getCellBwUrl());
            WriteValueLine("wBwUrl", res.getWifiBwUrl());
            WriteValueLine("laten", res.getLatencyHost());
            WriteValueLine("TrafficGapThrsh", res.getTrafficGapThreshold());
            LogMobileNetwork (res.getMobileNetwork());
            LogVerSite ((ArrayList<VerSite>) WeFiHesConv.ToList(res.getVerSite()));
            LogLog (res.getLog());
            LogUpdate (res.getUpdate());
            LogPublicInfoRes (res.getPub());
            LogUxt(res.getUxt());
            LogFloodgate(res.getFloodgate());
            // LogFindWifi takes the whole response because its two fields live directly on it
            // rather than in a nested object.
            LogFindWifi(res);
            LogExtraVirtual(res.getCreateExtraVirtualSessions());
            LogOffloadConf(res.getOffloadConf());
        }
        DecreaseIndent();
    }

    /**
     * Runs when either the log level is at least 4 or WfLog.mMon is at least 1000; e.g. level 2
     * with mMon 1000 still logs. While it runs, every written line is also copied to the monitor
     * log.
     */
    public static void DoLog (ReqBehaviorV10 req)
    {
        if ( (WfLog.mLevel < 4) && (WfLog.mMon < 1000) )
        {
            return;
        }
        MonitorAllLines(true);
        ZeroIndent();
        WriteLine("Behavior request:");
        IncreaseIndent();
        WriteRequestLogLine (req);
        if (req != null)
        {
            // Each session and event list is written in this fixed order; any list that ToList
            // turns into null is skipped by its helper.
            LogMeasureReqList((ArrayList<WifiSession>) WeFiHesConv.ToList(req.getWifiSessions()));
            LogCellMsrList((ArrayList<CellSession>) WeFiHesConv.ToList(req.getCellSessions()));
            LogWimaxMsrList((ArrayList<WimaxSession>) WeFiHesConv.ToList(req.getWimaxSessions()));
            LogNoConnMsrList((ArrayList<NoConnSession>) WeFiHesConv.ToList(req.getNoConnSessions()));
            LogEventReqList((ArrayList<EventReq>) WeFiHesConv.ToList(req.getEventList()));
        }
        DecreaseIndent();
        // Switching monitoring off here keeps lines from later DoLog calls out of the monitor log.
        MonitorAllLines(false);
    }

    /**
     * Uses the same level-or-monitor gate as the behavior request and also mirrors each written
     * line to the monitor log while it runs.
     */
    public static void DoLog (ResBehaviorV10 res)
    {
        if ( (WfLog.mLevel < 4) && (WfLog.mMon < 1000) )
        {
            return;
        }
        MonitorAllLines(true);
        ZeroIndent();
        WriteLine("Behavior response:");
        IncreaseIndent();
        WriteResponseLogLine(res);
        if (res != null)
        {
            RestartLine("");
            AppendValue("status", res.getStatus());
            AppendValue("desc", res.getDesc());
            WriteLine();
        }
        DecreaseIndent();
        MonitorAllLines(false);
    }

    /**
     * Writes the topology request's general, location, community cache, cell data and AP list
     * sections, each helper skipping its section when its object is null.
     */
    public static void DoLog (ReqTopologyV10 req)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Topology request:");
        IncreaseIndent();
        WriteRequestLogLine (req);
        if (req != null)
        {
            LogTopologyGeneralReq(req.getGeneralReq());
            LogLocationReq(req.getLocation());
            LogCommCacheReq(req.getCommCacheReq());
            LogCellData(req.getCellData());
            LogApList((ArrayList<ApReq>) WeFiHesConv.ToList(req.getApList()));
        }
        DecreaseIndent();
    }

    /**
     * Writes the topology response's AP results and community cache partitions under the "[Head]"
     * line.
     */
    public static void DoLog (ResTopologyV10 res)
    {
        if (WfLog.mLevel < 4)
        {
            return;
        }
        ZeroIndent();
        WriteLine("Topology response:");
        IncreaseIndent();
        WriteResponseLogLine (res);
        if (res != null)
        {
            LogApResList((ArrayList<ApRes>) WeFiHesConv.ToList(res.getApList()));
            LogCommCacheRes(res.getCommunityCacheRes());
        }
    }

    /**
     * Writes a "size=N" header, then one entry per session indexed from 0 at one extra indent; a
     * null entry becomes "msr i: null" on its own line.
     */
    private static void LogMeasureReqList(ArrayList<WifiSession> lst)
    {
        int     numwmsr;

        if (lst == null)
        {
            return;
        }
        numwmsr = lst.size();
        RestartLine("Wi-Fi Measurements: ");
        AppendValue("size", numwmsr);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < numwmsr; ++i)
        {
            WifiSession wmsr = lst.get(i);
            RestartLine("msr ");
            // The "msr i: " text is left pending in lineSb; LogWifiSession starts with a bare
            // WriteLine that writes it as its own line.
            lineSb.append(i).append(": ");
            if (wmsr == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else 
            {
                LogWifiSession(wmsr);
            }
        }
        DecreaseIndent();
    }

    /**
     * Writes the fields shared by every session kind over several lines; callers pass only
     * non-null sessions, because the list loops filter out null entries first.
     */
    private static void LogBaseSession(BaseSession smsr)
    {
        RestartLine("");
        // Each time shows the raw long followed by the time factory's text in parentheses, e.g.
        // "tlcl=123(...)".
        AppendTime("tlcl", smsr.getCrTmLcl());
        AppendTime("tsrv", smsr.getCrTmSrvr());
        AppendTime("crTmUtc", smsr.getCrTmUtc());
        // The duration is read as milliseconds and shown with a clock form, e.g. 90061001 becomes
        // "dur=90061001(1 days and 01:01:01.001)".
        AppendDuration("dur", smsr.getDuration());
        AppendValue("prov", smsr.getProvId());
        AppendValue("ver", smsr.getWefiVersion());
        AppendValue("connMode", TConnFilterString(smsr.getConnectionMode()));
        AppendValue("appVer", smsr.getPackageVersion());
        AppendValue("pkg", smsr.getPackageName());
        AppendValue("sessType", BehaveSessType(smsr.getSessType()));
        WriteLine();
        RestartLine("");
        AppendValue("batStart", smsr.getBatteryPercentBegin());
        AppendValue("batEnd", smsr.getBatteryPercentEnd());
        AppendValue("charge", smsr.getBatteryCharge());
        WriteLine();
        RestartLine("");
        AppendValue("crash", smsr.getCrashState());
        AppendValue("connId", smsr.getConnectionId());
        AppendValue("parId", smsr.getParentConnId());
        AppendValue("grp", smsr.getGroups());
        WriteLine();
        LogCellData(smsr.getCellData());
        LogWimaxData(smsr.getWimaxData());
        LogWifiData(smsr.getWifiData());
        LogSessionData(smsr.getSessionData());
        // WriteRectLine writes nothing when the session has no rectangle.
        WriteRectLine(smsr.getRect());
        LogCnrScanList((ArrayList<CnrScan>) WeFiHesConv.ToList(smsr.getCnrList()));
        
        // The session's own distance value is printed as "dist" at the end of the location line.
        LogLocationAndDistance(smsr.getLocation(), smsr.getDistance() );
        LogOsInfoPartial(smsr.getOsVersion());
        
        RestartLine("Counters: ");
        AppendValue("bgFtch", smsr.getBgFetchCount());
        AppendValue("locChg", smsr.getLocChangeCount());
        AppendValue("permsFlag", smsr.getPermsBitFlag());
        WriteLine();
    }

    /**
     * Writes the base session lines, then traffic counters, link quality, cost and status, the
     * best candidate scan and its type, and the internet state.
     */
    private static void LogConnSession (ConnSession csmsr)
    {
        LogBaseSession(csmsr);
        RestartLine("");
        AppendValue("dis", csmsr.getDisconnectReason());
        AppendValue("connGrade", csmsr.getConnectedGrade());
        AppendValue("rx", csmsr.getRx());
        AppendValue("tx", csmsr.getTx());
        
        AppendValue("usedApi", csmsr.getUsedApi());
        AppendValue("incRx", csmsr.getIncRx());
        AppendValue("incTx", csmsr.getIncTx());
        AppendValue("startAbsRx", csmsr.getStartAbsRx());
        AppendValue("startAbsTx", csmsr.getStartAbsTx());
        AppendValue("endAbsRx", csmsr.getEndAbsRx());
        AppendValue("endAbsTx", csmsr.getEndAbsTx());
        AppendValue("negDeltaRx", csmsr.getNegDeltaRx());
        AppendValue("negDeltaTx", csmsr.getNegDeltaTx());
        AppendValue("posDeltaRx", csmsr.getPosDeltaRx());
        AppendValue("posDeltaTx", csmsr.getPosDeltaTx());
        AppendValue("incTx", csmsr.getIncTx());
        AppendValue("wRx", csmsr.getWefiRx());
        AppendValue("wTx", csmsr.getWefiTx());
        AppendValue("eRx", csmsr.getWefiEngRx());
        AppendValue("eTx", csmsr.getWefiEngTx());
        WriteLine();
        LogNetQuality(csmsr.getQuality());
        
        RestartLine("");
        AppendValue("Cpx cost", csmsr.getCapexTrafficCost());
        AppendValue("Opx cost", csmsr.getOpexTrafficCost());
        AppendValue("OpnNtwkId", csmsr.getOpnNetworkId());
        String srvTalkStatus;
        // Any failure to map the integer to TServerTalkStatus or to a string is caught, and the
        // raw value is shown as "UNSUPPORTED VALUE(n)".
        try
        {
            srvTalkStatus = WfEnumToString.ServerTalkStatusStr(TServerTalkStatus.FromIntToEnum(csmsr.getServerTalkStatus()));
        }
        catch (Exception e)
        {
            srvTalkStatus = UnsupportedValue(csmsr.getServerTalkStatus());
        }
        AppendValue("srvr talk", srvTalkStatus);
        WriteLine();
        
        // DoLogCnrScan appends the scan fields after this prefix and writes the line itself, or
        // writes "null" when there is no best candidate.
        RestartLine("bst grd cnd cnr: ");
        DoLogCnrScan(csmsr.getBestCandidateGradeCnr());
        
        RestartLine("");
        String cnd;
        try
        {
            // Uses the same decode-or-fallback pattern as the server talk status, so an unknown
            // code still produces a line.
            cnd = WfEnumToString.CandidateTypeStr(TCandidateType.FromIntToEnum(csmsr.getBestCandidateType()));
        }
        catch (Exception e)
        {
            cnd =  UnsupportedValue(csmsr.getBestCandidateType());
        }
        AppendValue("bst cnd typ", cnd);
        try
        {
            // The decoded state goes only to the Android error log; if the conversion throws, the
            // stack trace is printed and the raw integer is still appended to the line below.
            Log.e("WfHesLog","LogConnSession inetState = " + TInetState.FromIntToEnum(csmsr.getInetState()));
        }
        catch (WfException e)
        {
            e.printStackTrace();
        }
        AppendValue("inetSt", csmsr.getInetState());
        AppendValue("createExtraVirtualSessions",csmsr.getCreateExtraVirtualSessions() ? 1 : 0);
        WriteLine();
    }

    /**
     * The opening WriteLine writes the caller's pending "msr i: " line before the session body is
     * indented one level deeper than that line.
     */
    private static void LogWifiSession (WifiSession wmsr)
    {
        WriteLine();
        IncreaseIndent();
        RestartLine("");
        Log.d("WfHesLog","LogWifiSession ssid = " + wmsr.getSsid());
        // LogConnSession and LogBaseSession write all shared lines first, so the Wi-Fi-specific
        // fields always come last for each session.
        LogConnSession(wmsr);
        RestartLine("");
        AppendValueAsHex("bssid", wmsr.getBssid());
        AppendValue("cnr", wmsr.getCnr());
        AppendValue("devs", wmsr.getConnDev());
        AppendValueAsHex("devmask", wmsr.getConnDevBitmask());
        // Active mode is shown as name and code, e.g. "active(1)" if 1 is AMT_ACTIVE, or
        // "Unsupported value(n)" for codes it does not know.
        AppendValue("active", ActiveModeNameAndValue(wmsr.getActiveMode()));
        AppendValue("ssid", wmsr.getSsid());
        AppendValue("encType", wmsr.getEncType());
        AppendValue("venueName",wmsr.getVenueName());
        AppendValue("operatorFriendlyName",wmsr.getOperatorFriendlyName());
        AppendValue("clentIpAddr",wmsr.getClientIpAddr());
        WriteLine();
        DecreaseIndent();
    }

    /**
     * WiMAX sessions add no fields beyond the connection session; the method only adds the flush
     * and indent framing.
     */
    private static void LogWimaxSession (WimaxSession wmsr)
    {
        WriteLine();
        IncreaseIndent();
        RestartLine("");
        LogConnSession(wmsr);
        DecreaseIndent();
    }

    /**
     * No-connection sessions carry only the base session fields, so LogBaseSession is used
     * directly and LogConnSession is skipped.
     */
    private static void LogNoConnSession (NoConnSession smsr)
    {
        WriteLine();
        IncreaseIndent();
        RestartLine("");
        LogBaseSession(smsr);
        DecreaseIndent();
    }

    /**
     * Writes the connection session, then technology fields, the sub-technology list and a long
     * line of LTE, GSM and CDMA identifiers, all one indent deeper than the "msr i:" line.
     */
    private static void LogCellSession (CellSession cmsr)
    {
        WriteLine();
        IncreaseIndent();
        RestartLine("");
        LogConnSession(cmsr);
        RestartLine("");
        String cellTech = CellTechStrFromInt(cmsr.getCellTech());
        String cellSubTech = CellSubTechStrFromInt(cmsr.getCellSubTech());
        // String concatenation turns the value into text, giving "null" when the getter returns a
        // null reference.
        String TelephonyDisplay = "" + cmsr.getTelephonyDisplayInfo();
        AppendValue("tch", cellTech);
        AppendValue("sTch", cellSubTech);
        AppendValue("sTdi",TelephonyDisplay);
        AppendValue("tchChg", cmsr.getCellTechChanged());
        AppendValue("hs", cmsr.getMobileHs());
        WriteLine();
        LogCellSubTechDataList ((ArrayList<CellSubTechData>) WeFiHesConv.ToList(cmsr.getCellSubTechDataList()));
        WriteLine();
        RestartLine("CellSession Data: ");
        AppendValue("lteTac", cmsr.getLteTac());
        AppendValue("lteCi", cmsr.getLteCi());
        AppendValue("lteMcc", cmsr.getLteMcc());
        AppendValue("lteMnc", cmsr.getLteMnc());
        AppendValue("ltePci", cmsr.getLtePci());
        AppendValue("lteRsrp", cmsr.getLteRsrp());
        AppendValue("lteRsrq", cmsr.getLteRsrq());
        AppendValue("lteRssnr", cmsr.getLteRssnr());
        AppendValue("lteEarfcn", cmsr.getLteEarfcn());
        AppendValue("gsmMcc", cmsr.getGsmMcc());
        AppendValue("gsmMnc", cmsr.getGsmMnc());
        AppendValue("gsmLac", cmsr.getGsmLac());
        AppendValue("gsmCid", cmsr.getGsmCid());
        AppendValue("gsmPsc", cmsr.getGsmPsc());
        AppendValue("gsmArfcn", cmsr.getGsmArfcn());
        AppendValue("gsmBsic", cmsr.getGsmBsic());
        AppendValue("gsmMccString", cmsr.getGsmMccString());
        AppendValue("gsmMncString", cmsr.getGsmMncString());
        AppendValue("cdmaNetworkId", cmsr.getCdmaNetworkId());
        AppendValue("cdmaSystemId", cmsr.getCdmaSystemId());
        AppendValue("cdmaBasestationId", cmsr.getCdmaBasestationId());
        AppendValue("cdmaLat", cmsr.getCdmaLat());
        AppendValue("cdmaLong", cmsr.getCdmaLong());
        AppendValue("deviceSupports5g", cmsr.deviceSupports5G());
        WriteLine();
        DecreaseIndent();
    }
    
    /**
     * Each list entry is written on its own line as "i: sub=...,dur=..." one indent deeper than
     * the "length=N" header.
     */
    private static void LogCellSubTechDataList (ArrayList<CellSubTechData> lst)
    {
        int     num;
        if (lst == null)
        {
            return;
        }
        num = lst.size();
        RestartLine("cell sub-tech list: ");
        AppendValue("length", num);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < num; i++)
        {
            RestartLine(i + ": ");
            LogCellSubTechData(lst.get(i));
            WriteLine();
        }
        DecreaseIndent();
    }

    /**
     * An unknown code makes FromIntToEnum throw WfException, giving e.g. "illegal cell tech
     * code:99" instead of a name.
     */
    private static String CellTechStrFromInt (int cellTech)
    {
        String s;
        try
        {
            s = WfEnumToString.CellTechStr(TCellTech.FromIntToEnum(cellTech));
        }
        catch (WfException  e)
        {
            s = "illegal cell tech code:" + cellTech;
        }
        return s;
    }

    /**
     * Sub-technology codes are shown only as decimal numbers, with no enum lookup.
     */
    private static String CellSubTechStrFromInt (int cellSubTech)
    {
        return new StringBuilder().append(cellSubTech).toString();
    }

    /**
     * Appends to the line the caller already started; a null entry appends only "null" without a
     * name.
     */
    private static void LogCellSubTechData(CellSubTechData b)
    {
        if (b == null)
        {
            lineSb.append("null");
        }
        else
        {
            AppendValue("sub", CellSubTechStrFromInt(b.getCellSubTech()));
            AppendValue("dur", b.getDuration());
            AppendValue("sig", b.getSignal());
            AppendValue("rx", b.getRx());
            AppendValue("tx", b.getTx());
            AppendValue("avgRx", b.getWAvgRxThrpt());
            AppendValue("avgTx", b.getWAvgTxThrpt());
        }
    }

    /**
     * Same layout as the Wi-Fi list: a size header, then entries indexed from 0, with null entries
     * written as "msr i: null".
     */
    private static void LogCellMsrList(ArrayList<CellSession> lst)
    {
        int numcmsr;
        if (lst == null)
        {
            return;
        }
        numcmsr = lst.size();
        RestartLine("Cellular Measurements: ");
        AppendValue("size", numcmsr);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < numcmsr; ++i)
        {
            CellSession cmsr = lst.get(i);
            RestartLine("msr ");
            lineSb.append(i).append(": ");
            if (cmsr == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else
            {
                LogCellSession(cmsr);
            }
        }
        DecreaseIndent();
    }

    /**
     * Same layout as the Wi-Fi list, with LogWimaxSession writing each non-null entry.
     */
    private static void LogWimaxMsrList(ArrayList<WimaxSession> lst)
    {
        int numwmsr;

        if (lst == null)
        {
            return;
        }
        numwmsr = lst.size();
        RestartLine("WiMAX Measurements: ");
        AppendValue("size", numwmsr);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < numwmsr; ++i)
        {
            WimaxSession wmsr = lst.get(i);
            RestartLine("msr ");
            lineSb.append(i).append(": ");
            if (wmsr == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else
            {
                LogWimaxSession(wmsr);
            }
        }
        DecreaseIndent();
    }

    /**
     * Same layout as the other session lists, with LogNoConnSession writing each non-null entry.
     */
    private static void LogNoConnMsrList(ArrayList<NoConnSession> lst)
    {
        int numsmsr;
        if (lst == null)
        {
            return;
        }
        numsmsr = lst.size();
        RestartLine("No-Connection Measurements: ");
        AppendValue("size", numsmsr);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < numsmsr; ++i)
        {
            NoConnSession smsr = lst.get(i);
            RestartLine("msr ");
            lineSb.append(i).append(": ");
            if (smsr == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else
            {
                LogNoConnSession(smsr);
            }
        }
        DecreaseIndent();
    }

    /**
     * Writes every quality metric on one "quality:" line; a null quality writes nothing.
     */
    private static void LogNetQuality(NetQuality b)
    {
        if (b == null)
        {
            return;
        }
        
        RestartLine("quality: ");
        AppendValue("bw", b.getBw());
        AppendValue("latency", b.getLatency());
        AppendValue("avgLat", b.getWAvgLatency());
        AppendValue("signal", b.getSignal());
        AppendValue("minSig", b.getMinSignal());
        AppendValue("maxSig", b.getMaxSignal());
        AppendValue("exitSig", b.getExitSignal());
        AppendValue("avgSig", b.getAvgSignal());
        AppendValue("mxRxTh", b.getMaxRxThrpt());
        AppendValue("mxTxTh", b.getMaxTxThrpt());
        AppendValue("avRxTh", b.getWAvgRxThrpt());
        AppendValue("avTxTh", b.getWAvgTxThrpt());
        AppendValue("mxRxThBy",b.getMaxRxThrptBytes());
        AppendValue("mxTxThBy",b.getMaxTxThrptBytes());
        AppendValue("ThTMilli",b.getThrptTimeMilli());
        AppendValue("startBer",b.getStartBer());
        AppendValue("exitBer",b.getExitBer());
        AppendValue("maxBer",b.getMaxBer());
        AppendValue("startEcio",b.getStartEcio());
        AppendValue("exitEcio",b.getExitEcio());
        AppendValue("minEcio",b.getMinEcio());
        AppendValue("startLinkSpeed",b.getStartLinkSpeed());
        AppendValue("exitLinkSpeed",b.getExitLinkSpeed());
        AppendValue("minLinkSpeed",b.getMinLinkSpeed());
        AppendValue("maxLinkSpeed",b.getMaxLinkSpeed());
        AppendValue("avgLinkSpeed",b.getAvgLinkSpeed());
        WriteLine();
    }

    /**
     * Writes position, accuracy, bearing, speed, altitude and the given distance on one line; a
     * null location writes nothing, including no distance.
     */
    private static void LogLocationAndDistance(LocationAndAccuracy b, int distanceLocationChange)
    {
        if (b == null)
        {
            return;
        }
        
        RestartLine("location: ");
        AppendValue("lat", b.getLat());
        AppendValue("longt", b.getLongt());
        AppendValue("acrcy", b.getAccuracy());
        AppendValue("since", b.getMsSinceStart());
        AppendValue("bear", b.getBearing());
        // Flags are shown as "t" or "f" so the line stays short next to the raw speed and altitude
        // values.
        AppendValue("hasSpd",  b.hasSpeed() ? "t" : "f");
        AppendValue("spd", b.getSpeed());
        AppendValue("hasAlt", b.hasAltitude() ? "t" : "f");
        AppendValue("alt", b.getAltitude());
        AppendValue("dist",distanceLocationChange);
        WriteLine();
    }

    /**
     * Writes only major, minor and build, unlike LogOsInfo, which also writes code, revision,
     * service pack, language and edition.
     */
    private static void LogOsInfoPartial(OsVersion b)
    {
        if (b == null)
        {
            return;
        }
        
        RestartLine("os: ");
        AppendValue("maj", b.getOsMaj());
        AppendValue("min", b.getOsMin());
        AppendValue("build", b.getOsBuild());
        WriteLine();
    }

    /**
     * Writes a "Cell data:" header and one "name = value" line per field at one extra indent; the
     * closing RestartLine and WriteLine write a line holding only the indent spaces, as a
     * separator.
     */
    private static void LogCellData(CellData b)
    {
        if (b == null)
        {
            return;
        }
        
        RestartLine("Cell data:");
        WriteLine();
        IncreaseIndent();
        WriteValueLine("qual  ", b.getQualityGrade());
        WriteValueLine("rssi  ", b.getSignal());
        WriteValueLine("apn   ", b.getApn());
        WriteValueLine("cellId", b.getCellId());
        WriteValueLine("lac   ", b.getLac());
        WriteValueLine("plmn  ", b.getPlmn());
        WriteValueLine("type  ", b.getNetworkType());
        WriteValueLine("state ", b.getCellDataState());
        WriteValueLine("around", b.getCellAround());
        RestartLine("");
        WriteLine();
        DecreaseIndent();
    }

    /**
     * Same header, field lines and indent-only closing line as LogCellData; string fields that are
     * null are left out.
     */
    private static void LogTelephonyInfo(TelephonyInfo b)
    {
        if (b == null)
        {
            return;
        }
        
        RestartLine("Telephony Info:");
        WriteLine();
        IncreaseIndent();
        WriteValueLine("mdn  ", b.getMobileDirectoryNumber());
        WriteValueLine("simSerial  ", b.getSimSerialNumber());
        WriteValueLine("imei   ", b.getImei());
        WriteValueLine("imsi", b.getImsi());
        WriteValueLine("mdnDigitsOnly", b.getMdnDigitsOnly());
        WriteValueLine("simSerialWithoutSuffix", b.getSimSerialWithoutSuffix());
        
        RestartLine("");
        WriteLine();
        DecreaseIndent();
    }

    /**
     * Writes all apps on one line in brackets, each in braces. The value counter is not reset
     * between apps, so every value after the very first gets a leading comma, e.g. "apps:
     * [{pkg=a,tag=b},{,pkg=c}]".
     */
    private static void LogAppsInfo(ArrayList<AppInfo> lst)
    {
        if (lst == null)
        {
            return;
        }
        
        RestartLine("apps: [");
        int num = lst.size();
        for (int i = 0; i < num; ++i)
        {
            AppInfo info = lst.get(i);
            if (i > 0)
            {
                lineSb.append(',');
            }
            lineSb.append('{');
            AppendAppInfo(info);
            lineSb.append('}');
        }
        lineSb.append(']');
        WriteLine();
    }

    /**
     * The state is shown as name and code, e.g. "wmst=name(3)"; any failure to decode gives
     * "unknown wimax state value 3" instead.
     */
    private static void LogWimaxData(WimaxData b)
    {
        if (b == null)
        {
            return;
        }
        
        String wmst;
        RestartLine("wimax Data: ");
        AppendValue("bsid", b.getBsid());
        AppendValue("nap", b.getNap());
        AppendValue("nsp", b.getNsp());
        String dstr = WfStringUtils.NullString();

        try
        {
            dstr = WfEnumToString.WimaxStateStr(TWimaxState.FromIntToEnum(b.getWimaxState()));
            dstr += "(" + b.getWimaxState() + ")";
        }
        catch (Exception e)
        {
            dstr = "unknown wimax state value " + b.getWimaxState();
        }
        wmst = dstr;
        AppendValue("wmst", wmst);
        WriteLine();
    }
    
    /**
     * Wi-Fi state and "Wi-Fi around" are decoded to names; codes they do not know show as
     * "unsupported(n)".
     */
    private static void LogWifiData(WifiData b)
    {
        if (b == null)
        {
            return;
        }
        RestartLine("wifi Data: ");
        AppendValue("wifiState", TWiFiStateTypeString(b.getWifiState()));
        AppendValue("wifiAround",WiFiAroundString(b.getWifiAround()));
        AppendValue("cndw",b.getCandidatesWifi());
        
        
        WriteLine();
    }
    
    /**
     * Writes the call, SIP, timing, advertising and carrier fields on one "Session Data:" line;
     * null strings are skipped.
     */
    private static void LogSessionData(SessionData b)
    {
        if (b == null)
        {
            return;
        }
        RestartLine("Session Data: ");
        AppendValue("callTime", b.getCallTime());
        AppendValue("sipInitNum", b.getSipInitNum());
        AppendValue("sipDropNum", b.getSipDropNum());
        AppendValue("sipTotalNum", b.getSipTotalNum());
        AppendValue("apiLevel",b.getApiLevel());
        AppendValue("elapsedRealtime",b.getElapsedRealtime());
        AppendValue("srvElapsedRealtime",b.getSrvElapsedRealtime());
        AppendValue("adId", b.getAdId());
        AppendValue("encFields", b.getEncFields());
        AppendValue("locProviderName",b.getLocProviderName());
        AppendValue("CarrierNameSim1",b.getCarrierNameSim1());
        AppendValue("DisplayNameSim1",b.getDisplayNameSim1());
        AppendValue("CarrierNameSim2",b.getCarrierNameSim2());
        AppendValue("DisplayNameSim2",b.getDisplayNameSim2());
        AppendValue("networkOperatorName",b.getNetworkOperatorName());
        WriteLine();
    }

    /**
     * Writes a "size=N" header and one "ap i: ..." line per scan at one extra indent, indexed from
     * 0.
     */
    private static void LogCnrScanList(ArrayList<CnrScan> lst)
    {
        int nap;

        if (lst == null)
        {
            return;
        }
        nap = lst.size();
        RestartLine("ap list: ");
        AppendValue("size", nap);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < nap; ++i)
        {
            CnrScan cnr = lst.get(i);
            RestartLine("ap ");
            lineSb.append(i).append(": ");
            if (cnr == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else 
            {
                DoLogCnrScan(cnr);
            }
        }
        DecreaseIndent();
    }

    /**
     * Always ends with WriteLine, so the caller's prefix and either the fields or "null" are
     * written as one line.
     */
    private static void DoLogCnrScan(CnrScan cnr)
    {
        if (cnr != null)
        {
            AppendValueAsHex("bssid", cnr.getBssid());
            AppendValue("cnr", cnr.getCnr());
            // Each enum-coded field below is shown as name(code), or as UNSUPPORTED VALUE(code)
            // when its decoder does not know the value.
            AppendValue("access", AccessString(cnr.getAccessibility()));
            AppendValue("cat", CategoryString(cnr.getCategory()));
            AppendValue("enc", EncTypeString(cnr.getEncType()));
            AppendValue("candidate", cnr.getIsCandidate());
            AppendValue("pfl", ProfileStatusString(cnr.getProfileStatus()));
            AppendValue("quality", cnr.getQualityGrade());
            AppendValue("service", ServiceTypeString(cnr.getServiceType()));
            AppendValue("signal", cnr.getSignal());
            AppendValue("affinity", AffinityString(cnr.getAffinityType()));
            AppendValue("OpnNwId", cnr.getOpnNetworkId());
            AppendValue("connFail", cnr.getNumConnFailure());
            AppendValue("inetFail", cnr.getNumInetFailure());
            AppendValue("freq",cnr.getWiFiFrequency());
            // The ssid bytes are shown as text, with bytes outside the printable range written as
            // "<n>".
            AppendValueAsString("ssid", cnr.getSsid());
        }
        else
        {
            lineSb.append("null");
        }
        WriteLine();
    }

    /**
     * Each event's first line uses the list indent, because RestartLine has already been called;
     * its follow-up time lines are one level deeper because of the surrounding
     * Increase/DecreaseIndent.
     */
    private static void LogEventReqList(ArrayList<EventReq> lst)
    {
        int numev;

        if (lst == null)
        {
            return;
        }
        numev = lst.size();
        RestartLine("Events: ");
        AppendValue("size", numev);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < numev; ++i)
        {
            EventReq evnt = lst.get(i);
            RestartLine("event ");
            lineSb.append(i).append(": ");
            if (evnt == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else
            {
                IncreaseIndent();
                LogEventReq(evnt);
                DecreaseIndent();
            }
        }
        DecreaseIndent();
    }

    /**
     * Appends the event fields to the caller's "event i: " line and writes it, then writes the
     * local, UTC and server times each on its own line.
     */
    private static void LogEventReq(EventReq evnt)
    {

        int recType = evnt.getRecType();
        String recTypeEnumName = BehaveRecType(recType);
        // How int1 is shown depends on the record type: as a bit list of reasons, as a
        // notification click type, or as a plain number.
        String strParam1 = intParam1String(recType, evnt.getIntParam1());
        AppendValue("type", recTypeEnumName);
        AppendValue("ver", evnt.getClVer());
        AppendValue("cnr", evnt.getCnr());
        AppendDuration("dur", evnt.getDuration());
        AppendValue("fail", evnt.getFailReason());
        AppendValue("int1", strParam1);
        AppendValue("ssid", evnt.getSsid());
        AppendValue("str1", evnt.getStrParam1());
        AppendValue("conn", evnt.getConnectionId());
        WriteLine();
        RestartLine("  ");
        WriteTimeLine("tlcl", evnt.getEvTmLcl());
        WriteTimeLine("tlutc", evnt.getEvTmUtc());
        WriteTimeLine("tsrv", evnt.getEvTmSrvr());
    }

    /**
     * Gives the code followed by its name, e.g. "7(name)" when WfEnumToString.RecTypeIntStr(7)
     * returns "name".
     */
    private static String BehaveRecType(int recType)
    {
        String ret = (Integer.toString(recType) + "(" + WfEnumToString.RecTypeIntStr(recType) + ")");
        return ret;
    }

    /**
     * Same "code(name)" form as BehaveRecType, using the session type table.
     */
    private static String BehaveSessType(int sessType)
    {
        String ret = (Integer.toString(sessType) + "(" + WfEnumToString.SessTypeIntStr(sessType) + ")");
        return ret;
    }

    /**
     * Writes a "size=N" header and, per entry, an "ap i: checkCategory=..." line followed by its
     * scan, captive and public sections one level deeper.
     */
    private static void LogApResList(ArrayList<ApRes> lst)
    {
        int numap;
        if (lst == null)
        {
            return;
        }
        numap = lst.size();
        RestartLine("AP list: ");
        AppendValue("size", numap);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < numap; i++)
        {
            ApRes ap = lst.get(i);
            RestartLine("ap ");
            lineSb.append(i).append(": ");
            if (ap == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else
            {
                LogApRes(ap);
            }
        }
        DecreaseIndent();
    }

    /**
     * The checkCategory value is appended to the caller's "ap i: " line and written before the
     * nested sections begin.
     */
    private static void LogApRes(ApRes b)
    {
        AppendValue("checkCategory", b.getCheckCategory());
        WriteLine();
        IncreaseIndent();
        LogScanResInfo(b.getScanRes());
        LogApCaptiveRes(b.getCaptiveRes());
        LogPublicInfoRes(b.getPublicInfo());
        DecreaseIndent();
    }

    /**
     * Writes the maximum partition count and then the partition list one indent deeper; a null
     * cache result writes nothing.
     */
    private static void LogCommCacheRes(CommCacheRes res)
    {
        if (res == null)
        {
            return;
        }
        RestartLine("commCache:");
        AppendValue("max", res.getMaxPartitions());
        WriteLine();
        IncreaseIndent();
        LogResPartitionList(res);
        DecreaseIndent();
    }

    private static void LogResPartitionList(CommCacheRes res)
    {
        // The partitions are read from the result here instead of being passed in, so the caller
        // hands over only the cache result.
        ArrayList<ResPartition> lst = (ArrayList<ResPartition>) WeFiHesConv.ToList(res.getPartitionElemRes());
        if (lst == null)
        {
            return;
        }
        int num = lst.size();
        RestartLine("Partitions: ");
        AppendValue("size", num);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < num; i++)
        {
            ResPartition partition = lst.get(i);
            RestartLine("part ");
            lineSb.append(i).append(": ");
            // A null partition still gets its "part i: null" line, because WriteLine runs after
            // both branches.
            if (partition == null)
            {
                lineSb.append("null");
            }
            else
            {
                AppendValue("action", TPartitionActionString(partition.getAction()));
                AppendValue("pid", partition.getPidName());
                AppendValue("url", partition.getUrl());
                AppendValue("isUpToDate", TFileStatusString(partition.getIsUpToDate()));
            }
            WriteLine();
        }
        DecreaseIndent();
    }

    /**
     * Writes service and login types for a captive portal result on one line.
     */
    private static void LogApCaptiveRes(ApCaptiveRes b)
    {
        if (b == null)
        {
            return;
        }
        
        RestartLine("captive: ");
        AppendValue("service", ServiceTypeString(b.getServiceType()));
        AppendValue("login", LoginTypeString(b.getLoginType()));
        WriteLine();
    }

    /**
     * Only codes 0 and 1 have names, e.g. 1 gives "cptv(1)" and 5 gives "UNSUPPORTED VALUE(5)".
     */
    private static String ServiceTypeString(int value)
    {
        if (value == 0)
        {
            return NameAndValue("none", value);
        }
        if (value == 1)
        {
            return NameAndValue("cptv", value);
        }
        return UnsupportedValue(value);
    }

    /**
     * Builds the map on first use; e.g. a code not in the map gives "UNSUPPORTED VALUE(n)", and a
     * known one gives "hotel(n)".
     */
    private static String CategoryString(int value)
    {
        if (mCategories == null)
        {
            InitCategories();
        }
        String ret = mCategories.get(value);
        if (ret == null)
        {
            return UnsupportedValue(value);
        }
        
        return NameAndValue(ret,value);
    }

    /**
     * Replaces mCategories with a new map and fills it with one name per listed TCategory
     * constant.
     */
    private static void InitCategories()
    {
        mCategories = BaseUtilExt.createMap();
        AddCategoryString(TCategory.CTG_NONE,"none");
        AddCategoryString(TCategory.CTG_RESTAURANT,"restuarant");
        AddCategoryString(TCategory.CTG_TRANSPORTATION,"transportation");
        AddCategoryString(TCategory.CTG_LIBRARY,"library");
        AddCategoryString(TCategory.CTG_HOTEL,"hotel");
        AddCategoryString(TCategory.CTG_CAFE,"cafe");
        AddCategoryString(TCategory.CTG_OTHER,"other");
        AddCategoryString(TCategory.CTG_EDUCATION,"education");
        AddCategoryString(TCategory.CTG_AIRPORT,"airport");
        AddCategoryString(TCategory.CTG_LEISURE,"leisure");
        AddCategoryString(TCategory.CTG_SHOP,"shop");
        AddCategoryString(TCategory.CTG_MEDICAL,"medical");
        AddCategoryString(TCategory.CTG_TOURIST,"tourist");
        AddCategoryString(TCategory.CTG_BIZ_CENTER,"biz_center");
        AddCategoryString(TCategory.CTG_WEFI_PREMIUM,"wefi_premium");
        AddCategoryString(TCategory.CTG_MUNICIPAL,"municipal");
        AddCategoryString(TCategory.CTG_PORTABLE,"portable");
        AddCategoryString(TCategory.CTG_RESIDENTIAL_SHARED,"residential-shared");
        AddCategoryString(TCategory.CTG_WORKPLACE_SHARED,"work-shared");
        AddCategoryString(TCategory.CTG_ONBOARD,"onboard");
    }

    /**
     * Keys by the enum's integer form, because CategoryString looks names up by the raw int from
     * the message.
     */
    private static void AddCategoryString(TCategory em, String name)
    {
        Integer val = em.fromEnumToInt();
        mCategories.put(val, name);
    }

    /**
     * Compares the raw code with each login enum's integer in turn; the first match wins and
     * unknown codes give UNSUPPORTED VALUE(n).
     */
    private static String LoginTypeString(int value)
    {
        if (value == TCaptiveLoginType.CLT_ACCEPT_TERMS.FromEnumToInt())
        {
            return NameAndValue("term", value);
        }
        if (value == TCaptiveLoginType.CLT_CREDENTIALS.FromEnumToInt())
        {
            return NameAndValue("cred", value);
        }
        if (value == TCaptiveLoginType.CLT_FORM.FromEnumToInt())
        {
            return NameAndValue("form", value);
        }
        if (value == TCaptiveLoginType.CLT_UNKNOWN.FromEnumToInt())
        {
            return NameAndValue("unkn", value);
        }
        return UnsupportedValue(value);
    }
    
    /**
     * Unknown codes show as "unsupported(n)" in lower case, not as the UNSUPPORTED VALUE form used
     * by most other decoders.
     */
    private static String TWiFiStateTypeString(int value)
    {
        if (value == TWiFiStateType.WST_WIFI_OFF.FromEnumToInt())
        {
            return NameAndValue("off", value);
        }
        if (value == TWiFiStateType.WST_WIFI_ON.FromEnumToInt())
        {
            return NameAndValue("on", value);
        }
        if (value == TWiFiStateType.WST_UNKNOWN.FromEnumToInt())
        {
            return NameAndValue("unknown", value);
        }
        return NameAndValue("unsupported",value);
    }
    
    /**
     * Yes/no answers are shown as "true"/"false" with the code; unknown codes give
     * "unsupported(n)".
     */
    private static String WiFiAroundString(int value)
    {
        if (value == TWiFiAroundType.WAT_NO_WIFI_AROUND.FromEnumToInt())
        {
            return NameAndValue("false", value);
        }
        if (value == TWiFiAroundType.WAT_WIFI_AROUND.FromEnumToInt())
        {
            return NameAndValue("true", value);
        }
        if (value == TWiFiAroundType.WAT_UNKNOWN.FromEnumToInt())
        {
            return NameAndValue("unknown", value);
        }
        return NameAndValue("unsupported",value);
    }

    /**
     * Maps captive protocol codes to short names: form, unkn or wspr.
     */
    private static String ProtocolTypeString(int value)
    {
        if (value == TCaptiveProtocolType.CPT_FORM.FromEnumToInt())
        {
            return NameAndValue("form", value);
        }
        if (value == TCaptiveProtocolType.CPT_UNKNOWN.FromEnumToInt())
        {
            return NameAndValue("unkn", value);
        }
        if (value == TCaptiveProtocolType.CPT_WISPR.FromEnumToInt())
        {
            return NameAndValue("wspr", value);
        }
        return UnsupportedValue(value);
    }

    /**
     * Wraps the bare name, e.g. "standby" and 2 give "standby(2)".
     */
    private static String ActiveModeNameAndValue(int value)
    {
        String name = TActiveModeString(value);
        String ret = NameAndValue(name, value);
        return ret;
    }

    /**
     * Returns a name without the code, so ActiveModeNameAndValue can add it.
     */
    private static String TActiveModeString(int value)
    {
        if (value == TActiveModeType.AMT_ACTIVE.FromEnumToInt())
        {
            return "active";
        }
        if (value == TActiveModeType.AMT_STANDBY.FromEnumToInt())
        {
            return "standby";
        }
        if (value == TActiveModeType.AMT_UNKNOWN.FromEnumToInt())
        {
            return "unknown";
        }
        return "Unsupported value";
    }

    /**
     * Maps internet access codes to inet, none or unkn; any other code gives UNSUPPORTED VALUE(n).
     */
    private static String AccessString(int value)
    {
        if (value == TInetAccess.INA_INTERNET_VERIFIED.FromEnumToInt())
        {
            return NameAndValue("inet", value);
        }
        if (value == TInetAccess.INA_NO_INTERNET.FromEnumToInt())
        {
            return NameAndValue("none", value);
        }
        if (value == TInetAccess.INA_NO_INTERNET.FromEnumToInt())
        {
            return NameAndValue("none", value);
        }
        if (value == TInetAccess.INA_UNKNOWN.FromEnumToInt())
        {
            return NameAndValue("unkn", value);
        }
        return UnsupportedValue(value);
    }

    /**
     * Maps affinity codes to none, home, work, mobile or other.
     */
    private static String AffinityString(int value)
    {
        if (value == TAffinityType.AFT_NOT_ASSIGNED.FromEnumToInt())
        {
            return NameAndValue("none", value);
        }
        if (value == TAffinityType.AFT_RESIDENCE.FromEnumToInt())
        {
            return NameAndValue("home", value);
        }
        if (value == TAffinityType.AFT_OFFICE.FromEnumToInt())
        {
            return NameAndValue("work", value);
        }
        if (value == TAffinityType.AFT_MY_MOBILE_HOTSPOT.FromEnumToInt())
        {
            return NameAndValue("mobile", value);
        }
        if (value == TAffinityType.AFT_LOCAL_OTHER.FromEnumToInt())
        {
            return NameAndValue("other", value);
        }
        return UnsupportedValue(value);
    }

    /**
     * Chooses how to print the first integer parameter from the record type; only two record types
     * get decoding, and the rest fall through to plain decimal.
     */
    private static String intParam1String(int recType, int value)
    {
        if (recType == TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON.FromEnumToInt())
        {
            return WiFiWeFiAttemptToTurnOnReason(value);
        }
        else if (recType == TRecType.RTP_NOTIFICATION_CLICKED.FromEnumToInt())
        {
            try
            {
                // Any failure to convert the value to a click type gives UNSUPPORTED VALUE(n)
                // instead.
                return WfEnumToString.NotifClickTypeStr(TNotifClickType.FromIntToEnum(value));
            }
            catch (Exception e)
            {
                return UnsupportedValue(value);
            }
        }
        else
        {
            return value + "";
        }
    }

    /**
     * Walks the bits from the lowest up. Each set bit is named through WiFiOnReasonBitToString and
     * then cleared, so the loop stops after the highest set bit; e.g. 5 gives "[a(1),b(4)](5)".
     * Only a value of 0 leaves the list empty and reaches the unsupported result.
     */
    private static String WiFiWeFiAttemptToTurnOnReason(int value)
    {
        int b = 1;
        int remaining = value;
        StringBuilder sb = new StringBuilder("[");

        // Name each set bit, clearing it once handled
        while (remaining != 0)
        {
            if ((remaining & b) != 0)
            {
                if (sb.length() > 1)
                {
                    sb.append(',');
                }
                String s = WiFiOnReasonBitToString(b);
                sb.append(s);
                remaining &= ~b;
            }
            // For a negative value, bit 31 is cleared while b is 1<<31, so remaining reaches zero
            // before the shift wraps b to zero.
            b <<= 1;
        }
        if (sb.length() > 1)
        {
            return NameAndValue(sb.append("]").toString(), value);
        }
        return UnsupportedValue(remaining);
    }
    
    /**
     * Receives a single-bit mask and tests it against 1 shifted by each reason's index, in the
     * order listed; the mask, not the index, is printed in parentheses, and an unmatched bit gives
     * "hasNoStringYet(mask)".
     */
    private static String WiFiOnReasonBitToString(int value)
    {
        if ((1 << TWiFiSwitchReason.WSR_CELL_CONN_LOST.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("cellLost", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_EXTERNAL_POWER_SUPPLY.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("pluggedIn", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_FAVORITE_LOCATION.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("favoriteLocation", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_INTERNATIONAL_ROAMING.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("international", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_PROBING_NEW_LOCATION.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("probingLocation", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_PROBING_NEW_TIME.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("probingTime", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_PUBLIC_LOCATION.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("pubLocation", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_WEFI_START.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("wefiStart", value);
        }
        if ((1 << TWiFiSwitchReason.WSR_WIFI_OPTIONS_EXHAUSTED.FromEnumToInt() & value) != 0)
        {
            return NameAndValue("wifiExhausted", value);
        }
        return NameAndValue("hasNoStringYet", value);
    }

    /**
     * The common fallback for decoders, e.g. 42 gives "UNSUPPORTED VALUE(42)".
     */
    private static String UnsupportedValue(int value)
    {
        return NameAndValue("UNSUPPORTED VALUE", value);
    }

    /**
     * Produces "name(value)", e.g. "cptv" and 1 give "cptv(1)"; every decoder in the class uses
     * this form.
     */
    private static String NameAndValue(String name, int value)
    {
        String ret = new StringBuilder(name).append('(').append(value).append(')').toString();
        return ret;
    }

    /**
     * Writes the usage-tracking settings on a single "uxt:" line; a null object writes nothing.
     */
    private static void LogUxt(Uxt b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("uxt: ");
        AppendValue("enable", b.getEnable());
        AppendValue("maxSize", b.getMaxSize());
        AppendValue("maxAge", b.getMaxAgeHours());
        AppendValue("cell", b.getUseCell());
        AppendValue("ReportedNetworkType",b.getReportedNetworksType());
        AppendValue("appsSessions",b.getAppsSessions());
        AppendValue("collectPreciseLocs",b.getCollectPreciseLocations());
        AppendValue("preciseLocMinAcc",b.getPreciseLocationMinAccuracy());
        WriteLine();
    }
    
    /**
     * Unlike most helpers, a null configuration still writes a line, "OffloadConf: Null", so its
     * absence shows in the log.
     */
    private static void LogOffloadConf(OffloadConf b)
    {
        if (b == null)
        {
            RestartLine("OffloadConf: Null");
        }
        else 
        {
            RestartLine("OffloadConf: ");
            AppendValue("enable", b.getEnable());
            AppendValue("url", b.getUrl());
            AppendValue("isSsl", b.getIsSSL());
            AppendValue("port",b.getPort());
            AppendValue("urlPath", b.getUrlPath());
            AppendValue("defaultQuotaSize", b.getDefaultQuotaSize());
            AppendValue("offloadPlanFlags", b.getOffloadPlanFlags());
            AppendValue("responseTimeout", b.getResponseTimeout());
            AppendValue("requestRetries", b.getRequestRetries());
            AppendValue("timeFromLastConnection", b.getTimeFromLastConnection());
            AppendValue("smsPerDay", b.getSmsPerDay());
            AppendValue("smsPostponeTime",b.getSmsPostponeTime());
            AppendValue("smsVerificationNumber", b.getSmsVerificationNumber());
            AppendValue("eventsUrl", b.getEventsUrl());
            AppendValue("eventsPort", b.getEventsPort());
            AppendValue("eventsUrlPath", b.getEventsUrlPath());
            AppendValue("eventsFileMaxSize", b.getEventsFileMaxSize());
            AppendValue("eventsFileMaxDays", b.getEventsFileMaxDays());
            AppendValue("eventsFlags", b.getEventsFlags());
        }
        WriteLine();
    }
    
    /**
     * Writes wifi and cell traffic limits on one line, with "X" standing for a missing limit.
     */
    private static void LogFloodgate(Floodgate b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("floodgate: ");
        AppendMaxTraffic("wifi", b.getWifi());
        AppendMaxTraffic("cell", b.getCell());
        WriteLine();
    }
    
    /**
     * Writes the online flag as "true"/"false" together with the long-range value.
     */
    private static void LogFindWifi(ResConnectV10 b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("findWifi: ");
        AppendValue("onlineDisabled",b.getDisableOnlineFw() ? "true" : "false");
        AppendValue("fwLongRange",b.getFwLongRange());
        WriteLine();
    }
    
    /**
     * Appends without RestartLine or WriteLine, so the value joins whatever line lineSb currently
     * holds and appears only if a later WriteLine runs before the next RestartLine.
     */
    private static void LogExtraVirtual(boolean b)
    {
        AppendValue("extraVirtualSessions",b ? "true" : "false");
    }
    
    /**
     * Adds "name=d<day>/w<week>/m<month>", e.g. "wifi=d100/w500/m2000", or "name=X" when there is
     * no limit.
     */
    private static void AppendMaxTraffic(String name, MaxTraffic b)
    {
        AppendName(name);
        if (b == null)
        {
            lineSb.append("X");
        }
        else
        {
            lineSb.append("d").append(b.getDay()).append("/w").append(b.getWeek()).append("/m").append(b.getMonth());
        }
    }

    /**
     * This writes through WfLog.Debug directly instead of WriteLine, so the line is not copied to
     * the monitor log even while monitoring is on.
     */
    private static void LogPublicInfoRes(PublicInfoRes b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("public: ");
        AppendValue("cat", CategoryString(b.getCategory()));
        AppendValue("ugm",  b.getAllowUgm() ? "true" : "false");
        WfLog.Debug(module, lineSb);
    }

    /**
     * Writes the scan id and the bssid in hex for one AP result.
     */
    private static void LogScanResInfo(ScanResInfo b)
    {
        if (b == null)
        {
            return;
        }
        RestartLine("scan: ");
        AppendValue("cnr", b.getCnrId());
        AppendValueAsHex("bssid", b.getBssid());
        WriteLine();
    }

    /**
     * Writes the app fields on one "appInfo:" line; a null info writes nothing.
     */
    private static void LogAppInfo(AppInfo info)
    {
        if (info == null)
        {
            return;
        }
        RestartLine("appInfo: ");
        AppendAppInfo(info);
        WriteLine();
    }

    /**
     * Writes the full OS description: code, version parts, revision, service pack, language and
     * edition.
     */
    private static void LogOsInfo(OsInfoV10 b)
    {
        if (b == null)
        {
            return;
        }
        RestartLine("os: ");
        AppendValue("os", b.getOsCode());
        AppendValue("maj", b.getOsMaj());
        AppendValue("min", b.getOsMin());
        AppendValue("build", b.getOsBuild());
        AppendValue("rev", b.getOsRev());
        AppendValue("sp", b.getOsSp());
        AppendValue("lang", b.getLanguage());
        AppendValue("edit", b.getOsEdit());
        WriteLine();
    }

    /**
     * Writes the short campaign fields on one line, then cookie and referring URL on their own
     * indented lines, each skipped when null.
     */
    private static void LogCmpgn(Cmpgn camp)
    {
        if (camp == null)
        {
            return;
        }
        
        RestartLine("cmpgn: ");
        AppendValue("ch", camp.getChannel());
        AppendValue("cre", camp.getCreative());
        AppendValue("ddate", camp.getDownloadDate());
        AppendValue("id", camp.getId());
        AppendValue("key", camp.getKeyword());
        AppendValue("land", camp.getLandPage());
        WriteLine();
        IncreaseIndent();
        WriteValueLine("cookie", camp.getCookie());
        WriteValueLine("url", camp.getReferringUrl());
        DecreaseIndent();
    }

    /**
     * Writes the mobile network timing and limit settings on one line; the wifi RSSI limit is left
     * out entirely when null.
     */
    private static void LogMobileNetwork(MobileNetwork b)
    {
        if (b == null)
        {
            return;
        }
        RestartLine("mob: ");
        AppendValue("tplgy", b.getTplgyInterval());
        AppendValue("pktc", b.getPacketLimitCell());
        AppendValue("cachc", b.getCacheFilesLimitCell());
        AppendValue("bwic", b.getBwIntervalOnCell());
        AppendValue("pktw", b.getPacketLimitWiFi());
        AppendValue("cachw", b.getCacheFilesLimitWiFi());
        AppendValue("bwiw", b.getBwIntervalOnWifi());
        AppendValue("bwiap", b.getBwIntervalOnAp());
        AppendValue("smdist", b.getMaxDstSncLstTalk());
        AppendValue("smaxtc", b.getMaxTmSncLstTalkCell());
        AppendValue("smaxtw", b.getMaxTmSncLstTalkWifi());
        AppendValue("smint", b.getMinTmPassSncLstTalk());
        AppendRssiLimit("wifi", b.getWifiLimit());
        AppendValue("btrchk", b.getDoBatteryCheck());
        WriteLine();
    }

    /**
     * Sites are numbered from 1, unlike most lists here, which number from 0; each non-null site
     * is written one extra level in.
     */
    private static void LogVerSite(ArrayList<VerSite> lst)
    {
        if (lst == null)
        {
            return;
        }
        
        int num = lst.size();
        RestartLine("Sites: num=");
        lineSb.append(num);
        WriteLine();
        IncreaseIndent();
        for (int i = 0; i < num; ++i)
        {
            RestartLine("Site ");
            lineSb.append(i + 1).append(": ");
            VerSite site = lst.get(i);
            if (site == null)
            {
                lineSb.append("null");
                WriteLine();
            }
            else
            {
                WriteLine();
                IncreaseIndent();
                LogOneVerSite(site);
                DecreaseIndent();
            }
        }
        DecreaseIndent();
    }

    /**
     * Writes the site's request parts; a body is shown as text only when every byte is printable
     * ASCII.
     */
    private static void LogOneVerSite(VerSite verSite)
    {
        if (verSite == null)
        {
            return;
        }
        
        WriteValueLine("name  ", verSite.getName());
        WriteValueLine("url   ", verSite.getUrl());
        WriteValueLine("path  ", verSite.getPath());
        WriteValueLine("hname ", verSite.getHdrName());
        WriteValueLine("hval  ", verSite.getHdrValue());
        byte[] b = verSite.getBody();
        if (b != null)
        {
            boolean foundnonascii = false;
            StringBuilder bsb = new StringBuilder("");
            int blen = b.length;

            for (int i = 0; i < blen; ++i)
            {
                byte bb = b[i];
                // Java bytes are signed, so values from 0x80 up are negative and also count as
                // non-ASCII here.
                if ((bb < 32) || (bb > 126))
                {
                    foundnonascii = true;
                }
                else
                {
                    bsb.append((char) bb);
                }
            }
            // A single non-printable byte replaces the whole text with its length, e.g. a 12-byte
            // body with one 0x00 gives "Binary data, length = 12"; an empty body gives an empty
            // value.
            if (foundnonascii)
            {
                bsb.setLength(0);
                bsb.append("Binary data, length = ");
                bsb.append(blen);
            }
            WriteValueLine("body  ", bsb.toString());
        }
    }

    /**
     * Writes only the server time from the log settings object.
     */
    private static void LogLog(wefi.cl.Log b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("log: ");
        AppendValue("time", b.getServerTime());
        WriteLine();
    }

    /**
     * Writes size, version and flags on one line, then title, description and download location on
     * separate indented lines.
     */
    private static void LogUpdate(Update b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("update: ");
        AppendValue("kb", b.getKbytes());
        AppendValue("ver", b.getWefiVer());
        AppendValue("flags", b.getFlags());
        WriteLine();
        IncreaseIndent();
        WriteValueLine("title", b.getTitle());
        WriteValueLine("desc ", b.getDescr());
        WriteValueLine("host ", b.getHost());
        WriteValueLine("port ", b.getPort());
        WriteValueLine("path ", b.getPath());
        DecreaseIndent();
    }

    /**
     * Writes the last connection offer as a duration.
     */
    private static void LogTopologyGeneralReq(GeneralReq b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("general: ");
        AppendDuration("lastConnOffer", b.getLastConnOffer());
        WriteLine();
    }

    /**
     * Gives the code followed by its name, e.g. "n(?)" when the code maps to no enum constant.
     */
    private static String TConnTypeString(int connType)
    {
        return connType + "(" + TConnType2String(connType) + ")";
    }

    /**
     * Returns "?" when the integer cannot be turned into a TConnType, and falls back to
     * UNSUPPORTED VALUE(n) for a constant not listed in the switch.
     */
    private static String TConnType2String(int t)
    {
        TConnType ct;
        try
        {
            ct = TConnType.FromIntToEnum(t);
        }
        catch (WfException e)
        {
            return "?";
        }
        switch (ct)
        {
        case CNT_CELL:
            return "cell";
        case CNT_LAN:
            return "lan";
        case CNT_WIMAX:
            return "wimax";
        case CNT_NONE:
            return "none(INVALID,SHOULD NEVER SEND THIS TO SERVER)";
        case CNT_WIFI:
            return "wifi";
        default:
            break;
        }
        return UnsupportedValue(t);
    }

    /**
     * Writes error and force flags; when the partition list exists, its size is added to that line
     * and each partition follows on its own indented line, numbered from 1.
     */
    private static void LogCommCacheReq(CommCacheReq b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("CommCache: ");
        AppendValue("error", b.getError());
        AppendValue("force", b.getForce());
        ArrayList<ReqPartition> lst = (ArrayList<ReqPartition>) WeFiHesConv.ToList(b.getPartitionElemReq());
        // Without a list the summary line is still written before returning, so error and force
        // are never lost.
        if (lst == null)
        {
            WriteLine();
            return;
        }
        
        AppendValue("num", lst.size());
        WriteLine();
        IncreaseIndent();
        for (int i = 0, num = lst.size(); i < num; ++i)
        {
            ReqPartition pe = lst.get(i);
            RestartLine("Part ");
            lineSb.append(i+1).append(": ");
            if (pe == null)
            {
                lineSb.append(" null");
            }
            else
            {
                AppendValue("err", pe.getErrIndication());
                AppendValue("time", pe.getTimeStamp());
                AppendValue("name", pe.getPidName());
            }
            WriteLine();
        }
        DecreaseIndent();
    }
    
    /**
     * Numbers APs from 0 and pads indices below 10 with a space so "ap  3:" lines up with "ap
     * 12:"; each non-null AP's scan, connectivity and captive sections follow one level deeper.
     */
    private static void LogApList(ArrayList<ApReq> lst)
    {
        if (lst == null)
        {
            return;
        }
        RestartLine("ap list: num=");
        lineSb.append(lst.size());
        WriteLine();
        IncreaseIndent();
        for (int i = 0, num = lst.size(); i<num; i++)
        {
            ApReq ap = lst.get(i);
            RestartLine("ap ");
            if (i < 10)
            {
                lineSb.append(' ');
            }
            lineSb.append(i).append(":");
            if (ap == null)
            {
                lineSb.append(" null");
                WriteLine();
            }
            else
            {
                WriteLine();
                IncreaseIndent();
                LogScanReqInfo(ap.getScanReq());
                LogConnectivityReq(ap.getConnectivityReq());
                LogCaptiveReq(ap.getCaptiveReq());
                DecreaseIndent();
            }
        }
        DecreaseIndent();
    }

    /**
     * Writes service, login and protocol types for a captive request on one line.
     */
    private static void LogCaptiveReq(CaptiveReq b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("cptv: ");
        AppendValue("service", ServiceTypeString(b.getServiceType()));
        AppendValue("login", LoginTypeString(b.getLoginType()));
        AppendValue("prot", ProtocolTypeString(b.getProtocolType()));
        WriteLine();
    }

    /**
     * Writes access, connected state, client address and DNS on one line.
     */
    private static void LogConnectivityReq(ConnectivityReq b)
    {
        if (b == null)
        {
            return;
        }
        RestartLine("conn: ");
        
        AppendValue("access", AccessString(b.getAccessibility()));
        AppendValue("connected", b.getIsConnected());
        AppendValue("addr", b.getClientIpAddr());
        AppendValue("dns", b.getDns());
        WriteLine();
    }

    /**
     * Writes the request location on one line, including the map type.
     */
    private static void LogLocationReq(LocationReq b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("loc: ");
        AppendValue("lat", b.getLat());
        AppendValue("lng", b.getLongt());
        AppendValue("acrcy", b.getAccuracy());
        AppendValue("speed", b.getSpeed());
        AppendValue("since", b.getMsSince());
        AppendValue("bear", b.getBearing());
        AppendValue("hasSpd",  b.hasSpeed() ? "t" : "f");
        AppendValue("spd", b.getSpeed());
        AppendValue("hasAlt", b.hasAltitude() ? "t" : "f");
        AppendValue("alt", b.getAltitude());
        AppendValue("type", b.getMapType());
        WriteLine();
    }

    /**
     * Writes bssid in hex, encryption, RSSI, profile status and the ssid as text.
     */
    private static void LogScanReqInfo(ScanReqInfo b)
    {
        if (b == null)
        {
            return;
        }

        RestartLine("scan: ");
        AppendValueAsHex("bssid", b.getBssid());
        AppendValue("enc", EncTypeString(b.getEncType()));
        AppendValue("rssi", b.getRssi());
        AppendValue("pfl", ProfileStatusString(b.getProfileStatus()));
        AppendValueAsString("ssid", b.getSsid());
        WriteLine();
    }

    /**
     * Maps encryption codes to short names: pln, unk, wep, wpa, wpa2 or wpa2-enterprise.
     */
    private static String EncTypeString(int value)
    {
        if (value == TEncMode.ENC_NONE.fromEnumToInt())
        {
            return NameAndValue("pln", value);
        }
        if (value == TEncMode.ENC_UNKNOWN.fromEnumToInt())
        {
            return NameAndValue("unk", value);
        }
        if (value == TEncMode.ENC_WEP.fromEnumToInt())
        {
            return NameAndValue("wep", value);
        }
        if (value == TEncMode.ENC_WPA.fromEnumToInt())
        {
            return NameAndValue("wpa", value);
        }
        if (value == TEncMode.ENC_WPA2.fromEnumToInt())
        {
            return NameAndValue("wpa2", value);
        }
        if (value == TEncMode.ENC_WPA2_ENTERPRISE.fromEnumToInt())
        {
            return NameAndValue("wpa2-enterprise", value);
        }
        return UnsupportedValue(value);
    }

    /**
     * Maps profile status codes: no profile, a profile of unknown origin, one created by the app,
     * or one created outside it.
     */
    private static String ProfileStatusString(int val)
    {
        if (val == TProfileStatus.PFS_NO_PROFILE.FromEnumToInt())
        {
            return NameAndValue("no", val);
        }
        if (val == TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT.FromEnumToInt())
        {
            return NameAndValue("yes", val);
        }
        if (val == TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI.FromEnumToInt())
        {
            return NameAndValue("wefi", val);
        }
        if (val == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI.FromEnumToInt())
        {
            return NameAndValue("extrn", val);
        }
        if (val == TProfileStatus.PFS_UNKNOWN.FromEnumToInt())
        {
            return NameAndValue("unknown", val);
        }
        return UnsupportedValue(val);
    }
    
    /**
     * Shows connection filter codes as all, wespot, opn or favorite.
     */
    private static String TConnFilterString(int val)
    {
        if (val == TConnFilter.CFR_NONE.FromEnumToInt())
        {
            return NameAndValue("all", val);
        }
        if (val == TConnFilter.CFR_WESPOT.FromEnumToInt())
        {
            return NameAndValue("wespot", val);
        }
        if (val == TConnFilter.CFR_OPN.FromEnumToInt())
        {
            return NameAndValue("opn", val);
        }
        if (val == TConnFilter.CFR_FAVORITE.FromEnumToInt())
        {
            return NameAndValue("favorite", val);
        }
        return UnsupportedValue(val);
    }
    

    /**
     * Shows partition actions as download, keep, remove or empty.
     */
    private static String TPartitionActionString(int val)
    {
        if (val == TPartitionAction.PTA_DOWNLOAD.FromEnumToInt())
        {
            return NameAndValue("download", val);
        }
        if (val == TPartitionAction.PTA_KEEP.FromEnumToInt())
        {
            return NameAndValue("keep", val);
        }
        if (val == TPartitionAction.PTA_REMOVE.FromEnumToInt())
        {
            return NameAndValue("remove", val);
        }
        if (val == TPartitionAction.PTA_EMPTY.FromEnumToInt())
        {
            return NameAndValue("empty", val);
        }
        return UnsupportedValue(val);
    }

    /**
     * Shows whether a partition file is up to date.
     */
    private static String TFileStatusString(int val)
    {
        if (val == TFileStatus.FST_FILE_NOT_UPDATED.FromEnumToInt())
        {
            return NameAndValue("not_updated", val);
        }
        if (val == TFileStatus.FST_FILE_UPDATED.FromEnumToInt())
        {
            return NameAndValue("updated", val);
        }
        return UnsupportedValue(val);
    }

    
    // ***** All methods below are appending stuff on various levels  *****

    private static int mNumValueInLine;
    
    /**
     * Adds a comma before every value except the first since the last RestartLine, e.g. two calls
     * give "a=1,b=2", and returns the buffer so the caller can append the value.
     */
    private static StringBuilder AppendName(String name)
    {
        if (mNumValueInLine++ > 0)
        {
            lineSb.append(',');
        }
        lineSb.append(name).append("=");
        return lineSb;
    }

    /**
     * Nothing is appended for a null limit, not even the name; otherwise the result is
     * "name=(min,max)".
     */
    private static void AppendRssiLimit(String name, RssiLimit b)
    {
        if (b == null)
        {
            return;
        }
        
        AppendName(name).append('(').append(b.getMin()).append(',').append(b.getMax()).append(')');
    }

    /**
     * Null strings are left out entirely, so the name does not appear either.
     */
    private static void AppendValue (String name, String value)
    {
        AppendValue(name, value, false);
    }

    /**
     * When onOffSwitch is true a null value is still written, and StringBuilder turns it into
     * "name=null".
     */
    private static void AppendValue (String name, String value, boolean onOffSwitch)
    {
        if ( (value == null) && (onOffSwitch == false) )
        {
            return;
        }
        AppendName (name).append(value);
    }

    /**
     * Wraps the value in braces, e.g. "groups={a,b}"; a null value writes nothing.
     */
    private static void AppendCurly (String name, String value)
    {
        if (value == null)
        {
            return;
        }
        AppendName (name).append('{').append(value).append('}');
    }

    /**
     * The cast prints the signed decimal number, e.g. -1, instead of a character.
     */
    private static void AppendValue (String name, byte value)
    {
        AppendName (name).append((int)value);
    }

    private static void AppendValue (String name, short value)
    {
        AppendName (name).append((int)value);
    }

    private static void AppendValue (String name, int value)
    {
        AppendName (name).append(value);
    }

    private static void AppendValue (String name, long value)
    {
        AppendName (name).append(value);
    }

    private static void AppendValue (String name, boolean value)
    {
        AppendName (name).append(value);
    }

    /**
     * Long.toHexString prints lower-case hex without padding, e.g. 255 gives "ff"; a negative
     * value gives its 16-digit two's-complement form.
     */
    private static void AppendValueAsHex (String name, long value)
    {
        AppendName (name).append(Long.toHexString(value));
    }

    /**
     * Appends "name=value" and then the time factory's text in parentheses, so both the raw and
     * the readable time are shown.
     */
    private static void AppendTime (String name, long value)
    {
        AppendValue(name, value);
        TimeFactoryItf tF = TimeGlobals.GetFactory();
        lineSb.append('(');
        String tstr = tF.TimeString(value);
        lineSb.append(tstr);
        lineSb.append(')');
    }

    /**
     * Appends the raw milliseconds and a readable form in parentheses; zero or negative values
     * give "(N/A)".
     */
    private static void AppendDuration (String name, long value)
    {
        long ms, s, m, h, d, y;

        AppendValue(name, value);    // time in millisec
        lineSb.append('(');

        if (value <= 0)
        {
            lineSb.append("N/A");
        }
        else
        {
            if (value < 0)
            {
                lineSb.append('-');
                value = -value;
            }

            // A year here is a fixed 365 days; the days part is shown whenever years are present,
            // even when it is zero.
            y = value / 31536000000L;   // 365 days
            value -= (y * 31536000000L);

            d = value / 86400000L;
            value -= (d * 86400000L);

            h = value / 3600000L;
            value -= (h * 3600000L);

            m = value / 60000L;
            value -= (m * 60000L);

            s = value / 1000L;
            value -= (s * 1000L);

            ms = value;

            if (y > 0)
            {
                lineSb.append(y).append(" years, ");
            }

            if ( (d > 0) || (y > 0) )
            {
                lineSb.append(d).append(" days and ");
            }

            // Hours, minutes and seconds are zero-padded to two digits, and milliseconds to three,
            // e.g. 5 ms gives ".005".
            if (h < 10)
            {
                 lineSb.append('0');
            }
            lineSb.append(h).append(":");

            if (m < 10)
            {
                lineSb.append('0');
            }
            lineSb.append(m).append(":");

            if (s < 10)
            {
                lineSb.append('0');
            }
            lineSb.append(s).append('.');

            if (ms < 100)
            {
                lineSb.append('0');
            }
            
            if (ms < 10)
            {
                lineSb.append('0');
            }
            lineSb.append(ms);
        }

        lineSb.append(')');
    }
    
    private static void AppendValue (String name, double value)
    {
        AppendName (name).append(value);
    }

    /**
     * Builds an Ssid from all the bytes; if that throws, the raw bytes follow "Bad Value: " in
     * colon hex so the value is still visible.
     */
    private static void AppendSsid (String name, byte[] abuf)
    {
        Ssid ssid;

        if (abuf == null)
        {
            return;
        }
        AppendName(name);
        int len = abuf.length;
        try
        {
            ssid = new Ssid(abuf, len);
            lineSb.append(ssid.toString());
        }
        catch (Exception e)
        {
            lineSb.append("Bad Value: ");
            AppendBufAsHex(abuf, len);
        }
    }
    
    /**
     * A null array writes nothing; an empty one writes "name=" with no digits.
     */
    private static void AppendValueAsHex (String name, byte[] abuf)
    {
        if (abuf == null)
        {
            return;
        }

        AppendName(name);
        
        int len = abuf.length;
        AppendBufAsHex (abuf, len);
    }

    // Appends the bytes as colon separated two-digit hex values
    private static void AppendBufAsHex (byte[] abuf, int len)
    {
        int uval;

        for (int i = 0; i < len; ++i)
        {
            // Masking with 0xFF turns the signed byte into 0 to 255, so 0xFF prints as "ff" rather
            // than a negative value.
            uval = abuf[i] & 0xFF;
            if (uval < 16)
            {
                lineSb.append('0');
            }
            lineSb.append(Integer.toHexString(uval));
            lineSb.append(':');
        }
        // Removes the trailing colon left by the loop; with no bytes nothing was appended, so
        // nothing is removed.
        if (len > 0)
        {
            lineSb.deleteCharAt(lineSb.length() - 1);
        }
    }

    /**
     * Appends the app fields to the current line; null strings are skipped.
     */
    private static void AppendAppInfo (AppInfo info)
    {
        AppendValue("pkg", info.getPkg());
        AppendValue("tag", info.getTag());
        AppendValue("app", info.getAppVer());
        AppendValue("wefi", info.getWefiVer());
        AppendValue("cp", info.getCpVer());
        AppendValue("features", info.getFeatures());
        AppendValue("domain", info.getDomain());
    }
    
    /**
     * Bytes 32 to 127 are appended as characters; other bytes, including all negative ones, whose
     * sign-extended char value exceeds 176, are written as "<n>" with n from 0 to 255, e.g. 0xC3
     * gives "<195>".
     */
    private static void AppendValueAsString (String name, byte[] abuf)
    {
        char c;

        if (abuf == null)
        {
            return;
        }
        AppendName(name);
        for (byte b : abuf)
        {
            c = (char) b;
            if ((c < 32) || (c > 176))
            {
                int uval = b & 0xFF;
                lineSb.append("<").append(uval).append(">");
            }
            else
            {
                lineSb.append(c);
            }
        }
    }

    // ***** All methods below write complete lines to the log *****
    
    private static void WriteValueLine (String name, String value)
    {
        // A null value writes no line at all; otherwise the result is "name = value" on a fresh
        // indented line.
        if (value == null)
        {
            return;
        }
        RestartLine("");
        lineSb.append(name).append(" = ").append(value);
        WriteLine();
    }

    /**
     * Numeric values are always written, because a primitive cannot be null.
     */
    private static void WriteValueLine (String name, int value)
    {
        RestartLine("");
        lineSb.append(name).append(" = ").append(value);
        WriteLine();
    }

    private static void WriteValueLine (String name, long value)
    {
        RestartLine("");
        lineSb.append(name).append(" = ").append(value);
        WriteLine();
    }

    /**
     * Writes one time value, raw and formatted, as its own line.
     */
    private static void WriteTimeLine (String name, long value)
    {
        RestartLine("");
        AppendTime(name, value);
        WriteLine();
    }
    
    /**
     * Starts each request section with "[Head] session=..." or "[Head] null", so a missing request
     * is still visible in the log.
     */
    private static void WriteRequestLogLine (RequestV10 req)
    {
        RestartLine("[Head] ");
        if (req == null)
        {
            lineSb.append("null");
        }
        else 
        {
            AppendValue ("session", req.getSessionId());
        }
        WriteLine();
    }

    /**
     * Like the request head line, but also shows the response error field.
     */
    private static void WriteResponseLogLine (ResponseV10 res)
    {
        RestartLine("[Head] ");
        if (res == null)
        {
            lineSb.append("null");
        }
        else
        {
            AppendValue("session", res.getSessionId());
            AppendValue("error", res.getError());
        }
        WriteLine();
    }

    /**
     * Writes the bounding rectangle as "rect=(minLon=..,minLat=..,maxLon=..,maxLat=..)"; a null
     * rectangle writes nothing.
     */
    private static void WriteRectLine (SessionRect rect)
    {
        if (rect != null)
        {
            RestartLine("rect=(");
            AppendValue("minLon", rect.getMinLongt());
            AppendValue("minLat", rect.getMinLat());
            AppendValue("maxLon", rect.getMaxLongt());
            AppendValue("maxLat", rect.getMaxLat());
            lineSb.append(")");
            WriteLine();
        }
    }

    // ***** All methods below are manipulating on lines *****
    
    private static StringBuilder lineSb = new StringBuilder("");
    /**
     * Holds one space per nesting level; RestartLine copies it to the front of every new line.
     */
    private static StringBuilder indent = new StringBuilder("");

    /**
     * Must run before the first Append of each line: it clears the text and resets the comma
     * counter, so the first value has no leading comma.
     */
    private static void RestartLine(String prefix)
    {
        mNumValueInLine = 0;
        lineSb.setLength(0);
        lineSb.append(indent);
        lineSb.append(prefix);
    }
    
    /**
     * Each DoLog calls this first, so every message starts at the left margin whatever indent an
     * earlier message left behind.
     */
    private static void ZeroIndent()
    {
        indent.setLength(0);
    }
    
    private static void IncreaseIndent()
    {
        indent.append(' ');
    }
    
    /**
     * Never drops below zero, so extra calls at the left margin do nothing.
     */
    private static void DecreaseIndent()
    {
        int len = indent.length();
        if (len > 0)
        {
            indent.setLength(len-1);
        }
    }
    
    /**
     * Writes a header line: the text goes after the current indent and is written at once.
     */
    private static void WriteLine(String str)
    {
        RestartLine(str);
        WriteLine();
    }

    /**
     * Writes the buffer without clearing it, so its text stays until the next RestartLine; a
     * buffer with no characters, not even indent, is skipped.
     */
    private static void WriteLine()
    {
        if (lineSb.length() == 0)
        {
            return;
        }
        WfLog.Debug(module, lineSb);
        if (mDoMonitor)
        {
            WfLog.MonNormal(module, lineSb);
        }
    }

    /**
     * Set only during the behavior DoLog calls; while true, WriteLine copies each line to the
     * monitor log as well.
     */
    private static boolean mDoMonitor = false;

    /**
     * Switches monitor copying on or off for all lines written until the next call.
     */
    private static void MonitorAllLines(boolean on)
    {
        mDoMonitor = on;
    }
}
