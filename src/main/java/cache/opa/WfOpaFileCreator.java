/*
 * Writes a fresh SQLite rules file through JDBC. OpenAndClean deletes any existing file, creates
 * the rules and globals tables and starts a transaction; AddRecord inserts one rule per call;
 * Close writes the globals row, commits and releases the connection. Calls must go OpenAndClean,
 * any number of AddRecord, then Close, because AddRecord and Close use the statement OpenAndClean
 * creates. GetTimestamp works only after a Close whose commit succeeded, and returns the
 * millisecond time stored in the globals row.
 */
package cache.opa;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates an OPA file.
 * File format is sqlite.<br>
 * delete the file if it exists
 * create tables
 * 
 * Then add records, commit, and close.
 * After file is closed you can query its associated timestamp
 * 
 * This class always starts with an empty (or non-existent) file.
 */
public class WfOpaFileCreator { 
    
    private String mFilePath;
    private Connection mConn;
    private Statement mStatement;
    private long mTimestamp;
    /**
     * Set by AddRecord and cleared by OpenAndClean and Commit; Commit runs executeBatch only while
     * it is set.
     */
    private boolean mRecordAdded = false; // Had records added since last update?

    
    public static WfOpaFileCreator Create(final String filePath) {
        return new WfOpaFileCreator(filePath);
    }
    
    private WfOpaFileCreator(final String filePath) {
        mFilePath = filePath;
    }
    
    /** Must be coupled with Close() */
    public void OpenAndClean() throws IOException, ClassNotFoundException, SQLException {
        // A connection left open by an earlier OpenAndClean without Close makes this throw;
        // CloseResources nulls mConn, so reopening after Close works.
        if (mConn != null) {
            throw new IllegalStateException("Already open");
        }
        // Reset so that GetTimestamp throws again until this new file has been closed.
        mTimestamp = 0;
        boolean success = false;

        File f = new File(mFilePath);
        if (f.exists()) {
            if (!f.isFile()) {
                throw new IOException("WfOpaFileCreator: " + f.getAbsolutePath() + " exists but not a file");
            }
            // A path that exists as a directory, or that cannot be deleted, fails before any
            // connection is opened.
            if (!f.delete()) {
                throw new IOException("WfOpaFileCreator: Failed to delete " + f.getAbsolutePath());
            }
        }
        try {
            // Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL;
            // a missing driver surfaces as ClassNotFoundException.
            Class.forName("org.sqlite.JDBC");
            mConn = DriverManager.getConnection("jdbc:sqlite:" + mFilePath);
            mStatement = mConn.createStatement();
            // Tables are created while auto-commit is on, since CreateRulesTable switches it on,
            // so they are committed before the transaction for records starts on the next line.
            CreateTables();
            mConn.setAutoCommit(false);
            success = true;
        } finally {
            // On any failure, the half-open statement and connection are released, leaving the
            // object ready for another OpenAndClean.
            if (!success) {
                CloseResources();
            }
        }
        mRecordAdded = false;
    }
    
    /** Commits, then closes. */
    public void Close() throws SQLException {
        try {
            // Close needs a prior successful OpenAndClean, since Commit uses mStatement and mConn;
            // resources are released even when the commit throws.
            Commit();
        } finally {
            CloseResources();
        }
    }

    /** Executes any pending batch, writes the globals row with a new
     * timestamp and commits.
     */
    private void Commit() throws SQLException {
        if (mRecordAdded) {
            mStatement.executeBatch();
            mRecordAdded = false;
        }
        long timeStamp = System.currentTimeMillis();

        // One globals row is inserted per Commit, and Close is its only caller, so a file gets one
        // row per open and close cycle.
        UpdateGlobals(timeStamp);
        
        // Commit everything
        mConn.setAutoCommit(true);
        
        // After we commit we can consider the timestamp as valid
        mTimestamp = timeStamp;
    }
    
    /** Closes the statement and the connection, ignoring errors. */
    private void CloseResources() {
        if (mStatement != null) {
            try {
                mStatement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            mStatement = null;
        }
        if (mConn != null) {
            try {
                mConn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            mConn = null;
        }
    }
    
    /**
     * Each insert runs at once inside the open transaction; a second rule with the same app_id and
     * net_id violates the rules primary key and throws SQLException.
     */
    public void AddRecord(final WfOpaRuleRecord rec) throws SQLException, Exception {
        if (rec == null) {
            throw new NullPointerException("WfOpaFileCreator: record is null");
        }
        final String sql = BuildInsertRecordSql(rec);
        mStatement.executeUpdate(sql);
        mRecordAdded = true;
    }
    
    public long GetTimestamp() {
        if (mTimestamp == 0) {
            throw new IllegalStateException("WfOpaFileCreator: Timestamp not available until file is created and closed");
        }
        return mTimestamp;
    }
    
    private void CreateTables() throws SQLException {
        CreateRulesTable();
        CreateGlobalTable();
    }
    
    private void UpdateGlobals(long gmtMillis) throws SQLException {
        final String sql = "INSERT INTO " + WfOpaCommon.TBL_GLOBALS + " (" + 
                WfOpaCommon.COL_DB_VER + "," + 
                WfOpaCommon.COL_TIMESTAMP + ")" +
            " VALUES (" +
                WfOpaCommon.DB_VERSION + "," + 
                gmtMillis +
            ");";
        mStatement.executeUpdate(sql);
    }
    
    private void CreateGlobalTable() throws SQLException {
        String sql = "CREATE TABLE " + WfOpaCommon.TBL_GLOBALS + " (" +
                WfOpaCommon.COL_DB_VER + " INTEGER NOT NULL," +
                WfOpaCommon.COL_TIMESTAMP + " INTEGER NOT NULL" +
            ");";
        mStatement.executeUpdate(sql);
    }
    
    /**
     * The primary key on app_id plus net_id allows one rule per app and network pair, and every
     * column except the two notification strings is NOT NULL.
     */
    private void CreateRulesTable() throws SQLException {
        mConn.setAutoCommit(true);
        final String sql =  "CREATE TABLE " + WfOpaCommon.TBL_RULES + "( " + 
                WfOpaCommon.COL_APP_NAME + " TEXT NOT NULL," +
                WfOpaCommon.COL_APP_ID + " TEXT NOT NULL," +
              WfOpaCommon.COL_NET_NAME + " TEXT NOT NULL," +
              WfOpaCommon.COL_NET_ID + " TEXT NOT NULL," +
                WfOpaCommon.COL_DELAY_SWITCH + " INTEGER NOT NULL," +
                WfOpaCommon.COL_NOTIFICATION + " INTEGER NOT NULL," +
                WfOpaCommon.COL_NOTIFICATION_TEXT + " TEXT," +
                WfOpaCommon.COL_NOTIFICATION_TITLE + " TEXT," +
                "PRIMARY KEY ( " +
                  WfOpaCommon.COL_APP_ID + "," +
                  WfOpaCommon.COL_NET_ID +
                " )" +
            ");";

        mStatement.executeUpdate(sql);
    }

    /**
     * Builds the insert with values written directly into the SQL text, in the listed column
     * order; string columns go through SqlStringValue, and the two enum columns must be non-null.
     */
    private String BuildInsertRecordSql(final WfOpaRuleRecord rec) throws Exception {
        final String sql = "INSERT INTO " + WfOpaCommon.TBL_RULES + " (" + 
                WfOpaCommon.COL_APP_NAME + "," + 
                WfOpaCommon.COL_APP_ID + "," + 
                WfOpaCommon.COL_NET_NAME + "," + 
                WfOpaCommon.COL_NET_ID + "," + 
                WfOpaCommon.COL_DELAY_SWITCH + "," + 
                WfOpaCommon.COL_NOTIFICATION + "," + 
                WfOpaCommon.COL_NOTIFICATION_TEXT + "," +
                WfOpaCommon.COL_NOTIFICATION_TITLE + 
            ")" +
            " VALUES (" + 
                SqlStringValue(rec.GetAppName()) + "," + 
                SqlStringValue(rec.GetAppId()) + "," + 
                SqlStringValue(rec.GetNetName()) + "," + 
                SqlStringValue(rec.GetNetId()) + "," + 
                GetDelaySwitchVal(rec) + "," + 
                GetNotificationVal(rec) + "," + 
                SqlStringValue(rec.GetNotificationText()) + "," + 
                SqlStringValue(rec.GetNotificationTitle()) + 
            ");";
        return (sql);
    }

    private static void ThrowValidation(final String msg) throws Exception {
        throw new Exception(msg);
    }

    /**
     * ThrowValidation always throws, so a null type stops here and FromEnumToInt is reached only
     * for a non-null value; the same pattern guards the delay switch below.
     */
    private int GetNotificationVal(final WfOpaRuleRecord rec) throws Exception {
        TOpaNotifType val = rec.GetNotification();
        if (val == null) {
            ThrowValidation("Notification type val is null");
        }
        return val.FromEnumToInt();
    }

    private int GetDelaySwitchVal(final WfOpaRuleRecord rec) throws Exception {
        TDelaySwitch val = rec.GetDelaySwitch();
        if (val == null) {
            ThrowValidation("DelaySwitch val is null");
        }
        return val.FromEnumToInt();
    }


    /**
     * Builds an SQL literal: null becomes unquoted NULL, text is cut at its first NUL character
     * and single quotes are doubled, so O'Hare followed by a NUL and more text becomes 'O''Hare'.
     */
    private static String SqlStringValue(final String val) {
        if (val == null) {
            return ("NULL");
        }
        String clean = RemoveTerminatingNulls(val);
        return ("'" + clean.replace("'", "''") + "'");
    }
    
    private static String RemoveTerminatingNulls(final String val) {
        // Cut the string at the first 0 character
        int pos = val.indexOf(0);
        if (pos < 0) {
            return (val);
        }
        return (val.substring(0, pos));
    }

}
