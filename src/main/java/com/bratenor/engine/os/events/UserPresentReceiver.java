/*
 * Handles user-present broadcasts, giving the base receiver the ENGINE_CORE pool. It clears the OS
 * state's lock flag, passes the state to the setter and tells the listener.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The user unlocked the device: a locked screen becomes unlocked and the listener is told.
 */
class UserPresentReceiver extends EventReceiver {

    protected UserPresentReceiver(OsContext osCtx, String action) {
        super(osCtx, action, PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        return new BroadcastLogData("<SCRN> User present");
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data) {
        // Only a locked state changes, so repeated user-present broadcasts cause one setter call
        // and one listener call, not one for each broadcast.
        if (m_osCtx.osState().m_screenIsLocked) {
            m_osCtx.osState().m_screenIsLocked = false;
            m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
            if (m_osCtx.getOsLstnr() != null) {
                m_osCtx.getOsLstnr().onScreenLockChanged(false);
            }
        }
    }
}
