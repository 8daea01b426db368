/*
 * Runs a network speed test for one SDK client and reports it through the client's OnSpeedTestDone
 * callback. activate registers a connectivity receiver and starts a latency probe. It then starts
 * a TX sampling pool and a GcsFileSender task whose DoneCallback launches 30 parallel downloads;
 * when TX sampling ends, a second pool samples RX. Each 300 ms tick reads interface byte counters,
 * stores the delta with a signal snapshot in the shared SpeedTestData and sends a partial report.
 * When RX sampling ends, the result gets device, location, cell and Wi-Fi details, is saved as
 * JSON, posted for a score and reported as done; a connectivity change or a lost network stops the
 * pools and reports the test as cancelled.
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
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.ftp.GcsFileSender;
import com.bratenor.ftp.GcsPathGenerator;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.infra.os.factories.location.LocationManagerItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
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

/**
 * Holds one run's state: the SpeedTestData being filled, the three executors, the per-phase
 * counters and the latest signal snapshot. The stop callbacks chained in MeasureRxTX move it from
 * TX to RX to the final report.
 */
public class GetSpeedTestDownloadResults extends BroadcastRunnable {

    /**
     * Answers false to the base class's null-callback query; every report here goes through
     * clnt.callback() without a null check.
     */
    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }

    /**
     * Ties this runnable to the onSpeedtestDone flag; each report below, partial, cancelled or
     * final, goes through OnSpeedTestDone.
     */
    @Override
    protected WeFiCallbackBitFlags matchingCallback() {
        return WeFiCallbackBitFlags.onSpeedtestDone;
    }

    /**
     * Caps the TX sample count computed in RUN_LIMIT_TX.
     */
    private static final int MAX_THREADS = 10;

    private static final int THREAD_NUMBER = 40;

    /**
     * Noise floor in dBm used by getWifiRssnr when no other access point shares the channel, so a
     * lone AP at -50 dBm yields 50.
     */
    private static final int NOISE_MIN_VALUE = -100;

    /**
     * Longest wait, in milliseconds, for the closing latency probe before the final report is
     * built.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5 * 1000;

    /**
     * Number of RX samples. It is also the number of parallel download tasks and the millisecond
     * step between their start times in generateRXData. At one sample per 300 ms, the RX phase
     * spans about 9 s, matching the download window.
     */
    private static final int RUN_LIMIT_RX = 30;
    /**
     * min(30 / 3, 10) = 10 TX samples, about 3 s at one sample every 300 ms.
     */
    private static final int RUN_LIMIT_TX = Math.min(RUN_LIMIT_RX/3, MAX_THREADS);
    public static final int RX_TX_SPLIT = 4;
    /**
     * Download window in milliseconds: each download is disconnected so that it ends about this
     * long after the download pool was created.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9 * 1000;
    /**
     * Sampling period of both measurement pools. toKbPs assumes each byte delta spans exactly this
     * many milliseconds, and generateData passes it to the sender.
     */
    public static final int TX_RX_SAMPLE_RATE_MILI_SEC = 300;
    /**
     * Largest channel-frequency gap, in MHz, at which another access point counts as interfering.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    private static final String module = "SpeedTest";


    /**
     * Serializes the body of each sampling tick. The RX pool is created from inside the last TX
     * tick, and its first tick waits here until that TX tick releases the lock.
     */
    private final Object mLock = new Object();
    /**
     * Held by a latency probe while it connects and stores its result. The final report takes the
     * same lock, so it is not sent while a probe is mid-measurement.
     */
    private final Object mLatencyLock = new Object();


    /**
     * Interface byte count read on the current tick.
     */
    private long lastRxTxBytes = 0;
    /**
     * Timestamps of the previous tick. Each tick resets both, and the next sample's duration is
     * measured from them.
     */
    private long lastTimeRx, lastTimeTx;
    /**
     * Byte count from the previous tick; 0 means no baseline yet, so the next tick only records
     * one. It is reset to 0 when TX ends, so RX starts from a fresh baseline.
     */
    private volatile long prevRxTxBytes = 0;

    /**
     * Wall-clock start of each phase, set on its first tick and used to compute the phase's total
     * duration when it stops.
     */
    private long StartTimeRx, StartTimeTx;
    /**
     * Samples taken in the current phase. It is compared with the phase's run limit to end the
     * phase, and reset to 0 when TX hands over to RX.
     */
    private int threadNumber;
    private final Context m_context;
    private final WeFiExtendedState m_state;
    private StatefulBroadcastReceiver networkChangeReceiver;
    private TelephonyManager telephonyManager;
    private final ConnectivityManager m_connectivityManager;

    /**
     * Signal snapshot refreshed by updateSignalStrengthData on every tick and copied into that
     * tick's sample.
     */
    private int rssi;
    private int ber;
    private int rssnr;
    private int rsrq;
    private int cellType;
    private WifiManager wifiManager;
    private SpeedTestData m_speedTestData;
    /**
     * Runs the 30 staggered downloads.
     */
    private ScheduledExecutorService genRXdataPool;
    /**
     * Single-thread executors that run the TX and then the RX sampling tick every 300 ms.
     */
    private ScheduledExecutorService poolMeasureTx;
    private ScheduledExecutorService poolMeasureRx;
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG = "https://reports-qa.example/ProvideScoreByQOS";
    /**
     * Endpoint that calcNetworkScore posts the finished result to for a score.
     */
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE = "https://reports.example/ProvideScoreByQOS";

    /**
     * A missing active network counts as unavailable.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo) {
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stops both sampling pools; shutdown lets a tick already running finish but cancels the later
     * periodic runs.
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
     * Stops the download executor; called by a timer 9 s after the downloads are scheduled and by
     * shutDownAll.
     */
    private void shotDownRXpool() {
        if (genRXdataPool != null && !genRXdataPool.isShutdown()) {
            genRXdataPool.shutdown();
        }

    }

    /**
     * A single action run when a phase ends or the test is aborted. activate supplies one that
     * reports cancellation, and MeasureRxTX supplies the TX-end and RX-end steps.
     */
    interface StopPoolIntf {
        void stop() throws RemoteException;
    }

    /**
     * Records the UTC event time and the local time at construction, not when activate runs. It
     * also looks up the connectivity, telephony and Wi-Fi services used by later ticks.
     */
    public GetSpeedTestDownloadResults(final SdkEventsHandler clntsColl) {
        super(clntsColl.sdkClnts());
        m_state = clntsColl.state();
        m_speedTestData = new SpeedTestData();
        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        m_speedTestData.setLocTimeMillis(new GregorianCalendar().getTime().getTime());
        m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        m_context = SingleWeFiApp.getInstance().App();
        networkChangeReceiver = new GetSpeedTestDownloadResults.StatefulBroadcastReceiver();
        Context appContext = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Starts one run for the given client. The receiver is registered and given its stop callback
     * before anything that can call shutDownAll, because that path removes the receiver and
     * reports through the callback.
     */
    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {

        IntentFilter s_intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once; the
        // receiver ignores that first delivery.
        s_intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(networkChangeReceiver, s_intentFilter);
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                // Cancellation is reported with the data gathered so far and isCanceled set.
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestDone(m_speedTestData);
            }
        });
        // Starts a latency probe without waiting for it. With no network it aborts the run and
        // reports it as cancelled, and the check below then returns.
        checkLatency();
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            return;
        }
        // Scheduled before generateData starts. MeasureRxTX returns once the TX pool is set up,
        // not when sampling ends.
        MeasureRxTX(clnt);
        // Starts the sender; its DoneCallback launches the download phase.
        generateData();
    }

    /**
     * Downloads a test object over 30 parallel connections to create RX traffic for the RX
     * sampling pool. Task i starts i * 30 ms after scheduling, and its connection is cut 9000 - i
     * * 30 ms after it opens. Every task therefore stops about 9 s after the pool was created; for
     * i = 10 that is a 300 ms start and an 8700 ms timer.
     */
    private void generateRXData() {
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fresh random number in the query string gives each request a distinct
                        // URL.
                        final String myRandomValue = String.valueOf(new Random().nextInt());
                        final URL url = new URL("https://storage.googleapis.com/example-bucket/Public/SpdTst.bin?stsm=rand" + myRandomValue);

                        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // The body is read line by line and discarded; only the bytes received
                        // matter.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String inputLine;
                        // Disconnecting ends the read loop, either through an exception logged
                        // below or by ending the stream.
                        new Timer().schedule(new TimerTask() {
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + finalI);
                                conn.disconnect();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX - (finalI * RUN_LIMIT_RX));

                        while ((inputLine = in.readLine()) != null) {
                        }
                    } catch (Exception e) {
                        WfLog.Debug(module, "shotDownRXThread:" + finalI + " " + e.getMessage());
                    }
                }
            }, i * RUN_LIMIT_RX, TimeUnit.MILLISECONDS);
        }
        // Shuts the download executor down 9 s after scheduling; downloads still in progress are
        // left to their own timers.
        new Timer().schedule(new TimerTask() {
            public void run() {
                shotDownRXpool();
            }
        }, 9 * 1000);

    }

    /**
     * Starts the GcsFileSender transfer with a 2 MiB size, the 300 ms sample period and the TX
     * sample count. A Throwable raised here, including while building the path, is printed, and
     * this call then starts no download phase.
     */
    private void generateData() {
        try {
            GcsPathGenerator gcsPathGenerator = new GcsPathGenerator("TA/TxConsumers");
            new GcsFileSender(gcsPathGenerator.getPath(), 2 * 1024 * 1024, gcsPathGenerator).doMemTask(TX_RX_SAMPLE_RATE_MILI_SEC, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module, "generateRXData");
                    generateRXData();
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Starts a latency probe without waiting for it; used at activation and halfway through each
     * sampling phase.
     */
    private void checkLatency() {
        checkLatency(false);
    }

    @SuppressLint("MissingPermission")
    private void checkLatency(boolean isNeedToJoin) {
        NetworkInfo networkInfo = m_connectivityManager.getActiveNetworkInfo();
        if (!isNetworkAvailable(networkInfo)) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread latencyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Timing and storing happen under mLatencyLock, so the final report cannot be
                    // sent between them.
                    synchronized (mLatencyLock) {
                        final long startTime = System.currentTimeMillis();
                        Socket socket = new Socket("cdn-test.example", 80);
                        // The measured time includes the host lookup as well as the TCP handshake,
                        // since the Socket constructor resolves the name and connects.
                        long latency = System.currentTimeMillis() - startTime;
                        socket.close();
                        m_speedTestData.setLatency(latency);
                        WfLog.Debug(module, "latency milisec :" + latency);
                    }
                } catch (IOException e) {
                    WfLog.Err(module, e.getMessage());
                }
            }
        });
        latencyThread.start();
        if (isNeedToJoin) {
            try {
                // After the timeout the caller continues; the probe keeps running and may still
                // update the latency.
                latencyThread.join(MAX_LATENCY_TIMEOUT);
            } catch (InterruptedException e) {
                WfLog.Err(module, e.getMessage());
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final SdkClient clnt) {
        NetworkInfo networkInfo = m_connectivityManager.getActiveNetworkInfo();
        if (!isNetworkAvailable(networkInfo)) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                WfLog.Debug(module, "MeasureRxTX - run");
                // Stops pools left from an earlier call before their references are replaced.
                shotDownMeasure();
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX,
                        new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
                                    poolMeasureTx.shutdown();
                                }
                                // Resetting the sample counter and baseline here makes the first
                                // RX tick take a fresh RX baseline instead of subtracting a TX
                                // count.
                                threadNumber = 0;
                                prevRxTxBytes = 0;
                                // TX duration is now minus the start time recorded by the first TX
                                // tick; a start at 1000 and a stop at 4300 store 3300.
                                m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis() - StartTimeTx);
                                if (poolMeasureRx != null) {
                                    poolMeasureRx.shutdown();
                                }
                                // Starts RX sampling with the same 300 ms period and a limit of 30
                                // samples.
                                poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                                poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX,
                                        new StopPoolIntf() {
                                            @Override
                                            public void stop() {
                                                if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
                                                    poolMeasureRx.shutdown();
                                                }
                                                // RX duration, measured from the start time recorded
                                                // by the first RX tick.
                                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis() - StartTimeRx);
                                                // The receiver stays registered until the RX phase
                                                // ends, so a connectivity change during either phase
                                                // aborts the test.
                                                unregisterNetworkReceiver();
                                                // Takes a last latency sample and waits up to 5 s
                                                // for it before the result is serialized.
                                                checkLatency(true);
                                                Gson gsonBuilder = new GsonBuilder().create();
                                                // Saves a JSON copy of the result under a
                                                // time-stamped file name, before the score request
                                                // adds its reply.
                                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gsonBuilder.toJson(m_speedTestData));
                                                // Fills the device, location and network details and
                                                // posts the result. This runs synchronously, so the
                                                // score reply is stored before the done report
                                                // below.
                                                calcNetworkScore(m_state);
                                                // Waits for any latency probe still holding the
                                                // lock, so the final report carries its value.
                                                synchronized (mLatencyLock) {
                                                    try {
                                                        // The done flag marks this report as final; every
                                                        // earlier tick reported the same object with the
                                                        // flag unset.
                                                        m_speedTestData.setIsDone(true);
                                                        clnt.callback().OnSpeedTestDone(m_speedTestData);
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
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sampling tick for one phase. The returned Thread serves only as a Runnable: the
     * executor calls run() every 300 ms and never starts it. The first tick after a reset records
     * a baseline byte count. Each later tick stores the delta since the last tick as a numbered
     * sample, recomputes the phase's average speed and sends a partial report; after runLimit
     * samples it runs stopPool. A phase spans runLimit + 1 ticks, so TX takes 11 ticks, the last
     * about 3 s after the first.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPool) {
        return new Thread(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                TrafficMeasurement curBytes;
                boolean isMobile = false;
                synchronized (mLock) {
                    long currTime = System.currentTimeMillis();
                    // A zero total duration marks a phase that has not started. The start time is
                    // stored in that field as a marker and replaced by the real duration when the
                    // phase stops.
                    if (isRx && m_speedTestData.getTotalRxTestMillisec() == 0) {
                        StartTimeRx = currTime;
                        lastTimeRx = StartTimeRx;
                        m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                    }

                    if (!isRx && m_speedTestData.getTotalTxTestMillisec() == 0) {
                        StartTimeTx = currTime;
                        lastTimeTx = StartTimeTx;
                        m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                    }

                    // Wi-Fi counters are read on a Wi-Fi network; any other network type is read
                    // as mobile.
                    NetworkInfo networkInfo = m_connectivityManager.getActiveNetworkInfo();

                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        curBytes = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);

                    } else {
                        curBytes = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                        isMobile = true;
                    }

                    // Refreshes the signal snapshot for the network type just detected, so each
                    // sample carries the signal seen at that tick.
                    updateSignalStrengthData(!isMobile);

                    // First tick of a phase: only the baseline for the direction being measured is
                    // recorded.
                    if (prevRxTxBytes == 0) {
                        if (isRx) {
                            prevRxTxBytes = curBytes.getRxBytes();
                        } else {
                            prevRxTxBytes = curBytes.getTxBytes();
                        }
                    } else {

                        if (isRx) {
                            lastRxTxBytes = curBytes.getRxBytes();
                        } else {
                            lastRxTxBytes = curBytes.getTxBytes();
                        }

                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + findDiff(prevRxTxBytes, lastRxTxBytes) + " threadNumber:" + threadNumber);
                            // The sample holds its 1-based index, the byte delta, the milliseconds
                            // since the previous tick and the signal snapshot; cell type -1 marks
                            // a Wi-Fi sample.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, findDiff(prevRxTxBytes, lastRxTxBytes), System.currentTimeMillis() - lastTimeRx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            // Download speed is the mean of all RX deltas so far, converted to
                            // kbps, so it changes on every tick.
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        } else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + findDiff(prevRxTxBytes, lastRxTxBytes) + " threadNumber:" + threadNumber);
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, findDiff(prevRxTxBytes, lastRxTxBytes), System.currentTimeMillis() - lastTimeTx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }

                        // The current count becomes the next tick's baseline, and both phase
                        // timestamps move to now.
                        prevRxTxBytes = lastRxTxBytes;
                        lastTimeTx = lastTimeRx = System.currentTimeMillis();
                        try {

                            // Partial report: the client sees the growing sample list before the
                            // test is done.
                            clnt.callback().OnSpeedTestDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        threadNumber++;

                        // After runLimit samples, the stop step runs while this tick still holds
                        // mLock. For TX it starts the RX pool; for RX it builds and sends the
                        // final report on this executor's thread.
                        if (runLimit <= threadNumber) {
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Halfway through a phase, after sample 5 of TX or sample 15 of RX, a latency
                // probe runs without blocking the tick.
                if (runLimit / 2 == threadNumber) {
                    checkLatency();
                }
            }
        });
    }

    /**
     * Copies each sample's byte delta, in order, for the averaging helpers.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> txLignthList) {
        List<Long> retval = new ArrayList<Long>();
        for (SpeedTestData.DataListPojo value : txLignthList) {
            retval.add(value.getBytes());
        }
        return retval;
    }

    @SuppressLint("MissingPermission")
    private void calcNetworkScore(WeFiExtendedState m_currState) {
        WfCellSupportItf wfCellSupportItf;
        TelephonyMngrItf telMgr;
        List<CellInfo> allCellInfo;
        Location loc;
        try {
            NetworkInfo networkInfo = m_connectivityManager.getActiveNetworkInfo();
            if (!isNetworkAvailable(networkInfo)) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            } else {
                WfLog.Debug(module, "calcNetworkScore");
                // Optimal speed comes from the RX samples around the peak; see calcOptimalSpeed.
                m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
                m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
                m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
                m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
                m_speedTestData.setAndroid_OS_SDK_INT(android.os.Build.VERSION.SDK_INT);
                m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
                m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
                m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
                m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
                m_speedTestData.setDeviceManufacturer(Build.MANUFACTURER);
                m_speedTestData.setDeviceModel(Build.MODEL);

                m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                // Totals are sums of the per-sample deltas, so traffic before each phase's
                // baseline tick is not counted.
                m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
                m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));
                LocationManagerItf mLocationManager = OsObjects.factory().locationManager();
                // The passive provider returns the last fix any app obtained, without requesting a
                // new one; with no fix, the location fields stay unset.
                loc = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (loc != null) {
                    m_speedTestData.setLat(loc.getLatitude());
                    m_speedTestData.setHorzAcc(loc.getAccuracy());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        m_speedTestData.setVertAcc(loc.getVerticalAccuracyMeters());
                    }

                    m_speedTestData.getSpeedMetersSec(loc.getSpeed());
                    m_speedTestData.setLng(loc.getLongitude());
                    m_speedTestData.setAltitude(loc.getAltitude());
                }
                // Copies the visible access points from the shared state into the result.
                for (WeFiAPInfo item : m_state.getVisibleAPList()) {
                    m_speedTestData.addScanlistItem(item);
                }
                wfCellSupportItf = OsObjects.factory().getSupportCellIdentity();
                telMgr = OsObjects.factory().telephonyMgr();
                allCellInfo = telMgr.getAllCellInfo();
                WifiManager wifiMgr = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int apiVer = android.os.Build.VERSION.SDK_INT;

                m_speedTestData.setRsrq(wfCellSupportItf.getRsrq(allCellInfo));
                m_speedTestData.setRssnrCalc(wfCellSupportItf.getRssnr(allCellInfo));
                // When both cellular and Wi-Fi are connected, the Wi-Fi block below runs second
                // and its values win.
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
                    // The BSSID bytes are formatted by getMac, for example AA-BB-CC-01-02-03.
                    m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
                }

                wfCellSupportItf.getEarfcn(allCellInfo);
                wfCellSupportItf.getRssnr(allCellInfo);
                wfCellSupportItf.getRsrq(allCellInfo);

                m_speedTestData.setDataTechCalc(String.valueOf(telMgr.getNetworkType()));
                if (apiVer >= Build.VERSION_CODES.N) {
                    m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
                }

                // writeCellInfo runs for each cell, so a later cell with a known identity
                // overwrites an earlier one.
                if (allCellInfo != null && !allCellInfo.isEmpty()) {
                    for (CellInfo cellInfo : allCellInfo) {
                        writeCellInfo(cellInfo);
                    }
                }
                if (apiVer >= Build.VERSION_CODES.LOLLIPOP) {
                    // Frequency is taken from the Wi-Fi connection info even when the cellular
                    // network was measured.
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    m_speedTestData.setFrequency(wifiInfo.getFrequency());
                }
            }
        } catch (Exception e) {
            WfLog.Err(module, e.getMessage());
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Carrier details are optional: any failure, such as no active subscription in slot 0,
            // leaves them unset without stopping the request.
            try {
                SubscriptionManager sm = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int subId = sm.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId();
                SubscriptionInfo sbi = sm.getActiveSubscriptionInfo(subId);
                m_speedTestData.setActiveHomeCarrierCalc(sbi.getCarrierName().toString());
                m_speedTestData.setActiveSimCarrierCalc(telMgr.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(telMgr.getNetworkOperatorName());
            } catch (Exception e) {

            }
        }


        WfLog.Debug(module, "httpsSpeedTestScoreRequest");
        // Posts to the endpoint constant over the Wi-Fi Network object; a null Network makes
        // httpsSpeedTestScoreRequest use the default connection.
        httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(),
                HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);
    }

    /**
     * Finds the first index of the largest sample. A peak at either end is returned as is;
     * otherwise the peak is averaged with its two neighbours. For [100, 400, 300, 200] the peak is
     * at index 1 and the result is (100 + 400 + 300) / 3 = 266; for [500, 200] it is 500.
     */
    private long calcOptimalSpeed(final List<Long> rxList) {
        WfLog.Debug(module, "calcOptimalSpeed called");
        int maxSpeed = 0;
        for (int i = 0; i < rxList.size(); i++) {
            if (rxList.get(i) > rxList.get(maxSpeed)) {
                maxSpeed = i;
            }
        }
        if (maxSpeed == 0 || maxSpeed == rxList.size() - 1) {
            return rxList.get(maxSpeed);
        }
        final int maxCopy = maxSpeed;
        return findAverage(new ArrayList<Long>() {{
            add(rxList.get(maxCopy - 1));
            add(rxList.get(maxCopy));
            add(rxList.get(maxCopy + 1));
        }});
    }

    /**
     * Adds the values into a long; an empty list gives 0.
     */
    public long findSum(List<Long> array) {
        long sum = 0;
        for (Long tmp : array) {
            sum += tmp;
        }
        return sum;
    }

    /**
     * Integer mean, rounded toward zero.
     */
    private long findAverage(List<Long> array) {
        long sum = findSum(array);
        return sum / array.size();
    }

    /**
     * Formats each byte as two upper-case hex digits joined by hyphens. Boxing to Byte makes %02X
     * print a negative byte unsigned, so {0x0A, (byte) 0xFF} gives 0A-FF.
     */
    private String getMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(final Network wNet, final String httpsStr) {

        Gson gsonBuilder = new GsonBuilder().create();
        MeasurementReply measurementReply = null;
        HttpURLConnection urlConnection = null;
        boolean isOk = false;
        int code = 0;
        String message = "";

        try {
            URL url = new URL(httpsStr);

            System.out.println("doHttpsGetOverNet Original str=" + httpsStr + " url=" + url);
            if ((wNet == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                urlConnection = (HttpURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) wNet.openConnection(url);
            }

            System.out.println("doHttpsGetOverNet openConnection url=" + urlConnection.getURL());
            if (urlConnection != null) {

                urlConnection.setUseCaches(true);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setRequestMethod("POST");

                // Writing the body sends the request, so the connect() call below finds the
                // connection already made.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = gsonBuilder.toJson(m_speedTestData).toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                System.out.println("doHttpsGetOverNet calling connect");
                urlConnection.connect();

                System.out.println("doHttpsGetOverNet After connect url=" + urlConnection.getURL());
                // Code
                code = urlConnection.getResponseCode();
                System.out.println("doHttpsGetOverNet After get response code url=" + urlConnection.getURL());
                // Msg
                message = urlConnection.getResponseMessage();
                System.out.println("doHttpsGetOverNet After get response msg url=" + urlConnection.getURL());

                if ((code == HttpURLConnection.HTTP_OK || code == 204)) {
                    isOk = true;
                } else {
                    System.out.println("doHttpsGetOverNet: Code= " + code + ", Msg= " + message);
                }

                // For a status of 400 or above, HttpURLConnection.getInputStream throws, so such
                // replies end in the catch below.
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder responseTxt = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    responseTxt.append(line);
                }
                if (isOk) {
                    measurementReply = gsonBuilder.fromJson(responseTxt.toString(), MeasurementReply.class);
                    WfLog.Debug(module, "Json Speed test=" + gsonBuilder.toJson(m_speedTestData));
                    System.out.println("doHttpsGetOverNet: Code= " + code + ", Msg= " + message);
                } else {
                    WfLog.Debug(module, "doHttpsGetOverNet: " + " + responseTxt.toString()");
                }
                System.out.println("doHttpsGetOverNet: Code= " + code + ", Msg= " + message);

            }

        } catch (Throwable exc) {
            WfLog.Err(module, exc.getMessage());
        } finally {
            // Runs whether or not the request succeeded, so a failed request clears any earlier
            // score reply.
            if (urlConnection != null) {
                urlConnection.disconnect();
                m_speedTestData.setSpeedScores(measurementReply);
            }
        }
    }

    /**
     * Fills cell identity fields for GSM, LTE and WCDMA cells; other cell types are ignored. An
     * MCC of Integer.MAX_VALUE means the identity is unavailable, and the cell is skipped. PLMN is
     * MCC * 1000 + MNC, so MCC 310 with MNC 26 gives 310026, and the cell ID keeps only its low 16
     * bits.
     */
    private void writeCellInfo(CellInfo cellInfo) {

        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm gsmId = ((CellInfoGsm) cellInfo).getCellIdentity();
            // identity values may not always be available
            if (gsmId != null) {
                if (gsmId.getMcc() != Integer.MAX_VALUE) {
                    m_speedTestData.setCidCalc(gsmId.getCid() & 0xFFFF);
                    m_speedTestData.setPlmnCalc(gsmId.getMcc() * 1000 + gsmId.getMnc());
                }
            }
        } else if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte lteId = ((CellInfoLte) cellInfo).getCellIdentity();
            if (lteId != null) {
                if (lteId.getMcc() != Integer.MAX_VALUE) {
                    m_speedTestData.setCidCalc(lteId.getCi() & 0xFFFF);
                    m_speedTestData.setPlmnCalc(lteId.getMcc() * 1000 + lteId.getMnc());
                    m_speedTestData.setLacTacCalc(lteId.getTac());
                }
            }
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma wcdmaId = ((CellInfoWcdma) cellInfo).getCellIdentity();
            if (wcdmaId != null) {
                if (wcdmaId.getMcc() != Integer.MAX_VALUE) {
                    m_speedTestData.setCidCalc(wcdmaId.getCid() & 0xFFFF);
                    m_speedTestData.setPlmnCalc(wcdmaId.getMcc() * 1000 + wcdmaId.getMnc());
                    m_speedTestData.setLacTacCalc(wcdmaId.getLac());
                }
            }
        }
    }

    /**
     * Removing a receiver that is not registered throws IllegalArgumentException, which is logged,
     * so both the RX end and shutDownAll can call this.
     */
    private void unregisterNetworkReceiver() {
        try {
            m_context.unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException e) {
            WfLog.Debug(module, "receiver already unregistered");
        }
    }

    /**
     * Stops the download pool and both sampling pools, removes the receiver and, when a stop
     * callback is set, reports the test as cancelled. A receiver that is already removed is
     * skipped.
     */
    private void shutDownAll(StopPoolIntf stopPoolIntfBroadcastReceiver) {
        // Pools are stopped before cancellation is reported, so no further periodic tick is
        // started for the cancelled result.
        shotDownRXpool();
        shotDownMeasure();
        unregisterNetworkReceiver();
        if (stopPoolIntfBroadcastReceiver != null) {
            try {
                stopPoolIntfBroadcastReceiver.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the text to a file in a speedTstJson folder under the app's private files directory.
     * It creates the folder when missing and replaces a file of the same name; errors are printed
     * and ignored.
     */
    private void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody) {
        File dir = new File(mcoContext.getFilesDir(), "speedTstJson");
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

    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean isWifi) {
        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;


        if (isWifi) {
            rssi = wifiManager.getConnectionInfo().getRssi();
            // Wi-Fi samples are marked with cell type -1
            cellType = -1;
            rssnr = getWifiRssnr();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellType = telephonyManager.getDataNetworkType();
            }
            // to get all cell info
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            if (cellInfos != null) {
                for (int i = 0; i < cellInfos.size(); ++i) {
                    CellInfo cellInfo = cellInfos.get(i);
                    if (cellInfo.isRegistered()) {
                        // Gsm network
                        if (cellInfo instanceof CellInfoGsm) {
                            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                            rssi = cellSignalStrengthGsm.getDbm();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                            }
                        }
                        // Lte network
                        else if (cellInfo instanceof CellInfoLte) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                            rssi = cellSignalStrengthLte.getDbm();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                rssnr = cellSignalStrengthLte.getRssnr();
                                // Integer.MAX_VALUE marks RSSNR as unavailable, and RSRP is stored
                                // in its place.
                                if (rssnr == Integer.MAX_VALUE) {
                                    rssnr = cellSignalStrengthLte.getRsrp();
                                }
                                rsrq = cellSignalStrengthLte.getRsrq();
                            }
                        }
                        // Cdma network
                        else if (cellInfo instanceof CellInfoCdma) {
                            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                            CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                            rssi = cellSignalStrengthCdma.getDbm();
                        }

                        // Wcdma network
                        if (cellInfo instanceof CellInfoWcdma) {
                            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            rssi = cellSignalStrengthWcdma.getDbm();
                        }
                        // Only the first registered cell is used.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Signal margin in dB between the connected access point and the strongest other access point
     * within 10 MHz of its frequency, with -100 as the floor. At -50 dBm against others at -70 and
     * -80 the result is 20; with no interferer it is 50; if the connected BSSID is not in the scan
     * results it is 0.
     */
    private int getWifiRssnr() {
        String currentBss;
        int secondMaxSignal;
        List<ScanResult> visible;
        visible = wifiManager.getScanResults();
        currentBss = wifiManager.getConnectionInfo().getBSSID();
        ScanResult currentNet = findNetwork(currentBss);
        if (currentNet == null) {
            // connected network is not in the scan results
            return 0;
        }
        secondMaxSignal = NOISE_MIN_VALUE;
        for (ScanResult net : visible) {
            //not the same network
            if (!currentBss.equalsIgnoreCase(net.BSSID)) {
                if (isInterfering(currentNet, net)) {
                    if (net.level > secondMaxSignal) {
                        secondMaxSignal = net.level;
                    }
                }
            }
        }
        return currentNet.level - secondMaxSignal;
    }

    /**
     * Matches the BSSID case-insensitively against a fresh scan-result list; the first match wins.
     */
    private ScanResult findNetwork(String bssid) {
        List<ScanResult> visible;

        visible = wifiManager.getScanResults();
        for (ScanResult net : visible) {
            if (bssid.equalsIgnoreCase(net.BSSID)) {
                return net;
            }
        }
        return null;
    }

    /**
     * Frequencies are in MHz: 2412 and 2417 differ by 5 and interfere, while 2412 and 2437 differ
     * by 25 and do not.
     */
    private boolean isInterfering(ScanResult mNetwork, ScanResult net) {
        return Math.abs(mNetwork.frequency - net.frequency) <= WIFI_INTERFERENCE_RANGE;
    }

    /**
     * Converts a byte count per 300 ms sample to kilobits per second: 37500 bytes is 300 kbit in
     * 0.3 s, or 1000 kbps.
     */
    private float toKbPs(long curRxBytes) {
        return curRxBytes * 8 / (float) 1000 * ((float) 1000 / (float) TX_RX_SAMPLE_RATE_MILI_SEC);
    }

    /**
     * Megabit form of the same formula: 37500 bytes gives 1.0.
     */
    private float toMbPs(long curRxBytes) {
        return curRxBytes * 8 / (float) 1000000 * ((float) 1000 / (float) TX_RX_SAMPLE_RATE_MILI_SEC);
    }

    /**
     * Returns lastBytes - prevBytes, which is negative if the counter dropped between reads.
     */
    public long findDiff(long prevBytes, long lastBytes) {
        return (lastBytes - prevBytes);
    }

    /**
     * Connectivity receiver that aborts the run. It holds the stop callback set by activate and
     * passes it to shutDownAll.
     */
    private class StatefulBroadcastReceiver extends BroadcastReceiver {

        public StopPoolIntf getStopPoolIntfBroadcastReceiver() {
            return stopPoolIntfBroadcastReceiver;
        }

        private StopPoolIntf stopPoolIntfBroadcastReceiver;

        public void setStopPoolIntfBroadcastReceiver(StopPoolIntf stopPoolIntfBroadcastReceiver) {
            this.stopPoolIntfBroadcastReceiver = stopPoolIntfBroadcastReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky broadcast delivered at registration, which only reports the current
            // state; any later connectivity change stops the pools and reports the test as
            // cancelled.
            if (!isInitialStickyBroadcast()) {
                WfLog.Debug(module, "Network connectivity change");
                shutDownAll(stopPoolIntfBroadcastReceiver);
            }
        }
    }

}
