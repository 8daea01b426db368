/*
 * Tells an SDK client that the service is disconnecting, as a BroadcastRunnable built over the
 * given client collection.
 */
package com.bratenor.engine.sdk.callback;

import android.content.ComponentName;
import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class ServiceDisconnectAction extends BroadcastRunnable
{

    public ServiceDisconnectAction(SdkClientsSmartCollection clntsColl)
    {
        super(clntsColl);
     
    }
    public void activate(SdkClient clnt,WeFiSdkClientIdentity clntId) throws RemoteException
    {
        String className = ServiceDisconnectAction.class.getName();
        String packageName = SingleWeFiApp.getInstance().App().getPackageName();
        // The component name pairs the running app's package with this class's name; it is what
        // the client receives in onServiceDisconnected.
        ComponentName nm = new ComponentName(packageName , className);
        SdkService.LOG.i("ServiceDisconnectAction:activate: ",clnt.otherPartyVer()," clntId:",clntId);
        clnt.callback().onServiceDisconnected(nm);
    }
    
    /**
     * Supplies onServiceDisconnected as this action's matching callback flag.
     */
    protected WeFiCallbackBitFlags matchingCallback()
    {
        return WeFiCallbackBitFlags.onServiceDisconnected;
    }
    
    /**
     * Returns false, so this action does not accept a null callback.
     */
    public boolean nullCallbackAllowed()
    {
        return false;
    }
    
}
