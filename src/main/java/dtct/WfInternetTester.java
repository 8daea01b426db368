/*
 * Runs one internet test per start on a fresh state machine and drives it from a timer. Start and
 * delayedStart build a new WfStateEnv from the constructor's values and the call's settings, start
 * the machine and arm the timer. Each timer firing with a Wi-Fi IP connection first checks whether
 * the gateway and a DNS server are known; if not, and the wait is still under
 * MAX_TIME_FOR_PING_TEST, it rearms for 650 ms, otherwise it runs the state machine's transitions.
 * Errors there go to the observer's InternetTester_OnStartException. Start, the timer callback and
 * cancel lock on the instance, and within this class a new start needs cancel first.
 */
package dtct;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.TConnMode;
import com.bratenor.util.lang.xcpt.WfException;

import conf.wrap.WfVerificationSiteItf;

/**
 * Runs an internet test to check if there is Internet access.
 */
public class WfInternetTester implements WfInternetTesterItf, WfTimerObserverItf
{
    //-----------------------------
    private static String module = "InetTest";

    //-----------------------------
    private WfTimerItf mTimer;
    /**
     * Passed to WfStateEnv.Create on each start and returned by GetId.
     */
    private int mId; // Unique Id of the instance
    /**
     * Set by Start and delayedStart and cleared only by cancel; while it is set, another start
     * throws.
     */
    private boolean mActive;
    private WfInternetTesterObserverItf mInternetTesterObserver; // Receives results, errors, etc.
    /**
     * Replaced by a new machine on every start; cancel stops it only while mActive is set.
     */
    private WfStateMachine mWisprStateMachine;
    /**
     * Per-test state given to the state machine and rebuilt on each start; the timer callback
     * reads its site when reporting errors.
     */
    private WfStateEnv mEnv;
    private WfLoginData mLoginData;
    private WfSpecialLogItf mSpecialLog;
    private String mSsidString;
    private WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;
    private WfApRealTimeInfoItf mApRealTimeInfo;
    /**
     * Reference point for the gateway/DNS wait: the start time for Start, and the start time plus
     * MAX_TIME_FOR_PING_TEST for delayedStart.
     */
    private long mInternetTestStartTime;
    /**
     * Longest time the timer keeps polling for gateway and DNS after mInternetTestStartTime, and
     * also the initial delay in delayedStart.
     */
    private static final long MAX_TIME_FOR_PING_TEST = 5000;

    //-----------------------------
    public static WfInternetTester Create(WfInternetTesterObserverItf aInternetTesterObserver, int aId,
                                                  WfLoginData aLoginData, String aSsidString, WfSpecialLogItf aSpecialLogger,
                                                  WfCurrentConnectionsStatusItf aCurrentConnectionsStatus,
                                                  WfApRealTimeInfoItf aApRealTimeInfo) throws WfException {

        WfInternetTester tester = new WfInternetTester(aInternetTesterObserver, aId, aLoginData, aSsidString, aSpecialLogger,
                aCurrentConnectionsStatus, aApRealTimeInfo);

        return tester;
    }

    private WfInternetTester(WfInternetTesterObserverItf aInternetTesterObserver, int aId, WfLoginData aLoginData,
                             String aSsidString, WfSpecialLogItf aSpecialLogger,
                             WfCurrentConnectionsStatusItf aCurrentConnectionsStatus, WfApRealTimeInfoItf aApRealTimeInfo) {

        mInternetTesterObserver = aInternetTesterObserver;
        mId = aId;
        mLoginData = aLoginData;
        mSsidString = aSsidString;
        mSpecialLog = aSpecialLogger;
        mCurrentConnectionsStatus = aCurrentConnectionsStatus;
        mApRealTimeInfo = aApRealTimeInfo;
    }

    public int GetId() {
        return mId;
    }

    //-----------------------------
    public void Start(WfVerificationSiteItf aSite, int aAutoLoginTimeoutMilli,
                      int aWisprTimeoutMilli, TConnMode aConnMode, // Connection Mode flags
                      boolean aRunningOnExtraLoggingMode,
                      boolean aCaptiveSecondInetTest)
            throws WfException {

        // The site check runs before the lock, so a non-home site is rejected with WfException
        // even while a test is active.
        if (!aSite.IsHomeSite()) {
            String msg = "External sites can't be used for service detection.";
            WfLog.Warn(module, new StringBuilder("WfInternetTester.Start: external site ").append(aSite.GetName()).append(" ignored."));
            throw new WfException(msg);
        }

        synchronized (this) {
            if (mActive)
                throw new WfException("Site Verification is active");

            String siteName = aSite.GetName();
            WfLog.Debug(module, new StringBuilder("Start verification site - ").append(siteName));

            mEnv = WfStateEnv.Create(mId, aCaptiveSecondInetTest);
            mEnv.mStatus = InternetTesterStatus.IT_STATUS_OK;
            mEnv.mIsCaptive = false;
            mEnv.mTimeoutMilli = aAutoLoginTimeoutMilli;
            mEnv.mWisprTimeoutMilli = aWisprTimeoutMilli;
            mEnv.mSite = aSite;
            mEnv.mInternetTesterObserver = mInternetTesterObserver;
            mEnv.mLoginData = mLoginData;
            mEnv.mSsidString = mSsidString;
            mEnv.mSpecialLog = mSpecialLog;
            mEnv.SetConnModeFlags(aConnMode);

            mEnv.SetExtraLogging(aRunningOnExtraLoggingMode);
            mWisprStateMachine = WfStateMachine.Create();
            mActive = true;

            mWisprStateMachine.Start(mEnv);

            mInternetTestStartTime = now();
            // With no delay, the first check sees an elapsed time near 0, so polling may go on for
            // up to MAX_TIME_FOR_PING_TEST.
            startTimer(0); // Call timer_OnTime() immediately

        } // synchronized(this)
    }

    @Nullable
    public boolean isTestSiteHttp() {
        if (mEnv != null && mEnv.mSite != null && !TextUtils.isEmpty(mEnv.mSite.GetUrl())) {
            return (mEnv.mSite.GetUrl()).startsWith("http://");
        } else {
            return false;
        }

    }

    public void delayedStart(WfVerificationSiteItf aSite, int aAutoLoginTimeoutMilli,
                             int aWisprTimeoutMilli, TConnMode aConnMode, // Connection Mode flags
                             boolean aRunningOnExtraLoggingMode,
                             boolean aCaptiveSecondInetTest)
            throws WfException {

        if (!aSite.IsHomeSite()) {
            String msg = "External sites can't be used for service detection.";
            WfLog.Warn(module, new StringBuilder("WfInternetTester.Start: external site ").append(aSite.GetName()).append(" ignored."));
            throw new WfException(msg);
        }

        synchronized (this) {
            if (mActive)
                throw new WfException("Site Verification is active");

            String siteName = aSite.GetName();
            WfLog.Debug(module, new StringBuilder("Start verification site (delayedStart) - ").append(siteName));

            mEnv = WfStateEnv.Create(mId, aCaptiveSecondInetTest);
            mEnv.mStatus = InternetTesterStatus.IT_STATUS_OK;
            mEnv.mIsCaptive = false;
            mEnv.mTimeoutMilli = aAutoLoginTimeoutMilli;
            mEnv.mWisprTimeoutMilli = aWisprTimeoutMilli;
            mEnv.mSite = aSite;
            mEnv.mInternetTesterObserver = mInternetTesterObserver;
            mEnv.mLoginData = mLoginData;
            mEnv.mSsidString = mSsidString;
            mEnv.mSpecialLog = mSpecialLog;
            mEnv.SetConnModeFlags(aConnMode);

            mEnv.SetExtraLogging(aRunningOnExtraLoggingMode);

            mWisprStateMachine = WfStateMachine.Create();
            mActive = true;

            mWisprStateMachine.Start(mEnv);

            // Adding the delay makes the elapsed time near 0 at the first firing, so the wait gets
            // its full window after the delay: started at 0, first check at 5000, polling may go
            // on until about 10000.
            mInternetTestStartTime = now() + MAX_TIME_FOR_PING_TEST;
            startTimer(MAX_TIME_FOR_PING_TEST); // waiting for gateway and dns ping test
        } // synchronized(this)
    } //delayedStart


    @Override // WfTimerObserverItf
    public void timer_OnTime(Object aContext) {
        // The fired timer is dropped before the lock is taken, so a rearm in
        // startedWaitForGatewayAndDns creates a new one.
        cancelTimer();
        synchronized (this) {
            try {
                // Transitions run only when this check armed no wait timer.
                if (!startedWaitForGatewayAndDns())
                    mWisprStateMachine.DoStateTransitions();
            } catch (Exception exc) {
                // Any exception is reported with the current site and this tester instead of
                // propagating out of the timer callback.
                mInternetTesterObserver.InternetTester_OnStartException(exc, mEnv.mSite, this);

            }
        }
    }

    private boolean startedWaitForGatewayAndDns()
    {
        // Without access point info there is nothing to wait for, so the test goes on at once.
        if (mApRealTimeInfo == null) return false;

        boolean startedTimer = false;
        if (mCurrentConnectionsStatus.GetHasWiFiIpConnection()) {
            // For Start at time 1000, a check at 3000 gives 2000, still inside the window; a check
            // at 6000 gives 5000, and the wait ends.
            long time = now() - mInternetTestStartTime;
            if ( time < MAX_TIME_FOR_PING_TEST) {
                // The code treats 0 as not yet known; it needs the gateway and at least one DNS
                // value, so dns1 at 0 with dns2 set is enough.
                int gateway = mApRealTimeInfo.GetGateway();
                int dns1 = mApRealTimeInfo.GetDns1();
                int dns2 = mApRealTimeInfo.GetDns2();
                WfLog.Debug(module, new StringBuilder("startedWaitForGatewayAndDns: gateway=").append(gateway).append(", dns1=").append(dns1).append(", dns2=").append(dns2));
                // Wait for both the gateway AND either Dns1 or Dns2
                if(gateway == 0 || (dns1 == 0 && dns2 == 0))
                {
                    WfLog.Debug(module,"startedWaitForGatewayAndDns: Waiting for default gateway or Dns");
                    startedTimer = true;
                }

            }

            if(startedTimer)
            {
                try {
                    // Polls again after 650 ms, through timer_OnTime.
                    startTimer(650); // No gateway or Dns yet, check again later
                }
                catch (WfException e) {
                    WfLog.Err(module, new StringBuilder("Failed start waitingForGateway timer: ").append(e.toString()).append("\nStack:\n").append(WfLog.GetStackTraceString(e)));
                }
            }
        }
        return startedTimer;
    }

    private static long now() {
        return TimeGlobals.GetFactory().LocalTime();
    }

    private void startTimer(long aTimeoutMilli) throws WfException {
        // Cancelling first keeps at most one pending timer per tester.
        cancelTimer();
        mTimer = TimeGlobals.GetFactory().CreateTimer();
        mTimer.Start((int)aTimeoutMilli, this, null);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.Cancel();
            mTimer = null;
        }
    }

    @Override // WfInternetTesterItf
    public void cancel(){
        synchronized (this) {
            // The state machine is cancelled only while a test is active; the flag is cleared
            // either way, which lets the next start proceed.
            if (mActive)
                mWisprStateMachine.Cancel();

            mActive = false;
        }
    }
}
