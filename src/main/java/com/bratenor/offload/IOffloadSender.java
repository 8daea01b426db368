/*
 * Sends EDRs to the offload server under a configurable response timeout and retry count, and
 * builds the server URL from host, path, port and the SSL choice.
 */
package com.bratenor.offload;

import com.bratenor.offload.edr.Edr;

/**
 * Sends the EDRs of the offload sessions to the offload server. WfOffloadSender implements it.
 */
public interface IOffloadSender {
    void startEventSender();

    /** Milliseconds to wait for an answer. */
    void setResponseTime(int time);

    void setRequestRetries(int retries);

    /** Queues the EDR and sends the queue. */
    void sendEDR(Edr edr) throws Exception;

    /** The server URL of host, path and port; null without a host. */
    String buildUrl(String host, String path, int port, boolean useSSL);
}
