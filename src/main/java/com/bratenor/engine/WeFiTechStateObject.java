package com.bratenor.engine;

import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.sdk.common.WeFiLocation;

/**
 * The engine's technical state as sent to a test client in JSON: whether the engine is
 * initialised, whether Wi-Fi is on, the Wi-Fi controller data and the last location.
 */
public class WeFiTechStateObject {

    private boolean isEngineInitilized;
    private boolean isWiFiOn;
    private WfWiFiControllerDataItf wiFiControllerData;
    private WeFiLocation weFiLocationData;

    public boolean getIsEngineInitilized() {
        return isEngineInitilized;
    }

    public void setIsEngineInitilized(boolean engineInitilized) {
        isEngineInitilized = engineInitilized;
    }

    public boolean getIsWiFiOn() {
        return isWiFiOn;
    }

    public void setIsWiFiOn(boolean wiFiOn) {
        isWiFiOn = wiFiOn;
    }

    public WfWiFiControllerDataItf getWiFiControllerData() {
        return wiFiControllerData;
    }

    public void setWiFiControllerData(WfWiFiControllerDataItf controllerData) {
        wiFiControllerData = controllerData;
    }

    public WeFiLocation getWeFiLocationData() {
        return weFiLocationData;
    }

    public void setWeFiLocationData(WeFiLocation locationData) {
        weFiLocationData = locationData;
    }
}
