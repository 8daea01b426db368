/*
 * Declares the events that drive a service detector. These are internet found by another
 * component, changed verification sites, a new connection mode, an explicit detection request, and
 * the user's request to log in to a captive portal.
 */
package dtct;

import com.bratenor.util.lang.lang.WfUnknownItf;

import conf.wrap.WfVerificationSiteItf;

import java.util.ArrayList;

/**
 * Finds out whether the connected Wi-Fi network gives internet, or holds a captive portal.
 */
public interface ServiceDetectorItf extends WfUnknownItf
{
    /** another component found internet on the connection */
    void OnInternetExternallyDetected();

    /** the verification sites of the configuration changed */
    void OnConfigurationChange(ArrayList<WfVerificationSiteItf> sites);

    void OnConnectionMode(boolean automaticMode, boolean internetAlreadyDetected);

    void OnExternalDetectionRequest();

    /** the user asked to log in to the captive portal */
    void OnForceLogin();
}
