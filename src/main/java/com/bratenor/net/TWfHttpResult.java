/*
 * Every value other than WF_HTTP_OK names the failure that ended the exchange: a timeout, a
 * refused or closed connection, an unresolved host, or any other error.
 */
package com.bratenor.net;

/**
 * Outcome of an HTTP exchange, passed to HttpDataReceiver_OnComplete. WF_HTTP_OK means the whole
 * body was read; the HTTP status code itself comes through HttpDataReceiver_OnReturnCode.
 */
public enum TWfHttpResult
{
    WF_HTTP_OK,
    WF_HTTP_GENERAL_ERROR,
    WF_HTTP_TIMEOUT,
    WF_HTTP_CONNECTION_REFUSED,
    WF_HTTP_CONNECTION_CLOSED,
    WF_HTTP_UNRESOLVED_HOST
}
