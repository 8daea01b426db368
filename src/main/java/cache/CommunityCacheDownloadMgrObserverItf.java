/*
 * Callbacks to the download manager's owner: start and completion of a whole list, and each file's
 * start and completion; the per-file start's int goes back to the HTTP download manager.
 */
package cache;

import cache.type.TCommCacheDownloadResult;

import com.bratenor.net.TWfHttpResult;
import com.bratenor.util.lang.lang.WfUnknownItf;

interface CommunityCacheDownloadMgrObserverItf extends WfUnknownItf
{
	void CommCacheDownload_OnAllDownloadsComplete(TCommCacheDownloadResult nResult);
	void CommCacheDownload_OnAllDownloadsStart();
	int CommCacheDownload_OnFileDownloadStarts();
	void CommCacheDownload_OnFileDowloadComplete(final String szUrl,final String szFullPath,TWfHttpResult nResult);
}
