/*
 * Runs queued downloads one at a time. Enqueue inserts an item and calls StartNextIfIdle, which
 * moves the head into mCurrent and submits Download to a pool thread. Download asks the observer
 * for a timeout, fetches to disk, reports, and starts the next item. The queue, mCurrent and each
 * Item's flags and connection are shared under the manager's lock. CancelAllDownloads and
 * OnTimePolling stop the running item by setting a flag, then disconnect its connection outside
 * the lock.
 */
package com.bratenor.net.util;

import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Downloads files over HTTP(S), one at a time, in queue order, each into its destination path.
 * The traffic counts in the floodgate of the main connection, and no download starts while that
 * gate is closed. A download that runs past the time the observer allowed it is stopped on the
 * next OnTimePolling.
 */
public class WfHttpDownloadMgr
{
    private static final String module = "HttpDownload";
    /**
     * Stop-on-limit mode: a closed gate refuses each new download, and every chunk read is
     * counted.
     */
    private static final TFloodgation FLOODGATION = TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT;

    private final WfCurrentConnectionsStatusItf mConnectionStatus;
    private final WfHttpDownloadMgrObserverItf mObserver;
    private final ArrayList<Item> mQueue = new ArrayList<Item>();
    /**
     * The one running item, null when idle; it is set and cleared only under the lock, which keeps
     * downloads one at a time.
     */
    private Item mCurrent;

    private static class Item
    {
        final String mUrl;
        final String mPath;
        /**
         * GMT time from which OnTimePolling stops the download; Download sets it when it starts.
         */
        long mDeadline;
        /**
         * Stored under the lock so that Disconnect can cut a running transfer; null until Fetch
         * opens it.
         */
        HttpURLConnection mConnection;
        boolean mStopped;
        /**
         * Set by OnTimePolling so that the exception its disconnect causes reports WF_HTTP_TIMEOUT
         * instead of a general error.
         */
        boolean mTimedOut;

        Item(final String url, final String path)
        {
            mUrl = url;
            mPath = path;
        }
    }

    public static WfHttpDownloadMgr Create(WfCurrentConnectionsStatusItf connectionStatus, WfHttpDownloadMgrObserverItf observer)
    {
        return new WfHttpDownloadMgr(connectionStatus, observer);
    }

    private WfHttpDownloadMgr(WfCurrentConnectionsStatusItf connectionStatus, WfHttpDownloadMgrObserverItf observer)
    {
        mConnectionStatus = connectionStatus;
        mObserver = observer;
    }

    /**
     * Queues a download, locFromEnd places before the last ones: 0 appends, 1 goes before the
     * last queued item, and so on.
     */
    public void Enqueue(final String url, final String fullPath, int locFromEnd) throws WfException
    {
        if (url == null || url.length() == 0 || fullPath == null || fullPath.length() == 0)
            throw new WfException("Download needs a URL and a destination path");
        synchronized (this)
        {
            // Clamped to the queue. With 3 queued, 0 gives index 3 (append), 1 gives 2, 5 gives 0
            // (front), and -2 gives 3.
            int index = Math.max(0, Math.min(mQueue.size(), mQueue.size() - locFromEnd));
            mQueue.add(index, new Item(url, fullPath));
        }
        // Called outside the lock; it does nothing while a download is running.
        StartNextIfIdle();
    }

    /** drops the queued downloads and stops the running one, with no completion calls */
    public void CancelAllDownloads()
    {
        Item current;
        synchronized (this)
        {
            mQueue.clear();
            current = mCurrent;
            if (current != null)
                current.mStopped = true;
        }
        // The flag is set before disconnecting, so Download sees the stop and skips the completion
        // calls.
        Disconnect(current);
    }

    /** stops the running download once it is past its deadline */
    public void OnTimePolling(long nowGmtTime)
    {
        Item current;
        synchronized (this)
        {
            current = mCurrent;
            if (current == null || current.mStopped || nowGmtTime < current.mDeadline)
                return;
            current.mTimedOut = true;
        }
        WfLog.Debug(module, "Download timed out: " + current.mUrl);
        Disconnect(current);
    }

    private void StartNextIfIdle()
    {
        final Item item;
        synchronized (this)
        {
            // Checking idleness and taking the head under one lock keeps concurrent callers from
            // starting two downloads.
            if (mCurrent != null || mQueue.isEmpty())
                return;
            item = mQueue.remove(0);
            mCurrent = item;
        }
        new WeFiRunnable(null, "WfHttpDownloadMgr")
        {
            @Override
            public void onRun()
            {
                Download(item);
            }
        }.submitOnThreadPool();
    }

    private void Download(Item item)
    {
        // The observer's value, at least 1, serves as the deadline offset and as the connect and
        // read timeout, so it is in milliseconds.
        int timeout = Math.max(1, mObserver.WfHttpDownloadMgr_BeforeFileDownload());
        synchronized (this)
        {
            item.mDeadline = TimeGlobals.GetFactory().GmtTime() + timeout;
        }
        TWfHttpResult result = Fetch(item, timeout);
        // Any non-OK result, stopped ones included, deletes the possibly partial file.
        if (result != TWfHttpResult.WF_HTTP_OK)
            new File(item.mPath).delete();
        boolean stopped;
        boolean allDone;
        // mCurrent is cleared and the queue sampled in one step, so allDone reflects the queue at
        // the moment this download ended.
        synchronized (this)
        {
            stopped = item.mStopped;
            mCurrent = null;
            allDone = mQueue.isEmpty();
        }
        // A cancelled item gets no completion calls, but items enqueued later still start.
        if (stopped)
        {
            StartNextIfIdle();
            return;
        }
        WfLog.Debug(module, "Download of " + item.mUrl + ": " + result);
        mObserver.WfHttpDownloadMgr_OnDownloadComplete(item.mUrl, item.mPath, result);
        if (allDone)
            mObserver.WfHttpDownloadMgr_OnAllDownloadsComplete();
        else
            StartNextIfIdle();
    }

    private TWfHttpResult Fetch(Item item, int timeout)
    {
        // Read once, so all traffic of this download counts to the type that was main when it
        // started.
        TConnType connType = mConnectionStatus.GetMainConnection();
        HttpURLConnection connection = null;
        try
        {
            WfFloodgateException.ThrowIfClosed(FLOODGATION, connType);
            connection = (HttpURLConnection) new URL(item.mUrl).openConnection();
            synchronized (this)
            {
                // Stopped or timed out before the connection was stored, where Disconnect could
                // not reach it. Ends with WF_HTTP_GENERAL_ERROR before any request is sent.
                if (item.mStopped || item.mTimedOut)
                    return TWfHttpResult.WF_HTTP_GENERAL_ERROR;
                item.mConnection = connection;
            }
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
            {
                WfLog.Warn(module, "HTTP " + code + " for " + item.mUrl);
                return TWfHttpResult.WF_HTTP_GENERAL_ERROR;
            }
            File dest = new File(item.mPath);
            File dir = dest.getParentFile();
            // Creates missing parent folders; if the file still cannot be opened, FileOutputStream
            // throws and the result is a general error.
            if (dir != null)
                dir.mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try
            {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                    // Counted per chunk, so the bytes of a download that later fails are already
                    // counted.
                    WfNetGlobals.CountTraffic(FLOODGATION, connType, n, 0);
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            return TWfHttpResult.WF_HTTP_OK;
        }
        catch (SocketTimeoutException e)
        {
            return TWfHttpResult.WF_HTTP_TIMEOUT;
        }
        catch (ConnectException e)
        {
            return TWfHttpResult.WF_HTTP_CONNECTION_REFUSED;
        }
        catch (UnknownHostException e)
        {
            return TWfHttpResult.WF_HTTP_UNRESOLVED_HOST;
        }
        catch (IOException | WfException | RuntimeException e)
        {
            // A disconnect from OnTimePolling shows up as some I/O error, and this flag turns it
            // into a timeout.
            if (item.mTimedOut)
                return TWfHttpResult.WF_HTTP_TIMEOUT;
            WfLog.Warn(module, "Download of " + item.mUrl + " failed: " + e);
            return TWfHttpResult.WF_HTTP_GENERAL_ERROR;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    private void Disconnect(Item item)
    {
        HttpURLConnection connection = null;
        synchronized (this)
        {
            // item.mConnection is read under the lock; while it is still null, the flag check in
            // Fetch stops the download instead.
            if (item != null)
                connection = item.mConnection;
        }
        if (connection != null)
            connection.disconnect();
    }
}
