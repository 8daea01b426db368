/*
 * Read-only settings that decide whether the community cache runs, and how large the AP cache and
 * the set of category files may grow.
 */
package cache;

/**
 * Settings of the local AP cache and of the community cache, given by the platform.
 */
public interface WfCacheConfigItf
{
	/** An observer registered with the community cache when it is created; may be null */
	CommunityCacheObserverItf GetComCacheObserver();

	boolean EnableCommunityCache();

	int GetMaxApCacheSize();

	/** Maximum number of public (category) cache files kept */
	int GetMaximumCategoryFiles();
}
