/*
 * Automatic mode for when the screen is on, reading its scan intervals from the screen-on values
 * in EnginePrefs. When the screen turns off, it queues the screen-off automatic mode without an
 * iteration restart if background connectivity is enabled, and the passive screen-off mode
 * otherwise. A screen-on event only runs measurementCheck.
 */
package com.bratenor.engine;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.sdk.common.WeFiConnectionModeType;

public class AutoOnScreenOnConnectionMode extends AutoOnBaseConnectionMode
{
	public AutoOnScreenOnConnectionMode(EngineContext engnCtx, boolean restartIteration)
	{
		super(engnCtx, restartIteration);
	}
	
	@Override
	public WeFiConnectionModeType type()
	{
		return WeFiConnectionModeType.AUTO_ON_SCRN_ON;
	}

	/**
	 * Empty override, so provider and roaming changes cause no action in this mode.
	 */
	@Override
	public void onCellProviderChanged(boolean isRoaming)
	{
	}

	@Override
	public void onScreenStateChanged(OSState newState)
	{
        if (!newState.screenIsOn()){
        	if (EnginePrefs.getInstance().getBackgroundConnectivityEnabled()){
        		m_engnCtx.setNextConnMode(new AutoOnScreenOffConnectionMode(m_engnCtx,false));
        	}else{
        		m_engnCtx.setNextConnMode(new PassiveAutoOnScreenOffConnectionMode(m_engnCtx));
        	}
        }else{
        	measurementCheck();
        }
	}
	
	@Override
	protected long getScanIntervalOnWifi()
	{
		return EnginePrefs.getInstance().getScanIntervalWifiScrnOnMillis();
	}

	@Override
	protected long getScanIntervalOnCell()
	{
		return EnginePrefs.getInstance().getScanIntervalCellScrnOnMillis();
	}
}
