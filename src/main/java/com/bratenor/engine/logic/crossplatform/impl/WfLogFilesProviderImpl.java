/*
 * Passes the logger switch straight to the zipped file logger and lists that logger's zip files as
 * absolute paths.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.behave.debug.WfLogFilesProviderItf;
import com.bratenor.infra.log.ZippedFileLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * The engine's zipped log files for the debug info upload, and the switch of that file logging.
 */
public class WfLogFilesProviderImpl implements WfLogFilesProviderItf {

    @Override
    public void ChangeLoggerProperties(boolean isLoggerEnabled) {
        ZippedFileLogger.setEnabled(isLoggerEnabled);
    }

    @Override
    public ArrayList<String> GetLogFiles() {
        ArrayList<String> res = new ArrayList<String>();
        File[] files = ZippedFileLogger.getZipLogFilesList();
        // A null file list gives an empty list, so callers never get null.
        if (files != null) {
            for (File f : files) {
                res.add(f.getAbsolutePath());
            }
        }
        return res;
    }
}
