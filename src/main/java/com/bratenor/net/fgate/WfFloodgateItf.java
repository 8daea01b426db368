/*
 * Global traffic counter and gate per connection type, looked up through
 * WfNetGlobals.GetFloodgate.
 */
package com.bratenor.net.fgate;

import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Counts the traffic of each connection type and closes its gate once a limit is met.
 */
public interface WfFloodgateItf extends WfUnknownItf
{
    void OnDownloadedBytes(TConnType connType, long bytes);

    void OnUploadedBytes(TConnType connType, long bytes);

    /**
     * WfFloodgateException.ThrowIfClosed treats this and IsUploadClosed alike.
     */
    boolean IsDownloadClosed(TConnType connType);

    boolean IsUploadClosed(TConnType connType);

    String GetDebugString();
}
