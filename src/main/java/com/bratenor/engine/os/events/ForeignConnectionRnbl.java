/*
 * Captures the OS context and the foreign SSID and BSSID when built, and passes them to the
 * current OS listener when run.
 */
package com.bratenor.engine.os.events;

import com.bratenor.types.Bssid;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.types.Ssid;

/**
 * Tells the OS listener, on ENGINE_CORE, that the device connected to a network the engine did not
 * ask for. The BSSID may be null.
 */
class ForeignConnectionRnbl extends WeFiRunnable {

    private final OsContext m_osCtx;
    private final Ssid m_foreignSsid;
    /**
     * Final and set once, so the run reports the network seen when the task was made.
     */
    private final Bssid m_foreignBssid;

    ForeignConnectionRnbl(OsContext osCtx, Ssid foreignSsid, Bssid foreignBssid) {
        super(PoolExecutor.ENGINE_CORE, "ForeignConnectionRnbl");
        m_osCtx = osCtx;
        m_foreignSsid = foreignSsid;
        m_foreignBssid = foreignBssid;
    }

    @Override
    public void onRun() throws Exception {
        // The listener is read at run time, not at construction; with none set, the event is
        // dropped.
        OSEventsLstnr lstnr = m_osCtx.getOsLstnr();
        if (lstnr != null) {
            lstnr.onForeignConnectionAttemptDetected(m_foreignSsid, m_foreignBssid);
        }
    }
}
