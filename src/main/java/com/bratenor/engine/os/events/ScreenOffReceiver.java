package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.WeFiKeepAlive;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.util.infra.PoolExecutor;

class ScreenOffReceiver extends EventReceiver {

	protected ScreenOffReceiver(OsContext osCtx, String action) {
		super(osCtx, action, PoolExecutor.ENGINE_CORE);
	}

	@Override
	protected BroadcastExtraData getExtraData(Context context, Intent intent) {
		// mark profiles as changed whenever the screen goes off
		m_osCtx.setProfilesChanged(true);

		return new BroadcastLogData("<SCRN> Screen=Off");
	}
	
	@Override
	protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {

		// Acts only on an on-to-off change, so a repeated broadcast does not notify the keep-alive
		// or the listener twice.
		if( m_osCtx.osState().m_screenIsOn){
			// update this state in the inner OS state holder as soon as there is a change
			m_osCtx.osState().m_screenIsOn = false;

			// update current OS state holder regarding new OS state
			m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
			
			WeFiKeepAlive.sINSTANCE.screenStateChangeNotification();

			// Notify registered listener
			if (m_osCtx.getOsLstnr() != null)
				m_osCtx.getOsLstnr().onScreenStateChanged(m_osCtx.osState());
		}
	}

}
