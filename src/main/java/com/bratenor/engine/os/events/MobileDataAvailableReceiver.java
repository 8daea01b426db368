/*
 * Handles a change in mobile-data availability using the flag and the active NetworkInfo captured
 * in the constructor, and runs on the engine core pool. getExtraData supplies nothing, so
 * inReceive does all the work. It first re-derives the Wi-Fi state from the OS when no event has
 * been resolved for over 12 seconds, then brings the cached cell info in the shared OS state into
 * line. Each change to that state is written back through the OS setter and, when a listener is
 * registered, reported to it. Exceptions during the cell update go to the error reports manager
 * instead of propagating.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.util.General;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.log.LoggerWrapper;

public class MobileDataAvailableReceiver extends EventReceiver {

    /**
     * Wi-Fi state is re-derived only when more than this many milliseconds have passed since the
     * last resolved event.
     */
    private static final int MAX_MILLIS_TO_VERIFY_WIFI_CONNECTION	= 12000;

    /**
     * Both values are fixed at construction, and every receive reuses them instead of reading the
     * intent.
     */
    private NetworkInfo     m_finalActiveNetworkInfo;
    private boolean         m_finalMobileDataAvailable;

    public MobileDataAvailableReceiver(OsContext osCtx, boolean finalMobileDataAvailable, NetworkInfo finalActiveNetworkInfo) {
        super(osCtx, "MobileDataAvailableReceiver", PoolExecutor.ENGINE_CORE);
        m_finalActiveNetworkInfo = finalActiveNetworkInfo;
        m_finalMobileDataAvailable = finalMobileDataAvailable;
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        // Nothing is taken from the intent, because inReceive works only from the constructor
        // fields.
        return null;
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData)
    {
        // Wi-Fi validation runs first and does not depend on the cell update that follows.
        validateWiFiState();
        updateMobileDataAvailable(m_finalMobileDataAvailable, m_finalActiveNetworkInfo);
    }

    private void updateMobileDataAvailable(final boolean mobileDataAvailable, NetworkInfo activeNetworkInfo)
    {
        LOG.d("mobile data is ", mobileDataAvailable ? "on" : "off");
        LOG.d("updateMobileDataAvailable - Active networkInfo: ", General.networkInfoToString(activeNetworkInfo));

        try {
            // Cell location and the data flag are refreshed only when the incoming flag differs
            // from the stored one. For example, stored true with incoming true skips straight to
            // the active-network check.
            boolean savedMdi = m_osCtx.osState().m_cellInfo.isDataAvailable();
            if (mobileDataAvailable != savedMdi) {
                CellLocation cellLocation = OsObjects.factory().cellCmds().getCellLocation();
                LOG.ds("update cell location to ", cellLocation);
                // Location types are matched by exact class, so null clears the stored location,
                // while any other subclass leaves it unchanged.
                if (cellLocation == null) {
                    m_osCtx.osState().m_cellInfo.setCellLocation(null);
                } else if (GsmCellLocation.class.equals(cellLocation.getClass())) {
                    m_osCtx.osState().m_cellInfo.setCellLocation((GsmCellLocation) cellLocation);
                } else if (CdmaCellLocation.class.equals(cellLocation.getClass())) {
                    m_osCtx.osState().m_cellInfo.setCellLocation((CdmaCellLocation) cellLocation);
                }

                m_osCtx.osState().m_cellInfo.setIsDataAvailable(mobileDataAvailable);
                // The mutated state is written back through the setter before the listener is
                // notified.
                m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
                if (m_osCtx.getOsLstnr() != null) {
                    m_osCtx.getOsLstnr().onDataAvailableChanged(m_osCtx.osState());
                }
            }

            if (activeNetworkInfo != null) {
                NetworkInfo.State infoState = activeNetworkInfo.getState();

                // CONNECTED maps to CONNECTED only when mobile data is available and to
                // DISCONNECTED otherwise. DISCONNECTED maps directly. Any other state stays null,
                // which blocks the override below.
                WeFiCellDataState activeInfoCellDataState = null;
                if (NetworkInfo.State.CONNECTED.equals(infoState)) {
                    activeInfoCellDataState = mobileDataAvailable ? WeFiCellDataState.CONNECTED : WeFiCellDataState.DISCONNECTED;
                } else if (NetworkInfo.State.DISCONNECTED.equals(infoState)) {
                    activeInfoCellDataState = WeFiCellDataState.DISCONNECTED;
                }

                WeFiCellDataState savedCellDataState = m_osCtx.osState().m_cellInfo.getCellDataState();
                // Only a saved state of CONNECTED or DISCONNECTED may be overwritten. A null saved
                // state throws here and is reported by the catch.
                boolean isSavedCellConfigurationKnown = savedCellDataState.equals(WeFiCellDataState.CONNECTED)||savedCellDataState.equals(WeFiCellDataState.DISCONNECTED);

                // All four conditions must hold. For example, an active mobile network in state
                // CONNECTED with data off maps to DISCONNECTED, which replaces a saved CONNECTED.
                if (activeNetworkInfo.getType()==WeFiDataConnectionType.MOBILE.getValue() &&
                        activeInfoCellDataState != null &&
                        isSavedCellConfigurationKnown &&
                        !activeInfoCellDataState.equals(savedCellDataState)) {
                    LOG.w("Change cell data state since cell data in activeNetworkInfo=" + activeInfoCellDataState + " old cell data state=" + savedCellDataState);
                    m_osCtx.osState().m_cellInfo.setCellDataState(activeInfoCellDataState);
                    m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
                    if (m_osCtx.getOsLstnr() != null) {
                        m_osCtx.getOsLstnr().onCellDataStateChanged(m_osCtx.osState());
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
    }

    /**
     * Recomputes the Wi-Fi state from the OS when events are stale. Wi-Fi off, a missing
     * NetworkInfo, a missing state or an unmatched state all leave DISABLED. Otherwise CONNECTING
     * maps to ASSOCIATING, DISCONNECTING to DISCONNECTED, and SUSPENDED to UNKNOWN.
     */
    private void validateWiFiState()
    {
        // For example, a last resolved event 15000 ms ago exceeds 12000, so the check runs, while
        // one 5000 ms ago skips it.
        if (WeFiTimeType.currentTimeMillis() - m_osCtx.lastResolvedEventTime() > MAX_MILLIS_TO_VERIFY_WIFI_CONNECTION) {
            WiFiState calculatedState = WiFiState.DISABLED;
            WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
            boolean wifiIsOn = wifiCmds.isOn();
            if (wifiIsOn) {
                NetworkInfo wifiNwInfo = OsObjects.factory().connectivityMngr().getNetworkInfo(WeFiDataConnectionType.WIFI);
                if (wifiNwInfo != null && wifiNwInfo.getState() != null) {
                    NetworkInfo.State infoState = wifiNwInfo.getState();
                    switch (infoState) {
                        case CONNECTED:
                            calculatedState = WiFiState.CONNECTED;
                            break;
                        case CONNECTING:
                            calculatedState = WiFiState.ASSOCIATING;
                            break;
                        case DISCONNECTED:
                        case DISCONNECTING:
                            calculatedState = WiFiState.DISCONNECTED;
                            break;

                        case UNKNOWN:
                        case SUSPENDED:
                            calculatedState = WiFiState.UNKNOWN;
                            break;
                        default:
                            break;
                    }
                }
            }

            // An UNKNOWN result is dropped and never reported.
            if( calculatedState != WiFiState.UNKNOWN )
            {
                BroadcastWiFiData data = new BroadcastWiFiData(wifiCmds.getConnectedBSSID(), calculatedState);
                // Extra data is set only when setStateIfNew returns true, so a repeated state is
                // not logged or set again.
                if(setStateIfNew(data))
                {
                    LOG.w("<<< validateWiFiState activated and found current WiFi state: ", calculatedState);
                    setExtraData(data);
                }
            }


        }
    }
}
