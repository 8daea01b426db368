/*
 * Gathers recent log files and a summary text file and offers them as mail attachments through a
 * chooser. run writes the mail body to _WeFi_Data.txt and turns each given log file modified
 * within the last day into a content URI. It then appends the summary file's share URI and builds
 * a multi-attachment send intent, granting read and write access to every app that can handle it.
 * When a Handler was supplied, it gets FINISH_MSG after the chooser is started. Other helpers
 * build a gzipped text file from a log directory: rotated files oldest first, then the unsaved
 * LogListener buffer under its lock, then pruning of old archives.
 */
package com.bratenor.monitor.infra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bratenor.files.SaveFileUseCase;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A class for packing the logs and sending them as a zip attachment
 *
 */
class SendLogsTask implements Runnable {
    protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    /**
     * Message code sent to the handler once run has started the chooser.
     */
    private static final int FINISH_MSG = -100;
    /**
     * One day in milliseconds: 1*24*60*60*1000 = 86,400,000. Log files modified longer ago are not
     * attached.
     */
    private static final long ZIPPED_FILE_LAST_MODIFY_ALLOWED = 1 * 24 * 60 * 60 * 1000l;
    private Handler m_handler = null;
    private SpecificAppInfo m_appInfo;
    private File[] m_filesLoggerPath;
    private StringWriter m_mailBody;
    private SaveFileUseCase saveFileUseCase = new SaveFileUseCase();

    public SendLogsTask() {
    }

    public SendLogsTask(Handler handler, SpecificAppInfo appInfo, File[] filesLoggerPath) {
        m_handler = handler;
        m_appInfo = appInfo;
        m_filesLoggerPath = filesLoggerPath;
    }

    public SendLogsTask(SpecificAppInfo appInfo, File[] filesLoggerPath) {
        m_appInfo = appInfo;
        m_filesLoggerPath = filesLoggerPath;
    }

    /**
     * Holds the three handles of one summary file so they can be closed together.
     */
    class SummaryFileOutput {
        FileOutputStream m_out;
        Writer m_writer;
        File m_file;
    }

    /**
     * The new file is opened and its URI recorded before the previous output is closed; if any
     * step throws, the previous output is returned unchanged and still open. Colons in the
     * activation time become underscores, so a time like 10:05:03 gives 10_05_03 in the file name.
     */
    private SummaryFileOutput openSummaryStream(SummaryFileOutput oldOutput, String postFix, ArrayList<Uri> urisAttached) {
        SummaryFileOutput newOutput = new SummaryFileOutput();
        try {
            String actTime = m_appInfo.getActivationTime().toString();
            actTime = actTime.replace(":", "_");
            newOutput.m_file = new File(m_appInfo.getZipDirectory(), actTime + postFix);
            newOutput.m_out = new FileOutputStream(newOutput.m_file);
            newOutput.m_writer = new OutputStreamWriter(newOutput.m_out);
            urisAttached.add(Uri.fromFile(newOutput.m_file));
            closeStream(oldOutput);
            return newOutput;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return oldOutput;
    }

    private void closeStream(SummaryFileOutput fileOutput) {
        try {
            if (fileOutput != null) {
                if (fileOutput.m_writer != null) {
                    // Flushing first pushes buffered characters to the file; closing the writer
                    // also closes m_out, so the later close has no further effect.
                    fileOutput.m_writer.flush();
                    fileOutput.m_writer.close();
                }
                if (fileOutput.m_out != null) {
                    fileOutput.m_out.close();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void filterBodyWriteSummaryFiles(ArrayList<Uri> urisAttached) {
        try {
            // Writes the mail body to _WeFi_Data.txt through SaveFileUseCase; a failure is printed
            // and sending continues.
            saveFileUseCase.invokeWrite(SingleWeFiApp.getInstance().App(), "_WeFi_Data.txt", m_appInfo.getMailBody());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        ArrayList<Uri> urisAttached = new ArrayList<>();

        filterBodyWriteSummaryFiles(urisAttached);
        ArrayList<Uri> loggers = new ArrayList<>();

        if (m_filesLoggerPath != null) {
            // A null entry ends the scan, so any files after it in the array are ignored.
            for (File fileLogger : m_filesLoggerPath) {
                if (fileLogger == null) {
                    break;
                }

                long lastModified = fileLogger.lastModified();
                long diff = WeFiTimeType.currentTimeMillis() - lastModified;
                // Example: a file changed 30 hours ago gives a diff of 108,000,000 ms, above the
                // 86,400,000 limit, so it is skipped.
                if (diff < ZIPPED_FILE_LAST_MODIFY_ALLOWED) {
                    try {
                        // The authority is the package name plus .provider and must match a
                        // FileProvider declared with that authority; a failure skips only this
                        // file.
                        Uri uri = FileProvider.getUriForFile(m_appInfo.getContext(), m_appInfo.getContext().getApplicationContext().getPackageName() + ".provider", fileLogger);

                        // Inserting at the front reverses the array order among the attached logs.
                        loggers.add(0, uri);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }

        loggers.addAll(urisAttached);
        try {
            // The summary file's share URI is added last, after the log files; if it cannot be
            // obtained, the mail goes without it.
            Uri uriFileForSummary = saveFileUseCase.invokeGetFileForShare(m_appInfo.getContext().getApplicationContext().getPackageName(), SingleWeFiApp.getInstance().App(), "_WeFi_Data.txt");
            loggers.add(uriFileForSummary);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The chooser is offered even when no log file qualified.
        email(m_appInfo.getMailAddress(), m_appInfo.getMailCCAddressList(), m_appInfo.getMailSubject(), loggers);

        if (m_handler != null) {
            m_handler.sendEmptyMessage(FINISH_MSG);
        }
    }

    /**
     * Make a zip file from the log files
     *
     * @param logDir The directory that the log files are saved to
     * @return Uri of the zip file
     */
    private Uri prepareLogFileForSending(File logDir) {
        OutputStreamWriter writer = null;
        File zipDir;
        Uri logUri = null;
        try {
            long timestamp = WeFiTimeType.currentTimeMillis();
            zipDir = m_appInfo.getZipDirectory();
            // The name carries the current time, so each call makes a new archive and names of
            // equal length sort chronologically.
            File target = new File(zipDir, "wefi_logs_" + timestamp + ".txt.gz");

            if (target.exists()) {
                // replace
                target.delete();
            }

            FileOutputStream fileOut = new FileOutputStream(target);
            GZIPOutputStream zipOut = new GZIPOutputStream(fileOut);
            writer = new OutputStreamWriter(zipOut);
            // Saved files go first and the in-memory buffer last, so the text runs from oldest to
            // newest.
            pourAllLogsToZipFile(writer, logDir);
            // The LogListener lock keeps a dump from replacing the buffer while it is being
            // copied.
            synchronized (LogListener.UNSAVED_LOG_BUFFER_ACCESS) {
                pourCurrentLogBuffer(writer);
            }
            logUri = Uri.fromFile(target);
            // Pruning runs after the new archive exists, so the new archive counts toward the
            // limit.
            removeOldZipFiles(zipDir);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        // Null when opening or writing the archive threw before the URI was set.
        return logUri;
    }

    /**
     * Remove old zip files
     */
    private void removeOldZipFiles(File zipDir) {
        File[] zipFiles = zipDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("wefi_logs_") && name.endsWith(".txt.gz");
            }
        });

        if (zipFiles != null) {
            int numZipFiles = zipFiles.length;
            int maxFiles = m_appInfo.getMaxZipFiles();
            // Example: 7 archives with a limit of 5 are sorted oldest first, and indices 0 and 1
            // are deleted.
            if (numZipFiles > maxFiles) {
                // sort the list
                Arrays.sort(zipFiles);
                for (int n = 0; n < numZipFiles - maxFiles; ++n) {

                    File file = zipFiles[n];
                    Log.d(m_appInfo.getLogTag(), "delete old zip file: " + file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * Dump log buffer to log zip file
     */
    private void pourCurrentLogBuffer(OutputStreamWriter osw) {
        StringBuilder sbCurrentLog = LogListener.getUndumpedLog();
        try {
            osw.write(sbCurrentLog.toString());
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dump all logs to zip
     */
    private void pourAllLogsToZipFile(OutputStreamWriter osw, File logDir) {
        File[] logfiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("wefi_monitor.") && filename.endsWith(".gz");
            }
        });

        // Sorting puts wefi_monitor.0.gz first; rotation makes index 0 the newest, so walking
        // backwards writes the oldest file first.
        Arrays.sort(logfiles);

        // we want to dump older log first
        for (int n = logfiles.length - 1; n >= 0; --n) {
            pourFileToZip(osw, logfiles[n]);
        }
    }

    /**
     * Dump a log zip file to log zip file
     */
    private void pourFileToZip(OutputStreamWriter osw, File input) {
        InputStreamReader reader = null;
        try {
            FileInputStream fileIn = new FileInputStream(input);
            // Each saved file is decompressed and its text copied into the shared writer; a
            // failing file is skipped after its error is printed.
            GZIPInputStream zipIn = new GZIPInputStream(fileIn);
            reader = new InputStreamReader(zipIn);
            copyDataBetweenStreams(reader, osw);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Transfer data from one stream to the other
     */
    private void copyDataBetweenStreams(Reader reader, OutputStreamWriter osw) throws IOException {
        int charsRead;
        char[] buffer = new char[1024];
        while ((charsRead = reader.read(buffer)) != -1) {
            // valueOf copies the whole 1024-char buffer, but only the first charsRead characters
            // are appended; after a short read of 300, leftover characters from index 300 on are
            // ignored.
            osw.append(String.valueOf(buffer), 0, charsRead);
        }
    }

    /**
     * Email the required addresses with the attachment
     */
    private void email(String to, String[] cc, String subject, ArrayList<Uri> filePathList) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        emailIntent.setType("application/x-gzip");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        // cc must be non-null; an empty array leaves out the CC extra.
        if (cc.length > 0) {
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        ArrayList<String> body = new ArrayList<String>();
        body.add("Logs data");
        // The body is passed as a one-item string list rather than as a single string.
        emailIntent.putStringArrayListExtra(android.content.Intent.EXTRA_TEXT, body);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Uri filePath : filePathList) {
            uris.add(filePath);
            // Each URI is granted to this app's own package and to every activity that can handle
            // the intent; the handler lookup is repeated for each URI.
            m_appInfo.getContext().grantUriPermission(m_appInfo.getContext().getApplicationContext().getPackageName(), filePath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            List<ResolveInfo> resInfoList = m_appInfo.getContext().getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                m_appInfo.getContext().grantUriPermission(packageName, filePath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Starting an activity from a context that is not an Activity requires a new task, so both
        // the send intent and the chooser carry this flag.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooserIntent = Intent.createChooser(emailIntent, "Send mail...");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_appInfo.getContext().startActivity(chooserIntent);
    }
}
