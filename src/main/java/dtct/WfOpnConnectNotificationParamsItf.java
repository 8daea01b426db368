/*
 * Declares the outcome of an OPN login: whether WISPr login succeeded, whether connecting failed
 * and why, and the combined WISPr status.
 */
package dtct;

import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * How the login to an OPN (a network of a roaming partner) went.
 */
public interface WfOpnConnectNotificationParamsItf extends WfUnknownItf
{
    boolean WisprLoginSucceeded();

    boolean ConnectFailed();

    /** meaningful when ConnectFailed() */
    TOpnConnectFailReason FailReason();

    /** 10000 * WISPr message type + response code, or -1 */
    int WisprStatus();
}
