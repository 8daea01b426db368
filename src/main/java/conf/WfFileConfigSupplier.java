/*
 * Keeps a configuration branch in memory through the base supplier and mirrors it to one text
 * file, either plain or AES-CBC-PKCS5 encrypted. Create builds the supplier and runs Construct,
 * which parses the file into the base node dictionary; a missing file gives an empty branch, and a
 * file that fails to load gives an empty branch and is deleted. Writing happens in Persist,
 * reached from Sync or from ChildIsClosed when the last open child closes and no load is running.
 * Persist rewrites the whole file as bracketed path headers, each followed by "name = T/value"
 * lines, while holding the global config lock shared with the nodes.
 */
package conf;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TEncType;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Configuration supplier to persist config entries to file system.
 * Loads the whole stored tree structure upon Construct() from persistent storage.
 * Persists entire config data tree when all child nodes are closed and it is dirty
 */
class WfFileConfigSupplier extends WfMemoryConfigSupplier {

    private static final String  mModule = "WfConfig";

    /**
     * Only PLAIN and AES_CBC_PKCS5 are handled; any other value makes both loading and persisting
     * throw WfException.
     */
    private TEncType mEncType;              // encryption type for file operations
    private String  mFileName;              // file persisting this config entry
    /**
     * Set just before parsing and reset by CloseReadFile on every load path, so a child closing
     * during the load cannot trigger a write of a partly read tree.
     */
    private boolean mLoading;               // loading current file? prevents persisting
    /**
     * This is the same global lock every WfMemoryConfigNode uses, so a write excludes concurrent
     * edits to any node.
     */
    private WfConfigCritical  mConfigCritical;    // access the main lock

    /**
     * The constructor only stores fields, so instances must come from here. Load failures are
     * absorbed inside Construct; exceptions reach the caller only from base construction or from
     * opening the file manager.
     */
    public static WfFileConfigSupplier Create(WfConfigItf config, WfConfigNotifyItf changeNotifier,
                                              String wefiRootDir, String fileName, String rootPath, TEncType encType)
            throws IOException, WfException
    {
        WfFileConfigSupplier supplier = new WfFileConfigSupplier(config, changeNotifier, wefiRootDir, fileName,
                rootPath, encType);
        supplier.Construct();
        return supplier;
    }

	/**
	 * Persist configuration data immediately (if dirty)
	 */
    public void Sync() throws IOException, WfException {
        // synchronously persist data
        Persist();
    }

    @Override
    public int ChildIsOpened() {
        return super.ChildIsOpened();
    }

    @Override
    public int ChildIsClosed() {
        int refs;
        // The reference count change and the write share one lock, so no child can reopen and edit
        // between the count reaching zero and the dump.
        synchronized (mConfigCritical) {
            refs = super.ChildIsClosed();
            if (refs == 0 && !mLoading) {
                // child nodes are all closed
                try {
                    // and there is something to persist
                    Persist();
                } catch (Exception e) {
                    // The error is logged and swallowed so that closing a node never fails.
                    // Persist skips clearing the dirty flag when it throws, so the next last close
                    // or Sync tries again.
                    WfLog.Err(mModule, "Exception during Persist(): " + e.toString());
                }
            }
            return refs;
        }
    }

    private void Construct() throws IOException, WfException {
        super.DoConstruct();

        WfTextFileReader tfile = null;
        // This runs before the try, so a failure to open the file manager propagates out of Create
        // instead of producing an empty branch.
        FileMgrItf fm = CreateFileMgr();
        boolean loadOK = true;
        boolean deleteFile = false;
        try {
            // A missing file takes the FileNotFoundException path: empty branch, and nothing is
            // deleted.
            if (!fm.FileExists(mFileName))
                throw new FileNotFoundException();
            if (mEncType == TEncType.PLAIN) {
                    tfile = WfTextFileReader.Create(fm);
            } else if (mEncType == TEncType.AES_CBC_PKCS5) {
                    tfile = WfTextFileReader.CreateEncrypted(fm);
            } else {
                throw new WfException("Encryption type " + mEncType + " not supported by config supplier");
            }
            tfile.Open(mFileName);
            // Set only after Open succeeds; the finally block clears it on every path.
            mLoading = true;
            ReadConfigFile(tfile);
            // reset dirty flag set while reading
            ClearDirtyFlag();
        } catch (FileNotFoundException e) {
            loadOK = false;
            WfLog.Debug(mModule, "Cannot find file " + mFileName + ". Creating empty branch: " + GetPath());
            // create empty structure
            ResetContents();
        } catch (Exception e) {
            // Every other failure, including an unsupported encryption type or a parse error,
            // resets the branch and marks the file for deletion.
            loadOK = false;
            WfLog.Err(mModule, "Parsing error in file " + mFileName + ": " + e.toString() + ". Creating empty branch: " + GetPath());
            ResetContents();
            // the invalid file is deleted on close
            deleteFile = true;
        } finally {
            // close and deallocate file
            CloseReadFile(fm, tfile, deleteFile);
        }

        // success log
        if (loadOK)
            WfLog.Debug(mModule, "Loaded config file: \"" + RelativeFileName() + "\"");
    }

    /**
     * The parser fills the base class's own node map directly, under paths rooted at GetPath().
     */
    private void ReadConfigFile(WfTextFileReader tfile) throws IOException, WfException {

        Map<String, WfConfigKeyItf> dictionary = GetNodes(); // get main dictionary by base class
        WfConfigFileParser parser = WfConfigFileParser.Create(tfile, GetPath(), dictionary);
        parser.Parse();
    }

    private WfFileConfigSupplier(WfConfigItf config, WfConfigNotifyItf changeNotifier,
                                 String wefiRootDir, String fileName, String rootPath, TEncType encType) {
        // The file path is a plain concatenation, so the directory string must end with its own
        // separator.
        super(rootPath, config, changeNotifier);
        // store file name
        mFileName = wefiRootDir + fileName;
        mLoading = false;
        mEncType = encType;
        mConfigCritical = WfConfigCritical.mGlobalCritical;
    }

    /**
     * Writes config data to file if it is dirty
     */
    private void Persist() throws IOException, WfException {
        // If the writer throws, the finally block still closes it, but the dirty flag is not
        // cleared, so the data is written again on the next attempt. When nothing is dirty, only
        // the flag is cleared.
        synchronized (mConfigCritical) {

        if (IsDirty()) {
            WfTextFileWriter tfile = null;
            FileMgrItf fm = CreateFileMgr();
            try {
                if (mEncType == TEncType.PLAIN) {
                    tfile = WfTextFileWriter.Create(fm);
                } else if (mEncType == TEncType.AES_CBC_PKCS5) {
                    tfile = WfTextFileWriter.CreateEncrypted(fm);
                } else {
                    throw new WfException("Encryption type " + mEncType + " not supported by config supplier");
                }
                tfile.Replace(mFileName);
                DumpNodes(tfile);
            } finally {
                // Runs even after a failed write, so the writer and the file manager are always
                // closed and released.
                CloseWriteFile(fm, tfile);
            }
        }

        ClearDirtyFlag();

        }
    }

    /**
     * The Java monitor is reentrant, so taking the lock again inside Persist does not block. A
     * blank line goes only between keys: three keys give two blank lines and nothing after the
     * last one.
     */
    private void DumpNodes(WfTextFileWriter tfile) throws IOException, WfException {
        synchronized (mConfigCritical) {

        // get all keys
        ArrayList<WfConfigKeyItf> keyList = GetAllKeys();
        // process every key
        int len = keyList.size();
        for (int i = 0; i < len; ++i) {
            DumpNode(tfile, keyList.get(i));
            if (i < len-1) {
                // separate different keys by an empty line
                tfile.WriteLine("");
            }
        }

        }
    }

    /**
     * Each key is written as its "[fullPath]" header followed by one line per value, in the order
     * GetValues returns them.
     */
    private void DumpNode(WfTextFileWriter tfile, WfConfigKeyItf key) throws IOException, WfException {
        // dump header of this node
        String fullPath = key.GetFullPath();
        DumpHeader(tfile, fullPath);
        // dump all values
        ArrayList<WfConfigNameValueItf> valueList = key.GetValues();
        DumpValues(tfile, valueList);
    }

    private void DumpValues(WfTextFileWriter tfile, ArrayList<WfConfigNameValueItf> valueList) throws IOException {
        int len = valueList.size();
        for (int i = 0; i < len; ++i) {
            WfConfigNameValueItf nv = valueList.get(i);
            String name = nv.GetName();
            WfConfigValueItf value = nv.GetValue();
            // parse value type
            String valueType = GetTypeAsString(value);
            // get value as string
            String sValue = GetAsString(value);
            DumpSingleValue(tfile, name, valueType, sValue);
        }
    }

    /**
     * Any type other than the three listed returns null, which DumpSingleValue writes as the text
     * "null".
     */
    private String GetTypeAsString(WfConfigValueItf value) {
        String valueType = null;
        switch(value.GetType()) {
            case CVT_INT32: valueType = "I"; break;
            case CVT_INT64: valueType = "L"; break;
            case CVT_STRING: valueType = "S"; break;
        }
        return valueType;
    }

    /**
     * An INT32 value of 42 gives "42". A string ab gives "ab" with the quotes included, and its
     * content is placed between the quotes unchanged. A read failure or an unknown type returns
     * null.
     */
    private String GetAsString(WfConfigValueItf value) {
        String sValue;
        try {
            switch(value.GetType()) {
                case CVT_INT32:
                    Integer iValue = value.GetInt32();
                    sValue = iValue.toString();
                    break;
                case CVT_INT64:
                    Long lValue = value.GetInt64();
                    sValue = lValue.toString();
                    break;
                case CVT_STRING:
                    String stringValue = value.GetString();
                    sValue = "\"" + stringValue + "\"";
                    break;
                default: return null;
            }
        } catch (WfException e) {
            return null;
        }
        return sValue;
    }

    private void DumpSingleValue(WfTextFileWriter tfile, String name, String valueType, String value) throws IOException {
        // For example, name port with INT32 8080 gives "port = I/8080", and name host with string
        // h gives host = S/"h".
        String line = name + " = " + valueType + "/" + value;
        tfile.WriteLine(line);
    }

    private void DumpHeader(WfTextFileWriter tfile, String fullPath) throws IOException {
        tfile.WriteLine("[" + fullPath + "]");
    }

    /**
     * The returned manager is already open. The caller must close and release it, which
     * CloseReadFile and CloseWriteFile do. An IOException from opening is rethrown as WfException.
     */
    private FileMgrItf CreateFileMgr() throws WfException {
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        try {
            fileMgr.Open();
        } catch (IOException e) {
            throw new WfException(e.toString());
        }
        return fileMgr;
    }

    private static void ReleaseFileMgr(FileMgrItf fileMgr) throws WfException {
        if (fileMgr != null) {
            FileGlobals.GetFactory().ReleaseFileMgr(fileMgr);
        }
    }

    /**
     * Each step swallows its own IOException so that the later cleanup steps still run. Deletion
     * happens while the manager is still open, before it is closed and released.
     */
    private void CloseReadFile(FileMgrItf fileMgr, WfTextFileReader tfile, boolean deleteOnFail) {
        if (tfile != null) {
            try { tfile.Close(); } catch (IOException e) {}
        }
        if (fileMgr != null) {
            if (deleteOnFail)
                try { fileMgr.DeleteFile(mFileName); } catch (IOException e) {}
            fileMgr.Close();
            try { ReleaseFileMgr(fileMgr); } catch (WfException e) {}
        }
        mLoading = false;
    }

    /**
     * This is the write-side counterpart of CloseReadFile, with no deletion and no mLoading reset.
     */
    private static void CloseWriteFile(FileMgrItf fileMgr, WfTextFileWriter tfile) {
        if (tfile != null) {
            try { tfile.Close(); } catch (IOException e) {}
        }
        if (fileMgr != null) {
            fileMgr.Close();
            try { ReleaseFileMgr(fileMgr); } catch (WfException e) {}
        }
    }

    /**
     * Returns the text after the last separator from Slash(), or the whole name if there is none.
     * With '/', "dir/app.cfg" gives "app.cfg".
     */
    private String RelativeFileName() {
        int idx = mFileName.lastIndexOf(WeFiFileUtils.Slash());
        if (idx < 0)
            return mFileName;
        return mFileName.substring(idx + 1, mFileName.length());
    }

}
