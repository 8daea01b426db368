/*
 * Notifications a community cache sends to listeners: content changes with the changed file infos,
 * each download's start and completion with its HTTP result, completion of a whole download set
 * with the downloader's overall result, and the start and end of loading.
 */
package cache;

import cache.type.TCommCacheDownloadResult;

import com.bratenor.net.TWfHttpResult;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.util.ArrayList;

public interface CommunityCacheObserverItf extends WfUnknownItf
{
	/** Called when the community cache has changed */
	void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> pChanged);

	/** Called when a Community Cache download task has been completed */
	void CommCache_OnDowloadComplete(final String szUrl,final String szFullPath,TWfHttpResult nHttpResult);

	/** Called when a the whole set of downloads task has been completed */
	void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult nDownloaderResult);

	/** Called when a Community Cache begins a download task */
	void CommCache_OnDownloadStart();
	
	/** Called when a Community Cache begins a load action */
	void CommCache_OnLoadStart();

	/** Called when a Community Cache completes a load action */
	void CommCache_OnLoadComplete();

}
