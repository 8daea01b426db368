/*
 * Exception raised before a connection is opened, when the stop-on-limit mode meets a closed gate.
 * WfSocket and WfHttpDownloadMgr call ThrowIfClosed first and turn the throw into a general error.
 */
package com.bratenor.net.fgate;

import com.bratenor.net.WfNetGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Thrown instead of sending, when the floodgate of the connection type is closed.
 */
public class WfFloodgateException extends WfException
{
    private static final long serialVersionUID = 1L;

    public WfFloodgateException(final String message)
    {
        super(message);
    }

    /**
     * For objects made with FGN_REPORT_AND_STOP_ON_LIMIT: throws when the global floodgate (see
     * WfNetGlobals.GetFloodgate) has closed the download or the upload of connType. Without a
     * floodgate nothing is closed.
     */
    public static void ThrowIfClosed(TFloodgation floodgation, TConnType connType) throws WfFloodgateException
    {
        // FGN_NONE and FGN_REPORT_ONLY return here without looking up the global floodgate.
        if (!floodgation.StopsOnLimit())
            return;
        WfFloodgateItf floodgate = WfNetGlobals.GetFloodgate();
        // Either closed direction blocks, so a download is refused even when only the upload gate
        // is closed.
        if (floodgate != null && (floodgate.IsDownloadClosed(connType) || floodgate.IsUploadClosed(connType)))
            throw new WfFloodgateException("Floodgate is closed for " + connType);
    }
}
