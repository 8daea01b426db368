/*
 * Handles the screen-on broadcast on the engine core pool. getExtraData marks profiles as changed
 * and returns a log-only entry. inReceive then updates the shared OS state once for each off-to-on
 * transition, clears the last connect request when Wi-Fi is not connected, and pushes the state to
 * the OS setter. It also notifies the listener of the screen change, and of a lock change when the
 * lock differs from the stored flag.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.WeFiKeepAlive;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.ScreenUtils;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.util.infra.PoolExecutor;

class ScreenOnReceiver extends EventReceiver
{
    protected ScreenOnReceiver(OsContext osCtx, String action)
    {
        super(osCtx, action,PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent)
    {
        m_osCtx.setProfilesChanged(true);
        return new BroadcastLogData("<SCRN> Screen=On");
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data)
    {
        // Repeated screen-on broadcasts do nothing until m_screenIsOn is set back to false
        // elsewhere, so listeners hear each transition only once.
        if (!m_osCtx.osState().m_screenIsOn)
        {
            m_osCtx.osState().m_screenIsOn = true;
            
            boolean isConnected = OsObjects.factory().wifiCmds().isConnected();
            if(!isConnected)
            {
            	 m_osCtx.setLastConnectRequest(null);
            	 EventReceiver.LOG.d("setting m_lastConnectRequest to null when screen on");
            }
            
            m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
            
            // With no listener registered, the keep-alive notification and the lock check are both
            // skipped, so m_screenIsLocked keeps its old value.
            if(m_osCtx.getOsLstnr() != null)
            {
            	WeFiKeepAlive.sINSTANCE.screenStateChangeNotification();
            	m_osCtx.getOsLstnr().onScreenStateChanged(m_osCtx.osState());
            	
            	boolean prevScreenLock = m_osCtx.osState().m_screenIsLocked;
                boolean currScreenLock = ScreenUtils.isScreenLock(context);
                LOG.d("prevScreenLock=",prevScreenLock,",currScreenLock=",currScreenLock);
                // The stored flag is written only after the listener is told. For example, stored
                // false and currently locked calls onScreenLockChanged(true), then sets the flag
                // to true.
                if(currScreenLock != prevScreenLock )
                {
                	m_osCtx.getOsLstnr().onScreenLockChanged(currScreenLock);
            		m_osCtx.osState().m_screenIsLocked = currScreenLock;
                }
            }
        }
    }
}
