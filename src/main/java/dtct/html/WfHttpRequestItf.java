/*
 * Read-only view of one request that is ready to send, with masked copies of the URL and body so
 * the logs can show them without credentials; the form-submit transition uses every accessor.
 */
package dtct.html;

import java.util.ArrayList;

/**
 * A resolved HTTP request of a login flow (an ajax request of a login page).
 */
public interface WfHttpRequestItf
{
    THttpRequestMethod Method();

    String Url();

    /** the POST body, "" for none */
    String PostMessage();

    /** Set-Cookie values to store before the request; null for none */
    ArrayList<String> Cookies();

    /** seconds to wait before sending */
    int DelaySec();

    /** the URL with credentials masked, for the logs */
    String UrlLog();

    /** the body with credentials masked, for the logs */
    String PostMessageLog();
}
