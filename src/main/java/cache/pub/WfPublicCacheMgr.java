package cache.pub;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;
import cache.WfCacheFileMgrObserverItf;
import cache.WfEncryptedCacheFilesMgr;
import cache.type.TPidFileType;

import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * Implements a Manager (container) for one or more public cache files.
 * We do not create any file, we just collect existing files.
 */
public class WfPublicCacheMgr extends WfEncryptedCacheFilesMgr {

    private static final int MAX_FILES_DEFAULT = 1;

    /**
     * A non-positive maxFiles falls back to a single file. Create is the only way to build one, so
     * Construct always runs before use.
     */
    public static WfPublicCacheMgr Create(int maxFiles, WfCacheFileMgrObserverItf ownerCallback) throws WfException {
        if (maxFiles <= 0)
            maxFiles = MAX_FILES_DEFAULT; // default

        WfPublicCacheMgr mgr = new WfPublicCacheMgr(maxFiles, ownerCallback);

        // Initialize the other members and Initial quality measurement of existing files
        mgr.DoConstruct();

        return mgr;
    }

    // -------------------------------------------------------------------------
    // Most of the functionality is taken from the base class.
    // We just need to be able to fetch a record from the cache by a given BSSID
    // -------------------------------------------------------------------------
    public WfPublicCacheBssidRecord GetFromCache(Bssid bssid) {
        // A reload gives the same null as a miss, so callers cannot tell the two apart.
        if (super.IsReloading())
            return null; // Ignore the cache while reloading

        ArrayList<WfCacheFileItf> all = GetFiles();
        int cnt = all.size();

        // Files are tried in the order GetFiles returns them, and the first record found wins.
        for (int ix = 0; ix < cnt; ix++) {
            WfCacheFileItf one = all.get(ix);
            WfPublicCacheFileReader pub = WfPublicCacheFileReader.UpCast(one);

            // Files already flagged with an error are skipped without a read attempt.
            if (pub.HasError())
                continue;

            WfPublicCacheBssidRecord ret = null;
            // A read failure in one file is only logged, and the search goes on to the next file.
            try {
                ret = pub.GetRecord(bssid);
            } catch (WfException ex) {
                // Most likely the file is corrupted
                WfLog.Warn(mModule, new StringBuilder("Failed to get public cache data for ").append(bssid.toString())
                        .append(": ").append(ex.toString()));
            }
            if (ret != null)
                return ret; // found one
        }
        return null; // not found
    }

    // -------------------------------------------------------------------------
    // Implementation of the WfCacheFilesMgr abstract functions
    // -------------------------------------------------------------------------
    @Override
    public boolean CaresAboutFile(final String fullFileName) {
        // Only public encrypted PID files are managed. Every other file type is ignored.
        TPidFileType pid = WeFiComCacheUtils.GetPidType(fullFileName);
        return (pid == TPidFileType.PFT_PUBLIC_ENCRYPTED);
    }

    @Override
    public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int ixFile, final String fullFileName)
            throws WfException {
        // The cipher is chosen per file index, while the key is shared by all files.
        return WfPublicCacheFileReader.CreateAndOpen(fileMgr, fullFileName, super.GetCipher(ixFile), super.GetKey());
    }

    @Override
    public String PrefixForDebug() {
        return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_PUBLIC_ENCRYPTED);
    }

    //-------------------------------private-------------------------------------------
    private static final String mModule = "CommCache";

    private WfPublicCacheMgr(int maxFiles, WfCacheFileMgrObserverItf ownerCallback) {
        // This is the base class intializaion
        super(maxFiles, ownerCallback);
    }

    private void DoConstruct() throws WfException {
        // this is the functionality of the base class that we need
        super.Construct();
    }

    /**
     * Every loaded file is accepted, with no extra check after loading.
     */
    @Override
    public boolean PostLoadValidity(WfCacheFileItf file, int ixFile) {
        return true;
    }
}
