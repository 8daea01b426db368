/*
 * Socket outcomes: success, or failure to resolve, timeout, refusal, or any other error.
 */
package com.bratenor.net;

/**
 * Outcome of the last socket operation, see WfSocketItf.GetLastError.
 */
public enum TSocketResult
{
    SRT_OK,
    SRT_RESOLVE,
    SRT_TIMEOUT,
    SRT_CONNECTION_REFUSED,
    SRT_GENERAL_ERROR
}
