package com.bratenor.engine.sdk;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * An answer to SDK clients, run by SdkClientsSmartCollection either for one client
 * (executeDirectAction) or for every client registered for its callback (broadcast).
 */
public interface SdkAction
{
    /**
     * Runs the action for one client. clnt is null only when nullCallbackAllowed is true and the
     * client is not registered (yet). A RemoteException means the client is dead and it is removed.
     */
    void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException;

    /**
     * Whether the action may run for a client without a registered callback.
     */
    boolean nullCallbackAllowed();
}
