/*
 * Receives the offload server's raw JSON answer to each EDR.
 */
package com.bratenor.offload;

import org.json.JSONObject;

/**
 * Takes each answer of the offload server as it came.
 */
public interface IOffloadSenderEdrObserver {
    void onEdrResponse(JSONObject response);
}
