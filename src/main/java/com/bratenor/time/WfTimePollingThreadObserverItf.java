package com.bratenor.time;

////////////////////////////////////////////////////////////////
//
// Called on every round of the engine's polling thread
//
////////////////////////////////////////////////////////////////
public interface WfTimePollingThreadObserverItf {

    /** nowGmtTime: UTC millis of the round */
    void TimePollingThread_OnPolling(long nowGmtTime);
}
