package dtct.wispr1.trns;

import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.InternetTesterStatus;
import dtct.TInternalServiceDetectorResult;
import dtct.TServiceDetectorState;
import dtct.TTestFlags;
import dtct.WfHtmlUtil;
import dtct.WfStateEnv;
import dtct.WfStateTransitionViaHttp;
import dtct.wispr.WfWisprCredentialsItf;
import dtct.wispr.WfWisprDecoder;

/**
 * WISPr 1.0 login. Send login request, analyze HTTP return code, 
 * read header and analyze WISPr response.
 * A WISPr login response may require to retry later or start polling
 */
public class WfLoginAvailableToLogin extends WfStateTransitionViaHttp
{
	/**
	 * Create an instance of login transition
	 * @return the transition object
	 * @throws WfException
	 */
	public static WfLoginAvailableToLogin Create () throws WfException
	{
		// Instances come only from here, so Construct sets the target state before any use.
		WfLoginAvailableToLogin Transition = new WfLoginAvailableToLogin ();
		Transition.Construct ();
		return Transition;
	}
	/**
	 * Construct the transition
	 * @throws WfException
	 */
	private void Construct () throws WfException
	{
		mToState = TServiceDetectorState.SDS_WSP1_LOGIN; 
	}
	/**
	 * Private constructor - must be called only from factory method
	 */
	private WfLoginAvailableToLogin ()
	{
	}
	/**
	 * Create HTTP login body with WISPr credentials and
	 * the redirection params.
	 * <p> 
	 * In: WISPr credentials, mEnv.mUrl, mEnv.mRedirectLinkParam 
	 * Out: mEnv.mLoginBody, mEnv.mLoginFormBodyLog
	 * @throws WfException 
	 */
	private void CreateWisprLoginBody () throws WfException
	{
		WfStateEnv Env = mEnv;
		WfWisprCredentialsItf WisprCredentials = Env.GetCredentialsNotTriedYet ();
		if (WisprCredentials == null)
			throw new WfException ("WISPr credentials is NULL. Should have been set before.");
		// from now on, if quit abnormally due to exception, next time we will try the next set
		Env.MoveToNextCredentials ();
		// Credentials have already been advanced, so a set that fails the checks below is skipped
		// on the next attempt.
		String Username = WisprCredentials.WisprUsername ();
		if (Username == null || Username.length () == 0)
			throw new WfException ("WISPr username is missing");
		String Password = WisprCredentials.WisprPassword ();
		if (Password == null || Password.length () == 0)
			throw new WfException ("WISPr password is missing");
		String Url = Env.mUrl;
		if (Url == null || Url.length () == 0)
			throw new WfException ("Login URL is missing");
		// Login goes ahead if the credentials allow auto login or the connection is foreign; it
		// fails only when both are false.
		if (!WisprCredentials.AllowAutoLogin () && !Env.mIsForeignConnection)
			throw new WfException ("Auto login not allowed and connection mode not foreign");
		Env.mLoginBody    = BuildWisprLoginBody (Username, Password, Url, Env.mRedirectLinkParam);
		// The same body with placeholder credentials is kept for logging, so the real username and
		// password stay out of the log.
		Env.mLoginFormBodyLog = BuildWisprLoginBody ("UUUUU", "PPPPP", Url, Env.mRedirectLinkParam);
	}
	/**
	 * Build WISPr login data 
	 * @param Username	-from credentials 
	 * @param Password	-from credentials
	 * @param Url		-redirected URL
	 * @param RedirLinkParams 
	 * @return	Login data as string
	 */
	private static String BuildWisprLoginBody (final String Username, 
			final String Password, final String Url, 
			final String RedirLinkParams)
	{
		StringBuilder StrBuilder = new StringBuilder ("");
		String EncodedUsername = WfHtmlUtil.UrlEncode (Username);
		String EncodedPassword = WfHtmlUtil.UrlEncode (Password);
		String Host            = ExtractHost (Url);
		StrBuilder.append ("UserName=");
		StrBuilder.append (EncodedUsername);
		StrBuilder.append ("&Password=");
		StrBuilder.append (EncodedPassword);	
		StrBuilder.append ("&OriginatingServer=");
		StrBuilder.append (Host);
		StrBuilder.append ("&button=Login&FNAME=0");
		// Redirect params are appended as they are, without encoding; null or empty adds nothing,
		// not even the '&'.
		if (RedirLinkParams != null && RedirLinkParams.length () > 0)
		{
			StrBuilder.append ("&");
			StrBuilder.append (RedirLinkParams);			
		}
		return StrBuilder.toString ();
	}
	/**
	 * Extract the original host from a URL
	 * @param Url	- URL
	 * @return		- host name or IP address from URL
	 */
	private static String ExtractHost (final String Url)
	{
		int From = Url.indexOf ("://");
		if (From == -1)
			From = 0;
		else
			From += 3; // skip '://'
		int To = Url.indexOf ("/", From);
		if (To == -1)
			To = Url.length ();
		return Url.substring (From, To);
	}
	/**
	 * Change to next state and execute processing
	 * @param Env	-environment including WISPr credentials
	 */
	@Override
	public void ChangeState (WfStateEnv Env) throws WfException
	{
		synchronized (this)
		{
			// Env setup and body building run under this lock; the header callback also locks this
			// object.
			SetEnv (Env);
			RedirectLinkDomainAndParam (Env.mLoginUrl);
			CreateWisprLoginBody ();
		}
		// The request is sent after the lock is released, using the body just stored in Env.
		IssueHttpPostLogin (Env);
	}
	/**
	 * Issue POST message to server
	 * @param Env    complete context including credentials
	 * @throws WfException
	 */
	private void IssueHttpPostLogin (WfStateEnv Env) throws WfException
	{
        WfLog.Debug (module, "Sending WISPr login request");
		IssueHttpPost (Env.mLoginUrl, Env.mLoginBody, Env);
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
			// A tester that is no longer valid cancels without storing any result.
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
			KeepHttpHeaderForLog (HeaderName, HeaderValue);
			// Each header is taken only once, because its flag is cleared on the first match and a
			// repeat is ignored. A non-numeric Content-Length makes parseInt throw, and the catch
			// turns that into a cancel.
			if (mNeedsContentLengthFromHeader && HeaderName.equalsIgnoreCase ("Content-Length"))
			{
				synchronized (this)
				{
					mHttpMessageBodyLength = Integer.parseInt (HeaderValue);
					mNeedsContentLengthFromHeader = false;
				}
			}
			else if (mNeedsRedirectLocationFromHeader && Env.mIsCaptive && HeaderName.equalsIgnoreCase ("Location"))
			{
		        // Location is kept only on captive connections and only while it is still wanted.
		        WfLog.Debug (module, "WfLoginAvailableToLogin: Http response header, Location="+HeaderValue);
				synchronized (this)
				{
					mNeedsRedirectLocationFromHeader = false;
					mRedirectLocationFromHeader = HeaderValue;
				}
			}
			return THttpProgressDecision.HPD_CONTINUE;
		}
		catch (Throwable E)
		{
			HandleOnHeaderException (E, HeaderName, HeaderValue);
			return THttpProgressDecision.HPD_CANCEL;
		}
	}
    /**
     * Analyze HTTP body of Login state <p>
     * Out: mEnv.mStatus, mEnv.mReplyMessage, mEnv.mPollingStartTime, mEnv.mLoginResultsUrl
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
				// Message type and response code are published together under the Env lock.
				synchronized (Env)
				{	
					// Once decoded, the WISPr data is valid
					Env.mIsWispr = true;
					Env.mMessageType  = WisprDecoder.getMessageType ();
					Env.mResponseCode = (ResponseCode = WisprDecoder.getResponseCode ());							
				}
				// Only message type 120 is handled as a login reply; any other type ends
				// undetermined with HTTP error status.
				if (Env.mMessageType == 120)
				{
					synchronized (Env)
					{
						Env.mReplyMessage = WisprDecoder.getReplyMessage ();
					}
					switch (ResponseCode)
					{
						case 201: // result not ready yet, poll later
						{
							// The polling transition measures its 40 second limit from this start
							// time and polls the results URL saved here.
							long CurTime = WfStateEnv.GmtTime ();
							synchronized (Env)
							{
								Env.mPollingStartTime = CurTime;
								Env.mLoginResultsUrl = WisprDecoder.getLoginResultsUrl ();								
							}								
							TerminateTransition (TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);
							break;
						}
						case 100: // login rejected
						{
							if (Env.HasCredentialsNotTriedYet ())
								// try again with a new set of credentials
								TerminateTransition 
									(TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);
							else
								TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_LOGIN_REJECTED);
							break;
						}
						case 102: // server errors
						case 255:
						{	
							TerminateTransition 
								(TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
							break;
						}
						case 50: // login succeeded
						{
							SetWisprLoginSucceeded (Env);
							break;
						}
						default: 
						{
							// Any other response code for this message type goes to the shared
							// handler.
							HandleIllegalWisprResponse (Env.mMessageType, ResponseCode);
						}
					}
				}
				else // wrong login message type
				{	
		            WfLog.Warn (module, "WfWispr1StateTransitionLoginAvailableToLogin: Message type unexpected: " + 
		            Env.mMessageType);  	
					synchronized (Env)
					{
						Env.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR; // Worst case, we got something we don't understand
					}
					TerminateTransition (TInternalServiceDetectorResult.ISDR_UNDETERMINED);	 
				}
			}	
		}
		else // WISPr xml missing or corrupt
		{	
	        WfLog.Warn (module, "WfWispr1StateTransitionLoginAvailableToLogin: WISPr XML missing");  						
			TerminateTransition (TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR);
		}
	}
	@Override
	public String DebugName () { return "Login Available -> Login"; }
}
