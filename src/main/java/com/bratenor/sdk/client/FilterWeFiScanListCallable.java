/*
 * Hands a list of access points to the service's scan-list filter call for this client and records
 * each outcome under the filter request type. It runs in any state, and unlike the state requests,
 * it sends no callback of its own when the service does not accept the call.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

public class FilterWeFiScanListCallable extends WeFiClientCallable {
    /**
     * Held by reference as passed in, so changes the caller makes to the list before the call runs
     * reach the service call.
     */
    private List<WeFiAPInfo> m_apInfoList;

    FilterWeFiScanListCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, List<WeFiAPInfo> apInfoList) {
        super(clnt);
        this.reset(clnt, obsrvr, apInfoList);
    }

    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, List<WeFiAPInfo> apInfoList) {
        super.reset(clnt);
        this.m_apInfoList = apInfoList;
    }

    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.filterWeFiScanList(this.m_clnt.m_callback, this.m_clnt.m_id, this.m_apInfoList);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.FILTER_WEFI_SCAN_LIST, error);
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
