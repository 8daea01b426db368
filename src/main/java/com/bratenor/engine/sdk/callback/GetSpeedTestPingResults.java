/*
 * Runs a two-phase network speed test for an SDK client and reports progress and results through
 * the client's OnSpeedTestPingDone callback. activate registers a connectivity receiver, times a
 * TCP connect for latency, then schedules an upload phase that samples the interface's transmit
 * byte counter every 300 ms, followed by a download phase that samples the receive counter the
 * same way; traffic for the phases comes from a file sender and from 30 parallel downloads. Each
 * sample appends a byte delta and signal readings to one shared SpeedTestData, refreshes the
 * averaged speeds and pushes the partial data to the client. After the last download sample the
 * data is saved as JSON, filled in with device, location, Wi-Fi and cell details, posted to a
 * scoring endpoint and delivered marked done. A connectivity change, or no network at one of the
 * check points, shuts every pool down and delivers the data marked canceled.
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
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * m_speedTestData is assigned only in the constructor, so one instance accumulates the data of one
 * test run; its fields are shared by the scheduler threads, the latency thread and the
 * connectivity receiver.
 */
public class GetSpeedTestPingResults extends BroadcastRunnable {
    public static final int RX_TX_SPLIT = 4;
    private SpeedTestData m_speedTestData;
    private static final String module = "SpeedTest";
    private long StartTimeRx;
    private long StartTimeTx;
    private long lastTimeRx;
    private long lastTimeTx;
    /**
     * Interval between traffic samples; toKbPs and toMbPs assume this same 300 ms when scaling a
     * sample to a per-second rate.
     */
    public static final int TX_RX_SAMPLE_RATE_MILI_SEC = 300;
    private StatefulBroadcastReceiver networkChangeReceiver;
    private final Context m_context;
    private final WeFiExtendedState m_state;
    private static final int THREAD_NUMBER = 40;
    private static final int MAX_THREADS = 10;
    /**
     * Single-thread schedulers that run the sampling ticks; only one phase's pool is active at a
     * time, because the TX pool's stop callback creates the RX pool.
     */
    private ScheduledExecutorService poolMeasureRx;
    private ScheduledExecutorService poolMeasureTx;
    /**
     * Held for a whole sampling tick, so a tick never overlaps another tick or a phase switch made
     * from inside a tick.
     */
    private final Object mLock = new Object();
    /**
     * Held while the latency socket connects and while the final done callback is sent, so the
     * done callback waits for a latency measurement that is still in progress.
     */
    private final Object mLatencyLock = new Object();
    private long lastRxTxBytes = 0;
    /**
     * Baseline counter reading for the next delta; 0 means no baseline yet, so the next tick only
     * records a baseline.
     */
    private volatile long prevRxTxBytes = 0;
    /**
     * Number of deltas recorded in the current phase; it is reset to 0 when the upload phase ends.
     */
    private int threadNumber;
    /**
     * Evaluates to min(10, 10) = 10 upload samples.
     */
    private static final int RUN_LIMIT_TX = Math.min(MAX_THREADS, 10);
    /**
     * Download samples, and also the number of parallel download requests.
     */
    private static final int RUN_LIMIT_RX = 30;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private final ConnectivityManager m_connectivityManager;
    /**
     * Maximum difference in MHz between two Wi-Fi scan results for one to count as interfering
     * with the other.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    /**
     * Starting noise level for getWifiRssnr when no other network interferes.
     */
    private static final int NOISE_MIN_VALUE = -100;
    /**
     * Signal readings from the latest sample, copied into each recorded sample.
     */
    private int rssi, ber, rssnr, rsrq, cellType;
    /**
     * Used as the maximum wait for the final latency measurement and as the connect and read
     * timeouts of the score request.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5000;
    private ScheduledExecutorService genRXdataPool;
    /**
     * Lifetime in ms of the download phase's request pool, counted from the moment the downloads
     * are scheduled.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG = "https://reports-qa.speedprobe.example/ProvideScoreByQOS";

    /**
     * Endpoint that calcNetworkScore posts the finished results to.
     */
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE = "https://reports.speedprobe.example/ProvideScoreByQOS";


    /**
     * Stamps the result with an event time from WeFiTimeType and a local time from the calendar,
     * and caches the system services used by the sampling ticks.
     */
    public GetSpeedTestPingResults(final SdkEventsHandler clntsColl) {
        super(clntsColl.sdkClnts());
        m_state = clntsColl.state();
        m_speedTestData = new SpeedTestData();
        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        Date date = new GregorianCalendar().getTime();
        m_speedTestData.setLocTimeMillis(date.getTime());
        m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        m_context = SingleWeFiApp.getInstance().App();
        networkChangeReceiver = new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //noinspection ConstantConditions
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


    }

    @Override
    protected WeFiCallbackBitFlags matchingCallback() {
        return WeFiCallbackBitFlags.onSpeedtestDone;
    }

    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers for connectivity changes before any measurement starts, so a change during the
        // test cancels it through shutDownAll.
        m_context.registerReceiver(networkChangeReceiver, filter);
        // Cancel path: marks the data canceled and delivers it; shutDownAll calls this when the
        // network drops or changes.
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestPingDone(m_speedTestData);
            }
        });
        // Runs first and without waiting; if there is no network it already calls shutDownAll,
        // which delivers the canceled data, and the check below then just returns.
        checkLatency();
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            return;
        }
        // Returns once the upload sampling is scheduled, not when it finishes, so the traffic
        // started below overlaps the sampling.
        MeasureRxTX(clnt);
        generateData();


    }

    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo) {
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shuts down both sampling pools; shutdown lets a tick that is already running finish but
     * stops later ticks.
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
     * shutdown does not interrupt running downloads; each download is ended by its own disconnect
     * timer.
     */
    private void shotDownRXpool() {
        if (genRXdataPool != null && !genRXdataPool.isShutdown()) {
            genRXdataPool.shutdown();
        }
    }

    /**
     * Starts RUN_LIMIT_RX downloads of the same file, 30 ms apart, and ends all of them about
     * POOL_SHUT_DOWN_DELAY_RX ms after they are scheduled.
     */
    private void generateRXData() {
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        final String randStr = "?stsm=rand";
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;

            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        String downloadUrl = "https://storage.googleapis.com/speedtest_site/Public/SpdTst.bin";
                        String randString = String.valueOf(new Random().nextInt());
                        // Appends a random integer to the query string, so the requests' URLs
                        // differ from one another.
                        URL url = new URL(downloadUrl+randStr+randString);
                        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        final BufferedReader stream = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));

                        // Disconnects this request after 9000 - 30*i ms; since request i starts
                        // 30*i ms late, for example request 10 starts at 300 ms and is cut 8700 ms
                        // after its stream opens, so all requests end near the 9 s mark.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + finalI);
                                conn.disconnect();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX - (30 * finalI));

                        String data = "";
                        // drain the response to generate download traffic
                        while ((data = stream.readLine()) != null) {
                        }
                    } catch (Exception e) {
                        // The disconnect timer normally ends the read loop with an exception,
                        // which lands here and is only logged.
                        WfLog.Debug(module, "shotDownRXThread:" + finalI + " " + e.getMessage());
                    }
                }
            }, 30 * i, TimeUnit.MILLISECONDS);
        }
        // Stops scheduling after 9 s; requests already running keep going until their own timers
        // fire.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                shotDownRXpool();
            }
        }, POOL_SHUT_DOWN_DELAY_RX);
    }

    private void generateData() {
        // 2 * 1024 * 1024 = 2,097,152 bytes per chunk.
        final int chunkSize = 2 * 1024 * 1024; // Bytes
        GcsPathGenerator gcsPathGenerator;

        try {
            gcsPathGenerator = new GcsPathGenerator("TA/TxConsumers");
            GcsFileSender gcsFileSender = new GcsFileSender(gcsPathGenerator.getPath(), chunkSize, gcsPathGenerator);
            // Upload traffic for the first phase; when the sender reports done, the download
            // traffic starts through generateRXData. Any Throwable is only printed, and in that
            // case no download traffic is started.
            gcsFileSender.doMemTask(TX_RX_SAMPLE_RATE_MILI_SEC, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module, "generateRXData");
                    generateRXData();
                }
            });
        } catch (Throwable e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }

    }

    private void checkLatency() {
        checkLatency(false);
    }

    /**
     * Measures latency as the time to open a TCP connection to port 80, for example t1 = 1000 and
     * t2 = 1042 give 42 ms. The blocking connect runs on its own thread; with isNeedToJoin the
     * caller waits at most MAX_LATENCY_TIMEOUT ms, otherwise it returns at once. Each call
     * overwrites the previous latency, and on IOException the previous value is kept.
     */
    @SuppressLint("MissingPermission")
    private void checkLatency(final boolean isNeedToJoin) {
        NetworkInfo nInfo = m_connectivityManager.getActiveNetworkInfo();
        // Without an active connection the whole test is canceled here instead of measuring.
        if (!isNetworkAvailable(nInfo)) { //network changes
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mLatencyLock) {
                        long latency = 0;
                        long t1 = System.currentTimeMillis();
                        Socket globe_socket = new Socket("cdn-test.speedprobe.example", 80);
                        long t2 = System.currentTimeMillis();
                        latency = t2 - t1;
                        globe_socket.close();
                        m_speedTestData.setLatency(latency);
                        WfLog.Debug(module, "latency milisec :" + latency);
                    }
                } catch (IOException e) {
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
     * Schedules the upload phase and chains the download phase and the final report through nested
     * stop callbacks: each stop callback ends its own pool and starts the next step. If there is
     * no network, the test is canceled instead.
     */
    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final SdkClient clnt) {
        NetworkInfo nInfo = m_connectivityManager.getActiveNetworkInfo();
        if (!isNetworkAvailable(nInfo)) { //network changes
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                WfLog.Debug(module, "MeasureRxTX - run");
                // Clears pools from an earlier phase before a new upload pool is created.
                shotDownMeasure();
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                // The first tick runs at once and only records a baseline; ticks then run every
                // 300 ms until 10 deltas exist, so the upload phase lasts about 3 s.
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX, new StopPoolIntf() {
                    @Override
                    public void stop() {
                        if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
                            poolMeasureTx.shutdown();
                        }
                        // Resets the counters so the download phase numbers its samples from 1 and
                        // takes a fresh baseline on its first tick.
                        threadNumber = 0;
                        prevRxTxBytes = 0;
                        // Replaces the start timestamp that the first tick stored in this field
                        // with the phase duration.
                        m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis() - StartTimeTx);
                        if (poolMeasureRx != null) {
                            poolMeasureRx.shutdown();
                        }
                        poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                        // Same scheme with 30 deltas, about 9 s.
                        poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
                                    poolMeasureRx.shutdown();
                                }
                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis() - StartTimeRx);
                                // Unregistered before the slow finishing steps, so a connectivity
                                // change after sampling no longer cancels the test.
                                m_context.unregisterReceiver(networkChangeReceiver); //stop listen to network changes
                                // Blocks this tick up to MAX_LATENCY_TIMEOUT ms so the last
                                // latency value is in the data before it is saved and sent.
                                checkLatency(true);
                                Gson gson = new GsonBuilder().create();
                                // Saved before calcNetworkScore runs, so the file holds the
                                // samples but none of the device, location or score fields that
                                // call adds.
                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                calcNetworkScore(m_state);
                                // Waits for any latency thread still holding the lock before
                                // marking the data done and delivering it.
                                synchronized (mLatencyLock) {
                                    try {
                                        m_speedTestData.setIsDone(true);
                                        clnt.callback().OnSpeedTestPingDone(m_speedTestData);
                                    } catch (RemoteException e) {
                                        //noinspection CallToPrintStackTrace
                                        e.printStackTrace();
                                    }
                                }


                            }
                        }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
                    }
                }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
            }
        });
        // The join waits only for the upload pool to be scheduled; the sampling itself runs on the
        // pool.
        t1.start();
        try {
            t1.join();
        } catch (InterruptedException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }


    /**
     * The returned Thread is never started; each scheduler calls its run method, which runs the
     * Runnable on the scheduler's own thread. runLimit is the number of deltas after which
     * stopPool is called.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPool) {
        return new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                synchronized (mLock) {
                    // On a phase's first tick the total-duration field is 0, so it receives the
                    // start timestamp; that makes it non-zero, so later ticks skip this, and the
                    // stop callback later replaces it with the real duration.
                    if (isRx && m_speedTestData.getTotalRxTestMillisec() == 0) {
                        StartTimeRx = lastTimeRx = System.currentTimeMillis();
                        m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                    }
                    if (!isRx && m_speedTestData.getTotalTxTestMillisec() == 0) {
                        StartTimeTx = lastTimeTx = System.currentTimeMillis();
                        m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                    }
                    TrafficMeasurement currTrafficMeasurement;
                    boolean WifiBest = false;
                    // Reads the counters of the interface type that is active at this tick, Wi-Fi
                    // or mobile.
                    if (m_connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        currTrafficMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                        WifiBest = true;
                    } else {
                        currTrafficMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                    }
                    // Refreshes rssi, rssnr, rsrq, ber and cellType, which are stored with this
                    // tick's sample.
                    updateSignalStrengthData(WifiBest);
                    // A counter reading of 0 is treated as no baseline as well, so such a tick
                    // only sets the baseline.
                    if (prevRxTxBytes == 0) {
                        if (isRx) {
                            prevRxTxBytes = currTrafficMeasurement.getRxBytes();
                        } else {
                            prevRxTxBytes = currTrafficMeasurement.getTxBytes();
                        }
                    } else {
                        if (isRx) {
                            lastRxTxBytes = currTrafficMeasurement.getRxBytes();
                        } else {
                            lastRxTxBytes = currTrafficMeasurement.getTxBytes();
                        }
                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            // Stores the bytes since the last tick and the elapsed ms since the
                            // last tick; for example readings of 1,000,000 and then 1,037,500 give
                            // a delta of 37,500 bytes.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, lastRxTxBytes - prevRxTxBytes, System.currentTimeMillis() - lastTimeRx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            // Recomputes the download speed as the average delta of every download
                            // sample so far; an average of 37,500 bytes gives 1000 kbps.
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        } else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, lastRxTxBytes - prevRxTxBytes, System.currentTimeMillis() - lastTimeTx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }
                        prevRxTxBytes = lastRxTxBytes;
                        // Both phase timestamps advance together, so the elapsed time of the next
                        // sample is counted from this tick.
                        lastTimeRx = lastTimeTx = System.currentTimeMillis();
                        try {
                            // Sends the partial data after every recorded delta.
                            clnt.callback().OnSpeedTestPingDone(m_speedTestData);
                        } catch (RemoteException e) {
                            //noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                        threadNumber++;
                        // Reaching the limit ends the phase; the stop callback runs on this
                        // scheduler thread while mLock is still held.
                        if (runLimit <= threadNumber) {
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                //noinspection CallToPrintStackTrace
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs outside mLock; a mid-phase latency check runs when threadNumber has reached
                // half the limit, 5 in the upload phase and 15 in the download phase.
                if (runLimit / 2 == threadNumber) {
                    checkLatency();
                }
            }
        });
    }


    /**
     * Extracts the per-sample byte deltas so the averaging helpers can work on plain numbers.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> list) {
        List<Long> longList = new ArrayList<Long>();
        for (SpeedTestData.DataListPojo pojo : list) {
            longList.add(pojo.getBytes());
        }
        return longList;
    }

    /**
     * Fills in the final fields of the data and posts it for a score. Any exception in the main
     * block is logged and returns before the score request. No active network cancels the test
     * through shutDownAll.
     */
    @SuppressLint("MissingPermission")
    private void calcNetworkScore(final WeFiExtendedState m_currState) {
        TelephonyMngrItf telePhony;
        try {
            NetworkInfo nInfo = m_connectivityManager.getActiveNetworkInfo();
            if (!isNetworkAvailable(nInfo)) { //network changes
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module, "calcNetworkScore");
            // calcOptimalSpeed on an empty download list throws, which the catch below turns into
            // a logged error and an early return.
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

            // Uses the passive provider's last known fix; with no fix, every location field stays
            // unset.
            Location loc = OsObjects.factory().locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (loc != null) {


            m_speedTestData.setLat(loc.getLatitude());
            m_speedTestData.setHorzAcc((double)loc.getAccuracy());

            // Vertical accuracy exists only from API level 26, so on older devices it stays unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                m_speedTestData.setVertAcc((double) loc.getVerticalAccuracyMeters());

            }

            float speeds = loc.getSpeed();
            m_speedTestData.getSpeedMetersSec(speeds);

            m_speedTestData.setLng(loc.getLongitude());
            m_speedTestData.setAltitude(loc.getAltitude());
            }

            // Copies every visible access point from the engine state into the scan list.
            for (WeFiAPInfo weFiAPInfo : m_state.getVisibleAPList()) {
                m_speedTestData.addScanlistItem(weFiAPInfo);
            }
            WfCellSupportItf supportCellIdentity = OsObjects.factory().getSupportCellIdentity();
            telePhony = OsObjects.factory().telephonyMgr();
            List<CellInfo> cellInfoList = telePhony.getAllCellInfo();
            WifiManager wifiMan = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            int rsrq = supportCellIdentity.getRsrq(cellInfoList);
            m_speedTestData.setRsrq(rsrq);
            m_speedTestData.setRssnrCalc(supportCellIdentity.getRssnr(cellInfoList));

            // When both cellular and Wi-Fi count as connected, the Wi-Fi block below runs second,
            // so "Wi-Fi" and its quality are what remain.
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
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
            }
            supportCellIdentity.getEarfcn(cellInfoList);
            supportCellIdentity.getRssnr(cellInfoList);
            supportCellIdentity.getRsrq(cellInfoList);
            m_speedTestData.setDataTechCalc(String.valueOf(telePhony.getNetworkType()));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }
            // writeCellInfo overwrites the same fields for each cell, so the last valid GSM, LTE
            // or WCDMA entry in the list decides them.
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                for (CellInfo cellInfo : cellInfoList) {
                    writeCellInfo(cellInfo);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //for 5
                WifiInfo wifiCurrentInfo = wifiMan.getConnectionInfo();
                m_speedTestData.setFrequency(wifiCurrentInfo.getFrequency());
            }
        } catch (Exception ex) {
            WfLog.Err(module, ex.getMessage());
            return;
        }
        // The carrier lookup uses the SIM in slot 0; if that is missing or any call fails, the
        // exception is swallowed and the carrier fields stay unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { //for 5.1 and greater
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int subscriptionId = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId();
                SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
                m_speedTestData.setActiveHomeCarrierCalc(subscriptionInfo.getCarrierName().toString());
                m_speedTestData.setActiveSimCarrierCalc(telePhony.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(telePhony.getNetworkOperatorName());
            } catch (Exception e) {

            }
        }
        WfLog.Debug(module, "httpsSpeedTestScoreRequest");
        // Posts over the engine's Wi-Fi network object when there is one; the reply is stored as
        // the speed scores.
        httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(), HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);


    }

    /**
     * Finds the largest download delta, keeping the first one when values are equal. A peak at
     * either end is returned as is; otherwise the result is the average of the peak and its two
     * neighbours, for example [100, 400, 200, 300] has its peak at index 1 and gives (100 + 400 +
     * 200) / 3 = 233.
     */
    private long calcOptimalSpeed(final List<Long> rxList) {
        WfLog.Debug(module, "calcOptimalSpeed called");
        int optimalIndex = 0;
        for (int i = 0; i < rxList.size(); i++) {
            if (rxList.get(i) > rxList.get(optimalIndex)) {
                optimalIndex = i;
            }
        }
        if (optimalIndex == 0 || optimalIndex == rxList.size() - 1) {
            return rxList.get(optimalIndex);
        }
        final int maxCopy = optimalIndex;
        long result = findAverage(new ArrayList<Long>() {
            {
                add(rxList.get(maxCopy - 1));
                add(rxList.get(maxCopy));
                add(rxList.get(maxCopy + 1));
            }
        });
        return result;
    }

    /**
     * Adds the values up into an int.
     */
    public int findSum(List<Long> array) {
        int sum = 0;
        for (Long element : array) {
            sum += element;
        }
        return sum;
    }

    /**
     * Integer division, so the fraction is dropped, for example 700 / 3 = 233; an empty list
     * throws ArithmeticException.
     */
    private long findAverage(List<Long> array) {
        return (long) findSum(array) / array.size();
    }


    /**
     * Returns b minus a, for example findDiff(3, 10) = 7.
     */
    public long findDiff(long a, long b) {
        return (b - a);
    }

    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }

    /**
     * Formats each byte as two uppercase hex digits joined by dashes, for example bytes 0x0A, 0x1B
     * give "0A-1B"; negative bytes print as their unsigned value, so -1 gives "FF".
     */
    private String getMac(byte[] macAddress) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < macAddress.length; ++i) {
            sb.append(String.format("%02X%s", macAddress[i], (i < macAddress.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }

    /**
     * Posts the current data as JSON and parses a MeasurementReply from a 200 or 204 answer.
     * Whatever happens, the finally block stores the reply, or null when the request failed or
     * another code came back, as the speed scores.
     */
    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(Network network, String urlStr) {
        HttpURLConnection con = null;
        MeasurementReply ms = null;
        final Gson gson = new GsonBuilder().create();
        try {
            URL url = new URL(urlStr);
            System.out.println("doHttpsGetOverNet Original str=" + urlStr + " url=" + url);
            // Network.openConnection needs API level 21, so older devices, or a null network, use
            // the default route.
            if ((network != null) && (Build.VERSION.SDK_INT >= 21)) {
                con = (HttpURLConnection) network.openConnection(url);
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            System.out.println("doHttpsGetOverNet openConnection url=" + con.getURL());
            con.setUseCaches(true);
            con.setDoInput(true);
            con.setDoOutput(true);
            // Both waits are limited to 5000 ms; a timeout is thrown as an exception, ends in the
            // catch and leaves the scores null.
            con.setConnectTimeout(MAX_LATENCY_TIMEOUT);
            con.setReadTimeout(MAX_LATENCY_TIMEOUT);
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestMethod("POST");
            OutputStream os = null;

            try {
                // Opening the output stream sends the request, so the body is written before the
                // response code is read.
                os = con.getOutputStream();
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            } finally {
                if (os != null) {
                    os.close();
                }
            }

            System.out.println("doHttpsGetOverNet calling connect");
            con.connect();
            System.out.println("doHttpsGetOverNet After connect url=" + con.getURL());
            int responseCode = con.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code url=" + con.getURL());
            String responseMessage = con.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg url=" + con.getURL());
            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_NO_CONTENT)) {
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
            }

            // For error status codes HttpURLConnection throws here, so those end in the catch with
            // the scores left null.
            InputStream i = con.getInputStream();
            BufferedReader responseCont = new BufferedReader(new InputStreamReader(i));
            StringBuilder responseTxt = new StringBuilder();

            String line;
            while ((line = responseCont.readLine()) != null) {
                responseTxt.append(line);
            }

            if (responseCode == HttpURLConnection.HTTP_OK || (responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                ms = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                WfLog.Debug(module, "Json Speed test=" + gson.toJson(m_speedTestData));
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage)
                ;
            } else {
                WfLog.Debug(module, "doHttpsGetOverNet:  + responseTxt.toString()");
            }
            System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
        } catch (Throwable e) {
            WfLog.Err(module, e.getMessage());

        } finally {
            // The scores are stored only when a connection object was created; a bad URL leaves
            // them as they were.
            if (con != null) {
                con.disconnect();
                m_speedTestData.setSpeedScores(ms);
            }
        }
    }

    /**
     * Only GSM, LTE and WCDMA cells are recorded, and only when their MCC is not
     * Integer.MAX_VALUE, the platform's value for unavailable.
     */
    private void writeCellInfo(CellInfo info) {
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm identityGsm = ((CellInfoGsm) info).getCellIdentity();
            if (identityGsm != null && (identityGsm.getMcc() != Integer.MAX_VALUE)) {
                // Keeps only the low 16 bits of the cell id.
                m_speedTestData.setCidCalc(identityGsm.getCid() & 65535);
                // Packs MCC and MNC into one number, for example MCC 310 and MNC 26 give 310026.
                m_speedTestData.setPlmnCalc(identityGsm.getMcc() * 1000 + identityGsm.getMnc());
            }
        } else if (info instanceof CellInfoLte) {
            CellIdentityLte identityLte = ((CellInfoLte) info).getCellIdentity();
            if (identityLte != null && (identityLte.getMcc() != Integer.MAX_VALUE)) {
                m_speedTestData.setCidCalc(identityLte.getCi() & 65535);
                m_speedTestData.setPlmnCalc(identityLte.getMcc() * 1000 + identityLte.getMnc());
                m_speedTestData.setLacTacCalc(identityLte.getTac());
            }
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma identityWcdma = ((CellInfoWcdma) info).getCellIdentity();
            if (identityWcdma != null && (identityWcdma.getMcc() != Integer.MAX_VALUE)) {
                m_speedTestData.setCidCalc(identityWcdma.getCid() & 65535);
                m_speedTestData.setPlmnCalc(identityWcdma.getMcc() * 1000 + identityWcdma.getMnc());
                m_speedTestData.setLacTacCalc(identityWcdma.getLac());
            }
        }
    }

    /**
     * Central cancel path: stops all three pools, unregisters the receiver and delivers the
     * canceled data through the given callback, which does nothing further when null.
     */
    private void shutDownAll(final StopPoolIntf stopPoolIntfBroadcastReceiver) {
        shotDownRXpool();
        shotDownMeasure();
        try {
            m_context.unregisterReceiver(networkChangeReceiver); //stop listen to network changes
        } catch (IllegalArgumentException e) {
            // already unregistered at the end of the RX phase
        }
        if (stopPoolIntfBroadcastReceiver != null) {
            try {
                stopPoolIntfBroadcastReceiver.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the cancel callback set in activate, so the receiver and the network checks both reach
     * the same cancel code.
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
            // Registering for the connectivity action at once delivers the last sticky broadcast;
            // without this check, every test would be canceled as soon as it started.
            if (!isInitialStickyBroadcast()) { // ignore initial broadcast
                WfLog.Debug(module, "Network connectivity change");
                shutDownAll(stopPoolIntfBroadcastReceiver);
            }
        }
    }

    /**
     * One callback shape for both phase switches and cancellation; the cancel version calls the
     * remote client, hence RemoteException.
     */
    interface StopPoolIntf {
        void stop() throws RemoteException;
    }

    /**
     * Writes sBody to a file named sFileName inside a "speedTstJson" folder under the app's files
     * directory, creating the folder when it is missing. Failures, including a folder that could
     * not be created, are only printed.
     */
    private void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody) {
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
     * Resets every reading to 0 first, so a value that cannot be read on this tick is 0 instead of
     * the previous tick's value.
     */
    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean WifiBest) {
        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;
        if (WifiBest) {
            rssi = wifiManager.getConnectionInfo().getRssi();
            // cellType -1 marks a Wi-Fi sample; cellular samples carry the data network type, or 0
            // below API level 24.
            cellType = -1;
            rssnr = getWifiRssnr();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellType = telephonyManager.getDataNetworkType();
            }
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList == null) {
                return;
            }
            for (int i = 0; i < cellInfoList.size(); i++) {
                CellInfo currentCell = cellInfoList.get(i);
                // Only the first registered cell is used; the loop breaks after reading it.
                if (currentCell.isRegistered()) {
                    if (currentCell instanceof CellInfoGsm) {
                        rssi = ((CellInfoGsm) currentCell).getCellSignalStrength().getDbm();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                        }
                    } else if (currentCell instanceof CellInfoLte) {
                        CellSignalStrengthLte lte = ((CellInfoLte) currentCell).getCellSignalStrength();
                        rssi = lte.getDbm();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            rssnr = lte.getRssnr();
                            // When RSSNR is unavailable, the RSRP value is stored in its place.
                            if (rssnr == Integer.MAX_VALUE) {
                                rssnr = lte.getRsrp();
                            }
                            rsrq = lte.getRsrq();
                        }
                    } else if (currentCell instanceof CellInfoCdma) {
                        rssi = ((CellInfoCdma) currentCell).getCellSignalStrength().getDbm();
                    }
                    // Checked separately from the chain above, and applies only to WCDMA cells.
                    if (currentCell instanceof CellInfoWcdma) {
                        rssi = ((CellInfoWcdma) currentCell).getCellSignalStrength().getDbm();
                    }
                    break;
                }
            }
        }
    }

    // Estimates the connected AP's signal against the strongest interfering network on a nearby frequency
    private int getWifiRssnr() {
        // Returns 0 when the connected BSSID is not in the scan results.
        List<ScanResult> listOfNetworks = wifiManager.getScanResults();
        String currentBssid = wifiManager.getConnectionInfo().getBSSID();
        ScanResult currentConn = findNetwork(currentBssid);
        // With no interfering network, the result is the AP level minus -100, for example -50
        // gives 50.
        int maxNoise = NOISE_MIN_VALUE;
        if (currentConn == null) {
            return 0;
        }
        for (ScanResult network : listOfNetworks) {
            // The connected AP itself is skipped; among the others only those within
            // WIFI_INTERFERENCE_RANGE MHz count, and the strongest one is kept.
            if (!currentBssid.equalsIgnoreCase(network.BSSID) && isInterfering(currentConn, network)) {
                if (network.level > maxNoise) {
                    maxNoise = network.level;
                }
            }
        }
        // For example, an AP at -50 dBm and the strongest interferer at -70 dBm give 20.
        return (currentConn.level - maxNoise);

    }


    /**
     * Matches BSSIDs ignoring case over a fresh scan-result list, and returns the first match or
     * null.
     */
    private ScanResult findNetwork(String bssid) {
        List<ScanResult> listOfNetworks = wifiManager.getScanResults();
        for (ScanResult network : listOfNetworks) {
            if (bssid.equalsIgnoreCase(network.BSSID)) {
                return network;
            }
        }

        return null;
    }

    /**
     * Frequencies are in MHz, and networks on the same frequency count too; 2412 against 2417
     * differ by 5 and interfere, while 2412 against 2437 differ by 25 and do not.
     */
    private boolean isInterfering(ScanResult currentConn, ScanResult beaconFromAp) {
        if (Math.abs(currentConn.frequency - beaconFromAp.frequency) <= WIFI_INTERFERENCE_RANGE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns bytes per 300 ms sample into kbit/s, which is bytes * 8 / 1000 * 1000 / 300; 37,500
     * bytes give 300 kbit, times 3.33, which is 1000 kbps.
     */
    private float toKbPs(long L)/*per second; samples are taken every 300 millisec*/{
        float sec = (1000f / 300);
        float KB = 1000;
        return (((L * 8) / KB) * sec);

    }

    /**
     * Same scaling into Mbit/s; 37,500 bytes per sample give 1.0.
     */
    private float toMbPs(long L)/*per second; samples are taken every 300 millisec*/{
        float sec = (1000f / 300);
        float MB = 1000000;
        return (((L * 8) / MB) * sec);

    }
}
