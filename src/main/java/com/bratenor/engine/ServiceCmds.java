/*
 * Declares, with no behaviour of its own, the extra operations a service-side caller can invoke on
 * the engine beyond WeFiCmds. They cover file access, settings, Wi-Fi search and prioritising,
 * JSON snapshots of state and measurements, custom counters, a mock cell location, app-change and
 * sensor handling, and the offline access point cache. Each meaning comes from the implementing
 * class.
 */
package com.bratenor.engine;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiSettingsData;

import java.util.List;

/**
 * The commands of the engine in the service process: the app-wide WeFiCmds and those only the
 * service's own actions use. Engine implements them; SingleServiceContext.cmds() returns it.
 */
public interface ServiceCmds extends WeFiCmds {

    void openFile(String fileName, boolean isCopyOnly);

    void setProperty(SettingsProperties propKey, WeFiSettingsData propValue);

    /**
     * Declares a checked Exception, so every caller must catch it or pass it on. The method
     * returns nothing, and the SdkClient is handed in alongside the filter.
     */
    void findWifi(WeANDSFSearchFilter searchFilter, SdkClient apiClient, boolean includeOpneds) throws Exception;

    List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> networks);

    WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest param);

    long getLastCacheUpdateTime();

    String getWeFiTechStateAsJson();

    String getMeasurementsAsJson();

    List<String> getFileList();

    void getProfilesList();

    void clearReportedApList();

    long updateCustomCounter(String apiKey, String counterName, WeANDSFCounterOperation oper, long count);

    void setMockCellLocation(WeFiLocation mockLocation);

    void notifyConnectionModeStatus();

    void onAppChangeAction(WeFiAppChange appAction, String appPckg, String appVer);

    void enableSensorManager(boolean enable);

    /**
     * Like findWifi, both offline cache operations declare Exception and leave the handling of a
     * failure to the caller.
     */
    void saveAPstoOfflineCache() throws Exception;

    void cleanOfflineCache() throws Exception;

    /**
     * Reads the advertising id again; true when it changed. With registerOnChange a change also
     * resets the client's registration.
     */
    boolean checkAdvertisingId(boolean registerOnChange);

    /**
     * Checks whether encrypted collection is on with its key and URL in place; true when it is.
     * With registerOnChange the next server talk registers again.
     */
    boolean checkCollectEncrypted(boolean registerOnChange);
}
