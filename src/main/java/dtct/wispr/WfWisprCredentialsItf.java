/*
 * Read-only view of one login's username, password and realm, plus the user's consent to logging
 * in with them automatically.
 */
package dtct.wispr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * One set of credentials for a captive portal login.
 */
public interface WfWisprCredentialsItf extends WfUnknownItf
{
    String WisprUsername();

    String WisprPassword();

    /** the realm (roaming provider) the credentials belong to */
    String RealmId();

    /** the user allows logging in with these credentials without asking */
    boolean AllowAutoLogin();
}
