/*
 * Forwards the core's internet-test start and results to the engine's measurement listener. On the
 * way, it converts the core result type into the engine's type. Each result is also logged with
 * its attempt id and the current Wi-Fi state.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.engine.EngineContext;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import dtct.WfServiceDetectionNotifierItf;

/**
 * Passes the internet detection of the core on to the engine's measurement listener.
 */
public class ServiceDetectorImpl implements WfServiceDetectionNotifierItf {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);

    private final WeFiMeasurementsLstnr m_measurementsLstnr;
    private final EngineContext m_engnCtx;

    public ServiceDetectorImpl(WeFiMeasurementsLstnr measurementsLstnr, EngineContext engnCtx) {
        m_measurementsLstnr = measurementsLstnr;
        m_engnCtx = engnCtx;
    }

    @Override
    public void DetectionStarted(AccessPointItf ap) {
        // The start is passed on with the same access point and no conversion.
        m_measurementsLstnr.onInternetTestStart(ap);
    }

    @Override
    public void DetectionResults(AccessPointItf ap, TServiceDetectorResult result, int attemptId) {
        // The Wi-Fi state is logged only when the engine context has an OS state; otherwise null
        // is logged.
        LOG.d("DetectionResults: result=", result, ", attempt=", attemptId, ", wifi=",
                m_engnCtx.osState() != null ? m_engnCtx.osState().wifiState() : null);
        // attemptId is only logged; the listener receives just the access point and the converted
        // result.
        m_measurementsLstnr.onInternetTestResults(ap, CrossConversion.fromTServiceDetectorResult(result));
    }
}
