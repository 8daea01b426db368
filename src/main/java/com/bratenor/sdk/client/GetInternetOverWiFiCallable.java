/*
 * Asks the service to find Internet access over Wi-Fi for this client, optionally forcing Wi-Fi
 * on, and records each outcome under the matching request type. It runs in any state.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class GetInternetOverWiFiCallable extends WeFiClientCallable {
    private boolean m_forceWiFiOn;

    GetInternetOverWiFiCallable(WeFiBaseClient clnt, int timeOutSec, boolean forceWiFiOn) {
        super(clnt);
        this.reset(clnt, forceWiFiOn);
    }

    private void reset(WeFiBaseClient clnt, boolean forceWiFiOn) {
        super.reset(clnt);
        this.m_forceWiFiOn = forceWiFiOn;
    }

    protected void innerCall() throws RemoteException {
        // A non-OK result ends the search here: both the basic and the extended search-ended
        // callbacks fire with null arguments, so listeners of either kind get a reply.
        if (this.m_clnt.m_serviceProxy.getInternetOverWiFi(this.m_clnt.m_callback, this.m_clnt.m_id, this.m_forceWiFiOn) != WeANDSFResults.OK) {
            this.m_clnt.m_callback.onInternetSearchEndedBasic(null, null);
            this.m_clnt.m_callback.onInternetSearchEndedExtended(null, null);
        }
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.GET_INTERNET_OVER_WIFI, error);

    }

    @Override
    protected boolean checkActionByState(WeFiBasicState currentState) {
        return true;
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }
}
