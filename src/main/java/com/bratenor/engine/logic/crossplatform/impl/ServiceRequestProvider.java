/*
 * Carries out the core's system requests on Android. Wi-Fi on and off go to the OS factory's Wi-Fi
 * commands after a flow log line with the reason and the engine's last known Wi-Fi state. The
 * hotspot state is read by reflection from the application context's Wi-Fi manager. WiMAX is
 * answered with fixed not-supported data.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.engine.EngineContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.hes.TWimaxState;
import com.bratenor.util.infra.log.FlowLogger;

import java.lang.reflect.Method;

/**
 * What the core asks of the system: switching Wi-Fi, the mobile hotspot state and the WiMAX data.
 */
public class ServiceRequestProvider implements WfSystemRequestProviderItf {

    /**
     * Read only for the log lines; its OS state may be null, and the log calls then print null
     * instead of dereferencing it.
     */
    private final EngineContext m_engnCtx;

    public ServiceRequestProvider(EngineContext engnCtx) {
        m_engnCtx = engnCtx;
    }

    @Override
    public void SwitchWiFiOn(String reason) {
        FlowLogger.i("core switches Wi-Fi on: ", reason, ", state=", m_engnCtx.osState() != null ? m_engnCtx.osState().wifiState() : null);
        OsObjects.factory().wifiCmds().turnOn();
    }

    @Override
    public void SwitchWiFiOff(String reason) {
        FlowLogger.i("core switches Wi-Fi off: ", reason, ", state=", m_engnCtx.osState() != null ? m_engnCtx.osState().wifiState() : null);
        OsObjects.factory().wifiCmds().turnOff();
    }

    /**
     * Read through the Wi-Fi manager's hidden isWifiApEnabled; deactivated when it cannot be read.
     */
    @Override
    public TMobileHotspotState GetMobileHotspotState() {
        try {
            WifiManager wm = (WifiManager) appContext().getSystemService(Context.WIFI_SERVICE);
            // Looked up by name on the runtime class; a missing method, denied access or a null
            // manager all throw and end in the catch as deactivated.
            Method m = wm.getClass().getDeclaredMethod("isWifiApEnabled");
            m.setAccessible(true);
            // Anything other than a Boolean TRUE, including a null result, counts as deactivated.
            return Boolean.TRUE.equals(m.invoke(wm)) ? TMobileHotspotState.MHS_ACTIVATED : TMobileHotspotState.MHS_DEACTIVATED;
        } catch (Throwable t) {
            return TMobileHotspotState.MHS_DEACTIVATED;
        }
    }

    private Context appContext() {
        return SingleWeFiApp.getInstance().App().getApplicationContext();
    }

    /**
     * Android has no WiMAX interface for apps: the data says so.
     */
    @Override
    public WfWimaxItf GetWimaxData() {
        // A new object on each call; the RSSI of -1 and the null identifiers go with the
        // not-supported state.
        return new WfWimaxItf() {
            @Override
            public TWimaxState GetWimaxState() {
                return TWimaxState.WMS_WIMAX_NOT_SUPPORTED;
            }

            @Override
            public String GetBsid() {
                return null;
            }

            @Override
            public String GetNap() {
                return null;
            }

            @Override
            public String GetNsp() {
                return null;
            }

            @Override
            public int GetRssi_dBm() {
                return -1;
            }
        };
    }
}
