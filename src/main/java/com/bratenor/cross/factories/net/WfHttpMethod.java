/*
 * Selects GET or POST for a request that WfHttpClient issues.
 */
package com.bratenor.cross.factories.net;

/**
 * The HTTP requests the platform's HTTP client issues.
 */
public enum WfHttpMethod
{
    HTTP_GET,
    HTTP_POST
}
