/*
 * Persists per-realm user preferences in one CSV file under a given directory and keeps them in a
 * map keyed by realm id. The file is read once at construction: a version line, then one record
 * per realm. A read or parse failure is logged as a crash report and keeps the records loaded
 * before it. Changes go through OnSetAutoLogin or OnRemovePrefs, which rewrite the whole file only
 * when the map actually changed. Each load or sync opens its own file manager and closes the
 * reader or writer before the manager in a finally block.
 */
package com.bratenor.core.opn;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfCsvReader;
import com.bratenor.file.WfCsvWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class WfOpnRealmUserPrefsMgr {

    public static WfOpnRealmUserPrefsMgr Create(final String fileDirPath){
        WfOpnRealmUserPrefsMgr obj = new WfOpnRealmUserPrefsMgr();
        obj.Construct(fileDirPath);
        return obj;
    }

    private WfOpnRealmUserPrefsMgr(){
    }

    private void Construct(final String fileDirPath){
        mPrefs = BaseUtilExt.createMap();
        mFilePath = BuildFilePath(fileDirPath);
        Load();
    }

    /**
     * Plain concatenation, so fileDirPath has to end with a path separator already; "/data/" gives
     * "/data/realms_upref.csv".
     */
    private String BuildFilePath(final String fileDirPath){
        StringBuilder sb = new StringBuilder(fileDirPath);
        sb.append(FILENAME);
        return sb.toString();
    }

    /**
     * A missing file is not an error and leaves the map empty. Catching Throwable means a corrupt
     * file cannot stop construction of the manager.
     */
    private void Load(){
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        WfCsvReader reader = null;
        try{
            fileMgr.Open();
            //load the realm user prefs only if it exists
            if(fileMgr.FileExists(mFilePath)){
                reader = WfCsvReader.Create(fileMgr);
                reader.Open(mFilePath);
                DoLoad(reader);
            }
        } catch(Throwable exc){
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load realm user prefs mgr file", exc, exc.toString());
        } finally{
            Close(fileMgr, reader);
        }
    }

    /**
     * The reader or writer is closed before the file manager it was created on. Close errors from
     * the reader or writer are swallowed so the file manager still gets closed.
     */
    private static void Close(FileMgrItf fileMgr, WfCsvReader reader){
        Close(reader);
        Close(fileMgr);
    }
    private static void Close(FileMgrItf fileMgr, WfCsvWriter writer){
        Close(writer);
        Close(fileMgr);
    }
    private static void Close(FileMgrItf fileMgr){
        if(null != fileMgr){
            fileMgr.Close();
        }
    }
    private static void Close(WfCsvWriter writer){
        if(null != writer){
            try {
                writer.Close();
            } catch(Throwable exc){
            }
        }
    }
    private static void Close(WfCsvReader reader){
        if(null != reader){
            try {
                reader.Close();
            } catch(Throwable exc){
            }
        }
    }

    /**
     * The first record must be exactly the version line. Every later record is parsed as one
     * realm's prefs, and a later record with the same realm id replaces an earlier one. ReadRecord
     * returning null marks the end of the file.
     */
    private void DoLoad(WfCsvReader reader) throws Exception{
        ArrayList<String> fields = reader.ReadRecord();
        if ((null == fields) || (0 == fields.size())) {
            throw new Exception("Realm user prefs mgr: failed to read first line");
        }
        String version = fields.get(0);
        if (!(version.equals(VERSION_LINE))) {
            throw new Exception("Realm user prefs mgr: Bad version: " + version);
        }

        //read until EOF
        while (true) {
            fields = reader.ReadRecord();
            if(null == fields){
                break; //complete, EOF.
            }
            WfOpnRealmUserPrefs prefs = WfOpnRealmUserPrefs.CreateFromStringValues(fields);
            String realmId = prefs.RealmId();
            mPrefs.put(realmId, prefs);
        }
    }

    //
    // External Interface
    //
    public void OnSetAutoLogin(final String realmId, boolean isEnabled){
        // Only a real change rewrites the file; for example, setting true on a realm already
        // stored as true writes nothing.
        boolean dirty = SetAutoLogin(realmId, isEnabled);
        if(dirty){
            //write to disk
            Sync();
        }
    }
    public void OnRemovePrefs(final String realmId){
        boolean dirty = RemovePrefs(realmId);
        if(dirty){
            //write to disk
            Sync();
        }
    }
    private boolean RemovePrefs(final String realmId){
        WfOpnRealmUserPrefs prefs = mPrefs.get(realmId);
        if(null == prefs){
            return false;
        } else{
            mPrefs.remove(realmId);
            return true;
        }
    }
    /**
     * Returns whether the map changed: a new realm always counts as a change, an existing one only
     * when the flag differs.
     */
    private boolean SetAutoLogin(final String realmId, boolean isEnabled){
        WfOpnRealmUserPrefs prefs = GetPrefs(realmId);
        if(null == prefs){
            CreatePrefs(realmId, isEnabled);
        } else{
            if(prefs.AutoLogin() == isEnabled){
                return false;
            }
            prefs.SetAutoLogin(isEnabled);
        }
        return true;
    }

    //
    // Internal Access
    //
    private WfOpnRealmUserPrefs CreatePrefs(final String realmId, boolean isEnabled){
        WfOpnRealmUserPrefs prefs = WfOpnRealmUserPrefs.Create(realmId);
        prefs.SetAutoLogin(isEnabled);
        SetPrefs(prefs);
        return prefs;
    }
    private WfOpnRealmUserPrefs GetPrefs(final String realmId){
        return mPrefs.get(realmId);
    }
    public WfOpnRealmUserPrefsItf GetRealmUserPrefs(final String realmId){
        WfOpnRealmUserPrefs prefs = GetPrefs(realmId);
        return (prefs == null) ? null : (WfOpnRealmUserPrefs)prefs;
    }
    private void SetPrefs(final WfOpnRealmUserPrefs prefs){
        String realmId = prefs.RealmId();
        mPrefs.put(realmId, prefs);
    }

    /**
     * Rewrites the whole file from the map through Replace, with the version line first and then
     * one record per realm in map iteration order. A failure is logged and not rethrown, so the
     * caller's in-memory change stands even if the file was not fully written.
     */
    private void Sync(){
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        WfCsvWriter writer = null;
        try{
            fileMgr.Open();
            writer = WfCsvWriter.Create(fileMgr);
            writer.Replace(mFilePath);
            WriteVersionLine(writer);

            WfHashMapIterator<String, WfOpnRealmUserPrefs> it = CreateIterator();
            while(it.hasNext()){
                Map.Entry pairs = (Map.Entry)it.next();
                WfOpnRealmUserPrefs prefs = (WfOpnRealmUserPrefs)pairs.getValue();
                ArrayList<String> fields = prefs.ToCsvRecord();
                writer.WriteRecord(fields);
            }

        } catch(Throwable exc){
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load realm user prefs mgr file", exc, exc.toString());
        } finally{
            Close(fileMgr, writer);
        }
    }
    private static void WriteVersionLine(WfCsvWriter writer) throws IOException{
        ArrayList<String> verLine = new ArrayList<String>();
        verLine.add(VERSION_LINE);
        writer.WriteRecord(verLine);
    }

    private WfHashMapIterator<String, WfOpnRealmUserPrefs> CreateIterator(){
        return new WfHashMapIterator<String, WfOpnRealmUserPrefs>(mPrefs);
    }

    //
    // Members
    //
    static private String VERSION_LINE = "VERSION 1";
    static private final String FILENAME = "realms_upref.csv";

    private String mFilePath;
    private Map<String, WfOpnRealmUserPrefs> mPrefs;
}
