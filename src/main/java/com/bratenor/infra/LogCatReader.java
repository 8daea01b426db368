/*
 * Runs the logcat tool as a child process, reads its dump line by line and copies the matching
 * lines to a WeFiOutputStreamWriter. The name given at construction is only what toString returns.
 */
package com.bratenor.infra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Reads the current logcat buffer (logcat -d -v time) and writes each line that holds one of the
 * filters (lower case; the line is compared in lower case) to the writer, one line each.
 */
public class LogCatReader {

    private final String m_name;
    private final WeFiOutputStreamWriter m_writer;

    public LogCatReader(String name, WeFiOutputStreamWriter writer) {
        m_name = name;
        m_writer = writer;
    }

    public void readLogCat(String[] filters) throws IOException {
        // -d dumps the buffer and exits, so the read loop ends at end of stream instead of
        // following new log output.
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lowering with Locale.US keeps matching independent of the device locale, so 'I'
                // always becomes 'i'.
                String lower = line.toLowerCase(Locale.US);
                for (String filter : filters) {
                    // break writes a line only once, even when several filters match it.
                    if (lower.contains(filter)) {
                        m_writer.write(line + "\n");
                        break;
                    }
                }
            }
        } finally {
            // Runs even when the writer throws, closing the pipe and ending the child process.
            reader.close();
            process.destroy();
        }
    }

    @Override
    public String toString() {
        return m_name;
    }
}
