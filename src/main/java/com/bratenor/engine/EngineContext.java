/*
 * A shared view of engine state, handed to the connection modes, the switcher and the bridge. It
 * has getters for its parts and paired setters and getters for the timestamps and flags of the
 * connection flow; each getter returns what its setter last stored.
 */
package com.bratenor.engine;

import com.bratenor.base.LimitedList;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.ProvisionClientMode;

/**
 * The engine state the connection modes, the switcher and the cross-platform bridge work on:
 * the connection modes, the OS and engine state, the access point list, the bridge and the
 * timestamps of the connection flow. WeFiEngineContext holds it.
 */
public interface EngineContext {

    /**
     * Only the next mode is set through this interface; currConnMode and prevConnMode are
     * read-only here.
     */
    void setNextConnMode(BaseConnectionMode nextMode);

    BaseConnectionMode currConnMode();

    BaseConnectionMode prevConnMode();

    void setClientStartmode(ProvisionClientMode clientMode);

    ApListManItf apMan();

    CrossPlatformBridge cpBridge();

    OSState osState();

    EngineState engineState();

    WeFiLocationDetector locationDetector();

    UgmManager ugmMngr();

    long lastMeasurementCall();

    long lastAppMeasurementCall();

    void readInterfaceTrafficInfo();

    void readApplicationsTrafficInfo();

    ApplicationTraffic[] getAppTrafficData();

    void OnProvisionFileChange(String fileFullPath);

    void setCellWaitForScanTimeStamp(long waitForScanTimeStamp);

    long cellWaitForScanTimeStamp();

    void setFirstScanArrivedAfterWiFiOn(boolean flag);

    boolean firstScanArrivedAfterWiFiOn();

    /**
     * Takes no time argument; lastAssociatingStartTime returns what the last call recorded.
     */
    void associatingStarted();

    long lastAssociatingStartTime();

    void setCommCacheDwnldInPrgrs(boolean cacheDownStart);

    boolean getCommCacheDwnldInPrgrs();

    long lastWiFiEnablingTime();

    /**
     * Takes no argument and records the time of the call, which lastWiFiEnablingTime reads back.
     */
    void setWiFiEnablingTimeNow();

    long getLastConnectedTime();

    void setLastConnectedTime(long lastConnectedTime);

    LimitedList<ActivityDetails> getLastOpenActivities();

    boolean isWiFiSettingActivityOpen();
}
