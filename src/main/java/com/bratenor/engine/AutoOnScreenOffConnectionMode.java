/*
 * Automatic mode for when the screen is off, reading its scan intervals from the screen-off values
 * in EnginePrefs. When the screen turns on, it disables every profile except the current one if
 * Wi-Fi is connected. It then queues the screen-on mode with an iteration restart and runs
 * measurementCheck.
 */
package com.bratenor.engine;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiConnectionModeType;

public class AutoOnScreenOffConnectionMode extends AutoOnBaseConnectionMode
{
	public AutoOnScreenOffConnectionMode(EngineContext engnCtx, boolean restartIteration)
	{
		super(engnCtx, restartIteration);
	}

	@Override
	public WeFiConnectionModeType type()
	{
		return WeFiConnectionModeType.AUTO_ON_SCRN_OFF;
	}

	@Override
	public void onScreenStateChanged(OSState newState)
	{
        if (newState.screenIsOn()){
        	if (OsObjects.factory().wifiCmds().isConnected()){
        		disableAllNetworksExceptCurrent();        		
        	}
        	m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx,true));
        	measurementCheck();
        }
	}
	
	@Override
	protected long getScanIntervalOnWifi()
	{
		return EnginePrefs.getInstance().getScanIntervalWifiScrnOffMillis();
	}

	@Override
	protected long getScanIntervalOnCell()
	{
		return EnginePrefs.getInstance().getScanIntervalCellScrnOffMillis();
	}
	
	@Override
	protected void doModeSwitch(EngineContext engnCtx)
	{
		// Adds predefined-profile creation after the shared mode-switch steps.
		super.doModeSwitch(engnCtx);
		// try to create predefined profiles on mode switch
		createPredefinedProfilesIfNeeded();
	}
}
