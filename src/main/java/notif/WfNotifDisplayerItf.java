/*
 * Two calls that put a notification on screen and take it off again.
 */
package notif;

/**
 * The platform side that shows and clears notifications.
 */
public interface WfNotifDisplayerItf
{
	void NotifDisplayer_ShowNotification(WfNotifItf notif);

	void NotifDisplayer_ClearNotification(WfNotifItf notif);
}
