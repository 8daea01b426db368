package com.bratenor.sdk.client;

import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

/**
 * Callbacks for ANDSF clients, on top of those in IWeFiBaseObserver. Each result of a request, or
 * error in one, arrives through one of these methods.
 */
public interface IWeANDSFClientObserver extends IWeFiBaseObserver {

    /**
     * Invoked when ANDSF query results are ready
     *
     * @param data        - List of items with type of WeANDSFSearchResponse
     * @param is_complete - indicates that there are no more results
     */
    void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> data, boolean is_complete);

    /**
     * Invoked when ANDSF count query results are ready
     *
     * @param count       - number of items found in ANDSF service DB
     * @param is_complete - indicates that there are no more results
     */
    void onWeANDSFCountResponse(int count, boolean is_complete);

    /**
     * Invoked when ANDSF update is requested
     *
     * @param result - value of operation result
     */
    void onCacheUpdateComplete(WeANDSFCacheDownloadResult result);

    /**
     * Invoked when 'get operation mode' response is received
     *
     * @param anResponse - 'operation mode' response
     */
    void onGetOperationModeResponse(WeANDSFOperationModeResponse anResponse);

    /**
     * Invoked when ANDSF internet test request is received
     *
     * @param obj - internet test results
     */
    void onInternetTestResults(WeANDSFInternetStatus obj);

    /**
     * @param list - provide information regarding the success or failure of setting networks priorities
     */
    void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> list);

    /**
     * Invoked when the service disconnects.
     */
    void onServiceDisconnected();

    /**
     * Invoked when WeFi speed test results are ready
     *
     * @param result - speed test results
     */
    void onSpeedTestResults(SpeedTestData result);

    /**
     * Invoked when speed test request is received
     *
     * @param result - download transfer rate results
     */
    void onSpeedTestDownloadResult(SpeedTestData result);

    /**
     * Invoked when speed test request is received
     *
     * @param result - ping results
     */
    void onSpeedTestPingResult(SpeedTestData result);

    /**
     * Invoked when speed test request is received
     *
     * @param result - upload transfer rate results
     */
    void onSpeedTestUploadResult(SpeedTestData result);

    /**
     * Invoked when realm list is received
     *
     * @param opnRealmList - list of OpnRealm
     */
    void OnRealmListUpdate(List<WeFiOpnRealmInfo> opnRealmList);

    /**
     * Invoked when there is an error in the invocation of a request
     *
     * @param req      - Request type on which error occurred
     * @param weAndsfResults - error code
     */
    void OnRequestError(WeFiRequests req, WeANDSFResults weAndsfResults);

    /**
     * Invoked when unregister is complete
     */
    void onUnregister();

    /**
     * Invoked when the automatic Wi-Fi on/off setting changes. newVal holds the new setting.
     */
    void onAutomaticWiFiOnOffChanged(boolean newVal);

    /**
     * Invoked when the automatic Wi-Fi-on suspend period changes. newVal is the new period in
     * minutes.
     */
    void onAutomaticWiFiOnSuspendMinutesChanged(int newVal);

    /**
     * Invoked when the setting for approving any open network changes. newVal holds the new
     * setting.
     */
    void onApproveAnyOpenNetworkChanged(boolean newVal);
}
