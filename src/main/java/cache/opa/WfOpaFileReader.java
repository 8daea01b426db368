/*
 * Loads a rules file of the kind WfOpaFileCreator writes, entirely at creation. CreateLoadAndClose
 * records the file's local modification time, opens the database read-only, reads the globals row
 * and then every rule into a list, and closes the database. Any failure during that load becomes a
 * crash report and sets the error flag instead of throwing, so callers must check HasError before
 * trusting the version, timestamp or list. Open and Close from WfCacheFileItf do nothing, because
 * no database handle is held after loading.
 */
package cache.opa;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;

import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

public class WfOpaFileReader implements WfCacheFileItf {
    private static final String module = "OpaFile";

    private String mFullPath;
    private long mModificationTimeOnLocalFileSystem; 
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private boolean mKeepFlag;
    private boolean mErrorFlag;

    private int mDbVersion;
    private long mServerTimestamp;
    /**
     * Stays null when loading fails before the rules query, for example when the globals table is
     * empty.
     */
    private ArrayList<WfOpaRuleRecord> mOpaRecords;
    
    public static WfOpaFileReader CreateLoadAndClose(FileMgrItf fileMgr, final String fullPath) {
        WfOpaFileReader obj = new WfOpaFileReader(fullPath);
        obj.Construct(fileMgr);
        return (obj);
    }
    
    /**
     * A plain cast: null passes through, and any other WfCacheFileItf implementation causes
     * ClassCastException.
     */
    public static WfOpaFileReader UpCast(WfCacheFileItf opaFile) {
        return ((WfOpaFileReader)opaFile);
    }

    private WfOpaFileReader(final String fullPath) {
        mFullPath = fullPath;
    }
    
    private void Construct(FileMgrItf fileMgr) {
        try {
            mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
            LoadFile();
        } catch (Throwable e) {
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, e, ": Error loading " + WeFiComCacheUtils.GetRelativeName(mFullPath));
            SetError(true);
        }
    }

    private void LoadFile() throws Exception {
        // Globals are read first, so a file without a globals row fails before any rule is read;
        // CloseDb runs whether or not either load throws.
        WfSqliteDbItf db = OpenReadOnly();
        try {
            LoadGlobals(db);
            LoadOpaRecords(db);
        } finally {
            CloseDb(db);
        }
    }
 
    private void LoadOpaRecords(WfSqliteDbItf db) throws Exception {
        ArrayList<String> cols = RulesTableCols();
        String selection = WfStringUtils.NullString();
        String groupBy = WfStringUtils.NullString();
        String orderBy = WfStringUtils.NullString();
        String limit = WfStringUtils.NullString();
        // Logs the query before running it; groupBy is passed to the query but left out of the
        // logged text.
        WfLog.Debug(module, QueryLog(WfOpaCommon.TBL_RULES, cols, selection, orderBy, limit));
        WfSqliteCursorItf cursor = db.Query(WfOpaCommon.TBL_RULES, cols, selection, groupBy, orderBy, limit);
        WfLog.Debug(module, new StringBuilder("Got ").append(cursor.GetCount()).append(" OPA records from ")
                .append(GetRelativeName()).append(". Converting..."));
        try {
            DoLoadOpaRecords(cursor);
            WfLog.Debug(module, "OPA records converted"); 
        } finally {
            cursor.Close();
        }
    }

    private void DoLoadOpaRecords(WfSqliteCursorItf cursor) throws Exception {
        // The list is replaced on each load; its initial capacity of 0 simply grows as rows are
        // added.
        mOpaRecords = new ArrayList<WfOpaRuleRecord>(0);
        while (cursor.MoveToNext()) {
            WfOpaRuleRecord rec = CursorToRecord(cursor);
            mOpaRecords.add(rec);
        }
        LogList(mOpaRecords);
    }
    
    public ArrayList<WfOpaRuleRecord> GetOpaRecordsList() {
        return (mOpaRecords);    
    }

    /**
     * SafeSize guards against a null list, though DoLoadOpaRecords always passes the list it has
     * just built.
     */
    private static void LogList(ArrayList<WfOpaRuleRecord> list) {
        // Only at noise log level
        if (WfLog.mLevel >= 5) {
            int length = SafeSize(list);
            for (int i = 0; i < length; ++i) {
                WfOpaRuleRecord rec = list.get(i);
                WfLog.Noise(module, rec.toString());
            }
        }
    }

    private static int SafeSize(final ArrayList<WfOpaRuleRecord> lst) {
        if (lst == null) {
            return (0);
        }
        return (lst.size());
    }

    /**
     * An unknown delay-switch or notification code throws here, which aborts the whole load rather
     * than skipping the row.
     */
    private static WfOpaRuleRecord CursorToRecord(WfSqliteCursorItf cursor) throws Exception {
        // Column indices follow the order of RulesTableCols()
        WfOpaRuleRecord rec = WfOpaRuleRecord.Create(
                Col2String(cursor, 0),
                Col2String(cursor, 1),
                Col2String(cursor, 2),
                Col2String(cursor, 3),
                Col2TDelaySwitch(cursor, 4),
                Col2TOpaNotifType(cursor, 5),
                Col2String(cursor, 6),
                Col2String(cursor, 7)
                );
        return (rec);
    }

    private static TOpaNotifType Col2TOpaNotifType(WfSqliteCursorItf cursor, int index) throws Exception {
        int val = cursor.GetInt32(index);
        return (TOpaNotifType.FromIntToEnum(val));
    }

    private static TDelaySwitch Col2TDelaySwitch(WfSqliteCursorItf cursor, int index) throws Exception {
        int val = cursor.GetInt32(index);
        return (TDelaySwitch.FromIntToEnum(val));
    }

    /**
     * NULL columns, such as notification text or title that WfOpaFileCreator wrote as NULL, come
     * back as empty strings, so the strings passed to WfOpaRuleRecord.Create are never null.
     */
    private static String Col2String(WfSqliteCursorItf cursor, int index) throws Exception {
        String val = cursor.GetString(index);
        if (val == null) {
            return ("");
        }
        return (val);
    }

    /**
     * Changing this order requires changing the fixed indices that CursorToRecord reads.
     */
    private ArrayList<String> RulesTableCols() {
        ArrayList<String> cols = new ArrayList<String>();

        cols.add(WfOpaCommon.COL_APP_NAME);
        cols.add(WfOpaCommon.COL_APP_ID);
        cols.add(WfOpaCommon.COL_NET_NAME);
        cols.add(WfOpaCommon.COL_NET_ID);
        cols.add(WfOpaCommon.COL_DELAY_SWITCH);
        cols.add(WfOpaCommon.COL_NOTIFICATION);
        cols.add(WfOpaCommon.COL_NOTIFICATION_TEXT);
        cols.add(WfOpaCommon.COL_NOTIFICATION_TITLE);

        return (cols);
    }   
        
    /**
     * Produces text such as Asking query:
     * table=rules,cols=(app_name,app_id,...),selection=...,orderBy=...,limit=... for the debug
     * log.
     */
    private static String QueryLog(String tableName, ArrayList<String> cols, 
            String selection, 
            String orderBy, 
            String limit) {
        StringBuilder sb = new StringBuilder("Asking query: ");
        sb.append("table=");
        sb.append(tableName);
        sb.append(",cols=");
        AppendColumns(sb, cols);
        sb.append(",selection=");
        sb.append(selection);
        sb.append(",orderBy=");
        sb.append(orderBy);
        sb.append(",limit=");
        sb.append(limit);
        return (sb.toString());
    }
    
    /**
     * A list of a and b appends (a,b), and an empty list appends ().
     */
    private static void AppendColumns(StringBuilder sb, ArrayList<String> cols) {
        if (cols == null) {
            sb.append(WfStringUtils.NullString());
            return;
        }
        sb.append('(');
        int length = cols.size();
        for (int i = 0; i < length; ++i) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(cols.get(i));
        }
        sb.append(')');
    }
    
    private WfSqliteDbItf OpenReadOnly() throws Exception {
        WfSqliteFactoryItf fact = WfSqliteGlobals.GetFactory();
        if (fact == null) {
            throw new WfException("SQLite factory not set");
        }
        WfSqliteDbItf db = fact.OpenReadOnly(mFullPath);
        return (db);
    }
    
    /**
     * Errors on close are swallowed so they cannot replace an exception already thrown by the
     * load, or fail a load that succeeded.
     */
    private static void CloseDb(WfSqliteDbItf db) {
        if (db != null) {
            try {
                db.Close();
            } catch (Exception exc) {
                // Ignore. Never throws.
            }
        }
    }

    private void LoadGlobals(WfSqliteDbItf db) throws Exception {
        ArrayList<String> cols = GlobalTableCols();
        String selection = WfStringUtils.NullString();
        String groupBy = WfStringUtils.NullString();
        String orderBy = WfStringUtils.NullString();
        String limit = WfStringUtils.NullString();
        WfSqliteCursorItf cursor = db.Query(WfOpaCommon.TBL_GLOBALS, cols, selection, groupBy, orderBy, limit);
        try {
            // Only the first row is read and extra rows are ignored; indices 0 and 1 follow the
            // order of GlobalTableCols.
            if (!cursor.MoveToNext()) {
                throw new WfException("Globals table should contain a single row, but contains none");
            }
            mDbVersion = cursor.GetInt32(0);
            mServerTimestamp = cursor.GetInt64(1);
        } finally {
            cursor.Close();
        }
    }

    private ArrayList<String> GlobalTableCols() {
        ArrayList<String> cols = new ArrayList<String>();
        cols.add(WfOpaCommon.COL_DB_VER);
        cols.add(WfOpaCommon.COL_TIMESTAMP);
        return (cols);
    }
    
    /**
     * Returns 0 if loading failed before the globals row was read; WfOpaFileCreator writes
     * DB_VERSION, which is 1.
     */
    public int GetDbVersion() {
        return (mDbVersion);
    }

    
    @Override
    public void Open(FileMgrItf fileMgr) throws WfException {
    }

    @Override
    public int GetFileId() {
        return (0);
    }

    @Override
    public String GetFullPath() {
        return (mFullPath);
    }

    @Override
    public boolean HasError() {
        return (mErrorFlag);
    }

    @Override
    public void SetError(boolean error) {
        mErrorFlag = error;
    }

    @Override
    public String GetRelativeName() {
        return (WeFiComCacheUtils.GetRelativeName(mFullPath));
    }

    @Override
    public void Close() {
    }

    @Override
    public long GetServerTimeStamp() {
        // Returns 0 if loading failed before the globals row was read.
        return mServerTimestamp;
    }

    @Override
    public long GetModificationTimeOnLocalFileSystem() {
        return (mModificationTimeOnLocalFileSystem);
    }

    @Override
    public boolean GetKeepFlag() {
        return (mKeepFlag);
    }

    @Override
    public void SetKeepFlag(boolean keepFlag) {
        mKeepFlag = keepFlag;
    }
}
