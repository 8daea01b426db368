/*
 * FWT_HYBRID is resolved per request into one of the other two, as WfHybridDecision records.
 */
package find;

/**
 * Where find-wifi searches go: the local files, the online service, or either, per request.
 */
public enum TFindWifiType
{
	FWT_OFFLINE,
	FWT_ONLINE,
	FWT_HYBRID
}
