/*
 * Turns a detector result and the workflow state into the outcome shown in a connect notification.
 * The static Create makes the object and runs Construct once. Construct sets a success flag, a
 * failure flag, a failure reason and a combined WISPr status, and the getters then return them
 * read-only. If there is no env, or no untried credentials, every field keeps its default.
 */
package dtct;

import com.bratenor.behave.notif.TOpnConnectFailReason;

/*
 * Notification parameters
 */
public class WfOpnConnectNotificationParams implements WfOpnConnectNotificationParamsItf{

	public static WfOpnConnectNotificationParams Create(TInternalServiceDetectorResult resultToReport,WfStateEnv env)
	{
		WfOpnConnectNotificationParams obj = new WfOpnConnectNotificationParams();
		obj.Construct(resultToReport,env);
		return obj;
	}
	//////////////////////////////////
	private WfOpnConnectNotificationParams()
	{
		super();
	}
	private void Construct(TInternalServiceDetectorResult resultToReport,WfStateEnv env)
	{
		// -1 means there is no WISPr status; only the server-error or login-rejected branch
		// replaces it.
		mWisprStatus = -1;
		// When this returns early the object reports not failed, not succeeded, reason
		// OCFR_NO_RESPONSE and status -1.
		if(env == null || env.GetCredentialsNotTriedYet() == null)
			// no credentials and no login attempt
			return;
		//
		if(resultToReport.hasInternet() && env.IsLoggedInViaWispr())
			mWisprLoginSucceeded = true;
		else
		{
			// Failure is assumed first and is cleared in the last else when no reason matches. The
			// checks run in priority order: no response, WISPr timeout, WISPr ok without internet,
			// captive with message type 0, then WISPr error.
			mConnectFailed = true;
			if(env.mNoResponse)
				mFailReason = TOpnConnectFailReason.OCFR_NO_RESPONSE;
			else if(env.mWisprTimeout)
				mFailReason = TOpnConnectFailReason.OCFR_WISPR_TIMEOUT;
			else if(resultToReport == TInternalServiceDetectorResult.ISDR_NO_INTERNET && env.IsLoggedInViaWispr())
				mFailReason = TOpnConnectFailReason.OCFR_WISPR_OK_NO_INET;
			else if(resultToReport == TInternalServiceDetectorResult.ISDR_CAPTIVE && (env.mMessageType == 0))
				mFailReason = TOpnConnectFailReason.OCFR_CAPTIVE_NO_WISPR;
			else if(resultToReport == TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR ||
					resultToReport == TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_REJECTED)
			{
				mFailReason = TOpnConnectFailReason.OCFR_WISPR_ERROR;
				// Example: message type 2 and response code 100 give 20100; a response code of 0
				// to 9999 stays recoverable as status % 10000.
				mWisprStatus = 10000 * env.mMessageType + env.mResponseCode;
			}
			else 
				mConnectFailed = false;
		}
	}
	// helpers
	private TOpnConnectFailReason mFailReason = TOpnConnectFailReason.OCFR_NO_RESPONSE;//assume error;
	private int mWisprStatus;//10000 * messagetype + responseCode !!!
	private boolean mWisprLoginSucceeded;
	private boolean mConnectFailed;
	// implementation
	public TOpnConnectFailReason FailReason() {return mFailReason;}
	public int WisprStatus() {return mWisprStatus;};
	public boolean WisprLoginSucceeded() {return mWisprLoginSucceeded;}
	public boolean ConnectFailed(){return mConnectFailed;}
}
