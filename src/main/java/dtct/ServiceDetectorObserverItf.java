package dtct;

import com.bratenor.types.dtct.TAutoModeCaptiveStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.util.lang.lang.WfUnknownItf;

import dtct.wispr.TWisprProxyValues;

/**
 * Callback interface for ServiceDetector to listen for internet test problems/results/info/status.
 */
public interface ServiceDetectorObserverItf extends WfUnknownItf
{
    /**
     * Signals that a captive network was detected.
     */
    void ServiceDetector_OnCaptiveDetected();
    /**
     * Reports the detection outcome. The initial auto-mode run and its retries both report through
     * this call, and aIsRetryOfAutoMode tells them apart.
     */
    void ServiceDetector_OnResult(TServiceDetectorResult aResult, // The service detector result 
                                  boolean aIsRetryOfAutoMode, // If the result is from an auto-mode retry, and not the initial auto-mode.
                                  String aSsidString, // The SSID of the AP to which the phone is/was logged in
                                  int aServiceTypeSeconds,
                                  WfOpnConnectNotificationParamsItf mObsNotificationParams, // OPN params
                                  long aWebTestTimeMilliSecond, // test time of service detection (web test)
                                  TAutoModeCaptiveStatus autoModeCaptiveStatus); // Auto-mode captive status
    void ServiceDetector_OnDetectionStarted();
    void ServiceDetector_MeasuredWisprDetails(String connectionName, String redirectionURL, String login,String ssid, TWisprProxyValues proxySettings, String errMsg);
    void ServiceDetector_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectionURL, String errMsg);
    void ServiceDetector_OnStartOpnBypass();
}
