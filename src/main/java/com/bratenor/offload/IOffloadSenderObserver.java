/*
 * Splits the server's answer into separate callbacks for grant status, quota size and postpone
 * time, plus one combined callback for refusals.
 */
package com.bratenor.offload;

/**
 * Hears the offload server's answers to the EDRs. WfOffloadMgr implements it.
 */
public interface IOffloadSenderObserver {
    void onGrantStatusReceived(byte grantStatus);

    void onQuotaSizeReceived(long quotaSize);

    void onPostponeTimeReceived(int postponeTime);

    /** The session is refused (or its request failed) until postponeTime ms have passed. */
    void onNackResponse(byte grantStatus, int postponeTime);
}
