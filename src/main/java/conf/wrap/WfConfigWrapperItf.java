/*
 * Entry point to the typed views, one getter per fixed "/wefi" branch.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Typed views of the fixed branches under "/wefi". Each view must be opened before use and
 * closed after.
 */
public interface WfConfigWrapperItf extends WfUnknownItf {
    WfInstallParamsItf GetInstallParams() throws WfException;

    WfPreferencesItf GetPreferencesConfig() throws WfException;

    WfGlobalConfigItf GetGlobalConfig() throws WfException;

    WfRuntimeConfigItf GetRuntimeConfig() throws WfException;

    WfConfidentialConfigItf GetConfidentialConfig() throws WfException;

    /**
     * WfPremiumResolver implements this type without Open or Close; its Create reads the branch
     * once, at construction.
     */
    WfPremiumResolverItf GetPremiumResolver() throws WfException;
}
