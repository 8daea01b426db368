/*
 * Runs one HTTP GET or POST for a step of a captive-portal and WISPr detection state machine,
 * collects the response and turns it into a detection result. A subclass starts a request with
 * IssueHttpGet or IssueHttpPost. These claim the instance through mActive and share cookies,
 * status, timers and logs through a WfStateEnv. The HTTP client then calls back into this object,
 * which acts as both body supplier and body receiver. Body parts are gathered into a growable byte
 * array capped near 256 KiB, decoded as UTF-8 on completion and passed to the subclass's
 * AnalyzeHttpBody. Outcomes go through TerminateTransition or TerminateEntireDetection, which
 * release the instance, report a result to the tester observer at most once per environment, and
 * hand the next state to the state machine.
 */
package dtct;

import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.html.WfHtmlLoginDataSupplierItf;
import dtct.html.WfHtmlLoginPageDecoder;
import dtct.wispr.WfWisprDecoder;
import dtct.wispr.WfWisprValues;

import java.io.UnsupportedEncodingException;

/*--------------------------------------------------------------------------------------------------
  Base class for state transitions that use HTTP operations
--------------------------------------------------------------------------------------------------*/
public abstract class WfStateTransitionViaHttp implements WfStateTransitionItf, WfHttpDataReceiverItf,
                                                          WfHttpDataSupplierItf
{

  /**
   * Fixed mobile-browser User-Agent string, set on both GET and POST requests.
   */
  private static final String ANDROID_USER_AGENT =
     "Mozilla/5.0 (Linux; U; Android 4.0.3; en-us; GT-I9100 Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

  protected static String module = "SvcDtct";

  /**
   * Next state handed to the state machine through ToState when the transition completes;
   * subclasses assign it.
   */
  protected TServiceDetectorState mToState = TServiceDetectorState.SDS_WSP_NONE;

  protected boolean mProxy;

  /**
   * Reset to true by InitCommonHttpParams for every new request, so header handling can pick up
   * the Content-Length again.
   */
  protected boolean mNeedsContentLengthFromHeader;
  /**
   * Set by SaveReturnCode when the status code is an automatic redirection, so the Location header
   * is expected next.
   */
  protected boolean mNeedsRedirectLocationFromHeader;
  /**
   * Last status code accepted by SaveReturnCode; codes that are neither OK nor redirection are not
   * stored.
   */
  protected int mReturnCode;
  protected String mRedirectLocationFromHeader;
  /**
   * Delay in seconds parsed by CheckForMetaRefresh; it is left unchanged when the tag carries no
   * digits.
   */
  protected int mMetaRefreshDelay;
  protected String mMetaRefreshUrl;
  /**
   * Decoder from the latest DecodeLoginForm call, cleared for each request;
   * AnalyzeHttpBodyAndHandleException reads its position and page for crash reports.
   */
  protected WfHtmlLoginPageDecoder mLoginFormDecoder;

  /**
   * True from InitCommonHttpParams until Deactivated; a second request on a busy instance is
   * refused, and non-forced termination runs only once per request.
   */
  private boolean mActive;

  protected WfStateEnv mEnv;
  /**
   * Count of body bytes stored so far in mHttpMessageBody, which is also the offset where the next
   * part is written.
   */
  protected int mHttpMessageBodyLengthIncremental;
  /**
   * Expected total body length; when positive, AddReceivedHttpBodyPart sizes the buffer to at
   * least this value instead of doubling.
   */
  protected int mHttpMessageBodyLength;
  protected byte[] mHttpMessageBody;
  /**
   * Allocated size of mHttpMessageBody; it is reset to zero per request, so the first part of each
   * response allocates a new array.
   */
  private int mHttpMessageBodyCapacity;
  private WfHttpClientItf mHttpClient;
  protected WfWisprDecoder mWisprDecoder;
  /**
   * UTF-8 text of the received body, built on completion; DecodeWispr, DecodeLoginForm and
   * CheckForMetaRefresh all read it.
   */
  protected String mHttpGetMessageBodyString;

  /**
   * Storage cap for the response body (262144 bytes), checked before each part is appended.
   */
  private static final int mHttpMessageBodyLengthMax = 256 * 1024;

  /**
   * In UTF-8 a byte with this bit clear is a single-byte character; with it set, the byte belongs
   * to a multi-byte sequence.
   */
  private static final byte MSB_MASK = ((byte) (0x80));
  /**
   * Lead bytes of multi-byte UTF-8 sequences have both top bits set, while continuation bytes have
   * only the top bit set.
   */
  private static final byte UTF8_START_MSBS_MASK = (byte) (0xc0);
  /**
   * Read position in mHttpPostMessageBodyBytes; HttpDataSupplier_GetNextDataPart advances it, and
   * it is reset for each POST.
   */
  private int mCurrentIndex;
  private String mHttpPostMessageBody;
  private WfByteArray mHttpPostMessageBodyBytes;

  protected WfStateTransitionViaHttp()
  {
  }

  /**
   * Prepares a fresh request under this object's lock, so the busy check and setting mActive
   * happen as one step. It throws if a request is already active, clears results stored in env by
   * an earlier request, allocates a Wi-Fi client and resets the body counters.
   */
  private void InitCommonHttpParams(WfStateEnv env) throws WfException
  {
    synchronized (this) {
      if (mActive) {
        throw new WfException("HTTP client is busy");
      }
      // reset results (e.g. on a POST we used to receive a Captive Result in the previous GET)
      env.ResetStoredResult();

      mEnv = env;
      mHttpClient = WfNetGlobals.AllocateHttpClient(TConnType.CNT_WIFI, TFloodgation.FGN_REPORT_ONLY, false);
      // For one specific site name the client follows redirects itself; for every other site it
      // does not, so the transition receives the 3xx code and Location header itself.
      if (mEnv.mSite.GetName().equals("starbucks")) {
        mHttpClient.FollowRedirection(true);
      }
      else {
        mHttpClient.FollowRedirection(false);
      }
      mHttpMessageBodyLength = 0;
      mHttpMessageBodyLengthIncremental = 0;
      mHttpMessageBodyCapacity = 0;
      // mLoginFormDecoder is cleared below, so a decoder from an earlier request never appears in
      // this request's crash report.
      mNeedsContentLengthFromHeader = true;
      // allow access to the HTTP client from the state transition classes
      env.mHttpClient = mHttpClient;
      mLoginFormDecoder = null;
      mActive = true;
    }
  }

  protected void StartDetectionTimerIfNeeded(WfTimerObserverItf observer)
  {
    // The check and the assignment share the env lock, so transitions sharing an env start at most
    // one watchdog. If starting fails, the field stays null and a later call tries again.
    synchronized (mEnv) {
      if (mEnv.mDetectionTimer == null) {
        TimeFactoryItf timerFactory = TimeGlobals.GetFactory();
        // start the watchdog timer
        try {
          WfTimerItf detectionTimer = timerFactory.CreateTimer();
          // The watchdog runs for mWisprTimeoutMilli; the observer is notified on expiry,
          // independently of the per-request timeout passed to the HTTP client.
          detectionTimer.Start(mEnv.mWisprTimeoutMilli, observer, null);
          WfLog.Debug(module, new StringBuilder("Started detection timer. timeout=").append(mEnv.mWisprTimeoutMilli));
          mEnv.mDetectionTimer = detectionTimer;
        }
        catch (WfException ex) {
          WfLog.Err(module, new StringBuilder("Failed to start detection timer: ").append(ex.getMessage()));
        }
      }
    }
  }

  protected void IssueHttpGet(WfStateEnv env) throws WfException
  {
    // Throws WfException if this instance still has a request in flight.
    InitCommonHttpParams(env);
    String url = env.mUrl;
    String cookieHeader;
    // The path and cookie header are derived under the env lock, because other transitions may
    // read or update the shared cookie storage and current path.
    synchronized (env) {
      env.mCurrentHttpPath = HttpPath(url);
      cookieHeader = env.mCookieStorage.CreateCookieHeader(url);
    }

    synchronized (this) {
      mHttpClient.SetRequestProperty("User-Agent", ANDROID_USER_AGENT);
      mHttpClient.SetRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
      // Asks the server to close the connection after the response.
      mHttpClient.SetRequestProperty("Connection", "close");
      String logString = WfStringUtils.NullString();
      // An empty cookie header means no stored cookie matched the URL, so no Cookie header is
      // sent.
      if (cookieHeader.length() > 0) {
        mHttpClient.SetRequestProperty("Cookie", cookieHeader);
        logString = "HTTP Cookie: " + cookieHeader;
      }
      LogIssueGet(url, logString);
      // Returns before the response arrives; results come through HttpDataReceiver_OnBodyPart and
      // HttpDataReceiver_OnComplete.
      mHttpClient.IssueHttpGet(url, this, env.mTimeoutMilli, null, null);
    }
  }

  /**
   * Writes the GET line to the debug log and records it in env as the last GET; a non-null cookie
   * line is also logged and kept in the special log.
   */
  private void LogIssueGet(final String url, final String cookie)
  {
    WfStateEnv env = mEnv;

    WfLog.Debug(module, IssueHttpLog());
    if (cookie != null) {
      WfLog.Debug(module, cookie);
    }

    env.SetLastHttpGet(IssueHttpLog());
    if (cookie != null) {
      // keep this with timestamp, because it might be printed out of sync with its position in
      // the special log, we will sort it by timestamp later.
      env.KeepInSpecialLogWithTimestamp(cookie);
    }
  }

  private String IssueHttpLog()
  {
    StringBuilder errRet = new StringBuilder("Issue HTTP Get: ");
    WfStateEnv env = mEnv;
    String url = env.mUrl;
    String specialLogUrlAdditionToKeep = null;
    if (env.mLoginFormDecoded) {
      specialLogUrlAdditionToKeep = mEnv.mLoginFormUrlLog;
    }
    else {
      specialLogUrlAdditionToKeep = url;
    }

    int questionMarkIndex = -1;
    if (url != null) {
      questionMarkIndex = url.indexOf("?");
    }

    int questionMarkIndex2 = -1;
    if (specialLogUrlAdditionToKeep != null) {
      questionMarkIndex2 = specialLogUrlAdditionToKeep.indexOf("?");
    }

    // If either string lacks a '?', the full URL is logged unchanged.
    if (questionMarkIndex >= 0 && (questionMarkIndex2 >= 0)) {
      errRet.append(new StringBuilder(url.substring(0, questionMarkIndex))
                       .append(specialLogUrlAdditionToKeep.substring(questionMarkIndex2)).toString());
    }
    else {
      errRet.append(url);
    }
    return errRet.toString();
  }

  /**
   * Issues an asynchronous form-encoded POST; this object supplies the body bytes and receives the
   * response. A null or empty URL is logged and rejected with a WfException.
   */
  protected void IssueHttpPost(final String httpRequestUrl, final String httpMessageBodyString, WfStateEnv env) throws WfException
  {
    InitCommonHttpParams(env);
    if (httpRequestUrl == null || httpRequestUrl.length() <= 0) {
      StringBuilder errRet = new StringBuilder("IssueHttpPost: Missing URL");
      WfLog.Warn(module, errRet);
      throw new WfException(errRet.toString());
    }
    String cookieHeader;
    synchronized (env) {
      env.mCurrentHttpPath = HttpPath(httpRequestUrl);
      cookieHeader = env.mCookieStorage.CreateCookieHeader(httpRequestUrl);
    }
    synchronized (this) {
      // Body counters and the supplier are set before the request is issued, because the client
      // pulls the body through HttpDataSupplier_GetTotalDataLength and
      // HttpDataSupplier_GetNextDataPart once issued.
      mCurrentIndex = 0;
      mHttpMessageBodyLength = 0;
      mHttpMessageBodyLengthIncremental = 0;
      mHttpMessageBodyCapacity = 0;
      InitHttpPostMessageSupplier(httpMessageBodyString);

      mHttpClient.SetRequestProperty("User-Agent", ANDROID_USER_AGENT);
      mHttpClient.SetRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
      if (cookieHeader.length() > 0) {
        mHttpClient.SetRequestProperty("Cookie", cookieHeader);
        StringBuilder cookieLogMessage = new StringBuilder("HTTP POST Cookie: ");
        cookieLogMessage.append(cookieHeader);
        WfLog.Debug(module, cookieLogMessage.toString());
        // keep this in the special log, without timestamp, to try to assure it will be in sync
        // with its place in the log.
        env.KeepInSpecialLog(cookieLogMessage.toString());
      }
      // The body logged is env.mLoginFormBodyLog, not the body actually sent.
      LogHttpPost(httpRequestUrl, env.mLoginFormBodyLog);

      try {
        // POST: Give the supplier and receiver as parameters.
        // This call will return almost immediately (result will arrive in a callback)
        mHttpClient.IssueHttpPost(httpRequestUrl,
                                  "application/x-www-form-urlencoded",
                                  this,
                                  this,
                                  env.mTimeoutMilli, null, null);
      }
      catch (WfException e) {
        // Client failures are logged and rethrown as a new WfException that carries the original
        // message.
        StringBuilder errRet = new StringBuilder("HTTP POST failed: ");
        errRet.append(e.getMessage());
        WfLog.Warn(module, errRet);
        throw new WfException(errRet.toString());
      }
    }
  }

  /**
   * The URL line goes to the debug log and, with a timestamp, to the special log; the body log is
   * wrapped between start and end markers.
   */
  private void LogHttpPost(final String httpRequestUrl, final String httpPostMessageBodyLog)
  {
    WfStateEnv env = mEnv;
    StringBuilder logMessage = new StringBuilder("Issue HTTP POST: ");
    logMessage.append(httpRequestUrl);
    WfLog.Debug(module, logMessage.toString());
    // keep these with timestamp, because they might be printed out of sync with their place in
    // the special log, we will sort them by timestamp later.
    env.KeepInSpecialLogWithTimestamp(logMessage.toString());
    env.KeepInSpecialLog("=================== HTTP POST BODY START ==============================");
    env.KeepInSpecialLog(httpPostMessageBodyLog);
    env.KeepInSpecialLog("\n=================== HTTP POST BODY END ==============================");
  }

  /**
   * Returns the previous mActive and clears it under the lock. Only the first caller after a
   * request gets true; later callers log the repeat and get false.
   */
  private boolean Deactivated()
  {
    synchronized (this) {
      boolean wasActive = mActive;
      mActive = false;
      if (!wasActive) {
        WfLog.Debug(module, "Deactivated twice!!");
      }
      return wasActive;
    }
  }

  /**
   * Logs the message type and response code in readable form, then ends the transition with a
   * captive result.
   */
  protected void HandleIllegalWisprResponse(int messageType, int responseCode)
  {
    StringBuilder str = new StringBuilder("WISPr protocol terminated because of illegal response: messge type ");
    str.append(WfWisprValues.MessageType(messageType));
    str.append(" doesn't accept a response code ");
    str.append(WfWisprValues.ResponseCode(responseCode));

    WfLog.Debug(module, str.toString());
    mEnv.KeepInSpecialLog(str.toString());
    TerminateTransition(TInternalServiceDetectorResult.ISDR_CAPTIVE);
  }

  protected void TerminateEntireDetection(TInternalServiceDetectorResult resultToReport)
  {
    // ISDR_RESULT_UNAVAILABLE_YET is never reported to the observer, so this call would only
    // complete the transition without a result; the error log records that.
    if (resultToReport == TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET) {
      WfLog.Err(module, "TerminateEntireDetection() called with non-terminating result code ");
    }
    // Forcing skips the Deactivated check, so the result is reported even if this transition was
    // already deactivated.
    TerminateTransitionAndReportResult(resultToReport, true);
  }

  /**
   * Non-forced: has effect only if this transition is still active, so a second call for the same
   * request does nothing.
   */
  protected void TerminateTransition(TInternalServiceDetectorResult resultToReport)
  {
    TerminateTransitionAndReportResult(resultToReport, false);
  }

  private void TerminateTransitionAndReportResult(TInternalServiceDetectorResult resultToReport, boolean shouldForce)
  {
    boolean shouldReportResults = false;
    // When not forced and already inactive, nothing is reported and the state machine is not
    // notified again.
    if (shouldForce || Deactivated()) {
      WfLog.Debug(module, new StringBuilder("After deactivating: result=").append(resultToReport).append(", reported=")
                      .append(mEnv.mResultReported));

      // check under the env lock whether the results have already been reported
      synchronized (mEnv) {
        // Checked and set under the env lock, so among all transitions sharing the env only one
        // reports a result.
        if (resultToReport != TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET && !mEnv.mResultReported) {
          mEnv.mResultReported = true;
          shouldReportResults = true;
        }
      }
      // The detection timer is cancelled, but the observer stays registered; it is told the tests
      // completed, along with captive state and total duration.
      if (shouldReportResults) {
        // instead of removing the observer (terminating the entire test),
        // let it listen, but notify it has completed the tests
        mEnv.CancelDetectionTimer();
        WfInternetTesterObserverItf observer = mEnv.mInternetTesterObserver;

        WfLog.Debug(module, new StringBuilder("calling InternetTester_OnResults"));
        WfOpnConnectNotificationParams params = WfOpnConnectNotificationParams.Create(resultToReport, mEnv);
        long totalDurationMillis = mEnv.TotalDurationMillis();
        observer.InternetTester_OnResults(resultToReport, mEnv.GetTesterId(), params, mEnv.mIsCaptive, totalDurationMillis);
        mEnv.mResultReported = true;
      }

      // Called whenever this branch runs, even with nothing reported (for example
      // ISDR_RESULT_UNAVAILABLE_YET after a WISPr login), so the state machine advances to
      // ToState().
      mEnv.mfWisprStateTransitionObserver.WisprStateTransition_OnComplete(ToState());
    }
  }

  /**
   * Logs the code to the special log and accepts only OK or automatic-redirection codes. Example:
   * 302 is stored and sets mNeedsRedirectLocationFromHeader, 200 is just stored, and 404 is
   * rejected with false and leaves mReturnCode unchanged.
   */
  protected boolean SaveReturnCode(int rc)
  {
    mEnv.KeepInSpecialLogWithTimestamp("HTTP return code: " + rc);

    boolean isStandardReturnCode = WfNetUtils.isHttpOk(rc);
    boolean isAutoRedirection = WfNetUtils.IsHttpAutoRedirection(rc);
    if (!isAutoRedirection && !isStandardReturnCode) {
      WfLog.Warn(module, new StringBuilder("Got unsupported HTTP return code: ").append(rc));
      return false;
    }
    synchronized (this) {
      mReturnCode = rc;
    }
    if (isAutoRedirection) {
      synchronized (this) {
        mNeedsRedirectLocationFromHeader = true;
      }
    }
    return true;
  }

  /**
   * Returns false when WISPr is disabled by a test flag, when no body text exists, when the
   * decoder cannot be created or when decoding finds no WISPr data. On success mWisprDecoder holds
   * the parsed values.
   */
  protected boolean DecodeWispr()
  {
    if (mEnv.IsTestFlagSet(TTestFlags.TF_SVC_DTCT_DISABLE_WISPR)) {
      return false;
    }
    if (mHttpGetMessageBodyString == null) {
      return false;
    }
    mWisprDecoder = WfWisprDecoder.Create(mHttpGetMessageBodyString);
    return mWisprDecoder != null && mWisprDecoder.decode();
  }

  /**
   * Looks for a login form in the received page, building a decoder from the SSID, body, request
   * URL, env login-data supplier and the given credentials. A missing body produces a developer
   * crash report and false.
   */
  protected boolean DecodeLoginForm(final String username, final String password, final String realmId, final String cookies)
  {
    if (mHttpGetMessageBodyString == null) {
      CrossDevException wasExcpetion = new CrossDevException("mHttpGetMessageBodyString is null");
      WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "mHttpGetMessageBodyString is null", wasExcpetion, "");
      return false;
    }
    WfHtmlLoginDataSupplierItf loginDataSupplier = mEnv.GetHtmlLoginDataSupplier();
    // With this test flag, external sources referenced by the page are also checked through the
    // env's load manager.
    if (mEnv.IsTestFlagSet(TTestFlags.TF_SVC_DTCT_LOAD_HTML_EXTERNAL_SOURCES)) {
      mEnv.mHtmlExternalSourceLoadMgr.CheckHtmlPageForExternalSrouces(mHttpGetMessageBodyString);
    }
    mLoginFormDecoder = WfHtmlLoginPageDecoder.Create(mEnv.GetSsidString(),
                                                      mHttpGetMessageBodyString,
                                                      mEnv.mUrl,
                                                      loginDataSupplier,
                                                      username,
                                                      password,
                                                      realmId,
                                                      cookies);
    boolean hasForm = mLoginFormDecoder.Decode();
    if (hasForm) {
      WfLog.Debug(module, "HTML page contains login form");
    }
    else {
      WfLog.Debug(module, "HTML page does not contain login form");
    }
    return hasForm;
  }

  /**
   * Appends one body part to mHttpMessageBody and returns false once the cap is reached, after
   * marking env with the overflow status. The cap is checked before appending, so the part that
   * crosses 256 KiB is still stored whole.
   */
  private boolean AddReceivedHttpBodyPart(final byte[] data, int len)
  {
    boolean success;
    if (mHttpMessageBodyLengthIncremental < mHttpMessageBodyLengthMax) {
      // The body-start markers are written only for the first stored part of a response.
      if (mHttpMessageBodyLengthIncremental == 0) {
        String logString = "DoStateTransitions: HTTP BODY START: tester=" + mEnv.GetTesterId();
        // keep this with timestamp, because it might be printed out of sync with its place in
        // the special log, we will sort it by timestamp later.
        mEnv.KeepInSpecialLogWithTimestamp(logString);
        mEnv.KeepInSpecialLog("====================== HTTP BODY START ====================================");
      }
      int totalLength = mHttpMessageBodyLengthIncremental + len;
      synchronized (this) {
        int start;
        // Growth example with unknown total length: a first part of 1000 bytes allocates 2000, a
        // 500-byte part then fits (1500), and a further 800 bytes (2300) reallocates to 4600. With
        // a known length of 5000, the first part allocates 5000 at once.
        if (totalLength > mHttpMessageBodyCapacity) {
          if (mHttpMessageBodyLength > 0) {
            mHttpMessageBodyCapacity = maxOf(mHttpMessageBodyLength, totalLength);
          }
          else {
            // unknown total length: leave room for further parts
            mHttpMessageBodyCapacity = 2 * totalLength;
          }
          byte[] newArray = new byte[mHttpMessageBodyCapacity];
          // Only the bytes stored so far are copied into the new array; the rest is filled by this
          // and later parts.
          for (int i = 0; i < mHttpMessageBodyLengthIncremental; i++) {
            newArray[i] = mHttpMessageBody[i];
          }
          mHttpMessageBody = newArray;
          start = mHttpMessageBodyLengthIncremental;
        }
        else {
          start = mHttpMessageBodyLengthIncremental;
        }
        for (int i = 0; i < len; i++) {
          mHttpMessageBody[start++] = data[i];
        }
        mHttpMessageBodyLengthIncremental = totalLength;
      }
      success = true;
    }
    else {
      // body overflow, stop storing data here
      synchronized (mEnv) {
        String error = BodyPartErrorLog();
        WfLog.Debug(module, error);
        mEnv.KeepInSpecialLog(error);
        mEnv.mStatus = InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW;
        success = false;
      }
    }
    // Every part goes to the special log, including parts not stored because of overflow.
    mEnv.KeepBytesInSpecialLog(data, 0, len);
    return success;
  }

  private String BodyPartErrorLog()
  {
    return "HTTP response body overflow. Received " + mHttpMessageBodyLengthIncremental + " bytes, max: "
           + mHttpMessageBodyLengthMax;
  }

  /**
   * After an overflow, cuts the stored length back so it does not end inside a UTF-8 multi-byte
   * sequence; the decoders then get text that decodes cleanly. Runs under this object's lock, as
   * AddReceivedHttpBodyPart does when writing the array.
   */
  private void AdjustBodyLengthOnOverflow()
  {
    if (mEnv.mStatus == InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW) {
      // synchronize assuring the message body array isn't going to be used elsewhere
      WfLog.Debug(module, new StringBuilder("Overflow: body length before adjustment: ").append(mHttpMessageBodyLengthIncremental));
      synchronized (this) {
        // Make sure only completed MSB chains are included.
        // (For example, if the received buffer ends in the middle
        // of a UTF-8 sequence, don't include that sequence)
        int i = mHttpMessageBodyLengthIncremental;
        int usableBodyPartLength = mHttpMessageBodyLengthIncremental;
        // test the array in descending order
        while (i > 0) {
          // if MSB is 0, we are finished, this is the last byte in a chain
          byte current = mHttpMessageBody[--i];
          // and it's included (so add 1)
          if ((current & MSB_MASK) == 0) {
            usableBodyPartLength = i + 1;
            break;
          }
          // if this isn't a chain starter, continue
          else if ((current & UTF8_START_MSBS_MASK) != UTF8_START_MSBS_MASK) {
            continue;
          }
          else {
            int chainLength = 0;
            // count the length of the chain
            while (true) {
              chainLength++;
              current <<= 1;
              if ((current & MSB_MASK) == 0) {
                break;
              }
            }
            // OK, if chain is complete, include it up to here
            if (chainLength <= mHttpMessageBodyLengthIncremental - i) {
              usableBodyPartLength = i + chainLength;
              break;
            }
            // or keep looking ...
          }
        }
        mHttpMessageBodyLengthIncremental = usableBodyPartLength;
        WfLog.Debug(module, new StringBuilder("Overflow: body length after adjustment: ").append(mHttpMessageBodyLengthIncremental));
      }
    }
  }

  /**
   * Builds mHttpGetMessageBodyString from the stored bytes as UTF-8. An empty body gives "", and
   * an unsupported encoding leaves "" and marks env with the encoding status.
   */
  private void ConvertHttpBodyToString()
  {
    mHttpGetMessageBodyString = "";
    if (mHttpMessageBodyLengthIncremental != 0) {
      try {
        mHttpGetMessageBodyString = WfStringUtils.BytesToString(mHttpMessageBody,
                                                                0,
                                                                mHttpMessageBodyLengthIncremental,
                                                                "UTF-8");
      }
      catch (UnsupportedEncodingException e) {
        synchronized (mEnv) {
          WfLog.Debug(module, "Got an HTTP body which is not a UTF-8 string");
          mEnv.mStatus = InternetTesterStatus.IT_STATUS_MESSAGE_BODY_ENCODING_UNSUPPORTED;
        }
      }
    }
  }

  /**
   * Returns the first index at or after i that is not whitespace, or the string length if none
   * remains.
   */
  private int SkipWhiteSpace(String str, int i)
  {
    int len = str.length();
    while (i < len && Character.isWhitespace(str.charAt(i))) {
      i++;
    }
    return i;
  }

  protected boolean CheckForMetaRefresh()
  {
    if (mHttpGetMessageBodyString == null) {
      return false;
    }
    String lowerCase = mHttpGetMessageBodyString.toLowerCase();
    int refreshIndex = lowerCase.indexOf("<meta http-equiv=\"refresh\" content=\"");
    if (refreshIndex >= 0) {
      // We'll be looking for something like
      // <meta http-equiv="refresh" content="0; url=https://..."></meta>
      WfLog.Debug(module, "Found http-equiv redirection");
      // 36 is the length of the searched literal, so the index points at the first character of
      // the content value.
      int delayStartIndex = SkipWhiteSpace(lowerCase, refreshIndex + 36);
      int len = lowerCase.length();
      int delayEndIndex = delayStartIndex;
      // skip/get all digits (should be at least one digit)
      while (delayEndIndex < len && Character.isDigit(lowerCase.charAt(delayEndIndex))) {
        delayEndIndex++;
      }
      // With no digits, the delay keeps its previous value, and the parse continues from the same
      // position.
      if (delayEndIndex > delayStartIndex) {
        String delaySeconds = lowerCase.substring(delayStartIndex, delayEndIndex);
        mMetaRefreshDelay = Integer.parseInt(delaySeconds);
        WfLog.Debug(module, new StringBuilder("http-equiv redirection delay: ").append(mMetaRefreshDelay));
      }
      int i = SkipWhiteSpace(lowerCase, delayEndIndex);
      if (i < len) {
        char current = lowerCase.charAt(i);
        if (current == ';') {
          i = SkipWhiteSpace(lowerCase, i + 1);
          // skip "url="
          int urlStartIndex = i + 4;
          int urlEndIndex = i;
          while (urlEndIndex < len) {
            current = lowerCase.charAt(urlEndIndex);
            if (current == '"') {
              break;
            }
            urlEndIndex++;
          }
          if (urlEndIndex > urlStartIndex) {
            // The URL is cut from the original-case body when lowercasing kept its length, so the
            // indexes line up and the URL's case is kept; otherwise the lowercased text is used.
            mMetaRefreshUrl = (lowerCase.length() == mHttpGetMessageBodyString.length() ? mHttpGetMessageBodyString : lowerCase)
                                 .substring(urlStartIndex, urlEndIndex);
            WfLog.Debug(module, new StringBuilder("http-equiv redirection url: ").append(mMetaRefreshUrl));
            return true;
          }
        }
      }
    }
    return false;
  }

  private String HttpPath(final String url)
  {
    int queryIndex = (url == null) ? 0 : url.indexOf("?");
    return queryIndex > 0 ? url.substring(0, queryIndex) : url;
  }

  protected String HttpQuery(final String url)
  {
    int queryIndex = (url == null) ? 0 : url.indexOf("?");
    return queryIndex > 0 ? url.substring(queryIndex + 1) : WfStringUtils.NullString();
  }

  protected void RedirectLinkDomainAndParam(final String url)
  {
    // Both parts are written under the env lock so readers see a matching domain and parameter
    // pair.
    synchronized (mEnv) {
      mEnv.mRedirectLinkDomain = HttpPath(url);
      mEnv.mRedirectLinkParam = HttpQuery(url);
    }
  }

  /**
   * Encodes the POST body as UTF-8 bytes for the supplier callbacks; if encoding fails, no bytes
   * are supplied and the total length reads as 0.
   */
  private void InitHttpPostMessageSupplier(final String httpMessageBodyString)
  {
    mCurrentIndex = 0;
    try {
      mHttpPostMessageBody = httpMessageBodyString;
      mHttpPostMessageBodyBytes = WfStringUtils.GetBytes(httpMessageBodyString, "UTF-8");
    }
    catch (final UnsupportedEncodingException e) {
      WfLog.Debug(module, new StringBuilder("Exception while converting HTTP POST body string to bytes: ").append(e.getMessage()));
      mHttpPostMessageBodyBytes = null;
      mHttpPostMessageBody = WfStringUtils.NullString();
    }
  }

  @Override
  public int HttpDataSupplier_GetTotalDataLength() throws WfException
  {
    // Assume the message length will not exceed Integer.MAX_VALUE
    if (mHttpPostMessageBodyBytes != null) {
      return mHttpPostMessageBodyBytes.GetLength();
    }
    return 0;
  }

  @Override
  public int HttpDataSupplier_GetNextDataPart(byte[] b, int len) throws WfException
  {
    if (mHttpPostMessageBodyBytes == null) {
      return 0;
    }

    // Copies the smaller of the remaining bytes and len, never negative. Example: a 10-byte body
    // read with len 4 returns 4, 4, 2, then 0.
    int count = mHttpPostMessageBodyBytes.GetLength() - mCurrentIndex;
    int bytesToCopy = maxOf(minOf(count, len), 0);
    if (bytesToCopy > 0) {
      byte[] src = mHttpPostMessageBodyBytes.GetArray();
      for (int i = 0; i < bytesToCopy; i++) {
        b[i] = src[mCurrentIndex++];
      }
    }
    return bytesToCopy;
  }

  public TServiceDetectorState ToState()
  {
    return mToState;
  }

  /**
   * Any Throwable from the subclass analysis is logged with its stack trace and reported as a
   * crash report, including the login page and parse position when a decoder exists; the
   * transition then ends with ISDR_NO_INTERNET.
   */
  private void AnalyzeHttpBodyAndHandleException()
  {
    try {
      AnalyzeHttpBody();
    }
    catch (final Throwable e) {
      StringBuilder errorDesc = new StringBuilder("");
      if (mLoginFormDecoder != null) {
        errorDesc.append("Exception while parsing HTML login page near page position ");
        errorDesc.append(mLoginFormDecoder.GetHttpBodyIndex());
        errorDesc.append("\n============= HTTP BODY START ================");
        errorDesc.append(mLoginFormDecoder.GetHtmlPage());
        errorDesc.append("\n============= HTTP BODY END ================");

      }
      WfLog.Err(module, new StringBuilder("AnalyzeHttpBody exception: ").append(e.getMessage()));
      WfLog.Err(module, new StringBuilder("AnalyzeHttpBody exception: ").append(WfLog.GetStackTraceString(e)));
      WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "AnalyzeHttpBody exception", e, errorDesc.toString());
      TerminateTransition(TInternalServiceDetectorResult.ISDR_NO_INTERNET);
    }
  }

  // WfHttpDataReceiverItf
  @Override
  public THttpProgressDecision HttpDataReceiver_OnBodyPart(final byte[] data, int len, boolean last, WfUnknownItf context)
  {
    THttpProgressDecision ret;
    // Once env is marked as overflowed, further parts are ignored but the transfer continues. Any
    // other non-OK status cancels the request.
    if (mEnv.mStatus == InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW) {
      return THttpProgressDecision.HPD_CONTINUE;
    }
    if (mEnv.mStatus != InternetTesterStatus.IT_STATUS_OK) {
      StringBuilder cancelMessage = new StringBuilder("Unexpected error status while handling body part: ");
      cancelMessage.append(mEnv.mStatus);
      mEnv.KeepInSpecialLog(cancelMessage.toString());
      WfLog.Debug(module, cancelMessage.toString());
      return THttpProgressDecision.HPD_CANCEL;
    }
    try {
      int length = len;
      WfLog.Debug(module, new StringBuilder("Got HTTP body chunk. Length=").append(length).append(",last=").append(last));
      // If the observer no longer wants this tester active, the transfer is cancelled without
      // terminating the transition.
      if (TesterNoLongerValid()) {
        return THttpProgressDecision.HPD_CANCEL;
      }
      // On overflow the stored body is trimmed to whole UTF-8 sequences, and the status is
      // returned to OK, so OnComplete analyses the truncated body instead of reporting an error.
      if (AddReceivedHttpBodyPart(data, length)) {
        ret = THttpProgressDecision.HPD_CONTINUE;
      }
      else {
        // if this is an overflow, we want to calculate the boundaries
        // of the incremental body of the response, and to supply it to the decoders.
        if (mEnv.mStatus == InternetTesterStatus.IT_STATUS_MESSAGE_BODY_OVERFLOW) {
          // We will adjust the length of the incremental body if it ends in the middle of a
          // UTF-8 encoded multi-byte sequence.
          AdjustBodyLengthOnOverflow();
          // Continue to receive data until the exchange is finished
          mEnv.mStatus = InternetTesterStatus.IT_STATUS_OK;
          ret = THttpProgressDecision.HPD_CONTINUE;
        }
        else {
          // A false return without overflow status cancels the request.
          ret = THttpProgressDecision.HPD_CANCEL;
        }
      }
    }
    catch (final Throwable e) {
      // An exception while handling the part terminates with ISDR_UNDETERMINED and cancels the
      // request.
      HandleOnBodyPartException(e);
      ret = THttpProgressDecision.HPD_CANCEL;
    }
    return ret;
  }

  /**
   * Writes the whole page to the special log between markers, and the page's last non-empty line
   * to the debug log.
   */
  private void LogHtmlPage()
  {
    mEnv.KeepInSpecialLog(" ===================  Captive Log Start - HTML Page ==============================\n");
    int len = mHttpGetMessageBodyString.length();
    int startLineIndex = 0;
    mEnv.KeepInSpecialLog(mHttpGetMessageBodyString);
    // find the start of the last line
    while (true) {
      int newLineIndex = mHttpGetMessageBodyString.indexOf("\n", startLineIndex);
      if (newLineIndex == -1) {
        break;
      }
      startLineIndex = newLineIndex + 1;
      // Consecutive line-feed, form-feed and carriage-return characters are skipped, so
      // startLineIndex lands on the first character of the next line.
      while (startLineIndex < len) {
        char current = mHttpGetMessageBodyString.charAt(startLineIndex);
        if (current == '\n' || current == '\f' || current == '\r') {
          startLineIndex++;
        }
        else {
          break;
        }
      }
    }
    // log the last line
    if (startLineIndex < len - 1) {
      WfLog.Debug(module, mHttpGetMessageBodyString.substring(startLineIndex));
    }
    mEnv.KeepInSpecialLog(" ===================  Captive Log End - HTML Page   ==============================\n");
  }

  private void KeepHtmlPageForLog()
  {
    mEnv.KeepInSpecialLog("\n=================== HTTP BODY END ================================");
  }

  /**
   * Default analysis only logs; subclasses override it to read mHttpGetMessageBodyString and end
   * the transition.
   */
  protected void AnalyzeHttpBody()
  {
    // Analyze mHttpGetMessageBodyString
    WfLog.Debug(module,
            " ======= !! =======>> AnalyzeHttpBody must be overridden by derived class (should be declared abstract, but wefilang.pl can't handle)");
  }

  /**
   * True when the observer says this tester should no longer stay active; used on non-first
   * responses, where an active tester is not logged.
   */
  protected boolean TesterNoLongerValid()
  {
    return ChedckIfTesterIsNoLongerValid(HTTP_RESPONSE.HR_NON_FIRST_RESPONSE);
  }

  /**
   * Same check, but it logs for the first response even when the tester stays active.
   */
  protected boolean TesterNoLongerValidAfterFirstResponse()
  {
    return ChedckIfTesterIsNoLongerValid(HTTP_RESPONSE.HR_FIRST_RESPONSE);
  }

  private boolean ChedckIfTesterIsNoLongerValid(HTTP_RESPONSE rsp)
  {
    int testerId = mEnv.GetTesterId();
    boolean shouldBlock = mEnv.mInternetTesterObserver.InternetTester_OnConnectionOkCheckIfShouldRemainActive(testerId);
    // Logs whenever the tester is no longer active, and for first responses in either case.
    if (!shouldBlock || (shouldBlock && rsp == HTTP_RESPONSE.HR_FIRST_RESPONSE)) {
      WfLog.Debug(module,
              new StringBuilder("TesterNoLongerValid: tester=").append(testerId).append(shouldBlock ? ", **ACTIVE**"
                              : ", **NO LONGER ACTIVE**"));
    }
    return !shouldBlock;
  }

  @Override
  public void HttpDataReceiver_OnComplete(TWfHttpResult rc, WfUnknownItf context)
  {
    WfLog.Debug(module, new StringBuilder("HttpDataReceiver_OnComplete started"));

    try {
      // Decides the outcome once the response is done. An invalid tester returns without
      // terminating. A successful response on an active instance is decoded and analysed, and the
      // analysis is expected to terminate the transition. HTTP failures set env error state. A
      // result stored earlier in env takes priority over the error path.
      StringBuilder logString = new StringBuilder("");
      logString.append("HTTP request done. result = ").append(rc);
      logString.append(", status=").append(mEnv.mStatus);
      logString.append(",tester=").append(mEnv.GetTesterId());
      boolean reportError = false;
      if (TesterNoLongerValid()) {
        return;
      }
      KeepHtmlPageForLog();
      mEnv.KeepInSpecialLog("");
      // keep this with timestamp, because it might be printed out of sync with its place in
      // the special log, we will sort it by timestamp later.
      mEnv.KeepInSpecialLogWithTimestamp(logString.toString());
      // A status already non-OK, for example from an unsupported body encoding, leads to
      // OnHttpError, unless a result was stored in env.
      reportError = mEnv.mStatus != InternetTesterStatus.IT_STATUS_OK;
      boolean wisprWasDetectedInEarlierPhase = false;
      if (reportError) {
        // pre-existing error in the stream, reported below
      }
      else {
        // The WISPr flag is read before analysis, so OnHttpError judges by what was known when
        // this request started.
        wisprWasDetectedInEarlierPhase = mEnv.mIsWispr;
        if (rc == TWfHttpResult.WF_HTTP_OK) {
          // If the transition was already terminated, for example by the watchdog, the body is not
          // analysed.
          if (mActive) {
            synchronized (mEnv) {
              // clear http timeout flag indicating last check failed without any timeout
              mEnv.mHttpTimeout = false;
            }
            ConvertHttpBodyToString();
            if (mEnv.IsTestFlagSet(TTestFlags.TF_SVC_DTCT_LOG_HTML_PAGES)) {
              LogHtmlPage();
            }
            AnalyzeHttpBodyAndHandleException();
          }
        }
        else {
          reportError = true;
          synchronized (mEnv) {
            mEnv.mStatus = InternetTesterStatus.IT_STATUS_HTTP_ERROR;
            // Timeouts and unresolved hosts are told to the observer and flagged as timeout;
            // OnHttpError uses the flag to tell a slow network from a server error.
            if (rc == TWfHttpResult.WF_HTTP_TIMEOUT || rc == TWfHttpResult.WF_HTTP_UNRESOLVED_HOST) {
              mEnv.mInternetTesterObserver.InternetTester_OnConnectionTimeout(mEnv.GetTesterId());
              mEnv.mHttpTimeout = true;
            }
          }
        }
      }
      if (mEnv.HasStoredResult()) {
        // a result was stored earlier in this detection
        TerminateTransition(mEnv.StoredResult());
      }
      else if (reportError) {
        OnHttpError(wisprWasDetectedInEarlierPhase);
      }
    }
    catch (final Throwable e) {
      HandleOnCompleteException(e, rc);
    }
  }

  /**
   * Maps an HTTP failure to a result. With earlier WISPr detection: a timeout while polling gives
   * ISDR_RESULT_UNAVAILABLE_YET with the status reset to OK, and a non-timeout gives
   * ISDR_WISPR_SERVER_ERROR. Without it, a captive network without a timeout gives ISDR_CAPTIVE.
   * Everything else gives ISDR_UNDETERMINED.
   */
  private void OnHttpError(boolean wisprWasDetectedInEarlierPhase)
  {
    WfLog.Debug(module, "HTTP error - terminating");
    TInternalServiceDetectorResult terminateResult = TInternalServiceDetectorResult.ISDR_UNDETERMINED;
    if (wisprWasDetectedInEarlierPhase) {
      if (ToState() == TServiceDetectorState.SDS_WSP1_POLLING && mEnv.mHttpTimeout) {
        // a timeout while polling for the login result: don't report the error yet.
        WfLog.Debug(module,
                "HTTP response timeout while polling for login result - change state machine error status to OK and don't supply detection result yet");
        mEnv.mStatus = InternetTesterStatus.IT_STATUS_OK;
        terminateResult = TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET;
      }
      else if (!mEnv.mHttpTimeout) {
        terminateResult = TInternalServiceDetectorResult.ISDR_WISPR_SERVER_ERROR;
      }
    }
    else if (mEnv.mIsCaptive && !mEnv.mHttpTimeout) {
      // Example: no WISPr, captive and timed out leaves ISDR_UNDETERMINED, because a timeout gives
      // no evidence about the portal.
      terminateResult = TInternalServiceDetectorResult.ISDR_CAPTIVE;
    }
    WfLog.Debug(module, "OnHttpError detectorResult:" + terminateResult);
    TerminateTransition(terminateResult);
  }

  @Override
  public void HttpDataReceiver_OnFollowingRedirection(final String url, WfUnknownItf context)
  {
  }

  // Override point
  protected void SetEnv(WfStateEnv env)
  {
    mEnv = env;
  }

  /**
   * Needs mWisprDecoder from a successful DecodeWispr. It records the logoff URL and login flag
   * under the env lock, then ends the transition without reporting a result, so detection can
   * continue.
   */
  protected void SetWisprLoginSucceeded(WfStateEnv env)
  {
    synchronized(env) {
      env.mLogoffUrl = mWisprDecoder.getLogoffUrl();
      env.mLoginData.mIsLoggedInViaWispr = true;
    }
    TerminateTransition(TInternalServiceDetectorResult.ISDR_RESULT_UNAVAILABLE_YET);
  }

  /**
   * Stores a cookie header against the current env URL, so later requests to matching URLs send it
   * back.
   */
  protected void StoreCookie(final String header)
  {
    WfStateEnv env = mEnv;
    env.mCookieStorage.StoreCookie(header, env.mUrl);
  }

  /**
   * Shared by the receiver exception handlers: logs, creates a crash report and ends the
   * transition with ISDR_UNDETERMINED.
   */
  private void HandleOnDataReceiverException(Throwable e, final String msg)
  {
    WfLog.Err(module, msg);
    WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, msg, e, "");
    TerminateTransition(TInternalServiceDetectorResult.ISDR_UNDETERMINED);
  }

  protected void HandleOnReturnCodeException(Throwable e, int rc, final String urlLog)
  {
    HandleOnDataReceiverException(e,
                                  "Exception while handling HttpDataReceiver_OnReturnCode: "
                                      + e.getMessage() + ". HTTP code=" + rc + ", url=" + urlLog);
  }

  protected void HandleOnHeaderException(Throwable e, final String key, final String value)
  {
    HandleOnDataReceiverException(e,
                                  "Exception while handling HttpDataReceiver_OnHeader: "
                                      + e.getMessage() + ". Header name=" + key + ", value=" + value);
  }

  /**
   * Formats a header as "name: value" for both the debug log and the special log.
   */
  private String HttpHeaderLogLine(final String key, final String value)
  {
    return new StringBuilder(key).append(": ").append(value).toString();
  }

  protected void LogHttpHeader(final String key, final String value)
  {
    WfLog.Debug(module, new StringBuilder(" =================== ").append(HttpHeaderLogLine(key, value)));
  }

  protected void KeepHttpHeaderForLog(final String key, final String value)
  {
    mEnv.KeepInSpecialLog(HttpHeaderLogLine(key, value));
  }

  private void HandleOnBodyPartException(Throwable e)
  {
    HandleOnDataReceiverException(e,
                                  "Exception while handling HttpDataReceiver_OnBodyPart: " + e.getMessage()
                                      + ". incremental buffer size=" + mHttpMessageBodyLengthIncremental);
  }

  private void HandleOnCompleteException(Throwable e, TWfHttpResult rc)
  {
    HandleOnDataReceiverException(e,
                                  "Exception while handling HttpDataReceiver_OnComplete: " + e.getMessage()
                                      + ". http result=" + rc);
  }

  /*----------------------------------------------------------------------------------------------
    Private
  ----------------------------------------------------------------------------------------------*/
  private static int maxOf(int x, int y)
  {
    return x < y ? y : x;
  }

  private static int minOf(int x, int y)
  {
    return x > y ? y : x;
  }

  /**
   * Chooses whether ChedckIfTesterIsNoLongerValid logs an active tester; it does not change the
   * returned decision.
   */
  private enum HTTP_RESPONSE
  {
    HR_FIRST_RESPONSE, HR_NON_FIRST_RESPONSE
  }
}
