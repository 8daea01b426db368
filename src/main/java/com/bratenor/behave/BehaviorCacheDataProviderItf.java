/*
 * Gives the behaviour manager cache-file descriptions chosen by a name prefix, and the id of the
 * active package group.
 */
package com.bratenor.behave;

import java.util.ArrayList;

/**
 * Supplies the behaviour manager with the active package group and the cache files of a kind.
 */
public interface BehaviorCacheDataProviderItf
{
	ArrayList<BehaviorCacheFileDataItf> BehaviorCacheDataProvider_GetCacheFiles(String prefix);

	int BehaviorCacheDataProvider_GetGroupId();
}
