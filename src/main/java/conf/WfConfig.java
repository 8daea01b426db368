/*
 * Holds the process-wide configuration tree as a list of branch suppliers, each owning the root
 * key of one path prefix. It resolves an absolute path by finding the supplier whose branch
 * prefixes it and then walking the remaining segments. Create must run once before GetInstance: it
 * builds the supplier list, migrates files from an older directory layout, lets the optional
 * initializer add branches, and then loads the mandatory ones. Typed getters swallow errors and
 * return the caller's default, while setters create missing keys and throw. Changes reported
 * through WfConfigNotify_OnChange go into mNotifQueue, and Activate asks that queue to notify
 * observers.
 */
package conf;

import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.wrap.WfConfigWrapper;
import conf.wrap.WfConfigWrapperItf;

import java.io.IOException;
import java.util.ArrayList;

/*
 * This class is the implementation of WfConfigItf. It is responsible for creating and using the following:
 * mSuppliers   - Array of WfConfigSupplier objects for branches.
 * mWefiRootDir - The root dir of WeFi on this device.
 *
 */
public class WfConfig implements WfConfigInternalItf, WfConfigNotifyItf {
    private final static String module = "WfConfig";
    /**
     * Set only at the end of Create, after Construct has returned. If construction fails it stays
     * null, and GetInstance keeps throwing.
     */
    private static WfConfigItf mTheInstance;
    private WfConfigNotifQueue mNotifQueue;      // Queue for items requiring notifications.
    private String mWefiRootDir;
    /**
     * Null until Construct runs. No branch in it is a string prefix of another, which lets
     * GetSupplier return the first match it finds.
     */
    private ArrayList<WfConfigSupplier> mSuppliers;
    private WfConfDefaultsItf mDefaults;


    /**
     * Throws NullPointerException instead of returning null when Create has not completed
     * successfully.
     */
    public static WfConfigItf GetInstance() {
        if (mTheInstance == null) {
            throw new NullPointerException("WfConfig was not initialized");
        }
        return mTheInstance;
    }


    /**
     * A second call throws IllegalStateException. WfConfigCritical.Create runs first. The root dir
     * is normalized once here and stored, so every later use of mWefiRootDir sees the normalized
     * form.
     */
    public static WfConfig Create(WfConfigInitItf externalInit, final String wefiRootDir, WfConfDefaultsItf defaults) throws WfException   {
        if (mTheInstance != null) {
            throw new IllegalStateException("WfConfig already created");
        }
        WfConfigCritical.Create();
        final String wefiRootDirProper = WeFiFileUtils.NormalizeDir(wefiRootDir);
        WfConfig ret =  new WfConfig(wefiRootDirProper);
        ret.Construct(externalInit, defaults);
        mTheInstance = ret;
        return ret;
    }


    /**
     * Returns null when no supplier serves the path or when a segment along it is missing.
     */
    @Override
    public WfConfigKeyItf GetItemByAbsolutePath(final String fullPath) throws WfException {
        return GetKeyByAbsolutePath(fullPath, false);
    }


    /**
     * Adds any missing sub keys along the path, and throws WfException when no supplier serves it.
     */
    @Override
    public WfConfigKeyItf CreateByAbsolutePath(final String fullPath) throws WfException {
        return GetKeyByAbsolutePath(fullPath, true);
    }


    @Override
    public boolean HasSupplier(final String branch) {
        WfConfigSupplier supplier = GetSupplier(branch);
        boolean ret = (supplier != null);
        return ret;
    }


    @Override
    public void AddSupplier(final String branch, WfConfigKeyItf root) throws WfException {
        // Validation throws IllegalArgumentException before the list is scanned.
        String branchProper = VerifyBranchValidityAndNormalize("AddSupplier", branch);
        int numSuppliers = mSuppliers.size();
        for (int i = 0; i < numSuppliers; ++i) {
            WfConfigSupplier supplier2 = mSuppliers.get(i);
            String path2 = supplier2.GetPath();
            // Refuses any branch that is a raw string prefix of an existing one, or the reverse,
            // including an exact duplicate. With "/net" present, both "/net/wifi" and "/network"
            // are refused.
            if (EitherBranchContainsTheOther(path2, branchProper)) {
                throw new IllegalArgumentException("AddSupplier: cannot add branch\":"+branch+"\", " +
                        "because it has a containment relation with another branch: \"" + path2 + "\".");
            }
        }
        WfConfigSupplier newSupplier = WfConfigSupplier.Create(branchProper, root);
        mSuppliers.add(newSupplier);
    }


    @Override
    public void Activate() {
        // Hands the changes queued by WfConfigNotify_OnChange to the queue's NotifyObservers,
        // which serves the observers registered through AddObserver.
        mNotifQueue.NotifyObservers();
    }


    private WfConfig(final String wefiRootDir) {
        mWefiRootDir = wefiRootDir;
        mSuppliers = null;
    }


    /**
     * Order matters here. mSuppliers must exist before externalInit calls AddSupplier on this
     * object. File migration runs before any branch is loaded, so moved files are in the root dir
     * by the time the mandatory branches load.
     */
    private void Construct(WfConfigInitItf externalInit, WfConfDefaultsItf defaults) throws WfException {
        mDefaults = defaults;
        mSuppliers = new ArrayList<WfConfigSupplier>();
        WfLog.Debug(module, "WfConfDefaults: " + defaults.toString());
        mNotifQueue = WfConfigNotifQueue.Create();
        HandleBackwardCompatibility();
        if (externalInit != null) {
            externalInit.WfConfigInit_InitBranches(this);
        }

        LoadAndVerifyMandatoryBranches(defaults.IsSslProtocol());
    }


    /**
     * Tests for a prefix using indexOf == 0. For example, "/a" and "/ab" count as related because
     * "/ab".indexOf("/a") is 0.
     */
    private static boolean EitherBranchContainsTheOther(final String one, final String other) {
        int indexofOneInOther = other.indexOf(one);
        int indexofOtherInOne = one.indexOf(other);
        return (indexofOneInOther == 0) || (indexofOtherInOne == 0);
    }


    /**
     * Validates and normalizes the path, then picks its supplier. An exact branch match returns
     * the supplier's root key; otherwise the rest of the path is walked via RecursiveGet.
     */
    private WfConfigKeyItf GetKeyByAbsolutePath(final String fullPath, boolean createIfNeeded) throws WfException {
        String fullPathProper =  VerifyBranchValidityAndNormalize("GetItemByAbsolutePath", fullPath);
        WfConfigKeyItf ret = null;

        // Get the supplier of the branch, if one is defined for this path.
        WfConfigSupplier supplier = GetSupplier(fullPathProper);
        if (supplier != null) {
            // a supplier exists for this branch.
            ret = supplier.GetRootKey();
            String branch = supplier.GetPath();
            // Length and separator come from the caller's fullPath, while RecursiveGet gets the
            // normalized path; the two differ only by a trailing slash. For "/conf/net" with
            // branch "/conf", index 5 is '/', so the walk starts at 6 with "net". For "/conf/",
            // the walk stops after the slash and returns the root key.
            int pathLen = fullPath.length();
            int nextIndex = branch.length();
            if (pathLen > nextIndex) {
                char separator = fullPath.charAt(nextIndex);
                if (separator != '/') {
                    throw new WfException("Path \"" + fullPath + "\" is not separated from branch \"" + branch + "\" by a '/'");
                }
                nextIndex += 1;
                if (pathLen > nextIndex) {
                    // Descend in the path to find the correct sub key
                    ret = RecursiveGet(ret, fullPathProper, nextIndex, createIfNeeded);
                }
            }
        } else {
            // No supplier for this branch
            if (createIfNeeded) {
                throw new WfException("Cannot create key \"" + fullPath + "\": No branch supplier was set for it");
            }
        }

        return ret;
    }


    /**
     * Walks one segment per iteration starting at branchEnd, opening each parent only around its
     * GetSub or CreateSub call. If a segment is missing and creation is off, ret becomes null and
     * the loop ends. For "/conf/net/wifi" from index 6, it reads "net", then "wifi" starting at
     * 10. Normalization guarantees no empty segment.
     */
    private WfConfigKeyItf RecursiveGet(WfConfigKeyItf item, final String fullPath, int branchEnd, boolean createIfNeeded) throws WfException {
        WfConfigKeyItf ret = null;
        int pathLen = fullPath.length();

        int subKeyBegin = branchEnd;
        while (subKeyBegin < pathLen && item != null) { // need to move further down the path in order to reach the correct key
            // extract subkey name
            int subKeyEnd = fullPath.indexOf('/', subKeyBegin);
            if (subKeyEnd < 0) {
                subKeyEnd = pathLen;
            }

            String subKeyName = fullPath.substring(subKeyBegin, subKeyEnd);

            // Go down one node in the path, to get the sub key
            try {
                item.Open();
                ret = item.GetSub(subKeyName);
                if ((ret == null) && createIfNeeded) {
                    ret = item.CreateSub(subKeyName);
                }
            }
            finally {
                // Close runs even when GetSub or CreateSub throws; the exception then propagates
                // to the caller.
                item.Close();
            }

            item = ret;
            // For the last segment subKeyEnd equals pathLen, so this moves past the end and the
            // loop stops.
            subKeyBegin = subKeyEnd + 1;    // we want to point to the next subkey name, after '/' (if exists)
        }

        return ret;
    }


    // Return the supplier which serves this branch (or null if none does).
    private WfConfigSupplier GetSupplier(final String fullPath) {
        // Matches only at a segment boundary: branch "/conf" serves "/conf" and "/conf/x" but not
        // "/config". Because AddSupplier keeps branches prefix-free, at most one supplier can
        // match.
        int numSuppliers = mSuppliers.size();

        for (int i = 0; i < numSuppliers; ++i) {
            WfConfigSupplier supplier = mSuppliers.get(i);
            String branch = supplier.GetPath();
            int nextIndex = fullPath.indexOf(branch);
            if ((nextIndex == 0)) {
                // The branch must match exactly or be followed by a '/'
                boolean exactMatch = (fullPath.length() == branch.length());
                if (exactMatch || fullPath.charAt(branch.length()) == '/') {
                    return supplier;
                }
            }
        }

        return null;
    }


    /**
     * A null branch throws NullPointerException at length(). An empty branch, one not starting
     * with '/', or one containing "//" throws IllegalArgumentException prefixed with txt. A single
     * trailing slash is removed: "/a/b/" becomes "/a/b", and "/" becomes the empty string.
     */
    private String VerifyBranchValidityAndNormalize(final String txt, final String branch) {
        if (branch.length() == 0) {
            throw new IllegalArgumentException(txt + ": Illegal branch length: 0");
        }
        final char startChar = '/';
        if (branch.charAt(0) != startChar) {
            throw new IllegalArgumentException(txt + ": Illegal branch\":" + branch + "\". " +
                    "Branch must start with a slash (" + startChar + ").");
        }
        final String problem = "//";
        int offset = branch.indexOf(problem);
        if (offset >= 0) {
            throw new IllegalArgumentException(txt + ": Illegal branch\":" + branch + "\". " +
                    "Branch must not contain two consecutive slashes (" + problem + ").");
        }

        StringBuilder sb = new StringBuilder(branch);
        int lastIndex = branch.length() - 1;
        boolean isLastIndexSlash = (branch.charAt(lastIndex) == '/');
        if (isLastIndexSlash) {
            // normalize branch removing a trailing slash.
            sb.setLength(sb.length() - 1);
        }
        String ret = sb.toString();
        return ret;
    }


    // Load mandatory branches.
    private void LoadAndVerifyMandatoryBranches(boolean isSslProtocol) throws WfException {
        // Passes this object in two parameter roles, together with the root dir and the SSL flag
        // taken from the defaults.
        WfCpInitConfig.LoadBranches(this, this, mWefiRootDir, isSslProtocol);
    }


    /**
     * Runs only when the marker file is absent from the root dir. It copies files from the root
     * dir's parent whose names start with the root dir's last component into the root dir itself.
     * For example, with '/' as separator, root "/data/wefi/" gives linuxRootDir "/data/" and
     * prefix "wefi", so "/data/wefiprefs" is copied to "/data/wefi/prefs".
     */
    private void HandleBackwardCompatibility() {
        int wefiRootLen = mWefiRootDir.length();
        if (wefiRootLen > 1) {  // root dir ends with a slash as well, but it's not a linux-compatible root dir, so it can be safely ignored.
            // Searching back from wefiRootLen - 2 skips the trailing separator, so this finds the
            // separator before the last path component.
            int slashIndex = mWefiRootDir.lastIndexOf(WeFiFileUtils.Slash(), wefiRootLen - 2);
            if (slashIndex >= 0) {
                // We have a valid linux root dir to work with
                final String linuxRootDir = mWefiRootDir.substring(0, slashIndex + 1);
                final String relFileNamePrefix = mWefiRootDir.substring(slashIndex + 1, wefiRootLen - 1); // remove trailing slash
                FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();
                final String bcMarkFileName = mWefiRootDir + "bc_4_3_0_47.ind";
                try {
                    fm.Open();
                    boolean backwardCompatibilityWasNeverChecked = !fm.FileExists(bcMarkFileName);
                    if (backwardCompatibilityWasNeverChecked) {
                        ArrayList<DirEntryElement> rootContents = fm.EnumFolderContents(linuxRootDir, TDirEntryFilter.FILES_ONLY);
                        MoveEntries(fm, rootContents, linuxRootDir, relFileNamePrefix);
                        MarkBcDone(fm, bcMarkFileName); // If this function fails, it will be tried again next time.
                    }
                }
                catch(Throwable th) {
                    WfLog.Warn(module, "Backward compatibility failed: " + th.toString()); // failure of backward compatibility will not cause the application to fail.
                }
                finally {                    
                    // Close runs on every path, including after a caught failure.
                    fm.Close();
                }
            }
        }
    }


    // Marks that backward compatibility did run on this phone. The indicator is a "bc_4_3_0_47.ind" file, if it exists.
    private static void MarkBcDone(FileMgrItf fm, final String bcMarkFileName) {
        // Failures are logged and swallowed here, so they never reach
        // HandleBackwardCompatibility's catch. writer.Close is skipped when Replace throws.
        WfBinFileWriter writer = WfBinFileWriter.Create(fm);
        try {
            writer.Replace(bcMarkFileName);
            writer.Close();
        }
        catch(Throwable th) {
            WfLog.Warn(module, "Failed to write BC indicator file " + bcMarkFileName + ": " + th.toString());
        }
    }


    /**
     * Copies every listed file before deleting anything. On full success the sources are deleted.
     * Otherwise every destination path is deleted, including ones never written; each failed
     * delete is logged, and the sources stay in place.
     */
    private void MoveEntries(FileMgrItf fileMgr, ArrayList<DirEntryElement> rootContents, final String linuxRootDir, final String relFileNamePrefix) {
        ArrayList<String> srcFiles = CreateStringList();
        ArrayList<String> dstFiles = CreateStringList();
        FillBadFileNames(fileMgr, rootContents, linuxRootDir, relFileNamePrefix, srcFiles, dstFiles);
        boolean copyFailed = false;
        try {
            Copy(fileMgr, srcFiles, dstFiles);
        }
        catch(Throwable th) {
            copyFailed = true;
        }
        if (!copyFailed) {
            Delete(fileMgr, srcFiles);
        }
        else {
            Delete(fileMgr, dstFiles);
        }
    }


    /**
     * Fills srcFiles and dstFiles as parallel lists, where index i in one pairs with index i in
     * the other. Only files whose names start with relFileNamePrefix are included. Each
     * destination keeps the rest of the name, placed under a folder named by the prefix inside
     * linuxRootDir.
     */
    private static void FillBadFileNames(FileMgrItf fileMgr, ArrayList<DirEntryElement> rootContents, final String linuxRootDir, final String relFileNamePrefix, ArrayList<String> srcFiles, ArrayList<String> dstFiles) {
        int numEntries = rootContents.size();
        for (int i = 0; i < numEntries; ++i) {
            DirEntryElement entry = rootContents.get(i);
            if (entry.IsFile()) {
                // This is a file. Does it begin with the wefi root dir prefix?
                String fileName = entry.GetName();
                int index = fileName.indexOf(relFileNamePrefix);
                if (index != 0) {
                    continue;   // irrelevant filename in linux-root dir.
                }
                int remainingNameLen = fileName.length() - relFileNamePrefix.length();
                if (remainingNameLen < 0) {
                    continue; // file name is shorter than the prefix
                }
                StringBuilder oldPathBuilder = new StringBuilder(linuxRootDir);
                oldPathBuilder.append(fileName);
                String remainingName = fileName.substring(relFileNamePrefix.length());
                StringBuilder newPathBuilder = new StringBuilder(linuxRootDir);
                newPathBuilder.append(relFileNamePrefix);
                newPathBuilder.append(WeFiFileUtils.Slash());
                newPathBuilder.append(remainingName);
                {
                    String oldPath = oldPathBuilder.toString();
                    srcFiles.add(oldPath);
                }
                {
                    String newPath = newPathBuilder.toString();
                    dstFiles.add(newPath);
                }
            }
        }
    }


    /**
     * Fails before copying anything if the two lists differ in size. Otherwise the first CopyFile
     * exception stops the loop and propagates, leaving earlier copies for MoveEntries to delete.
     */
    private static void Copy(FileMgrItf fileMgr, ArrayList<String> srcFiles, ArrayList<String> dstFiles) throws Exception {
        int numFiles = srcFiles.size();
        if (numFiles != dstFiles.size()) {
            throw new WfException("BC cannot copy files because of an internal error: srcList and dstList are of different sizes");
        }
        for (int i = 0; i < numFiles; ++i) {
            String src = srcFiles.get(i);
            String dst = dstFiles.get(i);
            fileMgr.CopyFile(src, dst);
        }
    }


    /**
     * Each IOException is logged and the loop continues, so one undeletable file does not stop the
     * rest. Other exception types propagate.
     */
    private static void Delete(FileMgrItf fileMgr, ArrayList<String> fileNames) {
        int numFiles = fileNames.size();
        for (int i = 0; i < numFiles; ++i) {
            String fileName = fileNames.get(i);
            try {
                fileMgr.DeleteFile(fileName);
            } catch (IOException e) {
                WfLog.Warn(module, "Failed to delete file " + fileName + ": " + e.toString());
            }
        }
    }


    private static ArrayList<String> CreateStringList() {
        ArrayList<String> ret = new ArrayList<String>();
        return ret;
    }


    @Override
    public WfConfigWrapperItf GetWrapper() {
        return WfConfigWrapper.Create(this);
    }


    @Override
    public WfConfigValueItf CreateValue(TConfigValueType valueType) {
        WfConfigValueItf ret = null;
        switch(valueType) {
            case CVT_INT32:
                ret = WfConfigValue.Create(0);
                break;
            case CVT_INT64:
                ret = WfConfigValue.Create(0L);
                break;
            case CVT_STRING:
                ret = WfConfigValue.Create("");
                break;
            default:
                throw new IllegalArgumentException();
        }
        return ret;
    }


    @Override
    public WfConfigNameValueItf CreateNameValue(final String name, WfConfigValueItf value) {
        return WfMemoryNameValue.Create(name, value);
    }


    @Override
    public void AddObserver(final String fullPath, WfConfigObserverItf observer) throws WfException {
        mNotifQueue.AddObserver(fullPath, observer);
    }


    @Override
    public void RemoveObserver(final String fullPath, WfConfigObserverItf observer) {
        mNotifQueue.RemoveObserver(fullPath, observer);
    }


    @Override
    public void SetBoolean(final String fullPath, final String valueName, boolean value) throws WfException {
        int i = (value ? 1 : 0);
        SetInt32(fullPath, valueName, i);
    }


    @Override
    public boolean GetBoolean(final String fullPath, final String valueName, boolean defaultValue) {
        int defaultInt = defaultValue ? 1 : 0;
        int iVal = GetInt32(fullPath, valueName, defaultInt);
        boolean ret = (iVal != 0);
        return ret;
    }


    @Override
    public boolean GetBoolean(final WfConfigKeyItf item, final String valueName, boolean defaultValue) {
        int defaultInt = (defaultValue ? 1 : 0);
        int iVal = GetInt32(item, valueName, defaultInt);
        boolean ret = (iVal != 0);
        return ret;
    }


    @Override
    public void SetInt32(final String fullPath, final String valueName, int value) throws WfException  {
        WfConfigKeyItf item = this.CreateByAbsolutePath(fullPath);
        item.Open();
        try {
            item.SetInt32(valueName, value);
        }
        finally {
            item.Close();
        }
    }


    @Override
    public int GetInt32(final String fullPath, final String valueName, int defaultValue) {
        WfConfigKeyItf item = null;
        int ret = defaultValue;

        try {
            item = GetItemByAbsolutePath(fullPath);
            if (item != null) {
                item.Open();
                Integer readVal = item.GetInt32(valueName);
                if (readVal != null) {
                    ret = readVal;
                }
            }
        }
        catch(Exception e) {
            WfLog.Warn(module, "Failed to get int32 at " + fullPath + ": " + e.toString());
        }
        finally {
            // item is non-null once lookup succeeded, so Close also runs when Open itself threw.
            if (item != null) {
                item.Close();
            }
        }

        return ret;
    }


    @Override
    public int GetInt32(final WfConfigKeyItf key, final String valueName, int defaultValue) {

        Integer readVal = null;
        int ret = defaultValue;
        try {
            if (key == null) {
                throw new NullPointerException("Attempted to get value " + valueName + " from Null key");
            }
            readVal = key.GetInt32(valueName);
            if (readVal != null) {
                ret = readVal;
            }
        }
        catch(Throwable e) {
            // KeyFullPath is used so that a null key does not throw again inside the handler.
            WfLog.Warn(module, "Failed to get int32 value (" + valueName + ") from " + KeyFullPath(key) + ": " + e.toString());
        }

        return ret;
    }


    @Override
    public void SetInt64(final String fullPath, final String valueName, long value) throws WfException {
        WfConfigKeyItf item = this.CreateByAbsolutePath(fullPath);
        item.Open();
        try {
            item.SetInt64(valueName, value);
        }
        finally {
            item.Close();
        }
    }


    @Override
    public long GetInt64(final String fullPath, final String valueName, long defaultValue) {
        WfConfigKeyItf item = null;
        long ret = defaultValue;

        try {
            item = GetItemByAbsolutePath(fullPath);
            if (item != null) {
                item.Open();
                Long readVal = item.GetInt64(valueName);
                if (readVal != null) {
                    ret = readVal;
                }
            }
        }
        catch(Exception e) {
            WfLog.Warn(module, "Failed to get int64 at " + fullPath + ": " + e.toString());
        }
        finally {
            if (item != null) {
                item.Close();
            }
        }

        return ret;
    }


    @Override
    public long GetInt64(final WfConfigKeyItf key, final String valueName, long defaultValue) {
        Long readVal = null;
        long ret = defaultValue;
        try {
            if (key == null) {
                throw new NullPointerException("Attempted to get value " + valueName + " from Null key");
            }
            readVal = key.GetInt64(valueName);
            if (readVal != null) {
                ret = readVal;
            }
        }
        catch(Throwable e) {
            WfLog.Warn(module, "Failed to get int64 value (" + valueName + ") from " + KeyFullPath(key) + ": " + e.toString());
        }

        return ret;
    }


    @Override
    public void SetString(final String fullPath, final String valueName, final String value) throws WfException {
        WfConfigKeyItf item = this.CreateByAbsolutePath(fullPath);
        item.Open();
        try {
            item.SetString(valueName, value);
        }
        finally {
            item.Close();
        }
    }


    @Override
    public String GetString(final String fullPath, final String valueName, final String defaultValue) {
        String readVal = defaultValue;
        WfConfigKeyItf item = null;

        try {
            item = GetItemByAbsolutePath(fullPath);
            if (item != null) {
                item.Open();
                readVal = item.GetString(valueName);
                if (readVal == null) {
                    readVal = defaultValue;
                }
            }
        }
        catch(Exception e) {
            WfLog.Warn(module, "Failed to get int64 at " + fullPath + ": " + e.toString());
        }
        finally {
            if (item != null) {
                item.Close();
            }
        }

        return readVal;
    }


    @Override
    public String GetString(final WfConfigKeyItf key, final String valueName, final String defaultValue) {
        String readVal = defaultValue;
        try {
            if (key == null) {
                throw new NullPointerException("Attempted to get value " + valueName + " from Null key");
            }
            readVal = key.GetString(valueName);
            if (readVal == null) {
                readVal = defaultValue;
            }
        }
        catch(Throwable e) {
            WfLog.Warn(module, "Failed to get string value (" + valueName + ") from " + KeyFullPath(key) + ": " + e.toString());
        }

        return readVal;
    }


    @Override
    public void WfConfigNotify_OnChange(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
        // Only adds the change to mNotifQueue. Observers are reached when Activate calls
        // NotifyObservers on that queue.
        mNotifQueue.AddItem(fullPath, oldValue, newValue);
    }


    // Get full path of key. If key is Null, return string "Null".
    private static String KeyFullPath(final WfConfigKeyItf key) {
        if (key == null) {
            return "Null";
        }
        return key.GetFullPath();
    }


    @Override
    public WfConfDefaultsItf GetDefaults() {
        return mDefaults;
    }
}
