/*
 * Callback side of an online find-wifi request. Search results arrive as a list of places, counts
 * as one number, and failures as a reason and a message plus what is needed to retry locally;
 * every call carries back the caller's context.
 */
package find.online;

import cache.findwifi.TFindWifiExceptionReason;
import cache.findwifi.TPidsState;
import cache.findwifi.WfPlaceSearch;

import com.bratenor.util.lang.lang.WfUnknownItf;

import find.WfWifiPlaceItf;

import java.util.ArrayList;

/**
 * Receives the outcome of an online find-wifi request; context is the one given with the
 * request.
 */
public interface WfOnlineResultReceiverItf
{
	void FindOnline_OnSearchResults(ArrayList<WfWifiPlaceItf> places, WfUnknownItf context);

	void FindOnline_OnCountResults(int count, WfUnknownItf context);

	/**
	 * search, requestType and pidsState are those of the failed request, so that the receiver can
	 * fall back to a local search.
	 */
	void FindOnline_OnError(TFindWifiExceptionReason reason, final String message, final WfPlaceSearch search,
			WfUnknownItf context, TOnlineRequestType requestType, TPidsState pidsState);
}
