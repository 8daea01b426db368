/*
 * Asks the service to open a named file for this client, passing the file name and the copy-only
 * flag unchanged, and records each outcome under the open-file request type. It runs in any state
 * and sends no failure callback of its own.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class OpenFileCallable extends WeFiClientCallable {
    private String m_fileName;
    private boolean m_isCopyOnly;

    OpenFileCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, String fileName, boolean isCopyOnly) {
        super(clnt);
        this.reset(clnt, obsrvr, fileName, isCopyOnly);
    }

    /**
     * Sets both the file name and the flag after the base reset, so a reset instance never keeps
     * the previous call's file or flag.
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, String fileName, boolean isCopyOnly) {
        super.reset(clnt);
        this.m_fileName = fileName;
        this.m_isCopyOnly = isCopyOnly;
    }

    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.openFile(this.m_clnt.m_callback, this.m_clnt.m_id,
                this.m_fileName, this.m_isCopyOnly);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.OPEN_FILE, error);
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
