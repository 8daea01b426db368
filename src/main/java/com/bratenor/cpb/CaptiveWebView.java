/*
 * Drives an embedded browser through a captive Wi-Fi portal. It loads a fixed test page, reads
 * back the HTML of each finished page, and asks an internet checker whether traffic now gets
 * through. If not, it runs a caller-supplied script meant to get past the portal page. The outer
 * view holds the run state (page count, redirect flag, last-activity time), and the nested web
 * client and chrome client update it from WebView events; nearly every event refreshes the
 * activity time, so the polled isTimeout and checkTimeOut only fire once the page goes quiet. A
 * run starts with startBypass and ends when callback hands a TServiceDetectorResult to the
 * listener, or when destroyWebviewAndResetBypass tears the view down.
 */
package com.bratenor.cpb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.bratenor.net.util.CheckInternetCallback;
import com.bratenor.net.util.WfInternetChecker;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.util.infra.WeFiUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The lint suppression covers the view having only this custom constructor rather than the
 * standard view constructors used for layout inflation.
 */
@SuppressLint("ViewConstructor")
public class CaptiveWebView extends WebView {

    /**
     * Page loaded at the start of every run; onReceivedError compares request URLs to it exactly
     * to pick out failures of this page.
     */
    private final static String TEST_URL = "http://patch1.example/test.html?m=1&s=2";

    private static boolean sValOnSSLError = false;         // by default all ssl error not ignored

    /**
     * Upper bound on finished pages: once mPageCount reaches it while the OS still reports
     * captive, doBypass stops with an auto-login failure instead of running the script again.
     */
    private final static int MAX_PAGE_COUNT = 20;            // this is a safety in case we get into some infinite loop of redirects

    /**
     * Static, so it is shared by every instance: isInProgress reports true from any startBypass
     * until any instance calls destroyWebviewAndResetBypass.
     */
    private static boolean mIsBypassActive = false;

    private BypassLogger mBlog;
    private ICaptiveWebViewCallback mCallback;
    /**
     * Set to null by destroyWebviewAndResetBypass, so asynchronous callbacks that arrive later see
     * a null context.
     */
    private Context mCtx;
    /**
     * Set by shouldOverrideUrlLoading and cleared only in the first branch of doBypass.
     */
    private boolean mRedirected = false;
    /**
     * Script body that clickButton wraps in an immediately invoked function before evaluating it
     * in the page.
     */
    private String mJs;

    /**
     * Count of onPageFinished calls since startBypass reset it to zero. A value of 0 or 1 means at
     * most the test page has finished, which doBypass and the hasInternet branch of logHtml use to
     * tell the first page from pages reached by later navigation.
     */
    private int mPageCount;

    /**
     * checkTimeOut divides idle milliseconds by 900 and runs an OS check when the quotient is a
     * nonzero multiple of this: 9,000 ms gives 10 and triggers a check, 9,899 ms still gives 10,
     * and 9,900 ms gives 11 and does not.
     */
    private static final long IDLE_OS_CAPTIVE_CHECK_SECONDS = 10;
    /**
     * Idle limit for isTimeout: more than 30,000 ms without WebView activity counts as a timeout.
     */
    private static final long IDLE_TIMEOUT_MS = 30 * 1000;
    /**
     * Initialised at construction so the idle clock already runs before startBypass resets it.
     */
    private long mLastActioneTime = SystemClock.elapsedRealtime();

    /**
     * Set to -1 by the error callbacks, or to the WebView error code when the failed request is
     * TEST_URL on API 23 and above.
     */
    private Integer mLastErrCode = null;
    /**
     * Tri-state. Null means no logging is pending (the state at the start of a run and after
     * deferred logging ran). True means onPageFinished already logged a page at 100% progress.
     * False means onPageFinished saw progress below 100, so onProgressChanged must call logHtml
     * once progress reaches 100.
     */
    private Boolean mPageFinishActivated = null;

    /**
     * Placeholder that only writes a debug log; the constructor replaces it with the supplied
     * listener.
     */
    private OnBypassStartListener onBypassStartListener = () -> Log.d("OnBypassStartListener", "");;
    /**
     * Default progress listener that writes the state to the bypass log until
     * registerProgressChangeListener replaces it.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void progressStateChanged(boolean inProgress) {
            mBlog.Ld("onProgressChanged newProgress=", inProgress);
        }
    };

    /**
     * Told true when startBypass begins a run and false when destroyWebviewAndResetBypass ends it.
     */
    interface ProgressListener {
        public void progressStateChanged(boolean inProgress);
    }

    /**
     * Creates a captive browser
     *
     * @param context  Context
     * @param callback ICaptiveWebViewCallback the result listener
     */
    @SuppressLint("SetJavaScriptEnabled")
    public CaptiveWebView(final Context context, ICaptiveWebViewCallback callback, BypassLogger lgr, String js, final OnBypassStartListener onBypassStartListener){
        // All setup sits in a catch-all, so a failure while configuring the WebView is logged
        // instead of thrown from the constructor; fields assigned before the failure keep their
        // values.
        super(context);
        try {
            mCtx = context;
            mCallback = callback;
            mBlog = lgr;
            mJs = js;
            this.onBypassStartListener = onBypassStartListener;

            // JavaScript must be on for both evaluateJavascript calls, the HTML read in logHtml
            // and the script run in clickButton.
            getSettings().setJavaScriptEnabled(true);
            getSettings().setUseWideViewPort(true);
            getSettings().setSupportZoom(true);
            // The cache is disabled and cleared so the test page comes from the network, where a
            // portal can intercept it, rather than from a stored copy.
            getSettings().setAppCacheEnabled(false);
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            clearCache(true);

            // Downloads are only logged and counted as activity; nothing here saves the file.
            setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                try {
                    setActionTime();
                    mBlog.Ld("Download started userAgent=", userAgent, " contentDisposition=", contentDisposition, " mimetype=", mimetype, " contentLength=", contentLength);
                } catch (Throwable e) {
                    mBlog.t(e);
                    Log.d("CaptiveWebView", "Exception = " + e.getMessage());

                }
            });

            // CookieManager.getInstance returns the process-wide manager, so this setting also
            // applies to any other WebView in the app.
            CookieManager.getInstance().setAcceptCookie(true);

            // The chrome client keeps the idle timer alive on progress and finishes HTML logging
            // that onPageFinished had to postpone.
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    try {
                        setActionTime();
                        mBlog.Ld("onProgressChanged newProgress=", newProgress);
                        Log.d("CaptiveWebView", "newProgress = " + newProgress);
                        super.onProgressChanged(view, newProgress);
                        // try to log Html if we've got here late after onPageFinished so it didn't happen then yet
                        if (newProgress >= 100) {
                            // Only the false state triggers logging here. Resetting to null stops
                            // later 100% reports for the same page from logging it again; for
                            // example, onPageFinished at progress 80 sets false, then the 100
                            // report sets null and calls logHtml once.
                            if ((mPageFinishActivated != null) && (mPageFinishActivated == false)) {
                                mPageFinishActivated = null;    // invalidate so that we don't repeat this logic for this page
                                // log html
                                logHtml(view);
                            }
                        }
                    } catch (Throwable e) {
                        mBlog.t(e);
                        e.printStackTrace();
                        Log.d("CaptiveWebView", "onProgressChanged - Exception = " + e.getMessage());

                    }
                }

                // called when a JS prompt dialog fires
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    // Only logs the prompt; super then gives the default prompt handling, so page
                    // behaviour is unchanged.
                    try {
                        setActionTime();
                        mBlog.Ld("onJsPrompt url=", url, " msg=", message, " defaultVal=", defaultValue, " result=", result.toString());
                        Log.d("CaptiveWebView", "onJsPrompt url=" + url + " msg=" + message + " defaultVal=" + defaultValue + " result=" + result.toString());

                    } catch (Throwable e) {
                        mBlog.t(e);
                        e.printStackTrace();
                        Log.d("CaptiveWebView", "Exception = " + e.getMessage());
                    }
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Console messages go only to the system log and, unlike the other events, do
                    // not refresh the activity time.
                    Log.d("CaptiveWebView", "onConsoleMessage = " + consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            setWebViewClient(new CaptiveWebViewClient());

        } catch (Throwable e) {
            mBlog.t(e);
            Log.d("CaptiveWebView", "Exception = " + e.getMessage());
        }
    }

    /**
     * The listener is called synchronously from startBypass and destroyWebviewAndResetBypass.
     */
    public void registerProgressChangeListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Static read of the shared flag, so it reflects a run in any instance.
     */
    public static boolean isInProgress() {
        return mIsBypassActive;
    }

    /**
     * Resets per-run state (activity time, page count, deferred-log flag) before loading;
     * mRedirected is not reset here.
     */
    public void startBypass() {
        try {
            mBlog.Ld("StartBypass called for CaptiveWebView for ", Cmn.currSSID(getContext()), " logSSID=", mBlog.LoggedSSID);
            Log.d("CaptiveWebView", "StartBypass called for CaptiveWebView for " + Cmn.currSSID(getContext()) + " logSSID = " + mBlog.LoggedSSID);
            setActionTime();
            // The flag is set before the listener is told, so a listener that queries isInProgress
            // already sees true.
            mIsBypassActive = true;
            progressListener.progressStateChanged(true);

            mPageFinishActivated = null;    // set to null as we start
            mPageCount = 0;

            // make sure we don't rely on any cache whatsoever
            getSettings().setAppCacheEnabled(false);
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            Map<String, String> headers = new HashMap<>(2);
            headers.put("Pragma", "no-cache");
            headers.put("Cache-Control", "no-cache");

            Log.d("StartBypass", "calling loadUrl");

            // loadUrl returns at once; the rest of the run is driven by the client callbacks.
            loadUrl(TEST_URL, headers);
        } catch (Throwable e){
            mBlog.t(e);
            Log.d("CaptiveWebView", "Exception = " + e.getMessage());
        }
    }

    /**
     * elapsedRealtime keeps counting through deep sleep, so sleep time counts as idle. The test is
     * strict, so exactly 30,000 ms is not yet a timeout.
     */
    public boolean isTimeout(){
        long elpsd = SystemClock.elapsedRealtime() - mLastActioneTime;
        if(elpsd > IDLE_TIMEOUT_MS){
            mBlog.Ld("Idle Timeout Reached for ", mBlog.LoggedSSID, " (", mBlog.LoggedBSSID,
                    ") ");
            return true;
        }
        return false;
    }

    /**
     * The flag is cleared and the listener told before loading stops. The view must not be used
     * after destroy.
     */
    public void destroyWebviewAndResetBypass() {
        try {
            Log.d("CaptiveWebView", "destroyWebviewAndResetBypass " + WeFiUtil.getStackTraceStr(0));
            mIsBypassActive = false;
            progressListener.progressStateChanged(false);
            // prevent context leaking
            mCtx = null;
            stopLoading();
            destroy();
        } catch (Throwable e) {
            mBlog.t(e);
            Log.d("CaptiveWebView", "Exception = " + e.getMessage());
        }
    }
    /**
     * Called from almost every callback and the only input to the idle timeout.
     */
    private void setActionTime(){
        mLastActioneTime = SystemClock.elapsedRealtime();
    }

    /**
     * Delivers a run's result. The internet and captive-bypassed results are first confirmed by an
     * asynchronous internet check: a bypassed result whose check fails is reported as
     * WF_SERVICE_NO_INTERNET, while a passing check reports the original reason. Any other result
     * goes straight through, and with no callback set nothing is checked or reported.
     */
    private void callback(final TServiceDetectorResult reason) {
        Log.d("CaptiveWebView", "CaptiveWebView - callback - reason:" + reason.name() + "  " + WeFiUtil.getStackTraceStr(0));
        if (mCallback != null) {
            if (Arrays.asList(TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI, TServiceDetectorResult.WF_SERVICE_INTERNET).contains(reason)) {
                WfInternetChecker observer = WfInternetChecker.INSTANCE;
                observer.checkInternet(mCtx, new CheckInternetCallback() {
                    @Override
                    public void noInternet(@NonNull VolleyError error, String previousIpAddress) {
                        // mCallback is read again when the check answers, since it runs later than
                        // the first test.
                        if(mCallback != null) {
                            Log.d("CaptiveWebView", "callback - no internet error = " + error.networkResponse);
                            mCallback.onCaptiveResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET);
                        }
                    }

                    @Override
                    public void hasInternet(String newIpAddress, String previousIpAddress) {
                        if(mCallback != null) {
                            Log.d("CaptiveWebView", "callback- has internet");
                            mCallback.onCaptiveResult(reason);
                        }
                    }
                });
            } else {
                mCallback.onCaptiveResult(reason);
            }
        }
    }

    /**
     * Polled by the caller. It returns WF_SERVICE_UNKNOWN if the periodic OS check says the
     * network is no longer captive, WF_SERVICE_TIMEOUT past the idle limit, and
     * WF_SERVICE_BYPASS_UNFINISHED otherwise. The OS check comes first, so an idle run the OS no
     * longer calls captive yields UNKNOWN even after the timeout.
     */
    public TServiceDetectorResult checkTimeOut(){
        L.d("checkTimeOut");
        long delta = ((SystemClock.elapsedRealtime() - mLastActioneTime) / 900);
        // The check runs only on polls that land inside a 900 ms window where the quotient is
        // exactly a multiple of ten, so how often it runs depends on the polling rate.
        if((delta >= IDLE_OS_CAPTIVE_CHECK_SECONDS) && (delta % IDLE_OS_CAPTIVE_CHECK_SECONDS == 0)){
            // periodically, if idle (bypass didn't go anywhere), compare OS vs our captive indication
            mBlog.Ld("Performing OS captive check by interval");
            // The OS is asked to re-evaluate before its captive state is read.
            Cmn.askOSToCheckIfCaptive(mCtx);
            // check if the SSID is still captive
            boolean isCaptive = Cmn.isCaptive(mCtx);

            if (!isCaptive) {
                return TServiceDetectorResult.WF_SERVICE_UNKNOWN;
            }
        }
        if(isTimeout()){
            L.d("callback(CpbActionType.BYPASS_FINISHED_TIMEOUT)");
            return TServiceDetectorResult.WF_SERVICE_TIMEOUT;
        }

        return TServiceDetectorResult.WF_SERVICE_BYPASS_UNFINISHED;
    }

    /**
     * Reached from logHtml only when the internet check failed. A redirect with at most one
     * finished page runs the script. Otherwise the OS is consulted: still captive below
     * MAX_PAGE_COUNT runs the script again, still captive at the limit fails, and not captive
     * reports the bypassed result, which callback then confirms.
     */
    private void doBypass(final WebView view) {
        Log.d("CaptiveWebView", "doBypass - mPageCount = " + mPageCount);

        // If a redirect happened but more than one page has finished, the flag stays set and the
        // OS check below decides.
        if((mRedirected == true) && (mPageCount <= 1)){
            mRedirected = false;
            // need to bypass
            mBlog.Ld("Redirection indicates this is still captive - trying to open it");
            Log.d("CaptiveWebView", "Going to click the button");

            clickButton(view);

        } else {
            // no redirection - maybe OS changed its mind?
            // check if the SSID is still captive
            Cmn.askOSToCheckIfCaptive(mCtx);

            boolean isCaptive = Cmn.isCaptive(mCtx);

            mBlog.Ld("No redirection and isCaptive=", isCaptive);

            if (isCaptive) {
                // The 20th finished page that is still captive aborts; the 19th runs the script
                // again.
                if (mPageCount >= MAX_PAGE_COUNT) {
                    // need to abort 
                    mBlog.Ld("Captive wasn't open (isCaptive=true) but max page count reached - aborting");
                    callback(TServiceDetectorResult.WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED);
                    return;
                } else {
                    // continue by bypass
                    mBlog.Ld("Captive wasn't open - proceeding to try and open it");
                    clickButton(view);
                }
            } else {
                // it could be that OS decided that this AP is no longer captive since we asked for it to check 
                mBlog.Ld("OS Claims Internet and page is not Makat Shemesh so it is captive which probably was bypassed ");
                callback(TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI);
            }
        }
    }

    /**
     * Called from onPageFinished, or later from onProgressChanged when the page was not complete
     * yet. It checks Wi-Fi, reads and logs the page HTML asynchronously, checks Wi-Fi again, and
     * then lets the internet check pick between bypassing and reporting success.
     */
    private void logHtml(final WebView view) {
        try {
            setActionTime();
            Log.d("CaptiveWebView", "logHtml called");
            if (!Cmn.isWiFiConnected(mCtx)) {
                Log.d("CaptiveWebView", "logHtml - !Cmn.isWiFiConnected(mCtx)");
                callback(TServiceDetectorResult.WF_SERVICE_CANCELED);
                return;
            }

            mBlog.Ld("Executing logHtml evaluateJavascript for ", Cmn.currSSID(mCtx));

            view.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                    response -> {
                        try {
                            setActionTime();
                            Log.e("CaptiveWebView", "HTML page received");
                            mBlog.Lh("---- ", Cmn.currTime(), " HTML Page For ", Cmn.currSSID(mCtx), " -----");

                            // An empty or null response only skips the HTML log; the flow
                            // continues.
                            if (response != null && response.length() >= 1) {
                                String resultHtml = response.replace("\\u003C", "<").replace("\\\"", "\"");
                                mBlog.Lh("\n", resultHtml, "\n");
                                mBlog.Lh("----- End of HTML Page ---");
                            }

                            // Wi-Fi is checked again because the connection can drop while the
                            // script is evaluated.
                            if (!Cmn.isWiFiConnected(mCtx)) {
                                Log.d("CaptiveWebView", "logHtml - onReceiveValue - !Cmn.isWiFiConnected(mCtx)");
                                callback(TServiceDetectorResult.WF_SERVICE_CANCELED);
                                return;
                            }


                            WfInternetChecker observer = WfInternetChecker.INSTANCE;
                            observer.checkInternet(mCtx, new CheckInternetCallback() {
                                @Override
                                public void noInternet(@NonNull VolleyError error, String previousIpAddress) {
                                    // The listener fires each time a page still lacks internet,
                                    // not only once per run.
                                    onBypassStartListener.onBypassStarted();
                                    doBypass(view);
                                }

                                @Override
                                public void hasInternet(String newIpAddress, String previousIpAddress) {
                                    Cmn.askOSToCheckIfCaptive(mCtx);
                                    Log.d("CaptiveWebView", "logHtml - hasInternet - mPageCount = " + mPageCount);
                                    // Internet after only the test page means no portal stood in
                                    // the way, so the result is plain internet; after more pages
                                    // it counts as bypassed. For example, a count of 3 reports the
                                    // bypassed result, and both go through the second check in
                                    // callback.
                                    if (mPageCount <= 1) {
                                        callback(TServiceDetectorResult.WF_SERVICE_INTERNET);
                                    } else {
                                        callback(TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI);
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            mBlog.t(e);
                            Log.d("CaptiveWebView", "Exception = " + e.getMessage());
                            mBlog.Ld("Something unexpected went wrong - waiting for all pages to complete");
                        }
                    }
            );

        } catch (Throwable e){
            mBlog.t(e);
            Log.d("CaptiveWebView", "Exception = " + e.getMessage());
        }
    }

    /**
     * Invoked from logHtml each time the internet check fails, just before doBypass.
     */
    interface OnBypassStartListener {
        void onBypassStarted();
    }

    /**
     * Convenience overload that runs the script given at construction.
     */
    private void clickButton(WebView view){
        try {
            mBlog.Ld("Executing clickButton evaluateJavascript for ", mBlog.LoggedSSID);
            Log.d("CaptiveWebView", "Executing clickButton evaluateJavascript for " + mBlog.LoggedSSID);

            clickButton(view, mJs);

        } catch (Throwable e) {
            L.t(e);
            Log.d("CaptiveWebView", "Exception = " + e.getMessage());

        }
    }

    /**
     * Runs the script in the page, then asks the OS whether the network is still captive. Not
     * captive reports the bypassed result; still captive reports nothing and waits for the page
     * the script opened to finish, which re-enters logHtml through onPageFinished.
     */
    private void clickButton(final WebView view, String js){
        try {
            Log.d("CaptiveWebView", "clickButton");
            setActionTime();
            // Without Wi-Fi the run ends as canceled before any script is evaluated.
            if (!Cmn.isWiFiConnected(mCtx)) {
                TServiceDetectorResult result = TServiceDetectorResult.WF_SERVICE_CANCELED;
                Log.d("CaptiveWebView", "clickButton " + result);
                callback(result);
                return;
            }

            // Wrapping the script in a function lets it use a top-level return, whose JSON-encoded
            // value arrives as output ("null" when nothing is returned).
            view.evaluateJavascript("(function() { " + js + " })();",
                 output -> {
                    try {
                        Log.d("CaptiveWebView", "clickButton - onReceiveValue " + output);
                        setActionTime();
                        mBlog.Lo("\n---- ", Cmn.currTime(), " Output For ", Cmn.currSSID(mCtx), " -----");
                        mBlog.Lo(output);
                        mBlog.Lo("----- End of Output ---");
                        Log.d("CaptiveWebView", "clickButton - n---- " + Cmn.currTime() + " Output For " + Cmn.currSSID(mCtx) + " -----");
                        Log.d("CaptiveWebView", "clickButton - resultHtml = " + output);
                        Log.d("CaptiveWebView", "clickButton ----- End of Output ---");


                        // Wi-Fi may be lost while the script ran, which also ends the run as
                        // canceled.
                        if (!Cmn.isWiFiConnected(mCtx)) {
                            TServiceDetectorResult result = TServiceDetectorResult.WF_SERVICE_CANCELED;
                            callback(result);
                            Log.d("CaptiveWebView", "clickButton - onReceiveValue " + result);

                            return;
                        }

                        Cmn.askOSToCheckIfCaptive(mCtx);

                        // check if the SSID is still captive
                        boolean isCaptive = Cmn.isCaptive(mCtx);

                        if (!isCaptive) {
                            mBlog.Lo("clickButton - Not a captive according to the OS");
                            Log.d("CaptiveWebView", "onReceiveValue Not a captive according to the OS");

                            callback(TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI);
                        } else {
                            // no decision yet - wait for the onPageFinished callback
                            mBlog.Lo("No decision - waiting for all pages to finish loading");
                        }
                    } catch (Throwable e) {
                        mBlog.t(e);
                        Log.d("CaptiveWebView", "Exception = " + e.getMessage());
                    }
            });

        } catch (Throwable e){
            mBlog.t(e);
            Log.d("CaptiveWebView", "Exception = " + e.getMessage());

        }
    }

    /**
     * Inner class, so every override reads and writes the outer view's run state directly. Most
     * overrides only refresh the activity time, log, and keep default behaviour; onPageFinished
     * and shouldOverrideUrlLoading steer the run.
     */
    class CaptiveWebViewClient extends WebViewClient{

        /**
         * Activity on a new page becoming visible keeps the idle timer from expiring during slow
         * rendering.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url){
            try {
                setActionTime();
            } catch (Throwable e){
                L.t(e);
            }
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            setActionTime();
            mBlog.Ld("onFormResubmission called");
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            setActionTime();
            mBlog.Ld("onLoadResource called");
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            setActionTime();
            mBlog.Ld("onReceivedHttpAuthRequest called");
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            setActionTime();
            mBlog.Ld("onRenderProcessGone called");
            return super.onRenderProcessGone(view, detail);
        }


        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            setActionTime();
            mBlog.Ld("onReceivedClientCertRequest called");
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
            setActionTime();
            mBlog.Ld("onReceivedLoginRequest called");
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
            setActionTime();
            mBlog.Ld("onSafeBrowsingHit called");
            super.onSafeBrowsingHit(view, request, threatType, callback);
        }


        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            try {
                setActionTime();
                mBlog.Ld("onScaleChanged called oldScale=", oldScale, " newScale=", newScale);
            } catch (Throwable e) {
                L.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());

            }
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            setActionTime();
            mBlog.Ld("onUnhandledKeyEvent called");
            super.onUnhandledKeyEvent(view, event);
        }


        /**
         * Returning the default response lets the WebView load every request itself; isRedirect is
         * read only on API 24 and above, where it exists.
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                setActionTime();
                String info= request.getUrl().toString() + " path=" + request.getUrl().getPath() + " isForMainFrame=" + request.isForMainFrame();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    info += " isRedirect=" + request.isRedirect();
                mBlog.Ld("shouldInterceptRequest called for ", info);
            } catch (Throwable e) {
                L.t(e);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            setActionTime();
            mBlog.Ld("shouldOverrideKeyEvent called");
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Any navigation reported here counts as a redirect for doBypass. Returning false lets
         * this view go on loading the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
            try {
                setActionTime();
                String info= request.getUrl().toString() + " " + request.getUrl().getPath() + " ";
                mBlog.Ld("Redirect: ", info);
                mRedirected = true;
            } catch (Throwable e){
                mBlog.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());

            }
            return false;
        }

        /**
         * Only logs the page and user agent; page-start events do not change the run state.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            try {
                setActionTime();
                mBlog.Ld("Page started: ", url, " UserAgent=", getSettings()
                        .getUserAgentString());
                Log.e("CaptiveWebView", "onPageStarted: " + url + " Title=" + getTitle());
            } catch (Throwable e) {
                mBlog.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());
            }

            super.onPageStarted(view, url, favicon);
        }

        /**
         * The counter is incremented before logHtml, so doBypass and the hasInternet branch see a
         * count that includes this page; the test page finishing gives 1. WebView may report a
         * finished page before progress reaches 100, and then logging is postponed to
         * onProgressChanged.
         */
        @Override
        public void onPageFinished(WebView view, String url){
            try {
                super.onPageFinished(view, url);

                mPageCount++;
                setActionTime();
                int progress = view.getProgress();
                mBlog.Ld("Page finished: ", url, " Title=", getTitle(), " Progress=", progress);
                Log.e("CaptiveWebView", "onPageFinished: " + url + " Title=" + getTitle() + " Progress=" + progress);

                if (progress >= 100) {
                    mPageFinishActivated = true;
                    logHtml(view);
                } else {
                    // remember to postpone htmlLogging until progress finishes
                    mPageFinishActivated = false;
                }
                // clear cache whenever we complete page load
                view.clearCache(true);

            } catch (Throwable e){
                mBlog.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
            try {
                // Any failed resource sets -1, not only the main page; a real error code is stored
                // only for TEST_URL on API 23 and above. No result is delivered here, so the run
                // goes on until a page finishes or the idle timeout fires.
                mLastErrCode = -1; // not a server error but also non-zero
                setActionTime();

                String info = "";

                if (Build.VERSION.SDK_INT >= 21)
                    info += request.getUrl().toString() + " " + request.getUrl().getPath() + " ";

                if (Build.VERSION.SDK_INT >= 23){
                    info += error.getDescription() + " StatusCode=" + error.getErrorCode();
                    if(request.getUrl().toString().equals(TEST_URL))
                        mLastErrCode = error.getErrorCode();
                }

                mBlog.Ld("onReceivedError ", info);
                Log.d("CaptiveWebView", "onReceivedError = " + info + " mLastErrCode = " + mLastErrCode);
                super.onReceivedError(view, request, error);
            } catch (Throwable e){
                mBlog.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());

            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
            try {
                setActionTime();

                String info = "";
                if (Build.VERSION.SDK_INT >= 21)
                    info += request.getUrl().toString() + " " + request.getUrl().getPath() + " ";

                if (Build.VERSION.SDK_INT >= 23) {
                    info += errorResponse.getReasonPhrase() + " (StatusCode=" + errorResponse.getStatusCode() + ")";
                }

                mBlog.Ld("onReceivedHttpError Url=", info);
                Log.d("CaptiveWebView", "onReceivedError = " + info + "mLastErrCode = " + mLastErrCode);
                // Assigned after the log line, so the log shows the value from before this error.
                mLastErrCode = -1; // not a server error but still a non-zero value to indicate an error occurred
                super.onReceivedHttpError(view, request, errorResponse);
            } catch (Throwable e){
                mBlog.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            try {
                Log.d("CaptiveWebView", "onReceivedSslError = " + error.getUrl());

                setActionTime();
                mBlog.Ld("onReceivedSslError ", handler, " ", error);

                switch(error.getPrimaryError()){
                    case SslError.SSL_UNTRUSTED:
                        mBlog.Ld("SSL ERROR! SSL_UNTRUSTED");
                        break;
                    case SslError.SSL_EXPIRED:
                    default:
                        mBlog.Ld("SSL ERROR! SSL_EXPIRED");
                        break;
                    case SslError.SSL_IDMISMATCH:
                        mBlog.Ld("SSL ERROR! SSL_IDMISMATCH");
                        break;
                    case SslError.SSL_NOTYETVALID:
                        mBlog.Ld("SSL ERROR! SSL_NOTYETVALID");
                        break;
                    case SslError.SSL_DATE_INVALID:
                        mBlog.Ld("SSL ERROR! SSL_DATE_INVALID");
                        break;
                    case SslError.SSL_INVALID:
                        mBlog.Ld("SSL ERROR! SSL_INVALID");
                        break;
                }

                handler.cancel();
                mLastErrCode = -1;
            } catch(Throwable e){
                mBlog.t(e);
                Log.d("CaptiveWebView", "Exception = " + e.getMessage());
            }
        }
    }
}
