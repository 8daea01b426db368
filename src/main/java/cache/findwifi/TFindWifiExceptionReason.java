/*
 * Reasons carried by WfFindWifiException and passed to FindWifi_OnError. FWR_NO_FILES is what the
 * file manager raises before any data exists.
 */
package cache.findwifi;

/**
 * Why a find-wifi search or count failed.
 */
public enum TFindWifiExceptionReason
{
	FWR_GENERAL_ERROR,
	FWR_ILLEGAL_SERACH,
	FWR_NO_FILES,
	FWR_NO_INTERNET,
	FWR_SERVER_ERROR,
	FWR_FLOODGATE_LIMIT_REACHED,
	FWR_NETWORK_ERROR,
	FWR_BAD_SERVER_REPLY,
	FWR_USER_CACHE_ERROR
}
