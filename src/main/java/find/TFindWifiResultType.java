/*
 * WRT_ONLINE alone has no freshness variant; the other four cross local or global with fresh or
 * not.
 */
package find;

/**
 * Where find-wifi results came from and how fresh they are.
 */
public enum TFindWifiResultType
{
	WRT_LOCAL_FRESH,
	WRT_LOCAL_NOT_FRESH,
	WRT_GLOBAL_FRESH,
	WRT_GLOBAL_NOT_FRESH,
	WRT_ONLINE
}
