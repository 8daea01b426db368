/*
 * Receives find-wifi search, count and error callbacks and relays them to one SDK client's
 * callback interface. Place results are cloned into response objects, sorted nearest first by a
 * comparator created on first use and then reused, and sent with a freshness flag. Counts are sent
 * with the same freshness flag. Error reasons are mapped to SDK result codes, tagged with the
 * request type chosen at construction: search by default, or count when isCount is true. Failures
 * while delivering to the client are logged, not thrown.
 */
package com.bratenor.engine.sdk.callback;

import cache.findwifi.TFindWifiExceptionReason;
import cache.findwifi.WfFindWifiResultReceiverItf;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.util.General;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import find.TFindWifiResultType;
import find.WfWifiPlaceItf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchNetworksResultsListener implements WfFindWifiResultReceiverItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

    private SdkClient m_client;
    /**
     * Used only to tag error reports in FindWifi_OnError; the constructor switches it to the count
     * request when isCount is true.
     */
    private WeFiRequests m_request = WeFiRequests.SEARCH_NETWORKS_IN_VICINITY;
    private WeANDSFSearchComparar m_comparer;

    public SearchNetworksResultsListener(SdkClient client, boolean isCount) {
        m_client = client;
        if (isCount){
         m_request = WeFiRequests.COUNT_NETWORKS_IN_VICINITY;
        }
    }
    @Override
    public void FindWifi_OnResults(
        ArrayList<WfWifiPlaceItf> wifiPlaceList, TFindWifiResultType resType) {
       // Counts the incoming places, including any that fail to clone, and is used only for the
       // log line; it stays 0 for a null or empty list.
       int listSize = 0;
        ArrayList<WeANDSFSearchResponse> list = null;
        try
        {
            // The list is created first so that an empty list, not null, reaches the client when
            // the input is null or empty; if cloning or sorting throws, whatever was built so far
            // is still sent.
            list = new ArrayList<WeANDSFSearchResponse>();
            if ((wifiPlaceList != null)&&(wifiPlaceList.size()>0)){
                listSize = wifiPlaceList.size();
                WeANDSFSearchResponse wifiPlace;
                for (WfWifiPlaceItf wfWifiPlaceItf : wifiPlaceList)
                {
                    wifiPlace = General.cloneWfWifiPlaceItf(wfWifiPlaceItf);
                    // Places whose clone comes back null are dropped, so the sent list can be
                    // shorter than listSize.
                    if (wifiPlace!=null)
                        list.add(wifiPlace);
                }
                // Created on the first non-empty result and reused by later calls on this
                // listener.
                if (m_comparer == null){
                    m_comparer = new WeANDSFSearchComparar();
                }
                // Sorts by ascending distance, so distances 300, 50, 120 are sent as 50, 120, 300.
                Collections.sort(list,m_comparer);
            }
        } catch (Throwable e) {
           ErrorReportsMngr.errorReport(e);
        }
        try {
            FlowLogger.i(  "SearchNetworksResultsListener:FindWifi_OnResults - list size:",listSize," res:",resType);
            // Results count as fresh unless the type is WRT_GLOBAL_NOT_FRESH or
            // WRT_LOCAL_NOT_FRESH.
            boolean isFresh = (resType.equals(TFindWifiResultType.WRT_GLOBAL_NOT_FRESH)||resType.equals(TFindWifiResultType.WRT_LOCAL_NOT_FRESH))?false:true;
            m_client.callback().onWeANDSFSearchResponse(list, isFresh);
        } catch (Throwable e) {
            LOG.e("SearchNetworksResultsListener failed to send response to client - probably since client process does not exists");
        }
    }

    @Override
    public void FindWifi_OnError(TFindWifiExceptionReason error, String arg1) {
        FlowLogger.i(  "SearchNetworksResultsListener:FindWifi_OnError - error:",error," arg1:",arg1);
        try {

            // Each listed reason maps to a matching result code; any other reason falls through to
            // GENERAL_ERROR.
            switch (error) {
                case FWR_ILLEGAL_SERACH:
                    m_client.callback().onRequestError(m_request, WeANDSFResults.INVALID_SEARCH_FILTER);
                    break;
                case FWR_NO_FILES:
                    m_client.callback().onRequestError(m_request, WeANDSFResults.SEARCH_FILES_NOT_FOUND);
                    break;
                case FWR_NO_INTERNET:
                    m_client.callback().onRequestError(m_request, WeANDSFResults.NO_INTERNET);
                    break;
                case FWR_SERVER_ERROR:
                     m_client.callback().onRequestError(m_request, WeANDSFResults.SERVER_ERROR);
                     break;
                case FWR_FLOODGATE_LIMIT_REACHED:
                    m_client.callback().onRequestError(m_request, WeANDSFResults.FLOODGATE_LIMT_REACHED);
                    break;
                case FWR_NETWORK_ERROR:
                    m_client.callback().onRequestError(m_request, WeANDSFResults.NETWORK_ERROR);
                    break;
                default:
                    m_client.callback().onRequestError(m_request, WeANDSFResults.GENERAL_ERROR);
                    break;
            }
        } catch (Throwable e) {
                // If sending the mapped error threw, one more attempt is made with GENERAL_ERROR
                // before giving up with a log line.
                try {
                    m_client.callback().onRequestError(m_request, WeANDSFResults.GENERAL_ERROR);    
                }catch (Throwable ex) {
                    LOG.e("SearchNetworksResultsListener:FindWifi_OnError - error=", error, " failed to send response to client - probably since client process does not exists");
                }
            
        }
    }

    @Override
    public void FindWifi_OnCountResults(int amount,
        TFindWifiResultType resType) {
        FlowLogger.i(  "SearchNetworksResultsListener:FindWifi_OnCountResults - count:",amount," res:",resType);
        try {
            // Same freshness rule as in FindWifi_OnResults.
            boolean isFresh = (resType.equals(TFindWifiResultType.WRT_GLOBAL_NOT_FRESH)||resType.equals(TFindWifiResultType.WRT_LOCAL_NOT_FRESH))?false:true;
            m_client.callback().onWeANDSFCountResponse(amount, isFresh);
        } catch (Throwable e) {
            LOG.e("SearchNetworksResultsListener failed to send response to client - probably since client process does not exists");
        }
    }

    private class WeANDSFSearchComparar implements Comparator<WeANDSFSearchResponse>{

        @Override
        public int compare(WeANDSFSearchResponse lhs, WeANDSFSearchResponse rhs) {
            // The same reference, including two nulls, compares equal; a null sorts before any
            // non-null entry, although the result list never holds nulls.
            if (lhs == rhs)
                return 0;
            if (lhs==null)
                return -1;
            if (rhs==null)
                return 1;
            if ((lhs.getDistance()-rhs.getDistance())>0)
                return 1;
            if ((lhs.getDistance()-rhs.getDistance())<0)
                return -1;                        
            return 0;
        }
    }
}
