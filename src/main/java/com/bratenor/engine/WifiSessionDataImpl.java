/*
 * Keeps the VoIP call counters and the start time of the current cellular call, and answers every
 * other getter from the system, EnginePrefs or the OS cell commands at the moment it is called.
 * VoIP events arrive on onVoipCallEvent and cellular call states on Notify; both change state
 * under the instance lock, and the synchronized counter getters read under the same lock. Call
 * time is not held here: each finished call's length goes to EnginePrefs, and GetCallTime reads it
 * back from there. Nothing is cached for the clocks, SIM names, location provider or
 * preference-based values.
 */
package com.bratenor.engine;

import android.os.Build;
import android.os.SystemClock;

import com.bratenor.behave.TCallState;
import com.bratenor.behave.notif.CallState;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.types.WefiSessionDataItf;

/**
 * The session facts the behaviour report carries: call time, VoIP call counts, clocks, the
 * advertising id, the location provider and the SIM names. Read when the report is built.
 */
public class WifiSessionDataImpl implements WefiSessionDataItf {

    /**
     * Created when the class loads, and the private constructor allows no other, so
     * getSessionDataImpl always returns this one object.
     */
    private static final WifiSessionDataImpl s_instance = new WifiSessionDataImpl();

    /**
     * The three counters are only ever incremented; nothing here resets them.
     */
    private long m_sipInitNum;
    private long m_sipDropNum;
    private long m_sipTotalNum;
    /**
     * True from a VOIP_START until the next VOIP_END; a VOIP_END that finds this false is ignored,
     * so repeated ends don't count twice.
     */
    private boolean m_voipCallActive;
    /**
     * Local start time in ms since 1970 of the call being timed; 0 means none, which is why Notify
     * writes a call time only when this is non-zero.
     */
    private long m_callStartTime;

    public static WifiSessionDataImpl getSessionDataImpl() {
        return s_instance;
    }

    private WifiSessionDataImpl() {
    }

    /**
     * Counts VoIP calls: a start counts a call set up, an end the completed call; a start while a
     * call is up counts the earlier call as dropped.
     */
    public synchronized void onVoipCallEvent(WeFiVoipCallEvent event) {
        if (event == WeFiVoipCallEvent.VOIP_START) {
            // Example: START, START, END gives init 2, drop 1, total 1, because the second start
            // still finds the first call active.
            if (m_voipCallActive) {
                m_sipDropNum++;
            }
            m_sipInitNum++;
            m_voipCallActive = true;
        } else if (event == WeFiVoipCallEvent.VOIP_END && m_voipCallActive) {
            m_sipTotalNum++;
            m_voipCallActive = false;
        }
    }

    /**
     * Adds each cellular call's length to the call time: an incoming or outgoing call starts it,
     * the ended call stops it.
     */
    @Override
    public synchronized void Notify(CallState callState) {
        TCallState state = callState.GetCallState();
        if (state == TCallState.CST_INCOMING_CALL || state == TCallState.CST_OUTGOING_CALL) {
            // A second incoming or outgoing state before the end overwrites the start, so only the
            // time from the latest one is counted.
            m_callStartTime = callState.LocalTimeMsSince1970();
        } else if (state == TCallState.CST_ENDED_CALL && m_callStartTime != 0) {
            // Passes this call's length, e.g. start 10,000 ms and end 70,000 ms give 60,000; what
            // EnginePrefs keeps of it is what GetCallTime later returns.
            EnginePrefs.getInstance().setCallTime(callState.LocalTimeMsSince1970() - m_callStartTime);
            // Reset so that a second ended state with no new start writes nothing.
            m_callStartTime = 0;
        }
    }

    @Override
    public long GetCallTime() {
        return EnginePrefs.getInstance().getCallTime();
    }

    @Override
    public synchronized long GetSipInitNum() {
        return m_sipInitNum;
    }

    @Override
    public synchronized long GetSipDropNum() {
        return m_sipDropNum;
    }

    @Override
    public synchronized long GetSipTotalNum() {
        return m_sipTotalNum;
    }

    @Override
    public int GetApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long GetElapsedRealTime() {
        // Milliseconds since boot, deep sleep included, so it keeps counting while the device
        // sleeps.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long GetSrvElapsedRealTime() {
        return EnginePrefs.getInstance().getSrvElapsedRealTime();
    }

    /**
     * The advertising id, only while the data-collection level lets it be sent (as in the register
     * data).
     */
    @Override
    public String GetAdId() {
        EnginePrefs prefs = EnginePrefs.getInstance();
        return prefs.getSendAdvertisingId() ? prefs.getAdvertisingId() : null;
    }

    /**
     * Which fields are sent encrypted: the encrypted collection key when that collection is on.
     */
    @Override
    public String GetEncFields() {
        EnginePrefs prefs = EnginePrefs.getInstance();
        return prefs.getIsCollectEncrypted() ? prefs.getCollectEncryptedKey() : null;
    }

    @Override
    public String GetLocProviderName() {
        WeFiLocation loc = WeFiLocationDetector.getLastLocation();
        // Null both when no location has been kept yet and when the kept one has no provider;
        // otherwise it is the provider's toString().
        return loc != null && loc.getLocationProvider() != null ? loc.getLocationProvider().toString() : null;
    }

    @Override
    public String GetCarrierNameSim1() {
        // SIM and operator names are asked of the OS cell commands on every call; none is cached
        // here.
        return OsObjects.factory().cellCmds().getCarrierNameSim1();
    }

    @Override
    public String GetDisplayNameSim1() {
        return OsObjects.factory().cellCmds().getDisplayNameSim1();
    }

    @Override
    public String GetCarrierNameSim2() {
        return OsObjects.factory().cellCmds().getCarrierNameSim2();
    }

    @Override
    public String GetDisplayNameSim2() {
        return OsObjects.factory().cellCmds().getDisplayNameSim2();
    }

    @Override
    public String GetNetworkOperatorName() {
        return OsObjects.factory().cellCmds().getNetworkOperatorName();
    }
}
