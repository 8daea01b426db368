/*
 * Carries one settings change to SDK clients: the new extended state, the changed property and the
 * settings data given at construction are stored and passed unchanged to onWeFiSettingsChanged
 * each time activate runs for a client.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSettingsData;

public class SettingsChangedAction extends BroadcastRunnable
{
    private WeFiSettingsData m_weANDSFSetting;
    private WeFiExtendedState m_newState;
    private SettingsProperties m_property;
 
    
    public SettingsChangedAction(SdkClientsSmartCollection clntsColl,WeFiExtendedState newState,SettingsProperties property,WeFiSettingsData weANDSFSetting)
    {
        super(clntsColl);
        m_weANDSFSetting = weANDSFSetting;
        m_newState = newState;
        m_property = property;
    }
    
    public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        LOG.d( "SettingsChangedAction: prop=",m_property);

        clnt.callback().onWeFiSettingsChanged(m_newState, m_property, m_weANDSFSetting);
    }

    /**
     * Supplies onGetWeANDSFSetting as this action's matching callback flag.
     */
    protected WeFiCallbackBitFlags matchingCallback()
    {
        return WeFiCallbackBitFlags.onGetWeANDSFSetting;
    }
    
    /**
     * Returns false, so this action does not accept a null callback.
     */
    public boolean nullCallbackAllowed()
    {
        return false;
    }
    
}
