package com.bratenor.net.util;

import com.bratenor.net.TWfHttpResult;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Follows the downloads of a WfHttpDownloadMgr. The calls come from the download threads.
 */
public interface WfHttpDownloadMgrObserverItf extends WfUnknownItf
{
    /** called before each file; returns the time in milliseconds the file may take */
    int WfHttpDownloadMgr_BeforeFileDownload();

    /** called after each file, done or failed; on failure nothing is left at fullPath */
    void WfHttpDownloadMgr_OnDownloadComplete(final String url, final String fullPath, TWfHttpResult result);

    /** called when the queue ran empty */
    void WfHttpDownloadMgr_OnAllDownloadsComplete();
}
