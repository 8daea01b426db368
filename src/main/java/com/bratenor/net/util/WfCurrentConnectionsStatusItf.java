/*
 * Connection state source, read on demand. GetMainConnection may answer differently between calls,
 * so WfBandwidthFinder rechecks it and WfHttpDownloadMgr records it when each download starts.
 */
package com.bratenor.net.util;

import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * The current state of the device's connections.
 */
public interface WfCurrentConnectionsStatusItf extends WfUnknownItf
{
    /** connected to a Wi-Fi network that gave an IP address */
    boolean GetHasWiFiIpConnection();

    boolean GetIsCellConnected();

    TConnMode GetConnMode();

    /** the connection traffic goes through: Wi-Fi when it has IP, else cell, else CNT_NONE */
    TConnType GetMainConnection();
}
