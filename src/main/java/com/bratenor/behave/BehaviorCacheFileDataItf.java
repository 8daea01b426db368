/*
 * Read-only accessors describing one cache file, as listed by BehaviorCacheDataProviderItf.
 */
package com.bratenor.behave;

/**
 * One cache file: its name, id and the server time it was made at.
 */
public interface BehaviorCacheFileDataItf
{
	String GetName();

	int GetFileId();

	long GetServerTimestamp();
}
