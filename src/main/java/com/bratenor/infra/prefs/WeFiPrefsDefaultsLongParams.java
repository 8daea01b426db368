/*
 * Holds three long defaults, all 0L, in slots 0 to 2 matching their declaration order. The fields
 * are final, and the getters return them unchanged.
 */
package com.bratenor.infra.prefs;

/**
 * The long defaults of the build. Each constant holds its key in the configuration JSON, its
 * built-in value and its slot in WeFiPrefsDefaultsParamsMgr's array (0..values().length-1).
 */
public enum WeFiPrefsDefaultsLongParams
{
    LAST_UNSECCESSFULL_CRASH_SENT("WeFiDefaults_engine_LastUnseccessfullCrashSent", 0L, 0),
    INSTALL_TIME("WeFiDefaults_engine_InstallTime", 0L, 1),
    UPGRADE_TIME("WeFiDefaults_engine_UpgradeTime", 0L, 2);

    private final String m_key;
    /**
     * A primitive long, so a default of 0L comes back as 0 and never null.
     */
    private final long m_val;
    private final int m_index;

    WeFiPrefsDefaultsLongParams(String key, long val, int index)
    {
        m_key = key;
        m_val = val;
        m_index = index;
    }

    public String getKey()
    {
        return m_key;
    }

    public long getVal()
    {
        return m_val;
    }

    public int getIndex()
    {
        return m_index;
    }
}
