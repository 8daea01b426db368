/*
 * Keeps reported access points in a SQLite file, one row per BSSID with a time stamp. Create only
 * builds the file path from a root directory. OpenForUpdate must run before any read or change,
 * because every data method uses the handle it sets, and Close releases that handle. Rows are
 * added, read back as records, given new time stamps by BSSID, and pruned by age. Callers can
 * group changes with BeginTransaction, SetTransactionSuccessful and EndTransaction.
 */
package srvr;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.sqlite.WfSqliteValue;
import com.bratenor.types.Bssid;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A persistency layer for reported APs, keeping the BSSID and time stamp of each reported AP.
 */

public class WfReportedApDb {
    
    /**
     * Module name passed to the crash report when table creation fails.
     */
    private static final String mModule = "SrvrTlkr";
    // DB file name
    private static final String UNREPORTED_APS_FILE = "reportedAps.bin";
    // Should match the data model
    private static final String TBL_REPORTED_APS = "reportedAps";
    private static final String COL_BSSID = "bssid";
    private static final String COL_TIME_STAMP = "time_stamp";
    // The DB
    private WfSqliteDbItf mDb;
    /**
     * Full path of the database file, set once by Construct and then used for the existence check,
     * the open and the delete on failure.
     */
    private String mReportedApsFilename;
    /**
     * Creates the reported APs DB instance
     * @param rootDir the DB directory
     * @return the created instance or null in case of failure
     */
    public static WfReportedApDb Create(final String rootDir){
        // The constructor does nothing and Construct may throw, so any failure is reported and
        // turned into a null return instead of a half-built instance.
        WfReportedApDb unreportedApsDb = new WfReportedApDb(rootDir);
        try {
            unreportedApsDb.Construct(rootDir);
        }
        catch (Throwable e) {
            unreportedApsDb = null;
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create WfReportedApDb instance", e, "");
        }

        return unreportedApsDb;
    }

    private WfReportedApDb(final String rootDir) {
    }
  
    private void Construct (final String rootDir) throws WfException {
        mReportedApsFilename = BuildUnreportedApsFile (rootDir);
    }
    private String BuildUnreportedApsFile (final String rootDir) throws WfException {
        // The file name is appended with no separator of its own, so the final path depends on the
        // form NormalizeDir returns.
        String normDir = WeFiFileUtils.NormalizeDir (rootDir);               
        return (normDir + UNREPORTED_APS_FILE);
    }
    
    public void OpenForUpdate(FileMgrItf fileMgr) throws IOException, Exception {
        // A second open is rejected instead of replacing the first handle; a handle that reports
        // closed, or whose IsOpen throws, counts as not open.
        if (IsOpen()) {
            throw new IllegalStateException("File already open");
        }
        DoOpenForUpdate(fileMgr);
    }
    
    private void DoOpenForUpdate(FileMgrItf fileMgr) throws Exception {
        // WARNING: The module does not own the factory, we do not release it
        WfSqliteFactoryItf  factory = WfSqliteGlobals.GetFactory ();
        if(factory == null){
            throw new IllegalStateException(getClass().getSimpleName() + ": SQLite factory was not set");
        }
        // Will return false if the file does not exist
        boolean bExists = fileMgr.FileExists (mReportedApsFilename);
        // Open the DB, creating it if necessary 
        WfSqliteDbItf db = factory.OpenOrCreateWriteable (mReportedApsFilename);
        if (!bExists)
            CreateAllTabelsOrThrow (db,fileMgr);
        // mDb is assigned only after table creation succeeds, so a failed first open leaves the
        // instance closed.
        mDb = db;
    }
    
    public void Close() {
        if (null != mDb) {
            Close(mDb);
            mDb = null;
        }
    }
    
    /**
     * Errors while closing are ignored, so this can run in cleanup paths without hiding the
     * original failure.
     */
    private static void Close(WfSqliteDbItf db) {
        try {
            if ((null != db) && db.IsOpen()) {
                db.Close();
            }
        }
        catch (Exception e) {
        }
    }
    
    public ArrayList<WfReportedApRecord> GetRecordsList() throws Exception {
        ArrayList<WfReportedApRecord> result = new ArrayList<WfReportedApRecord>();
        WfSqliteCursorItf cur = null;
        String nullStr = WfStringUtils.NullString();
        cur = mDb.Query(TBL_REPORTED_APS, null, nullStr, nullStr, COL_TIME_STAMP, nullStr);
        try {
            while (cur.MoveToNext()) {
                WfReportedApRecord curRec = FromCursorToRecord(cur);
                result.add(curRec);
            }
        }
        finally {
            // The cursor is closed even if reading a row throws.
            cur.Close();
        }
        
        return result;
    }
    
    public void ChangeTimeStamp(WfReportedApRecord wr) throws Exception {
        Bssid bssid = wr.getBssid();
        // The BSSID is bound as a parameter to the bssid=? clause, so only the row keyed by that
        // BSSID changes, and an absent BSSID changes nothing.
        String where = CreateSingleWhereClause(COL_BSSID);
        ArrayList<String> whereArgs = CreateSingleWhereArgs(bssid);
        Map <String, WfSqliteValue> values = BaseUtilExt.createMap ();
        WfSqliteValue val = WfSqliteValue.CreateInteger(wr.getTimeStamp());
        values.put(COL_TIME_STAMP, val);
        mDb.DoUpdate(TBL_REPORTED_APS, values, where, whereArgs);
    }
    
    /**
     * bssid is the table's primary key, so this is for new access points only; an existing BSSID
     * should be updated with ChangeTimeStamp.
     */
    public void Add(WfReportedApRecord record) throws Exception {
        Map <String, WfSqliteValue> rowData = BaseUtilExt.createMap ();
        WfSqliteValue bssidVal = WfSqliteValue.CreateText(record.getBssid().toString());
        WfSqliteValue currTimeVal = WfSqliteValue.CreateInteger(record.getTimeStamp());
        rowData.put(COL_BSSID, bssidVal);
        rowData.put(COL_TIME_STAMP, currTimeVal);
        mDb.Insert(TBL_REPORTED_APS, rowData);
    }

    /**
     * Deletes rows stamped strictly earlier than the given value: 1000 gives the clause
     * time_stamp<1000, so a row stamped exactly 1000 is kept.
     */
    public void removeOldTimeStamp(long timeStamp) throws Exception {
        String where = GetWhereClose(COL_TIME_STAMP, "<", "" + timeStamp);
        mDb.Delete(TBL_REPORTED_APS, where);

    }
    
    public void Remove(WfReportedApRecord record) throws Exception {
        // Matches the BSSID as quoted text, so a BSSID with no row deletes nothing.
        String where = GetWhereClose(COL_BSSID, "=", "'" + record.getBssid().toString() + "'");
        mDb.Delete(TBL_REPORTED_APS, where);
    }
    
    public void RemoveAll() throws Exception {
        String nullStr = WfStringUtils.NullString();
        mDb.Delete(TBL_REPORTED_APS, nullStr);
    }
    
    /**
     * These three pass straight to the open handle and are meant to be called in this order around
     * a group of changes.
     */
    public void BeginTransaction() throws Exception {
        mDb.BeginTransaction();
    }
    
    public void SetTransactionSuccessful() throws Exception {
        mDb.SetTransactionSuccessful();
    }
    
    public void EndTransaction() throws Exception {
        mDb.EndTransaction();
    }
   
    private boolean IsOpen(){
        try {
            return ((null != mDb) && mDb.IsOpen());
        }
        catch (Exception e) {
            return false;
        }
    }
    
    private String CreateSingleWhereClause(final String columnName) {
        return (columnName + "=?");
    }
    
    private ArrayList<String> CreateSingleWhereArgs(Bssid bssid) {
        // The initial capacity of 0 affects only the first allocation; the list still grows to
        // hold the single argument.
        ArrayList<String> res = new ArrayList<String>(0);
        res.add(bssid.toString());
        return res;
    }
    
    private String GetWhereClose(final String cName, final String op, final String cValue) {
        String res = cName + op + cValue;
        return res;
    }

    private WfReportedApRecord FromCursorToRecord(WfSqliteCursorItf cur) throws Exception {
        WfReportedApRecord res = WfReportedApRecord.Create();
        // Columns are read by index, 0 then 1, which relies on the table's declared order of bssid
        // then time_stamp.
        Bssid bssid = Bssid.FromString(Col2String(cur, 0));
        long time = cur.GetInt64(1);
        res.setBssid(bssid);
        res.setTimeStamp(time);
        return res;
    }
    private String Col2String (WfSqliteCursorItf cur,int nColIdx) throws Exception {
        String res = cur.GetString (nColIdx);
        // A null text value becomes an empty string before it is parsed as a BSSID.
        res = (res != null) ? res : "";
        return (res);
    }
    
    /**
     * Creates all the necessary tables. If this method throws an exception, the database object is closed
     * and the DB file is deleted.
     */
    private void CreateAllTabelsOrThrow (WfSqliteDbItf db,FileMgrItf fileMgr) throws WfException,Exception {
        try {
            CreateAllTables (db);
        }
        catch (Throwable e) {
            // Close the DB before deleting its file
            Close (db);
            fileMgr.DeleteFile (mReportedApsFilename);
            WfLog.CreateCrashReport (TCrashReportType.CRT_EXCEPTION,mModule,e,": DoOpenForUpdate");
            throw (new WfException (getClass ().getSimpleName() + ": Failed to create table: " + e.toString()));
        }
    }
    
    private void CreateAllTables(WfSqliteDbItf db) throws Exception {
        String sql = CreateTableSql();
        db.ExecSql(sql);
    }
    
    /**
     * Produces CREATE TABLE reportedAps ( bssid TEXT PRIMARY KEY,time_stamp INTEGER NOT NULL);
     * which allows one row per BSSID and requires every row to have a time stamp.
     */
    private static String CreateTableSql() {
        String COMMA = ",";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE").append(" ");
        builder.append("TABLE").append(" ");
        builder.append(TBL_REPORTED_APS).append(" ");
        builder.append("(").append(" ");
        String col0 = COL_BSSID;
        String col0Type = "TEXT";  // strings up to 2G, stored as UTF-8
        String col0Extra = "PRIMARY KEY";
        builder.append(col0).append(" ").append(col0Type).append(" ").append(col0Extra);
        builder.append(COMMA);
        String col1 = COL_TIME_STAMP;
        String col1Type = "INTEGER";  // 64-bit integers
        String col1Extra = "NOT NULL";
        builder.append(col1).append(" ").append(col1Type).append(" ").append(col1Extra);
        builder.append(");");
        String res = builder.toString();
        return res;
    }
    
}
