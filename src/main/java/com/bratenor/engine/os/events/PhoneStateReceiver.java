/*
 * Receives Android telephony callbacks and forwards each one to a PhoneStateReceiverImpl, which
 * does the real handling. Callers register it with listen, which builds the event mask from the
 * API level and the partial-data-collection preference. unListen cancels all of its events. The
 * protected in* methods forward straight to the matching in* handlers on the same implementation.
 */
package com.bratenor.engine.os.events;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.util.infra.Global;

@SuppressLint("MissingPermission")
class PhoneStateReceiver extends PhoneStateListener implements PhoneStateReceiverInterface {
    /**
     * Gets every forwarded callback; it is set once, in the constructor.
     */
    private PhoneStateReceiverImpl phoneStateReceiverImpl;

    PhoneStateReceiver(PhoneStateReceiverImpl phoneStateReceiverImpl) {
        this.phoneStateReceiverImpl = phoneStateReceiverImpl;
    }

    /**
     * Delivered only on API 30 (R) and later, where display info exists.
     */
    @SuppressLint("LongLogTag")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
        super.onDisplayInfoChanged(telephonyDisplayInfo);

        phoneStateReceiverImpl.onDisplayInfoChanged(telephonyDisplayInfo);
    }

    @Override
    public void onCallForwardingIndicatorChanged(final boolean cfi) {
        super.onCallForwardingIndicatorChanged(cfi);
        phoneStateReceiverImpl.onCallForwardingIndicatorChanged(cfi);
    }

    @Override
    public void onCallStateChanged(final int state, final String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        phoneStateReceiverImpl.onCallStateChanged(state, incomingNumber);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        phoneStateReceiverImpl.onCellLocationChanged(location);
    }

    @Override
    public void onDataActivity(int direction) {
        super.onDataActivity(direction);
        phoneStateReceiverImpl.onDataActivity(direction);
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        phoneStateReceiverImpl.onDataConnectionStateChanged(state);
    }

    @Override
    public void onMessageWaitingIndicatorChanged(boolean mwi) {
        super.onMessageWaitingIndicatorChanged(mwi);
        phoneStateReceiverImpl.onMessageWaitingIndicatorChanged(mwi);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        phoneStateReceiverImpl.onServiceStateChanged(serviceState);
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        super.onSignalStrengthChanged(asu);
        phoneStateReceiverImpl.onSignalStrengthChanged(asu);

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        phoneStateReceiverImpl.onSignalStrengthsChanged(signalStrength);
    }

    /**
     * Unlike the on* overrides, these skip the superclass and go straight to the implementation's
     * in* handlers.
     */
    protected void inCellLocationChanged(CellLocation location) {
        phoneStateReceiverImpl.inCellLocationChanged(location);
    }

    protected void inDataActivity(int direction) {
        phoneStateReceiverImpl.inDataActivity(direction);
    }

    protected void inDataConnectionStateChanged(int state) {
        phoneStateReceiverImpl.inDataConnectionStateChanged(state);
    }

    protected void inServiceStateChanged(ServiceState serviceState) {
        phoneStateReceiverImpl.inServiceStateChanged(serviceState);
    }

    protected void inSignalStrengthChanged(int asu) {
        phoneStateReceiverImpl.inSignalStrengthChanged(asu);
    }

    protected void inSignalStrengthsChanged(SignalStrength signalStrength) {
        phoneStateReceiverImpl.inSignalStrengthsChanged(signalStrength);
    }

    protected void inCallForwardingIndicatorChanged(boolean cfi) {
        phoneStateReceiverImpl.inCallForwardingIndicatorChanged(cfi);
    }

    protected void inCallStateChanged(int state, String incomingNumber) {
        phoneStateReceiverImpl.inCallStateChanged(state, incomingNumber);
    }

    protected void inMessageWaitingIndicatorChanged(boolean mwi) {
        phoneStateReceiverImpl.inMessageWaitingIndicatorChanged(mwi);
    }

    /**
     * Builds the event mask by OR-ing flags and registers this listener through the cell commands.
     * The result of that call is returned.
     */
    @Override
    public boolean listen() {

        //DISPLAY_INFO, DATA_ACTIVITY, DATA_CONNECTION_STATE, CELL_LOCATION, SERVICE_STATE
        int listenForEvents = 0x1000d1;
        // API 7 and later use the newer signal-strengths event. Older levels use the legacy
        // single-value signal event instead.
        if (Global.apiLevel() >= 7) {
            //SIGNAL_STRENGTHS
            listenForEvents |= 256;
        }
        else
            listenForEvents |= LISTEN_SIGNAL_STRENGTH;

        //CALL_STATE
        if(!EnginePrefs.getInstance().getPartialDataCollection()){
            // Call-state events are added only when partial data collection is off, so under
            // partial collection no call callbacks arrive.
            listenForEvents |= 32;
        }

        return OsObjects.factory().cellCmds().listen(this, listenForEvents);

    }

    /**
     * Registering with LISTEN_NONE cancels every event for this listener.
     */
    @Override
    public boolean unListen() {
        //STOP listening
        return OsObjects.factory().cellCmds().listen(this, PhoneStateListener.LISTEN_NONE);
    }
}
