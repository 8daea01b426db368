/*
 * Registers itself on the application context for phone-state broadcasts. Each broadcast's state
 * string is mapped to the matching TelephonyManager call-state int and handed, with the
 * incoming-number extra, to the phone state receiver. Failures to register or unregister are
 * logged, not thrown.
 */
package com.bratenor.engine.os.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Cellular call state from the phone-state broadcast. Each state is handed to the phone state
 * receiver, which coalesces it with the listener callbacks on ENGINE_CORE; a state already held
 * reaches the OS listener as an unchanged transition.
 */
class PhoneCallReceiver extends BroadcastReceiver {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OS);

    private final PhoneStateReceiverImpl m_phoneStateImpl;

    PhoneCallReceiver(PhoneStateReceiverImpl phoneStateImpl) {
        m_phoneStateImpl = phoneStateImpl;
    }

    void register(Context ctx) {
        try {
            // The application context is used both to register and to unregister, so both reach
            // the same context whichever context is passed in.
            ctx.getApplicationContext().registerReceiver(this,
                    new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        } catch (Exception e) {
            LOG.w("PhoneCallReceiver.register: ", e.toString());
        }
    }

    void unregister(Context ctx) {
        try {
            // Android throws when unregistering a receiver that was never registered; that
            // exception is caught and logged here.
            ctx.getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {
            LOG.w("PhoneCallReceiver.unregister: ", e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int callState;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = TelephonyManager.CALL_STATE_IDLE;
        } else {
            // A null or unknown state string is logged and dropped, so the phone state receiver
            // only ever gets RINGING, OFFHOOK or IDLE.
            LOG.d("PhoneCallReceiver: unknown call state ", state);
            return;
        }
        LOG.d("PhoneCallReceiver: call state ", state);
        // The number extra is passed as read, and is null when the broadcast lacks it.
        m_phoneStateImpl.onCallStateChanged(callState, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }
}
