/*
 * Records one kind of failure as a gzip file named "<id>.<reported>.<unreported>.crash", with the
 * id derived from the stack trace, so the same failure keeps updating one file. A new report is
 * written by save, either directly or on a low-priority pool thread. The write stores the caller's
 * text, then filtered logcat output, then a closing "]". load rebuilds a report from a file name
 * alone. increaseUnreportedCount and resetUnreportedCount change the counts and rename the file to
 * match. toString reads the file contents back.
 */
package com.bratenor.infra.ers;

import android.text.TextUtils;
import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.LogCatReader;
import com.bratenor.infra.WeFiOutputStreamWriter;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ErrorReport implements IErrorReport {
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);
	private static final char FILE_NAME_SEPERATOR = '.';
	private File m_errorsFolder;
	/**
	 * Set from the stack trace on creation or parsed from the file name on load; equals and
	 * hashCode use nothing else.
	 */
	private Long m_uniqueId;
	private StringBuilder m_additionalData;
	/**
	 * Both counts are part of the file name, so any change to them must rename the file or
	 * getErrorFile will point at a file that does not exist.
	 */
	private int m_unreportedCount;
	private int m_reportedCount;

	/**
	 * A fresh report counts as one unreported occurrence; its folder stays unset until save
	 * supplies one.
	 */
	public ErrorReport(Throwable throwable) {
		m_unreportedCount = 1;
		m_reportedCount = 0;
		errorUniqueId(throwable);
	}

	// For loading error report
	private ErrorReport() {
	}

	/**
	 * Returns null for a null or nonexistent file; otherwise the folder comes from the file's
	 * parent and the id and counts from its name, and any exception is only logged.
	 */
	public static ErrorReport load(File file) {
		ErrorReport errorReport = null;

		if (file != null) {
			try {
				if (file.exists()) {
					errorReport = new ErrorReport();
					errorReport.m_errorsFolder = file.getParentFile();
					errorReport.extractData(file);
				}

			} catch (Throwable ex) {
				LOG.e("Error loading error: ",file, " Error: ", ex); 
			}
		}
		return errorReport;
	}

	public static StringBuilder getUniqueStringForError(Throwable throwable) {
		String error = Log.getStackTraceString(throwable);
		String[] errAr;
		// For "java.lang.IllegalStateException: bad\n\tat ..." the colon comes before the first
		// newline, so errAr[0] is "java.lang.IllegalStateException" and the message text "bad" is
		// left out of the key.
		if (error.indexOf(":") < error.indexOf("\n")) {
			errAr = error.split(":", 2);
		}
		else {
			errAr = error.split("\n", 2);
		}

		StringBuilder unique = new StringBuilder(errAr[0]).append(":");
		String[] errAr2 = error.split("\n", 0);
		StringBuilder temp = new StringBuilder();
		temp.append(unique);
		temp.append("\n");

		// The first stack line (the exception message) is dropped; the
		// following non-empty lines are kept up to and including the first
		// "at" line in wefi code.
		boolean foundAt = false;
		errAr2[0] = "";
		// Given lines "\tat android.A.b(..)", "\tat com.bratenor.X.y(..)", "\tat
		// com.bratenor.Z.w(..)", the first two are kept and the loop stops at the third; if no
		// line matches, every non-empty line is kept.
		for (String line : errAr2) {
			if (!TextUtils.isEmpty(line)) {
				if (!foundAt) {
					temp.append(line);
					temp.append("\n");

					if (line.startsWith("\tat com.bratenor")) {
						// we have to make sure that we get the string until
						// the first wefi lines
						// and break
						foundAt = true;
					}
				} else {
					// we already found what we need an can exit the loop
					break;
				}
			}
		}
		return temp;
	}

	private void errorUniqueId(Throwable throwable) {
		String unique = getUniqueStringForError(throwable).toString();
		
		// Reports built from traces that differ only in the exception message or in frames below
		// the first matching line get the same id and therefore the same file.
		m_uniqueId = WeFiUtil.createUniqueId(unique);
	}

	@Override
	public String toString() {
		String desc = loadMsg();
		StringBuilder out = new StringBuilder();

		return out.append("UniqueId: ").append(m_uniqueId).append("\r\n")
				.append("Reported: ").append(m_reportedCount).append(", ")
				.append("Unreported: ").append(m_unreportedCount).append("\r\n")
				.append(desc).toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj.getClass() != getClass()) {
			return false;
		}

		final ErrorReport avoidFcErrorRep = (ErrorReport) obj;
		// Only the id is compared, so two reports of the same failure are equal whatever their
		// counts or folder.
		return m_uniqueId.equals(avoidFcErrorRep.getUniqueId());
	}

	@Override
	public int hashCode() {
		return m_uniqueId.hashCode();
	}

	private File getErrorFile() {
		return new File(m_errorsFolder,
				getFileName(m_uniqueId, m_reportedCount, m_unreportedCount));
	}

	/**
	 * The errorFile argument becomes the folder, and the file inside it is named from the current
	 * id and counts. When sync is false the method can return before the file exists.
	 */
	public void save(File errorFile, boolean sync, StringBuilder errorString) {
		try {
			LOG.d("CrashReport: Start save crash info");
			m_additionalData = errorString;
			m_errorsFolder = errorFile;
			ErrorReportRunnable runnable = new ErrorReportRunnable();

			if (sync) {
				runnable.onRun();
			} else {
				runnable.submitOnThreadPool();
			}

			LOG.d("CrashReport: Finish save crash info");
		} catch (Exception ex) {
			LOG.e(Log.getStackTraceString(ex));
		}
	}

	private String loadMsg() {
		StringBuilder msg = new StringBuilder();

		FileInputStream fis = null;
		GZIPInputStream gis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String content = null;
		try {
			File errorFile = getErrorFile();
			fis = new FileInputStream(errorFile);
			gis = new GZIPInputStream(fis);
			isr = new InputStreamReader(gis);
			br = new BufferedReader(isr);

			String errotLine = null;

			while ((errotLine = br.readLine()) != null) {
				msg.append(errotLine);
				msg.append("\r\n");
			}
		} catch (Exception ex) {
			LOG.e(Log.getStackTraceString(ex));
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
					LOG.e(Log.getStackTraceString(ex));
				}
			}
		}
		content = msg.toString();

		// Once any occurrence has been reported, everything from the first line starting with "["
		// is cut. For "msg\r\n[log...]\r\n" only "msg\r" is returned.
		if (m_reportedCount > 0) {
			int index = content.indexOf("\n[");

			if (index != -1) {
				content = content.substring(0, index);
			}
		}
		return content;
	}

	public void setReportedCount(final int reportedCount) {
		m_reportedCount = reportedCount;
	}

	public int getReportedCount() {
		return m_reportedCount;
	}

	public void setUnReportedCount(final int unReportedCount) {
		m_unreportedCount = unReportedCount;
	}

	public int getUnReportedCount() {
		return m_unreportedCount;
	}

	public void increaseUnreportedCount() {
		try {
			int newUnReportCount = m_unreportedCount;
			m_unreportedCount++;

			// Example: with counts 2 reported and 3 unreported, "<id>.2.3.crash" becomes
			// "<id>.2.4.crash"; the counts change in memory before the rename is attempted.
			File errorFile = new File(m_errorsFolder, getFileName(m_uniqueId,
					m_reportedCount, newUnReportCount));
			File newErrorFile = new File(m_errorsFolder, getFileName(
					m_uniqueId, m_reportedCount, m_unreportedCount));
			errorFile.renameTo(newErrorFile);
		} catch (Exception ex) {
			LOG.e(Log.getStackTraceString(ex));
		}
	}

	public void resetUnreportedCount() {
		try {
			int oldReportCount = m_reportedCount;
			int oldUnReportCount = m_unreportedCount;

			// Example: 2 reported and 3 unreported become 5 and 0, renaming "<id>.2.3.crash" to
			// "<id>.5.0.crash".
			m_reportedCount += m_unreportedCount;
			m_unreportedCount = 0;

			File errorFile = new File(m_errorsFolder, getFileName(m_uniqueId,
					oldReportCount, oldUnReportCount));
			File newErrorFile = new File(m_errorsFolder, getFileName(
					m_uniqueId, m_reportedCount, m_unreportedCount));
			errorFile.renameTo(newErrorFile);
		} catch (Exception ex) {
			LOG.e(Log.getStackTraceString(ex));
		}
	}

	private static String getFileName(Long uniqueId, int reportCount,
			int unReportCount) {
		// For id 12345, 1 reported and 0 unreported this gives "12345.1.0.crash"; extractData
		// relies on exactly this layout.
		return uniqueId + "" + FILE_NAME_SEPERATOR + "" + reportCount + ""
				+ FILE_NAME_SEPERATOR + "" + unReportCount + ".crash";
	}

	private void extractData(File file) {
		String name = file.getName();
		// split takes a regular expression, in which "." matches any character, so the dots are
		// first swapped for '~'; "12345.1.0.crash" yields ["12345", "1", "0", "crash"].
		String[] splited = name.replace(FILE_NAME_SEPERATOR, '~').split("~");
		m_uniqueId = Long.valueOf(splited[0]);
		m_reportedCount = Integer.parseInt(splited[1]);
		m_unreportedCount = Integer.parseInt(splited[2]);
	}

	public Long getUniqueId() {
		return m_uniqueId;
	}
	
	private class ErrorReportRunnable extends WeFiRunnable {

		public ErrorReportRunnable() {
			super(PoolExecutor.LOW_PRIORITY, "ErrorReportRunnable");
		}

		@SuppressWarnings("null")
		@Override
		public void onRun() throws Exception {
			FileOutputStream fos = null;
			GZIPOutputStream gos = null;
			OutputStreamWriter osr = null;

			try {
				File errorFile = getErrorFile();

				// Deleted first so the new gzip stream starts an empty file instead of overwriting
				// one that was already there.
				if (errorFile.exists()) {
					errorFile.delete();
				}

				fos = new FileOutputStream(errorFile);
				gos = new GZIPOutputStream(fos);
				osr = new OutputStreamWriter(gos);

				osr.write(m_additionalData.toString());
				osr.flush();
				
				// Logcat text goes into the same gzip stream, after the caller's data; the wrapper
				// flushes each piece as it is written.
				new LogCatReader("LogCatReader", new WeFiOutputStreamWriterImpl(osr)).readLogCat(BaseUtilExt.COMMON_WEFI_FILTERS);

				// Closes the block that loadMsg cuts off once the report has been sent.
				osr.write("]\n");
				osr.flush();

			} catch (Throwable ex) {
				LOG.e(Log.getStackTraceString(ex));
			} finally {

				try {

					if (osr != null) {
						// Closing the outer writer also closes the gzip and file streams beneath
						// it, which writes the gzip trailer.
						osr.close();
					}
				} catch (IOException e) {
					LOG.e(Log.getStackTraceString(e));
				}

				// The caller's text is dropped after each attempt, so every save must supply it
				// again.
				m_additionalData = null;
			}

		}

	}
	
	private class WeFiOutputStreamWriterImpl implements WeFiOutputStreamWriter {

		private OutputStreamWriter m_osw;

		private WeFiOutputStreamWriterImpl(OutputStreamWriter osw) {
			m_osw = osw;
		}

		@Override
		public void write(String msg) throws IOException {
			m_osw.write(msg);
			m_osw.flush();
		}
	}

}
