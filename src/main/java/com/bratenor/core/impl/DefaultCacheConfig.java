/*
 * Fixed cache settings for when the platform supplies none. Every getter returns a constant.
 */
package com.bratenor.core.impl;

import cache.CommunityCacheObserverItf;
import cache.WfCacheConfigItf;

/**
 * The cache settings used when the platform gives none: the community cache on, with no observer
 * of its own, and the sizes the engine uses.
 */
public class DefaultCacheConfig implements WfCacheConfigItf
{
	private static final int MAX_AP_CACHE_SIZE = 250;
	private static final int MAX_CATEGORY_FILES = 3;

	@Override
	public CommunityCacheObserverItf GetComCacheObserver()
	{
		// No observer, so community cache events go nowhere under this config.
		return null;
	}

	@Override
	public boolean EnableCommunityCache()
	{
		return true;
	}

	@Override
	public int GetMaxApCacheSize()
	{
		// The maximum number of access points the cache holds.
		return MAX_AP_CACHE_SIZE;
	}

	@Override
	public int GetMaximumCategoryFiles()
	{
		return MAX_CATEGORY_FILES;
	}
}
