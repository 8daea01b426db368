package dtct.generic.trns;

import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.wrap.WfVerificationSiteItf;

import dtct.TInternalServiceDetectorResult;
import dtct.TServiceDetectorState;
import dtct.TTestFlags;
import dtct.WfInternetTesterObserverItf;
import dtct.WfStateEnv;
import dtct.WfStateTransitionViaHttp;
import dtct.html.THtmlLoginCredsUseStatus;
import dtct.html.WfHtmlLoginPageDecoder;
import dtct.html.WfHttpRequestItf;
import dtct.wispr.TWisprProxyValues;
import dtct.wispr.WfWisprCredentialsItf;
import dtct.wispr.WfWisprDecoder;

import java.util.ArrayList;

/**
 * <p>Transition to DISCOVERY state.
 *    Issues the HTTP request, follows redirections, decodes captive portal pages
 *    (WISPr, HTML login and accept-terms forms, ajax requests) and determines the detection result.</p>
 */
public abstract class WfToDiscovery extends WfStateTransitionViaHttp implements WfTimerObserverItf
{
	/**
	 * In order to avoid endless loops, redirection will be allowed no more that this number of times.
	 */
	final static private int MAX_REDIRECTS = 10;

	protected WfToDiscovery ()
	{
		mToState = TServiceDetectorState.SDS_WSP_DISCOVERY;
	}

	@Override
	public void ChangeState(WfStateEnv env)
		throws WfException
	{
		// Clear the state left by an earlier cycle before the new request. A stale mRedirectUrl
		// would trigger another redirection. A stale mLoginFormDecoded would make HttpPath resolve
		// relative URLs against the previous page's base URL.
		synchronized (env)
		{
			env.mRedirectUrl          = WfStringUtils.NullString();
			env.mLoginFormDecoded     = false;
		}
		IssueHttpGet(env);
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, final String actualUrl, WfUnknownItf context)
	{
		try
		{
			WfLog.Debug(module, "HTTP return code: " + retCode);

			// avoid action if DISCOVERY is no longer needed
			if (TesterNoLongerValidAfterFirstResponse())
				return THttpProgressDecision.HPD_CANCEL;

			WfStateEnv env = mEnv;

			env.InitSpecialLog();

			// HTTP connection was established, start detection timer if required
			synchronized (env)
			{
				env.mNoResponse = false;
				StartDetectionTimerIfNeeded(this);
			}

			// When the code is not saved, the result depends only on whether a login form was
			// already submitted. Nothing from this response is examined.
			boolean bReturnCodeSaved = SaveReturnCode(retCode);

			// if ajax execution is ongoing, do not act upon return code
			if (env.mExecutingAjax)
				return THttpProgressDecision.HPD_CONTINUE;

			if (!bReturnCodeSaved)
			{
				// Set the result, based on form submission as indication
				TInternalServiceDetectorResult r = TInternalServiceDetectorResult.ISDR_UNDETERMINED;
				if (env.LoginFormSubmitted())
					r = TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
				env.SetStoredResult(r);
				return THttpProgressDecision.HPD_CANCEL;
			}

			boolean bHttpOk = WfNetUtils.isHttpOk(retCode);
			boolean bIsAutoRedirect = WfNetUtils.IsHttpAutoRedirection(retCode);

			if (bHttpOk || bIsAutoRedirect)
			{
				if (bHttpOk)
				{
					// After a WISPr login, an OK is read without marking the network captive.
					if (env.IsLoggedInViaWispr())
					{
						return THttpProgressDecision.HPD_CONTINUE;
					}
				}

				// Setting mIsCaptive here is what lets HttpDataReceiver_OnHeader take its Location
				// branch. It needs the return code to be handled before the headers.
				if (bIsAutoRedirect)
				{
					// redirect action turns out to be required.
					MarkAsCaptive(env, "Got redirection");
				}
				return THttpProgressDecision.HPD_CONTINUE;
			}

			// No OK - done
			env.SetStoredResult(TInternalServiceDetectorResult.ISDR_UNDETERMINED);
			return THttpProgressDecision.HPD_CANCEL;
		}
		catch (Throwable e)
		{
			HandleOnReturnCodeException(e, retCode, actualUrl);
			return THttpProgressDecision.HPD_CANCEL;
		}
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader(final String name, final String value, WfUnknownItf context)
	{
		WfStateEnv env = mEnv;
		try
		{
			if (TesterNoLongerValid())
			{
				WfLog.Debug(module, "HttpDataReceiver_OnHeader: thread canceled while receiving header with name=" + name + ", value=" + value );
				return THttpProgressDecision.HPD_CANCEL;
			}

			if (env.IsTestFlagSet(TTestFlags.TF_SVC_DTCT_LOG_HTTP_HEADERS))
				LogHttpHeader(name, value);
			KeepHttpHeaderForLog(name, value);
			// A Content-Length value that is not a number throws here. It ends in the catch below,
			// which cancels the request unless ajax is executing.
			if (mNeedsContentLengthFromHeader && name.equalsIgnoreCase("Content-Length"))
			{
				WfLog.Debug(module, "WfToDiscovery: Http response header, Content-Length=" + value);
				synchronized (this)
				{
					mHttpMessageBodyLength = Integer.parseInt(value);
					mNeedsContentLengthFromHeader = false;
				}
			}
			else if (!env.IsLoggedInViaWispr() && mNeedsRedirectLocationFromHeader && env.mIsCaptive && name.equalsIgnoreCase("Location"))
			{
				WfLog.Debug(module, "WfToDiscovery: Http response header, Location=" + value);
				synchronized (this)
				{
					// no more headers are awaited if value is obtained correctly
					mNeedsRedirectLocationFromHeader = false;
					mRedirectLocationFromHeader = value;
				}
				synchronized (env)
				{
					// A relative Location is resolved against the current path, or against the
					// decoded base URL.
					env.mRedirectUrl = AbsoluteUrl(mRedirectLocationFromHeader);
				}
				RedirectLinkDomainAndParam(value);
			}
			else if (name.equalsIgnoreCase("Set-Cookie"))
			{
				WfLog.Debug(module, "WfToDiscovery: Http response header, Set-Cookie: " + value);
				// cookies just store here. They will be looked up when new HTTP request is sent
				StoreCookie(value);
			}
			return THttpProgressDecision.HPD_CONTINUE;
		}
		catch (Throwable e)
		{
			HandleOnHeaderException(e, name, value);
			// During ajax, a failing header does not stop the request, so the page's remaining
			// ajax handling can go on.
			if (env.mExecutingAjax)
				return THttpProgressDecision.HPD_CONTINUE;
			return THttpProgressDecision.HPD_CANCEL;
		}
	}

	private TInternalServiceDetectorResult ExpectedBodyFound()
	{
		WfLog.Debug(module, "Got expected HTTP body");
		return TInternalServiceDetectorResult.ISDR_INTERNET;
	}

	private void CheckForMetaRefreshRedirection()
	{
		WfStateEnv env = mEnv;
		if (CheckForMetaRefresh()) // sets mMetaRefreshUrl if found
		{
			synchronized (env)
			{
				// to be tested next time HTTP callback is testing redirection
				env.mRedirectUrl = AbsoluteUrl(NormalizeAbsolute(mMetaRefreshUrl));
			}
			RedirectLinkDomainAndParam(mMetaRefreshUrl); // do now compute domain and param
		}
	}

	private void DecodeAcceptTermsFormAndSaveResults()
	{
		DecodeLoginFormAndSaveResults(WfStringUtils.NullString(),WfStringUtils.NullString(),WfStringUtils.NullString());
	}

	private void UpdateAjaxResults()
	{
		if (mHttpGetMessageBodyString == null)
		{
			WfLog.Debug(module, "Null HTML returned by ajax");
			return;
		}

		WfStateEnv env = mEnv;
		mLoginFormDecoder = env.AjaxLoginFormDecoder();
		int i = env.CurrentAjaxRequestsIndex();
		// The next ajax index is recalculated only when the decoder accepted this ajax data.
		// Otherwise the same index stays current.
		if (mLoginFormDecoder.UpdateAjaxResults(i, mHttpGetMessageBodyString)) // adds Ajax data to decoder
		{
			WfLog.Debug(module, "HTML login decoder updated for ajax index " + i);
			SaveDecodedFormResults(false); // store decoded ajax data
			env.RecalculateNextAjaxRequestIndex();			
		}
	}

	private boolean DecodeLoginFormAndSaveResults(
		final String loginUsername,
		final String loginPassword,
		final String loginRealm)
	{
		WfLog.Debug(module, "DecodeLoginFormAndSaveResults");
		WfStateEnv env = mEnv;
		boolean b = DecodeLoginForm(
			loginUsername,
			loginPassword,
			loginRealm,
			env.mCookieStorage.CreateCookieHeader (env.mUrl));
		// true: this is a page decode, not an ajax update, so the ajax indexes are initialized.
		SaveDecodedFormResults(true);
		return b;
	}

	private boolean ShouldSubmitAcceptTerms()
	{
		WfStateEnv env = mEnv;
		synchronized (env)
		{
			// this logic allows submitting Accept Terms form only once, so as
			// to avoid an endless loop.
			if (env.mAcceptTermsEitherDoneOrNotAvailable)
				return false;
			// The flag is set before returning, so every later call returns false. This holds
			// whatever AcceptTermsNotTriedBefore() answers, so the form is submitted at most once
			// per env.
			env.mAcceptTermsEitherDoneOrNotAvailable = true;
			return env.AcceptTermsNotTriedBefore();
		}
	}

	private TInternalServiceDetectorResult SetWisprDataAndDetermineResult()
	{
		WfLog.Debug(module, "SetWisprDataAndDetermineResult");
		// If WISPr version 1 is not supported, the result stays CAPTIVE and env gets no WISPr
		// fields.
		TInternalServiceDetectorResult r = TInternalServiceDetectorResult.ISDR_CAPTIVE;
		WfStateEnv env = mEnv;
		SaveMeasuredCaptiveDetails();
		WfWisprDecoder wisprDecoder = mWisprDecoder;
		if (wisprDecoder.isVersion1Supported())
		{
			env.mIsWispr      = true;
			env.mMessageType  = wisprDecoder.getMessageType();  
			env.mResponseCode = wisprDecoder.getResponseCode();
			env.mLoginUrl     = wisprDecoder.getLoginUrl();
			// measured WISPr values
			env.mInternetTesterObserver.InternetTester_MeasuredWisprDetails(
				wisprDecoder.getNetworkId(), 
				wisprDecoder.getLocationName(),
				wisprDecoder.getLoginUrl(),
				wisprDecoder.getAbortLoginUrl(),
				mProxy ?
					TWisprProxyValues.WSP_PROXY_EXISTS :
					TWisprProxyValues.WSP_NO_PROXY,
				wisprDecoder.getLogoffUrl(), // measured Logoff URL
				env.GetTesterId());
			WfLog.Debug(module,"MeasuredWisprDetails: "+
				wisprDecoder.getNetworkId()+", "+
				wisprDecoder.getLocationName()+", "+
				wisprDecoder.getLoginUrl()+
				wisprDecoder.getAbortLoginUrl()+", "+
				(mProxy ?
					TWisprProxyValues.WSP_PROXY_EXISTS :
					TWisprProxyValues.WSP_NO_PROXY)+", "+
				wisprDecoder.getLogoffUrl());
			// Reached only from AnalyzeCaptiveBody after HasCredentialsNotTriedYet() returned
			// true. A foreign connection signs in automatically even when the credentials do not
			// allow auto-login.
			if (env.GetCredentialsNotTriedYet().AllowAutoLogin() ||
				env.mIsForeignConnection)
			{
				// will do auto WISPr sign in
				r = TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
			}
			else
				r = TInternalServiceDetectorResult.ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN;
		}
		return r;
	}

	private void SaveDecodedFormResults(boolean bInitAjaxIndexes)
	{
		WfStateEnv env = mEnv;
		synchronized (env)
		{
			WfHtmlLoginPageDecoder decoder = mLoginFormDecoder;
			// When the decoder only asks to move to the next page, only the redirect URL changes.
			// All other form fields in env, including mLoginFormDecoded, keep their previous
			// values.
			if (decoder.ShouldProceedToNextPage())
				env.mRedirectUrl = AbsoluteUrl(decoder.NextPageUrl());
			else
			{		
				env.mLoginFormDecoded          = true;
				env.mAcceptTermsFound          = decoder.IsAcceptTerms();
				env.mImmediateSubmit           = decoder.IsImmediateSubmit();
				env.mAutomaticAccessAfterFirstPageDisplay         = decoder.NotExpectingUserInput();
				env.mLoginFormSubmitByHttpPost = decoder.UseHttpPostMethod();
				env.mLoginFormUrl              = decoder.SubmitUrl();
				env.mLoginFormUrlLog           = decoder.SubmitUrlLog();
				env.mLoginFormBody             = decoder.SubmitBody();
				env.mLoginFormBodyLog          = decoder.SubmitBodyLog();
				env.mHtmlBaseUrl               = decoder.HtmlBaseUrl();
				env.mCookies                   = decoder.Cookies();
				env.mCredsUseStatus            = decoder.CredsUseStatus();
				env.mNextStateDelay            = decoder.DelaySec();
				env.mLoginDataForPageAvailable = decoder.LoginDataForPageAvailable();
				StoreCookies(env.mCookies);
				ArrayList<WfHttpRequestItf> ajaxRequests = decoder.AjaxRequests(); // create list of ajax requests to execute after this
				// A freshly decoded page resets the ajax indexes. Ajax updates pass false, so the
				// position in the current request list is kept.
				if (bInitAjaxIndexes)
					env.SetAjaxRequestsAndInitializeIndexes(decoder, ajaxRequests);
				else
					env.SetAjaxRequests(ajaxRequests);
				SaveAdditionalRedirectUrls(decoder.AdditionalRedirectUrls());
				// The first additional redirect URL overrides any redirect URL set above, so it is
				// followed next.
				String nextUrl = env.NextAdditionalRedirectUrl();
				if (nextUrl != null)
					ForceRedirection(nextUrl);
				WfLog.Debug(module, "SaveDecodedFormResults: "+
					"mAcceptTermsFound="+env.mAcceptTermsFound+
					",mImmediateSubmit="+env.mImmediateSubmit+
					",mAutomaticAccessAfterFirstPageDisplay="+env.mAutomaticAccessAfterFirstPageDisplay+
					",mLoginFormSubmitByHttpPost="+env.mLoginFormSubmitByHttpPost+
					",mLoginFormUrl="+env.mLoginFormUrl+
					",mLoginFormUrlLog="+env.mLoginFormUrlLog+
					",mLoginFormBody="+env.mLoginFormBody+
					",mLoginFormBodyLog="+env.mLoginFormBodyLog+
					",mHtmlBaseUrl="+env.mHtmlBaseUrl+
					",mCookies="+(env.mCookies == null ? "null" : "non-null")+
					",mCredsUseStatus="+env.mCredsUseStatus+
					",mNextStateDelay="+env.mNextStateDelay+
					",mLoginDataForPageAvailable="+env.mLoginDataForPageAvailable+
					",ajaxRequests="+(ajaxRequests == null ? "null" : "non-null")+
					"");
			}
		}
	}

	private void StoreCookies (final ArrayList<String> cookies)
	{
		if (cookies == null)
			return;
		int len = cookies.size ();
		for (int i = 0; i < len; ++i)
		{
			String c = cookies.get (i);
			if (c != null)
				if (c.length () > 0)
					StoreCookieFromHtmlPage(c);
		}
	}

	private void SaveAdditionalRedirectUrls(final ArrayList<String> additionalRedirectUrls)
	{
		WfStateEnv env = mEnv;
		if (additionalRedirectUrls != null)
		{
			env.mAdditionalRedirectUrls = additionalRedirectUrls;
			env.mAdditionalRedirectUrlIndex = 0;
		}
	}

	private TInternalServiceDetectorResult HtmlLoginFound()
	{
		WfStateEnv env = mEnv;
		WfWisprCredentialsItf credentials = env.GetCredentialsNotTriedYet();
		if (!env.AjaxRequestsInProgress())
		{
			String username = WfStringUtils.NullString();
			String password = WfStringUtils.NullString();
			String realm    = WfStringUtils.NullString();
			if (credentials != null)
			{
				username = credentials.WisprUsername();
				password = credentials.WisprPassword();
				realm    = credentials.RealmId();
			}
			// Without both a username and a password, no login is attempted. The portal is only
			// reported as captive.
			if (username == null || username.length () == 0 ||
				password == null || password.length () == 0)
			{
				return TInternalServiceDetectorResult.ISDR_CAPTIVE; // found a captive portal
			}

			// A false decode with a redirection still pending falls through to
			// RESULT_UNAVAILABLE_YET, so the redirection is followed first.
			if (!DecodeLoginFormAndSaveResults(username, password, realm))
			{
				if (!RedirectionRequired(env))
				{
					// if no redirection, it means HTML decoding is over. 
					// There is no login form, so no login could be done at this time.
					WfLog.Debug(module, "No login form in HTML page and no redirection - login process terminated");
					return TInternalServiceDetectorResult.ISDR_CAPTIVE; // at least it's a captive portal which was identified
				}
			}
		}
		else
			env.ResetAjaxRequests();

		// Advance to the next credentials only when the decoder reported the current ones as used.
		// That way, credentials still in use are retried.
		if (credentials != null && env.mCredsUseStatus == THtmlLoginCredsUseStatus.CUS_CREDS_USED)
			env.MoveToNextCredentials();

		return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
	}

	private TInternalServiceDetectorResult CaptivePortalFound()
	{
		MarkAsCaptive(mEnv, "HTTP body different than expected");
		SaveMeasuredCaptiveDetails();
		return TInternalServiceDetectorResult.ISDR_CAPTIVE;
	}

	private void MarkAsCaptive (WfStateEnv env, final String cause)
	{
		synchronized (env)
		{
			// The observer is notified only once per env, however many times captivity is
			// detected.
			if (!env.mIsCaptive)
			{
				WfLog.Debug(module, cause + ". Must be a captive portal.");
				env.mIsCaptive = true;
				env.mInternetTesterObserver.InternetTester_OnCaptiveDetected ();
			}
		}
	}

	/**
	 * It's simple: if we are running AJAX, return to original environment now
	 */
	private void RestoreOrigianlEnvFromAjaxEnv()
	{
		WfStateEnv env = mEnv;
		if (env.mExecutingAjax)
		{
			synchronized (env)
			{
				// Both the field and the local now point to the original env. Callers that cached
				// mEnv before this call must re-read it, as AnalyzeHttpBody does.
				env = mEnv = env.OriginalEnvForClone ();
				WfLog.Debug(module, "Ajax request done - returning to HTML page");
				// This is after switching to original environment, so the log is kept there
				env.KeepInSpecialLogWithTimestamp(
					"Ajax request done - returning to HTML page");
			}
		}
	}

	private boolean ImmediateFormSubmission()
	{
		WfStateEnv env = mEnv;
		if (env.mImmediateSubmit)
			return true;
		return false;
	}

	/**
	 * <p>Analyze captive HTTP body.</p>
	 * @return Test result.
	 */
	protected TInternalServiceDetectorResult AnalyzeCaptiveBody ()
	{
		WfStateEnv env = mEnv;
		if (env.mIsMonitorMode)
		{
			WfLog.Debug(module, "Monitor mode - returning captive");
			return TInternalServiceDetectorResult.ISDR_CAPTIVE;
		}
		if (env.HasAjaxRequests())
		{
			WfLog.Debug(module, "Ajax requests found. Start ajax handling. Result unavailable yet.");
			return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
		}
		if (env.IsTestFlagSet(TTestFlags.TF_SVC_DTCT_LOAD_HTML_EXTERNAL_SOURCES) &&
			env.mHtmlExternalSource)
		{
			// Clear the flag so that the next analysis of this page does not postpone again.
			env.mHtmlExternalSource = false; // clear now
			env.mHtmlExternalSourceUrl = WfStringUtils.NullString();
			WfLog.Debug(module, "Loading an external source. Page analysis postponed for later");
			return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
		}
		boolean accepTermsPage = env.IsOpnAcceptTerms();
		boolean foreignConnectionEvenWithCredentials = false;
		if (accepTermsPage)
		{
			boolean foreginConnection = env.mIsForeignConnection;
			boolean autoLoginAllowed = env.IsAutoLoginAllowedForCurrentAp();
			if (!foreginConnection && !autoLoginAllowed)
			{
				WfLog.Debug(module, "Accept terms page, but accepting the terms not allowed "+
					"(foreign="+foreginConnection+",allowedForAp="+autoLoginAllowed+")");
				return TInternalServiceDetectorResult.ISDR_CAPTIVE;
			}
			// true only when auto-login is allowed for the current AP, not when only the
			// connection is foreign.
			foreignConnectionEvenWithCredentials = autoLoginAllowed;

			// The accept-terms form is decoded only when no redirection is pending, since
			// otherwise the page is not final yet.
			if (!HasRedirectionUrl(env))
			{
				WfLog.Debug(module, "HasRedirectionUrl");
				DecodeAcceptTermsFormAndSaveResults();
				// This makes LoginFormSubmitted() true, so the submitted-form branch below is
				// taken for a page that needs no submission.
				if (env.mAutomaticAccessAfterFirstPageDisplay)
					FakeLoginFormSubmit(); // not going to submit this form, mark it as submitted
			}
		}
		boolean redirectionRequired = RedirectionRequired(env);
		if (foreignConnectionEvenWithCredentials && redirectionRequired)
			env.NotifyOpnBypassStarted ();
		WfLog.Debug(module, "AnalyzeCaptiveBody: redirectionRequired="+redirectionRequired);

		// While the credentials are still in use, the submitted-form branch is skipped, so the
		// credentials logic below can run again.
		if (env.LoginFormSubmitted() && env.mCredsUseStatus != THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE)
		{
			env.mAnotherHttpRequestRequiredAfterLogin = false;
			if (!redirectionRequired)
			{
				// re-decode HTML page
				DecodeLoginFormAndSaveResults(WfStringUtils.NullString(), WfStringUtils.NullString(), WfStringUtils.NullString());
				String loginFormUrl = env.mLoginFormUrl;
				boolean shouldContinueCycle = false;
				if (env.mLoginDataForPageAvailable && loginFormUrl != null && loginFormUrl.length() > 0)
					shouldContinueCycle = true;
				if (shouldContinueCycle)
				{
					env.mAnotherHttpRequestRequiredAfterLogin = true;
					WfLog.Debug(module, "LoginFormSubmitted - another HTTP reuest is needed");
				}
				else
					WfLog.Debug(module, "LoginFormSubmitted - nother cycle is needed for final result");
			}
			else
				WfLog.Debug(module, "LoginFormSubmitted - keep redirecting");
			return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
		}

		// Accept terms page: redirection, immediate submission or a pending submission keep the result unavailable
		if (accepTermsPage)
		{
			if (redirectionRequired)
			{
				WfLog.Debug(module, "Redirection required while looking for Accept Terms page");
				return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
			}
			if (ImmediateFormSubmission())
			{
				WfLog.Debug(module, "Form has to be submitted immediately on page load without being displayed");
				return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
			}
			if (ShouldSubmitAcceptTerms())
			{
				WfLog.Debug(module, "Still need to submit Accept Terms form");
				return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
			}
			// A positive cycle counter means an earlier cycle already went through this page.
			// Reaching here still captive is reported as a failure.
			if (env.mCycleCounter > 0)
			{
				WfLog.Debug(module, "After submitting Accept Terms form, still got captive");
				return TInternalServiceDetectorResult.ISDR_ACCEPT_TERMS_FAILED;
			}

			WfLog.Debug(module, "Looking for Accept Terms, did not find one");
			return TInternalServiceDetectorResult.ISDR_CAPTIVE;
		}

		WfLog.Debug(module, "IsOpnLoginUsingCredentials");
		// If there are more credentials to test, they will be tested before deciding the result
		if (env.HasCredentialsNotTriedYet())
		{
			if (DecodeWispr())
				return SetWisprDataAndDetermineResult();
			if (redirectionRequired)
			{
				// HTML page will hopefully show on one of the lined up redirection URLs
				return TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
			}
			return HtmlLoginFound();
		}
		else if (env.mCycleCounter > 0)
		{
			if (env.mIsWispr)
				return TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR;
			return TInternalServiceDetectorResult.ISDR_HTML_LOGIN_FAILED;
		}

		// The first cycle with no credentials to try.
		return TInternalServiceDetectorResult.ISDR_WISPR_NEED_CREDENTIALS;
	}

	@Override
	protected void AnalyzeHttpBody()
	{
		WfLog.Debug(module, "AnalyzeHttpBody started");
		WfStateEnv env = mEnv;
		TInternalServiceDetectorResult r = 
			TInternalServiceDetectorResult.ISDR_UNDETERMINED; 
		boolean bHttpOk = WfNetUtils.isHttpOk(mReturnCode);
		// An expected body decides INTERNET before any ajax state is considered.
		if (bHttpOk && IsExpectedBody())
			r = ExpectedBodyFound();
		else if (env.AjaxRequestsInProgress())
		{
			RestoreOrigianlEnvFromAjaxEnv(); // outputs a log message and changes the env pointer
			env = mEnv; // measured again, since it just changed
			UpdateAjaxResults(); // decoded HTML from AJAX is added to HTML decoder
			// The result stays unavailable so that the next ajax request, or the updated page, is
			// handled in another cycle.
			env.EndAjaxHandlingOnLastRequest();
			env.mLoginFormDecoded = true; // make sure it is TRUE
			r = TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
		}
		else
		{
			boolean bIsAutoRedirect = WfNetUtils.IsHttpAutoRedirection(mReturnCode);
			if (bHttpOk || bIsAutoRedirect)
			{
				// Called for its side effects: it marks the network captive and saves the redirect
				// details. Its return value is replaced below.
				CaptivePortalFound();

				// Meta refresh is looked for only in OK bodies. Redirect bodies are followed
				// through the Location header.
				if (bHttpOk)
					CheckForMetaRefreshRedirection();

				if (env.IsOpn())
				{
					if (env.IsCaptiveSecondInetTest())
					{
						WfLog.Debug(module, "Found OPN redirection, but in CaptiveSecondInetTest");
						r = TInternalServiceDetectorResult.ISDR_CAPTIVE;
					}
					else
						r = AnalyzeCaptiveBody();
					NotifyMeasuredCaptiveDetails ();
				} // OPN
				else 
				{
					r = TInternalServiceDetectorResult.ISDR_CAPTIVE;
					WfLog.Debug(module, "Non-OPN captive detected");
				} // not OPN
			}
		}
		// Always called. A return code that is neither OK nor a redirection, outside ajax, ends
		// with UNDETERMINED.
		TerminateTransition(r);
	}

	protected boolean IsAbsoluteUrl (final String s)
	{
		if (s == null)
			return false;
		String t = s.toLowerCase ();
		if (t.startsWith ("http://") ||
			t.startsWith ("https://"))
			return true;
		return false;
	}

	protected String NormalizeAbsolute(final String s)
	{
		if (s == null)
			return WfStringUtils.NullString();
		String t = s;
		if (t.startsWith ("//"))
			t = "http:" + t; // protocol-relative URL
		return t;
	}

	private String AbsoluteUrl (final String rel1)
	{
		// A null URL is treated as empty, which resolves to the current folder.
		String rel = NormalizeAbsolute(rel1 == null ? "" : rel1);
		if (IsAbsoluteUrl (rel))
			return rel;
		if (rel.length() > 0 && rel.charAt (0) == '/')
			return AbsoluteOfUrlRelativeToRoot (rel);
		// got here: URL is relative to the current folder	
		return AbsoluteOfUrlRelativeToFolder (rel);
	}

	/**
	 * @return the HTML base URL of the decoded page if it is absolute,
	 *         otherwise the current HTTP path.
	 */
	private String HttpPath ()
	{
		WfStateEnv env = mEnv;
		// The page's base URL is used only once a form was decoded and that base is absolute.
		// Otherwise the current HTTP path is used.
		if (env.mLoginFormDecoded && env.mHtmlBaseUrl != null && IsAbsoluteUrl (env.mHtmlBaseUrl))
		{
			return env.mHtmlBaseUrl;
		}
		return env.mCurrentHttpPath;
	}

	private String AbsoluteOfUrlRelativeToRoot (final String rel)
	{
		// Only a root-relative URL (leading '/') is accepted. Anything else yields NullString().
		if (rel.length() > 0 && rel.charAt (0) != '/')
			return WfStringUtils.NullString();
		String r = HttpPath ();
		int slash = r.indexOf ('/', 8); // 8 is the length of "https://"
		if (slash != -1)
			r = r.substring (0, slash);
		r += rel;
		return r;
	}

	private String AbsoluteOfUrlRelativeToFolder (final String rel)
	{
		// A root-relative URL is rejected here. It must go through AbsoluteOfUrlRelativeToRoot.
		if (rel.length() > 0 && rel.charAt(0) == '/')
			return WfStringUtils.NullString();
		// find the previous slash
		String r = HttpPath ();
		int idx = r.lastIndexOf ('/');
		if (idx >= 8)
			r = r.substring (0, idx);
		// got the folder with no slash at the end
		r += "/";
		r += rel;
		return r;
	}

	private void SaveMeasuredCaptiveDetails()
	{
		WfStateEnv env = mEnv;
		synchronized (env)
		{
			// Only the first captive response's redirect details are kept. Later redirections do
			// not overwrite them.
			if (env.mSavedRedirectLinkDomain == null)
			{
				// save now, since further processing may cause the redirect link to change
				env.mSavedRedirectLinkDomain = env.mRedirectLinkDomain;
				env.mSavedRedirectLinkParam  = env.mRedirectLinkParam;
				env.mSavedRedirectTesterId   = env.GetTesterId ();
			}
		}
	}

	private void NotifyMeasuredCaptiveDetails()
	{
		WfStateEnv env = mEnv;
		String redirectLinkDomain = env.mSavedRedirectLinkDomain;
		boolean isOpn = env.IsOpn ();
		boolean acceptTermsFound = env.mAcceptTermsFound;
		TCaptiveLoginType loginType = TCaptiveLoginType.CLT_UNKNOWN;
		WfInternetTesterObserverItf obs = env.mInternetTesterObserver;
		if (isOpn)
		{
			if (acceptTermsFound)
				loginType = TCaptiveLoginType.CLT_ACCEPT_TERMS;
			else
				loginType = TCaptiveLoginType.CLT_CREDENTIALS;
		}
		obs.InternetTester_MeasuredCaptiveDetails(
			loginType,
			redirectLinkDomain,
			env.mSavedRedirectLinkParam,
			env.mSavedRedirectTesterId);
		WfLog.Debug(module, "MeasuredCaptiveDetails: "+
			WfTypeStr.TCaptiveLoginType_(loginType)+", "+
			"redirectLinkDomain="+redirectLinkDomain+", "+
			"isOpn="+isOpn+", "+
			"acceptTermsFound="+acceptTermsFound);
	}

	private void ForceRedirection (final String url)
	{
		WfStateEnv env = mEnv;
		env.mRedirectUrl = AbsoluteUrl (url);
		WfLog.Debug(module, "Force redirection: url="+env.mRedirectUrl);
	}

	private void FakeLoginFormSubmit()
	{
		// mark the form as submitted, although no submission is required
		mEnv.mLoginFormSubmitted = true;
		WfLog.Debug(module, "Fake login form submission (because no submission is required)");
	}

	private void StoreCookieFromHtmlPage (final String cookie)
	{
		WfLog.Debug(module, "StoreCookieFromHtmlPage: \"" + cookie + "\"");
		StoreCookie(cookie);
	}

	/**
	 * <p>Check if a redirection URL is set.</p>
	 */
	public static boolean HasRedirectionUrl (WfStateEnv env)
	{
		if (env.mRedirectUrl != null)
			return true;
		return false;
	}

	/**
	 * <p>If the redirection limit is reached, no further redirection is required.</p>
	 */
	public static boolean RedirectionRequired (WfStateEnv env)
	{
		// The comparison is strict. With MAX_REDIRECTS of 10, redirection is still allowed at
		// count 10 and refused from count 11.
		if (env.mRedirectCount > MAX_REDIRECTS)
		{
			WfLog.Debug(module, "RedirectionRequired: limit (" + MAX_REDIRECTS + ") reached. Won't redirect again.");
			return false;
		}
		return HasRedirectionUrl (env);
	}

	/**
	 * <p>Check if HTTP body is what is expected for confirming Internet connection.</p>
	 * @return TRUE if body is as expected.
	 */
	private boolean IsExpectedBody ()
	{
		WfVerificationSiteItf site = mEnv.mSite;
		int l = site.GetExpectedBodyLength ();
		boolean bHttpOk = WfNetUtils.isHttpOk(mReturnCode);
		// Lengths are compared first, so the loop reads at most l bytes from each buffer.
		if (bHttpOk && mHttpMessageBodyLengthIncremental == l)
		{
			byte[] b = site.GetExpectedBody ();
			for (int i = 0;i < mHttpMessageBodyLengthIncremental; ++i)
				if (b [i] != mHttpMessageBody [i])
					return false;
			return true;
		}
		return false;
	}

	@Override
	public void timer_OnTime (Object context)
	{
		// Stop the timer before terminating, so the timeout is acted on once. On timeout the whole
		// detection ends with NO_INTERNET.
		mEnv.CancelDetectionTimer ();
		TInternalServiceDetectorResult result =
		TInternalServiceDetectorResult.ISDR_NO_INTERNET; 
		WfLog.Debug(module, "Detection timeout. result="+WfTypeStr.TInternalServiceDetectorResult_(result));
		TerminateEntireDetection (result);
	}

	/**
	 * <p>Utility function, adds a relative URL to an absolute folder URL.
	 *    If the relative URL starts with '/', it is added to the root of absoluteFolderUrl;
	 *    otherwise it is added to its folder, separated by a slash.</p>
	 *
	 * @param relativeUrl relative URL
	 * @param absoluteFolderUrl absolute URL; if null, relativeUrl is returned
	 */
	public static String AddRelativeUrlToAbsoluteFolderUrl(final String relativeUrl, final String absoluteFolderUrl)
	{
		WfLog.Debug(module, "AddRelativeUrlToAbsoluteFolderUrl: "+
			"rel="+(relativeUrl == null ? "null" : relativeUrl)+", "+
			"abs="+(absoluteFolderUrl == null ? "null" : absoluteFolderUrl));
		if (absoluteFolderUrl == null)
		{
			WfLog.Warn(module, "Absolute folder URL null, using relative URL " + relativeUrl);
			return relativeUrl;
		}
		StringBuilder s = null;
		boolean slash = false;
		// relativeUrl is dereferenced here. Once absoluteFolderUrl is non-null, relativeUrl must
		// not be null.
		if (relativeUrl.length () > 0)
			if (relativeUrl.charAt (0) == '/')
				slash = true;
		int idx;
		if (slash)
			idx = absoluteFolderUrl.indexOf ('/', 8);
		else
			idx = absoluteFolderUrl.lastIndexOf ('/');
		String folderAbsolute = WfStringUtils.NullString();
		if (idx > 8) // something useful found
			folderAbsolute = absoluteFolderUrl.substring(0, idx);
		else
			folderAbsolute = absoluteFolderUrl;
		s = new StringBuilder(folderAbsolute);
		if (!slash)
			s.append ('/');
		s.append (relativeUrl);
		return s.toString ();
	}
};
