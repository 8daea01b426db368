/*
 * Runs a network speed test for an SDK client and reports progress and the final result through
 * the client's OnSpeedTestUploadDone callback. activate registers a connectivity receiver, probes
 * latency, schedules traffic-counter sampling every 300 ms (first upload samples, then download
 * samples) and starts an upload workload whose done callback launches parallel downloads. Every
 * sample updates one shared SpeedTestData under mLock. After the last download sample it waits for
 * a final latency probe, saves the data as JSON, adds device, location, radio and carrier details,
 * posts it for scoring and reports done; a connectivity change cancels the run instead.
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

// generateData -> TA/TxConsumers -> each 300 msec RUN_LIMIT_TX uploads, measureRxTx on TX and set prevRxTxBytes -> genRXdataPool ->
// in the same time measureRxTx samples RX like in TX
public class GetSpeedTestUploadResultsRunnable extends SdkDirectRunnable {
    /**
     * Divides THREAD_NUMBER to size the upload phase: 40 / 4 = 10, which RUN_LIMIT_TX then caps at
     * MAX_THREADS, also 10.
     */
    public static final int RX_TX_SPLIT = 4;
    /**
     * Interval of each sampling tick; toKbPs also assumes every sample covers exactly this many
     * milliseconds.
     */
    public static final int TX_RX_SAMPLE_RATE_MILI_SEC = 300;

    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG = "https://scores-debug.example/ProvideScoreByQOS";
    /**
     * Scoring endpoint that calcNetworkScore POSTs the JSON-serialized results to.
     */
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE = "https://scores.example/ProvideScoreByQOS";

    private static final String module = "SpeedTest";
    /**
     * Held by every sampling tick, and so by the stop callbacks those ticks invoke, so upload and
     * download ticks never update the shared counters and SpeedTestData at the same time.
     */
    private final Object mLock = new Object();
    /**
     * Serializes latency probes with each other and with the final done report.
     */
    private final Object mLatencyLock = new Object();
    private final Context m_context;
    private final ConnectivityManager m_connectivityManager;
    private final WeFiExtendedState m_state;
    /**
     * Cancels the test on any connectivity change after registration; it also carries the stop
     * callback that shutDownAll invokes.
     */
    private StatefulBroadcastReceiver networkChangeReceiver;
    /**
     * Set once the test ends or is cancelled; shutDownAll checks it so the receiver is
     * unregistered only once, since unregistering a receiver that is no longer registered throws
     * IllegalArgumentException.
     */
    private volatile boolean m_isShutDown = false;
    private static final int MAX_THREADS = 10;
    /**
     * Single-thread scheduler for download sampling, created by the upload phase's stop callback.
     */
    private ScheduledExecutorService poolMeasureRx;
    /**
     * Single-thread scheduler for upload sampling.
     */
    private ScheduledExecutorService poolMeasureTx;
    /**
     * Holds the RUN_LIMIT_RX parallel download tasks; a timer shuts it down after
     * POOL_SHUT_DOWN_DELAY_RX.
     */
    private ScheduledExecutorService genRXdataPool;

    /**
     * Download samples to record after one baseline tick: 30 ticks at 300 ms is about 9 seconds,
     * matching POOL_SHUT_DOWN_DELAY_RX.
     */
    private static final int RUN_LIMIT_RX = 30;

    /**
     * Noise floor in dBm used by getWifiRssnr when no overlapping network is heard.
     */
    private static final int NOISE_MIN_VALUE = -100;
    private static final int THREAD_NUMBER = 40;
    /**
     * Milliseconds after generateRXData starts at which the downloads are disconnected and their
     * pool is shut down.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;
    /**
     * Upload samples to record: min(10, 40 / 4) = 10, so about 3 seconds at 300 ms per tick.
     */
    private static final int RUN_LIMIT_TX = Math.min(MAX_THREADS, THREAD_NUMBER / RX_TX_SPLIT);
    /**
     * Largest gap in MHz between centre frequencies for another access point to count as
     * interference, e.g. 2437 against 2447 counts, 2437 against 2452 does not.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    /**
     * Longest wait in ms for the final latency probe before the result is saved.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5000;
    /**
     * Start time of each phase and time of its previous sample; each sample's duration is measured
     * from lastTimeRx or lastTimeTx.
     */
    private long StartTimeRx;
    private long lastTimeRx;
    private long lastTimeTx;
    private long StartTimeTx;
    /**
     * Samples recorded in the current phase; reset to 0 when the upload phase hands over to the
     * download phase.
     */
    private int threadNumber;
    /**
     * Interface byte counters from this tick and the previous one; prevRxTxBytes of 0 means no
     * baseline has been read yet in this phase.
     */
    private long lastRxTxBytes = 0;
    private volatile long prevRxTxBytes = 0;
    private SpeedTestData m_speedTestData;
    // signal strength
    private int rssi;
    private int rssnr;
    private int rsrq;

    /**
     * Like the readings above, reset and refilled on each tick; cellType holds the data network
     * type on cellular and -1 on Wi-Fi.
     */
    private int ber;
    private int cellType;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;

    /**
     * Stamps the event time when the action is created rather than when it is activated, and takes
     * the connectivity manager and application context from SingleWeFiApp.
     */
    public GetSpeedTestUploadResultsRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl) {
        super(clntId, clntsColl);
        m_state = clntsColl.state();
        this.m_speedTestData = new SpeedTestData();
        // The UTC event time comes from WeFiTimeType; the local time below is the calendar's
        // current instant in epoch milliseconds.
        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        GregorianCalendar calendar = new GregorianCalendar();
        m_speedTestData.setLocTimeMillis(calendar.getTime().getTime());
        this.m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        this.m_context = SingleWeFiApp.getInstance().App();
        this.networkChangeReceiver = new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A null NetworkInfo means there is no active network, so it counts as unavailable.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetwork) {
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Stops both sampling schedulers if they exist; shutdown cancels their periodic ticks but lets
     * a tick already running finish.
     */
    private void shotDownMeasure() {
        if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
            poolMeasureTx.shutdown();
        }
        if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
            poolMeasureRx.shutdown();
        }
    }

    /**
     * Stops the download pool; a task already reading keeps running until its own disconnect timer
     * ends it.
     */
    private void shotDownRXpool() {
        if (genRXdataPool != null && !genRXdataPool.isShutdown()) {
            genRXdataPool.shutdown();
        }
    }

    /**
     * Starts the test: the receiver is registered first so a network change at any later step
     * cancels it, and m_isShutDown is cleared so a previous run's flag does not block the cancel
     * path.
     */
    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(this.networkChangeReceiver, filter);
        m_isShutDown = false;
        // The cancel path used by shutDownAll marks the data as cancelled and reports it through
        // the same callback used for progress and completion.
        this.networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestUploadDone(m_speedTestData);
            }
        });
        // The probe itself runs on its own thread without being awaited; its only synchronous
        // effect is cancelling the run when no network is active, which the check below detects.
        checkLatency();
        if (m_isShutDown) {
            return;
        }
        // Returns once both schedulers are set up; sampling then proceeds on executor threads
        // while the upload workload below is started.
        MeasureRxTX(clnt);
        generateData();
    }

    /**
     * Opens RUN_LIMIT_RX downloads staggered 30 ms apart, each reading until end of stream or
     * until its timer disconnects it.
     */
    private void generateRXData() {
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {

                        // A random query value gives each request a distinct URL.
                        String rand = String.valueOf(new Random().nextInt());
                        URL url = new URL("https://storage.googleapis.com/example-bucket/Public/SpdTst.bin?stsm=rand" + rand);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        final HttpURLConnection finalConn = conn;
                        // Task i starts at 30 * i ms and is disconnected 9000 - 30 * i ms after
                        // its response arrives, so downloads end about 9000 ms after the pool
                        // starts plus response time: task 10 starts at 300 ms and is cut 8700 ms
                        // later.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + finalI);
                                finalConn.disconnect();
                            }
                        },POOL_SHUT_DOWN_DELAY_RX - (30 *finalI));
                        // Content is discarded; reading only drives bytes through the interface,
                        // where the download sampler counts them.
                        String line = reader.readLine();
                        while (line != null) {
                            line = reader.readLine();
                        }
                    } catch (Exception e) {
                        WfLog.Debug(module, "shotDownRXThread:" + finalI + " " + e.getMessage());
                    }
                }
            }, 30 * i, TimeUnit.MILLISECONDS);
        }
        // Shuts the pool down at the same 9000 ms mark; every task has started by then, since the
        // last is scheduled at 870 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                shotDownRXpool();
            }
        }, POOL_SHUT_DOWN_DELAY_RX);

    }

    /**
     * Starts the upload workload through GcsFileSender with the sample rate and RUN_LIMIT_TX; the
     * download workload starts only when its done callback fires.
     */
    private void generateData() {
        GcsPathGenerator pathGen = null;
        GcsFileSender sender = null;
        try {
            pathGen = new GcsPathGenerator("TA/TxConsumers");
            // 2 * 1024 * 1024 = 2,097,152 bytes per file.
            int maxFileSizeBytes = 2 * 1024 * 1024;
            sender = new GcsFileSender(pathGen.getPath(), maxFileSizeBytes, pathGen);
            sender.doMemTask(TX_RX_SAMPLE_RATE_MILI_SEC,RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module, "generateRXData");
                    generateRXData();
                }
            });
        } catch (Throwable throwable) {
            // Any failure here is only printed, so the download workload is not started by this
            // path.
            throwable.printStackTrace();
        }
    }

    /**
     * Probe that is not awaited, used at the start and midway through each sampling phase.
     */
    private void checkLatency() {
        checkLatency(false);
    }

    /**
     * Measures latency as the time to resolve the host and open a TCP connection to port 80, and
     * stores it; with isNeedToJoin the caller waits up to MAX_LATENCY_TIMEOUT ms for the probe.
     */
    @SuppressLint("MissingPermission")
    private void checkLatency(final boolean isNeedToJoin) {
        // Without an active network the run is cancelled instead of probed.
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each probe overwrites the previous latency, so the reported value comes from
                    // the last probe to take the lock.
                    synchronized (mLatencyLock) {
                        long start = System.currentTimeMillis();
                        Socket sock = new Socket("latency-test.example", 80);
                        long end = System.currentTimeMillis();
                        long time = end - start;
                        sock.close();
                        m_speedTestData.setLatency(time);
                        WfLog.Debug(module, "latency milisec :" + time);
                    }
                } catch (IOException e) {
                    // A failed connect leaves the previous latency value in place.
                    WfLog.Err(module, e.getMessage());
                }
            }
        });
        thread.start();
        if (isNeedToJoin) {
            try {
                thread.join(MAX_LATENCY_TIMEOUT);
            } catch (InterruptedException e) {
                WfLog.Err(module, e.getMessage());
            }
        }
    }

    /**
     * Builds the two-phase sampling chain: upload ticks run until RUN_LIMIT_TX samples, whose stop
     * callback resets the counters and starts download ticks until RUN_LIMIT_RX samples, whose
     * stop callback finishes the test.
     */
    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final SdkClient clnt) {
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                WfLog.Debug(module, "MeasureRxTX - run");
                // Clears schedulers left from an earlier activation before new ones are assigned.
                shotDownMeasure();
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                poolMeasureTx.scheduleAtFixedRate(
                        createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
                                    poolMeasureTx.shutdown();
                                }
                                // Resetting threadNumber and prevRxTxBytes makes the first
                                // download tick a baseline read instead of a sample measured
                                // against the upload counter.
                                threadNumber = 0;
                                prevRxTxBytes = 0;
                                // TotalTxTestMillisec held the start timestamp while sampling;
                                // here it becomes the upload phase's duration.
                                m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis() - StartTimeTx);
                                if (poolMeasureRx != null) {
                                    poolMeasureRx.shutdown();
                                }
                                // This runs inside an upload tick that still holds mLock, so the
                                // first download tick blocks until that tick returns.
                                poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                                poolMeasureRx.scheduleAtFixedRate(
                                        createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX, new StopPoolIntf() {
                                            @Override
                                            public void stop() {
                                                if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
                                                    poolMeasureRx.shutdown();
                                                }
                                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis() - StartTimeRx);
                                                // Setting the flag first makes later shutDownAll
                                                // calls, including one from calcNetworkScore on a
                                                // lost network, return without unregistering again
                                                // or reporting a cancel.
                                                m_isShutDown = true;
                                                m_context.unregisterReceiver(networkChangeReceiver);
                                                // Waits up to 5000 ms for a last latency probe so
                                                // the saved and reported data carry a fresh value
                                                // when it completes in time.
                                                checkLatency(true);
                                                Gson gson = new GsonBuilder().create();
                                                // Saved before calcNetworkScore, so the file lacks
                                                // the device, location, radio and score fields that
                                                // method adds.
                                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                                calcNetworkScore(m_state);
                                                // Taking mLatencyLock waits for any in-flight
                                                // latency probe, so the done report does not go
                                                // out while latency is still being written.
                                                synchronized (mLatencyLock) {
                                                    try {
                                                        m_speedTestData.setIsDone(true);
                                                        clnt.callback().OnSpeedTestUploadDone(m_speedTestData);
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
                            }
                        }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
            }
        });
        // Joining only waits for the schedulers to be created; the sampling itself runs on the
        // executors.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one sampling tick. The Thread is passed to the scheduler as a Runnable, whose thread
     * calls run; it is never started. The first tick of a phase reads a baseline counter, each
     * later tick records the byte difference since the previous tick, reports progress and calls
     * stopPool once runLimit samples exist.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPool) {

        return new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                synchronized (mLock) {

                    // TotalRxTestMillisec doubles as a started flag: while it is 0, the first
                    // download tick stores the start timestamp in it.
                    if (isRx && m_speedTestData.getTotalRxTestMillisec() == 0) {
                        StartTimeRx = System.currentTimeMillis();
                        lastTimeRx = StartTimeRx;
                        m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                    }
                    if (!isRx && m_speedTestData.getTotalTxTestMillisec() == 0) {
                        StartTimeTx = System.currentTimeMillis();
                        lastTimeTx = StartTimeTx;
                        m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                    }

                    boolean isWifiConnection = false;
                    TrafficMeasurement res;
                    // Reads the counters of the interface matching the active network type, so
                    // traffic is counted on Wi-Fi or on mobile.
                    if (m_connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        res = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                        isWifiConnection = true;
                    } else {
                        res = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                    }
                    updateSignalStrengthData(isWifiConnection);
                    // A baseline of 0 is treated as missing, so a counter that reads 0 repeats the
                    // baseline step instead of recording a sample.
                    if (prevRxTxBytes == 0) {
                        if(isRx){
                            prevRxTxBytes = res.getRxBytes();
                        }else {
                            prevRxTxBytes = res.getTxBytes();
                        }
                    } else {
                        if (isRx) {
                            lastRxTxBytes = res.getRxBytes();
                        } else {
                            lastRxTxBytes = res.getTxBytes();
                        }
                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            // Sample numbers start at 1 and durations run from the previous tick;
                            // e.g. a counter of 1,250,000 against 1,200,000 records 50,000 bytes.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, lastRxTxBytes - prevRxTxBytes, (System.currentTimeMillis() - lastTimeRx), rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            // Download speed is recomputed on every sample as the average bytes
                            // per sample converted to kbps.
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        } else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, lastRxTxBytes - prevRxTxBytes, (System.currentTimeMillis() - lastTimeTx), rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }
                        prevRxTxBytes = lastRxTxBytes;
                        // Both timestamps move together, so the next sample in either phase is
                        // timed from this tick.
                        lastTimeTx = lastTimeRx = System.currentTimeMillis();
                        try {
                            // Progress goes through the same callback used for completion; only
                            // the final report sets isDone.
                            clnt.callback().OnSpeedTestUploadDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        threadNumber++;
                        // E.g. with runLimit 10 the baseline tick runs at 0 ms and samples at 300
                        // to 3000 ms, so stopPool runs on the 3000 ms tick.
                        if (runLimit <= threadNumber) {
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Outside the lock, a latency probe fires once per phase right after the middle
                // sample: sample 5 of 10 for upload, 15 of 30 for download.
                if ((runLimit / 2) == threadNumber) {
                    checkLatency();
                }
            }
        });
    }

    /**
     * Extracts the byte counts of the samples in list order for the averaging and peak
     * calculations.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> dataList) {
        List<Long> bytesList = new ArrayList<>();
        for (SpeedTestData.DataListPojo data : dataList) {
            bytesList.add(data.getBytes());
        }
        return bytesList;
    }

    /**
     * Completes the data for scoring: speeds, totals, device and version fields, last known
     * location, visible access points, radio identity and carrier names, then posts it. Any
     * exception before the carrier block is logged and returns without posting.
     */
    @SuppressLint("MissingPermission")
    private void calcNetworkScore(final WeFiExtendedState m_currState) {
        TelephonyMngrItf itfTelephonyMngr;
        try {
            // A lost network cancels here; once the final tick has set m_isShutDown this just
            // returns, so no score is requested.
            if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module, "calcNetworkScore");
            // Throws on an empty download list, which sends control to the catch and skips the
            // request.
            m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
            m_speedTestData.setAndroid_OS_SDK_INT(Build.VERSION.SDK_INT);
            m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
            m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
            m_speedTestData.setDeviceManufacturer(Build.MANUFACTURER);
            m_speedTestData.setDeviceModel(Build.MODEL);
            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));

            m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));
            // The passive provider returns the last fix known to the system without requesting a
            // new one; null leaves the location fields unset.
            Location loc = OsObjects.factory().locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (loc != null) {
                m_speedTestData.setLat(loc.getLatitude());
                m_speedTestData.setHorzAcc(loc.getAccuracy());
                // getVerticalAccuracyMeters exists only from API 26.
                if (Build.VERSION.SDK_INT >= 26) {
                    m_speedTestData.setVertAcc(loc.getVerticalAccuracyMeters());
                }
                m_speedTestData.getSpeedMetersSec(loc.getSpeed());
                m_speedTestData.setLng(loc.getLongitude());
                m_speedTestData.setAltitude(loc.getAltitude());
            }
            for (WeFiAPInfo se : m_state.getVisibleAPList()) {
                m_speedTestData.addScanlistItem(se);
            }
            String measuredNetwork = "none";
            WfCellSupportItf itfSupportCellIdentity;
            WifiManager wifiManager;
            List<CellInfo> allCellInfo;
            int currentApiVersion = Build.VERSION.SDK_INT;
            itfSupportCellIdentity = OsObjects.factory().getSupportCellIdentity();
            itfTelephonyMngr = OsObjects.factory().telephonyMgr();
            allCellInfo = itfTelephonyMngr.getAllCellInfo();
            wifiManager = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            m_speedTestData.setRsrq(itfSupportCellIdentity.getRsrq(allCellInfo));
            m_speedTestData.setRssnrCalc(itfSupportCellIdentity.getRssnr(allCellInfo));
            // Wi-Fi is checked after cellular, so when both are connected the Wi-Fi values
            // overwrite measuredNetwork and quality.
            if (m_currState.isCellOn() && m_currState.isCellConnected()) {
                measuredNetwork = "Cellular";
                m_speedTestData.setMeasuredNetwork(measuredNetwork);
                m_speedTestData.setQuality(m_currState.getActiveCell().getQuality());
                m_speedTestData.setBer(m_currState.getActiveCell().getBer());
            }
            if (m_currState.isWiFiConnected() && m_currState.isWiFiOn()) {
                measuredNetwork = "Wi-Fi";
                m_speedTestData.setMeasuredNetwork(measuredNetwork);
                m_speedTestData.setQuality(m_currState.getActiveAP().getWiFiQuality());
                m_speedTestData.setCNC(m_currState.getWeFiDeviceId());
                m_speedTestData.setSsid(m_currState.getActiveAP().getSSID());
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
            }
            itfSupportCellIdentity.getEarfcn(allCellInfo);
            itfSupportCellIdentity.getRssnr(allCellInfo);
            itfSupportCellIdentity.getRsrq(allCellInfo);
            // MNC, MCC, LAC, CellId, sub networktype
            m_speedTestData.setDataTechCalc(String.valueOf(itfTelephonyMngr.getNetworkType()));
            // getDataNetworkType requires API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }
            // Every listed cell, registered or not, is passed in turn, so the identity fields end
            // with the last matching cell in the list.
            if (allCellInfo != null && !allCellInfo.isEmpty()) {
                for (CellInfo cell : allCellInfo) {
                    writeCellInfo(cell);
                }
            }

            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                // Frequency in MHz from the Wi-Fi connection info, read whichever network was
                // measured.
                final WifiInfo info = wifiManager.getConnectionInfo();
                m_speedTestData.setFrequency(info.getFrequency());
            }
        } catch (Exception e) {
            WfLog.Err(module, e.getMessage());
            return;
        }
        // Carrier names are best effort: SubscriptionManager needs API 22, and any failure, such
        // as no subscription in SIM slot 0, is ignored without stopping the request below.
        if (Build.VERSION.SDK_INT >= 22) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                m_speedTestData.setActiveHomeCarrierCalc(subscriptionManager.getActiveSubscriptionInfo(subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId()).getCarrierName().toString());
                m_speedTestData.setActiveSimCarrierCalc(itfTelephonyMngr.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(itfTelephonyMngr.getNetworkOperatorName());
            } catch (Exception e) {
                // carrier details are optional
            }
        }
        WfLog.Debug(module, "httpsSpeedTestScoreRequest");
        // The request goes over the network from getWiFiNetwork when that is non-null, otherwise
        // over the default network.
        final Network net = SingleServiceContext.getInstance().getWiFiNetwork();
        httpsSpeedTestScoreRequest(net, HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);
    }


    /**
     * Estimates peak download throughput: finds the first largest sample; at either end of the
     * list it is returned alone, otherwise averaged with its two neighbours. E.g. [100, 300, 200,
     * 50] gives index 1 and (100 + 300 + 200) / 3 = 200; an empty list throws.
     */
    private long calcOptimalSpeed(final List<Long> rxList) {
        WfLog.Debug(module, "calcOptimalSpeed called");
        int max = 0;
        for (int i = 0; i < rxList.size(); i++) {
            // Strict comparison keeps the first of several equal maxima.
            if (rxList.get(i) > rxList.get(max)) {
                max = i;
            }
        }
        if (max == 0 || max == rxList.size() - 1) {
            // edge cases
            return rxList.get(max);
        } else {

            final int maxCopy = max;

            return findAverage(new ArrayList<Long>() {
                {
                    add(rxList.get(maxCopy - 1));
                    add(rxList.get(maxCopy));
                    add(rxList.get(maxCopy + 1));
                }
            });
        }
    }

    /**
     * Sums as long with unboxing; an empty list gives 0 and a null element throws
     * NullPointerException.
     */
    public long findSum(List<Long> array) {
        long sum = 0;
        for (Long n : array) {
            sum += n;
        }
        return sum;
    }

    /**
     * Integer division truncates, e.g. [10, 11] gives 10; an empty list throws
     * ArithmeticException, so callers need at least one sample.
     */
    private long findAverage(List<Long> array) {
        return findSum(array) / array.size();
    }

    /**
     * Formats a BSSID as upper-case hex pairs joined by hyphens, e.g. {0x0A, (byte) 0xFF} gives
     * 0A-FF; a negative byte still prints as two digits because Formatter treats a Byte as 8 bits.
     */
    private String getMac(byte[] bssid) {
        StringBuilder macStringBuilder = new StringBuilder();
        for (int i = 0; i < bssid.length; i++) {
            macStringBuilder.append(String.format("%02X%s", bssid[i], (i < bssid.length - 1) ? "-" : ""));
        }
        return macStringBuilder.toString();
    }

    /**
     * POSTs the JSON-serialized data to urlStr and stores the parsed MeasurementReply as the speed
     * scores; failures are logged and leave the scores null once a connection was opened.
     */
    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(final Network net, final String urlStr) {
        HttpURLConnection urlConnection = null;
        Gson gson = new GsonBuilder().create();
        MeasurementReply res = null;
        try {
            URL originalUrl = new URL(urlStr);
            System.out.println("doHttpsGetOverNet Original str=" + urlStr + " url=" + originalUrl);
            // Network.openConnection binds the request to that network and exists from API 21.
            if (net != null && Build.VERSION.SDK_INT >= 21) {
                urlConnection = (HttpURLConnection) net.openConnection(originalUrl);
            } else {
                urlConnection = (HttpURLConnection) originalUrl.openConnection();

            }
            System.out.println("doHttpsGetOverNet openConnection url=" + urlConnection.getURL());
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setRequestMethod("POST");
            // Writing the body connects and sends the request, so the connect call after it is
            // ignored by HttpURLConnection.
            try (OutputStream os = urlConnection.getOutputStream()) {
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            System.out.println("doHttpsGetOverNet calling connect");

            urlConnection.connect();
            System.out.println("doHttpsGetOverNet After connect url=" + urlConnection.getURL());
            int  respCode = urlConnection.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code url=" + urlConnection.getURL());

            String respMsg = urlConnection.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg url=" + urlConnection.getURL());
            // Only 200 and 204 count as success.
            if (respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_NO_CONTENT) {
                System.out.println("doHttpsGetOverNet: Code= " + respCode + ", Msg= " + respMsg);
            }
            // For status 400 and above getInputStream throws IOException, so those responses end
            // in the catch with res still null.
            InputStream in = urlConnection.getInputStream();
            BufferedReader ss = new BufferedReader(new InputStreamReader(in));
            StringBuilder responseTxt = new StringBuilder();
            String line;
            // response from server
            while ((line = ss.readLine()) != null) {
                responseTxt.append(line);
            }
            if (respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_NO_CONTENT) {
                WfLog.Debug(module, "doHttpsGetOverNet:  + responseTxt.toString()");
            } else {
                // A 204 with an empty body parses to null with Gson, leaving no scores.
                res = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                String j = gson.toJson(m_speedTestData);
                WfLog.Debug(module, "Json Speed test=" + j);
                System.out.println("doHttpsGetOverNet: Code= " + respCode + ", Msg= " + respMsg);
            }
            System.out.println("doHttpsGetOverNet: Code= " + respCode + ", Msg= " + respMsg);
        } catch (final Throwable ex) {
            WfLog.Err(module, ex.getMessage());

        } finally {
            // Scores are assigned whether or not the request succeeded, so a failure sets them to
            // null.
            if (urlConnection != null) {
                urlConnection.disconnect();
                m_speedTestData.setSpeedScores(res);
            }
        }

    }

    /**
     * Copies the identity of a GSM, LTE or WCDMA cell whose MCC is known (Integer.MAX_VALUE marks
     * it unavailable); other cell types are skipped. The cell id keeps its low 16 bits, e.g.
     * 0x1234567 becomes 0x4567.
     */
    private void writeCellInfo(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm identityGsm = gsm.getCellIdentity();
            if (identityGsm != null && identityGsm.getMcc() != Integer.MAX_VALUE) {

                m_speedTestData.setCidCalc(0xFFFF & identityGsm.getCid());
                // MCC followed by the MNC in three digits. For example, 310 and 260 give 310260.
                m_speedTestData.setPlmnCalc(identityGsm.getMcc() * 1000 + identityGsm.getMnc());
            }
        } else {
            if (cellInfo instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) cellInfo;
                CellIdentityLte identityLte = lte.getCellIdentity();
                if (identityLte != null && identityLte.getMcc() != Integer.MAX_VALUE) {
                    //cell id, lacTac, MCC+MNC
                    m_speedTestData.setCidCalc(0xFFFF & identityLte.getCi());
                    m_speedTestData.setPlmnCalc(identityLte.getMcc() * 1000 + identityLte.getMnc());
                    // LTE stores its tracking area code in the field WCDMA fills with its location
                    // area code; GSM leaves that field as it was.
                    m_speedTestData.setLacTacCalc(identityLte.getTac());
                }
            } else {
                if (cellInfo instanceof CellInfoWcdma) {
                    CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                    if (identityWcdma != null && identityWcdma.getMcc() != Integer.MAX_VALUE) {
                        m_speedTestData.setCidCalc((0xFFFF & identityWcdma.getCid()));
                        m_speedTestData.setPlmnCalc(identityWcdma.getMcc() * 1000 + identityWcdma.getMnc());
                        m_speedTestData.setLacTacCalc(identityWcdma.getLac());

                    }
                }
            }
        }
    }

    /**
     * Cancels the run once: stops the download pool and both samplers, unregisters the receiver
     * and invokes the stop callback, which reports the data as cancelled; later calls return at
     * once.
     */
    private void shutDownAll(StopPoolIntf stopPoolIntfBroadcastReceiver) {
        if (m_isShutDown) {
            return;
        }
        m_isShutDown = true;
        shotDownRXpool();
        shotDownMeasure();
        m_context.unregisterReceiver(networkChangeReceiver);
        // A null callback, possible before activate installs one, skips the cancel report.
        if (stopPoolIntfBroadcastReceiver != null) {
            try {
                stopPoolIntfBroadcastReceiver.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes sBody to speedTstJson/sFileName under the app's private files directory, creating the
     * directory when missing; write errors are printed and otherwise ignored. The caller names the
     * file json plus the current epoch millis, so each run gets its own file.
     */
    private void writeFileOnInternalStorage(Context ctx, String sFileName, String sBody) {
        File dir = new File(ctx.getFilesDir(), "speedTstJson");
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            File gpxfile = new File(dir, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the readings, then fills them from the Wi-Fi connection or from the first registered
     * cell; without a cell list or a registered cell they stay 0, apart from cellType.
     */
    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean isWifi) {
        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;


        if (isWifi) {
            rssi = wifiManager.getConnectionInfo().getRssi();
            // -1 marks a Wi-Fi sample in place of a network type.
            cellType =-1;
            rssnr = getWifiRssnr();
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                cellType = telephonyManager.getDataNetworkType();
            }
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList == null) {
                return;
            }
            for (int i = 0; i < cellInfoList.size(); i++) {
                CellInfo cellInfo = cellInfoList.get(i);
                if (cellInfo.isRegistered()) {
                    if (cellInfo instanceof CellInfoGsm) {
                        rssi = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                        // getGsmBitErrorRate on SignalStrength needs API 28.
                        if (Build.VERSION.SDK_INT >= 28) {
                            ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                        }

                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte strengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        rssi = strengthLte.getDbm();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            rssnr = strengthLte.getRssnr();
                            // When RSSNR is unavailable (Integer.MAX_VALUE) the RSRP is stored in
                            // its place.
                            if (rssnr == Integer.MAX_VALUE) {
                                rssnr = strengthLte.getRsrp();
                            }
                            rsrq = strengthLte.getRsrq();
                        }

                    } else if (cellInfo instanceof CellInfoCdma) {
                        rssi = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                    }

                    if (cellInfo instanceof CellInfoWcdma) {
                        rssi = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                    }

                    // Only the first registered cell is used.
                    break;
                }
            }
        }
    }

    /**
     * Estimates Wi-Fi SNR in dB as the connected AP's level minus the strongest other AP within
     * WIFI_INTERFERENCE_RANGE MHz, floored at NOISE_MIN_VALUE. E.g. -55 against an interferer at
     * -80 gives 25; with none heard it gives -55 - (-100) = 45. Returns 0 if the connected BSSID
     * is not in the scan results.
     */
    private int getWifiRssnr() {
        List<ScanResult> scanResult = wifiManager.getScanResults();
        String bssid = wifiManager.getConnectionInfo().getBSSID();

        ScanResult currentConnection = findNetwork(bssid);
        if (currentConnection == null) {
            return 0;
        }
        int networkNoise = NOISE_MIN_VALUE;
        for (ScanResult network : scanResult) {
            // The connected AP is excluded from the noise estimate.
            if (bssid.equalsIgnoreCase(network.BSSID)) {
                continue;
            }

            if (isInterfering(currentConnection, network)) {
                if (network.level > networkNoise) {
                    networkNoise = network.level;
                }
            }
        }
        return currentConnection.level - networkNoise;
    }

    /**
     * Case-insensitive BSSID match against the latest scan results; null when the connected AP is
     * not among them.
     */
    private ScanResult findNetwork(String bssid) {
        List<ScanResult> scanResult = wifiManager.getScanResults();
        for (ScanResult network : scanResult) {
            if (bssid.equalsIgnoreCase(network.BSSID)) {
                return network;
            }
        }
        return null;
    }

    /**
     * Compares primary centre frequencies only.
     */
    private boolean isInterfering(ScanResult currentConnection, ScanResult otherNetwork) {
        return Math.abs(currentConnection.frequency - otherNetwork.frequency) <= WIFI_INTERFERENCE_RANGE;
    }

    /**
     * Converts bytes per sample to kilobits per second, assuming each sample spans
     * TX_RX_SAMPLE_RATE_MILI_SEC: 37,500 bytes is 300 kb, times 1000 / 300 gives 1000 kbps.
     */
    private float toKbPs(long curRxBytes) {
        float kbBytes = (curRxBytes * 8) / 1000.0f;
        return kbBytes * (1000.0f / TX_RX_SAMPLE_RATE_MILI_SEC);
    }

    /**
     * The same conversion in megabits: 375,000 bytes is 3 Mb, giving 10 Mbps.
     */
    private float toMbPs(long curRxBytes) {
        float mbBytes = (curRxBytes * 8) / 1000000.0f;
        return mbBytes * (1000.0f / TX_RX_SAMPLE_RATE_MILI_SEC);
    }

    /**
     * Difference from an earlier total to a new reading, e.g. total 1000 and newValue 1500 give
     * 500.
     */
    public long findDiff(long total, long newValue) {
        return newValue - total;
    }

    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }

    /**
     * Callback run when a phase or the whole test stops; it may report to the client, hence
     * RemoteException.
     */
    interface StopPoolIntf {
        void stop() throws RemoteException;
    }

    /**
     * Connectivity receiver that holds the cancel callback invoked through shutDownAll.
     */
    private class StatefulBroadcastReceiver extends BroadcastReceiver {
        private StopPoolIntf stopPoolIntfBroadcastReceiver;

        public void setStopPoolIntfBroadcastReceiver(StopPoolIntf stopPoolIntfBroadcastReceiver) {
            this.stopPoolIntfBroadcastReceiver = stopPoolIntfBroadcastReceiver;
        }

        public StopPoolIntf getStopPoolIntfBroadcastReceiver() {
            return stopPoolIntfBroadcastReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once;
            // that initial broadcast is ignored and only a real change cancels the run.
            if (!isInitialStickyBroadcast()) {
                WfLog.Debug(module, "Network connectivity change");
                shutDownAll(this.stopPoolIntfBroadcastReceiver);
            }
        }
    }
}
