/*
 * Asks the service to connect the client to a given access point, unless it is already on a
 * network with that SSID. On a match the state check reports success to the callback itself and
 * returns false; otherwise it returns true. A non-OK connect reply becomes a callback with null
 * reason and state.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;

class ConnectCallable extends WeFiClientCallable {
    private WeFiAPInfo m_ap;

    ConnectCallable(WeFiBaseClient clnt, WeFiAPInfo apInfo) {
        super(clnt);
        this.reset(clnt, apInfo);
    }

    public void reset(WeFiBaseClient clnt, WeFiAPInfo apInfo) {
        super.reset(clnt);
        this.m_ap = apInfo;
    }

    protected void innerCall() throws RemoteException {
        if (this.m_clnt.m_serviceProxy.connect(this.m_clnt.m_callback, this.m_clnt.m_id, this.m_ap) != WeANDSFResults.OK) {
            this.m_clnt.m_callback.onConnectRequestEnded(null, null);
        }
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.CONNECT, error);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState currentState) {
        // Example: target SSID "Cafe" while the active AP is "Home" returns true, and both "Home"
        // falls through to report success. A null state, active AP or target also returns true,
        // and a match needs the state to be an extended state for the cast.
        if ((currentState == null) || (currentState.getActiveAP() == null) || (this.m_ap == null) ||
                (!this.m_ap.getSSID().equals(currentState.getActiveAP().getSSID())))
            return true;
        WeFiExtendedState state = (WeFiExtendedState) currentState;
        try {
            this.m_clnt.m_callback.onConnectRequestEnded(WeFiConnectEndReason.SUCCESS, state);
        } catch (Exception e) {
            LOG.e(Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }
}
