/*
 * Handles network-id-change broadcasts, giving the base receiver the ENGINE_CORE pool. It sets the
 * OS context's profiles-changed flag and passes the OS state to the setter.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The configured network ids changed: the profiles are marked as changed, so the Wi-Fi commands
 * read them again on their next pass.
 */
class NetIdChangedReceiver extends EventReceiver {

    protected NetIdChangedReceiver(OsContext osCtx, String action) {
        super(osCtx, action, PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        // Set here as well as in inReceive, so the flag is already set while the log data is
        // built.
        m_osCtx.setProfilesChanged(true);
        return new BroadcastLogData("<NETID> Network ids changed");
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data) {
        m_osCtx.setProfilesChanged(true);
        // The setter gets the OS state again; no listener method is called.
        m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
    }
}
