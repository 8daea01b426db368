/*
 * Handles airplane-mode broadcasts on the ENGINE_CORE pool, attaching a fixed log label as extra
 * data. When the app's airplane flag differs from the shared OS state, it refreshes cell state,
 * stores the flag, pushes the state through the OS setter and notifies the listener.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.PoolExecutor;

class AirplaneModeChangedReceiver extends EventReceiver {
	protected AirplaneModeChangedReceiver(OsContext osCtx,
			String actionStr) {
		super(osCtx, actionStr, PoolExecutor.ENGINE_CORE);
	}

	@Override
	protected BroadcastExtraData getExtraData(Context ctx, Intent intent) {
		return new BroadcastLogData("<Airplane> Airplane event");
	}

	@Override
	protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
		boolean inAirplane = SingleWeFiApp.getInstance().isInAirplaneMode();
		// Repeated broadcasts with an unchanged flag do nothing, so the listener hears only real
		// transitions.
		if(inAirplane != m_osCtx.osState().m_airplaneMode ){
			try {
			    m_osCtx.extractCellState();
			    m_osCtx.osState().m_airplaneMode = inAirplane ;
	            m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
                if (m_osCtx.getOsLstnr() != null)
                    m_osCtx.getOsLstnr().onAirplaneModeChanged(m_osCtx.osState());
			}
			catch (Exception e) {
                ErrorReportsMngr.errorReport(e);
			}
		}
	}

}
