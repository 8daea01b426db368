/*
 * Runs service detection as a chain of detector states kept in a shared WfStateEnv, computing each
 * next state in memory from that environment's fields until it reaches a terminal state or a step
 * that needs an HTTP exchange. Such a step is handed to a transition object along with the
 * environment. The class registers itself on the environment as the state transition observer, so
 * WisprStateTransition_OnComplete and timer_OnTime both re-enter the same loop with a new state.
 * Start must run before any other call, because every method reads mEnv. Stop and Cancel report an
 * undetermined result and clear the environment's active flag, which ends any later pass.
 */
package dtct;

import static com.bratenor.logger.TCrashReportType.CRT_EXCEPTION;
import static dtct.InternetTesterStatus.IT_STATUS_HTTP_ERROR;
import static dtct.InternetTesterStatus.IT_STATUS_OK;
import static dtct.TInternalServiceDetectorResult.ISDR_UNDETERMINED;
import static dtct.TServiceDetectorState.*;

import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.generic.trns.WfDisconnectedToDiscovery;
import dtct.generic.trns.WfDiscoveryToDiscovery;
import dtct.generic.trns.WfToDiscovery;
import dtct.html.trns.WfHtmlFormSubmitToDiscovery;
import dtct.wispr1.trns.WfLoginAvailableToLogin;
import dtct.wispr1.trns.WfPollWaitToPolling;

/********************************************************************
* File:   	WfStateMachine.java
* Description:	State machine executed within the Service Detector module
*
********************************************************************/ 
public class WfStateMachine implements WfStateTransitionObserverItf, WfTimerObserverItf
{
	/**
	 * Tag passed as the module argument to every log call in this class.
	 */
	private static final String module = "SvcDtct";

	/**
	 * The constructor is private, so instances come only from here, and they stay unusable until
	 * Start binds an environment.
	 */
	public static WfStateMachine Create() throws WfException
	{
		return new WfStateMachine();
	}
	
	private WfStateMachine()
	{
	}
	
	/**
	 * Callers hold the mEnv lock around this reset. Setting mCycleStartTime gives each new cycle a
	 * fresh budget for ExecutionTooLong, and clearing cookies keeps the new cycle from reusing the
	 * previous cycle's session.
	 */
	private void InitializeHttpConnectionData()
	{
		mEnv.mDetectionTimer = null;
		mEnv.mCycleStartTime = WfStateEnv.GmtTime();
		mEnv.mNoResponse = true;
		mEnv.mLoginFormSubmitted = false;
		mEnv.mLoginFormDecoded = false;
		mEnv.mRedirectCount = 0;
		mEnv.mStatus = IT_STATUS_OK;
		mEnv.SetInitialUrl();
	    
		mEnv.mCookieStorage.Clear();
	}
	
	/**
	 * Used only for log text; any state without a case here is logged as "Unknown".
	 */
	private static String StateName(final TServiceDetectorState state)
	{
		switch ( state )
		{
			case SDS_HTML_FORM_SUBMIT:				return "HTML form submit";
			case SDS_WSP1_ACTIVE:					return "Active";		
			case SDS_WSP2_ACTIVE:					return "Active 2";		
			case SDS_WSP2_LOGOFF:					return "Logoff";		
			case SDS_WSP2_STATUS_QUERY:				return "Status Query";	
			case SDS_WSP_DISCONNECTED_INITIAL:		return "Disconnected Initial";
			case SDS_WSP_DISCOVERY:					return "Discovery";   	
			case SDS_WSP1_LOGIN_AVAILABLE:			return "Login available"; 
			case SDS_WSP1_POLL_WAIT:				return "Poll Wait";    	
			case SDS_WSP_VERSION_SELECTION:			return "Version";	   	
			case SDS_WSP_PROXY:						return "Proxy";		   		
			case SDS_WSP1_LOGIN:					return "Login";	    
			case SDS_WSP_ERROR_TERMINATION:			return "Error Termination";
			case SDS_WSP_DISCONNECTED_TERMINAL:			return "Disconnected Terminal";
			case SDS_WSP1_POLLING:					return "Polling";		
			case SDS_WSP_NONE:						return "None"; 		
			case SDS_WSP_NO_WISPR_LOGGED_IN:		return "No WISPr logged in"; 	
			case SDS_WSP2_ABORT_LOGIN:	            return "Abort Login";
			case SDS_WSP2_EAP_LOGIN:				return "EAP Login";
			case SDS_WSP2_EAP_POLL_WAIT:    		return "EAP Poll Wait";
			case SDS_WSP2_EAP_POLLING:				return "EAP Pilling";
			case SDS_WSP2_EAP_CHALLENGE:			return "EAP Challenge"; 
			case SDS_WSP2_EAP_LOGIN_AVAILABLE: 		return "EAP Login Available";
			case SDS_WSP2_PAP_LOGIN_AVAILABLE:   	return "PAP login available";
			case SDS_WSP2_PAP_LOGIN:				return "PAP login";
			case SDS_WSP2_PAP_POLL_WAIT:			return "PAP Poll Wait";
			case SDS_WSP2_PAP_POLLING:				return "PAP Polling";
		}
		return "Unknown";
	}
	
	/**
	 * An HTTP error status overrides whatever state the finished transition reported, so the loop
	 * goes straight to the error terminal state.
	 */
	private TServiceDetectorState ChangeToErrorStateOnErrorStatus(TServiceDetectorState state)
	{
		if ( mEnv.mStatus == IT_STATUS_HTTP_ERROR )
			state = SDS_WSP_ERROR_TERMINATION;
		return state;
	}
	
	/**
	 * Public entry point that moves to the next credentials and resets per-cycle data under one
	 * lock, then starts from the initial disconnected state.
	 */
	public void DoStateTransitions() throws WfException
 	{
		synchronized(mEnv){
			mEnv.MoveToNextCredentials();		
			InitializeHttpConnectionData();
		}
		DoStateTransitions(SDS_WSP_DISCONNECTED_INITIAL); 
 	}
	
	/**
	 * The guards run in a fixed order: inactive, over the time budget, delayed, then the error
	 * override. Only after all four does the loop compute states.
	 */
	private void DoStateTransitions(TServiceDetectorState state) throws WfException
	{
		
		WfLog.Debug(module, "DoStateTransitions: initialState=" + StateName(state));
		
		TServiceDetectorState nextState;
		TServiceDetectorState fromState;
		WfStateTransitionViaHttp nextTransition;
		try
		{
			if ( ! mEnv.mActive )
            {
                /*
                 * We have been stopped while sleeping or waiting for a timeout. 
                 * This is the normal flow of the algorithm, so we just exit.
                 */
				return;
            }
			
			// Stop reports an undetermined result and deactivates, so a cycle that runs past its
			// budget ends here.
			if ( ExecutionTooLong() ){
				Stop();
				return;
			}
			
			// When a delay is started, the timer later calls timer_OnTime with this same state, so
			// this pass returns without computing anything.
			if ( NextStateDelayed( state ) ) return; 
			
			state = ChangeToErrorStateOnErrorStatus(state);

			nextTransition = null;
			fromState = state;

			// Counts loop passes for the verbose log only.
			int whileCounter = 1;
			// Steps that need no HTTP return a null transition, so the loop keeps going. For
			// example, VERSION_SELECTION moves to LOGIN_AVAILABLE with no transition, then
			// LOGIN_AVAILABLE moves to LOGIN with WfLoginAvailableToLogin, which exits with
			// fromState LOGIN_AVAILABLE.
			while ( nextTransition == null )
			{
			    // The message string is built only when the log level is 4 or higher.
			    if ( WfLog.mLevel >= 4 )
			    {
			        String s = "DoStateTransitions: state=" + StateName(state);
			        s += ",tester=" + mEnv.GetTesterId();
			        s += ", whileCounter=" + whileCounter;
			        WfLog.Debug(module, s);
                    mEnv.KeepInSpecialLogWithTimestamp(s);
			    }
				// A terminal state ends the pass after logging, and no HTTP transition is started.
				if ( IsTerminalState( state ) ){
					if ( mEnv.mCycleCounter > 0 ) WfLog.Debug(module, "DoStateTransitions: " + mEnv.CycleDurationLog());
					WfLog.Debug(module, "DoStateTransitions: Terminal state " + StateName(state) +
						   	    ". Total state transition time: " + mEnv.TotalDuration() +
						        ". Leaving state transition."+
						        "  tester="+mEnv.GetTesterId());
					mEnv.KeepInSpecialLogWithTimestamp(TerminalStateSpecialLog(state));
					return;
				}
				
				nextState = CalculateNextState( state );
				
				// The transition chosen depends on both the source state and the target state.
				nextTransition = StateTransitionViaHttp( state, nextState );
				fromState = state;
				state = nextState;
				whileCounter++;
			}
			// a failure during the HTTP transition is reported for the state it started from
			state = fromState;
			DoStateTransitionViaHttp(nextTransition);
			
		} catch ( Throwable e )
		{
			String s = "Service detection state machine exception in state " + StateName(state);
			WfLog.Err(module, s);
			WfLog.CreateCrashReport(CRT_EXCEPTION, s, e, "");
			
			ReportResult();
		}
	}

	private String TerminalStateSpecialLog(TServiceDetectorState state)
	{
		String s ="Terminal state " + StateName(state) + ". ";
		s += "Total duration: " + mEnv.TotalDuration();
		s += ". cycle=" + mEnv.mCycleCounter + "," + mEnv.CycleDurationLog();
		return s;
	}
	/**
	 * Sends ISDR_UNDETERMINED with null notification parameters, unlike
	 * SendResultsOnStateMachineStopped.
	 */
	private void ReportResult()
	{
		mEnv.mInternetTesterObserver.InternetTester_OnResults( ISDR_UNDETERMINED, mEnv.GetTesterId(), null, mEnv.mIsCaptive, mEnv.TotalDurationMillis() );
	}

	/**
	 * These four states end a pass in DoStateTransitions and are rejected by CalculateNextState.
	 */
	private boolean IsTerminalState( final TServiceDetectorState state )
	{
		switch( state )
		{
			case SDS_WSP1_ACTIVE:
			case SDS_WSP_ERROR_TERMINATION:
			case SDS_WSP_DISCONNECTED_TERMINAL:
			case SDS_WSP_NO_WISPR_LOGGED_IN:
				return true;
			default: return false;
		}
	}
	
	/**
	 * Returns null for any pair that needs no HTTP exchange. Only moves into discovery, login or
	 * polling have a transition here.
	 */
	private WfStateTransitionViaHttp StateTransitionViaHttp( TServiceDetectorState state, TServiceDetectorState nextState ) throws WfException
	{
		switch (nextState)
		{                                                          
			case SDS_WSP_DISCOVERY:
				switch (state){                                        
					case SDS_WSP_DISCONNECTED_INITIAL:
						return WfDisconnectedToDiscovery.Create();
					case SDS_WSP_DISCOVERY:
						return WfDiscoveryToDiscovery.Create();
					case SDS_HTML_FORM_SUBMIT:
						return WfHtmlFormSubmitToDiscovery.Create();					   
					default: break;                                    
				}                                                      
			// A move into discovery from a source state not listed above falls through to the null
			// return.
			break;
			case SDS_WSP1_LOGIN:
				return WfLoginAvailableToLogin.Create();
			case SDS_WSP1_POLLING:
				return WfPollWaitToPolling.Create();
			default: 
				break;
		}
		return null;	
	}
	
	/**
	 * The transition object receives the shared environment and carries out the HTTP step.
	 */
	private void DoStateTransitionViaHttp( WfStateTransitionViaHttp trns ) throws WfException
	{
		String s = "DoStateTransitionViaHttp: trns=" + TransitionDebugName(trns);
		s += ",tester="+mEnv.GetTesterId();
		WfLog.Debug(module, s);
		mEnv.KeepInSpecialLogWithTimestamp("Transition=" + TransitionDebugName(trns));
		trns.ChangeState( mEnv ); 
	}

	private static String TransitionDebugName(WfStateTransitionViaHttp trns)
	{
		if ( trns == null ) return "NULL";
		return trns.DebugName();
	}
	
	/**
	 * SDS_WSP_NONE is the marker for "no next state", so this throws, and the catch in
	 * DoStateTransitions turns the error into an undetermined result.
	 */
	private void VerifyNextStateFound( TServiceDetectorState state, TServiceDetectorState nextState ) throws WfException
	{
		if ( nextState != SDS_WSP_NONE ) return;
		String s = "State '" + StateName(state) + "': failed to calculate next state";
	    WfLog.Warn(module, s);
	    throw new WfException(s);  
	}
	
	/**
	 * The branches are tested in order and the first match wins. When the test flag is set and an
	 * external source remains, it takes priority over every other check.
	 */
	private TServiceDetectorState DiscoveryNextState() throws WfException
	{
		TServiceDetectorState nextState = SDS_WSP_NONE;
		
		if ( mEnv.IsTestFlagSet(TTestFlags.TF_SVC_DTCT_LOAD_HTML_EXTERNAL_SOURCES) )
		{
			// A null source falls through to the normal checks below.
			String source = mEnv.mHtmlExternalSourceLoadMgr.NextExternalSource();
			if ( source != null )
			{
				WfLog.Debug(module, "Load HTML external source: " + source );
				synchronized( mEnv )
				{
					// The external source path is resolved against the folder of the login form
					// URL before discovery runs again.
					mEnv.mHtmlExternalSourceUrl = WfToDiscovery.AddRelativeUrlToAbsoluteFolderUrl( source, mEnv.mLoginFormUrl );
					mEnv.mHtmlExternalSource = true;
					return SDS_WSP_DISCOVERY;
				}
			}
		}
		WfLog.Debug(module, "DiscoveryNextState: HasAjaxRequests="+mEnv.HasAjaxRequests()+
				      " mEnv.mStatus="+mEnv.mStatus+
				     " mEnv.mIsWispr="+mEnv.mIsWispr+
				     " mEnv.mMessageType="+mEnv.mMessageType);
		
	    if ( mEnv.HasAjaxRequests() )
	    {
	    	nextState = SDS_HTML_FORM_SUBMIT;
	    	
	    } else if ( mEnv.mStatus == IT_STATUS_OK && mEnv.mIsWispr )
		{
			// Message type 110 leads to the proxy state and 100 to version selection; any other
			// type throws.
			switch ( mEnv.mMessageType )
			{
				case 110:  nextState = SDS_WSP_PROXY; break;     // state SDS_WSP_PROXY unimplemented
				case 100:  nextState = SDS_WSP_VERSION_SELECTION; break;
				default:  {
					String s = "State 'Discovery': unexpected WISPr message type: " + mEnv.mMessageType;
				    WfLog.Warn(module, s);
				    throw new WfException(s);  
				}
			}
			
		}else if ( WfToDiscovery.RedirectionRequired( mEnv ) )
		{
			// The redirect target becomes the next URL and the redirect count grows by one before
			// discovery is repeated.
			mEnv.mUrl = mEnv.mRedirectUrl;
			mEnv.mRedirectCount++;
			nextState = SDS_WSP_DISCOVERY;
		
		}else if ( mEnv.mLoginFormDecoded && (!mEnv.mLoginFormSubmitted || mEnv.mImmediateSubmit || mEnv.mAnotherHttpRequestRequiredAfterLogin) )
		{
			nextState = SDS_HTML_FORM_SUBMIT;

		}else if ( mEnv.mRedirectUrl == null && (mEnv.mAcceptTermsEitherDoneOrNotAvailable || mEnv.mLoginFormSubmitted) )
		{
			nextState = GoBackToInitialDisconnectedState();
		
		}else if ( mEnv.mStatus == IT_STATUS_OK && ! mEnv.mIsWispr )
		{
			// A non-WISPr page with OK status ends the pass: a captive network gives the
			// disconnected terminal state, and any other network gives the logged-in state.
			synchronized(mEnv)
            {
    			if ( mEnv.mIsCaptive )			nextState = SDS_WSP_DISCONNECTED_TERMINAL;
    			else							nextState = SDS_WSP_NO_WISPR_LOGGED_IN;
            }
		}else
		{
			// Reached for any non-OK status that no branch above handled.
			nextState = SDS_WSP_ERROR_TERMINATION;
		}
		VerifyNextStateFound(SDS_WSP_DISCOVERY,nextState);
	    WfLog.Debug(module, "nextState:" + nextState);

		return nextState;
	}
	
	/**
	 * Acts only on a WISPr reply with message type 120. A response code not listed leaves
	 * SDS_WSP_NONE, and the next loop pass rejects that in the default branch of
	 * CalculateNextState.
	 */
	private TServiceDetectorState LoginNextState() throws WfException
	{
		TServiceDetectorState nextState = SDS_WSP_NONE;
		if ( mEnv.mIsWispr && mEnv.mMessageType == 120 )
			switch ( mEnv.mResponseCode )
			{
				case 50:		nextState = GoBackToInitialDisconnectedState(); break;
				case 100:		nextState = IfMoreCredentialsTryAnotherLoginOtherwiseEnd(); break;
				case 102:		// Continue to next case
				case 255:		nextState = SDS_WSP_DISCONNECTED_TERMINAL; break;
				case 201:		nextState = SDS_WSP1_POLL_WAIT; break;
			}
		 
		return nextState;
	}
	
	/**
	 * This does not advance the credentials itself. With 2 credentials the limit is 12, so the
	 * call that raises mCycleCounter from 12 to 13 throws.
	 */
	private TServiceDetectorState GoBackToInitialDisconnectedState() throws WfException
	{
		WfLog.Debug(module, "====== GoBackToInitialDisconnectedState: "+mEnv.CycleDurationLog());

        synchronized(mEnv)
        {
            if ( ++mEnv.mCycleCounter > mEnv.NumberOfCredentials()+10 )
            {
                throw new WfException("Too many state machine cycles");
            }
            InitializeHttpConnectionData();
        }
		return SDS_WSP_DISCONNECTED_INITIAL;
	}
	
	/**
	 * When every credential has been tried, the pass ends in the disconnected terminal state
	 * instead of restarting.
	 */
	private TServiceDetectorState IfMoreCredentialsTryAnotherLoginOtherwiseEnd() throws WfException
	{
		if ( mEnv.HasCredentialsNotTriedYet() ) return GoBackToInitialDisconnectedState();
		else									return SDS_WSP_DISCONNECTED_TERMINAL;
	}
	
	/**
	 * An HTTP timeout restarts the cycle. Otherwise message type 140 uses the same response-code
	 * mapping as LoginNextState, and every other case returns SDS_WSP_NONE.
	 */
	private TServiceDetectorState PollingNextState() throws WfException
	{
		TServiceDetectorState nextState = SDS_WSP_NONE;
		if ( mEnv.mIsWispr )
		{						
			if (mEnv.mHttpTimeout)
			{ // we just timed out waiting for an HTTP reply				
				WfLog.Debug(module, "Polling state: Due to HTTP response timeout we restart the state sequence using different credentials");

				nextState = GoBackToInitialDisconnectedState();
			}
			else
			{
				if (mEnv.mMessageType == 140)
				{
					switch (mEnv.mResponseCode)
					{
						case 50:         nextState = GoBackToInitialDisconnectedState(); break;
						case 100:        nextState = IfMoreCredentialsTryAnotherLoginOtherwiseEnd(); break;

						case 102:        // Continue to the next case
						case 255: nextState = SDS_WSP_DISCONNECTED_TERMINAL; break;

						case 201: nextState = SDS_WSP1_POLL_WAIT; break;
					}
				} 
			}
		}
		return nextState;
	}	 
	
	private TServiceDetectorState CalculateNextState( TServiceDetectorState state ) throws WfException
	{
		// Once a result has been reported, every state leads to the disconnected terminal state.
		if ( mEnv.mResultReported ) return SDS_WSP_DISCONNECTED_TERMINAL; 
		
		switch( state )
		{
			case SDS_WSP_DISCONNECTED_INITIAL:		return SDS_WSP_DISCOVERY; 
			case SDS_WSP_DISCOVERY:					return DiscoveryNextState(); 
			case SDS_HTML_FORM_SUBMIT:		        return SDS_WSP_DISCOVERY;
			case SDS_WSP_VERSION_SELECTION:			return SDS_WSP1_LOGIN_AVAILABLE;
			case SDS_WSP1_LOGIN_AVAILABLE:			return SDS_WSP1_LOGIN;
			case SDS_WSP1_LOGIN:					return LoginNextState();
			case SDS_WSP1_POLLING:					return PollingNextState();
			case SDS_WSP1_POLL_WAIT:				return SDS_WSP1_POLLING;
			// Terminal states and states with no case above reach this branch, which writes a
			// crash report before throwing.
			default:
				String s = "CalculateNextState: ";
				if ( IsTerminalState(state) ) s += "illegal terminal state ";
				else						  s += "unsupported state ";
				s += StateName(state); 
				CrossDevException e = new CrossDevException(s);
				WfLog.CreateCrashReport(CRT_EXCEPTION, s, e, "Invalid state parameter. Probably programming error.");
				throw new WfException(s);
		}
	}

	/**
	 * The time is measured from the start of the current cycle. For example, a start of 1000, a
	 * now of 31500 and a timeout of 30000 give a duration of 30500, which counts as too long and
	 * sets mWisprTimeout.
	 */
	private boolean ExecutionTooLong()
	{
	    boolean long_execution = false;
	    synchronized(mEnv)
	    {
    	    long now = WfStateEnv.GmtTime();
    		long duration = now - mEnv.mCycleStartTime;
    		long timeout  = mEnv.mWisprTimeoutMilli;
    		if ( duration > timeout)
    		{
    			mEnv.mWisprTimeout = true;
                long_execution = true;

                WfLog.Debug(module, "ExecutionTooLong: dur=" + duration + ", timeout=" + mEnv.mWisprTimeoutMilli);
    		}
	    }
		return long_execution;
	}
	
	/**
	 * NextStateDelay is in seconds, so a delay of 5 starts a 5000 ms timer. When there is no
	 * delay, the delayed state is set to NONE, and timer_OnTime treats NONE as an error.
	 */
	private boolean NextStateDelayed(TServiceDetectorState state) throws WfException
	{
		int timeout = mEnv.NextStateDelay();
		boolean started = timeout > 0;
		if ( started )
		{
			mEnv.mDelayedState = state;
			StartTimer( timeout*1000 );
			WfLog.Debug(module, "Delaying state " + StateName( state ) + " by " + timeout + " seconds." );
		}
		else
		{
			mEnv.mDelayedState = SDS_WSP_NONE;
		}
		return started;
	}
	
	@Override
	public void timer_OnTime(final Object context)
	{
		// Drops the fired timer before re-entering, so a new delay can start its own timer.
		CancelTimer();
		
		TServiceDetectorState delayedState = mEnv.mDelayedState;
		if ( delayedState == SDS_WSP_NONE )
		{
			WfLog.Err(module, "Timer_OnTime: delayed state unknown. State machine stopped.");
			Stop();
			return;
		}
		
		try{
			
			DoStateTransitions(delayedState);
			
		}catch( Exception e )
		{
			WfLog.Warn(module, "Timer_OnTime: exception " + e.getMessage() + " while activating delayed state " + StateName(mEnv.mDelayedState) );
			Stop();
		}
	}
	
	/**
	 * Holds at most one pending delay timer; StartTimer cancels any previous one first.
	 */
	private WfTimerItf mTimer;

	private void StartTimer( long timeout ) throws WfException
	{
		CancelTimer();
		mTimer = TimeGlobals.GetFactory().CreateTimer();
		// The timeout is in milliseconds. This object is the observer, so the timer fires
		// timer_OnTime.
		mTimer.Start( (int)timeout, this, null );
	}
	
	private void CancelTimer()
	{
		if ( mTimer != null )
		{
			mTimer.Cancel();
			mTimer = null;
		}
	}

	/**
	 * Called with the state a transition produced; it resumes the loop from that state.
	 */
	@Override
	public void WisprStateTransition_OnComplete(TServiceDetectorState newState)
	{
		try{
			
			DoStateTransitions(newState);
			
		}catch( WfException e )
		{
			WfLog.Warn(module, "WisprStateTransition_OnComplete: exception " + e.getMessage() + " while calling DoStateTransitions(" + StateName(newState) + ")" );
			Stop();
		}
	}
	
	private void SendResultsOnStateMachineStopped()
	{
		mEnv.mInternetTesterObserver.InternetTester_OnResults(ISDR_UNDETERMINED, mEnv.GetTesterId(), WfOpnConnectNotificationParams.Create(ISDR_UNDETERMINED, mEnv), mEnv.mIsCaptive, mEnv.TotalDurationMillis() );
	}

	/**
	 * Reports first, then cancels, so the result is sent before the HTTP client and the active
	 * flag are cleared.
	 */
	private void Stop()
	{
		SendResultsOnStateMachineStopped();
		Cancel();
	}
	
	/**
	 * Cancels an active HTTP client and the detection timer under the environment lock. Clearing
	 * mActive makes any later DoStateTransitions pass return at its first check.
	 */
	public void Cancel()
	{
        synchronized(mEnv)
        {
            final WfHttpClientItf client = mEnv.mHttpClient;
            WfLog.Debug(module, "WISPr state machine: Cancel, http client: " + (client == null ? "null" : client.IsActive() ? "active" : "not active" ) );
            
            if (client != null)
            {
                if ( client.IsActive() )
                {
                    client.Cancel();
                }
            }
            mEnv.CancelDetectionTimer();
            mEnv.mHttpClient = null;
            mEnv.mActive = false;
        }
	}

	/**
	 * Binds the environment and marks it active, then registers this object as the transition
	 * observer and records the total start time.
	 */
	public void Start(WfStateEnv env) throws WfException
	{
		synchronized(env)
		{
			mEnv = env;
            mEnv.mActive = true;
        }
		synchronized(env)
		{
			mEnv.mfWisprStateTransitionObserver = this;
			mEnv.mTotalStartTime = WfStateEnv.GmtTime();
		}
	}

	/**
	 * Shared with the transition objects; several methods here update its fields while holding its
	 * monitor.
	 */
	private WfStateEnv mEnv;
}
