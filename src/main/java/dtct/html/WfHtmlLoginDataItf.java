/*
 * Declares the read side of one login-flow page. It says how to recognise the page, and what to
 * send or where to go to get past it, as spec lists to resolve or as a ready request.
 */
package dtct.html;

import java.util.ArrayList;
import java.util.Map;

/**
 * What is known of one page of a captive portal's login flow, and how to answer it.
 */
public interface WfHtmlLoginDataItf
{
    /** text found only in this page; "" matches any page */
    String TextToIdentifyLoginPage();

    /** the name of the submit input to send; "" to let the decoder choose */
    String SubmitButtonName();

    /** replaces the body built from the form; null to build it from the form */
    WfHtmlLoginDataSpecList SubmitBody();

    /** a URL to go to instead of submitting the form; null for none */
    WfHtmlLoginDataSpecList AdditionalRedirectUrl();

    /** the page is passed without the user (a redirection or automatic access) */
    boolean NotExpectingUserInput();

    /** values for named form fields (and "action" for the form's action) */
    Map<String, WfHtmlLoginDataSpecList> SuppliedFieldValues();

    /** cookies to set; null for none */
    ArrayList<WfHtmlLoginDataSpecList> Cookies();

    /** a complete request that replaces the decoding of the form; null to decode */
    WfHttpRequestData HttpRequestData();

    /** ajax requests the page sends; null for none */
    ArrayList<WfHttpRequestData> AjaxRequestsData();

    /**
     * Whether this page's request takes the current credentials, and whether the following pages
     * still need them.
     */
    THtmlLoginCredsUseStatus CredsUseStatus();
}
