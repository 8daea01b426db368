package com.bratenor.infra.ers;

import java.io.File;

/**
 * What ErrorReportsMngr needs from its host: where reports are kept and sent, and the data added
 * to each report. The engine's EngineErrorReportsConfig implements it.
 */
public interface IErrorReportsConfig {
    String getErrorReportsServerUrl();

    /** The folder of the saved reports; one sub-folder per engine version. */
    File errorsFolder();

    boolean shouldSaveAndSendErrorReports();

    /** When the last failed send was tried, 0 when none. */
    long getLastUnSeccessfullCrashTry();

    String getCrossVersion();

    CharSequence extraInfo();
}
