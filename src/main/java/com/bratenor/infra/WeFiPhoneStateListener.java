/*
 * Moves Android telephony callbacks off the callback thread and coalesces bursts of them. For each
 * event type at most one runnable is pending on the pool; while it waits, new events only
 * overwrite its payload, so the subclass's matching in* hook gets the latest value once. A
 * per-type lock guards the pending field, and the runnable clears that field under the same lock
 * before it calls the hook. DATA_CONNECTED is held back until the mobile NetworkInfo reports
 * connected, and is retried by a 500 ms timer. Display-info changes skip the pool and go straight
 * to OverrideNetworkTypeFetcher.
 */
package com.bratenor.infra;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bratenor.engine.cell.OverrideNetworkTypeFetcher;
import com.bratenor.infra.os.factories.ConnectivityMngrItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsObjectsItf;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * WeFi specific phone state listener.
 */
@SuppressLint("MissingPermission")
public abstract class WeFiPhoneStateListener extends PhoneStateListener
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);
	/**
	 * The pool that every queued runnable is built with; it is set once by the subclass
	 * constructor.
	 */
	private PoolExecutor m_executor;
    /**
     * The most recent raw state from onDataConnectionStateChanged. The postponed timer task reads
     * it when it fires, so it replays the newest state rather than the one that was postponed.
     */
    private int s_lastDataConnState;

    /**
     * Each field is the pending, not yet started runnable for one event type, or null when none is
     * queued. While it is non-null, new events only overwrite its payload; the runnable sets its
     * field back to null when it starts.
     */
    private onDataConnectionStateChangedRnbl m_onDataConnectionStateChangedRnbl;
    private onServiceStateChangedRnbl m_onServiceStateChangedRnbl;
    private onSignalStrengthChangedRnbl m_onSignalStrengthChangedRnbl;
    private onSignalStrengthsChangedRnbl m_onSignalStrengthsChangedRnbl;
    private onCellLocationChangedRnbl m_onCellLocationChangedRnbl;
    private onDataActivityRnbl m_onDataActivityRnbl;
    private onCallStateChangedRnbl m_onCallStateChangedRnbl;
    private onMessageWaitingIndicatorChangedRnbl m_onMessageWaitingIndicatorChangedRnbl;
    private onCallForwardingIndicatorChangedRnbl m_onCallForwardingIndicatorChangedRnbl;

    // to avoid serializing all events, use distinct locks for each one
    private static final Object LOCK_onDataConnectionStateChanged = new Object();
    /**
     * The locks are static, so every listener instance shares them, while the pending fields they
     * guard belong to each instance.
     */
    private static final Object LOCK_onServiceStateChanged = new Object();
    private static final Object LOCK_onSignalStrengthChanged = new Object();
    private static final Object LOCK_onSignalStrengthsChanged = new Object();
    private static final Object LOCK_onCellLocationChanged = new Object();
    private static final Object LOCK_onDataActivity = new Object();
    private static final Object LOCK_onCallStateChanged = new Object();
    private static final Object LOCK_onMessageWaitingIndicatorChanged = new Object();
    private static final Object LOCK_onCallForwardingIndicatorChanged = new Object();

    // Re-handles the last data connection state after a 500 ms delay.
    private WeFiTimerTask m_postponedMobileConnRnbl =
            new WeFiTimerTask("m_postponedMobileConnRnbl")
            {
                // Runs on the timer thread and re-enters dataConnectionStateChanged. If the last
                // state is still DATA_CONNECTED and the mobile network is still not connected, it
                // schedules this same task again, so it retries every 500 ms until the check
                // passes or another state arrives.
                @Override
                public void onTimerRun()
                {
                    WeFiRunnable.LOG.d("Executing postponed state: ", s_lastDataConnState);
                    dataConnectionStateChanged(s_lastDataConnState);
                }
            };

    /**
     * Subclasses supply the executor that every coalescing runnable is submitted with.
     */
    protected WeFiPhoneStateListener(PoolExecutor executor)
    {
        m_executor = executor;
    }

    @SuppressLint("LongLogTag")
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo)
    {
        // Runs on the callback thread with no pool and no lock. When the device supports 5G it
        // stores the override network type in OverrideNetworkTypeFetcher; otherwise it only logs
        // the value already stored there. The SDK check repeats the @RequiresApi guard at run
        // time.
        int sdkInt = Build.VERSION.SDK_INT;
        Log.d("WeFiPhoneStateListener", "onDisplayInfoChanged entry. Build.VERSION.SDK_INT = " + sdkInt + "   isDeviceSupports5G = " + SingleWeFiApp.getInstance().isDeviceSupports5G( ) );
        if ( sdkInt >= Build.VERSION_CODES.R && SingleWeFiApp.getInstance().isDeviceSupports5G( ))
        {
            Log.d("WeFiPhoneStateListener", "set onDisplayInfoChanged to " + telephonyDisplayInfo.getOverrideNetworkType() );
            int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType( );
            OverrideNetworkTypeFetcher.getInstance( ).setTelephonyDisplayInfo( overrideNetworkType );
            Log.d("WeFiPhoneStateListener", "onDisplayInfoChanged result: " + overrideNetworkType );

        }
        else
        {
            Log.d("WeFiPhoneStateListener", "onDisplayInfoChanged unchanged at = " + OverrideNetworkTypeFetcher.getInstance( ).getTelephonyDisplayInfo( ) );
        }
        Log.d("WeFiPhoneStateListener", "onDisplayInfoChanged exit" );
    }

    /**
     * The WeFi specific handling of on CallForwardingIndicatorChanged.
     */
    @Override
    public void onCallForwardingIndicatorChanged(final boolean cfi)
    {
        // This is the coalescing pattern all pooled callbacks share: under this event's lock, a
        // pending runnable just gets its flag overwritten, else a new one is created and
        // submitted. For example, true and then false arriving before the pool runs delivers only
        // false, once.
        super.onCallForwardingIndicatorChanged(cfi);

        synchronized (LOCK_onCallForwardingIndicatorChanged) {
            if (null != m_onCallForwardingIndicatorChangedRnbl) {
                m_onCallForwardingIndicatorChangedRnbl.setCfi(cfi);

            } else {
                // create new
                m_onCallForwardingIndicatorChangedRnbl = new onCallForwardingIndicatorChangedRnbl(cfi);
                // submit
                m_onCallForwardingIndicatorChangedRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * The WeFi specific handling of on CallStateChanged.
     */
    @Override
    public void onCallStateChanged(final int state, final String incomingNumber)
    {
        // The state and incomingNumber are overwritten together, so the hook never pairs a state
        // with a number from a different event.
        super.onCallStateChanged(state, incomingNumber);

        synchronized (LOCK_onCallStateChanged) {
            if (null != m_onCallStateChangedRnbl) {
                m_onCallStateChangedRnbl.setStateAndNumber(state, incomingNumber);

            } else {
                // create new
                m_onCallStateChangedRnbl = new onCallStateChangedRnbl(state, incomingNumber);
                // submit
                m_onCallStateChangedRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * The WeFi specific handling of on CellLocationChanged.
     */
    @Override
    public void onCellLocationChanged(CellLocation location)
    {
        super.onCellLocationChanged(location);

        // The CellLocation reference is kept as given; a later event replaces it if the pending
        // runnable has not started yet.
        synchronized (LOCK_onCellLocationChanged) {
            if (null != m_onCellLocationChangedRnbl) {
                m_onCellLocationChangedRnbl.setLocation(location);

            } else {
                // create new
                m_onCellLocationChangedRnbl = new onCellLocationChangedRnbl(location);
                // submit
                m_onCellLocationChangedRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * The WeFi specific handling of on DataActivity.
     */
    @Override
    public void onDataActivity(int direction)
    {
        super.onDataActivity(direction);

        synchronized (LOCK_onDataActivity) {
            if (null != m_onDataActivityRnbl) {
                // The new direction replaces any direction not yet consumed, so intermediate
                // activity changes between pool runs are dropped.
                m_onDataActivityRnbl.setDirection(direction);

            } else {
                // create new
                m_onDataActivityRnbl = new onDataActivityRnbl(direction);
                // submit
                m_onDataActivityRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * Save always last event in order to postpone if needed
     */
    @Override
    public void onDataConnectionStateChanged(int state)
    {
        super.onDataConnectionStateChanged(state);

        // The state is recorded before it is handled, so a timer that fires later replays this
        // state even when it is not DATA_CONNECTED.
        s_lastDataConnState = state;
        dataConnectionStateChanged(state);
    }

    private boolean mobileConnReady()
    {
        // Stays false unless the factory, the connectivity manager and the MOBILE NetworkInfo are
        // all non-null and that NetworkInfo reports connected. Any missing link counts as not
        // ready and leads to postponement.
        boolean ready = false;

        OsObjectsItf osObjects = OsObjects.factory();
        if (null != osObjects)
        {
            ConnectivityMngrItf connectivityMngr = osObjects.connectivityMngr();
            if (null != connectivityMngr)
            {
                NetworkInfo ni = connectivityMngr.getNetworkInfo(WeFiDataConnectionType.MOBILE);
                if (null != ni)
                {
                    ready = ni.isConnected();
                }
            }
        }

        return ready;
    }

    /**
     * The WeFi specific handling of on DataConnectionStateChanged.
     */
    private void dataConnectionStateChanged(int state)
    {
        // This method is called from both the telephony callback and the timer thread, and the
        // lock is held during the readiness check as well as the queueing.
        synchronized (LOCK_onDataConnectionStateChanged) {
            LOG.d("dataConnectionStateChanged: handling state=", state);

            // Only DATA_CONNECTED is gated and every other state goes straight to the pool. A
            // CONNECTED state reaches inDataConnectionStateChanged only after the MOBILE
            // NetworkInfo check has passed.
            if (state == TelephonyManager.DATA_CONNECTED)
            {
                // Make sure NetworkInfo.state == CONNECTED is reported before TelephonyManager.DATA_CONNECTED,
                // otherwise we'll postpone the event
                if (state != TelephonyManager.DATA_CONNECTED || !mobileConnReady())
                {
                    // Returns without touching the pending runnable, so a state queued earlier
                    // still runs unchanged.
                    postponeMobileDataConnectedEvent();
                    return;
                }
            }

            if (null != m_onDataConnectionStateChangedRnbl) {
                m_onDataConnectionStateChangedRnbl.setStateAndNetwork(state);

            } else {
                // create new
                m_onDataConnectionStateChangedRnbl = new onDataConnectionStateChangedRnbl(state);
                // submit
                m_onDataConnectionStateChangedRnbl.submitOnThreadPool();
            }
        }
    }

    private void postponeMobileDataConnectedEvent()
    {
        LOG.d("Postponing event mobile connected");
        // Schedules a one-shot run after 500 ms. Repeated postponements reuse the same
        // WeFiTimerTask object.
        WeFiThreadPool.scheduleOneTimeTask(m_postponedMobileConnRnbl,500 );
    }

    /**
     * The WeFi specific handling of on MessageWaitingIndicatorChanged.
     */
    @Override
    public void onMessageWaitingIndicatorChanged(boolean mwi)
    {
        super.onMessageWaitingIndicatorChanged(mwi);

        synchronized (LOCK_onMessageWaitingIndicatorChanged) {
            if (null != m_onMessageWaitingIndicatorChangedRnbl) {
                m_onMessageWaitingIndicatorChangedRnbl.setMwi(mwi);

            } else {
                // create new
                m_onMessageWaitingIndicatorChangedRnbl = new onMessageWaitingIndicatorChangedRnbl(mwi);
                // submit
                m_onMessageWaitingIndicatorChangedRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * The WeFi specific handling of on ServiceStateChanged.
     */
    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        super.onServiceStateChanged(serviceState);

        // The ServiceState reference is held until the runnable runs; a later event replaces it.
        synchronized (LOCK_onServiceStateChanged) {
            if (null != m_onServiceStateChangedRnbl) {
                m_onServiceStateChangedRnbl.setServiceState(serviceState);

            } else {
                // create new
                m_onServiceStateChangedRnbl = new onServiceStateChangedRnbl(serviceState);
                // submit
                m_onServiceStateChangedRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * The WeFi specific handling of on SignalStrengthChanged.
     */
    @Override
    public void onSignalStrengthChanged(int asu)
    {
        super.onSignalStrengthChanged(asu);

        // For example, asu 10, 12 and 15 arriving before the pool runs: the first creates and
        // submits a runnable carrying 10, the next two overwrite it, and
        // inSignalStrengthChanged(15) is called once.
        synchronized (LOCK_onSignalStrengthChanged) {
            if (null != m_onSignalStrengthChangedRnbl) {
                m_onSignalStrengthChangedRnbl.setAsu(asu);

            } else {
                // create new
                m_onSignalStrengthChangedRnbl = new onSignalStrengthChangedRnbl(asu);
                // submit
                m_onSignalStrengthChangedRnbl.submitOnThreadPool();
            }
        }
    }

    /**
     * The WeFi specific handling of on SignalStrengthsChanged.
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);

        synchronized (LOCK_onSignalStrengthsChanged) {
            if (null != m_onSignalStrengthsChangedRnbl) {
                m_onSignalStrengthsChangedRnbl.setSignalStrength(signalStrength);

            } else {
                // create new
                m_onSignalStrengthsChangedRnbl = new onSignalStrengthsChangedRnbl(signalStrength);
                // submit
                m_onSignalStrengthsChangedRnbl.submitOnThreadPool();
            }
        }
    }


    //
    // Inheritees concrete implementation
    //

    protected abstract void inDataConnectionStateChanged(int state);
    /**
     * Each in* hook runs on a pool thread, not the telephony callback thread. It receives only the
     * last value set before its runnable started, so intermediate values can be skipped.
     */
    protected abstract void inServiceStateChanged(ServiceState serviceState);
    protected abstract void inSignalStrengthChanged(int asu);
    protected abstract void inSignalStrengthsChanged(SignalStrength signalStrength);
    protected abstract void inCellLocationChanged(CellLocation location);
    protected abstract void inDataActivity(int direction);
    protected abstract void inCallStateChanged(int state, String incomingNumber);
    protected abstract void inMessageWaitingIndicatorChanged(boolean mwi);
    protected abstract void inCallForwardingIndicatorChanged(boolean cfi);


    //
    // Private classes (runnables)
    //

    private class onDataConnectionStateChangedRnbl extends WeFiRunnable
    {
        private int m_state;

        onDataConnectionStateChangedRnbl(int state)
        {
            // The constructor fills the payload itself, so the runnable is complete before the
            // caller submits it.
            super(m_executor, onDataConnectionStateChangedRnbl.class.getSimpleName());

            setStateAndNetwork(state);
        }

        void setStateAndNetwork(int state)
        {
            m_state = state;
        }

        @Override
        public void onRun() throws Exception
        {
            // Clearing the field under the lock before calling the hook means any event from now
            // on creates a fresh runnable instead of changing this one. Taking the lock also makes
            // the last value written by the listener visible to this thread.
            synchronized (LOCK_onDataConnectionStateChanged) {
                // done
                m_onDataConnectionStateChangedRnbl = null;
            }

            // call the implementation
            inDataConnectionStateChanged(m_state);
        }
    }

    private class onServiceStateChangedRnbl extends WeFiRunnable
    {
        private ServiceState m_serviceState;

        onServiceStateChangedRnbl(ServiceState serviceState)
        {
            super(m_executor, onServiceStateChangedRnbl.class.getSimpleName());

            setServiceState(serviceState);
        }

        void setServiceState(ServiceState serviceState)
        {
            m_serviceState = serviceState;
        }

        @Override
        public void onRun() throws Exception
        {
            // As in every runnable here, the hook is called outside the lock, so a slow hook does
            // not block new events of this type from being queued.
            synchronized (LOCK_onServiceStateChanged) {
                // done
                m_onServiceStateChangedRnbl = null;
            }

            // call the implementation
            inServiceStateChanged(m_serviceState);
        }
    }

    private class onSignalStrengthChangedRnbl extends WeFiRunnable
    {
        private int m_asu;

        onSignalStrengthChangedRnbl(int asu)
        {
            super(m_executor, onSignalStrengthChangedRnbl.class.getSimpleName());

            setAsu(asu);
        }

        void setAsu(int asu)
        {
            m_asu = asu;
        }

        @Override
        public void onRun() throws Exception
        {
            synchronized (LOCK_onSignalStrengthChanged) {
                // done
                m_onSignalStrengthChangedRnbl = null;
            }

            // call the implementation
            inSignalStrengthChanged(m_asu);
        }
    }

    private class onSignalStrengthsChangedRnbl extends WeFiRunnable
    {
        private SignalStrength m_signalStrength;

        onSignalStrengthsChangedRnbl(SignalStrength signalStrength)
        {
            super(m_executor, onSignalStrengthsChangedRnbl.class.getSimpleName());

            setSignalStrength(signalStrength);
        }

        void setSignalStrength(SignalStrength signalStrength)
        {
            m_signalStrength = signalStrength;
        }

        /**
         * Returns the current payload, which a later event can still replace until onRun clears
         * the pending field.
         */
        public SignalStrength getSignalStrength()
        {
            return m_signalStrength;
        }

        @Override
        public void onRun() throws Exception
        {
            synchronized (LOCK_onSignalStrengthsChanged) {
                // done
                m_onSignalStrengthsChangedRnbl = null;
            }

            // call the implementation
            inSignalStrengthsChanged(m_signalStrength);
        }
    }

    private class onCellLocationChangedRnbl extends WeFiRunnable
    {
        private CellLocation m_location;

        onCellLocationChangedRnbl(CellLocation location)
        {
            super(m_executor, onCellLocationChangedRnbl.class.getSimpleName());

            setLocation(location);
        }

        void setLocation(CellLocation location)
        {
            m_location = location;
        }

        @Override
        public void onRun() throws Exception
        {
            // Once the field is cleared, a new cell-location event submits a second runnable even
            // while this one is still inside inCellLocationChanged.
            synchronized (LOCK_onCellLocationChanged) {
                // done
                m_onCellLocationChangedRnbl = null;
            }

            // call the implementation
            inCellLocationChanged(m_location);
        }
    }

    private class onDataActivityRnbl extends WeFiRunnable
    {
        private int m_direction;

        onDataActivityRnbl(int direction)
        {
            super(m_executor, onDataActivityRnbl.class.getSimpleName());

            setDirection(direction);
        }

        void setDirection(int direction)
        {
            m_direction = direction;
        }

        @Override
        public void onRun() throws Exception
        {
            synchronized (LOCK_onDataActivity) {
                // done
                m_onDataActivityRnbl = null;
            }

            // call the implementation
            inDataActivity(m_direction);
        }
    }

    private class onCallStateChangedRnbl extends WeFiRunnable
    {
        private int m_state;
        private String m_incomingNumber;

        onCallStateChangedRnbl(int state, String incomingNumber)
        {
            super(m_executor, onCallStateChangedRnbl.class.getSimpleName());

            setStateAndNumber(state, incomingNumber);
        }

        void setStateAndNumber(int state, String incomingNumber)
        {
            m_state = state;
            m_incomingNumber = incomingNumber;
        }

        @Override
        public void onRun() throws Exception
        {
            // Because the hook runs after the pending field is cleared, two inCallStateChanged
            // calls can overlap if the executor runs tasks in parallel.
            synchronized (LOCK_onCallStateChanged) {
                // done
                m_onCallStateChangedRnbl = null;
            }

            // call the implementation
            inCallStateChanged(m_state, m_incomingNumber);
        }
    }

    private class onMessageWaitingIndicatorChangedRnbl extends WeFiRunnable
    {
        private boolean m_mwi;

        onMessageWaitingIndicatorChangedRnbl(boolean mwi)
        {
            super(m_executor, onMessageWaitingIndicatorChangedRnbl.class.getSimpleName());

            setMwi(mwi);
        }

        void setMwi(boolean mwi)
        {
            m_mwi = mwi;
        }

        @Override
        public void onRun() throws Exception
        {
            synchronized (LOCK_onMessageWaitingIndicatorChanged) {
                // done
                m_onMessageWaitingIndicatorChangedRnbl = null;
            }

            // call the implementation
            inMessageWaitingIndicatorChanged(m_mwi);
        }
    }

    private class onCallForwardingIndicatorChangedRnbl extends WeFiRunnable
    {
        private boolean m_cfi;

        onCallForwardingIndicatorChangedRnbl(boolean cfi)
        {
            super(m_executor, onCallForwardingIndicatorChangedRnbl.class.getSimpleName());

            setCfi(cfi);
        }

        void setCfi(boolean cfi)
        {
            m_cfi = cfi;
        }

        @Override
        public void onRun() throws Exception
        {
            // This is the final runnable and follows the same steps: unregister under the lock,
            // then deliver the last flag.
            synchronized (LOCK_onCallForwardingIndicatorChanged) {
                // done
                m_onCallForwardingIndicatorChangedRnbl = null;
            }

            // call the implementation
            inCallForwardingIndicatorChanged(m_cfi);
        }
    }
}
