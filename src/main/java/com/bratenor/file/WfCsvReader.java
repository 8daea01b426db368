/*
 * Splits CSV records into fields, reading lines through a plain WfTextFileReader. A record is one
 * line unless a quoted field holds line ends, in which case following lines are joined to it. The
 * text of the whole record is kept for GetLastReadLine.
 */
package com.bratenor.file;

import java.io.IOException;
import java.util.ArrayList;

////////////////////////////////////////////////////////////////
//
// Reads comma-separated records written by WfCsvWriter: a
// field holding a comma, a quote or a line end is quoted,
// with its quotes doubled
//
////////////////////////////////////////////////////////////////
public class WfCsvReader {

    private final WfTextFileReader mReader;
    /**
     * The text of the record read last, over all its lines; null once the end of the file was
     * reached.
     */
    private String mLastReadLine;

    private WfCsvReader(final FileMgrItf fileMgr) {
        mReader = WfTextFileReader.Create(fileMgr);
    }

    public static WfCsvReader Create(final FileMgrItf fileMgr) {
        return new WfCsvReader(fileMgr);
    }

    public void Open(final String fullPath) throws IOException {
        mReader.Open(fullPath);
    }

    /** the fields of the next record; null at the end of the file */
    public ArrayList<String> ReadRecord() throws IOException {
        String line = mReader.ReadLine();
        if (line == null) {
            mLastReadLine = null;
            return null;
        }
        // Collects every line of the record, joined with '\n', for GetLastReadLine and for the
        // error text.
        final StringBuilder raw = new StringBuilder(line);
        final ArrayList<String> fields = new ArrayList<String>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (true) {
            // The end of a line inside quotes continues the field on the next line; otherwise it
            // ends the last field, so an empty line gives one empty field.
            if (i == line.length()) {
                if (quoted) {
                    // a quoted field goes on over the line end
                    line = mReader.ReadLine();
                    if (line == null) {
                        // A file that ends with a quoted field still open is not a whole record.
                        throw new IOException("CSV record ends inside quotes: " + raw);
                    }
                    raw.append('\n').append(line);
                    field.append('\n');
                    i = 0;
                    continue;
                }
                fields.add(field.toString());
                break;
            }
            final char c = line.charAt(i++);
            if (quoted) {
                if (c == '"') {
                    // A doubled quote inside quotes is one literal quote and a single one closes
                    // the quoting: "a""b",c gives a"b and c.
                    if (i < line.length() && line.charAt(i) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // Set only after the whole record was parsed, so it matches the fields returned.
        mLastReadLine = raw.toString();
        return fields;
    }

    /** the text of the record read last */
    public String GetLastReadLine() {
        return mLastReadLine;
    }

    public void Close() throws IOException {
        mReader.Close();
    }
}
