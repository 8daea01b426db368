/*
 * A single callback with no notification argument; the context is how the observer tells which
 * notification was cleared.
 */
package notif;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Told when a notification was cleared; context is the one given with the observer.
 */
public interface WfNotifObserverItf extends WfUnknownItf
{
	void Notif_OnClear(WfUnknownItf context);
}
