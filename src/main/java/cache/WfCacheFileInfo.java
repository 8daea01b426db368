package cache;

import com.bratenor.net.TWfHttpResult;

/**
 *
 * Implements access to one file on the file system.
 * The file is of one of the supported types.
 *
 *
 */
public class WfCacheFileInfo implements WfCacheFileInfoItf
{

    /**
     * Holds one file's name, path, URL and download outcome. It has no setters, so values never
     * change after Create.
     */
    private WfCacheFileInfo(final String aFileName,
                            final String aFilePath,
                            final String aUrl,
                            TWfHttpResult aDownloadResult,
                            boolean aDownoadedNow)
    {
        mDownloadResult = TWfHttpResult.WF_HTTP_OK;
        mFileName=aFileName;
        mFilePath=aFilePath;
        mUrl=aUrl;
        mDownloadResult = aDownloadResult;
        mDownoadedNow = aDownoadedNow;
    }

    /**
     * aFilePath excludes the file name. aDownloadResult is stored as given, even when it is not
     * OK.
     */
    public static WfCacheFileInfo Create(final String aFileName,
                                         final String aFilePath,
                                         final String aUrl,
                                         TWfHttpResult aDownloadResult,
                                         boolean aDownoadedNow)
    {
        return new WfCacheFileInfo(aFileName, aFilePath, aUrl, aDownloadResult, aDownoadedNow);
    }


    // Attributes
    private String              mFileName;                  // Filename
    private String              mFilePath;                  // File path
    private String              mUrl;                       // Full URL
    private TWfHttpResult     mDownloadResult;            // Status returned by HTTP (actually, returned by the HTTP layer)
    private boolean             mDownoadedNow;              // true: file was downloaded in this current session; false: file was already dowanloaded in the past
    /**
     * Get the short name of the specified file type (without path or URL)
     */
    @Override
    public String GetFileName()
    {
        return mFileName;
    }



    /**
     * Get the full path of the specified file type (without the filename)
     */
    @Override
    public String GetFilePath()
    {
        return mFilePath;
    }



    /**
     * Get the URL of the specified file type from the server.
     */
    @Override
    public String GetUrl()
    {
        return mUrl;
    }



    /**
     * Get the status code obtained from server when trying to download this file
     * (used mainly if the status is other than "OK")
     */
    @Override
    public TWfHttpResult GetFileDownloadResult()
    {
        return mDownloadResult;
    }



    /**
     * Returns true if the file was newly downloaded from server as part of initialization
     * Returns false if the file was already on the file system
     */
    @Override
    public boolean WasDownLoadedNow()
    {
        return mDownoadedNow;
    }

}
