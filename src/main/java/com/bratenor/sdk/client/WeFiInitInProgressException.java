/*
 * Checked exception that carries only a message, kept separate from the already-initialized case.
 */
package com.bratenor.sdk.client;

/**
 * Thrown when init is called while an earlier bind or init is still in progress.
 */
public class WeFiInitInProgressException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WeFiInitInProgressException(String message)
    {
        super(message);
    }
}
