/*
 * Holds the mutable state that the service detection steps share for one tester run: the probe
 * URL, redirect and login-form data, WISPr results, cookies, timers and flags. The steps read and
 * write most public fields directly. The class wraps the parts that have rules: credentials and
 * HTML login data fetched lazily through the login data's captive connect supplier, a cursor over
 * the Ajax requests found on a login page, the delay before the next state, a bit set of test
 * flags, and a special log that keeps the last HTTP GET until the log can be initialized. Several
 * methods lock on the instance around the credentials iterator, the data supplier, the detection
 * timer and the next-state delay. Clone builds a new instance that shares most referenced objects
 * with its source and remembers that source.
 */
package dtct;

import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.core.CoreFactory;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.util.WfCookieMgr;
import com.bratenor.net.util.WfCookieStorageItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.wrap.WfVerificationSiteItf;

import dtct.html.THtmlLoginCredsUseStatus;
import dtct.html.WfHtmlLoginDataSupplierItf;
import dtct.html.WfHtmlLoginPageDecoder;
import dtct.html.WfHttpRequestItf;
import dtct.wispr.WfWisprCredentialsIteratorItf;
import dtct.wispr.WfWisprCredentialsItf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WfStateEnv 
{
    private static final String module = "SvcDtct";
	public  WfLoginData                mLoginData;
	public  int                        mNextStateDelay;
	public  WfTimerItf                 mDetectionTimer;
	/**
	 * Zero until a caller sets it; TotalDurationMillis and every duration text measure from this
	 * value.
	 */
	public  long                       mTotalStartTime; // start time
	public  WfSpecialLogItf            mSpecialLog;
	/**
	 * Null means no Ajax handling is in progress; entries may be null and are skipped by the index
	 * logic.
	 */
	private ArrayList<WfHttpRequestItf> mAjaxRequests;			// list of Ajax requests found on the page
	public  THtmlLoginCredsUseStatus   mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	private boolean                    mProxy;
	
	public boolean mActive;
	public boolean mIsForeignConnection;
	public boolean mNoResponse;
	public boolean mIsCaptive;
	public boolean mResultReported;
	private String mTerminationException;
	public boolean mIsWispr;
	public int     mMessageType;
	public int     mResponseCode;
	public String  mLoginUrl;
	public String  mLogoffUrl;
	public String  mLoginResultsUrl;
	public String  mReplyMessage;
	public boolean mWisprTimeout;
	public boolean mLoginFormDecoded;
	public boolean mLoginFormSubmitByHttpPost;
	public boolean mLoginFormSubmitted;
	public String  mHtmlBaseUrl;
	public String  mLoginFormUrl;
	public String  mLoginFormUrlLog;
	public String  mLoginFormBody;
	public String  mLoginFormBodyLog;
	public ArrayList<String>  mCookies;
	public boolean mAcceptTermsFound;
	public boolean mImmediateSubmit;
	public ArrayList<String> mAdditionalRedirectUrls;
	public int     mAdditionalRedirectUrlIndex;
	public boolean mAutomaticAccessAfterFirstPageDisplay;
	public WfHtmlExternalSourceLoadMgrItf mHtmlExternalSourceLoadMgr;
	public boolean mHtmlExternalSource;
	public String  mHtmlExternalSourceUrl;
	public boolean mAnotherHttpRequestRequiredAfterLogin;
	public boolean mExecutingAjax;
	
	public TOpnConnectFailReason mOpnConnectFailReason = TOpnConnectFailReason.OCFR_NO_RESPONSE;
	public TServiceDetectorState mDelayedState = TServiceDetectorState.SDS_WSP_NONE;
	public long                  mCycleStartTime;
	public int                   mCycleCounter;
	public long                  mPollingStartTime;
	public boolean               mHttpTimeout;
	public WfCookieStorageItf    mCookieStorage;
	
    public  InternetTesterStatus mStatus = InternetTesterStatus.IT_STATUS_OK;
    /**
     * Only SetStoredResult sets this, and only ResetStoredResult clears it. mStoredResult keeps
     * its last value in either case.
     */
    private boolean              mHasStoredResult;
	/**
	 * Cursor into mAjaxRequests; -1 after ResetAjaxRequests, and equal to size() once every
	 * request has been consumed.
	 */
	private int                  mAjaxRequestsIndex;
	/**
	 * Index of the request GetCurrentAjaxRequestAndMoveToNext last returned, so
	 * RecalculateNextAjaxRequestIndex can rewind to it.
	 */
	private int                  mCurrentAjaxRequestsIndex;
	private WfHttpRequestItf     mDelayedAjaxRequest;	// the Ajax request whose delay NextStateDelay last returned
	private boolean              mCaptiveSecondInetTest;
	private boolean			     mLogInitialized;
	private int                  mTesterId;
	/**
	 * Holds the latest HTTP GET line, already timestamped. It is kept even before the special log
	 * exists so InitSpecialLog can write it once the log is ready.
	 */
	private String               mLastHttpGet;
	/**
	 * One bit per TTestFlags value, placed at the position given by FromEnumToInt; see
	 * SetTestFlag.
	 */
	private long                 mTestFlags;
	private WfHtmlLoginPageDecoder mAjaxLoginFormDecoder;
	/**
	 * Set only by Copy, to the instance this one was cloned from; null for instances made by
	 * Create alone.
	 */
	private WfStateEnv           mOriginalEnvForClone;
	private TInternalServiceDetectorResult mStoredResult = TInternalServiceDetectorResult.ISDR_UNDETERMINED;
	
	public boolean mAcceptTermsEitherDoneOrNotAvailable;
	public boolean mIsMonitorMode;	
	
	public WfVerificationSiteItf mSite;
	public String mUrl;
	public WfStateTransitionObserverItf mfWisprStateTransitionObserver;
	public WfInternetTesterObserverItf  mInternetTesterObserver;
	public String mCurrentHttpPath;
	public String mSsidString;
	public int    mTimeoutMilli, mWisprTimeoutMilli;
	public WfHttpClientItf mHttpClient;
	
    public String          mLoginBody;
    public boolean         mLoginDataForPageAvailable;
    private String         mLocationHeader;
    public String          mRedirectUrl;
    public int             mRedirectCount;
    public String          mRedirectLinkDomain;
    public String          mRedirectLinkParam;
    public String          mSavedRedirectLinkDomain;
    public String          mSavedRedirectLinkParam;
    public int             mSavedRedirectTesterId;
	
    /**
     * Two-step creation: the private constructor stores only the tester id, and Construct creates
     * the cookie storage. That second step can throw WfException, which reaches the caller with no
     * instance returned.
     */
    public static WfStateEnv Create(int testerId, boolean captiveSecondInetTest) throws WfException
    {
        WfStateEnv env = new WfStateEnv(testerId);
        env.Construct(captiveSecondInetTest);
        return env;
    }
	
	private WfCoordinates GetLocation()
	{
    	// Returns null when the location manager reports no fresh location for the 300000L window.
    	// InitSpecialLog treats null as a reason to put off initialization and try again later.
    	WfLocationMgrItf lm = CoreFactory.GetLocationMgr();
    	if (!lm.HasFreshLocation(300000L))
    		// have no fresh location
    		return null;
    	return WfCoordinates.Create(lm.GetLatitude(), lm.GetLongitude());
	}
	
	public int GetTesterId()
	{
		return mTesterId;
	}

    private String Duration()
    {
        // Builds its text from the total run time, so the result keeps growing for as long as the
        // run lasts.
        long duration = TotalDurationMillis();
        if (duration >= 3600000L)
            return "over an hour";
        
        // Worked example: 75042 ms gives minutes=1, milli=15042, secs=15, millis=42, which
        // produces "1 minute and 15.042 seconds". Under one second, such as 850 ms, only "850
        // milliseconds" is produced.
        long minutes = duration/60000L;
        long milli   = duration%60000L;        
        long secs    = milli/1000L;  
        long millis  = milli%1000L; 
        
        StringBuilder sb = new StringBuilder("");
        boolean secondsRequired = false;
        if (minutes > 0)
        {
            sb.append(minutes).append(PluralSuffix(" minute", minutes)).append(" and ");
            secondsRequired = true;
        }
        if (secondsRequired || (secs > 0))
        {
            sb.append(secs).append('.');
            secondsRequired = true;
        }
        // Left-pads the fractional part to three digits once seconds are shown, so 7 ms after the
        // point prints as ".007" rather than ".7".
        if (secondsRequired && (millis < 100))
        {
            sb.append('0');
            if (millis < 10)
                sb.append('0');                    
        }
        sb.append(millis); 
        if (secondsRequired)
            sb.append(PluralSuffix(" second", secs));
        else
            sb.append(PluralSuffix(" millisecond", millis));
        return sb.toString();
    }

    static public long GmtTime()
    {
        TimeFactoryItf factory = TimeGlobals.GetFactory();
        return factory.GmtTime();
    }

    public String TotalDuration()
    {
        return Duration();
    }

    public long TotalDurationMillis()
    {
        long now = GmtTime();
        long duration = now - mTotalStartTime;
        return duration;
    }

    public String CycleDurationLog()
    {
        // The duration text comes from Duration(), so it measures from mTotalStartTime, not from
        // mCycleStartTime.
        return "Cycle "+mCycleCounter+" took "+Duration();
    }

	private static String PluralSuffix(String str, long num)
	{
	    // Adds "s" for any count other than one, zero included: 0 gives " seconds" and 1 gives "
	    // second".
	    StringBuilder sb = new StringBuilder(str);
        if (num != 1)
            sb.append('s');
        return sb.toString();
	}

	public boolean IsLoggedInViaWispr()
	{
	    // With no login data yet, the run counts as not logged in via WISPr.
	    if (mLoginData == null)
	        return false;
	    return mLoginData.mIsLoggedInViaWispr;
	}
	
    public boolean LoginFormSubmitted()
    {
        return mLoginFormSubmitted;
    }
    
    public void SetInitialUrl()
    {
        // mSite must be set before this is called. The result replaces mUrl, which Copy then
        // passes on to clones.
        String url = mSite.GetUrl();
        StringBuilder sb = new StringBuilder(url);
        // Append tester id and current time as query arguments
        sb.append(url.indexOf('?')>=0 ? '&' : '?');
        TimeFactoryItf factory = TimeGlobals.GetFactory();
        long gmtTime = factory.GmtTime();
        sb.append("break1=").append(GetTesterId()).append("&break2=").append(gmtTime);
        mUrl = sb.toString();
    }

    private boolean IsCaptiveConnectDataSupplierAvailable()
    {
        // Shared guard for every supplier-based accessor. When it fails, it logs the reason and
        // the caller returns false, null or 0 instead of dereferencing missing data.
        if (mLoginData == null)
        {
            WfLog.Err(module, "LoadCaptiveConnectDataSupplier: Login data not set");
            return false;
        }
        if (mLoginData.mCaptiveConnectDataSupplier == null)
        {
            WfLog.Err(module, "Connection data supplier not set");
            return false;
        }
        return true;
    }    
    
    public void MoveToNextCredentials()
    {
        WfLog.Debug(module, "MoveToNextCredentials called");
        if (!IsCaptiveConnectDataSupplierAvailable())
            return;
        
        // Locks so that creating the iterator and advancing it happen as one step with respect to
        // NumberOfCredentials, which creates the same iterator under the same lock.
        synchronized(this)
        {
            CreateCredentialsIterator();
            if (mLoginData.mCredsIterator != null)
            {
                // Each call consumes one entry. A null result is treated as "no more credentials"
                // by FoundCredentialsLog and HasCredentialsNotTriedYet.
                mLoginData.mCredentialsNotTriedYet = mLoginData.mCredsIterator.next();
                WfLog.Debug(module, FoundCredentialsLog());
            }
        }    
    }
    
    private void CreateCredentialsIterator()
    {
        // Creates the iterator once per login data object. If the supplier returns null, the
        // creation is tried again on the next call.
        if (mLoginData.mCredsIterator == null)
        {
            mLoginData.mCredsIterator = mLoginData.mCaptiveConnectDataSupplier.CreateCredetialsIterator();
            WfLog.Debug(module, "Starting credentials supplier: " + (mLoginData.mCredsIterator != null));
        }
    }
    
    private String FoundCredentialsLog()
    {
        if (mLoginData.mCredentialsNotTriedYet == null)    
            return "No more credentials found";
        return "Found next credentials";
    }

    public WfWisprCredentialsItf GetCredentialsNotTriedYet()
    {
        // Returns null both when login data is missing and when the credentials have run out;
        // HasCredentialsNotTriedYet cannot tell these cases apart.
        if (mLoginData == null)
            return null;
        return mLoginData.mCredentialsNotTriedYet;
    }
    
    public boolean HasCredentialsNotTriedYet()
    {
        return GetCredentialsNotTriedYet() != null;
    }

    public WfHtmlLoginDataSupplierItf GetHtmlLoginDataSupplier()
    {
        if (!IsCaptiveConnectDataSupplierAvailable())
            return null;
        
        // The supplier's HTML login data supplier is fetched at most once and cached in the login
        // data. A null result is not cached, so it is fetched again on the next call.
        synchronized(this)
        {
            if (mLoginData.mHtmlLoginDataSupplier == null)
                mLoginData.mHtmlLoginDataSupplier = mLoginData.mCaptiveConnectDataSupplier.GetHtmlLoginDataSupplier();
            return mLoginData.mHtmlLoginDataSupplier;
        }
    }

    public String GetSsidString()
    {
        return mSsidString;
    }   
       
    public boolean IsOpnAcceptTerms()
    {
        if (!IsCaptiveConnectDataSupplierAvailable())
            return false;
        return mLoginData.mCaptiveConnectDataSupplier.IsAcceptTerms();
    }
   
    public boolean IsAutoLoginAllowedForCurrentAp()
    {
        if (!IsCaptiveConnectDataSupplierAvailable())
            return false;
        return mLoginData.mCaptiveConnectDataSupplier.IsAutoLoginAllowedForCurrentAp();
    }

    public boolean IsOpnLoginUsingCredentials()
    {
        if (!IsCaptiveConnectDataSupplierAvailable())
            return false;
        return mLoginData.mCaptiveConnectDataSupplier.IsLoginUsingCredentials();
    }

    public boolean IsOpn()
    {
        // True when the supplier reports either accept-terms or credential login. It is false
        // whenever the supplier guard fails.
        return (IsOpnAcceptTerms() || IsOpnLoginUsingCredentials());
    }
    
    public int NumberOfCredentials()
    {
        if (!IsCaptiveConnectDataSupplierAvailable())
            return 0;
        
        WfWisprCredentialsIteratorItf credsIterator;
        // Only the iterator lookup is locked. GetNumberCredentials runs after the lock is
        // released, on the reference captured here.
        synchronized(this)
        {
            CreateCredentialsIterator();
            credsIterator = mLoginData.mCredsIterator;
        }
        if (credsIterator == null)
            return 0;
        return credsIterator.GetNumberCredentials();
    }
    
    public boolean AcceptTermsNotTriedBefore()
    {
        // True only on the first cycle (counter 0) and only when an accept-terms page has been
        // found.
        return (mAcceptTermsFound && (mCycleCounter == 0));
    }
	
    private WfStateEnv(int testerId)
    {
        mTesterId                            = testerId;
    }

    public void SetExtraLogging(boolean enable)
    {
        // Enables or disables both HTTP header and HTML page logging together.
        SetTestFlag(enable, TTestFlags.TF_SVC_DTCT_LOG_HTTP_HEADERS);
        SetTestFlag(enable, TTestFlags.TF_SVC_DTCT_LOG_HTML_PAGES);
    }

    public void SetHtmlExternalSourcesLoading(ArrayList<String> resources)
    {
        // Turns the loading flag on permanently for this instance; nothing here clears
        // TF_SVC_DTCT_LOAD_HTML_EXTERNAL_SOURCES again.
        SetTestFlag(true, TTestFlags.TF_SVC_DTCT_LOAD_HTML_EXTERNAL_SOURCES);
        // Resources are specified as file extensions
        mHtmlExternalSourceLoadMgr = WfHtmlExternalSourceLoadMgr.Create(resources);
    }
    
    private void Construct(boolean isCaptiveSecondInetTest) throws WfException
    {
        mCookieStorage  = WfCookieMgr.CreateCookieStorage();
        mCaptiveSecondInetTest          = isCaptiveSecondInetTest;
    }
    
    private void SetTestFlag(boolean set, TTestFlags flagEnum)
    {
        int flagOrdinal = flagEnum.FromEnumToInt();
        // Example: a flag whose FromEnumToInt is 3 maps to bit value 8. Setting it ORs 8 into
        // mTestFlags, and clearing it ANDs with the complement of 8.
        long flagBit    = 1 << flagOrdinal;
        if (set)
            mTestFlags |= flagBit;
        else
            mTestFlags &= ~flagBit;
    }
    
    public boolean IsTestFlagSet(TTestFlags flagEnum)
    {
        int flagOrdinal = flagEnum.FromEnumToInt();
        long flagBit    = 1 << flagOrdinal;
        return (flagBit & mTestFlags) != 0;
    }
    
    public void CancelDetectionTimer()
    {
        // Cancels the timer and drops this instance's reference. A clone shares the same timer
        // object through Copy, so cancelling here cancels it for the clone too, but the clone
        // keeps its own reference.
        synchronized(this)
        {
            if (mDetectionTimer != null)
            {
                mDetectionTimer.Cancel();
                mDetectionTimer = null;
                WfLog.Debug(module, "Detection timer canceled");
            }
        }        
    }
    
    private long GetCnc()
    {
        return CoreFactory.GetVolatileParams().GetCnc();
    }
        
    public void InitSpecialLog()
    {
        // Runs its setup only once. The early returns below leave mLogInitialized false, so a
        // later call tries again.
        if (mLogInitialized)
            return;
        
        String ssidString = GetSsidString();
        boolean isOpn = IsOpn();
        // Recomputed on every call until initialization succeeds. Once this is true,
        // KeepInSpecialLog writes even if the checks below have not yet passed.
        mShouldKeepSpecialLog = ((mSpecialLog != null) && isOpn);
        WfLog.Debug(module, "InitSpecialLog: mShouldKeepSpecialLog="+mShouldKeepSpecialLog+
                ", ssid="+ssidString+", isOpn="+isOpn);
        
        if (mShouldKeepSpecialLog)
        {
            long   cnc   = GetCnc();
            // A zero CNC, a missing SSID or a missing fresh location each put off initialization.
            if (cnc == 0)
                return;

            if (ssidString == null)
                return;

            WfCoordinates wfCoordinates = GetLocation();
            if (wfCoordinates == null)
                return;
            double latitude  = wfCoordinates.GetLatitude();
            double longitude = wfCoordinates.GetLongitude();
            
            // Marks the log as initialized before creating it, so SetLastHttpGet, which tests this
            // flag, writes later lines directly. Only the single latest buffered GET is replayed
            // below.
            mLogInitialized = true;
            mSpecialLog.InitNewLog(mTesterId, ssidString, cnc, latitude, longitude);
            // Log is now initialized; write the last HTTP GET kept so far, if any
            if (mLastHttpGet != null)
                KeepInSpecialLog(mLastHttpGet);
        }        
    }
    
    /**
     * Decides whether the KeepIn* methods write anything; set by InitSpecialLog and copied by
     * Copy.
     */
    private boolean   mShouldKeepSpecialLog;
    
    public void KeepInSpecialLogWithTimestamp(String text)
    {
        text = TimeString()+" "+text;
        KeepInSpecialLog(text);
    }
    
    public void KeepInSpecialLog(String text)
    {
        if (!mShouldKeepSpecialLog)
            return;
        
        if (text == null)
            return;
        
        // Each entry is written as one line: a newline is appended and the whole string is written
        // as UTF-8 bytes from offset 0.
        StringBuilder sb = new StringBuilder(text);
        sb.append("\n");
        String str = sb.toString();
        WfByteArray utf8 = null;
        
        int len = 0;
        try
        {
            utf8 = WfStringUtils.GetBytes(str, "UTF-8");
            len = utf8.GetLength();
            mSpecialLog.KeepInLog(mTesterId, utf8.GetArray(), 0, len);
        }
        catch (UnsupportedEncodingException uee)
        {}
    }
    
    public void KeepBytesInSpecialLog(byte [] data, int offset, int len)
    {
        if (!mShouldKeepSpecialLog)
            return;
        
        // Writes the raw bytes unchanged: no newline or timestamp is added, and the caller's
        // offset and length are passed through.
        mSpecialLog.KeepInLog(mTesterId, data, offset, len);
    }
    
    public void SetLastHttpGet(String line)
    {
        // The timestamp is added before the line is buffered, so a line replayed later by
        // InitSpecialLog shows when it was taken, not when it was written.
        line = TimeString()+" "+line;
        mLastHttpGet = line;
        if (mLogInitialized)
            KeepInSpecialLog(mLastHttpGet);
    }
    
    public String NextAdditionalRedirectUrl()
    {
        String url;
        // Hands out the additional redirect URLs in order, advancing the index with each call.
        // Once the list is missing or used up, every call returns WfStringUtils.NullString().
        if ((mAdditionalRedirectUrls == null) || (mAdditionalRedirectUrlIndex >= mAdditionalRedirectUrls.size()))
            url = WfStringUtils.NullString();
        else
            url = mAdditionalRedirectUrls.get(mAdditionalRedirectUrlIndex++);        
        return url;        
    }
    
    private static String TimeString()
    {
        TimeFactoryItf factory = TimeGlobals.GetFactory();
        long now = factory.LocalTime();
        return factory.TimeString(now);
    }

    public void SetAjaxRequests(ArrayList<WfHttpRequestItf> ajaxRequests)
    {
        mAjaxRequests = ajaxRequests;
    }
            
    /**
     * Stores the decoder and the Ajax requests, and moves the index to the
     * first request which is not null.
     * @param decoder
     * @param ajaxRequests
     */
    public void SetAjaxRequestsAndInitializeIndexes(WfHtmlLoginPageDecoder decoder, ArrayList<WfHttpRequestItf> ajaxRequests)
    {
        // The order matters: ResetAjaxRequests clears the list and sets the index to -1, then the
        // new list is stored, and the index moves to its first non-null entry. Resetting after
        // storing would discard the list.
        mAjaxLoginFormDecoder = decoder;
        ResetAjaxRequests();
        SetAjaxRequests(ajaxRequests);
        MoveToNextAjaxRequestIndex();
    }
    
    public void ResetAjaxRequests()
    {
        mAjaxRequests               = null;
        mAjaxRequestsIndex          = -1;
    }
    
    private void MoveToNextAjaxRequestIndex()
    {
        // With a non-null list and the index at -1, this check passes even for an empty list. The
        // loop then leaves the index at 0, which is size(), so HasAjaxRequests becomes false.
        if (!HasAjaxRequests())
            return;

        // Skip null requests
        while ((++mAjaxRequestsIndex < mAjaxRequests.size()) && (mAjaxRequests.get(mAjaxRequestsIndex) == null))
        {
        }
    }
    
    public boolean  HasAjaxRequests()
    {
        // False both when no list is set and when the cursor has passed the last entry.
        return (mAjaxRequests != null) && (mAjaxRequestsIndex < mAjaxRequests.size());
    }
    
    /*
     * When no Ajax requests are left, resets them and determines whether
     * another HTTP request is required after login.
     */
    public void EndAjaxHandlingOnLastRequest()
    {
        // Does nothing while requests remain. Once they are used up, the list is dropped, so
        // AjaxRequestsInProgress turns false.
        if (HasAjaxRequests())
            return;
        
        ResetAjaxRequests();
        
        // mAnotherHttpRequestRequiredAfterLogin is assigned only in this case: after the form was
        // submitted and the credentials are no longer in use. It then becomes true only when login
        // data for the page exists and mLoginFormUrl is non-empty. In all other cases it keeps its
        // previous value.
        if (LoginFormSubmitted() && (mCredsUseStatus != THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE))
            mAnotherHttpRequestRequiredAfterLogin = 
                            (mLoginDataForPageAvailable 
                            && (mLoginFormUrl != null) 
                            && (mLoginFormUrl.length() > 0));
    }
    
    /*
     * The current request is returned, and next request determined.
     * Current request is the one that was read using index which is then recalculated.
     */
    public WfHttpRequestItf GetCurrentAjaxRequestAndMoveToNext()
    {
        WfHttpRequestItf request = GetCurrentAjaxRequest();
        if (request == null)
            return null;
        // Remembers the returned request's index before advancing. Example: for [null, A, null,
        // B], returning A records 1 and moves the cursor to 3.
        mCurrentAjaxRequestsIndex         = mAjaxRequestsIndex;
        MoveToNextAjaxRequestIndex();
        
        return request;
    }
    
    private WfHttpRequestItf GetCurrentAjaxRequest()
    {
        if (!HasAjaxRequests())
            return null;
        return mAjaxRequests.get(mAjaxRequestsIndex);
    }
    
    /*
     * Recalculates the next Ajax index starting from the current request.
     */
    public void RecalculateNextAjaxRequestIndex()
    {
        // Rewinds to the last returned request and steps past it again. With the example above,
        // the cursor goes back to 3 and the current request is B once more.
        mAjaxRequestsIndex = mCurrentAjaxRequestsIndex;
        MoveToNextAjaxRequestIndex();
    }

    public int CurrentAjaxRequestsIndex()
    {
        return mCurrentAjaxRequestsIndex;
    }
    
    public boolean AjaxRequestsInProgress()
    {
        // True from SetAjaxRequests until ResetAjaxRequests, even after every request has been
        // consumed.
        return mAjaxRequests != null;
    }
    
    public WfHtmlLoginPageDecoder AjaxLoginFormDecoder()
    {
        return mAjaxLoginFormDecoder;
    }
    
    public WfStateEnv Clone()
    {
        WfStateEnv env;
        try {
            // The new instance gets its own cookie storage from Construct, but Copy then replaces
            // it with the source's storage.
            env = Create(mTesterId, mCaptiveSecondInetTest);
        } catch (Throwable e) {
            WfLog.Err(module, "Exception whicline cloning env: "+e.getMessage());
            env = null;
        }
        env.Copy(this);
        return env;
    }
    
    private void Copy(WfStateEnv other)
    {
        // Copies references, not contents. Login data, cookies, the Ajax list, the timer, the HTTP
        // client, the cookie storage and the special log are all shared with the source, so
        // changes through either instance show in both.
        mTimeoutMilli                       = other.mTimeoutMilli;
        mWisprTimeoutMilli                  = other.mWisprTimeoutMilli;
        mSite                               = other.mSite;
        mUrl                                = other.mUrl;
        mfWisprStateTransitionObserver       = other.mfWisprStateTransitionObserver;
        mInternetTesterObserver = other.mInternetTesterObserver;
        mLoginData                          = other.mLoginData;
        mCurrentHttpPath                    = other.mCurrentHttpPath;
        mActive                             = other.mActive;
        mLoginBody                          = other.mLoginBody;
        mIsForeignConnection                = other.mIsForeignConnection;
        mNoResponse                         = other.mNoResponse;
        mProxy                              = other.mProxy;
        mIsCaptive                          = other.mIsCaptive;
        mStatus                             = other.mStatus;
        mLocationHeader                     = other.mLocationHeader;
        mResultReported                     = other.mResultReported;
        mTerminationException               = other.mTerminationException;
        mRedirectUrl                        = other.mRedirectUrl;
        mRedirectCount                      = other.mRedirectCount;
        mRedirectLinkDomain                 = other.mRedirectLinkDomain;
        mRedirectLinkParam                  = other.mRedirectLinkParam;
        mSavedRedirectLinkDomain            = other.mSavedRedirectLinkDomain;
        mSavedRedirectLinkParam             = other.mSavedRedirectLinkParam;
        mSavedRedirectTesterId              = other.mSavedRedirectTesterId;
        mOpnConnectFailReason               = other.mOpnConnectFailReason;
        mIsWispr                            = other.mIsWispr;
        mMessageType                        = other.mMessageType;
        mResponseCode                       = other.mResponseCode;
        mLoginUrl                           = other.mLoginUrl;
        mLogoffUrl                          = other.mLogoffUrl;
        mLoginResultsUrl                    = other.mLoginResultsUrl;
        mReplyMessage                       = other.mReplyMessage;
        mWisprTimeout                       = other.mWisprTimeout;
        mLoginFormDecoded                   = other.mLoginFormDecoded;
        mLoginFormSubmitByHttpPost          = other.mLoginFormSubmitByHttpPost;
        mLoginFormSubmitted                 = other.mLoginFormSubmitted;
        mHtmlBaseUrl                        = other.mHtmlBaseUrl;
        mLoginFormUrl                       = other.mLoginFormUrl;
        mLoginFormUrlLog                    = other.mLoginFormUrlLog;
        mLoginFormBody                      = other.mLoginFormBody;
        mLoginFormBodyLog                   = other.mLoginFormBodyLog;
        mCookies                            = other.mCookies;
        mAcceptTermsFound                   = other.mAcceptTermsFound;
        mImmediateSubmit                    = other.mImmediateSubmit;
        mAdditionalRedirectUrls             = other.mAdditionalRedirectUrls;
        mAdditionalRedirectUrlIndex         = other.mAdditionalRedirectUrlIndex;
        mAutomaticAccessAfterFirstPageDisplay = other.mAutomaticAccessAfterFirstPageDisplay;
        mHtmlExternalSourceLoadMgr = other.mHtmlExternalSourceLoadMgr;
        mHtmlExternalSource             = other.mHtmlExternalSource;
        mHtmlExternalSourceUrl = other.mHtmlExternalSourceUrl;
        mAcceptTermsEitherDoneOrNotAvailable = other.mAcceptTermsEitherDoneOrNotAvailable;
        
        // Fields that are not assigned here keep the values Create gives them, for example
        // mSsidString, mIsMonitorMode, mLoginDataForPageAvailable,
        // mAnotherHttpRequestRequiredAfterLogin and the stored result. A new field must be added
        // here if clones should carry it.
        mNextStateDelay = other.mNextStateDelay;
        mDelayedState = other.mDelayedState;
        mDetectionTimer = other.mDetectionTimer;
        mCycleStartTime = other.mCycleStartTime;
        mTotalStartTime = other.mTotalStartTime;
        mCycleCounter   = other.mCycleCounter;
        mPollingStartTime  = other.mPollingStartTime;
        mHttpClient = other.mHttpClient;
        mHttpTimeout = other.mHttpTimeout;
        mCookieStorage          = other.mCookieStorage;
        mTestFlags = other.mTestFlags;
        
        mSpecialLog = other.mSpecialLog;
        mShouldKeepSpecialLog = other.mShouldKeepSpecialLog;
        mLogInitialized = other.mLogInitialized;
        mLastHttpGet = other.mLastHttpGet;

        mAjaxRequests = other.mAjaxRequests;
        mAjaxRequestsIndex = other.mAjaxRequestsIndex;
        mCurrentAjaxRequestsIndex = other.mCurrentAjaxRequestsIndex;
        // The delayed Ajax request is copied too, so a clone's NextStateDelay returns 0 for a
        // request whose delay the source already returned.
        mDelayedAjaxRequest = other.mDelayedAjaxRequest;
        mExecutingAjax = other.mExecutingAjax;
        mAjaxLoginFormDecoder = other.mAjaxLoginFormDecoder;
        mCredsUseStatus = other.mCredsUseStatus;
        
        mCaptiveSecondInetTest = other.mCaptiveSecondInetTest;

        mOriginalEnvForClone = other;
    }
    
    public WfStateEnv OriginalEnvForClone()
    {
        return mOriginalEnvForClone;
    }
    
    public void SetConnModeFlags(TConnMode connMode)
    {
        // Both flags are derived from the one mode, so at most one of them is true; any other mode
        // clears both.
        mIsForeignConnection = (connMode == TConnMode.WCM_MANUAL);
        mIsMonitorMode       = (connMode == TConnMode.WCM_MONITOR_MODE);
    }
    
    public void  ResetStoredResult()
    {
        // Clears only the flag; mStoredResult keeps its last value.
        mHasStoredResult = false;
    }

    public boolean  HasStoredResult()
    {
        return mHasStoredResult;
    }
    
    public void    SetStoredResult(TInternalServiceDetectorResult res)
    {
        mStoredResult     = res;
        mHasStoredResult  = true;
    }
    
    public boolean IsCaptiveSecondInetTest()
    {
        return mCaptiveSecondInetTest;
    }
    
    public void setCaptiveSecondInetTest(boolean isCaptiveFailureSecondTest) {
        this.mCaptiveSecondInetTest = isCaptiveFailureSecondTest;
    }
    
    public TInternalServiceDetectorResult StoredResult()
    {
        // Without a stored result, this logs an error and files a developer crash report, then
        // still returns mStoredResult. That value is ISDR_UNDETERMINED if nothing was ever stored,
        // or else the value last stored.
        if (!HasStoredResult())
        {
            IllegalStateException excp = new IllegalStateException("Stored result requested but not available");
            String msg = "Stored result requested but not available";
            WfLog.Err(module, msg);
            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, msg, excp, "");
        }
        return mStoredResult;
    }   

    /*
     * Returns the delay of the current Ajax request if there is one (once; 0 when asked again for
     * the same request), otherwise the pending delay, which is then cleared.
     */
    public int NextStateDelay()
    {
        synchronized(this)
        {
            // A pending Ajax request's delay wins and mNextStateDelay is kept for later; only the
            // non-Ajax path clears it, so that value is returned once. An Ajax request's delay is
            // returned once too, so the run resumed after it goes on to send the request.
            WfHttpRequestItf currRequest = GetCurrentAjaxRequest();
            if (currRequest != null)
            {
                // Example: request A with DelaySec 3 gives 3 on the first call and 0 on the next.
                // After GetCurrentAjaxRequestAndMoveToNext makes B current, the next call returns
                // B's delay.
                if (currRequest == mDelayedAjaxRequest)
                    return 0;
                mDelayedAjaxRequest = currRequest;
                return currRequest.DelaySec();
            }
            // Example: with mNextStateDelay at 5 and no current Ajax request, this returns 5 and a
            // repeated call returns 0.
            int nextStateDelay = mNextStateDelay;
            mNextStateDelay = 0;
            return nextStateDelay;
        }    
    }
    
    public void NotifyOpnBypassStarted()
    {
        // mInternetTesterObserver is dereferenced directly, so it must be set before this is
        // called.
        mInternetTesterObserver.InternetTester_OnStartOpnBypass();
    }
}
