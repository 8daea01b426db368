/*
 * A plain enum with no fields. A caller can switch on it to know whether the files are usable
 * right after loading or only after the callback.
 */
package cache.type;

/**
 * How a comm-cache files manager loaded its files: at once in the calling thread, or on a thread
 * of its own that reports CacheFileMgr_OnAsyncLoadComplete when done.
 */
public enum TCacheLoadMode
{
	CLM_SYNCHRONIC,
	CLM_ASYNCHRONIC
}
