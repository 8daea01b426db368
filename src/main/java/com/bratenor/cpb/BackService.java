/*
 * Job service that runs one captive-portal bypass at a time. onStartJob creates the web view with
 * the script and starts the timeout poll. The run ends at whichever comes first: the web view's
 * callback, a poll with a final result, or the system stopping the job. finish runs the shutdown
 * only once, broadcasts the result to this app, clears the in-progress flag and ends the job
 * without rescheduling.
 */
package com.bratenor.cpb;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.bratenor.types.dtct.TServiceDetectorResult;

/**
 * The job that ServiceDetectorAdv schedules on a captive network: a CaptiveWebView opens the
 * portal and runs the bypass script, TimeoutChecker polls it each second, and the outcome goes
 * back as the "cpb_service_action" broadcast of this app.
 */
public class BackService extends JobService implements ICaptiveWebViewCallback
{
    /**
     * Accepts the portal's terms: ticks every checkbox, then clicks the first accept/connect button
     * or submits the first form. Returns what it did.
     */
    private static final String BYPASS_JS =
            "var boxes = document.querySelectorAll('input[type=checkbox]');"
            + "for (var i = 0; i < boxes.length; i++) { boxes[i].checked = true; }"
            + "var btns = document.querySelectorAll('button, input[type=submit], input[type=button], a');"
            + "for (var j = 0; j < btns.length; j++) {"
            + "  var t = (btns[j].innerText || btns[j].value || '').toLowerCase();"
            + "  if (/accept|agree|connect|continue|login|log in/.test(t)) { btns[j].click(); return 'clicked ' + t; }"
            + "}"
            + "if (document.forms.length > 0) { document.forms[0].submit(); return 'submitted'; }"
            + "return 'nothing';";

    /**
     * Static and volatile, so isInProgress sees the same value from any thread and any service
     * instance.
     */
    private static volatile boolean sInProgress = false;

    private CaptiveWebView mWebView;
    private JobParameters mParams;

    /**
     * Also true while a CaptiveWebView bypass is running, so a new job refuses to start while one
     * runs.
     */
    public static boolean isInProgress()
    {
        return sInProgress || CaptiveWebView.isInProgress();
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        L.d("BackService.onStartJob");
        if (isInProgress())
        {
            // Returning false tells the scheduler that no work is pending, so this job ends at
            // once.
            return false;
        }
        sInProgress = true;
        mParams = params;
        mWebView = new CaptiveWebView(this, this, new BypassLogger(this), BYPASS_JS,
                () -> L.d("BackService: bypass started"));
        mWebView.startBypass();
        TimeoutChecker.start(this);
        // Returning true keeps the job alive until finish calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        L.d("BackService.onStopJob");
        // Cleans up and still broadcasts a canceled result; returning false asks the system not to
        // retry the job.
        finish(TServiceDetectorResult.WF_SERVICE_CANCELED);
        return false;
    }

    /** TimeoutChecker's poll, on the main thread. */
    public void checkTimeOut()
    {
        CaptiveWebView webView = mWebView;
        // The web view is null after finish, so a poll that fires late does nothing.
        if (webView == null)
        {
            return;
        }
        TServiceDetectorResult result = webView.checkTimeOut();
        // Only an unfinished result rearms the poll; any other result ends the run.
        if (result == TServiceDetectorResult.WF_SERVICE_BYPASS_UNFINISHED)
        {
            TimeoutChecker.start(this);
        }
        else
        {
            finish(result);
        }
    }

    @Override
    public void onCaptiveResult(TServiceDetectorResult result)
    {
        finish(result);
    }

    private void finish(TServiceDetectorResult result)
    {
        CaptiveWebView webView = mWebView;
        if (webView == null)
        {
            return;
        }
        // Cleared before anything else, so a second finish from the callback, the poll or a stop
        // returns at the null check above.
        mWebView = null;
        TimeoutChecker.stop();
        webView.destroyWebviewAndResetBypass();
        L.d("BackService result ", result);

        Intent intent = new Intent("cpb_service_action");
        // setPackage limits the broadcast to this app's receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("cpb_service_extra_action", result);
        intent.putExtra("cpb_service_extra_myip", "");
        sendBroadcast(intent);

        sInProgress = false;
        // false means the job is not rescheduled.
        jobFinished(mParams, false);
    }
}
