package com.bratenor.behave.debug;

import java.util.ArrayList;

/**
 * Gives access to the logger's files, for the debug info upload.
 */
public interface WfLogFilesProviderItf
{
	/**
	 * Turns the file logger on or off.
	 */
	void ChangeLoggerProperties(boolean isLoggerEnabled);

	/**
	 * Full paths of the current log files.
	 */
	ArrayList<String> GetLogFiles();
}
