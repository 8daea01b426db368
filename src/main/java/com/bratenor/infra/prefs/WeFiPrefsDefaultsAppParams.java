/*
 * Supplies the built-in application settings as four constants. Every value is kept as text,
 * including the flag-like "false" and the number "60", so getVal returns them unparsed. Each index
 * matches the constant's declaration position, 0 to 3.
 */
package com.bratenor.infra.prefs;

/**
 * The application configuration defaults of the build. Each constant holds its key in the configuration JSON, its
 * built-in value and its slot in WeFiPrefsDefaultsParamsMgr's array (0..values().length-1).
 */
public enum WeFiPrefsDefaultsAppParams
{
    DIAGNOSTIC_MODE("WeFiDefaults_engine_DiagnosticMode", "false", 0),
    DIAGNOSTIC_MODE_DURATION("WeFiDefaults_engine_DiagnosticModeDuration", "60", 1),
    MINIMUM_LOG_LEVEL("WeFiDefaults_engine_MinimumLogLevel", "4", 2),
    /**
     * The last slot is 3, so a fifth constant appended here would take 4.
     */
    STATIC_INSTALLATION_TAG("WeFiDefaults_engine_StaticInstallationTag", "no_tag", 3);

    private final String m_key;
    private final String m_val;
    private final int m_index;

    WeFiPrefsDefaultsAppParams(String key, String val, int index)
    {
        m_key = key;
        m_val = val;
        m_index = index;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getVal()
    {
        return m_val;
    }

    public int getIndex()
    {
        return m_index;
    }
}
