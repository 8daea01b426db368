package com.bratenor.net;

import com.bratenor.types.Bssid;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.util.ArrayList;

/**
 * Receives the result of a connected-peers test.
 */
public interface WfConnectedPeersObserverItf extends WfUnknownItf
{
    /**
     * @param context the context given to StartAsyncConnectedPeersTest
     * @param peers the hardware addresses of the peers found, never null
     * @param error null, or why the peers could not be read (peers is then empty)
     */
    void ConnectedPeers_OnConnectedPeersResults(WfUnknownItf context, ArrayList<Bssid> peers, final String error);
}
