/*
 * Checks how the search-results listener turns the engine's find-wifi answers into calls on the
 * client's callback, and that the search action refuses a bad filter. A dynamic proxy stands in
 * for the callback. It records each invoked method name with its arguments into a shared list, so
 * every test asserts the exact order and content of the calls. The boolean given to the listener
 * or the action selects the count path or the search path, and errors name the request type to
 * match.
 */
package com.bratenor.engine.sdk.callback;

import static org.junit.Assert.assertEquals;

import cache.findwifi.TFindWifiExceptionReason;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.action.SearchNetworksInVicinityAction;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFSearchFilter;

import find.TFindWifiResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the network search and count answer the client by: error codes, freshness, filter checks. */
@RunWith(RobolectricTestRunner.class)
public class SearchNetworksResultsListenerTest {
    /**
     * Filled by the proxy below, one entry per callback call in call order; JUnit builds a new
     * test instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only the recording callback is supplied; the other three constructor arguments are null in
     * these tests.
     */
    private final SdkClient client = new SdkClient((IWeANDSFCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IWeANDSFCallback.class}, (p, m, a) -> {
                // Arrays.deepToString renders the argument array, so onWeANDSFCountResponse called
                // with 3 and false becomes "onWeANDSFCountResponse[3, false]", the form the
                // expected lists use.
                calls.add(m.getName() + Arrays.deepToString(a));
                // Every proxied call returns null, which only a void or reference-returning method
                // can take.
                return null;
            }), null, null, null);

    @Test
    public void findWifiAnswersMapToTheClientsCallbacks() {
        // true makes this listener answer as a count request, so its errors name
        // COUNT_NETWORKS_IN_VICINITY.
        SearchNetworksResultsListener count = new SearchNetworksResultsListener(client, true);
        // Each engine reason maps to one client error code, in the order asserted below;
        // FWR_BAD_SERVER_REPLY has no code of its own and becomes GENERAL_ERROR.
        for (TFindWifiExceptionReason reason : new TFindWifiExceptionReason[]{TFindWifiExceptionReason.FWR_ILLEGAL_SERACH,
                TFindWifiExceptionReason.FWR_NO_FILES, TFindWifiExceptionReason.FWR_NO_INTERNET, TFindWifiExceptionReason.FWR_SERVER_ERROR,
                TFindWifiExceptionReason.FWR_FLOODGATE_LIMIT_REACHED, TFindWifiExceptionReason.FWR_NETWORK_ERROR,
                TFindWifiExceptionReason.FWR_BAD_SERVER_REPLY})
            count.FindWifi_OnError(reason, "x");
        // The freshness flag follows the result type: WRT_LOCAL_NOT_FRESH gives false, and
        // WRT_ONLINE gives true.
        count.FindWifi_OnCountResults(3, TFindWifiResultType.WRT_LOCAL_NOT_FRESH);
        count.FindWifi_OnCountResults(4, TFindWifiResultType.WRT_ONLINE);
        // A search listener (false) given null results still answers, with an empty list, and the
        // not-fresh type gives false.
        new SearchNetworksResultsListener(client, false).FindWifi_OnResults(null, TFindWifiResultType.WRT_GLOBAL_NOT_FRESH);
        assertEquals(Arrays.asList(
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, INVALID_SEARCH_FILTER]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, SEARCH_FILES_NOT_FOUND]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, NO_INTERNET]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, SERVER_ERROR]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, FLOODGATE_LIMT_REACHED]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, NETWORK_ERROR]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, GENERAL_ERROR]",
                "onWeANDSFCountResponse[3, false]",
                "onWeANDSFCountResponse[4, true]",
                "onWeANDSFSearchResponse[[], false]"), calls);
    }

    @Test
    public void anEmptySsidInTheFilterIsRefusedBeforeAnySearch() throws Exception {
        WeANDSFSearchFilter filter = new WeANDSFSearchFilter();
        filter.setSsidMatch(new String[]{"Cafe", ""});
        // The filter holds an empty SSID beside a valid one. The search action (false) and the
        // count action (true) each report INVALID_SEARCH_FILTER, and the exact list shows that no
        // other callback was made.
        new SearchNetworksInVicinityAction(null, null, filter, false).activate(client, null);
        new SearchNetworksInVicinityAction(null, null, filter, true).activate(client, null);
        assertEquals(Arrays.asList("onRequestError[SEARCH_NETWORKS_IN_VICINITY, INVALID_SEARCH_FILTER]",
                "onRequestError[COUNT_NETWORKS_IN_VICINITY, INVALID_SEARCH_FILTER]"), calls);
    }
}
