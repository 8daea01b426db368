package dtct;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Collects src attribute values from HTML pages whose extension is in the configured set. Each
 * distinct file is queued once and handed out in order.
 */
public class WfHtmlExternalSourceLoadMgr implements WfHtmlExternalSourceLoadMgrItf
{
    //-----------------------------
    private static final String module = "SvcDtct";

    private static final String htmlExternalSourceAttribute = " src=\"";
    private Map<String, Integer> mSourceFileExtensions; // Map of file extensions including the '.' (set) 
    /**
     * Used as a set, so only key presence matters. It keeps files found on earlier pages from
     * being queued again.
     */
    private Map<String, Integer> mLoadedFiles;
    private ArrayList<String> mFilesToLoad;
    private int mFilesToLoadIndex; // Used by HasExternalSource and NextExternalSource
    private static Integer someValue = null;

    //-----------------------------
    public static WfHtmlExternalSourceLoadMgr Create( ArrayList<String> aExternalSourcesLoadExt)
    {
        // Must be non-null before Construct runs, because membership is tested with get(...) !=
        // null and a null value would read as absent.
        if (someValue == null) someValue = new Integer(0);
        WfHtmlExternalSourceLoadMgr mgr = new WfHtmlExternalSourceLoadMgr();
        mgr.Construct(aExternalSourcesLoadExt);

        return mgr;
    }

    //-----------------------------
    private WfHtmlExternalSourceLoadMgr()
    {
    }

    private void Construct(ArrayList<String> aExternalSourcesLoadExt)
    {
        // Extensions are matched as given, including the leading '.', e.g. ".js". A null list
        // leaves the set empty, so nothing is ever queued.
        mSourceFileExtensions = BaseUtilExt.createMap();
        if (aExternalSourcesLoadExt != null)
        {
            for (int i = 0; i < aExternalSourcesLoadExt.size(); i++)
            {
                String s = aExternalSourcesLoadExt.get(i);
                mSourceFileExtensions.put(s, someValue);
                WfLog.Debug(module, new StringBuilder("External source extension: ").append(s));
            }
        }

        mLoadedFiles = BaseUtilExt.createMap();
        mFilesToLoad = new ArrayList<String>();
    }

    @Override
    public void CheckHtmlPageForExternalSrouces(final String aHtmlPage)
    {
        if (aHtmlPage == null)
            return;

        WfLog.Debug(module, "Checking TML page for external sources...");

        String file;
        final int SUBSTRING_SIZE = 6; // Length of htmlExternalSourceAttribute
        int length = aHtmlPage.length();
        int index;
        int endIndex = 0;
        // Each pass resumes one character past the closing quote of the previous attribute.
        for (int searchIndex = 0; searchIndex < length; searchIndex = endIndex + 1)
        {
            int indexInPage = aHtmlPage.indexOf(htmlExternalSourceAttribute, searchIndex);
            if (indexInPage == -1) break;

            // Skips the whole " src=\"" match, so for ` src="a.js"` index is the position of 'a'.
            index = indexInPage + SUBSTRING_SIZE;
            endIndex = index;

            // Go over all double quotes that don't have a escape character before them. 
            // If the next " isn't preceded by an escape, its the end of the tag sub-string closing quote.
            // The first char in the substring is the opening quote.
            // Example:
            //  <script type="text&#x2F;javascript" src="cdn.optimizely.com/something" async="" 
            //      >dfsdfsd<\/script>
            while(endIndex < length){
                endIndex++;
                endIndex = aHtmlPage.indexOf("\"", endIndex);
                if (endIndex == -1) break;
                if (aHtmlPage.charAt(endIndex - 1) == '\\') continue; // escape character before nested quote, continue without renewing index

                // This is the closing quote of the tag. Prepare the sub-string and use it for our needs
                file = aHtmlPage.substring(index, endIndex);

                // The query string is cut before matching, so "lib.js?v=2" is checked and queued
                // as "lib.js".
                int i = file.indexOf('?');
                if (i > -1)
                    file = file.substring(0, i); // Don't support query parameters TODO use URI


                // Files are deduplicated across every page passed to this instance, because
                // mLoadedFiles is never cleared.
                if (FileRequestedByExtension(file) && !FileAlreadyLoaded(file)){
                    WfLog.Debug(module, new StringBuilder("Found external file in TML page: ").append(file));
                    mFilesToLoad.add(file);
                    mLoadedFiles.put(file, someValue); // TODO a set without value ..
                } // if
                break;
            } // inner while(...)

            if (endIndex == -1) // no closing quote in the rest of the page
                 break;

        } // outer for(...)

    }

    private boolean FileAlreadyLoaded(final String aFile)
    {
        return mLoadedFiles.get(aFile) != null;
    }

    private boolean FileRequestedByExtension(final String aFile) {
        String ext;
        // The extension starts at the last '.', so "app.min.js" yields ".js". A name with no '.'
        // is never requested.
        int extIndex = aFile.lastIndexOf('.');
        if (extIndex == -1) return false;

        ext = aFile.substring(extIndex);
        return (mSourceFileExtensions.get(ext) != null);
    }

    @Override // WfHtmlExternalSourceLoadMgrItf
    public boolean HasExternalSource()
    {
        if (mFilesToLoad == null)
        {
            WfLog.Debug(module, "HasExternalSource: mFilesToLoad=null");
            return false;
        }

        WfLog.Debug(module, new StringBuilder("HasExternalSource: index=").append(mFilesToLoadIndex).append(", files=").append(mFilesToLoad.size()));
        // The cursor only moves forward. Files queued by later page checks are still returned,
        // because they are appended after it.
        return (mFilesToLoadIndex < mFilesToLoad.size());
    }

    @Override // WfHtmlExternalSourceLoadMgrItf
    public String NextExternalSource()
    {
        // When the queue is exhausted this returns WfStringUtils.NullString() rather than
        // throwing.
        if (!HasExternalSource()) return WfStringUtils.NullString();

        String res = mFilesToLoad.get(mFilesToLoadIndex++);
        WfLog.Debug(module, new StringBuilder("NextExternalSource: ").append(res));
        return res;
    }



}
