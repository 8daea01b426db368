/*
 * Runs with no UI when a notification is cleared. It reads whether the cleared notification was an
 * OPA notification, calls the matching app command, and finishes at once.
 */
package com.bratenor.notifications;

import android.app.Activity;
import android.os.Bundle;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class NotificationDeleteIntent extends Activity
{
	private final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Defaults to false when the extra is missing, so such a clear is reported as an ordinary
		// one.
		boolean isOPNNotif = getIntent().getBooleanExtra(NotificationExecuter.IS_OPN_NOTIF_EXTRA_KEY, false);
		
		LOG.d("NotificationDeleteIntent: notification Cleared, isOpaNotif=", isOPNNotif);

		if (isOPNNotif)
		{
			// Command failures are only logged, so finish() is still reached.
			try
			{
				SingleWeFiApp.getInstance().cmds().onOpaNotifRemoved();
			}
			catch (UnsupportedOperationException e)
			{
				LOG.e(e);
			} 
			catch (Exception e) 
			{
				LOG.e(e);
			}
		}
		else
		{
			try
			{
				SingleWeFiApp.getInstance().cmds().notifyNotificationCleared();
			} 
			catch (UnsupportedOperationException e)
			{
				LOG.e(e);
			}
			catch (Exception e) 
			{
				LOG.e(e);
			}
		}
		finish();
	}
}
