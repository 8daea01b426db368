/*
 * One method through which a bypass run reports its final TServiceDetectorResult.
 */
package com.bratenor.cpb;

import com.bratenor.types.dtct.TServiceDetectorResult;

/**
 * Takes the outcome of a CaptiveWebView bypass run.
 */
public interface ICaptiveWebViewCallback
{
    void onCaptiveResult(TServiceDetectorResult result);
}
