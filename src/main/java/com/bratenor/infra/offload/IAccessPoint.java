package com.bratenor.infra.offload;

import com.bratenor.sdk.common.ITrafficMeasurement;
import com.bratenor.types.TAffinity;

/**
 * The connected access point, as the offload manager sees it.
 */
public interface IAccessPoint {
    String getSsid();

    String getBssid();

    boolean hasInternet();

    TApType getApType();

    TAffinity getApAffinity();

    TCaptiveBypassOwner getCaptiveBypassOwner();

    TProfileCreator getProfileCreator();

    TWifiConnEstablisher getWifiConnEstablisher();

    boolean getWasScreenOnWhenConnected();

    /** The traffic counters when the connection was made. */
    ITrafficMeasurement getTrafficWhenConnected();
}
