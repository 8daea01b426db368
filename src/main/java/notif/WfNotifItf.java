/*
 * Read-only text, title and clearability of a notification, with the id the manager assigned and a
 * hook for when it is cleared.
 */
package notif;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * A notification shown to the user.
 */
public interface WfNotifItf extends WfUnknownItf
{
	/** Called when the user cleared the notification */
	void Clear();

	String GetText();

	String GetTitle();

	TNotifType GetType();

	/** The id the notification manager gave it */
	int GetId();
}
