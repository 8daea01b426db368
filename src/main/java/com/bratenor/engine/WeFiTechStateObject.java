/*
 * A plain data object with getter and setter pairs for four values. Only setWiFiControllerData
 * does real work: it copies fourteen controller values into a name-to-value map, so the object
 * holds data and no reference to the controller.
 */
package com.bratenor.engine;

import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.sdk.common.WeFiLocation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's technical state as sent to a test client in JSON: whether the engine is
 * initialised, whether Wi-Fi is on, the Wi-Fi controller data and the last location.
 */
public class WeFiTechStateObject {

    private boolean isEngineInitilized;
    private boolean isWiFiOn;
    /** What the controller reports, read when set: the controller itself holds the engine's managers, which JSON can't carry. */
    private Map<String, Object> wiFiControllerData;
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

    public Map<String, Object> getWiFiControllerData() {
        return wiFiControllerData;
    }

    public void setWiFiControllerData(WfWiFiControllerDataItf c) {
        // Cleared first, so passing null also removes an earlier snapshot instead of leaving it
        // stale.
        wiFiControllerData = null;
        if (c == null)
            return;
        // LinkedHashMap keeps insertion order, so the keys come out in the order they are written
        // below.
        wiFiControllerData = new LinkedHashMap<>();
        // Each value is whatever the controller method returns at this call, so calling the setter
        // again takes a fresh snapshot.
        wiFiControllerData.put("enabledByCarrier", c.EnabledByCarrier());
        wiFiControllerData.put("enabledByUser", c.EnabledByUser());
        wiFiControllerData.put("millisSuspendEnabling", c.MillisSuspendEnabling());
        wiFiControllerData.put("millisSinceUserDisable", c.MillisSinceUserDisable());
        wiFiControllerData.put("connMode", c.ConnMode());
        wiFiControllerData.put("cellNetworkType", c.CellNetworkType());
        wiFiControllerData.put("deviceOperationMode", c.DeviceOperationMode());
        wiFiControllerData.put("wiFiCardState", c.WiFiCardState());
        wiFiControllerData.put("screenState", c.ScreenState());
        wiFiControllerData.put("powerSupply", c.PowerSupply());
        wiFiControllerData.put("batteryPercent", c.BatteryPercent());
        wiFiControllerData.put("mobileHotspotState", c.MobileHotspotState());
        wiFiControllerData.put("hasFreshLocation", c.HasFreshLocation());
        wiFiControllerData.put("isConnectedToWiFi", c.IsConnectedToWiFi());
    }

    public WeFiLocation getWeFiLocationData() {
        return weFiLocationData;
    }

    /**
     * The location is kept by reference, as given.
     */
    public void setWeFiLocationData(WeFiLocation locationData) {
        weFiLocationData = locationData;
    }
}
