/*
 * Returned by IsPidSearchGridUpdated, which judges freshness against the manager's file age limit.
 */
package cache.findwifi;

/**
 * How up to date the find-wifi files of a search area are: the local (tile) files, or, where
 * they are missing, the global file (pid 0).
 */
public enum TPidsState
{
	PDS_NO_FILES,
	PDS_LOCAL_FRESH,
	PDS_LOCAL_NOT_FRESH,
	PDS_GLOBAL_FREASH,
	PDS_GLOBAL_NOT_FREASH
}
