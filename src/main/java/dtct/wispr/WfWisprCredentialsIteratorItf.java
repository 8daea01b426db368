/*
 * A once-through cursor: next gives each credential in order, then null, and never restarts.
 */
package dtct.wispr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Goes once over the credentials to try, in order.
 */
public interface WfWisprCredentialsIteratorItf extends WfUnknownItf
{
    /** the next credentials, or null once all were given */
    WfWisprCredentialsItf next();

    int GetNumberCredentials();
}
