/*
 * Checked exception with no message; its type alone reports the missing service.
 */
package com.bratenor.sdk.client;

/**
 * Thrown when the WeFi service cannot be found to bind to.
 */
public class WeFiServiceNotInstalledException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WeFiServiceNotInstalledException()
    {
        super();
    }
}
