/*
 * Runs a network speed test for an SDK client and reports latency, upload and download throughput,
 * radio conditions, location and device details. activate registers a connectivity receiver,
 * probes latency, schedules a TX sampler and starts upload traffic; when the upload reports done,
 * thirty parallel downloads generate incoming traffic. Samplers read interface byte counters every
 * 300 ms and store per-tick deltas in the shared SpeedTestData. The TX sampler's stop callback
 * starts the RX sampler. The RX stop callback takes a final latency, writes the data as JSON to
 * internal storage, fills in device and network fields and posts them for a score. A connectivity
 * change or a lost connection shuts the pools down and reports the test as canceled through the
 * client callback.
 */
package com.bratenor.engine.sdk.callback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.action.SdkDirectRunnable;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.ftp.GcsFileSender;
import com.bratenor.ftp.GcsPathGenerator;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.types.netscore.MeasurementReply;
import com.bratenor.util.base.WeFiTimeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the state of one test run. Pools, counters and timestamps are shared between the sampler
 * threads, the latency probe threads and the traffic generators.
 */
public class GetSpeedTestPingResultsRunnable extends SdkDirectRunnable {
    /**
     * Sampling period of both samplers in milliseconds. toKbPs scales a per-sample byte count to a
     * per-second rate with the factor 10/3, which equals 1000/300 and so matches this value.
     */
    public final static int TX_RX_SAMPLE_RATE_MILI_SEC = 300;

    /**
     * Log tag for every WfLog call in this class.
     */
    private static final String module = "SpeedTest";

    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG = "https://reports-qa.example/ProvideScoreByQOS";
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE = "https://reports.example/ProvideScoreByQOS";
    /**
     * Serialises sampler ticks so that the baseline, counters and phase handoff in
     * createRxTxMeasureThread are changed by one tick at a time, even across the TX and RX
     * executors.
     */
    private final Object mLock = new Object();
    /**
     * Serialises latency probes, which can start from activate, at the midpoint of each sampling
     * phase and at the end, so each probe's timing and callback run one at a time.
     */
    private final Object mLatencyLock = new Object();
    /**
     * Upper bound in milliseconds that checkLatency waits for its probe thread when asked to wait;
     * the probe itself may still finish later.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5000;
    /**
     * Client state captured at construction. calcNetworkScore reads its visible access point list
     * and its active cell and Wi-Fi details.
     */
    final WeFiExtendedState m_state;
    /**
     * Result object shared by every thread of the test. Samplers append samples, latency probes
     * set latency, and the whole object is serialised to the JSON file and to the score request.
     */
    SpeedTestData m_speedTestData;
    private final ConnectivityManager m_connectivityManager;
    /**
     * Milliseconds after generateRXData starts before the download pool is shut down. It is also
     * the base for each download's disconnect timer.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;
    /**
     * Evaluates to 10, so the TX phase records ten byte deltas after its baseline read.
     */
    static final int RUN_LIMIT_TX = Math.min(10, 10);
    /**
     * Number of parallel downloads in generateRXData and the number of byte deltas the RX phase
     * records.
     */
    private static final int RUN_LIMIT_RX = 30;
    /**
     * Floor in dBm for the interference level in getWifiRssnr, used when no other access point is
     * on a nearby frequency.
     */
    private static final int NOISE_MIN_VALUE = -100;
    /**
     * Counter reading taken in the current tick; it becomes the next baseline.
     */
    private long lastRxTxBytes = 0;
    /**
     * Largest frequency gap in MHz, inclusive, at which another scan result counts as
     * interference.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    /**
     * Counter reading from the previous tick. Zero means there is no baseline yet, so the next
     * tick only stores a reading. The TX stop callback resets it so the RX phase starts with a
     * fresh baseline.
     */
    volatile long prevRxTxBytes = 0;


    private static final int MAX_THREADS = 10;
    private static final int THREAD_NUMBER = 40;
    /**
     * Count of deltas recorded in the current phase, not a count of threads. It gives each sample
     * its 1-based index, ends the phase at the run limit and triggers the midpoint latency probe.
     */
    int threadNumber;
    /**
     * Sampler for each phase, a single-thread scheduled executor that is replaced each time a
     * phase starts.
     */
    ScheduledExecutorService poolMeasureRx;
    /**
     * Wall-clock start of each phase; the stop callbacks subtract it to get the phase duration.
     */
    long StartTimeRx;
    /**
     * End of the previous sample, used as the start of each sample's duration. Ticks in either
     * phase update both last-time fields together.
     */
    private long lastTimeRx;
    ScheduledExecutorService poolMeasureTx;
    long StartTimeTx;
    private long lastTimeTx;
    /**
     * System services resolved once in the constructor and used on every sampler tick.
     */
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    /**
     * Signal readings refreshed by updateSignalStrengthData on each tick and copied into every
     * sample.
     */
    private int rssi;
    private int ber;
    private int rssnr;
    private int rsrq;
    /**
     * Pool for the download traffic started by generateRXData.
     */
    private ScheduledExecutorService genRXdataPool;
    /**
     * Network type stored in samples: -1 on Wi-Fi, the telephony data network type on cellular
     * from API 24, otherwise 0.
     */
    private int cellType;

    /**
     * Captures the client state and creates the result object stamped with the current UTC time
     * and the local calendar time. The connectivity receiver is built here, but it is registered,
     * and given its stop callback, only in activate.
     */
    public GetSpeedTestPingResultsRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl) {
        super(clntId, clntsColl);
        m_state = clntsColl.state();
        m_speedTestData = new SpeedTestData();
        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        m_speedTestData.setLocTimeMillis(new GregorianCalendar().getTime().getTime());
        m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        m_context = SingleWeFiApp.getInstance().App();
        networkChangeReceiver = new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public final static int RX_TX_SPLIT = 4;
    final Context m_context;
    StatefulBroadcastReceiver networkChangeReceiver;

    /**
     * A null NetworkInfo, which getActiveNetworkInfo returns when there is no default network,
     * counts as unavailable.
     */
    private boolean isNetworkAvailable(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Shuts down both sampler pools when present. shutdown stops further scheduled ticks but does
     * not interrupt a tick that is already running.
     */
    final void shotDownMeasure() {
        if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
            poolMeasureTx.shutdown();
        }

        if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
            poolMeasureRx.shutdown();
        }
    }

    /**
     * Stops new download tasks from starting; downloads already reading keep going until their own
     * disconnect timers fire.
     */
    private void shotDownRXpool() {
        if (genRXdataPool != null && !genRXdataPool.isShutdown()) {
            genRXdataPool.shutdown();
        }
    }

    /**
     * Registers the receiver first so that a connectivity change at any later point cancels the
     * test. Its cancel callback marks the data as canceled and reports it through
     * OnSpeedTestPingDone. The first latency probe runs without waiting. MeasureRxTX returns once
     * the TX sampler is scheduled, and generateData then starts the upload traffic that the TX
     * phase measures.
     */
    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(networkChangeReceiver, intentFilter);
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestPingDone(m_speedTestData);
            }
        });

        checkLatency(clnt);
        // With no connection, checkLatency has already shut everything down and reported the
        // cancellation, so returning here keeps the samplers and traffic from starting.
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            return;
        }
        MeasureRxTX(clnt);
        generateData();
    }

    /**
     * Generates download traffic for the RX phase. Thirty tasks start 30 ms apart, and each
     * streams a file and discards what it reads, because only the interface byte counters are
     * measured.
     */
    private void generateRXData() {
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A random number in the query gives each request a distinct URL.
                        final String r = String.valueOf(new Random().nextInt());
                        final HttpURLConnection conn = (HttpURLConnection) new URL("https://speedtest-files.example/Public/SpdTst.bin?stsm=rand" + r).openConnection();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        // Each connection is cut 9000 - i*30 ms after its response opens. Task i
                        // starts i*30 ms late, so all downloads end close to 9000 ms after the
                        // first began; for example, task 10 starts at 300 ms and is cut 8700 ms
                        // after opening.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + finalI);
                                conn.disconnect();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX - finalI * 30);
                        // Reads until the stream ends or the timer disconnects it. Any exception,
                        // including one raised by the timed disconnect, is only logged in the
                        // catch.
                        String line = reader.readLine();
                        while (line != null) {
                            line = reader.readLine();
                        }
                    } catch (Exception e) {
                        WfLog.Debug(module, "shotDownRXThread:" + finalI + " " + e.getMessage());
                    }
                }
            }, i * 30, TimeUnit.MILLISECONDS);
        }

        // Stops scheduling after 9000 ms. By then every task has been scheduled, since the last
        // one starts at 870 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                shotDownRXpool();
            }
        }, POOL_SHUT_DOWN_DELAY_RX);
    }

    /**
     * Starts upload traffic through GcsFileSender with a 2 MiB size and the TX run limit, and
     * starts the download traffic when the sender reports done. Throwables are printed and
     * swallowed so activate returns normally.
     */
    private void generateData() {
        try {
            GcsPathGenerator gcsPathGenerator = new GcsPathGenerator("TA/TxConsumers");
            GcsFileSender gcsFileSender = new GcsFileSender(gcsPathGenerator.getPath(), 2 * 1024 * 1024, gcsPathGenerator);
            gcsFileSender.doMemTask(300, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module, "generateRXData");
                    generateRXData();
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Latency probe that does not wait, used from activate and at each phase midpoint.
     */
    private void checkLatency(final SdkClient clnt) {
        checkLatency(clnt, false);
    }

    /**
     * Measures latency on a background thread as the time to open a TCP connection to port 80.
     * Each successful probe sets latency, marks the data done and sends it through
     * OnSpeedTestPingDone, so the client can receive several done callbacks in one test. With no
     * connection it cancels the whole test through shutDownAll instead. When wait is true the
     * caller blocks for up to MAX_LATENCY_TIMEOUT ms.
     */
    @SuppressLint("MissingPermission")
    final void checkLatency(final SdkClient clnt, boolean wait) {
        NetworkInfo activeNetwork = m_connectivityManager.getActiveNetworkInfo();
        boolean isConnected = isNetworkAvailable(activeNetwork);
        if (!isConnected) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread portScanThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (mLatencyLock) {
                        long start = System.currentTimeMillis();
                        // The timed span covers host name resolution and the TCP handshake; no
                        // data is sent.
                        Socket socket = new Socket("latency-test.example", 80);
                        long end = System.currentTimeMillis();
                        long latencyMiliSec = end - start;
                        socket.close();
                        m_speedTestData.setLatency(latencyMiliSec);
                        try {
                            m_speedTestData.setIsDone(true);
                            clnt.callback().OnSpeedTestPingDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        WfLog.Debug(module, "latency milisec :" + latencyMiliSec);
                    }
                } catch (IOException ex) {
                    WfLog.Err(module, ex.getMessage());
                }
            }

        });
        portScanThread.start();
        if (wait) {
            try {
                portScanThread.join(MAX_LATENCY_TIMEOUT);
            } catch (InterruptedException e) {
                WfLog.Err(module, e.getMessage());
            }
        }
    }

    /**
     * Builds the chained samplers on a separate thread and joins it, so it returns once the TX
     * sampler is scheduled. The TX stop callback ends that phase, resets the shared counters and
     * starts the RX sampler; the RX stop callback finishes the test. Both callbacks run on their
     * sampler's thread while mLock is held, because createRxTxMeasureThread calls them inside its
     * synchronized block.
     */
    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final SdkClient clnt) {
        /*----check wifi or cell-----*/
        NetworkInfo activeNetwork = m_connectivityManager.getActiveNetworkInfo();
        boolean isConnected = isNetworkAvailable(activeNetwork);
        if (!isConnected) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread portScanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WfLog.Debug(module, "MeasureRxTX - run");

                /*----TX & latency-----*/
                shotDownMeasure();
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX, new StopPoolIntf() {
                    @Override
                    public void stop() {
                        if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
                            poolMeasureTx.shutdown();
                        }
                        // Resetting the count and the baseline makes the RX phase number its
                        // samples from 1 and take its first tick as a new baseline.
                        threadNumber = 0;
                        prevRxTxBytes = 0;
                        // Replaces the start-time marker set on the first TX tick with the phase
                        // duration in milliseconds.
                        m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis() - StartTimeTx);
                        /*----RX-----*/
                        if (poolMeasureRx != null) {
                            poolMeasureRx.shutdown();
                        }
                        poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                        poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
                                    poolMeasureRx.shutdown();
                                }
                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis() - StartTimeRx);
                                // After unregistering, later connectivity changes no longer cancel
                                // the test while the final latency, file and score steps run.
                                m_context.unregisterReceiver(networkChangeReceiver);
                                // Waits up to 5000 ms for a final latency probe so the saved JSON
                                // normally includes its value.
                                checkLatency(clnt, true);
                                Gson gson = new GsonBuilder().create();
                                // Saves the data under a name built from the current time, before
                                // calcNetworkScore adds the device, location and cell fields.
                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                calcNetworkScore(m_state);
                            }

                        }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
                    }
                }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
            }
        });
        portScanThread.start();

        try {
            portScanThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the tick that a sampler runs every 300 ms. The Thread serves only as a Runnable: the
     * executor calls its run method directly and never starts it. Each tick reads the byte counter
     * for the active network type, refreshes the signal readings and, after the first tick,
     * appends the delta since the previous tick and updates the average speed.
     */
    final Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPool) {
        return new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                synchronized (mLock) {
                    /*----rx----*/
                    if (isRx && m_speedTestData.getTotalRxTestMillisec() == 0) {
                        StartTimeRx = System.currentTimeMillis();
                        lastTimeRx = StartTimeRx;
                        m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                    }
                    /*----tx----*/
                    if (!isRx && m_speedTestData.getTotalTxTestMillisec() == 0) {
                        StartTimeTx = System.currentTimeMillis();
                        lastTimeTx = StartTimeTx;
                        m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                    }

                    TrafficMeasurement trafficData = null;
                    boolean isOnWifi = false;
                    ConnectivityManager cm = m_connectivityManager;
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        trafficData = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                        isOnWifi = true;
                    } else {
                        trafficData = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                    }


                    updateSignalStrengthData(isOnWifi);
                    // The first tick of each phase only records the counter as a baseline, so a
                    // phase needs its run limit plus one ticks. At 300 ms periods the TX phase
                    // ends about 3000 ms and the RX phase about 9000 ms after it starts.
                    if (prevRxTxBytes == 0) {
                        if (isRx) {
                            prevRxTxBytes = trafficData.getRxBytes();
                        } else {
                            prevRxTxBytes = trafficData.getTxBytes();
                        }
                    } else {
                        if (isRx) {
                            lastRxTxBytes = trafficData.getRxBytes();
                        } else {
                            lastRxTxBytes = trafficData.getTxBytes();
                        }
                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            // Sample fields are the 1-based index, the bytes moved since the
                            // previous tick, that interval in ms, then this tick's signal
                            // readings. For example, RX readings of 1,000,000 then 1,037,500 store
                            // 37,500, which toKbPs turns into 1000 kbps.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, (lastRxTxBytes - prevRxTxBytes), System.currentTimeMillis() - lastTimeRx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            // Download speed is recomputed on each tick as the average of all RX
                            // samples so far.
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        } else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, (lastRxTxBytes - prevRxTxBytes), System.currentTimeMillis() - lastTimeTx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }
                        prevRxTxBytes = lastRxTxBytes;
                        lastTimeTx = lastTimeRx = System.currentTimeMillis();
                        threadNumber++;
                        // Reaching the run limit hands over to the phase's stop callback while
                        // mLock is still held; for TX it starts RX, and for RX it finishes the
                        // test.
                        if (runLimit <= threadNumber) {
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs outside the lock. A latency probe starts when the count equals half the run
                // limit, which is 5 in the TX phase and 15 in the RX phase; the count reaches that
                // value only after a delta is recorded, so a baseline tick never triggers it.
                if (runLimit / 2 == threadNumber) {
                    checkLatency(clnt);
                }
            }
        });
    }


    /**
     * Extracts the byte counts of the samples in list order for the speed calculations.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> speedList) {
        List<Long> bytesList = new ArrayList<>();
        for (SpeedTestData.DataListPojo speedTestDataItem : speedList) {
            bytesList.add(speedTestDataItem.getBytes());
        }
        return bytesList;
    }

    /**
     * Completes the result with speeds, totals, device details, location, visible access points,
     * cell identity and Wi-Fi frequency, then posts it to the score service. Without a connection
     * it cancels the test instead. An exception in the main block is logged and ends the method
     * before the carrier details and the score request.
     */
    @SuppressLint("MissingPermission")
    final void calcNetworkScore(WeFiExtendedState m_currState) {
        TelephonyMngrItf telephonyMngr;
        try {
            NetworkInfo activeNetwork = m_connectivityManager.getActiveNetworkInfo();
            boolean isConnected = isNetworkAvailable(activeNetwork);
            if (!isConnected) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module, "calcNetworkScore");
            // Optimal speed is the peak RX sample smoothed with its neighbours; see
            // calcOptimalSpeed.
            m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
            m_speedTestData.setAndroid_OS_SDK_INT(android.os.Build.VERSION.SDK_INT);
            m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
            m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
            m_speedTestData.setDeviceManufacturer(android.os.Build.MANUFACTURER);
            m_speedTestData.setDeviceModel(android.os.Build.MODEL);
            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
            // Totals are sums of the per-sample deltas, so the baseline reads are not counted.
            m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));
            // PASSIVE_PROVIDER returns a cached fix from any provider without starting one. When
            // there is none the result is null and the location fields stay unset.
            Location lastLocation = OsObjects.factory().locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastLocation != null) {
                m_speedTestData.setLat(lastLocation.getLatitude());
                m_speedTestData.setHorzAcc(lastLocation.getAccuracy());
                // Vertical accuracy exists only from API 26.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    m_speedTestData.setVertAcc(lastLocation.getVerticalAccuracyMeters());
                }
                m_speedTestData.getSpeedMetersSec(lastLocation.getSpeed());
                m_speedTestData.setLng(lastLocation.getLongitude());
                m_speedTestData.setAltitude(lastLocation.getAltitude());
            }

            for (WeFiAPInfo apInfo : m_state.getVisibleAPList()) {
                m_speedTestData.addScanlistItem(apInfo);
            }

            WfCellSupportItf supportCellIdentity = OsObjects.factory().getSupportCellIdentity();
            telephonyMngr = OsObjects.factory().telephonyMgr();
            List<CellInfo> cellInfoList = telephonyMngr.getAllCellInfo();
            WifiManager wifiMng = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ver = android.os.Build.VERSION.SDK_INT;
            m_speedTestData.setRsrq(supportCellIdentity.getRsrq(cellInfoList));
            m_speedTestData.setRssnrCalc(supportCellIdentity.getRssnr(cellInfoList));

            // The Wi-Fi block runs second, so when both are connected the measured network and the
            // quality describe Wi-Fi.
            if (m_currState.isCellOn() && m_currState.isCellConnected()) {
                m_speedTestData.setMeasuredNetwork("Cellular");
                m_speedTestData.setQuality(m_currState.getActiveCell().getQuality());
                m_speedTestData.setBer(m_currState.getActiveCell().getBer());
            }
            if (m_currState.isWiFiConnected() && m_currState.isWiFiOn()) {
                m_speedTestData.setMeasuredNetwork("Wi-Fi");
                m_speedTestData.setQuality(m_currState.getActiveAP().getWiFiQuality());
                m_speedTestData.setCNC(m_currState.getWeFiDeviceId());
                m_speedTestData.setSsid(m_currState.getActiveAP().getSSID());
                // The BSSID bytes become a hyphen-separated hex string through getMac.
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
            }
            supportCellIdentity.getEarfcn(cellInfoList);
            supportCellIdentity.getRssnr(cellInfoList);
            supportCellIdentity.getRsrq(cellInfoList);

            m_speedTestData.setDataTechCalc(String.valueOf(telephonyMngr.getNetworkType()));
            if (ver >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }

            // Each cell is written in turn, so the last GSM, LTE or WCDMA cell with a known MCC
            // sets the identity fields.
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                for (CellInfo cellInfo : cellInfoList) {
                    writeCellInfo(cellInfo);
                }
            }

            // Frequency comes from the current Wi-Fi connection whichever network was measured.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WifiInfo wifiInfo = wifiMng.getConnectionInfo();
                m_speedTestData.setFrequency(wifiInfo.getFrequency());
            }
        } catch (Exception e) {
            WfLog.Err(module, e.getMessage());
            return;
        }
        // From API 22, carrier names come from SIM slot 0. This block has its own catch, so a
        // missing subscription does not stop the score request. telephonyMngr is definitely
        // assigned here because the earlier catch returns.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId());
                m_speedTestData.setActiveHomeCarrierCalc(subscriptionInfo.getCarrierName().toString());
                m_speedTestData.setActiveSimCarrierCalc(telephonyMngr.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(telephonyMngr.getNetworkOperatorName());
            } catch (Exception e) {
                // carrier details are optional
            }
        }
        WfLog.Debug(module, "httpsSpeedTestScoreRequest");
        // The release address is passed here. The request goes over the Wi-Fi network object from
        // SingleServiceContext, or over the default route when that object is null.
        Network current = SingleServiceContext.getInstance().getWiFiNetwork();
        httpsSpeedTestScoreRequest(current, HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);
    }

    /**
     * Finds the first largest sample. At either end of the list that sample is returned alone;
     * otherwise it is averaged with its two neighbours using integer division. For example, [100,
     * 400, 200, 50] peaks at index 1 and gives (100 + 400 + 200) / 3 = 233.
     */
    private long calcOptimalSpeed(final List<Long> rxList) {
        WfLog.Debug(module, "calcOptimalSpeed called");
        int maxFrameIndx = 0;
        for (int i = 0; i < rxList.size(); i++) {
            if (rxList.get(i) > rxList.get(maxFrameIndx)) {
                maxFrameIndx = i;
            }
        }
        if (maxFrameIndx == 0 || maxFrameIndx == rxList.size() - 1) {
            return rxList.get(maxFrameIndx);
        }
        final int maxFr = maxFrameIndx;
        return findAverage(new ArrayList<Long>() {
            {
                add(rxList.get(maxFr - 1));
                add(rxList.get(maxFr));
                add(rxList.get(maxFr + 1));
            }
        });
    }

    /**
     * Adds the values into an int total, which compound assignment permits without an explicit
     * cast.
     */
    public int findSum(List<Long> array) {
        int sum = 0;
        for (long i : array) {
            sum += i;
        }
        return sum;
    }

    /**
     * Integer mean with the remainder dropped, so [1, 2] averages to 1.
     */
    private long findAverage(List<Long> array) {
        return findSum(array) / array.size();
    }

    /**
     * Formats each byte as two uppercase hex digits joined by hyphens. The %X conversion treats a
     * negative byte as unsigned, so {0x0A, (byte) 0xFF} becomes 0A-FF.
     */
    private String getMac(byte[] macBytes) {

        StringBuilder mac = new StringBuilder();

        for (int i = 0; i < macBytes.length; i++) {
            mac.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
        }
        return mac.toString();
    }

    /**
     * POSTs the result as UTF-8 JSON with 5 s connect and read timeouts. It uses net when one is
     * given and the API is 21 or higher, otherwise the default route. A 200 or 204 body is parsed
     * into MeasurementReply, and the finally block stores the reply, possibly null, as the speed
     * scores once a connection object exists.
     */
    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(Network net, String _url) {
        HttpURLConnection conn = null;
        Gson gson = new GsonBuilder().create();
        MeasurementReply reply = null;
        try {
            URL url = new URL(_url);
            System.out.println("doHttpsGetOverNet Original str=" + _url + " url=" + url);
            if (net != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Network.openConnection binds this request to that network instead of the system
                // default.
                conn = (HttpURLConnection) net.openConnection(url);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            System.out.println("doHttpsGetOverNet openConnection url=" + conn.getURL());
            int status;
            String msg;
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type",
                    "application/json; utf-8");
            conn.setRequestMethod("POST");
            // Writing the body opens the connection, so the later connect call is ignored.
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            System.out.println("doHttpsGetOverNet calling connect");
            conn.connect();
            System.out.println("doHttpsGetOverNet After connect url=" + conn.getURL());
            status = conn.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code url=" + conn.getURL());
            msg = conn.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg url=" + conn.getURL());

            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT) {
                System.out.println("doHttpsGetOverNet: Code= " + status + ", Msg= " + msg);
            }
            // For a status of 400 or above getInputStream throws, which sends control to the catch
            // with reply still null.
            InputStream s = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s));
            StringBuilder responseTxt = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                responseTxt.append(line);
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) {
                // A 204 has an empty body, for which Gson returns null, so reply stays null.
                reply = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                WfLog.Debug(module, "Json Speed test=" + gson.toJson(m_speedTestData));
                System.out.println("doHttpsGetOverNet: Code= " + status + ", Msg= " + msg);
            } else {
                WfLog.Debug(module, "doHttpsGetOverNet:  + responseTxt.toString()");
            }
            System.out.println("doHttpsGetOverNet: Code= " + status + ", Msg= " + msg);
        } catch (Throwable t) {
            WfLog.Err(module, t.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
                m_speedTestData.setSpeedScores(reply);
            }
        }
    }

    /**
     * Only GSM, LTE and WCDMA cells set identity fields; other types are ignored.
     * Integer.MAX_VALUE is Android's marker for an unavailable MCC, so such cells are skipped.
     */
    private void writeCellInfo(CellInfo cellInfo) {
        // check the concrete cell info type
        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();

            if (identityGsm != null && identityGsm.getMcc() != Integer.MAX_VALUE) {
                // Only the low 16 bits of the cell id are kept, so 0x12345 becomes 0x2345. PLMN
                // packs MCC and MNC as MCC*1000+MNC, so MCC 310 with MNC 26 gives 310026.
                m_speedTestData.setCidCalc(identityGsm.getCid() & 0xFFFF);
                m_speedTestData.setPlmnCalc(identityGsm.getMcc() * 1000 + identityGsm.getMnc());
            }

        } else if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
            if (identityLte != null && identityLte.getMcc() != Integer.MAX_VALUE) {
                m_speedTestData.setCidCalc(identityLte.getCi() & 0xFFFF);
                m_speedTestData.setPlmnCalc(identityLte.getMcc() * 1000 + identityLte.getMnc());
                m_speedTestData.setLacTacCalc(identityLte.getTac());
            }
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
            if (identityWcdma != null && identityWcdma.getMcc() != Integer.MAX_VALUE) {
                m_speedTestData.setCidCalc(identityWcdma.getCid() & 0xFFFF);
                m_speedTestData.setPlmnCalc(identityWcdma.getMcc() * 1000 + identityWcdma.getMnc());
                m_speedTestData.setLacTacCalc(identityWcdma.getLac());
            }
        }
    }

    /**
     * Cancels the test from any point. It stops download traffic and both samplers, unregisters
     * the receiver and runs the stop callback, which from activate marks the data canceled and
     * reports it. The pool checks and the caught exception let it run again after an earlier
     * shutdown.
     */
    private void shutDownAll(StopPoolIntf stopPoolIntf) {
        shotDownRXpool();
        shotDownMeasure();
        try {
            m_context.unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        if (stopPoolIntf != null) {
            try {
                stopPoolIntf.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes sBody to a file named sFileName in a speedTstJson folder under the app's private
     * files directory, creating the folder on first use. An existing file with that name is
     * replaced, and any failure is only printed.
     */
    final void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody) {
        File file = new File(mcoContext.getFilesDir(), "speedTstJson");
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            File gpxfile = new File(file, sFileName);
            Writer writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the readings to zero, then refreshes them for the current tick. On Wi-Fi, rssi is the
     * connection RSSI, cellType is -1 and rssnr is the scan-based estimate. On cellular only the
     * first registered cell is read before the loop breaks, and readings that its type or the API
     * level cannot supply stay zero.
     */
    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean isWiFiConnected) {
        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;

        if (isWiFiConnected) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rssi = wifiInfo.getRssi();
            cellType = -1;
            rssnr = getWifiRssnr();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellType = telephonyManager.getDataNetworkType();
            }
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            if (cellInfos != null) {
                for (int i = 0; i < cellInfos.size(); i++) {
                    CellInfo cellInfo = cellInfos.get(i);
                    if (cellInfo.isRegistered()) {
                        if (cellInfo instanceof CellInfoGsm) {
                            rssi = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                            // Bit error rate needs API 28 and comes from the overall signal
                            // strength rather than from this cell.
                            if (Build.VERSION.SDK_INT >= 28) {
                                ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            rssi = cellSignalStrengthLte.getDbm();
                            if (Build.VERSION.SDK_INT >= 26) {
                                rssnr = cellSignalStrengthLte.getRssnr();
                                // Integer.MAX_VALUE means RSSNR is unavailable, so RSRP is stored
                                // in its place.
                                if (rssnr == Integer.MAX_VALUE) {
                                    rssnr = cellSignalStrengthLte.getRsrp();
                                }
                                rsrq = cellSignalStrengthLte.getRsrq();
                            }
                        } else if (cellInfo instanceof CellInfoCdma) {
                            rssi = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                        }
                        // WCDMA is checked with a separate if; the cell types exclude each other,
                        // so at most one branch sets rssi.
                        if (cellInfo instanceof CellInfoWcdma) {
                            rssi = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Estimates a Wi-Fi signal-to-noise margin from the latest scan as the connected access
     * point's level minus the strongest other access point within 10 MHz, with -100 dBm as the
     * floor. For example, a level of -50 with the strongest neighbour at -70 gives 20, and with no
     * neighbour gives 50. Returns 0 when the connected BSSID is not in the scan results.
     */
    private int getWifiRssnr() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        String mac = wifiManager.getConnectionInfo().getBSSID();
        ScanResult wifiNetwork = findNetwork(mac);
        if (wifiNetwork == null) {
            return 0;
        }
        int maxNoise = NOISE_MIN_VALUE;
        for (ScanResult scanResult : scanResults) {
            if (mac.equalsIgnoreCase(scanResult.BSSID)) {
                continue;
            }
            if (isInterfering(wifiNetwork, scanResult)) {
                if (scanResult.level > maxNoise) {
                    maxNoise = scanResult.level;
                }
            }
        }
        return wifiNetwork.level - maxNoise;
    }

    /**
     * Case-insensitive BSSID match against the latest scan; returns null when there is no match.
     */
    private ScanResult findNetwork(String targetMac) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            if (targetMac.equalsIgnoreCase(scanResult.BSSID)) {
                return scanResult;
            }
        }
        return null;
    }

    /**
     * Inclusive gap test: 2437 and 2442 MHz are 5 apart and interfere, while 2412 and 2437 are 25
     * apart and do not.
     */
    private boolean isInterfering(ScanResult wifiNetwork, ScanResult scanResult) {
        return Math.abs(wifiNetwork.frequency - scanResult.frequency) <= WIFI_INTERFERENCE_RANGE;
    }

    /**
     * Converts one 300 ms sample's bytes to kilobits per second. bytes*8/1000 gives kilobits, and
     * 10/3 scales 300 ms up to one second; for example, 37,500 bytes give 300 kilobits and so 1000
     * kbps.
     */
    private float toKbPs(long b) {
        int bit = 8;
        int toSec = 1000;
        return (((float) ((b * bit)) / (toSec)) * ((float) ((float) 10 / (float) 3)));
    }

    /**
     * Same scaling as toKbPs but divides by 1,000,000, giving megabits per second.
     */
    private float toMbPs(long b) {
        int bit = 8;
        int toSec = 1000000;
        return (((float) ((b * bit)) / (toSec)) * ((float) ((float) 10 / (float) 3)));
    }

    /**
     * Returns last minus first, so readings that go down give a negative result.
     */
    public long findDiff(long firstRxBytes, long lastRxBytes) {
        return lastRxBytes - firstRxBytes;
    }


    /**
     * Returns false; the result paths call clnt.callback() without a null check.
     */
    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }

    /**
     * Receives connectivity broadcasts while registered and cancels the whole test on any change,
     * using the stop callback that activate stores in it.
     */
    class StatefulBroadcastReceiver extends BroadcastReceiver {
        private StopPoolIntf stopPoolIntfBroadcastReceiver;

        private StatefulBroadcastReceiver() {
        }

        public void setStopPoolIntfBroadcastReceiver(StopPoolIntf stopPoolIntfBroadcastReceiver) {
            this.stopPoolIntfBroadcastReceiver = stopPoolIntfBroadcastReceiver;
        }

        public StopPoolIntf getStopPoolIntfBroadcastReceiver() {
            return stopPoolIntfBroadcastReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once;
            // skipping that initial broadcast keeps registration itself from cancelling the test.
            if (!isInitialStickyBroadcast()) {
                WfLog.Debug(module, "Network connectivity change");
                shutDownAll(stopPoolIntfBroadcastReceiver);
            }
        }
    }


    /**
     * Callback run when a phase or the whole test ends. It is declared to throw RemoteException so
     * implementations can call the client callback directly.
     */
    interface StopPoolIntf {
        void stop() throws RemoteException;
    }
}
