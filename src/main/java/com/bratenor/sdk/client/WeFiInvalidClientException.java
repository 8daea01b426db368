/*
 * Checked exception with no message; its type alone tells the caller what went wrong.
 */
package com.bratenor.sdk.client;

/**
 * Thrown when the service no longer knows the client, for example after it reported
 * INVALID_CLIENT.
 */
public class WeFiInvalidClientException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WeFiInvalidClientException()
    {
        super();
    }
}
