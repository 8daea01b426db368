/*
 * Per-object floodgate mode, queried through Reports and StopsOnLimit.
 */
package com.bratenor.net.fgate;

/**
 * How a network object deals with the floodgate (the traffic limits per connection type).
 */
public enum TFloodgation
{
    /** traffic is neither counted nor limited */
    FGN_NONE,
    /** traffic is counted in the floodgate, and sent even when the gate is closed */
    FGN_REPORT_ONLY,
    /** traffic is counted, and nothing is sent while the gate of the connection type is closed */
    FGN_REPORT_AND_STOP_ON_LIMIT;

    public boolean Reports()
    {
        return this != FGN_NONE;
    }

    /**
     * Only this decides whether WfFloodgateException.ThrowIfClosed checks the gate at all.
     */
    public boolean StopsOnLimit()
    {
        return this == FGN_REPORT_AND_STOP_ON_LIMIT;
    }
}
