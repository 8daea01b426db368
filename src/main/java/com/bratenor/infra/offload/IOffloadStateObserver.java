package com.bratenor.infra.offload;

/**
 * Hears the changes of the offload state; WfOffloadStateMgr calls it on the OFFLOAD pool with a
 * copy of the state. WfOffloadMgr implements it.
 */
public interface IOffloadStateObserver {
    void onRegistered(IOffloadState state);

    void onUserIdentifyChanged(IOffloadState state);

    void onTraffic(IOffloadState state);

    void onInternetStateChanged(IOffloadState state);

    void onWifiConnected(IOffloadState state);

    void onWifiDisconnected(IOffloadState state);

    void onApCategoryChanged(IOffloadState state);

    void onDomainOrGroupChanged(IOffloadState state);
}
