/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.bratenor.sdk.client;

/**
 * Thrown when init is called on a client that is already initialized.
 */
public class WeFiAlreadyInitializedException extends Exception
{
    /**
     * A fixed serial version keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;

    public WeFiAlreadyInitializedException(String message)
    {
        super(message);
    }
}
