package com.bratenor.infra.offload;

import com.bratenor.engine.offload.WfEngineData;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.ITrafficMeasurement;

/**
 * The state the offload manager works from; each notification carries a copy. WfOffloadState
 * implements it.
 */
public interface IOffloadState {
    /** Null while Wi-Fi is not connected. */
    IAccessPoint getAccessPoint();

    IUserIdentify getUserIdentify();

    WfEngineData getEngineData();

    ILocation getLocation();

    ITrafficMeasurement getTrafficMeasurement();

    long getAuditSessionId();

    boolean isScreenOn();
}
