/*
 * One value per receiver callback: HPD_CONTINUE keeps the exchange going, and HPD_CANCEL stops it.
 */
package com.bratenor.net;

/**
 * The answer of an HTTP data receiver to each callback: go on with the exchange, or cancel it.
 */
public enum THttpProgressDecision
{
    HPD_CONTINUE,
    HPD_CANCEL
}
