/*
 * Measures download throughput once per instance. Start marks the instance used and runs Measure
 * on a pool thread, which checks the main connection, opens the HTTP connection, reads for up to
 * the duration and hands Report a failure or a bits-per-second figure. The connection and the
 * cancelled flag are shared under the object's lock. This lets Cancel, from any thread, disconnect
 * a read in progress, and Report drops any outcome once cancelled.
 */
package com.bratenor.net.util;

import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Measures the download bandwidth: GETs the URL and reads the body for the given duration, or to
 * its end if that comes first, and divides the bits read by the time spent reading. The
 * measurement fails if the main connection is not (or stops being) the given one.
 */
public class WfBandwidthFinder
{
    private static final String module = "BandwidthFinder";
    /** less than this is too little to measure */
    private static final long MIN_BYTES = 16 * 1024;

    private final WfBandwidthFinderObserverItf mObserver;
    private HttpURLConnection mConnection;
    private boolean mStarted;
    private boolean mCancelled;

    public static WfBandwidthFinder Create(WfBandwidthFinderObserverItf observer)
    {
        return new WfBandwidthFinder(observer);
    }

    private WfBandwidthFinder(WfBandwidthFinderObserverItf observer)
    {
        mObserver = observer;
    }

    /** starts the measurement on its own thread; each finder measures once */
    public void Start(final String url, final long durationMilli, final TConnType connType,
                      final WfCurrentConnectionsStatusItf connectionStatus,
                      final WfUnknownItf platformData, final WfUnknownItf context) throws WfException
    {
        synchronized (this)
        {
            // Also refuses a finder cancelled before it started.
            if (mStarted || mCancelled)
                throw new WfException("Bandwidth finder already used");
            mStarted = true;
        }
        new WeFiRunnable(null, "WfBandwidthFinder")
        {
            @Override
            public void onRun()
            {
                Measure(url, durationMilli, connType, connectionStatus, platformData, context);
            }
        }.submitOnThreadPool();
    }

    /** stops the measurement; the observer hears nothing more */
    public void Cancel()
    {
        HttpURLConnection connection;
        synchronized (this)
        {
            mCancelled = true;
            connection = mConnection;
        }
        // Disconnects outside the lock, which makes a blocked read throw; Report then swallows the
        // resulting failure.
        if (connection != null)
            connection.disconnect();
    }

    private void Measure(final String url, long durationMilli, TConnType connType,
                         WfCurrentConnectionsStatusItf connectionStatus,
                         WfUnknownItf platformData, WfUnknownItf context)
    {
        TBandwidthFailure failure = null;
        long bps = 0;
        HttpURLConnection connection = null;
        try
        {
            // A wrong connection ends before OnConnecting, yet finally still reports
            // BWF_WRONG_CONN_TYPE.
            if (connectionStatus.GetMainConnection() != connType)
            {
                failure = TBandwidthFailure.BWF_WRONG_CONN_TYPE;
                return;
            }
            mObserver.BandwidthFinder_OnConnecting(url, connType, platformData, context);
            connection = (HttpURLConnection) new URL(url).openConnection();
            synchronized (this)
            {
                // Cancelled before the connection could be stored: finally disconnects it and
                // Report stays silent.
                if (mCancelled)
                    return;
                mConnection = connection;
            }
            // The duration doubles as connect and read timeout, clamped to int range and to at
            // least 1 ms, since 0 would mean no timeout. A duration of 0 gives 1, and
            // 5,000,000,000 gives Integer.MAX_VALUE.
            int timeout = (int) Math.max(1, Math.min(durationMilli, Integer.MAX_VALUE));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            // Connects and sends the request; a non-2xx status counts as BWF_URL_UNAVAILABLE.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
            {
                failure = TBandwidthFailure.BWF_URL_UNAVAILABLE;
                return;
            }
            InputStream in = connection.getInputStream();
            mObserver.BandwidthFinder_OnStartMeasuring(url, connType, platformData, context);
            long bytes = 0;
            // The clock starts after the headers and the OnStartMeasuring call, so connect time is
            // excluded.
            long start = Now();
            long elapsed = 0;
            byte[] buffer = new byte[8192];
            int n;
            // Elapsed is checked before each read, so at least one read happens and the last one
            // may run past the duration.
            while (elapsed < durationMilli && (n = in.read(buffer)) != -1)
            {
                bytes += n;
                elapsed = Now() - start;
            }
            in.close();
            // Rechecked because the main connection may have changed while reading. The rate is
            // bytes*8*1000/elapsed ms: 1,000,000 bytes in 2000 ms give 4,000,000. An elapsed of 0
            // counts as 1.
            if (connectionStatus.GetMainConnection() != connType)
                failure = TBandwidthFailure.BWF_WRONG_CONN_TYPE;
            else if (bytes < MIN_BYTES)
                failure = TBandwidthFailure.BWF_NOT_ENOUGH_DATA;
            else
                bps = bytes * 8L * 1000L / Math.max(1, elapsed);
        }
        catch (MalformedURLException | IllegalArgumentException | ClassCastException e)
        {
            // ClassCastException covers a URL whose connection is not an HttpURLConnection.
            failure = TBandwidthFailure.BWF_BAD_URL;
        }
        catch (UnknownHostException e)
        {
            failure = TBandwidthFailure.BWF_CANNOT_RESOLVE_HOST;
        }
        catch (ConnectException e)
        {
            failure = TBandwidthFailure.BWF_CONNECTION_REFUSED;
        }
        catch (SocketTimeoutException e)
        {
            failure = TBandwidthFailure.BWF_TIMEOUT;
        }
        catch (IOException e)
        {
            // The other I/O errors, including the one a Cancel causes, map to this.
            failure = TBandwidthFailure.BWF_CONNECTION_CLOSED_BY_PEER;
        }
        finally
        {
            // finally also runs on the early returns, so every Measure ends in exactly one Report.
            if (connection != null)
                connection.disconnect();
            Report(failure, bps, url, connType, platformData, context);
        }
    }

    private void Report(TBandwidthFailure failure, long bps, final String url, TConnType connType,
                        WfUnknownItf platformData, WfUnknownItf context)
    {
        synchronized (this)
        {
            if (mCancelled)
                return;
        }
        if (failure != null)
        {
            WfLog.Debug(module, "Bandwidth of " + url + " failed: " + failure);
            mObserver.BandwidthFinder_OnFailure(failure, connType, platformData, context);
        }
        else
        {
            mObserver.BandwidthFinder_OnSuccess(bps, connType, platformData, context);
        }
    }

    private static long Now()
    {
        return TimeGlobals.GetFactory().LocalTime();
    }
}
