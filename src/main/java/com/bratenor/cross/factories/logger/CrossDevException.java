/*
 * A checked exception that only carries a message, for states the code treats as impossible.
 */
package com.bratenor.cross.factories.logger;

/**
 * Marks a state the code holds impossible; reported as a developer crash report.
 */
public class CrossDevException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CrossDevException(String message)
    {
        super(message);
    }
}
