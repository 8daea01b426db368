/*
 * Base for connection-session measurements. On top of MsrBase it adds the traffic counters,
 * throughput figures, signal and link quality, cost and session state that the Wi-Fi, cell and
 * WiMAX subclasses share. A subclass calls Initialize to reset everything, then feeds samples
 * through SetRssi, SetWifiSnr, SetCellSnr and the traffic setters, which keep start, exit, minimum
 * and maximum values. The state leaves through four paths, each calling the MsrBase version first:
 * Copy, ToHessian for the server session object, toEntity/fromEntity for database entities, and
 * ToFile/FromFile for the binary file. Subclasses extend each path the same way, so writer and
 * reader orders must stay matched.
 */
package com.bratenor.behave;

import com.bratenor.InetStateTracer;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;

import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.ConnMeasurementEntity;

import wefi.cl.CnrScan;
import wefi.cl.ConnSession;
import wefi.cl.NetQuality;
import wefi.cl.WifiSession;

/**
 * A measurement of one connection session (Wi-Fi, cell or WiMAX): its traffic, throughput, signal,
 * quality, cost and Internet state, on top of the common MsrBase fields.
 */
abstract public class ConnMeasurement extends MsrBase
{
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);

    // traffic
    private long rx;
    private long tx;
    private long incRx;
    private long incTx;
    private long startAbsRx;
    private long startAbsTx;
    private long endAbsRx;
    private long endAbsTx;
    private long negDeltaRx;
    private long negDeltaTx;
    private long posDeltaRx;
    private long posDeltaTx;
    /**
     * Sent and stored as given; Initialize resets it to 0.
     */
    private int usedApi;
    public long wefiRx; // WeFi's own traffic during the session
    public long wefiTx;
    public long wefiEngRx; // traffic of the engine itself
    public long wefiEngTx;

    // throughput, bits per second
    public long maxRxThrpt;
    public long maxTxThrpt;
    public long wAvgRxThrpt;
    public long wAvgTxThrpt;
    /**
     * Byte forms of the maximum throughputs, kept next to the bits-per-second values and carried
     * through every persistence path.
     */
    public long maxRxThrptBytes;
    public long maxTxThrptBytes;
    public long thrptTimeMilli;

    // quality
    public int bw = -1; // -1 while no bandwidth was measured
    public int latency = -1; // negative while no latency was reported
    public int wAvgLatency;
    /**
     * -1 until a grade is set.
     */
    public int connectedGrade = -1;
    /**
     * SetRssi drives the RSSI statistics. SetRssi does not update avgRssi, which only travels
     * through copy and persistence.
     */
    public int startRssi;
    public int curRssi;
    public int minRssi;
    public int maxRssi;
    public int avgRssi;
    /**
     * Set by the first valid RSSI. Until then start, minimum and maximum stay 0 and are not real
     * readings.
     */
    public boolean mvalidRssiFound;
    /**
     * SetWifiSnr drives the link-speed statistics, and mLinkSpeedFound below marks their first
     * reading.
     */
    public int startLinkSpeed;
    public int exitLinkSpeed;
    public int minLinkSpeed;
    public int maxLinkSpeed;
    public int avgLinkSpeed;
    /**
     * SetCellSnr drives the BER and Ec/Io statistics, and mSnrFound marks their first reading.
     */
    public int startBer;
    public int exitBer;
    public int maxBer;
    public int startEcio;
    public int exitEcio;
    public int minEcio;
    /**
     * Neither flag goes to the Hessian object or the entity; fromEntity rebuilds them from the
     * values.
     */
    private boolean mLinkSpeedFound;
    private boolean mSnrFound;

    // cost
    public double mCapex;
    public double mOpex;
    public double capexTrafficCost;
    public double opexTrafficCost;
    /**
     * -1 until SetOpnParams gives a network.
     */
    public int opnNetworkId = -1;

    // state
    public byte disconnectReason;
    /**
     * A TInetState number held as a byte. It is protected so subclasses can read it, and it is
     * kept across a virtual Initialize.
     */
    protected byte inetState;
    public boolean ignoreThis; // a measurement to drop at conclusion, e.g. after a time jump
    public TCandidateType bestCandidateType = TCandidateType.CND_UNKNOWN;
    /**
     * Null after Initialize. Copy and ToHessian pass it through BehaveUtils.CopyCnrScan instead of
     * sharing the reference, while toEntity hands over the reference itself.
     */
    public CnrScan bestCandidateGradeCnr;
    public TActiveModeType activeMode = TActiveModeType.AMT_UNKNOWN;
    public TServerTalkStatus serverTalkStatus = TServerTalkStatus.STS_NOT_STARTED_YET;
    public boolean deviceSupports5g;
    /**
     * Sent to the server and persisted as set by SetCreateExtraVirtualSessions; Initialize clears
     * it.
     */
    private boolean createExtraVirtualSessions;
    /**
     * True only when Initialize ran with VS_VIRTUAL_SESSION, or when a saved state restored it
     * that way.
     */
    private boolean mVirtual;
    /**
     * Not written to the Hessian object, the entity or the file. Initialize clears it and only
     * Copy carries it over.
     */
    private boolean mFromPreviousWeFiRun;

    /**
     * Package-private, so only classes in this package can subclass. The field defaults matter
     * little, because CellMeasurement.Create runs Initialize right after construction.
     */
    ConnMeasurement()
    {
        super();
    }

    /**
     * A virtual session keeps the Internet state of the session it continues; all the counters
     * start again.
     */
    @Override
    public void Initialize(TVirtualSession virtualSession)
    {
        super.Initialize(virtualSession);
        if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION)
        {
            // Only a non-virtual session starts with an unknown Internet state; any other
            // TVirtualSession value keeps the current one.
            inetState = (byte) TInetState.INS_UNKNOWN.FromEnumToInt();
        }
        mVirtual = (virtualSession == TVirtualSession.VS_VIRTUAL_SESSION);
        // Cleared on every reset; only SetIsFromPreviousWeFiRun sets it again.
        mFromPreviousWeFiRun = false;
        rx = tx = incRx = incTx = 0;
        startAbsRx = startAbsTx = endAbsRx = endAbsTx = 0;
        negDeltaRx = negDeltaTx = posDeltaRx = posDeltaTx = 0;
        usedApi = 0;
        wefiRx = wefiTx = wefiEngRx = wefiEngTx = 0;
        maxRxThrpt = maxTxThrpt = wAvgRxThrpt = wAvgTxThrpt = 0;
        maxRxThrptBytes = maxTxThrptBytes = thrptTimeMilli = 0;
        // The -1 values mark bandwidth, latency and grade as not measured yet, unlike the
        // counters, which restart at 0.
        bw = -1;
        latency = -1;
        wAvgLatency = 0;
        connectedGrade = -1;
        startRssi = curRssi = minRssi = maxRssi = avgRssi = 0;
        // Clearing the found-flags lets the next readings become the new start, minimum and
        // maximum.
        mvalidRssiFound = false;
        startLinkSpeed = exitLinkSpeed = minLinkSpeed = maxLinkSpeed = avgLinkSpeed = 0;
        mLinkSpeedFound = false;
        startBer = exitBer = maxBer = startEcio = exitEcio = minEcio = 0;
        mSnrFound = false;
        mCapex = mOpex = capexTrafficCost = opexTrafficCost = 0;
        opnNetworkId = -1;
        disconnectReason = (byte) TDisconnectReason.DSR_UNKNOWN.FromEnumToInt();
        ignoreThis = false;
        bestCandidateType = TCandidateType.CND_UNKNOWN;
        bestCandidateGradeCnr = null;
        activeMode = TActiveModeType.AMT_UNKNOWN;
        serverTalkStatus = TServerTalkStatus.STS_NOT_STARTED_YET;
        deviceSupports5g = false;
        createExtraVirtualSessions = false;
    }

    /**
     * Copies every value field by field, the private flags included, after MsrBase's own copy.
     * Primitives and enums are assigned directly because they cannot be shared in a mutable way.
     */
    public void Copy(final ConnMeasurement other)
    {
        super.Copy(other);
        rx = other.rx; tx = other.tx; incRx = other.incRx; incTx = other.incTx;
        startAbsRx = other.startAbsRx; startAbsTx = other.startAbsTx; endAbsRx = other.endAbsRx; endAbsTx = other.endAbsTx;
        negDeltaRx = other.negDeltaRx; negDeltaTx = other.negDeltaTx; posDeltaRx = other.posDeltaRx; posDeltaTx = other.posDeltaTx;
        usedApi = other.usedApi;
        wefiRx = other.wefiRx; wefiTx = other.wefiTx; wefiEngRx = other.wefiEngRx; wefiEngTx = other.wefiEngTx;
        maxRxThrpt = other.maxRxThrpt; maxTxThrpt = other.maxTxThrpt; wAvgRxThrpt = other.wAvgRxThrpt; wAvgTxThrpt = other.wAvgTxThrpt;
        maxRxThrptBytes = other.maxRxThrptBytes; maxTxThrptBytes = other.maxTxThrptBytes; thrptTimeMilli = other.thrptTimeMilli;
        bw = other.bw; latency = other.latency; wAvgLatency = other.wAvgLatency; connectedGrade = other.connectedGrade;
        startRssi = other.startRssi; curRssi = other.curRssi; minRssi = other.minRssi; maxRssi = other.maxRssi; avgRssi = other.avgRssi;
        mvalidRssiFound = other.mvalidRssiFound;
        startLinkSpeed = other.startLinkSpeed; exitLinkSpeed = other.exitLinkSpeed; minLinkSpeed = other.minLinkSpeed;
        maxLinkSpeed = other.maxLinkSpeed; avgLinkSpeed = other.avgLinkSpeed; mLinkSpeedFound = other.mLinkSpeedFound;
        startBer = other.startBer; exitBer = other.exitBer; maxBer = other.maxBer;
        startEcio = other.startEcio; exitEcio = other.exitEcio; minEcio = other.minEcio; mSnrFound = other.mSnrFound;
        mCapex = other.mCapex; mOpex = other.mOpex; capexTrafficCost = other.capexTrafficCost; opexTrafficCost = other.opexTrafficCost;
        opnNetworkId = other.opnNetworkId;
        disconnectReason = other.disconnectReason; inetState = other.inetState; ignoreThis = other.ignoreThis;
        bestCandidateType = other.bestCandidateType;
        // The scan record goes through BehaveUtils.CopyCnrScan instead of being assigned, so the
        // two objects do not share it.
        bestCandidateGradeCnr = BehaveUtils.CopyCnrScan(other.bestCandidateGradeCnr);
        activeMode = other.activeMode; serverTalkStatus = other.serverTalkStatus; deviceSupports5g = other.deviceSupports5g;
        createExtraVirtualSessions = other.createExtraVirtualSessions; mVirtual = other.mVirtual;
        mFromPreviousWeFiRun = other.mFromPreviousWeFiRun;
    }

    // ---------------------------------------------------------------------------------------------
    // traffic
    public long GetRx() { return rx; }
    public void SetRx(long v) { rx = v; }
    public long GetTx() { return tx; }
    public void SetTx(long v) { tx = v; }
    public long GetIncRx() { return incRx; }
    public void SetIncRx(long v) { incRx = v; }
    public long GetIncTx() { return incTx; }
    public void SetIncTx(long v) { incTx = v; }
    public long GetStartAbsRx() { return startAbsRx; }
    public void SetStartAbsRx(long v) { startAbsRx = v; }
    public long GetStartAbsTx() { return startAbsTx; }
    public void SetStartAbsTx(long v) { startAbsTx = v; }
    public long GetEndAbsRx() { return endAbsRx; }
    public void SetEndAbsRx(long v) { endAbsRx = v; }
    public long GetEndAbsTx() { return endAbsTx; }
    public void SetEndAbsTx(long v) { endAbsTx = v; }
    public long GetNegDeltaRx() { return negDeltaRx; }
    public void SetNegDeltaRx(long v) { negDeltaRx = v; }
    public long GetNegDeltaTx() { return negDeltaTx; }
    public void SetNegDeltaTx(long v) { negDeltaTx = v; }
    public long GetPosDeltaRx() { return posDeltaRx; }
    public void SetPosDeltaRx(long v) { posDeltaRx = v; }
    public long GetPosDeltaTx() { return posDeltaTx; }
    public void SetPosDeltaTx(long v) { posDeltaTx = v; }
    public int GetUsedApi() { return usedApi; }
    public void SetUsedApi(int v) { usedApi = v; }

    /**
     * The engine's own traffic accumulates over the session.
     */
    public void UpdateWefiEngTraffic(long rxByteCount, long txByteCount)
    {
        // Adds to the running totals: 1000 bytes and then 500 bytes give wefiEngRx 1500.
        // Initialize is the only shown reset.
        wefiEngRx += rxByteCount;
        wefiEngTx += txByteCount;
    }

    // ---------------------------------------------------------------------------------------------
    // signal

    /**
     * The last value is kept whatever its validity. Start, minimum and maximum count valid values
     * only; the first valid one is the start.
     */
    public void SetRssi(int rssi, boolean isValid)
    {
        // Example: (-70, valid), (-80, invalid), (-60, valid) leave start -70, min -70, max -60
        // and current -60. Had the last call been invalid, current would hold the invalid value,
        // and ToHessian reports current as the exit signal.
        curRssi = rssi;
        if (!isValid)
            return;
        if (!mvalidRssiFound)
        {
            mvalidRssiFound = true;
            startRssi = minRssi = maxRssi = rssi;
        }
        else
        {
            if (rssi < minRssi) minRssi = rssi;
            if (rssi > maxRssi) maxRssi = rssi;
        }
    }

    public void SetWifiSnr(int linkSpeed)
    {
        // There is no validity flag, so every value counts, 0 included, and the first call after
        // Initialize sets start, minimum and maximum. Example: 54, 24, 72 give start 54, min 24,
        // max 72 and exit 72.
        exitLinkSpeed = linkSpeed;
        if (!mLinkSpeedFound)
        {
            mLinkSpeedFound = true;
            startLinkSpeed = minLinkSpeed = maxLinkSpeed = linkSpeed;
        }
        else
        {
            if (linkSpeed < minLinkSpeed) minLinkSpeed = linkSpeed;
            if (linkSpeed > maxLinkSpeed) maxLinkSpeed = linkSpeed;
        }
    }

    public int GetLastLinkSpeed()
    {
        return exitLinkSpeed;
    }

    /**
     * The bit error rate (GSM) and Ec/Io (3G) of the cell: the worst of each is the highest BER and
     * the lowest Ec/Io.
     */
    public void SetCellSnr(int ber, int ecio)
    {
        exitBer = ber;
        exitEcio = ecio;
        // Example: (2, -10), then (5, -14), then (1, -8) give start 2/-10, max BER 5, min Ec/Io
        // -14 and exit 1/-8.
        if (!mSnrFound)
        {
            mSnrFound = true;
            startBer = maxBer = ber;
            startEcio = minEcio = ecio;
        }
        else
        {
            if (ber > maxBer) maxBer = ber;
            if (ecio < minEcio) minEcio = ecio;
        }
    }

    public int GetLastBer()
    {
        return exitBer;
    }

    public int GetLastEcio()
    {
        return exitEcio;
    }

    // ---------------------------------------------------------------------------------------------
    // state

    public byte inetState()
    {
        // Returns the raw stored byte, not a TInetState, so a caller needs the enum's numbering to
        // read it.
        return inetState;
    }

    public void setInetState(TInetState state, final String ssid)
    {
        inetState = (byte) state.FromEnumToInt();
        // The ssid is used only for the InetStateTracer log line and is not stored.
        InetStateTracer.INSTANCE.logInetstate(ssid, "ConnMeasurement", "setInetState", state.name());
    }

    public void SetOpnParams(double capex, double opex, int networkId)
    {
        mCapex = capex;
        mOpex = opex;
        opnNetworkId = networkId;
    }

    public void SetActiveMode(TScreenState screenState)
    {
        // Only SST_SCREEN_ON means active; every other screen state gives standby.
        activeMode = (screenState == TScreenState.SST_SCREEN_ON) ? TActiveModeType.AMT_ACTIVE : TActiveModeType.AMT_STANDBY;
    }

    public void SetCreateExtraVirtualSessions(boolean value)
    {
        createExtraVirtualSessions = value;
    }

    /**
     * The session was restored at WeFi start and continues the one of the previous run.
     */
    public void SetIsFromPreviousWeFiRun()
    {
        mFromPreviousWeFiRun = true;
    }

    public boolean IsFromPreviousWeFiRun()
    {
        return mFromPreviousWeFiRun;
    }

    /**
     * True once the session has lasted maxSessionMilli or more.
     */
    public boolean BeyondLatestTime(long currLocal, long maxSessionMilli)
    {
        // With crTmLcl from MsrBase at 1,000,000 and a limit of 1,800,000 ms, the check turns true
        // at local time 2,800,000. When crTmLcl is 0 or less it is always false.
        return crTmLcl > 0 && currLocal - crTmLcl >= maxSessionMilli;
    }

    // ---------------------------------------------------------------------------------------------
    // persistence

    void ToHessian(ConnSession hessianObj, TConnType connType)
    {
        // Package-private. Each subclass passes its own ConnSession subtype and connection type,
        // so the common fields are filled in one place.
        super.ToHessian(hessianObj);

        hessianObj.setDisconnectReason(disconnectReason);
        hessianObj.setConnectedGrade(connectedGrade);
        hessianObj.setRx(rx);
        hessianObj.setTx(tx);
        hessianObj.setUsedApi(usedApi);
        hessianObj.setIncRx(incRx);
        hessianObj.setIncTx(incTx);
        hessianObj.setStartAbsRx(startAbsRx);
        hessianObj.setStartAbsTx(startAbsTx);
        hessianObj.setEndAbsRx(endAbsRx);
        hessianObj.setEndAbsTx(endAbsTx);
        hessianObj.setNegDeltaRx(negDeltaRx);
        hessianObj.setNegDeltaTx(negDeltaTx);
        hessianObj.setPosDeltaRx(posDeltaRx);
        hessianObj.setPosDeltaTx(posDeltaTx);
        hessianObj.setWefiRx(wefiRx);
        hessianObj.setWefiTx(wefiTx);
        hessianObj.setWefiEngRx(wefiEngRx);
        hessianObj.setWefiEngTx(wefiEngTx);

        // Signal, throughput, BER/Ec/Io and link-speed figures travel in a nested NetQuality
        // object. startRssi goes out as the signal and curRssi as the exit signal.
        NetQuality quality = new NetQuality();
        quality.setBw(bw);
        quality.setLatency(latency);
        quality.setWAvgLatency(wAvgLatency);
        quality.setSignal(startRssi);
        quality.setMinSignal(minRssi);
        quality.setMaxSignal(maxRssi);
        quality.setExitSignal(curRssi);
        quality.setAvgSignal(avgRssi);
        quality.setMaxRxThrpt(maxRxThrpt);
        quality.setMaxTxThrpt(maxTxThrpt);
        quality.setWAvgRxThrpt(wAvgRxThrpt);
        quality.setWAvgTxThrpt(wAvgTxThrpt);
        quality.setMaxRxThrptBytes(maxRxThrptBytes);
        quality.setMaxTxThrptBytes(maxTxThrptBytes);
        quality.setThrptTimeMilli(thrptTimeMilli);
        quality.setStartBer(startBer);
        quality.setExitBer(exitBer);
        quality.setMaxBer(maxBer);
        quality.setStartEcio(startEcio);
        quality.setExitEcio(exitEcio);
        quality.setMinEcio(minEcio);
        quality.setStartLinkSpeed(startLinkSpeed);
        quality.setExitLinkSpeed(exitLinkSpeed);
        quality.setMinLinkSpeed(minLinkSpeed);
        quality.setMaxLinkSpeed(maxLinkSpeed);
        quality.setAvgLinkSpeed(avgLinkSpeed);
        hessianObj.setQuality(quality);

        hessianObj.setCapexTrafficCost(capexTrafficCost);
        hessianObj.setOpexTrafficCost(opexTrafficCost);
        hessianObj.setOpnNetworkId(opnNetworkId);
        hessianObj.setServerTalkStatus(serverTalkStatus.FromEnumToInt());
        hessianObj.setBestCandidateGradeCnr(BehaveUtils.CopyCnrScan(bestCandidateGradeCnr));
        hessianObj.setBestCandidateType(bestCandidateType.FromEnumToInt());
        hessianObj.setInetState(inetState);
        // The cast is made only for Wi-Fi, so the object must be a WifiSession whenever CNT_WIFI
        // is passed. Other types skip the active mode.
        if (connType == TConnType.CNT_WIFI)
            ((WifiSession) hessianObj).setActiveMode(activeMode.FromEnumToInt());
        hessianObj.setCreateExtraVirtualSessions(createExtraVirtualSessions);
        hessianObj.setDeviceSupports5G(deviceSupports5g);

    }

    @Override
    public void toEntity(BehaviorBaseEntity target)
    {
        super.toEntity(target);
        // The target must be a ConnMeasurementEntity, or the cast throws ClassCastException.
        ConnMeasurementEntity e = (ConnMeasurementEntity) target;
        e.setRx(rx); e.setTx(tx); e.setIncRx(incRx); e.setIncTx(incTx);
        e.setStartAbsRx(startAbsRx); e.setStartAbsTx(startAbsTx); e.setEndAbsRx(endAbsRx); e.setEndAbsTx(endAbsTx);
        e.setNegDeltaRx(negDeltaRx); e.setNegDeltaTx(negDeltaTx); e.setPosDeltaRx(posDeltaRx); e.setPosDeltaTx(posDeltaTx);
        e.setUsedApi(usedApi);
        e.setWefiRx(wefiRx); e.setWefiTx(wefiTx); e.setWefiEngRx(wefiEngRx); e.setWefiEngTx(wefiEngTx);
        e.setMaxRxThrpt(maxRxThrpt); e.setMaxTxThrpt(maxTxThrpt); e.setWAvgRxThrpt(wAvgRxThrpt); e.setWAvgTxThrpt(wAvgTxThrpt);
        e.setMaxRxThrptBytes(maxRxThrptBytes); e.setMaxTxThrptBytes(maxTxThrptBytes); e.setThrptTimeMilli(thrptTimeMilli);
        e.setBw(bw); e.setLatency(latency); e.setWAvgLatency(wAvgLatency); e.setConnectedGrade(connectedGrade);
        e.setStartRssi(startRssi); e.setCurRssi(curRssi); e.setMinRssi(minRssi); e.setMaxRssi(maxRssi); e.setAvgRssi(avgRssi);
        e.setMvalidRssiFound(mvalidRssiFound);
        e.setStartLinkSpeed(startLinkSpeed); e.setExitLinkSpeed(exitLinkSpeed); e.setMinLinkSpeed(minLinkSpeed);
        e.setMaxLinkSpeed(maxLinkSpeed); e.setAvgLinkSpeed(avgLinkSpeed);
        e.setStartBer(startBer); e.setExitBer(exitBer); e.setMaxBer(maxBer);
        e.setStartEcio(startEcio); e.setExitEcio(exitEcio); e.setMinEcio(minEcio);
        e.setMCapex(mCapex); e.setMOpex(mOpex); e.setCapexTrafficCost(capexTrafficCost); e.setOpexTrafficCost(opexTrafficCost);
        e.setOpnNetworkId(opnNetworkId);
        e.setDisconnectReason(disconnectReason);
        // The byte goes through InetState, so a number TInetState cannot map is stored as
        // INS_UNKNOWN.
        e.setTInetState(InetState(inetState));
        e.setIgnoreThis(ignoreThis);
        e.setBestCandidateType(bestCandidateType);
        e.setBestCandidateGradeCnr(bestCandidateGradeCnr);
        e.setActiveMode(activeMode);
        e.setDeviceSupports5g(deviceSupports5g);
        e.setCreateExtraVirtualSessions(createExtraVirtualSessions);
        e.setMVirtual(mVirtual);
    }

    @Override
    public void fromEntity(BehaviorBaseEntity source)
    {
        super.fromEntity(source);
        ConnMeasurementEntity e = (ConnMeasurementEntity) source;
        rx = e.getRx(); tx = e.getTx(); incRx = e.getIncRx(); incTx = e.getIncTx();
        startAbsRx = e.getStartAbsRx(); startAbsTx = e.getStartAbsTx(); endAbsRx = e.getEndAbsRx(); endAbsTx = e.getEndAbsTx();
        negDeltaRx = e.getNegDeltaRx(); negDeltaTx = e.getNegDeltaTx(); posDeltaRx = e.getPosDeltaRx(); posDeltaTx = e.getPosDeltaTx();
        usedApi = e.getUsedApi();
        wefiRx = e.getWefiRx(); wefiTx = e.getWefiTx(); wefiEngRx = e.getWefiEngRx(); wefiEngTx = e.getWefiEngTx();
        maxRxThrpt = e.getMaxRxThrpt(); maxTxThrpt = e.getMaxTxThrpt(); wAvgRxThrpt = e.getWAvgRxThrpt(); wAvgTxThrpt = e.getWAvgTxThrpt();
        maxRxThrptBytes = e.getMaxRxThrptBytes(); maxTxThrptBytes = e.getMaxTxThrptBytes(); thrptTimeMilli = e.getThrptTimeMilli();
        bw = e.getBw(); latency = e.getLatency(); wAvgLatency = e.getWAvgLatency(); connectedGrade = e.getConnectedGrade();
        startRssi = e.getStartRssi(); curRssi = e.getCurRssi(); minRssi = e.getMinRssi(); maxRssi = e.getMaxRssi(); avgRssi = e.getAvgRssi();
        mvalidRssiFound = e.getMvalidRssiFound();
        startLinkSpeed = e.getStartLinkSpeed(); exitLinkSpeed = e.getExitLinkSpeed(); minLinkSpeed = e.getMinLinkSpeed();
        maxLinkSpeed = e.getMaxLinkSpeed(); avgLinkSpeed = e.getAvgLinkSpeed();
        // The found-flag is rebuilt from the values. Start 0 and exit 0 read back as not found, so
        // the next SetWifiSnr starts the statistics over; a start of 54 restores it as found.
        mLinkSpeedFound = startLinkSpeed != 0 || exitLinkSpeed != 0;
        startBer = e.getStartBer(); exitBer = e.getExitBer(); maxBer = e.getMaxBer();
        startEcio = e.getStartEcio(); exitEcio = e.getExitEcio(); minEcio = e.getMinEcio();
        // The same rule for BER and Ec/Io: all four at 0 means no reading was seen.
        mSnrFound = startBer != 0 || exitBer != 0 || startEcio != 0 || exitEcio != 0;
        mCapex = e.getMCapex(); mOpex = e.getMOpex(); capexTrafficCost = e.getCapexTrafficCost(); opexTrafficCost = e.getOpexTrafficCost();
        opnNetworkId = e.getOpnNetworkId();
        disconnectReason = e.getDisconnectReason();
        // A null enum in the entity falls back to its unknown value, here and on the next lines.
        inetState = (byte) (e.getTInetState() != null ? e.getTInetState() : TInetState.INS_UNKNOWN).FromEnumToInt();
        ignoreThis = e.getIgnoreThis();
        bestCandidateType = e.getBestCandidateType() != null ? e.getBestCandidateType() : TCandidateType.CND_UNKNOWN;
        bestCandidateGradeCnr = e.getBestCandidateGradeCnr();
        activeMode = e.getActiveMode() != null ? e.getActiveMode() : TActiveModeType.AMT_UNKNOWN;
        deviceSupports5g = e.getDeviceSupports5g();
        createExtraVirtualSessions = e.getCreateExtraVirtualSessions();
        mVirtual = e.getMVirtual();
    }

    /**
     * Turns a stored byte into TInetState, mapping an unknown number to INS_UNKNOWN instead of
     * throwing.
     */
    private static TInetState InetState(byte value)
    {
        try
        {
            return TInetState.FromIntToEnum(value);
        }
        catch (WfException e)
        {
            return TInetState.INS_UNKNOWN;
        }
    }

    /**
     * Written after the MsrBase fields; FromFile reads them back in the same order.
     */
    @Override
    public void ToFile(WfBinFileWriter out) throws IOException
    {
        super.ToFile(out);
        // Longs come first, then ints, booleans, two bytes and the scan. Doubles are stored as
        // their raw bits so the exact value comes back. A new field must be added at the same
        // place in FromFile.
        long[] longs = {rx, tx, incRx, incTx, startAbsRx, startAbsTx, endAbsRx, endAbsTx, negDeltaRx, negDeltaTx,
                posDeltaRx, posDeltaTx, wefiRx, wefiTx, wefiEngRx, wefiEngTx, maxRxThrpt, maxTxThrpt, wAvgRxThrpt,
                wAvgTxThrpt, maxRxThrptBytes, maxTxThrptBytes, thrptTimeMilli, Double.doubleToLongBits(mCapex),
                Double.doubleToLongBits(mOpex), Double.doubleToLongBits(capexTrafficCost), Double.doubleToLongBits(opexTrafficCost)};
        for (long v : longs)
            out.WriteInt64(v);
        int[] ints = {usedApi, bw, latency, wAvgLatency, connectedGrade, startRssi, curRssi, minRssi, maxRssi, avgRssi,
                startLinkSpeed, exitLinkSpeed, minLinkSpeed, maxLinkSpeed, avgLinkSpeed, startBer, exitBer, maxBer,
                startEcio, exitEcio, minEcio, opnNetworkId, bestCandidateType.FromEnumToInt(), activeMode.FromEnumToInt(),
                serverTalkStatus.FromEnumToInt()};
        for (int v : ints)
            out.WriteInt32(v);
        boolean[] flags = {mvalidRssiFound, mLinkSpeedFound, mSnrFound, ignoreThis, deviceSupports5g,
                createExtraVirtualSessions, mVirtual};
        for (boolean v : flags)
            out.WriteBoolean(v);
        out.WriteInt8(disconnectReason);
        out.WriteInt8(inetState);
        // The scan is the last item of this class: BehaveUtils.WriteCnrScan writes it and
        // BehaveUtils.ReadCnrScan reads it back.
        BehaveUtils.WriteCnrScan(out, bestCandidateGradeCnr);
    }

    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException
    {
        // Here localMinusServer is used only by MsrBase; the fields below are read back exactly as
        // written.
        super.FromFile(in, localMinusServer);
        rx = in.ReadInt64(); tx = in.ReadInt64(); incRx = in.ReadInt64(); incTx = in.ReadInt64();
        startAbsRx = in.ReadInt64(); startAbsTx = in.ReadInt64(); endAbsRx = in.ReadInt64(); endAbsTx = in.ReadInt64();
        negDeltaRx = in.ReadInt64(); negDeltaTx = in.ReadInt64(); posDeltaRx = in.ReadInt64(); posDeltaTx = in.ReadInt64();
        wefiRx = in.ReadInt64(); wefiTx = in.ReadInt64(); wefiEngRx = in.ReadInt64(); wefiEngTx = in.ReadInt64();
        maxRxThrpt = in.ReadInt64(); maxTxThrpt = in.ReadInt64(); wAvgRxThrpt = in.ReadInt64(); wAvgTxThrpt = in.ReadInt64();
        maxRxThrptBytes = in.ReadInt64(); maxTxThrptBytes = in.ReadInt64(); thrptTimeMilli = in.ReadInt64();
        // longBitsToDouble reverses doubleToLongBits exactly, so the costs return bit for bit.
        mCapex = Double.longBitsToDouble(in.ReadInt64()); mOpex = Double.longBitsToDouble(in.ReadInt64());
        capexTrafficCost = Double.longBitsToDouble(in.ReadInt64()); opexTrafficCost = Double.longBitsToDouble(in.ReadInt64());
        usedApi = in.ReadInt32(); bw = in.ReadInt32(); latency = in.ReadInt32(); wAvgLatency = in.ReadInt32();
        connectedGrade = in.ReadInt32();
        startRssi = in.ReadInt32(); curRssi = in.ReadInt32(); minRssi = in.ReadInt32(); maxRssi = in.ReadInt32(); avgRssi = in.ReadInt32();
        startLinkSpeed = in.ReadInt32(); exitLinkSpeed = in.ReadInt32(); minLinkSpeed = in.ReadInt32();
        maxLinkSpeed = in.ReadInt32(); avgLinkSpeed = in.ReadInt32();
        startBer = in.ReadInt32(); exitBer = in.ReadInt32(); maxBer = in.ReadInt32();
        startEcio = in.ReadInt32(); exitEcio = in.ReadInt32(); minEcio = in.ReadInt32();
        opnNetworkId = in.ReadInt32();
        // The three enum numbers are held as ints and converted only after the whole record is
        // read. A bad value therefore throws IOException only once the stream is past this
        // record's fields.
        int candidateType = in.ReadInt32();
        int activeModeType = in.ReadInt32();
        int talkStatus = in.ReadInt32();
        mvalidRssiFound = in.ReadBoolean(); mLinkSpeedFound = in.ReadBoolean(); mSnrFound = in.ReadBoolean();
        ignoreThis = in.ReadBoolean(); deviceSupports5g = in.ReadBoolean(); createExtraVirtualSessions = in.ReadBoolean();
        mVirtual = in.ReadBoolean();
        disconnectReason = in.ReadInt8();
        // Read as a raw byte, without checking it against TInetState.
        inetState = in.ReadInt8();
        bestCandidateGradeCnr = BehaveUtils.ReadCnrScan(in);
        try
        {
            bestCandidateType = TCandidateType.FromIntToEnum(candidateType);
            activeMode = TActiveModeType.FromIntToEnum(activeModeType);
            serverTalkStatus = TServerTalkStatus.FromIntToEnum(talkStatus);
        }
        catch (WfException exc)
        {
            throw new IOException("Bad value in measurement file: " + exc.toString());
        }
    }
}
