/*
 * Callbacks tracing one WfBandwidthFinder measurement from connect to result.
 */
package com.bratenor.net.util;

import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Follows a bandwidth measurement. The calls come from the measuring thread; platformData and
 * context are the ones given to Start. Exactly one of OnSuccess and OnFailure ends each
 * measurement that was not cancelled.
 */
public interface WfBandwidthFinderObserverItf extends WfUnknownItf
{
    /**
     * Called once the main connection check passes, before the URL is opened.
     */
    void BandwidthFinder_OnConnecting(final String url, TConnType connType, WfUnknownItf platformData, WfUnknownItf context);

    /**
     * Called after a 2xx response, just before timing starts; time spent here is not measured.
     */
    void BandwidthFinder_OnStartMeasuring(final String url, TConnType connType, WfUnknownItf platformData, WfUnknownItf context);

    /** bandwidth in bits per second */
    void BandwidthFinder_OnSuccess(long bandwidth, TConnType connType, WfUnknownItf platformData, WfUnknownItf context);

    /**
     * Also called for a wrong connection type found before OnConnecting, so OnConnecting may never
     * come.
     */
    void BandwidthFinder_OnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData, WfUnknownItf context);
}
