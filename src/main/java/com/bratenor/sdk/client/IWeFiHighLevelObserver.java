/*
 * Receives the high-level client's events: search end, request errors, service loss, auto-mode and
 * Wi-Fi changes, and state and version replies, together with onInitReply inherited from
 * IWeFiBaseObserver.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;

/**
 * Events of WeFiHighLevelClient; every state it gives is the basic state.
 */
public interface IWeFiHighLevelObserver extends IWeFiBaseObserver
{
    void onInternetSearchEnded(WeFiSearchEndReason reason, WeFiBasicState state);

    /**
     * req names the failed request and res gives the reason.
     */
    void onRequestError(WeFiRequests req, WeANDSFResults res);

    void onServiceDisconnected();

    void onWeFiAutoModeChanged(WeFiBasicState state);

    void onWeFiBasicStateReceived(WeFiBasicState state);

    void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);

    void onWiFiStateChanged(WeFiBasicState state);
}
