/*
 * Answers an operation mode query by gathering engine facts from several sources into one
 * WeANDSFOperationModeResponse and passing it to the client's onGetOperationModeResponse callback.
 * The client mode comes from the last API request and falls back to the settings monitor mode.
 * Service version, domain and connection-manager flag come from the current engine's app info,
 * while device and policy ids come from the state given at construction. It also scans the known
 * engine app list for a connection manager so it can report that engine's domain and version. The
 * action is tied to the onOperationModeResponse flag and refuses a null callback.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.MultipleInstancesHelper;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.Map;

public class GetOperationModeResponseAction extends BroadcastRunnable {
    /**
     * State supplied by the creator; it may be null, in which case the device id and policy id are
     * both reported as 0.
     */
    private WeFiExtendedState m_state;

    public GetOperationModeResponseAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state) {
        super(clntsColl);
        m_state = state;
    }

    @Override
    public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        ProvisionClientMode clientMode;
        WeFiEngineAppInfo engineInfo = MultipleInstancesHelper.getCurrentEngineAppInfo(SingleServiceContext.getInstance().App());
        clientMode = SingleServiceContext.settingChanger().getLastClientModeRequestedByApi();

        // the API did not request it till now (in this session), let's use internally what we have in SettingChanger
        if (clientMode == ProvisionClientMode.DONT_CARE) {
            clientMode = SingleServiceContext.settingChanger().monitorMode();
        }

        String domainId = engineInfo.getDomainId();
        boolean isConnectionManager = engineInfo.isConnectionManager();
        String wfGroupIds = EnginePrefs.getInstance().getWfGroupIds();
        boolean isAutomaticWiFiOnEnabled = SingleServiceContext.settingChanger().getWfAutomaticWiFiOnEnabled();
        long lastCacheUpdateTime = ((ServiceCmds) SingleServiceContext.getInstance().cmds()).getLastCacheUpdateTime();

        int policyId = 0;
        long wefiDeviceId = 0l;
        if (m_state != null) {
            wefiDeviceId = m_state.getWeFiDeviceId();
            policyId = m_state.getPolicyId();
        }

        String connManagerDomainId = null;
        String connManagerServiceVersion = null;
        Map<String, WeFiEngineAppInfo> appInfLst = SingleServiceContext.getInstance().getAppInfLst();
        if (appInfLst != null) {
            // The first entry the map's iteration yields with isConnectionManager set wins; if
            // there is none, or the list is null, both connection-manager fields stay null.
            for (WeFiEngineAppInfo emd : appInfLst.values()) {
                if (emd != null && emd.isConnectionManager()) {
                    connManagerDomainId = emd.getDomainId();
                    connManagerServiceVersion = emd.getServiceVersion();
                    break;
                }
            }
        }

        // partyUgmApi is the name of the client's other-party version, or null when the client has
        // none.
        String partyUgmApi = (clnt.otherPartyVer() != null) ? (clnt.otherPartyVer().name()) : null;
        // Argument order must match the WeANDSFOperationModeResponse constructor; four String
        // arguments run back to back from domainId on, so swapping two of them would still
        // compile.
        WeANDSFOperationModeResponse response = new WeANDSFOperationModeResponse(clientMode,
                                                                                engineInfo.getServiceVersion(), 
                                                                                lastCacheUpdateTime, 
                                                                                wefiDeviceId, 
                                                                                policyId, 
                                                                                wfGroupIds, 
                                                                                isAutomaticWiFiOnEnabled, 
                                                                                domainId,
                                                                                partyUgmApi,
                                                                                connManagerDomainId,
                                                                                connManagerServiceVersion,
                                                                                isConnectionManager);
        SdkService.LOG.d("GetOperationModeResponseAction -response: " + response);
        clnt.callback().onGetOperationModeResponse(response);
    }

    @Override
    protected WeFiCallbackBitFlags matchingCallback() {
        return WeFiCallbackBitFlags.onOperationModeResponse;
    }

    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }
}
