/*
 * Checked exception, built with or without a message, signalling that a request came too early.
 */
package com.bratenor.sdk.client;

/**
 * Thrown when a request is made before the client is bound to the service and initialized.
 */
public class WeFiNotInitializedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WeFiNotInitializedException()
    {
        super();
    }

    public WeFiNotInitializedException(String message)
    {
        super(message);
    }
}
