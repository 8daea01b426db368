/*
 * Declares the per-network data a captive portal login draws on. That is the SSID, the credentials
 * to iterate, the HTML login data, and which kind of login the portal asks for: terms only,
 * credentials, or automatic login allowed for the current access point.
 */
package dtct;

import com.bratenor.util.lang.lang.WfUnknownItf;

import dtct.html.WfHtmlLoginDataSupplierItf;
import dtct.wispr.WfWisprCredentialsIteratorItf;

/**
 * What the service detection needs to know to pass the captive portal of the connected network.
 */
public interface WfCaptiveConnectDataSupplierItf extends WfUnknownItf
{
    /** the SSID of the connected network */
    String GetSsidString();

    /** the credentials to try, in order; null when none apply */
    WfWisprCredentialsIteratorItf CreateCredetialsIterator();

    /** null to use the default login data (WfHtmlLoginDataSupplierDefault) */
    WfHtmlLoginDataSupplierItf GetHtmlLoginDataSupplier();

    /** the portal only asks to accept its terms */
    boolean IsAcceptTerms();

    /** the portal asks for credentials */
    boolean IsLoginUsingCredentials();

    boolean IsAutoLoginAllowedForCurrentAp();
}
