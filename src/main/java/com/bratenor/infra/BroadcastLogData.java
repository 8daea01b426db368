/*
 * Carries a log line that setLogInfo can change later and an ignore flag fixed at construction.
 * The one-argument constructor never ignores.
 */
package com.bratenor.infra;

/**
 * Broadcast data that is only a log line.
 */
public class BroadcastLogData implements BroadcastExtraData
{
    private String m_logInfo;
    private final boolean m_ignore;

    public BroadcastLogData(String logInfo)
    {
        this(logInfo, false);
    }

    public BroadcastLogData(String logInfo, boolean ignore)
    {
        m_logInfo = logInfo;
        m_ignore = ignore;
    }

    public void setLogInfo(String logInfo)
    {
        m_logInfo = logInfo;
    }

    @Override
    public boolean ignoreThisEvent()
    {
        return m_ignore;
    }

    @Override
    public String toString()
    {
        // Returns null when the log info is null.
        return m_logInfo;
    }
}
