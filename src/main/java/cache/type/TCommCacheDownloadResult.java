/*
 * Four outcomes with no fields: success, no update needed, blocked by traffic reduction, or any
 * other failure.
 */
package cache.type;

/**
 * The outcome of one round of community cache downloads.
 */
public enum TCommCacheDownloadResult
{
	CCDR_SUCCESS,
	CCDR_NO_UPDATE_REQUIRED,
	CCDR_BLOCKED_BY_TRAFFIC_REDUCTION,
	CCDR_GENERAL_FAILURE
}
