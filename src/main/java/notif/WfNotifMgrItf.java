/*
 * The id returned by AddNotification is the key that RemoveNotification and ContainsNotification
 * take.
 */
package notif;

/**
 * Shows notifications through the platform's displayer and keeps track of them by id.
 */
public interface WfNotifMgrItf
{
	/** Shows the notification; returns its id */
	int AddNotification(WfNotif notif);

	void RemoveNotification(int id);

	boolean ContainsNotification(int id);
}
