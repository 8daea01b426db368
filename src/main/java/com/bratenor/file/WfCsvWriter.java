/*
 * Joins each list of fields into one CSV line and writes it through a plain WfTextFileWriter;
 * Replace must come first, and the new file replaces the old one only on Close.
 */
package com.bratenor.file;

import java.io.IOException;
import java.util.ArrayList;

////////////////////////////////////////////////////////////////
//
// Writes comma-separated records, one a line; see WfCsvReader
//
////////////////////////////////////////////////////////////////
public class WfCsvWriter {

    private final WfTextFileWriter mWriter;

    private WfCsvWriter(final FileMgrItf fileMgr) {
        mWriter = WfTextFileWriter.Create(fileMgr);
    }

    public static WfCsvWriter Create(final FileMgrItf fileMgr) {
        return new WfCsvWriter(fileMgr);
    }

    /** writes a new file that replaces the old one on Close */
    public void Replace(final String fullPath) throws IOException {
        mWriter.Replace(fullPath);
    }

    /** a null field is written empty */
    public void WriteRecord(final ArrayList<String> fields) throws IOException {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            final String f = fields.get(i) == null ? "" : fields.get(i);
            // Quotes only fields that hold a comma, quote or line end: x,y becomes "x,y" and say
            // "hi" becomes "say ""hi""".
            if (f.indexOf(',') >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0 || f.indexOf('\r') >= 0) {
                sb.append('"').append(f.replace("\"", "\"\"")).append('"');
            } else {
                sb.append(f);
            }
        }
        // An empty list writes an empty line, which WfCsvReader returns as one empty field.
        mWriter.WriteLine(sb.toString());
    }

    public void Close() throws IOException {
        mWriter.Close();
    }
}
