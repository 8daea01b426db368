/*
 * Declares a single search request that takes a WeANDSFSearchFilter.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFSearchFilter;

/**
 * A client that can search for Wi-Fi networks around a location; the results come to its
 * observer.
 */
public interface WeFiFindWifiClient
{
    /**
     * Fails before initialization, or when the service no longer knows the client.
     */
    void searchNetworksInVicinity(WeANDSFSearchFilter searchRequest) throws WeFiNotInitializedException, WeFiInvalidClientException;
}
