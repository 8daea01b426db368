/*
 * Drives one step of a login page submission per ChangeState call. Each call sends at most one
 * request and then returns, so pending ajax requests go out one per call, in order, before the
 * form itself. URLs taken from the page are made absolute against the page's base or path before
 * use. Ajax traffic runs in a cloned environment, while the form submit rewrites the shared
 * environment under its lock to describe the new page.
 */
package dtct.html.trns;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.WfStateEnv;
import dtct.generic.trns.WfToDiscovery;
import dtct.html.THttpRequestMethod;
import dtct.html.WfHttpRequestItf;

import java.util.ArrayList;

/**
 * Sends what the decoded login page asks for, and analyzes the reply as a discovery does:
 * <ul>
 * <li>while the page has ajax requests left, the next one, in a copy of the environment marked
 * as executing ajax (its reply goes back into the page's decoder);</li>
 * <li>else the login form: POST or GET of the submit URL, which marks the form as submitted.</li>
 * </ul>
 */
public class WfHtmlFormSubmitToDiscovery extends WfToDiscovery
{
	/**
	 * Create an instance of the transition
	 * @return the transition object
	 * @throws WfException
	 */
	public static WfHtmlFormSubmitToDiscovery Create () throws WfException
	{
		return new WfHtmlFormSubmitToDiscovery ();
	}
	/**
	 * Private constructor - must be called only from factory method
	 */
	private WfHtmlFormSubmitToDiscovery ()
	{
	}
	/**
	 * Change to next state and execute processing
	 * @param Env	-environment including the decoded login form and its ajax requests
	 */
	@Override
	public void ChangeState (WfStateEnv Env) throws WfException
	{
		// The form is held back until no ajax request is pending; without this check the form
		// would be submitted before the page's queued requests were sent.
		if (Env.HasAjaxRequests ())
		{
			IssueAjaxRequest (Env);
			return;
		}
		String Url;
		synchronized (Env)
		{
			// Resolve before Env.mUrl is overwritten below, because an empty form URL resolves to
			// the current Env.mUrl.
			Url = AbsoluteRequestUrl (Env, Env.mLoginFormUrl);
			Env.mLoginFormSubmitted = true;
			Env.mUrl = Url;
			// the reply is a new page: no redirection and no decoded form yet
			Env.mRedirectUrl = WfStringUtils.NullString ();
			Env.mLoginFormDecoded = false;
		}
		WfLog.Debug (module, "Submitting login form: " + (Env.mLoginFormSubmitByHttpPost ? "POST " : "GET ") + Env.mLoginFormUrlLog);
		if (Env.mLoginFormSubmitByHttpPost)
			IssueHttpPost (Url, Env.mLoginFormBody, Env);
		else
			IssueHttpGet (Env);
	}
	/**
	 * Sends the current ajax request of the page in a clone of Env; the analysis of the reply
	 * returns to Env.
	 */
	private void IssueAjaxRequest (WfStateEnv Env) throws WfException
	{
		// The queue advances before sending, so the next ChangeState call takes the following
		// request even if this one throws.
		WfHttpRequestItf Request = Env.GetCurrentAjaxRequestAndMoveToNext ();
		WfStateEnv AjaxEnv = Env.Clone ();
		String Url = AbsoluteRequestUrl (Env, Request.Url ());
		ArrayList<String> Cookies = Request.Cookies ();
		// Cookies go into the original environment's storage, keyed by the resolved URL, before
		// the request goes out.
		if (Cookies != null)
		{
			for (int i = 0; i < Cookies.size (); ++i)
				Env.mCookieStorage.StoreCookie (Cookies.get (i), Url);
		}
		synchronized (AjaxEnv)
		{
			AjaxEnv.mExecutingAjax = true;
			AjaxEnv.mUrl = Url;
			AjaxEnv.mLoginFormBodyLog = Request.PostMessageLog ();
		}
		WfLog.Debug (module, "Sending ajax request " + Env.CurrentAjaxRequestsIndex () + ": " + Request.Method () + " " + Request.UrlLog ());
		// Any method other than HRM_POST is sent as a GET.
		if (Request.Method () == THttpRequestMethod.HRM_POST)
			IssueHttpPost (Url, Request.PostMessage (), AjaxEnv);
		else
			IssueHttpGet (AjaxEnv);
	}
	/**
	 * A URL of the page made absolute: relative to the page's base URL when it has an absolute
	 * one, else to the page's path. An empty URL is the page itself.
	 */
	private String AbsoluteRequestUrl (WfStateEnv Env, final String Url)
	{
		String Abs = NormalizeAbsolute (Url);
		if (IsAbsoluteUrl (Abs))
			return Abs;
		if (Abs == null || Abs.length () == 0)
			return Env.mUrl;
		String Base = IsAbsoluteUrl (Env.mHtmlBaseUrl) ? Env.mHtmlBaseUrl : Env.mCurrentHttpPath;
		if (Abs.charAt (0) == '?')
			return Base + Abs;
		return AddRelativeUrlToAbsoluteFolderUrl (Abs, Base);
	}
	@Override
	public String DebugName () { return "HTML form submit -> Discovery"; }
}
