/*
 * Callback a files manager calls once a load on its own thread finishes, reporting whether it
 * succeeded.
 */
package cache;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Told by a comm-cache files manager when a load that it started on its own thread is over.
 */
public interface WfCacheFileMgrObserverItf extends WfUnknownItf
{
	void CacheFileMgr_OnAsyncLoadComplete(WfCacheFilesMgrItf mgr, boolean passed);
}
