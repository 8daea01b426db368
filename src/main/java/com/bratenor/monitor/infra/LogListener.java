/*
 * Captures the device log by running logcat with time-stamped output and keeps only lines that
 * contain one of the shared filter strings. Kept lines go into a static in-memory buffer. Once the
 * buffer reaches a million characters, it is gzipped into wefi_monitor.0.gz after the existing
 * numbered files are shifted up by one. These files live in a per-run directory named by the start
 * time. The constructor must finish before run starts: it removes the oldest run directory,
 * creates a fresh one and makes sure the zip directory exists. SendLogsTask reads the buffer under
 * the shared lock object.
 */
package com.bratenor.monitor.infra;

import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.util.base.WeFiTimeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/*
 * A listener class for the log stream, which, when running, listens to the stream of the main log via runtime
 * Logs are filtered so not to take up too much space.
 * Logs are zipped and saved to file in the application's folder, after a limited amount of lines
 * If there is no more space available in the working folder, the oldest logs would be removed.
 */
class LogListener implements Runnable {
	/**
	 * Caps rotation, so mLastLogFileCount stops at 3 and file indices run from 0 to 3.
	 */
	private static final int MAX_LOG_FILES_ALLOWED = 4;
	/**
	 * Buffer length in characters that triggers a dump; it is checked after each appended line, so
	 * a file can hold slightly more.
	 */
	private static final int LOG_FILE_LENGTH = 1000000;
	private static final int LOG_BUFFER_SIZE = 8192;
	/**
	 * Lock guarding replacement of mLogContents; SendLogsTask holds it while copying the buffer,
	 * so a dump cannot swap the buffer mid-copy.
	 */
	public static final Object UNSAVED_LOG_BUFFER_ACCESS = new Object();
	private BaseSpecificInfo m_specInfo;
	private File mLogDirectory;
	/**
	 * Static so SendLogsTask can reach it through getUndumpedLog; it is null until run starts and
	 * is replaced by a fresh builder on each dump.
	 */
	private static StringBuilder mLogContents;

	/**
	 * Number of existing rotated files that must be shifted before the next dump, from 0 up to 3.
	 */
	private int mLastLogFileCount = 0;

	/**
	 * Pruning runs before creation, so the count check sees only earlier runs and a single earlier
	 * run directory is kept.
	 */
	public LogListener(BaseSpecificInfo specInfo) {
		m_specInfo = specInfo;
		deleteOldLogDirectory();
		createNewLogDirectory();
		createZipDirectory();
	}

	private boolean shouldBeAdded(String line) {
		// Only the line is lower-cased; filter entries are compared as they are, so an entry
		// containing capitals never matches. Locale.US avoids locale-specific case rules.
		line = line.toLowerCase(Locale.US);
		for (String aCOMMON_WEFI_FILTER : BaseUtilExt.COMMON_WEFI_FILTERS) {
			if (line.contains(aCOMMON_WEFI_FILTER)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		Log.d(m_specInfo.getLogTag(), "LogListner start run");
		// the new log buffer
		mLogContents = new StringBuilder(LOG_BUFFER_SIZE);
		BufferedReader logReader = null;
		boolean bStopped = false;

		try {
			// read the logcat
			List<String> cmdList = new ArrayList<String>();
			cmdList.add("logcat");
			cmdList.add("-v");
			cmdList.add("time");
			// With -v time, each line starts with its date and time; the process output is read
			// line by line.
			Process process = Runtime.getRuntime().exec((cmdList.toArray(new String[0])));
			logReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String logLine = null;

			while (!bStopped) {
				// A null result is treated as no data yet: the loop sleeps 100 ms and retries
				// instead of ending.
				logLine = logReader.readLine();
				if (logLine != null) {
					if (shouldBeAdded(logLine)) {
						mLogContents.append(logLine);
						mLogContents.append(BaseMonitorService.LINE_SEPARATOR);
						BaseMonitorService.lastWriteToLogTime = new Timestamp(WeFiTimeType.currentTimeMillis());
						if (mLogContents.length() >= LOG_FILE_LENGTH) {
							dumpLogToZip();
						}
					}
					continue;
				}
				// no new line yet, wait before reading again
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Interruption during the sleep is the only way the loop ends without an
					// exception.
					bStopped = true;
					Log.e(m_specInfo.getLogTag(), "LogListner InterruptedException: stop the log listener thread");
				}
			}
		} catch (IOException e) {
			// Read failures and IOExceptions from dumpLogToZip end the thread after logging;
			// unwritten lines stay in the buffer.
			Log.e(m_specInfo.getLogTag(), "LogListner run exception: " + Log.getStackTraceString(e));
		} catch (Throwable e) {
			Log.e(m_specInfo.getLogTag(), "LogListner run exception: " + Log.getStackTraceString(e));
		} finally {
			try {
				if (logReader != null) {
					logReader.close();
				}
			} catch (IOException e) {
				Log.e(m_specInfo.getLogTag(), "LogListner run exception: " + Log.getStackTraceString(e));
			}
		}
		Log.e(m_specInfo.getLogTag(), "LogListner finished ");
	}

	/**
	 * Add a zip log file with the buffer
	 */
	private void dumpLogToZip() throws FileNotFoundException, IOException {
		// Rotation happens before opening, so the new file is always index 0.
		File newFile = getNewLogFile();
		FileOutputStream fileOut = null;
		GZIPOutputStream zipOut = null;
		OutputStreamWriter zipWriter = null;
		try {
			fileOut = new FileOutputStream(newFile);
			zipOut = new GZIPOutputStream(fileOut);
			zipWriter = new OutputStreamWriter(zipOut);
			// Writing and replacing the buffer inside the shared lock keeps SendLogsTask from
			// copying it while it is being swapped.
			synchronized (UNSAVED_LOG_BUFFER_ACCESS) {
				zipWriter.write(mLogContents.toString());
				mLogContents = new StringBuilder(LOG_BUFFER_SIZE);
			}
			Log.i(m_specInfo.getLogTag(), String.format("Saving logs to zip file {name=%s}", newFile.getName()));
		} finally {
			if (zipWriter != null) {
				// Closing the outermost writer also closes the gzip and file streams beneath it,
				// which writes the gzip trailer.
				zipWriter.close();
			}
		}
	}

	private File getLogFile(int n) {
		String logName = "wefi_monitor." + n + ".gz";
		File logFile = new File(mLogDirectory, logName);
		return logFile;
	}

	private File getNewLogFile() {
		rotateLogFiles();
		return getLogFile(0);
	}

	private void rotateLogFiles() {
		boolean bRes = true;
		// Shifts from the highest index down so each file moves before its slot is reused; with
		// count 2, file 1 becomes 2, then file 0 becomes 1. After one rename fails, later renames
		// are skipped but are still logged.
		for (int n = mLastLogFileCount - 1; n >= 0; --n) {
			File oldFile = getLogFile(n);
			File newFile = getLogFile(n + 1);
			if (bRes) {
				bRes = oldFile.renameTo(newFile);
			}
			Log.v(m_specInfo.getLogTag(), String.format("Rotated log file {oldName=%s, newName=%s}", oldFile.getName(), newFile.getName()));
		}
		updateLastLogName();
	}

	private void updateLastLogName() {
		if (mLastLogFileCount < MAX_LOG_FILES_ALLOWED - 1) {
			++mLastLogFileCount;
		}
	}

	public static StringBuilder getUndumpedLog() {
		return mLogContents;
	}

	private boolean recursiveDeleteDirectory(File directory) {
		boolean bRes = true;
		if (!directory.isDirectory()) {
			bRes = directory.delete();
			Log.v(m_specInfo.getLogTag(), String.format("Deleting file {%s, res=%b}", directory.getName(), bRes));
		} else {
			Log.v(m_specInfo.getLogTag(), String.format("Deleting files in directory {%s}:", directory.getName()));
			File[] files = directory.listFiles();
			for (File file : files) {
				// Short-circuit evaluation stops deleting further entries after the first failure.
				bRes = bRes && recursiveDeleteDirectory(file);
			}
			bRes = bRes && directory.delete();
			Log.v(m_specInfo.getLogTag(), String.format("Deleting directory {%s, res=%b}", directory.getName(), bRes));
		}
		return bRes;
	}

	private void deleteOldLogDirectory() {
		File[] logDirs = m_specInfo.getLogDirectory().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		// Run directories are named by start time in milliseconds, so sorting names of equal
		// length puts the oldest first; one directory is removed, and only when at least two
		// exist.
		if (logDirs != null && logDirs.length > 1) {
			Arrays.sort(logDirs);
			File oldDir = logDirs[0];
			recursiveDeleteDirectory(oldDir);
			Log.d(m_specInfo.getLogTag(), String.format("Deleting previous log directory {%s}", oldDir.getName()));
		}

	}

	private void createNewLogDirectory() {
		long timestamp = WeFiTimeType.currentTimeMillis();
		File logDirectory = m_specInfo.getLogDirectory();
		mLogDirectory = new File(logDirectory, String.valueOf(timestamp));
		mLogDirectory.mkdirs();
		Log.d(m_specInfo.getLogTag(), String.format("Create new log directory {%s}", String.valueOf(timestamp)));
	}

	private void createZipDirectory() {
		File directory = m_specInfo.getZipDirectory();
		directory.mkdirs();
	}
}
