/*
 * Requests a measurement from the bound service for this client and records each outcome under the
 * measurement request type, in any state.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class MeasurementRequestCallable extends WeFiClientCallable {

    MeasurementRequestCallable(WeFiBaseClient clnt) {
        super(clnt);
    }

    public void reset(WeFiBaseClient clnt) {
        super.reset(clnt);
    }

    protected void innerCall() throws RemoteException {
        // On any result other than OK, the measurement callback fires here with null, so the
        // caller gets a reply even when the request is not accepted.
        if (this.m_clnt.m_serviceProxy.measurementRequest(this.m_clnt.m_callback, this.m_clnt.m_id) != WeANDSFResults.OK) {
            this.m_clnt.m_callback.onMeasurementRequest(null);
        }
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_MEASUREMENT, error);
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
