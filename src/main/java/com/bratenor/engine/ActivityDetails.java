/*
 * Mutable record of an activity name and the time it was last seen open; the engine context keeps
 * these in a LimitedList.
 */
package com.bratenor.engine;

/**
 * One recently opened activity: its name and when it was seen opened. The engine context reuses a
 * fixed set of these, so both fields are set again on each reuse.
 */
public class ActivityDetails {

    private String m_name;
    private long m_lastOpenedTime;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public long getLastOpenedTime() {
        return m_lastOpenedTime;
    }

    public void setLastOpenedTime(long lastOpenedTime) {
        m_lastOpenedTime = lastOpenedTime;
    }

    /**
     * The name, so a list of these can be matched against activity names.
     */
    @Override
    public String toString() {
        // Returns null when no name was set.
        return m_name;
    }
}
