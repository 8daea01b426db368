/*
 * Callback for find-wifi requests. A search ends in FindWifi_OnResults, a count in
 * FindWifi_OnCountResults, and any failure in FindWifi_OnError with its reason; both successes
 * carry the result type.
 */
package cache.findwifi;

import com.bratenor.util.lang.lang.WfUnknownItf;

import find.TFindWifiResultType;
import find.WfWifiPlaceItf;

import java.util.ArrayList;

/**
 * Receives the outcome of a find-wifi search or count: exactly one of the three calls.
 */
public interface WfFindWifiResultReceiverItf extends WfUnknownItf
{
	void FindWifi_OnResults(ArrayList<WfWifiPlaceItf> places, TFindWifiResultType resultType);

	void FindWifi_OnCountResults(int count, TFindWifiResultType resultType);

	void FindWifi_OnError(TFindWifiExceptionReason reason, final String message);
}
