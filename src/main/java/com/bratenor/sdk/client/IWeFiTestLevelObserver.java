/*
 * Adds callbacks for network search results and for the speed test, reported both as a whole and
 * per part (download, upload and ping), each as SpeedTestData.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFSearchResponse;

import java.util.List;

/**
 * Low level events plus the search and speed test answers of WeFiTestLevelClient.
 */
public interface IWeFiTestLevelObserver extends IWeFiLowLevelObserver
{
    void onSearchResponse(List<WeANDSFSearchResponse> searchResponseList, boolean isUpdated);

    void onSpeedTestResponse(SpeedTestData speedTestData);

    void onSpeedTestDownloadResponse(SpeedTestData speedTestData);

    void onSpeedTestUploadResponse(SpeedTestData speedTestData);

    void onSpeedTestPingResponse(SpeedTestData speedTestData);
}
