/*
 * Runs a network speed test for an SDK client and reports it through the client's
 * OnSpeedTestDownloadDone callback. activate registers a connectivity receiver, starts a latency
 * probe, schedules an upload-sampling phase of 10 samples taken every 300 ms, and calls
 * GcsFileSender.doMemTask, whose completion launches 30 staggered download streams. When the TX
 * phase reaches its limit it starts a 30-sample RX phase, and each sample records the interface
 * byte delta and signal readings into the shared SpeedTestData. When RX ends, the data is saved as
 * JSON, enriched with device, location and cell details, posted for a score, and delivered as
 * done. A connectivity change, or a network check that finds no network, instead stops the pools
 * and reports the test as canceled.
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

public class GetSpeedTestDownloadResultsRunnable extends SdkDirectRunnable
{

    /**
     * Single result object shared by the sampling tasks, latency probes, score request and every
     * callback; it is assigned only in the constructor.
     */
    private SpeedTestData m_speedTestData;
    private final WeFiExtendedState m_state;

    private final ConnectivityManager m_connectivityManager;
    private final Context m_context;
    /**
     * Holds the cancel callback set in activate; shutDownAll reads it back from here when a
     * network check fails.
     */
    private StatefulBroadcastReceiver networkChangeReceiver;

    private static final int MAX_THREADS = 10;
    /**
     * Number of TX samples recorded before the upload phase ends, also handed to doMemTask;
     * min(10, 10) gives 10.
     */
    private static final int RUN_LIMIT_TX = Math.min(MAX_THREADS, 10);
    /**
     * Used three ways: the number of RX samples, the number of download streams in generateRXData,
     * and the millisecond step between their start times, so stream i starts at i * 30 ms.
     */
    private static final int RUN_LIMIT_RX = 30;
    /**
     * Upper bound in ms for the blocking latency probe taken just before the final report.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5000;
    /**
     * Both the delay before the download pool is shut down and the base of each stream's
     * disconnect timer, so all streams end near 9000 ms after generateRXData begins.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;
    /**
     * Fixed period of the sampling tasks; toKbPs and toMbPs assume each recorded byte delta spans
     * this many ms.
     */
    public static final int TX_RX_SAMPLE_RATE_MILI_SEC = 300;

    public static final int RX_TX_SPLIT = 4;
    private static final String module = "SpeedTest";


    private static final int THREAD_NUMBER = 40;
    private ScheduledExecutorService poolMeasureRx, poolMeasureTx;
    /**
     * Time of each phase's first tick; the stop callbacks subtract it to get the phase duration.
     */
    private long StartTimeRx;
    private long StartTimeTx;

    /**
     * Time of the previous tick, used to store the real elapsed ms next to each byte delta.
     */
    private long lastTimeRx, lastTimeTx;

    /**
     * Serializes every sampling tick. The RX pool is created and scheduled with zero delay from
     * inside the last TX tick, so its first tick waits here until that TX tick releases the lock.
     */
    private final Object mLock = new Object();
    /**
     * Held by the latency probe during its connect and by the final done callback, so the final
     * report waits for a probe that is still connecting.
     */
    private final Object mLatencyLock = new Object();

    /**
     * lastRxTxBytes is the current counter reading and prevRxTxBytes the previous one; a zero in
     * prevRxTxBytes means no baseline has been taken yet in this phase.
     */
    private long lastRxTxBytes = 0;
    private volatile long prevRxTxBytes = 0;
    /**
     * Count of recorded samples in the current phase, reset to 0 when TX hands over to RX.
     */
    private int threadNumber;
    /**
     * Noise floor in dBm that getWifiRssnr uses when no other access point interferes.
     */
    private static final int NOISE_MIN_VALUE = -100;
    /**
     * Largest frequency gap in MHz at which two scan results count as interfering.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    /**
     * Signal snapshot refreshed by updateSignalStrengthData before every sample and copied into
     * each recorded entry.
     */
    private int rssi;
    private int rssnr;
    private int ber;
    private int rsrq;
    private int cellType;
    /**
     * calcNetworkScore posts the results to the second of these two endpoints.
     */
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG = "https://reports-qa.example/ProvideScoreByQOS";
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE = "https://reports.example/ProvideScoreByQOS";
    private ScheduledExecutorService genRXdataPool;

    /**
     * Stamps the event time in UTC and in local-calendar milliseconds when the runnable is built,
     * not when activate runs, and caches the managers that the sampling and signal code use.
     */
    public GetSpeedTestDownloadResultsRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl) {
        super(clntId, clntsColl);
        m_state = clntsColl.state();

        m_speedTestData = new SpeedTestData();

        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        long milliSeconds = new GregorianCalendar().getTime().getTime();
        m_speedTestData.setLocTimeMillis(milliSeconds);
        m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        m_context = SingleWeFiApp.getInstance().App();
        networkChangeReceiver = new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Null-safe guard used by activate, checkLatency, MeasureRxTX and calcNetworkScore.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo) {
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * shutdown() lets a running tick finish but stops further periodic runs; the null and
     * isShutdown checks make repeated calls harmless.
     */
    private void shotDownMeasure() {
        if (poolMeasureTx != null && !poolMeasureTx.isShutdown())
            poolMeasureTx.shutdown();

        if (poolMeasureRx != null && !poolMeasureRx.isShutdown())
            poolMeasureRx.shutdown();
    }

    /**
     * Streams that are already running are not interrupted by shutdown; they end through their own
     * disconnect timers.
     */
    private void shotDownRXpool() {
        if (genRXdataPool != null && !genRXdataPool.isShutdown())
            genRXdataPool.shutdown();
    }

    /**
     * *************** REQUIRED METHOD OVERRIDES ***************************
     */
    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        // The receiver is registered before any work starts, so a connectivity change during
        // either phase cancels the whole test.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(networkChangeReceiver, filter);
        // Cancel path: marks the data canceled and hands the partial results to the client;
        // shutDownAll runs it after stopping the pools.
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestDownloadDone(m_speedTestData);
            }
        });
        // Started before the network check. With no network, checkLatency itself runs shutDownAll,
        // which fires the cancel callback above, and the check below then returns.
        checkLatency();
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            return;
        }
        // MeasureRxTX only schedules sampling and returns; generateData then starts the load that
        // the samples observe.
        MeasureRxTX(clnt);
        generateData();
    }

    //generate RX_limit amount of threads to generate download/rx data stream
    private void generateRXData() {
        // One thread per stream, so all 30 delayed tasks can block on their reads at the same
        // time.
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int threadIndex = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A random value in the query string gives every request a distinct URL.
                        String stsm = String.valueOf(new Random().nextInt());
                        URL url = new URL("https://files.example/Public/SpdTst.bin?stsm=rand"+stsm);
                        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // Each stream gets its own timer, and disconnecting breaks the blocked
                        // read. For example, stream 10 starts at 300 ms and is disconnected 9000 -
                        // 300 = 8700 ms after its stream opens, near 9000 ms overall.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + threadIndex);
                                conn.disconnect();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX - (threadIndex * RUN_LIMIT_RX));
                        // The body is read and discarded; only the traffic it causes is seen by
                        // the RX samples.
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        }
                    } catch (Exception e) {
                        WfLog.Debug(module, "shotDownRXThread:" + threadIndex + " " + e.getMessage());
                    }

                }
            }, i * RUN_LIMIT_RX, TimeUnit.MILLISECONDS);
        }
        // Stops the pool at 9000 ms, by which point every stream has been scheduled to start.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                shotDownRXpool();
            }
        }, POOL_SHUT_DOWN_DELAY_RX);
    }

    /**
     * Download streams begin only when the doMemTask done callback fires, so they follow the TX
     * work. Any Throwable during setup is only printed, and in that case no download streams
     * start.
     */
    private void generateData() {
        try {
            GcsPathGenerator consumerPath = new GcsPathGenerator("TA/TxConsumers");
            GcsFileSender consumerFileSender = new GcsFileSender(consumerPath.getPath(),
                    2 * 1024 * 1024, consumerPath);
            consumerFileSender.doMemTask(TX_RX_SAMPLE_RATE_MILI_SEC, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module, "generateRXData");
                    generateRXData();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-blocking form, used in activate and at each phase's midpoint sample.
     */
    private void checkLatency() {
        checkLatency(false);
    }

    @SuppressLint("MissingPermission")
    private void checkLatency(final boolean isNeedToJoin) {
        // With no network, the whole test is shut down and reported canceled through the
        // receiver's stored callback.
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        Thread latency = new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (mLatencyLock) {
                        // Latency is the time in ms to complete a TCP connect to port 80; an
                        // IOException logs the error and leaves the stored latency as it was.
                        long start = System.currentTimeMillis();
                        Socket sock = new Socket("cdn-test.example", 80);
                        long difference = System.currentTimeMillis() - start;
                        sock.close();
                        m_speedTestData.setLatency(difference);
                        WfLog.Debug(module, "latency milisec :" + difference);
                    }
                } catch (IOException e) {
                    WfLog.Err(module, e.getMessage());
                }

            }
        });

        latency.start();
        // Only the final measurement blocks, for at most 5000 ms. If the probe is slower, saving
        // and scoring go ahead without its value, but the final callback still waits for it on
        // mLatencyLock.
        if (isNeedToJoin) {
            try {
                latency.join(MAX_LATENCY_TIMEOUT); //will block processing thread to get latency
            } catch (InterruptedException e) {
                WfLog.Err(module, e.getMessage());
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final SdkClient clnt) {
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        // This helper thread only stops any earlier measure pools and schedules the TX task at a
        // fixed 300 ms rate with no initial delay; the sampling itself runs on the executor's
        // thread.
        Thread measureThread = new Thread(new Runnable() {
            public void run() {
                WfLog.Debug(module, "MeasureRxTX - run");
                shotDownMeasure();
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                poolMeasureTx.scheduleAtFixedRate(
                        createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureTx != null && !poolMeasureTx.isShutdown())
                                    poolMeasureTx.shutdown();
                                // Resetting the counters makes the first RX tick a fresh baseline,
                                // so RX deltas never include bytes counted during TX.
                                threadNumber = 0;
                                prevRxTxBytes = 0;
                                // Replaces the start timestamp stored on the first TX tick with
                                // the phase duration.
                                m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis() - StartTimeTx);
                                if (poolMeasureRx != null)
                                    poolMeasureRx.shutdown();
                                poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                                poolMeasureRx.scheduleAtFixedRate(
                                        createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX, new StopPoolIntf() {
                                            @Override
                                            public void stop()  {
                                                if (poolMeasureRx != null && !poolMeasureRx.isShutdown())
                                                    poolMeasureRx.shutdown();
                                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis() - StartTimeRx);
                                                // The receiver is removed before the slower final
                                                // steps. A later shutDownAll then gets an
                                                // IllegalArgumentException from unregisterReceiver,
                                                // which it catches.
                                                m_context.unregisterReceiver(networkChangeReceiver);
                                                // Blocking probe, so a fresh latency is in the data
                                                // before it is saved and posted.
                                                checkLatency(true);
                                                Gson gson = new GsonBuilder().create();
                                                // The saved file holds the data before
                                                // calcNetworkScore adds device, location and score
                                                // fields.
                                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                                calcNetworkScore(m_state);//calculate and take action
                                                // Waits for any latency probe still inside its
                                                // connect before marking the test done, so the final
                                                // callback is not sent while latency is being
                                                // written.
                                                synchronized (mLatencyLock) {
                                                    try {
                                                        m_speedTestData.setIsDone(true);
                                                        clnt.callback().OnSpeedTestDownloadDone(m_speedTestData);
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }),
                                        0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
                            }
                        }),
                        0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
            }
        });
        measureThread.start();

        try {
            // Returns once scheduling has finished, not when the test ends.
            measureThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * monitoring bytes every 300ms @isRx default (false) is Tx (upload)
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPool) {

        // The Thread object is never started; the executor calls its run() each period, and that
        // call delegates to the Runnable below.
        return new Thread(new Runnable() {

            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                // A phase's first tick stores its start time in the total-millis field while that
                // field is still zero; later ticks skip this because the field is no longer zero.
                synchronized (mLock) {
                    if (isRx) {
                        if (m_speedTestData.getTotalRxTestMillisec() == 0) {
                            lastTimeRx = StartTimeRx = System.currentTimeMillis();
                            m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                        }
                    }
                    if (!isRx) {
                        if (m_speedTestData.getTotalTxTestMillisec() == 0) {
                            lastTimeTx = StartTimeTx = System.currentTimeMillis();
                            m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                        }
                    }
                    boolean isWifi;
                    TrafficMeasurement trafficMeasurement;
                    if (m_connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        trafficMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                        isWifi = true;
                    } else {
                        trafficMeasurement = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                        isWifi = false;
                    }
                    updateSignalStrengthData(isWifi);

                    // The first tick of each phase only takes a baseline and is not counted. For
                    // TX, tick 1 is the baseline, ticks 2 to 11 record samples 1 to 10, and tick
                    // 11 calls stop, so TX lasts about 11 x 300 = 3300 ms and RX about 31 x 300 =
                    // 9300 ms. A counter that reads zero keeps the tick as a baseline.
                    if (prevRxTxBytes == 0) {
                        if (isRx)
                            prevRxTxBytes = trafficMeasurement.getRxBytes();
                        else
                            prevRxTxBytes = trafficMeasurement.getTxBytes();
                    } else {
                        if (isRx)
                            lastRxTxBytes = trafficMeasurement.getRxBytes();
                        else
                            lastRxTxBytes = trafficMeasurement.getTxBytes();

                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes
                                    + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            // Each sample stores a 1-based index, the byte delta since the
                            // previous tick, the real elapsed ms and the current signal snapshot.
                            // The running download speed is the mean delta converted by toKbPs.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, (lastRxTxBytes - prevRxTxBytes),
                                    (System.currentTimeMillis() - lastTimeRx), rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setDownloadSpeedKbps(
                                    toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        } else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes
                                    + " diff:" + (lastRxTxBytes - prevRxTxBytes) + " threadNumber:" + threadNumber);
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, (lastRxTxBytes - prevRxTxBytes),
                                    (System.currentTimeMillis() - lastTimeTx), rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(
                                    toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }

                        prevRxTxBytes = lastRxTxBytes;

                        // Both timestamps are moved together because only one phase samples at a
                        // time.
                        lastTimeRx = lastTimeTx = System.currentTimeMillis();
                        try {
                            // Only RX samples trigger an interim callback, so the client sees
                            // download progress about every 300 ms while upload samples send
                            // nothing.
                            if (isRx)
                                clnt.callback().OnSpeedTestDownloadDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        threadNumber++;
                        // Reaching the limit runs the phase's stop callback while mLock is still
                        // held.
                        if (runLimit <= threadNumber) {
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Outside the lock, a non-blocking latency probe runs at the halfway sample:
                // sample 5 for TX and sample 15 for RX. threadNumber moves past that value on the
                // next recorded sample, so this fires once per phase.
                if (runLimit / 2 == threadNumber) {
                    checkLatency();
                }

            }
        });
    }

    /**
     * Extracts the byte deltas in list order; an empty input gives an empty list.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> dataListPojoList) {
        List<Long> speeds = new ArrayList<>();
        for (SpeedTestData.DataListPojo pojo : dataListPojoList) {
            speeds.add(pojo.getBytes());
        }
        return speeds;
    }


    /**
     * Fills the remaining report fields from the measured lists, version info, last known
     * location, visible access points and cell data, then posts the data for a score. The byte
     * totals are plain sums of the sample deltas, and the optimal speed comes from
     * calcOptimalSpeed over the RX deltas.
     */
    @SuppressLint("MissingPermission")
    private void calcNetworkScore(WeFiExtendedState m_currState) {
        TelephonyMngrItf telephonyMngr = null;
        try {
            // Any exception from here on ends the method before the score request is sent.
            if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }

            WfLog.Debug(module, "calcNetworkScore");
            // An empty RX list makes calcOptimalSpeed throw, which ends the method through the
            // catch below.
            m_speedTestData.setOptimalSpeed(this.toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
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
            m_speedTestData.setDownloadSpeedKbps(this.toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(this.toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
            m_speedTestData.setTotalRxBytes(this.findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(this.findSum(getBytesList(m_speedTestData.getTxList())));
            Location location;
            // getLastKnownLocation returns a cached fix and requests no new one; when it returns
            // null, the location fields are left unset.
            location = OsObjects.factory().locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                m_speedTestData.setLat(location.getLatitude());
                m_speedTestData.setHorzAcc(location.getAccuracy());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    m_speedTestData.setVertAcc(location.getVerticalAccuracyMeters());
                float speedMetersSec = location.getSpeed();
                m_speedTestData.getSpeedMetersSec(speedMetersSec);
                m_speedTestData.setLng(location.getLongitude());
                m_speedTestData.setAltitude(location.getAltitude());
            }

            for (WeFiAPInfo apInfo : m_state.getVisibleAPList()
                    ) {
                m_speedTestData.addScanlistItem(apInfo);
            }
            WfCellSupportItf cellSupportItf = OsObjects.factory().getSupportCellIdentity();
            telephonyMngr = OsObjects.factory().telephonyMgr();
            List<CellInfo> cellInfoList = telephonyMngr.getAllCellInfo();

            WifiManager wifiManager = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int android_OS_SDK_INT = android.os.Build.VERSION.SDK_INT;
            //fill cell
            m_speedTestData.setRsrq(cellSupportItf.getRsrq(cellInfoList));
            m_speedTestData.setRssnrCalc(cellSupportItf.getRssnr(cellInfoList));
            // When cellular and Wi-Fi are both connected, the Wi-Fi block below runs second, so
            // Wi-Fi's network label and quality are the ones set last.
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
                // The BSSID bytes are formatted by getMac as hyphen-separated hex pairs.
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));

            }
            cellSupportItf.getEarfcn(cellInfoList);
            cellSupportItf.getRssnr(cellInfoList);
            cellSupportItf.getRsrq(cellInfoList);


            m_speedTestData.setDataTechCalc(String.valueOf(telephonyMngr.getNetworkType()));
            if (android_OS_SDK_INT >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }
            // Every GSM, LTE or WCDMA entry with a known MCC is written in list order, so the last
            // such entry's values are set last.
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                for (final CellInfo info : cellInfoList) {
                    writeCellInfo(info);
                }
            }
            if (android_OS_SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                m_speedTestData.setFrequency(wifiInfo.getFrequency());
            }
        } catch (Exception e) {
            WfLog.Err(module, e.getMessage());
            return;
        }
        // Carrier names are filled in a separate try whose failures are ignored, so missing
        // subscription data never blocks the score request below; the subscription in slot 0 is
        // used.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            try {
                SubscriptionManager subManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                m_speedTestData.setActiveHomeCarrierCalc(subManager.getActiveSubscriptionInfo(
                        subManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId()).getCarrierName().toString());
                m_speedTestData.setActiveSimCarrierCalc(telephonyMngr.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(telephonyMngr.getNetworkOperatorName());
            } catch (Exception e) {
            }
        WfLog.Debug(module, "httpsSpeedTestScoreRequest");
        // The request goes over the Wi-Fi Network held by SingleServiceContext when that is
        // non-null.
        httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(), HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);
    }

    /**
     * Peak sample averaged with its two neighbours; a peak at either edge is returned as is.
     */
    private long calcOptimalSpeed(final List<Long> speedTestData) {
        // Example: for deltas [100, 400, 300, 200] the peak 400 is at index 1, so the result is
        // (100 + 400 + 300) / 3 = 266 by integer division, while [500, 100] returns 500. Ties keep
        // the earliest index because the comparison is strict. An empty list throws
        // IndexOutOfBoundsException at get(0).
        WfLog.Debug(module, "calcOptimalSpeed called");
        int max = 0;
        for (int i = 0; i < speedTestData.size(); i++) { // a loop to find maximum integer. Here, i is initialised to 0.
            if (speedTestData.get(i) > speedTestData.get(max)) {
                max = i;
            }
        }
        if (max == 0 || max == speedTestData.size() - 1) {
            return speedTestData.get(max);
        }
        final int finalMax = max;
        return findAverage(new ArrayList<Long>() {
            {
                add(speedTestData.get(finalMax - 1));
                add(speedTestData.get(finalMax));
                add(speedTestData.get(finalMax + 1));
            }
        });
    }

    /**
     * Long sum of the list, 0 for an empty list.
     */
    public long findSum(List<Long> array) {

        long sum = 0;
        for (long i : array)
            sum += i;
        return sum;
    }

    /**
     * Returns the average value in an array.
     */
    private long findAverage(List<Long> array) {
        // Integer division truncates, so a sum of 10 over 3 samples gives 3; an empty list divides
        // by zero and throws ArithmeticException.
        return findSum(array) / array.size();
    }

    /**
     * Formats each byte as two uppercase hex digits joined by hyphens; negative bytes print as
     * their unsigned value, so {0x0A, (byte) 0xFF} becomes "0A-FF".
     */
    private String getMac(byte[] macBytes) {
        StringBuilder mac = new StringBuilder();

        for (int i = 0; i < macBytes.length; i++) {
            mac.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
        }
        return mac.toString();
    }

    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(Network net, String str) {
        Gson gson = new GsonBuilder().create();
        MeasurementReply measurementReply = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(str);
            System.out.println("doHttpsGetOverNet Original str=" + str + " url=" + url);

            // Network.openConnection needs API 21. Binding to that Network sends the request over
            // it even when another network is the default; otherwise the default route is used.
            if (net != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                urlConnection = (HttpURLConnection) net.openConnection(url);
                System.out.println("doHttpsGetOverNet openConnection url=" + urlConnection.getURL());
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
                System.out.println("doHttpsGetOverNet openConnection url=" + urlConnection.getURL());
            }
            // 5-second connect and read timeouts; the JSON of the whole SpeedTestData is written
            // as the POST body before the response is read.
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setRequestMethod("POST");
            try (OutputStream os = urlConnection.getOutputStream()) {
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            System.out.println("doHttpsGetOverNet calling connect");
            urlConnection.connect();
            System.out.println("doHttpsGetOverNet After connect url=" + urlConnection.getURL());

            int responseCode = urlConnection.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code url=" + urlConnection.getURL());
            String responseMessage = urlConnection.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg url=" + urlConnection.getURL());

            // Other codes are only logged here, and the body is still read below.
            if (responseCode != 200 && responseCode != 204) {
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
            }
            InputStream responseStream = urlConnection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            StringBuilder responseTxt = new StringBuilder();
            String line = "";
            while ((line = responseStreamReader.readLine()) != null) {
                responseTxt.append(line);
            }
            // Only a 200 or 204 reply is parsed into a MeasurementReply; for any other code or an
            // exception, measurementReply stays null.
            if (responseCode == 200 || responseCode == 204) {
                measurementReply = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                WfLog.Debug(module, "Json Speed test=" + gson.toJson(m_speedTestData));
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);
            } else {
                WfLog.Debug(module, "doHttpsGetOverNet: " + responseTxt.toString());
            }
            System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMessage);

        } catch (Throwable e) {
            WfLog.Err(module, e.getMessage());
        } finally {
            // The scores are set only when a connection object was created, in which case the
            // setter may receive null. A failure before openConnection skips the setter entirely.
            if (urlConnection != null) {
                urlConnection.disconnect();
                m_speedTestData.setSpeedScores(measurementReply);
            }
        }

    }

    /**
     * Takes cell id, PLMN and LAC or TAC from one cell entry; CDMA and other types are ignored. An
     * MCC of Integer.MAX_VALUE is the platform's marker for unavailable, so such entries are
     * skipped.
     */
    private void writeCellInfo(final CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoGsm) {
            final CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
            if (identityGsm != null && identityGsm.getMcc() != Integer.MAX_VALUE) {
                // The short cast followed by the mask keeps only the low 16 bits: a Ci of
                // 0x1234ABCD becomes 0xABCD, which is 43981.
                final short cid = (short) identityGsm.getCid();
                m_speedTestData.setCidCalc(cid & 0xffff);
                // Packs MCC and MNC as MCC * 1000 + MNC, so MCC 310 and MNC 260 give 310260.
                m_speedTestData.setPlmnCalc(identityGsm.getMcc() * 1000 + identityGsm.getMnc());
            }
        } else if (cellInfo instanceof CellInfoLte) {
            final CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
            if (identityLte != null && identityLte.getMcc() != Integer.MAX_VALUE) {
                final short cid = (short) identityLte.getCi();
                m_speedTestData.setCidCalc(cid & 0xffff);
                m_speedTestData.setPlmnCalc(identityLte.getMcc() * 1000 + identityLte.getMnc());
                m_speedTestData.setLacTacCalc(identityLte.getTac());
            }
        } else if (cellInfo instanceof CellInfoWcdma) {
            final CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
            if (identityWcdma != null && identityWcdma.getMcc() != Integer.MAX_VALUE) {
                final short cid = (short) identityWcdma.getCid();
                m_speedTestData.setCidCalc(cid & 0xffff);
                m_speedTestData.setPlmnCalc(identityWcdma.getMcc() * 1000 + identityWcdma.getMnc());
                m_speedTestData.setLacTacCalc(identityWcdma.getLac());
            }
        }
    }

    /**
     * Stops the download streams and both sampling pools, removes the receiver, then runs the
     * given stop callback. The pool shutdowns and the unregister tolerate repeats, so this can be
     * reached from the receiver and from several network checks.
     */
    private void shutDownAll(final StopPoolIntf stopPool) {
        shotDownRXpool();
        shotDownMeasure();
        try {
            m_context.unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException e) {
            WfLog.Debug(module, "receiver already unregistered");
        }
        if (stopPool != null) {
            try {
                stopPool.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves one JSON snapshot per run in a speedTstJson folder under the app's files directory,
     * named "json" plus the current millis; write errors are only printed.
     */
    private void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody) {
        File file = new File(mcoContext.getFilesDir(), "speedTstJson");
        if (!file.exists()) {
            file.mkdir();
        }

        try {
            File gpxfile = new File(file, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Obtained in the constructor from the application context and used by the signal-strength
     * helpers.
     */
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;

    /**
     * Refreshes rssi, rssnr, rsrq, ber and cellType for the active network.
     */
    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean isWifi) {
        // Zeroed first, so any reading the branch below cannot obtain is reported as 0 rather than
        // the previous sample's value.
        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;

        if (isWifi) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rssi = wifiInfo.getRssi();
            // cellType -1 marks a Wi-Fi sample in the recorded data; on mobile it holds the data
            // network type on API 24 and above, and 0 below that.
            cellType = -1;
            rssnr = getWifiRssnr();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                cellType = telephonyManager.getDataNetworkType();
            }

            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (int i = 0; i < cellInfoList.size(); ++i) {
                    CellInfo cellInfo = cellInfoList.get(i);
                    // Only the first registered cell is read; the loop breaks after it.
                    if (cellInfo.isRegistered()) {
                        if (cellInfo instanceof CellInfoGsm) {
                            rssi = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                                ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte cellSignalStr = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            rssi = cellSignalStr.getDbm();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                rssnr = cellSignalStr.getRssnr();
                                // When RSSNR is reported as unavailable (Integer.MAX_VALUE), RSRP
                                // is stored in its place.
                                if (rssnr == Integer.MAX_VALUE) {
                                    rssnr = cellSignalStr.getRsrp();
                                }
                                rsrq = cellSignalStr.getRsrq();
                            }
                        } else if (cellInfo instanceof CellInfoCdma) {
                            rssi = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                        }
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
     * Returns the connected access point's scan level minus the strongest other scan result within
     * 10 MHz, with -100 dBm as the floor. Connected at -50 dBm with a neighbour at -80 dBm on the
     * same channel gives 30; with no interfering neighbour it gives -50 - (-100) = 50. Returns 0
     * when the connected BSSID is not in the scan results.
     */
    private int getWifiRssnr() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        WifiInfo currentConnection = wifiManager.getConnectionInfo();
        String bssid = currentConnection.getBSSID();

        ScanResult currentNetwork = findNetwork(bssid);
        if (currentNetwork == null) {
            return 0;
        }

        // Find the noise
        int noise = NOISE_MIN_VALUE;	// Initial minimum
        for (ScanResult scanResult : scanResults) {
            // The connected BSSID itself is excluded so it cannot count as its own noise.
            if (!bssid.equalsIgnoreCase(scanResult.BSSID) && isInterfering(currentNetwork, scanResult)) {
                if (scanResult.level > noise) {
                    noise = scanResult.level;
                }
            }
        }
        // Calculate SNR
        final int snr = currentNetwork.level - noise;
        return snr;
    }


    /**
     * Case-insensitive BSSID match over a freshly fetched scan list; returns the first match or
     * null.
     */
    private ScanResult findNetwork(String BSSID) {
        List<ScanResult> scanResults = wifiManager.getScanResults();

        for (ScanResult scanResult : scanResults) {
            if (BSSID.equalsIgnoreCase(scanResult.BSSID)) {
                return scanResult;
            }
        }
        return null;
    }

    /**
     * Example: 2437 and 2442 MHz differ by 5 and interfere; 2412 and 2437 MHz differ by 25 and do
     * not.
     */
    private boolean isInterfering(ScanResult left, ScanResult right) {
        int freqDiff = Math.abs(left.frequency - right.frequency);
        return freqDiff <= WIFI_INTERFERENCE_RANGE;
    }

    /**
     * Converts the bytes of one 300 ms sample to kilobits per second.
     *
     * @param curRxBytes bytes counted in one sample
     * @return speed kbs
     */
    private float toKbPs(long curRxBytes) {
        // bytes * 8 / 1000 gives kilobits for one 300 ms sample, and multiplying by 3.3333333
        // scales that to one second: 37500 bytes is 300 kbit, about 1000 kbps.
        return ((float) (curRxBytes * 8 / 1000f)) * 3.3333333f;
    }

    /**
     * Converts the bytes of one 300 ms sample to megabits per second.
     *
     * @param curRxBytes bytes counted in one sample
     * @return speed MBs
     */
    private float toMbPs(long curRxBytes) {
        // Example: 375000 bytes is 3 Mbit per sample, about 10 Mbps.
        return ((float) (curRxBytes * 8 / 1000000f)) * 3.3333333f;
    }

    public long findDiff(long start, long stop) {
        long diff = stop - start;
        return diff;
    }


    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }


    /**
     * Run when a phase reaches its sample limit or when the test is canceled; the declared
     * RemoteException covers client callbacks made inside it.
     */
    interface StopPoolIntf {
        public void stop() throws RemoteException;
    }

    /**
     * Carries the cancel callback, so shutDownAll, whether called from onReceive or from a failed
     * network check, can report the canceled result.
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
            // Do nothing on sticky broadcasts as they don't represent a change from current state
            if (!isInitialStickyBroadcast()){
                WfLog.Debug(module, "Network connectivity change");
                // A real connectivity change stops all pools and runs the stored cancel callback,
                // which reports the partial data as canceled.
                shutDownAll(stopPoolIntfBroadcastReceiver);
            }
        }
    }

}
