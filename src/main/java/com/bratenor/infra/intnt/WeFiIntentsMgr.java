/*
 * Starts app and system screens by intent action. startActivityUsingAction builds an intent with
 * the new-task flag, lets each WeFiIntentExtra write itself onto it, and passes it to the
 * SingleWeFiApp instance along with the finish flag. The other methods are presets built on it.
 * One opens the accounts screen with realm extras taken from an access point's operator info. The
 * other opens the system Wi-Fi settings with no extras. Failures are logged and never thrown, and
 * an action with no matching activity can also show a toast.
 */
package com.bratenor.infra.intnt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WeFiIntentsMgr {

	//constant exposed on Intent
	public static final String WEFI_EXTRA_STRING_UGM_DIALOG_TYPE = "ugmtype";
	public static final String WEFI_EXTRA_STRING_WEFI_STATE = "wefiextendedstate";//Wefi extended state

	//intentions / actions
	public static final String INTENT_ACTION_SOFTWARE_UPDATE_NOTIF = "wefi.action.SoftwareUpdateNotificationIntenExecuter";
	public static final String INTENT_ACTION_NOTIF_EXECUTER = "wefi.action.NotificationIntentExecuter";
	public static final String INTENT_ACTION_NOTIF_DELETE = "wefi.action.NotificationDeleteIntent";
	public static final String INTENT_ACTION_UGM_ACTIVITY = "wefi.action.UgmActivity";
	public static final String INTENT_ACTION_ACCOUNT_ACTIVITY = "wefi.action.AccountsActivity";
	public static final String INTENT_ACTION_HOME_ACTIVITY = "wefi.action.HomeActivity";
	public static final String INTENT_ACTION_CAPTIVE_BROWSER_ACTIVITY = "wefi.action.CaptiveBrowserActivity";


	//Android system actions
	private static final String INTENT_ACTION_WIFI_SETTINGS_ACTIVITY = "android.settings.WIFI_SETTINGS";

    private static final String HAS_REALM_EXTRA_NAME = "hasRealm";
    private static final String OPN_REALM_ID_EXTRA_NAME = "opnRealmId";



	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	public static void startActivityUsingAction(String action, WeFiIntentExtra [] extras, boolean finishStoppedActivitiesBefore, int opnNotSupportedMsgId, Context context)
	{
		try {

			Intent intent = new Intent(action);
			// setFlags replaces any existing flags, so new-task is the only flag set here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// A null array means no extras, and an empty array behaves the same.
			if (extras != null)
			{
				for (WeFiIntentExtra e : extras)
				{
					e.setExtra(intent);
				}
			}

			// The finish choice is forwarded unchanged; this class only decides what to pass.
			SingleWeFiApp.getInstance().startActivity(intent,finishStoppedActivitiesBefore);
		}
		catch (ActivityNotFoundException anf)
		{
			LOG.e("Failed to open activity: action=", action, ", ActivityNotFoundException Error: ", anf);

			// activity is not supported
			if (opnNotSupportedMsgId != (-1))
			{
				// -1 is the marker for no message. Any other value is used as a string resource id
				// for a short toast, which is the only use of context.
				Toast.makeText(context, opnNotSupportedMsgId, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Throwable t)
		{
			// Any other failure is only logged; no toast is shown even if a message id was given.
			LOG.e("Failed to open activity: action=", action, ", Error: ", t);
		}
    }


    /**
     * apInfo must be non-null, but its operator info may be null. In that case hasRealm is false
     * and the realm id extra is null, for example when opening accounts for a network with no
     * operator.
     */
    public static void showSaveAccountCred(Context context, WeFiAPInfo apInfo)
	{
        WeFiOpnInfo opnInfo = apInfo.getOpnInfo();
        String opnRealm = (opnInfo != null) ? opnInfo.getRealmId() : null;

        LOG.d("SaveCredentialsDialog: showing opn account to ", opnRealm);

		startActivityUsingAction
		(
				INTENT_ACTION_ACCOUNT_ACTIVITY,
				new WeFiIntentExtra[]
				{
						new WeFiIntentExtra(HAS_REALM_EXTRA_NAME, opnRealm != null),
						new WeFiIntentExtra(OPN_REALM_ID_EXTRA_NAME, opnRealm)
				},
				true, // clear task
				(-1), // no message in case of error
				context
		);
	}

	/**
	 * Uses Android's Wi-Fi settings action, does not clear the task and shows no toast on failure.
	 */
	public static void showSpotsList(Context context)
	{
		startActivityUsingAction
		(
				  INTENT_ACTION_WIFI_SETTINGS_ACTIVITY
				, null // null for no extras
				, false // don't clear task
				, (-1) // no message in case of error
				, context
		);
	}

}
