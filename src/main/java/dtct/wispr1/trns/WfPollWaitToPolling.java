package dtct.wispr1.trns;

import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.InternetTesterStatus;
import dtct.TInternalServiceDetectorResult;
import dtct.TServiceDetectorState;
import dtct.TTestFlags;
import dtct.WfStateEnv;
import dtct.WfStateTransitionViaHttp;
import dtct.wispr.WfWisprDecoder;

/**
 * WISPr 1.0 login polling. Request the login results, analyze HTTP return code, 
 * read header and analyze WISPr response.
 * A WISPr polling response may require to retry later or keep polling
 */
public class WfPollWaitToPolling extends WfStateTransitionViaHttp
{
	/**
	 * Used in place of a zero delay from the server.
	 */
	private static final int  mDefaultPollingIntervalSec = 2;
	/**
	 * Polling stops once 40000 ms have passed since mPollingStartTime was set by the login reply.
	 */
	private static final long mMaxPollingTimeMilli = 40000L;
	/**
	 * Create an instance of polling transition
	 * @return the transition object
	 * @throws WfException
	 */
	public static WfPollWaitToPolling Create () throws WfException
	{
		WfPollWaitToPolling Transition = new WfPollWaitToPolling ();
		Transition.Construct ();
		return Transition;
	}
	/**
	 * Construct the transition
	 * @throws WfException
	 */
	private void Construct () throws WfException
	{
		synchronized (this)
		{
			mToState = TServiceDetectorState.SDS_WSP1_POLLING; 
		}
	}
	/**
	 * Private constructor - must be called only from factory method
	 */
	private WfPollWaitToPolling ()
	{
	}
	/**
	 * Change to next state and execute processing
	 * @param Env	-environment including the login results URL
	 */
	@Override
	public void ChangeState (WfStateEnv Env) throws WfException
	{
		synchronized (Env)
		{
			// Polling requests the results URL saved when the login reply said the result was not
			// ready yet.
			Env.mUrl = Env.mLoginResultsUrl;
		}
		IssueHttpGet (Env);
	}
	/**
	 * Subscribe the HTTP callback for return code.
	 * See comments in ancessor method.
	 */
	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode (int HttpStatusCode, final String Url, WfUnknownItf Cookie)
	{
		try
		{
			WfLog.Debug (module, "HTTP return code: "+HttpStatusCode);
			if (TesterNoLongerValid ())
				return THttpProgressDecision.HPD_CANCEL;
			if (!SaveReturnCode (HttpStatusCode))
			{
				mEnv.SetStoredResult (TInternalServiceDetectorResult.ISDR_UNDETERMINED); // give it another try if allowed
				return THttpProgressDecision.HPD_CANCEL;
			}
			return THttpProgressDecision.HPD_CONTINUE;
		}
		catch (Throwable E)
		{
			// Any failure inside the callback cancels the transfer instead of being thrown to the
			// caller.
			HandleOnReturnCodeException (E, HttpStatusCode, Url);
			return THttpProgressDecision.HPD_CANCEL;
		}
	}
	/**
	 * Subscribe the HTTP callback for header names and values.
	 * See comments in ancessor method.
	 */
	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader (final String HeaderName, final String HeaderValue, WfUnknownItf Cookie)    
    {
		try
		{
			if (TesterNoLongerValid ())
			{
		        WfLog.Debug (module, "HttpDataReceiver_OnHeader: "+
		        		"thread canceled while receiving header with name="
		        		+HeaderName+", value="+HeaderValue);
				return THttpProgressDecision.HPD_CANCEL;
			}
			WfStateEnv Env = mEnv;
			if (Env.IsTestFlagSet (TTestFlags.TF_SVC_DTCT_LOG_HTTP_HEADERS))
			{	
				LogHttpHeader (HeaderName, HeaderValue);
			}
			// Headers are only logged here; this transition captures no Content-Length or
			// Location.
			KeepHttpHeaderForLog (HeaderName, HeaderValue);
			return THttpProgressDecision.HPD_CONTINUE;
		}
		catch (Throwable E)
		{
			HandleOnHeaderException (E, HeaderName, HeaderValue);
			return THttpProgressDecision.HPD_CANCEL;
		}
	}

	/**
	 * Analyze HTTP body of Polling state <p>
	 * Out: mEnv.mStatus, mEnv.mWisprTimeout, mEnv.mNextStateDelay
	 */
	@Override
	protected void AnalyzeHttpBody () 
	{ 
		WfStateEnv Env = mEnv;
		if (DecodeWispr ())
		{					
			WfWisprDecoder WisprDecoder = mWisprDecoder;
			if (WisprDecoder.isDecoded ())
			{
				int ResponseCode;
				synchronized (Env)
				{	
					Env.mIsWispr = true;
					Env.mMessageType = WisprDecoder.getMessageType ();
					Env.mResponseCode = (ResponseCode = WisprDecoder.getResponseCode ());							
				}
				// Only message type 140 is handled as a polling reply. Any other type ends as a
				// server error, whereas login ends undetermined.
				if (Env.mMessageType == 140)
				{
					switch (ResponseCode)
					{
						case 50: // login succeeded
						{
							SetWisprLoginSucceeded (Env);
							break;
						}
						case 201: // result not ready yet
						{
							// Determine whether to continue polling or stop 
							if ((WfStateEnv.GmtTime () - Env.mPollingStartTime) < mMaxPollingTimeMilli)
							{
								// A zero delay is replaced by the 2 second default. The value is
								// stored as seconds in mNextStateDelay.
								int PollingSec = WisprDecoder.getDelay ();
								if (PollingSec == 0)
									PollingSec = mDefaultPollingIntervalSec;
								synchronized (Env)
								{
									Env.mNextStateDelay = PollingSec;
								}
								TerminateTransition (TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);
							}
							else
							{
								synchronized (Env)
								{
									Env.mWisprTimeout = true;
								}
								WfLog.Warn (module, "WfWispr1StateTransitionPollWaitToPolling: " +
						            "Maximum polling time exceeded - polling stopped. ");  					
								TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
							}
							break;
						}
						case 100: // login rejected
						{
							// Rejection with untried sets left reuses the not-ready result, so
							// another attempt follows.
							if (Env.HasCredentialsNotTriedYet ())
								// try again with a new set of credentials
								TerminateTransition (TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);
							else
								TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_REJECTED);
							break;
						}
						case 102: // server errors
						case 255:
						{	
							TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
							break;
						}
						default: 
						{
							HandleIllegalWisprResponse (Env.mMessageType, ResponseCode);
						}
					}
				}
				else // wrong login result message type
				{	
		            WfLog.Warn (module, "WfWispr1StateTransitionPollWaitToPolling: Mesage type unexpected: " + 
		            		Env.mMessageType);  						
					synchronized (Env)
					{
						Env.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
					}
					TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);	
				}
			}	
			else // WISPr xml missing or corrupt
			{	
	            WfLog.Warn (module, "WfWisprStateTransitionPapLoginAvailableToPapLogin: WISPr xml missing or corrupt");  						
				synchronized (Env)
				{
					Env.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
				}
				TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);	
			}
		}
	}
	@Override
	public String DebugName () { return "Poll Wait -> Polling"; }
}
