/*
 * Callbacks through which an internet test reports results, timeouts, measured details and
 * failures; most take the tester's id, so one observer can tell several testers apart.
 */
package dtct;

import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.util.lang.lang.WfUnknownItf;

import conf.wrap.WfVerificationSiteItf;

import dtct.wispr.TWisprProxyValues;

/**
   Callback interface for InternetTester to listen if there is connectivity or not, with details in InternetTesterResults
 */
public interface WfInternetTesterObserverItf extends WfUnknownItf
{
    void InternetTester_OnResults(TInternalServiceDetectorResult aResult,
                                              int aId,
                                              WfOpnConnectNotificationParamsItf aOpnParams,
                                              boolean aIsRedirectedLandingPage,
                                              long  aAutoModeWebTestTimeMilli); // AutoMode web test time
    boolean InternetTester_OnConnectionOkCheckIfShouldRemainActive(int aId);
    void InternetTester_OnConnectionTimeout(int aId);
    void InternetTester_MeasuredWisprDetails(String connectionName, String redirectionURL, String login,String ssid, TWisprProxyValues proxySetings, String errMsg, int aId);
    void InternetTester_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectionURL, String errMsg, int aId);
    void InternetTester_OnCaptiveDetected();
    void InternetTester_OnStartOpnBypass();
    /**
     * WfInternetTester calls this from its timer callback when the gateway check or a state
     * transition throws, passing the site under test and the tester itself.
     */
    void InternetTester_OnStartException(Exception e, WfVerificationSiteItf aSite, WfInternetTesterItf aTester);

}
