/*
 * Tracks the reason for one disconnect event, either from a WiFi AP or from cell when the AP is
 * null. A holder starts with DSR_UNKNOWN and records its creation time. Callers find the holder
 * for an event through isMatch, set its end time, and offer reasons through setDisconnectReason,
 * which keeps a new reason only when its priority is strictly higher. The resulting
 * WfDisconnectReason is read back with getWfDisconnectReason.
 */
package com.bratenor.engine.statistics;

import com.bratenor.behave.WfDisconnectReason;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * holder of a disconnect event reason; keeps the highest priority reason reported.
 */
class DisconnectReasonHolder {
    // the statistics logger
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics); 

    private WfDisconnectReason m_reason;
    private WeFiAPInfo m_ap;
    // creation time 
    private long m_creationTm;
    public DisconnectReasonHolder(int storageItemType, WeFiAPInfo ap){
        // Starts at DSR_UNKNOWN, priority 0, so any listed reason of higher priority will replace
        // it.
        m_reason = new WfDisconnectReason(-1, TDisconnectReason.DSR_UNKNOWN, storageItemType);
        m_ap = ap;
        m_creationTm = WeFiTimeType.currentTimeMillis();
    }
    // get the creation time 
    public long getCreationTime(){
        return m_creationTm;
    }
    /**
     * Two nulls match (both cell), a null and a non-null never match, and otherwise equals
     * decides.
     */
    public boolean isMatch(WeFiAPInfo ap, long localTmConnEnd){
        boolean matchAP = false;
        if(m_ap == null && ap == null){
            matchAP = true;
        }
        else if(m_ap != null && ap != null){
            matchAP = m_ap.equals(ap);
        }
        // End times are compared only when both are known; -1 on either side counts as a match.
        // For example, a stored -1 and a given 5000 match, while a stored 4000 and a given 5000 do
        // not.
        boolean matchTime = true;
        if (matchAP){
            long localTm = m_reason.GetLocalTmConnEnd();
            if(localTm != -1 && localTmConnEnd != -1 ){
                matchTime = (localTm == localTmConnEnd);
            }
        }
        return matchAP && matchTime; 
    }
    /**
     * The ap argument is used only in the log line; the holder's own AP is fixed at construction.
     */
    public void setDisconnectReason(TDisconnectReason rs, WeFiAPInfo ap){
        TDisconnectReason oldRs =  m_reason.GetDisconnectReason();
        if (compare(oldRs, rs)){
            LOG.d("DisconnectReason: set: newReason=", rs, ", oldReason=", oldRs, ", time=", m_reason.GetLocalTmConnEnd(), ", AP=", ap);
            m_reason.SetDisconnectReason(rs);
        }
    }
    // true when the new reason has a higher priority than the old one
    private boolean compare(TDisconnectReason oldRs, TDisconnectReason newRs){
        int oldPriority = fromDisconnectReasonToPriorityInt(oldRs);
        int newPriority = fromDisconnectReasonToPriorityInt(newRs);
        // Strictly greater is required, so equal priorities keep the first reason: WIFI_DISABLED
        // followed by CELL_DATA_DISABLED (both 50) leaves WIFI_DISABLED.
        return oldPriority < newPriority;
    }
    
    
    public void setLocalTmConnEnd(long localTm){
        m_reason.SetLocalTmConnEnd(localTm);
    }

    public WfDisconnectReason getWfDisconnectReason() { return m_reason; }
    
    /**
     * Appends the SSID and BSSID for a WiFi AP, or a cell label when the AP is null.
     */
    @Override
    public String toString() {
        String m_reasonString = m_reason.toString();
        StringBuilder sb = new StringBuilder(m_reasonString);
        if (m_ap != null){
            sb.append(" Disconnect from WiFi - Ap Info: ");
            sb.append(m_ap.getSSID());
            sb.append(", ");
            sb.append(m_ap.getBSSIDAsString());
        }
        else{
            sb.append(" Disconnect from Cell");
        }
        return sb.toString();
    }
    private int fromDisconnectReasonToPriorityInt(TDisconnectReason rs) {
        // UNKNOWN(0),FOUND_BETTER_QUALITY(10),LOW_SIGNAL(20),BAD_INTERNET_RESULT(30),
        // SERVICE_DEGRADATION(40),WIFI_DISABLED(50),CELL_DATA_DISABLED(50) , AIRPLANE_MODE(60),
        // MANUAL_CONNECT_TO_ANOTHER(70), MANUAL_DISCONNECT(80);
        int res = -1;
        // Reasons not listed keep -1, below UNKNOWN's 0, so they never replace any listed reason.
        switch (rs){
        case DSR_UNKNOWN: res = 0;
            break;
        case DSR_FOUND_BETTER_QUALITY: res = 10;
            break;
        case DSR_LOW_SIGNAL: res = 20;
            break;
        case DSR_BAD_INTERNET_RESULT: res = 30;
            break;
        case DSR_SERVICE_DEGRADATION: res = 40;
            break;
        case DSR_WIFI_DISABLED:
        case DSR_CELL_DATA_DISABLED: res = 50;
            break;
        case DSR_AIRPLANE_MODE: res = 60;
            break;
        case DSR_MANUAL_CONNECT_TO_ANOTHER: res = 70;
            break;
        case DSR_MANUAL_DISCONNECT: res = 80;
            break;
        }
        return res;
    }
    
}
